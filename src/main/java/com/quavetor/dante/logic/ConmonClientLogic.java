/*
 * Drives a conmon client connection through the states None, Connecting, Uninitialised,
 * Initialising and Active, and routes incoming monitoring messages to the devices and metering
 * logic. Connection-state callbacks from the client move the state machine. Entering Initialising
 * sends a fixed set of register and global-subscribe requests; once every one completes without
 * error the logic becomes Active, while any error restarts the connection through None and
 * Connecting. While Active, per-device subscribe and unsubscribe requests are tracked until they
 * complete, and a zero-delay timer turns the devices feature and metering on; leaving Active turns
 * them off and drops pending requests. A change of the active domain restarts initialisation, and
 * when request slots run out the logic waits for resources and then resends the waiting handlers.
 */
package com.quavetor.dante.logic;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncCommsListener;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageListener;
import com.quavetor.conmon.IConmonMessageSource;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.util.ArrayList;

public class ConmonClientLogic extends AbstractStatefulLogic implements IObserver, IConmonMessageListener, IAsyncCommsListener, IAsyncClientListener, ISchedulableTimerHandler
{
    /**
     * Retry timeout schedule handed to every request handler created by this class.
     */
    public static final long[] TIMEOUTS_MS =
        { 3000, 4000, 5000 };

    /**
     * These values index STATE_NAMES, so both must keep the same order.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_UNINITIALISED = 2;
    public static final int STATE_INITIALISING = 3;
    public static final int STATE_ACTIVE = 4;

    public static final String[] STATE_NAMES =
        {"None", "Connecting", "Uninitialised", "Initialising", "Active"};

    private ILogicModel mModel;
    private IDanteDomainHandler mDomainHandler;
    /**
     * True while this object is registered as a comms listener waiting for request slots; it
     * prevents a second registration.
     */
    private boolean mAwaitingResources;
    /**
     * Set by setServerPort and read on entering Initialising to decide whether server versions are
     * checked.
     */
    private Boolean mGlobal;
    private IConmonClient mConmonClient;

    /**
     * Fixed set sent on every entry to Initialising; all of them must complete without error
     * before the logic becomes Active. It stays null when no client was obtained.
     */
    private ConmonNetworkHandler[]  mInitialiseHandlers;
    /**
     * Per-device subscribe and unsubscribe handlers in flight while Active; each one is removed
     * and disposed when it completes or when Active is left.
     */
    private ArrayList               mActionHandlers;
    private DevicesLogic            mDevicesLogic;
    private IMeteringLogic          mMeteringLogic;

    /**
     * Our currently active domain UUID.
     */
    private DanteDomainUuid mActiveDomainUuid;

    /**
     * Guards connectionStateChanged against re-entrant calls made while a transition it started is
     * still running.
     */
    private boolean     mProcessing;
    /**
     * Non-null while a setFeatureActive run is pending, so at most one timer is scheduled at a
     * time.
     */
    private ISchedulableTimer   mSetFeatureActiveTimer;
    /**
     * Selects the legacy-interop client, comms and version source from the model instead of the
     * normal ones.
     */
    private boolean             mLegacyInterop;

    /**
     * Common base for requests sent through the conmon client, sharing the timeout schedule and
     * the handling of a wait for request slots.
     */
    abstract class ConmonNetworkHandler extends RequestHandler
    {
        public ConmonNetworkHandler()
        {
            super( ConmonClientLogic.this.mApplication, TIMEOUTS_MS , null);
        }

        /**
         * Every request made by these handlers goes through the same conmon client.
         */
        public IAsyncComms getAsyncComms()
        {
            return mConmonClient;
        }

        /**
         * Called when the client has no free request slots; it registers once for the availability
         * callback, which then resends the Initialising handlers left waiting for resources.
         */
        public void awaitResources( IAsyncComms asyncComms )
        {
            if ( mAwaitingResources == false )
            {
                mAwaitingResources = true;
                mConmonClient.addAsyncCommsListener( ConmonClientLogic.this );
            }
        }
        
        public Object getRequestSource()
        {
            return null;
        }
        
        public String getRequestTarget()
        {
            return "Conmon";
        }
    }

