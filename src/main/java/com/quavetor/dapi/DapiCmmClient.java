/*
 * Java side of a native CMM client handle. The constructor creates the handle, registers the
 * client in a static map and loads the process details. connect and setSystemConfig each allocate
 * an async request, make the native call, give the request id 1 and track it as the single
 * outstanding request. Native events arrive through _onEvent as a bitmask; onEvent completes the
 * outstanding request and refreshes the connection state, process, options and system state from
 * the native getters. dispose unregisters the client and deletes the handle.
 */
package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.cmm.AbstractCmmClient;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInfo;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmProcess;
import com.quavetor.cmm.CmmState;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;

import java.util.Hashtable;

public class DapiCmmClient extends AbstractCmmClient implements IDisposable
{
    static
    {
        // Loads the native library before any native method of this class can be called.
        DanteDapi.loadLibrary();
    }

    public static final boolean DEBUG_JNI = false;

    /**
     * These values are bit flags, so one event can carry several; for example, flags 3 means a
     * request completed and the connection changed.
     */
    public static final int EVENT_FLAG_REQUEST_COMPLETED = 1;
    public static final int EVENT_FLAG_CONNECTION_CHANGED = 2;
    public static final int EVENT_FLAG_PROCESS_CHANGED = 4;
    public static final int EVENT_FLAG_OPTIONS_CHANGED = 8;
    public static final int EVENT_FLAG_STATE_CHANGED = 16;

    /**
     * Entry i names the flag whose value is 1 << i, so "StateChanged" at index 4 matches 16.
     */
    public static final String[] EVENT_FLAG_INDEX_NAMES = new String[] {
        "RequestCompleted", "ConnectionChanged", "ProcessChanged", "OptionsChanged", "StateChanged"
    };

    // constructor managed members
    private DefaultSelectable mSelectable;

    private long mClientHandle;

    /**
     * Holds at most one outstanding request; it is set by submitRequestHelper and cleared by that
     * request's listener.
     */
    private IAsyncRequest mCurrentRequest;

    /**
     * Maps native handles to clients so the static _onEvent can find the target; lookups after
     * dispose find nothing.
     */
    private static Hashtable<Long, DapiCmmClient> gClients = new Hashtable<Long, DapiCmmClient>();

    protected DapiCmmClient(DapiFactory factory, String processName, int serverPort) throws QuavetorException
    {
        super("DapiCmm", factory, factory.getDispatcher(), factory.getThrowableHandler());

        mSelectable = new DefaultSelectable("DapiCmmClient", factory.getSelect());
        mSelectable.initialise();

        // The map is keyed by the returned handle, which the native side passes back in every
        // _onEvent.
        mClientHandle = nCreate(factory.getJniEnvironment().getEnvHandle(), mSelectable.getSelectableHandle(), processName, serverPort);

        gClients.put(mClientHandle, this);

        // populate the process
        setProcess(nGetProcess(mClientHandle));
    }

    
    @Override
    public void dispose()
    {
        // Unregisters before deleting, so a late event cannot reach a deleted handle; zeroing the
        // fields makes a second dispose a no-op.
        if (mClientHandle != 0) {
            gClients.remove(mClientHandle);
            nDelete(mClientHandle);
            mClientHandle = 0;
        }

        if (mSelectable != null) {
            mSelectable.dispose();
            mSelectable = null;
        }

        mDisposable.dispose();
    }

    // IDisposable implementation
    private DefaultDisposable mDisposable = new DefaultDisposable(this);

    @Override
    public IAsyncRequest connect() throws NoBuffersException
    {
        // Connecting is allowed only from the disconnected state; any other state throws
        // IllegalStateException.
        if (getConnectionState() != CONNECTION_STATE_DISCONNECTED) {
            throw new IllegalStateException();
        }

        assert (hasAvailableRequests()) : "Error: Disconnect but request in use!";
        assert (mCurrentRequest == null) : "Error: Disconnect but mCurrentRequest != null";

        IAsyncRequest request = allocateRequest();

        // If nConnect throws, the id stays 0, so the finally block cancels the request and the
        // exception propagates; otherwise the request becomes the tracked one.
        try {
            assert (request.getId() == 0);

            nConnect(mClientHandle);

            request.setId(1L, "connect");

        } finally {

            if (request.getId() == 0) {
                request.cancel();
                request = null;

            } else {

                submitRequestHelper(request);
            }
        }

        return request;
    }

