/*
 * DapiFactory builds the per-feature model, comms and stats objects for a device and wires them
 * together; it also creates the native-backed CMM, conmon, routing and lock clients, and builds,
 * parses and serializes Quavetor and Avid messages. A caller is expected to call
 * createFeatureModel, createFeatureComms and createFeatureStats with one feature number, then pass
 * the three results to connect with that same number, because connect casts each object to the
 * concrete type this factory made. Two settings are captured when the factory is built and shared
 * by everything it creates: the Quavetor message version, read from native code once and stamped
 * into every Quavetor message, and the channel group scheme applied to each router model. The
 * router controller is handed to each router comms object when it is created, so changing it later
 * reaches only objects created afterwards.
 */
package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.app.IApplication;
import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmFactory;
import com.quavetor.conmon.DefaultConmonComms;
import com.quavetor.conmon.DefaultConmonStats;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonComms;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.conmon.IConmonStats;
import com.quavetor.conmon.quavetor.AES67Control;
import com.quavetor.conmon.quavetor.ArgoBootstrapControl;
import com.quavetor.conmon.quavetor.QuavetorMessage;
import com.quavetor.conmon.quavetor.ClearConfigControl;
import com.quavetor.conmon.quavetor.ClockingControl;
import com.quavetor.conmon.quavetor.CodecControl;
import com.quavetor.conmon.quavetor.DdmEnrolmentConfigControl;
import com.quavetor.conmon.quavetor.EdkBoardControl;
import com.quavetor.conmon.quavetor.HaRemoteControl;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IfStatsControl;
import com.quavetor.conmon.quavetor.InterfaceControl;
import com.quavetor.conmon.quavetor.SampleRatePullupControl;
import com.quavetor.conmon.quavetor.SwitchVlanControl;
import com.quavetor.conmon.quavetor.SysResetControl;
import com.quavetor.conmon.quavetor.Uint32Control;
import com.quavetor.conmon.avid.AvidMessage;
import com.quavetor.conmon.avid.DanteCardConfig;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.model.DefaultConmonModel;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IMillauLockClient;
import com.quavetor.dante.IMillauLockFactory;
import com.quavetor.exception.QuavetorException;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DefaultRouterStats;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.IRoutingComms;
import com.quavetor.router.IRoutingFactory;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.model.DefaultRouterModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.select.IEventDispatcher;
import com.quavetor.select.Select;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.INotificationHandler;
import com.quavetor.util.Version;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Feature numbers 0 and 1 are the only ones with a branch in the feature methods; any other number
 * produces null objects and a connect call that does nothing.
 */
public class DapiFactory implements ICmmFactory, IConmonFactory, IRoutingFactory, IMillauLockFactory, IDanteConstants
{
    public static final boolean DEBUG_JNI = false;
    /**
     * Supplies the JNI environment, select loop, throwable handler and debug log that the created
     * clients and servers need; it is read on each call, never cached.
     */
    private IApplication mApplication;

    static {
        // The native library must be loaded before any instance exists, because the constructor
        // calls nGetQuavetorMessageVersion.
        DanteDapi.loadLibrary();
    }

    /**
     * May be null, since the one-argument constructor passes null; every router comms created
     * while it is null receives null.
     */
    private IRouterController mRouterController;
    /**
     * May be null for the same reason; it is set as-is on each new router model.
     */
    private IChannelGroupScheme mScheme;
    private int mQuavetorMessageVersion;
    /**
     * Handed out through getDispatcher so other objects can queue events through it.
     */
    private IEventDispatcher mDispatcher;

    public DapiFactory(IApplication application)
    {
        // The default dispatcher posts each event onto the Swing event thread with invokeLater, so
        // observers run there rather than on the calling thread.
        this(application, null, null, event -> SwingUtilities.invokeLater(event));
    }

