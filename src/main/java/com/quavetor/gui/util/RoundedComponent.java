package com.quavetor.gui.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A rounded panel without padding that can carry a title label.
 */

public class RoundedComponent extends RoundedPanel {
	private static final long serialVersionUID = -8743053896198394272L;
	
	/**
	 * Zero padding lets content reach the panel's edge.
	 */
	public RoundedComponent() {
		super();
		
		setPadding(new Insets(0, 0,  0, 0));
	}
	
	/**
	 * Places the title at grid cell (0,0), spanning two columns, 6px from the top and 9px from the
	 * left.
	 */
	public void addTitle(JLabel title) {
		// Values should be in sync with RoundedPanelDecorator.layoutComponents
		SwingUtils.add(this, title, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 9, 0, 0));
	}
}
