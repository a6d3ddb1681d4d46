/*
 * Matches a device, or a bare name string, against a fixed set of names without regard to case.
 * The names are lowercased, deduplicated and kept sorted, so each lookup is a binary search.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/** 
 * This filter returns IDevices with names that match a list of pre-defined values.
 */
public class DeviceNameListFilter implements IFilter {

  private ArrayList<String> mTargets;

  public DeviceNameListFilter(Collection<String> targets) {
    mTargets = new ArrayList<String>(targets.size());
    Iterator<String> i = targets.iterator();
    while (i.hasNext()) {
      String s = i.next();
      s = s.toLowerCase();
      // Inserting at the insertion point keeps mTargets sorted and skips repeats: "B", "a", "b"
      // becomes ["a", "b"].
      int index = Collections.binarySearch(mTargets, s);
      if (index < 0) {
        mTargets.add(-index - 1, s);
      }
    }
  }

  public String getName() {
    return "DeviceNameListFilter";
  }

  public String getDescription() {
    return mTargets.toString();
  }

  /**
   * Strings are accepted as well as devices because DiscoveredDevices filters on advertised
   * service names; any other object, or a null name, fails.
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
    // The name is lowercased the same way as the targets, so case never affects the result.
    deviceName = deviceName.toLowerCase();
    int index = Collections.binarySearch(mTargets, deviceName);
    return index >= 0;
  }
  
}
