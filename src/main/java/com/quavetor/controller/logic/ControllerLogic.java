/*
 * Builds the controller's tree of child logics from one shared model and configuration, then
 * starts and stops it. The same DevicesLogic instance is handed to the Conmon client logics and
 * exposed as the router, Conmon, discoverer and poll interfaces. The constructor depends on its
 * order: DevicesLogic must exist before the client logics that take it and before the monitors
 * that read getPolls(). A nested observer watches the domain handler's active UUID and switches
 * the model's legacy-interop flag when the domain becomes managed or stops being managed. A
 * GraphQL client reference pushes its current client into a controller and rebuilds or stops the
 * model builder.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.ICmmController;
import com.quavetor.conmon.IConmonController;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDiscovererController;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.AbstractStatefulLogic;
import com.quavetor.dante.logic.ConmonClientLogic;
import com.quavetor.dante.logic.ConmonServerLogic;
import com.quavetor.dante.logic.DevicesLogic;
import com.quavetor.dante.logic.ILogicDevicesController;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.graphql.GraphQlClientRef;
import com.quavetor.graphql.GraphQlController;
import com.quavetor.graphql.GraphQlModelBuilder;
import com.quavetor.graphql.IGraphQlController;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.router.IRouterController;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;

/**
 * Has one state, and getChildLogics lists its children; the Conmon server logic and the
 * legacy-interop Conmon client logic are not in that list and are handled directly in start() and
 * stop().
 */
public class ControllerLogic extends AbstractStatefulLogic {
    /**
     * Index into STATE_NAMES, so 0 maps to "active".
     */
    public final static int STATE_ACTIVE = 0;

    public final static String[] STATE_NAMES = {"active"};

    private ConmonServerLogic mConmonServerLogic;
    private CmmClientsLogic mCmmClientsLogic;
    private ConmonClientLogic mConmonClientLogic;
    private DevicesLogic mDevicesLogic;
    private MultiClockingLogic mMultiClockingLogic;
    private PullupSubdomainSchemeLogic mPullupSubdomainSchemeLogic;
    private MeteringLogic mMeteringLogic;
    private ClockMonitoringLogic mClockMonitoringLogic = null;
    
    private ArgoMonitoringLogic mArgoMonitoringLogic;
    private MillauLockLogic mMillauLockLogic;
    
    private ConmonClientLogic mLegacyInteropConmonClientLogic;
    private MeteringLogic mLegacyInteropMeteringLogic;

    private GraphQlController mGraphQlController;
    private GraphQlClientRef mGraphQlRef;
    private GraphQlModelBuilder mGraphQlModelBuilder;
    
    //--------------------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------------------

