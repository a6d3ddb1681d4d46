/*
 * Matches a device, or a bare name string, against a compiled pattern. The whole name must fit the
 * pattern.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;

import java.util.regex.Pattern;

/** 
 * This filter returns IDevices with names that match a regular expression.
 */
public class DeviceNameRegexFilter implements IFilter {

  private Pattern mPattern;

  public DeviceNameRegexFilter(Pattern pattern) {
    mPattern = pattern;
  }

  public String getName() {
    return "DeviceNameRegexFilter";
  }

  public String getDescription() {
    return mPattern.toString();
  }

  /**
   * Strings are accepted so that service names can be filtered before any device exists; other
   * types, or a null name, do not match.
   */
  public boolean matches(Object o) {
    String deviceName = null;
    if (o instanceof IDevice) {
      deviceName = ((IDevice) o).getName();
    } else if (o instanceof String) {
      deviceName = (String) o;
    }
    if (deviceName == null) {
      return false;
    }
    // matches() needs the whole name to fit, so "amp" does not match "amp1"; find() would.
    return mPattern.matcher(deviceName).matches();
  }
  
}
