/*
 * Sets up a Swing desktop application around a DanteController: the constructor builds a seeded
 * Random, help manager, histogram colours and preset mapper and validator, and init() does the
 * rest of startup. init() sets the default TLS context, registers a config observer that
 * re-localises and re-themes the UI, opens log files, syncs stored Preferences with the config in
 * both directions, and builds the version, database, analytics and encrypted-store objects.
 * Resources are found by trying each resource location in turn through loadResourceHelper. One
 * static Chromium engine is created lazily and shared. A schedulable failure shows a blocking
 * error and then stops the controller.
 */
package com.quavetor.controller;

import com.quavetor.analytics.FileAnalyticsReporter;
import com.quavetor.analytics.IAnalyticsReporter;
import com.quavetor.app.IJavaEnvironment;
import com.quavetor.app.NotificationsLog;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.logic.ILogicApplication;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.DefaultSwingApplication;
import com.quavetor.gui.app.ISwingConfig;
import com.quavetor.gui.controller.AnalyticsDialog;
import com.quavetor.gui.controller.ControllerHelpManager;
import com.quavetor.gui.controller.ControllerHistogramColorScheme;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.stats.IHistogramColorScheme;
import com.quavetor.gui.svg.ScalableImageIcon;
import com.quavetor.gui.svg.SvgThemeLoader;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.health.DefaultIssues;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.platform.IPlatform;
import com.quavetor.presets.DefaultPresetMapper;
import com.quavetor.presets.DefaultPresetMappingValidator;
import com.quavetor.presets.IPresetMapper;
import com.quavetor.presets.IPresetMappingValidator;
import com.quavetor.sap.SapAdvertiser;
import com.quavetor.store.EncryptedStore;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;
import com.quavetor.util.WriterLog;
import com.teamdev.jxbrowser.engine.ChromiumBinariesDeliveryException;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.os.Environment;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Also acts as its own throwable handler: createThrowableHandler returns this, so schedulable
 * failures reported to the framework reach handleThrowable.
 */