    public ControllerLogic(
            ControllerApplication app,
            ILogicModel model,
            ILogicDevicesController logicDevicesController,
            ISwingDevicesController swingDevicesController) {
        // Passes STATE_ACTIVE, index 0 of the single-entry STATE_NAMES array.
        super(app, "ControllerLogic", STATE_NAMES, STATE_ACTIVE);

        // Create child logic
        mConmonServerLogic = new ConmonServerLogic(this, model);
        
        // The cast throws ClassCastException unless the application's config is a
        // ControllerConfig.
        ControllerConfig config = (ControllerConfig) app.getConfig();
        
        mDevicesLogic = new DevicesLogic(this, model, logicDevicesController,
                config.getDeviceStaggerPeriod(), config.getDeviceStaggerCount());
        
        // The final false distinguishes this instance from the legacy-interop one built later with
        // true.
        mConmonClientLogic = new ConmonClientLogic(this, model, mDevicesLogic, false);
        mCmmClientsLogic = new CmmClientsLogic(this, model, swingDevicesController, mConmonClientLogic);
        mMultiClockingLogic = new MultiClockingLogic(this, model);
        mPullupSubdomainSchemeLogic = new PullupSubdomainSchemeLogic(this, model);
        
        // Stays null when metering is disabled, which addMeteringDevice and removeMeteringDevice
        // check before use.
        mMeteringLogic = null;
        if (config.isMeteringEnabled()) {
            mMeteringLogic = new MeteringLogic(mConmonClientLogic);
        }
        // getPolls() returns mDevicesLogic, so this must run after mDevicesLogic is assigned, or
        // it would receive null.
        mClockMonitoringLogic = new ClockMonitoringLogic(
                this,
                config.showClockDrift(),
                config.getClockDriftThreshold(),
                model.getUnfilteredDevices(),
                getPolls());
        // Registered as a config observer so later config changes reach the clock monitor.
        config.addObserver(mClockMonitoringLogic);
         

        // Create object to monitor domain handler changes if available
        mMillauLockLogic = new MillauLockLogic(this, model);
        // Without a domain handler no observer is attached, and the legacy-interop flag is never
        // changed from here.
        IDanteDomainHandler domainHandler = model.getDomainHandler();
        if (domainHandler != null) {
            domainHandler.addObserver(new DomainHandlerObserver(model));
        }
        
        // Create configuration for legacy interop
        mLegacyInteropMeteringLogic = null;
        mLegacyInteropConmonClientLogic = new ConmonClientLogic(this, model, mDevicesLogic, true);
        // CmmClientsLogic got the normal client at construction and now also gets the
        // legacy-interop client.
        mCmmClientsLogic.setLegacyInteropController(mLegacyInteropConmonClientLogic);
        if (config.isMeteringEnabled()) {
            mLegacyInteropMeteringLogic = new MeteringLogic(mLegacyInteropConmonClientLogic);
        }

        // Like the clock monitor, this depends on mDevicesLogic already existing, because it goes
        // through getPolls().
        mArgoMonitoringLogic = new ArgoMonitoringLogic(this, model.getUnfilteredDevices(), getPolls());

        // Create GraphQL support, if available
        IGraphQlModel graphQlModel = model.getGraphQlModel();
        // Created unconditionally, so getGraphQlController never returns null; only the model
        // builder depends on the model being present.
        mGraphQlController = new GraphQlController();
        if (graphQlModel != null) {
            mGraphQlModelBuilder = new GraphQlModelBuilder(app.getDebugLog(), graphQlModel, mGraphQlController);
        }

        mGraphQlRef = new GraphQlClientRef(model.getDomainHandler());
        // Runs on every client-reference event and copies the current client, possibly null, into
        // the controller before touching the builder.
        mGraphQlRef.addEventListener(event -> {
            // Set the client into the controller
            mGraphQlController.setGraphQlClient(mGraphQlRef.getGraphQlClient());
            
            // Start or stop building the model, if there is a model to build
            if (mGraphQlModelBuilder == null) {
                // With no GraphQL model there is no builder, so only the controller's client is
                // updated.
                return;
            }
            // A non-null client rebuilds the model from scratch; a null client stops the builder.
            if (mGraphQlRef.getGraphQlClient() != null) {
                mGraphQlModelBuilder.rebuild();
            } else {
                mGraphQlModelBuilder.stop();   
            }
        });
    }


    //--------------------------------------------------------------------------------------------
    // AbstractLogic Methods
    //--------------------------------------------------------------------------------------------

    @Override
    protected void enterLogicState() {
        // With a single state there is nothing to set up or tear down on entry or exit.
        return;
    }
    
    @Override
    protected void exitLogicState() {
        return;
    }
    
    @Override
    protected IAsyncComms[] getAsyncComms() {
        return null;
    }

    @Override
    protected AbstractLogic[] getChildLogics() {
        // mMeteringLogic is null here when metering is disabled.
        AbstractLogic[] out = new AbstractLogic[] {
                mCmmClientsLogic,
                mConmonClientLogic,
                mDevicesLogic,
                mMultiClockingLogic,
                mPullupSubdomainSchemeLogic,
                mMeteringLogic,
                mClockMonitoringLogic,
                mArgoMonitoringLogic,
                mMillauLockLogic};
        return out;
    }

    @Override
    protected RequestHandler[] getRequestHandlers() {
        return null;
    }

    //--------------------------------------------------------------------------------------------
    // Public Interface
    //--------------------------------------------------------------------------------------------

    public void start() {
        // Starts the server logic, then the CMM clients, then the Argo device poll timer.
        mConmonServerLogic.start();
        mCmmClientsLogic.start();
        mDevicesLogic.startPollArgoDevicesTimer();
    }

    public void stop() {
        // Stops CMM clients first, then deletes both Conmon client logics around stopping the
        // server, and finally stops the Argo poll timer started in start().
        mCmmClientsLogic.stop();
        mConmonClientLogic.delete();
        mConmonServerLogic.stop();
        mLegacyInteropConmonClientLogic.delete();
        mDevicesLogic.stopPollArgoDevicesTimer();
    }

