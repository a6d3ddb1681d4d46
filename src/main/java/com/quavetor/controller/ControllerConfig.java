/*
 * Holds the controller's runtime settings. They are filled from command-line arguments and one
 * system property, and read back through getters, several of them implementing ILogicConfig and
 * ISwingConfig. parseArgs splits each "-key=value" argument and passes it, by prefix or exact key,
 * to a setter that parses the text into a boolean, level, port, number or pattern. The toggles and
 * the theme, language, UI scale and beta-program setters change a value, write an action name into
 * the one shared Update object and notify observers with it. An observer on the domain handler
 * switches between managed and ad hoc state, which decides how the GraphQL URI is built; toJson
 * snapshots many of the fields.
 */
package com.quavetor.controller;

import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.gui.app.ISwingConfig;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.SafeEquals;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControllerConfig extends DefaultObservable implements ILogicConfig, ISwingConfig {
    
    /**
     * Codes accepted by setLanguageInternal; any other code, including a missing user.language,
     * falls back to "en". Arrays.asList gives a fixed-size list, so add or remove throws.
     */
    public static final List<String> SUPPORTED_LANGUAGES = Arrays.asList(new String[] {"en", "fr", "de", "es", "pt", "ja", "ko", "zh"});
    /**
     * setThemeInternal replaces any theme outside this list with "light".
     */
    public static final List<String> SUPPORTED_THEMES = Arrays.asList(new String[] {"dark", "light"});
    public static final List<String> SUPPORTED_UISCALES = Arrays.asList(new String[] {"default", "compact"});

    /**
     * Default 3 until setLogLevel runs: "true" maps to 8, "false" to 0, and anything else goes
     * through Log.parseLevel.
     */
    private int mLogLevel = 3;
    private int mAgentLogLevel = 3;
    /**
     * The JNI and conmon server levels stay 0 unless setDebug receives exactly "true" (6) or their
     * own -debug.jni= / -debug.conmon= options set them.
     */
    private int mJniLogLevel = 0;
    private int mConmonServerLogLevel = 0;
    private boolean mShowDanteAes67 = false;
    private boolean mDebugGuiPanes;
    private boolean mStartConmonDebug = false;
    private boolean mStartAdvertDebug = false;
    private boolean mQueryLeds;
    /**
     * Period and count are replaced together by setDeviceStagger; "-device.stagger=10/500" gives
     * count 10 and period 500.
     */
    private long mDeviceStaggerPeriod = 300;
    private int mDeviceStaggerCount = 6;
    private boolean mShowFiltersPane;
    private boolean mShowHidden;
    private boolean mSwapGridViewAxes;
    private boolean mShowPrivateEnc;
    private boolean mShowAvb;
    /**
     * The argument parser appends to both lists and never clears them, and the getters hand out
     * these same live lists.
     */
    private ArrayList<String> mDeviceNameFilters;
    private ArrayList<Pattern> mDeviceRegexFilters;

    /**
     * One instance is reused for every notification, so its type is overwritten before each
     * notifyObservers call.
     */
    private Update mUpdate;
    private int mStartDelay;
    private boolean mShowClockDrift;
    private boolean mShowChannelGroups;
    private boolean mEnableMetering;
    private boolean mStartWithRelativeValues;
    private boolean mReadLegacyPresets;
    private boolean mPolls;
    private boolean mShowMaxAvailableLatency;
    private double mClockDriftThreshold;

    /**
     * Indices into the two-element port arrays: slot 0 holds the local port and slot 1 the global
     * one.
     */
    private static int PORT_INDEX_LOCAL = 0;
    private static int PORT_INDEX_GLOBAL = 1;

    private long mSeed;
    private int mMaxMulticastFlowSlots;

    /**
     * Both arrays are sized 2 in the constructor and hold 0 until a setter stores a port.
     */
    private int[] mCmmClientPorts;
    private int[] mConmonClientPorts;
    private String mBaseResourceDirectory;
    private HostnamePortAddress mDdmAddress;
    private String mDdmUsername;
    private String mDdmPassword;

    private String mPluginPath = null;
    private Integer mPluginsRemoteDebugPort = null;
    private String mPluginMapping;
    /**
     * Read when the object is built; Boolean.parseBoolean yields false when the property is unset,
     * and "-conmon.shared=" can later override it.
     */
    private boolean mEnableSharedConmon = Boolean.parseBoolean(System.getProperty(PROPERTY_SHARED_CONMON));
    private boolean mEnableLocalConmon = true;
    private String mLanguage;
    private String mTheme;
    /**
     * The theme actually in effect after fallback, while mTheme keeps the value exactly as
     * requested, for example "?" or null.
     */
    private String mActualTheme;
    private ResourceBundle mI18nBundle;
    private Locale mLocale;
    private String mUiScale;
    private int mArgoDevicePollInterval = 1;
    private boolean mUseBrowserFeatures = true;
    private boolean mPreloadBrowser = true;

    private static final String PROPERTY_SHARED_CONMON = "dc.config.shared.conmon";

    public final static String ACTION_TOGGLE_FILTERS_PANE = "ToggleFiltersPane";
    public final static String ACTION_TOGGLE_SHOW_HIDDEN = "ToggleShowHidden";
    public final static String ACTION_TOGGLE_SWAP_GRID_VIEW_AXES = "ToggleSwapGridViewAxes";
    public final static String ACTION_TOGGLE_CLOCK_DRIFT = "ToggleClockDrift";
    public final static String ACTION_TOGGLE_CHANNEL_GROUPS = "ToggleChannelGroup";
    public final static String ACTION_TOGGLE_SHOW_PRIVATE_ENCODINGS = "ToggleShowPrivateEncoding";
    public final static String ACTION_BETA_PROGRAM_CHANGED = "BetaProgramChanged";
    private boolean mUseSparkle = true;
    private String mSparkleAppcast = null;
    private boolean mBetaProgramEnabled = false;
    private int mQuicArgoPort = 8029;
    private int mGraphQlPort = 8028;
    private URI mGraphqlURI;
    private String mGraphQlApiKey;
    /**
     * Stays "ADHOC" until the domain observer sees a managed domain, and goes back to it when the
     * active domain is not managed.
     */
    private String mActiveDomainId = "ADHOC";
    private boolean mIsManaged;
    private boolean mUseConmonKeepalives = true;
    /**
     * Consulted only when setThemeInternal receives a null theme, so it must be set before such a
     * call to have any effect.
     */
    private Supplier<String> mAutoThemeFn;
    
    /**
     * Carries the name of the latest change to observers, passed as the notification argument; the
     * enclosing config owns the single instance.
     */
    public class Update implements ILogicConfig.IUpdate {
        private String mType;
        public void set(String type) {
            mType = type;
        }
        @Override
        public String getType() {
            return mType;
        }
    }

    public ControllerConfig() {
        mUpdate = new Update();
        mClockDriftThreshold = 0;
        mShowClockDrift = false;
        mMaxMulticastFlowSlots = 64;
        mShowChannelGroups = false;
        mEnableMetering = true;
        mPolls = true;
        mStartWithRelativeValues = true;
        mReadLegacyPresets = true;
        mDeviceNameFilters = new ArrayList<String>();
        mDeviceRegexFilters = new ArrayList<Pattern>();
        mShowMaxAvailableLatency = false;
        mCmmClientPorts = new int[2];
        mConmonClientPorts = new int[2];
        mBaseResourceDirectory = null;
        mShowHidden = false;
        mSwapGridViewAxes = false;
        mShowPrivateEnc = false;
        mActiveDomainId = "ADHOC";
        mIsManaged = false;
        // "?" is not a supported code, so mLanguage holds "?" while the "en" bundle is loaded.
        // ResourceBundle.getBundle throws MissingResourceException if no such bundle is on the
        // classpath.
        setLanguageInternal("?");
        // "?" is stored as the requested theme and resolves to "light" as the actual theme.
        setThemeInternal("?");
        setGraphQlUri(null);
    }
    
    public int getLogLevel() {
        return mLogLevel;
    }
    
    public boolean isDebugGuiPanes() {
        return mDebugGuiPanes;
    }
    
    public int getJniLogLevel() {
        return mJniLogLevel;
    }
    
    @Override
    public int getConmonServerLogLevel() {
        return mConmonServerLogLevel;
    }
    
    public int getAgentLogLevel() {
        return mAgentLogLevel;
    }
    
    @Override
    public boolean isQueryLeds() {
        return mQueryLeds;
    }
    
    public int getStartDelay() {
        return mStartDelay;
    }
    
    public boolean isShowFiltersPane() {
        return mShowFiltersPane;
    }
    
    public boolean isShowHidden() {
        return mShowHidden;
    }
    
    public boolean isSwapGridViewAxes() {
        return mSwapGridViewAxes;
    }

    public boolean isShowPrivateEnc() {
        return mShowPrivateEnc;
    }
    
    public boolean isShowAvb() {
        return mShowAvb;
    }
    
    public boolean showClockDrift() {
        return mShowClockDrift;
    }
        
    public boolean isMeteringEnabled() {
        return mEnableMetering;
    }

    @Override
    public boolean channelGroupsEnabled() {
        return mShowChannelGroups;
    }
    
    public boolean startWithRelativeValues() {
        return mStartWithRelativeValues;
    }
    
    public boolean canReadLegacyPresets() {
        return mReadLegacyPresets;
    }
    
    @Override
    public boolean isPolls() {
        return mPolls;
    }

    public boolean showMaxAvailableLatency() {
        return mShowMaxAvailableLatency;
    }

    public ArrayList<String> getDeviceNameFilters() {
        return mDeviceNameFilters;
    }
    
    public ArrayList<Pattern> getDeviceRegexFilters() {
        return mDeviceRegexFilters;
    }
    
    public long getSeed() {
        return mSeed;
    }
    
    public int getMaxMulticastFlowSlots() {
        return mMaxMulticastFlowSlots;
    }
    
    /**
     * Maps the flag to a slot: true selects the global index 1 and false the local index 0.
     */
    private static int getPortIndex(boolean global) {
        return global ? PORT_INDEX_GLOBAL : PORT_INDEX_LOCAL;
    }
    
    /**
     * Reads the same array that setCmmClientPort writes, so it returns 0 when that slot was never
     * set.
     */
    public int getCmmServerPort(boolean global) {
        return mCmmClientPorts[getPortIndex(global)];
    }
    
    /**
     * Reads the slot that setConmonClientPort writes; an unset slot reads 0.
     */
    public int getConmonServerPort(boolean global) {
        return mConmonClientPorts[getPortIndex(global)];
    }
    
    public String getBaseResourceDirectory() {
        return mBaseResourceDirectory;
    }
    
    public HostnamePortAddress getDdmAddress() {
        return mDdmAddress;
    }
    
    @Override
    public URI getGraphqlUri() {
        return mGraphqlURI;
    }
    
    /**
     * Null when no DDM address has been set, otherwise the address rendered by its toString.
     */
    public String getDdmAddressString() {
        return (mDdmAddress != null) ? mDdmAddress.toString() : null;
    }
    
    public String getDdmUsername() {
        return mDdmUsername;
    }
    
    public String getDdmPassword() {
        return mDdmPassword;
    }

    /**
     * Applies the "com.quavetor.controller.debug" system property by the same rules as "-debug=";
     * nothing changes when it is unset.
     */
    protected void parseProperties() {
        final String debug = System.getProperty("com.quavetor.controller.debug");
        if (debug != null) {
            setDebug(debug);
        }
    }

    /**
     * Arguments that do not start with "-" are skipped. The prefix branches test the lowercased
     * whole argument but cut the value from the original, so values keep their case, as in
     * "-FILTER.NAME=Stage" adding "Stage". The first branch that matches wins.
     */
    protected void parseArgs(String[] args) {
        for (int i = 0; i < args.length; ++i) {
            final String arg = args[i];
            final String lower = arg.toLowerCase();
            String key = null;
            String value = null;
            if (arg.startsWith("-")) {
                key = arg.substring(1);
                final int equalsIndex = key.indexOf("=");
                // Requiring the index to be above 0 means "-=x" keeps "=x" as the key, and an
                // argument with no "=" leaves value null.
                if (equalsIndex > 0) {
                    value = key.substring(equalsIndex + 1);
                    key = key.substring(0, equalsIndex);
                }
                key = key.toLowerCase();
                // Every dash argument is echoed to stderr, with the value of the ddmpassword key
                // printed as "***".
                System.err.println("key='" + key + "' value='" + (key.equals("ddmpassword") ? "***" : value) + "'");

                // Compared with the whole argument, so "-v=1" does not match; on a match the
                // version is printed and the JVM exits before later arguments are read.
                if (lower.equals("-v")) {
                    System.err.println("Dante Controller version " + IDanteControllerVersion.VERSION.toString(0));
                    System.exit(0);
                } else if (lower.startsWith("-debug=")) {
                    // 7 is the length of "-debug=", so "-debug=true" passes "true"; "-debug.log="
                    // does not reach this branch because "=" must follow "debug" directly.
                    setDebug(arg.substring(7));
                } else if (lower.startsWith("-debug.log=")) {
                    setLogLevel(arg.substring(11));
                } else if (lower.startsWith("-debug.gui=")) {
                    setDebugGuiPanes(arg.substring(11));
                } else if (lower.startsWith("-debug.gui.adverts=")) {
                    setStartAdvertDebug(arg.substring(19));
                } else if (lower.startsWith("-debug.gui.conmon=")) {
                    setStartConmonDebug(arg.substring(18));
                } else if (lower.startsWith("-debug.jni=")) {
                    setJniLogLevel(arg.substring(11));
                } else if (lower.startsWith("-debug.conmon=")) {
                    setConmonServerLogLevel(arg.substring(14));
                } else if (lower.startsWith("-debug.agent=")) {
                    setAgentLogLevel(arg.substring(13));
                } else if (lower.startsWith("-startdelay=")) {
                    setStartDelay(arg.substring(12));
                } else if (lower.startsWith("-device.stagger=")) {
                    final String argument = arg.substring(16);
                    // The value must be two runs of digits around a "/": "4/250" gives count 4 and
                    // period 250, while "4:250" is ignored without a message. A number too large
                    // for its type makes parseInt or parseLong throw NumberFormatException.
                    Pattern pattern = Pattern.compile("^(\\d+)/(\\d+)$");
                    Matcher matcher = pattern.matcher(argument);
                    if (matcher.matches()) {
                        int count = Integer.parseInt(matcher.group(1));
                        long period = Long.parseLong(matcher.group(2));
                        setDeviceStagger(count, period);
                    }
                } else if (lower.startsWith("-showcustom=")) {
                    setShowPrivateEnc(arg.substring(12));
                } else if (lower.startsWith("-dante.aes67=")) {
                    setShowDanteAes67(arg.substring(13));
                } else if (lower.startsWith("-showavb=")) {
                    setShowAvb(arg.substring(9));
                } else if (lower.startsWith("-filter=")) {
                    // The text is quoted, so regex characters are matched literally, and wrapped
                    // in "^.*" and ".*$": "-filter=Amp" matches any name containing "Amp",
                    // case-sensitively.
                    addDeviceRegexFilter(Pattern.compile("^.*" + Pattern.quote(arg.substring(8)) + ".*$"));
                } else if (lower.startsWith("-filter.name=")) {
                    addDeviceNameFilter(arg.substring(13).trim());
                } else if (lower.startsWith("-filter.regex=")) {
                    // The value is compiled as written; an invalid expression throws
                    // PatternSyntaxException out of parseArgs, and the arguments after it are not
                    // parsed.
                    addDeviceRegexFilter(Pattern.compile(arg.substring(14)));
                } else if (lower.startsWith("-filter.file=")) {
                    // Each non-blank line, trimmed, becomes a name filter, and lines starting with
                    // "#" are skipped. A missing or unreadable file prints a stack trace and
                    // parsing goes on with the next argument; filters already added stay.
                    try {
                        final String path = arg.substring(13).trim();
                        final InputStream inputStream = new FileInputStream(path);
                        final BufferedReader reader = new BufferedReader(
                                new InputStreamReader(inputStream));
                        // readLine can still return null at end of stream, which the null check
                        // skips.
                        while (reader.ready()) {
                            final String line = reader.readLine();
                            final String trimmed = (line != null) ? line.trim() : null;
                            if (trimmed != null && !trimmed.isEmpty() && !trimmed.startsWith("#")) {
                                addDeviceNameFilter(trimmed);
                            }
                        }
                        reader.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (lower.startsWith("-showclockdrift=")) {
                    setShowClockDrift(arg.substring(16));
                } else if (lower.startsWith("-showhidden=")) {
                    setShowHidden(arg.substring(12));
                } else if (lower.startsWith("-showfilterpane=")) {
                    setShowFiltersPane(arg.substring(16));
                } else if (lower.startsWith("-clockdriftthreshold=")) {
                    setClockDriftThreshold(arg.substring(21));
                } else if (lower.startsWith("-enablemetering=")) {
                    setEnableMetering(arg.substring(16));
                } else if (lower.startsWith("-showmaxlatency=")) {
                    setShowMaxLatency(arg.substring(16));
                } else if (lower.startsWith("-polls=")) {
                    setPolls(arg.substring(7));
                } else if (lower.startsWith("-plugin.path=")) {
                    final String path = arg.substring(13);
                    setPluginPath(path);
                } else if (lower.startsWith("-plugin.mapping=")) {
                    final String path = arg.substring(16);
                    setPluginMapping(path);
                } else if (lower.startsWith("-conmon.local=")) {
                    // Boolean.parseBoolean gives true only for "true" in any case, so any other
                    // text turns the local conmon off.
                    setLocalConmonEnabled(Boolean.parseBoolean(arg.substring(14)));
                } else if (lower.startsWith("-conmon.shared=")) {
                    setSharedConmonEnabled(Boolean.parseBoolean(arg.substring(15)));
                } else if (key.equals("globalcmmclientport")) {
                    setCmmClientPort(true, value);
                } else if (key.equals("globalconmonclientport")) {
                    setConmonClientPort(true, value);
                } else if (key.equals("localcmmclientport")) {
                    setCmmClientPort(false, value);
                } else if (key.equals("localconmonclientport")) {
                    setConmonClientPort(false, value);
                } else if (key.equals("resourcebase")) {
                    setBaseResourceDirectory(value);
                } else if (key.equals("ddmaddress")) {
                    setDdmAddress(value);
                } else if (key.equals("ddmusername")) {
                    setDdmUsername(value);
                } else if (key.equals("ddmpassword")) {
                    setDdmPassword(value);
                } else if (key.equals("plugin.debug.port")) {
                    setPluginRemoteDebugPort(Integer.parseInt(value));
                } else if (key.equals("config.comms.port")) {
                    setQuicArgoPort(Integer.parseInt(value));
                } else if (key.equals("config.graphql.port")) {
                    setGraphQlPort(Integer.parseInt(value));
                } else if (key.equals("argo.device.poll.interval")) {
                    setArgoDevicePollInterval(Integer.parseInt(value));
                } else if (key.equals("skip.browser.preload")) {
                    // Inverted: "-skip.browser.preload=true" turns preloading off, and any value
                    // other than "true" turns it on.
                    setPreloadingBrowser(!Boolean.parseBoolean(value));
                } else if (key.equals("use.sparkle")) {
                    setUseSparkle(Boolean.parseBoolean(value));
                } else if (key.equals("use.browser.features")) {
                	setUseBrowserFeatures(Boolean.parseBoolean(value));
                } else if (key.equals("conmon.keepalives")) {
                	setUseConmonKeepalives(Boolean.parseBoolean(value));
                }
            }
        }
    }

    private void setUseConmonKeepalives(boolean useConmonKeepalives) {
    	mUseConmonKeepalives = useConmonKeepalives;
    }

	public boolean isUseConmonKeepalives() {
		return mUseConmonKeepalives;
    }

	public void setUseBrowserFeatures(boolean useBrowserFeatures) {
		mUseBrowserFeatures = useBrowserFeatures;
	}
	
	public boolean isUseBrowserFeatures() {
		return mUseBrowserFeatures;
	}
	
	private void setPreloadingBrowser(boolean preloadBrowser) {
		mPreloadBrowser = preloadBrowser;
	}
	
	public boolean isPreloadingBrowser() {
		return mPreloadBrowser;
	}

    private void setPluginPath(final String path) {
        mPluginPath = path;
    }

    public String getPluginPath() {
        return mPluginPath;
    }

    /**
     * "-debug=true" sets the log level to 8, turns GUI panes on and sets the JNI and conmon levels
     * to 6. Only this check is case-sensitive: "TRUE" still gives level 8 and GUI panes on, but
     * JNI and conmon 0. The agent log level is never changed here.
     */
    private void setDebug(final String value) {
        setLogLevel(value);
        setDebugGuiPanes(value);
        mJniLogLevel = value.equals("true") ? 6
                : 0;
        mConmonServerLogLevel = value.equals("true") ? 6
                : 0;
    }

    /**
     * Checks "true" and "false" ignoring case before falling back to Log.parseLevel, so "False"
     * gives 0.
     */
    private void setLogLevel(String value) {
        if (value.equalsIgnoreCase("true")) {
            mLogLevel = 8;
        } else if (value.equalsIgnoreCase("false")) {
            mLogLevel = 0;
        } else {
            mLogLevel = Log.parseLevel(value);
        }
    }
    
    private void setShowDanteAes67(String value) {
        mShowDanteAes67 = Boolean.parseBoolean(value);
    }

    private void setDebugGuiPanes(String value) {
        mDebugGuiPanes = Boolean.parseBoolean(value);
    }
    
    public boolean isStartConmonDebug() {
        return mStartConmonDebug;
    }
    
    public void setStartConmonDebug(String startConmonDebug) {
        mStartConmonDebug = Boolean.parseBoolean(startConmonDebug);
    }
    
    public boolean isStartAdvertDebug() {
        return mStartAdvertDebug;
    }
    
    public void setStartAdvertDebug(String startAdvertDebug) {
        mStartAdvertDebug = Boolean.parseBoolean(startAdvertDebug);
    }

    /**
     * The text-to-number mapping is done by JniEnvironment.logLevelForString; the conmon server
     * level below uses the same mapping.
     */
    private void setJniLogLevel(String value) {
        mJniLogLevel = JniEnvironment.logLevelForString(value);
    }

    private void setConmonServerLogLevel(String value) {
        mConmonServerLogLevel = JniEnvironment.logLevelForString(value);
    }

    private void setAgentLogLevel(String value) {
        mAgentLogLevel = Log.parseLevel(value);
    }
    
    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, which stops parseArgs.
     */
    private void setStartDelay(String value) {
        mStartDelay = Integer.parseInt(value);
    }
    
    private void setShowHidden(String value) {
        mShowHidden = Boolean.parseBoolean(value);
    }
    
    private void setShowPrivateEnc(String value) {
        mShowPrivateEnc = Boolean.parseBoolean(value);
    }
    
    private void setShowFiltersPane(String value) {
        mShowFiltersPane = Boolean.parseBoolean(value);
    }
    
    private void setShowClockDrift(String value) {
        mShowClockDrift = Boolean.parseBoolean(value);
    }

    private void setEnableMetering(String value) {
        mEnableMetering = Boolean.parseBoolean(value);
    }

    private void setShowMaxLatency(String value) {
        mShowMaxAvailableLatency = Boolean.parseBoolean(value);
    }

    private void setPolls(String value) {
        mPolls = Boolean.parseBoolean(value);
    }

    /**
     * Double.parseDouble accepts forms such as "0.5" or "1e-3" and throws NumberFormatException on
     * anything else.
     */
    private void setClockDriftThreshold(String value) {
        mClockDriftThreshold = Double.parseDouble(value);
    }

    /**
     * Sets the local or global CMM client port.
     * @param global - true sets global port, false sets local port
     * @param port - number to set the port to
     */
    public void setCmmClientPort(final boolean global, final String port) {
        // The string is parsed with Integer.parseInt, so text such as "abc" throws
        // NumberFormatException before the slot changes.
        mCmmClientPorts[getPortIndex(global)] = Integer.parseInt(port);
    }

    public void setCmmClientPort(final boolean global, final int port) {
        mCmmClientPorts[getPortIndex(global)] = port;
    }

    /**
     * Sets the local or global Conmon client port.
     * @param global - true sets global port, false sets local port
     * @param port - number to set the port to
     */
    public void setConmonClientPort(final boolean global, final String port) {
        mConmonClientPorts[getPortIndex(global)] = Integer.parseInt(port);
    }

    public void setConmonClientPort(final boolean global, final int port) {
        mConmonClientPorts[getPortIndex(global)] = port;
    }

    public void setBaseResourceDirectory(final String value) {
        mBaseResourceDirectory = value;
    }

    public void setDdmAddress(final String value) {
        // Stores whatever HostnamePortAddress.parse returns; toJson and getDdmAddressString render
        // it with toString.
        mDdmAddress = HostnamePortAddress.parse(value);
    }

    public void setDdmUsername(final String username) {
        mDdmUsername = username;
    }

    public void setDdmPassword(final String password) {
        mDdmPassword = password;
    }
    
    private IDanteDomainHandler mDomainHandler;

	/**
	 * The observer is moved from the old handler to the new one, and null only detaches. Domain
	 * state is not read here, so it updates only when the new handler next notifies.
	 */
	public void setDomainHandler(IDanteDomainHandler handler) {
		if (mDomainHandler != null) {
			mDomainHandler.removeObserver(mDomainHandlerObserver);
		}
		mDomainHandler = handler;
		if (mDomainHandler != null) {
			mDomainHandler.addObserver(mDomainHandlerObserver);
		}
		
	}

	/**
	 * Runs on each notification from the attached handler. It reads mDomainHandler, which is
	 * non-null while attached, and rewrites the managed flag, domain id and GraphQL URI; in the ad
	 * hoc branch the stored API key is kept as it was.
	 */
	private IObserver mDomainHandlerObserver = new IObserver() {

		@Override
		public void update(IObservable observed, Object arg) {
			final DanteDomainUuid activeDomainUUID = mDomainHandler.getActiveUuid();
			if (activeDomainUUID .isManagedDomain()) {
				// Set before setGraphQlUri runs below, because that method picks between the
				// handler's URL and the local address by this flag.
				mIsManaged = true;
				setGraphQlApiKey(mDomainHandler.getGraphQlApiKey());
				// The managed domain id is the UUID's string form lowercased, while the ad hoc id
				// stays uppercase "ADHOC".
				setActiveDomainId(activeDomainUUID.toString().toLowerCase());
			} else {
				mIsManaged = false;
				setActiveDomainId("ADHOC");
			}

			// The GraphQL URI is reset for ad hoc domains as well.
			setGraphQlUri(mDomainHandler.getGraphQlUrl());
		}
	};

    public double getClockDriftThreshold() {
        return mClockDriftThreshold;
    }

    /**
     * Each toggle below follows the same order: flip the flag, stamp the shared Update with its
     * action name, then notify. Observers that keep the Update and read it later may see a newer
     * action name.
     */
    public void toggleShowClockDrift() {
        mShowClockDrift = !mShowClockDrift;
        mUpdate.set(ACTION_TOGGLE_CLOCK_DRIFT);
        notifyObservers(mUpdate);
    }

    public void toggleChannelGroups() {
        mShowChannelGroups = !mShowChannelGroups;
        mUpdate.set(ACTION_TOGGLE_CHANNEL_GROUPS);
        notifyObservers(mUpdate);
    }

    public void toggleShowFiltersPane() {
        mShowFiltersPane = !mShowFiltersPane;
        mUpdate.set(ACTION_TOGGLE_FILTERS_PANE);
        notifyObservers(mUpdate);
    }

    public void toggleShowHidden() {
        mShowHidden = !mShowHidden;
        mUpdate.set(ACTION_TOGGLE_SHOW_HIDDEN);
        notifyObservers(mUpdate);
    }

    public void toggleSwapGridViewAxes() {
        mSwapGridViewAxes = !mSwapGridViewAxes;
        mUpdate.set(ACTION_TOGGLE_SWAP_GRID_VIEW_AXES);
        notifyObservers(mUpdate);
    }

    public void toggleShowPrivateEncoding() {
        mShowPrivateEnc = !mShowPrivateEnc;
        mUpdate.set(ACTION_TOGGLE_SHOW_PRIVATE_ENCODINGS);
        notifyObservers(mUpdate);
    }

    private void setShowAvb(String value) {
        mShowAvb = Boolean.parseBoolean(value);
    }
    
    /**
     * Appends without checking for duplicates, so the same name given twice is stored twice.
     */
    private void addDeviceNameFilter(String value) {
        mDeviceNameFilters.add(value);
    }
    
    private void addDeviceRegexFilter(Pattern value) {
        mDeviceRegexFilters.add(value);
    }

    public boolean isShowDanteAes67() {
        return mShowDanteAes67;
    }

    public long getDeviceStaggerPeriod() {
        return mDeviceStaggerPeriod;
    }

    public int getDeviceStaggerCount() {
        return mDeviceStaggerCount;
    }

    /**
     * Stored as given with no range check; parseArgs only ever passes non-negative numbers,
     * because its pattern allows digits only.
     */
    public void setDeviceStagger(int devices, long periodMs) {
        mDeviceStaggerCount = devices;
        mDeviceStaggerPeriod = periodMs;
    }

    public Integer getPluginRemoteDebugPort() {
        return mPluginsRemoteDebugPort;
    }

    private void setPluginRemoteDebugPort(int pluginsRemoteDebugPort) {
        mPluginsRemoteDebugPort = pluginsRemoteDebugPort;
    }

	public boolean isSharedConmonEnabled() {
		return mEnableSharedConmon;
	}
	
	private void setSharedConmonEnabled(boolean value) {
		mEnableSharedConmon = value;
	}

	public boolean isLocalConmonEnabled() {
		return mEnableLocalConmon;
	}

	private void setLocalConmonEnabled(boolean value) {
		mEnableLocalConmon = value;
	}

    public String getPluginMapping() {
        return mPluginMapping;
    }
    
    private void setPluginMapping(final String path) {
        mPluginMapping = path;
    }

	@Override
	public String getLanguage() {
		return mLanguage;
	}

	@Override
	public String getTheme() {
		return mTheme;
	}

	/**
	 * Notifies observers only when the requested value differs from the stored one. The language
	 * line is printed on every call, and getString throws MissingResourceException if the bundle
	 * lacks the "i18n.language.en" key.
	 */
	@Override
	public void setLanguage(String language) {
		if (!SafeEquals.safeEquals(mLanguage, language)) {
			setLanguageInternal(language);
			mUpdate.set("ChangeLanguage");
			notifyObservers(mUpdate);
		}
		System.out.println("Language is " + mI18nBundle.getString("i18n.language.en"));
	}

	/**
	 * Notifies and prints only when the requested theme differs from the stored one; setting the
	 * same value again does nothing.
	 */
	@Override
	public void setTheme(String theme) {
		if (!SafeEquals.safeEquals(mTheme, theme)) {
			setThemeInternal(theme);
			mUpdate.set("ChangeTheme");
			notifyObservers(mUpdate);
	        System.out.println("Theme is " + ThemeSelector.getSelectedTheme());
		}
	}

	/**
	 * mLanguage keeps the requested value while the bundle uses the resolved one: "it" is stored
	 * as "it" but loads the "en" bundle, and null uses the JVM's user.language when it is
	 * supported.
	 */
	private void setLanguageInternal(String language) {
		mLanguage = language;
		
		String actualLanguage = null;
		if (language != null) {
			actualLanguage = language;		
		} else {
			actualLanguage = System.getProperty("user.language");
		}
		if (!SUPPORTED_LANGUAGES.contains(actualLanguage)) {
			actualLanguage = "en";
		}
		
		// Only supported codes reach this point, so Locale.Builder does not receive an ill-formed
		// language tag.
		mLocale = new Locale.Builder().setLanguage(actualLanguage).build();
		mI18nBundle = ResourceBundle.getBundle("com.quavetor.controller.i18n", mLocale);
		
	}

	/**
	 * Resolves the requested theme into mActualTheme: "dark" stays "dark", "blue" becomes "light",
	 * and null asks the auto-theme supplier, or uses "light" when none is set.
	 */
	private void setThemeInternal(String theme) {
		mTheme = theme;
		String actualTheme = null;
		if (theme != null) {
			actualTheme = theme;
		} else {
			// The supplier's answer is also checked against the supported list below, so an
			// unexpected value still ends as "light".
			actualTheme = mAutoThemeFn != null ? mAutoThemeFn.get() : "light";
		}
		if (!SUPPORTED_THEMES.contains(actualTheme)) {
			actualTheme = "light";
		}
		mActualTheme = actualTheme;
	}
	
	public void setAutoThemeFn(Supplier<String> autoThemeFn) {
		mAutoThemeFn = autoThemeFn;
	}
	
	public String getUiScale() {
		return mUiScale;
	}

	/**
	 * The comparison uses the stored, normalized value: calling it twice with "x" first stores
	 * "default", then the second call compares "default" with "x", finds a difference and notifies
	 * again. Any value other than "compact" becomes "default".
	 */
	public void setUiScale(String uiScale) {
		if (!SafeEquals.safeEquals(mUiScale, uiScale)) {
			mUiScale = uiScale;
			if ("compact".equals(uiScale)) {
				mUiScale = "compact";
			} else {
				mUiScale = "default";
			}
	        // The chosen scale is also published as the JVM system property "dante.ui.scaling"
	        // before observers are notified.
	        System.setProperty("dante.ui.scaling", mUiScale);
			mUpdate.set("changeuiScale");
			notifyObservers(mUpdate);
			System.out.println("UI scale is " + mUiScale); 
		}
	}

	public Locale getLocale() {
		return mLocale;
	}

	@Override
	public ResourceBundle getStringsBundle() {
		return mI18nBundle;
	}

	private void setQuicArgoPort(int port) {
		mQuicArgoPort = port;
	}

	public int quicArgoPort() {
		return mQuicArgoPort;
	}

	private void setGraphQlPort(int port) {
		mGraphQlPort = port;
		setGraphQlUri(null);
	}

	/**
	 * A managed domain must supply the full URI, and null leaves mGraphqlURI unchanged. Otherwise
	 * the argument is ignored and the local address is built from mGraphQlPort.
	 */
	private void setGraphQlUri(String uri) {
		String graphQlUriStr = null;
		if (mIsManaged) {
			graphQlUriStr = uri;
			if (graphQlUriStr == null) {
				System.err.println("GraphQL URI is not provided");
				return;
			}
		} else {
			graphQlUriStr = "http://127.0.0.1:" + mGraphQlPort + "/graphql";
		}
		try {
			mGraphqlURI = new URI(graphQlUriStr);
		} catch (URISyntaxException e) {
			// A malformed managed URI is rethrown as ExceptionInInitializerError, which is an
			// Error, so callers catching Exception do not catch it.
			throw new ExceptionInInitializerError(e);
		}
	}

	private void setGraphQlApiKey(String key) {
		mGraphQlApiKey = key;
	}

	private void setActiveDomainId(String id) {
		mActiveDomainId = id;
	}

	/**
	 * Returns the int port boxed as an Integer, never null.
	 */
	public Integer graphQlPort() {
		return mGraphQlPort;
	}

	private void setArgoDevicePollInterval(int interval) {
		mArgoDevicePollInterval = interval;
	}

	public int argoDevicePollInterval() {
		return mArgoDevicePollInterval;
	}

	@Override
	public boolean isManaged() {
		return mIsManaged;
	}

	@Override
	public String getActiveDomainId() {
		return mActiveDomainId;
	}

	@Override
	public String getGraphQlApiKey() {
		return mGraphQlApiKey;
	}

    public boolean isUseSparkle() {
        return mUseSparkle;
    }

    public void setUseSparkle(boolean useSparkle) {
        mUseSparkle = useSparkle;
    }

    public String getSparkleAppcast() {
        return mSparkleAppcast;
    }

    public void setSparkleAppcast(String sparkleAppcast) {
        mSparkleAppcast = sparkleAppcast;
    }

	public boolean isBetaProgramEnabled() {
		return mBetaProgramEnabled;
	}

	/**
	 * Unlike setLanguage and setTheme, this notifies on every call, even when the value does not
	 * change.
	 */
	public void setBetaProgramEnabled(boolean betaProgramEnabled) {
		mBetaProgramEnabled = betaProgramEnabled;
		mUpdate.set(ACTION_BETA_PROGRAM_CHANGED);
		notifyObservers(mUpdate);
	}

	public String getActualTheme() {
		return mActualTheme;
	}
	
	/**
	 * Scalars are always written. The nullable strings, the optional debug port and appcast, and
	 * empty filter lists are left out rather than written as null, and the DDM password, GraphQL
	 * API key, seed and locale are never written.
	 */
	public JsonObject toJson() {
		final JsonObject obj = new JsonObject();
		obj.put("logLevel", JsonUtil.toJson(mLogLevel));
		obj.put("agentLogLevel", JsonUtil.toJson(mAgentLogLevel));
		obj.put("jniLogLevel", JsonUtil.toJson(mJniLogLevel));
		obj.put("conmonServerLogLevel", JsonUtil.toJson(mConmonServerLogLevel));
		obj.put("showDanteAes67", JsonUtil.toJson(mShowDanteAes67));
		obj.put("debugGuiPanes", JsonUtil.toJson(mDebugGuiPanes));
		obj.put("startConmonDebug", JsonUtil.toJson(mStartConmonDebug));
		obj.put("startAdvertDebug", JsonUtil.toJson(mStartAdvertDebug));
		obj.put("queryLeds", JsonUtil.toJson(mQueryLeds));
		obj.put("showFiltersPane", JsonUtil.toJson(mShowFiltersPane));
		obj.put("showHidden", JsonUtil.toJson(mShowHidden));
		obj.put("swapGridViewAxes", JsonUtil.toJson(mSwapGridViewAxes));
		obj.put("showPrivateEnc", JsonUtil.toJson(mShowPrivateEnc));
		obj.put("showAvb", JsonUtil.toJson(mShowAvb));
		obj.put("showClockDrift", JsonUtil.toJson(mShowClockDrift));
		obj.put("enableMetering", JsonUtil.toJson(mEnableMetering));
		obj.put("showChannelGroups", JsonUtil.toJson(mShowChannelGroups));
		obj.put("startWithRelativeValues", JsonUtil.toJson(mStartWithRelativeValues));
		obj.put("readLegacyPresets", JsonUtil.toJson(mReadLegacyPresets));
		obj.put("polls", JsonUtil.toJson(mPolls));
		obj.put("showMaxAvailableLatency", JsonUtil.toJson(mShowMaxAvailableLatency));
		obj.put("startDelay", JsonUtil.toJson(mStartDelay));
		obj.put("maxMulticastFlowSlots", JsonUtil.toJson(mMaxMulticastFlowSlots));
		obj.put("clockDriftThreshold", JsonUtil.toJson(mClockDriftThreshold));
		obj.put("deviceStaggerPeriod", JsonUtil.toJson(mDeviceStaggerPeriod));
		obj.put("deviceStaggerCount", JsonUtil.toJson(mDeviceStaggerCount));
		obj.put("quicArgoPort", JsonUtil.toJson(mQuicArgoPort));
		obj.put("graphQlPort", JsonUtil.toJson(mGraphQlPort));
		obj.put("argoDevicePollInterval", JsonUtil.toJson(mArgoDevicePollInterval));
		
		// Add arrays
		if (mCmmClientPorts != null) {
			// Port arrays are written in slot order, so the JSON array reads [local, global].
			final JsonArray cmmPortsArray = new JsonArray();
			for (int port : mCmmClientPorts) {
				cmmPortsArray.add(JsonUtil.toJson(port));
			}
			obj.put("cmmClientPorts", cmmPortsArray);
		}
		
		if (mConmonClientPorts != null) {
			final JsonArray conmonPortsArray = new JsonArray();
			for (int port : mConmonClientPorts) {
				conmonPortsArray.add(JsonUtil.toJson(port));
			}
			obj.put("conmonClientPorts", conmonPortsArray);
		}
		
		// Add string fields (with null checks)
		if (mBaseResourceDirectory != null) {
			obj.put("baseResourceDirectory", JsonUtil.toJson(mBaseResourceDirectory));
		}
		if (mPluginPath != null) {
			obj.put("pluginPath", JsonUtil.toJson(mPluginPath));
		}
		if (mPluginMapping != null) {
			obj.put("pluginMapping", JsonUtil.toJson(mPluginMapping));
		}
		if (mLanguage != null) {
			obj.put("language", JsonUtil.toJson(mLanguage));
		}
		if (mTheme != null) {
			obj.put("theme", JsonUtil.toJson(mTheme));
		}
		if (mActualTheme != null) {
			obj.put("actualTheme", JsonUtil.toJson(mActualTheme));
		}
		if (mUiScale != null) {
			obj.put("uiScale", JsonUtil.toJson(mUiScale));
		}
		if (mDdmAddress != null) {
			// Rendered with the same toString that getDdmAddressString uses.
			obj.put("ddmAddress", JsonUtil.toJson(mDdmAddress.toString()));
		}
		if (mDdmUsername != null) {
			obj.put("ddmUsername", JsonUtil.toJson(mDdmUsername));
		}
		if (mGraphqlURI != null) {
			obj.put("graphqlUri", JsonUtil.toJson(mGraphqlURI.toString()));
		}
		if (mActiveDomainId != null) {
			obj.put("activeDomainId", JsonUtil.toJson(mActiveDomainId));
		}
		
		// Add boolean flags
		obj.put("enableSharedConmon", JsonUtil.toJson(mEnableSharedConmon));
		obj.put("enableLocalConmon", JsonUtil.toJson(mEnableLocalConmon));
		obj.put("useSparkle", JsonUtil.toJson(mUseSparkle));
		obj.put("useBrowserFeatures", JsonUtil.toJson(mUseBrowserFeatures));
		obj.put("preloadBrowser", JsonUtil.toJson(mPreloadBrowser));
		obj.put("useConmonKeepalives", JsonUtil.toJson(mUseConmonKeepalives));
		obj.put("isManaged", JsonUtil.toJson(mIsManaged));
		
		if (mPluginsRemoteDebugPort != null) {
			// Unboxed with intValue, which the null check above makes possible.
			obj.put("pluginsRemoteDebugPort", JsonUtil.toJson(mPluginsRemoteDebugPort.intValue()));
		}
		if (mSparkleAppcast != null) {
			obj.put("sparkleAppcast", JsonUtil.toJson(mSparkleAppcast));
		}
		
		// Add ArrayList fields
		if (mDeviceNameFilters != null && !mDeviceNameFilters.isEmpty()) {
			final JsonArray filtersArray = new JsonArray();
			for (String filter : mDeviceNameFilters) {
				filtersArray.add(JsonUtil.toJson(filter));
			}
			obj.put("deviceNameFilters", filtersArray);
		}
		if (mDeviceRegexFilters != null && !mDeviceRegexFilters.isEmpty()) {
			final JsonArray regexArray = new JsonArray();
			for (Pattern pattern : mDeviceRegexFilters) {
				// Only each pattern's source text is written; for "-filter=" entries that is the
				// wrapped, quoted form, not the text the user typed.
				regexArray.add(JsonUtil.toJson(pattern.pattern()));
			}
			obj.put("deviceRegexFilters", regexArray);
		}
		
		return obj;
	}
}