    @Override
    public IAsyncRequest disconnect() throws NoBuffersException
    {
        // No request object is used here; the resulting change in connection state is reported
        // later through a CONNECTION_CHANGED event.
        nDisconnect(mClientHandle);

        return null;
    }

    @Override
    public IAsyncRequest setSystemConfig(CmmConfig cmmConfig, boolean lock) throws QuavetorException
    {
        // Only one request may be pending, so a second configuration call fails with
        // NoBuffersException.
        if (mCurrentRequest != null) {
            throw new NoBuffersException("Request already in use");
        }

        IAsyncRequest request = allocateRequest();

        try {
            assert (request.getId() == 0);

            nSetSystemConfig(mClientHandle, cmmConfig, lock);

            request.setId(1L, "setSystemConfig");

        } finally {

            if (request.getId() == 0) {
                request.cancel();
                request = null;

            } else {
                submitRequestHelper(request);
            }
        }

        return request;
    }

    private void onEvent(long clientHandle, int flags, int result)
    {
        // Flags are handled in a fixed order, with request completion first, so a single event can
        // both finish a request and update the cached state.
        if ((flags & EVENT_FLAG_REQUEST_COMPLETED) > 0) {

            assert (mCurrentRequest != null) : "Error: got response but have current request is null";
            IAsyncRequest request = mCurrentRequest;
            // The listener added in submitRequestHelper clears mCurrentRequest when this
            // completion is reported.
            completeRequest(request, result);
        }

        if ((flags & EVENT_FLAG_CONNECTION_CHANGED) > 0) {

            int connState = nGetConnectionState(mClientHandle);

            if (connState == CONNECTION_STATE_CONNECTED) {
                // System info is fetched only while connected and cleared otherwise; it is set
                // before the connection state so it is already current when the state changes.
                setSystemInfo(nGetSystemInfo(mClientHandle));

            } else {
                setSystemInfo(null);
            }

            setConnectionState(connState);
        }

        if ((flags & EVENT_FLAG_PROCESS_CHANGED) > 0) {
            setProcess(nGetProcess(mClientHandle));
        }

        if ((flags & EVENT_FLAG_OPTIONS_CHANGED) > 0) {
            CmmOptions options = nGetSystemOptions(mClientHandle);
            setSystemOptions(options);
        }

        if ((flags & EVENT_FLAG_STATE_CHANGED) > 0) {
            CmmState state = nGetSystemState(mClientHandle);
            setSystemState(state);
        }
    }

    /**
     * A cancellation also calls nCancelRequest, so the native side stops the pending operation; a
     * completion only clears the tracking field.
     */
    private void submitRequestHelper(IAsyncRequest request)
    {
        assert (mCurrentRequest == null) : "Error: Disconnect but mCurrentRequest != null";

        mCurrentRequest = request;

        // hook cancel event
        request.addListener(new IAsyncRequestListener() {

            @Override
            public void requestCompleted(IAsyncRequest request, int resultCode)
            {
                mCurrentRequest = null;
            }

            @Override
            public void requestCancelled(IAsyncRequest request)
            {
                assert (request == mCurrentRequest);
                mCurrentRequest = null;

                nCancelRequest(mClientHandle);
            }

        });
    }

    /*
     * JNI callback : event
     */
    protected static void _onEvent(long clientHandle, int flags, int result)
    {
        // Events for an unknown handle, such as one already disposed, are dropped.
        DapiCmmClient client = gClients.get(clientHandle);
        if (client == null) {
            return;
        }

        client.onEvent(clientHandle, flags, result);
    }

    // JNI native functions
    private static native long nCreate(long envHandle, long selectableHandle, String processName, int serverPort);
    private static native void nConnect(long clientHandle);
    private static native void nDisconnect(long clientHandle);
    private static native void nDelete(long clientHandle);
    private static native void nCancelRequest(long clientHandle);
    private static native int nGetConnectionState(long clientHandle);
    private static native CmmProcess nGetProcess(long clientHandle);
    private static native CmmInfo nGetSystemInfo(long clientHandle);
    private static native CmmOptions nGetSystemOptions(long clientHandle);
    private static native CmmState nGetSystemState(long clientHandle);
    private static native void nSetSystemConfig(long clientHandle, CmmConfig cmmConfig, boolean lock);
}
