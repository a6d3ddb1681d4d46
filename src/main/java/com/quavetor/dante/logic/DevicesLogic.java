/*
 * Keeps one DeviceLogic for each device in the observed unfiltered device collection, and rebuilds
 * that map as the collection reports added, replaced, removed or reset devices. Router and conmon
 * controller requests for a named device are forwarded to that device's logic. New logics are
 * queued and started in batches of mStaggerCount by a relative timer whose callback moves to the
 * Swing thread, so device startup is spread over time. Incoming conmon messages are filtered by
 * sender instance ID and vendor, then either broadcast to every logic as a topology change or
 * handed to the sender's logic. Two more timers handle the rest: one reconfirms advertisements of
 * devices whose conmon versions never arrived, and one periodically runs a GraphQL query that
 * refreshes the list of device IDs in the active domain.
 */
package com.quavetor.dante.logic;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IConmonControllerListener;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageListener;
import com.quavetor.conmon.IConmonMessageSource;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AggregateDiscoveredDevices;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IDiscovererController;
import com.quavetor.graphql.GraphQlInterface;
import com.quavetor.graphql.IGraphQlInterface;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonString;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.MediaId;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.RequestHandlerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

/**
 * Maintains a set of device logics, each of which represents a single device
 * from an operational point of view.
 */
