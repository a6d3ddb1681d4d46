/*
 * Runs the control-and-monitoring conversation with one device. It queries a fixed set of 21
 * components through reusable QueryHandler objects, and it sends one-off configuration and action
 * requests through ConfigHandler subclasses; all of these are FeatureRequestHandlers that report
 * back through update(). A small state machine (NONE, VERSIONS, MANF_VERSIONS, READY, RESET)
 * decides which queries may run: versions first, then manufacturer versions if the device reports
 * them, then the remaining components, and after a failed versions query a pause and a restart.
 * progressRequests() runs on the Swing event thread and sends at most one request per pass.
 * Incoming messages update the model and stats, forward router, clocking and status events to the
 * parent DeviceLogic, and wake the handler waiting for that reply type.
 */
package com.quavetor.dante.logic;

import com.quavetor.ArgoMessageUtils;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.conmon.ConmonNetwork;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonComms;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonControllerListener;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonStats;
import com.quavetor.conmon.quavetor.ArgoBootstrapStatus;
import com.quavetor.conmon.quavetor.BooleanMessage;
import com.quavetor.conmon.quavetor.ClearConfigStatus;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.quavetor.IdSetsByMedia;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.quavetor.Upgrade3Status;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IRouterConstants;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IDisposable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Besides driving requests, the class relays state changes to its own observers, and it reads name
 * tables such as COMPONENT_NAMES and CHANNEL_TYPE_NAMES from the constants interfaces it
 * implements.
 */
