/*
 * Builds the clock monitoring window: two tabs holding an events log view and the clock drift
 * pane, a two-menu bar, and Save, Clear and Close buttons. Save and Clear check which tab is
 * selected and forward to that pane's save or clear. Because of this, the order in which the
 * constructor adds the tabs must match TAB_INDEX_LOGS and TAB_INDEX_HISTORY. All visible text is
 * set in localise, which relabels the frame, menus, tabs, actions and both panes from one bundle.
 * Theme changes arrive through updateThemeDesign, which rebuilds borders and button colours, and
 * setModel feeds the drift pane with the controller model's devices and histograms.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IControllerModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.platform.IPlatform;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class ClockFrame extends MenuFrame implements ILocalisable, ThemeDesignUpdater {

    private static final long serialVersionUID = 1L;
    /**
     * Tab positions as added in the constructor: the events view is added first and the drift pane
     * second.
     */
    private static final int TAB_INDEX_LOGS = 0;
    private static final int TAB_INDEX_HISTORY = 1;
    private ClockMonitoringView mEventsPane;
    private ClockDriftPane mDriftPane;
    private JTabbedPane mTabs;
    private ControllerFrame mParent;
    private Action mCloseAction;
    private Action mSaveAction;
    private Action mClearAction;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JButton mSaveButton;
    private JButton mClearButton;
    private JButton mCloseButton;
    private JMenuBar mMenuBar;

    private ResourceBundle mBundle;

    /**
     * @param parent
     *        the main window, whose shared actions are used in the menus
     */
    public ClockFrame(ControllerFrame parent, ThemedImage []severityIcons, ControllerApplication application, IRouterController routerController,
            IConmonController conmonController) {
        
        super(application);
        mParent = parent;
        ThemeObserver.attach(this);

        // The actions must exist before initMenus adds the close action to the File menu and
        // before the buttons are built from them.
        initLocalActions();
        initMenus();
        // Also binds the main window's exit action as a keyboard action of this frame.
        registerKeyBoardAction(mParent.getExitAction());
        mEventsPane = new ClockMonitoringView(severityIcons, application, this);
        // This frame is passed as the parent, so the drift pane's dialogs and PNG capture work on
        // this window.
        mDriftPane = new ClockDriftPane(application, routerController, conmonController, this);

        // Setup buttons panel
        mSaveButton = new JButton(mSaveAction);
        // A plain Color with the RGB of the table background; updateThemeDesign repeats this for
        // each button when the theme changes.
        mSaveButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        
        mClearButton = new JButton(mClearAction);
        mClearButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        
        mCloseButton = new JButton(mCloseAction);
        mCloseButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        
        // All three buttons share one preferred size of 128 by 32 pixels.
        Dimension buttonSize = new Dimension(128, 32);
        mSaveButton.setPreferredSize(buttonSize);
        mClearButton.setPreferredSize(buttonSize);
        mCloseButton.setPreferredSize(buttonSize);
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(24);
        JPanel buttonsPanel = new JPanel(flowLayout);
        buttonsPanel.add(mSaveButton);
        buttonsPanel.add(mClearButton);
        buttonsPanel.add(mCloseButton);
        buttonsPanel.setBorder(new EmptyBorder(20, 65, 15, 65));
        
        mTabs = ControllerUtils.createTabbedPane();
        mEventsPane.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("GridBorder")));
        mDriftPane.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("GridBorder")), new EmptyBorder(40, 8, 0, 15)));
        // Tab titles start empty and are filled by updateUI. The add order fixes the indexes used
        // by SaveAction, ClearAction and updateUI.
        ControllerUtils.addTab(mTabs, "", mEventsPane);
        ControllerUtils.addTab(mTabs, "", mDriftPane);
        getContentPane().add(mTabs, 		BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    }

    private void initLocalActions() {
        mCloseAction = new CloseAction();
        mSaveAction = new SaveAction();
        mClearAction = new ClearAction();
    }

    /**
     * Reads mParent's shared actions, so mParent must be assigned before this runs. The debug flag
     * is checked only here, so the system info item reflects the config at construction time.
     */
    private void initMenus() {
        fileMenu = new JMenu();
        fileMenu.setMnemonic(KeyEvent.VK_F);
        helpMenu = new JMenu();
        helpMenu.setMnemonic(KeyEvent.VK_H);
        fileMenu.add(mCloseAction);
        helpMenu.add(mParent.getAboutAction());
        if (getApplication().getControllerConfig().isDebugGuiPanes())
            helpMenu.add(mParent.getSystemInfoAction()); // Only shown when debug GUI panes are enabled.
        helpMenu.add(mParent.getLicenseAction());
        helpMenu.add(mParent.getOnlineHelpAction());
        helpMenu.add(mParent.getOfflineHelpAction());
        
        mMenuBar = new JMenuBar();
        mMenuBar.add(fileMenu);
        mMenuBar.add(helpMenu);
        mMenuBar.setBorder(createMenuBorder());
        setJMenuBar(mMenuBar);
    }

    /**
     * With a model, the device list is set before the histogram store. With null, the drift pane
     * first leaves its old histogram store and then clears its device list.
     */
    public void setModel(IControllerModel model) {
        if (model != null) {
            mDriftPane.setDevices(model.getUnfilteredDevices());
            mDriftPane.setDevicesHistograms(model.getDevicesHistograms());
        } else {
            mDriftPane.setDevicesHistograms(null);
            mDriftPane.setDevices(null);
        }
    }
    
    /**
     * One-pixel top and bottom lines in the theme's custom border colour, over 5-pixel padding on
     * the top, left and bottom. It is rebuilt on each theme change so the colour is read again.
     */
    public Border createMenuBorder() {
        Border matteBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("CustomBorderColor"));
        Border emptyBorder = new EmptyBorder(5, 5, 5, 0);
        return new CompoundBorder(matteBorder, emptyBorder);
    }
    
    /**
     * Saves the selected tab's pane; a selected index matching neither constant does nothing.
     */
    private class SaveAction extends AbstractAction implements ILocalisable {
        private static final long serialVersionUID = 1L;

        /** Constructor. */
        public SaveAction() {
        }

        /***
         * Called when the save button is clicked.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (mTabs.getSelectedIndex() == TAB_INDEX_LOGS)
                mEventsPane.save();
            else if (mTabs.getSelectedIndex() == TAB_INDEX_HISTORY)
                mDriftPane.save();
        }

        /** Implements @link{ILocalisable}.
         * @param bundle
         *            The resource bundle for localization */
        @Override
        public void localise(ResourceBundle bundle) {
            // The key splices the lower-cased action word between a fixed prefix and suffix, so
            // Save reads "clockFrame.modal.main.bottom.actions.save.action.tooltip.title".
            // ClearAction and CloseAction use the same pattern.
            putValue(SHORT_DESCRIPTION, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Save".toLowerCase().trim() + ".action.tooltip.title"));
            putValue(NAME, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Save".toLowerCase().trim() + ".action.name.title"));
        }
    }

    /**
     * Same tab dispatch as SaveAction, but to each pane's clear; the drift pane's clear asks for
     * confirmation first.
     */
    private class ClearAction extends AbstractAction implements ILocalisable {

        private static final long serialVersionUID = 1L;
        /** Constructor. */
        public ClearAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (mTabs.getSelectedIndex() == TAB_INDEX_LOGS)
                mEventsPane.clear();
            else if (mTabs.getSelectedIndex() == TAB_INDEX_HISTORY)
                mDriftPane.clear();
        }

        @Override
        public void localise(ResourceBundle bundle) {
            putValue(SHORT_DESCRIPTION, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Clear".toLowerCase().trim() + ".action.tooltip.title"));
            putValue(NAME, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Clear".toLowerCase().trim() + ".action.name.title"));
        }
    }

    /**
     * Only hides the frame, so the frame and its panes are kept for the next time it is shown.
     */
    private class CloseAction extends AbstractAction implements ILocalisable {

        private static final long serialVersionUID = 1L;

        public CloseAction() {
            // getApplication belongs to the enclosing frame and is usable because
            // super(application) runs before initLocalActions creates this action.
            ControllerApplication application = getApplication();
            IPlatform platform = application.getPlatform();
            // Setup menu accelerators.
            putValue(MNEMONIC_KEY, KeyEvent.VK_C);
            // Platform type 1 gets W with DefaultShortcutKeyMask; every other platform gets
            // Ctrl+F4.
            if (platform.getPlatformType() == 1) {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, DefaultShortcutKeyMask));
            } else {
                putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK));
            }
        }

        /** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }

        /** Implements @link{ILocalisable}.
         * @param bundle
         *            The resource bundle for localization */
        @Override
        public void localise(ResourceBundle bundle) {
            putValue(SHORT_DESCRIPTION, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Close".toLowerCase().trim() + ".action.tooltip.title"));
            putValue(NAME, ResourceBundleUtils
                    .getString(bundle, "clockFrame.modal.main.bottom.actions." + "Close".toLowerCase().trim() + ".action.name.title"));
        }
    }
    
    /**
     * Runs only from localise with a non-null mBundle. Tab titles are set by position 0 and 1,
     * matching the add order. The casts hold because initLocalActions always creates these exact
     * classes.
     */
    private void updateUI() {

        setTitle(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.panel.title"));

        fileMenu.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.top.menu.file.tab.title"));
        helpMenu.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.top.menu.help.tab.title"));
        mTabs.setTitleAt(0, ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.top.topbar.log.tab.title"));
        mTabs.setTitleAt(1, ResourceBundleUtils.getString(mBundle, "clockFrame.modal.main.top.topbar.history.tab.title"));

        ((SaveAction) mSaveAction).localise(mBundle);
        ((ClearAction) mClearAction).localise(mBundle);
        ((CloseAction) mCloseAction).localise(mBundle);
        mDriftPane.localise(mBundle);
        mEventsPane.localise(mBundle);

    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored, so the existing text stays.
        if (bundle != null) {
            mBundle = bundle;
            updateUI();
        }
    }

    // Executed when theme is changed; refreshes the theme-specific borders
    // and button colours
    @Override
    public void updateThemeDesign() {
        
        // Rebuilds every theme-dependent border and colour: the menu border, the drift pane's own
        // theme, the button backgrounds and both tab borders. The drift pane keeps its 40, 8, 0,
        // 15 inner padding.
        mMenuBar.setBorder(createMenuBorder());
        
        mDriftPane.updateThemeDesign();
        mSaveButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        mClearButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        mCloseButton.setBackground(new Color(UIManager.getColor("Table.background").getRGB()));
        mEventsPane.setBorder(new MatteBorder(1, 0, 0, 0, new Color(UIManager.getColor("GridBorder").getRGB())));
        mDriftPane.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, new Color(UIManager.getColor("GridBorder").getRGB())), new EmptyBorder(40, 8, 0, 15)));
    }
}