public class ControllerApplication extends DefaultSwingApplication
	implements ILogicApplication, IControllerConstants, AbstractSchedulable.IThrowableHandler
{
	/**
	 * Names a file whose first line readPackageVersion parses as the package version.
	 */
	private static final String PROP_PACKAGE_VERSION_PATH = "dc.package.version.path";

	/**
	 * getChromiumPath uses this directory only if it exists.
	 */
	private static final String PROP_CHROMIUM_PATH = "dc.chromium.path";

	public static final String COUNTERFEIT_DETECTION_DATABASE_FILE = "ctf_devices.dat";

	/**
	 * getCounterfeitDetectionDatabaseFilePath picks this path or WIN_CF_DATABASE_FILE by platform
	 * type.
	 */
	public static final String OSX_CF_DATABASE_FILE = "/Library/Application Support/Quavetor/DanteUpdateHelper/" + COUNTERFEIT_DETECTION_DATABASE_FILE;

	public static final String WIN_CF_DATABASE_FILE = "C:\\ProgramData\\Quavetor\\DanteUpdateHelper\\" + COUNTERFEIT_DETECTION_DATABASE_FILE;

	/**
	 * Resolved by getResource against dc.resources.path, or ./ when that property is unset, and
	 * opened by showOfflineHelp.
	 */
	private static final String HELP_PDF_FILENAME = "AUD-MAN-DanteController.pdf";

	/**
	 * Config hands these two values to the SwingConfig super constructor.
	 */
	public static final int MAX_SELECTABLES = 22;
	public static final long SELECT_TIMEOUT_MS = 500;

	/**
	 * From the controller config, only the log level goes into the SwingConfig; the title, the
	 * false flag and the two selection limits are fixed.
	 */
	public static class Config extends SwingConfig
	{
		public Config(ControllerConfig config)
		{
			super("Dante Controller", config.getLogLevel(), false,
				MAX_SELECTABLES, SELECT_TIMEOUT_MS);

			mPreferencesPackageClass = DanteController.class;
		}
	}

	// Instance members

	private DanteController mController;

	/**
	 * Supplied by the caller. Its decimal form is the suffix of every log file name built in
	 * prepareLogFiles, and nothing else reads it.
	 */
	private long mStartTime;

	/**
	 * Each stays null until prepareLogFiles names it in a log directory that opened. The matching
	 * get...LogFilename getter returns null in that case.
	 */
	private File mDebugLogFile;
	private File mAgentLogFile;
	private File mTranslatorLogFile;
	private File mEventsLogFile;
	private File mJniLogFile;
	private File mConmonServerLogFile;

	/**
	 * Set only when the debug log file opened. Only then is it added as an output of the debug
	 * Log.
	 */
	private WriterLog mFileLog;
	/**
	 * Wraps getNotifications() and also writes to mEventsLogFile once prepareLogFiles opens it.
	 */
	private NotificationsLog mNotificationsLog;

	private ControllerHelpManager mHelpManager;
	private Random mRandom;
	private IHistogramColorScheme mHistogramColorScheme;
	private IPresetMapper mPresetMapper;
	private IPresetMappingValidator mPresetMappingValidator;
	private Version mPackageVersion;
	private DanteUpdaterFirmwareDatabase mDanteUpdaterFirmwareDatabase;
	private CounterfeitDetectionDatabase mCounterfeitDetectionDatabase;
	/**
	 * Replaced on each ChangeLanguage update and then pushed to every element in
	 * mLocalisedElements.
	 */
	private ResourceBundle mBundle;
	/**
	 * init adds mDialogs and mController. Each element listed here is localised at startup and
	 * again on every language change.
	 */
	private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<>();

	private IAnalyticsReporter mAnalyticsReporter;
	private EncryptedStore mEncryptedStore;

	/**
	 * Seeding Random from the config seed means two runs with the same seed draw the same
	 * sequence. Logging, preferences and databases are set up later, in init().
	 */
	public ControllerApplication(DanteController controller, long startTime)
	{
		super(new Config(controller.getConfig()));

		mController = controller;
		mRandom = new Random(controller.getConfig().getSeed());

		mStartTime = startTime;

		mHelpManager = new ControllerHelpManager(this);

		mHistogramColorScheme = new ControllerHistogramColorScheme();

		mPresetMapper = new DefaultPresetMapper();
		mPresetMappingValidator = new DefaultPresetMappingValidator();

		// disable lightweight popups so that they cooperate with heavy-weight components
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	}

	@Override
	public Version getVersion()
	{
		return IDanteControllerVersion.VERSION;
	}

	public int getWebsocketPort() {
		return mController.getWebsocketPort();
	}

	public int getWebserverPort() {
		return mController.getWebserverPort();
	}

	/**
	 * Returns the same config object as getControllerConfig and getSwingConfig, typed for each
	 * interface.
	 */
	@Override
	public ILogicConfig getConfig()
	{
		return mController.getConfig();
	}
	
	public ControllerConfig getControllerConfig()
	{
		return mController.getConfig();
	}

	@Override
	public Random getRandom()
	{
		return mRandom;
	}
	
	public IHistogramColorScheme getHistogramColorScheme()
	{
		return mHistogramColorScheme;
	}
	
	public IPresetMapper getPresetMapper()
	{
		return mPresetMapper;
	}

	public IPresetMappingValidator getPresetMappingValidator()
	{
		return mPresetMappingValidator;
	}

	@Override
	public Version getShippedConmonVersion()
	{
		return IConmonVersion.SHIPPED_CONMON_VERSION;
	}

	@Override
	public Version getShippedDiscoveryVersion()
	{
		return IDiscoveryVersion.SHIPPED_DISCOVERY_VERSION;
	}

	@Override
	public Version getAvailableDiscoveryVersion()
	{
		return Preconditions.getDiscoveryVersion();
	}

	/**
	 * Returns OSX_CF_DATABASE_FILE for platform type 1 and WIN_CF_DATABASE_FILE for type 0. Any
	 * other type gets null, which init passes on to CounterfeitDetectionDatabase unchanged.
	 */
	private String getCounterfeitDetectionDatabaseFilePath()
	{
		IPlatform platform = getPlatform();
		if (platform.getPlatformType() == 1)
		{
			return OSX_CF_DATABASE_FILE;
		}
		else if (platform.getPlatformType() == 0)
		{
			return WIN_CF_DATABASE_FILE;
		}
		return null;
	}

	// Load from package...
	private static InputStream getInputStream(final String res) throws IOException{
		InputStream is = ClassLoader.getSystemResourceAsStream(res);
		if(is != null){
			return is;
		}

		File file = new File(res);
		if(file.exists()){
			return new FileInputStream(file);
		}

		return null;
	}

	/**
	 * Tries each location in array order and returns the first stream found. A non-null location
	 * is joined with resourceFolder, or used alone when the folder is null; a null entry means
	 * resourceFolder alone. Example: locations {"/opt/res", null}, folder "svgImages/dark" and
	 * file "x.svg" try /opt/res/svgImages/dark/x.svg, then svgImages/dark/x.svg. No match, or an
	 * empty locations array, throws QuavetorException.
	 */
	public static InputStream loadResourceHelper(final String resourceFolder, final String filename, final String[] locations)
		throws QuavetorException
	{
		InputStream image = null;
		for(int i = 0; i < locations.length; i++)
		{
			if(locations[i] != null)
			{
				if(resourceFolder != null)
				{
					image = loadResourceHelper(locations[i] + "/" + resourceFolder, filename);
				}
				else
				{
					image = loadResourceHelper(locations[i], filename);
				}
			}
			else
			{
				image = loadResourceHelper(resourceFolder, filename);
			}

			if(image != null)
			{
				break;
			}
		}

		if(image == null)
		{
			throw new QuavetorException("Resource " + filename + " not found in locations:" + Arrays.toString(locations)
				+ " with folder " + resourceFolder);
		}

		return image;
	}

	/**
	 * Joins folder and filename with '/'; a null or empty folder means the filename alone. An
	 * IOException is rethrown as a QuavetorException that carries only its message.
	 */
	private static InputStream loadResourceHelper(final String imagePackage, final String imageFilename) throws QuavetorException
	{
		String res = null;
		if(imagePackage != null && !imagePackage.isEmpty()) {
			res = imagePackage + "/" + imageFilename;
		} else {
			res = imageFilename;
		}

		try {
			return getInputStream(res);
		} catch (IOException e) {
			throw new QuavetorException(e.getMessage());
		}
	}

	@Override
	public void init() throws QuavetorException
	{
		super.init();

		// Override SSLContext only if Truststore is not overriden specifically
		String trustStoreType = System.getProperty("javax.net.ssl.trustStoreType");
		// A non-empty trustStoreType property leaves the JVM default SSLContext alone. Otherwise a
		// TLS context built on the platform's trust managers becomes the JVM-wide default, used by
		// later connections that rely on the default context.
		if (trustStoreType != null && !"".equals(trustStoreType))
		{
			getDebugLog().log(Log.NOTICE, null, "Using overriden SSLContext configuration.");
		}
		else
		{
			getDebugLog().log(Log.NOTICE, null, "Configuring SSLContext for TLS using platform trust managers.");
			try
			{
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// Null key managers and a null random source make SSLContext.init fall back to the
				// provider defaults for those two parts.
				sslContext.init(
					null,															// KeyManager
					getPlatform().createTrustManagers(),	// TrustManager
					null												// Randomness source
				);
				SSLContext.setDefault(sslContext);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				getDebugLog().log(Log.ERROR, null, "Failed to configure SSLContext for TLS using platform trust managers: " + Arrays.toString(e.getStackTrace()));
			}
		}

		// Observe config to deal with locale and theme changes
		mController.getConfig().addObserver((observable, arg) -> {
			final ILogicConfig.IUpdate update = (ILogicConfig.IUpdate)arg;
			if (update.getType() == "ChangeLanguage")
			{
				mBundle = mController.getConfig().getStringsBundle();
				for(ILocalisable localisable : mLocalisedElements)
				{
					localisable.localise(mBundle);
				}
			}
			if (update.getType() == "ChangeTheme")
			{
				ThemeSelector.selectTheme(mController.getConfig().getActualTheme());
			}
			if (update.getType() == "changeuiScale")
			{
				ThemeSelector.reloadTheme();
			}
			// This block runs after ThemeSelector has switched theme or reloaded it, so the images
			// fetched below come from the image library after that switch.
			if (update.getType() == "ChangeTheme" ||
				 update.getType() == "changeuiScale")
			{
				final ImageLibrary imageLibrary = getImageLibrary();

				// Apply themed icons to the UI manager
				UIManager.put("Application.Icon", ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("LOGO_MATRIX_TICK_16")));
				final List<Image> appImages = imageLibrary.getImageList("LOGO_MATRIX_TICK_ALL")
					.stream()
					.map(ImageLibrary::getSafeThemedImage)
					.collect(Collectors.toList());
				UIManager.put("Application.Images", appImages);
				// NOTE: If the named resource already exists in the UIManager, it is replaced. If
				// it does not already exist, it is added.
				UIManager.put("OptionPane.warningIcon", ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("WARNING_32")));
				UIManager.put("OptionPane.informationIcon", ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("INFORMATION_32")));
				UIManager.put("OptionPane.errorIcon", ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("ERROR_32")));
				UIManager.put("OptionPane.questionIcon", ImageLibrary.getSafeThemedIcon(imageLibrary.getImage("HELP_32")));

				// Any selected theme other than "light", null included, uses the svgImages/dark
				// folder.
				String theme = ThemeSelector.getSelectedTheme();
				// svgImages
				String prefix = "svgImages";

				if("light".equals(theme))
				{
					prefix += "/light";
				}
				else
				{
					prefix += "/dark";
				}

				// put this into a final to be able to use in a lambda
				final String packagePrefix = prefix;
				// Each key SvgThemeLoader asks for is resolved under packagePrefix across every
				// resource location. A missing file is logged and returned as null instead of an
				// exception.
				final InputStream resourceFile = ControllerApplication.class.getResourceAsStream("/com/quavetor/gui/theme/svg-theme.properties");
				String[] locations = getResourceLocations();
				SvgThemeLoader.loadTheme(resourceFile, key -> {
					try
					{
						return loadResourceHelper(packagePrefix, key, locations);
					}
					catch(QuavetorException e)
					{
						e.printStackTrace();
						return null;
					}
				});

				// The integer keys are indexes into IDanteMediaConstants.DANTE_MEDIA_NAMES, so
				// each icon is stored under icon.media.<lower-case name>.
				Map<Integer, ThemedImage> mediaIcons = Map.of(
					3, imageLibrary.getImage("MEDIA_AUDIO"),
					4, imageLibrary.getImage("MEDIA_VIDEO"),
					5, imageLibrary.getImage("MEDIA_ANCIL")
				);
				for (final Map.Entry<Integer, ThemedImage> mediaType : mediaIcons.entrySet()) {
					// Grab icon from images
					// NOTE: If the named resource already exists in the UIManager, it is replaced.
					// If it does not already exist, it is added.
					final String resourceKey = "icon.media." + IDanteMediaConstants.DANTE_MEDIA_NAMES[mediaType.getKey()].toLowerCase();
					UIManager.put(resourceKey, mediaType.getValue().getIcon());
				}

				// Populate direct LED references
				Map<String, ThemedImage> statusIcons = Map.of(
					"grey", imageLibrary.getImage("LED_GREY_SQUARE_24"),
					"green", imageLibrary.getImage("LED_GREEN_SQUARE_24"),
					"amber", imageLibrary.getImage("LED_AMBER_SQUARE_24"),
					"red", imageLibrary.getImage("LED_RED_SQUARE_24"),
					"black", imageLibrary.getImage("LED_BLACK_SQUARE_24")
				);

				// Each colour becomes a key such as led.amber, wrapped in a ScalableImageIcon. The
				// cast requires getIcon to return an ImageIcon.
				for (final Map.Entry<String, ThemedImage> entry : statusIcons.entrySet()) {
					String resourceKey = "led." + entry.getKey();
					UIManager.put(resourceKey, new ScalableImageIcon((ImageIcon)entry.getValue().getIcon()));
				}

				// Menu icons are refreshed only once the controller frame exists; while it is
				// null, device frames are skipped as well.
				if (mController.getControllerFrame() != null)
				{
					mController.getControllerFrame().setMenuIcon();

					for (DeviceFrame frame : mController.getDeviceFrames())
					{
						frame.setMenuIcon();
					}
				}

				// Called after every UIManager entry has been replaced, so the updated components
				// pick up the new icons. Subscribers and the platform are told after that.
				ThemeSelector.updateUI();
				ThemeObserver.notifySubscribers();

				getPlatform().applyThemeChange(theme);
			}
		});

		// Initialise strings now that the config is set
		mBundle = mController.getConfig().getStringsBundle();

		// Both the dialogs and the controller are localised now and on each ChangeLanguage update.
		mLocalisedElements.add(mDialogs);
		mLocalisedElements.add(mController);
		for(ILocalisable localisable : mLocalisedElements)
		{
			localisable.localise(mBundle);
		}

		prepareLogFiles();

		setupConfigUpdates();

		getDebugLog().log(Log.CRITICAL, null, "Dante Controller Version "
				+ IDanteControllerVersion.VERSION.toString());

		mPackageVersion = readPackageVersion();
		mDanteUpdaterFirmwareDatabase = new DanteUpdaterFirmwareDatabase(this);
		// On a platform type that has no database path this receives null.
		mCounterfeitDetectionDatabase = new CounterfeitDetectionDatabase(getCounterfeitDetectionDatabaseFilePath());

		// Analytics is on only when the dc.analytics property is not "false" (in any case) and the
		// firmware database reports data sharing enabled. The database must therefore be built
		// first.
		mAnalyticsReporter = new FileAnalyticsReporter(!"false".equalsIgnoreCase(System.getProperty("dc.analytics"))
			&& mDanteUpdaterFirmwareDatabase.isDuhDataSharing());

		// File name formed by appending ".encrypted-store" to the per-user settings path string.
		mEncryptedStore = new EncryptedStore(getPlatform().getPerUserSettingPath() + ".encrypted-store");
	}

	/**
	 * Reads only the first line of the file named by dc.package.version.path. Falls back to
	 * IDanteControllerVersion.VERSION when the property is unset, when reading or parsing throws,
	 * or when the parsed version is zero.
	 */
	private Version readPackageVersion()
	{
		final String path = System.getProperty(PROP_PACKAGE_VERSION_PATH);
		if (path != null)
		{
			try (BufferedReader reader = new BufferedReader(new FileReader(path)))
			{
				String versionStr = null;
				versionStr = reader.readLine();
				Version version = new Version(versionStr);
				if (version.isNonZero())
				{
					return version;
				}
			}
			catch (Exception e)
			{
				getDebugLog().log(Log.ERROR, null, "Failed to read package version file");
			}
		}
		return IDanteControllerVersion.VERSION;
	}

	/**
	 * Copies stored Preferences into the config, then adds an observer that writes later config
	 * changes back to Preferences. A missing boolean reads as false and a missing string as null.
	 */
	private void setupConfigUpdates()
	{
		// Load the showChannelGroups preference
		final ControllerConfig config = getControllerConfig();
		final Preferences preferences = getPreferences();
		boolean channelGroups = false;
		channelGroups = preferences.getBoolean("TURN_ON_CHANNEL_GROUPS", channelGroups);
		// toggle flips the current value, so it is called only on a mismatch. Stored true with
		// config false toggles once; stored true with config true leaves the config as it is.
		if (config.channelGroupsEnabled() != channelGroups)
		{
			config.toggleChannelGroups();
		}

		// Load the clockMonitoring preference
		boolean clockMonitoring = false;
		clockMonitoring = preferences.getBoolean("TURN_ON_CLOCK_MONITORING", clockMonitoring);
		if (config.showClockDrift() != clockMonitoring)
		{
			config.toggleShowClockDrift();
		}

		boolean showFilterPane = false;
		showFilterPane = preferences.getBoolean("SHOW_FILTER_PANE", showFilterPane);
		if (config.isShowFiltersPane() != showFilterPane)
		{
			config.toggleShowFiltersPane();
		}

		String language = preferences.get("LANGUAGE", null);
		String theme = preferences.get("THEME", null);
		// When the key is absent, null takes part in the comparison and, if unequal, is passed to
		// setLanguage; the same holds for THEME and UI_SCALE.
		if (!SafeEquals.safeEquals(config.getLanguage(), language))
		{
			config.setLanguage(language);
		}
		if (!SafeEquals.safeEquals(config.getTheme(), theme))
		{
			config.setTheme(theme);
		}

		String uiScale = preferences.get("UI_SCALE", null);
		if (!SafeEquals.safeEquals(config.getUiScale(), uiScale))
		{
			config.setUiScale(uiScale);
		}

		boolean swapGridViewAxes = false;
		swapGridViewAxes = preferences.getBoolean("SWAP_GRID_VIEW_AXES", swapGridViewAxes);
		if (config.isSwapGridViewAxes() != swapGridViewAxes)
		{
			config.toggleSwapGridViewAxes();
		}

		// Same mismatch test, but applied through a setter instead of a toggle.
		boolean betaProgramEnabled = false;
		betaProgramEnabled = preferences.getBoolean("BETA_PROGRAM", betaProgramEnabled);
		if (config.isBetaProgramEnabled() != betaProgramEnabled)
		{
			config.setBetaProgramEnabled(betaProgramEnabled);
		}

		// Handles only ControllerConfig sources, and each update type persists just the setting it
		// names. A null string setting removes its key, so the next start reads it back as null.
		config.addObserver(new IObserver() {

			@Override
			public void update(IObservable o, Object arg) {
				if (o instanceof ControllerConfig)
				{
					final Preferences preferences = getPreferences();
					ControllerConfig config = (ControllerConfig)o;
					final ControllerConfig.Update update = (ControllerConfig.Update)arg;
					if (update.getType() == "ToggleChannelGroup")
					{
						preferences.putBoolean("TURN_ON_CHANNEL_GROUPS", config.channelGroupsEnabled());
					}
					else if (update.getType() == "ToggleFiltersPane")
					{
						preferences.putBoolean("SHOW_FILTER_PANE", config.isShowFiltersPane());
					}
					else if (update.getType() == "ToggleClockDrift")
					{
						preferences.putBoolean("TURN_ON_CLOCK_MONITORING", config.showClockDrift());
					}
					else if (update.getType() == "ChangeLanguage")
					{
						String language = config.getLanguage();
						if(language != null)
						{
							preferences.put("LANGUAGE", language);
						}
						else
						{
							preferences.remove("LANGUAGE");
						}
					}
					else if (update.getType() == "ChangeTheme")
					{
						String theme = config.getTheme();
						if(theme != null)
						{
							preferences.put("THEME", theme);
						}
						else
						{
							preferences.remove("THEME");
						}
					}
					else if (update.getType() == "changeuiScale")
					{
						String uiScale = config.getUiScale();
						if(uiScale != null)
						{
							preferences.put("UI_SCALE", uiScale);
						}
						else
						{
							preferences.remove("UI_SCALE");
						}
					}
					else if (update.getType() == "ToggleSwapGridViewAxes")
					{
						preferences.putBoolean("SWAP_GRID_VIEW_AXES", config.isSwapGridViewAxes());
					}
					else if (update.getType() == "BetaProgramChanged")
					{
						preferences.putBoolean("BETA_PROGRAM", config.isBetaProgramEnabled());
					}
				}
			}
		});
	}

	/**
	 * Debug output always goes to System.err. Files go in the first platform log directory that
	 * can be created and opened. The events and gateway names are set for that directory whatever
	 * the levels. Debug, agent, jni and conmon names are set only when their configured level is
	 * above 0. Only the debug and events files are opened here; the other names are just recorded
	 * for their getters.
	 */
	private void prepareLogFiles()
	{
		Log log = getDebugLog();
		IPlatform platform = getPlatform();

		mNotificationsLog = new NotificationsLog(getNotifications());

		WriterLog sysErrLog = new WriterLog(System.err);
		log.addOutput(sysErrLog);

		// Level for target 2 comes from the config up front; the block at the end changes it if a
		// jni log file was named.
		getJniEnvironment().setLogLevel(2, getControllerConfig().getJniLogLevel());

		File[] logDirs = platform.getLogDirs();
		if (logDirs != null)
		{
			for (int i = 0; i < logDirs.length; i++)
			{
				// Each name ends with mStartTime, so start time 12345 gives
				// DanteController-agent-12345.log. getOldLogFiles matches these same prefixes.
				String debugLogFilename = "DanteController-internal-" + Long.toString(mStartTime) + ".log";
				String agentLogFilename = "DanteController-agent-" + Long.toString(mStartTime) + ".log";
				String translatorLogFilename = "DanteController-gateway-" + Long.toString(mStartTime) + ".log";
				String eventsLogFilename = "DanteController-" + Long.toString(mStartTime) + ".log";
				String jniLogFilename = "DanteController-jni-" + Long.toString(mStartTime) + ".log";
				String conmonServerLogFilename = "DanteController-conmon-" + Long.toString(mStartTime) + ".log";

				File logDir = logDirs[i];

				try
				{
					if (!logDir.exists())
					{
						logDir.mkdirs();
					}

					// Canonicalising after mkdirs gives the file fields a resolved directory, and
					// getOldLogFiles later lists that directory.
					File logDirCanon = logDir.getCanonicalFile();

					mEventsLogFile = new File(logDirCanon, eventsLogFilename);
					mTranslatorLogFile = new File(logDirCanon, translatorLogFilename);

					if(getControllerConfig().getLogLevel() > 0)
					{
						mDebugLogFile = new File(logDirCanon, debugLogFilename);
					}
					
					if(getControllerConfig().getAgentLogLevel() > 0)
					{
						mAgentLogFile = new File(logDirCanon, agentLogFilename);
					}
					
					if(getControllerConfig().getJniLogLevel() > 0)
					{
						mJniLogFile = new File(logDirCanon, jniLogFilename);
					}

					if(getControllerConfig().getConmonServerLogLevel() > 0)
					{
						mConmonServerLogFile = new File(logDirCanon, conmonServerLogFilename);
					}

					if(mDebugLogFile != null)
					{
						mFileLog = new WriterLog();
						mFileLog.init(mDebugLogFile);
					}

					if(mEventsLogFile != null)
					{
						mNotificationsLog.openFile(mEventsLogFile);
					}

					// Stops at the first directory where every file opened; later directories are
					// not tried.
					break;
				}
				catch (Exception e)
				{
					// getDebugLogFilename may already name this directory's file, or be null, when
					// the message is built.
					log.log(Log.ERROR, null, "Error opening log file " + getDebugLogFilename());

					// Cleared so the next directory starts from nothing and no getter reports a
					// file from a failed directory.
					mDebugLogFile = null;
					mAgentLogFile = null;
					mTranslatorLogFile = null;
					mEventsLogFile = null;
					mJniLogFile = null;
					mConmonServerLogFile = null;
					mFileLog = null;
				}
			}
		}

		// Without a file log, debug output stays on System.err only.
		if(mFileLog != null)
		{
			log.addOutput(mFileLog);
		}
		else
		{
			log.log(Log.ERROR, null, "Unable to open log file, logging only to System.err");
		}

		// Turn on JNI layer logging
		if(mJniLogFile != null)
		{
			// Only when a jni file was named: the configured level moves to target 3 with the
			// file, and target 2 drops to 0.
			getJniEnvironment().setLogFile(getJniLogFilename());
			getJniEnvironment().setLogLevel(3, getControllerConfig().getJniLogLevel());
			getJniEnvironment().setLogLevel(2, 0);
		}
	}

	/**
	 * The base directory comes from the config first, then the dc.images.path property. With
	 * neither, DEFAULT_RESOURCE_LOCATIONS is returned as the very same array. Otherwise each
	 * default entry gets the base prefix: base /opt/dc and entry e give /opt/dc/e where the
	 * separator is '/'.
	 */
	protected String[] getResourceLocations()
	{
		String baseDirectory = getControllerConfig().getBaseResourceDirectory();

		// if it was not configured, fall back to the system property
		if (baseDirectory == null)
		{
			baseDirectory = System.getProperty("dc.images.path");
		}

		if(baseDirectory == null)
		{
			return DEFAULT_RESOURCE_LOCATIONS;
		}

		String [] resourceLocations = new String [DEFAULT_RESOURCE_LOCATIONS.length];
		for (int i = 0; i < resourceLocations.length; i++)
		{
			resourceLocations[i] = baseDirectory + File.separator + DEFAULT_RESOURCE_LOCATIONS[i];
		}
		
		return resourceLocations;
	}

	@Override
	protected ImageLibrary createImageLibrary() throws QuavetorException
	{
		String [] locations = getResourceLocations();

		// The superclass library is extended with this application's image tables. Each table
		// entry is searched across all resource locations in order.
		ImageLibrary imageLibrary = super.createImageLibrary();
		if(imageLibrary != null)
		{
			for(int i = 0; i < IMAGES_FILES.length; i++) {
				imageLibrary.loadImages(IMAGES_FILES[i][0], "images", IMAGES_FILES[i][1], locations);
			}

			for(int i = 0; i < ANIMATED_ICON_FILES.length; i++) {
				imageLibrary.loadAnimatedImages(ANIMATED_ICON_FILES[i][0], "images", ANIMATED_ICON_FILES[i][1], locations);
			}

			for(int i = 0; i < GEN_FILES.length; i++) {
				imageLibrary.loadImages(GEN_FILES[i][0], "images", GEN_FILES[i][1], locations);
			}

			for(int i = 0; i < UI_ICON_INFO.length; i++) {
				imageLibrary.loadUiImages(UI_ICON_INFO[i][0], UI_ICON_INFO[i][1]);
			}

			for (int i = 0; i < RESIZE_INFO.length; i++) {
				imageLibrary.loadScaled(
					RESIZE_INFO[i].mFrom,
					RESIZE_INFO[i].mTo,
					RESIZE_INFO[i].mWidth,
					RESIZE_INFO[i].mHeight);
			}
		}

		// Icon sets such as LOGO_MATRIX_TICK_ALL are read back by the theme observer in init
		// through getImageList.
		imageLibrary.createIconImageSets("SUBSCRIPTION_SUMMARY_16", IMAGES_SUBSCRIPTION_SUMMARY_16_VALUES);
		imageLibrary.createIconImageSets("LED_STATUS_24", IMAGES_LED_STATUS_24_IMAGES);
		imageLibrary.createIconImageSets("LOGO_MATRIX_TICK_ALL", LOGO_MATRIX_TICK_ALL_IMAGES);

		return imageLibrary;
	}

	@Override
	protected AbstractSchedulable.IThrowableHandler createThrowableHandler()
	{
		return this;
	}
	
	@Override
	public DefaultIssues getDefaultIssues()
	{
		// The cast requires the superclass's issues object to be a DefaultIssues.
		return (DefaultIssues)getIssues();
	}

	/**
	 * Each log file getter returns an absolute path, or null when that file was never named.
	 */
	public String getAgentLogFilename()
	{
		return mAgentLogFile != null ? mAgentLogFile.getAbsolutePath() : null;
	}
	
	public String getTranslatorLogFilename()
	{
		return mTranslatorLogFile != null ? mTranslatorLogFile.getAbsolutePath() : null;
	}
	
	public String getDebugLogFilename()
	{
		return mDebugLogFile != null ? mDebugLogFile.getAbsolutePath() : null;
	}
	
	public String getNotificationsLogFilename()
	{
		return mEventsLogFile != null ? mEventsLogFile.getAbsolutePath() : null;
	}
	
	public String getJniLogFilename()
	{
		return mJniLogFile != null ? mJniLogFile.getAbsolutePath() : null;
	}
	
	public String getConmonServerLogFilename()
	{
		return mConmonServerLogFile != null ? mConmonServerLogFile.getAbsolutePath() : null;
	}
	
	/**
	 * Looks in the folder of the events log, which is named whenever a log directory was opened,
	 * whatever the debug log level.
	 */
	public Collection<File> getOldLogFiles()
	{
		// Returns an empty set when no log directory opened.
		if (mEventsLogFile == null)
		{
			return new HashSet<>();
		}
		File path = mEventsLogFile.getParentFile();
		assert(path.isDirectory());

		final long now = System.currentTimeMillis();
		// 1000*60*60*24*7 = 604,800,000 ms, which is inside int range, so the int product does not
		// overflow before widening to long.
		final long then = now - (1000 * 60 * 60 * 24 * 7); // one week ago

		// The "DanteController-" prefix also matches the files of the more specific prefixes. The
		// HashSet below drops the duplicates.
		File[] eventFiles = path.listFiles(new TimestampFilenameFilter("DanteController-", ".log", then));

		File[] agentFiles = path.listFiles(new TimestampFilenameFilter("DanteController-agent-", ".log", then));
		
		File[] translatorFiles = path.listFiles(new TimestampFilenameFilter("DanteController-gateway-", ".log", then));

		File[] debugFiles = path.listFiles(new TimestampFilenameFilter("DanteController-internal-", ".log", then));

		File[] jniFiles = path.listFiles(new TimestampFilenameFilter("DanteController-jni-", ".log", then));

		// Capacity covers the case where the five arrays do not overlap.
		Set<File> files = new HashSet<>(eventFiles.length + agentFiles.length +
			translatorFiles.length + debugFiles.length +
			jniFiles.length);
		
		files.addAll(Arrays.asList(eventFiles));
		files.addAll(Arrays.asList(agentFiles));
		files.addAll(Arrays.asList(translatorFiles));
		files.addAll(Arrays.asList(debugFiles));
		files.addAll(Arrays.asList(jniFiles));

		return files;
	}

	@Override
	public void doExit() {
		mController.stop();
	}

	// AbstractSchedulable.IThrowableHandler

	@Override
	public void handleThrowable(AbstractSchedulable s, Throwable t)
	{
		getDebugLog().logThrowable(Log.CRITICAL, s, "Error processing schedulable '" + s.getLogSourceName() + "'", t);

		String msg =
			"<HTML>" +
			"Dante Controller has experienced a fatal internal error and must exit.<BR>" +
			"The error occurred in component '" + s + "'<BR>" +
			"See " + getDebugLogFilename() + " for details." +
			"</HTML>";
		mDialogs.showBlockingError(msg);

		doExit();
	}

	public void showOnlineHelp() {
		showOnlineHelp(null);
	}

	/**
	 * A non-null sectionId is appended as a cshid fragment, so 42 gives "#cshid=42". Any failure
	 * is logged and shown in an error dialog.
	 */
	public void showOnlineHelp(Integer sectionId)
	{
		try {
			IPlatform platform = getPlatform();
			String uri = "http://docs.example/userguide/webhelp/";
			if (sectionId != null) {
				uri += "#cshid=" + sectionId;
			}

			platform.openUrl(uri.toString());
		} catch (Exception e) {
			getDebugLog().log(Log.ERROR, null, "Failed to open online help");
			String msg = "Dante Controller could not be opened.";
			mDialogs.showError(msg);
		}
	}

	public void showLockDialogModal(javax.swing.JFrame parent, IDevice device)
	{
		// Does nothing when no controller is set.
		if(mController != null)
		{
			mController.showLockDialogModal(parent, device);
		}
	}
	
	public void showOfflineHelp() {
		IPlatform platform = getPlatform();

		try
		{
			String path = getResource(HELP_PDF_FILENAME);
			platform.openFileInDefaultApp(path);
		}
		catch (Exception e)
		{
			getDebugLog().log(Log.ERROR, null, "Failed to find help file");
			String msg = "Dante Controller help not found";
			mDialogs.showError(msg);
		}
	}

	/**
	 * Resolving the path and opening it fail with separate messages. A cshid above 0 is passed to
	 * the platform with the path; 0 or below opens the path alone.
	 */
	public void showHelp(int cshid)
	{
		IPlatform platform = getPlatform();

		final String path;
		
		try
		{
			path = getResource("help/home.htm");
		}
		catch (Exception e)
		{
			getDebugLog().log(Log.ERROR, null, "Failed to find help file");
			String msg = "Dante Controller help not found";
			mDialogs.showError(msg);
			return;
		}
		
		try
		{
			if (cshid > 0)
			{
				platform.openResourceInBrowser(path, cshid);
			}
			else
			{
				platform.openResourceInBrowser(path);
			}
		}
		catch (Exception e)
		{
			getDebugLog().log(Log.ERROR, null, "Failed to open help file");
			String msg = "Could not open Dante Controller help";
			mDialogs.showError(msg);
		}
	}

	/**
	 * Resolves against dc.resources.path, or ./ when unset, then normalises. With no property,
	 * help/home.htm becomes help/home.htm. The file's existence is not checked here, so a missing
	 * file fails only when it is opened.
	 */
	private String getResource(final String resourcePath)
	{
		// The relative path for the source is ./
		final String resourceBase = System.getProperty("dc.resources.path");
		final Path resolvedPath = Path.of(resourceBase != null ? resourceBase : "./", resourcePath);
		return resolvedPath.normalize().toString();
	}

	public void enableHelpKey(JFrame frame, String id)
	{
		mHelpManager.addFrame(frame, id);
	}

	public void enableHelpKey(JDialog dialog, String id)
	{
		mHelpManager.addDialog(dialog, id);
	}

	public void setHelpIdString(JComponent component, String id)
	{
		mHelpManager.addComponent(component, id);
	}

	/**
	 * Shows the error on the given parent, then calls doExit, which stops the controller.
	 */
	public void suggestNoValidInterfaces(JFrame parent)
	{
		String msg =
			"<HTML>" +
			"<BR>Dante Controller is exiting now.</BR>" +
			"<BR>There are no valid network interfaces for Dante Controller to run.</BR>" +
			"<BR>Please configure a valid network interface and restart Dante Controller.</BR>" +
			"</HTML>";

		mDialogs.showError(parent, "No Valid Interfaces", msg);

		doExit();
	}

	public void addClockMonitoringObserver(IObserver o)
	{
		mController.addClockMonitoringObserver(o);
	}

	public void addClockMonitoringWindowListener(WindowListener l)
	{
		mController.addClockMonitoringWindowListener(l);
	}

	public void addClockMonitoringComponentListener(ComponentListener l)
	{
		mController.addClockMonitoringComponentListener(l);
	}

	public void clearClockEventsForAllDevices()
	{
		mController.clearClockEventsForAllDevices();
	}

	public void addFilteredNotificationByLogLevelListener(IObserver o)
	{
		mController.addFilteredNotificationByLogLevelListener(o);
	}
	
	public void doShowSystemInformation(JFrame parent)
	{
		mController.doShowSystemInformation(parent);
	}
	
	public Version getPackageVersion()
	{
		return mPackageVersion;
	}

	public void doShowAnalytics(JFrame parent)
	{
		new AnalyticsDialog(parent, this);
	}

    public DanteUpdaterFirmwareDatabase getDanteUpdaterFirmwareDatabase() {
        return mDanteUpdaterFirmwareDatabase;
    }

	public CounterfeitDetectionDatabase getCounterfeitDetectionDatabase() {
		return mCounterfeitDetectionDatabase;
	}

	/**
	 * Deletes depth-first: each file when visited, each directory after its contents. A directory
	 * iteration error is rethrown instead of deleting that directory, and the first exception from
	 * Files.delete ends the walk.
	 */
	private static void deleteDirectory(final Path dir) throws IOException
	{
		Files.walkFileTree(dir, new SimpleFileVisitor<Path>()
		{
			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
			{
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(final Path dir, final IOException ex) throws IOException
			{
				if (ex != null)
				{
					throw ex;
				}
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Shared by all instances; set by getBrowserEngine and cleared by its shutdown hook.
	 */
	private static Engine sEngine;
	/**
	 * Builds the engine on the first call and returns the same one afterwards. The engine uses a
	 * fresh temporary user-data dir, incognito mode and an HTTP scheme handled by
	 * BrowserEngine.interceptCallback, and refuses cookies both ways. Returns null only when the
	 * temp dir cannot be created; an engine failure calls System.exit(1).
	 */
	public synchronized Engine getBrowserEngine() {
		if (sEngine == null) {
			final Path dir;
			try {
				dir = Files.createTempDirectory("dantecontroller.browsercache.");
			} catch (final IOException e) {
				e.printStackTrace();
				return null;
			}
			getDebugLog().log(Log.INFO, null, "Created browser cache dir: " + dir);
			final File dirFile = dir.toFile();

			IJavaEnvironment javaEnvironment = getJavaEnvironment();
			final Path chromiumDir = getChromiumPath(javaEnvironment);
			getDebugLog().log(Log.INFO, null, "Using chromiumDir: " + chromiumDir);

			// The switches go to Chromium as given. A remote debugging port is added below only
			// when the config supplies one.
			EngineOptions.Builder builder = EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
				.userDataDir(Paths.get(dirFile.getAbsolutePath()))
				.chromiumDir(chromiumDir)
				.addSwitch("--disable-features=NativeNotifications")
				.addSwitch("--disable-features=LocalNetworkAccessChecks")
				.addSwitch("--do-not-de-elevate")
				.addScheme(Scheme.HTTP, BrowserEngine.interceptCallback())
				.enableIncognito()
				.licenseKey("YOUR_JXBROWSER_LICENSE_KEY");

			final Integer pluginDebugPort = getControllerConfig().getPluginRemoteDebugPort();
			if (pluginDebugPort != null)
			{
				builder = builder.remoteDebuggingPort(pluginDebugPort);
			}

			Engine engine = null;
			try
			{
				engine = Engine.newInstance(builder.build());
			}
			catch (final ChromiumBinariesDeliveryException binariesException)
			{
				getDebugLog().log(Log.CRITICAL, null, "Exception initialising JxBrowser: " + binariesException.toString());
				try
				{
					// Delete the chromium binaries and try again
					deleteDirectory(chromiumDir);

					// Retry
					engine = Engine.newInstance(builder.build());
				}
				catch (final Exception retryException)
				{
					retryException.printStackTrace();
					getDebugLog().log(Log.CRITICAL, null, "Failed to initialise JxBrowser: " + retryException.toString());
					mDialogs.showError("Failed to initialize browser engine. Try manually deleting the folder '" + chromiumDir + "'.");
					System.exit(1);
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				getDebugLog().log(Log.CRITICAL, null, "Failed to initialise JxBrowser: " + e.toString());
				mDialogs.showError("Failed to initialize browser engine. Check logs for details.");
				System.exit(1);
			}

			// Reject all cookies.
			engine.network().set(CanSetCookieCallback.class,
				(CanSetCookieCallback) params -> CanSetCookieCallback.Response.cannot());
			engine.network().set(CanGetCookiesCallback.class,
				(CanGetCookiesCallback) params -> CanGetCookiesCallback.Response.cannot());

			// Stored only after the cookie callbacks are set, so no caller receives an engine
			// without them.
			sEngine = engine;

			// At JVM exit the hook closes the engine and retries deleting the temp dir while
			// access is denied, sleeping 100 ms between tries. With maxRetries 20 that is 21
			// attempts and 20 sleeps, about 2 seconds. Any other IOException ends it with a
			// RuntimeException.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					sEngine.close();
					sEngine = null;
					boolean deleted = false;
					try
					{
						final int maxRetries = 20;
						final int retryPeriod = 100;
						int retries = 0;
						// Delete the temporary browser-data dir when the JVM exits.
						while (!deleted && (retries <= maxRetries))
						{
							try
							{
								deleteDirectory(dir);
								getDebugLog().log(Log.INFO, null, "Deleted " + dir.toString()
									+ " with "+ retries + " retries.");
								deleted = true;
							}
							catch (final AccessDeniedException accessDeniedException)
							{
								// Keep trying for up to two seconds
								if (retries == maxRetries)
								{
									break;
								}

								try {
									Thread.sleep(retryPeriod);
								} catch (final InterruptedException sleepException) {
									sleepException.printStackTrace();
								}
							}
							retries++;
						}
						if (!deleted)
						{
							throw new RuntimeException("Waitied " + ((maxRetries * retryPeriod) / 1000)
								+ " seconds and still had access denied when deleting "
								+ dir.toString());
						}
					}
					catch (final IOException deleteException)
					{
						throw new RuntimeException("Failed to delete: " + dir.toString(), deleteException);
					}
				})
			);
		}

		return sEngine;
	}

	/**
	 *  Use dc.chromium.path if it is set and the directory exists.
	 *  Otherwise use the default Chromium directory with
	 *  "dantecontroller.{OS architecture}" appended.
	 * @param javaEnvironment The IJavaEnvironment object, used to get the OS architecture
	 * @return The path to the chromium directory
 	 */
	public static Path getChromiumPath(IJavaEnvironment javaEnvironment)
	{
		final String chromiumPath = System.getProperty(PROP_CHROMIUM_PATH);
		Path chromiumDir = chromiumPath != null ? Paths.get(chromiumPath) : null;

		// A property naming a directory that does not exist is ignored. The default Chromium dir
		// then gets a child named dantecontroller.<os arch>.
		if (chromiumDir == null || !Files.exists(chromiumDir))
		{
			// Put the binaries in a non-temporary place.
			chromiumDir = Environment.defaultChromiumDir();
			chromiumDir = Paths.get(chromiumDir.toString(), "dantecontroller." + javaEnvironment.getOsArch());
		}

		return chromiumDir;
	}

	public void showClockDriftWarning(final Window parent, final String msg)
	{
		mDialogs.showWarning(parent, "Clock Instability Detected", msg);
	}

	public void showRebootWarning(final Window parent, final String msg)
	{
		mDialogs.showWarning(parent, "Reboot required", msg);
	}

	@Override
	public ISwingConfig getSwingConfig()
	{
		return mController.getConfig();
	}

	@Override
	public void showError(final String error)
	{
		// The dialog uses the controller frame as parent only while that frame exists and is
		// visible; otherwise it has no parent.
		final Window controllerFrame = mController.getControllerFrame();
		if (controllerFrame != null && controllerFrame.isVisible())
		{
			mDialogs.showError(controllerFrame, error);
		}
		else
		{
			mDialogs.showError(error);
		}
	}

	public IAnalyticsReporter getAnalyticsReporter()
	{
		return mAnalyticsReporter;
	}

	/**
	 * Stores the choice as the firmware database's data-sharing flag. Disabling also aborts the
	 * reporter; enabling leaves the reporter built in init untouched.
	 */
	public void setAnalyticsEnabled(final boolean selected)
	{
		mDanteUpdaterFirmwareDatabase.setDuhDataSharing(selected);
		if (!selected)
		{
			mAnalyticsReporter.abort();
		}
	}

	public EncryptedStore getEncryptedStore()
	{
		return mEncryptedStore;
	}

	public SapAdvertiser getSapAdvertiser()
	{
		return mController.getSapAdvertiser();
	}

	/**
	 * Null until init loads the bundle; after a language change it returns the new bundle.
	 */
	@Override
	public ResourceBundle getLocalizationBundle()
	{
		return mBundle;
	}
}
