/*
 * Builds and runs the main application window: a menu bar, a toolbar, a tabbed set of device
 * views, a filter pane on the left and a status bar, all bound to one controller model. The
 * constructor wires these in a fixed order (actions, menus, toolbar, views, tabs, filter pane,
 * model binding through init, then localisation), and setLogic must be called before any action
 * that reaches the logic object runs. Language changes are pushed through a shared list of
 * localisable elements that localise walks, and theme changes walk a parallel list of icon
 * changers. Configuration and domain-handler notifications arrive through update and are mirrored
 * into the toggle actions and enabled states. Preset save and load, external SDP documents that
 * are re-advertised whenever their list changes, firmware and counterfeit monitoring, and the
 * domain and enrolment dialogs are all driven from this frame.
 */
package com.quavetor.gui.controller;

import com.quavetor.SparkleAutoUpdate;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.cmm.ICmmController;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.controller.ControllerFilters;
import com.quavetor.controller.CounterfeitDetectionDatabase;
import com.quavetor.controller.CounterfeitDetectionDatabaseListener;
import com.quavetor.controller.CounterfeitDetectionDevices;
import com.quavetor.controller.DanteUpdaterFirmwareDatabase;
import com.quavetor.controller.DdhController;
import com.quavetor.controller.DeviceIdentity;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.controller.IControllerModel;
import com.quavetor.controller.IDanteControllerVersion;
import com.quavetor.controller.LogicModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.controller.logic.DomainConfigurationManager;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IAutoUpdateManager;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.VirtualDevices;
import com.quavetor.dante.controller.SdpDocumentDialog;
import com.quavetor.exception.QuavetorException;
import com.quavetor.filter.FilterChangeListener;
import com.quavetor.filter.FilterChangedEvent;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.gui.aes67.AES67FlowInfoVIew;
import com.quavetor.gui.app.AbstractToggleAction;
import com.quavetor.gui.app.SingleErrorQueue;
import com.quavetor.gui.app.ToggleAction;
import com.quavetor.gui.cmm.CmmConfigDialog;
import com.quavetor.gui.conmon.DevicesClockingView;
import com.quavetor.gui.conmon.DevicesConfigView;
import com.quavetor.gui.dante.DevicesNetworkView;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.dante.MapFilteredDevicesPane;
import com.quavetor.gui.debug.AdvertDebugPane;
import com.quavetor.gui.debug.ConmonDebugPane;
import com.quavetor.gui.debug.FlowConnectionsDebugPane;
import com.quavetor.gui.debug.FlowListDebugPane;
import com.quavetor.gui.debug.GraphQlDebugPane;
import com.quavetor.gui.debug.ThreadingDebugPane;
import com.quavetor.gui.domainLogin.DomainHandlerFrame;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfacePane;
import com.quavetor.gui.presets.PresetApplyDialog;
import com.quavetor.gui.presets.PresetApplyProgressDialog;
import com.quavetor.gui.presets.PresetSaveDialog;
import com.quavetor.gui.router.RouterDevicesGridModel;
import com.quavetor.gui.router.RouterDevicesGridView;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.AboutDialog;
import com.quavetor.gui.util.BasicListModel;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.RtfDialog;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.gui.util.TabNotifier;
import com.quavetor.gui.util.ToolbarButton;
import com.quavetor.gui.util.ToolbarToggleButton;
import com.quavetor.model.json.JsonNull;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.NetworkInterface;
import com.quavetor.platform.IPlatform;
import com.quavetor.presets.DefaultPresetApplier;
import com.quavetor.presets.IPresetConstants;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.NetworkPresetMapping;
import com.quavetor.presets.PresetUtils;
import com.quavetor.presets.legacy.LegacyNetworkPreset;
import com.quavetor.presets.legacy.LegacyPresetFileHandler;
import com.quavetor.presets.legacy.LegacyUtils;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.ConfigurationTracker;
import com.quavetor.sdp.SdpDocument;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.CarriageReturnFilterOutputStream;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Besides being the window, the frame is the observer behind update for configuration and
 * domain-handler changes, the tab listener behind stateChanged, the window listener whose close
 * request goes to the application's exit path, and the theme listener behind updateThemeDesign.
 * Code elsewhere gets its shared actions through the getters near the end.
 */
