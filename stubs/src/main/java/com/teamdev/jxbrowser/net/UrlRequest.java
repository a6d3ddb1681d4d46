package com.teamdev.jxbrowser.net;

/**
 * Stands in for the browser engine's url request, as a request interceptor sees it.
 */
public interface UrlRequest
{
    String url();
}
