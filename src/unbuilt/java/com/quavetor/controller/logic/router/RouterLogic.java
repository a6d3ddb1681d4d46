/*
 * RouterLogic drives one device's router feature through a state machine: it resolves the comms,
 * queries capabilities, and then enters an active state where stale components and stats are
 * refreshed and user actions are sent. Each public action method builds an ActionHandler, keeps it
 * in mActionHandlers and sends it at once. Each handler observes this object, so retries and
 * completion come back through update(). Comms and model notifications do not act at once: they
 * set post-processing flags and arm a zero-delay singleton timer, and when it fires the
 * comms-state, component and stat checks run in one pass. enterLogicState and exitLogicState
 * attach and detach observers, open and close the comms, and cancel handlers and timers, so every
 * transition must go through toLogicState.
 */
package com.quavetor.controller.logic.router;

import com.quavetor.QuavetorException;
import com.quavetor.Pair;
import com.quavetor.aes67.IAES67Flow;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.controller.ControllerModel;
import com.quavetor.controller.logic.AbstractLogic;
import com.quavetor.controller.logic.DeviceLogic;
import com.quavetor.controller.logic.FeatureLogic;
import com.quavetor.controller.logic.RequestHandler;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.dante.Networks;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.IRoutingComms;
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
import com.quavetor.util.HashComparator;
import com.quavetor.util.IObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RouterLogic extends FeatureLogic implements ISchedulableTimerHandler
{
	/**
	 * With this true, the subscription and AES67 handlers always take their timeouts from the
	 * batch tables, whatever their size.
	 */
	private static final boolean ALWAYS_BATCH = true;
	private static final boolean DEBUG_CHECK_COMPONENTS = false;
	
	/**
	 * Logic state numbers; each one indexes STATE_NAMES, which is handed to the superclass for
	 * naming.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_RESOLVING = 1;
	public static final int STATE_QUERYING = 2;
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_RENAME = 5;
	public static final String[] STATE_NAMES = {"None", "Resolving", "Querying", "Active", "Error", "Rename"};
	
	/**
	 * Slot indices into mSingletonTimers and SINGLETON_TIMER_MODE_NAMES; NUM_SINGLETON_TIMERS
	 * sizes the slot array.
	 */
	public static final int SINGLETON_TIMER_RESOLVE_TIMEOUT = 0;
	public static final int SINGLETON_TIMER_POST_PROC = 1;
	public static final int NUM_SINGLETON_TIMERS = 2;
	public static final String[] SINGLETON_TIMER_MODE_NAMES = {"ResolveTimeout", "PostProcTimer" };
	/**
	 * Bit flags ORed into mPostProcFlags. When the post-processing timer fires, it handles them in
	 * this order: comms state, then components, then stats.
	 */
	public static final int POST_PROC_FLAG_CHECK_COMMS_STATE = 1;
	public static final int POST_PROC_FLAG_CHECK_COMPONENTS = 2;
	public static final int POST_PROC_FLAG_CHECK_STATS = 4;
	
	/**
	 * Base timeout tables handed to request handlers after jitter from randomizeTimers.
	 * SubscriptionsHandler picks among the larger batch tables by subscription count.
	 */
	public static final long[] REQUEST_TIMEOUTS_MS = { 2000, 3000, 5000 };
	public static final long[] QUERY_CAPS_REQUEST_TIMEOUTS_MS = { 2000 };
	public static final long[] SINGLE_RETRY_ACTION_TIMEOUTS_MS = { 2000, 3000, 4000, 5000 };
	public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS = { 2000, 3000, 4000, 5000 };
	public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__64CHANNELS = { 5000, 7000, 10000, 15000 };
	public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__128CHANNELS = { 10000, 15000, 20000, 25000 };
	public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS__512CHANNELS = { 15000, 22000, 30000, 40000 };
	public static final long[] ONESHOT_ACTION_TIMEOUTS_MS = { 5000 };
	public static final long REQUEST_RANDOM_TIMEOUTS_MS = 1000;
	public static final long ACTION_RANDOM_TIMEOUTS_MS = 2000;
	/**
	 * Gap that checkComponents leaves before it sends the next stale component; onDelayTimerFired
	 * resumes the walk.
	 */
	public static final long DELAY_TIMEOUT_MS = 5000;
	
	
	/**
	 * Flags collected by schedulePostProcessing; they are read and zeroed together when the
	 * post-processing timer fires.
	 */
	private int mPostProcFlags;
	private ControllerModel mModel;
	
	private QueryCapabilitiesHandler mQueryCapabilities;
	/**
	 * Seven handlers, one per component index 0 to 6. They are built once and reused across state
	 * changes.
	 */
	private List<ComponentUpdateHandler> mComponentUpdateHandlers;
	/**
	 * Indexed by stat id and parallel to mStatsStale; checkStats assumes exactly four entries.
	 */
	private StatUpdateHandler[] mStatUpdateHandlers;
	
	// ActionHandlers may be removed from the array after completion
	private ArrayList<ActionHandler> mActionHandlers;
	
	/**
	 * Follow-up timers started when a SubscriptionHandler completes. Each one leaves the list when
	 * it fires or is cancelled.
	 */
	private ArrayList<SubscriptionUpdateTimer> mSubscriptionUpdateTimers;
	/**
	 * One slot per mode. A slot is null when no timer of that mode is pending, which lets
	 * ensureSingletonTimer create a new one.
	 */
	private SingletonTimer[] mSingletonTimers;
	
	private List<IRouterControllerListener> mRouterControllerListeners;
	private PendingSubscipriptionStatusChecker mPendingSubs;
	/**
	 * Set by refreshStat. checkStats clears an entry only once it has sent that stat's request.
	 */
	private boolean[] mStatsStale;
	/**
	 * Name stored by renameDevice for closeRename when STATE_RENAME is entered; leaving
	 * STATE_RENAME sets it back to null.
	 */
	private String mNewName;
	
	

	/**
	 * Builds the fixed query, component and stat handlers up front. Observers are attached to them
	 * only on entering querying or active, so handlers created here report nothing until then.
	 */
	public RouterLogic(DeviceLogic parent, ControllerModel model, List<IRouterControllerListener> roueterControllerListeners)
	{
		super(parent, "RouterLogic", STATE_NAMES, STATE_NONE, STATE_NONE);
		
		mModel = model;
		mRouterControllerListeners = roueterControllerListeners;
		mQueryCapabilities = new QueryCapabilitiesHandler();
		mComponentUpdateHandlers = new ArrayList<ComponentUpdateHandler>();
		for (int i = 0; i < 7; ++i)
		{
			mComponentUpdateHandlers.add(new ComponentUpdateHandler(i));
		}
		mStatUpdateHandlers = new StatUpdateHandler[4];
		for (int i = 0; i < mStatUpdateHandlers.length; ++i)
		{
			mStatUpdateHandlers[i] = new StatUpdateHandler(i);
		}
		mStatsStale = new boolean[4];

		mActionHandlers = new ArrayList<ActionHandler>();
		mSubscriptionUpdateTimers = new ArrayList<SubscriptionUpdateTimer>();
		mSingletonTimers = new SingletonTimer[NUM_SINGLETON_TIMERS];

		mPendingSubs = new PendingSubscipriptionStatusChecker();
	}


	/**
	 * Gives each handler its own jittered copy of a table. Java's remainder keeps the sign of
	 * nextLong, so each offset lies strictly between -maxRandomMs and +maxRandomMs. For example,
	 * 2000 with a maximum of 1000 becomes a value from 1001 to 2999. maxRandomMs must not be zero.
	 */
	private long[] randomizeTimers(long[] timeoutsMs, long maxRandomMs)
	{
		long[] timeouts = new long[timeoutsMs.length];
		for (int i = 0; i < timeoutsMs.length; ++i)
		{
			timeouts[i] = timeoutsMs[i] + getApplication().getRandom().nextLong()%maxRandomMs;
		}
		return timeouts;
	}


	/**
	 * Returns false and does nothing when both the model and the comms are unchanged.
	 */
	@Override
	public boolean setFeature(IFeatureModel feature, IFeatureComms comms)
	{
		mLog.log(6, this, "setFeature("+feature+","+comms+")");
		if (feature == mFeatureModel && comms == mFeatureComms)
			return false;
		// Dropping to STATE_NONE before super.setFeature makes the NONE entry close the old comms
		// and drop its handlers while mFeatureComms still refers to them.
		if (mFeatureModel != null)
		{
			toLogicState(STATE_NONE);
		}
		else
		{
			assert getLogicState() == STATE_NONE;
		}

		if (!super.setFeature(feature, comms))
		{
			assert false;
		}

		return true;
	}


	/**
	 * Without a feature nothing happens. checkCommsState may already move the state on; if the
	 * comms state maps to nothing, the logic is pushed into resolving here.
	 */
	public void start()
	{
		if (mFeatureModel == null)
			return;
		checkCommsState();
		if (getLogicState() == STATE_NONE)
			toLogicState(STATE_RESOLVING);
	}


	/**
	 * The request is sent even when the channel is not in the model; in that case the
	 * pending-subscription mark is simply skipped.
	 */
	public IRequestHandler subscribe(int mediaType, int id, ISubscription sub)
	{
		ActionHandler actionHandler = new SubscriptionsHandler(Collections.singletonList(new Pair<IMediaId, ISubscription>(new MediaId(mediaType, id), sub)));
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		
		IRouterMediaModel mediaModel = getMediaModel(mediaType);
		if (mediaModel == null)
			return actionHandler;
		IRxChannel rxChannel = (IRxChannel)mediaModel.getRxChannels().FindById(id);
		if (rxChannel == null)
			return actionHandler;
		
		mPendingSubs.setPendingRxSubscription(rxChannel, sub);
		return actionHandler;
	}


	/**
	 * Ignored unless active. Listeners hear the new name before the transition. Leaving active
	 * cancels every handler and timer, and entering STATE_RENAME passes the stored name to
	 * closeRename.
	 */
	public void renameDevice(String newName)
	{
		if (getLogicState() != STATE_ACTIVE)
		{
			mLog.log(6, this, "Not in a vaild state for renaming");
			return;
		}

		IDevice device = mFeatureComms.getDevice();

		for (int i = 0; i < mRouterControllerListeners.size(); ++i)
		{
			mRouterControllerListeners.get(i).onDeviceRenamed(device, newName);
		}

		mNewName = newName;
		toLogicState(STATE_RENAME);
	}


	public IRequestHandler renameTxChannel(int mediaType, int id, String newName)
	{
		// A null or empty name is replaced by the id padded to two digits: id 7 gives "07", and id
		// 123 stays "123".
		if (newName == null || newName.length() == 0)
		{
			newName = String.format("%02d", id);
		}
		ActionHandler actionHandler = new RenameTxChannelsHandler(Collections.singletonList(new Pair<IMediaId, String>(new MediaId(mediaType, id), newName)));
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}
	
	
	public IRequestHandler renameRxChannel(int mediaType, int id, String newName)
	{
		if (newName == null || newName.length() == 0)
		{
			newName = String.format("%02d", id);
		}
		ActionHandler actionHandler = new RenameRxChannelsHandler(Collections.singletonList(new Pair<IMediaId, String>(new MediaId(mediaType, id), newName)));
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	/**
	 * A flow id of 0 makes TxFlowHandler use the single-attempt 5000 ms table instead of the retry
	 * table.
	 */
	public IRequestHandler createTxFlow(int mediaType, int id, ITxFlowConfig flowConfig)
	{
		ActionHandler actionHandler = new TxFlowHandler(mediaType, id, flowConfig);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler deleteTxFlows(Collection<IMediaId> flowIds)
	{
		ActionHandler actionHandler = new DeleteTxFlowsHandler(flowIds);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler deleteRxFlows(Collection<IMediaId> flowIds)
	{
		ActionHandler actionHandler = new DeleteRxFlowsHandler(flowIds);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler setUnicastPerformance(long latencyUs, int framesPerPakcet)
	{
		SetUnicastPerformanceHandler actionHandler = new SetUnicastPerformanceHandler(latencyUs, framesPerPakcet);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler setAudioSync(long clockOffsetUs)
	{
		SetAudioSyncHandler actionHandler = new SetAudioSyncHandler(clockOffsetUs);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	/**
	 * One batch request carries every pair. Pending marks are then set per channel, skipping pairs
	 * whose media type or receive channel the model does not know.
	 */
	public IRequestHandler subscribe(Collection<Pair<IMediaId, ISubscription>> params)
	{
		SubscriptionsHandler actionHandler = new SubscriptionsHandler(params);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		
		for (Pair<IMediaId, ISubscription> param : params)
		{
			IMediaId id = param.getFirst();
			ISubscription sub = param.getSecond();
			IRouterMediaModel mediaModel = getMediaModel(id.getMediaType());
			if (mediaModel == null)
				continue;
			IRxChannel rxChannel = (IRxChannel)mediaModel.getRxChannels().FindById(id.getId());
			if (rxChannel == null)
				continue;
			mPendingSubs.setPendingRxSubscription(rxChannel, sub);
		}
		return actionHandler;
	}
	
	
	/**
	 * rxChannelIds and subscriptions are matched by index. Ids of zero or below get no pending
	 * mark, and a null subscriptions array marks each channel with a null subscription, which
	 * leaves it not initiating.
	 */
	public IRequestHandler subscribeAES67(int mediaType, int[] rxChannelIds, ISubscription[] subscriptions, IAES67Flow txFlow)
	{
		AES67SubscriptionsHandler actionHandler = new AES67SubscriptionsHandler(mediaType, rxChannelIds, subscriptions, txFlow);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		
		IRouterMediaModel mediaModel = getMediaModel(mediaType);
		if (mediaModel == null)
			return actionHandler;
		IChannelList rxChannels = mediaModel.getRxChannels();
		for (int i = 0; i < rxChannelIds.length; ++i)
		{
			if (rxChannelIds[i] <= 0)
				continue;
			
			IRxChannel rxChannel = (IRxChannel)rxChannels.FindById(rxChannelIds[i]);
			if (rxChannel == null)
				continue;
			
			mPendingSubs.setPendingRxSubscription(rxChannel, (subscriptions != null) ? subscriptions[i] : null);
		}
		return actionHandler;
	}


	public IRequestHandler setAES67MulticastPrefix(IpAddress prefix)
	{
		SetAES67MulticastPrefixHandler actionHandler = new SetAES67MulticastPrefixHandler(prefix);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler setTxFlows(int mediaType, int[] channelIds, int[][] rxRoutes)
	{
		return null;
	}


	public IRequestHandler setTxChannelNames(List<Pair<IMediaId, String>> params)
	{
		ActionHandler actionHandler = new RenameTxChannelsHandler(params);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	public IRequestHandler setRxChannelNames(List<Pair<IMediaId, String>> params)
	{
		ActionHandler actionHandler = new RenameRxChannelsHandler(params);
		mActionHandlers.add(actionHandler);
		actionHandler.trySend();
		return actionHandler;
	}


	/**
	 * statID must be one the model reports and must index the four-entry mStatsStale. Outside
	 * active, the flag just stays set until progressState schedules a stat check on entry to
	 * active.
	 */
	public void refreshStat(int statID)
	{
		if (!getRouterModel().hasStat(statID))
		{
			return;
		}
		mStatsStale[statID] = true;
		if (getLogicState() == STATE_ACTIVE)
		{
			schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
		}
	}



	/**
	 * Calls made before the timer fires only add flags, because an existing post-processing timer
	 * is kept. Many notifications therefore share one zero-delay pass.
	 */
	private void schedulePostProcessing(int flags)
	{
		mPostProcFlags |= flags;
		ensureSingletonTimer(SINGLETON_TIMER_POST_PROC, 0);
	}


	/**
	 * The timer is cancelled only when no flag is left, so a pending flag that is still set keeps
	 * the pass alive.
	 */
	private void unschedulePostProcessing(int flags)
	{
		mPostProcFlags &= (~flags);
		if (mPostProcFlags == 0)
		{
			cancelSingletonTimer(SINGLETON_TIMER_POST_PROC);
		}
	}


	/**
	 * An already pending timer of this mode is left as is; its delay is not changed.
	 */
	private void ensureSingletonTimer(int i, long timeoutMs)
	{
		if (mSingletonTimers[i] == null)
		{
			mSingletonTimers[i] = new SingletonTimer(i, timeoutMs);
		}
	}


	/**
	 * SingletonTimer.cancel also empties the slot.
	 */
	private void cancelSingletonTimer(int i)
	{
		if (mSingletonTimers[i] != null)
		{
			mSingletonTimers[i].cancel();
		}
	}


	/**
	 * Maps the comms state number onto a logic state. Comms state 1 forces a pass through
	 * STATE_NONE, so the comms are closed and reopened by the resolving entry; values other than 1
	 * to 5 change nothing.
	 */
	private void checkCommsState()
	{
		if (mFeatureComms == null)
		{
			toLogicState(STATE_NONE);
			return;
		}

		switch (getRouterComms().getCommsState())
		{
			case 1:
				toLogicState(STATE_NONE);
				toLogicState(STATE_RESOLVING);
				break;
			case 2:
				toLogicState(STATE_RESOLVING);
				break;
			case 3:
				toLogicState(STATE_QUERYING);
				break;
			case 4:
				toLogicState(STATE_QUERYING);
				break;
			case 5:
				toLogicState(STATE_ACTIVE);
				break;
		}
	}


	/**
	 * The superclass handles the new resources first, then the current state gets a chance to use
	 * them.
	 */
	@Override
	public void asyncRequestsAvailable(IAsyncComms moreResources)
	{
		super.asyncRequestsAvailable(moreResources);
		
		progressState();
	}
	
	
	/**
	 * One step per state. Resolving advances once comms report state 3; querying retries the
	 * capability query only when its handler is in request state 2; active runs a component check
	 * and schedules a stat check.
	 */
	protected void progressState()
	{
		IRouterComms comms = (IRouterComms)mFeatureComms;
		if (comms == null)
			return;
		
		switch (getLogicState())
		{
			case STATE_RESOLVING:
				if (comms.getCommsState() == 3)
				{
					toLogicState(STATE_QUERYING);
				}
				break;
			case STATE_QUERYING:
				if (mQueryCapabilities.getRequestState() == 2)
				{
					mQueryCapabilities.retrySend();
				}
				break;
			case STATE_ACTIVE:
				checkComponents();
				schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
				break;
		}
	}

	
	/**
	 * Walks the seven component handlers in order and sends at most one request per call. Handlers
	 * in request state 3 are skipped, and those in state 6 are reset without notifying. If a
	 * second stale component turns up after a send, the delay timer is armed. For example, with
	 * components 1 and 4 stale and idle, component 1 is sent, component 4 arms a 5000 ms delay,
	 * and true is returned.
	 */
	private boolean checkComponents()
	{
		boolean sent = false;
		if (getRouterModel() == null)
			return sent;
		if (getLogicState() != STATE_ACTIVE)
			return sent;
		
		IRouterComms comms = (IRouterComms)mFeatureComms;
		boolean resources = comms.getAsyncComms().hasAvailableRequests();
		for (ComponentUpdateHandler handler : mComponentUpdateHandlers)
		{
			if (!comms.isComponentStale(handler.getComponent()))
				continue;

			int state = handler.getRequestState();
			if (state == 3)
			{
				continue;
			}
			if (state == 6)
			{
				// Manually clear the complete state
				handler.resetNoNotify();
				state = handler.getRequestState();
			}
			
			// Without a free request slot, the walk stops and waits for asyncRequestsAvailable,
			// which calls progressState again.
			if (!resources)
			{
				awaitResources(mFeatureComms.getAsyncComms());
				break;
			}
			
			if (sent)
			{
				if (!isDelayTimerSet())
				{
					setDelayTimer(DELAY_TIMEOUT_MS);
				}
				break;
			}
			
			// Only send one component at a time
			if (state == 2)
			{
				handler.retrySend();
			}
			else if (state == 0)
			{
				handler.trySend();
			}
			sent = true;
		}
		return sent;
	}


	/**
	 * Same one-at-a-time walk as checkComponents, but for stats. A second stale stat rearms the
	 * post-processing timer with the stats flag instead of the delay timer. Passing true for sent
	 * means nothing is sent and only a later pass is scheduled.
	 */
	private boolean checkStats(boolean sent)
	{
		if (getRouterModel() == null)
			return sent;
		if (getLogicState() != STATE_ACTIVE)
			return sent;
		
		boolean resources = mFeatureComms.getAsyncComms().hasAvailableRequests();
		for (int i = 0; i < 4; ++i)
		{
			if (!mStatsStale[i])
				continue;
			
			int state = mStatUpdateHandlers[i].getRequestState();
			if (state == 3)
			{
				continue;
			}
			if (state == 6)
			{
				mStatUpdateHandlers[i].resetNoNotify();
				state = mStatUpdateHandlers[i].getRequestState();
			}
			
			if (!resources)
			{
				awaitResources(mFeatureComms.getAsyncComms());
				break;
			}
			
			if (sent)
			{
				schedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);
				break;
			}
			
			// Only send one component at a time
			if (state == 2)
			{
				mStatUpdateHandlers[i].retrySend();
			}
			else if (state == 0)
			{
				mStatUpdateHandlers[i].trySend();
			}
			// The stale flag is cleared only for the stat actually sent; stats still stale wait
			// for the rescheduled pass.
			mStatsStale[i] = false;
			sent = true;
		}
		return sent;
	}


	@Override
	public void onDelayTimerFired()
	{
		checkComponents();
	}


	/**
	 * Handles three sources. Feature model updates trigger a stat check or go to the parent device
	 * logic. Comms notifications schedule component or comms-state checks. Request handler state
	 * changes drive the querying and active states.
	 */
	@Override
	public void update(IObservable observable, Object notification)
	{
		mLog.log(6, this, "update("+observable+","+notification+")");
		
		if (observable == mFeatureModel)
		{
			IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) notification;
			if (update.getType() == "capabilities")
			{
				checkStats(false);
			}
			else if (update.getType() == "address")
			{
				((DeviceLogic)getParentLogic()).updateInferredInfo();
			}
			else if (update.getType() == "status")
			{
				((DeviceLogic)getParentLogic()).updateStatus();
			}
		}
		else if (observable == mFeatureComms)
		{
			// Component staleness is acted on only while active; in other states the flag is
			// dropped because the active entry checks components anyway.
			if ("stale" == notification)
			{
				if ( getLogicState() == STATE_ACTIVE )
					schedulePostProcessing(POST_PROC_FLAG_CHECK_COMPONENTS);
			}
			else
			{
				mLog.log(6, this, "update("+observable+","+notification+") changingState="+isChangingState());
				
				// Avoid scheduling if doing toLogicState()
				if (!isChangingState())
					schedulePostProcessing(POST_PROC_FLAG_CHECK_COMMS_STATE);
			}
		}
		else if (observable instanceof RequestHandler)
		{
			RequestHandler requestHandler = (RequestHandler)observable;
			
			// While querying, only the capability query matters. Its request state 5 means a
			// silent retry; in state 6, error 0 goes active, error 1 resolves again, error 2
			// becomes STATE_ERROR, and error 4 with result 320 tells the parent device.
			if (getLogicState() == STATE_QUERYING)
			{
				if (requestHandler != mQueryCapabilities)
					return;
				
				if (requestHandler.getRequestState() == 5)
				{
					mQueryCapabilities.retrySendNoNotify();
				}
				else if (requestHandler.getRequestState() == 6)
				{
					if (requestHandler.getError() == 0)
					{
						// Succeeded
						toLogicState(STATE_ACTIVE);
					}
					else if (requestHandler.getError() == 1)
					{
						// Drop back to resolution
						toLogicState(STATE_NONE);
						toLogicState(STATE_RESOLVING);
					}
					else if (requestHandler.getError() == 2)
					{
						toLogicState(STATE_ERROR);
					}
					else if (requestHandler.getError() == 4
							&& requestHandler.getRequestResult() == 320)
					{
						((DeviceLogic)getParentLogic()).deviceCapabilitiesChanged();
					}
				}
			}
			else if (getLogicState() == STATE_ACTIVE)
			{
				// An action handler in request state 6 is unobserved and dropped, so it is never
				// sent again.
				if (mActionHandlers.contains(requestHandler))
				{
					if (requestHandler.getRequestState() == 5)
					{
						requestHandler.retrySendNoNotify();
					}
					else if (requestHandler.getRequestState() == 6)
					{
						requestHandler.removeObserver(this);
						mActionHandlers.remove(requestHandler);
						
						if (requestHandler instanceof SubscriptionHandler)
						{
							SubscriptionHandler subHandler = (SubscriptionHandler) requestHandler;
							
							int mediaType = subHandler.getMediaType();
							// A completed single-channel subscription starts three follow-up
							// timers, at 1, 3 and 5 seconds. Each one marks component 1 of that
							// media type stale.
							SubscriptionUpdateTimer timer = new SubscriptionUpdateTimer(mediaType, 1000);
							mSubscriptionUpdateTimers.add(timer);
							timer = new SubscriptionUpdateTimer(mediaType, 3000);
							mSubscriptionUpdateTimers.add(timer);
							timer = new SubscriptionUpdateTimer(mediaType, 5000);
							mSubscriptionUpdateTimers.add(timer);
						}
						else if (requestHandler instanceof SubscriptionsHandler)
						{
						}
					}
				}
				else
				{
					// The assert relies on identity checks against the fixed handler sets. State 5
					// retries silently; in state 6 only error 4 with result 320 leads to any
					// action.
					assert isComponentUpdateHandler(requestHandler) || isStatUpdateHandler(requestHandler);
					
					if (requestHandler.getRequestState() == 5)
					{
						requestHandler.retrySendNoNotify();
					}
					else if (requestHandler.getRequestState() == 6)
					{
						if (requestHandler.getError() == 4)
						{
							if (requestHandler.getRequestResult() == 320)
							{
								((DeviceLogic)getParentLogic()).deviceCapabilitiesChanged();
							}
						}
						else if (requestHandler.getError() != 0)
						{
						}
					}
				}
				
			}
		}
	}


	/**
	 * Identity comparison against the seven component handlers; it is used only by the assert in
	 * update().
	 */
	private boolean isComponentUpdateHandler(RequestHandler requestHandler)
	{
		for (ComponentUpdateHandler handler : mComponentUpdateHandlers)
		{
			if (handler == requestHandler)
			{
				return true;
			}
		}
		return false;
	}


	private boolean isStatUpdateHandler(RequestHandler requestHandler)
	{
		for (int i = 0; i < mStatUpdateHandlers.length; ++i)
		{
			if (mStatUpdateHandlers[i] == requestHandler)
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * The async comms must implement IRoutingComms, or this cast throws.
	 */
	protected DanteDomainUuid getDomainUuid()
	{
		IRoutingComms routingComms = (IRoutingComms)mFeatureComms.getAsyncComms();
		return routingComms.getDomainUuid();
	}

	
	@Override
	protected void enterLogicState()
	{
		switch (getLogicState())
		{
			// Resolving opens the comms. An ad hoc domain opens with the model's network interface
			// list, and any domain other than NONE opens plainly. A 10 second resolve timeout then
			// starts, and leaving resolving cancels it.
			case STATE_RESOLVING:
			{
				DanteDomainUuid domainUuid = getDomainUuid();
				if (domainUuid.equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC))
				{
					Networks networks = mModel.getNetworks();
					if (networks == null || networks.numNetworks() <= 0)
					{
						getRouterComms().open();
					}
					else
					{
						int[] networkIds = new int[networks.numNetworks()];

						// Interface index 1 is skipped; index 0 is also left out of the primary network mask
						int j = 0;
						long primaryNetworkMask = 0xFFFFFFFFL;
						// For interface indices [0, 2, 1], position 0 (index 0) is kept and clears
						// mask bit 0, giving 0xFFFFFFFE. Position 1 (index 2) is kept, and
						// position 2 (index 1) is dropped. The call is open([0, 2], 0xFFFFFFFE).
						// The mask bit follows the network position i, not the kept count j.
						for (int i = 0; i < networks.numNetworks(); ++i)
						{
							int id = networks.interfaceIndexForNetwork(i);
							if (id == 0 || id > 1)
							{
								networkIds[j++] = id;

								if (id == 0)
								{
									primaryNetworkMask = primaryNetworkMask & ~(1 << i);
								}
							}
						}

						getRouterComms().open(Arrays.copyOf(networkIds, j), primaryNetworkMask);
					}
				}
				else if (domainUuid != IDanteDomainConstants.DOMAIN_UUID_NONE)
				{
					getRouterComms().open();
				}
				else
				{
					assert false;
				}

				// Exiting resolving cancels this timer, so the slot must be empty on each entry.
				assert mSingletonTimers[SINGLETON_TIMER_RESOLVE_TIMEOUT] == null;
				ensureSingletonTimer(SINGLETON_TIMER_RESOLVE_TIMEOUT, 10000);
			}
				break;
			case STATE_QUERYING:
			{
				// The observer is attached before the send so that the first result reaches
				// update().
				mQueryCapabilities.addObserver(this);
				mQueryCapabilities.trySend();
			}
				break;
			case STATE_ACTIVE:
			{
				// Component and stat handlers are observed before progressState sends the first request.
				for (ComponentUpdateHandler handler : mComponentUpdateHandlers)
				{
					handler.addObserver(this);
				}
				for (int i = 0; i < mStatUpdateHandlers.length; ++i)
				{
					mStatUpdateHandlers[i].addObserver(this);
				}
				progressState();
			}
				break;
			case STATE_NONE:
			{
				// Reached both on first use and on a restart. The capability query is detached and
				// reset, active handlers and timers are cancelled, and the comms are closed.
				if (mQueryCapabilities.hasObserver(this))
				{
					mQueryCapabilities.removeObserver(this);
				}
				mQueryCapabilities.resetNoNotify();
				
				cancelActiveHandlers();
				cancelActiveTimers();
				
				getRouterComms().close();
			}
				break;
			case STATE_RENAME:
				// With no stored name, entering rename does nothing to the comms.
				if (mNewName != null)
					getRouterComms().closeRename(mNewName);
		}
	}


	/**
	 * Stat handlers are detached and reset, while component handlers are only detached. Action
	 * handlers are taken off the list from the front, detached and reset, so any unfinished action
	 * is dropped rather than resent later.
	 */
	protected void cancelActiveHandlers()
	{
		for (int i = 0; i < 4; ++i)
		{
			if (mStatUpdateHandlers[i].hasObserver(this))
			{
				mStatUpdateHandlers[i].removeObserver(this);
			}
			mStatUpdateHandlers[i].reset();
		}
		
		for (int i = 0; i < 7; ++i)
		{
			for (ComponentUpdateHandler handler : mComponentUpdateHandlers)
			{
				if (handler.hasObserver(this))
				{
					handler.removeObserver(this);
				}
			}
		}
		
		while (mActionHandlers.size() > 0)
		{
			ActionHandler handler = mActionHandlers.remove(0);
			if (handler.hasObserver(this))
			{
				handler.removeObserver(this);
			}
			handler.reset();
		}
	}


	/**
	 * Cancels every follow-up subscription timer and clears the component and stat flags. The
	 * comms-state flag stays, so an already scheduled comms check still runs.
	 */
	protected void cancelActiveTimers()
	{
		while (mSubscriptionUpdateTimers.size() > 0)
		{
			mSubscriptionUpdateTimers.remove(0).cancel();
		}

		unschedulePostProcessing(POST_PROC_FLAG_CHECK_COMPONENTS);
		unschedulePostProcessing(POST_PROC_FLAG_CHECK_STATS);

		cancelDelayTimer();
	}


	/**
	 * Undoes what the matching entry set up; leaving NONE or ERROR needs no cleanup.
	 */
	@Override
	protected void exitLogicState()
	{
		switch (getLogicState())
		{
			case STATE_RESOLVING:
				cancelSingletonTimer(SINGLETON_TIMER_RESOLVE_TIMEOUT);
				break;
			case STATE_QUERYING:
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
		// States before active restart from NONE and so reopen the comms. Active and error go back
		// to querying, which keeps the comms open and sends a fresh capability query.
		switch (getLogicState())
		{
			case STATE_NONE:
			case STATE_RESOLVING:
			case STATE_QUERYING:
			case STATE_RENAME:
				toLogicState(STATE_NONE);
				toLogicState(STATE_RESOLVING);
				break;
			case STATE_ERROR:
			case STATE_ACTIVE:
				toLogicState(STATE_QUERYING);
				break;
		}
	}
	
	
	/**
	 * Only acts while active. Notification types 0, 1, 3 and 4 become media components 0, 1, 2 and
	 * 3; types 2 and 5 mark router-wide labels or properties stale; other types are ignored.
	 */
	public void handleComponentChange(int mediaType, int componentType, byte[] network)
	{ 
		if (getLogicState() != STATE_ACTIVE)
		{
			return;
		}
		
		switch(componentType)
		{
			case 0:
				getMediaComms(mediaType).markComponentStale(0, network);
				break;
			case 1:
				getMediaComms(mediaType).markComponentStale(1, network);
				break;
			case 2:
				getRouterComms().markTxLabelsStale(network);
				break;
			case 3:
				getMediaComms(mediaType).markComponentStale(2, network);
				break;
			case 4:
				getMediaComms(mediaType).markComponentStale(3, network);
				break;
			case 5:
				getRouterComms().markPropertiesStale(network);
				break;
		}
	}
	
	
	public void handleRouterReady(boolean isReady)
	{
		// A router reporting not ready is ignored; a ready report restarts the state machine
		// through refresh.
		if (!isReady)
			return;
		refresh();
	}
	
	
	public void handleRouterDeviceChange()
	{
	}


	public void handleGuppyMessage(IGuppyMessage msg)
	{
		// Messages are dropped when there is no model or no stats object.
		if (mFeatureModel != null && mFeatureModel.getStats() != null)
			((IRouterStats)mFeatureModel.getStats()).handleGuppyMessage(msg);
	}


	/**
	 * Returns the host part of each routing socket address in the same order, or null when the
	 * model or its address list is missing.
	 */
	public IpAddress[] getRoutingAddresses()
	{
		IRouterModel routerModel = getRouterModel();
		if (routerModel == null)
			return null;
		
		IpSocketAddress[] socketAddrs = routerModel.getAddresses();
		if (socketAddrs == null)
			return null;
		
		IpAddress[] addrs = new IpAddress[socketAddrs.length];
		for (int i = 0; i < socketAddrs.length; ++i)
		{
			addrs[i] = socketAddrs[i].getHost();
		}
		return addrs;
	}


	// Abstract overrides
	@Override
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}


	/**
	 * Querying exposes only the capability query. Active lists the component handlers followed by
	 * the action handlers; stat handlers are not included. Every other state returns null.
	 */
	@Override
	protected RequestHandler[] getRequestHandlers()
	{
		RequestHandler[] handlers = null;
		switch (getLogicState())
		{
			case STATE_QUERYING:
			{
				handlers = new RequestHandler[1];
				handlers[0] = mQueryCapabilities;
			}
				break;
				
			case STATE_ACTIVE:
			{
				int numHandlers = mComponentUpdateHandlers.size();
				handlers = new RequestHandler[numHandlers+mActionHandlers.size()];
				for (int i = 0; i < numHandlers; ++i)
				{
					handlers[i] = mComponentUpdateHandlers.get(i);
				}
				for (int i = 0; i < mActionHandlers.size(); ++i)
				{
					handlers[numHandlers+i] = mActionHandlers.get(i);
				}
			}
				break;
		}
		return handlers;
	}



	// Private accessors
	private IRouterComms getRouterComms()
	{
		return (IRouterComms)mFeatureComms;
	}
	
	private IRouterModel getRouterModel()
	{
		return (IRouterModel)mFeatureModel;
	}
	
	private IRouterMediaComms getMediaComms(int mediaType)
	{
		return getRouterComms().getMediaComms(mediaType);
	}
	
	private IRouterMediaModel getMediaModel(int mediaType)
	{
		return getRouterModel().getMediaModel(mediaType);
	}

	
	
	// Sent once and remain active for the entire time
	protected class QueryCapabilitiesHandler extends FeatureRequestHandler
	{
		public QueryCapabilitiesHandler()
		{
			// A single-entry table, so the capability query gets one jittered timeout of 1001 to
			// 2999 ms.
			super(randomizeTimers(QUERY_CAPS_REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			return getRouterComms().queryCapabilities();
		}


		@Override
		public String getRequestDescription()
		{
			return "QueryCapabilities";
		}
	}


	// Sent once and remain active for the entire time
	protected class ComponentUpdateHandler extends FeatureRequestHandler
	{
		/**
		 * Component index 0 to 6. It selects both the request and the entry in COMPONENT_NAMES.
		 */
		private int mComponent;


		public ComponentUpdateHandler(int index)
		{
			super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
			mComponent = index;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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

		public StatUpdateHandler(int statID)
		{
			super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
			mStat = statID;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			// The second argument is true only for stat 0.
			return getRouterComms().updateStat(mStat, (mStat == 0));
		}


		@Override
		public String getRequestDescription()
		{
			return "Update" + IRouterConstants.RUNTIME_COMPONENT_NAMES[mStat];
		}
	}


	// Sent as required, and unsubscribed
	protected abstract class ActionHandler extends FeatureRequestHandler
	{
		public ActionHandler(long[] timeouts)
		{
			super(randomizeTimers(timeouts, ACTION_RANDOM_TIMEOUTS_MS));
			// Observing from construction means update() sees the first state change of trySend.
			// update() removes the observer again on completion.
			addObserver(RouterLogic.this);
		}
	}
	
	
	protected class SubscriptionHandler extends ActionHandler
	{
		/**
		 * Single-channel subscription target. Its media type picks which follow-up timers update()
		 * starts on completion.
		 */
		private MediaId mRxChannel;
		private ISubscription mSubscription;

		public SubscriptionHandler(int mediaType, int rxChId, ISubscription sub)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannel = new MediaId(mediaType, rxChId);
			mSubscription = sub;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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
			// Because ALWAYS_BATCH is true, the size alone picks the table: over 128 uses the
			// 512-channel table, 65 to 128 the 128-channel table, 33 to 64 the 64-channel table,
			// and otherwise the base batch table. For example, 100 subscriptions start from
			// {10000, 15000, 20000, 25000}.
			super((ALWAYS_BATCH
					|| params.size() > 32) ?

							(params.size() > 128) ? BATCH_RETRY_ACTION_TIMEOUTS_MS__512CHANNELS
							: (params.size() > 64) ? BATCH_RETRY_ACTION_TIMEOUTS_MS__128CHANNELS
									: (params.size() > 32) ? BATCH_RETRY_ACTION_TIMEOUTS_MS__64CHANNELS
											: BATCH_RETRY_ACTION_TIMEOUTS_MS
							: SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mParams = params;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			return getRouterComms().subscribe(mParams);
		}


		@Override
		public String getRequestDescription()
		{
			return "Subscribe(" + Arrays.toString(mParams.toArray()) + ")";
		}
	}


	protected class AES67SubscriptionsHandler extends ActionHandler
	{
		private int[] mRxChannelIds;
		private ISubscription[] mSubscriptions;
		private IAES67Flow mFlow;

		public AES67SubscriptionsHandler(int mediaType, int[] rxChannelIds, ISubscription[] subscriptions, IAES67Flow txFlow)
		{
			// ALWAYS_BATCH fixes this at the base batch table whatever the number of channels.
			super((ALWAYS_BATCH) ?
							 BATCH_RETRY_ACTION_TIMEOUTS_MS
							: SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannelIds = rxChannelIds;
			mSubscriptions = subscriptions;
			mFlow = txFlow;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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

		public SetAES67MulticastPrefixHandler(IpAddress address)
		{
			super((ALWAYS_BATCH) ?
					BATCH_RETRY_ACTION_TIMEOUTS_MS
					: SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mAddress = address;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			return getRouterComms().setAES67MulticastPrefix(mAddress);
		}


		@Override
		public String getRequestDescription()
		{
			return "setAES67MulticastPrefix " + mAddress.toString();
		}
	}

	
	protected class RenameTxChannelHandler extends ActionHandler
	{
		/**
		 * Single-channel rename. The public rename methods use the list-based handler below
		 * instead.
		 */
		private MediaId mTxChannel;
		private String mNewName;

		public RenameTxChannelHandler(int mediaType, int id, String newName)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mTxChannel = new MediaId(mediaType, id);
			mNewName = newName;
		}
		
		
		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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
			// The list must not be empty. renameTxChannel always passes a one-entry list, while
			// setTxChannelNames passes the caller's list as is.
			assert params != null && params.size() > 0;
			mParams = params;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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

		public RenameRxChannelHandler(int mediaType, int id, String newName)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannel = new MediaId(mediaType, id);
			mNewName = newName;
		}
		
		
		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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
			assert params != null && params.size() > 0;
			mParams = params;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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


		public TxFlowHandler(int mediaType, int flowId, ITxFlowConfig flowConfig)
		{
			// Flow id 0 gets a single 5000 ms attempt; any other id gets the four-step retry
			// table.
			super((flowId != 0) ? SINGLE_RETRY_ACTION_TIMEOUTS_MS : ONESHOT_ACTION_TIMEOUTS_MS);
			mTxFlow = new MediaId(mediaType, flowId);
			mFlowConfig = flowConfig;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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


		public DeleteTxFlowsHandler(Collection<IMediaId> flowIds)
		{
			// Deletes get a single attempt with one jittered 5000 ms timeout.
			super(ONESHOT_ACTION_TIMEOUTS_MS);
			mTxFlows = flowIds;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			return getRouterComms().deleteTxFlows(mTxFlows);
		}


		@Override
		public String getRequestDescription()
		{
			return "DeleteTxFlows(" + Arrays.toString(mTxFlows.toArray()) + ")";
		}
	}



	protected class DeleteRxFlowsHandler extends ActionHandler
	{
		private Collection<IMediaId> mRxFlows;


		public DeleteRxFlowsHandler(Collection<IMediaId> flowIds)
		{
			super(ONESHOT_ACTION_TIMEOUTS_MS);
			mRxFlows = flowIds;
		}


		@Override
		public IAsyncRequest send(int timeout) throws QuavetorException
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
		public IAsyncRequest send(int timeout) throws QuavetorException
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
		public IAsyncRequest send(int timeout) throws QuavetorException
		{
			return getRouterComms().setAudioSync(mLatencyUs);
		}


		@Override
		public String getRequestDescription()
		{
			return "SetAudioSync()";
		}
	}


	/**
	 * The timer starts on construction. When it fires it marks component 1 of its media type stale
	 * and leaves mSubscriptionUpdateTimers, so cancelActiveTimers does not cancel it again.
	 */
	protected class SubscriptionUpdateTimer implements ISchedulableTimerHandler
	{
		private int mMediaType;
		private ISchedulableTimer mTimer;

		public SubscriptionUpdateTimer(int mediaType, long timeoutMs)
		{
			mMediaType = mediaType;
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, timeoutMs, "subscriptionUpdateTimer");
		}
		
		
		public void cancel()
		{
			mTimer.cancel();
			mSubscriptionUpdateTimers.remove(this);
			mTimer = null;
		}
		
		
		@Override
		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "+mTimer.getName()+" fired");
			
			assert getLogicState() == STATE_ACTIVE;
			
			// Remove the timer and queue the request
			mSubscriptionUpdateTimers.remove(this);
			mTimer = null;
			
			getMediaComms(mMediaType).markComponentStale(1);
		}
	}
	
	
	/**
	 * The timer starts on construction. Both firing and cancel empty the slot in mSingletonTimers,
	 * so ensureSingletonTimer can arm a new one of the same mode.
	 */
	protected class SingletonTimer implements ISchedulableTimerHandler
	{
		private int mMode;
		private ISchedulableTimer mTimer;

		
		public SingletonTimer(int mode, long deleayMs)
		{
			mMode = mode;
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, deleayMs, SINGLETON_TIMER_MODE_NAMES[mMode]);
		}
		
		
		public void cancel()
		{
			mSingletonTimers[mMode] = null;
			mTimer.cancel();
			mTimer = null;
		}
		
		
		@Override
		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "+mTimer.getName()+" fired");

			mSingletonTimers[mMode] = null;
			mTimer = null;
			
			switch (mMode)
			{
				case SINGLETON_TIMER_RESOLVE_TIMEOUT:
				{
					// On resolve timeout, a notification about the device is raised and the logic
					// drops to STATE_NONE, closing the comms.
					mApplication.getNotifications().addNotification(mFeatureComms.getDevice(), 3, 4, "Unable to establish a connection with device "+mFeatureComms.getDevice().getName()+" (resolution failed)", "Resolution Failed", mFeatureComms.getDevice().getName());

					int commsState = getRouterComms().getCommsState();
					mLog.log(5, RouterLogic.this, "Comms state is "+commsState);
					toLogicState(STATE_NONE);
				}
					break;
				case SINGLETON_TIMER_POST_PROC:
				{
					// The flags are taken and zeroed before the checks run. A check that schedules
					// more work, as checkStats does, therefore starts a fresh timer in the now
					// empty slot.
					int flags = mPostProcFlags;
					mPostProcFlags = 0;
					
					if ((flags & POST_PROC_FLAG_CHECK_COMMS_STATE) != 0)
						checkCommsState();
					if ((flags & POST_PROC_FLAG_CHECK_COMPONENTS) != 0)
						checkComponents();
					if ((flags & POST_PROC_FLAG_CHECK_STATS) != 0)
						checkStats(false);
				}
					break;
			}
		}
	}
	
	
	/**
	 * Tracks receive channels whose subscription request is pending, each with a deadline three
	 * seconds after it was marked. One timer is re-armed for the earliest remaining deadline, and
	 * when a deadline passes the channel's pending and initiating marks are cleared.
	 */
	protected class PendingSubscipriptionStatusChecker
	{
		private static final boolean DEBUG_TIMER = false;
		
		private ISchedulableTimer mTimer;
		private ISchedulableTimerHandler mTimerHandler;
		
		
		/**
		 * Channel to deadline in epoch milliseconds, ordered by HashComparator. Marking a channel
		 * again replaces its deadline.
		 */
		private TreeMap<IRxChannel, Long> mPendingRxChannels = new TreeMap<IRxChannel, Long>(HashComparator.COMPARATOR);
		
		public PendingSubscipriptionStatusChecker()
		{
			mTimer = null;
			mTimerHandler = new ISchedulableTimerHandler()
			{
				@Override
				public void timerFired(ISchedulableTimer timer)
				{
					// Example: channel A marked at t=0 gets deadline 3000, and B at t=1000 gets
					// 4000 while the timer is already running. At 3000, A is cleared and the timer
					// is re-armed for 1000 ms; at 4000, B is cleared, the map is empty and mTimer
					// becomes null.
					long now = System.currentTimeMillis();
					
					// Fire when the earliest of the items hits
					Long next = null;
					for (Iterator<Map.Entry<IRxChannel, Long>> it = mPendingRxChannels.entrySet().iterator(); it.hasNext();)
					{
						Map.Entry<IRxChannel, Long> entry = it.next();
						long when = entry.getValue() - now;
						
						if (when <= 0)
						{
							IRxChannel chan = entry.getKey();
							chan.clearSubsubscriptionRequestPending();
							chan.setSubscriptionInitiating(false);
							it.remove();

						}
						else
						{
							if (next == null || next > when)
								next = when;
						}
					}
					
					// next is null only when every entry has expired and been removed; a null
					// mTimer tells setPendingRxSubscription to start the cycle again.
					if (next == null || next <= 0)
					{
						assert(mPendingRxChannels.isEmpty());
						mTimer = null;
					}
					else
					{
						mTimer = mTimers.createRelativeTimer(mTimerHandler, next, "Check subscription status");
					}
				}
			};
		}


		/**
		 * A null subscription still counts as pending but not initiating. When no timer runs, the
		 * handler is called directly, and with one entry three seconds ahead it arms a 3000 ms
		 * timer.
		 */
		public void setPendingRxSubscription(IRxChannel rxChannel, ISubscription sub)
		{
			if (rxChannel == null)
				return;
			rxChannel.setSubsubscriptionRequestPending(sub);
			rxChannel.setSubscriptionInitiating((sub != null));
			long when = System.currentTimeMillis() + 3000;
			mPendingRxChannels.put(rxChannel, when);
			if (mTimer == null)
			{
				assert mPendingRxChannels.size() == 1;
				mTimerHandler.timerFired(null);
			}
		}
	}
}
