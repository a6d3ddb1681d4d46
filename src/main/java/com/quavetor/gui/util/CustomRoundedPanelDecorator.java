/*
 * Lays out the wrapped component, an optional title and an optional row of buttons in a grid.
 * layoutComponents places whichever parts are set. addButtonsPanel stores the buttons and then
 * calls updateLayout so the layout is built again.
 */
package com.quavetor.gui.util;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Rounded panel decorator with an optional buttons panel below the component.
 */
public class CustomRoundedPanelDecorator extends RoundedPanelDecorator
{
	private static final long serialVersionUID = 1L;
	private JPanel buttons;
	
	public CustomRoundedPanelDecorator(JComponent component)
	{
		super(component);
	}
	
	@Override
	protected void layoutComponents()
	{
		// The component sits at column 1, row 2 and takes all spare space in both directions. The
		// inherited insets are passed only when they are set.
		if (insets == null)
			SwingUtils.add(this, component, 1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		else
			SwingUtils.add(this, component, 1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets);
		
		if (titleComponent != null)
			SwingUtils.add(this, titleComponent, 0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6,9,23,0));
		
		if (buttons != null)
			SwingUtils.add(this, buttons, 1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,12));
	}

	@Override
	public void updateUI ()
	{
		super.updateUI();
		// The border is set after super.updateUI, so a look-and-feel update does not leave a
		// different border in place.
		setBorder (new ScrollBarExtensionBorder());
	}
	
	public void addButtonsPanel(JPanel component)
	{
		buttons = component;
		updateLayout();
	}
}
