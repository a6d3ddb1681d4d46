/*
 * A Uint32Pane for the device sample rate. It shows values in kHz, writes new rates through the
 * conmon controller, and tracks whether the active domain allows setting the rate.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.util.IDialogConstants;
import com.quavetor.util.ResourceBundleUtils;

import java.text.DecimalFormat;
import java.util.ResourceBundle;

/**
 * Pane which displays the sample clock rate for a device
 */
public class SampleRatePane extends Uint32Pane implements IDialogConstants {

    private static final long serialVersionUID = 1L;

    public static final DecimalFormat FORMAT = new DecimalFormat("##.#");
    private IConmonController mConmonController;
    private IDanteDomainHandler mDomainHandler;
    private boolean mCanSetSrate;

    public SampleRatePane(final ISwingApplication swingApplication, final IConmonController conmonController,
            IDanteDomainHandler domainHandler) {
        super(swingApplication, 3, "", "XXXXXX", true);
        mConmonController = conmonController;
        mDomainHandler = domainHandler;
        mCanSetSrate = mDomainHandler.getActiveDomainCapabilities().canSetSampleRate();
    }

    /**
     * Divides by 1000 and formats with at most one decimal place, so 48000 gives "48k" and 44100
     * gives "44.1k".
     */
    public String getValueString(final long value) {
        float fvalue = (float) value;

        fvalue /= 1000.0F;

        return FORMAT.format(fvalue) + "k";
    }

    public void setValue(final String deviceName, final long newValue) {
        mConmonController.setSampleRate(deviceName, newValue);
    }

    /**
     * A device without version information counts as supported.
     */
    public boolean isSupported(final int deviceType, final IConmonModel.IVersions versions) {
        return versions == null || versions.canSetSampleRate();
    }

    public boolean isDvsAware() {
        return true;
    }

    /**
     * A reboot value of 0 is never reported as a pending change; for any other value the inherited
     * check decides.
     */
    @Override
    public boolean isChanging(final long current, final long reboot) {
        return reboot != 0 && super.isChanging(current, reboot);
    }

    /**
     * Calls the inherited updatePane only when the domain's permission to set the sample rate has
     * changed.
     */
    public void onDomainUpdate() {
        if (mCanSetSrate != mDomainHandler.getActiveDomainCapabilities().canSetSampleRate()) {
            mCanSetSrate = mDomainHandler.getActiveDomainCapabilities().canSetSampleRate();
            updatePane();
        }
    }

    /**
     * Re-reads the capability on every call and caches it, which keeps the value onDomainUpdate
     * compares against current.
     */
    @Override
    public boolean canSetInDomain() {
        mCanSetSrate = mDomainHandler.getActiveDomainCapabilities().canSetSampleRate();
        return mCanSetSrate;
    }
    
    @Override
    public void localise(ResourceBundle bundle) {
        super.setValueName(ResourceBundleUtils.getString(bundle, "pane.sampleRate.title.label"));
        super.localise(bundle);
    }

}
