/*
 * Builds and owns the controller's discovery and communication objects: a conmon server, CMM
 * clients, per-component device discoverers and async comms, and a chain of device collections
 * that wrap one another down to the filtered views the rest of the controller reads. All wiring
 * happens once in the constructor, and the order there matters because later collections read
 * fields set earlier. start() marks the model running, after which setNetworks() attaches or
 * detaches the network set on every discoverer and collection, and stop() detaches it again. A
 * parallel legacy-interop chain, with its own ad hoc discoverers, comms and device factory, feeds
 * the same aggregate collection but only gets networks while setLegacyInteropRunning(true) is in
 * effect. A component number is an index shared by FEATURE_CONFIG, the discoverer arrays and the
 * comms arrays: the constructor puts the router, conmon, safe-mode and upgrade-mode discoverers at
 * indices 0 to 3.
 */
package com.quavetor.controller;

import com.quavetor.aes67.AbstractRtpFlows;
import com.quavetor.aes67.DefaultRtpFlowFactory;
import com.quavetor.aes67.DefaultRtpFlows;
import com.quavetor.aes67.DiscoveredRtpFlows;
import com.quavetor.aes67.IRtpFlowDiscoverer;
import com.quavetor.aes67.IRtpFlowFactory;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.DefaultCmmClients;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.conmon.DefaultPullupSubdomainScheme;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.MillauLockableDevices;
import com.quavetor.conmon.PullupSubdomainSchemeFilteredDevices;
import com.quavetor.conmon.SubdomainNameFilteredDevices;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.AggregateDiscoveredDevices;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.DeviceNameListFilter;
import com.quavetor.dante.DeviceNameRegexFilter;
import com.quavetor.dante.DiscoveredDevices;
import com.quavetor.dante.FeatureFilteredDevices;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.LegacyFilteredDevices;
import com.quavetor.dante.Networks;
import com.quavetor.dante.filters.DiscoveredNameFilter;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dapi.DapiConmonDiscoverer;
import com.quavetor.dapi.DapiConmonServer;
import com.quavetor.dapi.DapiDeviceFactory;
import com.quavetor.dapi.DapiDomainHandler;
import com.quavetor.dapi.DapiFactory;
import com.quavetor.dapi.DapiRouterDiscoverer;
import com.quavetor.dapi.DapiRtpFlowDiscoverer;
import com.quavetor.dapi.DapiSafeModeDiscoverer;
import com.quavetor.dapi.DapiUpgradeModeDiscoverer;
import com.quavetor.exception.QuavetorException;
import com.quavetor.filter.CompoundFilter;
import com.quavetor.filter.IFilter;
import com.quavetor.graphql.GraphQlModel;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.hash.Blake2b;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.router.DefaultLatencyScheme;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRoutingComms;
import com.quavetor.util.INotificationHandler;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Passes itself to both conmon clients as their notification handler, so conmon errors arrive in
 * onError below.
 */
public class LogicModel implements ILogicModel, IDanteConstants, INotificationHandler {
    /**
     * Per-component switches: mDiscover decides whether a discoverer is built, mComms whether
     * async comms are built, and a nonzero mMaxRequests is pushed to those comms with
     * setMaxRequests.
     */
    public static class FeatureConfig {
        public final boolean mDiscover;
        public final boolean mComms;
        public final int mMaxRequests;

        public FeatureConfig(final boolean discover, final boolean comms, final int maxRequests)
        {
            this.mDiscover = discover;
            this.mComms = comms;
            this.mMaxRequests = maxRequests;
        }
    }

    /**
     * Indexed by component number; all four components get discoverers, but only components 0 and
     * 1 get async comms, each capped at 128 requests, so the comms arrays hold null at indices 2
     * and 3.
     */
    public static final FeatureConfig FEATURE_CONFIG[] = {
            new FeatureConfig(true, true, 128),
            new FeatureConfig(true, true, 128),
            new FeatureConfig(true, false, 0),
            new FeatureConfig(true, false, 0)
    };

