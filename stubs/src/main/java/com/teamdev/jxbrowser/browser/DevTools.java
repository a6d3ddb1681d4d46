package com.teamdev.jxbrowser.browser;

/**
 * Stands in for the browser engine's developer tools. The stand-in has none: show() does nothing
 * and there is no remote debugging url.
 */
public final class DevTools
{
    DevTools()
    {
    }

    public void show()
    {
    }

    public String remoteDebuggingUrl()
    {
        return null;
    }
}
