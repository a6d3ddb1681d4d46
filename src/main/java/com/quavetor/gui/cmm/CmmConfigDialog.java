/*
 * Dialog that lets the user pick, for each network of the currently selected client, which of the
 * client's reported interfaces to use, and sends the result to the controller. The constructor
 * wires listeners and calls updateClient() then update(). update() rebuilds the pane rows, fills
 * every combo box from the client's options matched against the local interface manager, and
 * preselects the current configuration. Combo changes call configUpdated(false) to validate and
 * show or hide the error pane; the OK action calls configUpdated(true) to push the config. The
 * shared mUpdating flag stops listeners from re-entering configUpdated while update() changes
 * components itself.
 */
package com.quavetor.gui.cmm;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.cmm.ICmmController;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfaceComboBoxModel;
import com.quavetor.gui.net.NetworkInterfacePane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.net.Eui48;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.net.NetworkInterface;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Listens to the selected client, its connection, the client list and the interface manager; every
 * one of these events ends in update(), so the display is always rebuilt from the client's current
 * options and state.
 */
public class CmmConfigDialog extends IconImageDialog
        implements ICmmClientListener, IAsyncClientListener, IObserver, ILocalisable, ThemeIconsChanger, ThemeDesignUpdater {
    private static final long serialVersionUID = 1;

    /**
     * Resource keys for the row labels, applied in order to the JLabels in mMainPane; the length
     * of this array also fixes how many NetworkPane objects are created.
     */
    private static final String TITLES_KEYS[] = {"ifaceCfg.primaryLabel", "ifaceCfg.secondaryLabel"};  //$NON-NLS-1$  //$NON-NLS-2$

    /**
     * Number of rows currently laid out; it starts at 0, so the first update() always builds the
     * grid.
     */
    private int mNumPanes;
    private ICmmClients mClients;
    /**
     * Client whose listener registration this dialog currently holds; swapped only in
     * updateClient().
     */
    private ICmmClient mClient;
    private ICmmController mController;
    private JLabel mLabel;
    private JComponent mMainPane;
    private JCheckBox mGlobalCheckbox;
    private NetworkPane mPanes[];
    private JCheckBox mOverrideCheckBox;
    /**
     * True while update() or updateClient() is changing components, so the combo and OK listeners
     * ignore the events this causes.
     */
    private boolean mUpdating;

    private ISwingApplication mApplication;

    private ResourceBundle mBundle;
    private JComponent mErrorPane;
    private JLabel mErrorLabel;
    private JButton mOkActionButton;

    // Constructor
    public CmmConfigDialog(JFrame parent,
                           NetworkInterfacePane.Config config,
                           ICmmClients clients,
                           ICmmController controller,
                           ISwingApplication swingApplication) {
        super(parent);
        // Registers for theme changes, which arrive through setIcons() and updateThemeDesign().
        ThemeObserver.attach(this);

        // Initialise components.
        mOkActionButton = new JButton(mOkAction);

        // Add listeners.
        addWindowListener(new WindowAdapter() {
            // Drops the client listener on close so the closed dialog no longer gets client
            // callbacks.
            public void windowClosed(WindowEvent e) {
                if (mClient != null) {
                    mClient.removeCmmClientListener(CmmConfigDialog.this);
                }
            }
        });

        // Initialise the client manager.
        mClients = clients;
        // Changes to the client list arrive in update(IObservable, Object), which re-selects the
        // client and refreshes.
        mClients.addObserver(this);

        // Set controller.
        mController = controller;

        mApplication = swingApplication;

        // Global pane.
        if (clients.numEntries() > 1) {
            mGlobalCheckbox = new JCheckBox();
            mGlobalCheckbox.setMargin(new Insets(11, 2, 12, 0));
            mGlobalCheckbox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Ticking or clearing the box only tells the controller; the display follows
                    // when the client list notifies its observers.
                    mController.setScope(mGlobalCheckbox.isSelected());
                }
            });
        }

        // Create network panes.
        mPanes = new NetworkPane[TITLES_KEYS.length];
        // All panes are built up front, but update() only lays out as many as the connected client
        // supports.
        for (int i = 0; i < mPanes.length; i++) {
            mPanes[i] = new NetworkPane(i, config);
        }

        // Create header.
        mLabel = new JLabel();

        // Create override checkbox
        mOverrideCheckBox = new JCheckBox();

        mOverrideCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ticking override enables OK even for an invalid config; configUpdated(true) then
                // sends the selection without validating it.
                mOkAction.setEnabled(mOverrideCheckBox.isSelected());
            }
        });

        // Create main pane.
        mMainPane = new JPanel(new GridLayout(1, 1));
        // Filled and shown by updateComponents() only when the configuration is invalid.
        mErrorPane = new Box(BoxLayout.Y_AXIS);

        if (mApplication.getNetworkInterfaceManager() != null) {
            // Only IP, link-state and removal updates from the manager trigger a refresh.
            mApplication.getNetworkInterfaceManager().addObserver(this);
        }

        // Do initial updates.
        updateClient(true);
        update();

        // Layout pane.
        layoutComponents();

        // Set up theme.
        updateThemeDesign();

        // Finish up.
        setResizable(false);
    }

    /**
     * Stacks header, optional checkbox, pane rows, error pane and buttons in one column with a
     * GroupLayout.
     */
    private void layoutComponents() {
        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 12, 10, 12));

        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);

        // Create top.
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
        top.add(mLabel);
        mMainPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // Create bottom.
        JPanel buttonPane = new JPanel(new FlowLayout());
        buttonPane.setBorder(new EmptyBorder(2, 0, 2, 0));
        buttonPane.add(mOkActionButton);

        mErrorPane.setVisible(false);

        layout.setAutoCreateGaps(false);
        layout.setAutoCreateContainerGaps(false);

        // GroupLayout cannot take a null component, so this placeholder stands in for a missing
        // shared-settings checkbox in both groups.
        JPanel emptyPanel = new JPanel();

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(top)
                .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(mGlobalCheckbox == null ? emptyPanel : mGlobalCheckbox)
                                .addComponent(mMainPane)
                                .addComponent(mErrorPane)))
                .addComponent(buttonPane));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(top)
                .addGap(5)
                .addComponent(mGlobalCheckbox == null ? emptyPanel : mGlobalCheckbox)
                .addComponent(mMainPane)
                .addComponent(mErrorPane)
                .addGap(5)
                .addComponent(buttonPane));

        setContentPane(contentPane);
    }

    private void clearNetworkInterfaces() {
        for (int i = 0; i < mPanes.length; i++) {
            // Empties every combo box, used when no client is connected or its options or state
            // are missing.
            mPanes[i].mModel.setInterfaces(null);
        }
    }

    /**
     * Tracks the selected entry's client, moving the listener registration; when updateGlobal is
     * set it also copies the entry's shared flag into the checkbox.
     */
    public void updateClient(boolean updateGlobal) {
        // Update the selected client.
        ICmmClients.IEntry entry = mClients.getSelection();
        ICmmClient client = (entry != null) ? entry.getClient() : null;
        // No selection counts as global.
        boolean global = (entry != null) ? entry.isGlobal() : true;
        // Returns before touching the checkbox if the client is unchanged, even when updateGlobal
        // is true.
        if (mClient == client)
            return;
        if (mClient != null) {
            mClient.removeCmmClientListener(this);
        }
        mClient = client;
        if (mClient != null) {
            mClient.addCmmClientListener(this);
        }
        if (updateGlobal) {
            assert (mUpdating == false);
            mUpdating = true;
            if (mGlobalCheckbox != null) {
                mGlobalCheckbox.setSelected(global);
            }
            mUpdating = false;
        }
    }

    /**
     * Re-reads all text from mBundle, resizes the rows, then fills and preselects the combos; it
     * stops early, with combos cleared, when the client is disconnected or lacks options or state.
     */
    public void update() {
        assert (mUpdating == false);
        mUpdating = true;
        // Update the OK action.
        mOkAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "ok"));  //$NON-NLS-1$
        // Update Title
        setTitle(ResourceBundleUtils.getString(mBundle, "ifaceCfg.title"));  //$NON-NLS-1$
        // Update the global.
        if (mGlobalCheckbox != null) {
            mGlobalCheckbox.setText(ResourceBundleUtils.getString(mBundle, "ifaceCfg.useShared.text"));  //$NON-NLS-1$
            // Wrapping the text in HTML lets Swing render and wrap the tooltip as markup.
            mGlobalCheckbox.setToolTipText("<HTML>" + ResourceBundleUtils.getString(mBundle, "ifaceCfg.useShared.tooltip") + "</HTML>");  //$NON-NLS-1$  //$NON-NLS-2$
        }

        // Update labels.
        String noneText = ResourceBundleUtils.getString(mBundle, "ifaceCfg.none");  //$NON-NLS-1$
        mOverrideCheckBox.setText(ResourceBundleUtils.getString(mBundle, "ifaceCfg.continueAnyway"));

        try {
            // Update the number of panes.
            int numPanes = 1;
            if (mGlobalCheckbox != null) {
                mGlobalCheckbox.setSelected(mClients.isSelectionGlobal());
            }
            // State 2 is connected.
            if (mClient != null && mClient.getConnectionState() == 2) {
                numPanes = mClient.getSystemInfo().getMaxDanteNetworks();
            }
            // Rows are rebuilt only when the count changes; row 2i holds a separator, row 2i+1 a
            // label in column 0 and the pane in column 1, so two panes fill rows 0 to 3 and the
            // bottom separator goes in row 4.
            if (mNumPanes != numPanes) {
                mNumPanes = numPanes;
                // Replaces the initial single-cell GridLayout the first time rows are built.
                mMainPane.setLayout(new GridBagLayout());
                mMainPane.removeAll();
                for (int i = 0; i < mNumPanes; i++) {
                    // Add separator.
                    JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
                    SwingUtils.add(mMainPane, separator, 0, 2 * i, 2, 1, 1.0, 1.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(0, 0, 1, 0));
                    // Add label.
                    SwingUtils.add(mMainPane, new JLabel(), 0, 2 * i + 1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                            new Insets(12, 0, 0, 0));
                    // Add component.
                    SwingUtils.add(mMainPane, mPanes[i].mPane, 1, 2 * i + 1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.ABOVE_BASELINE_TRAILING, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 11, 0));
                    if (i == mNumPanes - 1) {
                        // Add filling.
                        JSeparator bottomSeparator = new JSeparator(JSeparator.HORIZONTAL);
                        SwingUtils.add(mMainPane, bottomSeparator, 0, 2 * (i + 1), 2, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 7, 0));
                    }
                }
            }

            int labelIndex = 0;
            // The only JLabels placed in mMainPane are the row labels, so they take TITLES_KEYS in
            // row order.
            for (Component comp : mMainPane.getComponents()) {
                if (comp instanceof JLabel)
                    ((JLabel) comp).setText(ResourceBundleUtils.getString(mBundle, TITLES_KEYS[labelIndex++]));
            }

            // Packs before the early returns so a change in row count always resizes the dialog.
            pack();

            // Bail if not connected.
            if (mClient == null || mClient.getConnectionState() != 2) {
                clearNetworkInterfaces();
                return;
            }

            // Get the options.
            CmmOptions options = mClient.getSystemOptions();

            // Get the state.
            CmmState state = mClient.getSystemState();

            // Set Warning Text
            StringBuilder labelText = new StringBuilder();
            labelText.append("<HTML>");
            // A missing state is treated as locked.
            boolean selectable = (state != null) ? state.isStateValidForConfiguration() : false;
            if (selectable) {
                labelText.append(ResourceBundleUtils.getString(mBundle, "ifaceCfg.selectableLabel"));
            } else {
                labelText.append(ResourceBundleUtils.getString(mBundle, "ifaceCfg.lockedLabel"));
            }
            labelText.append("</HTML>");
            mLabel.setText(labelText.toString());
            // Combos can be changed only when the state allows configuration.
            for (int i = 0; i < mNumPanes; i++) {
                NetworkPane pane = mPanes[i];
                // Update the combo box.
                pane.mPane.setComboBoxEnabled(selectable);
            }

            // Make sure we have both options and state.
            if (options == null || state == null) {
                clearNetworkInterfaces();
                return;
            }

            // Get the configuration.
            CmmConfig config = state.getCurrentConfig();

            // Update the names. Get the name options.
            ArrayList<NetworkInterface> networkInterfaces = new ArrayList<NetworkInterface>(options.numInterfaces() + ((options.numInterfaces() >= 1) ? 1 : 0));
            for (int i = 0; i < options.numInterfaces(); i++) {
                String name = options.interfaceAtIndex(i).getName();
                Eui48 address = options.interfaceAtIndex(i).getMacAddress();
                NetworkInterface ni = null;

                // Each option is matched to a local interface by name and MAC first, then by MAC
                // alone; with no match it becomes a name-only entry, and an option with no match
                // and a null name is dropped.
                if (mApplication.getNetworkInterfaceManager() != null) {
                    ni = mApplication.getNetworkInterfaceManager().interfaceWithNameAndAddress(name, address);

                    if (ni == null) {
                        ni = mApplication.getNetworkInterfaceManager().interfaceWithAddress(address);
                    }
                }

                if (ni != null) {
                    networkInterfaces.add(ni);
                } else if (name != null) {
                    networkInterfaces.add(new NetworkInterface(name));
                }
            }

            // The none entry is added only when there is something to choose; configUpdated treats
            // a selected entry with a negative getIndex() as none and disables that slot.
            if (!networkInterfaces.isEmpty()) {
                // Add blank entry.
                networkInterfaces.add(new NetworkInterface(noneText, 0, -1,
                        false, false, false, 0, new byte[6], null, null));
            }

            // For each pane, set the default index of the combo box based on the state and options.
            for (int i = 0; i < mPanes.length; i++) {
                mPanes[i].mModel.setInterfaces(networkInterfaces);
                if (i < config.numInterfaces()) {
                    // Get the Cmm interface.
                    CmmInterface _interface = config.interfaceAtIndex(i);
                    NetworkInterface _networkInterface = null;
                    if (mApplication.getNetworkInterfaceManager() != null) {
                        _networkInterface = mApplication.getNetworkInterfaceManager().interfaceWithName(_interface.getName());
                    }

                    // Set the selected item based on configuration.
                    if (_networkInterface != null && _interface.isConfigured()) {
                        mPanes[i].mModel.setSelectedName(_interface.getName());
                    } else {
                        mPanes[i].mModel.setSelectedName(noneText);
                    }
                } else {
                    mPanes[i].mModel.setSelectedName(noneText);
                }
            }

            // Check the validity of the current configuration.
            if (mController != null) {
                updateComponents(mController.isConfigValid(config));
            }
        } finally {
            // Clears the flag on every exit, including the early returns above.
            mUpdating = false;
        }
    }

    @Override
    public void connectionStateChanged(IAsyncClient client) {
        // Connection changes alter the row count and whether the combos are filled, so the whole
        // view is rebuilt.
        update();
    }

    @Override
    public void cmmOptionsChanged(ICmmClient client) {
        update();
    }

    @Override
    public void cmmStateChanged(ICmmClient client) {
        update();
    }

    /**
     * Enables OK only for a valid config; for an invalid one it rebuilds the error pane with the
     * controller's error text and shows override only for a non-blocking error; if the controller
     * reports no error it returns without changing the error pane or packing.
     */
    private void updateComponents(boolean isConfigValid) {
        mOkAction.setEnabled(isConfigValid);

        if (!isConfigValid) {
            ICmmController.IConfigurationError error = mController.getConfigurationError();

            if (error == null) {
                return;
            }

            // Add the error label.
            mErrorLabel = new JLabel();
            mErrorLabel.setText("<HTML><CENTER>" + error.getDetails(mBundle, false) + "</CENTER></HTML>");

            JPanel bottom = new JPanel(new FlowLayout());
            bottom.add(mErrorLabel);

            mErrorPane.removeAll();
            mErrorPane.add(bottom);
            // The same override checkbox is moved into the rebuilt pane each time, so its ticked
            // state carries over between errors.
            mErrorPane.add(mOverrideCheckBox);

            mOverrideCheckBox.setVisible(!error.isErrorBlocking());

            mErrorPane.setVisible(true);

        } else {
            mErrorPane.setVisible(false);
        }

        pack();
    }

    @Override
    public void update(IObservable o, Object arg) {
        if (o instanceof INetworkInterfaceManager) {
            // The argument is assumed to be an interface manager update whenever the source is the
            // manager.
            INetworkInterfaceManager.IUpdate update = (INetworkInterfaceManager.IUpdate) arg;
            if (update.getType() == "IpAddressChanged"
                    || update.getType() == "LinkStateChanged"
                    || update.getType() == "InterfaceRemoved") {
                update();
            }
        } else if (o == mClients) {
            // Passes false because update() sets the checkbox from isSelectionGlobal() straight
            // after.
            updateClient(false);
            update();
        }
    }

    /**
     * Builds a fresh CmmConfig from the visible panes' selections, validates it to refresh the OK
     * button and error pane, and when okClicked is true sends it to the controller.
     */
    private void configUpdated(boolean okClicked) {
        if (mController == null || mClient == null)
            return;

        boolean configValid;

        // Get the options.
        CmmOptions options = mClient.getSystemOptions();

        // Create a Cmm Configuration
        CmmConfig config;

        // Get the state.
        CmmState state = mClient.getSystemState();

        // Get the configuration.
        CmmConfig currentConfig = null;
        if (state != null) {
            currentConfig = state.getCurrentConfig();
        }

        // Starts empty, so only what the panes select ends up in the config.
        config = new CmmConfig();

        // If options are null, early return.
        if (options == null) {
            return;
        }

        // Update the interfaces in the config for each of the pane items.
        for (int i = 0; i < mNumPanes; i++) {
            NetworkInterface networkInterface = (NetworkInterface) mPanes[i].mModel.getSelectedItem();

            mApplication.getDebugLog().log(Log.VERBOSE, null, "Network Selected for Pane " + i + ": " +
                    ((networkInterface != null) ? networkInterface.toString() : "null")); //$NON-NLS-1$//$NON-NLS-2$
            if (networkInterface == null) {
                // A pane with no selection adds nothing for its slot.
                continue;
            }
            if (networkInterface.getIndex() < 0) {
                // none
                config.disableInterface(mPanes[i].mIndex);
                continue;
            }
            CmmInterface selection;
            // Entries of type 4 must match an option by both name and MAC; all others match by MAC
            // alone.
            if (networkInterface.getType() == 4) {
                selection = options.interfaceWithNameAndAddress(networkInterface.getName(), networkInterface.getMacAddress());
            } else {
                selection = options.interfaceWithAddress(networkInterface.getMacAddress());
            }
            // Looks up the option index whose name equals the matched option's name; the first hit
            // is added, and a null selection adds nothing.
            for (int j = 0; j < options.numInterfaces(); j++) {
                if (selection == null || options.interfaceAtIndex(j).getName() == null
                        || !options.interfaceAtIndex(j).getName().equals(selection.getName())) {
                    continue;
                }
                config.addInterface(mClient.getSystemOptions(), j);
                break;
            }
        }

        // If override requested but not valid, just set the network interface config.
        if (mOverrideCheckBox != null && mOverrideCheckBox.isSelected() && okClicked) {
            mController.setInterfaces(config);
            return;
        }

        // Check configuration validity and update.
        mApplication.getDebugLog().log(Log.VERBOSE, null, "Checking Network Config: " + ((config != null) ? config.toString() : "null")); //$NON-NLS-1$ //$NON-NLS-2$
        // Validation here also refreshes the error pane, so each combo change shows its problem at
        // once.
        configValid = mController.isConfigValid(config);

        updateComponents(configValid);

        // A valid config equal to the current one is never resent, even on OK.
        if (configValid && currentConfig != null) {
            // Check for change and update controller.
            if (config.equals(currentConfig))
                return;
        }
        // Reached when the config is invalid, there is no current config, or it differs from the
        // current one; only an OK click sends it.
        if (okClicked) { // only update the device for valid configurations.
            mController.setInterfaces(config);
        }
    }

    /**
     * Ignores the same bundle; otherwise update() re-reads every string from the new one, then
     * each pane is localised.
     */
    public void localise(ResourceBundle bundle) {
        if (mBundle == bundle)
            return;
        mBundle = bundle;
        update();
        for (NetworkPane pane : mPanes) {
            pane.localise(bundle);
        }
    }

    public void setIcons(ImageLibrary imageLibrary) {
        // Passes the icon library on to each pane, shown or not.
        for (NetworkPane pane : mPanes)
            pane.setIcons(imageLibrary);
    }

    public void updateThemeDesign() {
        // Copies the table background into a new Color so the button keeps the theme colour as a
        // plain Color, not the object held by UIManager.
        mOkActionButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
    }

    /**
     * One row of the dialog: a combo-box pane and its model, tagged with the slot index that
     * configUpdated uses when a row selects none.
     */
    private class NetworkPane extends JComponent implements ILocalisable, ThemeIconsChanger {
        private static final long serialVersionUID = 1L;
        /**
         * Slot number from creation order, passed to disableInterface when this row selects none.
         */
        int mIndex;
        NetworkInterfaceComboBoxModel mModel;
        NetworkInterfacePane mPane;
        private ActionListener mComboBoxListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selections set by update() are ignored; only user changes re-validate.
                if (mUpdating)
                    return;
                configUpdated(false);
            }
        };

        // Constructor.
        public NetworkPane(int index, NetworkInterfacePane.Config config) {
            mIndex = index;
            mModel = new NetworkInterfaceComboBoxModel();
            mPane = new NetworkInterfacePane(config, mModel);
            mPane.getComboBox().addActionListener(mComboBoxListener);
        }

        public void localise(ResourceBundle bundle) {
            mPane.localise(bundle);
        }

        public void setIcons(ImageLibrary imageLibrary) {
            mPane.setIcons(imageLibrary);
        }
    }

    /**
     * Hides the dialog before sending so validation results are not shown for a closing dialog;
     * ignored while update() is running.
     */
    private AbstractAction mOkAction = new AbstractAction() {
        private static final long serialVersionUID = 1;

        public void actionPerformed(ActionEvent e) {
            if (mUpdating)
                return;
            setVisible(false);
            configUpdated(true);
        }
    };
}
