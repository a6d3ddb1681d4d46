package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class ImageManip {
	/**
	 * Replaces the colour of every pixel of the image with the given colour,
	 * keeping each pixel's alpha.
	 */
	public static final Image getFilteredImage(Image image, Color color) {
		// A null image gives null, and a null colour returns the image unchanged.
		if (image == null) {
			return null;
		} else if (color == null) {
			return image;
		} else {
			final int col = color.getRGB();
			ImageFilter filter = new RGBImageFilter() {
				public int filterRGB(int x, int y, int rgb) {
					// Keeps each pixel's alpha byte and takes red, green and blue from the colour,
					// e.g. pixel 0x80123456 with 0xFFFF0000 gives 0x80FF0000.
					return (rgb & 0xFF000000) | (col & 0x00FFFFFF);
				}
			};

			ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
			return Toolkit.getDefaultToolkit().createImage(ip);
		}
	}
}
