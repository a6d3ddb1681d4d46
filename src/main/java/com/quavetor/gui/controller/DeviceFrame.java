/*
 * Builds and runs the per-device window: a menu bar and toolbar of actions, a device combo box,
 * and a tabbed pane whose tabs come from a fixed table of built-in panes plus plugin panes.
 * Picking a device in the combo box calls setDevice, which hands the device to each built-in pane,
 * moves metering and issue observation to it, recomputes plugins and then calls updatePane.
 * updatePane decides which actions are enabled and, through getTabTypeEnabledFlags and updateTabs,
 * which tabs are shown. The tabbed pane is rebuilt either at once or after a one-second timer that
 * showTab also uses. The nested DeviceObserver, the issues list, the domain handler, the web panes
 * and the config all call back into updatePane when their state changes. Localisation and theme
 * changes reach the actions and panes through lists filled during construction, so those lists
 * must be complete before localise or updateBorders run.
 */
package com.quavetor.gui.controller;

import com.quavetor.Pair;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.controller.IControllerModel;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.controller.logic.MeteringLogic;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.AbstractToggleAction;
import com.quavetor.gui.conmon.EdkBoardPane;
import com.quavetor.gui.conmon.HaRemotePane;
import com.quavetor.gui.controller.plugins.IPluginMapper;
import com.quavetor.gui.controller.plugins.PluginPane;
import com.quavetor.gui.dante.DevicesComboBoxModel;
import com.quavetor.gui.dante.IDanteSwingConstants;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfacePane;
import com.quavetor.gui.router.MulticastFlowDialog;
import com.quavetor.gui.router.RouterDevicesListCellRenderer;
import com.quavetor.gui.router.RxChannelsTablePane;
import com.quavetor.gui.router.TxChannelsTablePane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.gui.util.TabNotifier;
import com.quavetor.gui.util.ToolbarButton;
import com.quavetor.gui.util.ToolbarToggleButton;
import com.quavetor.health.DeviceIssueDescriber;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.IDeviceIssue;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.health.IIssues;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.platform.IPlatform;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own handler for the one-second UpdateTabs timer and its own observer for the
 * issues list, the domain handler, metering updates and the web panes. update dispatches on the
 * type of the observable, and anything it does not match falls to the issues branch, which casts
 * the argument to IIssues.IUpdate.
 */
