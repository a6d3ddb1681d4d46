/*
 * Accepts devices that report a versions component in feature model 1, pass
 * DeviceUtils.isEnrollable and, when FQDN support is required, have one capability bit set. Its
 * dependency arrays tell a watching collection, such as FilteredDevices, which feature model and
 * component changes should cause devices to be reclassified.
 */
package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

public class EnrolConfigurableFilter implements IDeviceFilter {

    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;
    private boolean mFqdnSupport;

    public EnrolConfigurableFilter(boolean isFqdnSupport) {
        mFqdnSupport = isFqdnSupport;
        // Only row 1 of the component table is allocated; rows 0, 2 and 3 stay null.
        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        // depends on the conmon feature model and its versions component
        mDependentComponents[1] = new boolean[20];
        mDependentFeatures[1] = true;
        mDependentComponents[1][0] = true;
    }

    @Override
    public String getName() {
        return "EnrolConfigurableFilter";
    }

    @Override
    public String getDescription() {
        return null;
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
    public boolean matches(Object object) {
        // An argument that is not an IDevice throws ClassCastException, and null returns false.
        IDevice device = (IDevice) object;
        if (device != null) {
            IConmonModel conmonFeature = (IConmonModel) device
                    .getModel(1);
            // A missing model or a missing versions component ends in false.
            if (conmonFeature != null) {
                IConmonModel.IVersions versions = (IConmonModel.IVersions) conmonFeature
                        .componentAtIndex(0);
                // Once versions is present, a device that is not enrollable fails. With FQDN
                // required, capabilities1 is masked with 0x20, so 0x25 passes (0x25 & 0x20 = 0x20)
                // and 0x1F fails (0x1F & 0x20 = 0). Without that requirement, the device passes.
                if (versions != null) {
                    // check for any unsupported devices
                    if (!DeviceUtils.isEnrollable(device))
                        return false;

                    // device is supported - FQDN support is checked if required
                    if (mFqdnSupport) {
                        // determine if device is capable of FQDN
                        return ((versions.getCapabilities1() & 0x20) != 0);
                    }
                    return true;

                }
            }
        }
        return false;
    }
}
