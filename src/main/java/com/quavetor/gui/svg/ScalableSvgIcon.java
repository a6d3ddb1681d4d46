package com.quavetor.gui.svg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.apache.batik.gvt.GraphicsNode;

/**
 * A {@link ScalableIcon} implementation that uses a Batik {@link GraphicsNode}
 * to render a scalable SVG icon.
 * <p>
 * This class allows an SVG to be displayed at any size without loss of quality.
 * It supports scaling by a factor, scaling to a specific width or height while
 * maintaining the aspect ratio, or setting both dimensions.
 */
public class ScalableSvgIcon implements ScalableIcon {

    /** The SVG document root node used for rendering. */
    private final GraphicsNode mSvgGraphicsNode;

    /** The current rendered width of the icon. */
    private int mWidth;

    /** The current rendered height of the icon. */
    private int mHeight;

    /** The original (natural) dimensions of the SVG content. */
    private Dimension mOriginalSize;

    /**
     * Constructs a ScalableSvgIcon with the specified graphics node and
     * dimensions.
     */
    public ScalableSvgIcon(GraphicsNode graphicsNode, Dimension originalSize, Dimension dims) {
        this(graphicsNode, originalSize, dims.width, dims.height);
    }

    /**
     * Constructs a ScalableSvgIcon with explicit width and height values.
     */
    public ScalableSvgIcon(GraphicsNode graphicsNode, Dimension originalSize, int width, int height) {
        // The original size must be non-null, because scale, scaleTo and paintIcon all read it.
        // Every instance derived from this one shares the same graphics node.
        mSvgGraphicsNode = graphicsNode;
        mWidth = width;
        mHeight = height;
        mOriginalSize = originalSize;
    }

    /**
     * Constructs a ScalableSvgIcon using a graphics node and target dimension.
     * The original size is automatically determined from the graphics node.
     */
    public ScalableSvgIcon(GraphicsNode graphicsNode, Dimension dims) {
        this(graphicsNode, SvgUtils.getDimensions(graphicsNode), dims.width, dims.height);
    }

    /**
     * Constructs a ScalableSvgIcon with automatic original size detection.
     */
    public ScalableSvgIcon(GraphicsNode graphicsNode, int width, int height) {
        this(graphicsNode, SvgUtils.getDimensions(graphicsNode), width, height);
    }

    @Override
    public ScalableSvgIcon scale(double scale) {
        // Relative to the original size, not the current one, and truncated rather than rounded,
        // e.g. 64 * 0.99 = 63.36 becomes 63.
        var newWidth = (int) (mOriginalSize.getWidth() * scale);
        var newHeight = (int) (mOriginalSize.getHeight() * scale);
        return new ScalableSvgIcon(mSvgGraphicsNode, mOriginalSize, newWidth, newHeight);
    }

    @Override
    public ScalableSvgIcon scaleTo(Integer targetWidth, Integer targetHeight) {
        var originalWidth = mOriginalSize.getWidth();
        var originalHeight = mOriginalSize.getHeight();

        // both specified
        if (targetWidth != null && targetHeight != null) {
            return new ScalableSvgIcon(mSvgGraphicsNode, mOriginalSize, targetWidth, targetHeight);
        }

        // only width specified, compute height
        if (targetWidth != null) {
            // originalWidth is a double, so this is floating division, e.g. original 64x32 with
            // width 100 gives 1.5625 and height 50. A result such as 49.9 truncates to 49.
            var scaleFactor = targetWidth / originalWidth;
            var newHeight = (int) (originalHeight * scaleFactor);
            return new ScalableSvgIcon(mSvgGraphicsNode, mOriginalSize, targetWidth, newHeight);
        }

        // only height specified, compute width
        if (targetHeight != null) {
            // Same as the width case, with the roles swapped: the factor comes from the height and
            // the width is truncated.
            var scaleFactor = targetHeight / originalHeight;
            var newWidth = (int) (originalWidth * scaleFactor);
            return new ScalableSvgIcon(mSvgGraphicsNode, mOriginalSize, newWidth, targetHeight);
        }

        // none specified, return icon at original dimensions
        return new ScalableSvgIcon(mSvgGraphicsNode, mOriginalSize, (int) originalWidth, (int) originalHeight);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // We copy the graphics state, to avoid any state changes impacting
        // our rendering.
        Graphics2D g2 = (Graphics2D) g.create();
        // The finally block disposes the copy even if painting the node throws.
        try {
            var w = getIconWidth();
            var h = getIconHeight();

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Translate before scaling, so x and y stay in device pixels and are not multiplied by
            // the scale.
            g2.translate(x, y);
            // Maps the natural SVG size onto the icon size, e.g. original 64 drawn at 100 gives
            // 1.5625. Each axis scales on its own, so unequal factors distort the drawing.
            var scaleX = w / mOriginalSize.getWidth();
            var scaleY = h / mOriginalSize.getHeight();
            g2.scale(scaleX, scaleY);

            mSvgGraphicsNode.paint(g2);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return mWidth;
    }

    @Override
    public int getIconHeight() {
        return mHeight;
    }
}
