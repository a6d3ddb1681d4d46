/*
 * Groups devices by type name for a device map: getKey reads the device type and returns its name
 * from DEVICE_TYPE_NAMES, or null for types 9 and above. The dependency arrays built in the
 * constructor mark only feature 1 and, within it, only component 0.
 */
package com.quavetor.conmon;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceMapFilter;

public class DeviceTypeFilter implements IDeviceMapFilter, IDanteConstants,
        IConmonConstants {

    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;

    public DeviceTypeFilter() {
        mDependentFeatures = new boolean[4];
        // Only row 1 is allocated; rows 0, 2 and 3 stay null, so callers reading them must check
        // for null.
        mDependentComponents = new boolean[4][];
        mDependentComponents[1] = new boolean[21];

        mDependentFeatures[1] = true;

        mDependentComponents[1][0] = true;
    }

    public boolean[] getDependentFeatures() {
        return mDependentFeatures;
    }

    public boolean[][] getDependentComponents() {
        return mDependentComponents;
    }

    public String getName() {
        return "DeviceTypeFilter";
    }

    public String getDescription() {
        return "DeviceType";
    }

    public Object getKey(Object obj) {
        // Any object that is not an IDevice throws ClassCastException here.
        IDevice device = (IDevice)obj;
        int deviceType = DeviceUtils.getDeviceType(device);

        // Types 9 and above give null; a negative type would index outside DEVICE_TYPE_NAMES and
        // throw ArrayIndexOutOfBoundsException.
        if (deviceType < 9) {
            return DEVICE_TYPE_NAMES[deviceType];
        }

        return null;
    }

    public String toString() {
        return getDescription();
    }

}
