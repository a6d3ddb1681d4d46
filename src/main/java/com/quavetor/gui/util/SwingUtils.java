package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class SwingUtils {

	/**
	 * Font.decode with only a family name gives a plain 12-point font.
	 */
	public static final Font MONOSPACED = Font.decode(Font.MONOSPACED);

	/**
	 * Convenience function for inserting components to a container with a gridbag
	 * layout
	 */
	public static void add(Container container, Component component, int x, int y, int w, int h, double weightx, double weighty,
			int anchor, int fill) {
		// Zero insets and no internal padding; use the overload below when spacing is needed.
		GridBagConstraints gbc = new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
		container.add(component, gbc);
	}

	/**
	 * Convenience function for inserting components to a container with a gridbag
	 * layout
	 */
	public static void add(Container container, Component component, int x, int y, int w, int h, double weightx, double weighty,
			int anchor, int fill, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints(x, y, w, h, weightx, weighty, anchor, fill, insets, 0, 0);
		container.add(component, gbc);
	}

	/**
	 * Convenience function to set the preferred size of a component to a square
	 */
	public static void squarePreferredSize(JComponent c, boolean maximise) {
		// The current preferred size is frozen as an explicit one. For example, 80x20 becomes
		// 80x80 when maximising and 20x20 otherwise.
		Dimension d = c.getPreferredSize();
		if (maximise) {
			d.width = d.height = Math.max(d.width, d.height);
		} else {
			d.width = d.height = Math.min(d.width, d.height);
		}
		c.setPreferredSize(d);
	}

	/** Ensures a label always has a constant size */
	public static void ensurePreferredSize(JLabel label, String[] options) {
		String text = label.getText();
		Dimension d = new Dimension(0, 0);
		// Width and height are maximised separately over all options, so 50x16 and 30x18 give
		// 50x18. An empty array leaves a 0x0 size.
		for (int i = 0; i < options.length; i++) {
			label.setText(options[i]);
			Dimension d2 = label.getPreferredSize();
			d.setSize(Math.max(d.width, d2.width), Math.max(d.height, d2.height));
		}
		// The original text is restored, so only the sizes keep the result of the measurement.
		label.setText(text);
		label.setMinimumSize(d);
		label.setPreferredSize(d);
	}

	/** Calculates the preferred size of a label with HTML content */
	public static Dimension calculateHtmlPreferredSize(JLabel label) {
		JEditorPane j = new JEditorPane();
		j.setEditorKit(new HTMLEditorKit());
		j.setDocument(new HTMLDocument());
		j.setText(label.getText());
		j.setFont(label.getFont());
		// A huge size keeps the pane from wrapping, so the preferred width is that of the longest
		// line.
		j.setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
		Dimension preferredSize = j.getPreferredSize();
		Border border = label.getBorder();
		// The label's border is added on top, since the editor pane is measured without it.
		Insets insets = border != null ? border.getBorderInsets(label) : new Insets(0, 0, 0, 0);
		return new Dimension(insets.left + insets.right + preferredSize.width, insets.top + insets.bottom + preferredSize.height);
	}

	/** Takes a screenshot of a component and saves to a PNG */
	public static void captureComponentToPng(Component c, File file) throws IOException {
		// The component needs a non-zero width and height, because BufferedImage rejects zero.
		// ARGB keeps unpainted areas transparent.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		c.paint(g);
		g.dispose();
		ImageIO.write(img, "png", file);
	}

	/** Changes the background colour of a frame */
	public static void setBackground(JFrame frame, Color color) {
		setBackground(frame.getContentPane(), color);
	}

	/** Changes the background colour of a component and its children */
	public static void setBackground(Component c, Color color) {
		c.setBackground(color);
		if (c instanceof Container) {
			for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
				setBackground(((Container) c).getComponent(i), color);
			}
		}
		// A tabbed pane's tab colours are separate from its children, which the loop above already
		// covered.
		if (c instanceof JTabbedPane) {
			for (int i = 0; i < ((JTabbedPane) c).getTabCount(); i++) {
				((JTabbedPane) c).setBackgroundAt(i, color);
			}
		}
	}

	/**
	 * @return <code>null</code> if the user dismissed the dialog with 'Cancel'
	 */
	public static File selectSaveFile(Window parent, String title, String suffix) {
		JFileChooser chooser = new JFileChooser();
		// suffix must include its leading dot. For example, ".csv" gives the filter "CSV Files"
		// for extension "csv".
		String suffixWithoutDot = suffix.substring(1);
		FileNameExtensionFilter filter = new FileNameExtensionFilter(suffixWithoutDot.toUpperCase() + " Files",
				suffixWithoutDot.toLowerCase());
		chooser.setFileFilter(filter);

		File selectedFile = null;
		while (selectedFile == null) {
			int result = chooser.showSaveDialog(parent);
			if (result != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			selectedFile = chooser.getSelectedFile();
			if (selectedFile != null) {
				// The suffix is appended when missing, so the existence check below tests the name
				// that will actually be written.
				if (!selectedFile.getName().endsWith(suffix)) {
					selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + suffix);
				}
				if (selectedFile.exists()) {
					int overwriteDialogResult = JOptionPane.showConfirmDialog(parent,
							"The file '" + selectedFile.getName() + "' exists, overwrite?", "Existing file",
							JOptionPane.YES_NO_CANCEL_OPTION);
					// No reopens the chooser and Cancel returns null. Any other answer, including
					// closing the confirmation, keeps the file.
					if (overwriteDialogResult == JOptionPane.NO_OPTION) {
						selectedFile = null;
					} else if (overwriteDialogResult == JOptionPane.CANCEL_OPTION) {
						selectedFile = null;
						break;
					}
				}
			}
		}
		return selectedFile;
	}

	/** Wraps an existing icon with the bare minimum settings for better rendering */
	public static Icon improveIconRendering(Icon originalIcon) {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The hints are set on the caller's Graphics and stay on it after painting.
				Graphics2D g2d = (Graphics2D) g;
				// Apply high-quality rendering hints
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

				// Let original icon handle individual pixel mapping
				originalIcon.paintIcon(c, g2d, x, y);
			}

			@Override
			public int getIconWidth() {
				return originalIcon.getIconWidth();
			}

			@Override
			public int getIconHeight() {
				return originalIcon.getIconHeight();
			}
		};
	}

	/**
	 * Shrinks the window so that it fits on its screen, leaving room for the
	 * taskbar of the default screen.
	 */
	public static void fitWindowToScreen(Window window) {
		// UIManager.getInt gives 0 when the key is absent.
		int scrollbarWidth = UIManager.getInt("ScrollBar.extension.width");

		Rectangle availableScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration defaultScreenGC = gd.getDefaultConfiguration();
		Rectangle defaultScreenSize = defaultScreenGC.getBounds();

		// Measured on the default screen but applied to the window's own screen. For example, 1080
		// high with 1040 usable gives 40.
		int taskbarHeight = defaultScreenSize.height - availableScreenBounds.height;

		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screenSize = gc.getBounds();

		int windowSizeWidth = window.getWidth();
		int windowSizeHeight = window.getHeight();

		boolean sizeChanged = false;
		boolean widthChanged = false;

		// if window is larger than screen, make it fill the screen
		if (windowSizeWidth > screenSize.width) {
			windowSizeWidth = screenSize.width;
			widthChanged = true;
			sizeChanged = true;
		}
		// The window is only ever shrunk; a window that already fits is left untouched and nothing
		// below runs.
		if (windowSizeHeight > screenSize.height - taskbarHeight) {
			windowSizeHeight = screenSize.height - taskbarHeight;
			if (!widthChanged) {
				windowSizeWidth += scrollbarWidth; // hack: if the width was changed, don't add scroll bar width
			}
			sizeChanged = true;
		}

		if (sizeChanged) {
			Dimension newSize = new Dimension(windowSizeWidth, windowSizeHeight);
			Dimension minimumSize = window.getMinimumSize();
			// The whole new size becomes the minimum when either dimension is too small, since a
			// larger minimum would stop setSize from shrinking the window.
			if (minimumSize.width > newSize.width || minimumSize.height > newSize.height) {
				// have to reduce the minimum size
				window.setMinimumSize(newSize);
			}
			window.setPreferredSize(newSize);
			window.setSize(newSize);
			ScreenUtils.adjustIfOffscreen(gc.getDevice(), window);

		}
	}

	/** Set the fixed size of a component by setting minimum, preferd and maximum size */
	public static void setFixedComponentSize(Component component, int width, int height) {
		Dimension size = new Dimension(width, height);
		// All three sizes match, so every layout manager gets the same size whichever one it
		// reads.
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);
	}

	/**
	 * @return color in HTML HEX notation
	 */
	public static String toHtmlColor(Color color) {
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		// Alpha is dropped; for example, Color(255, 128, 0) gives "#ff8000".
		return String.format("#%02x%02x%02x", red, green, blue);
	}
}