public class ConmonLogic extends FeatureLogic
		implements IConmonConstants, IQuavetorMessageConstants, IAvidMessageConstants, Log.ISource, IObservable, IDisposable {
	/**
	 * This is the argument passed to observers whenever the logic state actually changes.
	 */
	public static final String STATE_CHANGED = "stateChanged";

	/**
	 * All observer bookkeeping is delegated to this object, with this logic as the source.
	 */
	private DefaultObservable mObservable = new DefaultObservable(this);

	@Override
	public boolean addObserver(IObserver o) {
		return mObservable.addObserver(o);
	}

	@Override
	public boolean hasObserver(IObserver o) {
		return mObservable.hasObserver(o);
	}

	@Override
	public boolean removeObserver(IObserver o) {
		return mObservable.removeObserver(o);
	}

	@Override
	public void toLogicState(int state) {
		// Moving to the current state again does nothing and notifies no one. A real change is
		// applied through the base class first, so observers that receive STATE_CHANGED already
		// see the new getLogicState().
		if (state != getLogicState()) {
			super.toLogicState(state);
			mObservable.notifyObservers(STATE_CHANGED);
		}
	}
	
	// Message type of the reply expected for each queried component; 0 when no reply is matched.
	static private int getMessageTypeStatus(int component) {
		// Example: QueryHandler(8) is built with type 192, so a later message of type 192 in
		// handleQuavetorMessage is matched to it. Components 15, 16 and 17 have no case and fall
		// to the default.
		switch (component) {
		case 0:		return 96;
		case 1:		return 17;
		case 2:		return 32;
		case 3:		return 128;
		case 4:		return 64;
		case 5:		return 160;
		case 6:		return 208;
		case 7:		return 132;
		case 8:		return 192;
		case 9:		return 20;
		case 10:	return 4096;
		case 11:	return 130;
		case 12:	return 120;
		case 13:	return 112;
		case 14:	return 4103;
		case 18:	return 4105;
		case 19:	return 4107;
		case 20:	return 4112;
		default:	return 0;
		}
	}

	/**
	 * Indexed by the STATE_ constants below, so the order of the names must match their values 0
	 * to 4.
	 */
	static public final String[] STATE_NAMES = new String[] {
		"None",
		"Versions",
		"Manf Versions",
		"Ready",
		"Reset",
	};
	
	static public final int STATE_NONE = 0;
	static public final int STATE_VERSIONS = 1;
	static public final int STATE_MANF_VERSIONS = 2;
	static public final int STATE_READY = 3;
	static public final int STATE_RESET = 4;
	
	/**
	 * Send timeout for each retry. Attempt 0 waits 1000 ms, attempt 1 waits 3000 ms and attempt 2
	 * waits 5000 ms. Every send() indexes this array with retryAttempt, so attempts must stay
	 * within 0 to 2.
	 */
	static public final int[] SEND_TIMEOUTS_MS = new int[] {
		1000,
		3000,
		5000
	};
	
	/**
	 * Request timeouts for each attempt, handed to the FeatureRequestHandler base by every
	 * QuavetorMessageHandler. It has three entries, matching SEND_TIMEOUTS_MS.
	 */
	static public final long[] REQUEST_TIMEOUTS_MS = new long[] {
		2000,
		5000,
		8000
	};
	
	/**
	 * Reply timeouts for each attempt; only handlers built with a response type pass these to the
	 * base.
	 */
	static public final long[] REPLY_TIMEOUTS_MS = new long[] {
		2000,
		3000,
		5000
	};
	
	/**
	 * Pause before the next progressRequests pass when a pass has already sent one request and
	 * finds more handlers with work.
	 */
	static public final long DELAY_TIMEOUT_MS = 500;
	/**
	 * Time spent in RESET before onDelayTimerFired restarts the versions query.
	 */
	static public final long RESET_TIMEOUT_MS = 5000;

	/**
	 * Common base for query and config handlers. It holds the message type whose arrival counts as
	 * this handler's reply, and handleQuavetorMessage compares that type with each incoming
	 * message.
	 */
	abstract class QuavetorMessageHandler extends FeatureRequestHandler {
		private final int mResponseType;
		
		/**
		 * Gives response type 0 and no reply timeouts. Reboot, factory reset and clear-config
		 * handlers are built this way.
		 */
		public QuavetorMessageHandler() {
			super(REQUEST_TIMEOUTS_MS);
			mResponseType = 0;
		}
		
		/**
		 * Registers both request and reply timeouts together with the reply type to wait for.
		 */
		public QuavetorMessageHandler(int responseType) {
			super(REQUEST_TIMEOUTS_MS, REPLY_TIMEOUTS_MS);
			mResponseType = responseType;
		}
		
		public int getResponseType() {
			return mResponseType;
		}
		@Override
		public String getRequestTarget() {
			// Before setFeature supplies comms there is no device to name, so a fixed placeholder
			// is returned.
			if (mFeatureComms != null) {
				return mFeatureComms.getDevice().getName();
			} else {
				return "No valid request target";
			}
		}
	}
	
	/**
	 * There is one of these per component index 0 to 20. They are created once in the constructor
	 * and reused across states; reset() followed by trySend() runs one again, as refreshComponent
	 * does.
	 */
	protected class QueryHandler extends QuavetorMessageHandler {
		private int mComponent;

		public QueryHandler(int component) {
			super(getMessageTypeStatus(component));
			mComponent = component;
		}

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			IConmonComms conmonComms = (IConmonComms)mFeatureComms;
			// retryAttempt picks the timeout; for example, attempt 2 waits 5000 ms. For a query,
			// the configure calls are sent with every setting null; the action handlers below use
			// the same calls with values filled in.
			int requestTimeoutMs = SEND_TIMEOUTS_MS[retryAttempt];
			switch (mComponent) {
				case 0:		return conmonComms.queryVersions(requestTimeoutMs);
				case 1:		return conmonComms.configureInterfaces(null, null, null, requestTimeoutMs);
				case 2:		return conmonComms.configureClocking(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, requestTimeoutMs);
				case 3:		return conmonComms.configureSampleRate(null, requestTimeoutMs);
				case 4:		return conmonComms.queryIfStats(null, requestTimeoutMs);
				case 5:		return conmonComms.configureBaseboard(null, null, null, null, requestTimeoutMs);
				case 6:		return conmonComms.queryLeds(requestTimeoutMs);
				case 7:		return conmonComms.configureSampleRatePullup(null, null, requestTimeoutMs);
				case 8:		return conmonComms.queryManufacturerVersions(requestTimeoutMs);
				case 9:		return conmonComms.configureSwitchVlan(null, requestTimeoutMs);
				case 10:	return conmonComms.configureHaRemote(null, requestTimeoutMs);
				case 11:	return conmonComms.configureEncoding(null, requestTimeoutMs);
				case 12:	return conmonComms.clearConfig(0, requestTimeoutMs);
				case 13:	return conmonComms.queryUpgrade(requestTimeoutMs);
				case 14:	return conmonComms.configureInterop(null, null, null, requestTimeoutMs);
				case 15:	return conmonComms.queryAvidDanteInfo(requestTimeoutMs);
				case 16:	return conmonComms.queryAvidRackInfo(requestTimeoutMs);
				case 17:	return conmonComms.configureAvidDanteCard(null, null, null, requestTimeoutMs);
				case 18:	return conmonComms.queryMillauLockStatus(requestTimeoutMs);
				case 19:	return conmonComms.queryCodec(requestTimeoutMs);
				// Component 20 sends the client's current networks and the port from
				// getQuicArgoPort(). handleQuavetorMessage uses the same port to build the host
				// ids it accepts in the bootstrap status.
				case 20:	return conmonComms.configureArgoBootstrap(mConmonClient.getNetworks(), getDeviceLogic().getQuicArgoPort(), requestTimeoutMs);
				default: assert(false);				return null;
			}
		}

		// IRequestHandler

		@Override
		public String getRequestDescription() {
			// The description is the component's name, indexed by the same component number that
			// chose the message in send().
			return COMPONENT_NAMES[mComponent];
		}
	}

	// Config handlers.  Allow clients to observe state and completion code in order to handle
	// exceptions.
	protected abstract class ConfigHandler extends QuavetorMessageHandler {
		public ConfigHandler() {
			super();
		}
		
		public ConfigHandler(int replyType) {
			super(replyType);
		}
	}
	
	/**
	 * Carries either a switch-redundancy flag or one interface's index and addresses.
	 * setSwitchRedundancy and setInterfaceAddresses each fill their own fields and leave the rest
	 * null.
	 */
	protected class InterfaceHandler extends ConfigHandler {
		private Boolean mSwitchRedundancy;
		private Integer mInterfaceIndex;
		private INetworkInterfaceAddresses mAddresses;
		
		public InterfaceHandler() {
			super(17);
		}
		
		public void init(Boolean switchRedundancy, Integer interfaceIndex, INetworkInterfaceAddresses addresses) {
			mSwitchRedundancy = switchRedundancy;
			mInterfaceIndex = interfaceIndex;
			// A null addresses argument stays null; otherwise the caller's value is wrapped in a
			// new DefaultNetworkInterfaceAddresses before it is stored.
			mAddresses = addresses != null ? new DefaultNetworkInterfaceAddresses(addresses) : null;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureInterfaces(mSwitchRedundancy, mInterfaceIndex, mAddresses, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Interface";
		}
	}
	
	/**
	 * Interface statistics request with the clearErrors flag. queryIfStats always passes a
	 * non-null Boolean, unlike the component-4 query, which sends null.
	 */
	protected class IfStatsHandler extends ConfigHandler {
		private Boolean mClearErrors;

		public IfStatsHandler() {
			super(64);
		}
		
		public void init(Boolean clearErrors) {
			mClearErrors = clearErrors;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).queryIfStats(mClearErrors, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "IfStats";
		}
	}
	
	/**
	 * Sends a switch VLAN configuration id; its reply type 20 is the same one component 9's query
	 * waits for.
	 */
	protected class SwitchVlanHandler extends ConfigHandler {
		private Integer mConfigId;
		
		public SwitchVlanHandler() {
			super(20);
		}
		
		public void init(Integer configId) {
			mConfigId = configId;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureSwitchVlan(mConfigId, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "SwitchVlan";
		}
	}
	
	/**
	 * Builder-style holder for every clocking setting. Each setter returns this so calls can be
	 * chained, and fields never set stay null when send() passes them on. queryClocking sends it
	 * with every field null, the same call shape the component-2 QueryHandler uses.
	 */
	protected class ClockingHandler extends ConfigHandler {
		private Boolean mPreferred;
		private Integer mSource;
		private Boolean mDantenessDisabled;
		private Integer mPriorityMapping;
		private String mSubdomainName;
		private Boolean mUnicastDelayRequests;
		private Boolean mV1UnicastDelayRequests;
		private Boolean mV2UnicastDelayRequests;
		private Integer mV2Dscp;
		private Integer mV2DomainNumber;
		private Integer mV2Priority1;
		private Integer mV2Priority2;
		private Boolean mV1Enabled;
		private Boolean mV2Enabled;
		private List<PortConfig> mPortConfigs;
		private Boolean mFollowerOnly;

		public ClockingHandler() {
			super(32);
		}
		
		public ClockingHandler setPreferred(Boolean preferred) {
			mPreferred = preferred;
			return this;
		}
		
		public ClockingHandler setSource(Integer source) {
			mSource = source;
			return this;
		}

		public ClockingHandler setSubdomainName(String subdomainName) {
			mSubdomainName = subdomainName;
			return this;
		}

		public ClockingHandler setDantenessDisabled(Boolean dantenessDisabled) {
			mDantenessDisabled = dantenessDisabled;
			return this;
		}

		public ClockingHandler setPriorityMapping(Integer priorityMapping) {
			mPriorityMapping = priorityMapping;
			return this;
		}
		
		public ClockingHandler setUnicastDelayRequests(Boolean unicastDelayRequests) {
			mUnicastDelayRequests = unicastDelayRequests;
			return this;
		}
		
		public ClockingHandler setV1UnicastDelayRequests(Boolean v1UnicastDelayRequests) {
			mV1UnicastDelayRequests = v1UnicastDelayRequests;
			return this;
		}
		
		public ClockingHandler setV2UnicastDelayRequests(Boolean v2UnicastDelayRequests) {
			mV2UnicastDelayRequests = v2UnicastDelayRequests;
			return this;
		}
		
		public ClockingHandler setV2Dscp(Integer v2Dscp) {
			mV2Dscp = v2Dscp;
			return this;
		}
		
		public ClockingHandler setV2DomainNumber(Integer v2DomainNumber) {
			mV2DomainNumber = v2DomainNumber;
			return this;
		}
		
		public ClockingHandler setV2Priority1(Integer v2Priority1) {
			mV2Priority1 = v2Priority1;
			return this;
		}
		
		public ClockingHandler setV2Priority2(Integer v2Priority2) {
			mV2Priority2 = v2Priority2;
			return this;
		}
		
		public ClockingHandler setV1Enabled(Boolean v1Enabled) {
			mV1Enabled = v1Enabled;
			return this;
		}
		
		public ClockingHandler setV2Enabled(Boolean v2Enabled) {
			mV2Enabled = v2Enabled;
			return this;
		}
		
		public ClockingHandler setFollowerOnly(Boolean followerOnly) {
			mFollowerOnly = followerOnly;
			return this;
		}
		
		/**
		 * The list is created on first use, so a handler with no port configs sends null rather
		 * than an empty list.
		 */
		public ClockingHandler addPortConfig(PortConfig portConfig) {
			if (mPortConfigs == null) {
				mPortConfigs = new ArrayList<PortConfig>();
			}
			mPortConfigs.add(portConfig);
			return this;
		}
		
		/**
		 * Builds one PortConfig for portId, copies only the non-null intervals and TTL into it,
		 * then appends it. Calling it twice for the same portId adds two entries.
		 */
		public ClockingHandler setPortConfig(Integer portId, Integer v2SyncInterval, Integer v2AnnounceInterval,
				Integer multicastTtl) {
			PortConfig portConfig = new PortConfig(portId);
			if (v2SyncInterval != null) {
				portConfig.setV2SyncInterval(v2SyncInterval);
			}
			if (v2AnnounceInterval != null) {
				portConfig.setV2AnnounceInterval(v2AnnounceInterval);
			}
			if (multicastTtl != null) {
				portConfig.setMulticastTTL(multicastTtl);
			}
			return addPortConfig(portConfig);
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			// The argument order differs from the field order: the subdomain name comes third, and
			// followerOnly comes just before the port list.
			return ((IConmonComms)mFeatureComms).configureClocking(mPreferred, mSource, mSubdomainName, mDantenessDisabled, mPriorityMapping, 
					mUnicastDelayRequests, mV1UnicastDelayRequests, mV2UnicastDelayRequests, mV2Dscp, mV2DomainNumber, mV2Priority1, mV2Priority2, 
					mV1Enabled, mV2Enabled, mFollowerOnly, mPortConfigs, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Clocking";
		}
	}
	
	/**
	 * Sends the sample rate with reply type 128, the same type component 3's query waits for.
	 */
	protected class SampleRateHandler extends ConfigHandler {
		private Long mSampleRate;

		public SampleRateHandler() {
			super(128);
		}
		
		public void init(Long sampleRate) {
			mSampleRate = sampleRate;
		}
		
		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureSampleRate(mSampleRate, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "SampleRate";
		}
	}
	
	/**
	 * Shares reply type 4107 with component 19's query. An incoming 4107 message is offered both
	 * to that update handler and to the first action handler with the same type.
	 */
	protected class CodecHandler extends ConfigHandler {
		private CodecControlParams mCodecControlParam;

		public CodecHandler() {
			super(4107);
		}
		
		public void init(CodecControlParams codecControlParam) {
			mCodecControlParam = codecControlParam;
		}
		
		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureCodec(mCodecControlParam, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Codec";
		}
	}
	
	/**
	 * Reply type 65287 appears in no query component's entry, so only enrol-config action handlers
	 * match it.
	 */
	protected class EnrolConfigHandler extends ConfigHandler {
		private EnrolConfigParams mParams;

		public EnrolConfigHandler() {
			super(65287);
		}
		
		public void init(EnrolConfigParams params) {
			mParams = params;
		}
		
		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureEnrolConfig(mParams, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "EnrolConfig";
		}
	}
	
	/**
	 * Carries a pullup value together with a subdomain name; setSampleRatePullup never passes null
	 * for the name.
	 */
	protected class SampleRatePullupHandler extends ConfigHandler {
		private Long mSampleRatePullup;
		private String mSubdomainName;
		
		public SampleRatePullupHandler() {
			super(132);
		}
		
		public void init(Long sampleRatePullup, String subdomainName) {
			mSampleRatePullup = sampleRatePullup;
			mSubdomainName = subdomainName;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureSampleRatePullup(mSampleRatePullup, mSubdomainName, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "SampleRatePullup";
		}
	}
	
	/**
	 * Baseboard settings. Each setEdkBoard* method sends one of the four values and leaves the
	 * other three null.
	 */
	protected class EdkBoardHandler extends ConfigHandler {
		private Integer mModel;
		private Integer mOutputPadding;
		private Integer mDigitalInput;
		private Boolean mSrcSynchronous;
		
		public EdkBoardHandler() {
			super(160);
		}
		
		public void init(Integer model, Integer outputPadding, Integer digitalInput, Boolean srcSynchronous) {
			mModel = model;
			mOutputPadding = outputPadding;
			mDigitalInput = digitalInput;
			mSrcSynchronous = srcSynchronous;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureBaseboard(mModel, mOutputPadding, mDigitalInput, mSrcSynchronous, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "EdkBoard";
		}
	}
	
	/**
	 * Sends a bridge mode with reply type 4096, the same type component 10's query waits for.
	 */
	protected class HaRemoteHandler extends ConfigHandler {
		private Integer mBridgeMode;
		
		public HaRemoteHandler() {
			super(4096);
		}
		
		public void init(Integer bridgeMode) {
			mBridgeMode = bridgeMode;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureHaRemote(mBridgeMode, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "HaRemote";
		}
	}
	
	protected class EncodingHandler extends ConfigHandler {
		private Long mEncoding;
		
		public EncodingHandler() {
			super(130);
		}
		
		public void init(Long encodingValue) {
			mEncoding = encodingValue;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureEncoding(mEncoding, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Encoding";
		}
	}
	
	/**
	 * init overwrites all three fields at once, while each setter changes one. configureInterop
	 * uses the setters; setAES67Mode, setInteropInfoFlag and setRtpAudioEnabled use init with the
	 * other two values null.
	 */
	protected class InteropHandler extends ConfigHandler {
		private Boolean mAes67Enabled;
		private Integer mInteropMode;
		private Boolean mRtpAudioEnabled;
		
		public InteropHandler() {
			super(4103);
		}
		
		public void init(Boolean Value, Integer interopMode, Boolean rtpAudioEnabled) {
			mAes67Enabled = Value;
			mInteropMode = interopMode;
			mRtpAudioEnabled = rtpAudioEnabled;
		}
		
		public InteropHandler setAes67Enabled(Boolean enabled) {
			mAes67Enabled = enabled;
			return this;
		}
		
		public InteropHandler setInteropMode(Integer mode) {
			mInteropMode = mode;
			return this;
		}
		
		public InteropHandler setRtpAudioEnabled(Boolean enabled) {
			mRtpAudioEnabled = enabled;
			return this;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureInterop(mAes67Enabled, mInteropMode, mRtpAudioEnabled, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "InteropConfig";
		}
	}
	
	/**
	 * Reply type 98 appears in no query component's entry, so only identify action handlers can
	 * match it.
	 */
	protected class IdentifyHandler extends ConfigHandler {
		
		public IdentifyHandler() {
			super(98);
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).identify(SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Identify";
		}
	}
	
	/**
	 * Registers no reply type, like FactoryResetHandler and ClearConfigHandler.
	 */
	protected class RebootHandler extends ConfigHandler {
		
		public RebootHandler() {
			super();
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).reboot(SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "Reboot";
		}
	}
	
	protected class FactoryResetHandler extends ConfigHandler {
		
		public FactoryResetHandler() {
			super();
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).factoryReset(SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "FactoryReset";
		}
	}
	
	/**
	 * mActionMode stays 0 until init is called; clearConfig always calls init before sending.
	 */
	protected class ClearConfigHandler extends ConfigHandler {
		private int mActionMode;
		
		public ClearConfigHandler() {
			super();
		}
		
		public void init(int mode) {
			mActionMode = mode;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).clearConfig(mActionMode, SEND_TIMEOUTS_MS[retryAttempt]);
		}
		
		@Override
		public String getRequestDescription() {
			return "ClearConfig";
		}
	}
	
	/**
	 * Reply type 5. Each setAvidDanteCard* method fills one of the three values and leaves the
	 * others null.
	 */
	protected class AvidDanteCardConfigHandler extends ConfigHandler {
		private Integer mCardConfig;
		private Integer mCardSRC;
		private Integer mCardId;
		
		public AvidDanteCardConfigHandler() {
			super(5);
		}
		
		public void init(Integer card_config, Integer card_SRC, Integer card_id) {
			mCardConfig = card_config;
			mCardSRC = card_SRC;
			mCardId = card_id;
		}

		// QuavetorMessageHandler

		@Override
		public IAsyncRequest send(int retryAttempt) throws QuavetorException {
			return ((IConmonComms)mFeatureComms).configureAvidDanteCard(mCardConfig, mCardSRC, mCardId, SEND_TIMEOUTS_MS[retryAttempt]);
		}

		@Override
		public String getRequestDescription() {
			return "AvidDanteCardConfig";
		}
	}

	/**
	 * List of IConmonControllerListener objects supplied by the caller. This class only reads it,
	 * when a factory reset completes.
	 */
	private ArrayList mConmonControllerListeners;

	public ConmonLogic(DeviceLogic parent, ArrayList listeners) {
		super(parent, "ConmonLogic", STATE_NAMES, STATE_NONE, STATE_VERSIONS);
		mConmonControllerListeners = listeners;

		// One QueryHandler per component 0 to 20. The count of 21 must agree with the loop bound
		// in progressRequests and with the cases in QueryHandler.send.
		mUpdateHandlers = new QuavetorMessageHandler[21];
		for (int c = 0; c < mUpdateHandlers.length; c++) {
			mUpdateHandlers[c] = new QueryHandler(c);
		}
		
		// Action handlers stay here from creation until they complete in READY or the state drops
		// to NONE.
		mActionHandlers = new ArrayList<IRequestHandler>();
	}

	// IDisposable

	private DefaultDisposable mDisposable = new DefaultDisposable(this);
	
	@Override
	public void dispose() {
		// The update handlers are disposed and the array is nulled, so getRequestHandlers returns
		// null afterwards.
		if (mUpdateHandlers != null) {
			for (int c = 0; c < mUpdateHandlers.length; c++) {
				mUpdateHandlers[c].dispose();
				mUpdateHandlers[c] = null;
			}
			mUpdateHandlers = null;
		}

		// Only handlers that implement IDisposable are disposed, but every handler is removed from
		// the list.
		for (IRequestHandler handler : mActionHandlers) {
			if (handler instanceof IDisposable) {
				((IDisposable)handler).dispose();
			}
		}
		mActionHandlers.clear();
		
		// The logic's own disposable state is released last, after every handler it owns.
		mDisposable.dispose();
	}
	
	@Override
	public boolean setFeature(IFeatureModel model, IFeatureComms deviceComms) {
		// Dropping to NONE first clears any outstanding action handlers tied to the previous
		// comms, unless the state is already NONE, before the base class installs the new model
		// and comms.
		toLogicState(STATE_NONE);
		
		if (!super.setFeature(model, deviceComms)) {
			return false;
		}
		
		// With comms present, the client and factory are taken from its async comms and querying
		// starts at VERSIONS. Without comms both are cleared, so Quavetor and Avid messages are
		// ignored until comms return.
		if (mFeatureComms != null) {
			mConmonClient = (IConmonClient)mFeatureComms.getAsyncComms();
			mConmonFactory = mConmonClient.getConmonFactory();

			toLogicState(STATE_VERSIONS);
		} else {
			mConmonClient = null;
			mConmonFactory = null;
		}
		
		return true;
	}

	@Override
	public void update(IObservable o, Object arg) {
		if (o == mFeatureComms) {
		}
		else if (o == mFeatureModel) {
			IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
			// An update to component 1 reads the COMPONENT_INTERFACES component, hands its
			// addresses to the parent and then rechecks link speed. An update to component 0 only
			// rechecks link speed.
			if (update.getComponent() == 1) {
				IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)((IConmonModel)mFeatureModel).componentAtIndex(COMPONENT_INTERFACES);
				// One slot per interface; a slot stays null when the interface or its addresses
				// are missing. For example, two interfaces with only the first addressed give
				// [ip0, null].
				IpAddress[] addresses = new IpAddress[interfaces.numInterfaces()];
				for (int c = 0; c < addresses.length; c++) {
					IConmonModel.IInterfaces.IInterface iface = interfaces.interfaceAtIndex(c);
					if (iface != null) {
						INetworkInterfaceAddresses ifaceAddresses = iface.getAddresses();
						if (ifaceAddresses != null) {
							addresses[c] = ifaceAddresses.getIpAddress();
						}
					}
				}
				getDeviceLogic().checkAddressChange(addresses);
				
				getDeviceLogic().checkLinkSpeed();
			}
			else if (update.getComponent() == 0) {
				getDeviceLogic().checkLinkSpeed();
			}
		}
		else if (o instanceof RequestHandler) {
			RequestHandler handler = (RequestHandler)o;

			// In VERSIONS only the versions handler at index 0 drives progress; notifications from
			// any other handler are ignored.
			if (getLogicState() == STATE_VERSIONS) {
				if (handler != mUpdateHandlers[0]) {
					return;
				}
				
				// An incomplete request gets another progressRequests pass. Completion chooses the
				// next state from the versions that were just stored in the model.
				if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE) {
					progressRequests();
				}
				else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
					if (handler.getError() == IRequestHandler.REQUEST_ERROR_NONE) {
						IConmonModel.IVersions versions = ((IConmonModel)mFeatureModel).getVersions();
						if (versions.hasManufacturerVersions()) {
							toLogicState(STATE_MANF_VERSIONS);
						}
						else {
							toLogicState(STATE_READY);
						}
					}
					else {
						// A failed versions query moves to RESET, which waits RESET_TIMEOUT_MS and
						// then starts over from NONE.
						toLogicState(STATE_RESET);
					}
				}
			}
			else if (getLogicState() == STATE_MANF_VERSIONS) {
				// In MANF_VERSIONS only handler 8 matters.
				if (handler != mUpdateHandlers[8]) {
					return;
				}
				
				if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE) {
					progressRequests();
				}
				else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
					// Completion leads to READY whatever the error, so a failed
					// manufacturer-versions query does not block the remaining queries.
					toLogicState(STATE_READY);
				}
			}
			else if (getLogicState() == STATE_READY) {
				// In READY the observed query handlers are every component except 0 and 8.
				// Whatever state a query reports, another pass is scheduled, and completed query
				// handlers stay in mUpdateHandlers for later refreshes.
				if (handler instanceof QueryHandler) {
					assert(((QueryHandler)handler).mComponent != 0);
					
					if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE) {
						progressRequests();
					}
					else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_FURTHER_REPLY) {
						progressRequests();
					}
					else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
						progressRequests();
					}
				}
				else if (mActionHandlers.contains(handler)) {
					// An action handler is progressed the same way until it completes; then it is
					// unhooked and dropped from mActionHandlers.
					if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_INCOMPLETE) {
						progressRequests();
					}
					else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_FURTHER_REPLY) {
						progressRequests();
					}
					else if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_COMPLETE) {
						// Each registered listener is told of the factory reset, with the device
						// from the current comms.
						if (handler instanceof FactoryResetHandler) {
							for (int c = 0; c < mConmonControllerListeners.size(); c++) {
								((IConmonControllerListener)mConmonControllerListeners.get(c)).onDeviceFactoryReset(mFeatureComms.getDevice());
							}
						} else if (handler instanceof ClockingHandler) {
							ClockingHandler clockingHandler = (ClockingHandler)handler;
							// Only a clocking request that set a subdomain name reaches this
							// point, so queryClocking never does.
							if (clockingHandler.mSubdomainName != null) {
								// A subdomain change is reported as a router property change
								// for devices that do not support property change.
								if (!DeviceUtils.supportsPropertyChange(mFeatureModel.getDevice())) {
									getDeviceLogic().handleRouterComponentChange(0, 5, null);
								}
							}
						}
						
						// Unhooking and removing the handler before the next pass means
						// progressRequests no longer visits it, and later notifications from it
						// are not handled here.
						handler.removeObserver(this);
						mActionHandlers.remove(handler);

						progressRequests();
					}
				}
				else {
					// Requests are no longer expected!
					assert(false);
				}
			}
		}
	}

	/**
	 * The constructor only accepts a DeviceLogic parent, and this cast relies on that.
	 */
	private DeviceLogic getDeviceLogic() {
		return (DeviceLogic)getParentLogic();
	}

	// Methods

	public IRequestHandler setSwitchRedundancy(boolean switchRedundancy) {
		// Every action method follows the same order: build and fill the handler, observe it, add
		// it to mActionHandlers, then trySend. Listing comes before sending because update() acts
		// only on handlers it finds in mActionHandlers and asserts on any other. These methods do
		// not check the logic state.
		InterfaceHandler handler = new InterfaceHandler();
		handler.init(switchRedundancy, null, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();

		return handler;
	}
	
	public IRequestHandler setInterfaceAddresses(int interfaceIndex, INetworkInterfaceAddresses addresses) {
		InterfaceHandler handler = new InterfaceHandler();
		handler.init(null, interfaceIndex, addresses);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setSwitchVlan(int configId) {
		SwitchVlanHandler handler = new SwitchVlanHandler();
		handler.init(configId);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	/**
	 * Sends the clocking message with every field null and returns the handler, which completes
	 * through update() like any other action.
	 */
	public IRequestHandler queryClocking() {
		ClockingHandler handler = new ClockingHandler();
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler configureClocking(Boolean preferred, Integer source, String subdomainName, Boolean dantenessDisabled, Integer priorityMapping, 
			Boolean unicastDelayRequests, Boolean v1UnicastDelayRequests, Boolean v2UnicastDelayRequests, Integer v2Dscp, Integer v2DomainNumber,
			Integer v2Priority1, Integer v2Priority2, Boolean v1Enabled, Boolean v2Enabled, Boolean followerOnly, List<PortConfig> portConfigs) {
		// Only non-null arguments are copied in, so settings the caller leaves null are sent as
		// null.
		ClockingHandler handler = new ClockingHandler();
		if (preferred != null) {
			handler.setPreferred(preferred);
		}
		if (source != null) {
			handler.setSource(source);
		}
		if (subdomainName != null) {
			handler.setSubdomainName(subdomainName);
		}
		if (dantenessDisabled != null) {
			handler.setDantenessDisabled(dantenessDisabled);
		}
		if (priorityMapping != null) {
			handler.setPriorityMapping(priorityMapping);
		}
		if (unicastDelayRequests != null) {
			handler.setUnicastDelayRequests(unicastDelayRequests);
		}
		if (v1UnicastDelayRequests != null) {
			handler.setV1UnicastDelayRequests(v1UnicastDelayRequests);
		}
		if (v2UnicastDelayRequests != null) {
			handler.setV2UnicastDelayRequests(v2UnicastDelayRequests);
		}
		if (v2Dscp != null) {
			handler.setV2Dscp(v2Dscp);
		}
		if (v2DomainNumber != null) {
			handler.setV2DomainNumber(v2DomainNumber);
		}
		if (v2Priority1 != null) {
			handler.setV2Priority1(v2Priority1);
		}
		if (v2Priority2 != null) {
			handler.setV2Priority2(v2Priority2);
		}
		if (v1Enabled != null) {
			handler.setV1Enabled(v1Enabled);
		}
		if (v2Enabled != null) {
			handler.setV2Enabled(v2Enabled);
		}
		if (followerOnly != null) {
			handler.setFollowerOnly(followerOnly);
		}
		// A null or empty portConfigs leaves the handler's port list null.
		if (portConfigs != null && !portConfigs.isEmpty()) {
			for (PortConfig portConfig : portConfigs) {
				handler.addPortConfig(portConfig);
			}
		}
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler configureInterop(Boolean aes67Enabled, Integer interopMode, Boolean rtpAudioEnabled) {
		InteropHandler handler = new InteropHandler();
		if (aes67Enabled != null) {
			handler.setAes67Enabled(aes67Enabled);
		}
		if (interopMode != null) {
			handler.setInteropMode(interopMode);
		}
		if (rtpAudioEnabled != null) {
			handler.setRtpAudioEnabled(rtpAudioEnabled);
		}
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler queryIfStats(boolean clearErrors) {
		IfStatsHandler handler = new IfStatsHandler();
		// The primitive flag is boxed, so this request never sends a null flag.
		handler.init(clearErrors ? Boolean.TRUE : Boolean.FALSE);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setSampleRate(long sampleRate) {
		SampleRateHandler handler = new SampleRateHandler();
		handler.init(sampleRate);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	//	Send Codec Control Params to Device
	public IRequestHandler setCodecControlParam(CodecControlParams codecControlParam) {
		CodecHandler handler = new CodecHandler();
		handler.init(codecControlParam);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	//	Send Enrol Config Params to Device
	public IRequestHandler setEnrolConfig(EnrolConfigParams parameterObject) {
		EnrolConfigHandler handler = new EnrolConfigHandler();
		handler.init(parameterObject);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();		
		return handler;
	}
	
	public IRequestHandler setSampleRatePullup(long sampleRatePullup, String subdomainName) {
		SampleRatePullupHandler handler = new SampleRatePullupHandler();
		// A null subdomain name is replaced by an empty string before the request is sent.
		handler.init(sampleRatePullup, subdomainName != null ? subdomainName : "");
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setEdkBoardModel(int baseboardModel) {
		// The model is sent alone; padding, digital input and SRC synchronous are left null.
		EdkBoardHandler handler = new EdkBoardHandler();
		handler.init(baseboardModel, null, null, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setEdkBoardOutputPadding(int outputPadding) {
		EdkBoardHandler handler = new EdkBoardHandler();
		handler.init(null, outputPadding, null, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setEdkBoardDigitalInput(int digitalInput) {
		EdkBoardHandler handler = new EdkBoardHandler();
		handler.init(null, null, digitalInput, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setEdkBoardSrcSynchronous(boolean synchronous) {
		EdkBoardHandler handler = new EdkBoardHandler();
		handler.init(null, null, null, synchronous ? Boolean.TRUE : Boolean.FALSE);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setHaRemoteBridgeMode(int bridgeMode) {
		HaRemoteHandler handler = new HaRemoteHandler();
		handler.init(bridgeMode);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setEncoding(long encodingValue) {
		EncodingHandler handler = new EncodingHandler();
		handler.init(encodingValue);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setAES67Mode(boolean Value) {
		// Only the AES67 flag is set; interop mode and RTP audio stay null.
		InteropHandler handler = new InteropHandler();
		handler.init(Value ? Boolean.TRUE : Boolean.FALSE, null, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setInteropInfoFlag(int interopMode) {
		InteropHandler handler = new InteropHandler();
		handler.init(null, interopMode, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setRtpAudioEnabled(boolean enabled) {
		InteropHandler handler = new InteropHandler();
		handler.init(null, null, enabled);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	/**
	 * component must be 0 to 20. The handler is reset and sent at once, outside the one-per-pass
	 * pacing, and its completion reaches update() only in a state where this logic observes that
	 * handler.
	 */
	public void refreshComponent(int component) {
		mUpdateHandlers[component].reset();
		mUpdateHandlers[component].trySend();
	}
	
	public IRequestHandler identify() {
		// States are ordered, so >= STATE_READY accepts READY and RESET. In NONE, VERSIONS or
		// MANF_VERSIONS no handler is made and null is returned; reboot, factoryReset and
		// clearConfig use the same gate.
		if (getLogicState() >= STATE_READY) {
			IdentifyHandler handler = new IdentifyHandler();
			handler.addObserver(this);
			mActionHandlers.add(handler);
			handler.trySend();

			return handler;
		}
		else {
			return null;
		}
	}
	
	public IRequestHandler reboot() {
		if (getLogicState() >= STATE_READY) {
			RebootHandler handler = new RebootHandler();
			handler.addObserver(this);
			mActionHandlers.add(handler);
			handler.trySend();

			return handler;
		}
		else {
			return null;
		}
	}

	public IRequestHandler factoryReset() {
		if (getLogicState() >= STATE_READY) {
			FactoryResetHandler handler = new FactoryResetHandler();
			handler.addObserver(this);
			mActionHandlers.add(handler);
			handler.trySend();
			
			return handler;
		}
		else {
			return null;
		}
	}
	
	public IRequestHandler setAvidDanteCardConfig(int Value) {
		AvidDanteCardConfigHandler handler = new AvidDanteCardConfigHandler();
		handler.init(Value, null, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setAvidDanteCardSRC(int Value) {
		AvidDanteCardConfigHandler handler = new AvidDanteCardConfigHandler();
		handler.init(null, Value, null);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler setAvidDanteCardId(int Value) {
		AvidDanteCardConfigHandler handler = new AvidDanteCardConfigHandler();
		handler.init(null, null, Value);
		handler.addObserver(this);
		mActionHandlers.add(handler);
		handler.trySend();
		
		return handler;
	}
	
	public IRequestHandler clearConfig(int actionCommand) {
		if (getLogicState() >= STATE_READY) {
			ClearConfigHandler handler = new ClearConfigHandler();
			handler.init(actionCommand);
			handler.addObserver(this);
			mActionHandlers.add(handler);
			handler.trySend();
			
			return handler;
		}
		else {
			return null;
		}
	}
	
	// Client access

	public void handleGuppyMessage(IGuppyMessage guppyMessage) {
		// Without a model nothing is handled, not even the stats.
		if (mFeatureModel == null)
			return;
		
		// Only opcodes 32768 and 32769 reach the model, but every opcode still reaches the stats
		// model when it exists.
		switch (guppyMessage.getOpcode()) {
		case 32768:
			// Fall thru.
		case 32769:
			((IConmonModel)mFeatureModel).handleGuppyMessage(guppyMessage);
			break;
		
		default:
			break;
		}
		
		// Give message to stats model as well.
		if (mFeatureModel.getStats() != null) {
			((IConmonStats)mFeatureModel.getStats()).handleGuppyMessage(guppyMessage);
		}
	}
	
	public void handleQuavetorMessage(int channelType, int channelDirection, IConmonMessage conmonMessage) {
        // channelType and channelDirection index the name arrays, so they must be valid indexes.
        mLog.log(Log.DEBUG, this, "messageReceived(" + CHANNEL_TYPE_NAMES[channelType] + "," + CHANNEL_DIRECTION_NAMES[channelDirection] + "," + conmonMessage.getBodySize() + ")");
    	// The factory comes from setFeature; until comms exist, messages are dropped before they
    	// are parsed.
    	if(mConmonFactory == null) {
    		mLog.log(Log.DEBUG, this, "ignoring, no conmon advertisement received till yet");
    		return;
    	}
        
        // A null result skips all model handling, but the raw type is still read below for reply
        // matching.
        IQuavetorMessage quavetor = mConmonFactory.readQuavetorMessage(conmonMessage.getBody());

        if(quavetor != null) {
        	// Router change messages are forwarded to the parent first; the general model and
        	// stats update below still runs for them afterwards.
        	int routerChangeComponent = getRouterChangeComponent(quavetor);
        	if (routerChangeComponent >= 0) {
        		// Component 5 is reported once with 0 as the first argument and null elements.
        		// Components 0 to 4 arrive as IdSetsByMedia and are reported once per map entry,
        		// with that entry's key and bytes.
        		if (routerChangeComponent == 5) {
        			getDeviceLogic().handleRouterComponentChange(0, routerChangeComponent, null);
        		}
        		else {
					mLog.log(Log.INFO, this,
							"Conmon Routing Element Change (component=" + IRouterConstants.COMPONENT_NAMES[routerChangeComponent] + ")");

					IdSetsByMedia idSet = (IdSetsByMedia) quavetor;
					for (Map.Entry<Integer, byte[]> entry : idSet.entrySet()) {
						byte[] elements = entry.getValue();
						getDeviceLogic().handleRouterComponentChange(entry.getKey(), routerChangeComponent, elements);
					}
				}
            }
            else if (quavetor.getType() == 256) {
            	// Type 256 carries a boolean, which is passed on as the router-ready flag.
            	BooleanMessage b = (BooleanMessage)quavetor;
        		getDeviceLogic().handleRouterReady(b.getValue());
            }
            else if(quavetor.getType() == 288) {
        		getDeviceLogic().handleRouterDeviceChange();
            }
            else if (quavetor.getType() == 32) {
            	// Types 32 and 64 only notify the parent here; the message itself still reaches
            	// the model and stats below.
            	getDeviceLogic().handleClockingStatus();
            }
            else if (quavetor.getType() == 64) {
            	getDeviceLogic().handleIfStatsStatus();
            }
            else if (quavetor.getType() == 120) {
            	// The executed modes from the status are passed to the parent.
            	ClearConfigStatus status = (ClearConfigStatus)quavetor;
            	getDeviceLogic().handleClearConfigStatus(status.getExecutedModes());
            } else if (quavetor.getType() == 112) {
            	Upgrade3Status status = (Upgrade3Status)quavetor;
            	getDeviceLogic().handleUpgradeStatus(status.getUpgradeStatus());
            }else if (quavetor.getType() == 4112) {
            	// Only accept Argo bootstrap status addressed to one of this host's linked networks.
            	ArgoBootstrapStatus status = (ArgoBootstrapStatus)quavetor;
            	String statusId = status.getId();
            	// This early return, and the two below, skip the model, the stats and reply
            	// matching entirely, so a filtered status never wakes the component-20 query.
            	if(statusId == null)
            		return;
            	ArrayList<String>argoHostIds = new ArrayList<String>();
            	ConmonNetwork nwks[] = mConmonClient.getNetworks();
            	if(nwks == null || nwks.length == 0 )
            		return;
            	for(ConmonNetwork nwk: nwks) {
            		// Only networks whose link is up contribute an id, built from the network's IP
            		// address and the port from getQuicArgoPort() as a string.
            		if(nwk.isLinkUp()) { 
            			IpAddress address = nwk.getIpAddress();
            			String hostId = ArgoMessageUtils.getHostID(address.toString(),
							String.valueOf(getDeviceLogic().getQuicArgoPort()));
            			argoHostIds.add(hostId);
            		}
            	}
            	// Example: with two linked networks, the status id must equal one of their two
            	// host ids or the message is dropped.
            	if(!argoHostIds.contains(statusId)) 
            		return;
            }
            
            ((IConmonModel)mFeatureModel).handleQuavetorMessage(quavetor);

            // The stats model, when present, sees every accepted message after the main model.
            IConmonStats stats = (IConmonStats)mFeatureModel.getStats();
            if (stats != null) {
            	stats.handleQuavetorMessage(quavetor);
            }

            // A type-96 message, the type component 0's query also waits for, refreshes device
            // status issues after the model holds the new data.
            if (quavetor.getType() == 96) {
        		getDeviceLogic().updateDeviceStatusIssues(false);
            }
        }

        // The type is read again from the raw body, so matching also works when
        // readQuavetorMessage returned null.
        int type = mConmonFactory.readQuavetorMessageType(conmonMessage.getBody());
        
        // Only the first update handler with this reply type is considered, and it is woken only
        // if it is awaiting a reply. The action handler search below runs regardless, so one
        // message can wake both a query and an action; for example, a type-32 message can reach
        // component 2 and a pending ClockingHandler.
        for (int c = 0; c < mUpdateHandlers.length; c++) {
        	QuavetorMessageHandler handler = (QuavetorMessageHandler)mUpdateHandlers[c];
        	if (handler.getResponseType() == type) {
        		mLog.log(Log.DEBUG, this, "Message is a reply for component " + COMPONENT_NAMES[c]);
        		
				if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_FURTHER_REPLY) {
		            mLog.log(Log.DEBUG, this, "Firing replyReceived for handler " + mUpdateHandlers[c]);
					handler.replyReceived();
				}
				else {
		            mLog.log(Log.DEBUG, this, "query handler " + handler + " not awaiting a reply (state=" + handler.getRequestState() + ")");
				}
				
				break;
        	}
        }
        
        // Action handlers are searched in creation order, and only the first with a matching type
        // is considered, even when it is not awaiting a reply.
        for (int c = 0; c < mActionHandlers.size(); c++) {
        	QuavetorMessageHandler handler = (QuavetorMessageHandler)mActionHandlers.get(c);
        	if (handler.getResponseType() == type) {
        		mLog.log(Log.DEBUG, this, "Message is a reply for action handler " + handler);
        		
				if (handler.getRequestState() == IRequestHandler.REQUEST_STATE_AWAITING_FURTHER_REPLY) {
		            mLog.log(Log.DEBUG, this, "Firing replyReceived for handler " + handler);
					handler.replyReceived();
				}
				else {
		            mLog.log(Log.DEBUG, this, "action handler " + handler + " not awaiting a reply (state=" + handler.getRequestState() + ")");
				}
				
				break;
        	}
        }
	}

	public void handleAvidMessage(int channelType, int channelDirection, IConmonMessage conmonMessage) {
		mLog.log(Log.DEBUG, this, "messageReceived(" + CHANNEL_TYPE_NAMES[channelType] + "," + CHANNEL_DIRECTION_NAMES[channelDirection] + "," + conmonMessage.getBodySize() + ")");
    	if(mConmonFactory == null) {
    		mLog.log(Log.DEBUG, this, "ignoring, no conmon advertisement received till yet");
    		return;
    	}

    	// Avid messages only update the model; they take no part in reply matching.
    	IAvidMessage avid = mConmonFactory.readAvidMessage(conmonMessage.getBody());
    	if (avid != null) {
            ((IConmonModel)mFeatureModel).handleAvidMessage(avid);
    	}
	}

	// Maps router change message types to router components; -1 for other messages.
	private int getRouterChangeComponent(IQuavetorMessage quavetor) {
		// Types 257 to 262 map in order to components 0 to 5; for example, 260 gives 3.
		switch (quavetor.getType()) {
		case 257:		return 0;

		case 258:		return 1;

		case 259:		return 2;

		case 260:		return 3;

		case 261: 		return 4;

		case 262: 		return 5;

		default: 		return -1;
		}
	}
	
	// Helpers
	
	private boolean progressRequest(RequestHandler handler, boolean canSend) {
		// Returns true when the handler still has work, whether or not anything was sent;
		// progressRequests ends its pass on that result.
		int requestState = handler.getRequestState();
		
		// Requests in these states are not progressed.
		switch (requestState) {
			case 3:
			case 4:
			case 6:
				return false;
			
			default:
				break;
		}
		
		// With canSend false nothing is sent, but a true return still makes the caller wait for
		// resources. State 0 gets a first send; states 2 and 5 get a retry.
		if (canSend) {				
			switch (requestState) {
				case 0:
					handler.trySend();
					break;
					
				case 2:
				case 5:
					handler.retrySend();
					break;
					
				default:
					break;
			}
		}
		
		return true;
	}

	private void progressRequests() {
        // Runs on the Swing event thread, so handler callbacks are serialised with state changes.
        // The state is read inside the runnable when it runs, not when it is scheduled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	if (mFeatureComms == null) {
            		return;
            	}
            	
            	int logicState = getLogicState();
            	// Allows one send at most, because canSend turns false after the first progressed
            	// handler.
            	boolean canSend = mFeatureComms.getAsyncComms().hasAvailableRequests();
            	boolean hasSent = false;
            	
            	// Action handlers go before update handlers. Trace: when requests are available,
            	// the first handler with work sends and sets hasSent; the next handler with work
            	// sets the 500 ms delay timer and ends the pass. When none are available, the
            	// first handler with work calls awaitResources and the pass ends, to be resumed by
            	// asyncRequestsAvailable.
            	for (int h = 0; h < mActionHandlers.size(); h++) {
            		RequestHandler handler = (RequestHandler)mActionHandlers.get(h);
        			if (progressRequest(handler, canSend)) {
                		if (hasSent) {
                			setDelayTimer(DELAY_TIMEOUT_MS);
                			return;
                		}
                		else if (!canSend) {
        					awaitResources(mFeatureComms.getAsyncComms());
        					return;
                		}
                		else {
                			hasSent = true;
                			canSend = false;
                		}
                	}
            	}
            	
                // The loop bound of 21 equals the number of update handlers.
                for (int c = 0; c < 21; c++) {
	            	// Do not progress outside the appropriate state.  Since callbacks are deferred to the EDT thread,
	            	// this helps to avoid progressing query handlers when no longer relevant.
	                if (c == 0) {
	                	if (logicState != STATE_VERSIONS) {
	                		continue;
	                	}
	                }
	                else if (c == 8) {
	                	if (logicState != STATE_MANF_VERSIONS) {
	                		continue;
	                	}
	                }
	                else if (logicState != STATE_READY) {
	                	continue;
	                }
                	
                	// Components skipped by the state checks above are never touched, even if they
                	// have pending work.
                	RequestHandler handler = mUpdateHandlers[c];
                	
            		if (progressRequest(handler, canSend)) {
                		if (hasSent) {
                			setDelayTimer(DELAY_TIMEOUT_MS);
                			return;
                		}
                		else if (!canSend) {
        					awaitResources(mFeatureComms.getAsyncComms());
        					return;
                		}
                		else {
                			hasSent = true;
                			canSend = false;
                		}
                	}
                }
            }
        });
	}
	
	// ILogic

	@Override
	protected void exitLogicState() {
		// Leaving a state unhooks and silently resets the handlers observed in it, so entering
		// that state again queries them afresh.
		switch (getLogicState()) {
		case STATE_NONE:
			break;
		case STATE_VERSIONS:
			mUpdateHandlers[0].removeObserver(this);
			mUpdateHandlers[0].resetNoNotify();
			break;
		case STATE_MANF_VERSIONS:
			mUpdateHandlers[8].removeObserver(this);
			mUpdateHandlers[8].resetNoNotify();
			break;
		case STATE_READY:
			// Any pending delay timer is cancelled so it cannot fire a pass in the next state.
			cancelDelayTimer();

			// Stop observing
			for (int c = 0; c < mUpdateHandlers.length; c++) {
				// Does not observe versions handler.
				if (c != 0 && c != 8) {
					mUpdateHandlers[c].removeObserver(this);
					mUpdateHandlers[c].resetNoNotify();
				}
			}
			break;
		case STATE_RESET:
			cancelDelayTimer();
			break;
		}
	}

	@Override
	protected void enterLogicState() {
		switch (getLogicState()) {
		case STATE_NONE:
			// Entering NONE drops every action handler. The observer is removed before reset, so
			// update() receives nothing from the reset.
			while (mActionHandlers.size() > 0) {
				RequestHandler handler = (RequestHandler)mActionHandlers.remove(0);
				handler.removeObserver(this);
				handler.reset();
			}
			break;
		case STATE_VERSIONS:
			// Start getting versions.
			mUpdateHandlers[0].addObserver(this);
			// Only handler 0 is observed and only it may progress in this state, so the pass sends
			// just the versions query.
			progressRequests();
			break;
		case STATE_MANF_VERSIONS:
			// Start getting manufacturer versions.
			mUpdateHandlers[8].addObserver(this);
			progressRequests();
			break;
		case STATE_READY:
			// Inferred device info is updated first, from the versions already in the model.
			getDeviceLogic().updateInferredInfo();
			
			IConmonModel.IVersions versions = ((IConmonModel)mFeatureModel).getVersions();
			for (int c = 0; c < mUpdateHandlers.length; c++) {
				// Versions and manufacturer versions are observed in their own states.
				if (c != 0 && c != 8) {
					mUpdateHandlers[c].addObserver(this);
				}
			}
			
			// Components the device does not support are marked complete without querying.
			if (!DeviceUtils.supportsInterfaceStatus(mFeatureModel.getDevice())) {
				mUpdateHandlers[1].completeNoNotify();
			}
			if (!versions.canSetSampleRate()) {
				mUpdateHandlers[3].completeNoNotify();
			}
			if (!versions.canSetSampleRatePullups()) {
				mUpdateHandlers[7].completeNoNotify();
			}
			if (!DeviceUtils.hasEdkBoard(mFeatureModel.getDevice())) {
				mUpdateHandlers[5].completeNoNotify();
			}
			if (!mApplication.getConfig().isQueryLeds() ||
					!versions.hasLeds()) {
				mUpdateHandlers[6].completeNoNotify();
			}
			if (!versions.hasSwitchVlan()) {
				mUpdateHandlers[9].completeNoNotify();
			}
			if (!DeviceUtils.hasHaRemote(mFeatureModel.getDevice())) {
				mUpdateHandlers[10].completeNoNotify();
			}
			if (!versions.canSetEncoding()) {
				mUpdateHandlers[11].completeNoNotify();
			}
			if (!versions.canClearConfig()) {
				mUpdateHandlers[12].completeNoNotify();
			}
			if (!versions.isAES67Capable()) {
				mUpdateHandlers[14].completeNoNotify();
			}
			if (!versions.hasMillauLock() && !versions.isDomainSupported()) {
				mUpdateHandlers[18].completeNoNotify();
			}
			if (!versions.isCodecCapable()) {
				mUpdateHandlers[19].completeNoNotify();
			}
			if (!DeviceUtils.isAvidConmonApplicationSupported(mFeatureModel.getDevice())) {
				mUpdateHandlers[15].completeNoNotify();
				mUpdateHandlers[16].completeNoNotify();
				mUpdateHandlers[17].completeNoNotify();
			}
			if (!versions.hasArgoBootstrap()) {
				mUpdateHandlers[20].completeNoNotify();
			}
			
			// Components 4 and 13 are always marked complete here, so entering READY never queries
			// them; refreshComponent can.
			mUpdateHandlers[4].completeNoNotify();
			mUpdateHandlers[13].completeNoNotify();
			
			progressRequests();
			break;

		case STATE_RESET:
			// When this fires, onDelayTimerFired restarts from NONE.
			setDelayTimer(RESET_TIMEOUT_MS);
			break;
		}
	}

	@Override
	public void asyncRequestsAvailable(IAsyncComms comms) {
		super.asyncRequestsAvailable(comms);

		// RESET is left out because it waits for its timer, not for free request slots.
		switch (getLogicState()) {
		case STATE_NONE:
			break;
		case STATE_MANF_VERSIONS:
		case STATE_VERSIONS:
		case STATE_READY:
			progressRequests();
			break;
		}
	}

	@Override
	public void onDelayTimerFired() {
		// In VERSIONS, MANF_VERSIONS and READY it resumes a pass held back by DELAY_TIMEOUT_MS;
		// in RESET it restarts version queries.
		int logicState = getLogicState();
		
		if (logicState == STATE_VERSIONS || logicState == STATE_MANF_VERSIONS || logicState == STATE_READY) {
			progressRequests();
		}
		else if (logicState == STATE_RESET) {
			// Reset and refresh
			toLogicState(STATE_NONE);
			toLogicState(STATE_VERSIONS);
		}
		else {
			assert(false);
		}
	}

	// ILogic

	@Override
	public void refresh() {
		// Reset and refresh
		toLogicState(STATE_NONE);
		// Going through NONE drops all action handlers, and entering VERSIONS queries again from
		// the start. If the state is already NONE, the first call changes nothing.
		toLogicState(STATE_VERSIONS);
	}

	@Override
	public AbstractLogic[] getChildLogics() {
		return null;
	}

	@Override
	public RequestHandler[] getRequestHandlers() {
		// Only the 21 update handlers are exposed; action handlers are not.
		return mUpdateHandlers;
	}
	
	/**
	 * Indexed by component number 0 to 20; null after dispose.
	 */
	private RequestHandler[] mUpdateHandlers;
	/**
	 * Pending one-off requests in creation order, which is also the order progressRequests and
	 * reply matching visit them.
	 */
	private ArrayList<IRequestHandler> mActionHandlers;
	/**
	 * Set by setFeature from the comms and cleared when comms are removed; supplies the networks
	 * for component 20 and for Argo status filtering.
	 */
	private IConmonClient mConmonClient;
	/**
	 * Null until setFeature supplies comms; the Quavetor and Avid handlers return early while it
	 * is null.
	 */
	private IConmonFactory mConmonFactory;
}