public class DeviceFrame
   extends MenuFrame
   implements WindowListener, IDanteSwingConstants, IControllerConstants, IObserver, ISchedulableTimerHandler,
      ILocalisable, ThemeDesignUpdater
{
   private static final long serialVersionUID = 1L;

   /** Minimum window width (windows) */
   public static final Dimension MINIMUM_SIZE_WINDOWS = new Dimension(850, 960);

   /** Minimum window width with 7 tabs displayed at once (macos) */
   private static final int MACOS_7_TABS_WIDTH = 840;

   /** Minimum window height (macos) */
   private static final int MACOS_HEIGHT = 870;

   /** Minimum window width (macos) */
   public static final Dimension MINIMUM_SIZE_MACOS =
      new Dimension(MACOS_7_TABS_WIDTH, MACOS_HEIGHT);

   public static final int TAB_INTER_COMPONENT_INSET = 8;
   public static final int TAB_CONTENT_OUTER_INSET = 24;
   /**
    * The same inset on all four sides; the toolbar layout also uses TAB_CONTENT_OUTER_INSET as its
    * fixed left and right margin, so the toolbar edges match this inset.
    */
   public static final Insets TAB_CONTENT_OUTER_INSETS = new Insets(TAB_CONTENT_OUTER_INSET,
      TAB_CONTENT_OUTER_INSET, TAB_CONTENT_OUTER_INSET, TAB_CONTENT_OUTER_INSET);

   /**
    * Minimum gap between two accepted presses of the web configuration action;
    * ConfigViaWebViewAction ignores a press until more than this many milliseconds have passed
    * since the last accepted one.
    */
   public static final long CONFIG_TIMEOUT_MS = 5000;

   /** Tab type to tab name */
   private Map<Integer, String> tabsMap = new HashMap<>();

   //
   // Tab Types
   //
   public static final int TAB_TYPE_RECEIVE = 0;
   public static final int TAB_TYPE_TRANSMIT = 1;
   public static final int TAB_TYPE_ISSUES = 2;
   public static final int TAB_TYPE_STATUS = 3;
   public static final int TAB_TYPE_LATENCY = 4;
   public static final int TAB_TYPE_DEVICE_CONFIG = 5;
   public static final int TAB_TYPE_CLOCK_CONFIG = 6;
   public static final int TAB_TYPE_NETWORK_CONFIG = 7;
   public static final int TAB_TYPE_HAREMOTE = 8;
   public static final int TAB_TYPE_BASEBOARD = 9;
   public static final int TAB_TYPE_AVID_CONFIG = 10;
   public static final int TAB_TYPE_CONTROLS = 11;
   public static final int TAB_TYPE_INTEROP = 12;
   public static final int TAB_TYPE_INTEROP_CONFIG = 13;
   public static final int TAB_TYPE_VIDEO_CONFIG = 14;
   public static final int TAB_TYPE_HDMI_INPUT = 15;
   public static final int TAB_TYPE_HDMI_OUTPUT = 16;
   public static final int TAB_TYPE_VIDEO_CONFIG_EXT = 17;
   public static final int TAB_TYPE_VIDEO_ENCODER = 18;
   public static final int TAB_TYPE_VIDEO_DECODER = 19;
   public static final int TAB_TYPE_SERIAL_CONFIG = 20;

   /**
    * Length of mTabTypePanes and of TAB_TYPE_NAMES. The constructor fills every index from 0 to
    * 20, and localise, updateBorders and updateThemeDesign dereference all of them, so a new tab
    * type needs a constant, a name, a pane and a tabsMap entry together.
    */
   public static final int NUM_TAB_TYPES = 21;

   /**
    * Indexed by tab type and used here only to build resource keys: localise strips whitespace and
    * lower-cases each name, so "Device Config" becomes the key
    * deviceFrame.tab.type.name.deviceconfig.
    */
   public static final String[] TAB_TYPE_NAMES =
      {"Receive", "Transmit", "Issues", "Status", "Latency", "Device Config", "Clock Config", "Network Config",
         "HA Remote", "Baseboard", "Avid Config", "Controls", "Interop Status", "Interop Config", "Video Config",
         "HDMI Input", "HDMI Output", "Video Config Ext", "Tx Video Processing", "Rx Video Processing",
         "Serial Config"};

   public static final String PRODUCT_TITLE = "Dante Controller";

   public static final String FRAME_TITLE = "Device View";

   /**
    * Client property key under which each built-in pane stores its localised tab title; getTabName
    * reads it for built-in panes and asks a PluginPane for its own title instead.
    */
   private static final Object TAB_NAME = "TabbedPaneTitle";
   /**
    * Client property key holding a tab's identity for preferred-tab tracking: the Integer tab type
    * for built-in panes, set in localise, and the plugin id String for plugin panes, set in
    * updatePlugins.
    */
   private static final Object TAB_IDENTIFIER = "TabIdentifier";
   /**
    * Static, so its value is shared by every DeviceFrame. Each constructor reloads it from the
    * config, as does the ToggleShowPrivateEncoding update, and it feeds the channel counts that
    * decide whether the Receive and Transmit tabs appear.
    */
   private static boolean mShowPrivateEnc;

   //
   // Members
   //
   private ControllerLogic mLogic;
   /**
    * Holds the device currently shown; getDevice reads it from here rather than from the combo
    * box, and its callbacks re-run updatePane when the device's models change.
    */
   private DeviceObserver mDeviceObserver;
   private DevicesComboBoxModel mDevicesComboBoxModel;
   private JComboBox<IDevice> mComboBox;
   /**
    * Shared by all six WebPanes: setDevice points it at the new device before the web panes get
    * it, and the panes' shouldShowTab suppliers call its deviceSupports methods.
    */
   private GraphQlDeviceQuerier mGraphQlQuerier;
   private DeviceIssuesPane mIssuesPane;
   private DeviceReceivePane mReceivePane;
   private DeviceTransmitPane mTransmitPane;
   private DeviceStatusPane mStatusPane;
   private DeviceLatencyPane mLatencyPane;
   private DeviceConfigPane mDeviceConfigPane;
   private DeviceNetworkConfigPane mNetworkConfigPane;
   private HaRemotePane mHaRemotePane;
   private EdkBoardPane mBaseboardPane;
   private DeviceInteropConfigPane mInteropConfigPane;
   private AvidConfigPane mAvidConfigPane;
   private JTabbedPane mTabs;
   private DeviceControlsPane mControlsPane;
   private DeviceInteropStatusPane mInteropStatusPane;
   private DeviceVideoConfigExtPane mVideoConfigExtPane;
   private DeviceRtpClockConfigPane mClockConfigPane;
   private WebPane mVideoConfigPane;
   private WebPane mHdmiInputPane;
   private WebPane mHdmiOutputPane;
   private WebPane mVideoEncoderPane;
   private WebPane mVideoDecoderPane;
   private WebPane mSerialConfigPane;

   /**
    * Built-in panes indexed by TAB_TYPE_* constant. Only panes whose flag getTabTypeEnabledFlags
    * sets are added to mTabs; the others stay constructed but detached.
    */
   private JComponent[] mTabTypePanes;
   /**
    * Non-null while a deferred tab rebuild is pending. showTab and updateTabs create it only when
    * it is null, so a burst of updates collapses into one rebuild, and timerFired clears it before
    * rebuilding.
    */
   private ISchedulableTimer mUpdateTabsTimer;
   /**
    * Retry timer started by updateTabs when the preferred tab is not among the shown tabs; any
    * call to setPreferredTab cancels it.
    */
   private ISchedulableTimer mPreferredTabTimer;

   /**
    * Time of the last accepted web configuration press in epoch milliseconds; setDevice resets it
    * to 0 so the first press for a newly shown device is accepted at once.
    */
   private long mLastConfigPressedTimeMs;

   private ThemedImage[] mPinConfirmIcons;
   private IDanteDomainHandler mDomainHandler;
   /**
    * Legacy enrolment flag of the device currently registered for metering; setDevice passes it to
    * removeMeteringDevice before switching, then records the new device's flag for the next
    * removal.
    */
   private boolean legacyEnrolledDevice;

   private ControllerFrame mParent;
   /**
    * Media type number to icon, with keys 3, 4 and 5; the same map goes to the receive and
    * transmit pane configs and to the multicast dialog.
    */
   private Map<Integer, ThemedImage> mMediaIcons;
   private ThemedImage mTxChannelEncryptedIcon;

   private ResourceBundle mBundle;

   /**
    * Elements re-localised by localise with the bundle passed in; mLocalisedActions, by contrast,
    * is localised with the config's strings bundle.
    */
   private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<ILocalisable>();

   public IMillauLockClient mMillauLockClient;

   //
   // Local actions
   //
   private Action mCloseAction;
   private RefreshAction mRefreshAction;
   private MulticastAction mMulticastAction;
   private Action mClearConfigAction;
   private ConfigViaWebViewAction mConfigViaWebViewAction;
   private IdentifyAction mIdentifyAction;
   private LockUnlockAction mLockUnlockAction;
   private Action mViewFlowInfoAction;

   //
   // Menu bars
   //
   private JMenuBar mMenuBar;
   @SuppressWarnings("unused")
   private JToolBar mToolBar;

   /**
    * Close the device view window
    */
   @SuppressWarnings("serial")
   private class CloseAction
      extends AbstractAction
   {
      public CloseAction()
      {
         // Each action adds its localisation to mLocalisedActions so that localise can later set
         // its text and tooltip from the strings bundle; the field's initialiser has run by the
         // time the constructor builds the actions.
         mLocalisedActions.add(new ActionLocalisation("menu.close", this));

         ControllerApplication application = getApplication();
         IPlatform platform = application.getPlatform();
         // Platform type 1 gets W with the default shortcut mask; every other platform type gets
         // Ctrl+F4.
         if (platform.getPlatformType() == 1)
         {
            putValue(AbstractAction.ACCELERATOR_KEY,
               KeyStroke.getKeyStroke(KeyEvent.VK_W, DefaultShortcutKeyMask));
         }
         else
         {
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK));
         }
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         // The window is disposed first; cleanup then clears the shown device, which removes it
         // from metering, stops observing issues and empties the combo box model.
         dispose();
         cleanup();
      }
   }

   /**
    * Refresh the subscriptions of the device.
    */
   @SuppressWarnings("serial")
   private class RefreshAction
      extends AbstractAction
      implements ThemeIconsChanger
   {
      public RefreshAction()
      {
         mLocalisedActions.add(new ActionLocalisation("menu.refresh", this));

         ControllerApplication application = getApplication();
         ImageLibrary imageLibrary = application.getImageLibrary();
         setIcons(imageLibrary);

         // Platform type 1 gets R with the shortcut mask, the others F5 with no modifier.
         if (getApplication().getPlatform().getPlatformType() == 1)
         {
            putValue(AbstractAction.ACCELERATOR_KEY,
               KeyStroke.getKeyStroke(KeyEvent.VK_R, DefaultShortcutKeyMask));
         }
         else
         {
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
         }
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         // updatePane leaves this action disabled when no device is shown, because canRefresh
         // stays false then, which is what the assertion relies on; the refresh itself is
         // requested through the router controller by device name.
         IDevice device = mDeviceObserver.getDevice();
         assert(device != null);
         mLogic.getRouterController().refresh(device.getName());
      }


      @Override
      public void setIcons(ImageLibrary imageLibrary)
      {
         // SMALL_ICON and LARGE_ICON_KEY get the 16 and 20 pixel images. setIcons runs again
         // through mIconsActions whenever the theme changes, so the icons follow the current
         // theme.
         putValue(SMALL_ICON, ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("REFRESH_16")));
         putValue(LARGE_ICON_KEY,
            ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("REFRESH_20")));
      }
   }

   /**
    * Open the multicast flow dialog for the device.
    */
   @SuppressWarnings("serial")
   private class MulticastAction
      extends AbstractAction
      implements ThemeIconsChanger
   {
      /**
       * Whether the active domain allows tx flow configuration; it selects the tooltip text here,
       * while updatePane also uses it for the enabled state.
       */
      private boolean mAllowed = true;
      private ActionLocalisation mLocalAction = new ActionLocalisation("menu.multicast", this)
      {
         // override the tooltip to provide a message dependent on the access allowed
         public String getTooltip(ResourceBundle bundle)
         {
            // When access is denied the tooltip explains the denial instead of describing the
            // action; otherwise the normal localised tooltip is used.
            if (!mAllowed)
               return ResourceBundleUtils.getString(bundle, "errors.accessDenied", null);

            return super.getTooltip(bundle); // default tooltip
         }
      };

      public MulticastAction()
      {
         mLocalisedActions.add(mLocalAction);

         ControllerApplication application = getApplication();
         ImageLibrary imageLibrary = application.getImageLibrary();
         setIcons(imageLibrary);

         // Unlike the close and refresh accelerators, this one is the same on every platform type.
         putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, DefaultShortcutKeyMask));
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            ControllerApplication application = getApplication();
            // The dialog reads the private-encoding flag and the multicast slot limit from the
            // config at the moment it opens, and shares the media icons, the encrypted icon and
            // the model's flow connections.
            MulticastFlowDialog dialog = new MulticastFlowDialog(DeviceFrame.this, mLogic.getRouterController(),
               ((ControllerConfig)getApplication().getConfig()).isShowPrivateEnc(),
               ((ControllerConfig)getApplication().getConfig()).getMaxMulticastFlowSlots(), getApplication(),
               mMediaIcons, mTxChannelEncryptedIcon, mModel.getFlowConnections());
            dialog.localise(mBundle);
            dialog.setDevice(device);
            // Being modal, the final setVisible call blocks until the dialog is closed, so
            // localising, sizing, positioning and screen fitting all happen before it.
            dialog.setModal(true);
            dialog.pack();
            dialog.setLocationRelativeTo(DeviceFrame.this);
            SwingUtils.fitWindowToScreen(dialog);
            application.enableHelpKey(dialog, "device.multicast");
            dialog.setVisible(true);
         }
      }


      /**
       * Set access allowed and update the tooltip if the access allowed has changed.
       * 
       * @param allowed
       */
      public void setAccessAllowed(boolean allowed)
      {
         // The tooltip is recomputed only when the flag flips. updatePane calls this on every
         // pass, so a run of identical values leaves the tooltip alone: true then false switches
         // to the access-denied text, and a second false does nothing.
         if (allowed != mAllowed)
         {
            mAllowed = allowed;
            putValue(SHORT_DESCRIPTION,
               mLocalAction.getTooltip(mControllerConfig.getStringsBundle()));
         }
      }


      @Override
      public void setIcons(ImageLibrary imageLibrary)
      {
         putValue(Action.SMALL_ICON, ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("MULTICAST_16")));
         putValue(Action.LARGE_ICON_KEY,
            ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("MULTICAST_24")));
      }
   }

   /**
    * Clear the configuration of the device.
    */
   @SuppressWarnings("serial")
   private class ClearConfigAction
      extends AbstractAction
   {
      public ClearConfigAction()
      {
         mLocalisedActions.add(new ActionLocalisation("menu.clearConfig", this));
         // Ctrl+Shift+D on every platform type.
         putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK));
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            try
            {
               // Building the dialog can throw QuavetorException; in that case the failure is only
               // printed and no dialog appears.
               DomainClearConfigDialog dialog = new DomainClearConfigDialog(DeviceFrame.this, mModel, mMillauLockClient, getApplication());
               // The dialog is localised before the device is set and before pack, so its sizes
               // are computed with the final texts.
               dialog.localise(mBundle);
               dialog.setModal(true);
               dialog.setDevice(device);
               dialog.pack();
               dialog.setLocationRelativeTo(DeviceFrame.this);
               dialog.setVisible(true);
            }
            catch (QuavetorException ex)
            {
               ex.printStackTrace();
            }
         }
      }
   }


   /**
    * Open the device external configuration page in the web browser.
    */
   @SuppressWarnings("serial")
   private class ConfigViaWebViewAction
      extends AbstractAction
      implements ThemeIconsChanger
   {
      public ConfigViaWebViewAction()
      {
         mLocalisedActions.add(new ActionLocalisation("menu.webView", this));

         ControllerApplication application = getApplication();
         ImageLibrary imageLibrary = application.getImageLibrary();
         setIcons(imageLibrary);
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            // Timeout protection to prevent spawning many browsers concurrently
            long now = System.currentTimeMillis();
            // Presses are throttled: with the last accepted press at 10000 ms, a press at 12000 is
            // ignored because 12000 is not greater than 15000, while one at 15001 is accepted and
            // restarts the window.
            if (now > mLastConfigPressedTimeMs + CONFIG_TIMEOUT_MS)
            {
               // Get address for device
               IpAddress address = DeviceUtils.getPrimaryIpAddress(device);
               // With no primary address nothing is opened, but the timestamp below is still
               // updated, so further presses are ignored for the next five seconds.
               if (address != null)
               {
                  // The page is reached over plain HTTP at the device's primary IP address, with a
                  // fixed query string selecting the page.
                  String url = "http://" + address.toString() + "/?page=dante";
                  try
                  {
                     // Any exception from the platform's URL opener becomes an error dialog
                     // instead of escaping the action.
                     getApplication().getPlatform().openUrl(url);
                  }
                  catch (Exception ex)
                  {
                     getApplication().getDialogs().showError(DeviceFrame.this,
                        "Error launching web browser:\n" + ex.getLocalizedMessage());
                  }
               }

               // Start timeout
               mLastConfigPressedTimeMs = now;
            }
         }
      }


      @Override
      public void setIcons(ImageLibrary imageLibrary)
      {
         // Only LARGE_ICON_KEY is set for this action, unlike the other themed actions, which set
         // both sizes.
         putValue(LARGE_ICON_KEY,
            ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("TOOLS_20")));
      }
   }


   /**
    * Issue the identify command on the device.
    */
   @SuppressWarnings("serial")
   private class IdentifyAction
      extends AbstractAction
      implements ThemeIconsChanger
   {
      public IdentifyAction()
      {
         mLocalisedActions.add(new ActionLocalisation("menu.identify", this));

         ControllerApplication application = getApplication();
         ImageLibrary imageLibrary = application.getImageLibrary();
         setIcons(imageLibrary);
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            // The identify command goes through the conmon controller, addressed by device name.
            mLogic.getConmonController().identify(device.getName());
         }
      }


      @Override
      public void setIcons(ImageLibrary imageLibrary)
      {
         putValue(Action.SMALL_ICON, ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IDENTIFY_16")));
         putValue(Action.LARGE_ICON_KEY,
            ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("IDENTIFY_20")));
      }
   }


   /**
    * Toggle locking or unlocking the device. When the toggle is on, the device will be locked.
    */
   @SuppressWarnings("serial")
   private class LockUnlockAction
      extends AbstractToggleAction
      implements ThemeIconsChanger
   {
      private ActionLocalisation mLocalAction = new ActionLocalisation("menu.lock", this)
      {
         // override the tooltip if the device is locked
         public String getTooltip(ResourceBundle bundle)
         {
            // The tooltip depends on the current SELECTED_KEY value: when selected it reads the
            // action key with the suffix .tooltip.locked, otherwise the default tooltip for
            // menu.lock.
            boolean currentState = (Boolean)LockUnlockAction.this.getValue(Action.SELECTED_KEY);
            if (currentState)
               return ResourceBundleUtils.getString(bundle, mActionKey + ".tooltip.locked", null);

            return super.getTooltip(bundle); // default tooltip
         }
      };

      public LockUnlockAction()
      {
         mLocalisedActions.add(mLocalAction);

         ControllerApplication application = getApplication();
         ImageLibrary imageLibrary = application.getImageLibrary();
         // Starts in the locked state, matching the isLocked default of true in updatePane, and
         // sets the tooltip before the icons are applied.
         setLocked(true, imageLibrary);
         setIcons(imageLibrary);
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         // The selected flag is inverted before the dialog opens; the device's actual lock state
         // is pushed back later by updatePane through setLocked.
         setSelected(!isSelected());
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            try
            {
               // The dialog gets the tick and cross icons and the lock client; if it cannot be
               // built, the exception is only printed and nothing is shown.
               MillauLockDialog dialog = new MillauLockDialog(DeviceFrame.this, mPinConfirmIcons, mMillauLockClient,getApplication());
               dialog.localise(mBundle);
               dialog.setModal(true);
               dialog.setDevice(device);
               dialog.pack();
               dialog.setLocationRelativeTo(DeviceFrame.this);
               dialog.setVisible(true);
            }
            catch (QuavetorException ex)
            {
               ex.printStackTrace();
            }
         }
      }


      /**
       * Set the locked state of the toggle and update the tooltip if the state has changed.
       * 
       * @param isLocked
       */
      public void setLocked(boolean isLocked, ImageLibrary imageLibrary)
      {
         // Selection and tooltip change only when the requested state differs from the current
         // one, so repeated calls from updatePane with the same state cost nothing.
         if (!SafeEquals.safeEquals(isLocked, isSelected()))
         {
            // update the locked state
            setSelected(isLocked);

            // update the tooltip
            putValue(SHORT_DESCRIPTION,
               mLocalAction.getTooltip(mControllerConfig.getStringsBundle()));
         }
      }


      @Override
      public void setIcons(ImageLibrary imageLibrary)
      {
         // After the off and on icons are replaced for the theme, onSelectedChanged re-applies the
         // icon that matches the current selected state.
         setIconOffLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("UNLOCK_16")));
         setIconOnLarge(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("LOCK_16")));
         onSelectedChanged(isSelected());
      }
   }


   /**
    * Display a dialog with information about the flows for the device
    */
   @SuppressWarnings("serial")
   private class ViewFlowInfoAction
      extends AbstractAction
   {
      public ViewFlowInfoAction()
      {
         mLocalisedActions.add(new ActionLocalisation("menu.viewFlowInfo", this));
         // F with the shortcut mask on every platform type.
         putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, DefaultShortcutKeyMask));
      }


      @Override
      public void actionPerformed(ActionEvent e)
      {
         IDevice device = mDeviceObserver.getDevice();
         if (device != null)
         {
            // The dialog is built for the shown device and does not follow later device changes in
            // this frame.
            DeviceFlowInfoDialog dialog =
               new DeviceFlowInfoDialog(DeviceFrame.this, device, getApplication());
            dialog.localise(mBundle);
            dialog.setModal(true);
            dialog.pack();
            dialog.setLocationRelativeTo(DeviceFrame.this);
            dialog.setVisible(true);
         }
      }
   }

   /**
    * Plugin panes in display order; getTabTypeEnabledFlags places them after the built-in types 0
    * to 5 and before the rest. updatePlugins replaces the list with a new one.
    */
   private List<PluginPane> mPluginTabsInOrder = Collections.emptyList();
   /**
    * The same panes keyed by plugin id, so updatePlugins can reuse a pane when the device's plugin
    * list still contains its id.
    */
   private Map<String, PluginPane> mPluginTabsById = new HashMap<>();

   //
   // Local actions
   //
   private List<ILocalisable> mLocalisedActions = new LinkedList<ILocalisable>();
   /**
    * Actions whose icons come from the theme; updateBorders calls setIcons on each, which is how a
    * theme switch reaches them.
    */
   private ArrayList<ThemeIconsChanger> mIconsActions = new ArrayList<ThemeIconsChanger>();
   private IControllerModel mModel;
   private IPluginMapper mPluginMapper;


   /**
    * Must run before initMenus and initToolbar, which put these action instances into menus and
    * buttons. Close, Clear Config and View Flow Info carry no themed icons, so they are not added
    * to mIconsActions.
    */
   private void initLocalActions()
   {
      mCloseAction = new CloseAction();
      mRefreshAction = new RefreshAction();
      mMulticastAction = new MulticastAction();
      mClearConfigAction = new ClearConfigAction();
      mConfigViaWebViewAction = new ConfigViaWebViewAction();
      mIdentifyAction = new IdentifyAction();
      mLockUnlockAction = new LockUnlockAction();
      mViewFlowInfoAction = new ViewFlowInfoAction();

      mIconsActions.add(mRefreshAction);
      mIconsActions.add(mMulticastAction);
      mIconsActions.add(mConfigViaWebViewAction);
      mIconsActions.add(mIdentifyAction);
      mIconsActions.add(mLockUnlockAction);
   }

   //
   // Menu Based UI
   // //////////////////////////////////////////////////
   //
   /** The file menu */
   private JMenu mFileMenu;

   /** The device menu */
   private JMenu mDeviceMenu;

   /** The view menu */
   private JMenu mViewMenu;

   /** The help menu */
   private JMenu mHelpMenu;

   private ControllerConfig mControllerConfig;
   private RouterDevicesListCellRenderer mRenderer;
   private ControllerApplication mApplication;


   /**
    * Create all the menu bar menus
    */
   private void initMenus()
   {
      //
      // Title menu bar
      mFileMenu = new JMenu();
      mDeviceMenu = new JMenu();
      mViewMenu = new JMenu();
      mHelpMenu = new JMenu();

      // Menu titles and mnemonics are set inside this localisable, which sits with the actions so
      // the menus are re-texted whenever localise gets a new bundle.
      mLocalisedActions.add(new ILocalisable()
      {
         @Override
         public void localise(ResourceBundle bundle)
         {
            String mnemonicKey = null;

            mFileMenu.setText(ResourceBundleUtils.getString(bundle, "menu.file.text"));
            mnemonicKey = ResourceBundleUtils.getString(bundle, "menu.file.mnemonic", null);
            mFileMenu.setMnemonic((mnemonicKey != null ? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null));

            mViewMenu.setText(ResourceBundleUtils.getString(bundle, "menu.view.text"));
            mnemonicKey = ResourceBundleUtils.getString(bundle, "menu.view.mnemonic", null);
            mViewMenu.setMnemonic((mnemonicKey != null ? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null));

            mDeviceMenu.setText(ResourceBundleUtils.getString(bundle, "menu.device.text"));
            mnemonicKey = ResourceBundleUtils.getString(bundle, "menu.device.mnemonic", null);
            mDeviceMenu.setMnemonic((mnemonicKey != null ? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null));

            mHelpMenu.setText(ResourceBundleUtils.getString(bundle, "menu.help.text"));
            mnemonicKey = ResourceBundleUtils.getString(bundle, "menu.help.mnemonic", null);
            mHelpMenu.setMnemonic((mnemonicKey != null ? KeyStroke.getKeyStroke(mnemonicKey).getKeyCode() : null));
         }
      });

      // fill file menu
      mFileMenu.add(mCloseAction);

      // fill device menu
      mDeviceMenu.add(mRefreshAction);
      mDeviceMenu.add(mMulticastAction);
      mDeviceMenu.add(mIdentifyAction);
      mDeviceMenu.add(mConfigViaWebViewAction);
      // The lock toggle is wrapped in a check box menu item, and the toolbar uses a toggle button
      // on the same action, so both show the action's selected state.
      mDeviceMenu.add(new JCheckBoxMenuItem(mLockUnlockAction));
      mDeviceMenu.add(mClearConfigAction);

      // fill view menu
      mViewMenu.add(new JCheckBoxMenuItem(mParent.getToggleChannelGroupsAction()));
      mViewMenu.add(mViewFlowInfoAction);

      // fill help menu
      mHelpMenu.add(mParent.getAboutAction());
      // The system info entry exists only when the config enables debug GUI panes at the time the
      // menus are built.
      if (((ControllerConfig)getApplication().getConfig()).isDebugGuiPanes())
      {
         mHelpMenu.add(mParent.getSystemInfoAction());
      }
      mHelpMenu.add(mParent.getLicenseAction());
      mHelpMenu.add(mParent.getOnlineHelpAction());
      mHelpMenu.add(mParent.getOfflineHelpAction());

      // fill menu bar
      mMenuBar = new JMenuBar();
      mMenuBar.add(mFileMenu);
      mMenuBar.add(mDeviceMenu);
      mMenuBar.add(mViewMenu);
      mMenuBar.add(mHelpMenu);
      setJMenuBar(mMenuBar);
   }

   //
   // Toolbar Based UI
   // //////////////////////////////////////////////////
   //

   /**
    * Create the toolbar (contains the combo box)
    */
   @SuppressWarnings("serial")
   private void initToolbar()
   {
      // combo box to select devices
      // fixed width so that long device names are shown at least in part
      mComboBox = new JComboBox<IDevice>(mDevicesComboBoxModel)
      {
         @Override
         public Dimension getPreferredSize()
         {
            // A fixed preferred size, whatever the content, so a long device name is cut rather
            // than widening the toolbar; the layout below uses the preferred size as minimum and
            // maximum, pinning it to 265 by 26.
            return new Dimension(265, 26);
         }
      };
      mComboBox.setEditable(false);
      mComboBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Picking an item in the combo box is the main way the shown device changes: the
            // selection, which may be null, goes straight to setDevice.
            setDevice((IDevice)mComboBox.getSelectedItem());
         }
      });

      // set renderer to select devices
      mRenderer = new RouterDevicesListCellRenderer(getApplication().getIssues());
      mLocalisedElements.add(mRenderer);
      mComboBox.setRenderer(mRenderer);
      mComboBox.setFocusable(true);

      // //////////////////////////////////////////////////
      // Toolbar
      // //////////////////////////////////////////////////

      // toolbar with a fixed height, big enough for both the toolbar buttons and the device combo box
      mToolBar = new JToolBar()
      {
         @Override
         public Dimension getPreferredSize()
         {
            Dimension size = super.getPreferredSize();
            // Height fixed at 52 pixels while the width follows the content.
            size.height = 52;
            return size;
         }
      };

      // prevent toolbar from floating
      mToolBar.setFloatable(false);

      // create a group layout manager
      GroupLayout layout = new GroupLayout(mToolBar);
      mToolBar.setLayout(layout);
      mToolBar.setFloatable(false);

      // no automatic gaps, they are added explicitly below
      layout.setAutoCreateGaps(false);
      layout.setAutoCreateContainerGaps(false);

      // Each button is built on the same action object used in the menus, so enabling or disabling
      // an action in updatePane affects both.
      AbstractButton refreshButton = prepareToolbarButton(new ToolbarButton(mRefreshAction));
      AbstractButton configViaWebViewButton = prepareToolbarButton(new ToolbarButton(mConfigViaWebViewAction));
      AbstractButton identifyButton = prepareToolbarButton(new ToolbarButton(mIdentifyAction));
      AbstractButton multicastButton = prepareToolbarButton(new ToolbarButton(mMulticastAction));
      AbstractButton toggleChannelGroupsButton =
         prepareToolbarButton(new ToolbarToggleButton(mParent.getToggleChannelGroupsAction()));
      AbstractButton lockUnlockAction = prepareToolbarButton(new ToolbarToggleButton(mLockUnlockAction));
      // The two stretchable UNRELATED gaps on either side of the combo box take up the spare
      // width, keeping the action buttons at the left, help at the right and the combo box between
      // them.
      AbstractButton helpButton = prepareToolbarButton(new ToolbarButton(mParent.getOnlineHelpAction()));

      // set group layout
      layout.setHorizontalGroup(layout.createSequentialGroup()
         // left margin
         .addGap(TAB_CONTENT_OUTER_INSET)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(refreshButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(configViaWebViewButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(identifyButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(multicastButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(toggleChannelGroupsButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(lockUnlockAction)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(mComboBox, GroupLayout.PREFERRED_SIZE,
            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(helpButton)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         // right margin
         .addGap(TAB_CONTENT_OUTER_INSET));

      // Vertically, the buttons and the combo box form two sequences with stretchable gaps above
      // and below inside a centred parallel group, which centres both within the fixed 52-pixel
      // height.
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
         // left/right elements
         .addGroup(layout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
               .addComponent(refreshButton)
               .addComponent(configViaWebViewButton)
               .addComponent(identifyButton)
               .addComponent(multicastButton)
               .addComponent(toggleChannelGroupsButton)
               .addComponent(lockUnlockAction)
               .addComponent(helpButton))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
         // combo box
         .addGroup(layout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(mComboBox, GroupLayout.PREFERRED_SIZE,
               GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
               GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

      // add toolbar to content pane
      getContentPane().add(mToolBar, BorderLayout.NORTH);
   }


   /**
    * Update the menu bar and toolbar border, using proper color defined by current theme
    */
   public void updateBorders()
   {
      // device menu background from the current theme
      mDeviceMenu.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));

      // A one-pixel top line in the theme's custom border colour, with 5 pixels of padding on the
      // top, left and bottom inside it.
      Border matteBorder = BorderFactory.createMatteBorder(1, 0, 0, 0,
         UIManager.getColor("CustomBorderColor"));
      Border emptyBorder = new EmptyBorder(5, 5, 5, 0);
      Border compoundBorder = new CompoundBorder(matteBorder, emptyBorder);
      mMenuBar.setBorder(compoundBorder);

      // set custom border to toolbar
      mToolBar.setBorder(new MatteBorder(1, 0, 1, 0, UIManager.getColor("CustomBorderColor")));

      ControllerApplication application = getApplication();
      ImageLibrary imageLibrary = application.getImageLibrary();
      // Reapplies the themed icons of every action in mIconsActions from the current image
      // library.
      mIconsActions.forEach((action) -> action.setIcons(imageLibrary));

      // Every built-in pane gets a one-pixel top separator in the tabbed pane's separator colour,
      // whether or not it is currently shown; plugin panes are not in this array.
      for (JComponent component : mTabTypePanes)
      {
         component.setBorder(new MatteBorder(1, 0, 0, 0, UIManager.getColor("TabbedPane.tabSeparatorColor")));
      }
   }

   //
   // Screen Bits
   // //////////////////////////////////////////////////
   //
   /** The list of visible tabs */
   private List<JComponent> mTabsToShow = Collections.emptyList();

   /**
    * Identifier of the tab to select when the tabs are rebuilt
    */
   protected Object mPreferredTabId = null;

   /**
    * Records the newly selected tab as preferred and reports the change to analytics. updateTabs
    * detaches this listener while it rebuilds, so tabs removed and re-inserted there neither
    * change the preference nor send events.
    */
   private ChangeListener mChangeListener = new ChangeListener()
   {
      @Override
      public void stateChanged(ChangeEvent e)
      {
         JComponent selected = (JComponent)mTabs.getSelectedComponent();
         setPreferredTab(selected);

         // The analytics payload is a JSON object with the selected component's class name and its
         // index, each JSON-encoded first.
         getApplication().getAnalyticsReporter().submitAction("DEVICE_FRAME_TAB_CHANGED", e.getSource(),
            JsonUtil.toJson(Map.of("tab", JsonUtil.toJson(mTabs.getComponentAt(mTabs.getSelectedIndex()).getClass().toString()),
               "tabIndex",
               JsonUtil.toJson(mTabs.getSelectedIndex()))));
      }
   };

   /**
    * Kept as fields so updateThemeDesign can rebuild them for a new theme and install them in
    * UIManager again.
    */
   private Icon mImprovedExpandedIcon;
   private Icon mImprovedCollapsedIcon;


   /**
    * Create the device view frame
    */
   public DeviceFrame(ControllerApplication application, IControllerModel model, ControllerLogic logic,
      ISwingDevicesController devicesController,
      IMillauLockClient millauLockClient,
      ControllerFrame controllerFrame, ThemedImage[] severityIcons,
      IPluginMapper pluginMapper)
   {
      // //////
      // INITIALIZATION
      // //////
      super(application);
      // These fields are assigned first because the action and menu builders below read the
      // application, mParent and the model.
      mApplication = application;
      mControllerConfig = application.getControllerConfig();

      mModel = model;
      mMillauLockClient = millauLockClient;
      mLogic = logic;
      mPluginMapper = pluginMapper;
      mDeviceObserver = new DeviceObserver();
      mParent = controllerFrame;
      // The static flag is refreshed from the config before any pane counts channels.
      mShowPrivateEnc = mControllerConfig.isShowPrivateEnc();
      ImageLibrary imageLibrary = application.getImageLibrary();
      mDomainHandler = model.getDomainHandler();
      this.legacyEnrolledDevice = false;

      // init actions and menus before creating the panes
      initLocalActions();
      // The menus need the local actions and the parent frame's shared actions, so this follows
      // initLocalActions.
      initMenus();
      // register the accelerator key for the main controller commands
      initTabMap();
      // Hooks three of the parent frame's actions into this frame through registerKeyBoardAction
      // without adding them to any menu.
      registerKeyBoardAction(mParent.getToggleClockMonitoringAction());
      registerKeyBoardAction(mParent.getTogglePrivateEncodingsAction());
      registerKeyBoardAction(mParent.getExitAction());

      // Twelve slots, of which indices 0 to 5, 7 and 11 are filled; the others stay null.
      ThemedImage[] subscriptionIcons = new ThemedImage[12];
      subscriptionIcons[0] = imageLibrary.getImage("SUBSCRIPTION_SUMMARY_CONNECTED_16");
      subscriptionIcons[1] = imageLibrary.getImage("SUBSCRIPTION_SUMMARY_IN_PROGRESS_16");
      subscriptionIcons[2] = imageLibrary.getImage("SUBSCRIPTION_SUMMARY_WARNING_16");
      subscriptionIcons[3] = imageLibrary.getImage("SUBSCRIPTION_SUMMARY_ERROR_16");
      subscriptionIcons[4] = imageLibrary.getImage("SUBSCRIPTION_SUMMARY_INITIATING_16");
      subscriptionIcons[5] = imageLibrary.getImage("OK_RECTANGLE");
      subscriptionIcons[7] = imageLibrary.getImage("WARNING_RECTANGLE");
      subscriptionIcons[11] = imageLibrary.getImage("ENCRYPTED_OK_CIRCLE");

      // address type icons
      ThemedImage[] addressTypeIcons = new ThemedImage[2];
      addressTypeIcons[0] =
         imageLibrary.getImage("UNICAST_RX");
      addressTypeIcons[1] =
         imageLibrary.getImage("MULTICAST_RX");


      // Five slots with only indices 0 to 2 filled.
      ThemedImage[] meteringIcons = new ThemedImage[5];
      meteringIcons[0] =
         imageLibrary.getImage("METERING_OK_16");
      meteringIcons[1] =
         imageLibrary.getImage("METERING_ERROR_16");
      meteringIcons[2] =
         imageLibrary.getImage("METERING_DEFAULT_16");


      // TX
      ThemedImage[] signalStatusIcons = new ThemedImage[3];
      signalStatusIcons[0] =
         imageLibrary.getImage("SIGNAL_MIDDLE_OK");
      signalStatusIcons[1] =
         imageLibrary.getImage("SIGNAL_MIDDLE_ERROR");
      signalStatusIcons[2] =
         imageLibrary.getImage("SIGNAL_MIDDLE_ENCRYPTED");

      ThemedImage[] signalIcons = new ThemedImage[5];
      signalIcons[0] = imageLibrary.getImage("SIGNAL_OK");
      signalIcons[1] = imageLibrary.getImage("SIGNAL_NO_SIGNAL");
      signalIcons[2] = imageLibrary.getImage("SIGNAL_SILENCE");
      signalIcons[3] = imageLibrary.getImage("SIGNAL_MUTED");
      signalIcons[4] = imageLibrary.getImage("SIGNAL_ERROR");

      // signal out
      ThemedImage[] signalExtTxIcons = new ThemedImage[3];
      ThemedImage[] signalExtRxIcons = new ThemedImage[3];
      @SuppressWarnings("unchecked")
      List<Pair<Integer, String>> extIcons = Arrays.asList(
         new Pair<>(0, "SIGNAL_EXT_NONE"),
         new Pair<>(1, "SIGNAL_EXT_READY"),
         new Pair<>(2, "SIGNAL_EXT_ERROR"));
      // Each image is stored as-is for the receive side and as a horizontally flipped copy for the
      // transmit side, at the index given by the pair's first value; the data status images below
      // are split the same way.
      for (var extIcon : extIcons)
      {
         ThemedImage imageRight = imageLibrary.getImage(extIcon.getSecond());
         signalExtRxIcons[extIcon.getFirst().intValue()] = imageRight;
         signalExtTxIcons[extIcon.getFirst().intValue()] = imageRight
            .createHorizontalFlipCopy();
      }


      // data status
      ThemedImage[] dataStatusRxIcons = new ThemedImage[3];
      ThemedImage[] dataStatusTxIcons = new ThemedImage[3];
      @SuppressWarnings("unchecked")
      List<Pair<Integer, String>> dataStatusIcons = Arrays.asList(
         new Pair<>(0,
            "DATA_STATUS_NONE_PENDING"),
         new Pair<>(1,
            "DATA_STATUS_ACTIVE"),
         new Pair<>(2,
            "DATA_STATUS_ERROR"));
      for (var dataStatusIcon : dataStatusIcons)
      {
         ThemedImage imageRight = imageLibrary.getImage(dataStatusIcon.getSecond());
         dataStatusTxIcons[dataStatusIcon.getFirst().intValue()] =
            imageRight.createHorizontalFlipCopy();
         dataStatusRxIcons[dataStatusIcon.getFirst().intValue()] = imageRight;
      }
      mTxChannelEncryptedIcon = imageLibrary.getImage("TX_CHANNEL_ENCRYPTED");

      mPinConfirmIcons = new ThemedImage[2];
      mPinConfirmIcons[0] = imageLibrary.getImage("TICK_30");
      mPinConfirmIcons[1] = imageLibrary.getImage("CROSS_30");

      // Keys 3, 4 and 5 match the media type numbers used elsewhere in this class, such as
      // getMediaModel(3) and getMediaModel(4) in hasMulticastTxFlowChannels.
      HashMap<Integer, ThemedImage> mediaImages = new HashMap<Integer, ThemedImage>();
      mediaImages.put(3, imageLibrary.getImage("MEDIA_AUDIO"));
      mediaImages.put(4, imageLibrary.getImage("MEDIA_VIDEO"));
      mediaImages.put(5, imageLibrary.getImage("MEDIA_ANCIL"));
      // need to convert from map to map
      mMediaIcons = mediaImages.entrySet().stream().collect(
         Collectors.toMap(e -> e.getKey(), e -> e.getValue()));

      // Set improved rendering untransparent icons
      mImprovedExpandedIcon = SwingUtils.improveIconRendering(
         ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("EXPANDER_INNER_EXPANDED")));
      mImprovedCollapsedIcon = SwingUtils.improveIconRendering(
         ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("EXPANDER_INNER_COLLAPSED")));
      // UIManager defaults are global for the look and feel, so these expander icons apply to
      // every JTree built afterwards in the application, not only in this frame.
      UIManager.put(
         "Tree.expandedIcon", mImprovedExpandedIcon); // Sets improved rendering untransparent icons
      UIManager.put(
         "Tree.collapsedIcon", mImprovedCollapsedIcon); // Sets improved rendering untransparent icons

      // The icon arrays built above are bundled into configs, so the receive and transmit panes
      // share the same image objects.
      RxChannelsTablePane.Config rxChannelsConfig = new RxChannelsTablePane.Config(subscriptionIcons,
         addressTypeIcons, meteringIcons,
         signalExtTxIcons, signalStatusIcons,
         signalExtRxIcons, dataStatusTxIcons,
         dataStatusRxIcons, signalIcons, mMediaIcons);
      DeviceReceivePane.Config deviceReceiveConfig = new DeviceReceivePane.Config(rxChannelsConfig, mMediaIcons);
      TxChannelsTablePane.Config txChannelsConfig =
         new TxChannelsTablePane.Config(meteringIcons, signalExtTxIcons, mMediaIcons, mTxChannelEncryptedIcon);
      DeviceTransmitPane.Config deviceTransmitConfig = new DeviceTransmitPane.Config(txChannelsConfig);

      // network icons indexed by link speed and link state
      ThemedImage[][] networkIcons = new ThemedImage[7][3];
      // Rows 0, 1, 4, 5 and 6 are filled, each with three images; rows 2 and 3 stay null.
      networkIcons[6][0] =
         imageLibrary.getImage("LINK_DOWN_ETHERNET_64");
      networkIcons[6][1] =
         imageLibrary.getImage("LINK_ERROR_ETHERNET_64");
      networkIcons[6][2] =
         imageLibrary.getImage("LINK_UNAVAIL_OK_64");
      networkIcons[5][0] =
         imageLibrary.getImage("LINK_DOWN_ETHERNET_64");
      networkIcons[5][1] =
         imageLibrary.getImage("LINK_ERROR_ETHERNET_64");
      networkIcons[5][2] =
         imageLibrary.getImage("LINK_OK_ETHERNET_10M_64");
      networkIcons[0][0] =
         imageLibrary.getImage("LINK_DOWN_ETHERNET_64");
      networkIcons[0][1] =
         imageLibrary.getImage("LINK_ERROR_ETHERNET_64");
      networkIcons[0][2] =
         imageLibrary.getImage("LINK_OK_ETHERNET_100M_64");
      networkIcons[1][0] =
         imageLibrary.getImage("LINK_DOWN_ETHERNET_64");
      networkIcons[1][1] =
         imageLibrary.getImage("LINK_ERROR_ETHERNET_64");
      networkIcons[1][2] =
         imageLibrary.getImage("LINK_OK_ETHERNET_1G_64");
      networkIcons[4][0] =
         imageLibrary.getImage("LINK_DOWN_ETHERNET_64");
      networkIcons[4][1] =
         imageLibrary.getImage("LINK_ERROR_ETHERNET_64");
      networkIcons[4][2] =
         imageLibrary.getImage("LINK_OK_ETHERNET_10G_64");

      NetworkInterfacePane.Config networkInterfaceConfig = new NetworkInterfacePane.Config(networkIcons);

      ThemedImage refreshIcon = imageLibrary.getImage("REFRESH_20");


      IIssueDescriber issueDescriber = new DeviceIssueDescriber();
      // The issues pane works on the application-wide issues list and the severity icons passed in
      // by the caller.
      mIssuesPane = new DeviceIssuesPane(application.getIssues(), issueDescriber, severityIcons);
      mLocalisedElements.add(mIssuesPane);
      mIssuesPane.localise(mBundle);

      // A global UIManager setting for split pane dividers, made before the panes below are built.
      UIManager.put("SplitPaneDivider.style", "plain");

      ControllerConfig controllerConfig = getApplication().getControllerConfig();
      // The receive pane is wired to the model's shared device, channel and subscription
      // connection collections and to the available channels tree, which cleanup detaches again.
      mReceivePane = new DeviceReceivePane(application, deviceReceiveConfig, logic.getRouterController(),
         devicesController, model.getDiscoveredDevices(), model.getChannelConnections(),
         model.getSubscriptionConnections(), mDomainHandler);
      mReceivePane.setAvailableChannelsTree(model.getAvailableChannelsTree());
      mReceivePane.setRtpFlows(model.getRtpFlows());

      mLocalisedElements.add(mReceivePane);
      mReceivePane.localise(mBundle);

      // The transmit pane gets mMulticastAction, the same instance whose enabled state and tooltip
      // updatePane sets.
      mTransmitPane =
         new DeviceTransmitPane(application, deviceTransmitConfig, logic.getRouterController(), mMediaIcons,
            model.getFlowConnections(), mDomainHandler, mMulticastAction);
      mLocalisedElements.add(mTransmitPane);
      mTransmitPane.localise(mBundle);

      // The status pane takes the logic's polls rather than the model, plus the network icon
      // config and the refresh icon.
      mStatusPane = new DeviceStatusPane(logic.getPolls(), networkInterfaceConfig, refreshIcon, mDomainHandler);
      mLocalisedElements.add(mStatusPane);
      mLatencyPane = new DeviceLatencyPane(application, model.getDevicesHistograms());
      mLocalisedElements.add(mLatencyPane);
      mLatencyPane.localise(mBundle);// has localisable table headers

      mControlsPane = new DeviceControlsPane(application, logic.getConmonController(), mDomainHandler);
      mLocalisedElements.add(mControlsPane);

      mDeviceConfigPane = new DeviceConfigPane(model.getLatencyScheme(), model.getPullupSubdomainScheme(),
         application, logic.getRouterController(), logic.getConmonController(), mDomainHandler);
      mLocalisedElements.add(mDeviceConfigPane);
      mNetworkConfigPane = new DeviceNetworkConfigPane(application, logic.getConmonController(), mModel);
      mLocalisedElements.add(mNetworkConfigPane);
      mHaRemotePane = new HaRemotePane(logic.getConmonController(), mDomainHandler);
      mLocalisedElements.add(mHaRemotePane);
      mBaseboardPane = new EdkBoardPane(logic.getConmonController(), mDomainHandler);
      mLocalisedElements.add(mBaseboardPane);
      mAvidConfigPane = new AvidConfigPane(application, logic.getConmonController());
      mLocalisedElements.add(mAvidConfigPane);
      mInteropStatusPane = new DeviceInteropStatusPane(application);
      mLocalisedElements.add(mInteropStatusPane);
      mInteropConfigPane = new DeviceInteropConfigPane(application, logic.getConmonController(),
         mLogic.getRouterController(), mDomainHandler,
         model.getLatencyScheme());
      mInteropConfigPane.setExternalSdpAction(mParent.getExternalSdpAction());
      mLocalisedElements.add(mInteropConfigPane);


      // The combo box model is filled from the model's device list here; initToolbar later wraps
      // it in the JComboBox.
      mDevicesComboBoxModel = new DevicesComboBoxModel(mLogic.getRouterController(), mLogic.getConmonController());
      mDevicesComboBoxModel.setDevices(model.getUnfilteredLegacyFilteredDevices());

      // create querier before the web panes that use it
      mGraphQlQuerier = new GraphQlDeviceQuerier(application.getDebugLog(), controllerConfig.getGraphqlUri(),
         controllerConfig.isManaged(), controllerConfig.getActiveDomainId(),
         controllerConfig.getGraphQlApiKey());

      // NATIVE PANE
      mVideoConfigExtPane = new DeviceVideoConfigExtPane(mApplication);
      // The native video pane is not backed by the GraphQL querier, unlike the web panes below.
      mLocalisedElements.add(mVideoConfigExtPane);

      // WEB PANES
      mVideoConfigPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/video_config.html", () -> mGraphQlQuerier.deviceSupportsVideoConfig());
      // Each web pane reports changes to this frame; the WebPane branch of update re-runs
      // updatePane, so a changed shouldShowTab result adds or removes its tab.
      mVideoConfigPane.addObserver(this);
      mLocalisedElements.add(mVideoConfigPane);

      mHdmiInputPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/hdmi_inputs.html", () -> mGraphQlQuerier.deviceSupportsHdmiInput());
      mHdmiInputPane.addObserver(this);
      mLocalisedElements.add(mHdmiInputPane);

      mHdmiOutputPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/hdmi_outputs.html", () -> mGraphQlQuerier.deviceSupportsHdmiOutput());
      mHdmiOutputPane.addObserver(this);
      mLocalisedElements.add(mHdmiOutputPane);

      mVideoEncoderPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/video_encoder.html", () -> mGraphQlQuerier.deviceSupportsVideoEncoder());
      mVideoEncoderPane.addObserver(this);
      mLocalisedElements.add(mVideoEncoderPane);

      mVideoDecoderPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/video_decoder.html", () -> mGraphQlQuerier.deviceSupportsVideoDecoder());
      mVideoDecoderPane.addObserver(this);
      mLocalisedElements.add(mVideoDecoderPane);

      mSerialConfigPane = new WebPane(application.getDebugLog(), () -> application.getBrowserEngine(),
         mGraphQlQuerier, "http://localhost/dc_web/tabs/serial_config.html", () -> mGraphQlQuerier.deviceSupportsSerialConfig());
      mSerialConfigPane.addObserver(this);
      mLocalisedElements.add(mSerialConfigPane);

      // The clock config pane gets the same device list as the combo box; cleanup sets it back to
      // null.
      mClockConfigPane =
         new DeviceRtpClockConfigPane(application, logic.getConmonController(), logic.getRouterController(), mDomainHandler);
      mClockConfigPane.setDevices(model.getUnfilteredLegacyFilteredDevices());
      mLocalisedElements.add(mClockConfigPane);

      // INIT TABS
      initToolbar();
      // The toolbar is placed at NORTH now, while the tabbed pane reaches the CENTER of the
      // content pane only through updatePane.
      mTabs = ControllerUtils.createTabbedPane();

      // The listener is attached before any tabs exist; updateTabs detaches and reattaches it
      // around every rebuild.
      mTabs.addChangeListener(mChangeListener);

      // Every slot from 0 to NUM_TAB_TYPES - 1 is filled below, which localise, updateBorders and
      // updateThemeDesign rely on because they dereference each entry.
      mTabTypePanes = new JComponent[NUM_TAB_TYPES];
      mTabTypePanes[TAB_TYPE_RECEIVE] = mReceivePane;
      mTabTypePanes[TAB_TYPE_TRANSMIT] = mTransmitPane;
      mTabTypePanes[TAB_TYPE_STATUS] = mStatusPane;
      mTabTypePanes[TAB_TYPE_LATENCY] = mLatencyPane;
      mTabTypePanes[TAB_TYPE_DEVICE_CONFIG] = mDeviceConfigPane;
      mTabTypePanes[TAB_TYPE_NETWORK_CONFIG] = mNetworkConfigPane;
      mTabTypePanes[TAB_TYPE_BASEBOARD] = mBaseboardPane;
      mTabTypePanes[TAB_TYPE_HAREMOTE] = mHaRemotePane;
      mTabTypePanes[TAB_TYPE_ISSUES] = mIssuesPane;
      mTabTypePanes[TAB_TYPE_AVID_CONFIG] = mAvidConfigPane;
      mTabTypePanes[TAB_TYPE_CONTROLS] = mControlsPane;
      mTabTypePanes[TAB_TYPE_INTEROP] = mInteropStatusPane;
      mTabTypePanes[TAB_TYPE_INTEROP_CONFIG] = mInteropConfigPane;
      mTabTypePanes[TAB_TYPE_VIDEO_CONFIG] = mVideoConfigPane;
      mTabTypePanes[TAB_TYPE_HDMI_INPUT] = mHdmiInputPane;
      mTabTypePanes[TAB_TYPE_HDMI_OUTPUT] = mHdmiOutputPane;
      mTabTypePanes[TAB_TYPE_VIDEO_CONFIG_EXT] = mVideoConfigExtPane;
      mTabTypePanes[TAB_TYPE_VIDEO_ENCODER] = mVideoEncoderPane;
      mTabTypePanes[TAB_TYPE_VIDEO_DECODER] = mVideoDecoderPane;
      mTabTypePanes[TAB_TYPE_SERIAL_CONFIG] = mSerialConfigPane;
      mTabTypePanes[TAB_TYPE_CLOCK_CONFIG] = mClockConfigPane;

      new TabNotifier(mTabs);

      updateTitle();

      // enable help for frame
      getApplication().enableHelpKey(this, "device.overview");
      getApplication().setHelpIdString(mIssuesPane, "network.deviceerrors");
      getApplication().setHelpIdString(mReceivePane, "device.rx");
      getApplication().setHelpIdString(mTransmitPane, "device.tx");
      getApplication().setHelpIdString(mStatusPane, "device.status");
      getApplication().setHelpIdString(mDeviceConfigPane, "device.config");

      // With no device yet, getTabTypeEnabledFlags returns no panes and no plugins exist, so
      // updateTabs finds nothing to change; this pass disables the device actions and puts mTabs
      // into the content pane.
      updatePane(true, "DeviceFrame()");

      addWindowListener(this);
      // Domain handler notifications arrive in update with Integer change flags.
      mDomainHandler.addObserver(this);
      mControllerConfig.addObserver((observable, arg) -> {
         ILogicConfig.IUpdate update = (ILogicConfig.IUpdate)arg;
         // Updates of type ToggleShowPrivateEncoding refresh the static flag, pass it to both
         // channel panes and rebuild the tabs at once, since the Receive and Transmit tabs depend
         // on channel counts that include or exclude private encodings.
         if (update.getType() == "ToggleShowPrivateEncoding")
         {
            mShowPrivateEnc = mControllerConfig.isShowPrivateEnc();
            mTransmitPane.setShowHidden(mShowPrivateEnc);
            mReceivePane.setShowHidden(mShowPrivateEnc);
            updatePane(true, "showHiddenChanged");
         }
      });

      // register the frame open and close events
      super.addOnFrameChangeListener(DeviceFrame.FRAME_TITLE, "DEVICE_FRAME_OPENED",
         "DEVICE_FRAME_CLOSED");

      // setting text on menu components requires language code and resource bundle
      localise(application.getControllerConfig().getStringsBundle());
      // The component name is the simple class name, set after localisation.
      setName(DeviceFrame.class.getSimpleName());

      // updateBorders needs mMenuBar, mToolBar and mTabTypePanes, all created above.
      updateBorders();
      ThemeObserver.attach(this);
      Dimension minimumSize;
      // Platform type 0 gets the 850 by 960 minimum and every other type 840 by 870; the frame
      // starts at exactly that size, and fitWindowToScreen then adjusts it to the screen.
      if (getApplication().getPlatform().getPlatformType() == 0)
      {
         minimumSize = MINIMUM_SIZE_WINDOWS;
      }
      else
      {
         minimumSize = MINIMUM_SIZE_MACOS;
      }
      setMinimumSize(minimumSize);
      setSize(minimumSize);
      // fit frame
      SwingUtils.fitWindowToScreen(this);
   }

   //
   // Accessors
   // //////////////////////////////////////////////////
   //

   /** Get the current device selected from the combo box */
   public IDevice getDevice()
   {
      // Reads the observer's device, which is the one last passed to setDevice.
      return mDeviceObserver.getDevice();
   }


   /**
    * Set the device that this device pane represents
    * 
    * @param device device to show, or null
    */
   public void setDevice(IDevice device)
   {
      // Metering is unregistered with the previous device's legacy flag before anything else
      // changes.
      final IIssues issues = getApplication().getIssues();
      // remove this device from metering
      mLogic.removeMeteringDevice(DeviceFrame.this, legacyEnrolledDevice);
      mLogic.removeMeteringDevice(DeviceFrame.this, legacyEnrolledDevice);

      // The observer switches first, so its callbacks and getDevice refer to the new device while
      // the panes are updated.
      mDeviceObserver.setDevice(device);

      // set that device on the comboBox and the panes
      mDevicesComboBoxModel.setSelectedItem(device);
      if (device != null)
      {
         mIssuesPane.setDevice(device);
         mReceivePane.setDevice(device);
         // The transmit pane takes the router model and stats index 0 instead of the device.
         mTransmitPane.setRouterModelStats((IRouterModel)device.getModel(FEATURE_ROUTER),
            (IRouterStats)device.getStats(0));
         mStatusPane.setDevice(device);
         mLatencyPane.setDevice(device);
         mControlsPane.setDevice(device);
         mDeviceConfigPane.setDevice(device);
         mNetworkConfigPane.setDevice(device);
         mBaseboardPane.setDevice(device);
         mHaRemotePane.setDevice(device);
         mAvidConfigPane.setDevice(device);
         mInteropStatusPane.setDevice(device);
         mInteropConfigPane.setDevice(device);
         // WEB PANES
         mGraphQlQuerier.setDevice(device);
         // mGraphQlQuerier was pointed at the device just before this, so each web pane's
         // shouldShowTab supplier queries the new device.
         mVideoConfigPane.setDevice(device);
         mHdmiInputPane.setDevice(device);
         mHdmiOutputPane.setDevice(device);
         mVideoConfigExtPane.setDevice(device);
         mVideoEncoderPane.setDevice(device);
         mVideoDecoderPane.setDevice(device);
         mSerialConfigPane.setDevice(device);
         mClockConfigPane.setDevice(device);

         // The issues observer is added only if not already present, so moving between devices
         // keeps a single registration; it is removed when the device becomes null.
         if (!issues.hasObserver(this))
         {
            issues.addObserver(this);
         }
         // add this device to metering
         mLogic.addMeteringDevice(DeviceFrame.this, device.isLegacyEnrolled());
      }
      else
      {
         // With no device every pane is cleared and, through the null branches of updatePane,
         // every device action ends up disabled.
         mIssuesPane.setDevice(null);
         mReceivePane.setDevice(null);
         mTransmitPane.setRouterModelStats(null, null);
         mStatusPane.setDevice(null);
         mLatencyPane.setDevice(null);
         mControlsPane.setDevice(null);
         mDeviceConfigPane.setDevice(null);
         mNetworkConfigPane.setDevice(null);
         mBaseboardPane.setDevice(null);
         mHaRemotePane.setDevice(null);
         mAvidConfigPane.setDevice(null);
         mInteropStatusPane.setDevice(null);
         mInteropConfigPane.setDevice(null);
         // Web panes
         mGraphQlQuerier.setDevice(null);
         mVideoConfigPane.setDevice(null);
         mVideoConfigExtPane.setDevice(null);
         mHdmiInputPane.setDevice(null);
         mHdmiOutputPane.setDevice(null);
         mVideoEncoderPane.setDevice(null);
         mVideoDecoderPane.setDevice(null);
         mSerialConfigPane.setDevice(null);
         mClockConfigPane.setDevice(null);

         if (issues.hasObserver(this))
         {
            issues.removeObserver(this);
         }
      }

      // pass the lock state of the new device to all panes
      setLockStatus(DeviceUtils.isLocked(device));

      // Recorded after addMeteringDevice so the next setDevice removes metering with the flag this
      // device was added with; a null device counts as not legacy enrolled.
      legacyEnrolledDevice = (device != null ? device.isLegacyEnrolled() : false);

      // reset the web config timeout for the new device
      mLastConfigPressedTimeMs = 0;
      // Plugins are recomputed before updatePane so the new plugin panes are in the tab list.
      // updatePane gets false, so the tab rebuild waits for the one-second timer and the new
      // device's models have time to arrive.
      updatePlugins();
      updatePane(false, "setDevice");
      updateTitle();
   }

   /**
    * The title is PRODUCT_TITLE, a separator, the localised device frame title and, when a device
    * is shown, its name in parentheses; for a device named Amp1 it ends in " (Amp1)".
    */
   private void updateTitle() {
      final StringBuffer sb = new StringBuffer();
      sb.append(DeviceFrame.PRODUCT_TITLE);
      sb.append(" - ");
      sb.append(ResourceBundleUtils.getString(mBundle, "device.frame.title"));
      final IDevice device = mDeviceObserver != null ? mDeviceObserver.getDevice() : null;
      if(device != null) {
         sb.append(" (" + device.getName() + ")");
      }
      setTitle(sb.toString());
   }

   /** Make sure the frame is the correct size and at the correct location */
   public void updateSizeAndLocation()
   {
      // Packs to preferred size, then centres on the screen relative to the parent frame.
      pack();
      ScreenUtils.centerOnScreen(this, mParent);
   }


   /**
    * Show a specific component in the device pane
    * 
    * @param feature
    * @param component
    * @param subcomponent
    */
   public void showComponent(int feature, int component, int subcomponent)
   {
      // Feature 0 with component 1 selects Receive, feature 0 with component 5 and subcomponent 0
      // selects Device Config, and feature 1 with component 0, 1, 4 or 8 selects Status; other
      // combinations change nothing.
      if (feature == 0)
      {
         if (component == 1)
         {
            // show device/receive
            showTab(TAB_TYPE_RECEIVE);
         }
         else if (component == 5 && subcomponent == 0)
         {
            showTab(TAB_TYPE_DEVICE_CONFIG);
         }
      }
      else if (feature == 1)
      {
         if (component == 4 || component == 1)
         {
            showTab(TAB_TYPE_STATUS);
         }
         if (component == 8 || component == 0)
         {
            // show device/status
            showTab(TAB_TYPE_STATUS);
         }
      }
   }

   //////
   // show a specific stat in the device pane
   //////
   public void showStat(int feature, int stat)
   {
      // Only feature 0 with stat 0 is handled, selecting the Latency tab.
      if (feature == 0)
      {
         if (stat == 0)
         {
            showTab(TAB_TYPE_LATENCY);
         }
      }
   }


   /**
    * Pass the device lock/unlock status to all the inner panes
    *
    * @param isLocked
    */
   private void setLockStatus(boolean isLocked)
   {
      // The lock state goes to the five panes that edit device state; the interop config pane is
      // null-checked.
      mDeviceConfigPane.setLockStatus(isLocked);
      mNetworkConfigPane.setLockStatus(isLocked);
      mReceivePane.setLockStatus(isLocked);
      mTransmitPane.setLockStatus(isLocked);
      mClockConfigPane.setLockStatus(isLocked);
      if (mInteropConfigPane != null)
      {
         mInteropConfigPane.setLockStatus(isLocked);
      }
   }

   //////
   // select a tab (specified by tab type) and schedule an update of the enabled tabs
   //////
   private void showTab(int tabType)
   {
      // The tab becomes the preferred tab and is selected now if it is shown; updateTabs selects
      // it when it next rebuilds the tabbed pane. That rebuild is scheduled a second later unless
      // one is already pending.
      JComponent tab = mTabTypePanes[tabType];
      setPreferredTab(tab);
      if (getTabIndex(tab) >= 0)
      {
         mTabs.setSelectedComponent(tab);
      }
      // A second showTab while a rebuild is pending returns here without creating another timer.
      if (mUpdateTabsTimer != null)
      {
         // timer to update enabled tabs already set
         return;
      }
      else
      {
         int delay = 1000;
         mUpdateTabsTimer = getApplication().getSchedulableTimers().createRelativeTimer(this, delay, "UpdateTabs");
      }
   }


   /**
    * @param tab
    * @return index of given tab in mTabs, -1 if not found
    */
   private int getTabIndex(JComponent tab)
   {
      // A linear scan by equals over the tab components; the result is -1 for any pane not
      // currently in mTabs.
      for (int i = 0; i < mTabs.getTabCount(); i++)
      {
         JComponent component = (JComponent)mTabs.getComponentAt(i);
         if (component.equals(tab))
         {
            return i;
         }
      }
      return -1;
   }


   /**
    * Returns true iff the issue disables the device pane elements
    */
   private boolean doesIssueDisableDevice(IDeviceIssue issue)
   {
      // Whether an issue disables the device is left to the issue itself.
      return issue.doesIssueDisableDevice();
   }


   /**
    * @param device
    * @param issues
    * @return list of the tabs to show, in order
    */
   private List<JComponent> getTabTypeEnabledFlags(IDevice device, IIssues issues, IDanteDomainHandler domainHandler)
   {
      // Returns panes in display order: built-in panes of types 0 to 5 whose flag is set, then all
      // plugin panes, then built-in types 6 to 20 whose flag is set.
      boolean supportsLatencyViaGuppy = false;
      boolean supportsLatencyViaArcp = false;
      // Starts all false, so a tab appears only if a branch below sets its flag; with a null
      // device the result holds only the plugin panes.
      final boolean[] tabEnabledFlags = new boolean[NUM_TAB_TYPES];

      if (device != null)
      {
         final IConmonModel conmonModel = (IConmonModel)device.getModel(FEATURE_CONMON);
         final IRouterModel routerModel = (IRouterModel)device.getModel(FEATURE_ROUTER);
         final IConmonModel.IVersions versions = (conmonModel != null ? conmonModel.getVersions() : null);

         // Virtual devices keep Status, the configuration tabs and the web tabs off; the
         // assignments after this if-else still decide Receive, Transmit, Latency and the rest.
         if (device.isVirtual() == true)
         {
            tabEnabledFlags[TAB_TYPE_STATUS] = false;
            tabEnabledFlags[TAB_TYPE_DEVICE_CONFIG] = false;
            tabEnabledFlags[TAB_TYPE_NETWORK_CONFIG] = false;
            tabEnabledFlags[TAB_TYPE_VIDEO_CONFIG] = false;
            tabEnabledFlags[TAB_TYPE_HDMI_INPUT] = false;
            tabEnabledFlags[TAB_TYPE_HDMI_OUTPUT] = false;
            tabEnabledFlags[TAB_TYPE_VIDEO_ENCODER] = false;
            tabEnabledFlags[TAB_TYPE_VIDEO_DECODER] = false;
            tabEnabledFlags[TAB_TYPE_SERIAL_CONFIG] = false;
         }
         else
         {
            // embedded EDK device types have no status/config tabs
            int deviceType = DeviceUtils.getDeviceType(device);
            // Device types 3 and 4 take the same path as virtual devices, so latency can then come
            // only from the router model check below.
            if (deviceType == 3 ||
               deviceType == 4)
            {
               tabEnabledFlags[TAB_TYPE_STATUS] = false;
               tabEnabledFlags[TAB_TYPE_DEVICE_CONFIG] = false;
               tabEnabledFlags[TAB_TYPE_NETWORK_CONFIG] = false;
               tabEnabledFlags[TAB_TYPE_VIDEO_CONFIG] = false;
               tabEnabledFlags[TAB_TYPE_HDMI_INPUT] = false;
               tabEnabledFlags[TAB_TYPE_HDMI_OUTPUT] = false;
               tabEnabledFlags[TAB_TYPE_VIDEO_ENCODER] = false;
               tabEnabledFlags[TAB_TYPE_VIDEO_DECODER] = false;
               tabEnabledFlags[TAB_TYPE_SERIAL_CONFIG] = false;
            }
            else
            {
               tabEnabledFlags[TAB_TYPE_STATUS] = true;
               tabEnabledFlags[TAB_TYPE_DEVICE_CONFIG] = true;
               tabEnabledFlags[TAB_TYPE_NETWORK_CONFIG] = true;
               // Set false here, but the codec capability check near the end of the method assigns
               // this flag again for every non-null device.
               tabEnabledFlags[TAB_TYPE_CONTROLS] = false;
               // Each web tab needs browser features enabled in the config and its pane's
               // shouldShowTab to be true; shouldShowTab is not called when browser features are
               // off.
               tabEnabledFlags[TAB_TYPE_VIDEO_CONFIG] = mControllerConfig.isUseBrowserFeatures()
                  && mVideoConfigPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_VIDEO_CONFIG_EXT] = mControllerConfig.isUseBrowserFeatures()
                  && mVideoConfigExtPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_HDMI_INPUT] = mControllerConfig.isUseBrowserFeatures()
                  && mHdmiInputPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_HDMI_OUTPUT] = mControllerConfig.isUseBrowserFeatures()
                  && mHdmiOutputPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_VIDEO_ENCODER] = mControllerConfig.isUseBrowserFeatures()
                  && mVideoEncoderPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_VIDEO_DECODER] = mControllerConfig.isUseBrowserFeatures()
                  && mVideoDecoderPane.shouldShowTab();
               tabEnabledFlags[TAB_TYPE_SERIAL_CONFIG] = mControllerConfig.isUseBrowserFeatures()
                  && mSerialConfigPane.shouldShowTab();
               // Bit 8L of the monitoring flags enables latency through this path.
               if (versions != null)
               {
                  // latency monitoring flag
                  supportsLatencyViaGuppy =
                     ((versions.getGuppyMonitoringFlags() & 8L) != 0);
               }
            }
         }


         if (routerModel != null)
         {
            // Receive and Transmit appear only when the device has at least one channel in that
            // direction, counted with or without private encodings according to mShowPrivateEnc;
            // without a router model both stay hidden.
            tabEnabledFlags[TAB_TYPE_RECEIVE] = DeviceUtils.getRxChannelCount(device, mShowPrivateEnc) > 0;
            tabEnabledFlags[TAB_TYPE_TRANSMIT] = DeviceUtils.getTxChannelCount(device, mShowPrivateEnc) > 0;
            // Bit 0x10 of the available rx flow error fields is checked only when the device has
            // at least one rx channel.
            if (routerModel.numRxChannels() > 0)
            {
               // only support errors on arcp at the moment
               supportsLatencyViaArcp |= ((routerModel.availableRxFlowErrorFields()
                  & 0x10) != 0);
            }
         }

         // the latency tab is enabled if latency is supported via guppy or via arcp
         tabEnabledFlags[TAB_TYPE_LATENCY] = supportsLatencyViaArcp || supportsLatencyViaGuppy;
         // HA Remote and Baseboard follow whether the device has the matching hardware according
         // to DeviceUtils.
         tabEnabledFlags[TAB_TYPE_HAREMOTE] = DeviceUtils.hasHaRemote(device);
         tabEnabledFlags[TAB_TYPE_BASEBOARD] = DeviceUtils.hasEdkBoard(device);

         // issues tab shown once the device upgrade is done
         tabEnabledFlags[TAB_TYPE_ISSUES] = DeviceUtils.isDeviceUpgradeDone(device, issues);

         // clock config tab shown when interop is enabled
         tabEnabledFlags[TAB_TYPE_CLOCK_CONFIG] = DeviceUtils.isInteropEnabled(device);

         // enable interop tabs
         if (!domainHandler.getActiveUuid().isManagedDomain())
         {
            // Interop AES67 Config
            tabEnabledFlags[TAB_TYPE_INTEROP_CONFIG] = DeviceUtils.isAes67Capable(device)
               || DeviceUtils.isSt2110CapableInUnmanaged(device);
         }
         else
         {
            // Interop Audio RTP Status
            tabEnabledFlags[TAB_TYPE_INTEROP] = DeviceUtils.isDomainAudioRTPSupported(device);
         }

         // enable avid interop tab
         tabEnabledFlags[TAB_TYPE_AVID_CONFIG] = DeviceUtils.isAvidConmonApplicationSupported(device);

         // controls tab for codec capable devices
         tabEnabledFlags[TAB_TYPE_CONTROLS] = DeviceUtils.isCodecCapable(device);
      }
      // After the first loop t is 6, so the last loop resumes at Clock Config. Example: with
      // Receive, Status and Clock Config enabled and one plugin P, the list is Receive, Status, P,
      // Clock Config.
      final ArrayList<JComponent> newTabs = new ArrayList<>();
      int t;
      for (t = TAB_TYPE_RECEIVE; t <= TAB_TYPE_DEVICE_CONFIG; t++)
      {
         final JComponent tab = mTabTypePanes[t];
         if (tabEnabledFlags[t])
         {
            newTabs.add(tab);
         }
      }
      for (JComponent tab : mPluginTabsInOrder)
      {
         newTabs.add(tab);
      }

      for (; t < NUM_TAB_TYPES; t++)
      {
         final JComponent tab = mTabTypePanes[t];
         if (tabEnabledFlags[t])
         {
            newTabs.add(tab);
         }
      }
      return newTabs;
   }


   /**
    * Rebuilds the plugin pane list for the current device, reusing panes whose id is still wanted,
    * creating panes for new ids and disposing the rest. With browser features off the list is
    * empty, so every existing plugin pane is disposed.
    */
   private void updatePlugins()
   {
      final IDevice device = mDeviceObserver.getDevice();

      final List<String> pluginIdsInOrder = mControllerConfig.isUseBrowserFeatures()
         ? mPluginMapper.getPlugins(device)
         : Collections.emptyList();

      // oldMapping keeps the previous panes and each reused id is removed from it, so what remains
      // afterwards is what must be disposed. Example: old ids a and b, new list b, c: b is reused,
      // c is created and a is disposed.
      final Map<String, PluginPane> oldMapping = mPluginTabsById;
      mPluginTabsById = new HashMap<>();
      mPluginTabsInOrder = new ArrayList<>(pluginIdsInOrder.size());
      final ControllerApplication application = getApplication();
      for (String pluginId : pluginIdsInOrder)
      {
         PluginPane pane = oldMapping.remove(pluginId);
         if (pane == null)
         {
            // A new pane takes the currently selected theme and the bundle's language code,
            // defaulting to en; later changes reach it through updateThemeDesign and localise.
            pane = new PluginPane(application.getDebugLog(), application.getWebserverPort(),
               application.getWebsocketPort(), () -> application.getBrowserEngine());
            pane.setTheme(ThemeSelector.getSelectedTheme());
            pane.setLanguage(ResourceBundleUtils.getString(mBundle, "i18n.language.code", "en"));
            // When a plugin pane changes, its tab title is refreshed in place if the pane is
            // shown; a hidden pane gets its title from getTabName when it is next inserted.
            pane.addChangeListener(new ChangeListener()
            {
               @Override
               public void stateChanged(ChangeEvent e)
               {
                  final PluginPane tab = (PluginPane)e.getSource();

                  final int currentIndex = getTabIndex(tab);
                  if (currentIndex >= 0)
                  {
                     final String title = tab.getTitle();
                     mTabs.setTitleAt(currentIndex, title);
                  }
               }
            });
         }
         // The plugin id becomes the pane's TAB_IDENTIFIER, so a preferred plugin tab can be found
         // again after a rebuild or a device change that keeps the same id.
         pane.putClientProperty(TAB_IDENTIFIER, pluginId);
         mPluginTabsInOrder.add(pane);
         mPluginTabsById.put(pluginId, pane);
      }

      // Remove any plugins that are no longer present
      for (PluginPane removedPane : oldMapping.values())
      {
         // Only panes whose id left the list reach this loop; each is disposed once.
         removedPane.dispose();
      }
   }

   //////
   // put the panes in the correct state (visible or hidden, actions enabled or disabled, etc.)
   //////
   private void updatePane(boolean updateTabsImmediately, final String source)
   {
      // Every capability starts false and isLocked starts true, so a null device or missing models
      // leave the device actions disabled and the lock toggle showing locked.
      boolean issuesEnabled = false;
      boolean canRefresh = false;
      boolean hasWebserver = false;
      boolean canIdentify = false;
      boolean canMulticast = false;
      boolean supportsMetering = false;
      boolean supportsSignalPresence = false;
      boolean canLock = false;
      boolean isLocked = true;
      boolean canDomainClearConfig = false;
      boolean canConfigTxFlowInDomain = false;

      final IDevice device = mDeviceObserver.getDevice();
      final IIssues issues = getApplication().getIssues();

      // Domain permission for tx flow configuration is read before the device checks, so the
      // multicast tooltip is set even with no device.
      canConfigTxFlowInDomain = mDomainHandler.getActiveDomainCapabilities().canConfigTxFlow();

      if (device != null)
      {
         final IConmonModel conmonModel = (IConmonModel)device.getModel(FEATURE_CONMON);
         final IRouterModel routerModel = (IRouterModel)device.getModel(FEATURE_ROUTER);
         final IConmonModel.IVersions versions = (conmonModel != null ? conmonModel.getVersions() : null);

         // check for issues that disable the device
         boolean disableDevice = false;
         final IIssue[] deviceIssues = issues.issuesForSource(device);
         // Walks the device's issues; one disabling issue is enough to switch the frame to the
         // issues-only view.
         for (int i = 0; i < issues.numIssues(device); i++)
         {
            // device upgrade issues are skipped once the upgrade is done
            if (DeviceUtils.isDeviceUpgradeDone(device, issues)
               && ((IDeviceIssue)deviceIssues[i]).getDeviceIssueType() == 6)
            {
               continue;
            }
            if (doesIssueDisableDevice((IDeviceIssue)deviceIssues[i]))
            {
               disableDevice = true;
               break;
            }
         }
         // A disabled device keeps only Refresh; every other action stays off, and the issues pane
         // replaces the tabbed pane below.
         if (disableDevice == true)
         {
            canRefresh = true;
            // only show the issues pane...
            issuesEnabled = true;
         }
         else
         {
            // everything can refresh by default
            canRefresh = true;

            //
            // look up the software version
            //
            final int deviceType = DeviceUtils.getDeviceType(device);
            // For device types 3 and 4 the web server, identify, metering, signal presence and
            // lock capabilities all stay off.
            if (deviceType != 3 &&
               deviceType != 4)
            {
               if (versions != null)
               {
                  hasWebserver = versions.hasWebserver();
                  canIdentify = versions.canIdentify();
                  supportsMetering = versions.hasMetering();
                  // signal presence monitoring flag
                  supportsSignalPresence =
                     ((versions.getGuppyMonitoringFlags() & 4L) != 0);

                  // lock is always disabled for legacy enrolled devices
                  if (device.isLegacyEnrolled())
                  {
                     canLock = false;
                  }
                  else
                  {
                     // canLock follows the version's lock support only for devices that are not
                     // legacy enrolled.
                     canLock = versions.hasMillauLock();
                  }
               }
            }

            // configuration
            if (routerModel != null)
            {
               // With versions known, a lockable device must also be unlocked to multicast, and
               // isLocked reflects its state; a device that cannot be locked is treated as
               // unlocked.
               if (versions != null)
               {
                  if (canLock)
                  {
                     // need to also be unlocked to multicast
                     if (!DeviceUtils.isLocked(device))
                     {
                        canMulticast = hasMulticastTxFlowChannels(routerModel);
                        // since it is unlocked set boolean to lock next
                        isLocked = false;
                     }
                     else
                     {
                        // locked--> cannot multicast
                        isLocked = true;
                     }
                  }
                  else
                  {
                     // not lockable
                     canMulticast = hasMulticastTxFlowChannels(routerModel);
                     isLocked = false;
                  }

                  // no clear config in that domain state for managed domains
                  if (mDomainHandler.getState() == 6 &&
                     mDomainHandler.getActiveUuid().isManagedDomain())
                  {
                     // In domain state 6 with a managed active domain, clear config stays off;
                     // otherwise it follows canDomainReset.
                     canDomainClearConfig = false;
                  }
                  else if (DeviceUtils.canDomainReset(device))
                  {
                     canDomainClearConfig = true;
                  }
               }
               else
               {
                  // Without versions, only the presence of tx channels decides multicast, and
                  // isLocked keeps its default of true.
                  canMulticast = hasMulticastTxFlowChannels(routerModel);
               }

               // disable multicast if the device is not multicast tx flow capable
               canMulticast = canMulticast && routerModel.getCapabilityFlag(1);
            }
         }
      }

      // assign enabled flags to actions
      mRefreshAction.setEnabled(canRefresh);
      mConfigViaWebViewAction.setEnabled(hasWebserver);
      mIdentifyAction.setEnabled(canIdentify);
      // Multicast needs both the device checks and domain permission; when only the permission is
      // missing, the action is disabled and setAccessAllowed switches its tooltip to the
      // access-denied text.
      mMulticastAction.setAccessAllowed(canConfigTxFlowInDomain);
      mMulticastAction.setEnabled(canMulticast && canConfigTxFlowInDomain);
      // LockAction
      {
         final ControllerApplication application = getApplication();
         final ImageLibrary imageLibrary = application.getImageLibrary();
         // The toggle shows isLocked and is enabled only for lockable devices; for an unlocked
         // lockable device isLocked is false, so it shows unlocked.
         mLockUnlockAction.setLocked(isLocked, imageLibrary);
         mLockUnlockAction.setEnabled(canLock);
      }
      mMulticastAction.setEnabled(canMulticast && canConfigTxFlowInDomain);
      mRefreshAction.setEnabled(canRefresh);
      mClearConfigAction.setEnabled(canDomainClearConfig);

      // update the panes
      mReceivePane.setSupportsMeteringSignalPresence(supportsMetering, supportsSignalPresence);
      // Metering and signal presence support are passed to both channel panes on every pass,
      // including false for no device.
      mTransmitPane.setSupportsMeteringSignalPresence(supportsMetering, supportsSignalPresence);
      if (issuesEnabled)
      {
         // The issues pane takes the CENTER slot from mTabs only when it is not already there;
         // otherwise a repaint is enough. invalidate and validate lay the frame out again after
         // the child change.
         if (!getContentPane().isAncestorOf(mIssuesPane))
         {
            getContentPane().remove(mTabs);
            getContentPane().add(mIssuesPane, BorderLayout.CENTER);
            mIssuesPane.invalidate();
            getContentPane().invalidate();
            invalidate();
            validate();
         }
         else
         {
            mIssuesPane.repaint();
         }
         mComboBox.repaint();
         // The tab list is cleared at once, so when the device recovers the else branch rebuilds
         // the tabs from scratch.
         updateTabs(Collections.emptyList(), true);
      }
      else
      {
         // The reverse swap puts mTabs back in the CENTER when the device is no longer disabled.
         if (!getContentPane().isAncestorOf(mTabs))
         {
            getContentPane().remove(mIssuesPane);
            getContentPane().add(mTabs, BorderLayout.CENTER);
            mTabs.invalidate();
            getContentPane().invalidate();
            invalidate();
            validate();
            mTabs.repaint();
            mComboBox.repaint();
         }
         else
         {
            mTabs.repaint();
         }
         // get the tabs to show and update the composition of the tabbed pane
         List<JComponent> newTabs = getTabTypeEnabledFlags(mDeviceObserver.getDevice(), issues, mDomainHandler);
         // The caller's flag passes through: true rebuilds now, false defers to the one-second
         // timer.
         updateTabs(newTabs, updateTabsImmediately);
      }

      // Every plugin pane, shown or not, is told its plugin id and the device name, which is null
      // when no device is shown.
      final String deviceName = (device != null ? device.getName() : null);
      for (Map.Entry<String, PluginPane> entry : mPluginTabsById.entrySet())
      {
         final String pluginId = entry.getKey();
         final PluginPane pluginPane = entry.getValue();

         pluginPane.setPluginParameters(pluginId, deviceName);
      }
   }

   /**
    * @param routerModel
    * @return true if the audio or video media model has tx channels
    */
   private boolean hasMulticastTxFlowChannels(IRouterModel routerModel)
   {
      final IRouterMediaModel audioModel =
         routerModel.getMediaModel(3);
      final IRouterMediaModel videoModel =
         routerModel.getMediaModel(4);
      // Media models 3 and 4 are checked; tx channels in either one count as multicast tx flow
      // channels.
      return audioModel.numTxChannels() > 0 || videoModel.numTxChannels() > 0;
   }


   /**
    * @param newTabs list of tabs to show, in order. Preserves the currently selected tab if the selected tab is in newTabs
    * @param updateTabsImmediately
    */
   private void updateTabs(List<JComponent> newTabs, boolean updateTabsImmediately)
   {
      // Equal lists mean there is nothing to rebuild, and a pending timer is cancelled because the
      // tabs already match the current computation.
      if (mTabsToShow.equals(newTabs))
      {
         // no changes needed
         if (mUpdateTabsTimer != null)
         {
            mUpdateTabsTimer.cancel();
            mUpdateTabsTimer = null;
         }
         return;
      }

      // Deferred mode: the first call schedules timerFired a second later, which re-runs
      // updatePane with true; calls while that timer is pending return here, and the tabs are
      // recomputed when it fires.
      if (updateTabsImmediately == false)
      {
         if (mUpdateTabsTimer != null)
         {
            // the tab frame is already scheduled to be updated
            return;
         }
         else
         {
            // put the timer on one second to allow time to get a devices model back
            int delay = 1000;
            mUpdateTabsTimer = getApplication().getSchedulableTimers().createRelativeTimer(this, delay, "UpdateTabs");
            if (mUpdateTabsTimer != null)
            {
               // timer successfully created, bail out
               return;
            }
            // the timer failed, fall through and update the UI immediately
         }
      }

      // update the current tabs to show
      mTabs.removeChangeListener(mChangeListener);
      // mTabsToShow is set before the rebuild so the preferred-tab lookup below walks the new
      // list.
      mTabsToShow = newTabs;

      // if currently selected tab is still here then use it
      final JComponent selectedComponent = (JComponent)mTabs.getSelectedComponent();
      // Holds the selected pane's index in the new list, or stays null if that pane is not kept.
      Integer selectedComponentNewIndex = null;
      if (selectedComponent != null)
      {
         int index = mTabsToShow.indexOf(selectedComponent);
         if (index >= 0)
         {
            selectedComponentNewIndex = index;
         }
      }
      if (selectedComponentNewIndex != null)
      {
         // Keep the selected tab in place and rebuild the tabs around it,
         // so that the selected tab does not change during the rebuild
         int selectedIndex = mTabs.getSelectedIndex();
         // This for loop has no body: its update step removes index i, which never moves, until no
         // tab follows the selected one; the while loop then strips the tabs before it. Example:
         // old tabs X, Y, C, W with C selected, new list A, B, C, D: only C remains, A and B are
         // inserted at 0 in reverse to give A, B, C, and D goes in at index 3.
         for (int i = selectedIndex + 1;
            i < mTabs.getComponentCount();
            // this will always remove the first item added after the selected tab,
            // shifting the nexts down each time
            mTabs.remove(i));
         while (mTabs.getComponentCount() > 1)
         {
            mTabs.remove(0);
         }
         // Inserting at 0 from the nearest earlier tab backwards leaves the earlier tabs in list
         // order before the selected one.
         for (int i = selectedComponentNewIndex - 1; i >= 0; i--)
         {
            var item = mTabsToShow.get(i);
            ControllerUtils.insertTab(mTabs, getTabName(item), item, 0);
         }
         // Later tabs go in at their final index i, which is valid because every tab before i is
         // already in place.
         for (int i = selectedComponentNewIndex + 1; i < mTabsToShow.size(); i++)
         {
            var item = mTabsToShow.get(i);
            ControllerUtils.insertTab(mTabs, getTabName(item), item, i);
         }
      }
      else
      {
         // otherwise 'reset' the tab pane adding tabs one by one in tab order
         mTabs.removeAll();
         // With no kept selection everything is re-added in order; inserting into an empty
         // JTabbedPane selects its first tab.
         int currentIndex = 0;
         for (var item : mTabsToShow)
         {
            ControllerUtils.insertTab(mTabs, getTabName(item), item, currentIndex);
            currentIndex++;
         }
      }
      
      // The count is captured after the rebuild, and the retry timer below uses this captured
      // value rather than the count when it fires.
      final int tabCount = mTabs.getTabCount();

      // try to select the preferred tab
      if (mPreferredTabId != null)
      {
         // The preferred identifier is matched against each new tab's TAB_IDENTIFIER; built-in
         // panes carry their Integer tab type and plugins their id, so a preference made for one
         // device carries over to another that shows the same tab.
         int index = 0;
         boolean foundTab = false;
         for (JComponent tab : mTabsToShow)
         {
            if (mPreferredTabId.equals(tab.getClientProperty(TAB_IDENTIFIER)))
            {
               mTabs.setSelectedIndex(index);
               foundTab = true;
               break;
            }
            index++;
         }
         if (mPreferredTabTimer != null)
         {
            mPreferredTabTimer.cancel();
            mPreferredTabTimer = null;
         }
         if (foundTab == false)
         {
            // we could not find the tab - so start a timer to try again in the near future
            // This will select the current tab on failure, and whatever tab the user selected on success
            int delay = 1000;
            // When it fires, the tab selected then becomes preferred, or setPreferredTab(null)
            // runs if this rebuild produced no tabs, which only cancels the timer and keeps the
            // old identifier. A user selection before that cancels this timer through the change
            // listener.
            mPreferredTabTimer = getApplication().getSchedulableTimers().createRelativeTimer(
               new ISchedulableTimerHandler()
               {
                  @Override
                  public void timerFired(ISchedulableTimer timer)
                  {
                     if (tabCount > 0)
                     {
                        setPreferredTab((JComponent)mTabs.getSelectedComponent());
                     }
                     else
                     {
                        setPreferredTab(null);
                     }
                  }
               }, delay, "UpdatePreferredTab");
         }
      }
      else
      {
         // With no preference yet, the first tab becomes preferred.
         if (tabCount > 0)
         {
            setPreferredTab(mTabsToShow.get(0));
         }
      }

      // Force minimum size with 7 tabs for macos
      if (getApplication().getPlatform().getPlatformType() == 1)
      {
         // widen the frame by 100 pixels for each tab beyond 7
         if (tabCount > 7)
         {
            // Platform type 1 widens the frame by 100 pixels per tab beyond seven: 9 tabs give 840
            // + 200 = 1040 wide at height 870. The frame is only enlarged here; with seven or
            // fewer tabs the minimum returns to the default.
            int newWidth = MACOS_7_TABS_WIDTH + (100 * (tabCount - 7));
            if (getSize().width < newWidth)
            {
               Dimension d = new Dimension(newWidth, MACOS_HEIGHT);
               setSize(d);
               setMinimumSize(d);
            }
         }
         else 
         {
            setMinimumSize(MINIMUM_SIZE_MACOS);
         }        
      }

      // The listener is reattached last so selections made by the rebuild above are not reported.
      mTabs.addChangeListener(mChangeListener);
   }


   /**
    * Set the preferred component for user prioritization
    * 
    * @param tab
    */
   private void setPreferredTab(JComponent tab)
   {
      // A pending preferred-tab retry is cancelled first; a null tab then leaves mPreferredTabId
      // unchanged.
      if (mPreferredTabTimer != null)
      {
         mPreferredTabTimer.cancel();
         mPreferredTabTimer = null;
      }

      if (tab != null)
      {
         // The identifier is read from the pane's client property at call time.
         mPreferredTabId = tab.getClientProperty(TAB_IDENTIFIER);
      }
   }


   /**
    * Get the name of a tab component
    * 
    * @param item
    * @return tab name, possibly null
    */
   private String getTabName(JComponent item)
   {
      String tabName;
      // Plugin titles come from the pane itself, so they can change at run time; built-in titles
      // are the localised strings that localise stored under TAB_NAME.
      if (item instanceof PluginPane)
      {
         tabName = ((PluginPane)item).getTitle();
      }
      else
      {
         tabName = (String)item.getClientProperty(TAB_NAME);
      }
      return tabName;
   }


   /**
    * Timer fired to update the enabled tab pane state
    * 
    * @param timer
    */
   @Override
   public void timerFired(ISchedulableTimer timer)
   {
      // time to update enabled tabs
      mUpdateTabsTimer = null;

      // The field is cleared first so later deferred requests can schedule a new timer; updatePane
      // then rebuilds the tabs at once.
      updatePane(true, "timerFired");
   }

   //////
   // cleanup and release memory.
   //////
   private void cleanup()
   {
      // The shared channel tree and device list are detached from their panes, setDevice(null)
      // clears each pane, metering and the issues observer, and the combo box model drops its
      // devices.
      mReceivePane.setAvailableChannelsTree(null);
      mClockConfigPane.setDevices(null);

      setDevice(null);
      mDevicesComboBoxModel.setDevices(null);
   }

   //// Update
   @Override
   public void update(IObservable o, Object arg)
   {
      IDevice device = mDeviceObserver.getDevice();

      // Metering updates of type 1 are applied only when their device name matches the shown
      // device, ignoring case.
      if (o instanceof MeteringLogic.Update)
      {
         if (device == null)
         {
            return;
         }
         MeteringLogic.Update update = (MeteringLogic.Update)arg;
         if (update.getType() == 1)
         {
            String deviceName = device.getName();
            if (deviceName != null && update.getDeviceName().equalsIgnoreCase(deviceName))
            {
               // there have been some metering updates
               mReceivePane.updateMetering(update.getNumberReceiveChannels(), update.getReceiveChannels());
               mTransmitPane.updateMetering(update.getNumberTransmitChannels(), update.getTransmitChannels());
            }
         }
      }

      // Domain Update
      else if (o instanceof IDanteDomainHandler)
      {
         // Domain handler notifications carry Integer change flags; only bit 8 matters here, and
         // only while a device is shown, triggering an immediate tab rebuild and a domain refresh
         // of five panes.
         final Integer changeFlags = (Integer)arg;
         // domain capabilities changed flag
         if ((changeFlags.intValue() & 8) != 0)
         {
            if (device != null)
            {
               // Domain capabilities changed: the enabled tab flags must be updated
               updatePane(true, "DomainCapabilitiesChanged");
               mNetworkConfigPane.onDomainUpdate();
               mDeviceConfigPane.onDomainUpdate();
               mHaRemotePane.onDomainUpdate();
               mTransmitPane.onDomainUpdate();
               mReceivePane.onDomainUpdate();
            }
         }
      }

      else if (o instanceof WebPane)
      {
         // A web pane change only matters while a device is shown, since with no device there are
         // no web tabs to add or remove.
         if (device != null)
         {
            // Web pane changed: the enabled tab flags must be updated
            updatePane(true, "WebPaneUpdated");
         }
      }

      // issues
      else
      {
         // Every other observable is treated as the issues list; with no device the update is
         // logged as an error and dropped.
         if (device == null)
         {
            getApplication().getDebugLog().log(Log.ERROR, null, "Error: Got a null device from Observer.");
            return;
         }
         IIssues.IUpdate sourceUpdate = (IIssues.IUpdate)arg;
         // Only device issue keys naming the shown device trigger an immediate updatePane, which
         // may switch between the tabs and the issues-only view.
         if (sourceUpdate.getKey() instanceof DeviceIssueKey)
         {
            DeviceIssueKey key = (DeviceIssueKey)sourceUpdate.getKey();
            String deviceName = key.getDeviceName();
            if (deviceName != null && deviceName.equals(device.getName())
               && (key.getIssueType() != 4 || key.getIssueType() != 3))
            {
               // at this point, we know this is an issue from this device
               updatePane(true, "issuesChanged");
            }
         }
      }
   }


   //
   // WindowListener
   //
   @Override
   public void windowOpened(WindowEvent e)
   {
   }


   @Override
   public void windowClosing(WindowEvent e)
   {
      // Closing from the window decoration also clears the device and detaches the shared models.
      cleanup();
   }


   @Override
   public void windowClosed(WindowEvent e)
   {
      cleanup();
   }


   @Override
   public void windowActivated(WindowEvent e)
   {
   }


   @Override
   public void windowDeactivated(WindowEvent e)
   {
   }


   @Override
   public void windowIconified(WindowEvent e)
   {
   }


   @Override
   public void windowDeiconified(WindowEvent e)
   {
   }


   /**
    * Load the tab map ID <--> Name
    */
   private void initTabMap()
   {
      // Built-in tab type to English name, read by localise to build resource keys; Clock Config
      // is entered last but keyed by its constant, so insertion order does not matter.
      tabsMap.put(TAB_TYPE_RECEIVE, TAB_TYPE_NAMES[0]);
      tabsMap.put(TAB_TYPE_TRANSMIT, TAB_TYPE_NAMES[1]);
      tabsMap.put(TAB_TYPE_ISSUES, TAB_TYPE_NAMES[2]);
      tabsMap.put(TAB_TYPE_STATUS, TAB_TYPE_NAMES[3]);
      tabsMap.put(TAB_TYPE_LATENCY, TAB_TYPE_NAMES[4]);
      tabsMap.put(TAB_TYPE_DEVICE_CONFIG, TAB_TYPE_NAMES[5]);
      tabsMap.put(TAB_TYPE_NETWORK_CONFIG, TAB_TYPE_NAMES[7]);
      tabsMap.put(TAB_TYPE_HAREMOTE, TAB_TYPE_NAMES[8]);
      tabsMap.put(TAB_TYPE_BASEBOARD, TAB_TYPE_NAMES[9]);
      tabsMap.put(TAB_TYPE_AVID_CONFIG, TAB_TYPE_NAMES[10]);
      tabsMap.put(TAB_TYPE_CONTROLS, TAB_TYPE_NAMES[11]);
      tabsMap.put(TAB_TYPE_INTEROP, TAB_TYPE_NAMES[12]);
      tabsMap.put(TAB_TYPE_INTEROP_CONFIG, TAB_TYPE_NAMES[13]);
      tabsMap.put(TAB_TYPE_VIDEO_CONFIG, TAB_TYPE_NAMES[14]);
      tabsMap.put(TAB_TYPE_HDMI_INPUT, TAB_TYPE_NAMES[15]);
      tabsMap.put(TAB_TYPE_HDMI_OUTPUT, TAB_TYPE_NAMES[16]);
      tabsMap.put(TAB_TYPE_VIDEO_CONFIG_EXT, TAB_TYPE_NAMES[17]);
      tabsMap.put(TAB_TYPE_VIDEO_ENCODER, TAB_TYPE_NAMES[18]);
      tabsMap.put(TAB_TYPE_VIDEO_DECODER, TAB_TYPE_NAMES[19]);
      tabsMap.put(TAB_TYPE_SERIAL_CONFIG, TAB_TYPE_NAMES[20]);
      tabsMap.put(TAB_TYPE_CLOCK_CONFIG, TAB_TYPE_NAMES[6]);
   }


   @Override
   public void localise(ResourceBundle bundle)
   {
      // Runs only when a different bundle instance is passed; passing the same bundle again does
      // nothing.
      if (mBundle != bundle)
      {
         mBundle = bundle;

         updateTitle();

         for (ILocalisable localisable : mLocalisedActions)
         {
            // Actions and menus are localised from the config's strings bundle, not from the
            // bundle argument.
            localisable.localise(mControllerConfig.getStringsBundle());
         }

         for (ILocalisable item : mLocalisedElements)
         {
            item.localise(bundle);
         }

         for (int t = 0; t < NUM_TAB_TYPES; t++)
         {
            // Each built-in pane gets its localised title under TAB_NAME and its tab type under
            // TAB_IDENTIFIER. Example: type 7 maps to "Network Config", giving the key
            // deviceFrame.tab.type.name.networkconfig.
            mTabTypePanes[t].putClientProperty(TAB_NAME,
               ResourceBundleUtils.getString(mBundle, ("deviceFrame.tab.type.name." + tabsMap.get(t).trim().replaceAll("\\s+", "").toLowerCase())));
            mTabTypePanes[t].putClientProperty(TAB_IDENTIFIER, t);
         }
         final List<JComponent> currentTabsCopy = mTabsToShow;
         // Emptying and then restoring the tab list makes both calls differ from mTabsToShow, so
         // the equality shortcut is bypassed and every tab is inserted again with its new name;
         // both calls are immediate.
         updateTabs(Collections.emptyList(), true);
         updateTabs(currentTabsCopy, true);

         mComboBox.repaint();
         // Plugin panes get only the language code, defaulting to en, and localise their own
         // content.
         mPluginTabsInOrder.forEach((t) -> t.setLanguage(ResourceBundleUtils.getString(mBundle, "i18n.language.code", "en")));
      }
   }


   @Override
   public void updateThemeDesign()
   {
      // Borders and action icons follow the new theme first.
      updateBorders();

      // The expander icons are rebuilt from the new theme's images and installed globally again,
      // as in the constructor.
      ImageLibrary imageLibrary = mApplication.getImageLibrary();
      mImprovedExpandedIcon = SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("EXPANDER_INNER_EXPANDED")));
      mImprovedCollapsedIcon = SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("EXPANDER_INNER_COLLAPSED")));
      UIManager.put("Tree.expandedIcon", mImprovedExpandedIcon); // Sets improved rendering untransparent icons
      UIManager.put("Tree.collapsedIcon", mImprovedCollapsedIcon); // Sets improved rendering untransparent icons

      // Plugin panes get the newly selected theme directly.
      mPluginTabsInOrder.forEach((t) -> t.setTheme(ThemeSelector.getSelectedTheme()));

      for (int i = 0; i < mTabTypePanes.length; i++)
      {
         JComponent component = mTabTypePanes[i];
         // Each built-in pane is updated directly, including panes not currently in mTabs, and
         // panes that implement ThemeDesignUpdater then apply their own theme changes.
         SwingUtilities.updateComponentTreeUI(component);
         if (component instanceof ThemeDesignUpdater)
         {
            ((ThemeDesignUpdater)component).updateThemeDesign();
         }
      }
   }

   /**
    * Turns change callbacks for the shown device into pane updates; each override does its own
    * handling first and then calls the superclass.
    */
   class DeviceObserver extends AbstractDeviceObserver
   {
      public DeviceObserver()
      {
         super(new boolean[] { true, true, true, true }, null);
      }

      @Override
      protected void onInferredUpdated()
      {
         // An inferred state change re-evaluates the pane with a deferred tab rebuild.
         updatePane(false, "onInferredUpdated");
         super.onInferredUpdated();
      }

      @Override
      protected void onComponentUpdated(int feature, int component)
      {
         if (feature == 1)
         {
            if (component == 0
               || component == 8)
            {
               // Components 0 and 8 of feature 1 can change the plugin list, so plugins are
               // recomputed before updatePane.
               updatePlugins();
               updatePane(false, "onComponentUpdated(" + feature + "," + component + ")");
            }
            else if (component == 18) {
               // Component 18 pushes the device's current lock state to the panes before the
               // actions are re-evaluated.
               setLockStatus(
                     DeviceUtils.isLocked(mDeviceObserver.getDevice()));
               updatePane(false, "onComponentUpdated(" + feature + "," + component + ")");
            }
            else if (component == 14)
            {
               updatePane(false, "onComponentUpdated(" + feature + "," + component + ")");
            }
         }
         // Of feature 0, only component 5 triggers an update here.
         if (feature == 0)
         {
            if (component == 5)
            {
               updatePane(false, "onComponentUpdated(" + feature + "," + component + ")");
            }
         }
         super.onComponentUpdated(feature, component);
      }

      @Override
      protected void onFeatureModelAdded(int feature)
      {
         // Adding or removing a feature model can change which tabs and actions apply, so both
         // re-evaluate with a deferred rebuild.
         updatePane(false, "onFeatureModelAdded(" + feature + ")");
         super.onFeatureModelAdded(feature);
      }

      @Override
      protected void onFeatureModelRemoved(int feature)
      {
         updatePane(false, "onFeatureModelRemoved(" + feature + ")");
         super.onFeatureModelRemoved(feature);
      }

      @Override
      protected void featureModelUpdate(IFeatureModel featureModel, IFeatureModel.IUpdate update)
      {
         if (featureModel instanceof IRouterModel)
         {
            if (update.getType() == "capabilities")
            {
               // A router capabilities update hands the transmit pane fresh model and stats before
               // re-evaluating.
               mTransmitPane.setRouterModelStats((IRouterModel)getDevice().getModel(FEATURE_ROUTER),
                  (IRouterStats)getDevice().getStats(0));
               updatePane(false, "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
            }
            else if (update.getType() == "component")
            {
               // Component 0 re-evaluates only when it can change the Transmit tab: when the tab
               // is hidden, because channels may have appeared, or when the tx channel count has
               // fallen to zero.
               if (update.getComponent() == 0)
               {
                  if (!mTabsToShow.contains(mTransmitPane))
                  {
                     updatePane(false,
                        "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
                  }
                  else
                  {
                     if (DeviceUtils.getTxChannelCount(mDeviceObserver.getDevice(), mShowPrivateEnc) == 0)
                     {
                        updatePane(false,
                           "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
                     }
                  }
               }
               else if (update.getComponent() == 1)
               {
                  // The same rule for Receive: re-evaluate when the tab is hidden or when the rx
                  // channel count has fallen to zero.
                  if (!mTabsToShow.contains(mReceivePane))
                  {
                     updatePane(false,
                        "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
                  }
                  else
                  {
                     if (DeviceUtils.getRxChannelCount(mDeviceObserver.getDevice(), mShowPrivateEnc) == 0)
                     {
                        updatePane(false,
                           "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
                     }
                  }
               }
               else if (update.getComponent() == 5)
               {
                  // Component 5 of the router model always triggers a deferred re-evaluation.
                  updatePane(false,
                     "featureModelUpdate(" + featureModel.getFeature() + "," + update.getType() + ")");
               }
            }
         }
         // The superclass sees every feature model update, including those not handled above.
         super.featureModelUpdate(featureModel, update);
      }

      @Override
      public void update(IObservable o, Object arg)
      {
         // Delegates to the superclass, which dispatches to the callbacks above.
         super.update(o, arg);
      }
   }
}
