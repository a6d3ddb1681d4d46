/*
 * A Uint32Pane for the sample rate pullup. It shows the value through the pullup subdomain scheme,
 * or a fixed disabled text when the component's flags mark it disabled. Changes are written
 * through the conmon controller, and the pane follows the domain's permission to set pullups.
 * getValueString reads the state left by the most recent isComponentEnabled call.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

public class SampleRatePullupPane extends Uint32Pane implements IDialogConstants, IQuavetorMessageConstants {
    private static final long serialVersionUID = 1L;

    private IConmonController mConmonController;
    private IPullupSubdomainScheme mScheme;
    /**
     * Written by isComponentEnabled and read by getValueString. mDisabledComponent indexes
     * SRATE_PULLUPS_DISABLED_STRINGS and is only ever set to 0 in this class.
     */
    private boolean mIsComponentEnabled;
    private int mDisabledComponent;
    private IDanteDomainHandler mDomainHandler;
    private boolean mCanSetSratePullup;

    public SampleRatePullupPane(final IPullupSubdomainScheme scheme, final ISwingApplication swingApplication,
            final IConmonController conmonController, IDanteDomainHandler domainHandler) {
        super(swingApplication, 7, "", "XXXXXXX", true);
        mScheme = scheme;
        mConmonController = conmonController;
        mIsComponentEnabled = true;
        mDisabledComponent = 0;
        mDomainHandler = domainHandler;
        mCanSetSratePullup = mDomainHandler.getActiveDomainCapabilities().canSetSampleRatePullup();
    }

    /**
     * Without a scheme, the raw number is shown in decimal; with one, the value is cast to int and
     * described by the scheme.
     */
    public String getValueString(final long value) {
        if (!mIsComponentEnabled) {
            return SRATE_PULLUPS_DISABLED_STRINGS[mDisabledComponent];
        } else if (mScheme == null) {
            return "" + value;
        } else {
            return mScheme.describe((int) value);
        }
    }

    public void setValue(final String deviceName, final long newValue) {
        mConmonController.setSampleRatePullup(deviceName, newValue);
    }

    /**
     * Device types 3 and 4 are never supported. For other types, missing version information
     * counts as supported; otherwise the versions decide.
     */
    public boolean isSupported(final int deviceType, final IConmonModel.IVersions versions) {
        switch (deviceType) {
        case 3:
        case 4:
            return false;
        default:
            break;
        }

        if (versions == null) {
            return true;
        }

        return versions.canSetSampleRatePullups();
    }

    /**
     * Resets the state to enabled, then disables it if bit 0 of the flags is set. For example,
     * flags 3 gives 3 & 1 = 1, so the component is disabled, while flags 2 gives 0, so it stays
     * enabled. pullups must be non-null.
     */
    public boolean isComponentEnabled(final IConmonModel.IUint32 pullups) {
        mIsComponentEnabled = true;
        mDisabledComponent = 0;

        int flags = pullups.getFlags();

        if ((flags & 1) == 1) {
            mIsComponentEnabled = false;
            mDisabledComponent = 0;
        }

        return mIsComponentEnabled;
    }

    public void onDomainUpdate() {
        if (mCanSetSratePullup != mDomainHandler.getActiveDomainCapabilities().canSetSampleRatePullup()) {
            mCanSetSratePullup = mDomainHandler.getActiveDomainCapabilities().canSetSampleRatePullup();
            updatePane();
        }
    }

    /**
     * Re-reads the capability on each call, which keeps the cached flag current for
     * onDomainUpdate's comparison.
     */
    @Override
    public boolean canSetInDomain() {
        mCanSetSratePullup = mDomainHandler.getActiveDomainCapabilities().canSetSampleRatePullup();
        return mCanSetSratePullup;
    }

    @Override
    public void localise(ResourceBundle bundle) {
        super.setValueName(ResourceBundleUtils.getString(bundle, "pane.sampleRatePullUp.title.label"));
        super.localise(bundle);
    }

}
