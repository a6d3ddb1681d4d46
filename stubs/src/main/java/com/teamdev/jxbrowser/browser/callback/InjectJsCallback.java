package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.browser.Frame;

/**
 * Stands in for the browser engine's callback run when a page's script context is made. The
 * stand-in runs no scripts, so the callback is held and never run.
 */
@FunctionalInterface
public interface InjectJsCallback
{
    Response on(Params params);

    interface Params
    {
        Frame frame();
    }

    final class Response
    {
        public static Response proceed()
        {
            return PROCEED;
        }

        private Response()
        {
        }

        private static final Response PROCEED = new Response();
    }
}
