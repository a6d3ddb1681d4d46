/*
 * Coordinates a local and a global CMM client logic, either of which may be absent, and sends
 * configuration calls to the one the client selection picks. The constructor observes the clients
 * model, builds a child logic for each client that exists plus an address-error logic, and runs
 * updateClients() once. Each later notification from the clients model repeats that through
 * update(). updateClients() deactivates the unselected child, points the conmon client logics at
 * the scope's server port, then activates the selected child and gives its client to the
 * address-error logic. start() picks the first scope from a stored preference, falling back to
 * whichever client exists.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.cmm.ICmmController;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.ConmonClientLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

/**
 * Logic block for the local and global CMM clients.
 */
public class CmmClientsLogic extends AbstractLogic implements ICmmController, IObserver, IControllerConstants
{
    //=========================================================================================================
    // Members
    //=========================================================================================================
    private ICmmClients mClients;

    /**
     * The model receives the chosen scope in setScope() and supplies the clients and unfiltered
     * devices.
     */
    private ILogicModel mModel;
    
    /**
     * Stays null when the model has no local client; every use outside the routing methods checks
     * for null first.
     */
    private CmmClientLogic mLocalCmmClientLogic;
    private CmmClientLogic mGlobalCmmClientLogic;
    private ConmonClientLogic mConmonClientLogic;
    private AddressErrorLogic mAddressErrorLogic;

    /**
     * Optional; stays null until setLegacyInteropController() is called, and updateClients() skips
     * it while null.
     */
    private ConmonClientLogic mLegacyInteropConmonClientLogic;
    private ISwingDevicesController mSwingDevicesController;
    
    //=========================================================================================================
    // Constructors
    //=========================================================================================================

    public CmmClientsLogic(
        AbstractLogic parent,
        ILogicModel model,
        ISwingDevicesController swingDevicesController,
        ConmonClientLogic conmonClientLogic)
    {
        super(parent, "CmmClientsLogic");

        mModel = model;
        mSwingDevicesController = swingDevicesController;
        mClients = model.getCmmClients();
        // Registered before the children exist, so every later change to the clients model reaches
        // updateClients() through update().
        mClients.addObserver(this);

        ICmmClient localClient = model.getCmmClients().getLocalClient();
        ICmmClient globalClient = model.getCmmClients().getGlobalClient();

        if (localClient != null)
        {
            // Both children share the same conmon client logic and devices controller and differ
            // only in the client they wrap.
            mLocalCmmClientLogic = new CmmClientLogic(this, model, localClient, conmonClientLogic, swingDevicesController);
        }
        if (globalClient != null)
        {
            mGlobalCmmClientLogic = new CmmClientLogic(this, model, globalClient, conmonClientLogic, swingDevicesController);
        }
        
        mAddressErrorLogic = new AddressErrorLogic(this, model.getUnfilteredDevices());
        // Must be assigned before the updateClients() call below, which sets the server port on
        // it.
        mConmonClientLogic = conmonClientLogic;

        // Syncs activation, ports and the address-error client with the current selection right
        // away, before start() runs.
        updateClients();
    }



    //=========================================================================================================
    // Public methods
    //=========================================================================================================

    /**
     * Start the logic block
     */
    public void start()
    {
        if (mLocalCmmClientLogic != null)
        {
            mLocalCmmClientLogic.start();
        }
        if (mGlobalCmmClientLogic != null)
        {
            mGlobalCmmClientLogic.start();
        }

        // Defaults to global when no preferences store exists or the key is unset.
        boolean globalPref = true;
        if (getApplication().getPreferences() != null)
        {
            globalPref = getApplication().getPreferences().getBoolean("GLOBAL_INTERFACE_CONFIGURATION", globalPref);
        }

        // If the preferred scope has no client, the other scope is used instead, e.g. a stored
        // true with no global client becomes false. With neither client, a true becomes false and
        // a false stays false.
        if (mGlobalCmmClientLogic == null && globalPref) // if global is not available then use local
        {
            globalPref = false;
        }
        else if (mLocalCmmClientLogic == null && globalPref == false) // if local is not available then use global
        {
            globalPref = true;
        }
        // setScope() also writes the adjusted value back, so a fallback replaces the stored
        // preference.
        setScope(globalPref);
    }

    /**
     * Stop the logic block
     */
    public void stop()
    {
        if (mLocalCmmClientLogic != null)
        {
            mLocalCmmClientLogic.stop();
        }
        if (mGlobalCmmClientLogic != null)
        {
            mGlobalCmmClientLogic.stop();
        }
    }

    //=========================================================================================================
    // ICmmController Members
    //=========================================================================================================


    /**
     * Will set the scope to local or global.
     * The preference for the last scope will be remembered.
     *
     * @param global If true, use global interfaces, otherwise use local interfaces.
     */
    @Override
    public void setScope(boolean global)
    {
        // Without a preferences store the scope still reaches the model but is not remembered.
        if (getApplication().getPreferences() != null)
        {
            getApplication().getPreferences().putBoolean("GLOBAL_INTERFACE_CONFIGURATION", global);
        }
        mModel.setCmmScope(global);
    }

