/*
 * Drives a client connection to the conmon service through a five-state machine. Connection-state
 * callbacks from the client move it between None, Connecting and Initialising. Entering
 * Initialising sends ten fixed requests, eight registers followed by two global subscribes, and
 * observes each one. Once all ten reach request state 6 with no error, it becomes Active and
 * enables the devices feature and metering through a zero-delay timer. Incoming messages go to
 * metering or devices by channel type, per-device subscribe requests are tracked until done, and a
 * change of active domain restarts initialisation.
 */
package com.quavetor.controller.logic;

import com.quavetor.QuavetorException;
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
import com.quavetor.controller.ControllerModel;
import com.quavetor.controller.IConmonVersion;
import com.quavetor.controller.IDiscoveryVersion;
import com.quavetor.controller.Preconditions;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.util.ArrayList;

public class ConmonClientLogic extends AbstractStatefulLogic implements IObserver, IConmonMessageListener, IAsyncCommsListener, IAsyncClientListener, ISchedulableTimerHandler
{
	/**
	 * Passed unchanged to the RequestHandler constructor of every ConmonNetworkHandler.
	 */
	public static final long[] TIMEOUTS_MS = { 3000, 4000, 5000 };
	
	public static final int STATE_NONE = 0;								// No server
	public static final int STATE_CONNECTING = 1;						// Server connecting
	public static final int STATE_UNINITIALISED = 2; 					// just connected, initialisation not yet done
	public static final int STATE_INITIALISING = 3; 					// just connected, initialisation in progress
	public static final int STATE_ACTIVE = 4;							// initialised, living life of leisure
	/**
	 * Indexed by the STATE_ constants above, so the order must match their values.
	 */
	public static final String[] STATE_NAMES = { "None", "Connecting", "Uninitialised", "Initialising", "Active" };
	
	private ControllerModel mModel;
	private IDanteDomainHandler mDomainHandler;
	
	private boolean mAwaitingResources;					// flag to indicate we're waiting for async comms to tell us we can send messages
	/**
	 * Stays null until setServerPort runs, and entering Initialising unboxes it, so a port must be
	 * set before the client can reach that state.
	 */
	private Boolean mGlobal;
	
	private IConmonClient mConmonClient;
	/**
	 * Allocated only when a conmon client exists; the array order is the order in which requests
	 * are sent on entering Initialising.
	 */
	private ConmonNetworkHandler[] mInitialiseHandlers;
	/**
	 * Holds only SubscribeHandler objects, because exitLogicState casts every element to that
	 * type.
	 */
	private ArrayList mActionHandlers;
	
	private DevicesLogic mDevicesLogic;
	private MeteringLogic mMeteringLogic;
	private DanteDomainUuid mActiveDomainUuid;
	/**
	 * Reentrancy guard: the state changes made inside connectionStateChanged can call it again,
	 * and those nested calls are ignored.
	 */
	private boolean mProcessing;
	
	/**
	 * Non-null while a deferred setFeatureActive call is pending; also stops a second timer from
	 * being created.
	 */
	private ISchedulableTimer mSetFeatureActiveTimer;
	private boolean mLegacyInterop;
	
	public ConmonClientLogic(AbstractLogic parent, ControllerModel model, DevicesLogic devices, boolean legacyInterop)
	{
		super(parent, "ConmonClientLogic", STATE_NAMES, STATE_NONE);

		mModel = model;
		mDevicesLogic = devices;
		mMeteringLogic = null;
		mDomainHandler = mModel.getDomainHandler();
		mLegacyInterop = legacyInterop;
		if (mDomainHandler != null)
		{
			mDomainHandler.addObserver(this);
			mActiveDomainUuid = mDomainHandler.getActiveUuid();
		}
			
		if (mLegacyInterop)
		{
			// The async comms at index 1 of the chosen source must be an IConmonClient, otherwise
			// this cast throws.
			mConmonClient = (IConmonClient) mModel.getLegacyInteropAsyncComms(1);
		}
		else
		{
			mConmonClient = (IConmonClient) mModel.getAsyncComms(1);
		}

		mGlobal = null;
		if (mConmonClient != null)
		{
			mConmonClient.setMessageListener(this);
			mConmonClient.addAsyncClientListener(this);

			// Pairs of registers for channel types 2, 3, 1 and 8, each with direction 1 then 0,
			// followed by global subscribes for types 2 and 8.
			mInitialiseHandlers = new ConmonNetworkHandler[10];
			
			// registers are sent before subscribes
			mInitialiseHandlers[0] = new RegisterHandler(2, 1);
			mInitialiseHandlers[1] = new RegisterHandler(2, 0);
			mInitialiseHandlers[2] = new RegisterHandler(3, 1);
			mInitialiseHandlers[3] = new RegisterHandler(3, 0);
			mInitialiseHandlers[4] = new RegisterHandler(1, 1);
			mInitialiseHandlers[5] = new RegisterHandler(1, 0);
			mInitialiseHandlers[6] = new RegisterHandler(8, 1);
			mInitialiseHandlers[7] = new RegisterHandler(8, 0);
			mInitialiseHandlers[8] = new SubscribeHandler(2, null /* null means global */, true);
			mInitialiseHandlers[9] = new SubscribeHandler(8, null /* null means global */, true);
			
			mActionHandlers = new ArrayList();
		}
	}

