/*
 * Rounded panel with no padding that wraps one component and a title in a GridBagLayout. Whenever
 * the title or insets change, updateLayout removes every child, adds the component and title again
 * through layoutComponents and revalidates. A subclass can override layoutComponents to change
 * this arrangement.
 */
package com.quavetor.gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class RoundedPanelDecorator extends RoundedPanel {
	private static final long serialVersionUID = 1L;
	
	protected Insets insets = null;
	/**
	 * Starts as an empty label, so there is always a title cell; a null title leaves that cell
	 * out.
	 */
	protected JComponent titleComponent = new JLabel("");
	protected JComponent component;
	
	public RoundedPanelDecorator(JComponent component) {
		super();
		
		setPadding(new Insets(0, 0, 0, 0));
		setLayout(new GridBagLayout());

		this.component = component;

		setOpaque(false);
		updateLayout();
	}
	
	protected void updateLayout() {
		removeAll();
		layoutComponents();
		revalidate();
	}
	
	protected void layoutComponents() {
		// Null insets add the component with default spacing; otherwise the given insets are
		// passed on with it.
		if (insets == null) {
			SwingUtils.add(this, component, 1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		} else {
			SwingUtils.add(this, component, 1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets);
		}
		if (titleComponent != null) {
			// Values should be in sync with RoundedComponent.addTitle
			SwingUtils.add(this, titleComponent, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6, 9, 0, 0));
		}
	}
	
	public void addTitle(JLabel title) {
		titleComponent = title;
		updateLayout();
	}
	public void addTitle(String title) {
		titleComponent = new JLabel(title);
		updateLayout();
	}
	public void addTitle(JComponent title) {
		titleComponent = title;
		updateLayout();
	}
	public void setInsets(Insets insets) {
		this.insets = insets;
		updateLayout();
	}
}
