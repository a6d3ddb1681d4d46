/*
 * Shows and sets a device's audio sync delay with a slider placed between an availability label
 * and a value label. The pane watches one device through the inner observer, and calls such as
 * setDevice, setLockStatus, onDomainUpdate, localise and several observer callbacks lead into
 * updateModel. That method reads the router model's maximum and current delay into the slider. It
 * enables the slider only when the pane is unlocked and the active domain allows sample rate
 * changes. The user's slider moves go back through the router controller once dragging ends, and
 * the domain handler must be non-null because the constructor's final refresh already queries it.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.RoundedComponent;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This component allows the setting of audio sync.
 */
public class AudioSyncPane extends RoundedComponent
        implements ILocalisable {

    private static final long serialVersionUID = 1L;

    /**
     * Last delay read from the router model, kept before it is scaled down into slider units.
     */
    private long mCurValue = 0;

    private ResourceBundle mBundle;

    private IRouterController mRouterController;
    private DeviceObserver mDeviceObserver;

    /**
     * True only while setDevice swaps the observed device, so refreshes triggered by observer
     * callbacks in that window return early and one refresh follows afterwards.
     */
    private boolean mDeviceChanging;

    /**
     * When true the slider listener ignores every change and updateModel disables the slider.
     */
    private boolean mIsLocked;

    private JSlider mSlider;
    private JLabel mAvailableLabel;
    private JLabel mDesc;
    private JLabel mTitle;

    // -------------------------------------------------------------------------

    private IDanteDomainHandler mDomainHandler;

    /**
     * Constructs the pane.
     * 
     * @param routerController
     *            the router controller
     * @param domainHandler
     *            the domain handler
     */
    public AudioSyncPane(IRouterController routerController, IDanteDomainHandler domainHandler) {

        mDomainHandler = domainHandler;

        mRouterController = routerController;
        mDeviceObserver = new DeviceObserver();

        // The slider counts the delay divided by 1000; its maximum of 100 is replaced once a
        // router model reports a maximum.
        mSlider = new JSlider(0, 100, 0);
        mSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {

                if (mIsLocked) {
                    return;
                }

                // Scales the slider back up by 1000 to compare with mCurValue; e.g. after a
                // refresh that read 5000 the slider holds 5, this gives 5000 and the listener
                // stops without calling the controller.
                int curNs = mSlider.getValue() * 1000;
                if (curNs == mCurValue) {
                    return;
                }

                String label = (curNs / 1000) + " msec";
                mDesc.setText(label);

                // While the user is still dragging only the label follows; the delay is sent once
                // the value settles, using the name of the device behind the observer's feature
                // model 0.
                if (!mSlider.getValueIsAdjusting()) {
                    IRouterModel routerModel = (IRouterModel) mDeviceObserver.getFeatureModel(0);
                    if (routerModel != null) {
                        String name = routerModel.getDevice().getName();
                        mRouterController.setAudioSync(name, curNs);
                    }
                }
            }
        });

        mTitle = new JLabel();
        mAvailableLabel = new JLabel();
        mDesc = new JLabel();
        mDesc.setText("0 " + "msec");

        this.setLayout(new GridBagLayout());

        addTitle(mTitle);
        SwingUtils.add(this, mAvailableLabel, 0, 1, 1, 1, 0.5, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(-5, 0, 19, 0));
        SwingUtils.add(this, mSlider, 1, 1, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(-5, 0, 19, 0));
        SwingUtils.add(this, mDesc, 2, 1, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(-5, 0, 19, 0));

        // Runs before localise has supplied a bundle, so mBundle is still null at this point.
        updateModel();
    }

    // -------------------------------------------------------------------
    // Public methods

    /**
     * Sets the title for the pane.
     * 
     * @param title
     *            the new title
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Sets the device that this pane should observe.
     * 
     * @param device
     *            the new device
     */
    public void setDevice(IDevice device) {
        mDeviceChanging = true;
        mDeviceObserver.setDevice(device);
        mDeviceChanging = false;
        updateModel();
    }

    /**
     * Sets the lock status.
     * 
     * @param isLocked
     *            true if locked
     */
    public void setLockStatus(boolean isLocked) {
        mIsLocked = isLocked;
        updateModel();
    }

    /**
     * This method can be called when the domain handler has been updated in
     * some way.
     */
    public void onDomainUpdate() {
        updateModel();
    }

    // -------------------------------------------------------------------
    // Private methods

    private void updateValues(IDevice device) {

        if (mSlider.getValueIsAdjusting()) {
            return; // don't update this if we are adjusting it myself
        }

        if (device != null) {
            IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
            if (routerModel != null) {
                Long max = routerModel.getMaxAudioSyncDelay();
                if (max != null) {
                    mSlider.setMaximum((int) (max / 1000));
                    // mCurValue is stored before setValue so that the change listener sees a
                    // matching value and does not send the refreshed delay back to the device.
                    mCurValue = routerModel.getCurrentAudioSyncDelay();
                    long curMs = mCurValue / 1000;
                    mSlider.setValue((int) curMs);
                    String label = curMs + " msec";
                    mDesc.setText(label);
                    return; // only if info's are available do we do stuff
                }
            }
        }

        // Reached when there is no device, no router model or no reported maximum; the slider
        // keeps its previous value and maximum and only the label changes.
        mDesc.setText(ResourceBundleUtils.getString(mBundle, "audioSyncPane.description.label.error.title"));
    }

    private void updateModel() {
        boolean canChange = true;



        // Locking takes priority; otherwise the slider is editable only if the active domain's
        // capabilities allow setting the sample rate.
        if (mIsLocked) {
            canChange = false;
        } else if (!mDomainHandler.getActiveDomainCapabilities().canSetSampleRate()) {
            canChange = false;
        }



        // During a device swap the enabled state is also left untouched; setDevice refreshes once
        // the swap is done.
        if (mDeviceChanging) {
            return;
        }

        updateValues(mDeviceObserver.getDevice());

        mSlider.setEnabled(canChange);
    }

    /**
     * Reapplies the localised title and label, then refreshes so that the error text is also taken
     * from the new bundle.
     */
    private void update() {

        setTitle(ResourceBundleUtils.getString(mBundle, "deviceConfigPane.audiosync.title"));
        mAvailableLabel.setText(
            ResourceBundleUtils.getString(mBundle, "audioSyncPane.available.label.title") + " ");
        updateModel();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored and the previous one is kept.
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }

    /**
     * Device observer class.
     */
    class DeviceObserver extends AbstractDeviceObserver {

        /**
         * Constructs the observer.
         */
        public DeviceObserver() {
            super(new boolean[] { true, true, false, false }, null);
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {

            // Refreshes for components 0 and 1 of feature 1 and component 5 of feature 0; other
            // component updates are ignored.
            if (feature == 1) {

                if (component == 0) {
                    updateModel();
                } else if (component == 1) {
                    updateModel();
                }

            } else if (feature == 0) {

                if (component == 5) {
                    updateModel();
                }
            }
        }

        @Override
        protected void onFeatureModelAdded(int feature) {
            updateModel();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            updateModel();
        }

        @Override
        protected void featureModelUpdate(IFeatureModel featureModel, IFeatureModel.IUpdate update) {
            // Refreshes on component-type updates, then hands every update on to the base
            // observer.
            if (update.getType() == "component") {
                updateModel();
            }
            super.featureModelUpdate(featureModel, update);
        }
    }

}
