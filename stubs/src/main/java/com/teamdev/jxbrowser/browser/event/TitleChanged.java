package com.teamdev.jxbrowser.browser.event;

/**
 * Stands in for the browser engine's event that a page changed its title. The stand-in runs no
 * scripts, so a page's title is known when its load finishes and this event is never sent.
 */
public final class TitleChanged
{
    private TitleChanged()
    {
    }
}
