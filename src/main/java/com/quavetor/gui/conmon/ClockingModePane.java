package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Shows the clock mode of one device: a fixed label when only one mode applies, or a combo box
 * when both AES67 modes can be chosen. Picking an entry sends the new configuration to the device
 * at once.
 */
public class ClockingModePane extends JComponent implements ILocalisable, ThemeDesignUpdater {
    
    private static final long serialVersionUID = 1L;

    
    private JLabel mCurrentLabel;
    private JPanel mContainer;
    
    private ISwingApplication mApplication;
    private IConmonController mConmonController;
    private IRouterController mRouterController;
    
    private JComboBox<ModeItem> mModeComboBox;
    private JLabel mModeLabel;
    private ResourceBundle mBundle;
    private GroupLayout mLayout;

    private boolean mIsLocked;
    /**
     * False while the pane changes the combo itself. The combo listener then ignores the action
     * events that removeAllItems, addItem and setSelectedItem fire, so only a real user choice
     * reaches the device.
     */
    private boolean mUserSelection = true;
    /**
     * The mode last applied or read from the device. A cancelled switch to Manual puts this back
     * in the combo.
     */
    private ModeItem mPreviousSelection = null;
    private ModeItem mAes67AutoMode;
    private ModeItem mAes67ManualMode;
    private IDevice mDevice;

    /**
     * The two instances are built once and reused, because onDeviceChanged compares entries with
     * != and selects them by reference. toString is what the combo renders, so setLabel changes
     * the text shown.
     */
    private static class ModeItem {
        private String label;
        private final ActionListener actionListener;

        /**
         * Constructor to initialize a ModeItem with a label and action
         * listener.
         * @param label The label for the mode item.
         * @param actionListener The action listener for the mode item.
         */
        public ModeItem(String label, ActionListener actionListener) {
            this.label = label;
            this.actionListener = actionListener;
        }

        /**
         * Retrieves the label for the mode item.
         * @return The label for the mode item.
         */
        public String getLabel() {
            return label;
        }

        /**
         * Updates the label for the mode item.
         * @param label The new label for the mode item.
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Retrieves the action listener for the mode item.
         * @return The action listener for the mode item.
         */
        public ActionListener getActionListener() {
            return actionListener;
        }

        /**
         * Returns the label as a string when the object is used in a context
         * where a string representation is needed.
         * @return The label as a string.
         */
        @Override
        public String toString() {
            return getLabel();
        }
    }

