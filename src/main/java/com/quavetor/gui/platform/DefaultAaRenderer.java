/*
 * Draws text with plain Graphics2D drawString and leaves the graphics untouched before drawing.
 */
package com.quavetor.gui.platform;

import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Default anti-aliased text renderer.
 *
 */
public class DefaultAaRenderer
    implements IAARenderer
{

    public void prepareComponent(JComponent comp, Graphics2D g2d)
    {
        // nothing to do
    }

    public void renderText(JComponent comp, Graphics2D g2d, String str, int x, int y)
    {
        g2d.drawString(str, x, y);
    }
}
