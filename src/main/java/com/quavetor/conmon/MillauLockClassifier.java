/*
 * Sorts devices into Locked, Unlocked or Unknown groups for a device map filter, with getKey
 * choosing each device's label. Its dependency arrays say it depends only on feature 1 and, within
 * that feature, only on the lock-status component.
 */
package com.quavetor.conmon;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceMapFilter;

public class MillauLockClassifier implements IDeviceMapFilter, IDanteConstants, IConmonConstants {

    public static final String LOCKED = "Locked";
    public static final String UNLOCKED = "Unlocked";
    public static final String UNKNOWN = "Unknown";
    /**
     * Has four feature slots, but only slot 1 is set and given a component array, so the other
     * three component rows stay null.
     */
    private final boolean[] mDependentFeatures = new boolean[4];
    private final boolean[][] mDependentComponents = new boolean[4][];

    public MillauLockClassifier() {
        // Feature index 1 is the conmon feature
        mDependentComponents[1] = new boolean[NUM_COMPONENTS];

        mDependentFeatures[1] = true;
        mDependentComponents[1][COMPONENT_LOCK_STATUS] = true;
    }

    @Override
    public boolean[] getDependentFeatures() {
        return mDependentFeatures;
    }

    @Override
    public boolean[][] getDependentComponents() {
        return mDependentComponents;
    }

    @Override
    public String getName() {
        return "MillauLockClassifier";
    }

    @Override
    public String getDescription() {
        return "MillauLockFilter";
    }

    @Override
    public Object getKey(Object item) {
        IDevice device = (IDevice) item;
        // A null device, or one without lock support, is labelled Unknown, so only devices with
        // lock support are split into Locked and Unlocked.
        if (device == null) {
            return UNKNOWN;
        }
        if (!DeviceUtils.hasMillauLock(device)) {
            return UNKNOWN;
        }
        return DeviceUtils.isLocked(device) ? LOCKED : UNLOCKED;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