    /**
     * The router, Conmon and discoverer controllers below are all the same DevicesLogic instance.
     */
    public IRouterController getRouterController() {
        return mDevicesLogic;
    }

    public IConmonController getConmonController() {
        return mDevicesLogic;
    }

    public IDiscovererController getDiscovererController() {
        return mDevicesLogic;
    }

    public ICmmController getCmmController() {
        return mCmmClientsLogic;
    }

    /**
     * Routes by enrolment: false goes to the normal metering logic and true to the legacy one. If
     * the chosen logic is null, for example when metering is disabled, the call does nothing.
     */
    public void addMeteringDevice(DeviceFrame device, boolean isLegacyEnrolled) {
        if ((!isLegacyEnrolled) && (mMeteringLogic != null)) {
            mMeteringLogic.addDevice(device);
        } else if (isLegacyEnrolled && mLegacyInteropMeteringLogic != null) {
            mLegacyInteropMeteringLogic.addDevice(device);
        }
    }

    /**
     * Uses the same routing as addMeteringDevice, so a frame should be removed with the flag value
     * it was added with.
     */
    public void removeMeteringDevice(DeviceFrame device, boolean isAdhocEnrolled) {
        if ((!isAdhocEnrolled) && (mMeteringLogic != null)) {
            mMeteringLogic.removeDevice(device);
        } else if (isAdhocEnrolled && mLegacyInteropMeteringLogic != null) {
            mLegacyInteropMeteringLogic.removeDevice(device);
        }
    }

    public IDantePolls getPolls() {
        return mDevicesLogic;
    }

    public void addClockMonitoringObserver(IObserver o) {
        // mClockMonitoringLogic is always assigned in the constructor, so this never sees null
        // after construction.
        mClockMonitoringLogic.addEventObserver(o);
    }

    public void clearClockEventsForAllDevices()
    {
        mClockMonitoringLogic.clearClockEventsForAllDevices();
    }
    
    public IGraphQlController getGraphQlController() {
        return mGraphQlController;
    }
    

    //--------------------------------------------------------------------------------------------
    // Private Classes
    //--------------------------------------------------------------------------------------------
    
    private static class DomainHandlerObserver implements IObserver {
        private final ILogicModel mModel;
        private final IDanteDomainHandler mDomainHandler;
        /**
         * The last active UUID seen; it is null until the handler reports one.
         */
        private DanteDomainUuid mActiveDomainUuid;
        
        public DomainHandlerObserver(ILogicModel model) {
            mModel = model;
            mDomainHandler = model.getDomainHandler();
            if (mDomainHandler != null) {
                // Snapshots the current UUID, so only later changes count as transitions.
                mActiveDomainUuid = mDomainHandler.getActiveUuid();
            }
        }
        
        @Override
        public void update(IObservable o, Object arg) {
            // Notifications from any other observable are ignored.
            if (o instanceof IDanteDomainHandler) {
                DanteDomainUuid newActiveUuid = mDomainHandler.getActiveUuid();
                if (!SafeEquals.safeEquals(mActiveDomainUuid, newActiveUuid)) {
                    handleDomainChange(newActiveUuid);
                    // Assigned only after handleDomainChange, which reads mActiveDomainUuid as the
                    // previous value.
                    mActiveDomainUuid = newActiveUuid;
                }
            }
        }
        
        /**
         * Transitions: unset to managed and unmanaged to managed start legacy interop; managed to
         * unset or unmanaged stops it; unset to unmanaged and unmanaged to unset do nothing.
         */
        private void handleDomainChange(DanteDomainUuid newActiveUuid) {
            if (mActiveDomainUuid == null) {
                // Transitioned from unset to set
                if (newActiveUuid.isManagedDomain()) {
                    startLegacyInterop();
                }
            } else if (!mActiveDomainUuid.isManagedDomain()) {
                // Transitioning from unmanaged to managed
                if (newActiveUuid != null && newActiveUuid.isManagedDomain()) {
                    startLegacyInterop();
                }
            } else if (newActiveUuid == null || !newActiveUuid.isManagedDomain()) {
                // Transitioning from managed to unmanaged
                stopLegacyInterop();
            }
        }

        private void startLegacyInterop() {
            // The only effect is the model flag; what reacts to it is up to the model.
            mModel.setLegacyInteropRunning(true);
        }

        private void stopLegacyInterop() {
            mModel.setLegacyInteropRunning(false);
        }
    }
}
