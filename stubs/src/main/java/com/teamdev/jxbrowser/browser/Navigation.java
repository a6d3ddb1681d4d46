package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;

/**
 * Stands in for the browser engine's page navigation of one browser. A load returns at once; the
 * page is fetched and shown later, and then the observer of FrameLoadFinished is told on the
 * event dispatch thread.
 */
public final class Navigation extends Handlers
{
    Navigation(Browser browser)
    {
        mBrowser = browser;
    }

    /**
     * Asks the StartNavigationCallback, if one is set, and loads the url unless it answers ignore.
     */
    public void loadUrl(String url)
    {
        StartNavigationCallback callback = callback(StartNavigationCallback.class);
        if (callback != null && callback.on(() -> url) == StartNavigationCallback.Response.ignore())
        {
            return;
        }
        mBrowser.load(url, null);
    }

    public void loadHtml(String html)
    {
        mBrowser.load(null, html);
    }

    // A load that has not been shown yet is dropped.
    public void stop()
    {
        mBrowser.stop();
    }

    private final Browser mBrowser;
}