    private DapiFactory mDapiFactory;
    private IConmonServer mConmonServer;
    private ICmmClients mCmmClients;
    /**
     * Index 0 holds the routing comms and index 1 the conmon client; the getters cast these two
     * entries to their specific interfaces.
     */
    private IAsyncComms mAsyncComms[];
    private IAsyncClient mLockClient;
    private DapiDeviceFactory mDeviceFactory;
    private IDanteDomainHandler mDomainHandler;
    private IDeviceDiscoverer[] mDeviceDiscoverers;
    private IRtpFlowDiscoverer mRtpFlowDiscoverer;
    private DiscoveredDevices mDiscoveredDevices;
    private FeatureFilteredDevices mActiveDevices;
    /**
     * Outermost device view: the active devices, wrapped by a name filter when the config lists
     * device filters; the subdomain, pullup and lockable views all read from it.
     */
    private IDevices mUnfilteredDevices;
    private AbstractRtpFlows mRtpFlows;
    private DiscoveredRtpFlows mDiscoveredRtpFlows;
    private IRtpFlowFactory mRtpFlowFactory;
    private PullupSubdomainSchemeFilteredDevices mPullupSubdomainSchemeFilteredDevices;
    private SubdomainNameFilteredDevices mSubdomainNameFilteredDevices;
    private MultiPtp mMultiPtp;
    private MillauLockableDevices mMillauLockableDevices;
    private ILatencyScheme mLatencyScheme;
    private IChannelGroupScheme mChannelGroupScheme;
    private IPullupSubdomainScheme mPullupSubdomainScheme;
    private IDeviceDiscoverer[] mLegacyInteropDeviceDiscoverers;
    private IAsyncComms mLegacyInteropAsyncComms[];
    private DapiDeviceFactory mLegacyInteropDeviceFactory;
    private DiscoveredDevices mLegacyInteropDiscoveredDevices;
    private LegacyFilteredDevices mLegacyInteropFilteredDevices;
    private DapiConmonDiscoverer mLegacyBrowseDiscoverers;
    private AggregateDiscoveredDevices mAggregateDiscoveredDevices;
    private Networks mNetworks;
    /**
     * Set by start() and cleared by stop(); the assertions on it only run when the JVM has
     * assertions enabled.
     */
    private boolean mRunning;
    /**
     * Starts false, so the legacy discoverers get no networks until setLegacyInteropRunning(true)
     * is called.
     */
    private boolean mLegacyInteropRunning = false;
    private ResourceBundle mBundle;
    private IGraphQlModel mGraphQlModel;
    private int mQuicArgoPort;
    private boolean mUseConmonKeepalives = true;

