/*
 * Drives one device's routing feature through a small state machine: none, resolving, resolved,
 * querying, active, error and rename. Entering a state opens or closes the router comms, starts
 * the capability query, or attaches observers to the component and stat update handlers. Replies
 * come back through update(), which retries incomplete requests and moves the state on. Comms
 * "stale" notices and refreshStat() set bits in mPostProcFlags, and a zero-delay singleton timer
 * turns those bits into comms-state, component and stat checks. Public actions such as
 * subscriptions, renames, flow and RTP settings each build an ActionHandler, register it in
 * mActionHandlers and send it; it is dropped from the list once complete. Pending subscriptions
 * are also marked on the model's receive channels until a three-second recheck clears them.
 */
package com.quavetor.dante.logic;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.dante.Networks;
import com.quavetor.exception.QuavetorException;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.IRoutingComms;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.MediaId;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.comms.IRouterMediaComms;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.HashComparator;
import com.quavetor.util.IDisposable;
import com.quavetor.util.IObservable;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Routing logic for a device. Can perform tasks such as querying router capabilities, subscribing, and renaming
 * channels.
 */
public class RouterLogic extends FeatureLogic implements ISchedulableTimerHandler, IDisposable
{
    /**
     * Because this is true, every subscription, RTP and AES67 action picks its timeout table from
     * the batch branch of its constructor's conditional.
     */
    private static final boolean ALWAYS_BATCH = true;
    private static final boolean DEBUG_CHECK_COMPONENTS = false;

    /////////////
    // Constants
    /////////////

    /** Initial state for the logic - no device is present. */
    public static final int STATE_NONE = 0;
    /** Logic is still resolving the device address. Similar to STATE_NONE, but with a timer running. */
    public static final int STATE_RESOLVING = 1;
    /** Logic has resolved the device, but hasn't started sending commands. Progresses to STATE_QUERYING once querying is allowed. */
    public static final int STATE_RESOLVED = 2;
    /** Logic is querying router capabilities. */
    public static final int STATE_QUERYING = 3;
    /**
     * Logic is sending and receiving all other commands to read and change the device state. This is the default steady
     * state.
     */
    public static final int STATE_ACTIVE = 4;
    /** An error has been detected on the device. */
    public static final int STATE_ERROR = 5;
    /** Logic is closing router socket in order to perform renaming. */
    public static final int STATE_RENAME = 6;

    /**
     * Indexed by the STATE_* values, so the order must match those constants:
     * STATE_NAMES[STATE_ACTIVE] is "Active".
     */
    public static final String[] STATE_NAMES =
    {
        "None",
        "Resolving",
        "Resolved",
        "Querying",
        "Active",
        "Error",
        "Rename"
    };

    /**
     * Slot indexes into mSingletonTimers and SINGLETON_TIMER_MODE_NAMES; NUM_SINGLETON_TIMERS
     * sizes that array and must stay one past the highest slot.
     */
    public static final int SINGLETON_TIMER_RESOLVE_TIMEOUT = 0;
    public static final int SINGLETON_TIMER_POST_PROC = 1;
    public static final int NUM_SINGLETON_TIMERS = 2;

    /**
     * Indexed by the SINGLETON_TIMER_* slot and used as the name of the scheduled timer.
     */
    public static final String[] SINGLETON_TIMER_MODE_NAMES =
    {
        "ResolveTimeout",
        "PostProcTimer"
    };

    /**
     * Bit flags that combine in mPostProcFlags; the post-processing timer runs them in the order
     * comms state, components, stats.
     */
    public static final int POST_PROC_FLAG_CHECK_COMMS_STATE = 1 << 0;
    public static final int POST_PROC_FLAG_CHECK_COMPONENTS = 1 << 1;
    public static final int POST_PROC_FLAG_CHECK_STATS = 1 << 2;

    /**
     * Base timeout schedule for the capability, component and stat requests; each value gets its
     * own jitter from randomizeTimers before FeatureRequestHandler receives it.
     */
    public static final long[] REQUEST_TIMEOUTS_MS =
    {
        1000L,
        4000L,
        8000L
    };

    /**
     * Timeout schedules for action handlers; the batch variants below are chosen by entry count in
     * SubscriptionsHandler, with larger batches getting longer waits.
     */
    public static final long[] SINGLE_RETRY_ACTION_TIMEOUTS_MS = { 2000L, 3000L, 4000L, 5000L };
    public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS = { 2000L, 3000L, 4000L, 5000L };

    public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__64CHANNELS =
    {
        5000L,
        7000L,
        10000L,
        15000L
    };

    public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__128CHANNELS =
    {
        10000L,
        15000L,
        20000L,
        25000L
    };

    public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__512CHANNELS =
    {
        15000L,
        22000L,
        30000L,
        40000L
    };

    /**
     * Single-entry schedule used for flow deletion and for creating a flow whose id is 0.
     */
    public static final long[] ONESHOT_ACTION_TIMEOUTS_MS =
    {
        5000L
    };

    /**
     * Upper bounds on the random offset randomizeTimers adds to request and action timeouts;
     * DELAY_TIMEOUT_MS is the wait before checkComponents runs again for components left stale.
     */
    public static final long REQUEST_RANDOM_TIMEOUTS_MS = 1000;
    public static final long ACTION_RANDOM_TIMEOUTS_MS = 2000;
    public static final long DELAY_TIMEOUT_MS = 5000;

    ///////////////////////
    // Members & Accessors
    ///////////////////////

    private ILogicModel mModel;

    /**
     * Pending POST_PROC_FLAG_* bits; the post-processing singleton timer copies and clears them,
     * then runs the matching checks.
     */
    private int mPostProcFlags;

    private QueryCapabilitiesHandler mQueryCapabilities;
    /**
     * Seven handlers, one per component index 0..6, created in index order so list position equals
     * component number.
     */
    private List<ComponentUpdateHandler> mComponentUpdateHandlers;
    /**
     * One handler per stat index 0..3; mStatsStale uses the same indexes.
     */
    private StatUpdateHandler[] mStatUpdateHandlers;
    private ArrayList<ActionHandler> mActionHandlers;
    private ArrayList<SubscriptionUpdateTimer> mSubscriptionUpdateTimers;
    /**
     * A null slot means that timer is not scheduled; SingletonTimer clears its own slot on cancel
     * and before firing.
     */
    private SingletonTimer[] mSingletonTimers;
    private List<IRouterControllerListener> mRouterControllerListeners;

    /**
     * Marks receive channels as having a subscription request pending and clears the mark three
     * seconds later.
     */
    private PendingSubscriptionStatusChecker mPendingSubs;

    private boolean[] mStatsStale;

    /**
     * Gates the step from a resolved comms state into STATE_QUERYING; while false the logic waits
     * in STATE_RESOLVED.
     */
    private boolean mAllowQuerying = false;

    /**
     * Holds the requested device name from renameDevice until STATE_RENAME is entered; exiting
     * that state sets it back to null.
     */
    private String mNewName;

    private DefaultDisposable mDisposable = new DefaultDisposable(this);

    ///////////////////
    // Lifecycle
    ///////////////////

    public RouterLogic(DeviceLogic parent, ILogicModel model, List<IRouterControllerListener> controllerListeners)
    {
        // Both the initial and current logic state start at STATE_NONE, with STATE_NAMES used for
        // state names.
        super(parent, "RouterLogic", STATE_NAMES, STATE_NONE, STATE_NONE);

        mModel = model;

        mRouterControllerListeners = controllerListeners;

        mQueryCapabilities = new QueryCapabilitiesHandler();
        mComponentUpdateHandlers = new ArrayList<>();
        // Seven component handlers; checkComponents walks them in this order, so lower component
        // numbers are updated first.
        for (int c = 0; c < 7; c++) {
            mComponentUpdateHandlers.add(new ComponentUpdateHandler(c));
        }
        // Four stat handlers, matching the four stale flags below and the loops in checkStats and
        // cancelActiveHandlers.
        mStatUpdateHandlers = new StatUpdateHandler[4];
        for (int s = 0; s < mStatUpdateHandlers.length; s++) {
           mStatUpdateHandlers[s] = new StatUpdateHandler(s);
        }
        mStatsStale = new boolean[4];
        mActionHandlers = new ArrayList<>();
        mSubscriptionUpdateTimers = new ArrayList<>();
        mSingletonTimers = new SingletonTimer[NUM_SINGLETON_TIMERS];
        mPendingSubs = new PendingSubscriptionStatusChecker();
    }