    @Override
    public void setInterfaces(CmmConfig config)
    {
        // A null selection counts as global, the same rule updateClients() uses. The chosen child
        // is called without a null check.
        if (mClients.getSelection() == null || mClients.getSelection().isGlobal())
        {
            mGlobalCmmClientLogic.setInterfaces(config);
        }
        else
        {
            mLocalCmmClientLogic.setInterfaces(config);
        }
    }

    @Override
    public boolean isConfigValid(CmmConfig config)
    {
        if (mClients.getSelection() == null || mClients.getSelection().isGlobal())
        {
            return mGlobalCmmClientLogic.isConfigValid(config);
        }
        else
        {
            return mLocalCmmClientLogic.isConfigValid(config);
        }
    }

    @Override
    public ICmmController.IConfigurationError getConfigurationError()
    {
        if (mClients.getSelection() == null || mClients.getSelection().isGlobal())
        {
            return mGlobalCmmClientLogic.getConfigurationError();
        }
        else
        {
            return mLocalCmmClientLogic.getConfigurationError();
        }
    }

    /**
     * Sets the conmon client logic used for legacy interop.
     * @param conmonClientLogic The logic object for the conmon communication
     */
    public void setLegacyInteropController(ConmonClientLogic conmonClientLogic)
    {
        mLegacyInteropConmonClientLogic = conmonClientLogic;
        // Re-runs the sync so the new legacy logic gets the current scope's server port at once.
        updateClients();
    }
    //=========================================================================================================
    // IObserver Members
    //=========================================================================================================

    @Override
    public void update(IObservable o, Object arg)
    {
        // Only the clients model triggers a resync; other observables are ignored.
        if (o == mClients)
        {
            updateClients();
        }
    }

    //=========================================================================================================
    // Private Methods
    //=========================================================================================================

    /**
     * This switches the scope of the CMMC Clients and reassigns
     * the device cmmclient.
     */
    private void updateClients()
    {
        // No selection means global scope.
        boolean global = (mClients.getSelection() == null || mClients.getSelection().isGlobal());

        // The unselected child is deactivated before the selected one is activated, so both are
        // not active together during the switch.
        if (global)
        {
            if (mLocalCmmClientLogic != null)
            {
                mLocalCmmClientLogic.setActive(false);
            }
        }
        else
        {
            if (mGlobalCmmClientLogic != null)
            {
                mGlobalCmmClientLogic.setActive(false);
            }
        }

        // The controller config supplies a separate conmon server port for each scope, and the
        // scope flag is passed along with it.
        mConmonClientLogic.setServerPort(
                ((ControllerConfig)getApplication().getConfig()).getConmonServerPort(global), global);

        if (mLegacyInteropConmonClientLogic != null)
        {
            mLegacyInteropConmonClientLogic.setServerPort(
                    ((ControllerConfig)getApplication().getConfig()).getConmonServerPort(global),
                    global);
        }

        if (global)
        {
            if (mGlobalCmmClientLogic != null)
            {
                mGlobalCmmClientLogic.setActive(true);
            }
            
            // Gives the address-error logic the global client, or null when there is no global
            // logic.
            mAddressErrorLogic.setCmmClient(mGlobalCmmClientLogic != null ? mGlobalCmmClientLogic.getCmmClient() : null);
        }
        else
        {
            if (mLocalCmmClientLogic != null)
            {
                mLocalCmmClientLogic.setActive(true);
            }
            mAddressErrorLogic.setCmmClient(mLocalCmmClientLogic != null ? mLocalCmmClientLogic.getCmmClient() : null);
        }
    }
    //=========================================================================================================
    // AbstractLogic Members
    //=========================================================================================================

    /* (non-Javadoc)
     * @see com.quavetor.dante.logic.AbstractLogic#getAsyncComms()
     */
    @Override
    protected IAsyncComms[] getAsyncComms()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.quavetor.dante.logic.AbstractLogic#getRequestHandlers()
     */
    @Override
    protected RequestHandler[] getRequestHandlers()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.quavetor.dante.logic.AbstractLogic#getChildLogics()
     */
    @Override
    protected AbstractLogic[] getChildLogics()
    {
        // Entries are null for any client that does not exist.
        return new AbstractLogic[]{mLocalCmmClientLogic, mGlobalCmmClientLogic, mAddressErrorLogic};
    }

    /**
     * Asks the devices controller to suggest interfaces only when neither client has valid
     * interfaces; a missing client counts as having none.
     */
    public void onNoValidInterfaces()
    {
        // if either has valid interfaces then return. We don't suggest unless both don't have valid interfaces
        if ((mLocalCmmClientLogic != null && mLocalCmmClientLogic.hasValidInterfaces())
                || (mGlobalCmmClientLogic != null && mGlobalCmmClientLogic.hasValidInterfaces()))
        {
            return;
        }
        mSwingDevicesController.suggestNoValidInterfaces();
    }
}
