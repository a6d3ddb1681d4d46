package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.browser.Frame;

/**
 * Stands in for the browser engine's event that a frame finished loading its page. The stand-in
 * browser sends it for its one, main, frame once a page is shown.
 */
public final class FrameLoadFinished
{
    // Made by the stand-in browser.
    public FrameLoadFinished(Frame frame)
    {
        mFrame = frame;
    }

    public Frame frame()
    {
        return mFrame;
    }

    private final Frame mFrame;
}
