/*
 * Draws text through the static drawString method of an internal Swing utility class, which is
 * found by reflection once in the constructor; prepareComponent does nothing.
 */
package com.quavetor.gui.platform;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.Method;

import javax.swing.JComponent;

/**
 * JDK 1.5 Anti-aliased text renderer.
 *
 */

public class Jdk15AaRenderer implements IAARenderer {

	private Class mSwingUtilities2;
    private Method mDrawString;

    public Jdk15AaRenderer() throws ClassNotFoundException, NoSuchMethodException
    {
        Class[] args = { JComponent.class, Graphics.class, String.class, int.class, int.class };

        // If the runtime lacks this class or the five-argument method, the constructor throws and
        // no renderer is created.
        mSwingUtilities2 = Class.forName("com.sun.java.swing.SwingUtilities2"); //$NON-NLS-1$
        mDrawString = mSwingUtilities2.getMethod("drawString", args); //$NON-NLS-1$
    }

    public void prepareComponent(JComponent comp, Graphics2D g2d)
    {
        // nothing to do
    }

    public void renderText(JComponent comp, Graphics2D g2d, String str, int x, int y)
    {
        try
        {
            Object[] args = { comp, g2d, str, x, y };
            // The target is null because the method is static; x and y are autoboxed to Integer to
            // fill the int parameters.
            mDrawString.invoke(null, args);
        }
        catch (Exception e) {
            // error rendering string
        }
    }
}
