/*
 * Accepts a device when it has a model for one chosen feature index, which is also used to look up
 * the feature's display name.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;

/** 
 * This filter returns IDevices that contain a certain feature.
 */
public class DeviceFeatureFilter implements IFilter {

  private int mFeature;

  public DeviceFeatureFilter(int feature) {
    mFeature = feature;
  }

  public String getName() {
    return "DeviceFeatureFilter";
  }

  public String getDescription() {
    return IDanteConstants.FEATURE_NAMES[mFeature];
  }

  public boolean matches(Object o) {
    // Objects that are not an IDevice cause a ClassCastException here, not a false result.
    IDevice device = (IDevice) o;
    return device.getModel(mFeature) != null;
  }
  
}
