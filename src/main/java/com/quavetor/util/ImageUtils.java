package com.quavetor.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageUtils {


	/**
	 * Create a compound image from image array
	 * 
	 * @param im image
	 * @param gap space in pixels between images
	 * @return compound image
	 */
	static public Image createCompoundImage(java.awt.Image[] im, int gap) {
		// determine maximum width
		int width = (im.length -1) * gap;
		// Width starts as the sum of the gaps. Three 10-pixel-wide images with gap 2 give 2*2 + 30
		// = 34. An empty array gives a negative width, which BufferedImage rejects.
		int height = 0;

		for (int i = 0; i < im.length; i++) {
			// Images must already be loaded. Otherwise getWidth(null) returns -1 and the sizes
			// come out wrong.
			width += im[i].getWidth(null);
			height = Math.max(height, im[i].getHeight(null));
		}
		// create image
		BufferedImage buff = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		width = 0;
		// draw
		Graphics g = buff.getGraphics();
		for (int i = 0; i < im.length; i++) {
			g.drawImage(im[i], width, 0, null);
			// The offset advances by image width plus gap, matching the total width computed
			// above.
			width += gap + im[i].getWidth(null);
		}
		// done
		g.dispose();
		return buff;
	}


	/**
	 * Flipping horizontally image
	 *
	 * @param imageIn image to flip
	 * @return flipped image
	 */
	public static Image horizontalFlip(Image imageIn) {
	    if (!(imageIn instanceof BufferedImage)) {
	        imageIn = toBufferedImage(imageIn);
	    }

	    BufferedImage bufferedImageIn = (BufferedImage) imageIn;

	    BufferedImage flipped = new BufferedImage(
	            bufferedImageIn.getWidth(null),
	            bufferedImageIn.getHeight(null),
	            BufferedImage.TYPE_INT_ARGB);
	    AffineTransform tx = AffineTransform.getScaleInstance(-1d, 1d);
	    // The combined transform maps x to width - x. For width 100, the left edge at 0 lands at
	    // 100 and the right edge lands at 0.
	    tx.translate(-bufferedImageIn.getWidth(null), 0);
	    AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
	    op.filter(bufferedImageIn, flipped);
	    return flipped;
	}

	/**
	 * Convert image to buffered image
	 *
	 * @param img image
	 * @return buffered one
	 */
	public static BufferedImage toBufferedImage(Image img){
	    if (img instanceof BufferedImage){
	        return (BufferedImage) img;
	    }

	    // Create a buffered image with transparency
	    BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

	    // Draw the image on to the buffered image
	    Graphics2D bGr = bimage.createGraphics();
	    bGr.drawImage(img, 0, 0, null);
	    bGr.dispose();

	    // Return the buffered image
	    return bimage;
	}

}
