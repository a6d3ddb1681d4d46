/*
 * Shows a combo box of RTP latency choices for one device and keeps its selection in step with the
 * device's router model. setDevice, setLockStatus and the observer callbacks all lead to
 * onDeviceChanged, which rebuilds the options from the latency scheme and selects the one matching
 * the model's current value, or only disables the box when locked. The mUserSelection flag is
 * cleared while the code itself changes the box, so those changes never reach the per-option
 * listeners. A user pick sends the new latency to the router controller and records it as the
 * previous selection; a pick that is not applied reverts to the previous selection.
 */
package com.quavetor.gui.router;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.Layouts;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.router.LatencyOption;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * 
 * Switch between available RTP latency settings on a Dante device
 *
 */
public class InteropLatencyPane extends JComponent implements ILocalisable, ThemeDesignUpdater {

    private static final long serialVersionUID = 1L;

    private ISwingApplication mSwingApplication;
    private IRouterController mRouterController;
    private IDevice mDevice;
    private DeviceObserver mDeviceObserver;
    /**
     * When true, onDeviceChanged only disables the combo box and leaves its items and selection as
     * they were.
     */
    private boolean mIsLocked;

    private ResourceBundle mBundle;

    private JLabel mValueLabel;

    private JLabel mAvailableLabel;
    private JComboBox<RtpLatencyOption> mAvailableValues;

