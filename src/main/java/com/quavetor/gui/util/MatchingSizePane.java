package com.quavetor.gui.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Simple util component that takes its sizes from another component.
 */
public class MatchingSizePane extends JComponent {
	private static final long serialVersionUID = 1L;
	private JComponent mSource;

	/**
	 * Constructor. 
	 * @param source Control of the size of this component will be taken from 
	 * this component.
	 */
	public MatchingSizePane(JComponent source) {
		// source must be non-null. Sizes are read from it on every call, so this pane follows
		// later changes to the source.
		mSource = source;
	}

	@Override
	public Dimension getMaximumSize() {
		return mSource.getMaximumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		return mSource.getMinimumSize();
	}


	@Override
	public Dimension getPreferredSize() {
		return mSource.getPreferredSize();
	}
}
