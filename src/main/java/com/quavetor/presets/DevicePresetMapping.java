/*
 * Pairs a device with an optional preset, comparing two pairs by device and preset and hashing
 * them by their "preset->device" text.
 */
package com.quavetor.presets;

import com.quavetor.dante.IDevice;
import com.quavetor.health.IIssueSource;

public class DevicePresetMapping implements IIssueSource {

    /**
     * Null-tolerant equality: two nulls are equal, exactly one null is not, otherwise the result
     * is a.equals(b).
     */
    public static boolean safeEquals(Object a, Object b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    private IDevice mDevice;
    private DevicePreset mDevicePreset;
    
    public DevicePresetMapping(IDevice device, DevicePreset devicePreset) {
        mDevice = device;
        mDevicePreset = devicePreset;
    }
    
    public IDevice getDevice() {
        return mDevice;
    }
    
    public DevicePreset getDevicePreset() {
        return mDevicePreset;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DevicePresetMapping)) {
            return false;
        }
        DevicePresetMapping p = (DevicePresetMapping)o;
        // mDevice is dereferenced directly, so it must be non-null, while a null preset only
        // matches another null preset.
        return mDevice.equals(p.mDevice) && safeEquals(mDevicePreset, p.mDevicePreset);
    }

    @Override
    public int hashCode() {
        // Hashes the text form, so the hash depends only on the preset and device names.
        return toString().hashCode();
    }
    
    @Override
    public String toString() {
        // Reads the preset's name, or shows "null" when there is no preset.
        return (mDevicePreset == null ? "null" : mDevicePreset.getName()) + "->" + mDevice.getName();
    }
}