    /**
     * Constructor to initialize the ClockingModePane with the provided
     * application and conmon controller.
     * @param application The ISwingApplication instance associated with this
     *            pane.
     * @param controller The IConmonController instance used for clock
     *            configuration.
     * @param routerController The IRouterController instance used for router
     *            configuration.
     */
    public ClockingModePane(ISwingApplication application,
            IConmonController controller,
            IRouterController routerController) {
        // register as a theme design observer
        ThemeObserver.attach(this);
        
        // save the application and conmon controller
        mApplication = application;
        mConmonController = controller;
        mRouterController = routerController;

        // create mode combo box; selecting an item runs its action
        mModeComboBox = new JComboBox<ModeItem>();
        mModeComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing is configured until a device is set, and nothing while the pane is
                // filling the combo itself.
                if (mDevice != null && mUserSelection) {
                    ModeItem selectedItem =
                            (ModeItem) mModeComboBox.getSelectedItem();
                    if (selectedItem != null &&
                            selectedItem.getActionListener() != null) {
                        selectedItem.getActionListener().actionPerformed(e);
                    }
                }
            }
        });
        // The items start with empty labels; their text arrives in localise.
        setupModeItems();

        // create single mode label
        mModeLabel = new JLabel();
        mModeLabel.setHorizontalAlignment(JLabel.LEFT);
        
        // create content
        mCurrentLabel = new JLabel();
        mCurrentLabel.setHorizontalAlignment(JLabel.TRAILING);

        // create layout
        mLayout = new GroupLayout(this);
        mLayout.setAutoCreateGaps(true);
        mLayout.setAutoCreateContainerGaps(true);
        setLayout(mLayout);
        
        // Gaps from zero up to Short.MAX_VALUE on both ends keep the row centred. The combo and
        // the mode label share the row, and onDeviceChanged keeps exactly one of them visible.
        mLayout.setHorizontalGroup(mLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(mCurrentLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mModeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(mModeLabel)
                .addGap(0, 0, Short.MAX_VALUE));

        mLayout.setVerticalGroup(mLayout.createSequentialGroup()
                .addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(mCurrentLabel)
                        .addComponent(mModeComboBox)
                        .addComponent(mModeLabel)));
    }

    private void addAes67ClockingModeAnalytics(String mode, ActionEvent e) {
        // Only a ControllerApplication reports anything. The report is sent as soon as the
        // configuration calls have been started, not when they finish.
        if (mApplication instanceof ControllerApplication) {
            ControllerApplication app =
                    (ControllerApplication) mApplication;
            app.getAnalyticsReporter().submitAction("AES67_CLOCKING_MODE_CHANGED", e.getSource(),
                    JsonUtil.toJson(Map.of(
                            "aes67ClockingMode", JsonUtil.toJson(mode)
                    )));
        }
    }

    private void setupModeItems() {
        // Set up the mode items with their respective labels and action listeners.
        mAes67AutoMode = new ModeItem("",
                // Listener for automatic clocking mode
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Store the current selection before applying changes
                ModeItem currentSelection =
                        (ModeItem) mModeComboBox.getSelectedItem();
                // The combo already holds the newly chosen item here, so this records the mode
                // being applied. A later cancelled switch to Manual reverts to it. Auto asks for
                // no confirmation.
                mPreviousSelection = currentSelection;

                // Apply AES67 automatic clocking parameters
                ClockingSupport.applyAes67AutoParameters(
                        mConmonController, mRouterController, mDevice);
                addAes67ClockingModeAnalytics("Auto", e);
            }
        });

        mAes67ManualMode = new ModeItem("",
                // Listener for manual clocking mode
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Get the current selection before any user interaction
                ModeItem currentSelection =
                        (ModeItem) mModeComboBox.getSelectedItem();

                // Hide the dropdown menu
                mModeComboBox.hidePopup();

                // Show a confirmation dialog for changing to manual mode
                String warningMessage =
                        ResourceBundleUtils.getString(mBundle,
                        "device.main.aes67ClockingMode.pane.mode.confirm." +
                        "title");
                // The popup is hidden first so it does not stay open behind this modal dialog.
                // Closing the dialog returns CLOSED_OPTION, which takes the same path as No.
                int result = JOptionPane.showConfirmDialog(
                        ClockingModePane.this, warningMessage,
                        ResourceBundleUtils.getString(mBundle,
                                "application.name"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // If the user confirms, apply manual mode parameters
                if (result == JOptionPane.YES_OPTION) {
                    // Store the current selection before applying
                    mPreviousSelection = currentSelection;

                    // Apply AES67 manual clocking parameters
                    ClockingSupport.applyAes67ManualParameters(
                            mConmonController, mRouterController, mDevice);
                    // Manual parameters and the analytics report go out only after Yes.
                    addAes67ClockingModeAnalytics("Manual", e);
                } else {
                    // If the user cancels, revert to the previous selection
                    mUserSelection = false;
                    // The flag is cleared so restoring the selection does not run a mode listener
                    // again. Cancelling Auto to Manual therefore restores Auto without re-sending
                    // the Auto parameters.
                    mModeComboBox.setSelectedItem(mPreviousSelection);
                    mUserSelection = true;
                }
            }
        });
    }
    /**
     * Sets the device associated with this ClockingModePane.
     * @param device The IDevice instance to be associated with this pane.
     */
    public void setDevice(IDevice device) {
        // A null device is accepted. onDeviceChanged then fills no mode items.
        mDevice = device;
        onDeviceChanged();
    }

    /**
     * Sets the lock status for this ClockingModePane.
     * @param isLocked True to lock the pane, false to unlock.
     */
    public void setLockStatus(boolean isLocked) {
        // The lock takes effect only in the adhoc AES67 branch of onDeviceChanged, where it
        // disables the combo.
        mIsLocked = isLocked;
        onDeviceChanged();
    }

    /**
     * Rebuilds the mode display from the device state. It runs on device, lock and language
     * changes, with mUserSelection false throughout so none of its own combo changes are sent to
     * the device.
     */
    public void onDeviceChanged() {
        // Temporarily disable user selection
        mUserSelection = false;

        // Retrieve device status
        boolean isSt2110Enabled = DeviceUtils.isSt2110ModeEnabled(mDevice);
        boolean isAes67Enabled = DeviceUtils.isAes67ModeEnabled(mDevice);
        List<ModeItem> desiredItems = new ArrayList<>();

        // ST2110 is checked before AES67. Non-adhoc AES67 devices get a fixed label, and only
        // adhoc AES67 devices can be offered a choice.
        if (isSt2110Enabled) {
            // Handle ST2110 enabled state
            mModeLabel.setText("PTPv2 (ST2110-30)");
            mModeComboBox.removeAllItems();
        } else if (isAes67Enabled && mDevice != null && !mDevice.isAdhoc()) {
            // Handle AES67 enabled state for non-adhoc devices
            mModeLabel.setText("PTPv2 (AES67)");
            mModeComboBox.removeAllItems();
        } else if (isAes67Enabled) {
            // Handle AES67 enabled state for adhoc devices
            if (mIsLocked) {
                mModeComboBox.setEnabled(false);
            } else {
                mModeComboBox.setEnabled(true);
            }

            // Only fill the modes when a device is set
            if (mDevice != null) {
                // Add auto mode if not manual mode or if not legacy AES67 and
                // priority mappings allowed.
                // Add manual mode if manual or if not legacy AES67 and
                // priority mappings allowed.
                boolean inManualMode =
                        DeviceUtils.isManualClockMode(mDevice);
                // Manual can be offered only on a device that is not in legacy AES67 mode and
                // allows priority mappings. Not manual and cannot switch gives [Auto]; manual and
                // cannot switch gives [Manual]; can switch gives [Auto, Manual].
                boolean canSwitchToManualMode =
                        !DeviceUtils.isLegacyAes67ModeEnabled(mDevice) &&
                        DeviceUtils.canSetPriorityMappings(mDevice);
                if (!inManualMode || canSwitchToManualMode) {
                    desiredItems.add(mAes67AutoMode);
                }
                if (inManualMode || canSwitchToManualMode) {
                    desiredItems.add(mAes67ManualMode);
                }

                // Determine if the current mode items need to be updated
                boolean needsUpdate = false;
                // The entries are compared by identity and order. The list is rebuilt only when it
                // differs, so a routine refresh leaves the combo alone.
                if (mModeComboBox.getItemCount() == desiredItems.size()) {
                    for (int i = 0; i < desiredItems.size(); i++) {
                        if (mModeComboBox.getItemAt(i) != desiredItems.get(i)) {
                            needsUpdate = true;
                            break;
                        }
                    }
                } else {
                    // Update is needed if item count differs
                    needsUpdate = true;
                }

                // Update the mode items if necessary
                if (needsUpdate) {
                    mModeComboBox.removeAllItems();
                    for (ModeItem item : desiredItems) {
                        mModeComboBox.addItem(item);
                    }
                }

                // Set the selected item based on the current mode
                if (inManualMode) {
                    mModeComboBox.setSelectedItem(mAes67ManualMode);
                    mPreviousSelection = mAes67ManualMode;
                } else {
                    mModeComboBox.setSelectedItem(mAes67AutoMode);
                    mPreviousSelection = mAes67AutoMode;
                }
            }
        } else {
            // Neither mode applies, or no device is set
            mModeLabel.setText("");
            mModeComboBox.removeAllItems();
        }

        // Update visibility based on the number of items in the combo box
        // If there are no items, hide the combo box and show the label
        // If there is only one item, hide the combo box and show the label
        if (mModeComboBox.getItemCount() == 0) {
            mModeComboBox.setVisible(false);
            mModeLabel.setVisible(true);
        } else if (mModeComboBox.getItemCount() == 1) {
            mModeLabel.setText("PTPv2 (" + mModeComboBox.getItemAt(0).getLabel() + ")");
            mModeComboBox.setVisible(false);
            mModeLabel.setVisible(true);
        } else {
            // Show combo box and hide label for multiple items
            mModeComboBox.setVisible(true);
            mModeLabel.setVisible(false);
        }
        mUserSelection = true;
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // save resources bundle
        mBundle = bundle;

        // set strings
        mCurrentLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.aes67ClockingMode.pane.current.label.title") + ":");
        // The labels are changed in place and the combo is not told. repaint redraws it, and the
        // onDeviceChanged call below rebuilds the single-item label text.
        mAes67AutoMode.setLabel(ResourceBundleUtils.getString(mBundle, "device.main.aes67ClockingMode.pane.mode.auto.label.title"));
        mAes67ManualMode.setLabel(ResourceBundleUtils.getString(mBundle, "device.main.aes67ClockingMode.pane.mode.manual.label.title"));
        mModeComboBox.repaint();

        // refresh the mode display
        onDeviceChanged();
    }

    /**
     * Control panel needs to set a specific background color for consistent
     * design.
     */
    @Override
    public void updateThemeDesign() {
        if (mContainer != null) {
            mContainer.setBackground(new Color((UIManager.getColor("TitlePane.background")).getRGB()));
        }
    }
}
