/*
 * Bootstraps and runs the desktop controller. main and createController load the native library,
 * set up URL delivery and parse arguments; start() then runs on the Swing thread, builds the
 * application, picks an update feed, and creates the model, the frames and the running system in
 * that order. It supervises two helper executables, an agent and a translator: it launches them
 * with ProcessBuilder, reads their output on background threads and relaunches them from a
 * one-second timer. The agent restarts whenever the selected CMM client reports a connected system
 * state, and the translator follows the first network interface of the current CMM configuration.
 * Application URLs wait in mPendingUrls until the first CMM state change moves mState to
 * STATE_CMM_INIT; they may log in to a domain manager, persist a token URL in the encrypted store,
 * and then switch tabs or open dialogs.
 */
package com.quavetor.controller;

import com.quavetor.QuavetorUtils;
import com.quavetor.DanteDapi;
import com.quavetor.Pair;
import com.quavetor.Util;
import com.quavetor.app.IJavaEnvironment;
import com.quavetor.app.JavaEnvironment;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.controller.logic.ControllerLogic;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.logic.ILogicDevicesController;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.controller.ControllerFrame;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.controller.DeviceFrames;
import com.quavetor.gui.controller.MenuFrame;
import com.quavetor.gui.controller.MillauLockDialog;
import com.quavetor.gui.controller.StaleAudioConnectionsDialog;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.model.json.JsonNull;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.NetworkInterface;
import com.quavetor.presets.legacy.LegacyUtils;
import com.quavetor.sap.SapAdvertiser;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.urlscheme.UrlSchemeHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IdleStateListener;
import com.quavetor.util.IdleStateManager;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.RosettaDetector;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.awt.AWTEvent;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

/**
 * Central controller that receives device and interface callbacks from the logic and Swing layers,
 * listens to the selected CMM client and handles its own process-check timer. Each interface
 * method delegates to objects built in createModel and createView, so none of them may be called
 * before start() has created those objects.
 */
public class DanteController implements IControllerConstants, ILogicDevicesController, ISwingDevicesController, ICmmClientListener, ISchedulableTimerHandler, ILocalisable
{
	/**
	 * Update feeds for each OS and CPU family, each with a beta variant used when the beta program
	 * is enabled; start() picks one, and the controller.sparkleAppcast system property replaces
	 * that choice.
	 */
	private static final String SPARKLE_APPCAST__APPLE_INTEL = "https://software-updates.vendor.example/DanteController/appcast/DanteController-apple_intel.xml";
	private static final String SPARKLE_APPCAST__APPLE_INTEL_BETA = "https://software-updates.vendor.example/DanteController/appcast/DanteController-apple_intel-beta.xml";
	private static final String SPARKLE_APPCAST__APPLE_SILICON = "https://software-updates.vendor.example/DanteController/appcast/DanteController-apple_silicon.xml";
	private static final String SPARKLE_APPCAST__APPLE_SILICON_BETA = "https://software-updates.vendor.example/DanteController/appcast/DanteController-apple_silicon-beta.xml";
	private static final String SPARKLE_APPCAST__WINDOWS_X64 = "https://software-updates-dc.vendor.example/DanteController/appcast/DanteController-Windows.xml";
	private static final String SPARKLE_APPCAST__WINDOWS_X64_BETA = "https://software-updates-dc.vendor.example/DanteController/appcast/DanteController-Windows-beta.xml";

	/**
	 * Key under which a token login URL is kept in the encrypted store. start() queues it at
	 * launch; a logout, a failed restore or any new login URL removes it.
	 */
	private static final String STORE_KEY_URL = "url";

	/**
	 * UIManager key of the dialog question icon, captured before theming so it can be put back if
	 * the theme clears it.
	 */
	private static final String HELP_ICON_KEY = "OptionPane.questionIcon";
	/**
	 * Stored values of the WARN_TX_LOCKED_SUBSCRIPTIONS preference; any value other than the
	 * ignore value means the dialog is shown.
	 */
	private static final String DIALOG_WARN_VALUE = "warn";
	private static final String DIALOG_IGNORE_VALUE = "ignore";

	public static final boolean DANTE_CONTROLLER_SHARED_LIBRARY = true;
	public static final boolean DEBUG_UI_DEFAULTS = false;

	public static final boolean DEBUG_RUN = false;
	public static final boolean DEBUG_EXIT = false;

	/**
	 * Cap on timer-driven agent relaunches after the agent exits; restarts caused by CMM state
	 * changes are not counted.
	 */
	public static final int DANTE_AGENT_RESTARTS = 5;

	private static final String DANTE_CONTROLLER_AGENT = "DanteControllerAgent";
	private static final String DANTE_ARGO_GATEWAY = "DanteGateway";
	/**
	 * System properties that override helper locations. The agent and dylib properties name files,
	 * the translator property names a directory that the gateway filename is appended to, and the
	 * plugin property names a directory.
	 */
	private static final String PROP_AGENT_SEARCH_PATH = "dc.agent.path";
	private static final String PROP_TRANSLATOR_SEARCH_PATH = "dc.translator.path";
	private static final String PROP_PLUGIN_SEARCH_PATH = "dc.plugin.path";
	private static final String PROP_DYLIB_SEARCH_PATH = "dc.dylib.path";

	/**
	 * Lifecycle values for mState. start() sets STARTING, the end of the launch task sets STARTED,
	 * the first CMM state change after that sets CMM_INIT, and stop() passes through STOPPING to
	 * STOPPED.
	 */
	private static final int STATE_STOPPED = 0;
	private static final int STATE_STOPPING = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_CMM_INIT = 3;
	private static final int STATE_STARTING = 4;

	/**
	 * Tags on queued URLs that tell processUrl whether a URL came from the OS or the command line,
	 * or was restored from the encrypted store.
	 */
	private static final Integer SOURCE_URL_HANDLER = 0;
	private static final Integer SOURCE_PERSISTED = 1;

	/**
	 * Path part of a dantecontroller: URL, compared exactly after percent-decoding in processPath.
	 */
	private static final String APP_URL_PATH_DEFAULT = "default";
	private static final String APP_URL_PATH_ROUTING = "routing";
	private static final String APP_URL_PATH_DEVICES = "devices";
	private static final String APP_URL_PATH_DEVICES_CLOCKING = "devices-clocking";
	private static final String APP_URL_PATH_DEVICES_NETWORK = "devices-network";
	private static final String APP_URL_PATH_EVENTS = "events";
	private static final String APP_URL_PATH_ACTIVATOR = "activator";
	private static final String APP_URL_PATH_UPDATER = "updater";
	private static final String APP_URL_PATH_SET_DOMAIN_MANAGER = "set-domain-manager";
	private static final String APP_URL_PATH_LOGIN_DOMAIN_MANAGER = "login-domain-manager";

	/**
	 * Set at construction and handed to ControllerApplication, so it records when the controller
	 * object was made, not when start ran.
	 */
	private long mStartTime;

	private ControllerConfig mConfig;
	private ControllerApplication mApplication;
	private ControllerLogic mLogic;
	private LogicModel mLogicModel;

	private ControllerFrame mControllerFrame;
	private DeviceFrames mDeviceFrames;

	/**
	 * The executable paths stay null when the file was missing or not executable in startSystem,
	 * which stops startAgent and startTranslator from launching anything.
	 */
	private String mAgentPath;
	private String mTranslatorPath;
	private Process mAgentProcess;
	private Process mTranslatorProcess;
	/**
	 * Passed to the agent as --library-path arguments in list order; only built when the agent
	 * executable exists.
	 */
	private List<String> mPluginSearchPaths;
	/**
	 * Counts relaunches done by handleAgentTimer; once it reaches DANTE_AGENT_RESTARTS, an exited
	 * agent is left down.
	 */
	private int mAgentRestartCount;

	private ICmmClient mCmmClient;
	private ICmmClients mCmmClients;
	/**
	 * Filled from the agent's JSON output lines by AgentOutputThread; each stays zero until the
	 * agent reports it.
	 */
	private int mAgentWebserverPort;
	private int mAgentWebsocketPort;
	private int mAgentRemoteComponentPort = 0; /*0 indicates no remote component*/
	private NetworkInterface mPrimaryInterface;
	private ResourceBundle mBundle;

	/**
	 * Re-points this controller at whichever client the client list now marks as selected.
	 */
	private IObserver mCmmClientsObserver = new IObserver() {
		@Override
		public void update(IObservable o, Object arg)
		{
			if( o instanceof ICmmClients )
			{
				setCmmClient(mCmmClients.getSelectedClient());
			}
		}
	};

	/**
	 * Any change in the network interface manager re-checks the primary interface against the
	 * current CMM client.
	 */
	private IObserver mInterfaceManagerObserver = new IObserver() {
		@Override
		public void update(IObservable o, Object arg)
		{
			handleInterfaceUpdateEvent(mCmmClient);
		}
	};

	private ControllerModel mControllerModel;

