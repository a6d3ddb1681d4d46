package com.teamdev.jxbrowser.browser;

/**
 * Stands in for the browser engine's frame of a page. The stand-in shows each page in a single,
 * main, frame and runs no scripts.
 */
public final class Frame
{
    Frame(boolean main)
    {
        mMain = main;
    }

    public boolean isMain()
    {
        return mMain;
    }

    // No scripts run, so there is never a result.
    public Object executeJavaScript(String script)
    {
        return null;
    }

    private final boolean mMain;
}
