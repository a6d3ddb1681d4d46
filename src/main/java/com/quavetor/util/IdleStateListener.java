/*
 * Callback for moves between idle and working states, each passing the triggering AWT event.
 */
package com.quavetor.util;

import java.awt.AWTEvent;

public interface IdleStateListener {

    void onIdle(AWTEvent event);

    void onWorking(AWTEvent event, long timeSinceLastSignificantEventMs);
}
