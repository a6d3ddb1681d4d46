package com.quavetor.gui.svg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A demonstration of how to use SVG icons in Swing components.
 * <p>
 * This class creates two buttons: one using a scalable image icon (raster) and
 * another using a scalable SVG icon (vector). Both are initially sized to 64x64
 * and then scaled to a height of 100px using
 * {@link ScalableIcon#scaleTo(Integer, Integer)}.
 */
public class SvgButtonDemo {
    public static void main(String[] args) {
        // Swing components are built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            var frame = new JFrame("SVG Icon Button Demo");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(300, 200);

            // 1. Sample SVG content
            String svg =
				"""
				<svg xmlns="http://www.w3.org/2000/svg" width="64" height="64" viewBox="0 0 64 64">
				  <circle cx="32" cy="32" r="30" fill="#4CAF50"/>
				  <polyline points="20,34 28,42 44,22" fill="none" stroke="#FFFFFF" stroke-width="6" stroke-linecap="round" stroke-linejoin="round"/>
				</svg>
				""";

            // Any failure is only printed; the frame still opens, possibly without one or both
            // buttons.
            try {
                // 2. Create one button using ScalableImageIcon (Raster)
                // We ALWAYS create raster icons from an SVG document to
                // simulate loading SVG content into a raster image.
                var imageButton = createButton(svg, false);
                frame.getContentPane().add(imageButton, BorderLayout.WEST);

                // 3. Create another button using ScalableSvgIcon (Vector)
                var svgButton = createButton(svg, true);
                frame.getContentPane().add(svgButton, BorderLayout.EAST);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // pack sizes the frame to the buttons' preferred sizes and replaces the 300x200 set
            // earlier.
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Helper method to create a JButton with a specific SVG icon type
     * selected by the 'useScalableIcon' flag.
     *
     * @param svgContent The SVG XML string (always uses SvgUtils.parseContent).
     * @param useScalableIcon If true, uses ScalableSvgIcon (vector); otherwise,
     * uses ScalableImageIcon (raster).
     * @return The created JButton.
     */
    private static JButton createButton(String svgContent, boolean useScalableIcon) throws Exception {
        // Use SvgUtils.parseContent to load the SVG document
        var doc = SvgUtils.parseContent(svgContent);
        ScalableIcon baseIcon;

        if (useScalableIcon) {
            // Option 1: Use the scalable SVG icon class (renders as vector)
            var graphicsNode = SvgUtils.createGraphicsNode(doc);
            // The size comes from the document's width/height attributes (64x64), not from the
            // node bounds. The bounds cover only the drawn shapes, so using them would give a
            // different base for scaling.
            Dimension originalSize = SvgUtils.getDimensions(doc);
            // Use original size for rendering base
            baseIcon = new ScalableSvgIcon(graphicsNode, originalSize, 64, 64);
        } else {
            // Option 2: Use the scalable image icon class (renders the rasterized image)
            BufferedImage img = SvgUtils.renderSvgToImage(doc, 64, 64);
            // The raster is fixed at 64x64 pixels. Scaling to height 100 stretches those pixels,
            // while the vector icon redraws the SVG at the new size.
            baseIcon = new ScalableImageIcon(new ImageIcon(img));
        }

        // Target dimension for both scalable types
        final int targetHeight = 100;

        // Scale to a height of 100px (width is calculated proportionally).
        baseIcon = baseIcon.scaleTo(null, targetHeight);

        // Both icons end up 100x100: 100 / 64 = 1.5625, and 64 * 1.5625 = 100 on each axis.
        var button = new JButton("Confirm", baseIcon);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        return button;
    }
}