    @Override
    public void dispose()
    {
        // The query handler is nulled here, so no state change may run after dispose().
        mQueryCapabilities.dispose();
        mQueryCapabilities = null;

        if (mStatUpdateHandlers != null)
        {
            for (int i = 0; i < mStatUpdateHandlers.length; i++)
            {
                mStatUpdateHandlers[i].dispose();
                mStatUpdateHandlers[i] = null;
            }
            mStatUpdateHandlers = null;
        }

        for (ComponentUpdateHandler i : mComponentUpdateHandlers)
        {
            i.dispose();
        }
        mComponentUpdateHandlers.clear();

        for (ActionHandler i : mActionHandlers)
        {
            i.dispose();
        }
        mActionHandlers.clear();

        mDisposable.dispose();
    }

    @Override
    public void onDelayTimerFired()
    {
        checkComponents();
    }

    /**
     * Returns a fresh array, leaving the shared constant tables unchanged, with a random offset
     * added to each timeout.
     */
    private long[] randomizeTimers(long[] timers, long maxAdditionalTimeMs)
    {
        long[] out = new long[timers.length];
        for (int t = 0; t < timers.length; t++) {
            // Java's % keeps the sign of nextLong(), so the offset lies strictly between
            // -maxAdditionalTimeMs and +maxAdditionalTimeMs; a base of 1000 with a bound of 1000
            // gives 1 to 1999 ms.
            out[t] = timers[t] + (getApplication().getRandom().nextLong() % maxAdditionalTimeMs);
        }
        return out;
    }

    @Override
    public boolean setFeature(IFeatureModel model, IFeatureComms comms)
    {
        mLog.log(Log.DEBUG, this, "setFeature(" + model + "," + comms + ")");

        // Setting the same model and comms again is a no-op and reports false, so the current
        // state and handlers stay as they are.
        if ((model == mFeatureModel) && (comms == mFeatureComms))
            return false;

        // Dropping to STATE_NONE first cancels handlers and timers and closes the old router comms
        // before the new pair replaces them.
        if (mFeatureModel != null)
        {
            toLogicState(STATE_NONE);
        }
        else
        {
            assert(getLogicState() == STATE_NONE);
        }

        // The base class is expected to accept any pair that reached this point, because the
        // identical-pair case already returned.
        if (!super.setFeature(model, comms))
        {
            assert(false);
        }

        return true;
    }

    /**
     * Aligns the logic state with the comms state, then begins resolving if nothing moved it off
     * STATE_NONE; does nothing until a feature model has been set.
     */
    public void start()
    {
        if (mFeatureModel == null)
            return;

        // If the comms are already resolved or active, this can jump straight to the matching
        // logic state without passing through STATE_RESOLVING.
        checkCommsState();

        if (getLogicState() == STATE_NONE)
        {
            toLogicState(STATE_RESOLVING);
        }
    }

    ///////////
    // Actions
    ///////////

    public IRequestHandler subscribe(int mediaType, int rxChannelId, ISubscription subscription)
    {
        // The single-channel form sends the same batch request as the collection overload, using a
        // one-element list.
        ActionHandler handler = new SubscriptionsHandler(Collections.singletonList(new Pair<IMediaId, ISubscription>(new MediaId(mediaType, rxChannelId), subscription)));
        // Registered before trySend so that update(), which only handles action handlers it finds
        // in mActionHandlers, recognises this handler's notifications.
        mActionHandlers.add(handler);
        handler.trySend();

        // The pending mark is only set when the media model and the channel exist; the request is
        // sent either way.
        IRouterMediaModel model = getMediaModel(mediaType);
        if (model != null)
        {
            IChannelList<IRxChannel> channels = model.getRxChannels();
            IRxChannel rx = channels.FindById(rxChannelId);
            if (rx != null)
            {
                mPendingSubs.setPendingRxSubscription(rx, subscription);
            }
        }

        return handler;
    }

    public void renameDevice(String newName)
    {
        // Renaming is refused outside STATE_ACTIVE, with only a debug log and no listener calls.
        if (getLogicState() != STATE_ACTIVE) {
            mLog.log(Log.DEBUG, this, "Not in a vaild state for renaming");
            return;
        }
        IDevice device = mFeatureComms.getDevice();

        // Listeners hear of the new name before the state change, which leaves STATE_ACTIVE and
        // cancels all active handlers and timers.
        for (int i = 0; i < mRouterControllerListeners.size(); i++) {
            mRouterControllerListeners.get(i).onDeviceRenamed(device, newName);
        }

        // Must be set before toLogicState, because entering STATE_RENAME reads mNewName to close
        // the socket with it.
        mNewName = newName;
        toLogicState(STATE_RENAME);
    }