	/**
	 * Read by the CMM listener in start() and by handleUrl to decide when queued URLs may run.
	 */
	private int mState = STATE_STOPPED;
	/**
	 * FIFO of URLs waiting for STATE_CMM_INIT, each paired with its source tag; processUrls drains
	 * it in arrival order.
	 */
	private Queue<Pair<URI, Integer>> mPendingUrls = new java.util.LinkedList<>();
	/**
	 * Only set when the desktop cannot deliver open-URI events; the handler then listens for URLs
	 * itself and forwards them to the same lambda.
	 */
	private static UrlSchemeHandler sHandler;
	/**
	 * Separate listener registered at the end of launch; stop() removes it first, so shutdown
	 * cannot trigger URL processing.
	 */
	private ICmmClientListener mCmmListener;

	/**
	 * Only creates the config and records the time; the application and model are built later by
	 * start().
	 */
	public DanteController()
	{
		mConfig = new ControllerConfig();
		mStartTime = System.currentTimeMillis();
		mAgentRestartCount = 0;
	}

	/**
	 * Registers the bundled fonts and applies the theme. It is called from createController before
	 * start(), so both are in place before any frame is built. A FontFormatException or
	 * IOException is printed and ends font loading, so a failure on the text font also skips the
	 * display font.
	 */
	public void initUI(IJavaEnvironment javaEnvironment)
	{
	    // Keep the current help icon so it can be restored if the theme leaves none
	    javax.swing.Icon crossPlatformHelpIcon = UIManager.getIcon(HELP_ICON_KEY);

	    /* Load DanteSansGUI fonts */
	    try (java.io.InputStream DanteSansTextFontFile = getClass().getResourceAsStream("/fonts/DanteSansGUI-Text.otf");
	         java.io.InputStream DanteSansDisplayFontFile = getClass().getResourceAsStream("/fonts/DanteSansGUI-Display.otf"))
	    {
	        Font DanteSansText = Font.createFont(Font.TRUETYPE_FONT, DanteSansTextFontFile);
	        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(DanteSansText);

            Font DanteSansDisplay = Font.createFont(Font.TRUETYPE_FONT, DanteSansDisplayFontFile);
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(DanteSansDisplay);
	    }
	    catch (FontFormatException | IOException e)
	    {
	        e.printStackTrace();
	    }

        ThemeSelector.init();

        // Restore the help icon if the theme removed it
        javax.swing.Icon platformSpecificIcon = UIManager.getIcon(HELP_ICON_KEY);
        if (platformSpecificIcon == null)
        {
            UIManager.put(HELP_ICON_KEY, crossPlatformHelpIcon);
        }
	}

	public ControllerConfig getConfig()
	{
		return mConfig;
	}

	public MenuFrame getControllerFrame()
	{
		return mControllerFrame;
	}

	public List<DeviceFrame> getDeviceFrames()
	{
		return mDeviceFrames.getAllFrames();
	}

	/**
	 * Builds and initialises the application object that every later step reads; it must run
	 * before createModel, createView and startSystem.
	 */
	public void createApplication() throws QuavetorException
	{
		mApplication = new ControllerApplication(this, mStartTime);
		mApplication.init();
	}


	@Override
	public void suggestNoValidInterfaces()
	{
		mApplication.suggestNoValidInterfaces(mControllerFrame);
	}

	@Override
	public void suggestReboot(String reason)
	{
		mApplication.showRebootWarning(mControllerFrame, reason);
	}


	/**
	 * Creates the logic model, the logic and the controller model in dependency order.
	 * ControllerLogic needs the logic model, and the logic model then receives the router
	 * controller, which only the logic can supply.
	 */
	public void createModel() throws QuavetorException, IOException
	{
		mLogicModel = new LogicModel(mApplication);
		mLogic = new ControllerLogic(mApplication, mLogicModel, this, this);
		mLogicModel.setRouterController(mLogic.getRouterController());
		mControllerModel = new ControllerModel(mApplication, mApplication.getControllerConfig(), mLogicModel.getUnfilteredDevices(), mLogicModel.getRtpFlows(), mLogicModel);
		mConfig.setDomainHandler(mLogicModel.getDomainHandler());
		// The advertiser is only created here; updateSapAdvertiser sets its interface and starts
		// it once the primary interface has an address.
		mSapAdvertiser = new SapAdvertiser(mApplication.getDebugLog(), null);
	}

	/**
	 * mSapInetAddress holds the last address applied, so the advertiser is restarted only when the
	 * address actually changes.
	 */
	private SapAdvertiser mSapAdvertiser;
	private InetAddress mSapInetAddress;

	private DdhController mDdhController;
	/**
	 * Builds the main frame and the device frame manager from objects made in createModel, so it
	 * must run after createModel.
	 */
	public void createView() throws QuavetorException
	{
		// Ddh Controller
		mDdhController = new DdhController(mApplication, mLogicModel.getDomainHandler());
		ImageLibrary imageLibrary = mApplication.getImageLibrary();
		// Indexed by severity; only slots 2, 3 and 4 are filled, so a lookup at 0 or 1 returns
		// null.
		ThemedImage[] severityIcons = new ThemedImage[5];
		severityIcons[2] = imageLibrary.getImage("ERROR_32");
		severityIcons[3] = imageLibrary.getImage("WARNING_32");
		severityIcons[4] = imageLibrary.getImage("INFORMATION_32");

		mControllerFrame = new ControllerFrame(mApplication, mLogic.getRouterController(), mLogic.getConmonController(), this,
				mLogicModel, mLogic.getPolls(), mControllerModel.getLatencyScheme(), mDdhController, mControllerModel,
				severityIcons);
		mControllerFrame.setLogic(mLogic);
		mControllerFrame.canAddListeners();
		mControllerFrame.createCmmConfigDialog();
		mDeviceFrames = new DeviceFrames(mApplication, mControllerModel, mLogic, this, mLogicModel.getMillauLockClient(),
				mControllerFrame, severityIcons);
		// localise may have run before the device frames existed, so the stored bundle is applied
		// to them now.
		mDeviceFrames.localise(mBundle);
	}

	/**
	 * Shows the main frame; starts the application, the logic model and the logic; locates the
	 * helper executables; schedules the process check; and attaches to the CMM client list.
	 */
	private void startSystem() throws QuavetorException
	{
		IJavaEnvironment javaEnvironment = JavaEnvironment.getInstance();

		//calculate the screen width available in pixels
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle bounds = ge.getMaximumWindowBounds();
		//set size to 1400x900 or current screen size if lower resolution
		Dimension size = new Dimension();
		// Caps the window at 1400x900. For example, a 1280x800 work area gives 1280x800, and a
		// 1920x1080 one gives 1400x900.
		size.width = Math.min( bounds.width, 1400 );
		size.height = Math.min( bounds.height, 900 );

		mControllerFrame.pack();
		mControllerFrame.setSize(size);
        ScreenUtils.centerOnScreen(mControllerFrame, null);
        mControllerFrame.setVisible(true);
		// Starts the application, then the logic model, then the logic; stop() shuts them down in
		// the reverse order.
		mApplication.start();
		mLogicModel.start();
		mLogic.start();
		// start agent
		String dcAgentPath = DANTE_CONTROLLER_AGENT;
		String argoTranslatorPath = DANTE_ARGO_GATEWAY;
		int platformType = mApplication.getPlatform().getPlatformType();

		// Windows
		if (platformType == 0)
		{
			// The translator name keeps this suffix even when its directory is overridden, but the
			// agent override replaces the whole path.
			dcAgentPath += ".exe";
			argoTranslatorPath += ".exe";
		}

		// Determine any overridden path for the Dante Controller Agent.
		String agentPath = System.getProperty(PROP_AGENT_SEARCH_PATH);
		
		if ((agentPath != null) && (!"".equals(agentPath)))
		{
			// The agent property is taken as the full path of the executable, made absolute
			// against the working directory.
			dcAgentPath = resolvePath(javaEnvironment, agentPath);
		}

		// Determine any overridden path for the argo gateway.
		String translatorSearchPath = System.getProperty(PROP_TRANSLATOR_SEARCH_PATH);
		if ((translatorSearchPath != null) && (!"".equals(translatorSearchPath)))
		{
			argoTranslatorPath = resolvePath(javaEnvironment, translatorSearchPath) + '/' + argoTranslatorPath; // directory plus gateway filename
		}

		// A missing translator is only logged; mTranslatorPath then stays null and no translator
		// is launched.
		File translatorFile = new File(argoTranslatorPath);
		if (translatorFile.exists() && translatorFile.canExecute() )
		{
			mTranslatorPath = argoTranslatorPath;
		}
		else
		{
			mApplication.getDebugLog().log(Log.ERROR, null, "Argo translator executable not found: " + argoTranslatorPath);
		}


		// Check the Dante Controller Agent file exists and is executable.
		File file = new File(dcAgentPath);
		if (file.exists() && file.canExecute() )
		{
			mAgentPath = dcAgentPath;

			// The user's configured plugin path is searched first, then the internal directory,
			// which is ./plugins unless the plugin property overrides it.
			mPluginSearchPaths = new LinkedList<String>();

			// Plugin search path - user custom path
			String pluginPath = getConfig().getPluginPath();
			if ((pluginPath != null) && (!pluginPath.isEmpty()) )
			{
				mPluginSearchPaths.add(pluginPath);
			}

			String pluginsInternalPath = "./plugins";

			String pluginsPath = System.getProperty(PROP_PLUGIN_SEARCH_PATH);
			if (pluginsPath != null)
			{
				pluginsInternalPath = resolvePath(javaEnvironment, pluginsPath);
			}
			mPluginSearchPaths.add(pluginsInternalPath);
		}

		// Periodically check that the helper processes are still running.
		mApplication.getSchedulableTimers().createRelativeTimer(this, 1 * 1000, "checkProcessesRunning");

		// Attaching to the selected client can start the agent straight away if that client
		// already reports a connected system state.
		mCmmClients = mLogicModel.getCmmClients();
		mCmmClients.addObserver(mCmmClientsObserver);
		setCmmClient(mCmmClients.getSelectedClient());

		// Cleared before the interface observer is added, so the first interface event cannot be
		// treated as unchanged.
		mPrimaryInterface = null;
		mApplication.getNetworkInterfaceManager().addObserver(mInterfaceManagerObserver);

		// The agent executable could not be found, so show a popup warning window.
		if (mAgentPath == null)
		{
			// The warning is posted to the Swing queue, so it appears after startSystem returns
			// instead of blocking startup.
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Could not find DanteControllerAgent executable."));
		}
	}

