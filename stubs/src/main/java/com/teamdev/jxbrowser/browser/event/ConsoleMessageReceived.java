package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.js.ConsoleMessage;

/**
 * Stands in for the browser engine's event that a page's script wrote to the console. The
 * stand-in runs no scripts, so this event is never sent.
 */
public final class ConsoleMessageReceived
{
    private ConsoleMessageReceived(ConsoleMessage message)
    {
        mMessage = message;
    }

    public ConsoleMessage consoleMessage()
    {
        return mMessage;
    }

    private final ConsoleMessage mMessage;
}
