/*
 * Stores one ImageIcon per theme name and returns the icon for the theme that ThemeSelector
 * currently reports, or null when that theme has no entry. The copy methods build a new
 * ThemedImage by transforming the image stored for each theme and keeping the same theme keys.
 */
package com.quavetor.gui.themes;

import com.quavetor.gui.util.ImageManip;
import com.quavetor.util.ImageUtils;

import java.awt.Color;
import java.awt.Image;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ThemedImage {
	
	private HashMap<String, ImageIcon> imageMap;
	/**
	 * Counts addImageWithTheme calls, not distinct themes: adding "dark" twice replaces the first
	 * icon but leaves the count at 2.
	 */
	private int numberOfThemes;

	public ThemedImage() {
		imageMap = new HashMap<String, ImageIcon>();
		numberOfThemes = 0;
	}

	public void addImageWithTheme(final ImageIcon image, final String theme) {
		imageMap.put(theme, image);
		numberOfThemes++;
	}
	
	public Image getImage() {
		// The theme is looked up on every call, so after a theme switch the next call returns the
		// other image without rebuilding this object.
		ImageIcon imageIcon = converter(ThemeSelector.getSelectedTheme());
		if( imageIcon == null ) {
			return null;
		}
		return imageIcon.getImage();
	}
	
	public Icon getIcon() {
		ImageIcon imageIcon = converter(ThemeSelector.getSelectedTheme());
		if( imageIcon == null ) {
			return null;
		}
		return imageIcon;
	}

	// Returns the image for the given theme, or null if there is none
	private ImageIcon converter(final String theme) {
	    ImageIcon image = imageMap.get(theme);
	    if ( image == null )
	    	return null;
		return image;
	}
	
	public int hasThemes() {
		return numberOfThemes;
	}

// Generate horizontal flip copy of this themed image
	public ThemedImage createHorizontalFlipCopy() {
		ThemedImage newImage = new ThemedImage();
		// HashMap iteration order is unspecified, but the order does not matter because each copy
		// is stored under its original theme key.
		for (String theme : imageMap.keySet()) {
			Image image = imageMap.get(theme).getImage();
			Image flippedImage = ImageUtils.horizontalFlip( image );
			newImage.addImageWithTheme(new ImageIcon( flippedImage ), theme);
		}
		return newImage;
	}
	
// Generate colour filtered copy of this themed image
	public ThemedImage createColorFilterImage(Color colour) {
		ThemedImage newImage = new ThemedImage();
		for (String theme : imageMap.keySet()) {
			Image image = imageMap.get(theme).getImage();
			// Only a non-null image is passed to the colour filter.
			if (image != null) {
				Image filteredImage = ImageManip.getFilteredImage( image, colour );
				newImage.addImageWithTheme(new ImageIcon( filteredImage ), theme);
			} else {
				newImage.addImageWithTheme(new ImageIcon( image ), theme);
			}
		}
		return newImage;
	}
	
}