	/**
	 * Makes a path absolute against the working directory and removes . and .. parts; with working
	 * directory /opt/app/run, ../agent becomes /opt/app/agent.
	 */
	static private String resolvePath(IJavaEnvironment javaEnvironment, String pathIn)
	{
		Path path = Paths.get(pathIn);
		Path absolutePath = path.toAbsolutePath();
		Path normalizedPath = absolutePath.normalize();
		return normalizedPath.toString();
	}

	/**
	 * Both wrappers post start or stop to the Swing event queue and return at once.
	 */
	public void startInGuiThread()
	{
		SwingUtilities.invokeLater(() -> start());
	}

	public void stopInGuiThread()
	{
		SwingUtilities.invokeLater(() -> stop());
	}

	/**
	 * Runs the whole launch. It builds the application, reports the name and version to the native
	 * layer, selects the update feed, and then hands two tasks to the splash screen. The second
	 * task builds the model, the view and the system, queues a persisted login URL and sets
	 * STATE_STARTED. Any Throwable here ends the process with exit code 1.
	 */
	public void start()
	{
		mState = STATE_STARTING;

		try
		{
			createApplication();
			mApplication.getJniEnvironment().setApplicationDetails(mApplication.getName(), String.valueOf(mApplication.getVersion()));
			String[] locations = mApplication.getResourceLocations();
			Image splashScreenImage = ImageLibrary.loadImageHelper("images", "splashscreen.png", locations).getImage();

			// Enable/disable sparkle updater
			ControllerConfig controllerConfig = mApplication.getControllerConfig();
			// Actions that need the visible main frame as dialog parent; they run only after
			// startSystem has shown it.
			List<Runnable> postLaunchActions = new java.util.LinkedList<>();

			String appcastUrl = null;
			// Feed choice: Windows gets the Windows feed. macOS on an x86_64 JVM gets the x86_64
			// feed unless the hardware is Apple Silicon. macOS on any other architecture gets the
			// Apple Silicon feed. Other systems get no feed.
			String osName = System.getProperty("os.name").toLowerCase();
			String osArch = System.getProperty("os.arch").toLowerCase();
			boolean useBetaChannel = controllerConfig.isBetaProgramEnabled();

			if (osName.startsWith("windows"))
			{
				appcastUrl = (useBetaChannel) ? SPARKLE_APPCAST__WINDOWS_X64_BETA : SPARKLE_APPCAST__WINDOWS_X64;
			}
			else if (osName.startsWith("mac"))
			{
				if ("x86_64".equals(osArch))
				{
					appcastUrl = (useBetaChannel) ? SPARKLE_APPCAST__APPLE_INTEL_BETA : SPARKLE_APPCAST__APPLE_INTEL;
					
					boolean isAppleSilicon = false;
					try
					{
						// Only checked for an x86_64 JVM, so true means this x86_64 JVM is running
						// on Apple Silicon hardware; if the check throws, the process exits.
						isAppleSilicon = RosettaDetector.isAppleSilicon();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						mApplication.getDebugLog().logThrowable(Log.ERROR, null, t.getMessage(), t);
						System.exit(1);
					}
					if (isAppleSilicon)
					{
						appcastUrl = (useBetaChannel) ? SPARKLE_APPCAST__APPLE_SILICON_BETA : SPARKLE_APPCAST__APPLE_SILICON;
						// If browser features are on, they are switched off for this run, and a
						// localised notice with clickable links is queued to show after launch.
						if (controllerConfig.isUseBrowserFeatures())
						{
							// Recommend that the user run Dante Controller in arm64 native mode instead of Rosetta to enable browser features
							controllerConfig.setUseBrowserFeatures(false);

							postLaunchActions.add(() -> { 
								JEditorPane editorPane = new JEditorPane("text/html", ResourceBundleUtils.getString(mBundle, "launchErrors.rosettaOnArm64"));
								editorPane.setEditable(false);
								editorPane.setOpaque(false);
								// Activated links open through the platform; a failure to open one
								// is only printed.
								editorPane.addHyperlinkListener(e -> {
									if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
									{
										try
										{
											mApplication.getPlatform().openUrl(e.getURL().toString());
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
										}
									}
								});
								JOptionPane.showMessageDialog(mControllerFrame, editorPane, "Dante Controller", JOptionPane.INFORMATION_MESSAGE);
							});							
						}
					}
				}
				else // arm64
				{
					appcastUrl = (useBetaChannel) ? SPARKLE_APPCAST__APPLE_SILICON_BETA : SPARKLE_APPCAST__APPLE_SILICON;
				}
			}

			// An override, even an empty one, replaces the computed feed; an empty or absent
			// result turns the updater off.
			String appcastUrlOverride = System.getProperty("controller.sparkleAppcast");
			if (appcastUrlOverride != null)
			{
				appcastUrl = appcastUrlOverride;
			}

			if (appcastUrl != null && !"".equals(appcastUrl))
			{
				controllerConfig.setSparkleAppcast(appcastUrl);
			}
			else
			{
				//invalid platform so no sparkle support
				controllerConfig.setUseSparkle(false);
			}

			// The first task calls getBrowserEngine only when both browser features and preloading
			// are enabled; a failure exits with code 1.
			SplashScreen.show(new ImageIcon(splashScreenImage), 5000, () -> {
				if (controllerConfig.isUseBrowserFeatures())
				{
					try
					{
						if (controllerConfig.isPreloadingBrowser())
						{
							mApplication.getBrowserEngine();
						}
					}
					catch (Throwable ex)
					{
						ex.printStackTrace();
						mApplication.getDebugLog().logThrowable(Log.ERROR, null, ex.getMessage(), ex);
						System.exit(1);
					}
				}
			}, () -> {
				try
				{
					// The order matters: createView uses the logic built by createModel, and
					// startSystem shows and sizes the frame that createView made.
					createModel();
					createView();
					startSystem();
					// Actions to be performed after the UI is launched, so that dialogs can be displayed
					for (Runnable action : postLaunchActions)
					{
						action.run();
					}
				}
				catch (Throwable ex)
				{
					ex.printStackTrace();
					mApplication.getDebugLog().logThrowable(Log.ERROR, null, ex.getMessage(), ex);
					System.exit(1);
				}

				// The launch event records the configured language (JSON null when unset), the
				// language of the loaded strings, the beta flag and the count of external SDP
				// documents.
				String languageCode = mConfig.getLanguage();
				mApplication.getAnalyticsReporter().submitEvent("APPLICATION_LAUNCHED", JsonUtil.toJson(Map.of(
					"languageCfg", languageCode != null ? JsonUtil.toJson(languageCode) : JsonNull.VALUE,
					"language", JsonUtil.toJson(mConfig.getStringsBundle().getString("i18n.language.code")),
					"betaProgram", JsonUtil.toJson(mConfig.isBetaProgramEnabled()),
					"externalSdpSessionCount", JsonUtil.toJson(mControllerFrame.getSdpDocuments().getSize())
				)));

				// Reports idle and back-to-work analytics events; a return is reported only when
				// the user had been idle for more than zero milliseconds.
				new IdleStateManager(new IdleStateListener()
				{
					@Override
					public void onIdle(AWTEvent lastEvent)
					{
						mApplication.getAnalyticsReporter().submitEvent("USER_IS_IDLE", JsonUtil.toJson(Map.of(
							"isIdleAfter", JsonUtil.toJson(300000)
						)));
					}

					@Override
					public void onWorking(AWTEvent lastEvent, long wasIdleForMilis)
					{
						if (wasIdleForMilis > 0)
							mApplication.getAnalyticsReporter().submitEvent("USER_IS_ONLINE", JsonUtil.toJson(Map.of(
								"wasIdleFor", JsonUtil.toJson(wasIdleForMilis)
							)));
					}
				});

				// STATE_STARTED means the UI exists; URLs that arrive now are still only queued
				// until the CMM listener below moves the state on.
				mState = STATE_STARTED;

				mCmmListener = new ICmmClientListener() {
					@Override
					public void cmmOptionsChanged(ICmmClient client) { }
					@Override
					public void cmmStateChanged(ICmmClient client)
					{
						// Only the first state change after launch moves to STATE_CMM_INIT and
						// drains the queue; later changes skip this because the state has already
						// moved.
						if(mState == STATE_STARTED)
						{
							// after initial cmm connection, pending application urls can be processed
							mState = STATE_CMM_INIT;
							SwingUtilities.invokeLater(() -> processUrls());
						}
						// Every state change also re-checks the primary interface and the
						// translator.
						handleInterfaceUpdateEvent(client);
					}
				};

				// Registered on the client that is selected at this moment.
				mCmmClient.addCmmClientListener(mCmmListener);

				// Domain manager events by type. Type 0 deletes the persisted URL. Type 1
				// re-enables the UI and shows a connection-lost message. Type 2 disables the UI
				// behind a reconnect dialog whose cancel action re-enables it and cancels the
				// reconnect. Type 3 closes that dialog and re-enables the UI.
				mDdhController.addEventListener(event -> {
					if (event.getType() == 0)
					{
						mApplication.getDebugLog().log(Log.NOTICE, null, "Explicit user logout - removing persisted credentials.");
						mApplication.getEncryptedStore().remove(STORE_KEY_URL);
					}
					else if (event.getType() == 1)
					{
						mApplication.getDebugLog().log(Log.NOTICE, null, "Connection to the Domain Manager lost.");

						String html = "<HTML>" + ResourceBundleUtils.getString(mBundle, "domainHandler.errors.connectionLost") + "</HTML>";

						mControllerFrame.hideReconnectDialog();
						setEnabled(true);

						mApplication.getDialogs().showMessage(mControllerFrame, html);
					}
					else if (event.getType() == 2)
					{
						mApplication.getDebugLog().log(Log.ERROR, null, "Connection to the Domain Manager lost. Reconnecting ...");

						// Application is disabled until the reconnect succeeds or is cancelled.
						setEnabled(false);

						mControllerFrame.showReconnectDialog(e -> {
							mControllerFrame.hideReconnectDialog();
							setEnabled(true);
							// Bring the window to the front.
							mControllerFrame.setAlwaysOnTop(true);
							mControllerFrame.setAlwaysOnTop(false);
							mDdhController.cancelReconnect();
						});
					}
					else if (event.getType() == 3)
					{
						mApplication.getDebugLog().log(Log.ERROR, null, "Connection to the Domain Manager reestablished.");
						mControllerFrame.hideReconnectDialog();
						setEnabled(true);
					}
                });

				// A persisted URL is queued only when nothing else is waiting, so a URL passed at
				// launch wins over stored credentials; the queued URL runs with the rest at
				// STATE_CMM_INIT.
				if (mApplication.getEncryptedStore().containsKey(STORE_KEY_URL))
				{
					if (mPendingUrls.isEmpty())
					{
						mApplication.getDebugLog().log(Log.NOTICE, null, "Scheduling persisted credentials for processing.");
						mPendingUrls.add(new Pair<>(URI.create(mApplication.getEncryptedStore().get(STORE_KEY_URL).asString().getValue()), SOURCE_PERSISTED));
					}
				}
			});
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			mApplication.getDebugLog().logThrowable(Log.ERROR, null, t.getMessage(), t);
			System.exit(1);
		}
	}

