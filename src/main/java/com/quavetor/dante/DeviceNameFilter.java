/*
 * Matches IDevice objects whose name contains a fixed text, ignoring case, so they can be selected
 * through IFilter.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;

public class DeviceNameFilter implements IFilter {

    private String mTarget;

    public DeviceNameFilter(String target) {
        mTarget = target.toLowerCase();
    }

    public String getName() {
        return "DeviceNameFilter";
    }

    public String getDescription() {
        return mTarget;
    }

    /**
     * Objects that are not devices never match, and an empty target matches every device.
     */
    public boolean matches(Object o) {
        if (!(o instanceof IDevice)) {
            return false;
        }

        IDevice device = (IDevice) o;
        return device.getName().toLowerCase().contains(mTarget);
    }
}