    public IRequestHandler renameTxChannel(int mediaType, int txChannelId, String newName)
    {
        // An empty or null name becomes the id padded to two digits: id 7 gives "07", while id 123
        // gives "123".
        if ((newName == null) || (newName.length() == 0)) {
            newName = String.format("%02d", txChannelId);
        }

        // A name failing the channel-name pattern returns null and sends nothing, so callers must
        // check for a null handler.
        if (!DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(newName).matches())
        {
            return null;
        }

        // Sent as a one-element batch, which uses SINGLE_RETRY_ACTION_TIMEOUTS_MS as
        // RenameTxChannelsHandler always does.
        ActionHandler handler = new RenameTxChannelsHandler(Collections.singletonList(new Pair<IMediaId, String>(new MediaId(mediaType, txChannelId), newName)));
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler renameRxChannel(int mediaType, int rxChannelId, String newName)
    {
        if ((newName == null) || (newName.length() == 0)) {
            newName = String.format("%02d", rxChannelId);
        }

        if (!DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(newName).matches())
        {
            return null;
        }

        ActionHandler handler = new RenameRxChannelsHandler(Collections.singletonList(new Pair<IMediaId, String>(new MediaId(mediaType, rxChannelId), newName)));
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler createTxFlow(int mediaType, int txFlowId, ITxFlowConfig flowConfig)
    {
        // The flow id decides the timeout schedule inside TxFlowHandler; any id other than 0 gets
        // the four-step retry table.
        ActionHandler handler = new TxFlowHandler(mediaType, txFlowId, flowConfig);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler deleteTxFlows(Collection<IMediaId> txFlows) {
        // Deletion always uses the one-shot schedule, whatever the size of the collection.
        ActionHandler handler = new DeleteTxFlowsHandler(txFlows);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler createRxFlow(int mediaType, int rxFlowId, IRxFlowConfig flowConfig)
    {
        ActionHandler handler = new RxFlowHandler(mediaType, rxFlowId, flowConfig);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler deleteRxFlows(Collection<IMediaId> rxFlows) {
        ActionHandler handler = new DeleteRxFlowsHandler(rxFlows);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }
    
    /**
     * Latency is in microseconds and is passed through unchanged with the frames-per-packet count.
     */
    public IRequestHandler setUnicastPerformance(long latencyUs, int fpp) {
        SetUnicastPerformanceHandler handler = new SetUnicastPerformanceHandler(latencyUs, fpp);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }
    
    public IRequestHandler setAudioSync(long latencyUs) {
        SetAudioSyncHandler handler = new SetAudioSyncHandler(latencyUs);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler subscribe(Collection<Pair<IMediaId, ISubscription>> params)
    {
        // The handler receives the caller's collection itself, so changing it after this call
        // affects later sends and retries.
        SubscriptionsHandler handler = new SubscriptionsHandler(params);
        mActionHandlers.add(handler);
        handler.trySend();

        // Each entry is marked pending on its receive channel; entries whose media model or
        // channel is missing are skipped silently.
        for (Pair<IMediaId, ISubscription> req : params)
        {
            IMediaId rxChannel = req.getFirst();

            ISubscription subscription = req.getSecond();

            IRouterMediaModel model = getMediaModel(rxChannel.getMediaType());
            if (model != null)
            {
                IRxChannel rx = model.getRxChannels().FindById(rxChannel.getId());
                if (rx != null)
                {
                    mPendingSubs.setPendingRxSubscription(rx, subscription);
                }
            }
        }

        return handler;
    }

    public IRequestHandler subscribeAES67(int mediaType, int[] rxChannelIds, ISubscription[] subscriptions, IRtpFlow flow)
    {
        // Channel ids and subscriptions are parallel arrays: subscriptions[i] belongs to
        // rxChannelIds[i].
        RtpSubscriptionsHandler handler = new RtpSubscriptionsHandler(mediaType, rxChannelIds, subscriptions, flow);
        mActionHandlers.add(handler);
        handler.trySend();

        IRouterMediaModel model = getMediaModel(mediaType);
        if (model != null)
        {
            IChannelList<IRxChannel> channels = model.getRxChannels();
            for (int i = 0; i < rxChannelIds.length; i++)
            {
                // Ids of zero or below are skipped for the pending mark, though the whole array
                // still goes to the device.
                if (rxChannelIds[i] > 0)
                {
                    IRxChannel rx = channels.FindById(rxChannelIds[i]);
                    if (rx != null)
                    {
                        // With no subscriptions array each channel is marked pending with a null
                        // subscription, which sets its initiating flag to false.
                        mPendingSubs.setPendingRxSubscription(rx, subscriptions != null ? subscriptions[i] : null);
                    }
                }
            }
        }

        return handler;
    }

    public IRequestHandler setAES67MulticastPrefix(IpAddress address)
    {
        SetAES67MulticastPrefixHandler handler = new SetAES67MulticastPrefixHandler(address);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler setRtpFlowFormat(int enc)
    {
        SetRtpFlowFormatHandler handler = new SetRtpFlowFormatHandler(enc);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler setRtpLatencyUs(long latency)
    {
        SetRtpLatencyUsHandler handler = new SetRtpLatencyUsHandler(latency);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler setUnicastPort(int port) {
        SetUnicastPortHandler handler = new SetUnicastPortHandler(port);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }
    
    public IRequestHandler setRtpPayloadType(int type) {
        SetRtpPayloadTypeHandler handler = new SetRtpPayloadTypeHandler(type);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }
    
    public IRequestHandler setTxFlows(int mediaType, int[] txFlowIds, int[][] txChannelIds)
    {
        return null;
    }

    public IRequestHandler setTxChannelNames(List<Pair<IMediaId, String>> params)
    {
        // Null names pass the filter unchanged; names that fail the pattern are dropped silently,
        // so [(1,"Mic"),(2,x)] with x failing sends only the first pair.
        List<Pair<IMediaId, String>> filteredList = params.stream().filter(pair ->
                pair.getSecond() == null || DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(pair.getSecond()).matches()
        ).collect(Collectors.toList());

        // When every entry is dropped nothing is sent and null is returned.
        if (filteredList.isEmpty())
        {
            return null;
        }

        ActionHandler handler = new RenameTxChannelsHandler(filteredList);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public IRequestHandler setRxChannelNames(List<Pair<IMediaId, String>> params)
    {
        // Filters exactly as setTxChannelNames does, but logs the full request first.
        mLog.log(Log.DEBUG, this, "setRxChannelNames(" + Arrays.toString(params.toArray()) + "): starting");

        List<Pair<IMediaId, String>> filteredList = params.stream().filter(pair ->
                pair.getSecond() == null || DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(pair.getSecond()).matches()
        ).collect(Collectors.toList());

        if (filteredList.isEmpty())
        {
            return null;
        }

        ActionHandler handler = new RenameRxChannelsHandler(filteredList);
        mActionHandlers.add(handler);
        handler.trySend();
        return handler;
    }

    public void refreshStat(int stat)
    {
        // Stats the model does not support are ignored; the index must be 0..3 to fit mStatsStale.
        if (!getRouterModel().hasStat(stat))
        {
            return;
        }

        // Outside STATE_ACTIVE the flag stays set and is consumed later by checkStats, for example
        // after a capabilities update.
        mStatsStale[stat] = true;
        if (getLogicState() == STATE_ACTIVE)
        {
            schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
        }
    }

    //////////////
    // Processing
    //////////////

    protected class QueryCapabilitiesHandler extends FeatureRequestHandler
    {
        public QueryCapabilitiesHandler()
        {
            // The capability query uses the short request schedule with up to one second of jitter
            // per step.
            super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().queryCapabilities();
        }

        @Override
        public String getRequestDescription()
        {
            return "QueryCapabilities";
        }
    }

    protected class ComponentUpdateHandler extends FeatureRequestHandler
    {
        private int mComponent;

        /**
         * The component number selects both the update sent and the entry of COMPONENT_NAMES used
         * in the description.
         */
        public ComponentUpdateHandler(int component)
        {
            super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
            mComponent = component;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().updateComponent(getComponent());
        }

        @Override
        public String getRequestDescription()
        {
            return "Update" + IRouterConstants.COMPONENT_NAMES[getComponent()];
        }

        public int getComponent()
        {
            return mComponent;
        }
    }

    protected class StatUpdateHandler extends FeatureRequestHandler
    {
        private int mStat;

        public StatUpdateHandler(int stat)
        {
            super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
            mStat = stat;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            // The second argument is true only for stat 0.
            return getRouterComms().updateStat(mStat, mStat == 0);
        }

        @Override
        public String getRequestDescription()
        {
            return "Update" + IRouterConstants.RUNTIME_COMPONENT_NAMES[mStat];
        }
    }

    /**
     * Base for user-triggered requests: adds up to two seconds of jitter to the given schedule and
     * makes RouterLogic an observer from construction, so completions reach update().
     */
    protected abstract class ActionHandler extends FeatureRequestHandler
    {
        public ActionHandler(long[] timers)
        {
            super(randomizeTimers(timers, ACTION_RANDOM_TIMEOUTS_MS));
            addObserver(RouterLogic.this);
        }
    }

    protected class SubscriptionHandler extends ActionHandler
    {
        private MediaId mRxChannel;
        private ISubscription mSubscription;

        /**
         * Its completion starts three delayed component refreshes in update(); the public
         * subscribe methods create SubscriptionsHandler instead.
         */
        public SubscriptionHandler(int mediaType, int rxChannelId, ISubscription subscription)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mRxChannel = new MediaId(mediaType, rxChannelId);
            mSubscription = subscription;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().subscribe(mRxChannel, mSubscription);
        }

        @Override
        public String getRequestDescription()
        {
            return "Subscribe(" + mRxChannel + ")";
        }

        public int getMediaType()
        {
            return mRxChannel.getMediaType();
        }
    }

    protected class SubscriptionsHandler extends ActionHandler
    {
        private Collection<Pair<IMediaId, ISubscription>> mParams;

        public SubscriptionsHandler(Collection<Pair<IMediaId, ISubscription>> params)
        {
            // Since ALWAYS_BATCH is true the table follows the entry count: 30 entries gives the
            // base batch table, 50 the 64-channel one, 100 the 128-channel one and 200 the
            // 512-channel one.
            super(ALWAYS_BATCH || params.size() > 64 ?
                    ((params.size() > 128) ? BATCH_RETRY_ACTION_TIMEOUTS_MS__512CHANNELS :
                            (params.size() > 64 ? BATCH_RETRY_ACTION_TIMEOUTS_MS__128CHANNELS :
                                    (params.size() > 32 ? BATCH_RETRY_ACTION_TIMEOUTS_MS__64CHANNELS :
                                            BATCH_RETRY_ACTION_TIMEOUTS_MS))
                            )
                    : BATCH_RETRY_ACTION_TIMEOUTS_MS);
            mParams = params;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().subscribe(mParams);
        }

        @Override
        public String getRequestDescription()
        {
            return "Subscribe(" + Arrays.toString(mParams.toArray()) + ")";
        }
    }

    protected class RtpSubscriptionsHandler extends ActionHandler
    {
        private IRtpFlow mFlow;
        private int[] mRxChannelIds;
        private ISubscription[] mSubscriptions;

        public RtpSubscriptionsHandler(int mediaType, int[] rxChannelIds, ISubscription[] subscriptions, IRtpFlow flow)
        {
            // With ALWAYS_BATCH true this and the RTP and AES67 setting handlers below use
            // BATCH_RETRY_ACTION_TIMEOUTS_MS.
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mRxChannelIds = rxChannelIds;
            mSubscriptions = subscriptions;
            mFlow = flow;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().subscribeAES67(mRxChannelIds, mSubscriptions, mFlow);
        }

        @Override
        public String getRequestDescription()
        {
            return "Subscribe(" + Arrays.toString(mRxChannelIds) + ")";
        }
    }

    protected class SetAES67MulticastPrefixHandler extends ActionHandler
    {
        private IpAddress mAddress;

        public SetAES67MulticastPrefixHandler(IpAddress ip)
        {
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mAddress = ip;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setAES67MulticastPrefix(mAddress);
        }

        @Override
        public String getRequestDescription()
        {
            return "setAES67MulticastPrefix " + mAddress.toString();
        }
    }

    protected class SetRtpFlowFormatHandler extends ActionHandler
    {
        private int mEncoding;

        public SetRtpFlowFormatHandler(int enc)
        {
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mEncoding = enc;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setRtpFlowFormat(mEncoding);
        }

        @Override
        public String getRequestDescription()
        {
            return "setRtpFlowFormat " + mEncoding;
        }
    }

    protected class SetRtpLatencyUsHandler extends ActionHandler
    {
        private long mLatency;

        public SetRtpLatencyUsHandler(long latency)
        {
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mLatency = latency;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setRxRtpLatencyUs(mLatency);
        }

        @Override
        public String getRequestDescription()
        {
            return "setRxRtpLatencyUs " + mLatency;
        }
    }

    protected class SetUnicastPortHandler extends ActionHandler
    {
        private int mPort;
        public SetUnicastPortHandler(int port)
        {
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mPort = port;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setTxRtpDestinationPort(mPort);
        }

        @Override
        public String getRequestDescription()
        {
            return "setTxRtpDestinationPort " + mPort;
        }
    }
    
    protected class SetRtpPayloadTypeHandler extends ActionHandler
    {
        private int mType;
        public SetRtpPayloadTypeHandler(int type)
        {
            super(ALWAYS_BATCH ? BATCH_RETRY_ACTION_TIMEOUTS_MS : SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mType = type;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setRtpPayloadType(mType);
        }

        @Override
        public String getRequestDescription()
        {
            return "setRtpPayloadType " + mType;
        }
    }

    protected class RenameTxChannelHandler extends ActionHandler
    {
        private MediaId mTxChannel;
        private String mNewName;

        public RenameTxChannelHandler(int mediaType, int txChannelId, String newName)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mTxChannel = new MediaId(mediaType, txChannelId);
            mNewName = newName;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().renameTxChannel(mTxChannel, mNewName);
        }

        @Override
        public String getRequestDescription()
        {
            return "RenameTxChannel(" + mTxChannel + ")";
        }
    }

    protected class RenameTxChannelsHandler extends ActionHandler
    {
        private Collection<Pair<IMediaId, String>> mParams;

        public RenameTxChannelsHandler(Collection<Pair<IMediaId, String>> params)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            // The public callers return before this point when their list is empty, so an empty
            // batch never reaches here from them.
            assert((params != null) && (params.size() > 0));
            mParams = params;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().renameTxChannels(mParams);
        }

        @Override
        public String getRequestDescription()
        {
            return "RenameTxChannels(" + Arrays.toString(mParams.toArray()) + ")";
        }
    }

    protected class RenameRxChannelHandler extends ActionHandler
    {
        private MediaId mRxChannel;
        private String mNewName;

        public RenameRxChannelHandler(int mediaType, int rxChannelId, String newName)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mRxChannel = new MediaId(mediaType, rxChannelId);
            mNewName = newName;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().renameRxChannel(mRxChannel, mNewName);
        }

        @Override
        public String getRequestDescription()
        {
            return "RenameRxChannel(" + mRxChannel + ")";
        }
    }

    protected class RenameRxChannelsHandler extends ActionHandler
    {
        private Collection<Pair<IMediaId, String>> mParams;

        public RenameRxChannelsHandler(Collection<Pair<IMediaId, String>> params)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            assert((params != null) && (params.size() > 0));
            mParams = params;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().renameRxChannels(mParams);
        }

        @Override
        public String getRequestDescription()
        {
            return "RenameRxChannels(" + Arrays.toString(mParams.toArray()) + ")";
        }
    }

    protected class TxFlowHandler extends ActionHandler
    {
        private MediaId mTxFlow;
        private ITxFlowConfig mFlowConfig;

        public TxFlowHandler(int mediaType, int txFlowId, ITxFlowConfig flowConfig)
        {
            // A flow id of 0 gets the single five-second one-shot schedule; any other id gets the
            // four-step retry schedule.
            super((txFlowId != 0) ? SINGLE_RETRY_ACTION_TIMEOUTS_MS : ONESHOT_ACTION_TIMEOUTS_MS);
            mTxFlow = new MediaId(mediaType, txFlowId);
            mFlowConfig = flowConfig;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().createTxFlow(mTxFlow, mFlowConfig);
        }

        @Override
        public String getRequestDescription()
        {
            return "CreateTxFlow(" + mTxFlow + "," + mFlowConfig.toString() + ")";
        }
    }

    protected class DeleteTxFlowsHandler extends ActionHandler
    {
        private Collection<IMediaId> mTxFlows;

        public DeleteTxFlowsHandler(Collection<IMediaId> txFlows)
        {
            super(ONESHOT_ACTION_TIMEOUTS_MS);
            mTxFlows = txFlows;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().deleteTxFlows(mTxFlows);
        }

        @Override
        public String getRequestDescription()
        {
            return "DeleteTxFlows(" + Arrays.toString(mTxFlows.toArray()) + ")";
        }
    }

    protected class RxFlowHandler extends ActionHandler
    {
        private MediaId mRxFlow;
        private IRxFlowConfig mFlowConfig;

        public RxFlowHandler(int mediaType, int rxFlowId, IRxFlowConfig flowConfig)
        {
            super((rxFlowId != 0) ? SINGLE_RETRY_ACTION_TIMEOUTS_MS : ONESHOT_ACTION_TIMEOUTS_MS);
            mRxFlow = new MediaId(mediaType, rxFlowId);
            mFlowConfig = flowConfig;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().createRxFlow(mRxFlow, mFlowConfig);
        }

        @Override
        public String getRequestDescription()
        {
            return "CreateRxFlow(" + mRxFlow + "," + mFlowConfig.toString() + ")";
        }
    }

    protected class DeleteRxFlowsHandler extends ActionHandler
    {
        private Collection<IMediaId> mRxFlows;

        public DeleteRxFlowsHandler(Collection<IMediaId> rxFlows)
        {
            super(ONESHOT_ACTION_TIMEOUTS_MS);
            mRxFlows = rxFlows;
        }

        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().deleteRxFlows(mRxFlows);
        }

        @Override
        public String getRequestDescription()
        {
            return "DeleteRxFlows(" + Arrays.toString(mRxFlows.toArray()) + ")";
        }
    }
    
    protected class SetUnicastPerformanceHandler extends ActionHandler
    {
        private long mLatencyUs;
        private int mFpp;
        
        public SetUnicastPerformanceHandler(long latencyUs, int fpp)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mLatencyUs = latencyUs;
            mFpp = fpp;
        }
        
        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setUnicastPerformance(mLatencyUs, mFpp);
        }
        
        @Override
        public String getRequestDescription()
        {
            return "SetPerformance()";
        }
    }
    
    protected class SetAudioSyncHandler extends ActionHandler
    {
        private long mLatencyUs;
        
        public SetAudioSyncHandler(long latencyUs)
        {
            super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
            mLatencyUs = latencyUs;
        }
        
        @Override
        public IAsyncRequest send(int retryAttempt) throws QuavetorException
        {
            return getRouterComms().setAudioSync(mLatencyUs);
        }
        
        @Override
        public String getRequestDescription()
        {
            return "SetAudioSync()";
        }
    }

    protected class SubscriptionUpdateTimer implements ISchedulableTimerHandler
    {
        private int mMediaType;
        private ISchedulableTimer mTimer;

        /**
         * A one-shot timer that marks component 1 of one media type stale after the delay, so the
         * next component check fetches it again.
         */
        public SubscriptionUpdateTimer(int mediaType, long delayMs)
        {
            mMediaType = mediaType;
            // The timer is created and scheduled at once; the owner must add this object to
            // mSubscriptionUpdateTimers so cancelActiveTimers can stop it.
            mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delayMs, "subscriptionUpdateTimer");
        }

        public void cancel()
        {
            // Stops the timer and drops it from the list; cancelActiveTimers has already removed
            // it, so the list removal is then a no-op.
            mTimer.cancel();
            mSubscriptionUpdateTimers.remove(this);
            mTimer = null;
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            mLog.log(Log.INFO, RouterLogic.this, "Timer " + mTimer.getName() + " fired");

            assert (getLogicState() == STATE_ACTIVE);
            // Removes itself before marking stale, so a later cancelActiveTimers does not cancel a
            // timer that has already fired.
            mSubscriptionUpdateTimers.remove(this);
            mTimer = null;

            // Marking the component stale makes the comms notify "stale", which schedules a
            // component check through post-processing.
            getMediaComms(mMediaType).markComponentStale(1);
        }
    }

    ////////////////
    // Singleton timers
    ////////////////

    protected class SingletonTimer implements ISchedulableTimerHandler
    {
        private int mMode;
        private ISchedulableTimer mTimer;

        /**
         * Created only through ensureSingletonTimer, which stores it in mSingletonTimers[mode];
         * the mode is both the slot index and the timer name index.
         */
        public SingletonTimer(int mode, long delayMs)
        {
            mMode = mode;
            mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delayMs, SINGLETON_TIMER_MODE_NAMES[mode]);
        }

        public void cancel()
        {
            // Clearing the slot lets ensureSingletonTimer create a fresh timer for this mode
            // later.
            mSingletonTimers[mMode] = null;
            mTimer.cancel();
            mTimer = null;
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            mLog.log(Log.INFO, RouterLogic.this, "Timer " + mTimer.getName() + " fired");

            // The slot is cleared before the work below, so checks that schedule post-processing
            // again get a new timer instead of being swallowed by this one.
            mSingletonTimers[mMode] = null;
            mTimer = null;

            switch (mMode)
            {
            // Resolution took longer than the ten seconds set on entering STATE_RESOLVING: a
            // notification is posted for the device, the comms state is logged and the logic falls
            // back to STATE_NONE.
            case SINGLETON_TIMER_RESOLVE_TIMEOUT:
                mApplication.getNotifications().addNotification(mFeatureComms.getDevice(), 3, 4,
                        (bundle, notification) ->{  notification.setDescription(new String[]{MessageFormat.format(ResourceBundleUtils.getString(bundle, "events.routerLogic.timerResolve.description"),
                                notification.getDeviceName())});
                            notification.setShortDescription(ResourceBundleUtils.getString(bundle,"events.routerLogic.timerResolve.shortDescription"));
                        }, mFeatureComms.getDevice().getName());

                // Read only for the log line; the fall back to STATE_NONE happens whatever state
                // is returned.
                int state = getRouterComms().getCommsState();
                mLog.log(Log.INFO, RouterLogic.this, "Comms state is " + state);

                toLogicState(STATE_NONE);
                break;

            case SINGLETON_TIMER_POST_PROC:
                // Flags are copied and cleared first, so any flag a check sets again is kept for
                // the next timer instead of being lost.
                int postProcFlags = mPostProcFlags;
                mPostProcFlags = 0;

                // Comms state is checked before components and stats, because it may leave
                // STATE_ACTIVE and turn the later checks into no-ops.
                if ((postProcFlags & POST_PROC_FLAG_CHECK_COMMS_STATE) != 0) {
                    checkCommsState();
                }

                if ((postProcFlags & POST_PROC_FLAG_CHECK_COMPONENTS) != 0) {
                    checkComponents();
                }

                if ((postProcFlags & POST_PROC_FLAG_CHECK_STATS) != 0) {
                    checkStats(false);
                }
                break;
            }
        }
    }

    ////////////////
    // Behavior
    ////////////////

    /** Send an update request for the first stale component. Returns true if a request was made. */
    private boolean checkComponents()
    {
        // At most one component update is sent per call; a second stale component arms the delay
        // timer, whose callback calls this method again.
        boolean hasSent = false;

        IRouterModel model = getRouterModel();
        if (model == null)
        {
            return hasSent;
        }

        if (getLogicState() != STATE_ACTIVE)
        {
            return hasSent;
        }

        IRouterComms comms = (IRouterComms) mFeatureComms;
        // Capacity is read once before the loop; the first stale component that needs a send while
        // none is available registers a wait and stops the scan.
        boolean canSend = comms.getAsyncComms().hasAvailableRequests();

        ComponentUpdateHandler h;
        for (Iterator<ComponentUpdateHandler> iter = mComponentUpdateHandlers.iterator(); iter.hasNext(); )
        {
            h = iter.next();

            if (!comms.isComponentStale(h.getComponent()))
            {
                continue;
            }

            // A request in state 3 is skipped, so the scan moves on to the next stale component.
            int state = h.getRequestState();
            if (state == 3)
            {
                continue;
            }
            // A handler in state 6 is reset without notifying observers and then treated by its
            // new state below.
            if (state == 6)
            {
                h.resetNoNotify();
                state = h.getRequestState();
            }

            // With no capacity, asyncRequestsAvailable is expected later and calls progressState,
            // which resumes the scan.
            if (!canSend)
            {
                awaitResources(mFeatureComms.getAsyncComms());
                return hasSent;
            }

            // Example: components 1 and 4 stale and idle; component 1 is sent, component 4 arms a
            // five-second delay timer and the method returns true.
            if (hasSent)
            {
                // only send a single request for each component update check;
                // a delay timer picks up any remaining stale components
                if (!isDelayTimerSet())
                {
                    setDelayTimer(DELAY_TIMEOUT_MS);
                }

                return hasSent;
            }

            // Only states 0 and 2 cause a send, by first try or retry; any other state still
            // counts as having sent and ends the pass at the next stale component.
            if (state == 0)
            {
                h.trySend();
            }
            else if (state == 2)
            {
                h.retrySend();
            }

            hasSent = true;
        }

        return hasSent;
    }

    /**
     * Sends at most one stale stat per call, in index order, and returns true if one was handled;
     * the shown callers pass false.
     */
    private boolean checkStats(boolean hasSent)
    {
        IRouterModel model = getRouterModel();
        if (model == null)
        {
            return hasSent;
        }

        if (getLogicState() != STATE_ACTIVE)
        {
            return hasSent;
        }

        boolean canSend = mFeatureComms.getAsyncComms().hasAvailableRequests();

        // Loops over the four stat slots, skipping those not marked stale.
        for (int c = 0; c < 4; c++)
        {
            if (!mStatsStale[c]){
                continue;
            }

            int state = mStatUpdateHandlers[c].getRequestState();
            if (state == 3)
            {
                continue;
            }
            if (state == 6)
            {
                mStatUpdateHandlers[c].resetNoNotify();
                state = mStatUpdateHandlers[c].getRequestState();
            }

            if (!canSend)
            {
                awaitResources(mFeatureComms.getAsyncComms());
                return hasSent;
            }

            // Rescheduling post-processing with zero delay sends the next stale stat on the
            // following timer pass instead of after a delay.
            if (hasSent)
            {
                // Trigger a post-processing event to ensure we pick up all stats in
                // the case of several being triggered simultaneously.
                schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
                return hasSent;
            }

            if (state == 0)
            {
                mStatUpdateHandlers[c].trySend();
            }
            else if (state == 2)
            {
                mStatUpdateHandlers[c].retrySend();
            }

            // The stale flag is cleared once the stat is handled in this pass, whatever its
            // request state was.
            mStatsStale[c] = false;
            hasSent = true;
        }

        return hasSent;
    }

    ////////////////////////////
    // Post processing functions
    ////////////////////////////

    private void schedulePostProcessing(int flag)
    {
        // Flags accumulate, so several requests before the timer fires share one zero-delay timer
        // run.
        mPostProcFlags |= flag;
        ensureSingletonTimer(SINGLETON_TIMER_POST_PROC, 0);
    }

    private void unschedulePostProcessing(int flag)
    {
        // The timer is cancelled only when no other flag remains; a pending comms-state check
        // keeps it alive.
        mPostProcFlags &= ~flag;
        if (mPostProcFlags == 0)
        {
            cancelSingletonTimer(SINGLETON_TIMER_POST_PROC);
        }
    }

    /**
     * Only creates a timer when the slot is empty, so repeated calls never reset or stack a
     * running timer.
     */
    private void ensureSingletonTimer(int timer, long delayMs)
    {
        if (mSingletonTimers[timer] == null) {
            mSingletonTimers[timer] = new SingletonTimer(timer, delayMs);
        }
    }

    private void cancelSingletonTimer(int timer)
    {
        if (mSingletonTimers[timer] != null) {
            mSingletonTimers[timer].cancel();
        }
    }

    /**
     * Maps the router comms state onto a logic state; with no comms at all the logic goes to
     * STATE_NONE.
     */
    private void checkCommsState()
    {
        if (mFeatureComms == null)
        {
            toLogicState(STATE_NONE);
            return;
        }

        IRouterComms comms = (IRouterComms) mFeatureComms;

        switch (comms.getCommsState())
        {
        // Comms state 1 restarts: passing through STATE_NONE cancels handlers and closes the
        // comms, then STATE_RESOLVING reopens them and starts the resolve timeout.
        case 1:
            toLogicState(STATE_NONE);
            toLogicState(STATE_RESOLVING);
            break;

        case 2:
            toLogicState(STATE_RESOLVING);
            break;

        // Comms state 3 leads to STATE_QUERYING or STATE_RESOLVED depending on mAllowQuerying;
        // states 4 and 5 map straight to querying and active, and other values change nothing.
        case 3:
            toQueryingOrResolved();
            break;

        case 4:
            toLogicState(STATE_QUERYING);
            break;

        case 5:
            toLogicState(STATE_ACTIVE);
            break;

        default:
            break;
        }
    }

    /** For resolved comms: STATE_QUERYING if the owner allows querying, else STATE_RESOLVED. */
    private void toQueryingOrResolved()
    {
        toLogicState(mAllowQuerying ? STATE_QUERYING : STATE_RESOLVED);
    }

    //////////////////////////////
    // Thread callbacks/scheduling
    //////////////////////////////

    @Override
    public void asyncRequestsAvailable(IAsyncComms comms)
    {
        // The base class is called first; only afterwards does this class spend the new capacity
        // on actions or state progress.
        super.asyncRequestsAvailable(comms);

        // In active state, first dispatch any actions that are still awaiting resources
        // before querying components.
        if ((getLogicState() == STATE_ACTIVE) && (progressAwaitingActions()))
        {
            return;
        }

        progressState();
    }

    /**
     * Retries the first action handler awaiting resources and returns true; returns false when
     * there is no capacity, after registering a wait, or when no action is waiting.
     */
    private boolean progressAwaitingActions()
    {
        if (!mFeatureComms.getAsyncComms().hasAvailableRequests())
        {
            awaitResources(mFeatureComms.getAsyncComms());
            return false;
        }

        // Only one action is resent per call; each completion in update() calls this again, so
        // waiting actions go out one at a time in list order.
        for (ActionHandler a : mActionHandlers)
        {
            if (a.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_RESOURCES)
            {
                a.retrySend();
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the state on when new capacity or a state entry allows it; does nothing without comms.
     */
    protected void progressState()
    {
        IRouterComms comms = (IRouterComms) mFeatureComms;
        if (comms == null)
        {
            return;
        }

        switch (getLogicState())
        {
        // While resolving, comms state 3 completes resolution; other comms states keep waiting for
        // the resolve timeout or a comms notification.
        case STATE_RESOLVING:
            if (comms.getCommsState() == 3)
            {
                toQueryingOrResolved();
            }
            break;

        case STATE_QUERYING:
            if (mQueryCapabilities.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_RESOURCES)
            {
                mQueryCapabilities.retrySend();
            }
            else
            {
                // Waiting for response
            }
            break;

        // Components go first; stats are deferred to the post-processing timer so the two kinds of
        // update do not both go out in this pass.
        case STATE_ACTIVE:
            // Send an update for a stale component, then schedule a stats check.
            checkComponents();
            schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
            break;
        }
    }

    @Override
    public void update(IObservable o, Object arg)
    {
        mLog.log(Log.DEBUG, this, "update(" + o + "," + arg + ")");

        // Three kinds of source reach here: the feature model, the feature comms and request
        // handlers; the model and comms are checked by identity.
        if (o == mFeatureModel)
        {
            IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;

            // A capabilities update may add stats, so stale stats are checked and the parent
            // refreshes its status.
            if (update.getType() == "capabilities")
            {
                // Make sure we have appropriate stats
                checkStats(false);

                ((DeviceLogic) getParentLogic()).updateStatus();
            }
            else if (update.getType() == "address")
            {
                ((DeviceLogic) getParentLogic()).updateInferredInfo();
            }
        }
        else if (o == mFeatureComms)
        {
            // Stale notices only matter while active; in other states the component check happens
            // after entering STATE_ACTIVE.
            if ("stale" == arg)
            {
                if (getLogicState() == STATE_ACTIVE)
                {
                    schedulePostProcessing(POST_PROC_FLAG_CHECK_COMPONENTS);
                }
            }
            else
            {
                mLog.log(Log.DEBUG, this, "update(" + o + "," + arg + ") changingState=" + isChangingState());

                // Comms changes that arrive during a state transition are not scheduled, so a
                // change caused by entering or leaving a state does not start another transition.
                if (!isChangingState())
                {
                    schedulePostProcessing(POST_PROC_FLAG_CHECK_COMMS_STATE);
                }
            }
        }
        else if (o instanceof RequestHandler)
        {
            RequestHandler handler = (RequestHandler) o;

            // While querying only the capability query matters; notifications from any other
            // handler are ignored.
            if (getLogicState() == STATE_QUERYING)
            {
                if (handler != mQueryCapabilities)
                {
                    return;
                }

                // An incomplete request is resent without notifying observers, so the retry does
                // not loop back into this method.
                if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE)
                {
                    handler.retrySendNoNotify();
                }
                else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE)
                {
                    if (handler.getError() == IRequestHandler.REQUEST_ERROR_NONE)
                    {
                        toLogicState(STATE_ACTIVE);
                    }
                    else if (handler.getError() == IRequestHandler.REQUEST_ERROR_REQUEST_TIMEOUT)
                    {
                        // A request timeout restarts resolution: STATE_NONE closes the comms and
                        // STATE_RESOLVING reopens them with a fresh ten-second timeout.
                        toLogicState(STATE_NONE);
                        toLogicState(STATE_RESOLVING);
                    }
                    else if (handler.getError() == IRequestHandler.REQUEST_ERROR_REPLY_TIMEOUT)
                    {
                        // A reply timeout parks the logic in STATE_ERROR; nothing shown here
                        // leaves that state except refresh(), setFeature() or a comms-state
                        // change.
                        toLogicState(STATE_ERROR);
                    }
                    else if (handler.getError() == IRequestHandler.REQUEST_ERROR_REQUEST_RESULT
                            && handler.getRequestResult() == DR_ERR_CAPABILITIESCHANGED)
                    {
                        ((DeviceLogic) getParentLogic()).deviceCapabilitiesChanged();
                    }
                }
            }
            else if (getLogicState() == STATE_ACTIVE)
            {
                // Only handlers still in the list count as actions; any other handler here must be
                // a component or stat handler observed while active.
                if (mActionHandlers.contains(handler))
                {
                    if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE)
                    {
                        handler.retrySendNoNotify();
                    }
                    else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE)
                    {
                        // The completed action stops being observed and leaves the list, so
                        // getRequestHandlers no longer reports it.
                        handler.removeObserver(this);
                        mActionHandlers.remove(handler);

                        // A single-channel subscription schedules three refreshes of receive
                        // component 1 at one, three and five seconds.
                        if (handler instanceof SubscriptionHandler)
                        {
                            SubscriptionHandler subscriptionHandler = (SubscriptionHandler) handler;
                            int mediaType = subscriptionHandler.getMediaType();

                            // Request subscription updates several times after the change.
                            mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(mediaType, 1000));
                            mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(mediaType, 3000));
                            mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(mediaType, 5000));
                        }
                        else if (handler instanceof SubscriptionsHandler)
                        {
                        }

                        // Frees the slot for the next action waiting on resources, sending it now
                        // if capacity allows.
                        progressAwaitingActions();
                    }
                }
                else
                {
                    // Completed component and stat requests stay observed and in place; only a
                    // capabilities-changed result is passed up to the parent logic.
                    assert(isComponentUpdateHandler(handler) || isStatUpdateHandler(handler));

                    if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE)
                    {
                        handler.retrySendNoNotify();
                    }
                    else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE)
                    {
                        if (handler.getError() == IRequestHandler.REQUEST_ERROR_REQUEST_RESULT)
                        {
                            if (handler.getRequestResult() == DR_ERR_CAPABILITIESCHANGED)
                            {
                                ((DeviceLogic) getParentLogic()).deviceCapabilitiesChanged();
                            }
                        }
                        else if (handler.getError() != IRequestHandler.REQUEST_ERROR_NONE)
                        {

                        }
                    }
                }
            }
        }
    }

    /**
     * Identity checks used by the assertion in update() to confirm a notifying handler belongs to
     * this logic.
     */
    private boolean isComponentUpdateHandler(RequestHandler handlerIn)
    {
        for (ComponentUpdateHandler handler : mComponentUpdateHandlers)
        {
            if (handler == handlerIn)
            {
                return true;
            }
        }

        return false;
    }

    private boolean isStatUpdateHandler(RequestHandler handlerIn)
    {
        for (int s = 0; s < mStatUpdateHandlers.length; s++)
        {
            if (mStatUpdateHandlers[s] == handlerIn)
            {
                return true;
            }
        }

        return false;
    }

    /////////////////////
    // Network management
    /////////////////////

    /** Return the domain UUID for the device. */
    protected DanteDomainUuid getDomainUuid()
    {
        IRoutingComms comms = (IRoutingComms) mFeatureComms.getAsyncComms();
        return comms.getDomainUuid();
    }

    @Override
    protected void enterLogicState()
    {
        // Side effects of entering each state; the shown states without a case (STATE_RESOLVED and
        // STATE_ERROR) do nothing on entry.
        switch (getLogicState())
        {
        // transient state changes

        case STATE_NONE:
            // Drops every request and timer and closes the router comms, so STATE_NONE leaves
            // nothing running.
            if (mQueryCapabilities.hasObserver(this))
            {
                mQueryCapabilities.removeObserver(this);
            }

            mQueryCapabilities.resetNoNotify();
            cancelActiveHandlers();
            cancelActiveTimers();

            getRouterComms().close();
            break;

        case STATE_RESOLVING:
            // The domain decides how the comms open: the ad-hoc domain opens per network
            // interface, any other domain except DOMAIN_UUID_NONE opens the default way.
            DanteDomainUuid domainUuid = getDomainUuid();
            if (domainUuid.equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC))
            {
                Networks networks = mModel.getNetworks();
                if ((networks != null) && (networks.numNetworks() > 0))
                {
                    // Starts with all 32 bits set; bit i is cleared for network i when that
                    // network's interface index is 0.
                    long multicastUnlockMask = 0xFFFFFFFFL;

                    // Collect the interface indexes to open on, clearing the mask bit of each
                    // network that has no interface index.
                    int[] interfaceIndexes = new int[networks.numNetworks()];
                    int count = 0;
                    for (int i = 0; i < networks.numNetworks(); i++)
                    {
                        int interfaceIndex = networks.interfaceIndexForNetwork(i);
                        // Interface index 1 is left out altogether; for indexes [0, 3, 1] the
                        // array becomes [0, 3] and the mask 0xFFFFFFFE, since mask bits follow
                        // network positions, not array positions.
                        if (interfaceIndex == 0 || interfaceIndex > 1)
                        {
                            interfaceIndexes[count++] = interfaceIndex;
                            if (interfaceIndex == 0)
                            {
                                multicastUnlockMask &= ~(1 << i);
                            }
                        }
                    }

                    // Only the filled part of the array is passed, so networks left out leave no
                    // gaps.
                    getRouterComms().open(Arrays.copyOf(interfaceIndexes, count), multicastUnlockMask);
                }
                else
                {
                    getRouterComms().open();
                }
            }
            else if (domainUuid != IDanteDomainConstants.DOMAIN_UUID_NONE)
            {
                getRouterComms().open();
            }
            else
            {
                assert(false);
            }

            // The resolve timeout is started for every domain; it is cancelled on exit from
            // STATE_RESOLVING or it fires and drops back to STATE_NONE.
            assert(mSingletonTimers[SINGLETON_TIMER_RESOLVE_TIMEOUT] == null);
            ensureSingletonTimer(SINGLETON_TIMER_RESOLVE_TIMEOUT, 10000);
            break;

        // steady state changes

        case STATE_QUERYING:
            // The observer is added before sending, so the query's completion is handled by
            // update() in this state.
            mQueryCapabilities.addObserver(this);
            mQueryCapabilities.trySend();
            break;

        case STATE_ACTIVE:
            // Component and stat handlers report to update() only while active;
            // cancelActiveHandlers removes these observers.
            for (ComponentUpdateHandler h : mComponentUpdateHandlers)
            {
                h.addObserver(this);
            }
            for (StatUpdateHandler h : mStatUpdateHandlers)
            {
                h.addObserver(this);
            }
            progressState();
            break;
        // Without a stored name the rename state is entered but nothing is closed.
        case STATE_RENAME:
            if (mNewName != null) {
                getRouterComms().closeRename(mNewName);
            }
            break;
        }
    }

    /**
     * Stops observing and resets the stat handlers and every action handler, emptying
     * mActionHandlers; component handlers only lose this observer and are not reset.
     */
    protected void cancelActiveHandlers()
    {
        // Stat handlers are fully reset, so any stat request in progress is abandoned; their stale
        // flags in mStatsStale are kept.
        for (int s = 0; s < 4; ++s)
        {
            if (mStatUpdateHandlers[s].hasObserver(this))
            {
                mStatUpdateHandlers[s].removeObserver(this);
            }

            mStatUpdateHandlers[s].reset();
        }

        for (int i = 0; i < 7; i++)
        {
            for (ComponentUpdateHandler h : mComponentUpdateHandlers)
            {
                if (h.hasObserver(this))
                {
                    h.removeObserver(this);
                }
            }
        }

        // Handlers are taken from the front until the list is empty, so no iterator is open while
        // reset() may notify.
        ActionHandler h;
        while (mActionHandlers.size() > 0)
        {
            h = mActionHandlers.remove(0);
            if (h.hasObserver(this))
            {
                h.removeObserver(this);
            }

            h.reset();
        }
    }

    /**
     * Cancels every subscription refresh timer, the component and stat post-processing bits and
     * the delay timer; a pending comms-state check survives.
     */
    protected void cancelActiveTimers()
    {
        SubscriptionUpdateTimer subTimer;
        // Each timer is taken out of the list before cancel, whose own remove then finds nothing.
        while (mSubscriptionUpdateTimers.size() > 0)
        {
            subTimer = mSubscriptionUpdateTimers.remove(0);
            subTimer.cancel();
        }

        // Clearing these two flags cancels the post-processing timer only if the comms-state flag
        // is not also set.
        unschedulePostProcessing(POST_PROC_FLAG_CHECK_COMPONENTS);
        unschedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);

        cancelDelayTimer();
    }

    @Override
    protected void exitLogicState()
    {
        // Undoes the matching entry actions; leaving STATE_NONE needs no cleanup because entering
        // it released everything.
        switch (getLogicState())
        {
        // transient state changes

        case STATE_RESOLVING:
            // Stops the resolve timeout once the logic leaves STATE_RESOLVING by any path.
            cancelSingletonTimer(SINGLETON_TIMER_RESOLVE_TIMEOUT);
            break;

        // steady state changes

        case STATE_QUERYING:
            // The query handler is reset silently so a later entry to STATE_QUERYING starts a new
            // query from scratch.
            mQueryCapabilities.removeObserver(this);
            mQueryCapabilities.resetNoNotify();
            break;

        case STATE_ACTIVE:
            cancelActiveHandlers();
            cancelActiveTimers();
            break;
        case STATE_RENAME:
            mNewName = null;
            break;

        }
    }

    @Override
    public void refresh()
    {
        // Re-reads the device: STATE_NONE is left alone, STATE_ACTIVE re-queries capabilities, any
        // other state restarts resolution.
        switch (getLogicState())
        {
        case STATE_NONE:
            return;

        case STATE_ACTIVE:
            // Leaving STATE_ACTIVE cancels the active handlers and timers before the query is
            // resent.
            toLogicState(STATE_QUERYING);
            break;
        default:
            toLogicState(STATE_NONE);
            toLogicState(STATE_RESOLVING);
        }
    }

    private IRouterComms getRouterComms()
    {
        return (IRouterComms) mFeatureComms;
    }

    private IRouterModel getRouterModel()
    {
        return (IRouterModel) mFeatureModel;
    }

    private IRouterMediaComms getMediaComms(int mediaType)
    {
        return getRouterComms().getMediaComms(mediaType);
    }

    private IRouterMediaModel getMediaModel(int mediaType)
    {
        return getRouterModel().getMediaModel(mediaType);
    }

    /**
     * Turns a device change notice into a stale mark on the matching comms data while active; the
     * element bytes are passed through unchanged.
     */
    public void handleComponentChange(int mediaType, int component, byte[] elements)
    {
        if (getLogicState() != STATE_ACTIVE)
        {
            return;
        }

        // Incoming component numbers are remapped: 0 and 1 keep their media index, 3 becomes media
        // 2, 4 becomes media 3, 2 and 5 go to router-wide labels and properties; any other value
        // is ignored.
        switch (component) {
        case 0:
            getMediaComms(mediaType).markComponentStale(0, elements);
            break;
        case 1:
            getMediaComms(mediaType).markComponentStale(1, elements);
            break;
        case 2:
            getRouterComms().markTxLabelsStale(elements);
            break;
        case 3:
            getMediaComms(mediaType).markComponentStale(2, elements);
            break;
        case 4:
            getMediaComms(mediaType).markComponentStale(3, elements);
            break;
        case 5:
            getRouterComms().markPropertiesStale(elements);
            break;
        }
    }

    public void handleRouterReady(boolean ready)
    {
        // A router that is not ready changes nothing; a ready router triggers refresh(), which
        // re-queries when active or restarts resolution otherwise.
        if (!ready)
        {
            // nothing to do...
        }
        else
        {
            refresh();
        }
    }

    public void handleRouterDeviceChange()
    {
    }

    public void handleGuppyMessage(IGuppyMessage guppyMessage)
    {
        // Messages arriving before a model with stats exists are dropped.
        if (mFeatureModel == null || mFeatureModel.getStats() == null) {
            return;
        }

        ((IRouterStats)(mFeatureModel.getStats())).handleGuppyMessage(guppyMessage);
    }

    /**
     * Returns the host part of each router socket address, in the same order, or null when no
     * model or address list exists; an empty list gives an empty array.
     */
    public IpAddress[] getRoutingAddresses()
    {
        IRouterModel routerModel = getRouterModel();
        if (routerModel == null)
        {
            return null;
        }

        IpSocketAddress[] routerSocketAddresses = routerModel.getAddresses();
        if (routerSocketAddresses == null)
        {
            return null;
        }

        IpAddress[] routerAddresses = new IpAddress[routerSocketAddresses.length];
        for(int i = 0; i < routerSocketAddresses.length; i++)
        {
            routerAddresses[i] = routerSocketAddresses[i].getHost();
        }
        return routerAddresses;
    }

    @Override
    protected AbstractLogic[] getChildLogics() {
        return null;
    }

    @Override
    protected RequestHandler[] getRequestHandlers() {
        // Reports the handlers live in the current state: the capability query while querying, the
        // component handlers and then the action handlers while active, and null otherwise.
        switch(getLogicState())
        {
        case RouterLogic.STATE_QUERYING:
            return new RequestHandler[]{mQueryCapabilities};
        case RouterLogic.STATE_ACTIVE:
        {
            int numComponentUpdateHandlers = mComponentUpdateHandlers.size();
            // Sized for seven component handlers plus the current actions; two queued actions give
            // nine entries, with the actions at indexes 7 and 8.
            RequestHandler[] all = new RequestHandler[numComponentUpdateHandlers + mActionHandlers.size()];
            for (int i = 0; i < numComponentUpdateHandlers; i++)
            {
                all[i] = mComponentUpdateHandlers.get(i);
            }
            for (int i = 0; i < mActionHandlers.size(); i++)
            {
                all[numComponentUpdateHandlers + i] = mActionHandlers.get(i);
            }
            return all;
        }
        default:
            return null;
        }
    }

    /**
     * Only a change to true while in STATE_RESOLVED moves the logic on; setting false leaves
     * querying or active logic where it is and only affects later resolutions.
     */
    public void setAllowQuerying(boolean allowQuerying)
    {
        mAllowQuerying = allowQuerying;
        if (allowQuerying && getLogicState() == STATE_RESOLVED) {
            toLogicState(STATE_QUERYING);
        }
    }

    /**
     * Keeps a deadline three seconds out for each receive channel marked pending and runs one
     * timer for the earliest deadline.
     */
    protected class PendingSubscriptionStatusChecker
    {
        private static final boolean DEBUG_TIMER = false;

        public PendingSubscriptionStatusChecker()
        {
            mTimer = null;

            mTimerHandler = new ISchedulableTimerHandler()
            {
                @Override
                public void timerFired(ISchedulableTimer timer)
                {
                    // Each run clears channels whose deadline has passed and finds the shortest
                    // time left among the rest.
                    long currTime = System.currentTimeMillis();
                    Iterator<Map.Entry<IRxChannel, Long>> it = mPendingRxChannels.entrySet().iterator();
                    Long min = null;
                    while (it.hasNext())
                    {
                        Map.Entry<IRxChannel, Long> pending = it.next();
                        long remainingTime = pending.getValue().longValue() - currTime;
                        // An expired channel has its pending request and initiating flag cleared
                        // and leaves the map.
                        if (remainingTime <= 0)
                        {
                            IRxChannel rxChannel = pending.getKey();

                            rxChannel.clearSubsubscriptionRequestPending();
                            rxChannel.setSubscriptionInitiating(false);
                            it.remove();
                            continue;
                        }

                        // Only entries still in the map count toward the next wake-up, so the
                        // minimum is always positive when set.
                        if (((min == null) || (min > remainingTime)))
                        {
                            min = remainingTime;
                        }
                    }

                    // With entries left the timer is rescheduled for the nearest deadline; with
                    // none left no timer runs until setPendingRxSubscription adds a channel.
                    if ((min != null) && (min > 0))
                    {
                        mTimer = mTimers.createRelativeTimer(mTimerHandler, min, "Check subscription status");
                    }
                    else
                    {
                        assert(mPendingRxChannels.isEmpty());
                        mTimer = null;
                    }

                }
            };
        }

        public void setPendingRxSubscription(IRxChannel rxChannel, ISubscription subscription)
        {
            if (rxChannel != null)
            {
                rxChannel.setSubsubscriptionRequestPending(subscription);
                rxChannel.setSubscriptionInitiating(subscription != null);
                // Every deadline is now plus 3000 ms, so a newly added channel never expires
                // before the check already scheduled; marking the same channel again replaces its
                // deadline.
                long recheckTime = System.currentTimeMillis() + 3000L;
                mPendingRxChannels.put(rxChannel, Long.valueOf(recheckTime));

                // With no timer running the map held nothing before this put, and calling the
                // handler directly schedules a timer for 3000 ms.
                if (mTimer == null)
                {
                    assert(mPendingRxChannels.size() == 1);

                    mTimerHandler.timerFired(null);
                }
            }
        }

        private ISchedulableTimer mTimer;
        private ISchedulableTimerHandler mTimerHandler;
        /**
         * Keyed by HashComparator's ordering, so the channels that comparator treats as equal
         * share one entry and one deadline.
         */
        private TreeMap<IRxChannel, Long> mPendingRxChannels = new TreeMap<IRxChannel, Long>(HashComparator.COMPARATOR);

    }

}
