package com.teamdev.jxbrowser.net.callback;

/**
 * Stands in for the browser engine's callback that decides whether a page may read its cookies. The stand-in
 * keeps no cookies, so the callback is held and never asked.
 */
@FunctionalInterface
public interface CanGetCookiesCallback
{
    Response on(Params params);

    interface Params
    {
    }

    final class Response
    {
        public static Response cannot()
        {
            return CANNOT;
        }

        private Response()
        {
        }

        private static final Response CANNOT = new Response();
    }
}