	private void start()
	{
		toLogicState(STATE_CONNECTING);
	}
	
	private void stop()
	{
		toLogicState(STATE_NONE);
	}
	
	public void reconnectNow()
	{
		// No-op when stopped. Otherwise passing through None turns auto-connect off, and
		// Connecting turns it back on, which forces a fresh connection.
		if (getLogicState() != STATE_NONE)
		{
			toLogicState(STATE_NONE);
			toLogicState(STATE_CONNECTING);
		}
	}
	
	public void setServerPort(int port, boolean global)
	{
		// Stopping first makes the client pass through None before the port changes. If
		// setServerPort throws, start is skipped and the logic stays in None.
		stop();
		try
		{
			mGlobal = global;
			mConmonClient.setServerPort(port);
			start();
		}
		catch (QuavetorException ae)
		{
			getApplication().getDebugLog().logThrowable(2, this, "Error setting server port", ae);
		}
	}
	
	// Use this method to defer a call to setFeatureActive() to a timer callback.
	public void scheduleSetFeatureActive()
	{
		// Repeated calls while a timer is pending merge into a single deferred call.
		if (mSetFeatureActiveTimer == null)
		{
			mSetFeatureActiveTimer = getApplication().getSchedulableTimers().createRelativeTimer(this, 0, "setFeatureActive");
		}
	}
	
	@Override
	public void timerFired(ISchedulableTimer timer)
	{
		assert (mSetFeatureActiveTimer == timer);
		mSetFeatureActiveTimer = null;

		// Ensure that we don't enable features if it turns out that we've been disabled in the mean time.
		setFeatureActive(getLogicState() == STATE_ACTIVE);
	}
	
	private void setFeatureActive(boolean active)
	{
		// Feature 1 on the devices logic and metering state 1 or 0 are switched together.
		if (active)
		{
			mDevicesLogic.setFeatureActive(1, true);
			if (mMeteringLogic != null)
			{
				mMeteringLogic.toLogicState(1);
			}
		}
		else
		{
			mDevicesLogic.setFeatureActive(1, false);
			if (mMeteringLogic != null)
			{
				mMeteringLogic.toLogicState(0);
			}
		}
	}
	
	@Override
	public void update(IObservable source, Object data)
	{
		if (source instanceof RequestHandler)
		{
			RequestHandler h = (RequestHandler) source;
			switch (getLogicState())
			{
			case STATE_INITIALISING:
				// Initialise handlers only notify here while observed, and observation starts on
				// entering Initialising and ends on leaving it.
				assert(isInitialiseHandler(h));
				if (h.getRequestState() == 5)
				{
					// delayed send
					h.retrySendNoNotify();
				}
				else if (h.getRequestState() == 6)
				{
					checkIfInitialiseComplete();
				}
				break;
			case STATE_ACTIVE:
				// Initialise handlers that notify while Active are ignored here, because only
				// per-device requests are in this list.
				if (mActionHandlers.contains(h))
				{
					if (h.getRequestState() == 5)
					{
						// delayed send
						h.retrySend();
					}
					else if (h.getRequestState() == 6)
					{
						h.removeObserver(this);
						// A finished action handler is dropped, so the list holds only requests
						// that are still outstanding.
						mActionHandlers.remove(h);
					}
				}
				break;
			default:
				assert(false);
				break;
			}
		}
		else if (source instanceof IDanteDomainHandler)
		{
			DanteDomainUuid d = mDomainHandler.getActiveUuid();
			// mActiveDomainUuid is used only to detect a change. The register requests read the
			// domain again when they send.
			if (!SafeEquals.safeEquals(mActiveDomainUuid, d))
			{
				mActiveDomainUuid = d;
				// re-initialise
				if (getLogicState() == STATE_ACTIVE)
				{
					// Leaving Active drops pending action handlers and disables features;
					// re-entering Initialising resends every request under the new domain.
					toLogicState(STATE_INITIALISING);
				}
				else if (getLogicState() == STATE_INITIALISING)
				{
					// Stepping out and back in runs exitLogicState, which resets every initialise
					// handler, and then enterLogicState sends them all again.
					toLogicState(STATE_UNINITIALISED);
					toLogicState(STATE_INITIALISING);
				}
			}
		}
	}
	
