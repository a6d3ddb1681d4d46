/*
 * Adds two boolean-array accessors, one flat and one two-dimensional, to the filter contract.
 */
package com.quavetor.dante.filters;

import com.quavetor.filter.IFilter;

public interface IDeviceFilter extends IFilter
{
	boolean[] getDependentFeatures();
	boolean[][] getDependentComponents();
}
