package com.quavetor.gui.help;

import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.platform.IPlatform;

import java.net.URL;

import javax.help.JHelpContentViewer;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.ComponentUI;

/**
 * Overridden UI for the help system. Used to subvert the default JAVA HELP
 * behaviour (override the HTTP hyperlink)
 */
public class QuavetorUI extends BasicContentViewerUI {
    /** The application*/
    public static ISwingApplication gApplication = null;

    /**
     * The component must be a JHelpContentViewer, or the cast throws.
     */
    public static ComponentUI createUI(JComponent c) {
        return new QuavetorUI((JHelpContentViewer) (Object) c);
    }

    /**
     * Constructor 
     * @param viewer the viewer
     */
    public QuavetorUI(JHelpContentViewer viewer) {
        super(viewer);
    }

    /**
     * Determines how to open selected link
     * @param he the event triggering hyperlink update
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent he) {
        if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                URL u = he.getURL();
                // Only plain "http" links go to the platform; https and other schemes stay in the
                // help viewer. A null URL throws here and is caught, so default handling applies.
                if (u.getProtocol().equalsIgnoreCase("http")
                        && gApplication != null) {
                    IPlatform platform = gApplication.getPlatform();
                    if (platform != null) {
                        platform.openUrl(u.toString());
                        // Returning skips the superclass, so the page is not also loaded inside
                        // the viewer.
                        return;
                    }
                }
            } catch (Throwable ex) {
                // fall back to the default link handling
            }
        }
        super.hyperlinkUpdate(he);
    }
}
