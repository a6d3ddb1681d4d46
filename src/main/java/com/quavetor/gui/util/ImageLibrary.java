/*
 * Keeps themed images under string names, plus named arrays of them, and loads image files once
 * for every theme the theme selector knows. A load walks the given locations in order. For each
 * location, each theme's file is looked up under a theme subfolder, first on the system class path
 * and then on the file system, and the first location that yields an image wins. Images can also
 * come from look-and-feel icons or from scaling an image already registered, so loadScaled and
 * createIconImageSets need their source names loaded first.
 */
package com.quavetor.gui.util;

import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class ImageLibrary {
	private HashMap<String, ThemedImage> mThemedImages = new HashMap<String, ThemedImage>();
	private HashMap<String, ThemedImage[]> mThemedImageSets = new HashMap<String, ThemedImage[]>();

	/**
	 * Null-tolerant accessors: an absent ThemedImage gives null instead of an exception.
	 */
	public static Image getSafeThemedImage(ThemedImage themedImage) {
		if (themedImage == null) {
			return null;
		} else {
			return themedImage.getImage();
		}
	}
	public static Icon getSafeThemedIcon(ThemedImage themedImage) {
		if (themedImage == null) {
			return null;
		} else {
			return themedImage.getIcon();
		}
	}

	public ImageLibrary() {
	}

	public ThemedImage getImage(String name) {
		ThemedImage image = mThemedImages.get(name);
		// The assert only fires with assertions enabled; otherwise an unknown name returns null.
		assert image != null;
		return image;
	}
	public ThemedImage[] getImageSet(Object key) {
		ThemedImage[] images = mThemedImageSets.get(key);
		assert images != null;
		return images;
	}
	/**
	 * The set must exist, since a missing key leaves images null and the loop cannot run.
	 */
	public ArrayList<ThemedImage> getImageList(Object key) {
		ThemedImage[] images = mThemedImageSets.get(key);
		assert images != null;
		ArrayList<ThemedImage> list = new ArrayList<ThemedImage>();
		for (int i = 0; i < images.length; i++) {
			list.add(images[i]);
		}
		return list;
	}

	/**
	 * Holds an entry for every theme in THEME_MAP; a theme whose file is absent or fails to load
	 * gets a null icon rather than aborting the other themes.
	 */
	private static ThemedImage loadThemedImageHelper(String imagePackage, String imageFilename) throws QuavetorException {
		ThemedImage themedImage = new ThemedImage();
		ThemeSelector.THEME_MAP.forEach((integer, theme) -> {
			try {
				String res;
				// Example: package "img/icons", theme t and file "a.png" give "img/icons/t/a.png";
				// with no package the path is "t/a.png".
				if (imagePackage == null || imagePackage.isEmpty()) {
					res = theme + "/" + imageFilename;
				} else {
					res = imagePackage + "/" + theme + "/" + imageFilename;
				}
				ImageIcon image = loadImageHelper(res);
				themedImage.addImageWithTheme(image, theme);
			} catch (QuavetorException e) {
				themedImage.addImageWithTheme(null, theme);
			}
		});
		return themedImage;
	}

	private static ImageIcon loadImageHelper(String imagePackage, String imageFilename) throws QuavetorException {
		String res;
		if (imagePackage == null || imagePackage.isEmpty()) {
			res = imageFilename;
		} else {
			res = imagePackage + "/" + imageFilename;
		}
		return loadImageHelper(res);
	}

	/**
	 * Returns null when the resource is neither on the system class path nor a file path relative
	 * to the working directory; only a URL conversion failure raises QuavetorException.
	 */
	private static ImageIcon loadImageHelper(String res) throws QuavetorException {
		try {
			URL url = ClassLoader.getSystemResource(res);
			if (url != null) {
				return new ImageIcon(url);
			} else {
				File file = new File(res);
				if (file.exists()) {
					return new ImageIcon(file.toURI().toURL());
				} else {
					return null;
				}
			}

		} catch (IOException ioe) {
			throw new QuavetorException(ioe);
		}
	}

	/**
	 * Stops at the first location whose themed image is non-null per getSafeThemedImage, and a
	 * null entry means the package path is used with no prefix. Example: locations {"res", null}
	 * with package "icons" tries "res/icons" and then "icons". If nothing is found, including when
	 * locations is empty, the exception lists every location.
	 */
	public static ThemedImage loadThemedImageHelper(String imagePackage, String imageFilename, String[] locations) throws QuavetorException {
		ThemedImage image = null;
		for (int i = 0; i < locations.length; i++) {
			if (locations[i] != null) {
				if (imagePackage != null) {
					image = ImageLibrary.loadThemedImageHelper(locations[i] + "/" + imagePackage, imageFilename);
				} else {
					image = ImageLibrary.loadThemedImageHelper(locations[i], imageFilename);
				}
			} else {
				image = ImageLibrary.loadThemedImageHelper(imagePackage, imageFilename);
			}
			if (ImageLibrary.getSafeThemedImage(image)!= null) {
				break;
			}
		}
		if (ImageLibrary.getSafeThemedImage(image) == null) {
			throw new QuavetorException("Image " + imageFilename + " not found in locations:" + Arrays.toString(locations) + " with package " + imagePackage);
		}
		return image;
	}

	public static ImageIcon loadImageHelper(String imagePackage, String imageFilename, String[] locations) throws QuavetorException {
		ImageIcon image = null;
		for (int i = 0; i < locations.length; i++) {
			if (locations[i] != null) {
				if (imagePackage != null) {
					image = ImageLibrary.loadImageHelper(locations[i] + "/" + imagePackage, imageFilename);
				} else {
					image = ImageLibrary.loadImageHelper(locations[i], imageFilename);
				}
			} else {
				image = ImageLibrary.loadImageHelper(imagePackage, imageFilename);
			}
			if (image != null) {
				break;
			}
		}
		if (image == null) {
			throw new QuavetorException("Image " + imageFilename + " not found in locations:" + Arrays.toString(locations) + " with package " + imagePackage);
		}
		return image;
	}
	public void addImage(String name, ThemedImage image) {
		mThemedImages.put(name, image);
	}

	public void loadImages(String name, String imagePackage, String imageFilename, String[] locations) throws QuavetorException {
		ThemedImage themedImage = ImageLibrary.loadThemedImageHelper(imagePackage, imageFilename, locations);
		mThemedImages.put(name, themedImage);
	}

	/**
	 * Load an animated image (gif) as a themedImage.
	 */
	public void loadAnimatedImages(String name, String imagePackage, String imageFilename, String[] locations) throws QuavetorException {
		ThemedImage animatedImage = ImageLibrary.loadThemedImageHelper(imagePackage, imageFilename, locations);
		mThemedImages.put(name, animatedImage);
	}

	/**
	 * Lets a look-and-feel icon be looked up like a loaded image; the same picture backs both the
	 * dark and light entries.
	 */
	public void loadUiImages(String name, String key) throws QuavetorException {
		Icon icon = UIManager.getIcon(key);
		if (icon == null) {
			throw new QuavetorException("No icon for UI key " + key);
		}
		if (icon instanceof ImageIcon) {
			ThemedImage themedImage = new ThemedImage();
			themedImage.addImageWithTheme((ImageIcon)icon, "dark");
			themedImage.addImageWithTheme((ImageIcon)icon, "light");
			mThemedImages.put(name, themedImage);
		} else {
			// anything else needs to be converted somehow into an Image;
			// the icon is painted into an image of its size.
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			// Icons that are not ImageIcons can only paint, so the icon is drawn at the origin of
			// an ARGB buffer of its own size.
			Graphics g = image.createGraphics();
			icon.paintIcon(null, g, 0, 0);
			g.dispose();
			ThemedImage themedImage = new ThemedImage();
			themedImage.addImageWithTheme(new ImageIcon(image), "dark");
			themedImage.addImageWithTheme(new ImageIcon(image), "light");
			mThemedImages.put(name, themedImage);
		}


	}

	/**
	 * The copy only has an entry for the theme selected at call time; a missing source is silently
	 * skipped unless assertions are enabled.
	 */
	public void loadScaled(String from, String to, int width, int height) {
		ThemedImage oldImage = mThemedImages.get(from);
		if (oldImage == null) {
			assert false;
			return;
		}
		
		Image scaledImage = ImageLibrary.getSafeThemedImage(oldImage).getScaledInstance(width, height, Image.SCALE_SMOOTH);
		if (scaledImage == null) {
			assert false;
			return;
		}
		ThemedImage newThemedImage = new ThemedImage();
		newThemedImage.addImageWithTheme(new ImageIcon(scaledImage), ThemeSelector.getSelectedTheme());
		mThemedImages.put(to, newThemedImage);
	}

	/**
	 * Null names leave null slots, so positions in the set match positions in names; each non-null
	 * name must already be registered.
	 */
	public void createIconImageSets(Object key, String[] names) {
		ThemedImage[] images = new ThemedImage[names.length];
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				images[i] = this.getImage(names[i]);
			}
		}
		mThemedImageSets.put(key.toString(), images);
	}
}
