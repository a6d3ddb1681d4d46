/*
 * Wraps a native Conmon client behind IConmonClient. The constructor creates the native object
 * through nCreate and records this instance in the static gClients table under the returned
 * handle. Native callbacks arrive at the static _handle* methods, which look up that handle and
 * forward to instance handlers; these update the inherited connection state, networks, metering
 * addresses and message listeners. Each asynchronous operation allocates a request, gets an id
 * from the native side and binds it to the request. A cancelled request is also cancelled
 * natively, and responses complete requests through handleResponse. After delete the handle is 0
 * and callbacks for it are ignored.
 */
package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.conmon.AbstractConmonClient;
import com.quavetor.conmon.ConmonNetwork;
import com.quavetor.conmon.DefaultConmonSubscription;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonSubscription;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.SubscriptionInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.INotificationHandler;
import com.quavetor.util.Id64;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.StackTrace;
import com.quavetor.util.Version;

import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * The C/C++ API Client implementation of {@link IConmonClient}.
 */
public class DapiConmonClient extends AbstractConmonClient implements IConmonClient, Log.ISource {

    /** The request ID that represents a {@code NULL} ID. */
    public static final int    NULL_REQUEST_ID                       = 0;

    /** The default maximum number of requests that may be pending simultaneously. */
    public static final int    DEFAULT_MAX_REQUESTS                  = 16;

    /** Whether JNI debugging is enabled. */
    public static final boolean DEBUG_JNI                             = false;

    //
    // Connection states reported by the native Conmon client.
    //
    private static final int    CONMON_CLIENT_CONNECTION_STATE_NO_CONNECTION     = 0;
    /**
     * The native client reports its state with these values;
     * conmonClientConnectionStateToAsyncClientConnectionState translates them into the inherited
     * CONNECTION_STATE_* constants.
     */
    private static final int    CONMON_CLIENT_CONNECTION_STATE_RECONNECT_PENDING = 1;
    private static final int    CONMON_CLIENT_CONNECTION_STATE_CONNECTING        = 2;
    private static final int    CONMON_CLIENT_CONNECTION_STATE_CONNECTED         = 3;

    static {
        // Loads the native library when the class is initialised, so it is present before the
        // first native method here runs.
        DanteDapi.loadLibrary();
    }

    /** A table containing all Conmon clients; indexed by their handles. */
    private static Hashtable gClients = new Hashtable();

    /**
     * Maps a native connection state to the inherited constant. The default label shares the
     * NO_CONNECTION branch, so any value not listed, for example 7, becomes
     * CONNECTION_STATE_DISCONNECTED instead of failing.
     */
    private static int conmonClientConnectionStateToAsyncClientConnectionState(int conmonClientConnectionState) {
        switch (conmonClientConnectionState) {
            default:
            case CONMON_CLIENT_CONNECTION_STATE_NO_CONNECTION:
                return CONNECTION_STATE_DISCONNECTED;
            case CONMON_CLIENT_CONNECTION_STATE_RECONNECT_PENDING:
                return CONNECTION_STATE_RECONNECT_PENDING;
            case CONMON_CLIENT_CONNECTION_STATE_CONNECTING:
                return CONNECTION_STATE_CONNECTING;
            case CONMON_CLIENT_CONNECTION_STATE_CONNECTED:
                return CONNECTION_STATE_CONNECTED;
        }
    }

    /**
     * Receives the debug and error lines from handleMessage and checkConnectionState.
     */
    private Log                 mLog;

    /** This instance's selectable. */
    private DefaultSelectable   mSelectable;

    /** The handle to the Conmon client object. */
    private long                mClientHandle;

    /**
     * Read by create to choose the port handed to nCreate and to decide whether the ad-hoc domain
     * UUID is set; it is also included in the handleMessage log lines.
     */
    private boolean             mLegacyInterop;

    /**
     * Passed unchanged to nCreate.
     */
    private boolean             mUseKeepalives;

    /** The resource bundle for this class. */
    private ResourceBundle     mBundle;