    private class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(0);
        }

        /**
         * Only component 5 of feature 0 triggers a refresh; updates to any other feature or
         * component leave the option list untouched.
         */
        @Override
        protected void onComponentUpdated(int feature, int component) {
            // router model feature, interop latency component
            if (feature == 0 && component == 5) {
                onDeviceChanged();
            }
        }

        /**
         * Adding or removing any feature model triggers a full refresh; if the router model is
         * gone, getCurrentValue returns -2 and no option gets selected.
         */
        @Override
        protected void onFeatureModelAdded(int feature) {
            onDeviceChanged();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            onDeviceChanged();
        }

    }

    /**
     * Pairs a latency in microseconds with its display text and the listener that applies it;
     * toString supplies the text the combo box renders.
     */
    private static class RtpLatencyOption {
        private String label;
        private long value;
        private final ActionListener actionListener;

        public RtpLatencyOption(long value, String label, ActionListener actionListener) {
            this.value = value;
            this.label = label;
            this.actionListener = actionListener;

        }

        public long getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public ActionListener getActionListener() {
            return actionListener;
        }

        @Override
        public String toString() {
            return getLabel();
        }

    }

    /**
     * Cleared while code repopulates or reselects the combo box, so the action events this fires
     * are not taken as user choices; set back to true afterwards.
     */
    private boolean mUserSelection = true;
    public static final DecimalFormat FORMAT = new DecimalFormat("0.0##");

    /**
     * Option last known to be in effect, used to snap the box back when a pick is not applied;
     * null until setCurrentValue finds a match or the user picks.
     */
    private RtpLatencyOption mPreviousSelection;

    private ILatencyScheme mLatencyScheme;
    
    /**
     * 
     * @param latencyScheme
     * the scheme used to determine available interop RTP latency options
     */
    public InteropLatencyPane(ISwingApplication swingApplication, IRouterController routerController, ILatencyScheme latencyScheme) {
        mSwingApplication = swingApplication;
        mRouterController = routerController;
        mLatencyScheme = latencyScheme;

        mDeviceObserver = new DeviceObserver();

        mValueLabel = new JLabel();
        mValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        mAvailableValues = new JComboBox<RtpLatencyOption>();
        // Forwards a combo action to the selected option's own listener, but only once a device is
        // set and only while mUserSelection is true.
        mAvailableValues.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (mDevice != null) {
                    if (mUserSelection) {
                        RtpLatencyOption opt = (RtpLatencyOption) mAvailableValues.getSelectedItem();
                        if (opt != null && opt.getActionListener() != null) {
                            opt.getActionListener().actionPerformed(e);
                        }
                    }
                }

            }
        });

        mAvailableLabel = new JLabel();
        mAvailableLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        Layouts.layoutAsLabelledComboBox(this, mValueLabel, mAvailableValues, null, false);
    }

    /**
     * removeAllItems and addItem fire action events, so mUserSelection is cleared first and the
     * combo listener drops them.
     */
    private void setupRtpLatencyOptions() {
        List<LatencyOption> latencies = mLatencyScheme.getRtpLatencyOptionsForDevice(mDevice);

        mUserSelection = false;
        mAvailableValues.removeAllItems();

        for (LatencyOption opt : latencies) {
            long latencyUs = opt.getLatencyUs();
            // Each listener captures its own latencyUs, so picking an item applies exactly that
            // item's value.
            RtpLatencyOption option = new RtpLatencyOption(latencyUs, getLatencyString(latencyUs), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A pick equal to the model's current value goes to the else branch. For
                    // example, with the model at 1000 and 1000 picked, nothing is sent and the box
                    // returns to mPreviousSelection.
                    if (mUserSelection && getCurrentValue() != latencyUs) {
                        mRouterController.setRtpLatencyUs(mDevice.getName(), latencyUs);

                        mPreviousSelection = (RtpLatencyOption) mAvailableValues.getSelectedItem();

                        // Analytics are reported only when the host is a ControllerApplication;
                        // other hosts skip the report.
                        if (mSwingApplication instanceof ControllerApplication) {
                            ControllerApplication app = (ControllerApplication) mSwingApplication;
                            app.getAnalyticsReporter().submitAction("RTP_LATENCY_CHANGED", e.getSource(),
                                    JsonUtil.toJson(Map.of("rtpLatency", JsonUtil.toJson(latencyUs))));
                        }
                    } else {
                        mAvailableValues.setSelectedItem(mPreviousSelection);
                    }
                }
            });

            mAvailableValues.addItem(option);
        }
        mUserSelection = true;
    }

    /**
     * The observer must get the device before onDeviceChanged runs, because getCurrentValue reads
     * the observer's feature model.
     */
    public void setDevice(IDevice device) {
        this.mDevice = device;
        mDeviceObserver.setDevice(device);
        onDeviceChanged();
    }

    public void setLockStatus(boolean isLocked) {
        this.mIsLocked = isLocked;
        onDeviceChanged();
    }

    /**
     * Zero is shown as "dynamic"; every other value goes to the shared latency formatter.
     */
    private String getLatencyString(long latencyUs) {
        if (latencyUs == 0) {
            return "dynamic";
        }

        return DanteUtils.getLatencyString(latencyUs);
    }

    /**
     * Returns -1 when the router model holds no interop latency and -2 when there is no router
     * model; callers treat any negative value as nothing to select.
     */
    private long getCurrentValue() {
        IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
        if (routerModel != null) {
            Long v = routerModel.getInteropLatency();
            return (v != null) ? v.intValue() : -1;
        }
        return -2; // no valid interop latency model
    }

    /**
     * Every item whose value equals v is selected in turn, so if values repeat, the last matching
     * item ends up selected and recorded.
     */
    private void setCurrentValue() {
        long v = getCurrentValue();
        if (v < 0) {
            return;
        }
        mUserSelection = false;

        for (int i = 0; i < mAvailableValues.getItemCount(); ++i) {
            RtpLatencyOption item = mAvailableValues.getItemAt(i);
            if (item.getValue() == v) {
                mAvailableValues.setSelectedItem(item);
                mPreviousSelection = item;
            }
        }

        mUserSelection = true;
    }

    /**
     * On the unlocked path, options are rebuilt before setCurrentValue, because setCurrentValue
     * searches the freshly built items. Without a device, nothing happens.
     */
    private void onDeviceChanged() {
        if (mDevice == null) {
            return;
        }

        if (mIsLocked) {
            mAvailableValues.setEnabled(false);

        } else {
            setupRtpLatencyOptions();
            mAvailableValues.setEnabled(true);
            setCurrentValue();

        }

    }

    @Override
    public void localise(ResourceBundle bundle) {
        if (bundle != null) {
            mBundle = bundle;

            mValueLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.interopLatency.pane.value.title"));
        }
    }

    @Override
    public void updateThemeDesign() {
        // Builds a new Color from the theme colour's RGB value instead of setting the UIManager
        // object directly.
        setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }

}