    /**
     * The wiring order matters: mBundle and mUseConmonKeepalives must be read before createComms()
     * and initLegacyInterop() pass them on, and the comms must exist before the device factory
     * casts entries 0 and 1.
     */
    public LogicModel(final ControllerApplication app) throws QuavetorException {
        // The conmon server is created and initialised first because the CMM and conmon client
        // ports below are read from it.
        this.mConmonServer = new DapiConmonServer(app.getJniEnvironment());
        this.mConmonServer.initialise(app.getConfig().getConmonServerLogLevel(),
                app.getConmonServerLogFilename());
        this.mBundle = app.getControllerConfig().getStringsBundle();
        mUseConmonKeepalives = app.getControllerConfig().isUseConmonKeepalives();

        int cmmClientPort = this.mConmonServer.getCmmClientPort();
        int conmonClientPort = this.mConmonServer.getConmonClientPort();
        // The ports the server chose are written back into the controller config and logged, so
        // other parts of the application can read them from there.
        app.getControllerConfig().setCmmClientPort(false, cmmClientPort);
        app.getControllerConfig().setConmonClientPort(false, conmonClientPort);
        app.getDebugLog().log(Log.NOTICE, null, "Local CMM/Conmon ports: "+cmmClientPort+"/"+conmonClientPort);

        mDomainHandler = DapiDomainHandler.get(app);

        this.mChannelGroupScheme = new ControllerGroupScheme(0);

        // Entries stay null for any component whose mDiscover flag is false; every loop over this
        // array checks for null.
        this.mDeviceDiscoverers = new IDeviceDiscoverer[4];
        if (FEATURE_CONFIG[0].mDiscover) {
            this.mDeviceDiscoverers[0] = new DapiRouterDiscoverer(app);
        }
        if (FEATURE_CONFIG[1].mDiscover) {
            this.mDeviceDiscoverers[1] = new DapiConmonDiscoverer(app);
        }
        if (FEATURE_CONFIG[2].mDiscover) {
            this.mDeviceDiscoverers[2] = new DapiSafeModeDiscoverer(app);
        }
        if (FEATURE_CONFIG[3].mDiscover) {
            this.mDeviceDiscoverers[3] = new DapiUpgradeModeDiscoverer(app);
        }

        this.mRtpFlowDiscoverer = new DapiRtpFlowDiscoverer(app);

        // Events from the factory are posted to the Swing event thread with invokeLater instead of
        // being handled on the thread that raises them.
        this.mDapiFactory = new DapiFactory(app, this.getChannelGroupScheme(), null,
                event -> SwingUtilities.invokeLater(event));

        // Up to two CMM clients are added: a local one and a shared one, each built only when its
        // config switch is on, with the server port taken from the config.
        this.mCmmClients = new DefaultCmmClients();
        if (app.getControllerConfig().isLocalConmonEnabled()) {
            ICmmClient localClient = this.mDapiFactory.createCmmClient("Controller",
                    app.getControllerConfig().getCmmServerPort(false));
            ((DefaultCmmClients) this.mCmmClients).addClient(false, localClient);
        }

        if (app.getControllerConfig().isSharedConmonEnabled()) {
            ICmmClient globalClient = this.mDapiFactory.createCmmClient("Controller",
                    app.getControllerConfig().getCmmServerPort(true));
            ((DefaultCmmClients) this.mCmmClients).addClient(true, globalClient);
        }

        // With neither client enabled, an error dialog is shown and the JVM exits with status 1,
        // so the rest of the model can rely on at least one CMM client.
        if (this.mCmmClients.numEntries() == 0) {
            JOptionPane.showMessageDialog(null, "Must have at least one of local or shared conmon enabled.", "Invalid configuration", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        this.mAsyncComms = this.createComms();
        this.mLockClient = this.mDapiFactory.createMillauLockClient("LockClient");
        // Devices built by this factory talk through the routing comms at index 0 and the conmon
        // client at index 1.
        this.mDeviceFactory = new DapiDeviceFactory(
                app.getDebugLog(),
                this.mDapiFactory,
                (IRoutingComms) this.mAsyncComms[0],
                this.mDapiFactory,
                (IConmonClient) this.mAsyncComms[1],
                this.getChannelGroupScheme());

        this.mDiscoveredDevices = new DiscoveredDevices(app.getDebugLog(), this.mDeviceFactory);
        this.mDiscoveredDevices.setDiscoverers(this.mDeviceDiscoverers);

        ArrayList<IDevices> aggregateDevicesList = new ArrayList<>();

        // Has to run before the aggregate list is filled, because it creates
        // mLegacyInteropFilteredDevices; otherwise a null would be added as the second source.
        this.initLegacyInterop(app);

        aggregateDevicesList.add(this.mDiscoveredDevices);
        aggregateDevicesList.add(this.mLegacyInteropFilteredDevices);

        // Merges the normal discovered devices and the legacy-interop filtered devices into one
        // collection, which the active-device filter then narrows.
        mAggregateDiscoveredDevices = new AggregateDiscoveredDevices(app.getDebugLog());
        mAggregateDiscoveredDevices.setDevices(aggregateDevicesList);

        this.setLegacyInteropRunning(false);

        this.mRtpFlowFactory = new DefaultRtpFlowFactory();
        this.mRtpFlows = new DefaultRtpFlows();

        // RTP flows found by the single flow discoverer are built by mRtpFlowFactory and stored in
        // mRtpFlows, which getRtpFlows() returns.
        this.mDiscoveredRtpFlows = new DiscoveredRtpFlows(app.getDebugLog(), this.mRtpFlows,
                this.mRtpFlowFactory);
        this.mDiscoveredRtpFlows.setDiscoverers(this.mRtpFlowDiscoverer);

        // Only want routing, safemode and upgradeMode devices
        this.mActiveDevices = new FeatureFilteredDevices(new int[]{0, 2, 3});
        this.mActiveDevices.setDevices(mAggregateDiscoveredDevices);
        // Until the name filters below are applied, the unfiltered view is the active-device view
        // itself.
        this.mUnfilteredDevices = this.mActiveDevices;

        List<String> deviceFilterNameList = app.getControllerConfig().getDeviceNameFilters();
        List<Pattern> deviceFilterRegexList = app.getControllerConfig().getDeviceRegexFilters();

        // Holds one list filter for all configured names, if any, plus one regex filter for each
        // configured pattern; for example two names and three patterns give four filters.
        LinkedList<IFilter> filters = new LinkedList<IFilter>();

        if(deviceFilterNameList != null && deviceFilterNameList.size() > 0) {
            filters.add(new DeviceNameListFilter(deviceFilterNameList));
        }
        if (deviceFilterRegexList != null && deviceFilterRegexList.size()>0) {
            for(Pattern filter: deviceFilterRegexList) {
                filters.add(new DeviceNameRegexFilter(filter));
            }
        }
        // The combined filter is applied in two places: on mDiscoveredDevices, and as a
        // LegacyFilteredDevices wrapper that replaces mUnfilteredDevices, so every view built
        // after this point sees only matching devices.
        if (filters != null && filters.size() > 0) {
            IFilter filter = new CompoundFilter(1, filters);
            this.mDiscoveredDevices.setFilter(filter);
            LegacyFilteredDevices legacyFilteredDevices = new LegacyFilteredDevices(filter);
            legacyFilteredDevices.setDevices(this.mUnfilteredDevices);
            this.mUnfilteredDevices = legacyFilteredDevices;
        }

        this.mLatencyScheme = new DefaultLatencyScheme(app.getControllerConfig().showMaxAvailableLatency(), mDomainHandler);
        this.mPullupSubdomainScheme = new DefaultPullupSubdomainScheme();

        this.mSubdomainNameFilteredDevices = new SubdomainNameFilteredDevices();
        // These views read getUnfilteredDevices(), so they have to be built after the filter block
        // has possibly replaced that field.
        this.mSubdomainNameFilteredDevices.setDevices(this.getUnfilteredDevices());

        this.mPullupSubdomainSchemeFilteredDevices = new PullupSubdomainSchemeFilteredDevices(this.mPullupSubdomainScheme, this.mDomainHandler);
        this.mPullupSubdomainSchemeFilteredDevices.setDevices(this.getUnfilteredDevices());

        this.mMultiPtp = new MultiPtp();
        // PTP data is drawn from the subdomain-name filtered view, not directly from the
        // unfiltered devices.
        this.mMultiPtp.setMultiDevices(this.mSubdomainNameFilteredDevices);

        this.mMillauLockableDevices = new MillauLockableDevices();
        this.mMillauLockableDevices.setDevices(this.getUnfilteredDevices());

        this.mGraphQlModel = new GraphQlModel();
        this.mQuicArgoPort = app.getControllerConfig().quicArgoPort();
    }

    /**
     * Builds the normal (non-legacy) comms array, one slot per FEATURE_CONFIG entry; the legacy
     * chain builds its own array the same way in initLegacyInterop().
     */
    private IAsyncComms[] createComms() throws QuavetorException {
        IAsyncComms[] asyncComms = new IAsyncComms[FEATURE_CONFIG.length];
        if (FEATURE_CONFIG[0].mComms) {
            asyncComms[0] = this.mDapiFactory.createRoutingComms(false);
        }
        if (FEATURE_CONFIG[1].mComms) {
            asyncComms[1] = this.mDapiFactory.createConmonClient("Controller", false,
                    mUseConmonKeepalives, this, mBundle);
        }

        // The mComms check guards against the null slots: components 2 and 3 have no comms, so
        // only slots 0 and 1 get setMaxRequests(128).
        for (int component=0; component<4; ++component) {
            if (FEATURE_CONFIG[component].mComms && FEATURE_CONFIG[component].mMaxRequests != 0) {
                asyncComms[component].setMaxRequests(FEATURE_CONFIG[component].mMaxRequests);
            }
        }

        return asyncComms;
    }

    /**
     * Called by the conmon clients this model registered itself with; shows the message in an OK
     * dialog titled with the application name from the strings bundle.
     */
    @Override
    public void onError(String msg) {
        LabelDialog.showOk(ResourceBundleUtils.getString(mBundle, "application.name"), null, msg, null);
    }

    public void setRouterController(IRouterController controller) {
        this.mDapiFactory.setRouterController(controller);
    }

    /**
     * Passes the domain name to every non-null normal discoverer; the legacy-interop discoverers
     * are not given it. Intended to be called before start().
     */
    public void setDiscoveryFilter(String domainName) {
        assert(!this.mRunning);

        for (int i=0; i<4; ++i) {
            if (this.mDeviceDiscoverers[i] != null) {
                this.mDeviceDiscoverers[i].setFilter(domainName);
            }
        }
    }

    public void start() {
        assert(!this.mRunning);

        this.mRunning = true;
    }

    @Override
    public IConmonServer getConmonServer() {
        return this.mConmonServer;
    }

    /**
     * Selects the shared client when global is requested and one exists; a switch to the local
     * client only happens when both clients exist, and in every other case the selection is left
     * unchanged.
     */
    @Override
    public void setCmmScope(boolean global) {
        ICmmClient sharedClient = this.mCmmClients.getGlobalClient();
        ICmmClient localClient = this.mCmmClients.getLocalClient();

        if (global && sharedClient != null) {
            ((DefaultCmmClients) this.mCmmClients).setSelected(sharedClient);
        } else if (!global && sharedClient != null && localClient != null) {
            ((DefaultCmmClients) this.mCmmClients).setSelected(localClient);
        }
    }

    /**
     * Applies or clears networks on the legacy ad hoc discoverers and the legacy browse
     * discoverer, but not on mLegacyInteropDiscoveredDevices, which callers update themselves;
     * each discoverer's exception is swallowed so one failure does not stop the rest.
     */
    private void setNetworkLegacyInteropDeviceDiscoverers(Networks networks) {
        if (this.mLegacyInteropDeviceDiscoverers != null) {
            for (int i=0; i<this.mLegacyInteropDeviceDiscoverers.length; ++i) {
                if (this.mLegacyInteropDeviceDiscoverers[i] != null) {
                    try {
                        this.mLegacyInteropDeviceDiscoverers[i].setNetworks(networks);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }

        if (this.mLegacyBrowseDiscoverers != null) {
            try {
                this.mLegacyBrowseDiscoverers.setNetworks(networks);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Works as detach then attach: any previous network set is first cleared from the collections
     * and discoverers, then the new one is applied. Calls with an equal network set, or with null
     * when nothing is attached, return early with no effect.
     */
    @Override
    public void setNetworks(Networks networks) {
        assert(this.mRunning);

        if (this.mNetworks != null) {
            if (networks != null && this.mNetworks.equals(networks)) {
                return;
            }

            // During teardown each collection is detached before its discoverers, and during setup
            // the discoverers get networks before the collections do.
            this.mDiscoveredDevices.setNetworks(null);

            for (int i=0; i<this.mDeviceDiscoverers.length; ++i) {
                if (this.mDeviceDiscoverers[i] != null) {
                    try {
                        this.mDeviceDiscoverers[i].setNetworks(null);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }

            // The legacy chain is only touched while it is running; setLegacyInteropRunning()
            // handles it when the flag changes later.
            if (this.mLegacyInteropRunning) {
                this.mLegacyInteropDiscoveredDevices.setNetworks(null);
                this.setNetworkLegacyInteropDeviceDiscoverers(null);
            }

            try {
                this.mDiscoveredRtpFlows.setNetworks(null);

                if (this.mRtpFlowDiscoverer != null) {
                    try {
                        this.mRtpFlowDiscoverer.setNetworks(null);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        } else if (networks == null) {
            return;
        }

        // Reached with null only when a previous set was attached, which is how stop() clears
        // everything; the attach block below is then skipped.
        this.mNetworks = networks;

        if (this.mNetworks != null) {

            for (int i=0; i<this.mDeviceDiscoverers.length; ++i) {
                if (this.mDeviceDiscoverers[i] != null) {
                    try {
                        this.mDeviceDiscoverers[i].setNetworks(this.mNetworks);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }

            if (this.mLegacyInteropRunning) {
                this.setNetworkLegacyInteropDeviceDiscoverers(this.mNetworks);
            }

            try {
                // The RTP flow discoverer gets networks only when network 0 has a positive
                // interface index; otherwise it is given null, while mDiscoveredRtpFlows still
                // gets the full set.
                if (this.mNetworks.interfaceIndexForNetwork(0) > 0) {
                    this.mRtpFlowDiscoverer.setNetworks(this.mNetworks);
                } else {
                    this.mRtpFlowDiscoverer.setNetworks(null);
                }
            } catch (Exception e) {
                // Ignore
            }

            this.mDiscoveredRtpFlows.setNetworks(this.mNetworks);
            this.mDiscoveredDevices.setNetworks(this.mNetworks);

            if (this.mLegacyInteropRunning) {
                this.mLegacyInteropDiscoveredDevices.setNetworks(this.mNetworks);
            }
        }
    }

    /**
     * The runtime check repeats the assertion, so that with assertions disabled a stop while not
     * running does nothing; any exception from detaching is swallowed so that mRunning is still
     * cleared.
     */
    public void stop() {
        assert(this.mRunning);

        if (this.mRunning) {
            try {
                this.setNetworks(null);
            } catch (Exception e) {
                // Ignore
            }

            this.mRunning = false;
        }
    }

    @Override
    public IDanteDomainHandler getDomainHandler() {
        return this.mDomainHandler;
    }

    @Override
    public IDevices getUnfilteredDevices() {
        return this.mUnfilteredDevices;
    }

    @Override
    public AggregateDiscoveredDevices getDiscoveredDevices() {
        return this.mAggregateDiscoveredDevices;
    }

    /**
     * Returns null for a component whose discoverer was not built; a component outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    public IDiscoverer getDiscoverer(int component) {
        return this.mDeviceDiscoverers[component];
    }

    @Override
    public IDeviceDiscoverer[] getDeviceDiscoverers() {
        return this.mDeviceDiscoverers;
    }

    @Override
    public IRtpFlows getRtpFlows() {
        return this.mRtpFlows;
    }

    @Override
    public ICmmClients getCmmClients() {
        return this.mCmmClients;
    }

    @Override
    public IConmonClient getConmonClient() {
        // The cast depends on createComms() placing the conmon client at index 1.
        return (IConmonClient) this.mAsyncComms[1];
    }

    @Override
    public IAsyncComms[] getAsyncComms() {
        return this.mAsyncComms;
    }

    @Override
    public IAsyncComms getAsyncComms(int component) {
        return this.mAsyncComms[component];
    }

    public ILatencyScheme getLatencyScheme() {
        return this.mLatencyScheme;
    }

    public IChannelGroupScheme getChannelGroupScheme() {
        return this.mChannelGroupScheme;
    }

    @Override
    public IPullupSubdomainScheme getPullupSubdomainScheme() {
        return this.mPullupSubdomainScheme;
    }

    public SubdomainNameFilteredDevices getSubdomainNameFilteredDevices() {
        return this.mSubdomainNameFilteredDevices;
    }

    @Override
    public PullupSubdomainSchemeFilteredDevices getPullupSubdomainSchemeFilteredDevices() {
        return this.mPullupSubdomainSchemeFilteredDevices;
    }

    @Override
    public MultiPtp getMultiPtp() {
        return this.mMultiPtp;
    }

    @Override
    public MillauLockableDevices getMillauLockableDevices() {
        return this.mMillauLockableDevices;
    }

    @Override
    public Networks getNetworks() {
        return this.mNetworks;
    }

    /**
     * The cast assumes the factory's Millau lock client also implements IMillauLockClient;
     * otherwise it throws ClassCastException.
     */
    public IMillauLockClient getMillauLockClient() {
        return (IMillauLockClient) this.mLockClient;
    }

    /**
     * Mirrors the constructor's normal chain with ad hoc-domain discoverers for components 0 and
     * 1, comms created with the flag set to true, and a separate device factory. Safe-mode and
     * upgrade-mode slots are left null.
     */
    private void initLegacyInterop(ControllerApplication app) throws QuavetorException {
        this.mLegacyInteropDeviceDiscoverers = new IDeviceDiscoverer[4];
        if (FEATURE_CONFIG[0].mDiscover) {
            DapiRouterDiscoverer routerDiscoverer = new DapiRouterDiscoverer(app);
            routerDiscoverer.setAdhocDomain();
            this.mLegacyInteropDeviceDiscoverers[0] = routerDiscoverer;
        }
        if (FEATURE_CONFIG[1].mDiscover) {
            DapiConmonDiscoverer conmonDiscoverer = new DapiConmonDiscoverer(app);
            conmonDiscoverer.setAdhocDomain();
            this.mLegacyInteropDeviceDiscoverers[1] = conmonDiscoverer;
        }
        if (FEATURE_CONFIG[2].mDiscover) {
            this.mLegacyInteropDeviceDiscoverers[2] = null;
        }
        if (FEATURE_CONFIG[3].mDiscover) {
            this.mLegacyInteropDeviceDiscoverers[3] = null;
        }

        // A separate discoverer in legacy browse mode; it is not in the legacy discoverer array,
        // and only feeds the name filter that decides which legacy devices pass.
        this.mLegacyBrowseDiscoverers = new DapiConmonDiscoverer(app);
        this.mLegacyBrowseDiscoverers.setLegacyBrowse(true);

        this.mLegacyInteropAsyncComms = new IAsyncComms[FEATURE_CONFIG.length];
        if (FEATURE_CONFIG[0].mComms) {
            this.mLegacyInteropAsyncComms[0] = this.mDapiFactory.createRoutingComms(true);
        }
        if (FEATURE_CONFIG[1].mComms) {
            this.mLegacyInteropAsyncComms[1] = this.mDapiFactory.createConmonClient("LegacyInteropConmonClient",
                    true, mUseConmonKeepalives, this, mBundle);
        }

        for (int component=0; component<4; ++component) {
            if (FEATURE_CONFIG[component].mComms && FEATURE_CONFIG[component].mMaxRequests != 0) {
                this.mLegacyInteropAsyncComms[component].setMaxRequests(FEATURE_CONFIG[component].mMaxRequests);
            }
        }

        this.mLegacyInteropDeviceFactory = new DapiDeviceFactory(
                app.getDebugLog(),
                this.mDapiFactory,
                (IRoutingComms) this.mLegacyInteropAsyncComms[0],
                this.mDapiFactory,
                (IConmonClient) this.mLegacyInteropAsyncComms[1],
                this.getChannelGroupScheme());

        this.mLegacyInteropDiscoveredDevices = new DiscoveredDevices(app.getDebugLog(), this.mLegacyInteropDeviceFactory);
        this.mLegacyInteropDiscoveredDevices.setDiscoverers(this.mLegacyInteropDeviceDiscoverers);

        DiscoveredNameFilter legacyInteropDevicesNameFilter = new DiscoveredNameFilter(app.getDebugLog());
        legacyInteropDevicesNameFilter.setDiscoverer(this.mLegacyBrowseDiscoverers);

        // Only devices whose names pass the browse-based filter reach the aggregate collection and
        // the reporting observer below.
        this.mLegacyInteropFilteredDevices = new LegacyFilteredDevices(legacyInteropDevicesNameFilter);
        this.mLegacyInteropFilteredDevices.setDevices(this.mLegacyInteropDiscoveredDevices);

        setupLegacyAssociatedDeviceReporting(app);
    }

    /**
     * Attaches an observer to the legacy filtered devices that sends an analytics event for a
     * legacy device when one of the two observed component updates arrives for it.
     */
    private void setupLegacyAssociatedDeviceReporting(final ControllerApplication app) {
        AbstractDevicesObserver legacyDevicesObserver = new AbstractDevicesObserver() {
            @Override
            public void onComponentUpdated(IFeatureModel featureModel, int component) {
                super.onComponentUpdated(featureModel, component);

                IDevice device = featureModel.getDevice();

                reportLegacyAssociatedDevice(device);
            }

            // Reports only in a managed domain and only when a DeviceIdentity can be created for
            // the device; the event carries a Blake2b hash of the active domain UUID and the
            // device's endpoint id, both as JSON.
            private void reportLegacyAssociatedDevice(IDevice device) {
                DanteDomainUuid domainUuid = mDomainHandler.getActiveUuid();
                if (!domainUuid.isManagedDomain()) {
                    return;
                }

                DeviceIdentity deviceIdentity = DeviceIdentity.create(device);
                if (deviceIdentity == null) {
                    return;
                }

                String domainHash = "";

                // A hashing failure is swallowed and the event is still submitted with domainHash
                // left at its initial value.
                try {
                    domainHash = Blake2b.hash(mDomainHandler.getActiveUuid().toString());
                } catch (Exception ignored) { }

                app.getAnalyticsReporter().submitEvent("LEGACY_ASSOCIATED_DEVICE_FOUND", JsonUtil.toJson(Map.of(
                        "domain", JsonUtil.toJson(domainHash),
                        "device", JsonUtil.toJson(deviceIdentity.toEndpointId())
                )));
            }
        };

        legacyDevicesObserver.observeComponent(1, 1);
        legacyDevicesObserver.observeComponent(1, 8);
        // The component numbers to watch are registered before the observer is attached to the
        // device collection.
        legacyDevicesObserver.setDevices(this.mLegacyInteropFilteredDevices);
    }

    @Override
    public IConmonClient getLegacyInteropConmonClient() {
        return (IConmonClient) this.mLegacyInteropAsyncComms[1];
    }

    @Override
    public IAsyncComms[] getLegacyInteropAsyncComms() {
        return this.mLegacyInteropAsyncComms;
    }

    @Override
    public IAsyncComms getLegacyInteropAsyncComms(int component) {
        // Index 1 is the legacy conmon client and index 0 the legacy routing comms; indices 2 and
        // 3 return null.
        return this.mLegacyInteropAsyncComms[component];
    }

    public boolean isLegacyInteropRunning() {
        return this.mLegacyInteropRunning;
    }

    @Override
    public void setLegacyInteropRunning(boolean legacyInteropRunning) {
        if (this.mLegacyInteropRunning != legacyInteropRunning) {
            this.mLegacyInteropRunning = legacyInteropRunning;

            if (mLegacyInteropRunning) {
                if (this.mNetworks != null) {
                    this.mLegacyInteropDiscoveredDevices.setNetworks(this.mNetworks);
                    this.setNetworkLegacyInteropDeviceDiscoverers(this.mNetworks);
                }
            } else {
                this.mLegacyInteropDiscoveredDevices.setNetworks(null);
                this.setNetworkLegacyInteropDeviceDiscoverers(null);
            }
        }
    }

    @Override
    public IGraphQlModel getGraphQlModel() {
        return mGraphQlModel;
    }

    @Override
    public int getQuicArgoPort() {
        return mQuicArgoPort;
    }
}
