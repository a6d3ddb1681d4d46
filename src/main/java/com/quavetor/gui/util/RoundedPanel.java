/*
 * Transparent panel that paints a filled rounded rectangle behind its children. Fill colour,
 * corner radius and padding default to the RoundedPanel.* entries in UIManager and are refreshed
 * by updateUI on each look-and-feel change, except values already given through a setter, which
 * the matching *Set flag protects. The padding is added to the border insets, so children are laid
 * out inside it.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class RoundedPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private boolean mCornerRadiusSet = false;
	private int mCornerRadius;
	private boolean mPaddingSet = false;
	private Insets mPadding;
	private boolean mFillSet = false;
	private Color mFill;
	
	public RoundedPanel() {
		// Use defaults
	}
	public RoundedPanel(int cornerRadius, Insets padding) {
		setCornerRadius(cornerRadius);
		setPadding(padding);
	}
	
	public void updateUI() {
		super.updateUI();
		setOpaque(false);
		Color defaultFill = UIManager.getColor("RoundedPanel.fill");
		if (!mFillSet && defaultFill != null) {
			mFill = new Color(defaultFill.getRGB());
		}
		if (!mCornerRadiusSet) {
			// UIManager.getInt returns 0 for a missing key, which gives square corners.
			int defaultCornerRadius = UIManager.getInt("RoundedPanel.cornerRadius");
			mCornerRadius = defaultCornerRadius;
		}
		Insets defaultPadding = UIManager.getInsets("RoundedPanel.padding");
		if (!mPaddingSet && defaultPadding != null) {
			mPadding = defaultPadding;
		}
	}
	
	/**
	 * Needs mPadding to be non-null, set either through setPadding or from the
	 * RoundedPanel.padding default.
	 */
	public Insets getInsets() {
		Insets insets = super.getInsets();
		return new Insets(insets.top + mPadding.top, insets.left + mPadding.left, insets.bottom + mPadding.bottom, insets.right + mPadding.right);
	}

	public Insets getPadding() { 
		return mPadding; 
	}
	public void setPadding(Insets padding) { 
		// Setters compare by reference, so an equal but distinct Insets or Color still triggers a
		// repaint; the flag is set either way.
		if (mPadding != padding) {
			mPadding = padding;
			repaint();
		}
		mPaddingSet = true;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Color fill = getFill(); 
		if (fill != null) {
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(fill);
			// Uses only the border insets and not the padding, so the fill also covers the padded
			// area.
			Insets insets = super.getInsets();
			// The radius is passed as both the arc width and the arc height.
			int arcWidth = getCornerRadius();
			// Worst case a full ellipse in the corners, which actually gives us the whole rectangle
		    g2.fillRoundRect(insets.left, insets.top, 
		    		getWidth() - (insets.left+insets.right), getHeight() - (insets.top+insets.bottom), 
		    		arcWidth, arcWidth);
		    g2.dispose();
		}
	}
	public int getCornerRadius() { 
		return mCornerRadius; 
	}
	public void setCornerRadius(int cornerRadius) { 
		if (mCornerRadius != cornerRadius) {
			mCornerRadius = cornerRadius;
			repaint();
		}
		mCornerRadiusSet = true;
	}
	public Color getFill() { 
		return mFill; 
	}
	public void setFill(Color fill) {
		if (mFill != fill) {
			mFill = fill;
			repaint();
		}
		mFillSet = true;
	}
}
