package com.quavetor.gui.stats;

import com.quavetor.stats.IHistogram;

import java.awt.Color;

/**
 * Defines the color scheme to use for a histogram.  The color scheme determines the bin colors.
 * 
 */
public interface IHistogramColorScheme
{
	/**
	 * Return the color to use for the given bin n of the given histogram.
	 * 
	 * @param histogram The histogram to apply coloring to.
	 * @param n - The bin to color.
	 * @return - The color to use or null if the default color should be used.
	 */
	public Color getColor(IHistogram histogram, int n);
}
