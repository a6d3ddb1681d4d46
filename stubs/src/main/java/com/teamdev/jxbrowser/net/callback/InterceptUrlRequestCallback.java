package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

/**
 * Stands in for the browser engine's request interceptor of a url scheme. The stand-in browser
 * asks it for each url of that scheme it loads; an intercepted request shows the job's body, a
 * request that proceeds is loaded by the browser itself.
 */
@FunctionalInterface
public interface InterceptUrlRequestCallback
{
    Response on(Params params);

    interface Params
    {
        UrlRequest urlRequest();

        UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options);
    }

    final class Response
    {
        public static Response intercept(UrlRequestJob job)
        {
            return new Response();
        }

        // The one answer that lets the request through; any other answer intercepts it.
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