    public DapiFactory(IApplication application, IChannelGroupScheme scheme, IRouterController controller, IEventDispatcher dispatcher)
    {

        // No argument is checked for null here; a null application fails only later, when a getter
        // or create method first uses it.
        mApplication = application;
        mRouterController = controller;
        mScheme = scheme;
        mDispatcher = dispatcher;
        // Read once, then stamped into every Quavetor message created by this factory.
        mQuavetorMessageVersion = nGetQuavetorMessageVersion();
    }

    public String getName()
    {
        return "DAPI";
    }

    public IEventDispatcher getDispatcher()
    {
        return mDispatcher;
    }

    /**
     * Router comms already created keep the controller they were built with; only later
     * createRouterComms calls see the new one.
     */
    public void setRouterController(IRouterController controller)
    {
        mRouterController = controller;
    }

    /**
     *
     *                                Feature factory methods
     *
     */

    // Construct a feature-specific Model for this device.
    @Override
    public IFeatureModel createFeatureModel(IDevice device, int feature)
    {
        // Stays null when the feature number has no case.
        IFeatureModel model = null;

        switch(feature) {
            case 0:
                // A new router model is built on each call, so every device gets its own model
                // carrying the shared scheme.
                DefaultRouterModel routerModel = new DefaultRouterModel(device);
                routerModel.setChannelGroupScheme(mScheme);
                model = routerModel;
                break;

            case 1:
                model = new DefaultConmonModel(device);
                break;

            default:
                break;
        }

        return model;
    }

    // Construct a feature specific Comms instance, which serves as the interface between IDevice and a Transport.
    @Override
    public IFeatureComms createFeatureComms(IDevice device, int feature, IAsyncComms comms)
    {
        IFeatureComms featureComms = null;

        // The comms argument must match the feature: feature 0 casts it to IRoutingComms and
        // createRouterComms casts it again to DapiRoutingComms, and feature 1 casts it to
        // IConmonClient, so any other type throws ClassCastException.
        switch (feature) {
            case 0:
                featureComms = createRouterComms(device, (IRoutingComms)comms);
                break;

            case 1:
                featureComms = createConmonComms(device, (IConmonClient)comms);
                break;

            default:
                break;
        }

        return featureComms;
    }

    // Construct a feature specific Stats instance
    @Override
    public IFeatureStats createFeatureStats(IDevice device, int feature)
    {
        // Stays null when the feature number has no case.
        IFeatureStats stats = null;

        switch (feature) {
            case 0:
                stats = new DefaultRouterStats(device);
                break;

            case 1:
                stats = new DefaultConmonStats(device);
                break;

            default:
                break;
        }

        return stats;
    }

    // Connect the Model returned by createFeatureModel() to the Comms instance returned by createFeatureComms().
    @Override
    public void connect(int feature, IFeatureModel model, IFeatureComms comms, IFeatureStats stats)
    {
        // The feature number must be the one used to create all three objects, or the casts below
        // throw ClassCastException.
        switch (feature) {
            case 0:
                connectRouterComms((IRouterComms)comms, (IRouterModel)model, (IRouterStats)stats);
                break;

            case 1:
                connectConmonComms((IConmonComms)comms, (IConmonModel)model, (IConmonStats)stats);
                break;

            default:
                break;
        }
    }

    /**
     *
     *                                Support for ICmmFactory methods
     *
     */
    @Override
    public ICmmClient createCmmClient(String name, int port) throws QuavetorException
    {
        // Passing this lets the client reach the JNI environment, select loop and throwable
        // handler through the getters below.
        return new DapiCmmClient(this, name, port);
    }

    public JniEnvironment getJniEnvironment()
    {
        return mApplication.getJniEnvironment();
    }

    public AbstractSchedulable.IThrowableHandler getThrowableHandler()
    {
        return mApplication.getThrowableHandler();
    }

    public Select getSelect()
    {
        return mApplication.getSelect();
    }