	private boolean isInitialiseHandler(RequestHandler h)
	{
		// Compares by identity, so only the ten handler objects built in the constructor match.
		for (int i=0; i<mInitialiseHandlers.length; ++i)
		{
			if (mInitialiseHandlers[i] == h)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void messageReceived(IConmonMessageSource source, int channelType, int channelDirection, String deviceName, IConmonMessage message)
	{
		// Channel type 1 messages are dropped until registerMeteringLogic has supplied a target;
		// all other types go to the devices logic.
		if (channelType == 1)
		{
			if (mMeteringLogic != null)
			{
				mMeteringLogic.messageReceived(source,  channelType,  channelDirection,  deviceName,  message);
			}
		}
		else
		{
			mDevicesLogic.messageReceived(source,  channelType,  channelDirection,  deviceName,  message);
		}
	}
	
	@Override
	public void asyncRequestsAvailable(IAsyncComms comms)
	{
		mLog.log(6, this, "asyncRequestsAvailable() starting");
		mAwaitingResources = false;
		// The listener is one-shot: it removes itself and clears the flag, so the next
		// awaitResources call registers it again.
		mConmonClient.removeAsyncCommsListener(this);
		
		switch (getLogicState())
		{
		case STATE_INITIALISING:
			// find any handlers waiting to send
			for (int i=0; i<mInitialiseHandlers.length; ++i)
			{
				// Only handlers in request state 2 are retried; in other states the wake-up is
				// just logged.
				if (mInitialiseHandlers[i].getRequestState() == 2)
				{
					mInitialiseHandlers[i].retrySend();
				}
			}
			break;
		}
		mLog.log(6, this, "asyncRequestsAvailable() finished");
	}
	
	@Override
	public void connectionStateChanged(IAsyncClient client)
	{
		// the calls to toLogicState() below will result in connectionStateChanged being called
		if (!mProcessing)
		{
			mProcessing = true;
			// Callbacks from any other client are ignored. Connection states 1 and 4 both map to
			// Connecting, and values not listed leave the state unchanged.
			if (client == mConmonClient)
			{
				if (client.getConnectionState() == 2)
				{
					toLogicState(STATE_INITIALISING);
				}
				else if (client.getConnectionState() == 1)
				{
					toLogicState(STATE_CONNECTING);
				}
				else if (client.getConnectionState() == 4)
				{
					toLogicState(STATE_CONNECTING);
				}
				else if (client.getConnectionState() == 0)
				{
					toLogicState(STATE_NONE);
				}
			}
			mProcessing = false;
		}
	}
	
	private void checkIfInitialiseComplete()
	{
		// Check if all initialise requests are complete

		for (int i=0; i<mInitialiseHandlers.length; ++i)
		{
			// The scan stops at the first handler not in state 6. For example, if handlers 0 to 2
			// are done and handler 3 is done with an error, the connection restarts even while
			// handlers 4 to 9 are still pending.
			if (mInitialiseHandlers[i].getRequestState() != 6)
			{
				return;
			}
			else
			{
				if (mInitialiseHandlers[i].getError() != 0)
				{
					// something went wrong - try again
					toLogicState(STATE_NONE);
					toLogicState(STATE_CONNECTING);
					return;
				}
			}			
		}
		
		// Got here - all initialise requests are complete
		toLogicState(STATE_ACTIVE);
	}
	
	@Override
	protected void enterLogicState()
	{
		switch (getLogicState())
		{
		// Uninitialised has no entry action; it is used only as a step to re-run Initialising.
		case STATE_NONE:
			try
			{
				if (mConmonClient != null)
				{
					mConmonClient.setAutoConnect(false);
				}
			}
			catch (QuavetorException ex)
			{	
			}
			break;
			
		case STATE_CONNECTING:
			try
			{
				mConmonClient.setAutoConnect(true);
			}
			catch (QuavetorException ex)
			{	
				getApplication().getDebugLog().logThrowable(2, this, "Error enabling auto-connect", ex);
			}
			break;
			
		case STATE_INITIALISING:
			// The version check runs before any request is sent, and only for a global server.
			if (mGlobal)
			{
				checkVersion();
			}
			for (int i=0; i<mInitialiseHandlers.length; ++i)
			{
				mInitialiseHandlers[i].addObserver(this);
				mInitialiseHandlers[i].trySend();
			}
			break;
			
		case STATE_ACTIVE:
			scheduleSetFeatureActive();
			break;
		}
	}
	
	@Override
	protected void exitLogicState()
	{
		switch (getLogicState())
		{
		case STATE_INITIALISING:
			for (int i=0; i<mInitialiseHandlers.length; ++i)
			{
				mInitialiseHandlers[i].removeObserver(this);
				// Resetting without notification clears the handlers' state so that the next entry
				// sends them from scratch.
				mInitialiseHandlers[i].resetNoNotify();
			}
			break;
		case STATE_ACTIVE:
			// Cancel any pending feature activation timer
			if (mSetFeatureActiveTimer != null)
			{
				mSetFeatureActiveTimer.cancel();
				mSetFeatureActiveTimer = null;
			}
			// Features are turned off at once, not through the timer, whenever Active is left.
			setFeatureActive(false);

			while (mActionHandlers.size() > 0)
			{
				// Each drained handler is unobserved first, so its reset cannot re-enter update.
				SubscribeHandler h = (SubscribeHandler) mActionHandlers.remove(0); 
				h.removeObserver(this);
				h.reset();
			}
			break;
		}
	}
	
	private void checkVersion()
	{
		// check conmon version
		
		Version cv = null;
		if (mLegacyInterop)
		{
			cv = mModel.getLegacyInteropConmonClient().getConmonServerVersion();
		}
		else
		{
			cv = mModel.getConmonClient().getConmonServerVersion();
		}
		Version dc = IConmonVersion.SHIPPED_CONMON_VERSION;
		Version dv0 = new Version(0, 0, 0);

		// A server version that is below the shipped version shows an error and calls doExit. A
		// version of 0.0.0 is left out of the message text.
		if (cv != null && dc != null)
		{
			if (cv.compareTo(dc) < 0)
			{
				mApplication.showError("<HTML>The installed version" + (cv.compareTo(dv0) == 0 ? " " : " " + cv.toString() + " ") + "of the Dante Control and Monitoring ('conmon') service is out of date.<BR> This version of Dante Controller requires Dante Control and Monitoring ('conmon') version " + dc + " or later.<BR>Please reinstall Dante Controller to resolve this issue.<BR>Dante Controller will now exit.</HTML>");
				mApplication.doExit();
			}
		}
		
		// check discovery version
		if (mApplication.getPlatform().getPlatformType() == 0)
		{
			Version dv = IDiscoveryVersion.SHIPPED_DISCOVERY_VERSION;
			Version ds = Preconditions.getDiscoveryVersion();
		
			if (ds != null && dv != null)
			{
				if (ds.compareTo(dv) < 0)
				{
					mApplication.showError("<HTML>The installed version" + (ds.compareTo(dv0) == 0 ? " " : " " + ds.toString() + " ") + "of the Dante Discovery service is out of date.<BR> This version of Dante Controller requires Dante Discovery version " + dv + " or later.<BR>Please reinstall Dante Controller to resolve this issue.<BR>Dante Controller will now exit.</HTML>");
					mApplication.doExit();
				}
			}
		}
	}

	@Override
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}

	@Override
	protected RequestHandler[] getRequestHandlers()
	{
		switch (getLogicState())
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
			// Returns a new array copied from the list, so callers never share the live list.
			RequestHandler[] hs = new RequestHandler[mActionHandlers.size()];
			for (int i=0; i<mActionHandlers.size(); ++i)
			{
				hs[i] = (RequestHandler) mActionHandlers.get(i);
			}
			return hs;
		}
		default:
			return null;
		}
	}

	@Override
	public IAsyncComms[] getAsyncComms()
	{
		if (mLegacyInterop)
		{
			return mModel.getLegacyInteropAsyncComms();
		}
		else
		{
			return mModel.getAsyncComms();
		}
	}

	public void registerMeteringLogic(MeteringLogic meteringLogic)
	{
		mMeteringLogic = meteringLogic;
	}
	
	public void subscribe(int channel, String deviceName)
	{
		// Not limited by state; the handler stays in mActionHandlers until it reaches state 6
		// while Active or Active is left.
		SubscribeHandler requestHandler = new SubscribeHandler(channel, deviceName, true);
		requestHandler.addObserver(this);
		mActionHandlers.add(requestHandler);
		requestHandler.trySend();
	}
	
	public void unsubscribe(int channel, String deviceName)
	{
		// Unsubscribe uses the same handler type with the subscribe flag off, so it is tracked and
		// cleaned up like a subscribe.
		SubscribeHandler requestHandler = new SubscribeHandler(channel, deviceName, false);
		requestHandler.addObserver(this);
		mActionHandlers.add(requestHandler);
		requestHandler.trySend();
	}
	
	public void delete()
	{
		if (mConmonClient != null)
		{
			mConmonClient.delete();
		}
	}
	
	/**
	 * Inner handlers share the outer client and the mAwaitingResources flag, so however many
	 * handlers wait for resources, the outer logic is registered as a listener only once.
	 */
	abstract class ConmonNetworkHandler extends RequestHandler
	{
		public ConmonNetworkHandler()		
		{ 
			super(mApplication, TIMEOUTS_MS, null);
		}

		@Override
		public IAsyncComms getAsyncComms()
		{
			return mConmonClient;
		}
		
		@Override
		public void awaitResources(IAsyncComms comms)
		{
			if (!mAwaitingResources)
			{
				mAwaitingResources = true;
				mConmonClient.addAsyncCommsListener(ConmonClientLogic.this);
			}
		}
		
		@Override
		public Object getRequestSource()
		{
			return null;
		}

		@Override
		public String getRequestTarget()
		{
			return "Conmon";
		}

	}
	
	abstract class InitialiseHandler extends ConmonNetworkHandler
	{
	}
	
	class RegisterHandler extends InitialiseHandler
	{
		private int mChannelType;
		private int mChannelDirection;
		
		public RegisterHandler(int channelType, int channelDirection)
		{
			mChannelType = channelType;
			mChannelDirection = channelDirection;
		}
		@Override
		public IAsyncRequest send(int attemptCount) throws QuavetorException
		{
			// In a managed domain, don't register to receive poll messages.
			DanteDomainUuid activeUuid = (mDomainHandler != null) ? mDomainHandler.getActiveUuid() : null;
			// The domain is read at send time, so direction 0 registers are skipped or sent
			// according to the domain active when initialisation runs.
			if (activeUuid != null && activeUuid.isManagedDomain() && mChannelDirection == 0)
			{
				return null;
			}
			
			return mConmonClient.registerMonitoringMessages(mChannelType, mChannelDirection);
		}

		@Override
		public String getRequestDescription()
		{
			// Both name tables are indexed directly by the stored type and direction.
			return "Register." + IConmonConstants.CHANNEL_TYPE_NAMES[mChannelType] + "." + IConmonConstants.CHANNEL_DIRECTION_NAMES[mChannelDirection];
		}	
	}
	
	class SubscribeHandler extends InitialiseHandler
	{
		private int mChannelType;
		private String mDeviceName;
		private boolean mSubscribe;
		
		public SubscribeHandler(int channelType, String deviceName, boolean subscribe)
		{
			mChannelType = channelType;
			mDeviceName = deviceName;
			mSubscribe = subscribe;
		}
		
		@Override
		public IAsyncRequest send(int attemptCount) throws QuavetorException
		{
			// A null device name always means a global subscribe; mSubscribe is then ignored.
			if (mDeviceName != null)
			{
				if (mSubscribe)
				{
					return mConmonClient.subscribe(mChannelType, mDeviceName);
				}
				else
				{
					return mConmonClient.unsubscribe(mChannelType, mDeviceName);
				}
			}
			else
			{
				return mConmonClient.subscribeGlobal(mChannelType);
			}
		}

		@Override
		public String getRequestDescription()
		{
			if (mDeviceName != null)
			{
				return "Subscribe device " + mDeviceName + "Channel " + IConmonConstants.CHANNEL_TYPE_NAMES[mChannelType];
			}
			else
			{					
				return "SubscribeGlobal." + IConmonConstants.CHANNEL_TYPE_NAMES[mChannelType];
			}
		}
	}
}