    /**
     * Marks a handler as a member of the initialisation set rather than an action request.
     */
    abstract class InitialiseHandler extends ConmonNetworkHandler
    {
        InitialiseHandler()
        {
            super();
        }
    }

    class RegisterHandler extends InitialiseHandler
    {
        private int mChannelType;
        private int mChannelDirection;

        public RegisterHandler( int channelType, int channelDirection )
        {
            super();
            mChannelType = channelType;
            mChannelDirection = channelDirection;
        }

        /**
         * The active domain is read each time the request is sent, so a retry after a domain
         * change uses the new domain.
         */
        public IAsyncRequest send( int retry ) throws QuavetorException
        {
            // Managed domains skip registering direction 0
            DanteDomainUuid activeUuid = ( mDomainHandler != null ) ? mDomainHandler.getActiveUuid() : null;
            if ( activeUuid != null && activeUuid.isManagedDomain() && ( mChannelDirection == 0 ) )
            {
                return null;
            }
            return mConmonClient.registerMonitoringMessages( mChannelType, mChannelDirection );
        }

        public String getRequestDescription()
        {
            return "Register." + IConmonConstants.CHANNEL_TYPE_NAMES[ mChannelType ] + "." + IConmonConstants.CHANNEL_DIRECTION_NAMES[ mChannelDirection ];
        }
    }

    class SubscribeHandler extends InitialiseHandler
    {
        private int mChannelType;
        private String mDeviceName;
        private boolean mSubscribe;

        public SubscribeHandler( int channelType, String deviceName, boolean subscribe )
        {
            super();
            mChannelType = channelType;
            mDeviceName = deviceName;
            mSubscribe = subscribe;
        }

        /**
         * A null device name means a global subscription; mSubscribe is only consulted for a named
         * device, so a global handler always subscribes.
         */
        public IAsyncRequest send( int retry ) throws QuavetorException
        {
            if ( mDeviceName != null )
            {
                if ( mSubscribe )
                {
                    return mConmonClient.subscribe( mChannelType, mDeviceName );
                }
                return mConmonClient.unsubscribe( mChannelType, mDeviceName );
            }
            return mConmonClient.subscribeGlobal( mChannelType );
        }

        public String getRequestDescription()
        {
            if ( mDeviceName != null )
            {
                return "Subscribe device " + mDeviceName + "Channel " + IConmonConstants.CHANNEL_TYPE_NAMES[ mChannelType ];
            }
            return "SubscribeGlobal." + IConmonConstants.CHANNEL_TYPE_NAMES[ mChannelType ];
        }
    }

    /**
     * Observes the domain handler for domain changes and remembers the domain that is active at
     * construction. Without a client, the handler array and the action list both stay null.
     */
    public ConmonClientLogic( AbstractLogic parentLogic, ILogicModel model, DevicesLogic devicesLogic, boolean legacyInterop )
    {
        super( parentLogic, "ConmonClientLogic", STATE_NAMES, STATE_NONE );
        mModel = model;
        mDevicesLogic = devicesLogic;
        mMeteringLogic = null;

        mDomainHandler = mModel.getDomainHandler();
        mLegacyInterop = legacyInterop;
        if ( mDomainHandler != null )
        {
            mDomainHandler.addObserver( this );
            mActiveDomainUuid = mDomainHandler.getActiveUuid();
        }

        // Index 1 picks the client from the chosen comms source, and the result is cast to
        // IConmonClient.
        if ( legacyInterop )
        {
            mConmonClient = (IConmonClient)mModel.getLegacyInteropAsyncComms( 1 );
        }
        else
        {
            mConmonClient = (IConmonClient)mModel.getAsyncComms( 1 );
        }
        mGlobal = null;
        if ( mConmonClient != null )
        {
            mConmonClient.addMessageListener( this );
            mConmonClient.addAsyncClientListener( this );

            // Register each channel type in both directions, then subscribe globally
            mInitialiseHandlers = new ConmonNetworkHandler[ 10 ];
            // Registers channel types 2, 3, 1 and 8, each for direction 1 and then direction 0;
            // the order of completion does not matter, because the completion check waits for all
            // ten.
            mInitialiseHandlers[ 0 ] = new RegisterHandler( 2, 1 );
            mInitialiseHandlers[ 1 ] = new RegisterHandler( 2, 0 );
            mInitialiseHandlers[ 2 ] = new RegisterHandler( 3, 1 );
            mInitialiseHandlers[ 3 ] = new RegisterHandler( 3, 0 );
            mInitialiseHandlers[ 4 ] = new RegisterHandler( 1, 1 );
            mInitialiseHandlers[ 5 ] = new RegisterHandler( 1, 0 );
            mInitialiseHandlers[ 6 ] = new RegisterHandler( 8, 1 );
            mInitialiseHandlers[ 7 ] = new RegisterHandler( 8, 0 );

            // Global subscriptions are only made for channel types 2 and 8.
            mInitialiseHandlers[ 8 ] = new SubscribeHandler( 2, null, true );
            mInitialiseHandlers[ 9 ] = new SubscribeHandler( 8, null, true );

            mActionHandlers = new ArrayList();
        }
    }
    
