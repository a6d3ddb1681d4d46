/*
 * Wraps a content component in a vertically scrolling view with no horizontal scroll bar and no
 * border, with the viewport painted in the look and feel's table background. The content sits in
 * the centre of an inner panel that serves as the scroll pane's view. updateThemeDesign re-applies
 * the border and background after a theme change.
 */
package com.quavetor.gui.controller;

import com.quavetor.gui.panel.VscrollOnlyPanel;
import com.quavetor.gui.themes.ThemeDesignUpdater;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class DeviceTabScrollView extends JPanel implements ThemeDesignUpdater {
	private static final long serialVersionUID = 1L;

	private JScrollPane mScrollPane;
	/**
	 * Created at field initialisation, so it exists before the constructor adds the content to it.
	 */
	private JComponent mInnerPane = new VscrollOnlyPanel();

	public DeviceTabScrollView(JComponent content) {

		mInnerPane.setLayout(new BorderLayout());
		mInnerPane.setOpaque(false);
		mInnerPane.add(content, BorderLayout.CENTER);

		mScrollPane = new JScrollPane(mInnerPane);
		mScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mScrollPane.setBorder(null);
		mScrollPane.getViewport().setBackground(new Color(UIManager.getColor("Table.background").getRGB()));

		JScrollBar verticalScrollBar = mScrollPane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));

		setLayout(new BorderLayout());
		add(mScrollPane, BorderLayout.CENTER);

		updateThemeDesign();
	}

	public JScrollPane getScrollPane() {
		return mScrollPane;
	}

	public JComponent getInnerPane() {
		return mInnerPane;
	}

	@Override
	public void updateThemeDesign() {
		mScrollPane.setBorder(null);
		// The colour is read from UIManager again on each theme change, and copying it into a new
		// Color keeps a plain colour value instead of the look-and-feel object.
		mScrollPane.getViewport().setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
	}
}
