package com.quavetor.gui.svg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

/**
 * A {@link ScalableIcon} implementation that wraps a standard {@link ImageIcon}
 * to provide scaling capabilities.
 * <p>
 * This class allows a raster image to be treated as a scalable icon, supporting
 * operations like {@link #scale(double)} and {@link #scaleTo(Integer, Integer)}
 * by re-rendering the original image at the new dimensions.
 */
public final class ScalableImageIcon implements ScalableIcon {

    /**
     * The base icon supplies the pixels and the natural size; width and height are only the size
     * this instance draws at.
     */
    private final ImageIcon baseIcon;
    private final int width;
    private final int height;

    /** Creates a scalable icon with the specified base icon and target dimensions. */
    public ScalableImageIcon(ImageIcon baseIcon, int width, int height) {
        this.baseIcon = baseIcon;
        this.width = width;
        this.height = height;
    }

    /** Creates a scalable icon using the dimensions of the given base icon. */
    public ScalableImageIcon(ImageIcon baseIcon) {
        this(baseIcon, baseIcon.getIconWidth(), baseIcon.getIconHeight());
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Draw on a copy so the translate and scale below never reach the caller's Graphics.
        Graphics2D g2d = (Graphics2D) g.create();

        // Stretches the base image to the requested size, e.g. a 64x64 image shown at 100x100
        // scales by 1.5625 on each axis.
        double scaleX = (double) width / baseIcon.getIconWidth();
        double scaleY = (double) height / baseIcon.getIconHeight();

        AffineTransform transform = AffineTransform.getTranslateInstance(x, y);
        transform.scale(scaleX, scaleY);

        g2d.drawImage(baseIcon.getImage(), transform, c);
        g2d.dispose();
    }

    @Override
    public ScalableImageIcon scale(double scale) {
        // Scaling is relative to the base image, not the current size, so repeated calls never
        // compound.
        int newWidth = (int) Math.round(baseIcon.getIconWidth() * scale);
        int newHeight = (int) Math.round(baseIcon.getIconHeight() * scale);
        return new ScalableImageIcon(baseIcon, newWidth, newHeight);
    }

    @Override
    public ScalableImageIcon scaleTo(Integer targetWidth, Integer targetHeight) {
        int originalWidth = baseIcon.getIconWidth();
        int originalHeight = baseIcon.getIconHeight();

        if (targetWidth != null && targetHeight != null) {
            return new ScalableImageIcon(baseIcon, targetWidth, targetHeight);
        }

        if (targetWidth != null) {
            // Keeps the base aspect ratio, e.g. a 64x32 base at width 100 gives height round(50.0)
            // = 50.
            int newHeight = (int) Math.round((double) targetWidth / originalWidth * originalHeight);
            return new ScalableImageIcon(baseIcon, targetWidth, newHeight);
        }

        if (targetHeight != null) {
            int newWidth = (int) Math.round((double) targetHeight / originalHeight * originalWidth);
            return new ScalableImageIcon(baseIcon, newWidth, targetHeight);
        }

        // Neither given: back to the base image size, dropping any earlier scaling.
        return new ScalableImageIcon(baseIcon);
    }
}
