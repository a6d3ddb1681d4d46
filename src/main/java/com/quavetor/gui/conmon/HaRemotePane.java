/*
 * Shows one radio button per bridge mode for the device's HA remote component, and sends the
 * chosen mode to the conmon controller. A DeviceObserver on feature 1 calls updatePane when
 * component 0 or 10 changes, or when a feature model is added or removed. updatePane reads the
 * bridge mode from the model and marks the matching button. While it runs, mIgnoreChanges is
 * raised so that actionPerformed only acts on user clicks. localise stores the bundle and rebuilds
 * the option texts and buttons, because those texts are read from the bundle when the options are
 * built.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class HaRemotePane extends JComponent
        implements ActionListener, IDanteConstants, IConmonConstants, ILocalisable {
    private static final long serialVersionUID = 1L;

    public static final Insets INNER_PANE_INSETS = new Insets(10, 30, 10, 30);

    /**
     * One selectable bridge mode. mName is shown in bold and mDescription is HTML placed after it.
     * mMode is both compared with the model's bridge mode and passed to setHaRemoteBridgeMode.
     */
    public static class Option {
        public final String mName;
        public final String mDescription;
        public final int mMode;

        public Option(String name, String description, int mode) {
            mName = name;
            mDescription = description;
            mMode = mode;
        }
    }

    /**
     * Holds four entries, all filled by initOptions; the button array is sized from its length.
     */
    private Option[] options = new Option[4];

    public static final String MODE_NAME_PROTOTYPE_STRING = "12345678901234567890123456789012345678901234567890";

    class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {
            // Only component indices 0 and 10 trigger a refresh; updates to other components of
            // the feature are ignored.
            if (component == 0) {
                updatePane();
            } else if (component == 10) {
                updatePane();
            }
        }

        @Override
        protected void onFeatureModelAdded(int feature) {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            updatePane();
        }
    }

    private IConmonController mConmonController;
    private DeviceObserver mDeviceObserver;
    private JRadioButton mButtons[];
    private boolean mIgnoreChanges;
    private IDanteDomainHandler mDomainHandler;
    private boolean mCanSetMode;

    private JComponent mInner;
    private JComponent mOuter;

    private ButtonGroup mGroup;
    private ResourceBundle mBundle;

    /**
     * domainHandler must be non-null because its capabilities are read here. Options are built
     * first because the button array is sized from them and initButtons reads their texts. mBundle
     * is still null at this point, so the texts are rebuilt when localise supplies a bundle.
     */
    public HaRemotePane(IConmonController conmonController, IDanteDomainHandler domainHandler) {
        initOptions();

        mConmonController = conmonController;
        mDomainHandler = domainHandler;
        mCanSetMode = mDomainHandler.getActiveDomainCapabilities().canSetHARemoteBridgeMode();
        mDeviceObserver = new DeviceObserver();

        setLayout(new GridBagLayout());
        mGroup = new ButtonGroup();
        mButtons = new JRadioButton[options.length];

        mInner = new JPanel(new GridBagLayout());
        mOuter = new JPanel(new GridBagLayout());

        initButtons();

        SwingUtils.add(mOuter, mInner, 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                INNER_PANE_INSETS);

        setLayout(new GridBagLayout());

        // Give spacer some weight
        SwingUtils.add(this, new JPanel(), 0, 0, 1, 1, 0.0, 0.2, GridBagConstraints.NORTH, GridBagConstraints.NONE);
        SwingUtils.add(this, mOuter, 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE);
        SwingUtils.add(this, mOuter, 0, 2, 1, 1, 0.0, 0.8, GridBagConstraints.NORTH, GridBagConstraints.NONE);

        updatePane();

    }

    public void setDevice(IDevice device) {
        mDeviceObserver.setDevice(device);

        updatePane();
    }

    /**
     * If the feature model or its HA remote component is missing, every button is cleared and
     * disabled. Otherwise the buttons are enabled when the domain allows setting the mode or the
     * device is legacy enrolled. The button whose mMode equals the reported bridge mode is
     * selected; for example, bridge mode 1 selects options[3].
     */
    private void updatePane() {
        IConmonModel model = null;
        IConmonModel.IHaRemote remote = null;

        // Raised for the whole refresh so that actionPerformed ignores any event fired while
        // buttons are being set.
        mIgnoreChanges = true;

        model = (IConmonModel) mDeviceObserver.getFeatureModel(1);
        if (model != null) {
            remote = (IConmonModel.IHaRemote) model.componentAtIndex(COMPONENT_HAREMOTE);
        }

        if (remote == null) {
            for (int i = 0; i < options.length; i++) {
                mButtons[i].setSelected(false);
                mButtons[i].setEnabled(false);
            }
        } else {
            boolean isLegacyEnrolled = mDeviceObserver.getDevice() != null
                    ? mDeviceObserver.getDevice().isLegacyEnrolled()
                    : false;

            for (int i = 0; i < options.length; i++) {
                mButtons[i].setEnabled(mCanSetMode || isLegacyEnrolled);
                mButtons[i].setSelected(options[i].mMode == remote.getBridgeMode());
                if (mCanSetMode || isLegacyEnrolled) {
                    mButtons[i].setToolTipText(null);
                } else {
                    mButtons[i].setToolTipText(
                            ResourceBundleUtils.getString(mBundle, "haRemotePane.button.tooltip"));
                }
            }
        }

        mIgnoreChanges = false;
    }

    /**
     * Refreshes only when the domain's permission to set the bridge mode has actually changed.
     */
    public void onDomainUpdate() {
        if (mCanSetMode != mDomainHandler.getActiveDomainCapabilities().canSetHARemoteBridgeMode()) {
            mCanSetMode = mDomainHandler.getActiveDomainCapabilities().canSetHARemoteBridgeMode();
            updatePane();
        }
    }

    /**
     * Sends the mode of the first selected button for the device's name; for example, selecting
     * options[2] sends mode 4.
     */
    public void actionPerformed(ActionEvent ae) {
        if (mIgnoreChanges) {
            return;
        }

        IDevice device = mDeviceObserver.getDevice();
        if (device == null) {
            return;
        }

        for (int i = 0; i < options.length; i++) {
            if (mButtons[i].isSelected()) {
                mConmonController.setHaRemoteBridgeMode(device.getName(), options[i].mMode);
                break;
            }
        }
    }

    /**
     * Option order is display order, and the modes sent for the options are 2, 3, 4 and 1. The
     * first three descriptions join a fixed prefix, an HTML character entity and a localised text.
     * The fourth uses a localised text followed by a non-breaking-space spacer.
     */
    private void initOptions() {
        options[0] = new Option(
                ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode1.title"),
                "Slot" + " <FONT SIZE=\"+1\">&#8596;</FONT> "
                        + ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode1"),
                2);

        options[1] = new Option(
                ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode2.title"),
                "Slot" + " <FONT SIZE=\"+1\">&#8596;</FONT> "
                        + ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode2"),
                3);

        options[2] = new Option(
                ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode3.title"),
                "DB9" + " <FONT SIZE=\"+1\">&#8596;</FONT> "
                        + ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode3"),
                4);

        options[3] = new Option(
                ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode4.title"),
                ResourceBundleUtils.getString(mBundle, "haRemotePane.option.mode4")
                        + " <FONT SIZE=\"+1\">&nbsp;</FONT>",
                1);
    }

    /**
     * Empties the inner panel and lays out each option as a row: the radio button in column 0 and
     * its HTML label in column 1, with the row equal to the option index. Each new button joins
     * mGroup, so only one can be selected, and reports to actionPerformed.
     */
    private void initButtons() {
        int y = 0;

        mInner.removeAll();

        for (int i = 0; i < options.length; i++) {
            mButtons[i] = new JRadioButton();
            mButtons[i].setBorder(new EmptyBorder(4, 4, 4, 4));
            mButtons[i].addActionListener(this);
            mGroup.add(mButtons[i]);

            JLabel description = new JLabel(
                    "<HTML><B>" + options[i].mName + "</B>: " + options[i].mDescription + "</HTMl>");

            SwingUtils.add(mInner, mButtons[i], 0, y, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                    GridBagConstraints.NONE);

            SwingUtils.add(mInner, description, 1, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE);

            y++;
        }
    }

    /**
     * Sets the border title, then rebuilds the options and buttons from mBundle. updatePane runs
     * last so the new buttons show the model's current mode.
     */
    private void update() {
        mOuter.setBorder(new TitledBorder(new LineBorder(Color.BLACK),
                ResourceBundleUtils.getString(mBundle, "haRemotePane.outer.border.title")));

        initOptions();
        initButtons();
        updatePane();
    }

    /**
     * A null bundle is ignored and the current texts stay.
     */
    public void localise(ResourceBundle bundle) {
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }
}