	/**
	 * Enables or disables input on the main frame and every device frame together.
	 */
	private void setEnabled(boolean b)
	{
		mControllerFrame.setEnabled(b);
		mDeviceFrames.setEnabled(b);
	}

	/**
	 * Shuts down in order. It detaches the URL listener, closes all windows, stops the logic, the
	 * logic model and the application, and kills the agent. It then waits for pending analytics so
	 * the termination event is sent before exit(0).
	 */
	public void stop()
	{
		mCmmClient.removeCmmClientListener(mCmmListener);
		mState = STATE_STOPPING;
		mDeviceFrames.closeAllFrames();
		mControllerFrame.closeFrame();
		mControllerFrame.setVisible(false);
		mControllerFrame.dispose();
        mLogic.stop();
        mLogicModel.stop();
		mApplication.stop();
		stopAgent();

        mApplication.getAnalyticsReporter().submitEvent("APPLICATION_TERMINATED", null);
        mApplication.getAnalyticsReporter().waitPending();
		mState = STATE_STOPPED;

		System.exit(0);
	}

	@Override
	public void showDevice(String deviceName)
	{
		// Relies on getFrame to bring up the frame for the device; the returned frame is not used.
		mDeviceFrames.getFrame(deviceName);
	}

	@Override
	public void showDeviceComponent(String deviceName, int feature, int component)
	{
		DeviceFrame frame = mDeviceFrames.getFrame(deviceName);
		// -1 is passed as the sub-component when the caller gives none.
		frame.showComponent(feature, component, -1);
	}

	@Override
	public void showDeviceComponent(String deviceName, int feature, int component, int subComponent)
	{
		DeviceFrame frame = mDeviceFrames.getFrame(deviceName);
		frame.showComponent(feature, component, subComponent);
	}

	@Override
	public void showDeviceStat(String deviceName, int feature, int runtimeComponent)
	{
        DeviceFrame frame = mDeviceFrames.getFrame(deviceName);
        frame.showStat(feature, runtimeComponent);
	}

	@Override
	public void chooseInterfaces()
	{
		mControllerFrame.chooseInterfaces();
	}

	@Override
	public void suggestInvalidInterfaceConfiguration()
	{
		mControllerFrame.suggestInvalidInterfaceConfiguration();
	}


	/**
	 * Prints every system property to standard error as key=value.
	 */
	public static void dumpProperties()
	{
		System.err.println("Properties:");
		Properties p = System.getProperties();
		Iterator<Object> i = p.keySet().iterator();
		while (i.hasNext())
		{
			Object key = i.next();
			Object value = p.get(key);
			System.err.println(key + "=" + value);
		}
	}

	/**
	 * Prepares the controller on the main thread, then runs start() on the Swing thread and waits
	 * for it to return.
	 */
	public static void main(String[] arg) throws Exception
	{
		DanteController controller = createController(arg);
		SwingUtilities.invokeAndWait(() -> controller.start());
	}