    /**
     *
     *                                Support for IConmonFactory methods
     *
     */
    @Override
    public IConmonServer createConmonServer() throws QuavetorException
    {
        // Both overloads build the server on the application's JNI environment; this one passes no
        // server name or manual flag.
        return new DapiConmonServer(mApplication.getJniEnvironment());
    }
    @Override
    public IConmonServer createConmonServer(String serverName, boolean manualServer) throws QuavetorException
    {
        return new DapiConmonServer(mApplication.getJniEnvironment(), serverName, manualServer);
    }
    @Override
    public IConmonClient createConmonClient(String appName, IpSocketAddress serverAddress, Version ipcVersion, Long maxRequests, boolean ipcLegacyInterop, boolean sendIpcKeepalives, INotificationHandler notificationHandler, ResourceBundle ipcBundle) throws QuavetorException
    {
        // The factory itself is passed in, so the client can reach the shared JNI environment and
        // select loop through it.
        return new DapiConmonClient(mApplication.getDebugLog(), appName, serverAddress, ipcVersion, maxRequests, this, ipcLegacyInterop, sendIpcKeepalives, notificationHandler, ipcBundle);
    }
    @Override
    public IConmonComms createConmonComms(IDevice model, IConmonClient conmonClient)
    {
        return new DefaultConmonComms(model, conmonClient);
    }
    @Override
    public void connectConmonComms(IConmonComms comms, IConmonModel model, IConmonStats stats)
    {
        // Works only for comms made by createConmonComms, since any other IConmonComms fails this
        // cast.
        DefaultConmonComms defaultConmonComms = (DefaultConmonComms)comms;
        defaultConmonComms.setModelStats(model, stats);
    }

    /**
     *
     *                                Quavetor message support
     *
     */
    @Override
    public IQuavetorMessage createQuavetorMessage(int type, long delayUS)
    {
        IQuavetorMessage message = null;

        // Determine the required message subclass based on the message type.
        switch (type) {
            // Each case passes the same shared version, type and delay; only the subclass differs,
            // and a type with no case falls back to the plain QuavetorMessage, so this method
            // never returns null. For example, types 113, 129 and 131 all produce a Uint32Control.
            case 19:
                message = new InterfaceControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 33:
                message = new ClockingControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 113:
            case 129:
            case 131:
                message = new Uint32Control(mQuavetorMessageVersion, type, delayUS);
                break;

            case 65:
                message = new IfStatsControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 161:
                message = new EdkBoardControl(mQuavetorMessageVersion, type, delayUS);
                break;
            case 144:
                message = new SysResetControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 4097:
                message = new HaRemoteControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 133:
                message = new SampleRatePullupControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 21:
                message = new SwitchVlanControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 65286:
                message = new DdmEnrolmentConfigControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 119:
                message = new ClearConfigControl(mQuavetorMessageVersion, type, delayUS);
                break;

            case 4106:
                message = new CodecControl(mQuavetorMessageVersion, type, delayUS);
                break;
            case 4102:
                message = new AES67Control(mQuavetorMessageVersion, type, delayUS);
                break;
            case 4111:
                message = new ArgoBootstrapControl(mQuavetorMessageVersion, type, delayUS);
                break;
            default:
                message = new QuavetorMessage(mQuavetorMessageVersion, type, delayUS);
                break;
        }

        return message;
    }

    @Override
    public int readQuavetorMessageType(byte[] message)
    {
        // A null buffer is rejected here before it reaches the native parser.
        if (message == null) {
            throw new IllegalArgumentException();
        }

        // Only the type is read, so a caller can check it before paying for a full parse with
        // readQuavetorMessage.
        int type = nReadQuavetorMessageType(message);
        return type;
    }

    @Override
    public IQuavetorMessage readQuavetorMessage(byte[] message)
    {
        if (message == null) {
            throw new IllegalArgumentException();
        }

        // The native side builds the message object, and so picks its concrete subclass.
        final IQuavetorMessage quavetor = nReadQuavetorMessage(message);
        return quavetor;
    }