    /**
     * The field assignments must come before create(), because create reads mLegacyInterop,
     * mUseKeepalives and mBundle and passes the selectable's handle to nCreate.
     */
    protected DapiConmonClient(Log log,
                            String name,
                            IpSocketAddress serverAddress,
                            Version ipcVersion,
                            Long maxRequests,
                            DapiFactory factory,
                            boolean legacyInterop,
                            boolean useKeepalives,
                            INotificationHandler notificationHandler,
                            ResourceBundle bundle) throws QuavetorException {
        // A null maxRequests falls back to DEFAULT_MAX_REQUESTS, so the parent always gets a
        // concrete limit, for example 16.
        super(name,
              maxRequests != null ? maxRequests.intValue() : DEFAULT_MAX_REQUESTS,
              factory,
              factory.getDispatcher(),
              factory.getThrowableHandler());

        mLog      = log;
        mBundle   = bundle;
        // The selectable is initialised before create, whose nCreate call takes its handle.
        mSelectable     = new DefaultSelectable("DapiConmonClient", factory.getSelect());
        mSelectable.initialise();
        mLegacyInterop  = legacyInterop;
        mUseKeepalives  = useKeepalives;

        // When create throws, the constructor fails and no instance is returned.
        create(serverAddress, ipcVersion, notificationHandler);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.AbstractConmonClient#setServerPort(int)
     */
    @Override
    public void setServerPort(int serverPort) throws QuavetorException {
        // Passes the port straight to the native client with no connection-state check; native
        // failures surface as QuavetorException.
        nSetServerPort(mClientHandle, serverPort);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.AbstractConmonClient#setAutoConnect(boolean)
     */
    @Override
    public void setAutoConnect(boolean autoConnect) throws QuavetorException {
        // Native failures throw QuavetorException here, before the Java-side connection state is
        // touched.
        nAutoConnect(mClientHandle, autoConnect);
        //
        // Update the connection state from the native client's current state.
        //
        int conmonClientConnectionState = nGetConnectionState(mClientHandle);
        // The state is read back from the native client after the change, so the inherited state
        // matches whatever the native side now reports.
        int connectionState = conmonClientConnectionStateToAsyncClientConnectionState(conmonClientConnectionState);
        setConnectionState(connectionState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogSourceName() {
        return "DapiConmonClient";
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#getDanteDeviceName()
     */
    @Override
    public String getDanteDeviceName() {
        // The name comes from the native client each time it is asked for; nothing is cached on
        // the Java side.
        String danteDeviceName = nGetDanteDeviceName(mClientHandle);
        return danteDeviceName;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#getConmonServerVersion()
     */
    @Override
    public Version getConmonServerVersion() {
        Version version = new Version(0, 0, 0, 0);
        Version returnedVersion = nGetConmonServerVersion(mClientHandle);
        if (returnedVersion != null) {
            version = returnedVersion;
        }
        return version;
    }

    /* (non-Javadoc)
     * @see com.quavetor.client.AbstractAsyncClient#setMaxRequests(int)
     */
    @Override
    public void setMaxRequests(int maxRequests) {
        // The native limit is changed first and the inherited limit second, so both sides hold the
        // same maximum.
        nSetMaxRequests(mClientHandle, maxRequests);
        super.setMaxRequests(maxRequests);
    }

    /**
     * Every request created by this client gets a listener that forwards cancellation to
     * nCancelRequest with the request's current id. Completion needs no native action, so
     * requestCompleted is left empty.
     */
    @Override
    protected IAsyncRequest allocateRequest() throws NoBuffersException {
        IAsyncRequest request = super.allocateRequest();
        request.addListener(new IAsyncRequestListener() {
            @Override
            public void requestCompleted(IAsyncRequest request, int result) {
            }

            @Override
            public void requestCancelled(IAsyncRequest request) {
                // Uses whatever id the request holds when it is cancelled; the register,
                // subscribe, sendMessage and setTxMeteringEnabled paths may cancel a request whose
                // id is still NULL_REQUEST_ID.
                nCancelRequest(mClientHandle, request.getId());
            }
        });
        return request;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#connect()
     */
    @Override
    public IAsyncRequest connect() throws QuavetorException {
        // Connecting is not exposed through this client; connection state instead follows
        // setAutoConnect and the native state callbacks.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#disconnect()
     */
    @Override
    public IAsyncRequest disconnect() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#setTxMeteringEnabled(boolean)
     */
    @Override
    public IAsyncRequest setTxMeteringEnabled(boolean enabled)
            throws QuavetorException {
        // In Java, getStackTrace()[1] is usually the frame that calls getStackTrace, here
        // setTxMeteringEnabled, so the error log names this method. When the client is not
        // connected, null is returned instead of an exception being thrown.
        if (!checkConnectionState(Thread.currentThread().getStackTrace()[1])) {
            return null;
        }

        // allocateRequest can throw NoBuffersException when no request can be allocated, before
        // the native call is made.
        IAsyncRequest request = allocateRequest();
        try {
            // Binds the native id to the request. If the native call throws, setId is skipped and
            // the finally block still inspects the id.
            request.setId(nSetTxMeteringEnabled(mClientHandle, enabled),
                          "setTxMeteringEnabled");
        } finally {
            // if no request ID was assigned, cancel the request
            // (which will call nCancelRequest)
            if (request.getId() == NULL_REQUEST_ID) {
                // Cancelling triggers the listener added in allocateRequest; the caller then gets
                // null, or the pending exception continues after the finally block.
                request.cancel();
                request = null;
            }
        }
        return request;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#registerControlMessages()
     */
    @Override
    public IAsyncRequest registerControlMessages() throws QuavetorException {
        // Control-message registration uses channel type 0 and direction 1;
        // deregisterControlMessages and isRegisteredControlMessages use the same pair, so all
        // three stay consistent.
        return register(0, 1, true);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#deregisterControlMessages()
     */
    @Override
    public IAsyncRequest deregisterControlMessages() throws QuavetorException {
        return register(0, 1, false);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#isRegisteredControlMessages()
     */
    @Override
    public boolean isRegisteredControlMessages() throws QuavetorException {
        return isRegistered(0, 1);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#registerMeteringAddresses(int)
     */
    @Override
    public IAsyncRequest registerMeteringAddresses(int channelDirection)
            throws QuavetorException {
        // Metering-address registration uses channel type 1 with the caller's direction.
        return register(1, channelDirection, true);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#deregisterMeteringAddresses(int)
     */
    @Override
    public IAsyncRequest deregisterMeteringAddresses(int channelDirection)
            throws QuavetorException {
        return register(1, channelDirection, false);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#isRegisteredMeteringMessages(int)
     */
    @Override
    public boolean isRegisteredMeteringMessages(int channelDirection)
            throws QuavetorException {
        return isRegistered(1, channelDirection);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#registerMonitoringMessages(int,
     * int)
     */
    @Override
    public IAsyncRequest registerMonitoringMessages(int channelType,
            int channelDirection) throws QuavetorException {
        // Channel type 0 is refused here because the control-message methods use it, so monitoring
        // requests cannot reach it through this path.
        if (channelType == 0) {
            throw new IllegalArgumentException();
        }
        // Unlike the control and metering methods, this passes the caller's channel type through
        // unchanged once it is nonzero.
        return register(channelType, channelDirection, true);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#deregisterMonitoringMessages(int,
     * int)
     */
    @Override
    public IAsyncRequest
            deregisterMonitoringMessages(int channelType, int channelDirection)
                    throws QuavetorException {
        // Applies the same nonzero rule as registerMonitoringMessages, so a deregistration can
        // never target a type that could not be registered here.
        if (channelType == 0) {
            throw new IllegalArgumentException();
        }
        return register(channelType, channelDirection, false);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#isRegisteredMonitoringMessages(int,
     * int)
     */
    @Override
    public boolean isRegisteredMonitoringMessages(int channelType,
            int channelDirection) throws QuavetorException {
        // No channel-type check is made here, so channel type 0 is passed to nIsRegistered
        // unchanged.
        return isRegistered(channelType, channelDirection);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#subscribe(int,
     * java.lang.String)
     */
    @Override
    public IAsyncRequest subscribe(int channelType, String deviceName)
            throws QuavetorException {
        // Only channel types 0 through 8 with a non-null device name are accepted; for example,
        // type 9 or a null name gives IllegalArgumentException.
        if (((channelType >= 0) && (channelType < 9))
                && (deviceName != null)) {
            return subscribe(channelType, deviceName, true);
        }
        throw new IllegalArgumentException();
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#unsubscribe(int,
     * java.lang.String)
     */
    @Override
    public IAsyncRequest unsubscribe(int channelType, String deviceName)
            throws QuavetorException {
        // Same range and null checks as subscribe, so every unsubscribe matches a form subscribe
        // accepts.
        if (((channelType >= 0) && (channelType < 9))
                && (deviceName != null)) {
            return subscribe(channelType, deviceName, false);
        }
        throw new IllegalArgumentException();
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#subscribeGlobal(int)
     */
    @Override
    public IAsyncRequest subscribeGlobal(int channelType)
            throws QuavetorException {
        // Global subscriptions accept only channel types 2 and 8, and they are sent with a null
        // device name, which is what makes them global.
        if ((channelType != 2)
                && (channelType != 8)) {
            throw new IllegalArgumentException();
        }
        return subscribe(channelType, null, true);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#unsubscribeGlobal(int)
     */
    @Override
    public IAsyncRequest unsubscribeGlobal(int channelType)
            throws QuavetorException {
        // Uses the same two permitted types as subscribeGlobal.
        if ((channelType != 2)
                && (channelType != 8)) {
            throw new IllegalArgumentException();
        }
        return subscribe(channelType, null, false);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#isSubscribedGlobal(int)
     */
    @Override
    public boolean isSubscribedGlobal(int channelType)
            throws QuavetorException {
        // Synchronous queries throw IllegalStateException when not connected, whereas the
        // asynchronous operations log the problem and return null.
        if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
            throw new IllegalStateException();
        }

        // A null device name asks about the global subscription, matching what subscribeGlobal
        // sends.
        boolean result = nIsSubscribed(mClientHandle, channelType, null);

        return result;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#numSubscriptions()
     */
    @Override
    public int numSubscriptions() throws QuavetorException {
        if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
            throw new IllegalStateException();
        }

        // The count comes from the native client and can be used with subscriptionAtIndex.
        int n = nNumSubscriptions(mClientHandle);

        return n;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#subscriptionAtIndex(int)
     */
    @Override
    public IConmonSubscription subscriptionAtIndex(int index)
            throws QuavetorException {
        if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
            throw new IllegalStateException();
        }

        // The native call fills this fresh object in place. A status still at 0 afterwards is
        // treated as "no subscription" and null is returned; for example, an index beyond the
        // native list gives null unless the native side throws.
        DefaultConmonSubscription sub = new DefaultConmonSubscription();
        nSubscriptionAtIndex(mClientHandle, index, sub);

        if (sub.getStatus() == 0) {
            return null;
        }
        return sub;
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#setDomainUuid(DanteDomainUuid)
     */
    @Override
    public void setDomainUuid(DanteDomainUuid uuid) {
        // Checked only when assertions are enabled; otherwise a zero handle reaches the native
        // call unchanged.
        assert (mClientHandle != 0);
        nSetDomainUuid(mClientHandle, uuid);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#sendControlMessage(java.lang.
     * String, int, Id64, byte[], int)
     */
    @Override
    public IAsyncRequest sendControlMessage(String deviceName,
                                            int messageClass,
                                            Id64 vendorID,
                                            byte[] body,
                                            int timeoutMS) throws QuavetorException {
        // Checked here because sendMessage calls vendorID.getBytes(), which would otherwise throw
        // NullPointerException.
        if (vendorID == null) {
            throw new IllegalArgumentException();
        }
        // Control messages go to a named device on channel type 0 with the caller's timeout.
        return sendMessage(deviceName,
                           0,
                           messageClass,
                           vendorID,
                           body,
                           timeoutMS);
    }

    /* (non-Javadoc)
     * @see com.quavetor.conmon.IConmonClient#sendMonitoringMessage(int, int,
     * Id64, byte[])
     */
    @Override
    public IAsyncRequest sendMonitoringMessage(int channelType,
                                               int messageClass,
                                               Id64 vendorID,
                                               byte[] body) throws QuavetorException {
        // Monitoring messages may not use channel type 0, which sendControlMessage uses.
        if (channelType == 0) {
            throw new IllegalArgumentException();
        }
        if (vendorID == null) {
            throw new IllegalArgumentException();
        }
        // Monitoring messages have no device name and a timeout of 0.
        return sendMessage(null,
                           channelType,
                           messageClass,
                           vendorID,
                           body,
                           0);
    }

    /**
     * Creates the native client and registers it for callbacks. The metering-port outcome is
     * reported through a notification handler instead of an exception, so construction continues
     * when the port cannot be opened.
     */
    private void create(IpSocketAddress serverAddress,
                        Version ipcVersion,
                        INotificationHandler notificationHandler) throws QuavetorException {
        // This cast assumes the factory given to the constructor is the DapiFactory stored by the
        // parent.
        DapiFactory factory = (DapiFactory)getConmonFactory();

        // A one-element array acts as an out parameter, so nCreate can report whether the metering
        // port opened; it starts as true.
        boolean[] canOpenMeteringPort = new boolean[] { true };

        // A null ipcVersion is passed as 0. The port argument depends only on mLegacyInterop.
        mClientHandle = nCreate(factory.getJniEnvironment().getEnvHandle(),
                                mSelectable.getSelectableHandle(),
                                getName(),
                                serverAddress,
                                ipcVersion != null ? ipcVersion.to448() : 0,
                                getMaxRequests(),
                                mLegacyInterop ? 8752 : 8751,
                                mUseKeepalives,
                                canOpenMeteringPort);
        // The long handle is boxed to a Long key, matching the Long keys used by delete and by the
        // static _handle* lookups.
        gClients.put(mClientHandle,
                     this);

        // When the native side clears the flag, an HTML error text is built from two bundle
        // strings. It is reported only if a handler was supplied; otherwise the condition passes
        // silently.
        if (!canOpenMeteringPort[0]) {
            String msg =
                "<HTML><p>"
                + ResourceBundleUtils.getString(mBundle, "controller.main.start.error.label.part1")
                + "</p><p /><p>"
                + ResourceBundleUtils.getString(mBundle, "controller.main.start.error.label.part2")
                + "</HTML>";

            if (notificationHandler != null) {
                notificationHandler.onError(msg);
            }
        }

        //
        // Set the correct domain UUID value for the mode of operation.
        //
        if (mLegacyInterop) {
            // In legacy interop mode the native client is given the ad-hoc domain UUID straight
            // after creation. This runs after the handle is set, as setDomainUuid requires.
            setDomainUuid(IDanteDomainConstants.DOMAIN_UUID_ADHOC);
        }
    }

    @Override
    public void delete() {
        // Calling delete twice does nothing the second time, because the handle is zeroed after
        // the first call.
        if (mClientHandle != 0) {
            // The table entry is removed before nDelete, so any callback for this handle that
            // arrives during or after deletion finds no client and is dropped.
            gClients.remove(Long.valueOf(mClientHandle));

            nDelete(mClientHandle);
            // The other native calls do not check for a zero handle; only setDomainUuid asserts on
            // it.
            mClientHandle = 0;
        }
    }

    /**
     * Shared by the control, metering and monitoring (de)registration methods; the boolean selects
     * register or deregister on the native side. It returns null when not connected or when no
     * request id is obtained.
     */
    private IAsyncRequest register(int channelType,
                                   int channelDirection,
                                   boolean register) throws QuavetorException {
        // getStackTrace()[1] is usually this method's own frame, so the log names register and not
        // its public caller.
        if (!checkConnectionState(Thread.currentThread().getStackTrace()[1])) {
            return null;
        }

        IAsyncRequest request = allocateRequest();
        try {
            // A native failure throws here, and the finally block then cancels the request, whose
            // id was never set.
            long id = nRegister(mClientHandle,
                                channelType,
                                channelDirection,
                                register);
            request.setId(id,
                          "register");
        } finally {
            // if no request ID was assigned, cancel the request
            // (which will call nCancelRequest)
            if (request.getId() == NULL_REQUEST_ID) {
                request.cancel();
                request = null;
            }
        }

        return request;
    }

    /**
     * Synchronous check that throws IllegalStateException when not connected, and otherwise asks
     * the native client directly.
     */
    private boolean isRegistered(int channelType,
                                 int channelDirection) throws QuavetorException {
        if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
            throw new IllegalStateException();
        }

        return nIsRegistered(mClientHandle, channelType, channelDirection);
    }

    /**
     * Shared by the per-device and global subscribe and unsubscribe methods; a null deviceName is
     * sent for global subscriptions. It returns null when not connected or when no id is obtained.
     */
    private IAsyncRequest subscribe(int channelType,
                                    String deviceName,
                                    boolean subscribing) throws QuavetorException {
        if (!checkConnectionState(Thread.currentThread().getStackTrace()[1])) {
            return null;
        }

        IAsyncRequest request = allocateRequest();
        try {
            // The subscribing flag selects subscribe or unsubscribe on the native side, as the
            // nSubscribe description notes.
            long id = nSubscribe(mClientHandle,
                                 channelType,
                                 deviceName,
                                 subscribing);
            request.setId(id,
                          "subscribe");
        } finally {
            // if no request ID was assigned, cancel the request
            // (which will call nCancelRequest)
            if (request.getId() == NULL_REQUEST_ID) {
                request.cancel();
                request = null;
            }
        }

        return request;
    }

    /**
     * Shared by the control and monitoring send methods. The vendor id is passed as bytes, so
     * vendorID must be non-null, which both callers check first.
     */
    private IAsyncRequest sendMessage(String deviceName,
            int channelType, int messageClass, Id64 vendorID, byte[] body,
            int timeoutMS) throws QuavetorException {

        if (!checkConnectionState(Thread.currentThread().getStackTrace()[1])) {
            return null;
        }

        IAsyncRequest request = allocateRequest();
        try {
            // When the native call throws, the request is cancelled in the finally block and the
            // exception propagates.
            long id = nSendMessage(mClientHandle,
                                   deviceName,
                                   channelType,
                                   messageClass,
                                   vendorID.getBytes(),
                                   body,
                                   timeoutMS);
            request.setId(id,
                          "sendMessage");
        } finally {
            // if no request ID was assigned, cancel the request
            // (which will call nCancelRequest)
            if (request.getId() == NULL_REQUEST_ID) {
                request.cancel();
                request = null;
            }
        }

        return request;
    }

    /**
     * Called through _handleResponse. A response whose id requestWithId cannot match is ignored;
     * otherwise the inherited completion logic finishes the request with the native result code.
     */
    private void handleResponse(long requestId, int result) {
        IAsyncRequest request = requestWithId(requestId);
        if (request == null) {
            return;
        }

        completeRequest(request, result);
    }

    /**
     * Each state change also reloads the instance id and network list from the native client and
     * passes them with the translated state.
     */
    private void handleConnectionStateChanged(int conmonClientConnectionState) {
        int connectionState = conmonClientConnectionStateToAsyncClientConnectionState(conmonClientConnectionState);
        setConnectionState(connectionState,
                           nGetInstanceId(mClientHandle),
                           nGetNetworks(mClientHandle));
    }

    /**
     * Replaces the inherited network list with a fresh native snapshot.
     */
    private void handleNetworksChanged() {
        setNetworks(nGetNetworks(mClientHandle));
    }

    /**
     * Forwards the native address list for one direction unchanged to the inherited handling.
     */
    private void handleMeteringAddresses(int channelDirection,
                                         SubscriptionInfo[] addresses) {
        setMeteringAddresses(channelDirection,
                             addresses);
    }

    private void handleMessage(int channelType,
                               int channelDirection,
                               String name,
                               IConmonMessage message) {
        // channelType and channelDirection index CHANNEL_TYPE_NAMES and CHANNEL_DIRECTION_NAMES
        // here, so they must fall inside those arrays or this log line throws before dispatch.
        mLog.log(Log.DEBUG,
                 this,
                 "handleMessage("
                         + mLegacyInterop
                         + ","
                         + CHANNEL_TYPE_NAMES[channelType]
                         + ","
                         + CHANNEL_DIRECTION_NAMES[channelDirection]
                         + ","
                         + name
                         + ","
                         + message.getBodySize()
                         + " bytes)");

        // Listener failures are caught and logged with their stack trace, so they do not propagate
        // out to the caller of _handleMessage.
        try {
            fireMessageReceived(channelType,
                                channelDirection,
                                name,
                                message);
        } catch (Exception e) {
            mLog.log(Log.ERROR,
                     this,
                     "Error in handleMessage("
                             + mLegacyInterop
                             + ","
                             + CHANNEL_TYPE_NAMES[channelType]
                             + ","
                             + CHANNEL_DIRECTION_NAMES[channelDirection]
                             + ","
                             + name
                             + ","
                             + message.getBodySize()
                             + " bytes): "
                             + StackTrace.toString(e));
        }
    }

    /**
     * Logs an error naming the caller's class and method when the state is not CONNECTED, and
     * returns false. The asynchronous operations then return null instead of a request.
     */
    protected boolean checkConnectionState(StackTraceElement caller) {
        if (getConnectionState() != CONNECTION_STATE_CONNECTED) {
            String className = caller.getClassName();
            String methodName = caller.getMethodName();
            mLog.log(Log.ERROR,
                        this,
                        String.format("Invalid connection state: %d (expected: %d) in %s.%s()",
                            getConnectionState(),
                                2,
                                className,
                                methodName));
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // callback adaptations
    //---------------------------------------------------------------------

    protected static void _handleResponse(long handle,
            long requestId, int result) {
        // Every native callback finds its client through the handle registered in create; once
        // delete has removed the handle, the lookup returns null and the callback is dropped.
        DapiConmonClient client = (DapiConmonClient)gClients.get(handle);
        if (client == null) {
            return;
        }
        client.handleResponse(requestId, result);
    }

    protected static void _handleConnectionStateChanged(long handle,
                                                        int conmonClientConnectionState) {
        // A missing client means the callback is ignored, as for responses.
        DapiConmonClient client = (DapiConmonClient)gClients.get(handle);
        if (client == null) {
            return;
        }
        client.handleConnectionStateChanged(conmonClientConnectionState);
    }

    protected static void _handleNetworksChanged(long handle) {
        // Same lookup and drop rule as the other callback adapters.
        DapiConmonClient client = (DapiConmonClient)gClients.get(handle);
        if (client == null) {
            return;
        }
        client.handleNetworksChanged();
    }

    protected static void _handleMeteringAddresses(long handle,
                                                   int channelDirection,
                                                   SubscriptionInfo[] addresses) {
        // Same lookup and drop rule as the other callback adapters.
        DapiConmonClient client = (DapiConmonClient)gClients.get(handle);
        if (client == null) {
            return;
        }
        client.handleMeteringAddresses(channelDirection, addresses);
    }

    protected static void _handleMessage(long handle,
                                         int channelType,
                                         int channelDirection,
                                         String name,
                                         IConmonMessage message) {
        // Same lookup and drop rule; the message is then logged and dispatched by handleMessage.
        DapiConmonClient client = (DapiConmonClient)gClients.get(handle);
        if (client == null) {
            return;
        }
        client.handleMessage(channelType,
                             channelDirection,
                             name,
                             message);
    }

    //---------------------------------------------------------------------
    // JNI functions
    //---------------------------------------------------------------------

    /**
     * Invokes {@code Conmon_client_create}.
     *
     * @param envHandle
     * @param selectableHandle
     * @param name
     * @param serverAddress
     * @param ipcVersion the required minimum IPC version, as a 48-bit value.
     * @param maxRequests
     * @param port the metering port.
     * @param useKeepalives
     * @param canOpenMeteringPort
     * @return the handle to the Conmon client object.
     */
    private static native long
            nCreate(long envHandle,
                    long selectableHandle,
                    String name,
                    IpSocketAddress serverAddress,
                    int ipcVersion,
                    int maxRequests,
                    int port,
                    boolean useKeepalives,
                    boolean[] canOpenMeteringPort);

    /**
     * Invokes {@code Conmon_client_set_max_requests}.
     *
     * @param clientHandle
     * @param maxRequests
     */
    private static native void nSetMaxRequests(long clientHandle,
                                               int maxRequests);

    /**
     * Invokes {@code Conmon_client_set_server_port}.
     *
     * @param clientHandle
     * @param serverPort
     * @throws QuavetorException if the operation fails.
     */
    private static native void nSetServerPort(long clientHandle,
                                              int    serverPort)
                                              throws QuavetorException;

    /**
     * Invokes {@code Conmon_client_autoconnect}.
     *
     * @param clientHandle
     * @param autoConnect
     * @throws QuavetorException if the operation fails.
     */
    private static native void nAutoConnect(long clientHandle,
                                            boolean autoConnect)
                                            throws QuavetorException;

    /**
     * Invokes {@code Conmon_client_cancel_request}.
     *
     * @param clientHandle
     * @param id
     */
    private static native void nCancelRequest(long clientHandle, long id);

    /**
     * Invokes {@code Conmon_client_delete}.
     *
     * @param clientHandle
     */
    private static native void nDelete(long clientHandle);

    /**
     * Invokes {@code Conmon_client_get_connection_state}.
     *
     * @param clientHandle
     * @return the current connection state.
     */
    private static native int nGetConnectionState(long clientHandle);

    /**
     * Invokes {@code Conmon_client_get_dante_device_name}.
     *
     * @param clientHandle
     * @return the Dante device name.
     */
    private static native String nGetDanteDeviceName(long clientHandle);

    /**
     * Invokes {@code Conmon_client_get_conmon_server_version}.
     *
     * @param clientHandle
     * @return the Conmon Server version.
     */
    private static native Version nGetConmonServerVersion(long clientHandle);

    /**
     * Invokes {@code Conmon_client_get_instance_id}.
     *
     * @param clientHandle
     * @return the instance ID.
     */
    private static native InstanceId nGetInstanceId(long clientHandle);

    /**
     * Invokes {@code Conmon_client_get_networks}.
     *
     * @param clientHandle
     * @return the list of valid networks.
     */
    private static native ConmonNetwork[] nGetNetworks(long clientHandle);

    /**
     * Invokes {@code Conmon_client_set_tx_metering_enabled}.
     *
     * @param clientHandle
     * @param enabled
     * @return the ID of the request, on completion of which the result may be asynchronously retrieved.
     * @throws QuavetorException if the operation fails.
     */
    private static native long nSetTxMeteringEnabled(long clientHandle,
                                                     boolean enabled)
                                                     throws QuavetorException;

    /**
     * Registers or deregisters for messages of the given channel type and direction.
     *
     * @param clientHandle
     * @param channelType
     * @param channelDirection
     * @param register
     * @return the ID of the request, on completion of which the result may be asynchronously retrieved.
     * @throws QuavetorException if the operation fails.
     */
    private static native long
            nRegister(long clientHandle,
                      int channelType,
                      int channelDirection,
                      boolean register) throws QuavetorException;

    /**
     * Invokes <code>Conmon_client_is_registered</code>.
     *
     * @param clientHandle
     * @param channelType
     * @param channelDirection
     * @return whether a registration for the given channel type & direction exists.
     */
    private static native boolean
            nIsRegistered(long clientHandle,
                          int channelType,
                          int channelDirection) throws QuavetorException;

    /**
     * Invokes <code>Conmon_client_subscribe</code>
     * <code>Conmon_client_unsubscribe</code>
     *
     * @param clientHandle
     * @param channelType
     * @param deviceName
     * @param subscribing
     * @return the ID of the request, on completion of which the result may be
     *         asynchronously retrieved.
     * @throws QuavetorException
     *             if the operation fails.
     */
    private static native long
            nSubscribe(long clientHandle,
                       int channelType,
                       String deviceName,
                       boolean subscribing) throws QuavetorException;

    /**
     * Invokes <code>Conmon_client_is_subscribed</code>.
     *
     * @param clientHandle
     * @param channelType
     * @param deviceName
     * @return whether a subscription for the given device exists.
     */
    private static native boolean
            nIsSubscribed(long clientHandle,
                          int channelType,
                          String deviceName) throws QuavetorException;

    /**
     * Invokes <code>Conmon_client_num_subscriptions</code>.
     *
     * @param clientHandle
     * @return the number of subscriptions.
     */
    private static native int nNumSubscriptions(long clientHandle)
                                                throws QuavetorException;

    /**
     * Invokes <code>Conmon_client_subscription_at_index</code>.
     *
     * @param clientHandle
     * @param index
     * @param subscription filled by invocation.
     * @throws QuavetorException if the operation fails.
     */
    private static native void
            nSubscriptionAtIndex(long clientHandle,
                                 int index,
                                 DefaultConmonSubscription subscription)
                                 throws QuavetorException;

    /**
     * Sends a message through the native Conmon client.
     *
     * @param clientHandle
     * @param deviceName
     * @param channelType
     * @param messageClass
     * @param vendorIdBytes
     * @param body
     * @param timeoutMS
     * @return the ID of the request, on completion of which the result may be asynchronously retrieved.
     * @throws QuavetorException if the operation fails.
     */
    private static native long nSendMessage(long clientHandle,
            String deviceName, int channelType, int messageClass,
            byte[] vendorIdBytes, byte[] body, int timeoutMS)
                    throws QuavetorException;

    /**
     * Invokes {@code Conmon_client_set_domain_uuid}.
     *
     * @param clientHandle
     * @param uuid
     */
    private static native void nSetDomainUuid(long clientHandle, DanteDomainUuid uuid);
}
