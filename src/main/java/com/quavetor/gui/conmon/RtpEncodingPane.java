/*
 * Lets the user pick a device's RTP flow format from a combo box of fixed encodings and sends
 * changes through the router controller. The combo's listener forwards to the selected option's
 * own listener, which writes the value, records the selection and reports an analytics action. A
 * DeviceObserver on feature 0 resyncs the combo from the router model. During a resync
 * mUserSelection is false, so the synced value is not sent back to the device. setLockStatus
 * disables the combo without resyncing it.
 */
package com.quavetor.gui.conmon;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class RtpEncodingPane extends JComponent implements ILocalisable, ThemeDesignUpdater {
    private static final long serialVersionUID = 1L;

    private IRouterController mRouterController;

    private JLabel mValueLabel;
    private JComboBox<InteropEncodingOption> mAvailableValues;
    
    /**
     * The last option that was either sent or synced from the model; an option listener falls back
     * to it when it does not send.
     */
    private InteropEncodingOption mPreviousSelection;
    private ISwingApplication mSwingApplication;
    
    private IDevice mDevice;
    private ResourceBundle mBundle;
    private RtpEncodingPane.DeviceObserver mDeviceObserver;    
    private boolean mIsLocked;
    /**
     * False only while setCurrentValue selects an item, so that programmatic selections are not
     * treated as user choices.
     */
    private boolean mUserSelection = true;
    
    /**
     * The encodings offered, in combo order; their labels come from DanteUtils.getEncodingString.
     */
    private static final int[] SUPPORTED_INTEROP_ENCODINGS = new int[] { 16, 24 };
    
    private class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(0);
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {
            // Only component 5 of feature 0 triggers a resync.
            if (feature == 0 && component == 5) {
                onDeviceChanged();
            }
        }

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
     * A combo item that pairs an encoding value with its label and with the listener run when the
     * item is chosen; toString returns the label, which is what the combo displays.
     */
    private static class InteropEncodingOption {
        
        private int value;
        private String label;
        private final ActionListener actionListener;
        
        public InteropEncodingOption(final int value, final String label, ActionListener actionListener) {
            this.value = value;
            this.label = label;
            this.actionListener = actionListener;
        }
        
        public int getValue() {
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
    
    public RtpEncodingPane(ISwingApplication swingApplication, IRouterController routerController) {
        
        mSwingApplication = swingApplication;
        mRouterController = routerController;
        mDeviceObserver = new DeviceObserver();
        mValueLabel = new JLabel();
        mValueLabel.setHorizontalAlignment(JLabel.TRAILING);
        mAvailableValues = new JComboBox<>();
        // Drops events when no device is set or a sync is running; otherwise runs the chosen
        // option's listener.
        mAvailableValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (mDevice != null && mUserSelection) {
                    InteropEncodingOption selectedItem = (InteropEncodingOption) mAvailableValues.getSelectedItem();
                    if (selectedItem != null && selectedItem.getActionListener() != null) {
                        selectedItem.getActionListener().actionPerformed(e);
                    }
                }
            }
        });

        Layouts.layoutAsLabelledComboBox(this, mValueLabel, mAvailableValues, null, false);
        setupInteropEncodingsOptions();
    }
    
    private void setupInteropEncodingsOptions() {

        for (int i = 0; i < SUPPORTED_INTEROP_ENCODINGS.length; i++) {
            final int value = SUPPORTED_INTEROP_ENCODINGS[i];
            // Each listener captures its own value and sends it only for a user selection that
            // differs from the model value. For example, choosing 24 while the model reports 16
            // sends 24. Choosing the value the model already has puts mPreviousSelection back
            // instead.
            InteropEncodingOption option = new InteropEncodingOption(value, getValueString(value), new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // We don't wish to rise events when a device observer is setting the proper default in
                    // the box else it would trigger attempt to set the value when no UI change is being made
                    if (mUserSelection && getCurrentValue() != value ) {
                        mRouterController.setRtpFlowFormat(mDevice.getName(), value);
                        mPreviousSelection = (InteropEncodingOption) mAvailableValues.getSelectedItem();
                        // Analytics are reached only through ControllerApplication, so other
                        // application types skip the report.
                        if (mSwingApplication instanceof ControllerApplication) {
                            ControllerApplication tempApplication = (ControllerApplication) mSwingApplication;                            
                            tempApplication.getAnalyticsReporter().submitAction(
                                    "RTP_FLOW_FORMAT_CHANGED",
                                    e.getSource(), JsonUtil.toJson(Map.of("rtpFlowFormat", JsonUtil.toJson(value))));
                        }

                    } else {
                        mAvailableValues.setSelectedItem(mPreviousSelection);
                    }
                }
            });
            mAvailableValues.addItem(option);

        }
    }

    public void setDevice(final IDevice device) {
        mDevice = device;
        mDeviceObserver.setDevice(device);
        onDeviceChanged();
    }

    public void setLockStatus(boolean locked) {
        mIsLocked = locked;
        onDeviceChanged();
    }

    public String getValueString(final long value) {
        return DanteUtils.getEncodingString(value);
    }

    /**
     * Returns the model's RTP flow format as an int, or a negative marker; setCurrentValue treats
     * any negative result as nothing to show.
     */
    private int getCurrentValue() {
        IRouterModel model = (IRouterModel) mDeviceObserver.getFeatureModel(0);
        if (model != null) {
            Long longValue = model.getRtpFlowFormat();
            if(longValue != null) {
                return longValue.intValue();
            } else {
                return -1;
            }
            
        } else {
            // -2 marks a missing router model, distinct from -1 for an unknown flow format
            return -2;
        }
    }

    /**
     * Selects the option matching the model value and records it; for example, a model value of 24
     * selects the 24 option. A negative marker returns early, and a value not among the options
     * leaves the selection as it is.
     */
    private void setCurrentValue() {
        long value = getCurrentValue();

        if (value < 0) {
            return;
        }
        mUserSelection = false;
        for (int i = 0; i < mAvailableValues.getItemCount(); i++) {
            final InteropEncodingOption item = mAvailableValues.getItemAt(i);
            if (item.getValue() == value) {
                mAvailableValues.setSelectedItem(item);
                mPreviousSelection = item;
            }
        }
        mUserSelection = true;
    }

    /**
     * Does nothing until a device is set. A locked pane is only disabled and keeps its shown
     * selection; an unlocked pane is enabled and resynced.
     */
    private void onDeviceChanged() {
        if (mDevice == null) {
            return;
        }
        if (mIsLocked) {
            mAvailableValues.setEnabled(false);
        } else {
            mAvailableValues.setEnabled(true);
            setCurrentValue();
        }

    }

    /**
     * A null bundle leaves the label text unchanged.
     */
    public void localise(final ResourceBundle bundle) {
        if (bundle != null) {
            mBundle = bundle;
            mValueLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.interopEncoding.pane.value.title"));
        }
    }

    @Override
    public void updateThemeDesign() {
        // Copies the RGB of the look-and-feel title pane colour into a new Color and uses it as
        // the background.
        setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }

}
