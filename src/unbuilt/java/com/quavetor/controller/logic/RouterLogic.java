/*
 * Drives a device's router feature through the states none, resolving, querying, active, error and
 * rename, opening and closing the router comms as states are entered and left. Once active it
 * keeps six component update handlers observed and refreshes whichever components the model
 * reports stale, sending one per pass. User actions such as subscriptions, labels, channel
 * renames, transmit flows and performance settings are wrapped in action handlers, queued in a
 * shared list and sent at once; update then retries or retires them as their notifications arrive.
 * Small timer objects defer work: the resolve timeout, component checks, comms state re-mapping
 * and the refreshes that follow a subscription.
 */
package com.quavetor.controller.logic;

import com.quavetor.QuavetorException;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.controller.ControllerModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.Networks;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IRouterComms;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.router.IRouterModel;
import com.quavetor.router.Subscription;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Observes its model, its comms and its request handlers, and update dispatches each notification
 * by its source.
 */
public class RouterLogic extends FeatureLogic
	implements IRouterConstants, ISchedulableTimerHandler
{
	//----------------------------------------------------------------------------------------
	// inner classes
	//----------------------------------------------------------------------------------------

	protected class ResolveTimeoutTimer implements ISchedulableTimerHandler
	{
		/**
		 * Holds the scheduled timer; cleared when it fires or is cancelled.
		 */
		private ISchedulableTimer mTimer;

		/**
		 * The relative timer is created here, so constructing the object starts the countdown; the
		 * resolving state uses a delay of 10000 ms.
		 */
		public ResolveTimeoutTimer(long delayMs)
		{
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, delayMs, "resolveTimeoutTimer");
		}

		/**
		 * Also clears the outer field, so after cancel the logic no longer sees a pending resolve
		 * timeout.
		 */
		public void cancel()
		{
			mTimer.cancel();
			mResolveTimeoutTimer = null;
			mTimer = null;
		}

		/**
		 * Leaving the resolving state cancels this timer, so it fires only if resolution did not
		 * move the logic on in time. It posts a notification for the device, logs the comms state,
		 * then drops back to none.
		 */
		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "
				+ mTimer.getName() + " fired");

			// add notification of timeout
			mApplication.getNotifications().addNotification(mFeatureComms.getDevice(), 2,
					"Unable to establish a connection with device " + mFeatureComms.getDevice().getName() + " (resolution failed)");

			// get our current state
			int state = ((IRouterComms)mFeatureComms).getCommsState();

			// log the current state of our comms
			mLog.log(5, RouterLogic.this, "Comms state is " + state);

			// Both references are cleared before the state change, because exitLogicState for
			// resolving cancels mResolveTimeoutTimer when it is set, and would otherwise cancel a
			// timer that has already fired.
			mResolveTimeoutTimer = null;
			mTimer = null;

			// The enter handler for none closes the router comms.
			toLogicState(STATE_NONE);
		}
	}
	
	/**
	 * Runs checkComponents after a zero delay when the model reports stale components; update
	 * keeps at most one pending through the null check on mCheckComponentsTimer.
	 */
	protected class CheckComponentsTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;

		public CheckComponentsTimer(long delayMs)
		{
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, delayMs, "checkComponentsTimer");
		}

		public void cancel()
		{
			mTimer.cancel();
			mTimer = null;
			mCheckComponentsTimer = null;
		}

		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "
				+ mTimer.getName() + " fired");
			// It is scheduled only in the active state, and leaving that state cancels it.
			assert(getLogicState() == STATE_ACTIVE);
			// References are cleared before checking, so a stale notification raised during the
			// check can schedule a fresh timer.
			mTimer = null;
			mCheckComponentsTimer = null;
			checkComponents();
		}
	}

	/**
	 * Defers checkCommsState after a comms notification; update creates one only when none is
	 * pending and no state change is in progress.
	 */
	protected class CheckCommsStateTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;
		
		public CheckCommsStateTimer(long delayMs)
		{
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, delayMs, "checkCommsStateTimer");
		}

		public void cancel()
		{
			mTimer.cancel();
			mTimer = null;
		}

		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "
				+ mTimer.getName() + " fired");
			// Clearing mCheckCommsStateTimer lets the next comms notification schedule another
			// check.
			mTimer = null;
			mCheckCommsStateTimer = null;
			checkCommsState();
		}
	}
	
	/**
	 * When it fires it marks component 1 stale. After a subscription completes, three of these are
	 * created, at 1000, 3000 and 5000 ms, so that component is marked stale three times. Each
	 * instance sits in mSubscriptionUpdateTimers until it fires or is cancelled.
	 */
	protected class SubscriptionUpdateTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;

		public SubscriptionUpdateTimer(long delayMs)
		{
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, delayMs, "subscriptionUpdateTimer");
		}

		public void cancel()
		{
			mTimer.cancel();
			// Keeps the list holding only pending timers; exitLogicState removes entries before
			// calling cancel, so then this remove finds nothing.
			mSubscriptionUpdateTimers.remove(this);
			mTimer = null;
		}

		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(5, RouterLogic.this, "Timer "
				+ mTimer.getName() + " fired");
			assert(getLogicState() == STATE_ACTIVE);
			// Removes itself from the pending list, then marks component 1 stale so a later
			// component check refreshes it.
			mSubscriptionUpdateTimers.remove(this);
			mTimer = null;
			((IRouterComms)mFeatureComms).markComponentStale(1);
		}
	}
	
	// Request Handlers
	protected class QueryCapabilitiesHandler extends FeatureRequestHandler
	{		
		/**
		 * Uses the request timeouts of 2000, 3000 and 5000 ms, each shifted by a random offset
		 * bounded by 1000 ms.
		 */
		public QueryCapabilitiesHandler()
		{
			super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).queryCapabilities();
		}

		public String getRequestDescription()
		{
			return "QueryCapabilities";
		}
	}
	
	/**
	 * One instance per component index, built once in the constructor and reused; checkComponents
	 * resets a finished instance instead of creating a new one.
	 */
	protected class ComponentUpdateHandler extends FeatureRequestHandler
	{
		private int mComponent;
		
		public ComponentUpdateHandler(int component)
		{
			super(randomizeTimers(REQUEST_TIMEOUTS_MS, REQUEST_RANDOM_TIMEOUTS_MS));
			mComponent = component;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).updateComponent(mComponent);
		}
		
		/**
		 * The index is used directly into COMPONENT_NAMES, so it must lie within that array; the
		 * constructor creates only indices 0 to 5.
		 */
		public String getRequestDescription()
		{
			return "Update" + COMPONENT_NAMES[mComponent];
		}
	}

	/**
	 * Base for user actions: timeouts get a random offset bounded by 2000 ms, and the logic
	 * registers itself as observer at construction, so update sees every state change of the
	 * action and can retry or retire it.
	 */
	protected abstract class ActionHandler extends FeatureRequestHandler
	{
		public ActionHandler(long[] timers)
		{
			super(randomizeTimers(timers, ACTION_RANDOM_TIMEOUTS_MS));
			addObserver(RouterLogic.this);
		}
	}
	
	/**
	 * Uses the four-step retry list of 2000 to 5000 ms.
	 */
	protected class RenameRxChannelHandler extends ActionHandler
	{
		private int mRxChannelId;
		private String mNewName;
		
		public RenameRxChannelHandler(int rxChannelId, String newName)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannelId = rxChannelId;
			mNewName = newName;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).renameRxChannel(mRxChannelId, mNewName);
		}
		
		public String getRequestDescription()
		{
			return "RenameRxChannel(" + mRxChannelId + ")";
		}
	}
	
	/**
	 * The two arrays are passed through as given and belong together by index.
	 */
	protected class SubscriptionsHandler extends ActionHandler
	{
		private int[] mRxChannelIds;
		private Subscription[] mSubscriptions;
		
		public SubscriptionsHandler(int[] rxChannelIds, Subscription[] subscriptions)
		{
			super(BATCH_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannelIds = rxChannelIds;
			mSubscriptions = subscriptions;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).subscribe(mRxChannelIds, mSubscriptions);
		}
		
		public String getRequestDescription()
		{
			return "Subscribe(" + Arrays.toString(mRxChannelIds) + ")";
		}
	}
	
	protected class SubscriptionHandler extends ActionHandler
	{
		private int mRxChannelId;
		private Subscription mSubscription;
		
		public SubscriptionHandler(int rxChannelId, Subscription subscription)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mRxChannelId = rxChannelId;
			mSubscription = subscription;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).subscribe(mRxChannelId, mSubscription);
		}
		
		public String getRequestDescription()
		{
			return "Subscribe(" + mRxChannelId + ")";
		}
	}
	
	/**
	 * Which names are null selects the operation: both set replaces, only the new name adds, only
	 * the old name removes. Example: LabelHandler(3, null, "Mic") sends addLabel(3, "Mic").
	 */
	protected class LabelHandler extends ActionHandler
	{
		private int mTxChannelId;
		private String mOldName;
		private String mNewName;
		
		public LabelHandler(int txChannelId, String oldName, String newName)
		{
			super(SINGLE_RETRY_ACTION_TIMEOUTS_MS);
			mTxChannelId = txChannelId;
			mOldName = oldName;
			mNewName = newName;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			if (mOldName != null && mNewName != null)
				return ((IRouterComms)mFeatureComms).replaceLabel(mTxChannelId, mOldName, mNewName);
			else 
			if (mNewName != null)
				return ((IRouterComms)mFeatureComms).addLabel(mTxChannelId, mNewName);
			else
				return ((IRouterComms)mFeatureComms).removeLabel(mTxChannelId, mOldName);
		}
		
		public String getRequestDescription()
		{
			if (mOldName != null && mNewName != null)
				return "ReplaceLabel(" + mTxChannelId + "," + mOldName + "," + mNewName + ")";
			else
			if (mNewName != null)
				return "AddLabel(" + mTxChannelId + "," + mNewName + ")";
			else
				return "RemoveLabel(" + mTxChannelId + "," + mOldName + ")";
		}
	}
	
	/**
	 * The mode picks create, update or delete of a transmit flow.
	 */
	protected class TxFlowHandler extends ActionHandler
	{
		public static final int MODE_CREATE = 0;
		public static final int MODE_UPDATE = 1;
		public static final int MODE_DELETE = 2;
		
		private int mMode;
		private int mTxFlowId;
		private String mName;
		private int mFpp;
		private int[] mTxChannelIds;
		
		public TxFlowHandler(int mode, int txFlowId, String name, int fpp, int[] txChannelIds)
		{
			// A flow id of zero gets the single 5000 ms one-shot list; any other id gets the
			// four-step retry list. Example: createTxFlow(0, ...) has one timeout, createTxFlow(2,
			// ...) has four.
			super((txFlowId !=0) ? SINGLE_RETRY_ACTION_TIMEOUTS_MS : ONESHOT_ACTION_TIMEOUTS_MS);
			mMode = mode;
			mTxFlowId = txFlowId;
			mName = name;
			mFpp = fpp;
			mTxChannelIds = txChannelIds;
		}
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			// Create passes zeros and null for the other createTxFlow arguments; only id, name,
			// fpp and channel list come from the caller.
			if (mMode == MODE_CREATE)
				return ((IRouterComms)mFeatureComms).createTxFlow(mTxFlowId, mName, 0, 0, mFpp, null, mTxChannelIds);
			else if (mMode == MODE_UPDATE)
				return ((IRouterComms)mFeatureComms).setTxFlowChannels(mTxFlowId, mTxChannelIds);
			else return ((IRouterComms)mFeatureComms).deleteTxFlow(mTxFlowId);
		}
		
		public String getRequestDescription()
		{
			if (mTxChannelIds != null)
				return "CreateTxFlow(" + mTxFlowId + "," + Arrays.toString(mTxChannelIds) + ")";
			else
				return "DeleteTxFlow(" + mTxFlowId + ")";
		}
	}

	/**
	 * Sends latency in microseconds with the fpp value, using the four-step retry list.
	 */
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
		
		public IAsyncRequest send(int retryAttempt)
		throws QuavetorException
		{
			return ((IRouterComms)mFeatureComms).setUnicastPerformance(mLatencyUs, mFpp);
		}
		
		public String getRequestDescription()
		{
			return "SetPerformance()";
		}
	}
	
	//----------------------------------------------------------------------------------------
	// member variables
	//----------------------------------------------------------------------------------------
	
	private ControllerModel mModel;
	/**
	 * Single capabilities query handler, reused on every visit to querying; leaving querying
	 * detaches and resets it.
	 */
	private QueryCapabilitiesHandler mQueryCapabilities;
	/**
	 * Indexed by component number 0 to 5; checkComponents and exitLogicState both loop over six.
	 */
	private ComponentUpdateHandler[] mComponentUpdateHandlers;

	/**
	 * Queued ActionHandler instances, kept until update sees them finish or leaving active resets
	 * them.
	 */
	private ArrayList mActionHandlers;	
	/**
	 * Non-null only while a resolve timeout is pending.
	 */
	private ResolveTimeoutTimer mResolveTimeoutTimer;
	/**
	 * Pending SubscriptionUpdateTimer instances.
	 */
	private ArrayList mSubscriptionUpdateTimers;
	/**
	 * Non-null while a comms state check is pending.
	 */
	private CheckCommsStateTimer mCheckCommsStateTimer;
	/**
	 * Non-null while a component check is pending.
	 */
	private CheckComponentsTimer mCheckComponentsTimer;
	/**
	 * List supplied by the creator; each entry is told of a device rename.
	 */
	private ArrayList mRouterControllerListeners;
	/**
	 * Name held between renameDevice and entering the rename state; cleared when leaving that
	 * state.
	 */
	private String mNewName;
	
	//----------------------------------------------------------------------------------------
	// constants
	//----------------------------------------------------------------------------------------
	
	public static final long REQUEST_RANDOM_TIMEOUTS_MS = 1000;
	/**
	 * Bound of the random offset for actions; the signed remainder in randomizeTimers puts offsets
	 * strictly between -2000 and 2000 ms.
	 */
	public static final long ACTION_RANDOM_TIMEOUTS_MS = 2000;
	
	/**
	 * Delay before checkComponents resumes when stale components remain after one send.
	 */
	public static final long DELAY_TIMEOUT_MS = 5000;
	
	/**
	 * Each array lists per-attempt timeouts in milliseconds, randomised before being handed to the
	 * request handler base.
	 */
	public static final long[] REQUEST_TIMEOUTS_MS  = {
		2000, 3000, 5000
	};
	
	public static final long[] SINGLE_RETRY_ACTION_TIMEOUTS_MS  = {
		2000, 3000, 4000, 5000
	};
	
	public static final long[] BATCH_RETRY_ACTION_TIMEOUTS_MS  = {
		2000, 3000, 4000, 5000
	};
	
	public static final long[] ONESHOT_ACTION_TIMEOUTS_MS = {
		5000
	};
	
	/**
	 * Values index STATE_NAMES, so the order of names must match these constants.
	 */
	public static final int STATE_NONE      = 0;
	public static final int STATE_RESOLVING = 1;
	public static final int STATE_QUERYING  = 2;
	public static final int STATE_ACTIVE    = 3;
	public static final int STATE_ERROR     = 4;
	public static final int STATE_RENAME	= 5;
	
	public static final String[] STATE_NAMES = {
		"None", "Resolving", "Querying", "Active", "Error", "Rename"
	};

	//----------------------------------------------------------------------------------------
	// public methods
	//----------------------------------------------------------------------------------------

	public RouterLogic(DeviceLogic parentLogic, ControllerModel model, ArrayList routerControllerListener)
	{
		super(parentLogic, "RouterLogic", STATE_NAMES, STATE_NONE, STATE_NONE);
		mModel = model;
		mRouterControllerListeners = routerControllerListener;
		mQueryCapabilities = new QueryCapabilitiesHandler();
		// Six handlers, matching the loops over six in checkComponents and exitLogicState.
		mComponentUpdateHandlers = new ComponentUpdateHandler[6];
		for (int i=0;i<mComponentUpdateHandlers.length;i++)
			mComponentUpdateHandlers[i] = new ComponentUpdateHandler(i);
		mActionHandlers = new ArrayList();
		mSubscriptionUpdateTimers = new ArrayList();
	}
	
	/**
	 * Builds a new array, leaving the shared constants untouched. Each entry gets nextLong() % max
	 * added; Java's remainder keeps the sign of nextLong, so the offset lies between -(max-1) and
	 * max-1. Example: 2000 with max 1000 becomes anywhere from 1001 to 2999 ms.
	 */
	private long[] randomizeTimers(long[] timers, long maxAdditionalTimeMs)
	{
		long[] out = new long[timers.length];
		
		for (int i = 0; i < timers.length; i++)
		{
			out[i] = timers[i] + (getApplication().getRandom().nextLong() % maxAdditionalTimeMs);
		}
		
		return out;
	}
	
	/**
	 * Returns false when the same model and comms are passed again. Otherwise it moves any
	 * previous feature to none, installs the new pair through the base class, and for a non-null
	 * model maps the comms state onto a logic state, entering resolving if that leaves it in none.
	 */
	public boolean setFeature(IFeatureModel model, IFeatureComms comms)
	{
		mLog.log(6, this, "setFeature(" + model + "," + comms + ")");
		if (model == mFeatureModel && comms == mFeatureComms)
			return false;
		// Going to none while the old comms is still installed lets the enter handler close that
		// old comms before the base replaces it.
		if (mFeatureModel != null)
		{
			// transition to the starting state, since the current model/comms
			// are no longer valid
			toLogicState(STATE_NONE);
		}
		else
		{
			assert(getLogicState() == STATE_NONE);
		}
		if (!super.setFeature(model, comms))
		{
			assert(false);
		}
		if (model != null)
		{
			// checkCommsState may already reach resolving, querying or active; only if the logic
			// is still in none is resolving entered here.
			checkCommsState();
			if (getLogicState() == STATE_NONE)
				toLogicState(STATE_RESOLVING);
		}
		return true;
	}
	
	/**
	 * Queues and sends the subscription at once, then marks the channel's subscription as pending
	 * in the model without waiting for the device reply; retries come later through update.
	 */
	public void subscribe(int rxChannelId, Subscription subscription)
	{
		SubscriptionHandler action = new SubscriptionHandler(rxChannelId, subscription);		
		mActionHandlers.add(action);
		action.trySend();
		// immediately update the model so the UI updates
		IRouterModel routerModel = (IRouterModel)mFeatureModel;
		if (routerModel != null)
		{
			IRouterModel.IRxChannel rxChannel = routerModel.rxChannelWithId(rxChannelId);
			rxChannel.setSubsubscriptionRequestPending(subscription);
		}
	}
	
	/**
	 * subscriptions[i] goes with rxChannelIds[i]; a null subscriptions array marks every listed
	 * channel with a null pending subscription.
	 */
	public void subscribe(int rxChannelIds[], Subscription[] subscriptions)
	{
		SubscriptionsHandler action = new SubscriptionsHandler(rxChannelIds, subscriptions);
		mActionHandlers.add(action);
		action.trySend();
		// immediately update the model so the UI updates
		IRouterModel routerModel = (IRouterModel)mFeatureModel;
		if (routerModel != null)
		{
			for (int i=0;i<rxChannelIds.length;i++)
			{
				IRouterModel.IRxChannel rxChannel = routerModel.rxChannelWithId(rxChannelIds[i]);
				rxChannel.setSubsubscriptionRequestPending(subscriptions != null ? subscriptions[i] : null);
			}
		}
	}
	
	/**
	 * Accepted only in the active state. Listeners hear the new name first; entering rename then
	 * calls closeRename with the stored name.
	 */
	public void renameDevice(String newName)
	{
		if (getLogicState() != STATE_ACTIVE)
		{
			mLog.log(6, this, "Not in a vaild state for renaming");
			return;
		}
		IDevice device = mFeatureComms.getDevice();
		for (int i=0;i<mRouterControllerListeners.size();i++)
		{
			IRouterControllerListener routerControllerListener = (IRouterControllerListener)mRouterControllerListeners.get(i);
			routerControllerListener.onDeviceRenamed(device, newName);
		}
		mNewName = newName;
		toLogicState(STATE_RENAME);
	}
	
	public void renameRxChannel(int rxChannelId, String newName)
	{
		// A null or empty name falls back to the channel id with at least two digits: channel 7
		// becomes "07", channel 123 stays "123".
		if (newName == null || newName.length() == 0)
			newName = String.format("%02d",new Integer(rxChannelId));
		RenameRxChannelHandler action = new RenameRxChannelHandler(rxChannelId, newName);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	/**
	 * The three label methods differ only in which name is null; LabelHandler picks the operation
	 * from that.
	 */
	public void addLabel(int txChannelId, String label)
	{
		LabelHandler action = new LabelHandler(txChannelId, null, label);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	public void replaceLabel(int txChannelId, String oldName, String newName)
	{
		LabelHandler action = new LabelHandler(txChannelId, oldName, newName);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	public void removeLabel(int txChannelId, String label)
	{
		LabelHandler action = new LabelHandler(txChannelId, label, null);
		mActionHandlers.add(action);
		action.trySend();
	}

	/**
	 * A flow number of zero sends once with no retry.
	 */
	public void createTxFlow(int txFlowNumber, String name, int fpp, int[] txChannelIds)
	{
		TxFlowHandler action = 
			new TxFlowHandler(TxFlowHandler.MODE_CREATE, txFlowNumber, name, fpp, txChannelIds);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	public void setTxFlowChannels(int txFlowNumber, int[] txChannelIds)
	{
		TxFlowHandler action = 
			new TxFlowHandler(TxFlowHandler.MODE_UPDATE, txFlowNumber, null, 0, txChannelIds);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	public void deleteTxFlow(int txFlowNumber)
	{
		TxFlowHandler action = 
			new TxFlowHandler(TxFlowHandler.MODE_DELETE, txFlowNumber, null, 0, null);
		mActionHandlers.add(action);
		action.trySend();
	}
	
	public void setUnicastPerformance(long latencyUs, int flowsPerProcessor)
	{
		SetUnicastPerformanceHandler action = 
			new SetUnicastPerformanceHandler(latencyUs, flowsPerProcessor);
		mActionHandlers.add(action);
		action.trySend();
	}

	//----------------------------------------------------------------------------------------
	// private methods
	//----------------------------------------------------------------------------------------
	
	private void checkCommsState()
	{
		// Without comms there is nothing to map, so the logic returns to none.
		if (mFeatureComms == null)
		{
			toLogicState(STATE_NONE);
			return;
		}

		// map the comms state onto a logic state
		IRouterComms comms = (IRouterComms)mFeatureComms;
		// Comms state 0 restarts through none to resolving, 1 maps to resolving, 2 and 3 to
		// querying, 4 to active; any other value changes nothing.
		switch (comms.getCommsState())
		{
		case 0:
			// initial state, needs resolution/opening
			toLogicState(STATE_NONE);
			toLogicState(STATE_RESOLVING);
			break;
			
		case 1:
			toLogicState(STATE_RESOLVING);
			break;

		case 2:
			toLogicState(STATE_QUERYING);
			break;

		case 3:
			toLogicState(STATE_QUERYING);
			break;

		case 4:
			toLogicState(STATE_ACTIVE);
			break;
		}
	}

	/**
	 * Called when the async comms can take requests again; after the base handles it the current
	 * state is pushed forward, so waiting work such as a component check can continue.
	 */
	public void asyncRequestsAvailable(IAsyncComms asyncComms)
	{
		super.asyncRequestsAvailable(asyncComms);
		progressState();
	}
	
	/**
	 * Resolving moves to querying once comms reports 2, querying resends the capabilities query
	 * when its handler is in state 2, and active checks components; other states do nothing.
	 */
	protected void progressState()
	{
		IRouterComms comms = (IRouterComms)mFeatureComms;
		if (comms == null)
			return;
			
		switch (getLogicState())
		{
		case STATE_RESOLVING:
			// waiting for resolution to complete
			if (comms.getCommsState() == 2)
			{
				// resolved, start querying description
				toLogicState(STATE_QUERYING);
			}
			break;
			
		case STATE_QUERYING:
			// waiting for requests to complete
			if (mQueryCapabilities.getRequestState() == 2)
				mQueryCapabilities.retrySend();
			break;
			
		case STATE_ACTIVE:
			// we're in an active state, check out current components
			checkComponents();
			break;
		}
	}
	
	/**
	 * Scans components 0 to 5 and sends an update for the first stale one whose handler is not in
	 * state 3. Without free requests it asks for resources and stops; on meeting another stale
	 * component after a send it sets the delay timer, so onDelayTimerFired resumes
	 * DELAY_TIMEOUT_MS later. Example: with 1 and 4 stale and requests free, component 1 is sent
	 * and the timer is set at 4.
	 */
	private void checkComponents()
	{
		IRouterModel component = (IRouterModel)mFeatureModel;
		if (component == null)
			return;
		
		boolean canSend = mFeatureComms.getAsyncComms().hasAvailableRequests();
		boolean hasSent = false;
		
		// find a component that is stale, then try to refresh it
		for (int s=0;s<6;s++)
		{
			if (component.isStale(s))
			{
				int state = mComponentUpdateHandlers[s].getRequestState();
				
				if (state == 3)
					continue;
				
				// A handler in state 6 is reset without notifying observers so it can be sent
				// again, and its new state is read for the checks below.
				if (state == 6)
				{
					// reset the finished request
					mComponentUpdateHandlers[s].resetNoNotify();
					state = mComponentUpdateHandlers[s].getRequestState();
				}
				
				// Resources are requested only once a stale component is found, so a model with
				// nothing stale never waits.
				if (!canSend)
				{
					// request resources from the comms, then wait
					awaitResources(mFeatureComms.getAsyncComms());
					return;
				}

				// At most one update goes out per pass.
				if (hasSent)
				{
					if (!isDelayTimerSet())
						setDelayTimer(DELAY_TIMEOUT_MS);
					return;
				}
				
				if (state == 0)
					mComponentUpdateHandlers[s].trySend();
				else if (state == 2)
					mComponentUpdateHandlers[s].retrySend();
					
				// Set whenever a send point was reached, even if the state was neither 0 nor 2.
				hasSent = true;
			}				
		}
	}

	public void onDelayTimerFired()
	{
		checkComponents();
	}
	
	// handle update notifications
	public void update(IObservable o, Object obj)
	{
		// Each branch tests the notifying source by identity: the model, the comms, or one of the
		// request handlers.
		mLog.log(6, this, "update(" + o + "," +  obj + ")");
		if (o == mFeatureModel)
		{
			IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)obj;
			
			// An address change makes the parent device logic recompute its inferred info; a stale
			// report in active state schedules a zero-delay component check unless one is pending.
			if (update.getType() == "address")
			{
				// address changed, device address also changes
				((DeviceLogic)getParentLogic()).updateInferredInfo();
			}
			else if (update.getType() == "stale" && getLogicState() == STATE_ACTIVE && mCheckComponentsTimer == null)
			{
				mCheckComponentsTimer = new CheckComponentsTimer(0);
			}
		}
		else if (o == mFeatureComms)
		{
			// comms updated?
			mLog.log(6, this, "update(" + o + "," +  obj + ") changingState=" + isChangingState());
			// Comms changes are re-mapped later through a zero-delay timer, skipped during a state
			// change or while one is pending.
			if (!isChangingState() && mCheckCommsStateTimer == null)
				mCheckCommsStateTimer = new CheckCommsStateTimer(0);
		}
		else if (o instanceof RequestHandler)
		{
			RequestHandler requestHandler = (RequestHandler)o;
			// In querying only the capabilities handler counts. State 5 is retried; in state 6 the
			// error picks the next step: 0 goes active, 1 restarts through none to resolving, 2
			// goes to error, and 4 with result 320 tells the parent device its capabilities
			// changed. Other errors leave the state unchanged.
			if (getLogicState() == STATE_QUERYING)
			{
				if (requestHandler != mQueryCapabilities)
					return;
				
				if (requestHandler.getRequestState() == 5)
					requestHandler.retrySend();
				else if (requestHandler.getRequestState() == 6)
				{
					if (requestHandler.getError() == 0)
						toLogicState(STATE_ACTIVE);
					else if (requestHandler.getError() == 1)
					{
						toLogicState(STATE_NONE);
						toLogicState(STATE_RESOLVING);
					}
					else if (requestHandler.getError() == 2)
						toLogicState(STATE_ERROR);
					else if (requestHandler.getError() == 4)
					{
						if (requestHandler.getRequestResult() == 320)
						{
							// result 320 means the capabilities of the device have changed
							((DeviceLogic)getParentLogic()).deviceCapabilitiesChanged();
						}
					}
				}
			}
			else if (getLogicState() == STATE_ACTIVE)
			{
				// A finished action is detached and dropped from the queue; subscription actions
				// then schedule three marks of component 1 as stale, at 1000, 3000 and 5000 ms.
				if (mActionHandlers.contains(requestHandler))
				{
					if (requestHandler.getRequestState() == 5)
					{
						requestHandler.retrySend();
					}
					else if (requestHandler.getRequestState() == 6)
					{
						requestHandler.removeObserver(this);
						mActionHandlers.remove(requestHandler);
						// refresh the router channels a few times after a subscription completes
						if (requestHandler instanceof SubscriptionHandler)
						{
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(1000));
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(3000));
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(5000));
						}
						else if (requestHandler instanceof SubscriptionsHandler)
						{
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(1000));
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(3000));
							mSubscriptionUpdateTimers.add(new SubscriptionUpdateTimer(5000));
						}
					}
				}
				else
				{
					// the handler was a component update handler
					assert(isComponentUpdateHandler(requestHandler));
					
					// validate any components we think are stale
					((IRouterComms)mFeatureComms).validateStale();
					
					// Any handler outside the action list is taken as a component update; stale
					// marks are validated first, then state 5 is retried, and error 4 with result
					// 320 goes to the parent device as in querying.
					if (requestHandler.getRequestState() == 5)
					{
						requestHandler.retrySend();
					}
					else if (requestHandler.getRequestState() == 6)
					{
						if (requestHandler.getError() == 4)
						{
							if (requestHandler.getRequestResult() == 320)
							{
								// result 320 means the capabilities of the device have changed
								((DeviceLogic)getParentLogic()).deviceCapabilitiesChanged();
							}
						}
						else if (requestHandler.getError() != 0)
						{
						}
					}
				}
			}
			else
			{
				assert(false);
			}
		}
	}
	
	/**
	 * Compares by identity against the six fixed handlers.
	 */
	private boolean isComponentUpdateHandler(RequestHandler handler)
	{
		for (int i=0;i<mComponentUpdateHandlers.length;i++)
		{
			if (mComponentUpdateHandlers[i] == handler)
				return true;
		}
		return false;
	}

	// handle entering a state
	protected void enterLogicState()
	{
		// None closes the comms. Resolving opens it on the interface of network 0 when networks
		// are known, otherwise without interface, and starts a 10000 ms resolve timeout. Querying
		// observes and sends the capabilities query. Active observes the component handlers and
		// progresses at once. Rename calls closeRename with the pending name.
		switch (getLogicState())
		{
			case STATE_NONE:
				((IRouterComms)mFeatureComms).close();
				break;
				
			case STATE_RESOLVING:
			{
				// open the device
				Networks networks = mModel.getNetworks();
				if (networks!=null && networks.numNetworks() > 0)
				{
					int networkIdx = networks.interfaceIndexForNetwork(0);
					((IRouterComms)mFeatureComms).open(networkIdx);
				}
				else
				{
					// open without interface info
					((IRouterComms)mFeatureComms).open();
				}
				
				// The resolve timer must have been cleared by leaving resolving or by firing.
				assert(mResolveTimeoutTimer == null);
				// set the resolve timeout timer
				mResolveTimeoutTimer = new ResolveTimeoutTimer(10000);
			}
			break;
				
			case STATE_QUERYING:
			{
				// start querying the device capabilities
				mQueryCapabilities.addObserver(this);
				mQueryCapabilities.trySend();
			}
			break;
			
			case STATE_ACTIVE:
			{
				// Observers are added on each entry and removed on exit, so repeated visits
				// register once each.
				for (int s=0;s<mComponentUpdateHandlers.length;s++)
				{
					mComponentUpdateHandlers[s].addObserver(this);
				}
				progressState();
			}
			break;
			
			case STATE_RENAME:
			{
				if(mNewName != null)
					((IRouterComms)mFeatureComms).closeRename(mNewName);
			}
			break;
		}
	}
	
	// handle exiting a state
	protected void exitLogicState()
	{
		// Undoes what entering set up: cancels the resolve timeout, detaches and resets the
		// capabilities handler, and on leaving active detaches and resets all six component
		// handlers, drops every queued action, cancels refresh timers, the pending component check
		// and the delay timer. Leaving rename clears the pending name.
		switch (getLogicState())
		{
			case STATE_RESOLVING:
				// cancel the resolve timer on exit
				if (mResolveTimeoutTimer != null)
				{
					mResolveTimeoutTimer.cancel();
					mResolveTimeoutTimer = null;
				}
				break;
				
			case STATE_QUERYING:
				// stop querying the device capabilities
				mQueryCapabilities.removeObserver(this);
				mQueryCapabilities.reset();
				break;
				
			case STATE_ACTIVE:
				// stop updating components
				for (int s=0;s<6;s++)
				{
					mComponentUpdateHandlers[s].removeObserver(this);
					mComponentUpdateHandlers[s].reset();
				}
				// cancel action handlers
				while (mActionHandlers.size() > 0)
				{
					// Each action is detached before reset, so any notification from the reset
					// does not reach update.
					ActionHandler action = (ActionHandler)mActionHandlers.remove(0);
					action.removeObserver(this);
					action.reset();
				}
				// cancel subscription update timers
				while (mSubscriptionUpdateTimers.size() > 0)
				{
					SubscriptionUpdateTimer timer = (SubscriptionUpdateTimer)
						mSubscriptionUpdateTimers.remove(0);
					timer.cancel();
				}
				if (mCheckComponentsTimer != null)
				{
					mCheckComponentsTimer.cancel();
					mCheckComponentsTimer = null;
				}
				cancelDelayTimer();
				break;
				
			case STATE_RENAME:
				mNewName = null;
				break;
		}
	}
	
	// handle refresh
	public void refresh()
	{
		// From none, resolving or rename it restarts through none to resolving; from querying,
		// active or error it re-queries capabilities.
		switch (getLogicState())
		{
		case STATE_NONE:
		case STATE_RESOLVING:
		case STATE_RENAME:
			toLogicState(STATE_NONE);
			toLogicState(STATE_RESOLVING);
			break;
			
		default:
			// transition to QUERYING state to rebuild with refreshed capabilities
			toLogicState(STATE_QUERYING);
		}
	}
	
	/**
	 * Component changes are forwarded only while active; the instance bytes are passed through
	 * unchanged.
	 */
	public void handleComponentChange(int component, byte[] instance)
	{
		if (getLogicState() == STATE_ACTIVE)
			((IRouterComms)mFeatureComms).markComponentStale(component, instance);
	}
	
	public void handleRouterDeviceChange()
	{
	}
	
	/**
	 * Only a ready router triggers a refresh.
	 */
	public void handleRouterReady(boolean ready)
	{
		if (!ready)
			return;
		refresh();
	}
	
	/**
	 * Host part of the router's socket address, or null when there is no model or address.
	 */
	public IpAddress getRoutingAddress()
	{
		IRouterModel routerModel = (IRouterModel)mFeatureModel;
		if (routerModel == null)
			return null;
		IpSocketAddress routerSocketAddress = routerModel.getAddress();
		if (routerSocketAddress == null)
			return null;
		return routerSocketAddress.getHost();
	}

	/**
	 * Router logic has no child logics.
	 */
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}

	/**
	 * Capabilities handler alone in querying; in active the six component handlers followed by
	 * queued actions in queue order; null in any other state.
	 */
	protected RequestHandler[] getRequestHandlers()
	{
		switch (getLogicState())
		{
		case STATE_QUERYING:
			return new RequestHandler[] {
				mQueryCapabilities
			};
			
		case STATE_ACTIVE:
			RequestHandler[] all = new RequestHandler[mComponentUpdateHandlers.length + mActionHandlers.size()];
			System.arraycopy(mComponentUpdateHandlers, 0, all, 0, mComponentUpdateHandlers.length);
			for (int i=0;i<mActionHandlers.size();i++)
				all[mComponentUpdateHandlers.length + i] = (RequestHandler)mActionHandlers.get(i);
			return all;
		}
		
		return null;
	}
}
