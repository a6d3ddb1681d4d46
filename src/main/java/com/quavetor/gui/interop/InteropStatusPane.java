/*
 * Shows a device's current interop mode (AES67, SMPTE or a localised default) and its IPv4
 * multicast address prefix as two caption/value rows in a 2x2 grid. A DeviceObserver calls
 * updatePane whenever a relevant component or feature model changes, and setDevice switches the
 * observed device and refreshes at once. Captions and several value texts come from mBundle, so
 * localise must supply a bundle before those labels get localised text. updateThemeDesign
 * reapplies the grid's background colour.
 */
package com.quavetor.gui.interop;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class InteropStatusPane extends JComponent implements ILocalisable,
        ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;

    class DeviceObserver extends AbstractDeviceObserver
    {
        public DeviceObserver()
        {
            super(new boolean[] { true, true, false, false }, null);
        }

        @Override
        protected void onComponentUpdated(int feature, int component)
        {
            // Router feature: refresh on component 5; otherwise on versions (0) or interop status (14)
            if (feature == 0)
            {
                // In this observer feature 0 is the router model, the same index
                // getCurrentV4Prefix reads.
                if (component == 5)
                    updatePane();
            }
            else
            {
                if (component == 0 ||
                        component == 14)
                    updatePane();
            }
        }

        @Override
        protected void onFeatureModelAdded(int feature)
        {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int feature)
        {
            updatePane();
        }
    }

    private DeviceObserver mDeviceObserver;

    private JLabel mModeLabel;
    private JLabel mAdressPrefixLabel;
    private JLabel mCurrentMode;
    private JLabel mCurrentAddressPrefixValue;
    
    private JPanel mContainer;

    /**
     * Stays null until localise receives a non-null bundle.
     */
    private ResourceBundle mBundle;

    public InteropStatusPane()
    {
        ThemeObserver.attach(this);
        
        mModeLabel = new JLabel();
        mModeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The right padding keeps each trailing-aligned caption from touching its value in the
        // next grid cell.
        mModeLabel.setBorder(new EmptyBorder(0, 0, 0, 8));

        mAdressPrefixLabel = new JLabel();
        mAdressPrefixLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        mAdressPrefixLabel.setBorder(new EmptyBorder(0, 0, 0, 8));

        mCurrentMode = new JLabel();
        mCurrentAddressPrefixValue = new JLabel();

        mDeviceObserver = new DeviceObserver();
        
        // GridLayout fills row by row, so the add order below pairs each caption with its value:
        // mode first, prefix second.
        mContainer = new JPanel(new GridLayout(2, 2, 0, 8));
        
        mContainer.setBackground(UIManager.getColor("TitlePane.background"));
        mContainer.add(mModeLabel);
        mContainer.add(mCurrentMode);
        mContainer.add(mAdressPrefixLabel);
        mContainer.add(mCurrentAddressPrefixValue);
        
        setLayout(new GridBagLayout());

        SwingUtils.add(
                this, mContainer, 0, 1, 1, 1, 0, 1, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 24, 0));
    }

    public void setDevice(IDevice device)
    {
        // Refreshing here makes the labels follow the new device at once; with a null device the
        // mode is cleared and the prefix shows the not-set text.
        mDeviceObserver.setDevice(device);

        updatePane();
    }

    /**
     * Returns the raw prefix when known, -1 when the router model exists but has no prefix, and -2
     * when the observer has no router model; updatePane tells these apart.
     */
    private int getCurrentV4Prefix()
    {
        IRouterModel routerModel =
                (IRouterModel) mDeviceObserver.getFeatureModel(0);

        if (routerModel != null)
        {
            Long value = routerModel.getAES67McastPrefixV4();
            if (value != null)
            {
                return value.intValue();
            }
            return -1;
        }
        return -2;
    }

    private String getAddressString(int value)
    {
        // Bits 16 to 23 of the prefix become the second octet, for example 0x00450000 gives 69 and
        // the label shows 239.69.XXX.XXX with 69 in bold.
        Integer octet = (value >> 16) & 255;
        return "<HTML>239.<B>" + octet.toString() + "</B>.XXX.XXX  </HTML>";
    }

    /**
     * The mode label shows a mode only when both models, versions and interop status are present
     * and RTP domain audio is supported; otherwise it is cleared. The prefix label is
     * always rewritten.
     */
    public void updatePane()
    {
        String curAddress = "";

        IDevice device = mDeviceObserver.getDevice();
        IConmonModel conmonModel =
                device != null ? (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON)
                        : null;
        IRouterModel routerModel =
                device != null ? (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER)
                        : null;

        IConmonModel.IVersions versions = null;
        IConmonModel.IInteropStatus aes67Status = null;

        if (conmonModel != null)
        {
            versions =
                    (IConmonModel.IVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);
            aes67Status =
                    (IConmonModel.IInteropStatus) conmonModel
                            .componentAtIndex(IConmonConstants.COMPONENT_INTEROP);
        }

        // All five conditions must hold before a mode is shown; otherwise the mode text is emptied
        // rather than left stale.
        if (device != null &&
            routerModel != null &&
            versions != null &&
            aes67Status != null &&
            versions.isDomainAudioRTPSupported())
        {
            if (routerModel.isRtpEnabled())
            {
                if (aes67Status.isAes67Enabled())
                {
                    mCurrentMode.setText("AES67");
                }
                else
                {
                    mCurrentMode.setText("SMPTE");
                }
            }
            else
            {
                mCurrentMode.setText(ResourceBundleUtils.getString(mBundle,
                        "interopStatusPane.current.mode.default.label"));
            }
        }
        else
        {
            mCurrentMode.setText("");
        }

        // The prefix is read through the observer's feature model rather than the device's, so -2
        // can still arrive even when routerModel here is non-null.
        int currentPrefix = getCurrentV4Prefix();

        if (routerModel != null && routerModel.isRtpEnabled())
        {
            // -1 is checked before -2, and a versions component that denies RTP domain audio also
            // counts as not set, while missing versions does not block the address.
            if (currentPrefix == -1 || (versions != null && !versions.isDomainAudioRTPSupported()))
            {
                curAddress =
                        ResourceBundleUtils.getString(mBundle,
                                "interopStatusPane.current.adress.prefix.notset.label");
            }
            else
            {
                if (currentPrefix == -2)
                {
                    curAddress =
                            ResourceBundleUtils.getString(mBundle,
                                    "interopStatusPane.current.adress.prefix.unknown.label");
                }
                else
                    curAddress = getAddressString(currentPrefix);
            }
        }
        else
        {
            // Without a router model or with RTP disabled, the prefix always shows as not set,
            // whatever the stored value.
            curAddress =
                    ResourceBundleUtils.getString(mBundle,
                            "interopStatusPane.current.adress.prefix.notset.label");
        }

        mCurrentAddressPrefixValue.setText(curAddress);
    }

    private void update()
    {
        mModeLabel.setText(ResourceBundleUtils.getString(mBundle,
                "interopStatusPane.mode.label"));
        mAdressPrefixLabel.setText(ResourceBundleUtils.getString(mBundle,
                "interopStatusPane.adress.prefix.label"));

        // Values are refreshed after the captions because the default mode and prefix texts also
        // come from the bundle.
        updatePane();
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // A null bundle is ignored, so the previous bundle and texts stay in place.
        if (bundle != null)
        {
            mBundle = bundle;
            update();
        }
    }
    @Override
    public void updateThemeDesign()
    {
        //Need to create another color to trigger the property change to notify the children of the change
        mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }
}