    private void start()
    {
        toLogicState( STATE_CONNECTING );
    }
    
    private void stop()
    {
        toLogicState( STATE_NONE );
    }
    
    /**
     * If we're not already in the none state, transition through
     * it to reset our connection immediately and attempt to 
     * reconnect.
     */
    public void reconnectNow()
    {
        if ( getLogicState() != STATE_NONE )
        {
            toLogicState( STATE_NONE );
            toLogicState( STATE_CONNECTING );
        }
    }

    /**
     * Stops first so the port is changed while the logic is in None, then restarts; if setting the
     * port throws, the logic stays in None.
     */
    public void setServerPort( int serverPort, boolean global )
    {
        stop();
        try
        {
            mGlobal = global;
            mConmonClient.setServerPort( serverPort );
            start();
        }
        catch ( QuavetorException ae )
        {
            getApplication().getDebugLog().logThrowable( Log.ERROR, this, "Error setting server port", ae );
        }
    }

    /**
     * The zero-delay timer moves the feature switch out of the current call; calling this again
     * while a timer is pending does nothing.
     */
    public void scheduleSetFeatureActive()
    {
        if ( mSetFeatureActiveTimer == null )
        {
            mSetFeatureActiveTimer = getApplication().getSchedulableTimers().createRelativeTimer( this, 0, "setFeatureActive" );
        }
    }
    
    // Applies the feature state matching whatever logic state is current when the timer fires.
    public void timerFired( ISchedulableTimer timer )
    {
        assert( mSetFeatureActiveTimer == timer );
        // Cleared first, so a later scheduleSetFeatureActive call can create a new timer.
        mSetFeatureActiveTimer = null;
        setFeatureActive( getLogicState() == STATE_ACTIVE );
    }
    
    /**
     * Switches feature index 1 on the devices logic and, when a metering logic is registered,
     * moves it to Active or None to match.
     */
    private void setFeatureActive( boolean active )
    {
        if ( active )
        {
            mDevicesLogic.setFeatureActive( 1, true );

            if ( mMeteringLogic != null )
            {
               mMeteringLogic.toLogicState( IMeteringLogic.STATE_ACTIVE );
            }
        }
        else
        {
            mDevicesLogic.setFeatureActive( 1, false );

            if ( mMeteringLogic != null )
            {
               mMeteringLogic.toLogicState( IMeteringLogic.STATE_NONE );
            }
        }
    }
    
