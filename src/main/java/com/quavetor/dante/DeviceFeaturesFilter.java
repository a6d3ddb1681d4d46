/*
 * Accepts a device that has any of several feature indexes, and describes itself as their names
 * joined by commas.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;

/** 
 * This filter returns IDevices that contain one or more of a set of features.
 */
public class DeviceFeaturesFilter implements IFilter {

  private int[] mFeatures;

  public DeviceFeaturesFilter(int[] features) {
    mFeatures = features;
  }

  public String getName() {
    return "DeviceFeatureFilter";
  }

  public String getDescription() {
    StringBuffer buffer = new StringBuffer();
    // An empty feature array gives an empty description.
    for (int i = 0; i < mFeatures.length; i++) {
      if (i > 0)
        buffer.append(",");
      buffer.append(IDanteConstants.FEATURE_NAMES[mFeatures[i]]);
    }
    return buffer.toString();
  }

  public boolean matches(Object o) {
    IDevice device = (IDevice) o;
    // The loop stops at the first feature the device has; with no features listed, nothing
    // matches.
    for (int i = 0; i < mFeatures.length; i++) {
      if (device.hasFeature(mFeatures[i])) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return getDescription();
  }

}
