/*
 * Draws a borderless toggle button that fills a rounded rectangle inside its insets: in the
 * selected colour while selected, otherwise in the hover colour during rollover. Item changes and
 * mouse enter and exit events call updateButton, which turns off the border, opacity, focus ring
 * and content fill again and then repaints, so the fill follows the button's state. Unlike
 * ToolbarButton, updateUI has no fallbacks, so a missing UIManager key leaves the colour null,
 * which means no fill, or the radius 0. Each setter fixes its value against later look-and-feel
 * reloads.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Class for managing a button looking like a toggle-button in a
 * JToolBar.
 */
public class ToolbarToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	private Color mHoverBackground;
	private boolean mHoverBackgroundSet = false;
	
	private Color mSelectedBackground;
	private boolean mSelectedBackgroundSet = false;

	private int mCornerRadius;
	private boolean mCornerRadiusSet;

	/**
	 * The pressed icon is shown whenever the button is selected. updateButton runs here because
	 * updateUI does not set the flat-button flags for this class.
	 */
	public ToolbarToggleButton(Icon icon, Icon pressedIcon) {
		super(icon);
		setSelectedIcon(pressedIcon);
		addListeners();
		updateButton();
	}

	public ToolbarToggleButton(Action action) {
		super(action);
		addListeners();
		updateButton();
	}

	private void addListeners() {
		this.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				updateButton();
			}
		});

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				updateButton();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				updateButton();
			}
		});
	}

	/**
	 * Runs on every state change, so flags that a look-and-feel change resets are applied again at
	 * the next hover or toggle.
	 */
	private void updateButton() {
		this.setBorderPainted(false);
		setOpaque(false);
		setFocusPainted(false);
		setContentAreaFilled(false);

		repaint();
	}

	@Override
	public void updateUI() {
		super.updateUI();

		putClientProperty("JButton.buttonType", "toolBarButton");

		if(!mHoverBackgroundSet) {
			mHoverBackground = UIManager.getColor("Button.toolbar.hoverBackground");
		}
		if(!mSelectedBackgroundSet) {
			mSelectedBackground = UIManager.getColor("ToggleButton.toolbar.selectedBackground");
		}
		if(!mCornerRadiusSet) {
			mCornerRadius = UIManager.getInt("Button.toolbar.cornerRadius");
		}
	}

	public Color getHoverBackground() {
		return mHoverBackground;
	}

	/**
	 * A null colour here disables the hover fill. The flag is set even when the value is
	 * unchanged.
	 */
	public void setHoverBackground(Color value) {
		if(mHoverBackground != value) {
			mHoverBackground = value;
			repaint();
		}
		mHoverBackgroundSet = true;
	}

	public Color getSelectedBackground() {
		return mSelectedBackground;
	}

	public void setSelectedBackground(Color value) {
		if(mSelectedBackground != value) {
			mSelectedBackground = value;
			repaint();
		}
		mSelectedBackgroundSet = true;
	}

	public int getCornerRadius() {
		return mCornerRadius;
	}

	public void setCornerRadius(int value) {
		if(mCornerRadius != value) {
			mCornerRadius = value;
			repaint();
		}
		mCornerRadiusSet = true;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Selection wins over rollover: a selected button under the mouse gets the selected
		// colour.
		Color background = getModel().isSelected() ? getSelectedBackground()
				: getModel().isRollover() ? getHoverBackground() : null;
		if (background != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(background);

			// Insets keep the fill off the border area. For example, a 24x24 button with 2-pixel
			// insets on every side is filled as a 20x20 rectangle at (2,2).
			Insets insets = getInsets();
			g2.fillRoundRect(
					insets.left,
					insets.top,
					getWidth() - (insets.left + insets.right),
					getHeight() - (insets.bottom + insets.top),
					mCornerRadius,
					mCornerRadius);
			g2.dispose();
		}

		super.paintComponent(g);
	}
}