public class ControllerFrame extends MenuFrame
		implements
			WindowListener,
			IControllerConstants,
			Log.ISource,
			IObserver,
			ChangeListener,
			ILocalisable,
			ThemeDesignUpdater
{
	//======================================================================
	// Constants

	private static final long serialVersionUID = 1L;

	/**
	 * Keys under which each language, theme and UI-scale option action keeps its code in its own
	 * Action value map. The update*MenuItemStates methods compare those stored values with the
	 * current setting to decide which radio item is checked.
	 */
	private final static String LANGUAGE_CODE = "i18n.lang.code";
	private final static String THEME_CODE = "theme";
	private final static String UISCALE_CODE = "uiScale";

	// Tab indices
	public final static int TAB_ROUTING = 0;
	public final static int TAB_DEVICES = 1;
	public final static int TAB_DEVICES_CLOCKING = 2;
	public final static int TAB_DEVICES_NETWORK = 3;
	public final static int TAB_EVENTS = 4;

	//======================================================================
	// Instance Variables

	private ControllerLogic mLogic;
	/**
	 * Every element that must follow language changes. localise walks this list in insertion
	 * order. Short-lived dialogs are added while they are shown and removed afterwards, so the
	 * list does not keep them alive or localise them after they are gone.
	 */
	private List<ILocalisable> mLocalisedElements = new LinkedList<ILocalisable>();
	private RouterDevicesGridView mGridView;
	private DevicesConfigView mConfigView;
	private AES67FlowInfoVIew mAes67FlowInfoView;
	private DevicesClockingView mClockingView;
	private DevicesNetworkView mNetworkView;
	private NotificationsView mNotificationsView;
	/**
	 * Separate window for clock monitoring, opened by showClockMonitoring and enabled or disabled
	 * along with this frame in setEnabled.
	 */
	private ClockFrame mClockFrame;

	/**
	 * Debug panes stay null unless the debug GUI panes flag is set; the advert and conmon panes
	 * also appear when their own start flags are set. Every use in init and closeFrame checks for
	 * null first.
	 */
	private MapFilteredDevicesPane mDeviceTypeDebugPane;
	private DevicesDebugPane mDevicesDebugPane;
	private LogicDebugPane mLogicDebugPane;
	private MultiClockingDebugPane mClockingDebugPane;
	private ThreadingDebugPane mThreadingDebugPane;
	private AdvertDebugPane mAdvertDebugPane;
	private ConmonDebugPane mConmonDebugPane;

	private JTabbedPane mTabs;
	private ControllerStatusBar mStatusBar;
	private ConfigurationTracker mConfigTracker;
	/**
	 * Final, so the constructor must assign it exactly once; it is built after the configuration
	 * tracker and before createFilterPane, which hands it to the filter dialog.
	 */
	private final ControllerFilters mControllerFilters;
	private ControllerFilterDialog mFilterDialog;
	private MultiGrandmasterLabel mGrandmasterLabel;
	private CmmConfigDialog mCmmConfigDialog;
	/**
	 * Left-hand filter pane; its visibility follows the configuration's show-filters flag, both at
	 * creation and in update.
	 */
	private Component mFilterPane;
	/**
	 * The first two flags record the two filter sources separately; mAnythingFiltered holds their
	 * OR from the last event so the title is rebuilt only when that OR flips.
	 */
	private boolean mDevicesFiltered = false;
	private boolean mGridFiltered = false;
	private boolean mAnythingFiltered = false;

	private DomainSelectionPanel mDomainSelectionPanel;
	/**
	 * Dialogs created on first use. The enrolment and SDP dialogs are set back to null when they
	 * close or are disposed, so the next request builds a fresh one.
	 */
	private DomainHandlerFrame mDomainHandlerDialog = null;
	private EnrolmentConfigDialog mEnrolConfigDialog = null;
	private SdpDocumentDialog mSdpDocumentDialog = null;

	/**
	 * External SDP documents. List listeners added in the constructor re-advertise the sessions
	 * and persist the list whenever it changes.
	 */
	private BasicListModel<SdpDocument> mSdpDocuments = null;

	private UpdaterProcess mUpdaterProcess;
	/**
	 * Names of devices for which the firmware database reports an update. Only its transitions
	 * between empty and non-empty change the updater action's state.
	 */
	private List<String> mOldFirmwareDevices;
	private DanteUpdaterFirmwareDatabase mDanteUpdaterFirmwareDatabase;
	private CounterfeitDetectionDatabase mCounterfeitDetectionDatabase;

	private CounterfeitDetectionHandler mCounterfeitDetectionHandler;
	private ActivatorProcess mActivatorProcess;

	private FilterChangeListener mFilterChangeListener = new FilterChangeListener() {
		@Override
		public void filterChanged(FilterChangedEvent event) {

			// Shared by the filtered device list and the routing grid model; each event refreshes
			// only the flag for its own source and then recomputes the combined state.
			boolean changed = false;
			boolean newVal = false;

			final Object source = event.getSource();
			if (source instanceof FilteredDevices) {
				FilteredDevices devices = (FilteredDevices) event.getSource();
				// The device list counts as filtered whenever any filter object is set, whatever
				// that filter matches.
				mDevicesFiltered = (devices.getFilter() != null);
			} else if (source instanceof RouterDevicesGridModel) {
				RouterDevicesGridModel gridModel = (RouterDevicesGridModel) source;
				// The grid counts as filtered when either of its two filter strings, indexes 0 and
				// 1, is non-empty. Null and the empty string both mean no filter on that side.
				String txFilterString = gridModel.getFilterString(0);
				String rxFilterString = gridModel.getFilterString(1);

				boolean txNotFiltered = "".equals(txFilterString)
						|| txFilterString == null;
				boolean rxNotFiltered = "".equals(rxFilterString)
						|| rxFilterString == null;
				mGridFiltered = !(txNotFiltered && rxNotFiltered);
			}

			// Example: with nothing filtered, setting a device filter makes newVal true while
			// mAnythingFiltered was false, so the title is rebuilt with the filtered suffix.
			// Typing a grid filter afterwards leaves newVal true, so no rebuild happens.
			newVal = mDevicesFiltered || mGridFiltered;
			changed = (newVal != mAnythingFiltered);
			mAnythingFiltered = newVal;
			if (changed) {
				updateTitle(mBundle);
			}
		}
	};

	/**
	 * Controller model passed to the constructor; nearly every view, dialog and action reads
	 * devices, domain handler or CMM clients from it.
	 */
	private IControllerModel mModel;

	//======================================================================
	// Actions

	private LoadPresetAction mLoadPresetAction;
	private SavePresetAction mSavePresetAction;
	private ExportDevicesAction mExportDevicesAction;
	private ExitAction mExitAction;
	private RefreshAction mRefreshAction;
	private DeviceViewAction mDeviceViewAction;
	private ToggleChannelGroupsAction mToggleChannelGroupsAction;
	private UpdaterAction mUpdaterAction;
	private InfieldAction mInfieldAction;
	private DomainConfigAction mDomainConfigAction;
	private EnrolConfigAction mEnrolConfigAction;
	private ToggleHiddenDevicesAction mToggleHiddenDevicesAction;
	private ToggleSwapGridViewAxesAction mToggleSwapGridViewAxesAction;
	private AboutAction mAboutAction;

	private SystemInfoAction mSystemInfoAction;
	private ShowLicenseAction mLicenseAction;
	private UpdateAction mUpdateAction;
	private AnalyticsAction mAnalyticsAction;
	private BetaProgramAction mBetaProgramAction;
	private FeedbackAction mFeedbackAction;
	private OnlineHelpAction mOnlineHelpAction;
	private OfflineHelpAction mOfflineHelpAction;
	private ToggleFilterPaneAction mToggleFilterPaneAction;
	private SelectInterfaceAction mSelectInterfaceAction;

	private ExternalSdpAction mExternalSdpAction;

	private ToggleClockMonitoringAction mToggleClockMonitoringAction;
	private TogglePrivateEncodingsAction mTogglePrivateEncodingsAction;
	private LogoutAction mLogoutAction;

	private FlowConnectionsDebugPane mFlowConnectionsDebugPane;
	private FlowListDebugPane mFlowListDebugPane;
	private GraphQlDebugPane mGraphQlDebugPane;

	/**
	 * Null unless the configuration asks for auto-update and the manager builds without error.
	 * UpdateAction and its Help menu item exist only when this is non-null on platform type 0.
	 */
	private IAutoUpdateManager mAutoUpdateManager;
	private ISwingDevicesController mDevicesController;

	// MENU: All themes & Languages options
	// Store references to actions for state management
	private List<ToggleAction> mLanguageActions = new ArrayList<>();
	private List<ThemeOptionAction> mThemeActions = new ArrayList<>();
	private List<UiScaleOptionAction> mUiScaleActions = new ArrayList<>();
	private ArrayList<ThemeIconsChanger> mIconsActions = new ArrayList<>();
	private ControllerConfig mControllerConfig;
	private JMenu mFileMenu;
	private JMenu mDevicesMenu;
	private JMenu mViewMenu;
	private JMenu mHelpMenu;
	private JMenu mLanguageMenu;
	private JMenu mThemeMenu;
	private JMenu mUiScaleMenu;
	private JMenuBar mMenuBar;
	private JToolBar mToolBar;

	/**
	 * Current resource bundle. It is changed only by localise, which compares by reference, so
	 * passing the same bundle instance again does nothing.
	 */
	ResourceBundle mBundle; // Current Resource Bundle

	private DdhController mDdhController;
	private IGraphQlModel mGraphQlModel;

	private JComponent mFilterPanel;

	/**
	 * Default logo, reapplied to the filter dialog's icon each time a theme option is chosen.
	 */
	ThemedImage icon = getApplication().getImageLibrary()
			.getImage("LOGO_DANTE_110"); // default icon

	private ReconnectionDialog mReconnectDialog;

	/**
	 * Errors reach the user through this queue. The handler shows the error on this frame and runs
	 * the queue's callback once showError returns.
	 */
	private SingleErrorQueue mInterfaceErrorQueue = new SingleErrorQueue(
			(error, callback) -> {
				getApplication().getDialogs().showError(this, error);
				callback.run();
			});

	/**
	 * Logic model from the constructor; source of the GraphQL model, the conmon client and the
	 * device discoverers.
	 */
	private LogicModel mLogicModel;

	//======================================================================
	// Action Handling Methods

	private void initLocalActions() {
		// Creates every action used by the menus, toolbar and key bindings. It must run after
		// mAutoUpdateManager, mControllerConfig and mDevicesController are set, because several
		// constructors read them, and before initMenus, which adds these actions to menus.
		ControllerApplication application = getApplication();
		IPlatform platform = application.getPlatform();

		mLoadPresetAction = new LoadPresetAction();
		mSavePresetAction = new SavePresetAction();
		mExportDevicesAction = new ExportDevicesAction();
		mExitAction = new ExitAction();
		mRefreshAction = new RefreshAction();
		mDeviceViewAction = new DeviceViewAction();
		mToggleChannelGroupsAction = new ToggleChannelGroupsAction();
		mUpdaterAction = new UpdaterAction();
		mInfieldAction = new InfieldAction();
		mDomainConfigAction = new DomainConfigAction();
		mEnrolConfigAction = new EnrolConfigAction();
		mToggleHiddenDevicesAction = new ToggleHiddenDevicesAction();
		mToggleSwapGridViewAxesAction = new ToggleSwapGridViewAxesAction();
		mAboutAction = new AboutAction();

		mSystemInfoAction = new SystemInfoAction();
		mLicenseAction = new ShowLicenseAction();

		// The update action exists only on platform type 0 with an auto-update manager; otherwise
		// the field stays null and initMenus leaves it out of the Help menu.
		if ((platform.getPlatformType() == 0)
				&& (mAutoUpdateManager != null)) {
			mUpdateAction = new UpdateAction();
		}
		mAnalyticsAction = new AnalyticsAction();
		mBetaProgramAction = new BetaProgramAction();
		mFeedbackAction = new FeedbackAction();
		mOnlineHelpAction = new OnlineHelpAction();
		mOfflineHelpAction = new OfflineHelpAction();
		mToggleFilterPaneAction = new ToggleFilterPaneAction();
		mSelectInterfaceAction = new SelectInterfaceAction();

		mExternalSdpAction = new ExternalSdpAction();

		mToggleClockMonitoringAction = new ToggleClockMonitoringAction();
		mTogglePrivateEncodingsAction = new TogglePrivateEncodingsAction();
		mLogoutAction = new LogoutAction();

		// The Auto entry stores a null language code, so it is the checked item when the
		// configuration reports no language, since SafeEquals treats two nulls as equal.
		mLanguageActions.add(new LanguageOptionAction("Auto", null));
		for (String languageCode : ControllerConfig.SUPPORTED_LANGUAGES) {
			mLanguageActions.add(new LanguageOptionAction(languageCode));
		}

		// The auto theme likewise stores null as its code; the lower-cased name only forms the
		// localisation key, for example a theme "Dark" would read "menu.theme.options.dark".
		mThemeActions.add(
				new ThemeOptionAction(null, "auto"));
		for (String theme : ControllerConfig.SUPPORTED_THEMES) {
			mThemeActions.add(
					new ThemeOptionAction(theme, theme.toLowerCase()));
		}

		// The UI-scale options keep their value as given and use the lower-cased form only for the
		// localisation key.
		for (String uiSCale : ControllerConfig.SUPPORTED_UISCALES) {
			mUiScaleActions.add(
					new UiScaleOptionAction(uiSCale, uiSCale.toLowerCase()));
		}
	}

	private void initMenus() {

		// Create menu list
		mFileMenu = new JMenu();
		mDevicesMenu = new JMenu();
		mViewMenu = new JMenu();
		mHelpMenu = new JMenu();

		// Add localisation handlers to menus
		mLocalisedElements.add((bundle) -> {
			// Runs on every localise call. Each menu's text is read again, and an optional
			// mnemonic string such as "F" is turned into a key code through
			// KeyStroke.getKeyStroke.
			String mnemonicKey = null;

			mFileMenu.setText(
					ResourceBundleUtils.getString(bundle, "menu.file.text"));
			mnemonicKey = ResourceBundleUtils.getString(bundle,
					"menu.file.mnemonic", null);
			mFileMenu.setMnemonic(mnemonicKey != null
					? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null);

			mViewMenu.setText(
					ResourceBundleUtils.getString(bundle, "menu.view.text"));
			mnemonicKey = ResourceBundleUtils.getString(bundle,
					"menu.view.mnemonic", null);
			mViewMenu.setMnemonic(mnemonicKey != null
					? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null);

			mDevicesMenu.setText(ResourceBundleUtils.getString(bundle,
					"menu.devices.text"));
			mnemonicKey = ResourceBundleUtils.getString(bundle,
					"menu.devices.mnemonic", null);
			mDevicesMenu.setMnemonic(mnemonicKey != null
					? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null);

			mHelpMenu.setText(
					ResourceBundleUtils.getString(bundle, "menu.help.text"));
			mnemonicKey = ResourceBundleUtils.getString(bundle,
					"menu.help.mnemonic", null);
			mHelpMenu.setMnemonic(mnemonicKey != null
					? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null);
		});

		// Populate file menu actions
		mFileMenu.add(mLoadPresetAction);
		mFileMenu.add(mSavePresetAction);
		mFileMenu.add(mSelectInterfaceAction);
		mFileMenu.add(mExternalSdpAction);

		// Export of the device list is offered only when debug GUI panes are enabled; the action
		// object exists either way.
		if (mControllerConfig.isDebugGuiPanes()) {
			mFileMenu.add(mExportDevicesAction);
		}

		mFileMenu.add(mExitAction);

		// Populate devices menu actions
		mDevicesMenu.add(mRefreshAction);
		// A JCheckBoxMenuItem built on a toggle action follows the action's selected state, so the
		// menu tick changes whenever the action's setSelected is called from update.
		mDevicesMenu.add(new JCheckBoxMenuItem(mToggleClockMonitoringAction));
		mDevicesMenu.add(mEnrolConfigAction);
		JMenuItem deviceViewMenu = new JMenuItem(mDeviceViewAction);
		deviceViewMenu.setName("DeviceView");
		mDevicesMenu.add(deviceViewMenu);

		// Populate view menu actions
		mViewMenu.add(mUpdaterAction);
		mViewMenu.add(mInfieldAction);
		mViewMenu.add(mDomainConfigAction);

		// MENU: Build language submenu with radio buttons
		mLanguageMenu = new JMenu();
		// The ButtonGroup makes the language items mutually exclusive, so choosing one unticks the
		// rest; the theme and UI-scale menus below do the same.
		ButtonGroup languageButtons = new ButtonGroup();
		for (Action languageAction : mLanguageActions) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(languageAction);
			languageButtons.add(menuItem);
			mLanguageMenu.add(menuItem);
		}
		mViewMenu.add(mLanguageMenu);

		// MENU: Build Theme options
		mThemeMenu = new JMenu();
		ButtonGroup themeButtons = new ButtonGroup();
		// To add all the theme options in list within themeAction list
		for (Action themeAction : mThemeActions) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(themeAction);
			themeButtons.add(menuItem);
			mThemeMenu.add(menuItem);
		}
		mViewMenu.add(mThemeMenu);

		// MENU: Build UIScale options
		mUiScaleMenu = new JMenu();
		ButtonGroup uiScaleButtons = new ButtonGroup();

		for (Action action : mUiScaleActions) {
			JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(action);
			uiScaleButtons.add(menuItem);
			mUiScaleMenu.add(menuItem);
		}
		mViewMenu.add(mUiScaleMenu);

		mViewMenu.add(new JCheckBoxMenuItem(mToggleFilterPaneAction));
		mViewMenu.add(new JCheckBoxMenuItem(mToggleChannelGroupsAction));
		mViewMenu.add(new JCheckBoxMenuItem(mToggleHiddenDevicesAction));
		mViewMenu.add(new JCheckBoxMenuItem(mToggleSwapGridViewAxesAction));

		// Populate help menu actions
		mHelpMenu.add(mAboutAction);
		if (mControllerConfig.isDebugGuiPanes()) {
			mHelpMenu.add(mSystemInfoAction);
		}
		mHelpMenu.add(mLicenseAction);
		if (mUpdateAction != null) {
			mHelpMenu.add(mUpdateAction);
		}
		mHelpMenu.add(mAnalyticsAction);
		mHelpMenu.add(mBetaProgramAction);
		mHelpMenu.add(mFeedbackAction);
		mHelpMenu.add(mOnlineHelpAction);
		mHelpMenu.add(mOfflineHelpAction);

		//---------------------
		mMenuBar = new JMenuBar();
		mMenuBar.add(mFileMenu);
		mMenuBar.add(mDevicesMenu);
		mMenuBar.add(mViewMenu);
		mMenuBar.add(mHelpMenu);

		// Ensure menu items reflect the persisted configs
		updateLanguageMenuItemStates();
		updateThemeMenuItemStates();
		// The UI-scale state comes from a JVM system property rather than the configuration,
		// unlike language and theme.
		updateUiScaleThemeMenuItemStates();

		// The same border is built again in updateThemeDesign so its colour follows a theme
		// change.
		mMenuBar.setBorder(createMenuBorder());

		// Installs the finished bar; menus are not added to it anywhere else.
		setJMenuBar(mMenuBar);
	}

	/**
	 * Draws a 1-pixel line along the top in the theme's CustomBorderColor, padded 5 pixels top,
	 * left and bottom and 0 on the right. A new border is returned on each call, so the current
	 * UIManager colour is read every time.
	 */
	public Border createMenuBorder() {
		Border matteBorder = BorderFactory.createMatteBorder(1, 0, 0, 0,
				UIManager.getColor("CustomBorderColor"));
		Border emptyBorder = new EmptyBorder(5, 5, 5, 0);

		return new CompoundBorder(matteBorder, emptyBorder);
	}

	private void initToolBar() {
		// Create toolbar with GroupLayout
		mToolBar = new JToolBar() {

			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// Only the height is pinned to 52 pixels; the width still comes from the layout,
				// so adding buttons widens the toolbar without making it taller.
				Dimension size = super.getPreferredSize();
				size.height = 52;
				return size;
			}
		};
		mToolBar.setOrientation(SwingConstants.HORIZONTAL);

		// The grandmaster label and the domain selection panel are placed in this layout, so both
		// must exist before initToolBar runs, which the constructor ensures.
		GroupLayout layout = new GroupLayout(mToolBar);
		mToolBar.setLayout(layout);
		mToolBar.setFloatable(false);
		mToolBar.setBorder(new MatteBorder(1, 0, 1, 0,
				UIManager.getColor("CustomBorderColor")));

		//Create Toolbar Buttons
		JComponent toggleFilterButton = prepareToolbarButton(
				new ToolbarToggleButton(mToggleFilterPaneAction));
		JComponent refreshButton = prepareToolbarButton(
				new ToolbarButton(mRefreshAction));
		JComponent loadPresetButton = prepareToolbarButton(
				new ToolbarButton(mLoadPresetAction));
		JComponent savePresetButton = prepareToolbarButton(
				new ToolbarButton(mSavePresetAction));
		JComponent selectInterfaceButton = prepareToolbarButton(
				new ToolbarButton(mSelectInterfaceAction));
		JComponent toggleClockButton = prepareToolbarButton(
				new ToolbarToggleButton(mToggleClockMonitoringAction));
		JComponent toggleChannelGroupsButton = prepareToolbarButton(
				new ToolbarToggleButton(mToggleChannelGroupsAction));
		JComponent updaterButton = prepareToolbarButton(
				new ToolbarButton(mUpdaterAction));
		JComponent infieldButton = prepareToolbarButton(
				new ToolbarButton(mInfieldAction));
		JComponent domainConfigButton = prepareToolbarButton(
				new ToolbarButton(mDomainConfigAction));
		JComponent onlineHelpButton = prepareToolbarButton(
				new ToolbarButton(mOnlineHelpAction));

		// Automatic gaps are off so that only the explicit 24-pixel margins and preferred gaps
		// below decide spacing.
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(false);

		// Left to right: a 24-pixel margin, ten buttons with related gaps, then the grandmaster
		// label between two unrelated gaps that may grow to Short.MAX_VALUE, then the domain panel
		// and the help button, then a 24-pixel margin. The growing gaps push the domain panel and
		// help button to the right edge.
		layout.setHorizontalGroup(
				layout.createSequentialGroup().addGap(24)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(toggleFilterButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(refreshButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(loadPresetButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(savePresetButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(selectInterfaceButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(toggleClockButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(toggleChannelGroupsButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(updaterButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(infieldButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(domainConfigButton)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mGrandmasterLabel,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mDomainSelectionPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(onlineHelpButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGap(24));

		// Vertical layout
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addGroup(
						layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
										.addComponent(toggleFilterButton)
										.addComponent(refreshButton)
										.addComponent(loadPresetButton)
										.addComponent(savePresetButton)
										.addComponent(selectInterfaceButton)
										.addComponent(toggleClockButton)
										.addComponent(toggleChannelGroupsButton)
										.addComponent(updaterButton)
										.addComponent(infieldButton)
										.addComponent(domainConfigButton)
										.addComponent(onlineHelpButton))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(
						layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(mGrandmasterLabel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(
						layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(mDomainSelectionPanel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// Set sizes/alignments
		layout.linkSize(SwingConstants.HORIZONTAL,
				new Component[]{toggleFilterButton, refreshButton,
						loadPresetButton, savePresetButton, selectInterfaceButton,
						toggleClockButton, toggleChannelGroupsButton, updaterButton,
						infieldButton, domainConfigButton, onlineHelpButton});

		// With the horizontal link above, all eleven toolbar buttons take the size of the largest
		// preferred width and height among them, so icon differences do not produce uneven
		// buttons.
		layout.linkSize(SwingConstants.VERTICAL,
				new Component[]{toggleFilterButton, refreshButton,
						loadPresetButton, savePresetButton, selectInterfaceButton,
						toggleClockButton, toggleChannelGroupsButton, updaterButton,
						infieldButton, domainConfigButton, onlineHelpButton});

		// The toolbar goes to the NORTH slot, so the menu bar stays above it and the tabs take the
		// centre.
		getContentPane().add(mToolBar, BorderLayout.NORTH);
	}

	//======================================================================
	// Setup
	public ControllerFrame(ControllerApplication application,
			IRouterController routerController, IConmonController conmonController,
			ISwingDevicesController devicesController, LogicModel logicModel,
			IDantePolls polls, ILatencyScheme latencyScheme,
			DdhController ddhController, IControllerModel controllerModel,
			ThemedImage[] mSeverityIcons) {
		// The steps that follow depend on one another: the configuration and devices controller
		// are read by initLocalActions, actions must exist before menus, the toolbar needs the
		// domain panel and grandmaster label, init needs every view and the filter dialog, and
		// localisation runs last so every registered element receives the bundle.
		super(application);

		mDdhController = ddhController;
		// The domain controller is the first localisable element, so it is localised before the
		// menus on each language change.
		mLocalisedElements.add(mDdhController);

		mControllerConfig = application.getControllerConfig();
		mDevicesController = devicesController;

		// If the auto-update manager cannot be created, the exception is printed and logged and
		// the manager stays null, which removes the update action from the Help menu.
		if (mControllerConfig.isUseSparkle()) {
			try {
				mAutoUpdateManager = new SparkleAutoUpdate(
						application.getPackageVersion(),
						mControllerConfig.getSparkleAppcast());
			} catch (QuavetorException e) {
				e.printStackTrace();
				getApplication().getDebugLog().logThrowable(Log.NOTICE, this,
						"Load Sparkle: caught QuavetorException while loading sparkle",
						e);
			}
		}

		mLogicModel = logicModel;
		// Read once here; the GraphQL debug pane and the enrolment dialog get this same instance
		// later.
		mGraphQlModel = mLogicModel.getGraphQlModel();

		mModel = controllerModel;

		// register for theme changes
		ThemeObserver.attach(this);

		// Initialize actions
		initLocalActions();
		// Menu construction also calls the update*MenuItemStates methods, which read
		// mControllerConfig set above, so the radio ticks match the saved settings from the start.
		initMenus();
		// The private-encodings toggle is in no menu or toolbar; this binding makes it reachable
		// only through its Ctrl+Shift+H accelerator.
		registerKeyBoardAction(mTogglePrivateEncodingsAction);

		// Starts hidden; nothing in the constructor shows it.
		mDomainSelectionPanel = new DomainSelectionPanel(application,
				controllerModel.getDomainHandler(), this);
		mDomainSelectionPanel.setOpaque(false);
		mDomainSelectionPanel.setVisible(false);
		mLocalisedElements.add(mDomainSelectionPanel);

		// Driven by the schedulable timers and the controller model; init later supplies its
		// scheme and multi-PTP source.
		mGrandmasterLabel = new MultiGrandmasterLabel(
				application.getSchedulableTimers(), controllerModel);
		mGrandmasterLabel.setOpaque(false);
		mLocalisedElements.add(mGrandmasterLabel);
		initToolBar();

		// Create the grid view
		ImageLibrary imageLibrary = application.getImageLibrary();
		// Falls back safely through getSafeThemedIcon if the image is missing from the library.
		final Icon cornerIcon = ImageLibrary.getSafeThemedIcon(
				imageLibrary.getImage("LOGO_DANTE_110"));

		mGridView = new RouterDevicesGridView(application, cornerIcon,
				routerController, devicesController,
				mControllerConfig.isShowPrivateEnc(),
				controllerModel.getDomainHandler(),
				controllerModel.getChannelConnections(),
				controllerModel.getSubscriptionConnections());
		// The grid's primary axis is horizontal unless the saved configuration asks for swapped
		// axes.
		mGridView.setPrimaryToHorizontal(!mControllerConfig.isSwapGridViewAxes());
		mLocalisedElements.add(mGridView);

		// These two registrations feed update(): configuration changes toggle actions, and
		// domain-handler changes enable or disable the preset, updater and hidden-device actions.
		application.getConfig().addObserver(this);
		controllerModel.getDomainHandler().addObserver(this);
		// The same listener instance is registered on both sources; filterChanged tells them apart
		// by the event source's type.
		mModel.getFilteredDevices().addFilterChangeListener(mFilterChangeListener);
		mGridView.getGridModel().addFilterChangeListener(mFilterChangeListener);

		// Routing grid - the area that can be filtered
		mGridView.setBorder(
				new MatteBorder(1, 0, 1, 0, UIManager.getColor("GridBorder")));

		// Eight expander images fill slots 0 to 7 of the grid view; the slot numbers are fixed by
		// the grid view, not by this class.
		mGridView.setExpanderImageButton(0, imageLibrary.getImage("EXPANDER_OUTER_COLLAPSED"));
		mGridView.setExpanderImageButton(1, imageLibrary.getImage("EXPANDER_OUTER_EXPANDED"));
		mGridView.setExpanderImageButton(2, imageLibrary.getImage("EXPANDER_OUTER_EXPANDED_VERTICAL"));
		mGridView.setExpanderImageButton(3, imageLibrary.getImage("EXPANDER_INNER_COLLAPSED"));
		mGridView.setExpanderImageButton(4, imageLibrary.getImage("EXPANDER_INNER_EXPANDED"));
		mGridView.setExpanderImageButton(5, imageLibrary.getImage("EXPANDER_INNER_EXPANDED_VERTICAL"));
		mGridView.setExpanderImageButton(6, imageLibrary.getImage("EXPANDER_GRID_COLLAPSED"));
		mGridView.setExpanderImageButton(7, imageLibrary.getImage("EXPANDER_GRID_EXPANDED"));

		// Create supplementary views
		mConfigView = new DevicesConfigView(controllerModel.getDomainHandler(),
				application.getSchedulableTimers(), devicesController, application.getIssues());
		// Each main view is added to the localisation list right after it is created so it
		// receives every later bundle, including the first one at the end of the constructor.
		mLocalisedElements.add(mConfigView);

		mAes67FlowInfoView = new AES67FlowInfoVIew();
		mClockingView = new DevicesClockingView(controllerModel.getDomainHandler(),
				application.getSchedulableTimers(), devicesController, conmonController,
				application.getIssues());
		mLocalisedElements.add(mClockingView);

		mNetworkView = new DevicesNetworkView(controllerModel.getDomainHandler(),
				application.getSchedulableTimers(), devicesController,
				application.getIssues(), polls, controllerModel.getSubscriptionConnections());
		mLocalisedElements.add(mNetworkView);

		// The views share the severity icon set passed to the constructor.
		mNotificationsView = new NotificationsView(mSeverityIcons, application, this);
		mLocalisedElements.add(mNotificationsView);

		mClockFrame = new ClockFrame(this, mSeverityIcons, application, routerController,
				conmonController);
		// Preferred size used by showClockMonitoring when it packs and centres the window.
		mClockFrame.setPreferredSize(new Dimension(615, 735));
		mLocalisedElements.add(mClockFrame);

		// Local panel despite the m prefix; it holds the status bar in the frame's SOUTH slot.
		JComponent mStatusBarPane = new JPanel(new BorderLayout());
		mStatusBar = new ControllerStatusBar(application, controllerModel, devicesController);

		// Add tabbed window
		mTabs = ControllerUtils.createTabbedPane();
		// Tabs are added in the order routing, devices, clocking, network, events with no title;
		// updateTabTitles fills the titles during localisation by looking each view up.
		ControllerUtils.addTab(mTabs, null, mGridView);
		ControllerUtils.addTab(mTabs, null, mConfigView);
		ControllerUtils.addTab(mTabs, null, mClockingView);
		ControllerUtils.addTab(mTabs, null, mNetworkView);
		ControllerUtils.addTab(mTabs, null, mNotificationsView);
		mTabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Each tab switch sends an analytics action carrying the selected view's class
				// name and its index.
				getApplication().getAnalyticsReporter().submitAction("TAB_CHANGED",
						e.getSource(),
						JsonUtil.toJson(Map.of("tab",
								JsonUtil.toJson(mTabs.getComponentAt(
										mTabs.getSelectedIndex()).getClass()
										.toString()),
								"tabIndex", JsonUtil.toJson(mTabs.getSelectedIndex()))));
			}
		});

		// Firmware monitoring: the observer below keeps mOldFirmwareDevices in step with the
		// firmware database for every device in the unfiltered list.
		mDanteUpdaterFirmwareDatabase =
				application.getDanteUpdaterFirmwareDatabase();
		mOldFirmwareDevices = new ArrayList<String>();
		final AbstractDevicesObserver firmwareObserver = new AbstractDevicesObserver() {

			@Override
			public void onComponentUpdated(IFeatureModel featureModel, int component) {
				super.onComponentUpdated(featureModel, component);
				// Only updates to component 8 re-check firmware; other component updates are
				// ignored.
				if (component == 8) {
					updateFirmwareList(featureModel.getDevice());
				}
			}

			@Override
			protected void onDeviceRemoved(IDevice device) {
				super.onDeviceRemoved(device);
				// A device leaving the network is dropped from the list only if it was in it,
				// which may clear the updater's highlight.
				if (mOldFirmwareDevices.contains(device.getName())) {
					removeDevice(device);
				}
			}

			// Returns early, leaving the list unchanged, when the conmon versions, the
			// manufacturer versions or a non-zero model version are missing. Otherwise the device
			// is added when the database reports firmware available and removed when it no longer
			// does.
			public void updateFirmwareList(IDevice device) {
				IConmonModel model = (IConmonModel) device
						.getModel(FEATURE_CONMON);

				IConmonModel.IVersions versions = model.getVersions();
				if (versions == null) {
					return;
				}

				IConmonModel.IManufacturerVersions manufacturerVersions =
						(IConmonModel.IManufacturerVersions) model
								.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);
				if (manufacturerVersions == null) {
					return;
				}

				Version v = manufacturerVersions.getModelVersion();
				if ((v == null) || !v.isNonZero()) {
					return;
				}

				// The lookup uses the manufacturer id, manufacturer model id and model version
				// together with the device's software version and model id from the version
				// component.
				if (mDanteUpdaterFirmwareDatabase.firmwareAvailable(
						manufacturerVersions.getManufacturerId(),
						manufacturerVersions.getModelId(),
						manufacturerVersions.getModelVersion(),
						versions.getSoftwareVersion(), versions.getModelId())) {
					// Names are compared, not device objects, so a device that reappears under the
					// same name is not counted twice.
					if (!mOldFirmwareDevices.contains(device.getName())) {
						mOldFirmwareDevices.add(device.getName());
						// The updater action changes only on the 0→1 transition. Example: two
						// devices flagged in turn call setUpdatesAvailable(true) once, when the
						// list size reaches 1.
						if (mOldFirmwareDevices.size() == 1) {
							mUpdaterAction.setUpdatesAvailable(true);
						}
					}
				} else if (mOldFirmwareDevices.contains(device.getName())) {
					removeDevice(device);
				}
			}

			private void removeDevice(IDevice device) {
				mOldFirmwareDevices.remove(device.getName());
				// Mirror of the add case: only removing the last flagged name clears the
				// highlight. Removing one of two leaves it on.
				if (mOldFirmwareDevices.size() == 0) {
					mUpdaterAction.setUpdatesAvailable(false);
				}
			}
		};
		// Watching the unfiltered list means firmware checks also cover devices hidden by the
		// user's filters.
		firmwareObserver.observeComponent(1, 8);
		firmwareObserver.setDevices(controllerModel.getUnfilteredDevices());

		mCounterfeitDetectionDatabase =
				application.getCounterfeitDetectionDatabase();
		mCounterfeitDetectionHandler =
				new CounterfeitDetectionHandler(controllerModel);
		mCounterfeitDetectionDatabase
				.addListener(mCounterfeitDetectionHandler);
		// The monitor is started here and stopped in closeFrame; the handler registered above
		// reacts to database updates.
		mCounterfeitDetectionDatabase.startMonitor();

		// The activator action is marked available whenever the activatable device list is
		// non-empty, re-evaluated on each notification from that list.
		mModel.getInfieldActivatableDevices().addObserver(
				(o, arg) -> mInfieldAction.setAvailable(
						mModel.getInfieldActivatableDevices().numDevices() > 0));

		// Debug tabs are appended after the five main tabs, so the main tab positions are
		// unchanged; setActiveTab looks views up by component anyway.
		if (mControllerConfig.isDebugGuiPanes()) {
			mDeviceTypeDebugPane = new MapFilteredDevicesPane();
			mDevicesDebugPane = new DevicesDebugPane();
			mLogicDebugPane = new LogicDebugPane();
			mClockingDebugPane = new MultiClockingDebugPane();
			mFlowConnectionsDebugPane = new FlowConnectionsDebugPane();
			mFlowListDebugPane = new FlowListDebugPane();
			mGraphQlDebugPane = new GraphQlDebugPane();
			mThreadingDebugPane = new ThreadingDebugPane();

			ControllerUtils.addTab(mTabs, "DebugAES67Adverts", mAes67FlowInfoView);
			ControllerUtils.addTab(mTabs, "DebugDeviceTypes", mDeviceTypeDebugPane);
			ControllerUtils.addTab(mTabs, "DebugNetwork", mDevicesDebugPane);
			ControllerUtils.addTab(mTabs, "DebugLogic", mLogicDebugPane);
			ControllerUtils.addTab(mTabs, "DebugClocking", mClockingDebugPane);
			ControllerUtils.addTab(mTabs, "DebugFlowConnections",
					mFlowConnectionsDebugPane);
			ControllerUtils.addTab(mTabs, "DebugFlows", mFlowListDebugPane);
			ControllerUtils.addTab(mTabs, "DebugGraphQl", mGraphQlDebugPane);
			ControllerUtils.addTab(mTabs, "DebugThreading", mThreadingDebugPane);
		}

		// The advert debug pane is created for debug mode or when advert debug is requested at
		// start-up, but it logs from the start only in the second case; the conmon pane below
		// follows the same rule.
		if (mControllerConfig.isDebugGuiPanes()
				|| mControllerConfig.isStartAdvertDebug()) {
			mAdvertDebugPane = new AdvertDebugPane();
			if (mControllerConfig.isStartAdvertDebug()) {
				mAdvertDebugPane.setLoggingEnabled(true);
			}
			ControllerUtils.addTab(mTabs, "DebugAdverts", mAdvertDebugPane);
		}
		if (mControllerConfig.isDebugGuiPanes()
				|| mControllerConfig.isStartConmonDebug()) {
			mConmonDebugPane = new ConmonDebugPane();
			if (mControllerConfig.isStartConmonDebug()) {
				mConmonDebugPane.setLoggingEnabled(true);
			}
			// The conmon pane needs the factory from the conmon client; init later registers it as
			// a message listener on that client.
			mConmonDebugPane.setConmonFactory(mLogicModel.getConmonClient()
					.getConmonFactory());
			ControllerUtils.addTab(mTabs, "DebugConmonMessages", mConmonDebugPane);
		}

		// Second change listener on the tabs: the frame's own stateChanged, which resets the
		// events tab's highlight colours.
		mTabs.addChangeListener(this);
		new TabNotifier(mTabs);

		// Assemble window
		getContentPane().add(mTabs, BorderLayout.CENTER);
		mStatusBarPane.add(mStatusBar, BorderLayout.CENTER);
		getContentPane().add(mStatusBarPane, BorderLayout.SOUTH);

		// Populate filter items
		mConfigTracker = new ConfigurationTracker();
		// The tracker watches the unfiltered devices so the filter choices list every media type,
		// sample rate and latency on the network, not just those left after filtering.
		mConfigTracker.setDevices(mModel.getUnfilteredDevices());
		// Built from the model and handed to the filter dialog inside createFilterPane, so it must
		// exist before that call.
		mControllerFilters = new ControllerFilters(mModel);

		// Create filter pane
		mFilterPane = createFilterPane();
		// The filter pane needs the tracker and the filters built just above.
		getContentPane().add(mFilterPane, BorderLayout.WEST);

		//==================================================================
		// Help

		// Focus
		mGridView.requestFocusInWindow();

		// Help
		getApplication().enableHelpKey(this, "network.overview");
		// Help ids tie each main view to its own help topic; the key handler enabled above covers
		// the whole frame.
		getApplication().setHelpIdString(mGridView, "network.gridrouting");
		getApplication().setHelpIdString(mConfigView, "network.devicestatus");
		getApplication().setHelpIdString(mClockingView, "network.clockstatus");
		getApplication().setHelpIdString(mNotificationsView, "controller.events");

		// The window does not close by itself: windowClosing sends the request to the
		// application's exit path, which decides whether and how the frame goes away.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);

		// Binds the views to the model's device lists; it must run after createFilterPane because
		// it sets the filter dialog's model.
		init();

		// The status bar, window title and tab titles join the localisation list only now, after
		// the views and tabs they update exist.
		mLocalisedElements.add(mStatusBar);

		mLocalisedElements.add((bundle) -> updateTitle(bundle));
		mLocalisedElements.add((bundle) -> updateTabTitles(bundle));

		// External SDP documents: the first listener keeps the SAP advertiser in step with the
		// list, and the persister attached after loading keeps the file in step.
		mSdpDocuments = new BasicListModel<SdpDocument>();
		mSdpDocuments.addListDataListener(new ListDataListener() {

			@Override
			public void contentsChanged(ListDataEvent e) {}

			@Override
			public void intervalAdded(ListDataEvent e) {
				// Advertises each valid document in the added range. The size check keeps the loop
				// inside the list if the event's range runs past the end.
				for (int i = e.getIndex0(); (i <= e.getIndex1())
						&& (i < mSdpDocuments.size()); i++) {
					SdpDocument sdpDoc = mSdpDocuments.getElementAt(i);
					if (sdpDoc != null) {
						if (sdpDoc.isValid()) {
							String sessionId = sdpDoc.getSessionId();
							String sdpContent = sdpDoc.getOriginalContent();
							application.getSapAdvertiser()
									.advertiseSession(sessionId, sdpContent);
						}
					}
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				// Clear all advertised sessions, then re-advertise the remaining ones
				application.getSapAdvertiser().clearAdvertisedSessions();
				// Re-advertising after a clear means a removal at any index leaves exactly the
				// remaining valid documents advertised.
				for (int i = 0; i < mSdpDocuments.size(); i++) {
					SdpDocument sdpDoc = mSdpDocuments.getElementAt(i);
					if (sdpDoc != null) {
						if (sdpDoc.isValid()) {
							String sessionId = sdpDoc.getSessionId();
							String sdpContent = sdpDoc.getOriginalContent();
							application.getSapAdvertiser()
									.advertiseSession(sessionId, sdpContent);
						}
					}
				}
			}
		});

		// Documents are stored under the per-user settings path in an external-sdp location.
		SdpPersister sdpPersister = new SdpPersister(
				application.getPlatform().getPerUserSettingPath()
						+ "/external-sdp");
		// Loaded documents go through the advertising listener already registered, so sessions
		// saved earlier are advertised at start-up.
		mSdpDocuments.addAll(sdpPersister.load());
		// The persister is attached after the load, so whatever events the load raises do not
		// reach it and the loaded list is not written straight back.
		mSdpDocuments.addListDataListener(sdpPersister);

		//Get the language from config and switch to it
		localise(mControllerConfig.getStringsBundle());
		// The first localise call above reaches every registered element because mBundle has not
		// yet been set to that bundle.
		setName("ControllerFrame");

		// Add new entries into theme change list here
		mIconsActions.add(mLoadPresetAction);
		// Every action or component whose icons depend on the theme must be listed here for
		// updateThemeDesign to refresh it; the CMM and domain dialogs are added when they are
		// created.
		mIconsActions.add(mSavePresetAction);
		mIconsActions.add(mRefreshAction);
		mIconsActions.add(mToggleChannelGroupsAction);
		mIconsActions.add(mUpdaterAction);
		mIconsActions.add(mInfieldAction);
		mIconsActions.add(mDomainConfigAction);
		mIconsActions.add(mOnlineHelpAction);
		mIconsActions.add(mOfflineHelpAction);
		mIconsActions.add(mToggleFilterPaneAction);
		mIconsActions.add(mSelectInterfaceAction);
		mIconsActions.add(mToggleClockMonitoringAction);
		mIconsActions.add(mDomainSelectionPanel);
		mIconsActions.add(mStatusBar);
	}

	/**
	 * Looks each view up by component rather than using fixed indexes, so added debug tabs cannot
	 * make a title land on the wrong tab.
	 */
	private void updateTabTitles(ResourceBundle bundle) {
		mTabs.setTitleAt(mTabs.indexOfComponent(mGridView), ResourceBundleUtils
				.getString(bundle, "controllerFrame.tab.routing.title"));
		mTabs.setTitleAt(mTabs.indexOfComponent(mConfigView), ResourceBundleUtils
				.getString(bundle, "controllerFrame.tab.devices.title"));
		mTabs.setTitleAt(mTabs.indexOfComponent(mClockingView),
				ResourceBundleUtils.getString(bundle,
						"controllerFrame.tab.clocking.title"));
		mTabs.setTitleAt(mTabs.indexOfComponent(mNetworkView), ResourceBundleUtils
				.getString(bundle, "controllerFrame.tab.network.title"));
		mTabs.setTitleAt(mTabs.indexOfComponent(mNotificationsView),
				ResourceBundleUtils.getString(bundle,
						"controllerFrame.tab.events.title"));
	}

	/**
	 * Example: with the version description set and a device filter on, the title reads the
	 * application name, a space and the version, then " - ", the localised frame title, then " - "
	 * and the localised filtered marker.
	 */
	private void updateTitle(ResourceBundle bundle) {
		StringBuffer sb = new StringBuffer();

		sb.append(ResourceBundleUtils.getString(bundle, "application.name"));
		// The version description is optional; when it is null only the application name starts
		// the title.
		if (IDanteControllerVersion.VERSION_DESC != null) {
			sb.append(" " + IDanteControllerVersion.VERSION_DESC);
		}
		sb.append(" - ");
		sb.append(ResourceBundleUtils.getString(bundle,
				"controllerFrame.title"));

		// Reads the two flags directly rather than mAnythingFiltered, so it is correct even when
		// called from the localisation path.
		if (mDevicesFiltered || mGridFiltered) {
			sb.append(" - ");
			sb.append(ResourceBundleUtils.getString(bundle,
					"controllerFrame.title.filtered"));
		}
		setTitle(sb.toString());
	}

	/**
	 * Builds the left filter panel around a ControllerFilterDialog and returns it for the frame's
	 * WEST slot.
	 */
	private Component createFilterPane() {
		final ThemedImage iconDante = getApplication().getImageLibrary()
				.getImage("LOGO_DANTE_110");
		final ThemedImage iconClearAll = getApplication().getImageLibrary()
				.getImage("IMAGE_CLEAR_ALL");
		final ThemedImage iconSearch = getApplication().getImageLibrary()
				.getImage("SEARCH");
		// Kept in a field so updateThemeDesign can repaint its background and border.
		mFilterPanel = new JPanel();
		mFilterPanel.setBackground(UIManager.getColor("TitlePane.background"));
		mFilterPanel.setBorder(new MatteBorder(0, 0, 0, 1,
				UIManager.getColor("CustomBorderColor")));

		GroupLayout layout = new GroupLayout(mFilterPanel);
		// The filter dialog gets the controller filters and the model's channel connections; its
		// model binding comes later, in init.
		mFilterDialog = new ControllerFilterDialog(iconDante, iconClearAll,
				iconSearch, mControllerFilters, mModel.getChannelConnections(),
				getApplication());
		// Choice lists for media types, sample rates, video subtypes, ancillary types and
		// latencies come from the configuration tracker watching the unfiltered devices.
		mFilterDialog.setMediaTypes(mConfigTracker.getMediaTypes());
		mFilterDialog.setAudioSampleRates(mConfigTracker.getAudioSampleRates());
		mFilterDialog.setVideoSubtypes(mConfigTracker.getVideoSubtypes());
		mFilterDialog.setAncillaryTypes(mConfigTracker.getAncillaryTypes());
		mFilterDialog.setLatencyValues(mConfigTracker.getLatencyValues());
		mFilterDialog.setBackground(UIManager.getColor("TitlePane.background"));
		mFilterPanel.add(mFilterDialog, BorderLayout.CENTER);

		layout.setAutoCreateContainerGaps(false);
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap().addComponent(mFilterDialog));
		layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap()
				.addComponent(mFilterDialog).addContainerGap());
		mFilterPanel.setLayout(layout);

		// Initial visibility follows the saved configuration; later toggles arrive through update.
		final boolean showFiltersPane = mControllerConfig.isShowFiltersPane();
		mFilterPanel.setVisible(showFiltersPane);

		// Because the dialog also joins the localisation list, the constructor's later localise
		// call updates it again.
		mFilterDialog.localise(mBundle);
		mLocalisedElements.add(mFilterDialog);

		return mFilterPanel;
	}

	/**
	 * Does nothing when no model was given. Otherwise the main views get the filtered device and
	 * flow lists, the debug panes get the discovered (unfiltered) devices where they exist, and
	 * the clock frame, status bar and filter dialog get the model itself.
	 */
	private void init() {
		if (mModel != null) {
			mGrandmasterLabel.setScheme(mModel.getPullupSubdomainScheme());
			mGrandmasterLabel.setMultiPtp(mModel.getMultiPtp());
			mGridView.setDevices(mModel.getFilteredDevices());
			mGridView.setRtpFlows(mModel.getFilteredRtpFlows());
			mConfigView.setDevices(mModel.getFilteredDevices());
			mAes67FlowInfoView.setDanteRtpFlows(mModel.getDanteRtpFlows());
			mAes67FlowInfoView.setNonDanteRtpFlows(mModel.getNonDanteRtpFlows());
			mClockingView.setDevices(mModel.getFilteredDevices());
			mClockingView.setPullupSubdomainScheme(mModel.getPullupSubdomainScheme());
			mNetworkView.setDevices(mModel.getFilteredDevices());
			mNetworkView.setDevicesHistograms(mModel.getDevicesHistograms());

			if (mDeviceTypeDebugPane != null) {
				mDeviceTypeDebugPane
						.setMapFilteredDevices(mModel.getDeviceTypeFilteredDevices());
			}
			if (mDevicesDebugPane != null) {
				mDevicesDebugPane.setDevices(mModel.getDiscoveredDevices());
			}
			if (mClockingDebugPane != null) {
				mClockingDebugPane.setMultiPtp(mModel.getMultiPtp());
				mClockingDebugPane.setDevices(mModel.getDiscoveredDevices());
			}
			if (mFlowConnectionsDebugPane != null) {
				mFlowConnectionsDebugPane.setFlowConnections(mModel.getFlowConnections());
			}
			if (mFlowListDebugPane != null) {
				mFlowListDebugPane.setFlowLists(mModel.getMediaFlowLists().getTxFlowList(),
						mModel.getMediaFlowLists().getRxFlowList());
			}
			if (mGraphQlDebugPane != null) {
				mGraphQlDebugPane.setModel(mGraphQlModel);
			}
			if (mAdvertDebugPane != null) {
				Map<String, IDeviceDiscoverer> discoverers = new HashMap<String, IDeviceDiscoverer>();
				// Up to four discoverers, indexes 0 to 3, are keyed by the matching feature name;
				// a null discoverer is left out of the map.
				for (int i = 0; i < 4; i++) {
					IDeviceDiscoverer discoverer = (IDeviceDiscoverer) mLogicModel.getDiscoverer(i);
					if (discoverer != null) {
						discoverers.put(IDanteConstants.FEATURE_NAMES[i], discoverer);
					}
				}
				mAdvertDebugPane.setDiscoverers(discoverers);
			}
			if (mConmonDebugPane != null) {
				mLogicModel.getConmonClient().addMessageListener(mConmonDebugPane);
			}
			// closeFrame detaches these same three by passing null.
			mClockFrame.setModel(mModel);
			mStatusBar.setModel(mModel);
			mFilterDialog.setModel(mModel);
		}
	}

	/**
	 * Undoes init: stops counterfeit monitoring, detaches each view and debug pane from its model
	 * source by passing null, and disposes any open SDP dialog.
	 */
	public void closeFrame() {
		mCounterfeitDetectionDatabase.stopMonitor();
		mGrandmasterLabel.setScheme(null);
		mGrandmasterLabel.setMultiPtp(null);
		mGridView.setDevices(null);
		mConfigView.setDevices(null);
		mClockingView.setDevices(null);
		mNetworkView.setDevices(null);
		mNetworkView.setDevicesHistograms(null);
		if (mDeviceTypeDebugPane != null) {
			mDeviceTypeDebugPane.setMapFilteredDevices(null);
		}
		if (mDevicesDebugPane != null) {
			mDevicesDebugPane.setDevices(null);
		}
		if (mClockingDebugPane != null) {
			mClockingDebugPane.setMultiPtp(null);
			mClockingDebugPane.setDevices(null);
		}
		if (mAdvertDebugPane != null) {
			mAdvertDebugPane.setDiscoverers(null);
		}
		if (mConmonDebugPane != null) {
			mLogicModel.getConmonClient().removeMessageListener(mConmonDebugPane);
		}
		mClockFrame.setModel(null);
		mStatusBar.setModel(null);
		mFilterDialog.setModel(null);

		// The SDP dialog's references to the document list and its operations are cut before
		// dispose, and the field is cleared so a later request builds a new dialog.
		if (mSdpDocumentDialog != null) {
			mSdpDocumentDialog.setVisible(false);
			mSdpDocumentDialog.setSdpDocumentOperations(null);
			mSdpDocumentDialog.setSdpDocuments(null);
			mSdpDocumentDialog.dispose();
			mSdpDocumentDialog = null;
		}
	}

	/**
	 * Needs mLogic, because the dialog takes the logic's CMM controller, so it must run after
	 * setLogic. chooseInterfaces relies on this dialog existing.
	 */
	public void createCmmConfigDialog() {
		ControllerApplication app = getApplication();
		ImageLibrary library = app.getImageLibrary();

		// Icons per interface type (first index) and link state (second index)
		ThemedImage[][] icons = new ThemedImage[7][3];

		// Every row is filled for all three columns; rows 0, 1, 4, 5 and 6 share the same first
		// two images and differ only in the third.
		icons[6][0] = library.getImage("LINK_DOWN_ETHERNET_64");
		icons[6][1] = library.getImage("LINK_ERROR_ETHERNET_64");
		icons[6][2] = library.getImage("LINK_UNAVAIL_OK_64");
		icons[5][0] = library.getImage("LINK_DOWN_ETHERNET_64");
		icons[5][1] = library.getImage("LINK_ERROR_ETHERNET_64");
		icons[5][2] = library.getImage("LINK_OK_ETHERNET_10M_64");
		icons[0][0] = library.getImage("LINK_DOWN_ETHERNET_64");
		icons[0][1] = library.getImage("LINK_ERROR_ETHERNET_64");
		icons[0][2] = library.getImage("LINK_OK_ETHERNET_100M_64");
		icons[1][0] = library.getImage("LINK_DOWN_ETHERNET_64");
		icons[1][1] = library.getImage("LINK_ERROR_ETHERNET_64");
		icons[1][2] = library.getImage("LINK_OK_ETHERNET_1G_64");
		icons[4][0] = library.getImage("LINK_DOWN_ETHERNET_64");
		icons[4][1] = library.getImage("LINK_ERROR_ETHERNET_64");
		icons[4][2] = library.getImage("LINK_OK_ETHERNET_10G_64");
		icons[2][0] = library.getImage("LINK_DOWN_WIRELESS_64");
		icons[2][1] = library.getImage("LINK_ERROR_WIRELESS_64");
		icons[2][2] = library.getImage("LINK_OK_WIRELESS_64");
		icons[3][0] = library.getImage("LINK_DOWN_VIRTUAL_64");
		icons[3][1] = library.getImage("LINK_ERROR_VIRTUAL_64");
		icons[3][2] = library.getImage("LINK_OK_VIRTUAL_64");

		NetworkInterfacePane.Config config = new NetworkInterfacePane.Config(icons);

		// The dialog gets the model's CMM clients and the logic's CMM controller.
		mCmmConfigDialog = new CmmConfigDialog(this, config, mModel.getCmmClients(),
				mLogic.getCmmController(), getApplication());
		getApplication().enableHelpKey(mCmmConfigDialog, "controller.interfaces");
		mCmmConfigDialog.localise(mBundle);
		mLocalisedElements.add(mCmmConfigDialog);
		mCmmConfigDialog.setModal(true);
		// Added to the icon list so a theme change also refreshes the dialog's images.
		mIconsActions.add(mCmmConfigDialog);
	}

	public void setLogic(ControllerLogic logic) {
		// Actions that reach the logic (refresh, presets, enrolment, interface checks) depend on
		// this call; refresh simply does nothing while it is null.
		mLogic = logic;
		if (mLogicDebugPane != null) {
			mLogicDebugPane.setLogic(mLogic);
		}
	}

	//======================================================================
	// WindowListener interface

	@Override
	public void windowOpened(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) {
		// Goes to the application's exit path instead of closing directly, because the default
		// close operation is DO_NOTHING_ON_CLOSE.
		getApplication().doExit();
	}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowActivated(WindowEvent e) {}

	@Override
	public void windowDeactivated(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	public void doShowSystemInformation(JFrame parent) {
		// Builds the system-information dialog for the given parent; nothing else here shows or
		// keeps it.
		new SystemInfoDialog(parent, mModel,
				getApplication().getNetworkInterfaceManager());
	}

	/**
	 * Returns the chosen file or null when the user cancels. The chooser starts in the last used
	 * preset directory, and the path always ends in .xml; for a save, overwriting an existing file
	 * needs confirmation.
	 */
	private File choosePresetFileSwing(boolean save) {
		JFileChooser chooser = new JFileChooser();

		// Preferences may be unavailable; the last-directory lookup and store are skipped in that
		// case.
		if (getApplication().getPreferences() != null) {
			final String lastDirectory = getApplication().getPreferences()
					.get("LAST_PRESET_DIRECTORY", null);

			if (lastDirectory != null) {
				File directory = new File(lastDirectory);

				// A remembered directory that no longer exists is ignored and the chooser keeps
				// its default.
				if (directory.exists() && directory.isDirectory()) {
					chooser.setCurrentDirectory(new File(lastDirectory));
				}
			}
		}

		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				ResourceBundleUtils.getString(mBundle, "extension.xml.desc"),
				"xml");

		if (save) {
			chooser.setFileFilter(filter);
		} else {
			// Removing the accept-all filter and adding it back after the XML and legacy filters
			// places All Files last in the filter list; the XML filter is then made the selected
			// one.
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.addChoosableFileFilter(filter);

			if (mControllerConfig.canReadLegacyPresets()) {
				FileNameExtensionFilter legacyFilter = new FileNameExtensionFilter(
						ResourceBundleUtils.getString(mBundle, "extension.preset.desc"),
						"preset");
				chooser.addChoosableFileFilter(legacyFilter);
			}

			chooser.setAcceptAllFileFilterUsed(true);
			chooser.setFileFilter(filter);
		}

		File selectedFile = null;
		// Repeats until a usable file is chosen: a chooser cancel returns null, a null selection
		// or a No on overwrite asks again.
		while (selectedFile == null) {
			final int result = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);

			if (result != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			selectedFile = chooser.getSelectedFile();
			// Guards against the chooser approving without a selected file.
			if (selectedFile == null) {
				continue;
			}

			// Save last directory
			if (getApplication().getPreferences() != null) {
				// The remembered directory is updated on every approved choice, before the
				// overwrite check.
				File dir = selectedFile.getParentFile();
				if (dir.exists() && dir.isDirectory()) {
					getApplication().getPreferences().put("LAST_PRESET_DIRECTORY",
							dir.getAbsolutePath());
				}
			}

			// Force it to end with .xml
			if (!selectedFile.getName().endsWith(".xml")) {
				// Example: choosing "studio" saves as "studio.xml"; "studio.xml" is kept
				// unchanged.
				selectedFile = new File(selectedFile.getParentFile(),
						selectedFile.getName() + ".xml");
			}

			// Check for overwrite
			if (save && selectedFile.exists()) {
				// No sets the file to null and asks again, Cancel returns null, and any other
				// answer, Yes included, keeps the file and ends the loop.
				int overwriteDialogResult = JOptionPane.showConfirmDialog(this,
						MessageFormat.format(
								ResourceBundleUtils.getString(mBundle, "overwriteDialog.format"),
								selectedFile.getName()),
						ResourceBundleUtils.getString(mBundle, "overwriteDialog.title"),
						JOptionPane.YES_NO_CANCEL_OPTION);

				if (overwriteDialogResult == JOptionPane.NO_OPTION) {
					selectedFile = null; // Try again
					continue;
				}

				if (overwriteDialogResult == JOptionPane.CANCEL_OPTION) {
					selectedFile = null;
					// Breaking with a null file makes the method return null, as a chooser cancel
					// does.
					break;
				}
			}
		}

		return selectedFile;
	}

	/**
	 * Copies the network, lets the user pick devices and elements, asks for a file and writes the
	 * preset, then sends an analytics event. Each failure is logged and the method returns; the
	 * finally block logs the finish on every path, early returns included.
	 */
	private void savePresets() {
		try {
			getApplication().getDebugLog().log(Log.NOTICE, this, "savePresets: starting");

			// Take a snapshot of the network
			VirtualDevices snapshot = new VirtualDevices();
			// The snapshot is a copy of the unfiltered devices, so the dialog works on a fixed
			// view of the network while it stays open.
			IDevices devicesInNetwork = mModel.getUnfilteredDevices();
			snapshot.copy(devicesInNetwork, getApplication().getIssues());

			getApplication().getDebugLog().log(Log.NOTICE, this, "savePresets: created snapshot");

			// Ask the user which devices and data to use
			PresetSaveDialog dialog = new PresetSaveDialog(this);
			// Localised before it becomes visible, and registered so a language change while it is
			// open also reaches it.
			dialog.localise(mBundle);
			mLocalisedElements.add(dialog);
			dialog.setDevices(snapshot);
			dialog.pack();
			dialog.setLocationRelativeTo(this);

			getApplication().getDebugLog().log(Log.NOTICE, this, "savePresets: showing dialog");

			// Call dialog SYNCHRONOUSLY
			dialog.setVisible(true);
			// The dialog is modal, so by this point it has closed; dropping it from the list stops
			// later localisation of a closed dialog.
			mLocalisedElements.remove(dialog);

			getApplication().getDebugLog().log(Log.NOTICE, this, "savePresets: showed dialog");

			// Only a dialog result equal to "Save" continues; closing or cancelling ends the
			// method here.
			if (dialog.getAction() != "Save") {
				getApplication().getDebugLog().log(Log.NOTICE, this,
						"savePresets: finished(save dialog cancelled)");
				return;
			}

			IDevice[] devices = dialog.getSelectedDevices();
			BitSet elements = dialog.getSelectedElements();

			// A dialog that returns no devices or no elements ends the save without asking for a
			// file.
			if ((devices == null) || (elements == null)) {
				return;
			}

			// Ask the User where to save the preset
			File file = choosePresetFileSwing(true);
			// Null means the user cancelled the file choice.
			if (file == null) {
				return;
			}

			// Ensure correct extension
			if (!file.getName().endsWith(".xml")) {
				file = new File(file.getParentFile(), file.getName() + ".xml");
			}

			// Create XML document and save to file
			String name = file.getName();
			// Strips the four-character ".xml" suffix to name the preset. Example: "rack.xml"
			// becomes "rack". The extension check just above ensures those four characters are the
			// suffix.
			name = name.substring(0, name.length() - 4);

			// The preset holds only the selected devices and the element set chosen in the dialog.
			NetworkPreset networkPreset = PresetUtils.createPreset(devices, name,
					"Dante Controller preset", elements);

			try {
				PresetUtils.savePreset(networkPreset,
						new CarriageReturnFilterOutputStream(new FileOutputStream(file)));

				// The content hash lets analytics compare presets without their content.
				String savedPresetHash = (networkPreset != null)
						? PresetUtils.getContentHash(networkPreset.getDevices())
						: null;

				// Map.of rejects null values, so each field that may be missing is sent as
				// JsonNull.VALUE instead.
				getApplication().getAnalyticsReporter().submitEvent("PRESET_SAVED",
						JsonUtil.toJson(Map.of("numDevicesInNetwork",
								(devicesInNetwork != null)
										? JsonUtil.toJson(devicesInNetwork.numDevices())
										: JsonNull.VALUE,
								"numDevicesInPreset",
								(networkPreset != null)
										? JsonUtil.toJson(networkPreset.getDevices().size())
										: JsonNull.VALUE,
								"presetHash", (savedPresetHash != null)
										? JsonUtil.toJson(savedPresetHash)
										: JsonNull.VALUE)));
			} catch (QuavetorException ae) {
				getApplication().getDebugLog().logThrowable(Log.NOTICE, this,
						"savePresets: caught QuavetorException while saving preset", ae);
				ae.printStackTrace();
			}
		} catch (Exception e) {
			// Catches anything thrown outside the inner save, including dialog and snapshot
			// failures, and logs it without showing an error.
			getApplication().getDebugLog().logThrowable(Log.NOTICE, this,
					"savePresets: caught exception", e);
		} finally {
			getApplication().getDebugLog().log(Log.NOTICE, this, "savePresets: finished");
		}
	}

	/**
	 * Copies the network, picks a file, reads its version and content, lets the user map preset
	 * devices onto live ones, then applies the preset with a progress dialog. Any read or apply
	 * failure is logged and reported with an error naming the file.
	 */
	private void loadPresets() {
		ControllerApplication app = getApplication();

		// Take a snapshot of the network
		VirtualDevices snapshot = new VirtualDevices();
		// The snapshot is taken before the file dialog so the apply dialog maps onto the network
		// as it was when the load started.
		snapshot.copy(mModel.getUnfilteredDevices(), getApplication().getIssues());

		// Ask the User which preset file to use
		File file = choosePresetFileSwing(false);
		// Null means the user cancelled.
		if (file == null) {
			return;
		}

		Version version = null;
		try {
			// Reading the version first decides both whether the file is supported and which
			// reader to use.
			version = PresetUtils.getPresetVersion(file);
		} catch (Exception e) {
			getApplication().getDebugLog().logThrowable(Log.ERROR, this,
					"Error reading version from preset", e);
			getApplication().getDialogs().showError(this,
					MessageFormat.format(ResourceBundleUtils.getString(mBundle,
							"errors.readPresetFileVersion"), file.getName()));
			return;
		}

		// A preset newer than the current format is refused. Example: with the current version at
		// 2.0.0, a 2.1.0 file gets the error and a 1.0.0 or 2.0.0 file continues.
		if (version.compareTo(IPresetConstants.PRESET_VERSION_CURR) > 0) {
			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
			buf.append(MessageFormat.format(ResourceBundleUtils.getString(mBundle,
					"errors.applyPresetFile"), file.getName()));
			buf.append("<br>");
			buf.append(MessageFormat.format(ResourceBundleUtils.getString(mBundle,
					"errors.newerPresetVersion"), file.getName()));
			buf.append("</html>");
			getApplication().getDialogs().showError(this, buf.toString());
			return;
		}

		NetworkPreset networkPreset = null;
		try {
			// Version 1.0.0 files go through the legacy reader and are converted to the current
			// preset type; any other version is parsed as a current XML preset.
			if (version.equals(new Version(1, 0, 0))) {
				LegacyPresetFileHandler handler = new LegacyPresetFileHandler(getApplication());
				LegacyNetworkPreset legacyNetworkPreset = handler.read(file);
				networkPreset = LegacyUtils.convert(legacyNetworkPreset);
			} else {
				networkPreset = PresetUtils.loadPreset(new FileInputStream(file));
			}
		} catch (Exception e) {
			getApplication().getDebugLog().logThrowable(Log.ERROR, this,
					"Error reading preset", e);
			getApplication().getDialogs().showError(this,
					MessageFormat.format(
							ResourceBundleUtils.getString(mBundle, "errors.readingPresetFile"),
							file.getName()));
			return;
		}

		// Ask the user which preset devices to use and which device(s) to map them on to
		PresetApplyDialog apply = new PresetApplyDialog(this,
				app.getImageLibrary().getImageSet("LED_STATUS_24"),
				app, app.getPresetMapper(),
				app.getPresetMappingValidator());
		// Localised and registered only while it is shown, then removed once showDialog returns.
		mLocalisedElements.add(apply);
		apply.localise(mBundle);
		apply.initialise(networkPreset, snapshot, mModel.getDomainHandler());
		// Returns false when the user does not confirm, which ends the load without touching the
		// network.
		boolean applyConfirmed = apply.showDialog();
		mLocalisedElements.remove(apply);
		if (!applyConfirmed) {
			return;
		}

		NetworkPresetMapping networkPresetMapping = apply.getNetworkPresetMapping();
		BitSet presetElements = apply.getPresetElements();

		// The applier gets the live unfiltered devices, not the snapshot, so changes go to the
		// real network.
		IDevices devices = mModel.getUnfilteredDevices();
		IRouterController routerController = mLogic.getRouterController();
		IConmonController conmonController = mLogic.getConmonController();
		ILatencyScheme latencyScheme = mModel.getLatencyScheme();
		ISchedulableTimers schedulableTimers = getApplication().getSchedulableTimers();
		DefaultPresetApplier presetApplier = new DefaultPresetApplier(
				getApplication().getDebugLog(), devices, routerController, conmonController,
				latencyScheme, schedulableTimers);
		PresetApplyProgressDialog progressDialog = new PresetApplyProgressDialog(this,
				getApplication());
		mLocalisedElements.add(progressDialog);
		progressDialog.localise(mBundle);
		progressDialog.setPresetApplier(networkPreset.getName(), presetApplier);
		try {
			// Application is started first and the progress dialog is then shown with that
			// applier; whatever follows setVisible runs only after it returns.
			presetApplier.applyPreset(networkPresetMapping, presetElements);
			progressDialog.setVisible(true);
			mLocalisedElements.remove(progressDialog);

			// Two hashes are sent: one of the whole preset and one of just the subset selected for
			// application.
			String loadedPresetHash = (networkPreset != null)
					? PresetUtils.getContentHash(networkPreset.getDevices())
					: null;
			String selectedSubsetHash = PresetUtils.getContentHash(
					PresetUtils.getDevicePresetElementSubset(
							networkPresetMapping.getSelectedDevicePresets(), presetElements));

			getApplication().getAnalyticsReporter().submitEvent("PRESET_LOADED",
					JsonUtil.toJson(Map.of("numDevicesInNetwork",
							(devices != null) ? JsonUtil.toJson(devices.numDevices())
									: JsonNull.VALUE,
							"numDevicesInPreset",
							(networkPreset != null)
									? JsonUtil.toJson(networkPreset.getDevices().size())
									: JsonNull.VALUE,
							"numDevicePresetsSelected",
							(networkPresetMapping != null)
									? JsonUtil.toJson(networkPresetMapping.getNumSelectedDevices())
									: JsonNull.VALUE,
							"presetHash", (loadedPresetHash != null)
									? JsonUtil.toJson(loadedPresetHash)
									: JsonNull.VALUE,
							"subsetHash", (selectedSubsetHash != null)
									? JsonUtil.toJson(selectedSubsetHash)
									: JsonNull.VALUE)));
		} catch (Exception e) {
			// On failure the progress dialog is hidden and deregistered, and the applier is moved
			// into its error state with the exception before the error is shown.
			progressDialog.setVisible(false);
			mLocalisedElements.remove(progressDialog);
			presetApplier.toErrorState(e);
			getApplication().getDebugLog().logThrowable(Log.ERROR, this,
					"Error applying preset", e);
			getApplication().getDialogs().showError(this,
					MessageFormat.format(
							ResourceBundleUtils.getString(mBundle, "errors.applyPresetFile"),
							file.getName()));
			return;
		}
	}

	/**
	 * Needs createCmmConfigDialog to have run. The component tree is refreshed first so the dialog
	 * picks up any theme change made since it was built, and a dialog already showing is left as
	 * it is.
	 */
	public void chooseInterfaces() {
		SwingUtilities.updateComponentTreeUI(mCmmConfigDialog);

		if (!mCmmConfigDialog.isVisible()) {
			mCmmConfigDialog.pack();
			mCmmConfigDialog.setLocationRelativeTo(this);
			mCmmConfigDialog.setVisible(true);
		}
	}

	/**
	 * Creates the SDP management dialog on first use and reuses it while it exists; a second
	 * request while it is showing brings it to the front instead of opening another.
	 */
	public void showExternalSdpManagement(JFrame parent) {
		if (mSdpDocumentDialog == null) {
			mSdpDocumentDialog =
					new SdpDocumentDialog(parent, getApplication().getAnalyticsReporter());

			mSdpDocumentDialog.setSdpDocuments(mSdpDocuments);
			mSdpDocumentDialog.setSdpDocumentOperations(new SdpDocumentDialog.SdpDocumentOperations() {

				// The operations only change the shared document list; the list's listeners then
				// update the advertised sessions and the stored file.
				@Override
				public void addSdpDocument(SdpDocument sdpDocument) {
					mSdpDocuments.add(sdpDocument);
				}

				@Override
				public void removeSdpDocument(int index) {
					// An index outside the list is ignored rather than thrown.
					if ((index >= 0) && (index < mSdpDocuments.size())) {
						mSdpDocuments.remove(index);
					}
				}

				@Override
				public void clearAllSdpDocuments() {
					mSdpDocuments.clear();
				}
			});
			mSdpDocumentDialog.localise(mBundle);
			mLocalisedElements.add(mSdpDocumentDialog);
			mSdpDocumentDialog.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosed(WindowEvent e) {
					// Closing the dialog detaches it from the document list and the localisation
					// list and clears the field, so the next request builds a new one.
					if (mSdpDocumentDialog != null) {
						mLocalisedElements.remove(mSdpDocumentDialog);
						mSdpDocumentDialog.setSdpDocuments(null);
						mSdpDocumentDialog.setSdpDocumentOperations(null);
						mSdpDocumentDialog = null;
					}
				}
			});
		}

		if (!mSdpDocumentDialog.isVisible()) {
			mSdpDocumentDialog.setLocationRelativeTo(parent);
			mSdpDocumentDialog.setVisible(true);
		} else {
			mSdpDocumentDialog.toFront();
			mSdpDocumentDialog.requestFocus();
		}
	}

	public void showClockMonitoring() {
		// Refreshed, packed and centred over this frame each time, so theme changes and size
		// changes since the last showing are applied.
		SwingUtilities.updateComponentTreeUI(mClockFrame);
		mClockFrame.pack();
		ScreenUtils.centerOnScreen(mClockFrame, this);
		mClockFrame.setVisible(true);
	}

	@Override
	public void update(IObservable o, Object arg) {
		// Configuration updates are told apart by their type string, and each branch copies the
		// new setting into the matching toggle action or menu.
		if (o instanceof ControllerConfig) {
			ControllerConfig.Update update = (ControllerConfig.Update) arg;

			if (update.getType() == "ToggleShowHidden") {
				// In a managed domain hidden devices are always shown, whatever the saved setting.
				boolean showHidden = mModel.getDomainHandler().getActiveUuid()
						.isManagedDomain()
						|| mControllerConfig.isShowHidden();
				mToggleHiddenDevicesAction.setSelected(showHidden);
			} else if (update.getType() == "ToggleSwapGridViewAxes") {
				final boolean toggledOn = mControllerConfig.isSwapGridViewAxes();
				mToggleSwapGridViewAxesAction.setSelected(toggledOn);
			} else if (update.getType() == "ToggleFiltersPane") {
				final boolean showFiltersPane = mControllerConfig.isShowFiltersPane();
				// The pane's visibility and the toggle's tick are both taken from the
				// configuration, so the menu, the toolbar toggle and the pane stay in step.
				mFilterPane.setVisible(showFiltersPane);
				mToggleFilterPaneAction.setSelected(showFiltersPane);
			} else if (update.getType() == "ToggleClockDrift") {
				final boolean showClockDrift = mControllerConfig.showClockDrift();
				mToggleClockMonitoringAction.setSelected(showClockDrift);
			} else if (update.getType() == "ToggleChannelGroup") {
				final boolean showChannelGroups = mControllerConfig.channelGroupsEnabled();
				mToggleChannelGroupsAction.setSelected(showChannelGroups);
			} else if (update.getType() == "ToggleShowPrivateEncoding") {
				final boolean showPrivateEnc = mControllerConfig.isShowPrivateEnc();
				mTogglePrivateEncodingsAction.setSelected(showPrivateEnc);
			} else if (update.getType() == "ChangeLanguage") {
				updateLanguageMenuItemStates();
			} else if (update.getType() == "ChangeTheme") {
				updateThemeMenuItemStates();
			} else if (update.getType() == "changeuiScale") {
				updateUiScaleThemeMenuItemStates();
			}
		} else if (o instanceof IDanteDomainHandler) {
			// Domain-handler changes recompute what the active domain allows: hidden devices can
			// be toggled only outside a managed domain, and presets and upgrades follow the
			// domain's capabilities.
			final boolean canToggleHidden = !mModel.getDomainHandler().getActiveUuid()
					.isManagedDomain();
			final boolean canLoadPresets = mModel.getDomainHandler()
					.getActiveDomainCapabilities().hasPresetsCapability();
			final boolean canUpgrade = mModel.getDomainHandler()
					.getActiveDomainCapabilities().canUpgradeDevice();

			mToggleHiddenDevicesAction.setEnabled(canToggleHidden);
			mLoadPresetAction.setEnabled(canLoadPresets);
			mUpdaterAction.setEnabled(canUpgrade);

			// Besides enabling, access flags switch the preset and updater tooltips to the
			// access-denied text when not allowed.
			mLoadPresetAction.setAccessAllowed(canLoadPresets);
			mUpdaterAction.setAccessAllowed(canUpgrade);
		}
	}

	private void updateLanguageMenuItemStates() {
		// Exactly one language item ends up ticked when the configured code matches an option; a
		// null code matches the Auto entry.
		String languageCode = mControllerConfig.getLanguage(); // Default to null -> Auto

		for (ToggleAction languageAction : mLanguageActions) {
			boolean isSelected = SafeEquals.safeEquals(languageAction.getValue(LANGUAGE_CODE),
					languageCode);
			languageAction.setSelected(isSelected);
		}
	}

	private void updateThemeMenuItemStates() {
		// Null ticks the auto theme; a theme not among the options leaves every item unticked.
		String theme = mControllerConfig
				.getTheme(); // Default to null -> Auto

		for (ToggleAction themeAction : mThemeActions) {
			boolean isSelected = SafeEquals.safeEquals(themeAction.getValue(THEME_CODE),
					theme);
			themeAction.setSelected(isSelected);
		}
	}

	private void updateUiScaleThemeMenuItemStates() {
		// Read from a JVM system property rather than the configuration; when the property is
		// unset only an option whose stored value is null would match.
		String uiScale = System.getProperty("dante.ui.scaling");

		for (ToggleAction action : mUiScaleActions) {
			boolean isSelected = SafeEquals.safeEquals(action.getValue(UISCALE_CODE),
					uiScale);
			action.setSelected(isSelected);
		}
	}

	//======================================================================
	// ChangeListener

	@Override
	public void stateChanged(ChangeEvent e) {
		// Selecting the events tab resets its foreground and background colours to the defaults,
		// clearing any highlight set on it.
		int tabIndexEvents = mTabs.indexOfComponent(mNotificationsView);
		if (mTabs.getSelectedIndex() == tabIndexEvents) {
			mTabs.setForegroundAt(tabIndexEvents, null); // Set default color
			mTabs.setBackgroundAt(tabIndexEvents, null); // Set default color
		}

	}

	@Override
	public String getLogSourceName() {
		return "ControllerFrame";
	}

	//======================================================================
	// Interface configuration checking

	public void suggestInvalidInterfaceConfiguration() {
		// Does nothing without a CMM controller or without a configuration error. Errors of type 1
		// are also held back while the interface dialog is open, so the user isn't interrupted
		// while fixing the setup.
		ICmmController cmmController = mLogic.getCmmController();
		if (cmmController == null) {
			return;
		}

		ICmmController.IConfigurationError error = cmmController.getConfigurationError();
		if (error == null) {
			return;
		}

		if ((mCmmConfigDialog != null) && mCmmConfigDialog.isVisible()
				&& (error.getType() == 1)) {
			return;
		}

		showInterfaceConfigurationError(error);
	}

	private void showInterfaceConfigurationError(ICmmController.IConfigurationError error) {
		// The message is built in the current language and queued, so errors are shown one at a
		// time through the error queue.
		final String newError = error.getDetails(mBundle, true);
		mInterfaceErrorQueue.showError(newError);
	}

	//======================================================================
	// Can add listeners

	public void canAddListeners() {
		// Starts the status bar; separate from construction so it begins only when the caller says
		// listeners may be added.
		mStatusBar.start();
	}

	//======================================================================
	// Clock Monitoring Window Listener

	public void addClockMonitoringWindowListener(WindowListener l) {
		mClockFrame.addWindowListener(l);
	}

	public void addClockMonitoringComponentListener(ComponentListener l) {
		mClockFrame.addComponentListener(l);
	}

	//======================================================================
	// Add ObserverNotification for NotificationsView

	public void addFilteredNotificationByLogLevelListener(IObserver o) {
		mNotificationsView.addFilteredNotificationListener(o);
	}

	//======================================================================
	// File Menu Actions

	private class LoadPresetAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		/**
		 * Kept so the tooltip can be recomputed when access changes; the overridden tooltip
		 * returns the access-denied text while loading is not allowed.
		 */
		private ActionLocalisation mLocalAction;
		private boolean mAllowed = true;

		public LoadPresetAction() {
			mLocalAction = new ActionLocalisation("menu.loadPreset", this) {

				@Override
				public String getTooltip(ResourceBundle bundle) {
					if (!mAllowed) {
						return ResourceBundleUtils.getString(bundle, "errors.accessDenied",
								null);
					} else {
						return super.getTooltip(bundle);
					}
				}
			};

			mLocalisedElements.add(mLocalAction);

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();
			setIcons(imageLibrary);

			// Ctrl+L, or the platform's default shortcut modifier with L.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L,
					DefaultShortcutKeyMask));
		}

		public void setAccessAllowed(boolean allowed) {
			// Acts only on a change, and recomputes the tooltip with the current bundle so the
			// shown text follows the new access state.
			if (allowed != mAllowed) {
				mAllowed = allowed;
				putValue(Action.SHORT_DESCRIPTION,
						mLocalAction.getTooltip(mBundle));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			loadPresets();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			// Small and large icons are read again on each theme change through updateThemeDesign.
			putValue(Action.SMALL_ICON,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("OPEN_16")));
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("OPEN_20")));
		}
	}

	private class SavePresetAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public SavePresetAction() {
			// Localisation keys follow "menu.<name>"; ActionLocalisation fills the action's text,
			// tooltip and mnemonic from those keys.
			mLocalisedElements.add(new ActionLocalisation("menu.savePreset", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();
			setIcons(imageLibrary);

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
					DefaultShortcutKeyMask));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			savePresets();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			putValue(Action.SMALL_ICON,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("SAVE_16")));
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("SAVE_20")));
		}
	}

	private class ToggleFilterPaneAction extends AbstractToggleAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public ToggleFilterPaneAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.filters", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();
			IPlatform platform = application.getPlatform();
			setIcons(imageLibrary);
			setSelected(mControllerConfig.isShowFiltersPane());

			// Platform type 1 uses the default shortcut modifier with F; other platforms use
			// Ctrl+Shift+F.
			if (platform.getPlatformType() == 1) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
						DefaultShortcutKeyMask));
			} else {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
						KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
			}

		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Only changes the configuration; the pane's visibility and this toggle's tick are
			// updated afterwards through the frame's update handler.
			mControllerConfig.toggleShowFiltersPane();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			setIconOffLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FILTER_OFF")));
			setIconOnLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FILTER_ON")));

			// After the icons change, the current selection state, with unset treated as false, is
			// passed to onSelectedChanged again.
			Object isSelected = getValue(Action.SELECTED_KEY);
			onSelectedChanged(
					(isSelected != null) ? ((Boolean) isSelected).booleanValue()
							: false);
		}
	}

	private class RefreshAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public RefreshAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.refresh", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);

			// Platform type 1 uses the default shortcut modifier with R; other platforms use F5
			// with no modifier.
			if (getApplication().getPlatform()
					.getPlatformType() == 1) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
						DefaultShortcutKeyMask));
			} else {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5,
						0));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Until setLogic has run nothing happens. Otherwise existing devices are reconfirmed,
			// routing is refreshed and discovery runs again, in that order.
			if (mLogic != null) {
				mLogic.getDiscovererController().reconfirmDevices();
				mLogic.getRouterController().refresh();
				mLogic.getDiscovererController().rediscoverDevices();
			}
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			putValue(Action.SMALL_ICON,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("REFRESH_16")));
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("REFRESH_20")));
		}
	}

	private class ExportDevicesAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExportDevicesAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.exportDevices", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The suffix is appended when missing, as for presets. Example: "devices" becomes
			// "devices.txt".
			String suffix = ".txt";
			File file = SwingUtils.selectSaveFile(ControllerFrame.this,
					"Export the device list",
					suffix);
			if (file == null) {
				return;
			}

			// Force it to end with the chosen extension
			if (!file.getName().endsWith(suffix)) {
				file = new File(file.getParentFile(), file.getName() + suffix);
			}

			// Write one device name per line
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {

				// Writes the filtered list, so only devices visible under the current filters are
				// exported; null devices and null names are skipped.
				IDevices devices = mModel.getFilteredDevices();
				for (int i = 0; i < devices.numDevices(); i++) {
					final IDevice device = devices.deviceAtIndex(i);
					String name = (device != null) ? device.getName() : null;
					if (name != null) {
						writer.write(device.getName());
						writer.write('\n');
					}
				}
			} catch (IOException e) {
				// Write failures are printed only; the user sees no error.
				e.printStackTrace();
			}
		}
	}

	private class ExitAction extends AbstractToggleAction {
		private static final long serialVersionUID = 1L;

		public ExitAction() {
			// The mnemonic comes from the ".mnemonic.macOS" key on platform type 1 and from
			// ".mnemonic" elsewhere; a missing key gives no mnemonic.
			mLocalisedElements.add(new ActionLocalisation("menu.exit", this) {
				@Override
				public Integer getMnemonic(ResourceBundle bundle) {
					ControllerApplication application = getApplication();
					IPlatform platform = application.getPlatform();

					String mnemonicKey;

					if (platform
							.getPlatformType() == 1) {
						mnemonicKey = ResourceBundleUtils.getString(bundle,
								mActionKey + ".mnemonic.macOS", null);
					} else {
						mnemonicKey = ResourceBundleUtils.getString(bundle,
								mActionKey + ".mnemonic", null);
					}

					return mnemonicKey != null
							? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode()
							: null;
				}
			});

			ControllerApplication application = getApplication();
			IPlatform platform = application.getPlatform();

			// Quit is the default shortcut modifier with Q on platform type 1 and Alt+F4
			// elsewhere.
			if (platform.getPlatformType() == 1) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
						DefaultShortcutKeyMask));
			} else {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4,
						KeyEvent.ALT_DOWN_MASK));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			getApplication().doExit();
		}
	}

	//======================================================================
	// Devices Menu Actions

	private class DeviceViewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DeviceViewAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.deviceView", this));

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
					DefaultShortcutKeyMask));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Opens the device currently selected in the routing grid through the grid's devices
			// controller.
			ISwingDevicesController devicesController = mGridView.getDevicesController();
			String deviceName = mGridView.getSelectedDeviceName();
			devicesController.showDevice(deviceName);
		}
	}

	private class UpdaterAction extends AbstractToggleAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		/**
		 * Two icon pairs: one for no update and one for updates available. setUpdatesAvailable and
		 * setIcons choose between them.
		 */
		protected Icon mIconNoneSmall;
		protected Icon mIconAvailableSmall;
		protected Icon mIconNoneLarge;
		protected Icon mIconAvailableLarge;

		private ActionLocalisation mLocalAction;

		/**
		 * Null until the first setUpdatesAvailable call, so that first call always applies icons
		 * and a tooltip.
		 */
		private Boolean mFirmwareAvailable = null;

		private boolean mAllowed = true;

		/**
		 * The tooltip depends on access and on firmware availability, so it is recomputed from
		 * these fields each time either changes.
		 */
		public UpdaterAction() {
			// Overridden getTooltip because the tooltip depends on other state variables
			// than just the unique ActionLocalisation key.
			mLocalAction = new ActionLocalisation("menu.launchUpdater", this) {

				@Override
				public String getTooltip(ResourceBundle bundle) {
					if (!mAllowed) {
						return ResourceBundleUtils.getString(bundle, "errors.accessDenied",
								null);
					} else if ((mFirmwareAvailable != null) && mFirmwareAvailable) {
						return ResourceBundleUtils.getString(bundle,
								mActionKey + ".tooltip.available", null);
					}
					return super.getTooltip(bundle);
				}
			};

			mLocalisedElements.add(mLocalAction);

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);
			// Runs after setIcons so the no-update icons it installs are already loaded.
			setUpdatesAvailable(false);

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U,
					DefaultShortcutKeyMask));
		}

		public void setAccessAllowed(boolean allowed) {
			if (allowed != mAllowed) {
				mAllowed = allowed;
				putValue(Action.SHORT_DESCRIPTION,
						mLocalAction.getTooltip(mBundle));
			}
		}

		public void setUpdatesAvailable(boolean firmwareAvailable) {
			// Compares the new value with the boxed field so nothing changes when the state is the
			// same; the null start counts as different from both values.
			if (!SafeEquals.safeEquals(firmwareAvailable, mFirmwareAvailable)) {
				mFirmwareAvailable = firmwareAvailable;

				if (!mFirmwareAvailable) {
					putValue(Action.SMALL_ICON, mIconNoneSmall);
					putValue(Action.LARGE_ICON_KEY, mIconNoneLarge);
				} else {
					putValue(Action.SMALL_ICON, mIconAvailableSmall);
					putValue(Action.LARGE_ICON_KEY, mIconAvailableLarge);
				}

				putValue(Action.SHORT_DESCRIPTION,
						mLocalAction.getTooltip(mBundle));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// On platform type 1 the updater is refused for OS versions 10.9 and below. Example:
			// 10.9 gets the error, while 10.10 or 11.0 continues.
			if (getApplication()
					.getPlatform().getPlatformType() == 1) {
				Version osxVersion = getApplication().getJavaEnvironment().getOsVersion();

				if ((osxVersion.getValue(0) == 10)
						&& (osxVersion.getValue(1) <= 9)) {
					String msg = MessageFormat.format(ResourceBundleUtils.getString(mBundle,
							"errors.updaterNotSupported"), osxVersion);
					getApplication().getDialogs().showError(ControllerFrame.this, msg);
					return;
				}
			}
			IDanteDomainHandler domainHandler = mModel.getDomainHandler();
			// Domain state 6 is what the code treats as connected; only then are domain rights and
			// credentials checked.
			boolean domainConnected = (domainHandler.getState() == 6);
			if (domainConnected && !domainHandler.getActiveDomainCapabilities()
					.canUpgradeDevice()) {
				// The user name is inserted with quotes and commas only when known. Example: user
				// "ops" gives ", "ops"," in the message, and an empty user gives nothing.
				String userName = "";
				String usernameText = mModel.getDomainHandler().getUser();
				if ((usernameText != null) && (usernameText.length() != 0)) {
					userName = ", \"" + usernameText + "\",";
				}
				String msg = MessageFormat.format(ResourceBundleUtils.getString(mBundle,
						"errors.userCannotUpdateInDomain"), userName);
				getApplication().getDialogs().showError(ControllerFrame.this, msg);
				return;
			}
			// The updater process wrapper is created once and reused for later launches.
			if (mUpdaterProcess == null) {
				mUpdaterProcess = new UpdaterProcess(getApplication());
			}
			// The first interface of the selected CMM client's current configuration is used; if
			// it is missing or unknown to the network interface manager, the user is shown an
			// error and the interface chooser.
			ICmmClient cmmClient = mModel.getCmmClients().getSelectedClient();
			CmmState state = cmmClient.getSystemState();
			CmmConfig cmmConfig = state.getCurrentConfig();
			CmmInterface interfaceAtIndex = (cmmConfig.numInterfaces() > 0)
					? cmmConfig.interfaceAtIndex(0)
					: null;
			NetworkInterface networkInterface = (interfaceAtIndex != null)
					? getApplication().getNetworkInterfaceManager().interfaceWithName(
							interfaceAtIndex.getName())
					: null;
			if (networkInterface == null) {
				String msg = ResourceBundleUtils.getString(mBundle, "errors.noInterface");
				getApplication().getDialogs().showError(ControllerFrame.this, msg);
				chooseInterfaces();
				return;
			}
			// Connected launches pass the domain manager's host, port and user, with the domain
			// name only for a non-ad-hoc domain; otherwise only the interface name is passed.
			if (domainConnected) {
				String userName = domainHandler.getUser();
				String hostname = domainHandler.getDdmAddress().getHostname();
				String port = Integer.toString(domainHandler.getDdmAddress().getPort());
				String domainName = null;
				if (!domainHandler.getActiveUuid().equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC)) {
					domainName = domainHandler.domainWithUuid(domainHandler.getActiveUuid()).getName();
				}
				mUpdaterProcess.start(interfaceAtIndex.getName(), hostname, port, domainName, userName);
			} else {
				mUpdaterProcess.start(interfaceAtIndex.getName());
			}
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			// Both small icons come from the same image; only the large icon differs when updates
			// are available.
			mIconNoneSmall = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FUM_16"));
			mIconAvailableSmall = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FUM_16"));
			mIconNoneLarge = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FUM_20"));
			mIconAvailableLarge = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("FUM_FIRMWARE_AVAILABLE_20"));

			// Icons are applied only once availability is known; before that the constructor's
			// setUpdatesAvailable(false) does it.
			if (mFirmwareAvailable != null) {
				if (!mFirmwareAvailable) {
					putValue(Action.SMALL_ICON, mIconNoneSmall);
					putValue(Action.LARGE_ICON_KEY, mIconNoneLarge);
				} else {
					putValue(Action.SMALL_ICON, mIconAvailableSmall);
					putValue(Action.LARGE_ICON_KEY, mIconAvailableLarge);
				}
			}
		}
	}

	private class InfieldAction extends AbstractToggleAction
			implements
			ThemeIconsChanger {
		protected Icon mIconNoneSmall;
		protected Icon mIconAvailableSmall;
		protected Icon mIconNoneLarge;
		protected Icon mIconAvailableLarge;

		/**
		 * Field initialisers run before the constructor body, so this localisation object exists
		 * by the time the constructor calls setAvailable.
		 */
		private ActionLocalisation mLocalAction = new ActionLocalisation(
				"menu.launchActivator", this) {
			@Override
			public String getTooltip(ResourceBundle bundle) {
				if ((mAvailable != null) && mAvailable) {
					return ResourceBundleUtils.getString(bundle,
							mActionKey + ".tooltip.available", null);
				} else {
					return super.getTooltip(bundle);
				}
			}
		};

		private static final long serialVersionUID = 1L;

		/**
		 * Null until the first setAvailable call, so that first call always installs icons and a
		 * tooltip.
		 */
		private Boolean mAvailable;

		public InfieldAction() {
			mLocalisedElements.add(mLocalAction);
			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);
			// After setIcons, so the icons it installs are loaded; the model observer in the frame
			// constructor updates it afterwards.
			setAvailable(false);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
					DefaultShortcutKeyMask));
		}

		public void setAvailable(boolean available) {
			// Only a real change swaps icons and tooltip; repeated notifications with the same
			// value do nothing.
			if (!SafeEquals.safeEquals(available, mAvailable)) {
				mAvailable = available;

				if (!mAvailable) {
					putValue(Action.SMALL_ICON, mIconNoneSmall);
					putValue(Action.LARGE_ICON_KEY, mIconNoneLarge);
				} else {
					putValue(Action.SMALL_ICON, mIconAvailableSmall);
					putValue(Action.LARGE_ICON_KEY, mIconAvailableLarge);
				}
				putValue(Action.SHORT_DESCRIPTION,
						mLocalAction.getTooltip(mBundle));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The same OS gate as the updater: platform type 1 with version 10.9 or below gets an
			// error instead.
			if (getApplication()
					.getPlatform().getPlatformType() == 1) {
				Version osxVersion = getApplication().getJavaEnvironment().getOsVersion();

				if ((osxVersion.getValue(0) == 10)
						&& (osxVersion.getValue(1) <= 9)) {
					String msg = MessageFormat.format(ResourceBundleUtils.getString(mBundle,
							"errors.activatorNotSupported"), osxVersion);
					getApplication().getDialogs().showError(ControllerFrame.this, msg);
					return;
				}
			}
			if (mActivatorProcess == null) {
				mActivatorProcess = new ActivatorProcess(getApplication());
			}

			ICmmClient cmmClient = mModel.getCmmClients().getSelectedClient();
			CmmState state = cmmClient.getSystemState();
			CmmConfig cmmConfig = state.getCurrentConfig();
			CmmInterface interfaceAtIndex = (cmmConfig.numInterfaces() > 0)
					? cmmConfig.interfaceAtIndex(0)
					: null;
			NetworkInterface networkInterface = (interfaceAtIndex != null)
					? getApplication().getNetworkInterfaceManager().interfaceWithName(
							interfaceAtIndex.getName())
					: null;
			if (networkInterface == null) {
				String msg = ResourceBundleUtils.getString(mBundle, "errors.noInterface");
				getApplication().getDialogs().showError(ControllerFrame.this, msg);
				chooseInterfaces();
				return;
			}
			// Launches the activator on the same first interface the check above found.
			mActivatorProcess.start(cmmConfig.interfaceAtIndex(0).getName());
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			mIconNoneSmall = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IFE_16"));
			mIconAvailableSmall = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IFE_16"));
			mIconNoneLarge = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IFE_20"));
			mIconAvailableLarge = ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IFE_AVAILABLE_20"));

			if (mAvailable != null) {
				if (!mAvailable) {
					putValue(Action.SMALL_ICON, mIconNoneSmall);
					putValue(Action.LARGE_ICON_KEY, mIconNoneLarge);
				} else {
					putValue(Action.SMALL_ICON, mIconAvailableSmall);
					putValue(Action.LARGE_ICON_KEY, mIconAvailableLarge);
				}
			}
		}
	}

	private class DomainConfigAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public DomainConfigAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.domain", this));
			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
					DefaultShortcutKeyMask));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Opens the domain dialog with no preset user, host or port, so any earlier manual
			// configuration is kept.
			openDomainHandler(null, null, null);
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			// Only a large icon is set, so the toolbar shows one and the menu item has none.
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("DOMAINS_20")));

		}
	}

	private class EnrolConfigAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public EnrolConfigAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.domainEnrol", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Null means no domain is preselected in the enrolment dialog.
			openEnrolConfigDialog(null);
		}
	}

	private class UpdateAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UpdateAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.update", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Exists only when the auto-update manager was created, so the manager is non-null
			// here.
			mAutoUpdateManager.updateNow();
		}
	}

	private class SelectInterfaceAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public SelectInterfaceAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.interfaces", this));
			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Requires the CMM dialog to exist.
			chooseInterfaces();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			putValue(Action.SMALL_ICON,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("INTERFACE_16")));
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("INTERFACE_20")));
		}
	}

	private class ExternalSdpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExternalSdpAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.externalSdp", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The parent frame comes from the event source, so a menu on another frame opens the
			// dialog over that frame.
			JFrame parentFrame = getFrameFromActionEventSource(ev.getSource());
			showExternalSdpManagement(parentFrame);
		}
	}

	//======================================================================
	// View Menu Items Actions

	private class ToggleChannelGroupsAction extends AbstractToggleAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public ToggleChannelGroupsAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.channelGroups", // Menu item
					this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();
			IPlatform platform = application.getPlatform();

			setIcons(imageLibrary);
			// The initial tick comes from the application configuration; later changes arrive
			// through update.
			setSelected(getApplication().getConfig().channelGroupsEnabled());

			if (platform.getPlatformType() == 1) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G,
						DefaultShortcutKeyMask));
			} else {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G,
						KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Toggles first, then reports the new state, "auto" when channel groups are enabled
			// and "none" otherwise.
			mControllerConfig.toggleChannelGroups();

			getApplication().getAnalyticsReporter().submitAction(
					"CONFIGURE_CHANNEL_GROUPS",
					ev.getSource(),
					JsonUtil.toJson(Map.of("channelGrouping",
							mControllerConfig.channelGroupsEnabled()
									? JsonUtil.toJson("auto")
									: JsonUtil.toJson("none"))));
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			setIconOffLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("CHANNEL_GROUPING_OFF_20")));
			setIconOnLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("CHANNEL_GROUPING_ON_20")));

			Object isSelected = getValue(Action.SELECTED_KEY);
			onSelectedChanged(
					(isSelected != null) ? ((Boolean) isSelected).booleanValue()
							: false);
		}

	}

	private class TogglePrivateEncodingsAction extends AbstractToggleAction {
		private static final long serialVersionUID = 1L;

		public TogglePrivateEncodingsAction() {
			mLocalisedElements.add(new ActionLocalisation(
					"menu.showPrivateEncodings", // Menu item
					this));

			// The initial tick comes from the configuration; this action is reachable only by its
			// keyboard accelerator.
			setSelected(mControllerConfig.isShowPrivateEnc());

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H,
					KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
		}

		@Override
		public void onSelectedChanged(boolean selected) {
			super.onSelectedChanged(selected);

			// Actions are built before the grid view exists, so the null check guards any
			// selection change made during construction.
			if (mGridView != null) {
				mGridView.getGridModel().setShowHidden(selected);
			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			mControllerConfig.toggleShowPrivateEncoding();
		}
	}

	private class ToggleHiddenDevicesAction extends AbstractToggleAction {
		private static final long serialVersionUID = 1L;

		public ToggleHiddenDevicesAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.showHiddenDevices", this));

			setSelected(mControllerConfig.isShowHidden());

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E,
					DefaultShortcutKeyMask));
		}

		@Override
		public void onSelectedChanged(boolean enabled) {
			super.onSelectedChanged(enabled);

			// Passes the new state to the devices controller, which is set before the actions are
			// built.
			mDevicesController.setLegacyAssociatedDevicesShown(enabled);
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			mControllerConfig.toggleShowHidden();
		}
	}

	private class ToggleSwapGridViewAxesAction extends AbstractToggleAction {
		private static final long serialVersionUID = 1L;

		public ToggleSwapGridViewAxesAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.swapGridViewAxes", this));

			setSelected(mControllerConfig.isSwapGridViewAxes());

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
					DefaultShortcutKeyMask | KeyEvent.SHIFT_DOWN_MASK));
		}

		@Override
		public void onSelectedChanged(boolean enabled) {
			super.onSelectedChanged(enabled);

			if (mGridView != null) {
				// A ticked swap makes the grid's primary axis vertical; unticked keeps it
				// horizontal.
				mGridView.setPrimaryToHorizontal(!enabled);

			}
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The analytics payload names the horizontal axis after the toggle: "rx" when swapped,
			// "tx" otherwise.
			mControllerConfig.toggleSwapGridViewAxes();
			getApplication().getAnalyticsReporter().submitAction(
					"CONFIGURE_ROUTING_VIEW_AXIS",
					ev.getSource(),
					JsonUtil.toJson(Map.of(
							"horizontalAxis", mControllerConfig.isSwapGridViewAxes()
									? JsonUtil.toJson("rx")
									: JsonUtil.toJson("tx"))));
		}
	}

	private class ToggleClockMonitoringAction extends AbstractToggleAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public ToggleClockMonitoringAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.clockMonitoring", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);
			// The tick starts from the saved clock-drift setting.
			setSelected(mControllerConfig.showClockDrift());
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Only the configuration changes here; the tick follows through update.
			mControllerConfig.toggleShowClockDrift();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			setIconOffLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("CLOCK_MONITORING_OFF_20")));
			setIconOnLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("CLOCK_MONITORING_ON_20")));

			Object isSelected = getValue(Action.SELECTED_KEY);
			onSelectedChanged(
					(isSelected != null) ? ((Boolean) isSelected).booleanValue()
							: false);
		}
	}

	private class LogoutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public LogoutAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.logout", this));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// After logout an open domain dialog reloads its saved state so its fields reflect the
			// logged-out session.
			mDdhController.logout();
			if (mDomainHandlerDialog != null) {
				mDomainHandlerDialog.loadPersistedState();
			}
		}
	}

	//ToggleAction extension for all Languages which implements AbstractToggleAction
	private class LanguageOptionAction extends AbstractToggleAction {

		private static final long serialVersionUID = 1L;

		/**
		 * Used for the Auto entry: the label is given directly and the stored code may be null.
		 */
		public LanguageOptionAction(String label, String languageCode) {
			super(label);
			putValue(LANGUAGE_CODE, languageCode);
			setSelected(false); // Initialize as unselected
		}

		public LanguageOptionAction(String languageCode) {
			// Loads the strings bundle for that language so the item shows the language's own
			// name; if the name key is missing, the code itself is shown.
			Locale locale = new Locale.Builder().setLanguage(languageCode)
					.build();
			ResourceBundle bundle = ResourceBundle.getBundle(
					"com.quavetor.controller.i18n", locale);
			putValue(Action.NAME,
					ResourceBundleUtils.getString(bundle, "i18n.language.native",
							languageCode));
			putValue(LANGUAGE_CODE, languageCode);
			setSelected(false); // Initialize as unselected
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Stores the chosen code, null for Auto, then reports both the configured code and the
			// code of the bundle now in effect.
			String languageCode = (String) getValue(LANGUAGE_CODE);
			mControllerConfig.setLanguage(languageCode);
			getApplication().getAnalyticsReporter().submitAction(
					"CONFIGURE_LANGUAGE",
					ev.getSource(),
					JsonUtil.toJson(Map.of(
							"languageCfg", (languageCode != null)
									? JsonUtil.toJson(languageCode)
									: JsonNull.VALUE,
							"language", JsonUtil.toJson(
									mControllerConfig.getStringsBundle().getString(
											"i18n.language.code")))));
		}
	}

	//Toggleaction extension for all Theme options which implements AbstractToggleAction
	private class ThemeOptionAction extends AbstractToggleAction {

		private ActionLocalisation mLocalAction;
		private static final long serialVersionUID = 1L;

		/**
		 * The theme value may be null for the auto option; the localisation key is separate from
		 * it.
		 */
		public ThemeOptionAction(String themeType, String localizationKey) {
			putValue(THEME_CODE, themeType);
			setSelected(false); // Initialize as unselected
			mLocalAction = new ActionLocalisation(
					"menu.theme.options." + localizationKey,
					this);
			mLocalisedElements.add(mLocalAction); // for multiple language support
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String themeSelectedOption = (String) getValue(THEME_CODE);
			// After the theme is stored, the filter dialog's logo icon is reset from the frame's
			// default logo.
			mControllerConfig.setTheme(themeSelectedOption);
			getApplication().getAnalyticsReporter().submitAction("CONFIGURE_THEME",
					e.getSource(),
					JsonUtil.toJson(Map.of("themeCfg",
							(themeSelectedOption != null)
									? JsonUtil.toJson(themeSelectedOption)
									: JsonNull.VALUE)));

			ControllerFilterDialog.getMDanteIconInstance().setIcon(
					ImageLibrary.getSafeThemedIcon(icon));
		}
	}

	private class UiScaleOptionAction extends AbstractToggleAction {

		private static final long serialVersionUID = 1L;
		private ActionLocalisation mLocalAction;

		/**
		 * The UI-scale value is stored as given; the lower-cased key only selects the label.
		 */
		public UiScaleOptionAction(String uiScaleType, String localizationKey) {
			putValue(UISCALE_CODE, uiScaleType);
			setSelected(false);
			mLocalAction = new ActionLocalisation(
					"menu.uiscale.options."
							+ localizationKey,
					this);
			mLocalisedElements.add(mLocalAction);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			String uiScaleSelectedOption = (String) getValue(UISCALE_CODE);
			// Stores the choice and reports it; the menu tick follows the system property through
			// update.
			mControllerConfig.setUiScale(uiScaleSelectedOption);
			getApplication().getAnalyticsReporter().submitAction("CONFIGURE_UISCALE",
					e.getSource(),
					JsonUtil.toJson(Map.of("uiscaleCfg",
							(uiScaleSelectedOption != null)
									? JsonUtil.toJson(uiScaleSelectedOption)
									: JsonNull.VALUE)));
		}
	}

	//======================================================================
	// Help Menu Actions

	class AboutAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AboutAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.about", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The About dialog is centred on the frame that raised the event and disposed once
			// setVisible returns.
			JFrame frame = getFrameFromActionEventSource(ev.getSource());
			AboutDialog aboutDialog = new AboutDialog(frame, getApplication(), "ABOUT_LOGO");
			aboutDialog.setPackageVersion(String.valueOf(getApplication().getPackageVersion()));
			aboutDialog.setNotificationsLogFilename(getApplication().getNotificationsLogFilename());
			// The conmon server version is shown only when the CMM selection is global.
			if (mModel.getCmmClients().isSelectionGlobal()) {
				aboutDialog.setConmonServerVersion(mModel.getConmonServerVersion());
			}
			// The dialog's export button closes the About dialog first and then starts the
			// support-data export over the same frame.
			aboutDialog.setExportDevicesAction(() -> {
				aboutDialog.setVisible(false);
				aboutDialog.dispose();
				exportSupportData(frame);
			});
			aboutDialog.localise(mBundle);
			aboutDialog.pack();
			aboutDialog.setLocationRelativeTo(frame);
			aboutDialog.setVisible(true);
			aboutDialog.dispose();
		}

		private void exportSupportData(JFrame parentFrame) {
			// Writes a zip of devices, logs and configuration chosen through a save dialog. The
			// export runs in a SwingWorker while a modal progress dialog blocks input, and errors
			// are shown once it finishes.
			IDevices devices = mModel.getUnfilteredDevices();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
			String timestamp = dateFormat.format(new Date());
			// The default name carries a timestamp in the form yyyyMMdd-HHmmss.
			String defaultFilename = "dante_controller_data_" + timestamp + ".zip";

			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(mBundle.getString("exportSupportData.dialog.title"));
			fileChooser.setFileFilter(new FileNameExtensionFilter("ZIP files (*.zip)", "zip"));
			fileChooser.setSelectedFile(new File(defaultFilename));

			int result = fileChooser.showSaveDialog(parentFrame);
			if (result != JFileChooser.APPROVE_OPTION) {
				return;
			}

			File selectedFile = fileChooser.getSelectedFile();
			// The suffix check ignores case, so "data.ZIP" is kept and "data" becomes "data.zip".
			if (!selectedFile.getName().toLowerCase().endsWith(".zip")) {
				selectedFile = new File(selectedFile.getAbsolutePath() + ".zip");
			}

			// Overwriting needs an explicit Yes; any other answer, closing included, ends the
			// export.
			if (selectedFile.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(parentFrame,
						mBundle.getString("exportSupportData.overwrite.message"),
						mBundle.getString("exportSupportData.overwrite.title"),
						JOptionPane.YES_NO_OPTION);
				if (overwrite != JOptionPane.YES_OPTION) {
					return;
				}
			}

			// Logs are exported from the directory holding the debug log
			File logDirectory = null;
			// Logs come from the directory holding the debug log; with no debug log file the
			// directory stays null.
			String debugLogFilename = getApplication().getDebugLogFilename();
			if (debugLogFilename != null) {
				File debugLogFile = new File(debugLogFilename);
				logDirectory = debugLogFile.getParentFile();
			}

			JsonObject configRoot = new JsonObject();
			JsonObject controllerConfigJson = mControllerConfig.toJson();
			configRoot.put("controllerConfig", controllerConfigJson);

			// Interface details are gathered step by step, with each null ending the chain. Any
			// exception is logged as a warning and the conmon section is left out rather than
			// ending the export.
			try {
				JsonObject conmonClientJson = new JsonObject();
				ICmmClients cmmClients = mModel.getCmmClients();
				if (cmmClients != null) {
					conmonClientJson.put("isGlobal", JsonUtil.toJson(cmmClients.isSelectionGlobal()));
					ICmmClients.IEntry selection = cmmClients.getSelection();
					if (selection != null) {
						ICmmClient client = selection.getClient();
						if (client != null) {
							CmmState cmmState = client.getSystemState();
							if (cmmState != null) {
								CmmConfig cmmConfig = cmmState.getCurrentConfig();
								if (cmmConfig != null) {
									// Interface 0 is recorded as primary and interface 1 as
									// secondary, each only when present and configured.
									if (cmmConfig.numInterfaces() > 0) {
										CmmInterface primaryInterface = cmmConfig.interfaceAtIndex(0);
										if ((primaryInterface != null) && primaryInterface.isConfigured()) {
											conmonClientJson.put("primaryInterfaceName",
													JsonUtil.toJson(primaryInterface.getName()));
											conmonClientJson.put("primaryInterfaceMacAddress",
													JsonUtil.toJson(primaryInterface.getMacAddress().toString()));
										}
									}
									if (cmmConfig.numInterfaces() > 1) {
										CmmInterface secondaryInterface = cmmConfig.interfaceAtIndex(1);
										if ((secondaryInterface != null) && secondaryInterface.isConfigured()) {
											conmonClientJson.put("secondaryInterfaceName",
													JsonUtil.toJson(secondaryInterface.getName()));
											conmonClientJson.put("secondaryInterfaceMacAddress",
													JsonUtil.toJson(secondaryInterface.getMacAddress().toString()));
										}
									}
								}
							}
						}
					}
				}
				configRoot.put("conmonClient", conmonClientJson);
			} catch (Exception e) {
				getApplication().getDebugLog().log(Log.WARNING, ControllerFrame.this,
						"Failed to extract conmon interface information: " + e.getMessage());
			}

			// The progress dialog is modal and cannot be closed by the user, so it stays up until
			// the worker's done method hides it.
			JDialog progressDialog = new JDialog(parentFrame,
					mBundle.getString("exportSupportData.progress.title"), true);
			JProgressBar progressBar = new JProgressBar(0, 100);
			JLabel progressLabel = new JLabel(mBundle.getString("exportSupportData.progress.starting"));
			progressBar.setStringPainted(true);

			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			GroupLayout layout = new GroupLayout(panel);
			panel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(false);
			layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(progressLabel, 400, 400, Short.MAX_VALUE)
					.addComponent(progressBar));
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addComponent(progressLabel)
					.addComponent(progressBar));

			progressDialog.add(panel);
			progressDialog.pack();
			progressDialog.setLocationRelativeTo(parentFrame);
			progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			// Final copies are needed because the worker's anonymous class captures these values.
			final File finalSelectedFile = selectedFile;
			final File finalLogDirectory = logDirectory;
			final JsonObject finalConfigJson = configRoot;

			// Export in the background while the modal progress dialog is shown
			SwingWorker<SupportData.ExportResult, Void> exportWorker =
					new SwingWorker<SupportData.ExportResult, Void>() {

				@Override
				protected SupportData.ExportResult doInBackground() throws Exception {
					// Progress callbacks come from the worker thread and are passed to the event
					// thread through invokeLater before touching the label and bar.
					return SupportData.export(finalSelectedFile, devices, finalLogDirectory, getApplication().getPlatform(),
							finalConfigJson, (message, progress, total) -> SwingUtilities.invokeLater(() -> {
								progressLabel.setText(message);
								progressBar.setValue(progress);
							}));
				}

				@Override
				protected void done() {
					// done runs on the event thread; the dialog is closed first, then a failed
					// result or an exception from get is shown as an error.
					progressDialog.setVisible(false);
					progressDialog.dispose();
					try {
						SupportData.ExportResult exportResult = get();
						if (!exportResult.isSuccess()) {
							getApplication().getDialogs().showError(parentFrame,
									exportResult.getErrorMessage());
						}
					} catch (Exception e) {
						getApplication().getDebugLog().logThrowable(Log.WARNING, ControllerFrame.this,
								"Failed to export support data", e);
						getApplication().getDialogs().showError(parentFrame, e.getMessage());
					}
				}
			};
			// The worker is started before the modal dialog opens; setVisible blocks here while
			// still processing events, so done can close the dialog.
			exportWorker.execute();
			progressDialog.setVisible(true);
		}
	}

	private class SystemInfoAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SystemInfoAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.systemInfo", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			JFrame frame = getFrameFromActionEventSource(ev.getSource());
			// Nothing here shows the dialog: any display happens inside the SystemInfoDialog
			// constructor, and the dialog is disposed as soon as that returns.
			SystemInfoDialog systemInfoDialog = new SystemInfoDialog(frame, mModel,
					getApplication().getNetworkInterfaceManager());
			systemInfoDialog.dispose();
		}
	}

	private class ShowLicenseAction extends AbstractAction {
		private static final String LICENCES = "licences/License_";
		private static final long serialVersionUID = 1L;

		public ShowLicenseAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.showLicense", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			JFrame frame = getFrameFromActionEventSource(ev.getSource());
			// The licence file is chosen by language code. Example: code "en" reads
			// "licences/License_en.rtf".
			RtfDialog.show(frame, ResourceBundleUtils.getString(mBundle, "license.title"),
					LICENCES + ResourceBundleUtils.getString(mBundle, "i18n.language.code")
							+ ".rtf",
					null);
		}
	}

	private class BetaProgramAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public BetaProgramAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.betaProgram", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			JFrame frame = getFrameFromActionEventSource(ev.getSource());
			BetaProgramDialog dialog = new BetaProgramDialog(frame,
					getApplication());
			dialog.localise(mBundle);
			dialog.pack();
			dialog.setLocationRelativeTo(ControllerFrame.this);

			// Set a preferred size and prevent resizing for one dialog size
			Dimension preferredSize = dialog.getPreferredSize();
			// Fixing both maximum and minimum to the packed size keeps the dialog at one size.
			dialog.setMaximumSize(preferredSize);
			dialog.setMinimumSize(preferredSize);

			dialog.setVisible(true);
		}
	}

	private class AnalyticsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public AnalyticsAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.analytics", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			JFrame frame = getFrameFromActionEventSource(ev.getSource());
			AnalyticsDialog dialog = new AnalyticsDialog(frame, getApplication());
			dialog.localise(mBundle);
			dialog.setVisible(true);
		}
	}

	private class FeedbackAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public FeedbackAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.feedback", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			final ControllerApplication application = getApplication();
			final IPlatform platform = application.getPlatform();

			StringBuffer linkUrl = new StringBuffer();
			linkUrl.append("https://www.vendor.example/product-feedback?product=dc&version="
					+ IDanteControllerVersion.VERSION);

			// The platform type is added as a query value: 0 windows, 1 macos, 2 linux; any other
			// type adds nothing.
			switch (platform.getPlatformType()) {
				case 0 :
					linkUrl.append("&platform=windows");
					break;
				case 1 :
					linkUrl.append("&platform=macos");
					break;
				case 2 :
					linkUrl.append("&platform=linux");
					break;
				default :
					break;
			}

			try {
				platform.openUrl(linkUrl.toString());
			} catch (Exception e) {
				// A failure to open the link is logged and shown in a fixed English message rather
				// than a localised one.
				application.getDebugLog().log(Log.ERROR, null,
						"Failed to open feedback link");
				String msg = "Feedback submission link could not be opened.";
				application.getDialogs().showError(ControllerFrame.this, msg);
			}
		}
	}

	private class OnlineHelpAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public OnlineHelpAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.onlineHelp", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);

			// F1 with no modifier opens online help; offline help uses Shift+F1.
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			getApplication().showOnlineHelp();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			putValue(Action.SMALL_ICON,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("HELP_18")));
			putValue(Action.LARGE_ICON_KEY,
					ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("HELP_36")));
		}
	}

	private class OfflineHelpAction extends AbstractAction
			implements
			ThemeIconsChanger {
		private static final long serialVersionUID = 1L;

		public OfflineHelpAction() {
			mLocalisedElements.add(new ActionLocalisation("menu.offlineHelp", this));

			ControllerApplication application = getApplication();
			ImageLibrary imageLibrary = application.getImageLibrary();

			setIcons(imageLibrary);

			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1,
					KeyEvent.SHIFT_DOWN_MASK));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			getApplication().showOfflineHelp();
		}

		@Override
		public void setIcons(ImageLibrary imageLibrary) {
			ControllerApplication application = getApplication();
			IPlatform platform = application.getPlatform();

			// Icons are set only when the platform type is not 1; there the action keeps none.
			if (platform.getPlatformType() != 1) {
				putValue(Action.SMALL_ICON,
						ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("HELP_18")));
				putValue(Action.LARGE_ICON_KEY,
						ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("HELP_18")));
			}
		}
	}

	//======================================================================
	// Helpers

	public Action getToggleChannelGroupsAction() {
		// Getters let other frames share these action objects, so their enabled and selected state
		// stays common.
		return mToggleChannelGroupsAction;
	}

	public Action getExternalSdpAction() {
		return mExternalSdpAction;
	}

	public Action getAboutAction() {
		return mAboutAction;
	}

	public Action getSystemInfoAction() {
		return mSystemInfoAction;
	}

	public Action getLicenseAction() {
		return mLicenseAction;
	}

	public Action getOnlineHelpAction() {
		return mOnlineHelpAction;
	}

	public Action getOfflineHelpAction() {
		return mOfflineHelpAction;
	}

	public Action getToggleClockMonitoringAction() {
		return mToggleClockMonitoringAction;
	}

	public Action getTogglePrivateEncodingsAction() {
		return mTogglePrivateEncodingsAction;
	}

	public Action getExitAction() {
		return mExitAction;
	}

	public Action getLogoutAction() {
		return mLogoutAction;
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// Acts only when the bundle instance differs from the current one. The three submenus are
		// set here because they are not in the localisation list; every registered element then
		// receives the bundle in order.
		if (mBundle != bundle) {
			mBundle = bundle;

			mLanguageMenu.setText(ResourceBundleUtils.getString(mBundle,
					"menu.language.text"));
			mThemeMenu.setText(ResourceBundleUtils.getString(mBundle,
					"menu.theme.text"));
			mUiScaleMenu.setText(ResourceBundleUtils.getString(mBundle,
					"menu.uiscale.text"));

			// Update all localised elements of the application
			for (ILocalisable localisable : mLocalisedElements) {
				localisable.localise(mBundle);
			}
		}
	}

	public void initDomainHandler(final String user, final String host,
			final String port) {
		// The domain dialog is built once and kept; on creation it gets the domain handler, a
		// configuration manager over the preferences and the current bundle, and it joins the
		// localisation and icon lists.
		if (mDomainHandlerDialog == null) {
			mDomainHandlerDialog = new DomainHandlerFrame(this, getApplication(),
					mDdhController, mLogoutAction);
			mDomainHandlerDialog.setDebugView(
					getApplication().getControllerConfig().isDebugGuiPanes());
			mDomainHandlerDialog.setDomainHandler(mModel.getDomainHandler());
			mDomainHandlerDialog.localise(mBundle);
			mDomainHandlerDialog.setModal(true);
			mDomainHandlerDialog.setIcons(getApplication().getImageLibrary());

			mDomainHandlerDialog.setConfigurationManager(
					new DomainConfigurationManager(getApplication().getPreferences()));
			mDomainHandlerDialog.pack();
			mDomainHandlerDialog.setResizable(false);
			mLocalisedElements.add(mDomainHandlerDialog);
			mIconsActions.add(mDomainHandlerDialog);

		}

		// Manual settings are applied when any of user, host or port is given, so a partial set
		// still overrides the dialog's fields.
		if ((user != null) || (host != null) || (port != null)) {
			mDomainHandlerDialog.setManualConfiguration(user, host, port);
		}
	}

	public void openDomainHandler(final String user, final String host,
			final String port) {
		// The dialog is modal, so the code after setVisible runs once it closes.
		initDomainHandler(user, host, port);
		mDomainHandlerDialog.setLocationRelativeTo(this);
		mDomainHandlerDialog.setVisible(true);

		// special case for re-opening the domain dialog from the enrol config dialog
		if ((mEnrolConfigDialog != null)
				&& (mEnrolConfigDialog.getExitAction() == 1)) {
			// The exit flag is cleared first so the enrolment dialog does not bounce back here
			// again. With the domain in state 6 the enrolment dialog reopens on a later event;
			// otherwise it is disposed and forgotten.
			mEnrolConfigDialog.clearExitAction();
			if (mModel.getDomainHandler().getState() == 6) {
				SwingUtilities
						.invokeLater(() -> openEnrolConfigDialog(null));
			} else {
				mEnrolConfigDialog.dispose();
				mEnrolConfigDialog = null;
			}
		}
	}

	public void closeDomainHandler() {
		if (mDomainHandlerDialog != null) {
			mDomainHandlerDialog.setVisible(false);
		}
	}

	public void openEnrolConfigDialog(String selectedDomainUUId) {
		// The enrolment dialog is built once and kept across a hand-off to the domain dialog, so
		// its state survives the round trip; it needs setLogic to have run.
		final IDanteDomainHandler domainHandler = mModel
				.getDomainHandler();

		if (mEnrolConfigDialog == null) {
			mEnrolConfigDialog = new EnrolmentConfigDialog(getApplication(),
					this);
			mEnrolConfigDialog.setConmonController(mLogic.getConmonController());
			mEnrolConfigDialog.setRouterController(mLogic.getRouterController());
			mEnrolConfigDialog.setDomainHandler(domainHandler);
			mEnrolConfigDialog.setGraphQlModel(mGraphQlModel);
			mEnrolConfigDialog.setGraphQlController(mLogic.getGraphQlController());
			mEnrolConfigDialog.setModal(true);
			mEnrolConfigDialog.localise(mBundle);

			// The dialog sees the filtered devices, so enrolment lists only devices passing the
			// current filters.
			mEnrolConfigDialog.setDevices(mModel.getFilteredDevices());
			mEnrolConfigDialog.setCmmClient(
					mModel.getCmmClients().getSelectedClient());
		}

		// A null id leaves whatever domain the dialog already has selected.
		if (selectedDomainUUId != null) {
			mEnrolConfigDialog.setDialogSelectedDomain(selectedDomainUUId);
		}
		// Modal, so the checks below run after it closes.
		mEnrolConfigDialog.setVisible(true);

		// Exit action 1 asks for the domain dialog; it opens on a later event with the enrolment
		// dialog kept. Any other exit disposes the dialog and clears the field.
		if (mEnrolConfigDialog.getExitAction() == 1) {
			SwingUtilities.invokeLater(() -> openDomainHandler(null, null, null));
		} else {
			mEnrolConfigDialog.dispose();
			mEnrolConfigDialog = null;
		}
	}

	public void showReconnectDialog(Consumer<ActionEvent> cancelHandler) {
		// At most one reconnect dialog exists; an earlier one is hidden and disposed before the
		// new one is built.
		if (mReconnectDialog != null) {
			hideReconnectDialog();
		}

		mReconnectDialog = new ReconnectionDialog(ControllerFrame.this, getApplication().getImageLibrary());
		mReconnectDialog.setDisconnectAction(cancelHandler);
		// Shown without window decorations, so the dialog's own disconnect control is how the user
		// can cancel.
		mReconnectDialog.setUndecorated(true);
		mReconnectDialog.localise(mBundle);
		mLocalisedElements.add(mReconnectDialog);
		mReconnectDialog.pack();
		// Centred on its parent, this frame.
		mReconnectDialog.setLocationRelativeTo(mReconnectDialog.getParent());
		mReconnectDialog.setVisible(true);
	}

	public void hideReconnectDialog() {
		if (mReconnectDialog != null) {
			// Removed from the localisation list before disposal so a later language change
			// doesn't reach a disposed dialog.
			mLocalisedElements.remove(mReconnectDialog);
			mReconnectDialog.setVisible(false);
			mReconnectDialog.dispose();
			mReconnectDialog = null;
		}
	}

	public void setActiveTab(int tabId) {
		// Ids map to views by component lookup rather than raw indexes, so debug tabs cannot shift
		// what an id selects; an unknown id does nothing.
		switch (tabId) {
			case TAB_ROUTING :
				mTabs.setSelectedIndex(mTabs.indexOfComponent(mGridView));
				break;
			case TAB_DEVICES :
				mTabs.setSelectedIndex(mTabs.indexOfComponent(mConfigView));
				break;
			case TAB_DEVICES_CLOCKING :
				mTabs.setSelectedIndex(mTabs.indexOfComponent(mClockingView));
				break;
			case TAB_DEVICES_NETWORK :
				mTabs.setSelectedIndex(mTabs.indexOfComponent(mNetworkView));
				break;
			case TAB_EVENTS :
				mTabs.setSelectedIndex(mTabs.indexOfComponent(mNotificationsView));
				break;
			default :
				break;
		}
	}

	public void triggerActivatorAction() {
		// Runs the action directly with a null event; the activator and updater actions never read
		// their event.
		mInfieldAction.actionPerformed(null);
	}

	public void triggerUpdaterAction() {
		mUpdaterAction.actionPerformed(null);
	}

	//======================================================================
	// CounterfeitDetectionHandler

	private class CounterfeitDetectionHandler
			implements
			CounterfeitDetectionDatabaseListener {
		/**
		 * Tracks devices matched against the counterfeit database; a new match and a database
		 * refresh that finds a change both show the dialog.
		 */
		private CounterfeitDetectionDevices mCounterfeitDetectionDevices;

		public CounterfeitDetectionHandler(IControllerModel controllerModel) {
			// The observer built here watches the unfiltered devices, so matching also covers
			// devices hidden by filters.
			mCounterfeitDetectionDevices = new CounterfeitDetectionDevices(getApplication());
			final AbstractDevicesObserver counterfeitDeviceObserver = new AbstractDevicesObserver() {

				@Override
				public void onComponentUpdated(IFeatureModel featureModel, int component) {
					super.onComponentUpdated(featureModel, component);
					// Updates to component 1 or component 8 re-check the device; other components
					// are ignored.
					if ((component == 1)
							|| (component == 8)) {
						updateCounterfeitDevice(featureModel.getDevice());
					}
				}

				@Override
				protected void onDeviceRemoved(IDevice device) {
					super.onDeviceRemoved(device);
					removeDevice(device);
				}

				public void updateCounterfeitDevice(IDevice device) {
					// Devices without an identity are skipped. Otherwise the device is added and
					// the dialog is shown only when that addition is a new match.
					final DeviceIdentity deviceIdentity = DeviceIdentity
							.create(device);

					if (deviceIdentity == null) {
						return;
					}

					boolean newCounterfeitDeviceFound = mCounterfeitDetectionDevices
							.addDevice(device, deviceIdentity);
					if (newCounterfeitDeviceFound) {
						displayCounterfeitDevicesDialog();
					}
				}

				private void removeDevice(IDevice device) {
					mCounterfeitDetectionDevices.removeDevice(device);
				}
			};
			// Both watched components are registered under the same first argument as the firmware
			// observer uses.
			counterfeitDeviceObserver.observeComponent(1, 1);
			counterfeitDeviceObserver.observeComponent(1, 8);
			counterfeitDeviceObserver
					.setDevices(controllerModel.getUnfilteredDevices());
		}

		public void displayCounterfeitDevicesDialog() {
			// Modal, listing every device the tracker currently reports; passing null to
			// setLocationRelativeTo centres it on the screen.
			CounterfeitDialog dialog = new CounterfeitDialog(ControllerFrame.this,
					getApplication(),
					mCounterfeitDetectionDevices.getCounterfeitDevices());
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}

		@Override
		public void databaseUpdated() {
			// Database notifications are passed to the event thread before the tracker refreshes
			// and any dialog is shown.
			SwingUtilities.invokeLater(() -> {
				boolean newCountefeitDetectionDatabase = mCounterfeitDetectionDevices
						.refresh();
				if (newCountefeitDetectionDatabase) {
					displayCounterfeitDevicesDialog();
				}
			});
		}
	}

	//updateTheme ui not including external swing components (file chooser)
	@Override
	public void updateThemeDesign() {

		// Copying the colour through getRGB into a plain Color keeps it from being a UI resource,
		// which a look-and-feel refresh could replace.
		mFilterDialog
				.setBackground(new Color(UIManager.getColor("TitlePane.background")
						.getRGB()));
		mFilterPanel
				.setBackground(new Color(UIManager.getColor("TitlePane.background")
						.getRGB()));
		mFilterPanel.setBorder(new MatteBorder(0, 0, 0, 1,
				UIManager.getColor("CustomBorderColor")));
		// The menu bar, toolbar, filter panel and grid borders are rebuilt so their colours follow
		// the new theme.
		mMenuBar.setBorder(createMenuBorder());
		mToolBar.setBorder(new MatteBorder(1, 0, 1, 0,
				UIManager.getColor("CustomBorderColor")));
		mGridView.setBorder(new MatteBorder(1, 0, 1, 0,
				UIManager.getColor("GridBorder")));

		// code to update icons on all actions
		ControllerApplication application = getApplication();
		ImageLibrary imageLibrary = application.getImageLibrary();

		// Every registered icon changer reloads its images from the library; the filter dialog is
		// refreshed separately because it is not in that list.
		mIconsActions.forEach(action -> action.setIcons(imageLibrary));
		mFilterDialog.setIcons(imageLibrary);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The clock window follows the main frame's enabled state.
		mClockFrame.setEnabled(b);
	}

	public ListModel<SdpDocument> getSdpDocuments() {
		// Returns the live list, not a copy, so listeners on it see every later change.
		return mSdpDocuments;
	}
}
