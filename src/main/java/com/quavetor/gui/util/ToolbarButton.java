/*
 * Draws a borderless toolbar button that, while the mouse is over it, fills a rounded rectangle in
 * a hover colour before the normal button painting draws the icon and text on top. Each updateUI
 * call reloads the hover colour and corner radius from UIManager, falling back to translucent
 * black and a radius of 8. A setter marks its value as fixed, and later look-and-feel changes then
 * keep it.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Class for managing a button in a JToolBar, with a rounded hover background.
 */
public class ToolbarButton extends JButton {

	private static final long serialVersionUID = 1L;

	private Color mHoverBackground;
	private boolean mHoverBackgroundSet = false;

	private int mCornerRadius;
	private boolean mCornerRadiusSet = false;

	public ToolbarButton() {
		super();
		setBorder(BorderFactory.createEmptyBorder());
	}

	public ToolbarButton(Action action) {
		super(action);
		setBorder(BorderFactory.createEmptyBorder());
	}

	public ToolbarButton(Icon icon) {
		super(icon);
		setBorder(BorderFactory.createEmptyBorder());
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// Look-and-feels that read this client property can style the button as a toolbar button.
		putClientProperty("JButton.buttonType", "toolBarButton");

		// With no opaque fill, focus ring or content area, the rounded hover rectangle is the only
		// background drawn.
		setOpaque(false);
		setFocusPainted(false);
		setContentAreaFilled(false);

		if(!mHoverBackgroundSet) {
			Color defaultHoverColor = UIManager.getColor("Button.toolbar.hoverBackground");
			mHoverBackground = defaultHoverColor != null ? defaultHoverColor : new Color(0, 0, 0, 50);
		}
		
		if(!mCornerRadiusSet) {
			Object cornerRadiusObj = UIManager.get("Button.toolbar.cornerRadius");
			mCornerRadius = (cornerRadiusObj instanceof Integer) ? (int) cornerRadiusObj : 8;
		}
	}

	public Color getHoverBackground() {
		return mHoverBackground;
	}

	/**
	 * The repaint happens only when the reference changes, but the value is fixed even when it is
	 * unchanged. A null colour turns off the hover fill.
	 */
	public void setHoverBackground(Color value) {
		if(mHoverBackground != value) {
			mHoverBackground = value;
			repaint();
		}
		mHoverBackgroundSet = true;
		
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

		if (getModel().isRollover() && mHoverBackground != null) {
			// Drawing on a copy keeps the antialiasing hint out of the graphics passed to
			// super.paintComponent. The radius is used as both arc width and arc height.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(mHoverBackground);
			g2.fillRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