    @Override
    public byte[] writeQuavetorMessage(IQuavetorMessage message)
    {
        byte[] result = null;

        // A null message returns null at once, without a native call, which a caller cannot tell
        // apart from a failed serialization.
        if (message == null) {
            return null;
        }

        // Serialize the message in native code; returns null on failure.
        try {
            // The type and congestion delay are read here and passed to native code separately
            // from the message object itself.
            result = nWriteQuavetorMessage(message.getType(), message.getCongestionDelayUS(), message);
        }
        catch (Exception ex) {
        }
        return result;
    }

    /**
     *
     *                                Avid message support
     *
     */
    @Override
    public IAvidMessage createAvidMessage(int type, long delayUS)
    {
        IAvidMessage message = null;

        // Determine the required message subclass based on the message type.
        switch (type) {
            // Type 6 gets the DanteCardConfig subclass; every other type gets the plain
            // AvidMessage, so this method never returns null.
            case 6:
                // Avid messages always use 256 as their version, not the native Quavetor message
                // version.
                message = new DanteCardConfig(256, type, delayUS);
                break;

            default:
                message = new AvidMessage(256, type, delayUS);
                break;
        }

        return message;
    }

    @Override
    public IAvidMessage readAvidMessage(byte[] message)
    {
        // A null buffer is rejected here before it reaches the native parser.
        if (message == null) {
            throw new IllegalArgumentException();
        }

        final IAvidMessage avid = nReadAvidMessage(message);
        return avid;
    }

    @Override
    public byte[] writeAvidMessage(IAvidMessage message)
    {
        byte[] result = null;

        // A null message returns null without a native call, just as writeQuavetorMessage does.
        if (message == null) {
            return null;
        }

        // Serialize the message in native code; returns null on failure.
        try {
            // As with Quavetor messages, a native exception results in a null return.
            result = nWriteAvidMessage(message.getType(), message.getCongestionDelayUS(), message);
        }
        catch (Exception ex) {
        }
        return result;
    }

    /**
     *
     *                                Support for IRoutingFactory methods
     *
     */
    @Override
    public IRoutingComms createRoutingComms(boolean ipcLegacyInterop) throws QuavetorException
    {
        // The factory is passed in so the routing comms can use its JNI environment, select loop
        // and dispatcher.
        return new DapiRoutingComms(this, ipcLegacyInterop);
    }
    @Override
    public IRouterComms createRouterComms(IDevice model, IRoutingComms rRoutingComms)
    {
        // Throws ClassCastException unless the routing comms came from createRoutingComms.
        DapiRoutingComms dmrpIpcClient = (DapiRoutingComms)rRoutingComms;
        // The controller is captured now, so a later setRouterController call does not reach this
        // object.
        return new DapiRouterComms(model, dmrpIpcClient, mRouterController);
    }
    @Override
    public void connectRouterComms(IRouterComms comms, IRouterModel model, IRouterStats stats)
    {
        // Only comms made by createRouterComms pass this cast; the model and stats are then
        // attached to it.
        DapiRouterComms rComms = (DapiRouterComms)comms;
        rComms.setModelStats(model, stats);
    }

    /**
     *
     *                                   Native message helper methods
     *
     */
    private static native int nGetQuavetorMessageVersion();
    /**
     * These helpers do the byte-level decoding and encoding; the public read methods reject null
     * buffers before calling them, and the write methods catch any exception they raise.
     */
    private static native int nReadQuavetorMessageType(final byte[] data);
    private static native IQuavetorMessage nReadQuavetorMessage(final byte[] data);
    private static native byte[] nWriteQuavetorMessage(final int type, final long delayUS, final IQuavetorMessage msg);
    private static native IAvidMessage nReadAvidMessage(final byte[] data);
    private static native byte[] nWriteAvidMessage(final int type, final long delayUS, final IAvidMessage msg);

    @Override
    public IMillauLockClient createMillauLockClient(String name) throws QuavetorException
    {
        // Like the conmon client, the lock client receives the application's debug log and this
        // factory.
        return new DapiMillauLockClient(mApplication.getDebugLog(), name, this);
    }

}
