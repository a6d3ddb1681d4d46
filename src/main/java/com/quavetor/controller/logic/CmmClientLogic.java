/*
 * Connects to a CMM client and, once connected, checks its interface configuration against the
 * host's network interfaces, then publishes the usable networks to the model. A state machine
 * drives this. start enters Connecting, where ConnectHandler sends the connect, and update then
 * moves to Initialising on success or to ConnectPending, which a zero-delay timer turns back into
 * Connecting. checkComponents enters Active once system options and system state have both
 * arrived. In Active, checkNetworks runs the options and config checks, which record their
 * findings in the shared mConfigurationError, and setNetworks builds Networks from the config.
 * Timers poll for interfaces, recheck after host interface changes and signal a connection failure
 * lasting 5 s.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncCommsListener;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInfo;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.cmm.ICmmController;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.Networks;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.AbstractStatefulLogic;
import com.quavetor.dante.logic.ConmonClientLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.net.IpAddress;
import com.quavetor.net.NetworkInterface;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Observes request handlers and the network interface manager, and listens for CMM, async-resource
 * and connection events. Every callback feeds the logic state machine inherited from
 * AbstractStatefulLogic, whose enterLogicState and exitLogicState hooks are overridden below.
 */
public class CmmClientLogic extends AbstractStatefulLogic implements
		IObserver, ICmmController, ICmmClientListener, IAsyncCommsListener,
		IAsyncClientListener {
	/**
	 * Retry timeout schedule handed to every CmmHandler through the RequestHandler constructor.
	 */
	public static final long[] TIMEOUTS_MS = { 1000, 2000, 3000 };

	/**
	 * Logic states. Each value indexes STATE_NAMES, so the two lists must stay in the same order.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECT_PENDING = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_INITIALISING = 3;
	public static final int STATE_ACTIVE = 4;

	public static final String[] STATE_NAMES = new String[] { "None",
			"ConnectPending", "Connecting", "Initialising", "Active" };

	/**
	 * Outcomes used by ChooseInterfacesTimer. The first two also serve as error types in
	 * ConfigurationError, where VALID_CONFIG_EXISTS (-1) means no error, so any type greater than
	 * -1 means a problem was recorded.
	 */
	private static final int NO_VALID_NETWORK_INTERFACE = 0;
	private static final int NO_VALID_NETWORK_INTERFACE_CONFIGURATION = 1;
	private static final int VALID_NETWORK_INTERFACE_CONFIGURED = 2;

	/**
	 * Number of 5-second rechecks ChooseInterfacesTimer makes for missing interfaces before
	 * handing over to the parent logic.
	 */
	private static final int NUM_RETRIES = 3;

	private static final int VALID_CONFIG_EXISTS = -1;

	private ILogicModel mModel;
	/**
	 * Stops this logic from registering as an async-comms listener more than once while waiting;
	 * asyncRequestsAvailable clears it.
	 */
	private boolean mAwaitingResources;

	private ICmmClient mClient;
	/**
	 * Set by setActive. While it is false, checkNetworks and CheckConfigTimer return early and no
	 * networks are published.
	 */
	private boolean mActive;

	private ConnectHandler mConnectHandler;
	private ConfigHandler mConfigHandler;
	private ConmonClientLogic mConmonClientLogic;

	private ISwingDevicesController mSwingDevicesController;
	private ChooseInterfacesTimer mChooseInterfacesTimer;
	private UnableToConnectTimer mUnableToConnectTimer;
	private SetStateTimer mSetStateTimer;
	/**
	 * Passed as the dialog flag to the validation calls. It is set true on each CMM state change
	 * and each CheckConfigTimer firing, and cleared when validation fails, so later checks do not
	 * prompt again until it is re-enabled.
	 */
	private boolean mShowInvalidConfigDialog;
	private ConfigurationError mConfigurationError;
	/**
	 * Whether the last CMM state seen had a pending config; cmmStateChanged reconnects the conmon
	 * clients when this goes from true to false.
	 */
	private boolean mPending;
	private ConmonClientLogic mLegacyInteropConmonClientLogic;
	/**
	 * True only while enterLogicState(STATE_NONE) disconnects the client, so
	 * connectionStateChanged ignores any callback raised during that disconnect.
	 */
	private boolean mSuppressEvents;

	/**
	 * Base for requests sent over mClient; every subclass shares the TIMEOUTS_MS schedule and
	 * names ConmonManager as its target.
	 */
	abstract class CmmHandler extends RequestHandler {
		public CmmHandler() {
			super(CmmClientLogic.this.mApplication, TIMEOUTS_MS, null);
		}

		public IAsyncComms getAsyncComms() {
			return mClient;
		}

		/**
		 * Registers the outer logic as an async-comms listener at most once.
		 * asyncRequestsAvailable removes it again and, if still Connecting, resends the connect.
		 */
		public void awaitResources(IAsyncComms asyncClient) {
			if (!CmmClientLogic.this.mAwaitingResources) {
				CmmClientLogic.this.mAwaitingResources = true;
				CmmClientLogic.this.mClient.addAsyncCommsListener(
						CmmClientLogic.this);
			}
		}

		@Override
		public Object getRequestSource() {
			return null;
		}
		
		@Override
		public String getRequestTarget() {
			return "ConmonManager";			
		}
	}

	/**
	 * Request sent on entry to STATE_CONNECTING; update reads its outcome.
	 */
	class ConnectHandler extends CmmHandler {

		@Override
		public IAsyncRequest send(int retryAttemptNumber)
				throws QuavetorException {
			// Disconnecting first means each attempt, retries included, begins by dropping any
			// existing connection. Any exception is swallowed: it returns null and arms one
			// 5-second UnableToConnectTimer if none is running.
			try {
				mClient.disconnect();
				return mClient.connect();
			} catch (Exception e) {
				if (mUnableToConnectTimer == null)
					mUnableToConnectTimer = new UnableToConnectTimer(5000);
				return null;
			}
		}

		ConnectHandler() {
			super();
		}

		@Override
		public String getRequestDescription() {
			return "Connect";
		}
	}

	/**
	 * Pushes a CmmConfig to the CMM. setConfig must run before trySend, as setInterfaces does,
	 * because send reads mConfig each time, and retries resend the same config.
	 */
	class ConfigHandler extends CmmHandler {
		private CmmConfig mConfig;

		ConfigHandler() {
			super();
		}

		public void setConfig(CmmConfig config) {
			mConfig = config;
		}

		@Override
		public IAsyncRequest send(int retryAttemptNumber)
				throws QuavetorException {
			return mClient.setSystemConfig(mConfig, false);
		}

		@Override
		public String getRequestDescription() {
			return "Config";
		}
	}

	/**
	 * Timer armed when interfaces are missing; it either asks the user to choose interfaces or
	 * polls for them. The asserts require it to be created, cancelled and fired only in
	 * Initialising or Active, and exitLogicState cancels it when leaving Active.
	 */
	protected class ChooseInterfacesTimer implements ISchedulableTimerHandler {

		private ISchedulableTimer mTimer;
		private int mInterfaceState;
		private int mRetries;

		public ChooseInterfacesTimer(long delayMs, int interfaceState) {
			assert getLogicState() == STATE_ACTIVE
					|| getLogicState() == STATE_INITIALISING;
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
					this, delayMs, "chooseInterfacesTimer");
			mInterfaceState = interfaceState;
			mRetries = 0;
		}

		public void cancel() {
			assert getLogicState() == STATE_ACTIVE
					|| getLogicState() == STATE_INITIALISING;
			mTimer.cancel();
			// Clearing the outer reference lets checkNetworks and validateConfig create a fresh
			// timer later.
			mChooseInterfacesTimer = null;
			mTimer = null;
			mInterfaceState = VALID_NETWORK_INTERFACE_CONFIGURED;
			mRetries = 0;
		}

		public void timerFired(ISchedulableTimer timer) {
			assert getLogicState() == STATE_ACTIVE
					|| getLogicState() == STATE_INITIALISING;
			mLog.log(Log.INFO, CmmClientLogic.this, "Timer " + mTimer.getName()
					+ " fired");
			// A missing configuration prompts the user. Missing interfaces re-arm the timer for 5
			// s up to NUM_RETRIES times: with 3, the firings at retries 0, 1 and 2 re-arm, and the
			// fourth firing calls onNoValidInterfaces. If interfaces appear in the meantime,
			// checkNetworks cancels this timer first.
			if (mInterfaceState == NO_VALID_NETWORK_INTERFACE_CONFIGURATION) {
				mRetries = 0;
				mSwingDevicesController.chooseInterfaces();
			} else if (mInterfaceState == NO_VALID_NETWORK_INTERFACE) {
				if (mRetries >= NUM_RETRIES) {
					// The parent logic must be a CmmClientsLogic, or this cast throws.
					CmmClientsLogic parent = (CmmClientsLogic) getParentLogic();
					parent.onNoValidInterfaces();
					return;
				}
				mTimer = mApplication.getSchedulableTimers()
						.createRelativeTimer(this, 5 * 1000, "chooseInterfacesTimer");
				mRetries++;
			}
		}

	}

	/**
	 * Delayed revalidation started after a host interface's address or link changes. It reruns the
	 * options-then-config checks of checkNetworks with the dialog re-enabled, then republishes
	 * networks.
	 */
	protected class CheckConfigTimer implements ISchedulableTimerHandler {

		private ISchedulableTimer mTimer;

		public CheckConfigTimer(long delayMs) {
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
					this, delayMs, "checkConfigTimer");
		}

		public void cancel() {
			mTimer.cancel();
			mTimer = null;
		}

		public void timerFired(ISchedulableTimer timer) {
			if (!mActive) {
				return;
			}
			mLog.log(Log.INFO, CmmClientLogic.this, "Timer " + mTimer.getName()
					+ " fired");
			// Re-enabling the dialog lets an interface change prompt the user again even if an
			// earlier failure had silenced it.
			mShowInvalidConfigDialog = true;
			if (mClient == null)
				return;
			CmmState state = mClient.getSystemState();
			if (state == null)
				return;
			CmmConfig config = state.getCurrentConfig();
			mConfigurationError.reset();
			boolean isValid = isOptionsValid(mShowInvalidConfigDialog);
			if (isValid)
				isValid = checkConfigValid(config, mShowInvalidConfigDialog);
			setNetworks(isValid);
		}

	}

	/**
	 * Performs a state transition from a timer callback. exitLogicState cancels it, so leaving the
	 * current state before it fires drops the transition.
	 */
	protected class SetStateTimer implements ISchedulableTimerHandler {
		private ISchedulableTimer mTimer;
		private int mState;

		public SetStateTimer(long delayMs, int state) {
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
					this, delayMs, "cmmReconnectTimer");
			mState = state;
		}

		public void cancel() {
			mTimer.cancel();
			mTimer = null;
		}

		public void timerFired(ISchedulableTimer timer) {
			mTimer = null;
			onSetStateTimerFired(mState);
		}

	}

	/**
	 * Armed for 5 s after a failed connect or a connection state of 0; a later non-zero connection
	 * state cancels it. Firing clears the outer reference and calls onUnableToConnect.
	 */
	protected class UnableToConnectTimer implements ISchedulableTimerHandler {
		private ISchedulableTimer mTimer;

		public UnableToConnectTimer(long delayMs) {
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
					this, delayMs, "cmmUnableToConnecr");
		}

		public void cancel() {
			mTimer.cancel();
			mUnableToConnectTimer = null;
			mTimer = null;
		}

		public void timerFired(ISchedulableTimer timer) {
			mLog.log(Log.INFO, CmmClientLogic.this, "Timer " + mTimer.getName()
					+ " fired");
			mUnableToConnectTimer = null;
			onUnableToConnect();
		}
	}

	/**
	 * Mutable record of the latest problem found by the validation methods, where type
	 * VALID_CONFIG_EXISTS means none. Callers reset it before each validation pass and read it
	 * back through getConfigurationError.
	 */
	public static class ConfigurationError implements IConfigurationError {
		private int mErrorType;
		private int mSubErrorType;
		private boolean mIsBlocking;

		public void set(int errorType, int subErrorType, boolean isBlocking) {
			mErrorType = errorType;
			mSubErrorType = subErrorType;
			mIsBlocking = isBlocking;
		}

		public int getType() {
			return mErrorType;
		}

		public int getSubType() {
			return mSubErrorType;
		}

		public boolean isErrorBlocking() {
			return mIsBlocking;
		}

		public ConfigurationError() {
			reset();
		}

		/**
		 * mIsBlocking is left as it was; it only matters while the type is greater than
		 * VALID_CONFIG_EXISTS.
		 */
		public void reset() {
			mErrorType = VALID_CONFIG_EXISTS;
			mSubErrorType = -1;
		}

		/**
		 * Maps the sub-type to a resource key and appends .extended when extended details are
		 * asked for. For example, sub-type 3 with extendedDetails true looks up
		 * ifaceCfg.errors.subnetConflictWithDanteInterface.extended. Any other sub-type, including
		 * -1 after reset, falls back to the generic invalid-configuration message, which has no
		 * extended form.
		 */
		@Override
		public String getDetails(ResourceBundle bundle, boolean extendedDetails) {
			String errorKey = null;
			switch (mSubErrorType) {
			case 0:
				errorKey = "ifaceCfg.errors.invalidPrimaryInterface";
				break;
			case 1:
				errorKey = "ifaceCfg.errors.invalidSecondaryInterface";
				break;
			case 2:
				errorKey = "ifaceCfg.errors.deuplicateEntriesInConfig";
				break;
			case 3:
				errorKey = "ifaceCfg.errors.subnetConflictWithDanteInterface";
				break;
			case 4:
				errorKey = "ifaceCfg.errors.subnetConflictWithNonDanteInterface";
				break;
			case 5:
				errorKey = "ifaceCfg.errors.noInterfacesConfigured";
				break;
			}
			if (errorKey != null) {
				if (!extendedDetails) {
					return ResourceBundleUtils.getString(bundle, errorKey);
				} else {
					return ResourceBundleUtils.getString(bundle, errorKey
							+ ".extended");
				}
			}
			return ResourceBundleUtils.getString(bundle,
					"ifaceCfg.errors.invalidConfiguration");
		}

	}

	/**
	 * The handlers and listeners are created only when a client is given; start checks the same
	 * field to decide whether to connect.
	 */
	public CmmClientLogic(AbstractLogic parentLogic, ILogicModel model,
			ICmmClient client, ConmonClientLogic logicClient,
			ISwingDevicesController swingDevicesController) {
		super(parentLogic, "CmmClientLogic", STATE_NAMES, STATE_NONE);

		mModel = model;
		mClient = client;
		if (mClient != null) {
			mClient.addCmmClientListener(this);
			mClient.addAsyncClientListener(this);
			mConnectHandler = new ConnectHandler();
			mConfigHandler = new ConfigHandler();
		}

		mConmonClientLogic = logicClient;
		mSwingDevicesController = swingDevicesController;
		mShowInvalidConfigDialog = true;
		mConfigurationError = new ConfigurationError();
	}

	public ICmmClient getCmmClient() {
		return mClient;
	}

	/**
	 * Ignored when the value is unchanged. The flag is stored in any state, but networks are
	 * recomputed or cleared straight away only in Active.
	 */
	public void setActive(boolean active) {
		if (mActive == active)
			return;
		mActive = active;
		if (getLogicState() != STATE_ACTIVE)
			return;
		if (mActive) {
			checkNetworks();
		} else {
			mModel.setNetworks(null);
		}
	}

	public void onUnableToConnect() {
	}

	/**
	 * Handles request-handler progress and interface manager updates. An incomplete request is
	 * retried without notification. A completed connect moves to Initialising on error 0, or to
	 * ConnectPending otherwise, which re-enters Connecting through SetStateTimer.
	 */
	public void update(IObservable observable, Object arg) {
		mLog.log(Log.DEBUG, this, "CmmClientLogic.update(" + observable
				+ "," + arg);
		if (observable instanceof RequestHandler) {
			RequestHandler handler = (RequestHandler) observable;

			switch (getLogicState()) {

			case STATE_CONNECTING:
				assert handler == mConnectHandler;
				if (handler.getRequestState() == RequestHandler.REQUEST_STATE_INCOMPLETE) {
					handler.retrySendNoNotify();
				} else if (handler.getRequestState() == RequestHandler.REQUEST_STATE_COMPLETE) {
					int error = handler.getError();
					if (error != 0) {
						onUnableToConnect();
						mLog.log(Log.ERROR, this, String.format(
								"CmmClient request failed with error: %d.",
								error));
						toLogicState(STATE_CONNECT_PENDING);
					} else
						toLogicState(STATE_INITIALISING);
				}
				break;

			case STATE_INITIALISING:
				break;

			case STATE_ACTIVE:
				assert handler == mConfigHandler;
				if (handler.getRequestState() == RequestHandler.REQUEST_STATE_INCOMPLETE) {
					handler.retrySendNoNotify();
				} else if (handler.getRequestState() == RequestHandler.REQUEST_STATE_COMPLETE) {
					handler.resetNoNotify();
				}
				break;

			default:
				assert false;
			}
		} else if (observable instanceof INetworkInterfaceManager) {
			// Recheck the configuration shortly after an interface changes
			INetworkInterfaceManager.IUpdate upd = (INetworkInterfaceManager.IUpdate) arg;
			// Only address and link changes schedule a recheck, 3 s later. Each such change
			// creates its own timer.
			if (upd.getType() == "IpAddressChanged"
					|| upd.getType() == "LinkStateChanged") {
				new CheckConfigTimer(3000);
			}
		}
	}

	/**
	 * Moves Initialising to Active once both system options and system state exist. Either may
	 * arrive first, so both change callbacks call this method.
	 */
	private void checkComponents() {
		if (mClient.getSystemOptions() == null
				|| mClient.getSystemState() == null)
			return;

		if (getLogicState() == STATE_INITIALISING) {
			toLogicState(STATE_ACTIVE);
		}
	}

	public void cmmOptionsChanged(ICmmClient client) {
		if (mApplication.getNetworkInterfaceManager() != null)
			mApplication.getNetworkInterfaceManager().resetImmediately();
		checkComponents();
		checkNetworks();
	}

	/**
	 * Each state change re-enables the dialog and revalidates. If mPending was true and the new
	 * state has no pending config while active, the conmon client and any legacy interop client
	 * reconnect at once.
	 */
	public void cmmStateChanged(ICmmClient client) {
		mShowInvalidConfigDialog = true;
		checkComponents();
		checkNetworks();

		CmmState state = client.getSystemState();
		boolean pending = (state != null && state.getPendingConfig() != null);
		if (mPending && !pending && this.mActive) {
			// Pending state has been cleared; reconnect the conmon clients.
			mConmonClientLogic.reconnectNow();

			if (mLegacyInteropConmonClientLogic != null)
				mLegacyInteropConmonClientLogic.reconnectNow();
		}
		mPending = pending;
	}

	/**
	 * When fireDialog is set and an error was recorded, a blocking error prompts the user, while a
	 * non-blocking one is accepted as valid. For example, an invalid link-local address on entry 0
	 * records a non-blocking error, so validateConfig's false becomes true here.
	 */
	public boolean checkConfigValid(CmmConfig config, boolean fireDialog) {
		mConfigurationError.reset();

		boolean configValid = validateConfig(config, true);
		if (mConfigurationError.getType() > VALID_CONFIG_EXISTS && fireDialog) {
			if (mConfigurationError.isErrorBlocking())
				mSwingDevicesController.suggestInvalidInterfaceConfiguration();
			else
				configValid = true;
		}
		if (!configValid && mShowInvalidConfigDialog) {
			mShowInvalidConfigDialog = false;
		}
		return configValid;
	}

	/**
	 * Same validation as checkConfigValid, but it never prompts and never accepts non-blocking
	 * errors.
	 */
	public boolean isConfigValid(CmmConfig config) {
		mConfigurationError.reset();
		boolean configValid = validateConfig(config, false);
		if (!configValid && mShowInvalidConfigDialog) {
			mShowInvalidConfigDialog = false;
		}
		return configValid;
	}

	public IConfigurationError getConfigurationError() {
		return mConfigurationError;
	}

	public void setLegacyInteropController(ConmonClientLogic logic) {
		mLegacyInteropConmonClientLogic = logic;
	}

	/**
	 * Checks run in groups, and it returns false at the first group that records an error. First a
	 * configured entry must exist. Then no duplicate MAC addresses or subnet conflicts may occur.
	 * Then each entry is looked up by name on the host, and linked, addressed interfaces must pass
	 * DeviceUtils.isInvalidLinkLocal. Finally, at least one entry must still exist on the host.
	 */
	private boolean validateConfig(CmmConfig config, boolean showDialog) {
		checkHasConfiguredInterface(config);
		if (mConfigurationError.getType() > VALID_CONFIG_EXISTS) {
			return false;
		}

		checkDuplicates(config);
		checkSubnetConflictInConfig(config);

		if (mConfigurationError.getType() > VALID_CONFIG_EXISTS) {
			return false;
		}

		CmmInterface cmmIf = null;
		NetworkInterface ifManager = null;
		int numNoLongerValid = 0;
		// Interfaces whose address equals this all-zero value skip the link-local check.
		IpAddress ipZero = new IpAddress(new int[4]);
		for (int i = 0; i < config.numInterfaces(); i++) {
			cmmIf = config.interfaceAtIndex(i);
			if (cmmIf == null) {
				numNoLongerValid++;
				continue;
			}
			if (getApplication().getNetworkInterfaceManager() != null)
				ifManager = getApplication().getNetworkInterfaceManager()
						.interfaceWithName(cmmIf.getName());
			if (ifManager == null) {
				numNoLongerValid++;
				continue;
			}
			if (ifManager.isLinkUp() && !ifManager.getIpAddress().equals(ipZero)
					&& DeviceUtils.isInvalidLinkLocal(ifManager.getIpAddress(),
							i)) {
				// Only indices 0 and 1 get a sub-type (primary and secondary in getDetails); a
				// failure at a higher index returns false without recording an error.
				if (i == 0)
					mConfigurationError.set(
							NO_VALID_NETWORK_INTERFACE_CONFIGURATION,
							0, false);
				else if (i == 1)
					mConfigurationError.set(
							NO_VALID_NETWORK_INTERFACE_CONFIGURATION,
							1, false);
				return false;
			}
		}

		// For example, two entries whose names no longer exist on the host give numNoLongerValid
		// 2. That prompts the user to choose interfaces, provided the logic has reached
		// Initialising and no such timer is pending.
		if (numNoLongerValid == config.numInterfaces()) {
			if (mChooseInterfacesTimer == null
					&& getLogicState() >= STATE_INITIALISING) {
				mChooseInterfacesTimer = new ChooseInterfacesTimer(0,
						NO_VALID_NETWORK_INTERFACE_CONFIGURATION);
			}
			return false;
		}

		return true;
	}

	/**
	 * Compares the MAC addresses of every pair of non-null entries; any match records a blocking
	 * duplicate-entries error (sub-type 2). The outer loop stops one entry short because the inner
	 * loop already covers the last one.
	 */
	private void checkDuplicates(CmmConfig config) {
		CmmInterface cmmIf1 = null;
		CmmInterface cmmIf2 = null;
		int numDuplicates = 0;

		for (int i = 0; i < config.numInterfaces() - 1; i++) {
			cmmIf1 = config.interfaceAtIndex(i);
			if (cmmIf1 == null)
				continue;
			for (int j = i + 1; j < config.numInterfaces(); j++) {
				cmmIf2 = config.interfaceAtIndex(j);
				if (cmmIf2 == null)
					continue;
				if (cmmIf1.getMacAddress().equals(cmmIf2.getMacAddress()))
					numDuplicates++;
			}
		}
		if (numDuplicates > 0) {
			mConfigurationError.set(
					NO_VALID_NETWORK_INTERFACE_CONFIGURATION,
					2, true);
			return;
		}
	}

	/**
	 * An unconfigured entry with no name counts as an empty slot and is never looked up on the
	 * host.
	 */
	private boolean isNone(CmmInterface iface) {
		return !iface.isConfigured()
				&& (iface.getName() == null || iface.getName().length() == 0);
	}

	/**
	 * Tests each pair of entries whose host interfaces are linked and addressed. If the earlier
	 * entry's address lies in the later entry's subnet, it records a blocking Dante subnet
	 * conflict (sub-type 3) and stops. Each pair is tested in that one direction only, using the
	 * later entry's netmask.
	 */
	private void checkSubnetConflictInConfig(CmmConfig config) {
		CmmInterface cmmIf1 = null;
		CmmInterface cmmIf2 = null;
		NetworkInterface ifManager1 = null;
		NetworkInterface ifManager2 = null;

		for (int i = 0; i < config.numInterfaces() - 1; i++) {
			cmmIf1 = config.interfaceAtIndex(i);
			if (cmmIf1 == null)
				continue;
			ifManager1 = null;
			if (mApplication.getNetworkInterfaceManager() != null
					&& !isNone(cmmIf1))
				ifManager1 = mApplication.getNetworkInterfaceManager()
						.interfaceWithAddress(cmmIf1.getMacAddress());
			if (ifManager1 == null || !ifManager1.isLinkUp()
					|| !ifManager1.getIpAddress().isNonZero()) {
				// Interfaces without a link or address are not checked for
				// conflicts.
				continue;
			}
			for (int j = i + 1; j < config.numInterfaces(); j++) {
				cmmIf2 = config.interfaceAtIndex(j);
				if (cmmIf2 == null)
					continue;
				ifManager2 = null;
				if (mApplication.getNetworkInterfaceManager() != null
						&& !isNone(cmmIf2))
					ifManager2 = mApplication.getNetworkInterfaceManager()
							.interfaceWithAddress(cmmIf2.getMacAddress());
				if (ifManager2 == null || !ifManager2.isLinkUp()
						|| !ifManager2.getIpAddress().isNonZero())
					continue;
				if (ifManager1.getIpAddress().inSubnet(
						ifManager2.getIpAddress(), ifManager2.getNetmask())) {
					mConfigurationError
							.set(0, 3, true);
					return;
				}
			}
		}
	}

	/**
	 * Records a blocking no-interfaces error (sub-type 5) unless at least one entry is configured,
	 * so an empty config fails.
	 */
	private void checkHasConfiguredInterface(CmmConfig config) {
		CmmInterface cmmIf = null;
		for (int i = 0; i < config.numInterfaces(); i++) {
			cmmIf = config.interfaceAtIndex(i);
			if (cmmIf != null && cmmIf.isConfigured())
				return;
		}
		mConfigurationError.set(0, 5, true);

	}

	/**
	 * Collects option interfaces the current config does not use. A linked, addressed one whose
	 * address falls inside the subnet of a configured Dante interface records a blocking non-Dante
	 * conflict (sub-type 4). The client's system state must be non-null; both callers check this
	 * first.
	 */
	private boolean isOptionsValid(boolean showDialog) {
		boolean isOptionsValid = true;
		CmmOptions options = mClient.getSystemOptions();
		CmmState state = mClient.getSystemState();
		CmmConfig config = state.getCurrentConfig();
		if (options != null && config != null) {
			CmmInterface cmmIf1 = null;
			CmmInterface cmmIf2 = null;
			NetworkInterface ifManager1 = null;
			NetworkInterface ifManager2 = null;

			ArrayList mNonDanteInterfaces = new ArrayList();
			for (int i = 0; i < options.numInterfaces(); i++) {
				cmmIf1 = options.interfaceAtIndex(i);
				if (cmmIf1 == null)
					continue;
				if (!config.hasConfiguredInterface(cmmIf1)) {
					mNonDanteInterfaces.add(cmmIf1);
				}
			}

			for (int i = 0; i < mNonDanteInterfaces.size(); i++) {
				cmmIf1 = (CmmInterface) mNonDanteInterfaces.get(i);
				if (cmmIf1 == null)
					continue;
				if (mApplication.getNetworkInterfaceManager() != null)
					ifManager1 = mApplication.getNetworkInterfaceManager()
							.interfaceWithAddress(cmmIf1.getMacAddress());
				if (ifManager1 == null || !ifManager1.isLinkUp()
						|| !ifManager1.getIpAddress().isNonZero())
					continue;
				/*
				 * Iterate all dante configured interfaces to see if this non-dante
				 * interface conflicts with a dante one.
				 */
				for (int j = 0; j < config.numInterfaces(); j++) {
					cmmIf2 = config.interfaceAtIndex(j);
					if (cmmIf2 == null)
						continue;
					if (mApplication.getNetworkInterfaceManager() != null)
						ifManager2 = mApplication.getNetworkInterfaceManager()
								.interfaceWithAddress(cmmIf2.getMacAddress());
					if (ifManager2 == null || !ifManager2.isLinkUp()
							|| !ifManager2.getIpAddress().isNonZero())
						continue;
					// An interface on a subnet equal to the Dante one's is not a conflict; only an
					// address that falls inside a different Dante subnet counts.
					if (ifManager1.equalSubnets(ifManager2))
						continue;

					if (ifManager1.getIpAddress().inSubnet(
							ifManager2.getIpAddress(), ifManager2.getNetmask())) {
						mConfigurationError
								.set(0, 4, true);
						isOptionsValid = false;
						// This break ends only the inner loop, so later non-Dante interfaces are
						// still checked.
						break;
					}
				}
			}
		}

		// This counts any recorded error, not just one found above. checkNetworks and
		// CheckConfigTimer reset the error right before calling, so in those paths it is this
		// method's own.
		if (mConfigurationError.getType() > VALID_CONFIG_EXISTS) {
			isOptionsValid = false;
			if (showDialog) {
				mSwingDevicesController
						.suggestInvalidInterfaceConfiguration();
			}
		}
		if (!isOptionsValid && mShowInvalidConfigDialog) {
			mShowInvalidConfigDialog = false;
		}
		return isOptionsValid;
	}

	/**
	 * Runs on activation, on option and state changes, and on entry to Active. With no options or
	 * no interfaces, it clears networks and, from Initialising on, starts a polling
	 * ChooseInterfacesTimer. A pending config clears networks and waits. No configured interfaces
	 * clears networks and prompts for interfaces. Otherwise options, then config, are validated
	 * and setNetworks publishes the result.
	 */
	private void checkNetworks() {
		if (!mActive)
			return;
		CmmOptions options = mClient.getSystemOptions();
		CmmState state = mClient.getSystemState();
		if (state == null)
			return;
		int interfaceState = NO_VALID_NETWORK_INTERFACE_CONFIGURATION;
		if (options == null || options.numInterfaces() == 0
				|| state == null) {
			mModel.setNetworks(null);
			if (options == null || options.numInterfaces() == 0) {
				interfaceState = NO_VALID_NETWORK_INTERFACE;
				if (mChooseInterfacesTimer == null)
					if (getLogicState() >= STATE_INITIALISING)
						mChooseInterfacesTimer = new ChooseInterfacesTimer(0,
								interfaceState);
			}
			return;
		}
		if (mChooseInterfacesTimer != null) {
			mChooseInterfacesTimer.cancel();
			mChooseInterfacesTimer = null;
		}
		// No networks are published while a new config is pending; cmmStateChanged reruns this
		// method once it clears.
		if (state.getPendingConfig() != null) {
			mModel.setNetworks(null);
			return;
		}
		CmmConfig config = state.getCurrentConfig();
		if (config == null || config.numConfiguredInterfaces() == 0) {
			mModel.setNetworks(null);
			interfaceState = NO_VALID_NETWORK_INTERFACE_CONFIGURATION;
			if (mChooseInterfacesTimer == null)
				mChooseInterfacesTimer = new ChooseInterfacesTimer(0,
						interfaceState);
			return;
		}
		if (mChooseInterfacesTimer != null) {
			mChooseInterfacesTimer.cancel();
			mChooseInterfacesTimer = null;
		}
		mConfigurationError.reset();
		boolean isValid = isOptionsValid(mShowInvalidConfigDialog);
		if (isValid)
			isValid = checkConfigValid(config, mShowInvalidConfigDialog);
		setNetworks(isValid);
	}

	/**
	 * Builds one slot per maximum Dante network. Slot i gets entry i's name when that entry is
	 * configured and the options list an interface of that name; otherwise it stays null. For
	 * example, a maximum of 2 with only a configured primary present in the options gives {primary
	 * name, null}. Missing info, options or state leaves the model unchanged, and a failing
	 * Networks.create publishes null.
	 */
	private void setNetworks(boolean isValid) {
		if (!isValid) {
			mModel.setNetworks(null);
			return;
		}
		CmmInfo info = mClient.getSystemInfo();
		if (info == null)
			return;
		CmmOptions options = mClient.getSystemOptions();
		if (options == null)
			return;
		CmmState state = mClient.getSystemState();
		if (state == null)
			return;
		Networks networks = null;
		CmmConfig config = state.getCurrentConfig();
		mLog.log(Log.INFO, this, "Current CMM config is " + config);

		String[] networkNames = new String[info.getMaxDanteNetworks()];
		Networks.setNetworkInterfaceManager(getApplication()
				.getNetworkInterfaceManager());
		for (int i = 0; i < networkNames.length; i++) {
			if (i < config.numInterfaces()) {
				CmmInterface cIf = config.interfaceAtIndex(i);
				if (cIf == null || !cIf.isConfigured())
					networkNames[i] = null;
				else if (options.interfaceWithName(cIf.getName()) != null)
					networkNames[i] = cIf.getName();
			}
		}

		try {
			networks = Networks.create("cmm", networkNames, true);
		} catch (Exception e) {
			networks = null;
		}
		mModel.setNetworks(networks);
	}

	/**
	 * Must be called from STATE_NONE. With no client there is nothing to connect, so the logic
	 * goes straight to Active.
	 */
	public void start() {
		assert getLogicState() == STATE_NONE;
		if (mClient != null)
			toLogicState(STATE_CONNECTING);
		else
			toLogicState(STATE_ACTIVE);
	}

	/**
	 * Entering STATE_NONE disconnects the client if its connection state is non-zero, with
	 * connection events suppressed.
	 */
	public void stop() {
		toLogicState(STATE_NONE);
	}

	/**
	 * The field is cleared first so that exitLogicState, which runs during the transition, does
	 * not cancel a timer that has already fired.
	 */
	public void onSetStateTimerFired(int state) {
		mSetStateTimer = null;
		toLogicState(state);
	}

	/**
	 * Counterpart of CmmHandler.awaitResources. Clearing the flag lets a later wait register
	 * again, and the connect is resent only if the logic is still Connecting.
	 */
	public void asyncRequestsAvailable(IAsyncComms asyncClient) {
		mLog.log(Log.DEBUG, this, "asyncRequestsAvailable() starting");
		mAwaitingResources = false;
		mClient.removeAsyncCommsListener(CmmClientLogic.this);
		switch (getLogicState()) {
		case STATE_CONNECTING:
			mConnectHandler.retrySend();
			break;
		default:
			break;
		}
		mLog.log(Log.DEBUG, this, "asyncRequestsAvailable() finished");
	}

	/**
	 * Ignored while Connecting, where the connect handler drives progress, and while events are
	 * suppressed. In other states, a connection state of 0 passes through None, so exitLogicState
	 * tears down the current state, then enters ConnectPending to reconnect and arms
	 * UnableToConnectTimer. Any other connection state cancels that timer.
	 */
	public void connectionStateChanged(IAsyncClient client) {
		mLog.log(Log.INFO, this, "connectionStateChanged(" + client
				+ ") starting, state="
				+ IAsyncClient.CONNECTION_STATE_NAMES[client
						.getConnectionState()]);
		if (mSuppressEvents) {
			mLog.log(Log.INFO, this, "connectionStateChanged() finished (suppressed)");
			return;
		}
		if (getLogicState() != STATE_CONNECTING) {
			if (client.getConnectionState() == 0) {
				toLogicState(STATE_NONE);
				if (mUnableToConnectTimer == null)
					mUnableToConnectTimer = new UnableToConnectTimer(5000);
				toLogicState(STATE_CONNECT_PENDING);
			} else {
				if (mUnableToConnectTimer != null) {
					mUnableToConnectTimer.cancel();
					mUnableToConnectTimer = null;
				}
			}
		}
		mLog.log(Log.INFO, this, "connectionStateChanged() finished");
	}

	/**
	 * Runs before each transition. It cancels a pending state timer and undoes what
	 * enterLogicState registered for Connecting and Active, so observers and timers do not outlive
	 * their state.
	 */
	@Override
	protected void exitLogicState() {
		if (mSetStateTimer != null) {
			mSetStateTimer.cancel();
			mSetStateTimer = null;
		}

		switch (getLogicState()) {
		case STATE_CONNECTING:
			mConnectHandler.removeObserver(this);
			mConnectHandler.resetNoNotify();
			break;
		case STATE_ACTIVE:
			if (getApplication().getNetworkInterfaceManager() != null)
				getApplication().getNetworkInterfaceManager()
						.removeObserver(this);
			if (mConfigHandler != null) {
				mConfigHandler.removeObserver(this);
				mConfigHandler.reset();
			}
			if (mChooseInterfacesTimer != null) {
				mChooseInterfacesTimer.cancel();
				mChooseInterfacesTimer = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void enterLogicState() {
		switch (getLogicState()) {
		case CmmClientLogic.STATE_NONE:
			try {
				// mSuppressEvents is reset in finally, so an exception from disconnect cannot
				// leave connection events ignored.
				if (mClient != null
						&& mClient.getConnectionState() != 0) {
					mSuppressEvents = true;
					try {
						mClient.disconnect();
					} finally {
						mSuppressEvents = false;
					}
				}
			} catch (QuavetorException e) {
				mLog.log(Log.ERROR, this, "CmmClient disconnect failed: " + e);
			}
			break;

		case CmmClientLogic.STATE_CONNECT_PENDING:
			// Delay 0 hands the move to Connecting to a timer callback instead of changing state
			// from within this hook.
			mSetStateTimer = new SetStateTimer(0, CmmClientLogic.STATE_CONNECTING);
			break;

		case CmmClientLogic.STATE_CONNECTING:
			mConnectHandler.addObserver(this);
			mConnectHandler.trySend();
			break;

		case CmmClientLogic.STATE_INITIALISING:
			break;

		case CmmClientLogic.STATE_ACTIVE:
			// Entering Active validates and publishes networks at once, then observes config
			// requests and host interface changes; exitLogicState removes both.
			if (mClient != null) {
				checkNetworks();
				mConfigHandler.addObserver(this);
			}
			if (getApplication().getNetworkInterfaceManager() != null) {
				getApplication().getNetworkInterfaceManager().addObserver(this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Not supported here; every call throws UnsupportedOperationException.
	 */
	public void setScope(boolean networks) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Ignored unless Active with no config request in progress, so a call made while one is
	 * outstanding is dropped, not queued; update resets the handler on completion.
	 */
	public void setInterfaces(CmmConfig config) {
		if (getLogicState() != STATE_ACTIVE)
			return;
		if (mConfigHandler.getRequestState() != RequestHandler.REQUEST_STATE_NONE)
			return;
		mConfigHandler.setConfig(config);
		mConfigHandler.trySend();
	}

	@Override
	protected AbstractLogic[] getChildLogics() {
		return null;
	}

	/**
	 * Only Connecting exposes a handler to the base logic; every other state returns null.
	 */
	@Override
	protected RequestHandler[] getRequestHandlers() {
		switch (getLogicState()) {
		case STATE_NONE:
			return null;

		case STATE_CONNECTING:
			return new RequestHandler[] { mConnectHandler };

		case STATE_INITIALISING:
			return null;

		case STATE_ACTIVE:
			return null;

		default:
			return null;
		}
	}

	@Override
	public IAsyncComms[] getAsyncComms() {
		return new IAsyncComms[] { mClient };
	}

	/**
	 * True once the CMM has reported options with at least one interface; it says nothing about
	 * whether the configuration is valid.
	 */
	public boolean hasValidInterfaces() {
		if (mClient.getSystemOptions() == null
				|| mClient.getSystemOptions().numInterfaces() <= 0) {
			return false;
		}
		return true;
	}
}
