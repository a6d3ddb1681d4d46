package com.teamdev.jxbrowser.navigation.callback;

/**
 * Stands in for the browser engine's callback that decides whether a navigation to a url
 * starts. The stand-in browser asks it for each url it is told to load.
 */
@FunctionalInterface
public interface StartNavigationCallback
{
    Response on(Params params);

    interface Params
    {
        String url();
    }

    final class Response
    {
        public static Response start()
        {
            return START;
        }

        // The one answer that stops the navigation.
        public static Response ignore()
        {
            return IGNORE;
        }

        private Response()
        {
        }

        private static final Response START = new Response();
        private static final Response IGNORE = new Response();
    }
}
