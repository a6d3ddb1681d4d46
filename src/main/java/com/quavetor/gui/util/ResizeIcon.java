/*
 * Paints an icon into a new ARGB image of the requested size, scaling the drawing so that the
 * icon's reported size fills the whole target.
 */
package com.quavetor.gui.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Paints any icon, bitmap or vector, scaled into an image of a given size.
 */
public class ResizeIcon {

    /**
     * Returns null for a null icon.
     */
    public static ImageIcon resizeIcon(Icon icon, int width, int height) {
        if (icon == null) {
            return null;
        }
        // A width or height of zero or less makes BufferedImage throw.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // An icon that reports a zero size is painted unscaled at the origin.
            if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
                // A 16×16 icon resized to 32×24 is scaled by 2.0 horizontally and 1.5 vertically.
                g.scale((double) width / icon.getIconWidth(), (double) height / icon.getIconHeight());
            }
            icon.paintIcon(null, g, 0, 0);
        } finally {
            // The graphics is released even when paintIcon throws.
            g.dispose();
        }
        return new ImageIcon(image);
    }
}