	/**
	 * Checks preconditions, loads the native library, handles the -convert mode, installs URL
	 * delivery, parses the remaining arguments and initialises the UI. The process exits with code
	 * 0 when the preconditions fail, the native library throws while loading, conversion finishes,
	 * or submitUrl returns false for an --open-url argument.
	 */
	public static DanteController createController(String[] arg) throws Exception
	{
		if (!Preconditions.checkPreconditions())
		{
			System.exit(0);
		}
		
		IJavaEnvironment javaEnvironment = JavaEnvironment.getInstance();
		
		Util.suppressLibrary();

		DanteDapi.suppressLibrary();

		try
		{
			// Java native library must be loaded prior to logic model setup.
			if (javaEnvironment.isOsx())
			{
				// On macOS the dylib is loaded by file path: the one in the working directory,
				// unless the dylib property names another file. A missing file is skipped without
				// an error.
				String lib = "./libDanteController.dylib";
				String dylibPath = System.getProperty(PROP_DYLIB_SEARCH_PATH);
				if (dylibPath != null)
				{
					lib = resolvePath(javaEnvironment, dylibPath);
				}
				System.out.println("lib: " + lib);
				File libFile = new File(lib);
				if (libFile.exists())
				{
					System.load(lib);
				}
			}
			else
			{
				// On other systems the library is found by name on java.library.path.
				System.loadLibrary("DanteController");
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception.Msg: " + e.toString());
			e.printStackTrace();
			// Any Exception or Error while loading ends the process with exit code 0.
			System.exit(0);
		}
		catch (Error e)
		{
			System.out.println("Error.Msg: " + e.toString());
			e.printStackTrace();
			System.exit(0);
		}

		QuavetorUtils.verifyEnums();

		// -convert hands the remaining arguments to the legacy converter and exits; for example,
		// [-convert, a, b] passes [a, b].
		if ((arg.length > 0) && arg[0].equalsIgnoreCase("-convert"))
		{
			String args[] = new String[arg.length -1];
			System.arraycopy(arg, 1, args, 0, args.length);
			LegacyUtils.main(args);
			System.exit(0);
		}

		DanteController controller = new DanteController();

		// Every URL, whatever its source, is posted to the Swing thread and queued by handleUrl.
		OpenURIHandler openURIHandler = e -> {
			// Handle the url on the Swing thread.
			SwingUtilities.invokeLater(() -> controller.handleUrl(e.getURI()));
		};

		Desktop desktop = Desktop.getDesktop();

		if (desktop.isSupported(Desktop.Action.APP_OPEN_URI))
		{
			// Urls are delivered through the desktop; a url given on the command line is queued the same way.
			desktop.setOpenURIHandler(openURIHandler);

			// With --open-url followed by a URL, the URL is queued at once, but both arguments
			// stay in arg and are passed to parseArgs below.
			if (arg.length > 1 && ("--open-url".equalsIgnoreCase(arg[0])))
			{
				openURIHandler.openURI(new OpenURIEvent(URI.create(arg[1])));
			}
		}
		else
		{
			// Otherwise use our own url scheme handler.
			sHandler = new UrlSchemeHandler("dantecontroller");

			if (arg.length > 1 && ("--open-url".equalsIgnoreCase(arg[0])))
			{
				// In this branch the two --open-url arguments are removed before parseArgs; for
				// example, [--open-url, u, -x] leaves [-x]. If submitUrl returns false, the
				// process exits with code 0.
				if (sHandler.submitUrl(arg[1]))
				{
					openURIHandler.openURI(new OpenURIEvent(sHandler.getLastUrl()));
					String args[] = new String[arg.length -2];
					System.arraycopy(arg, 2, args, 0, args.length);
					arg = args;
				}
				else
				{
					System.exit(0);
				}
			}

			// Listening starts only after any command-line URL has been queued.
			sHandler.startListening(openURIHandler);
		}

		// The automatic theme follows the platform dark-mode setting; it reads mApplication, so it
		// works only after start() has created the application.
		controller.mConfig.setAutoThemeFn(() -> {
			return controller.mApplication.getPlatform().isDarkModeEnabled() ? "dark" : "light";
		});
		controller.mConfig.parseArgs(arg);
		// The start delay is in seconds; a value of 3 sleeps for 3000 ms before UI setup.
		if (controller.mConfig.getStartDelay() > 0)
		{
			System.err.println("Starting start delay");
			Thread.sleep(
					controller.mConfig.getStartDelay() * 1000);
			System.err.println("Finished start delay");
		}

		controller.initUI(javaEnvironment);

		return controller;
	}

	/**
	 * Always queues the URL; it runs at once only after the CMM connection has been seen, and
	 * otherwise waits for the listener in start() to drain the queue.
	 */
	private void handleUrl(URI uri)
	{
		mPendingUrls.add(new Pair<>(uri, SOURCE_URL_HANDLER));
		if (mState == STATE_CMM_INIT)
		{
			processUrls();
		}
	}

	/**
	 * Restores and raises the main window only when there is work, then handles every queued URL
	 * in arrival order.
	 */
	private void processUrls()
	{
		if (!mPendingUrls.isEmpty())
		{
		    // restore the window if it was minimized
		    mControllerFrame.setState(Frame.NORMAL);

			// Bring the window to the front.
			mControllerFrame.setAlwaysOnTop(true);
			mControllerFrame.setAlwaysOnTop(false);
		}

		while (!mPendingUrls.isEmpty())
		{
			Pair<URI, Integer> pendingItem = mPendingUrls.remove();	// fetch first
			processUrl(pendingItem.getFirst(), pendingItem.getSecond());
		}
	}

	/**
	 * Parses a dantecontroller: URL, checks minversion, performs any inline domain manager login
	 * and then runs processPath for the path. A URL that does not match the pattern is dropped
	 * without a log entry.
	 */
	private void processUrl(URI uri, Integer source)
	{
		// Form: dantecontroller:[user[:password]@]path[/][?key=value&...][#fragment]
		// Group 3 is the path, group 4 the query string.
		Pattern pattern = Pattern.compile("^dantecontroller:(?:(?:([^:@]*):?([^:@]*))@)?((?:[^?#\\/]*\\/)*[^?#\\/]+)\\/?(?:\\?((?:[^&#]*&)*(?:[^&#]*)))?(?:\\#((?:[^&#]*)))?$");

		Matcher matcher = pattern.matcher(uri.toString());
		// For dantecontroller:devices?host=h&port=4000&user=u&token=t, group 3 is devices and
		// group 4 is host=h&port=4000&user=u&token=t; the user:password part before the @, groups
		// 1 and 2, is never read.
		if (matcher.matches())
		{
			String path = urlDecodeSafe(matcher.group(3));
			String queryString = matcher.group(4);
			// Query pairs are split on & and =. Keys are decoded and lower-cased, values decoded:
			// minVersion=4.1 gives key minversion, a bare flag gives a null value, and a=b=c keeps
			// only b. A repeated key keeps its last value.
			Map<String, String> queryParams = queryString != null ? Arrays.asList(queryString.split("&")).stream().map(elem -> elem.split("=")).collect(() -> new HashMap<String, String>(), (m, e) -> m.put(e.length > 0 ? urlDecodeSafe(e[0]).toLowerCase() : null, e.length > 1 ? urlDecodeSafe(e[1]) : null), Map::putAll) : Collections.emptyMap();

			// mask credentials before logging
			Map<String, String> loggedParams = new HashMap<>(queryParams);
			// The pass and token values are masked only in the logged copy; queryParams keeps the
			// real values.
			loggedParams.replaceAll((k, v) -> "pass".equals(k) || "token".equals(k) ? "***" : v);
			mApplication.getDebugLog().log(Log.DEBUG, null, "Url Path: " + path);
			mApplication.getDebugLog().log(Log.DEBUG, null, "Url Query Params: " + loggedParams);

			// compatibility veto based on minVersion param
			if (queryParams.containsKey("minversion"))
			{
				// A required version newer than this build shows an error and returns before any
				// login or path handling.
				Version minVersion = new Version(queryParams.get("minversion"), 3);
				if (SafeEquals.safeCompare(minVersion, IDanteControllerVersion.VERSION) > 0)
				{
					// unsupported version is opening us
					mApplication.getDialogs().showError(mControllerFrame, MessageFormat.format(ResourceBundleUtils.getString(mBundle, "errors.applicationUrlNotSupported"), minVersion));
					return;
				}
			}

			// Set when a login starts; the path then runs from the login callback instead of
			// directly below.
			boolean hasDomainManagerLogin = false;

			// interpret login params
			if (queryParams.containsKey("host") && queryParams.containsKey("port"))
			{
				String host = queryParams.get("host");
				// port must be an integer; otherwise Integer.parseInt throws NumberFormatException
				// out of processUrl.
				int port = Integer.parseInt(queryParams.get("port"));
				String user = queryParams.get("user");

				// Login with user and password is tried before token login when both are supplied;
				// in the token case user may be null.
				if (queryParams.containsKey("user") && queryParams.containsKey("pass"))
				{
					// using user/password credentials
					mDdhController.setSourceWindow(mControllerFrame);
					mDdhController.setDomainManagerAddr(host, port);
					hasDomainManagerLogin = true;

					// login with domain handler, then process the requested path
					mDdhController.loginWithUserPass(user, queryParams.get("pass"), queryParams.get("domain"), err -> {
						// On success the domain handler is closed unless the path itself asks to
						// open it, and then the path runs. Error 16 is dropped without a message;
						// any other error is shown.
						if (err.intValue() != 0)
						{
							switch (err)
							{
							case 16:
							{
								//We don't show an error message here, since the user cancelled.
								break;
							}
							default:
							{
								mDdhController.showError(mControllerFrame, err);
							}
							}
						}
						else
						{
							if (!APP_URL_PATH_LOGIN_DOMAIN_MANAGER.equals(path))
							{
								mControllerFrame.closeDomainHandler();
							}
							processPath(uri, path, queryParams);
						}
					});
				}
				else if (queryParams.containsKey("token"))
				{
					// using token
					mDdhController.setSourceWindow(mControllerFrame);
					mDdhController.setDomainManagerAddr(host, port);

					boolean persist = queryParams.containsKey("persist") && Boolean.parseBoolean(queryParams.get("persist"));
					hasDomainManagerLogin = true;
					// A reconnect is requested when the URL asks to persist or was itself restored
					// from the store.
					boolean reconnect = persist || SOURCE_PERSISTED.equals(source);
					mDdhController.loginWithToken(user, queryParams.get("token"), queryParams.get("domain"), reconnect, err -> {
						if (err.intValue() == 0)
						{
							// first time secure access url comes in - let's persist!
							if (persist && !SOURCE_PERSISTED.equals(source))
							{
								// Only a new URL with persist=true is stored, rebuilt as a
								// default-path URL holding just host, port, user and token, so
								// domain and persist are not saved.
								mApplication.getDebugLog().log(Log.NOTICE, null, "Processed application url with persist - persisting credentials.");
								mApplication.getEncryptedStore().put(STORE_KEY_URL, JsonUtil.toJson(buildCustomUrl(APP_URL_PATH_DEFAULT, pick(queryParams, "host", "port", "user", "token"))));
							}

							if (!APP_URL_PATH_LOGIN_DOMAIN_MANAGER.equals(path))
							{
								mControllerFrame.closeDomainHandler();
							}

							processPath(uri, path, queryParams);
						}
						else
						{
							// For a restored URL: error 16 removes the stored URL without a
							// message; error 42 shows a message and removes it; any other error
							// asks whether to keep it and removes it on No.
							if (SOURCE_PERSISTED.equals(source)) // was a persisted login
							{
								List<String> paragraphs = new ArrayList<>();
								boolean removeCredentials = false;

								switch (err)
								{
								case 16:
								{
									String message = "Removing persisted credentials - user aborted connection ..";
									removePersistedCredentials(message);
									break;
								}
								case 42: // likely a bad or expired token
									paragraphs.add(ResourceBundleUtils.getString(mBundle, "domainHandler.errors.notConnectedMaybeBadToken"));
									removeCredentials = true;
									break;
								default:
									paragraphs.add(ResourceBundleUtils.getString(mBundle, "domainHandler.errors.couldNotRestoreLogin"));
									paragraphs.add("<em>" + (mDdhController.getErrorString(err)) + "</em>");
									paragraphs.add(ResourceBundleUtils.getString(mBundle, "domainHandler.confirmClearPersistedCredentials"));
									break;
								}

								// paragraphs stays empty only for error 16, which shows nothing.
								if (!paragraphs.isEmpty())
								{
									String html = "<HTML>" + paragraphs.stream().collect(Collectors.joining("<br/><br/>")) + "</HTML>";
									if (!removeCredentials)
									{
										if (!mApplication.getDialogs().queryYesNo(mControllerFrame, mControllerFrame.getTitle(), html))
										{
											removePersistedCredentials("Removing persisted credentials after failed login..");
										}
									}
									else
									{
										mApplication.getDialogs().showMessage(mControllerFrame, html);
										removePersistedCredentials("Removing persisted credentials due to likely expiry.");
									}
								}
							}
							else
							{
								switch (err)
								{
								case 16:
								{
									//We don't show an error message here, since the user cancelled.
									break;
								}
								default:
								{
									mDdhController.showError(mControllerFrame, err);
								}
								}
							}
						}
					});
				}
			}
			else if (queryParams.containsKey("domain")) // just selecting a domain: save it into the active domain
			{
				// Without host and port, a domain parameter only changes the active domain before
				// the path runs.
				mDdhController.setActiveDomainByName(queryParams.get("domain"));
			}

			if (!hasDomainManagerLogin) // simply process the path if there's no inline domain manager login
			{
				processPath(uri, path, queryParams);
			}
			else
			{
				if (!SOURCE_PERSISTED.equals(source)) // this was a new user provided url
				{
					// The stored URL is removed as soon as a new login URL is handled, before its
					// login finishes; a successful persist login then stores its own URL from the
					// callback.
					if (mApplication.getEncryptedStore().containsKey(STORE_KEY_URL))
					{
						mApplication.getDebugLog().log(Log.NOTICE, null, "Processed new application url, removing existing persisted credentials.");
						mApplication.getEncryptedStore().remove(STORE_KEY_URL);
					}
				}
			}
		}
	}

	/**
	 * Logs the message at error level and deletes the stored URL.
	 */
	private void removePersistedCredentials(String message)
	{
		mApplication.getDebugLog().log(Log.ERROR, null, message);
		mApplication.getEncryptedStore().remove(STORE_KEY_URL);
	}

	/**
	 * Returns a new map holding only those listed keys that exist in the source; for example,
	 * {host=h, port=1, domain=d} picked for host, port and user gives {host=h, port=1}.
	 */
	@SafeVarargs
	private <K, V> Map<K, V> pick(Map<K, V> sourceMap, K... keys)
	{
		Map<K,V> copy = new HashMap<>();
		copy.putAll(sourceMap);
		copy.keySet().retainAll(Arrays.asList(keys));
		return copy;
	}

	/**
	 * Builds dantecontroller:path?k=v&..., URL-encoding the path, keys and values as UTF-8. For
	 * example, default with {host=h, port=1} gives dantecontroller:default?host=h&port=1. Pairs
	 * follow the map's iteration order, and spaces are encoded as +.
	 */
	private String buildCustomUrl(String path, Map<String, String> queryParams)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("dantecontroller:");
		try
		{
			sb.append(URLEncoder.encode(path, "UTF-8"));
			if (!queryParams.isEmpty())
			{
				sb.append('?');
				sb.append(queryParams.entrySet().stream().map(t -> {
					try
					{
						return URLEncoder.encode(t.getKey(), "UTF-8") + "=" + URLEncoder.encode(t.getValue(), "UTF-8");
					}
					catch (UnsupportedEncodingException ex)
					{
						ex.printStackTrace();
						return "";
					}
				}).collect(Collectors.joining("&")));
			}

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}


	/**
	 * Maps a decoded path to a UI action. routing, devices, devices-clocking, devices-network and
	 * events select tabs 0 to 4; activator and updater trigger their actions; the two domain
	 * manager paths open dialogs. Returns true when the path is recognised.
	 */
	private boolean processPath(URI uri, String path, Map<String, String> queryParams)
	{
		// execute path
		if (APP_URL_PATH_ROUTING.equals(path))
		{
			mControllerFrame.setActiveTab(0);
			return true;
		}
		if (APP_URL_PATH_DEVICES.equals(path))
		{
			mControllerFrame.setActiveTab(1);
			return true;
		}
		if (APP_URL_PATH_DEVICES_CLOCKING.equals(path))
		{
			mControllerFrame.setActiveTab(2);
			return true;
		}
		if (APP_URL_PATH_DEVICES_NETWORK.equals(path))
		{
			mControllerFrame.setActiveTab(3);
			return true;
		}
		if (APP_URL_PATH_EVENTS.equals(path))
		{
			mControllerFrame.setActiveTab(4);
			return true;
		}
		if (APP_URL_PATH_ACTIVATOR.equals(path))
		{
			mControllerFrame.triggerActivatorAction();
			return true;
		}
		if (APP_URL_PATH_UPDATER.equals(path))
		{
			mControllerFrame.triggerUpdaterAction();
			return true;
		}
		if (APP_URL_PATH_SET_DOMAIN_MANAGER.equals(path))
		{
			// The enroldomain query value, which may be null, is handed to the enrol dialog.
			mControllerFrame.openEnrolConfigDialog(queryParams.get("enroldomain"));
			return true;
		}
		if (APP_URL_PATH_LOGIN_DOMAIN_MANAGER.equals(path))
		{
			mControllerFrame.openDomainHandler(null, null, null);
			return true;
		}
		if (APP_URL_PATH_DEFAULT.equals(path))
		{
			// default just shows the window - which it is already doing on any invocation
			return true;
		}

		// log the path only; the full url may carry credentials
		mApplication.getDebugLog().log(Log.CRITICAL, null, "Unhandled url: \"" + path + "\"");
		return false;
	}

	/**
	 * Percent-decodes the text as UTF-8, turning + into a space; returns the input unchanged if
	 * UTF-8 is unsupported.
	 */
	private String urlDecodeSafe(String string)
	{
		try
		{
			return URLDecoder.decode(string, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return string;
		}
	}

	@Override
	public void showEvents()
	{
		// Tab 4 is the same tab that the events URL path selects.
		mControllerFrame.setActiveTab(4);
	}

	@Override
	public void showClockMonitoring()
	{
		mControllerFrame.showClockMonitoring();
	}

	public void addClockMonitoringObserver(IObserver o)
	{
		mLogic.addClockMonitoringObserver(o);
	}

	public void addClockMonitoringWindowListener(WindowListener l)
	{
		mControllerFrame.addClockMonitoringWindowListener(l);
	}

	public void addClockMonitoringComponentListener(ComponentListener l)
	{
		mControllerFrame.addClockMonitoringComponentListener(l);
	}

	public void clearClockEventsForAllDevices()
	{
		mLogic.clearClockEventsForAllDevices();
	}

	public void addFilteredNotificationByLogLevelListener(IObserver o)
	{
		mControllerFrame.addFilteredNotificationByLogLevelListener(o);
	}

	public void doShowSystemInformation(JFrame parent)
	{
		mControllerFrame.doShowSystemInformation(parent);
	}

	@Override
	public void showTxRxLocked(JFrame parent)
	{
		// Shows a single Close button; the result is not used.
		JOptionPane.showOptionDialog(parent, new JLabel("<html>Transmitter and Receiver are locked.<br/>Unlock these devices to make changes.</html>", JLabel.CENTER), "Warning",
				JOptionPane.DEFAULT_OPTION, JOptionPane.DEFAULT_OPTION, null, new String[] { "Close" }, "default");

	}

	@Override
	public void showRxOnlyUnlocked(JFrame parent, IDevice rxDevice)
	{
		int n = JOptionPane.showOptionDialog(parent, new JLabel("<html>The Receiver is locked. Unlock the device to make changes.</html>", JLabel.CENTER), "Warning", JOptionPane.DEFAULT_OPTION,
				JOptionPane.DEFAULT_OPTION, null, new String[] { "Unlock Receiver", "Close" }, "default");
		// showOptionDialog returns the index of the chosen button, so OK_OPTION (0) means Unlock
		// Receiver, Close gives 1, and closing the window gives -1.
		if (n == JOptionPane.OK_OPTION) // unlock
		{
			showLockDialogModal(parent, rxDevice);
		}

	}

	@Override
	public boolean showTxOnlyUnlocked(JFrame parent)
	{
		// The warning is shown unless the preference holds the ignore value; the default is to
		// warn.
		String showWarningPreference = mApplication.getPreferences().get("WARN_TX_LOCKED_SUBSCRIPTIONS", DIALOG_WARN_VALUE);
		boolean showWarning = !DIALOG_IGNORE_VALUE.equals(showWarningPreference);

		if (showWarning)
		{
			JCheckBox checkbox = new JCheckBox("Don't ask me again.");
			JLabel message = new JLabel("<html>Transmitter is locked.  Only subscriptions present at <br/>the time the transmitter was locked may be established.</html>", JLabel.CENTER);
			Object[] params = { message, checkbox };

			int n = JOptionPane.showOptionDialog(parent, params, "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null, new String[] { "Subscribe", "Cancel" }, "default");

			// The checkbox state is saved whichever button is pressed, so ticking it and pressing
			// Cancel still suppresses later warnings.
			mApplication.getPreferences().put("WARN_TX_LOCKED_SUBSCRIPTIONS", checkbox.isSelected() ? DIALOG_IGNORE_VALUE : DIALOG_WARN_VALUE);

			return (n == JOptionPane.OK_OPTION); // subscribe pressed

		}

		// With the warning suppressed, subscribing always goes ahead.
		return true;
	}

	@Override
	public void showLockDialogModal(JFrame parent, IDevice device)
	{
	    boolean _continue = true;
		// Stale connections are checked only when the device is not yet locked; if that check
		// returns false, no lock dialog is shown.
		if (!DeviceUtils.isLocked(device))
	    {
            _continue = StaleAudioConnectionsDialog.checkStaleConnections(parent, mControllerModel.getUnfilteredDevices(),
                    device.getName(), mLogic.getRouterController(), mApplication.getSchedulableTimers());
	    }

	    if (_continue == true)
	    {
			try
			{
				ImageLibrary imageLibrary = mApplication.getImageLibrary();
				// Slot 0 holds the tick icon and slot 1 the cross, in the order the dialog
				// receives them.
				ThemedImage[] lPinConfirmIcons = new ThemedImage[2];
				lPinConfirmIcons[0] = imageLibrary.getImage("TICK_30");
				lPinConfirmIcons[1] = imageLibrary.getImage("CROSS_30");
				MillauLockDialog dialog = new MillauLockDialog(parent, lPinConfirmIcons, mLogicModel.getMillauLockClient(), mApplication);
				dialog.localise(mBundle);
				// The dialog is modal, so setVisible blocks until it closes.
				dialog.setModal(true);
				dialog.setDevice(device);
				dialog.pack();
                dialog.setLocationRelativeTo(parent);
				dialog.setVisible(true);
			}
			catch (QuavetorException e)
			{
				e.printStackTrace();
			}
	    }
	}

	// systemState is null until a system state is retrieved from the CMM. When a
	// system state is available, the agent is restarted if it is already launched.
	private void updateAgentState()
	{
		// Needs a client, connection state 2 and a non-null system state; if any is missing,
		// nothing changes and a running agent is left as it is.
		if (mCmmClient == null)
		{
			return;
		}

		if (mCmmClient.getConnectionState() != 2)
		{
			return;
		}

		CmmState state = mCmmClient.getSystemState();

		if (state == null)
		{
			return;
		}

		// If agent process already running, stop it.
		if (mAgentProcess != null)
		{
			// A running agent is stopped first, which also destroys its remote component, so each
			// qualifying CMM event gives a fresh agent with a newly created component.
			stopAgent();
		}

		// Start the agent process.
		startAgent();
	}

	/**
	 * Reads the agent's merged output line by line until the stream ends and takes the service
	 * ports from JSON lines; every other line is dropped.
	 */
	private class AgentOutputThread extends Thread
	{
		private InputStream is;
		/**
		 * Kept per thread, so each agent launch shows at most one zero-port dialog.
		 */
		private Boolean warnUser;

		private AgentOutputThread(DanteController dc, InputStream is, String type)
		{
			this.is = is;
			warnUser = true;
		}

		/**
		 * Gson target for lines such as {"service":"websocket","port":8080}; unknown fields are
		 * ignored, and a missing port stays 0.
		 */
		private class Msg
		{
			private String service;
			private int port;
		}

		public void run()
		{
			try
			{
				Gson g = new Gson();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null)
				{
					// Check for JSON output.
					if ((line.length() > 0) && (line.charAt(0) == '{'))
					{
						// Attempt to decode JSON output.
						try
						{
							Msg m = g.fromJson(line, Msg.class);
							if ((m.service != null) && m.service.equals("websocket"))
							{
								// The example line sets the websocket port to 8080; a later line
								// for the same service overwrites it.
								mAgentWebsocketPort = m.port;
								String logMessage = "Agent Websocket Port is " + mAgentWebsocketPort;
								mApplication.getDebugLog().log(Log.INFO, null, logMessage);

								// Confirm the port is non-zero.
								if (warnUser && mAgentWebsocketPort == 0)
								{
									warnUser = false;
									JOptionPane.showMessageDialog(null, "Error: DanteControllerAgent's websocket port is 0.");
								}
							}
							else if ((m.service != null) && m.service.equals("webserver"))
							{
								mAgentWebserverPort = m.port;
								String logMessage = "Agent Webserver Port is " + mAgentWebserverPort;
								mApplication.getDebugLog().log(Log.INFO, null, logMessage);

								// Confirm the port is non-zero.
								if (warnUser && mAgentWebserverPort == 0)
								{
									warnUser = false;
									JOptionPane.showMessageDialog(null, "Error: DanteControllerAgent's web server port is 0.");
								}
							}
						}
						catch (JsonSyntaxException jse)
						{
							// Not a valid JSON message.
							jse.printStackTrace();
						}
					}
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	private long getPid()
	{
		// Process id of this JVM, passed to the agent.
		return ProcessHandle.current().pid();
	}

	/**
	 * Checks both helpers and reschedules itself one second later, so the check runs for the rest
	 * of the process.
	 */
	@Override
	public void timerFired(ISchedulableTimer timer)
	{
		// The agent is checked only while a process object is held.
		if((mAgentProcess != null) && (mAgentPath != null))
		{
			handleAgentTimer();
		}
		if( mTranslatorProcess != null)
		{
			handleTranslatorTimer();
		}

		// Reschedule the process check.
		mApplication.getSchedulableTimers().createRelativeTimer(this, 1 * 1000, "checkProcessesRunning");
	}

	private void handleAgentTimer()
	{
		// If the agent process has terminated, try to start a new one.
		if (!mAgentProcess.isAlive())
		{
			// The reference is cleared first, so after the limit is reached later ticks skip the
			// agent check and the error dialog appears once. With DANTE_AGENT_RESTARTS at 5, exits
			// one to five are relaunched and the sixth exit shows the error.
			mAgentProcess = null;
			if (mAgentRestartCount < DANTE_AGENT_RESTARTS)
			{
				mAgentRestartCount += 1;
				startAgent();
				mApplication.getDebugLog().log(Log.INFO, null, "Agent restart...");
			}
			else
			{
				JOptionPane.showMessageDialog(mControllerFrame, "Error: DanteControllerAgent can't be restarted.");
			}
		}
	}

	/**
	 * The translator has no restart limit; it is relaunched on every tick that finds it dead,
	 * using the current primary interface.
	 */
	private void handleTranslatorTimer()
	{
		// If the translator process has terminated, try to start a new one.
		if (!mTranslatorProcess.isAlive())
		{
			mTranslatorProcess = null;
			startTranslator();
			mApplication.getDebugLog().log(Log.INFO, null, "Translator restart...");
		}
	}

	/**
	 * Launches the agent only when no process is held and the executable was found. Example
	 * command: agentPath --pid=4321 --conmon-port=P --unmanaged-conmon-port=0
	 * --library-path=./plugins. The unmanaged port is 0 in global mode and the configured conmon
	 * server port otherwise.
	 */
	private void startAgent()
	{
		// Start the agent process.
		if ((mAgentProcess == null) && (mAgentPath != null))
		{
			// Add relevant command parameters.
			List<String> command = new ArrayList<>();
			long myPid = getPid();
			command.add(mAgentPath);
			command.add("--pid=" + myPid);

			// Create remote component if needed.
			if (mAgentRemoteComponentPort == 0)
			{
				// The remote component is created once and reused until stopAgent destroys it.
				mAgentRemoteComponentPort = mApplication.getJniEnvironment().createRemoteComponent();
			}

			// Add the java remote component port.
			command.add("--conmon-port=" + mAgentRemoteComponentPort);

			// If in client (global) mode, then disable the unmanaged conmon server by passing port of 0.
			Boolean isGlobal = mCmmClients.getSelection().isGlobal();
			ControllerConfig config = getConfig();
			int unmanagedConmonPort = (isGlobal) ? 0 : config.getConmonServerPort(false);
			command.add("--unmanaged-conmon-port=" + unmanagedConmonPort);

			// Add plugin search paths.
			for (String pluginPath : mPluginSearchPaths)
			{
				command.add("--library-path=" + pluginPath);
			}

			// Arguments that contain spaces appear in single quotes only in the log; the process
			// receives them unquoted.
			mApplication.getDebugLog().log(Log.NOTICE, null, "Launching "+command.stream()
				.map(c -> c.contains(" ") ? '\'' + c + '\'' : c ).collect(Collectors.joining(" ")));

			ProcessBuilder pb = new ProcessBuilder(command);
			// LOG_LEVEL defaults to the first entry of Log.LEVELS; when an agent log file name
			// exists, the configured agent level and LOG_FILE replace it.
			pb.environment().put("LOG_LEVEL", Log.LEVELS[0]);
			String logFile = mApplication.getAgentLogFilename();
			if (logFile != null)
			{
				pb.environment().put("LOG_LEVEL", Log.LEVELS[mConfig.getAgentLogLevel()]);
				pb.environment().put("LOG_FILE", logFile);
			}

			try
			{
				// stderr is merged into stdout so that one thread drains both; a launch failure
				// shows a dialog and leaves mAgentProcess null.
				pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
				pb.redirectErrorStream(true);
				mAgentProcess = pb.start();

				// Create a new thread to watch for process output.
				AgentOutputThread outputGobbler = new AgentOutputThread(this, mAgentProcess.getInputStream(), "OUTPUT");
				outputGobbler.start();

			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(null, "Error starting agent: " + e.toString());
			}
		}
	}

	/**
	 * Forcibly kills the agent and destroys its remote component; it does nothing when neither
	 * exists and always returns true.
	 */
	public boolean stopAgent()
	{
		// Interrupt agent process.
		if (mAgentProcess != null)
		{
			mAgentProcess.destroyForcibly();
			mAgentProcess = null;
		}

		// Remove remote component if needed.
		if (mAgentRemoteComponentPort != 0)
		{
			mApplication.getJniEnvironment().destroyRemoteComponent(mAgentRemoteComponentPort);
			mAgentRemoteComponentPort = 0;
		}

		return true;
	}

	/**
	 * Copies the translator's merged output to the translator log file, each line prefixed with
	 * the current local date-time. If the file cannot be opened, it prints to stdout with a
	 * translator> prefix instead.
	 */
	private class TranslatorOutputThread extends Thread
	{
		private InputStream is;
		private FileOutputStream mLogFile;

		private TranslatorOutputThread(DanteController dc, InputStream is, String type)
		{
			this.is = is;

			try
			{
				File f = new File(mApplication.getTranslatorLogFilename());
				f.createNewFile();
				// Opened in append mode, so output from successive translator runs accumulates in
				// one file.
				mLogFile = new FileOutputStream(f, true);
			}
			catch (IOException e)
			{
				mApplication.getDebugLog().log(Log.ERROR, null,
						String.format("Could not create translator log file: %s. Defaulting to stdout.", e.getMessage()));
				mLogFile = null;
			}
		}

		protected void finalize()
		{
			try
			{
				if (mLogFile != null)
				{
					mLogFile.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public void run()
		{
			try
			{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null)
				{
					if (mLogFile != null)
					{
						String dateTime = java.time.LocalDateTime.now().toString();
						// Each entry is the LocalDateTime text, a colon, the line and a newline,
						// written with the platform charset.
						String logString = String.format("%s: %s\n", dateTime, line);
						mLogFile.write(logString.getBytes());
					}
					else
					{
						System.out.println("translator> " + line);
					}
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			finally
			{
				try
				{
					if (mLogFile != null)
					{
						mLogFile.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Launches the translator only when no process is held, the executable was found, and the
	 * primary interface has an address and a live link. Example: --argo-addr=ADDR --argo-port=P
	 * --graphql-port=G --argo-device-poll-interval=I --require-stdin, with the ports and the
	 * interval taken from the config.
	 */
	private void startTranslator()
	{
		// Start the translator process.
		if ((mTranslatorProcess == null) && (mTranslatorPath != null))
		{
			// Add relevant command parameters.
			List<String> command = new ArrayList<String>();
			command.add(mTranslatorPath);

			if (mPrimaryInterface != null && mPrimaryInterface.getIpAddress() != null && mPrimaryInterface.isLinkUp())
			{
				command.add("--argo-addr=" + mPrimaryInterface.getIpAddress());
				command.add("--argo-port=" + mConfig.quicArgoPort());
				command.add("--graphql-port=" + mConfig.graphQlPort());
				command.add("--argo-device-poll-interval=" + mConfig.argoDevicePollInterval());

				command.add("--require-stdin");

				mApplication.getDebugLog().log(Log.NOTICE, null, "Launching "+command.stream()
					.map(c -> c.contains(" ") ? '\'' + c + '\'' : c ).collect(Collectors.joining(" ")));

				ProcessBuilder pb = new ProcessBuilder(command);

				try
				{
					pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
					pb.redirectErrorStream(true);
					mTranslatorProcess = pb.start();

					// Create new thread to prevent pipe from filling.
					TranslatorOutputThread outputLogPipe = new TranslatorOutputThread(this, mTranslatorProcess.getInputStream(), "OUTPUT");
					outputLogPipe.start();
				}
				catch (Exception e)
				{
					mApplication.getDebugLog().log(Log.NOTICE, null,
							String.format("Error starting the Argo translator process: %s", e.getMessage()));
				}
			}
			else
			{
				// In this case nothing is launched and the error is logged; the next interface
				// event tries again.
				mApplication.getDebugLog().log(Log.ERROR, null, "Error starting the Argo translator process - Argo interface link is down or ip address is not available");
			}
		}
	}

	/**
	 * Both getters return 0 until the agent reports the port on its output.
	 */
	public int getWebsocketPort()
	{
		return mAgentWebsocketPort;
	}

	public int getWebserverPort()
	{
		return mAgentWebserverPort;
	}

	/**
	 * Options changes and state changes both re-run the agent check, which restarts the agent on a
	 * connected client.
	 */
	@Override
	public void cmmOptionsChanged(ICmmClient client)
	{
		updateAgentState();
	}

	@Override
	public void cmmStateChanged(ICmmClient client)
	{
		updateAgentState();
	}

	/**
	 * Moves this listener from the old client to the new one, then re-checks the agent; a null
	 * client just detaches.
	 */
	private void setCmmClient(ICmmClient client)
	{
		if (mCmmClient != null)
		{
			mCmmClient.removeCmmClientListener(this);
			mCmmClient = null;
		}
		mCmmClient = client;
		if (mCmmClient != null)
		{
			mCmmClient.addCmmClientListener(this);
		}

		updateAgentState();
	}

	@Override
	public void setLegacyAssociatedDevicesShown(boolean shown)
	{
		mControllerModel.setLegacyAssociatedDevicesShown(shown);
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle keeps the previous one but is still passed to any frames that exist;
		// device frames created later get the stored bundle in createView.
		if (bundle != null)
		{
			mBundle = bundle;
		}

		if (mControllerFrame != null)
		{
			mControllerFrame.localise(bundle);
		}

		if (mDeviceFrames != null)
		{
			mDeviceFrames.localise(bundle);
		}
	}

	/**
	 * Takes the first interface of the current CMM configuration and looks it up by name. Unless
	 * the address is unchanged, the translator is running and the link is up, it restarts the
	 * translator and updates the advertiser.
	 */
	private void handleInterfaceUpdateEvent(ICmmClient client)
	{
		if (client == null)
		{
			return;
		}

        CmmState systemState = client.getSystemState();
        if (systemState == null)
        {
        	return;
        }

        CmmConfig cmmConfig = systemState.getCurrentConfig();
        if (cmmConfig == null)
        {
        	return;
        }

		NetworkInterface mPrevPrimaryInterface = mPrimaryInterface;
		if (cmmConfig.numInterfaces() > 0)
		{
			// Argo uses interface zero (element zero of the list of interfaces).
			CmmInterface ifAtIndex = cmmConfig.interfaceAtIndex(0);
			// If the name is unknown to the interface manager, mPrimaryInterface becomes null and
			// nothing else is done.
			mPrimaryInterface = mApplication.getNetworkInterfaceManager().interfaceWithName(ifAtIndex.getName());
			if (mPrimaryInterface == null)
			{
				return;
			}

			// No change.
			if ((mPrevPrimaryInterface != null) && SafeEquals.safeEquals(mPrevPrimaryInterface.getIpAddress(), mPrimaryInterface.getIpAddress()) && (mTranslatorProcess != null) && (mPrimaryInterface.isLinkUp()))
				return;

			// Start or restart the translator process.
			if (mTranslatorProcess != null)
			{
				mTranslatorProcess.destroy();
			}

			// The advertiser follows the same interface even when its link is down, in which case
			// it is stopped.
			updateSapAdvertiser();

			// Only start the translator if the link is up.
			if (mPrimaryInterface.isLinkUp())
				startTranslator();
		}
	}

	/**
	 * Works out the advertising address, which is null when the link is down or the address cannot
	 * be converted. If it differs from the last applied address, it stops the advertiser and
	 * restarts it on the new address on the Swing thread.
	 */
	private void updateSapAdvertiser()
	{
		InetAddress sapInetAddress = null;

		try
		{
			sapInetAddress = mPrimaryInterface.isLinkUp() ? mPrimaryInterface.getIpAddress().toInetAddress() : null;
		}
		catch (UnknownHostException ex)
		{
			mApplication.getDebugLog().log(Log.ERROR, null, "Failed to get InetAddress for primary interface: " + mPrimaryInterface.getName());
		}

		if (!SafeEquals.safeEquals(mSapInetAddress, sapInetAddress))
		{
			mSapInetAddress = sapInetAddress;
			InetAddress sapInetAddressFinal = sapInetAddress; // final for closure
			SwingUtilities.invokeLater(() -> {
				mSapAdvertiser.stop();
				// The advertiser stays stopped for a null or wildcard address such as 0.0.0.0.
				if (sapInetAddressFinal != null && !sapInetAddressFinal.isAnyLocalAddress())
				{
					try
					{
						mApplication.getDebugLog().log(Log.ERROR, null, "SapAdvertiser starting on " + sapInetAddressFinal.getHostAddress() + ".");
						mSapAdvertiser.setInterface(sapInetAddressFinal);
						mSapAdvertiser.start();
					}
					catch (IOException ex)
					{
						mApplication.getDebugLog().log(Log.ERROR, null, "Failed to set SapAdvertiser interface: " + ex.getMessage());
					}
				}
				else
				{
					mApplication.getDebugLog().log(Log.ERROR, null, "SapAdvertiser address is null / 0.0.0.0.");
				}
			});
		}
	}

	/**
	 * Returns the advertiser created in createModel; it is null before createModel has run.
	 */
	public SapAdvertiser getSapAdvertiser()
	{
		return mSapAdvertiser;
	}
}
