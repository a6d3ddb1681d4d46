/*
 * Adds per-feature and per-component dependency flags to the map filter contract.
 */
package com.quavetor.dante;

import com.quavetor.filter.IMapFilter;

public interface IDeviceMapFilter extends IMapFilter {
	public boolean[] getDependentFeatures();
	public boolean[][] getDependentComponents();
}