    /**
     * Handles two sources: notifications from request handlers, and changes reported by the domain
     * handler.
     */
    public void update( IObservable observable, Object obj )
    {
        if ( observable instanceof RequestHandler )
        {
            RequestHandler handler = (RequestHandler)observable;
            switch ( getLogicState() )
            {
            case STATE_INITIALISING:
                assert( isInitialiseHandler( handler ) );
                // An incomplete initialise request is resent without a further notification; a
                // complete one triggers the check of whether all of them are done.
                if ( handler.getRequestState() == RequestHandler.REQUEST_STATE_INCOMPLETE )
                {
                    handler.retrySendNoNotify();
                }
                else if ( handler.getRequestState() == RequestHandler.REQUEST_STATE_COMPLETE )
                {
                    checkIfInitialiseComplete();
                }
                break;
            
            case STATE_ACTIVE:
                // Handlers that are not in the action list are ignored in this state.
                if ( mActionHandlers.contains( handler ) )
                {
                    if ( handler.getRequestState() == RequestHandler.REQUEST_STATE_INCOMPLETE )
                    {
                        handler.retrySend();
                    }
                    else if ( handler.getRequestState() == RequestHandler.REQUEST_STATE_COMPLETE )
                    {
                        // A completed action handler is detached, removed and disposed, so it is
                        // kept only until its request has succeeded.
                        handler.removeObserver( this );
                        mActionHandlers.remove( handler );
                        handler.dispose();
                    }
                }
                break;
                
            default:
                assert( false );
            }
        }
        else if ( observable instanceof IDanteDomainHandler )
        {
            // The remembered domain is always updated when it differs, but a transition happens
            // only in Active or Initialising.
            DanteDomainUuid activeUuid = mDomainHandler.getActiveUuid();
            if ( SafeEquals.safeEquals( mActiveDomainUuid, activeUuid ) == false )
            {
                mActiveDomainUuid = activeUuid;
                if ( getLogicState() == STATE_ACTIVE )
                {
                    // active --> initialising
                    toLogicState( STATE_INITIALISING );
                }
                else if ( getLogicState() == STATE_INITIALISING )
                {
                    // initialising --> uninitialised --> initialising
                    // Restarts in-progress initialisation for the new domain
                    toLogicState( STATE_UNINITIALISED );
                    toLogicState( STATE_INITIALISING );
                }
            }
        }
    }