public class DevicesLogic
    extends AbstractStatefulLogic
    implements IObserver, IRouterController, IConmonController, IConmonMessageListener, IDiscovererController
        , IDantePolls
{
    /**
     * Timeouts in ms
     */
    public static final long TIMEOUTS_MS[] =
    {
        3 * 1000,
        4 * 1000,
        5 * 1000,
    };

    /**
     * The only logic state. It indexes STATE_NAMES and is passed to the superclass as the initial
     * state, so adding a state needs both a new constant and a new name entry.
     */
    public static final int STATE_ACTIVE = 0;

    /**
     * Names indexed by state number, so entry 0 labels STATE_ACTIVE.
     */
    public static final String STATE_NAMES[] =
    {
        "Active",
    };

    /**
     * Period of the poll timer. After each firing the timer is cancelled and rearmed, so while
     * polling is started a query runs about every 10 s.
     */
    private final int ARGO_POLL_INTERVAL_MS = 10000;

    /**
     * Source of the discoverers, devices, RTP flows, conmon client, async comms and pullup scheme.
     * It is read in the constructor and by most methods.
     */
    private ILogicModel mModel;
    private ILogicDevicesController mLogicDevicesController;
    private IConmonClient mConmonClient;
    /**
     * Unfiltered device collection this object observes. Its updates drive addDevice,
     * replaceDevice, removeDevice and resetDevices.
     */
    private IDevices mDevices;
    /**
     * Looked up by flow ID to decide whether an RtpSubscription takes the AES67 subscription path.
     */
    private IRtpFlows mRtpFlows;

    /**
     * One-shot check armed by reconfirmDevices. When it fires, it asks the discoverers to
     * reconfirm advertisements of devices that exist but never reported conmon versions.
     */
    protected class ReconfirmDeviceTimer
        implements ISchedulableTimerHandler
    {
        private ISchedulableTimer mTimer;

        public ReconfirmDeviceTimer(long delayMs)
        {
            // Creating the relative timer arms it at once, and there is no separate start call.
            // Constructing an instance is therefore what schedules the check delayMs later.
            mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delayMs,
                                                                             "recreateDeviceTimer");
        }

        /**
         * Also clears the outer mReconfirmDeviceTimer, so that a later reconfirmDevices call can
         * arm a new instance.
         */
        public void cancel()
        {
            mTimer.cancel();

            mReconfirmDeviceTimer = null;
            mTimer = null;
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            mLog.log(Log.INFO, DevicesLogic.this, "Timer " + mTimer.getName() + " fired");

            // Clearing the outer reference marks this check as spent, so reconfirmDevices can arm
            // a new one while or after this pass runs.
            mReconfirmDeviceTimer = null;
            mTimer = null;

            // Let's reconfirm all devices that don't seem to work.

            IDevice device = null;
            IConmonModel conmonModel = null;
            IConmonModel.IVersions conmonVersions = null;

            IDeviceDiscoverer[] devDiscovs = mModel.getDeviceDiscoverers();

            // Indices 0 to 3 of the discoverer array are scanned and null slots are skipped, so
            // the array must hold at least four entries.
            for (int i = 0; i < 4; i++)
            {
                IDeviceDiscoverer devDiscov = devDiscovs[i];
                if (devDiscov == null)
                {
                    continue;
                }

                // Advertisements are read by index up to numAdvertisements, so the check covers
                // whatever each discoverer holds at the moment the timer fires.
                for (int j = 0; j < devDiscov.numAdvertisements(); j++)
                {
                    IDeviceAdvertisement adv = (IDeviceAdvertisement) devDiscov.advertisementAtIndex(j);

                    if (adv == null)
                    {
                        // An index below numAdvertisements is expected to yield an advertisement.
                        // With assertions disabled, a null is simply skipped.
                        assert(false);
                        continue;
                    }

                    String deviceName = adv.getDeviceName();

                    // Work out if this device looks like it's working

                    device = mDevices.deviceWithName(deviceName);

                    // Reset for each advertisement so that a model or versions found for the
                    // previous device cannot carry over into this one's decision.
                    conmonModel = null;
                    conmonVersions = null;

                    // If we have a 'device' at all, then it has at least started initialising

                    if (device != null)
                    {
                        conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
                    }

                    // Only bother to keep going if we have a conmon model.  If we don't
                    // have one, then this device wasn't configured for conmon.

                    if (conmonModel != null)
                    {
                        conmonVersions = conmonModel.getVersions();
                    }

                    // If we have been successful in making contact via conmon, then we have
                    // something in our conmonVersions, so we should not reconfirm the device.

                    if (conmonVersions != null)
                    {
                        continue;
                    }

                    // If we haven't been able to get the conmonVersions, then it means that
                    // we haven't completely finished probing the device, so we might as well
                    // reconfirm it.

                    if (device != null)
                    {
                        // Reached when a device exists but has either no conmon model or a model
                        // without versions. An advertisement with no matching device is left
                        // alone. For example, a device in mDevices whose versions never arrived is
                        // reconfirmed here.
                        devDiscov.reconfirm(adv);
                    }
                }
            }
        }
    }

    /**
     * Drives the staggered start of queued device logics. Each firing starts up to mStaggerCount
     * of them, and the timer is rearmed while any remain.
     */
    protected class StartDevicesTimer
        implements ISchedulableTimerHandler
    {
        private ISchedulableTimer mTimer;

        public StartDevicesTimer()
        {
        }

        public void start()
        {
            // The null guard makes start idempotent. Several addDevice calls made while a tick is
            // pending all share that one tick instead of creating several timers.
            if (mTimer == null)
            {
                mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this,
                                                                                 mStaggerPeriodMs,
                                                                                 "startDevicesTimer");
            }
        }

        public void cancel()
        {
            if (mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            // Releases the fired timer object, so this handler holds no reference to a timer that
            // has already run.
            cancel();

            // progressDevices is queued to the Swing thread, so it runs after cancel() above has
            // cleared mTimer. Any start() it makes then creates a fresh timer and is not swallowed
            // by the null guard.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDevices();
                }
            });
        }
    }

    /**
     * Repeating poll built from one-shot relative timers. Each firing queries the domain's device
     * IDs unless the config is managed, then rearms itself.
     */
    protected class PollArgoDevicesTimer
        implements ISchedulableTimerHandler
    {
        private ISchedulableTimer mTimer;

        public PollArgoDevicesTimer()
        {
        }

        public void start()
        {
            if (mTimer == null)
            {
                mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this,
                                                                                 ARGO_POLL_INTERVAL_MS,
                                                                                 "pollArgoDevicesTimer");
            }
        }

        public void cancel()
        {
            if (mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            // When the configuration is managed, the query is skipped but the timer still rearms.
            // Polling therefore resumes by itself once the config stops being managed.
            if (!getApplication().getConfig().isManaged())
            {
                getConnectedArgoDevices();
            }

            // cancel nulls mTimer so that the following start passes its null guard and schedules
            // the next firing ARGO_POLL_INTERVAL_MS later. Calling start alone would do nothing,
            // because mTimer is still set at this point.
            cancel();
            start();
        }
    }

    /**
     * First-in first-out queue of logics that have been created but not yet started. addDevice
     * appends, progressDevices takes from the head, and removeDevice and resetDevices drop entries
     * so that a removed device is never started.
     */
    private Queue<DeviceLogic> mPendingLogics = new LinkedList<DeviceLogic>();
    /**
     * Most controller methods look a name up here and treat a missing entry as a request to
     * ignore.
     */
    private HashMap<String, DeviceLogic> mDeviceLogics; // Device logics, keyed by the device's name
    /**
     * Per-feature flags, four slots with slot 0 initially true. They are copied into new logics by
     * addDevice and pushed to existing ones by setFeatureActive.
     */
    private boolean[] mFeaturesActive;

    /**
     * Four listener lists indexed by controller kind: through the addListener overloads, slot 0
     * holds router listeners and slot 1 conmon listeners. The whole array is passed to each new
     * DeviceLogic.
     */
    private ArrayList<Object> mControllerListeners[];

    /**
     * Non-null only while a reconfirm check is pending. This is what stops reconfirmDevices from
     * arming a second check.
     */
    private ReconfirmDeviceTimer mReconfirmDeviceTimer;

    private StartDevicesTimer mStartDevicesTimer = new StartDevicesTimer();
    /**
     * IDs from the last successful GraphQL query. The list is replaced wholesale when a query
     * succeeds and kept as is when one fails.
     */
    private ArrayList<String> mArgoConnectedDeviceIds = new ArrayList<>();
    private PollArgoDevicesTimer mPollArgoDevicesTimer = new PollArgoDevicesTimer();

    /**
     * Delay in ms between staggered start ticks. mStaggerCount below is the maximum number of
     * logics started per tick.
     */
    private long mStaggerPeriodMs;
    private int mStaggerCount;

    /**
     * Constructor.
     */
    public DevicesLogic(AbstractStatefulLogic parent, ILogicModel model,
                        ILogicDevicesController logicDevicesController,
                        long staggerPeriod, int staggerCount)
    {
        // The superclass is initialised in STATE_ACTIVE, the only state listed in STATE_NAMES.
        super(parent, "DevicesLogic", STATE_NAMES, STATE_ACTIVE);

        mStaggerPeriodMs = staggerPeriod;
        mStaggerCount = staggerCount;

        // Listener lists, the logic map and the feature flags must all exist before resetDevices
        // at the end, because addDevice reads every one of them while building the initial logics.
        mControllerListeners = new ArrayList[4];
        for (int i = 0; i < 4; i++)
        {
            mControllerListeners[i] = new ArrayList<>();
        }

        mModel = model;
        mLogicDevicesController = logicDevicesController;

        mConmonClient = mModel.getConmonClient();

        mDevices = mModel.getUnfilteredDevices();
        // Observation starts here. resetDevices below builds logics for the devices already
        // present, and later changes arrive through update.
        mDevices.addObserver(this);
        mRtpFlows = mModel.getRtpFlows();

        mDeviceLogics = new HashMap<String, DeviceLogic>();
        mFeaturesActive = new boolean[4];
        mFeaturesActive[0] = true; // audio feature is enabled by default

        // Builds and queues a logic for each device already in mDevices, and arms the start timer
        // if any were queued.
        resetDevices();
    }

    @Override
    public void addListener(IConmonControllerListener listener)
    {
        // Slot 1 of mControllerListeners holds conmon controller listeners, and the matching
        // removeListener uses the same slot.
        mControllerListeners[1].add(listener);
    }

    @Override
    public void removeListener(IConmonControllerListener listener)
    {
        mControllerListeners[1].remove(listener);
    }

    @Override
    public void addListener(IRouterControllerListener listener)
    {
        // Slot 0 holds router controller listeners.
        mControllerListeners[0].add(listener);
    }

    @Override
    public void removeListener(IRouterControllerListener listener)
    {
        mControllerListeners[0].remove(listener);
    }

    @Override
    public void update(IObservable o, Object arg)
    {
        mLog.log(Log.DEBUG, this, "update(" + o + "," + arg);

        // Only updates from the observed device collection are handled. Any other observable is
        // ignored.
        if (o == mDevices)
        {
            IDevices.Update update = (IDevices.Update) arg;

            String type = update.getType();
            // The update's type string selects the action, and an unrecognised type changes
            // nothing.
            if (type == "added")
            {
                addDevice(update.getNewDevice());
            }
            else if (type == "replaced")
            {
                // A replacement is a removal followed by an add. The new device therefore gets a
                // fresh logic, which goes through the start queue again.
                replaceDevice(update.getOldDevice(), update.getNewDevice());
            }
            else if (type == "removed")
            {
                removeDevice(update.getOldDevice());
            }
            else if (type == "reset")
            {
                resetDevices();
            }
        }
    }

    /**
     * There is only one state, so neither leaving nor entering it needs any work.
     */
    @Override
    public void exitLogicState()
    {
    }

    @Override
    public void enterLogicState()
    {
    }

    /**
     * Creates the logic for one device, copies the current flags for features 0 and 1 into it,
     * stores it by name and queues it. The logic is not started here but by a later start-timer
     * tick.
     */
    private void addDevice(IDevice device)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(device.getName());
        // A name already in the map would have its logic overwritten without being detached.
        // replaceDevice and resetDevices therefore remove the old logic before adding.
        assert(deviceLogic == null);

        mLog.log(Log.DEBUG, this, "Adding new device name=" + device.getName());
        deviceLogic = new DeviceLogic(this, mModel, mModel.getDeviceDiscoverers(), mLogicDevicesController, mControllerListeners);
        deviceLogic.setDevice(device);
        deviceLogic.setFeatureActive(0, mFeaturesActive[0]);
        deviceLogic.setFeatureActive(1, mFeaturesActive[1]);
        mDeviceLogics.put(device.getName(), deviceLogic);

        // Delay the start of this device logic with a timer, possibly along with other devices.
        // This is to spread out requests to nodes, as otherwise they become "bursty".  In
        // particular, probes from all devices tend to get processed at once.
        // At the same time, this timer will eventually be invoked to send a message on the
        // same thread (otherwise tricky threading issues arise).

        mPendingLogics.add(deviceLogic);

        mStartDevicesTimer.start();
    }

    // Progress devices (so that they start) - because this is invoked via a timer
    // callback it has to be run on the gui thread.
    protected void progressDevices()
    {
        // Starts at most mStaggerCount logics per tick, in queue order. For example, with 25
        // pending and a count of 10, successive ticks start 10, 10 and then 5, and the timer is
        // rearmed after each of the first two.
        for (int nStarted = 0; nStarted < mStaggerCount && !mPendingLogics.isEmpty(); nStarted++)
        {
            // Start another device.

            DeviceLogic deviceLogic = mPendingLogics.poll();

            deviceLogic.start();
        }

        if (!mPendingLogics.isEmpty())
        {
            // Restart the timer if any more devices have not yet been progressed.

            mStartDevicesTimer.start();
        }
    }

    private void replaceDevice(IDevice oldDevice, IDevice newDevice)
    {
        // Removing first clears the old name from the map and the queue, so addDevice's assert
        // still holds when the new device keeps the same name.
        removeDevice(oldDevice);
        addDevice(newDevice);
    }

    private void removeDevice(IDevice device)
    {
        mLog.log(Log.DEBUG, this, "Removing device name=" + device.getName());

        // A device without a logic yields null here. Removing null from the queue then finds
        // nothing, and the null check below skips the detach.
        DeviceLogic deviceLogic = mDeviceLogics.remove(device.getName());
        // Dropping the logic from the queue ensures that a removed device is never started by a
        // later tick.
        mPendingLogics.remove(deviceLogic);
        if (deviceLogic != null)
        {
            // Setting the device to null detaches it from the logic. Apart from that, the logic is
            // just dropped from the map.
            deviceLogic.setDevice(null);
        }
    }

    private void resetDevices()
    {
        mLog.log(Log.DEBUG, this, "Resetting devices");

        // Remove all the current devices
        for (Iterator<DeviceLogic> i = mDeviceLogics.values().iterator(); i.hasNext();)
        {
            // Every logic is detached before the map is cleared, so none keeps its old device
            // after a reset.
            i.next().setDevice(null);
        }
        mDeviceLogics.clear();
        // Queued entries belong to the discarded logics, so the queue is emptied as well.
        // addDevice below refills it.
        mPendingLogics.clear();

        // And add back all the new responding devices

        for (int deviceIndex = 0; deviceIndex < mDevices.numDevices(); deviceIndex++)
        {
            // Rebuilding by index over the current collection gives each device a fresh logic,
            // queued in collection order.
            IDevice device = mDevices.deviceAtIndex(deviceIndex);

            addDevice(device);
        }
    }

    protected void recreateDevice(String deviceName)
    {
        // Delegates to the model's aggregate of discovered devices. Nothing in this object changes
        // directly.
        AggregateDiscoveredDevices discoveredDevices = mModel.getDiscoveredDevices();

        discoveredDevices.recreateDevice(deviceName);
    }

    @Override
    public void messageReceived(IConmonMessageSource source,
        int channelType, int channelDirection, String sourceDeviceName, IConmonMessage message)
    {
        // A missing sender name is only logged, and processing continues. The lookup below then
        // runs with null, and every branch that needs a logic skips the message when none is
        // found.
        if (sourceDeviceName == null)
        {
            mLog.log(Log.INFO, this, "Message received from unknown device");
        }

        DeviceLogic deviceLogic = mDeviceLogics.get(sourceDeviceName);

        if (deviceLogic != null)
        {
            // If a logic exists but its device is detached or has no instance ID yet, the message
            // is dropped entirely, including topology changes.
            if (deviceLogic.getDevice() == null || deviceLogic.getDevice().getInstanceId() == null)
            {
                return;
            }

            // An instance ID that differs from the one stored on the device means the device under
            // this name no longer matches. The conmon discoverer at index 1 is asked to reresolve
            // the name, and the message is discarded.
            if (!deviceLogic.getDevice().getInstanceId().equals(message.getSourceId()))
            {
                mLog.log(Log.INFO, this, "Received Conmon Message for \"" + sourceDeviceName + "\"" +
                    " with changed instanceId=" + message.getSourceId().toString());
                IDeviceDiscoverer[] devDiscovs = mModel.getDeviceDiscoverers();
                devDiscovs[1].reresolveDevice(sourceDeviceName);
                return;
            }
        }

        // Avid messages are routed before the Quavetor check, and are ignored if no logic exists
        // for the sender.
        if (message.getVendorId().equals(IConmonConstants.VENDOR_ID_AVID))
        {
            if (deviceLogic != null)
                deviceLogic.handleAvidConmonMessage(channelType, channelDirection, message);

            return;
        }

        // Only messages carrying VENDOR_ID_QUAVETOR continue to the class switch.
        if (!message.getVendorId().equals(IConmonConstants.VENDOR_ID_QUAVETOR))
        {
            // Any other vendors?
            return;
        }

        int messageClass = message.getMessageClass();

        // Classes other than 65535 and 65534 pass through the switch without any action.
        switch (messageClass)
        {
        case 65535: // Quavetor message class
            // The message type is read from the body by the conmon client's factory. Only type 16
            // is handled without the sender's logic.
            int type = mConmonClient.getConmonFactory().readQuavetorMessageType(message.getBody());

            // The topology branch does not need deviceLogic. Every other Quavetor type is dropped
            // when the sender has no logic.
            if (type == 16) // topology change
            {
                mLog.log(Log.DEBUG, this, "Processing TOPOLOGY_CHANGE message");
                // Each device logic reprobes in response to a topology change.  There is no
                // grouping so in the worst case this could result in more than one probe
                // per interface.

                for (Iterator<DeviceLogic> i = mDeviceLogics.values().iterator(); i.hasNext();)
                {
                    i.next().handleTopologyChange();
                }
            }
            else if (deviceLogic != null)
            {
                deviceLogic.handleQuavetorConmonMessage(
                                channelType, channelDirection, message);
            }
            break;

        case 65534: // Guppy message class
            // Class 65534 messages always need the sender's logic and are dropped when it is
            // missing.
            if (deviceLogic != null)
            {
                deviceLogic.handleGuppyConmonMessage(
                                channelType, channelDirection, message);
            }
            break;
        }
    }

    /**
     * Mark a feature (audio/event) as active so that even when no one is subscribed using it, it's
     * sure it is still monitored
     */
    public void setFeatureActive(int feature, boolean active)
    {
        // If state already in sync, do nothing
        if (mFeaturesActive[feature] == active)
        {
            // feature must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException at the
            // comparison above.
            return;
        }

        // The stored flag is updated first, so that logics created later by addDevice pick it up
        // for features 0 and 1. Then every existing logic receives the new value.
        mFeaturesActive[feature] = active;

        for (Iterator<DeviceLogic> i = mDeviceLogics.values().iterator(); i.hasNext();)
        {
            DeviceLogic logic = i.next();
            logic.setFeatureActive(feature, mFeaturesActive[feature]);
        }
    }

    // IRouterController methods

    @Override
    public boolean hasDeviceWithName(String deviceName)
    {
        // Answers from the device collection, not from mDeviceLogics.
        return mDevices.deviceWithName(deviceName) != null;
    }

    @Override
    public CompletableFuture<Void> subscribe(String deviceName, int mediaType, int rxChannelId,
                                             ISubscription subscription)
    {
        // An unknown device name completes immediately with null, so a caller cannot tell it apart
        // from a successful request. The per-device methods below follow the same rule unless
        // noted.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        // An RtpSubscription is routed by its flow. A known flow takes the AES67 path, with the
        // single request wrapped as a one-element list keyed by MediaId(mediaType, rxChannelId).
        // An unknown flow completes with null, and nothing is sent.
        if (subscription != null && subscription instanceof RtpSubscription)
        {
            IRtpFlow rtpFlow = mRtpFlows.rtpFlowWithId(((RtpSubscription) subscription).getFlowId());
            if (rtpFlow != null)
            {
                return RequestHandlerUtils.toCompletableFuture(
                    deviceLogic.subscribeAES67(Collections.singletonList(new Pair<>(new MediaId(mediaType, rxChannelId), subscription)), rtpFlow));
            }
            return CompletableFuture.completedFuture(null);
        }

        // Every other subscription, including null, goes through the logic's ordinary subscribe.
        // RequestHandlerUtils converts the logic's result into a CompletableFuture.
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.subscribe(
                                                        mediaType, rxChannelId, subscription));
    }

    @Override
    public void refresh(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return;
        }

        // Passes true, whereas reconfirmDevices refreshes logics with false.
        deviceLogic.refresh(true);
    }

    @Override
    public void refresh()
    {
        // Copying the values into an array means the loop does not walk the live map view, so a
        // change to mDeviceLogics during a refresh cannot disturb the iteration.
        DeviceLogic[] deviceLogics =
            mDeviceLogics.values().toArray(new DeviceLogic[mDeviceLogics.size()]);

        for (int i = 0; i < deviceLogics.length; i++)
        {
            deviceLogics[i].refresh(true);
        }
    }

    @Override
    public void reconfirmDevice(String deviceName)
    {
        // Allow user to force reconfirm of a specific device.

        IDeviceDiscoverer[] devDiscovs = mModel.getDeviceDiscoverers();

        // Each non-null discoverer among the first four that holds an advertisement under this
        // name is asked to reconfirm it. The name does not need to have a device logic.
        for (int i = 0; i < 4; i++)
        {
            IDeviceDiscoverer devDiscov = devDiscovs[i];
            if (devDiscov == null)
            {
                continue;
            }

            IDeviceAdvertisement adv = (IDeviceAdvertisement) devDiscov.advertisementWithName(deviceName);

            // adv could be null in a multi-subnet situation.  To avoid warnings,
            // just ignore the null case.

            if (adv != null)
            {
                devDiscov.reconfirm(adv);
            }
        }
    }

    @Override
    public void reconfirmDevices()
    {
        // Stale data that has not been removed from caches can keep a device from showing
        // up, or make it show up under an outdated name.
        //
        // So, refresh all devices on the conmon discoverer that have a device logic.

        // Only used to trigger the timer.

        boolean startTimer = false;

        IDeviceDiscoverer[] devDiscovs = mModel.getDeviceDiscoverers();

        // All four discoverers are iterated, but the switch below acts only on advertisements from
        // index 1.
        for (int i = 0; i < 4; i++)
        {
            IDeviceDiscoverer devDiscov = devDiscovs[i];
            if (devDiscov == null)
            {
                continue;
            }

            for (int j = 0; j < devDiscov.numAdvertisements(); j++)
            {
                IDeviceAdvertisement adv = (IDeviceAdvertisement) devDiscov.advertisementAtIndex(j);

                if (adv == null)
                {
                    assert(false);
                    continue;
                }

                // Only interested in conmon devices.

                switch (i)
                {
                case 1:
                    {
                        String deviceName = adv.getDeviceName();

                        // Only try to refresh devices that are subscribed-to.

                        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
                        if (deviceLogic != null)
                        {
                            // The refresh is the first attempt. startTimer records that at least
                            // one logic was refreshed, so the follow-up check is armed only when
                            // there is something to check.
                            deviceLogic.refresh(false);
                            startTimer = true;
                        }
                    }
                    break;
                }
            }
        }

        // If the refresh is not enough to get responses from devices, starting this timer
        // reconfirms those that still have not responded.

        if (startTimer && mReconfirmDeviceTimer == null)
        {
            // Only one check is pending at a time, and one already scheduled also covers this
            // call. For example, two calls 3 s apart both rely on the check armed by the first
            // call, which fires 10 s after that call.
            mReconfirmDeviceTimer = new ReconfirmDeviceTimer(10000L);
        }
    }

    @Override
    // Restart discovery on all our discoverers
    public void rediscoverDevices()
    {
        IDeviceDiscoverer[] devDiscovs = mModel.getDeviceDiscoverers();

        // Each non-null discoverer among indices 0 to 3 restarts its discovery.
        for (int i = 0; i < 4; i++)
        {
            IDeviceDiscoverer devDiscov = devDiscovs[i];
            if (devDiscov == null)
            {
                continue;
            }

            devDiscov.rediscover();
        }
    }

    @Override
    public void renameDevice(String deviceName, String newName)
    {
        // Same-name and unknown-device requests return without contacting the device. The key in
        // mDeviceLogics is not changed by this method.
        if (deviceName.equals(newName))
        {
            return;
        }

        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return;
        }

        deviceLogic.renameDevice(newName);
    }

    /**
     * Change RTP multicast prefix
     */
    @Override
    public CompletableFuture<Void> setAES67MulticastPrefix(String deviceName, IpAddress prefix)
    {
        // As with the other setters, a missing logic yields an already-completed future and the
        // device is not contacted.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setAES67MulticastPrefix(prefix));
    }

    @Override
    public CompletableFuture<Void> setRtpFlowFormat(String deviceName, int formatIndex)
    {
        // formatIndex is passed to the logic unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setRtpFlowFormat(formatIndex));
    }

    @Override
    public CompletableFuture<Void> setRtpLatencyUs(String deviceName, long latencyUs)
    {
        // latencyUs is in microseconds and is forwarded as is.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setRtpLatencyUs(latencyUs));
    }

    @Override
    public CompletableFuture<Void> setUnicastPort(String deviceName, int port)
    {
        // port is forwarded unchanged, with no range check in this method.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setUnicastPort(port));
    }

    @Override
    public CompletableFuture<Void> setRtpPayloadType(String deviceName, int type)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setRtpPayloadType(type));
    }

    /**
     * Change the name of a tx channel on the given device
     */
    @Override
    public CompletableFuture<Void> renameTxChannel(String deviceName, int mediaType, int txChannelId,
                                                   String newChannelName)
    {
        // The channel is identified by mediaType and txChannelId. The new name is forwarded
        // without checks.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.renameTxChannel(mediaType, txChannelId, newChannelName));
    }

    /**
     * Change the name of a receive channel on the given device
     */
    @Override
    public CompletableFuture<Void> renameRxChannel(String deviceName, int mediaType, int rxChannelId,
                                                   String newChannelName)
    {
        // The receive channel is identified by mediaType and rxChannelId, mirroring
        // renameTxChannel.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.renameRxChannel(mediaType, rxChannelId, newChannelName));
    }

    /**
     * Create a new flow
     */
    @Override
    public CompletableFuture<Void> createTxFlow(String deviceName, int mediaType, int flowIndex,
                                                ITxFlowConfig txFlowConfig)
    {
        // flowIndex and the config object are forwarded as given.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.createTxFlow(mediaType, flowIndex, txFlowConfig));
    }

    /**
     * Delete flows for tx channels
     */
    @Override
    public CompletableFuture<Void> deleteTxFlows(String deviceName, List<IMediaId> channelIds)
    {
        // The whole channel list goes to the logic in one call, and an empty list is forwarded
        // too.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.deleteTxFlows(channelIds));
    }

    /**
     * Create a new flow
     */
    @Override
    public CompletableFuture<Void> createRxFlow(String deviceName, int mediaType, int flowIndex,
                                                IRxFlowConfig rxFlowConfig)
    {
        // Receive-side counterpart of createTxFlow, with the same forwarding and the same no-logic
        // result.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return  RequestHandlerUtils.toCompletableFuture(
            deviceLogic.createRxFlow(mediaType, flowIndex, rxFlowConfig));
    }

    /**
     * Delete flows from rx channels
     */
    @Override
    public CompletableFuture<Void> deleteRxFlows(String deviceName, List<IMediaId> channelIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.deleteRxFlows(channelIds));
    }

    /**
     * Update unicast performance of the device
     */
    @Override
    public CompletableFuture<Void> setUnicastPerformance(String deviceName,
                                               long unicastLatencyUs,
                                               int unicastFramesPerPacket)
    {
        // Both unicast values are forwarded together in a single call.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setUnicastPerformance(unicastLatencyUs, unicastFramesPerPacket));
    }

    /**
     * Update Audio Sync of the device
     */
    @Override
    public CompletableFuture<Void> setAudioSync(String deviceName,
                                               long sampleAlignment)
    {
        // sampleAlignment is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setAudioSync(sampleAlignment));
    }

    /**
     * Update subscription state for all the given requests; RTP subscriptions
     * to a known flow go through the AES67 path
     */
    @Override
    public CompletableFuture<Void> subscribe(String deviceName, List<Pair<IMediaId, ISubscription>> requests)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        // Only the first request's subscription picks the path, and an empty list yields null here
        // and takes the ordinary subscribe. A mixed list whose first entry is an RtpSubscription
        // with a known flow goes entirely through subscribeAES67.
        ISubscription firstSub = (requests.size() > 0) ? requests.get(0).getSecond() : null;
        if (firstSub instanceof RtpSubscription)
        {
            IRtpFlow rtpFlow = mRtpFlows.rtpFlowWithId(((RtpSubscription) firstSub).getFlowId());
            if (rtpFlow != null)
            {
                return RequestHandlerUtils.toCompletableFuture(
                    deviceLogic.subscribeAES67(requests, rtpFlow));
            }
        }
        // An RtpSubscription whose flow is unknown falls through to the ordinary path here. The
        // single-request subscribe instead completes with null.
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.subscribe(requests));
    }


    /**
     * Change txflow/txchannel assignments
     */
    @Override
    public CompletableFuture<Void> setTxFlows(String deviceName, int mediaType,
                               int [] txFlowIds, int[][] txChannelsPerTxFlowId)
    {
        // txFlowIds and txChannelsPerTxFlowId are forwarded as given. This method does not check
        // that the two arrays have matching lengths.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setTxFlows(
            mediaType, txFlowIds, txChannelsPerTxFlowId));
    }

    /**
     * Change tx channel names on a device
     */
    @Override
    public CompletableFuture<Void> setTxChannelNames(String deviceName,
                                       List<Pair<IMediaId, String>> mediaIdsAndChannelNames)
    {
        // The list of media ID and name pairs is forwarded in one call.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setTxChannelNames(mediaIdsAndChannelNames));
    }

    @Override
    public CompletableFuture<Void> setRxChannelNames(String deviceName,
                                            List<Pair<IMediaId, String>> mediaIdsAndChannelNames)
    {
        // Receive-side counterpart of setTxChannelNames.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setRxChannelNames(mediaIdsAndChannelNames));
    }

    /**
     * Change switch redundancy
     */
    @Override
    public CompletableFuture<Void> setSwitchRedundancy(String deviceName, boolean newState)
    {
        // newState is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setSwitchRedundancy(newState));
    }

    @Override
    public CompletableFuture<Void> setInterfaceAddresses(String deviceName, int ifIndex,
                                                         INetworkInterfaceAddresses addresses)
    {
        // ifIndex selects the interface on the device, and the addresses object is forwarded
        // unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setInterfaceAddresses(ifIndex, addresses));
    }

    @Override
    public CompletableFuture<Void> setSwitchVlan(String deviceName, int newVlanConfigId)
    {
        // newVlanConfigId is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setSwitchVlan(newVlanConfigId));
    }

    @Override
    public CompletableFuture<Void> setSampleRate(String deviceName, long newSampleRate)
    {
        // newSampleRate is forwarded as given.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setSampleRate(newSampleRate));
    }

    @Override
    public CompletableFuture<Void>[] setSampleRatePullup(
                    String deviceName, long newSampleRatePullup)
    {
        // Unlike the other setters, this method returns an array of futures, and it returns null
        // rather than a completed future when the device has no logic.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return null;
        }

        // Get the subdomain name to which the device would need to subscribe for
        // the requested sample rate pullup.
        IPullupSubdomainScheme scheme = mModel.getPullupSubdomainScheme();
        // The pullup value is mapped to the subdomain the device must subscribe to, and both
        // values are passed to the logic together.
        String subdomainName = scheme.subdomainNameForPullup(newSampleRatePullup);

        return RequestHandlerUtils.toCompletableFutureArray(
            deviceLogic.setSampleRatePullup(newSampleRatePullup, subdomainName));
    }

    @Override
    public CompletableFuture<Void> setEdkBoardModel(String deviceName, int newBoardModel)
    {
        // newBoardModel is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setEdkBoardModel(newBoardModel));
    }

    @Override
    public CompletableFuture<Void> setEdkBoardOutputPadding(String deviceName, int newOutputPadding)
    {
        // newOutputPadding is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setEdkBoardOutputPadding(newOutputPadding));
    }

    @Override
    public CompletableFuture<Void> setEdkBoardDigitalInput(String deviceName, int newDigitalInput)
    {
        // newDigitalInput is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setEdkBoardDigitalInput(newDigitalInput));
    }

    @Override
    public CompletableFuture<Void> setEdkBoardSrcSynchronous(String deviceName, boolean newSrcSynchronous)
    {
        // The boolean is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setEdkBoardSrcSynchronous(newSrcSynchronous));
    }

    @Override
    public CompletableFuture<Void> setHaRemoteBridgeMode(String deviceName, int newBridgeMode)
    {
        // newBridgeMode is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.setHaRemoteBridgeMode(newBridgeMode));
    }

    @Override
    public CompletableFuture<Void> setEncoding(String deviceName, long encodingValue)
    {
        // encodingValue is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setEncoding(encodingValue));
    }

    @Override
    public CompletableFuture<Void> setAES67Mode(String deviceName, boolean Value)
    {
        // The flag is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setAES67Mode(Value));
    }
   @Override
   public CompletableFuture<Void> setInteropInfoFlag(String deviceName, int interopMode)
    {
          // interopMode is forwarded unchanged.
          DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
          if (deviceLogic == null)
          {
              return CompletableFuture.completedFuture(null);
          }

          return RequestHandlerUtils.toCompletableFuture(deviceLogic.setInteropInfoFlag(interopMode));
      }
      @Override
      public CompletableFuture<Void> setRtpAudioEnabled(String deviceName, boolean enabled)
      {
          // The enabled flag is forwarded unchanged.
          DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
          if (deviceLogic == null)
          {
              return CompletableFuture.completedFuture(null);
          }

          return RequestHandlerUtils.toCompletableFuture(deviceLogic.setRtpAudioEnabled(enabled));
      }

    @Override
    public CompletableFuture<Void> setCodecControlParam(String deviceName, CodecControlParams codecControlParam)
    {
        // The parameter object is forwarded as given.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setCodecControlParam(codecControlParam));
    }

    @Override
    public CompletableFuture<Void> setEnrolConfig(String deviceName, EnrolConfigParams enrolParams)
    {
        // The enrolment parameter object is forwarded as given.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }

        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setEnrolConfig(enrolParams));
    }

    @Override
    public void refreshConmonComponent(String deviceName, int component)
    {
        // This method returns nothing, so an unknown name is silently ignored.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return;
        }

        deviceLogic.refreshConmonComponent(component);
    }

    /**
     * Blink a device's led
     */
    @Override
    public CompletableFuture<Void> identify(String deviceName)
    {
        // The future reports the identify request, with no value.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.identify());
    }

    /**
     * Reboot a device
     */
    @Override
    public CompletableFuture<Void> reboot(String deviceName)
    {
        // A reboot request for an unknown name completes at once, and nothing is sent.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.reboot());
    }

    /**
     * Factory reset a device
     */
    @Override
    public CompletableFuture<Void> factoryReset(String deviceName)
    {
        // Same rule as reboot: an unknown name completes at once, and nothing is sent.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.factoryReset());
    }

    @Override
    public CompletableFuture<Void> configureClocking(String deviceName, Boolean preferred,
                                                     Integer preferredClockId, String domainName,
                                                     Boolean externallyManaged, Integer networkMode,
                                                     Boolean enableUnicastDelayMessages,
                                                     Boolean v1EnableUnicastDelayMessages,
                                                     Boolean v2EnableUnicastDelayMessages,
                                                     Integer v2Dscp,
                                                     Integer v2DomainNumber,
                                                     Integer v2Priority1,
                                                     Integer v2Priority2,
                                                     Boolean enableProtocolV1,
                                                     Boolean enableProtocolV2,
                                                     Boolean followerOnly,
                                                     List<PortConfig> ptpHighConfigs)
    {
        // Every clocking parameter is a boxed type and is forwarded in the same order, with nulls
        // passed through unchanged to the logic.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.configureClocking(preferred,
            preferredClockId, domainName, externallyManaged, networkMode,
            enableUnicastDelayMessages,
            v1EnableUnicastDelayMessages, v2EnableUnicastDelayMessages, v2Dscp, v2DomainNumber,
            v2Priority1, v2Priority2, enableProtocolV1, enableProtocolV2, followerOnly,
            ptpHighConfigs));
    }

    @Override
    public CompletableFuture<Void> configureInterop(String deviceName, Boolean enableAES67,
                                       Integer compatibilityMode,
                                       Boolean enableFlexRate)
    {
        // The three boxed interop values are forwarded unchanged, nulls included.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.configureInterop(
            enableAES67, compatibilityMode, enableFlexRate));
    }

    /**
     * Request interface statistics from a device
     */
    @Override
    public CompletableFuture<Void> queryIfStats(String deviceName, boolean clearExtended)
    {
        // The future's type is Void, so no statistics come back through it.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.queryIfStats(clearExtended));

    }

    /**
     * Set a config action
     */
    @Override
    public CompletableFuture<Void> clearConfig(String deviceName, int actionCommand, boolean shouldReboot)
    {
        // actionCommand and shouldReboot are forwarded together.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(
            deviceLogic.clearConfig(actionCommand, shouldReboot));
    }

    // Set the Configured state of the Avid card
    @Override
    public CompletableFuture<Void> setAvidDanteCardConfig(String deviceName, int Value)
   {
      // Value is forwarded unchanged.
      DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
      if (deviceLogic == null)
      {
            return CompletableFuture.completedFuture(null);
      }
      return RequestHandlerUtils.toCompletableFuture(deviceLogic.setAvidDanteCardConfig(Value));
   }

    // Set the Sample Rate of the Avid card
    @Override
    public CompletableFuture<Void> setAvidDanteCardSRC(String deviceName, int Value)
    {
        // Value is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setAvidDanteCardSRC(Value));
    }

    // Set the ID of the Avid card
    @Override
    public CompletableFuture<Void> setAvidDanteCardId(String deviceName, int Value)
    {
        // Value is forwarded unchanged.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return CompletableFuture.completedFuture(null);
        }
        return RequestHandlerUtils.toCompletableFuture(deviceLogic.setAvidDanteCardId(Value));
    }

    @Override
    public AggregatePoll getPoll(String deviceName, int pollId)
    {
        // Returns null for an unknown device rather than an empty poll.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if (deviceLogic == null)
        {
            return null;
        }

        return deviceLogic.getPoll(pollId);
    }

    @Override
    protected AbstractLogic[] getChildLogics()
    {
        // Each device logic is reported as a child logic, in a fresh array built from the map's
        // current values.
        return mDeviceLogics.values().toArray(new AbstractLogic[mDeviceLogics.size()]);
    }

    @Override
    protected RequestHandler[] getRequestHandlers()
    {
        // This object has no request handlers of its own.
        return null;
    }

    @Override
    public IAsyncComms[] getAsyncComms()
    {
        // Delegates to the model.
        return mModel.getAsyncComms();
    }

    public void startPollArgoDevicesTimer()
    {
        // Does nothing if a poll is already scheduled, so repeated calls keep a single timer.
        mPollArgoDevicesTimer.start();
    }

    public void stopPollArgoDevicesTimer()
    {
        // Cancels any scheduled poll. A later start schedules the next query a full interval away.
        mPollArgoDevicesTimer.cancel();
    }

    /**
     * Runs a blocking GraphQL query for the device IDs in the active domain and replaces
     * mArgoConnectedDeviceIds with them. It returns false for a missing domain ID, a failed or
     * errored query, or a null domain or device list. The timer ignores the result.
     */
    private boolean getConnectedArgoDevices()
    {
        IGraphQlInterface.IGraphQlResponse result = null;

        try
        {
            String domainId = getApplication().getConfig().getActiveDomainId();
            // A null or empty domain ID ends the poll before any network request is made.
            if (domainId == null || domainId.isEmpty())
            {
                mLog.log(Log.ERROR, this, "Domain ID is not specified");
                return false;
            }

            // A new GraphQL client is built from the configured URI on each poll.
            GraphQlInterface graphQl = new GraphQlInterface(getApplication().getConfig().getGraphqlUri());

            // Build query string

            JsonObject variables = new JsonObject();
            variables.put("domainId", new JsonString(domainId));

            // Asks for the id field of each device in the domain named by the $domainId variable.
            final String QUERY_STRING =
                "query GetDeviceIds ($domainId: ID!) {\n" +
                "\tdomain(id: $domainId) {\n" +
                "\t\tdevices {\n" +
                "\t\t\tid\n" +
                "\t\t}\n" +
                "\t}\n" +
                "}";

            // JSON Response

            result = graphQl.doQuery(QUERY_STRING, variables).get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            // Reached when the blocking get() on the query future is interrupted or the future
            // fails. The previous ID list is kept.
            mLog.log(Log.ERROR, this, "Error getting IDs of connected Argo devices: " + e.toString());
            return false;
        }

        // A null result leaves the list unchanged and still returns true.
        if (result != null)
        {
            List<JsonElement> errors = result.getErrors();

            // Any GraphQL error rejects the whole response. Each error's message is logged, and
            // the previous list is kept.
            if (errors != null && !errors.isEmpty())
            {
                for (JsonElement error : errors)
                {
                    mLog.log(Log.ERROR, this, error.asObject().get("message").asString().getValue());
                }
                return false;
            }

            // The data object is expected to contain a domain field, and a JSON null domain
            // returns false.
            JsonElement data = result.getData().asObject().get("domain");

            // Get domain

            if (data.isNull())
            {
                return false;
            }

            // Get array of devices from data

            data = data.asObject().get("devices");

            // The list is cleared only after both domain and devices are confirmed present, so a
            // failed poll never empties it.
            if (data.isNull())
            {
                return false;
            }    

            // Clear old list of devices

            mArgoConnectedDeviceIds.clear();

            // Get device IDs from array of connected devices and add to list

            JsonArray connectedDevices = data.asArray();

            for (int i = 0; i < connectedDevices.size(); i++)
            {
                // toString serialises the id element as JSON, so a string value keeps its quotes.
                // Stripping every double quote turns "dev-1" into dev-1.
                String deviceId = connectedDevices.get(i).asObject().get("id").toString();

                mArgoConnectedDeviceIds.add(deviceId.replace("\"", ""));  // Remove quotes
            }
        }

        return true;
    }

    public ArrayList<String> getArgoConnectedDeviceIdList()
    {
        // Returns the live list, not a copy. Callers see it cleared and refilled on the next
        // successful poll.
        return mArgoConnectedDeviceIds;
    }
}
