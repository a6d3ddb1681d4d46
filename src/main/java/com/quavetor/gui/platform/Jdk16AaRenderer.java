/*
 * Reads the desktop font rendering hints once from the AWT toolkit, adds them to each Graphics2D
 * in prepareComponent, and then draws text with plain drawString.
 */
package com.quavetor.gui.platform;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JComponent;

/**
 * JDK 1.6 Anti-aliased text renderer.
 *
 */
public class Jdk16AaRenderer
    implements IAARenderer
{
    private Map mDesktopHints;

    public Jdk16AaRenderer()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        mDesktopHints = (Map)tk.getDesktopProperty("awt.font.desktophints"); //$NON-NLS-1$
    }

    public void prepareComponent(JComponent comp, Graphics2D g2d)
    {
        // The toolkit may return null for this property, in which case the graphics keep their
        // existing hints.
        if (mDesktopHints != null)
            g2d.addRenderingHints(mDesktopHints);
    }

    public void renderText(JComponent comp, Graphics2D g2d, String str, int x, int y)
    {
        g2d.drawString(str, x, y);
    }
}