    /**
     * Compares by identity against the fixed initialisation set.
     */
    private boolean isInitialiseHandler( RequestHandler handler )
    {
        for ( int i = 0; i < mInitialiseHandlers.length; i++ )
        {
            if ( mInitialiseHandlers[ i ] == handler )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages of channel type 1 go to the metering logic and are dropped when none is registered;
     * every other channel type goes to the devices logic.
     */
    public void messageReceived( IConmonMessageSource source, int channelType, int channelDirection, String deviceName, IConmonMessage message )
    {
        switch ( channelType )
        {
        case 1:
            if ( mMeteringLogic != null )
            {
                mMeteringLogic.messageReceived( source, channelType, channelDirection, deviceName, message );
            }
            break;
            
        default:
            mDevicesLogic.messageReceived( source, channelType, channelDirection, deviceName, message );
            break;
        }
    }

    public void asyncRequestsAvailable( IAsyncComms asyncComms )
    {
        mLog.log( Log.DEBUG, this, "asyncRequestsAvailable() starting" );
        mAwaitingResources = false;
        // The listener is removed first, so awaitResources can register again if slots run out
        // during the resends below; in states other than Initialising nothing is resent.
        mConmonClient.removeAsyncCommsListener( this );
        switch ( getLogicState() )
        {
        case STATE_INITIALISING:
            for ( int i = 0; i < mInitialiseHandlers.length; i++ )
            {
                if ( mInitialiseHandlers[ i ].getRequestState() == RequestHandler.REQUEST_STATE_AWAITING_RESOURCES )
                {
                    mInitialiseHandlers[ i ].retrySend();
                }
            }
            break;
        }
        mLog.log( Log.DEBUG, this, "asyncRequestsAvailable() finished" );
    }
    
    public void connectionStateChanged( IAsyncClient asyncClient )
    {
        // Calls that arrive while a transition started here is running are dropped, not queued.
        if ( mProcessing == false )
        {
            mProcessing = true;
            
            if ( asyncClient == mConmonClient )
            {
                // Connection state 2 starts initialisation, 1 and 4 lead to Connecting, and 0
                // leads to None; any other value, or another client, leaves the state unchanged.
                if ( asyncClient.getConnectionState() == 2 )
                {
                    toLogicState( STATE_INITIALISING );
                }
                else if ( asyncClient.getConnectionState() == 1 )
                {
                    toLogicState( STATE_CONNECTING );
                }
                else if ( asyncClient.getConnectionState() == 4 )
                {
                    toLogicState( STATE_CONNECTING );
                }
                else if ( asyncClient.getConnectionState() == 0 )
                {
                    toLogicState( STATE_NONE );
                }
            }
    
            mProcessing = false;
        }
    }
    
    /**
     * Scans in array order: the first handler that is not yet complete ends the check with no
     * change, and the first completed handler with an error restarts the connection. For example,
     * if handler 3 failed while handler 5 is pending, the restart happens; if handler 2 is still
     * pending, nothing happens even though handler 3 failed.
     */
    private void checkIfInitialiseComplete()
    {
        //
        // Check if entire initialisation has completed, and with what error
        //
        for ( int h = 0; h < mInitialiseHandlers.length; h++ )
        {
            if ( mInitialiseHandlers[ h ].getRequestState() == RequestHandler.REQUEST_STATE_COMPLETE )
            {
                if ( mInitialiseHandlers[ h ].getError() != RequestHandler.REQUEST_ERROR_NONE )
                {
                    toLogicState( STATE_NONE );
                    toLogicState( STATE_CONNECTING );
                    return;
                }
            }
            else
            {
                return;
            }
        }
        
        // Reached only when all ten handlers have completed with no error.
        toLogicState( STATE_ACTIVE );
    }

    /**
     * Runs while the old state is still current.
     */
    protected void exitLogicState()
    {
        switch ( getLogicState() )
        {
        case STATE_INITIALISING:
            for ( int i = 0; i < mInitialiseHandlers.length; i++ )
            {
                // Detaching before the reset keeps the reset from reaching update; the same
                // handlers are reused on the next entry to Initialising.
                mInitialiseHandlers[ i ].removeObserver( this );
                mInitialiseHandlers[ i ].resetNoNotify();
            }
            break;
            
        case STATE_ACTIVE:
        	
        	// A pending timer is cancelled so it cannot switch the feature back on after Active
        	// has been left.
        	if ( mSetFeatureActiveTimer != null )
        	{
        		mSetFeatureActiveTimer.cancel();
        		mSetFeatureActiveTimer = null;
        	}
                
            setFeatureActive( false );

            // Action handlers are discarded here, so requests still in flight when Active is left
            // are not resent afterwards.
            while ( mActionHandlers.size() > 0 )
            {
                SubscribeHandler handler = (SubscribeHandler)mActionHandlers.remove( 0 );
                handler.removeObserver( this );
                handler.reset();
                handler.dispose();
            }
            break;
        }
    }

    /**
     * Compares the server versions reported through the client with the shipped ones; an older
     * conmon server, or on platform type 0 an older discovery service, shows an error and exits
     * the application. A reported version equal to 0.0.0 is left out of the message text.
     */
    private void checkVersion()
    {
        Version availableVersion = null;
        if ( mLegacyInterop )
        {
            availableVersion = mModel.getLegacyInteropConmonClient().getConmonServerVersion();
        }
        else
        {
            availableVersion = mModel.getConmonClient().getConmonServerVersion();
        }
        
        Version shippedVersion = mApplication.getShippedConmonVersion();
        Version zeroVersion = new Version( 0, 0, 0 );
        
        if ( availableVersion != null && shippedVersion != null )
        {
            if ( availableVersion.compareTo( shippedVersion ) < 0 )
            {
                mApplication.showError( "<HTML>The installed version" + ( availableVersion.compareTo( zeroVersion ) == 0 ? " " : " " + availableVersion.toString() + " " ) 
                        + "of the Dante Control and Monitoring ('conmon') service is out of date.<BR>"
                        + " This version of Dante Controller requires Dante Control and Monitoring ('conmon') version " + shippedVersion + " or later." + "<BR>"
                        + "Please reinstall Dante Controller to resolve this issue." + "<BR>Dante Controller will now exit.</HTML>"); 
                mApplication.doExit();
            }
        }
        
        if ( mApplication.getPlatform().getPlatformType() == 0 )
        {
            shippedVersion = mApplication.getShippedDiscoveryVersion();
            availableVersion = mApplication.getAvailableDiscoveryVersion();
            
            if ( availableVersion != null && shippedVersion != null )
            {
                if ( availableVersion.compareTo( shippedVersion ) < 0 )
                {
                    mApplication.showError( "<HTML>The installed version" + ( availableVersion.compareTo( zeroVersion ) == 0 ? " " : " " + availableVersion.toString() + " " ) 
                            + "of the Dante Discovery service is out of date.<BR>"
                            + " This version of Dante Controller requires Dante Discovery version " + shippedVersion + " or later." + "<BR>"
                            + "Please reinstall Dante Controller to resolve this issue." + "<BR>Dante Controller will now exit.</HTML>"); 
                    mApplication.doExit();
                }
            }
        }
    }
    
    /**
     * Runs after the new state value has been set.
     */
    protected void enterLogicState()
    {
        switch ( getLogicState() )
        {
        case STATE_CONNECTING:
            try
            {
                // Connecting only turns auto-connect on; the state moves on when the client
                // reports a change of connection state.
                mConmonClient.setAutoConnect( true );
            }
            catch ( QuavetorException e )
            {
                getApplication().getDebugLog().logThrowable( Log.ERROR, this, "Error enabling auto-connect", e );
            }
            break;
            
        case STATE_NONE:
            try
            {
                // Errors while turning auto-connect off are ignored.
                if ( mConmonClient != null )
                {
                    mConmonClient.setAutoConnect( false );
                }
            }
            catch ( QuavetorException e )
            {
            }
            break;
            
        case STATE_INITIALISING:
            //
            // Check the Conmon version.
            //
            if ( mGlobal )
            {
                // Versions are checked only when the last server port was set as global.
                checkVersion();
            }
            
            for ( int i = 0; i < mInitialiseHandlers.length; i++ )
            {
                // Each handler is observed before it is sent, so its completion reaches update.
                mInitialiseHandlers[ i ].addObserver( this );
                mInitialiseHandlers[ i ].trySend();
            }
            break;

        case STATE_ACTIVE:
            // The feature is switched on later from the timer rather than inside the transition.
            scheduleSetFeatureActive();
           break;
        }
    }
    
    protected AbstractLogic[] getChildLogics()
    {
        return null;
    }
    
    /**
     * Gives dumpState the handlers that matter in the current state; Active returns a new array
     * copied from the action list.
     */
    protected RequestHandler[] getRequestHandlers()
    {
        switch ( getLogicState() )
        {
        case STATE_NONE:
            return null;
        case STATE_CONNECTING:
            return null;
        case STATE_UNINITIALISED:
            return null;
        case STATE_INITIALISING:
            return mInitialiseHandlers;
        case STATE_ACTIVE:
            {
                RequestHandler[] all = new RequestHandler[ mActionHandlers.size() ];
                for ( int i = 0; i < mActionHandlers.size(); i++ )
                {
                    all[ i ] = (RequestHandler)mActionHandlers.get( i );
                }
                return all;
            }
        default:
            return null;
        }
    }

    
    /**
     * Returns the model's whole comms array rather than just the conmon client, so dumpState lists
     * every entry.
     */
    public IAsyncComms[] getAsyncComms()
    {
    	if ( mLegacyInterop )
    	{
    		return mModel.getLegacyInteropAsyncComms();
    	}
        return mModel.getAsyncComms();
    }
    
    /**
     * Later metering messages and feature switches go to this logic; passing null stops both.
     */
    public void registerMeteringLogic( IMeteringLogic meteringLogic )
    {
        mMeteringLogic = meteringLogic;
    }
    
    /**
     * Adds a tracked handler and sends it at once; while Active, update resends it until it
     * completes and then disposes it.
     */
    public void subscribe( int channelType, String deviceName )
    {
        SubscribeHandler requestHandler = new SubscribeHandler( channelType, deviceName, true );
        requestHandler.addObserver( this );
        mActionHandlers.add( requestHandler );
        requestHandler.trySend();
    }

    public void unsubscribe( int channelType, String deviceName )
    {
        SubscribeHandler requestHandler = new SubscribeHandler( channelType, deviceName, false );
        requestHandler.addObserver( this );
        mActionHandlers.add( requestHandler );
        requestHandler.trySend();
    }

    /**
     * Deletes the client obtained at construction, if there is one.
     */
    public void delete()
    {
        if ( mConmonClient != null )
        {
            mConmonClient.delete();
        }
    }
}
