/*
 * Draws themed images onto a Swing graphics context for grid tree lines and expanders. Each tree
 * method casts to Graphics2D, saves the transform, rotates about the centre of the target box, and
 * copies a cropped region of the image from ImageLibrary into the box. It then restores the
 * transform so later painting is unaffected. Every method returns true.
 */
package com.quavetor.gui.grid;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

public class GridViewUtils {
	
    public static final String EXPANDER_MODE_NORMAL = "normal";
    public static final String EXPANDER_MODE_EXPANDED = "expanded";
    public static final String EXPANDER_MODE_EMPTY = "empty";
	

	public static boolean isPaintedFirstTree = false;
	public static boolean isPaintedFirstRotatedTree = false;
	
	
	/*
	 * Paints THEMED VERSION
	 */
	public static boolean paintExpander(Graphics graphics, int x, int y, int imageSize, ThemedImage pImage){
        // Scales the whole image into an imageSize square at (x, y), with the quality hint set on
        // the caller's graphics first.
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.drawImage(ImageLibrary.getSafeThemedImage(pImage), x, y, imageSize, imageSize, null);
        return true;
	}

	/*
	 * Paints THEMED VERSION
	 */
    public static boolean paintFirstTree(Graphics graphics, int x, int y, int width, int height, ThemedImage pImage) {
        Graphics2D g2d = (Graphics2D) graphics;
        AffineTransform oldTransform = g2d.getTransform();
        // A turn of 2π about the box centre leaves the orientation unchanged, so the image draws
        // upright.
        g2d.rotate(Math.PI * 2, (double) x + (double) width / 2,
                (double) y + (double) height / 2);
        int scalar = 18;
        // Copies source rows 18 to height-10 unscaled into the top height-28 rows of the box. For
        // height 40, rows 18 to 30 fill the top 12 rows, at full width.
        graphics.drawImage(ImageLibrary.getSafeThemedImage(pImage), x, y, x + width, y
                + (height - scalar - 10), 0, 0 + scalar, width, 0
                + scalar + (height - scalar - 10), null);
        g2d.setTransform(oldTransform);
        return true;
    }

	/*
	 * Paints THEMED VERSION
	 */
    public static boolean paintTree(Graphics graphics, int x, int y, int width, int height, ThemedImage pImage) {
        Graphics2D g2d = (Graphics2D) graphics;
        AffineTransform oldTransform = g2d.getTransform();
        g2d.rotate(Math.PI * 2, (double) x + (double) width / 2,
                (double) y + (double) height / 2);
        int scalar = 3;
        // Source rows 3 to height-7 map one to one onto height-10 target rows. For height 40, rows
        // 3 to 33 fill 30 rows.
        graphics.drawImage(ImageLibrary.getSafeThemedImage(pImage),  x, y, x + width, y + (height - scalar * 2
                - 4), 0, 0 + scalar, width, 0 + scalar + (height - scalar * 2
                - 4), null);
        g2d.setTransform(oldTransform);
        return true;
    }
    
	/*
	 * Paints theme version
	 */
    public static boolean paintFirstRotatedTree(Graphics graphics, int x, int y, int width, int height, ThemedImage pImage) {
        Graphics2D g2d = (Graphics2D) graphics;
        AffineTransform oldTransform = g2d.getTransform();
        // Quarter turn about the box centre, clockwise on screen because y grows downward.
        g2d.rotate(Math.PI / 2, (double) x + (double) width / 2,
                (double) y + (double) height / 2);
        int scalar = 5;
        // The source region is width+35 columns wide but the target is only width, so the image is
        // squeezed horizontally. For width 20, columns 5 to 60 fill 20 columns.
        graphics.drawImage(ImageLibrary.getSafeThemedImage(pImage), x, y, x + width, y + (height - scalar), 0
                + scalar, 0, width + 35 + scalar, (height - scalar), null);
        g2d.setTransform(oldTransform);
        return true;
    }
    
	/*
	 * Paints theme version
	 */
    public static boolean paintRotatedTree(Graphics graphics, int x, int y, int width, int height, ThemedImage pImage) {
        Graphics2D g2d = (Graphics2D) graphics;
        AffineTransform oldTransform = g2d.getTransform();
        g2d.rotate(Math.PI / 2, (double) x + (double) width / 2,
                (double) y + (double) height / 2);
        int scalar = 0;
        // With scalar 0, the top-left region of width by height-5 is copied unscaled, dropping the
        // bottom 5 rows.
        graphics.drawImage(ImageLibrary.getSafeThemedImage(pImage), x, y, x + width, y + (height - scalar - 5), 0
                + scalar, 0, width + scalar, (height - scalar - 5), null);
        g2d.setTransform(oldTransform);
        return true;
    }


}
