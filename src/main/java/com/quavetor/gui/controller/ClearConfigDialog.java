/*
 * Modal OK/Cancel dialog that asks how a configuration should be cleared and turns the answer into
 * a bitmask. Two checkboxes (keep network settings, reboot) are enabled, selected and shown
 * according to the constructor's capability flags, and one of two HTML notes is shown depending on
 * whether clearing needs a reboot. Pressing OK turns the checkbox states into action flags, which
 * callers read through getActionCommands after the modal dialog returns; Cancel leaves the flags
 * at zero. localise sets all texts and rebuilds the layout whenever the bundle changes, and init
 * calls it once so the layout is built there.
 */
package com.quavetor.gui.controller;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClearConfigDialog extends LabelDialog implements ILocalisable {

    private static final long serialVersionUID = 1L;

    private JCheckBox[] mCheckBoxes;

    /**
     * Passed as the title to initOkCancel; localise then replaces it with the bundle's title.
     */
    private String mTitle = "Clear Configuration";

    /**
     * Indices into mCheckBoxes and bit positions in the action flags, giving flag values 1, 2 and
     * 4.
     */
    public static final int ACTION_KEEP_NETWORK_INDEX = 0;
    public static final int ACTION_REBOOT_INDEX = 1;
    public static final int ACTION_CLEAR_ALL_INDEX = 2;

    /**
     * For example, keep-network and reboot both checked give 1 | 2 = 3.
     */
    public static final int ACTION_KEEP_NETWORK = 1 << ACTION_KEEP_NETWORK_INDEX;
    public static final int ACTION_REBOOT = 1 << ACTION_REBOOT_INDEX;
    public static final int ACTION_CLEAR_ALL = 1 << ACTION_CLEAR_ALL_INDEX;

    /**
     * Reset to 0 in init and filled only on OK, so a cancelled dialog reports 0.
     */
    private int mActionFlags;

    private boolean mEnableReboot;
    private boolean mEnableKeepIPSettings;
    private boolean mEnableClearAll;
    private boolean mCanClearWithoutReboot;

    private ResourceBundle mBundle;
    private JLabel mRebootRequiredLabel = new JLabel();
    private JLabel mAppliedImmediatelyLabel = new JLabel();

    public ClearConfigDialog(JFrame parent, ResourceBundle bundle, boolean rebootEnabled, boolean keepIpSupported, boolean clearAllSupported, boolean canClearWithoutReboot, ThemedImage okIcon,
        ThemedImage cancelIcon) {
        super(parent);
        mEnableReboot = rebootEnabled;
        mEnableKeepIPSettings = keepIpSupported;
        mEnableClearAll = clearAllSupported;
        mCanClearWithoutReboot = canClearWithoutReboot;

        init(bundle, okIcon, cancelIcon);
        setModal(true);
        center(parent);
    }

    protected void init(ResourceBundle bundle, ThemedImage okIcon, ThemedImage cancelIcon) {
        this.mFocusedButtonText = "Ok";
        this.mActionFlags = 0;
        super.initOkCancel(mTitle, null, null, okIcon, cancelIcon);

        // Only keep-network and reboot get checkboxes; clear-all has no box and is derived in
        // setActionCommands. The list is used only for its size, which is 2.
        List<Integer> actions = Arrays.asList(ACTION_KEEP_NETWORK_INDEX, ACTION_REBOOT_INDEX);

        // Add the checkboxes
        mCheckBoxes = new JCheckBox[actions.size()];
        for (int i = 0; i < mCheckBoxes.length; i++) {
            JCheckBox checkbox = new JCheckBox();
            checkbox.addActionListener(this);
            mCheckBoxes[i] = checkbox;
        }

        // Conditionally enable the reboot and keep network settings options
        mCheckBoxes[1].setEnabled(mEnableReboot && !mCanClearWithoutReboot);
        // Keep-network can be changed only when keep-IP, reboot and clear-all are all supported,
        // yet it is pre-checked whenever keep-IP is supported, so it can be submitted as checked
        // while disabled.
        mCheckBoxes[0].setEnabled(mEnableKeepIPSettings && (mEnableReboot && mEnableClearAll));
        if (mEnableKeepIPSettings) {
            mCheckBoxes[0].setSelected(true);
        }

        // Exactly one note is visible: the reboot-required note together with the reboot checkbox
        // when a reboot is needed, otherwise the applied-immediately note.
        mRebootRequiredLabel.setVisible(!mCanClearWithoutReboot);
        mCheckBoxes[1].setVisible(!mCanClearWithoutReboot);
        mAppliedImmediatelyLabel.setVisible(mCanClearWithoutReboot);

        // The mBundle == null test in localise makes this first call run even if the bundle passed
        // in is null, so the texts and layout are always built here.
        localise(bundle);
        pack();
    }

    private void layoutComponents() {
        // Create spacing around labels
        mRebootRequiredLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        mAppliedImmediatelyLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // Label sizes are measured from their HTML text before the groups are built and are
        // applied to the labels after the groups are set.
        Dimension rebootDims = SwingUtils.calculateHtmlPreferredSize(mRebootRequiredLabel);
        Dimension applyDims = SwingUtils.calculateHtmlPreferredSize(mAppliedImmediatelyLabel);

        JPanel bodyPanel = new JPanel();
        GroupLayout layout = new GroupLayout(bodyPanel);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The checkboxes are aligned to the left edge inside a group that is centred along with
        // the two notes.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER) //
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING) //
                .addComponent(mCheckBoxes[ACTION_KEEP_NETWORK_INDEX]) //
                .addComponent(mCheckBoxes[ACTION_REBOOT_INDEX]) //
            ) //
            .addComponent(mRebootRequiredLabel) //
            .addComponent(mAppliedImmediatelyLabel) //
        );
        // Top to bottom: keep-network, reboot-required note, reboot, applied-immediately note.
        layout.setVerticalGroup(layout.createSequentialGroup() //
            .addComponent(mCheckBoxes[ACTION_KEEP_NETWORK_INDEX]) //
            .addComponent(mRebootRequiredLabel) //
            .addComponent(mCheckBoxes[ACTION_REBOOT_INDEX]) //
            .addComponent(mAppliedImmediatelyLabel) //
        );
        mRebootRequiredLabel.setPreferredSize(rebootDims);
        mAppliedImmediatelyLabel.setPreferredSize(applyDims);
        bodyPanel.setLayout(layout);

        // A single cell with default constraints keeps the body at its preferred size and centres
        // it in the dialog.
        JPanel centerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        centerPanel.add(bodyPanel, c);

        setCenterContent(centerPanel);
        // Minimum width of 220; the height is passed as -1.
        setMinimumSize(new Dimension(220, -1));
    }

    /**
     * Sets bit i for each checked box i. An unchecked keep-network box adds ACTION_CLEAR_ALL when
     * clear-all is supported. For example, keep-network unchecked and reboot checked with
     * clear-all supported give 4 | 2 = 6. Bits are added with |=, so they build on the value left
     * from init.
     */
    private void setActionCommands() {
        for (int i = 0; i < mCheckBoxes.length; i++) {
            if (mCheckBoxes[i].isSelected()) {
                mActionFlags |= 1 << i;
            } else {
                if (i == ACTION_KEEP_NETWORK_INDEX && mEnableClearAll) {
                    mActionFlags |= ACTION_CLEAR_ALL;
                }
            }
        }
    }
    
    public int getActionCommands() {
        return mActionFlags;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Checkbox clicks also reach this listener; only the OK and Cancel commands fall into this
        // branch.
        if (ae.getActionCommand() == "Ok" || ae.getActionCommand() == "Cancel") {
            if (ae.getActionCommand() == "Ok") {
                // Flags are computed before the superclass handling and the hide, so they are
                // ready when the modal call returns.
                setActionCommands();
            }

            super.actionPerformed(ae);
            // The dialog is hidden rather than disposed, so the caller can still read
            // getActionCommands.
            setVisible(false);
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // Runs for each new bundle object; the layout is rebuilt every time because the label
        // sizes depend on the text.
        if (mBundle == null || mBundle != bundle) {
            mBundle = bundle;
            setTitle(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.title"));

            mCheckBoxes[ACTION_KEEP_NETWORK_INDEX].setText(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.options.keepNetwork"));
            mCheckBoxes[ACTION_REBOOT_INDEX].setText(ResourceBundleUtils.getString(mBundle, "clearConfigDialog.options.reboot"));
            mRebootRequiredLabel.setText(
                "<html>" + ResourceBundleUtils.getString(mBundle, "clearConfigDialog.rebootRequiredWarning") + "</html>");
            mAppliedImmediatelyLabel.setText("<html>" + ResourceBundleUtils.getString(mBundle, "clearConfigDialog.willApplyImmediately") + "</html>");
            layoutComponents();
        }
    }

    // For testing only
    public static void main(String[] args) {
        ThemeSelector.init();
        ThemeSelector.selectTheme("dark");
        ThemeSelector.updateUI();

        // English
        Locale locale = new Locale.Builder().setLanguage("en").build();
        ResourceBundle bundle = ResourceBundle.getBundle("com.quavetor.controller.i18n", locale);

        ClearConfigDialog clearConfigDialog = new ClearConfigDialog(null, null, true, true, true, false, null, null);

        clearConfigDialog.localise(bundle);
        clearConfigDialog.pack();
        clearConfigDialog.setVisible(true);
        clearConfigDialog.dispose();
        System.exit(0);
    }
}
