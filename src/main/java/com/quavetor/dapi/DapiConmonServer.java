package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.exception.QuavetorException;
import com.quavetor.jni.JniEnvironment;

/**
 * The C/C++ API Server implementation of {@link IConmonServer}.
 */
public class DapiConmonServer implements IConmonServer {

    static {
        // Loads the native library when the class is initialised, before any native method here
        // can run.
        DanteDapi.loadLibrary();
    }

    /** Handle to the C/C++ Conmon server. */
    private long mHandle;

    /**
     * Constructor that uses the default network interface.
     */
    public DapiConmonServer(JniEnvironment env) throws QuavetorException {
        // Same as the three-argument constructor with a null interface name, meaning the default
        // network interface, and persistent storage enabled.
        mHandle = nCreate(env.getEnvHandle(), null, true);
    }

    /**
     * Constructor.
     *
     * @param env JNI environment handle.
     * @param interfaceName The name of the network interface to connect to, or <code>null</code> for the default
     *          network interface.
     * @param persist whether the Conmon server uses persistent storage.
     */
    public DapiConmonServer(JniEnvironment env,
                            String interfaceName,
                            boolean persist) throws QuavetorException {
        mHandle = nCreate(env.getEnvHandle(), interfaceName, persist);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialise(int logLevel, String logFile) throws QuavetorException {
        // This object keeps no lifecycle state. Each method forwards the stored handle, so call
        // order is enforced only by the native server.
        nInitialise(mHandle, logLevel, logFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(boolean runOnThisThread) throws QuavetorException {
        nStart(mHandle, runOnThisThread);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        nStop(mHandle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate() {
        nTerminate(mHandle);
    }

    /**
     * Deletes the C/C++ Conmon server and clears the handle.
     */
    public void delete() {
        nDelete(mHandle);
        // Later calls on this object pass a handle of 0 to the native code.
        mHandle = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCmmClientPort() {
        // Port numbers are read from the native server on every call; nothing is cached here.
        return nGetCmmClientPort(mHandle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getConmonClientPort() {
        return nGetConmonClientPort(mHandle);
    }

    /**
     * Calls {@code Conmon_server_create()}.
     *
     * @param envHandle
     * @param interfaceName
     * @param persist
     * @return the handle to the C/C++ Conmon server.
     * @throws QuavetorException if the operation fails.
     */
    private static native long nCreate(long envHandle,
                                       String interfaceName,
                                       boolean persist)
                                       throws QuavetorException;

    /**
     * Calls {@code Conmon_server_initialise()}.
     *
     * @param serverHandle
     * @param logLevel log level of information to log.
     * @param logFile path to log file.
     * @throws QuavetorException if the operation fails.
     */
    private static native void
            nInitialise(long serverHandle, int logLevel, String logFile)
                                       throws QuavetorException;

    /**
     * Calls {@code Conmon_server_start()}.
     *
     * @param serverHandle
     * @param runOnThisThread
     * @throws QuavetorException if the operation fails.
     */
    private static native void nStart(long serverHandle, boolean runOnThisThread)
                                      throws QuavetorException;

    /**
     * Calls {@code Conmon_server_stop()}.
     *
     * @param serverHandle
     */
    private static native void nStop(long serverHandle);

    /**
     * Calls {@code Conmon_server_terminate()}.
     *
     * @param serverHandle
     */
    private static native void nTerminate(long serverHandle);

    /**
     * Calls {@code Conmon_server_delete()}.
     *
     * @param serverHandle
     */
    private static native void nDelete(long serverHandle);

    /**
     * Calls {@code Conmon_server_get_cmm_client_port()}.
     *
     * @param serverHandle
     * @return the CMM client port number.
     */
    private static native int nGetCmmClientPort(long serverHandle);

    /**
     * Calls {@code Conmon_server_get_conmon_client_port()}.
     *
     * @param serverHandle
     * @return the Conmon client port number.
     */
    private static native int nGetConmonClientPort(long serverHandle);
}
