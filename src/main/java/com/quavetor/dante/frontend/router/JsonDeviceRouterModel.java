/*
 * Adapts a JSON-backed device to the router model. It keeps one media model per media type, in a
 * map ordered by media priority, and merges their channels into combined read-only tx and rx
 * lists. Callers set change bits with the mark methods, then call updateComponents. That refreshes
 * every media model, rebuilds only the flagged lists, display groups and capability data, and
 * sends one observer event per flagged component before clearing the bits. Most scalar settings
 * are not cached: each getter reads the device's current JSON, so those values need no mark.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.dante.ComponentUpdateEvent;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.frontend.JsonDevice;
import com.quavetor.dante.frontend.JsonFrontendUtil;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.IChannelGroupScheme.IChannelGroup;
import com.quavetor.router.model.ChannelList;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IDisplayGroup;
import com.quavetor.router.model.IProperty;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JsonDeviceRouterModel implements IRouterModel {
	

	/**
	 * Every event built in fireChanges is sent to observers through this delegate.
	 */
	private DefaultObservable mObservableDelegate =  new DefaultObservable(this);
	
	private JsonDevice mJsonDevice;
	
	/**
	 * Pending change bits. The mark methods OR bits in, and updateComponents acts on them and then
	 * resets the value to zero.
	 */
	private int mComponentsChangedBitmask = 0;
	
	private ArrayList<ITxChannel> mTxChannelsList = new ArrayList<>();
	/**
	 * The wrapper is a view over mTxChannelsList, so a caller holding the result of getTxChannels
	 * sees the contents rebuilt by updateTxChannelsList without getting a new object.
	 */
	private ChannelList<ITxChannel> mReadOnlyTxChannelList = new ChannelList<>(Collections.unmodifiableList(mTxChannelsList));
	private ArrayList<IRxChannel> mRxChannelsList = new ArrayList<>();
	/**
	 * Same view arrangement as the tx list; updateRxChannelsList refills the backing list in
	 * place.
	 */
	private ChannelList<IRxChannel> mReadOnlyRxChannelList = new ChannelList<>(Collections.unmodifiableList(mRxChannelsList));
	/**
	 * When null, the count getters report zero groups and the index getters return null.
	 */
	private ArrayList<IChannelGroup> mRxChannelGroups;
	private ArrayList<IChannelGroup> mTxChannelGroups;
	

	/**
	 * Ordering keys by media priority makes values() and entrySet() iterate in priority order,
	 * which sets the order of the merged channel lists. Two types with equal priority compare as
	 * the same key, so the later put replaces the earlier model.
	 */
	private Map<Integer, JsonDeviceRouterMediaModel> mMediaModels = new TreeMap<>(new Comparator<Integer>() {

		@Override
		public int compare(Integer o1, Integer o2) {
			// For example, priorities 1 and 3 give -2, so the first type sorts ahead of the
			// second.
			return IDanteMediaConstants.getMediaPriority(o1) - IDanteMediaConstants.getMediaPriority(o2);
		}
	});

	private IChannelGroupScheme mScheme;
	private boolean mShowChannelGroups = false;

	private ArrayList<IDisplayGroup> mDisplayGroups = new ArrayList<IDisplayGroup>();
	private List<IDisplayGroup> mReadOnlyDisplayGroupsList = Collections.unmodifiableList(mDisplayGroups);
	private Version mProtocolVersion;
	/**
	 * Filled by updateCapabilities with three entries; getStatusFlag returns false while this is
	 * null.
	 */
	private boolean[] mStatusFlags;
	/**
	 * Filled by updateCapabilities with six entries; getCapabilityFlag returns false while this is
	 * null.
	 */
	private boolean[] mCapabilityFlags;
	
	/**
	 * Read from JSON in updateCapabilities; it defaults to 0 when the value is absent.
	 */
	private int mNumInterfaces;

	private int mAvailableRxFlowErrorFlags;

	private int mAvailableRxFlowErrorFields;

	/**
	 * Each flag is its own bit. If a component is marked several times before an update, it is
	 * still rebuilt and announced only once.
	 */
	private static final int FLAG_TX_CHANNELS_CHANGED = (1<<0);
	private static final int FLAG_RX_CHANNELS_CHANGED = (1<<1);
	private static final int FLAG_TX_FLOWS_CHANGED = (1<<2);
	private static final int FLAG_RX_FLOWS_CHANGED = (1<<3);
	private static final int FLAG_PROPS_CHANGED = (1<<4);
	private static final int FLAG_DISPLAY_GROUPS_CHANGED = (1<<5);
	private static final int FLAG_CAPABILITIES_CHANGED = (1<<6);

	public JsonDeviceRouterModel(final JsonDevice jsonDevice) {
		super();
		mJsonDevice = jsonDevice;
		
		// The media models must exist before the first updateComponents, because the merged
		// channel lists are built from them.
		for(Integer mediaType : IDanteMediaConstants.ALL_MEDIA_TYPES){
			mMediaModels.put(mediaType, new JsonDeviceRouterMediaModel(this, mediaType, mJsonDevice));
		}
		
		// Marking every component makes the first update build all state and fire every event. The
		// delegate was just created, so no observer receives these first events.
		markTxChannelsChanged();
		markRxChannelsChanged();
		markTxFlowsChanged();
		markRxFlowsChanged();
		markPropsChanged();
		markDisplayGroupsChanged();
		markCapabilitiesChanged();
		updateComponents();
	}

	@Override
	public IDevice getDevice() {
		return mJsonDevice;
	}

	@Override
	public int getFeature() {
		return 0;
	}

	@Override
	public IFeatureStats getStats() {
		return null;
	}

	@Override
	public boolean addObserver(IObserver o) {
		return mObservableDelegate.addObserver(o);
	}

	@Override
	public boolean hasObserver(IObserver o) {
		return mObservableDelegate.hasObserver(o);
	}
	
	@Override
	public boolean removeObserver(IObserver o) {
		return mObservableDelegate.removeObserver(o);
	}
	
	@Override
	public String getDefaultName() {
		return mJsonDevice.getDefaultName();
	}

	@Override
	public boolean hasStat(int stat) {
		return false;
	}
	

	@Override
	public boolean canSubscribeSelf() {

		// Only the first rx channel is consulted; an empty list gives false.
		if (mReadOnlyRxChannelList.size() > 0) {
			// Check the first channel to see if it can subscribe to self
			IRxChannel ch = mReadOnlyRxChannelList.get(0);
			return ch != null && ch.canSubscribeSelf();
		}

		return false;
	}

	@Override
	public IpSocketAddress[] getAddresses() {
		return mJsonDevice.getAddresses();
	}

	@Override
	public Version getProtocolVersion() {
		return mProtocolVersion;
	}

	@Override
	public boolean getStatusFlag(int index) {
		// Once the flags are set, index must be 0 to 2; other values throw
		// ArrayIndexOutOfBoundsException.
		return mStatusFlags != null ? mStatusFlags[index] : false;
	}

	@Override
	public boolean getCapabilityFlag(int index) {
		// Once the flags are set, index must be 0 to 5; other values throw
		// ArrayIndexOutOfBoundsException.
		return mCapabilityFlags!=null  ? mCapabilityFlags[index] : false;
	}

	@Override
	public int numRxChannels() {
		return mReadOnlyRxChannelList.size();
	}

	@Override
	public int numTxChannels() {
		return mReadOnlyTxChannelList.size();
	}

	@Override
	public IChannelList<ITxChannel> getTxChannels() {
		return mReadOnlyTxChannelList;
	}

	@Override
	public IChannelList<IRxChannel> getRxChannels() {
		return mReadOnlyRxChannelList;
	}

	@Override
	public int getNumTxChannelGroups() {
		return mTxChannelGroups != null ? mTxChannelGroups.size() : 0;
	}

	@Override
	public int getNumRxChannelGroups() {
		return mRxChannelGroups != null ? mRxChannelGroups.size() : 0;
	}

	@Override
	public boolean isChannelGroupsEnabled() {
		return mShowChannelGroups;
	}

	@Override
	public void setChannelGroupsEnabled(boolean enable) {
		mShowChannelGroups = enable;
		if (mShowChannelGroups) {
			createTxChannelGroups();
			createRxChannelGroups();
		} else {
			clearTxChannelGroups();
			clearRxChannelGroups();
		}
	}
	
	@Override
	public IChannelGroup getTxChannelGroupAtIndex(int index) {
		// List.get throws IndexOutOfBoundsException when index is outside the current group count.
		return mTxChannelGroups != null ? mTxChannelGroups.get(index) : null;
	}
	
	@Override
	public IChannelGroup getRxChannelGroupAtIndex(int index) {
		return mRxChannelGroups != null ? mRxChannelGroups.get(index) : null;
	}

	@Override
	public Long getDefaultRxLatency() {
		// This and the following scalar getters look up their path in the device's JSON at the
		// time of the call.
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_DEFAULT_RX_LATENCY));
	}

	@Override
	public Long getNetworkRxLatency() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_NETWORK_RX_LATENCY));
	}

	@Override
	public Long getMaxRxLatency() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MAX_RX_LATENCY));
	}

	@Override
	public Long getMinRxLatency() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MIN_RX_LATENCY));
	}

	@Override
	public Long getMinTxLatency() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MIN_TX_LATENCY));
	}

	@Override
	public Long getCurrentAudioSyncDelay() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_AUDIO_SYNC_DELAY));
	}

	@Override
	public Long getMaxAudioSyncDelay() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MAX_AUDIO_SYNC_DELAY));
	}

	@Override
	public Long getRtpFlowFormat() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RTP_FLOW_FORMAT));
	}

	@Override
	public Long getInteropLatency() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_INTEROP_LATENCY));
	}

	@Override
	public Long getUnicastPort() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_UNICAST_PORT));
	}

	@Override
	public Long getRtpPayloadType() {
		return JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RTP_PAYLOAD_TYPE));
	}

	@Override
	public Integer getTxFpp() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_TX_FPP));
	}

	@Override
	public Integer getTxFppMax() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_TX_FPP_MAX));
	}

	@Override
	public Integer getRxFppPreferred() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RX_FPP_PREFERRED));
	}

	@Override
	public Integer getRxFppMin() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RX_FPP_MIN));
	}

	@Override
	public Integer getMinManualUnicastReceivePort() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MIN_MANUAL_UNICAST_RECEIVE_PORT));
	}

	@Override
	public Integer getMaxManualUnicastReceivePort() {
		return JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_MAX_MANUAL_UNICAST_RECEIVE_PORT));
	}


	@Override
	public String getClockSubdomainName() {
		return JsonUtil.asString(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_CLOCK_V1_SUBDOMAIN));
	}

	@Override
	public Long getAES67McastPrefixV4() {
		// The prefix is stored as an integer array; it is turned into an IpAddress and then into
		// its integer form.
		IpAddress aes67PrefixV4 = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_AES67_PREFIX_V4)));
		return IpAddress.toInteger(aes67PrefixV4);
	}
	
	
	@Override
	public boolean isRtpSupported() {
		// Bit 0 means supported, and an absent value counts as 0. For example, 3 gives supported
		// and enabled, while 2 gives enabled but not supported.
		Integer rtp_flags = JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RTP_FLAGS_VALUE), 0);
		return (rtp_flags & 0x1) > 0;
	}

	@Override
	public boolean isRtpEnabled() {
		Integer rtp_flags = JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_RTP_FLAGS_VALUE), 0);
		// Bit 1 of the same flags value means enabled.
		return (rtp_flags & 0x2) > 0;
	}

	@Override
	public List<? extends IDisplayGroup> getDisplayGroups() {
		return mReadOnlyDisplayGroupsList;
	}

	@Override
	public IRouterMediaModel getMediaModel(int mediaType) {
		return mMediaModels.get(mediaType);
	}

	@Override
	public Collection<IRouterMediaModel> getMediaModels() {
		// Read-only view over the map values, iterated in media-priority order.
		return Collections.unmodifiableCollection(mMediaModels.values());
	}

	/**
	 * Each mark method only records a bit. Nothing is rebuilt or announced until updateComponents
	 * runs.
	 */
	public void markTxChannelsChanged() {
		mComponentsChangedBitmask |= FLAG_TX_CHANNELS_CHANGED;
	}
	
	public void markRxChannelsChanged() {
		mComponentsChangedBitmask |= FLAG_RX_CHANNELS_CHANGED;
	}

	public void markTxFlowsChanged() {
		mComponentsChangedBitmask |= FLAG_TX_FLOWS_CHANGED;
	}
	
	public void markRxFlowsChanged() {
		mComponentsChangedBitmask |= FLAG_RX_FLOWS_CHANGED;
	}
	
	public void markPropsChanged() {
		mComponentsChangedBitmask |= FLAG_PROPS_CHANGED;
	}

	public void markDisplayGroupsChanged() {
		mComponentsChangedBitmask |= FLAG_DISPLAY_GROUPS_CHANGED;
	}
	
	public void markCapabilitiesChanged() {
		mComponentsChangedBitmask |= FLAG_CAPABILITIES_CHANGED;
	}
	
	public void updateComponents() {

		// Media models are refreshed first, so their per-type channel lists are current before the
		// merged lists are rebuilt from them.
		for(JsonDeviceRouterMediaModel mediaModel :  mMediaModels.values()){
			mediaModel.updateComponents();
		}
		
		if ((mComponentsChangedBitmask & FLAG_TX_CHANNELS_CHANGED) != 0) {
			updateTxChannelsList();
		}

		if ((mComponentsChangedBitmask & FLAG_RX_CHANNELS_CHANGED) != 0) {
			updateRxChannelsList();
		}

		if ((mComponentsChangedBitmask & FLAG_DISPLAY_GROUPS_CHANGED) != 0) {
			updateDisplayGroups();
		}
		
		if ((mComponentsChangedBitmask & FLAG_CAPABILITIES_CHANGED) != 0) {
			updateCapabilities();
		}

		// All rebuilding is finished before any event fires, so observers see consistent lists.
		// Component numbers: 0 tx channels, 1 rx channels, 3 tx flows, 4 rx flows, 5 properties, 6
		// display groups.
		if ((mComponentsChangedBitmask & FLAG_TX_CHANNELS_CHANGED) != 0) {
			fireChanges("component", 0);
		}

		if ((mComponentsChangedBitmask & FLAG_RX_CHANNELS_CHANGED) != 0) {
			fireChanges("component", 1);
		}

	
		// Flow and property changes only raise events here; their data lives in the media models
		// or in JSON read on demand.
		if ((mComponentsChangedBitmask & FLAG_TX_FLOWS_CHANGED) != 0) {
			fireChanges("component", 3);
		}
		
		if ((mComponentsChangedBitmask & FLAG_RX_FLOWS_CHANGED) != 0) {
			fireChanges("component", 4);
		}
		
		if ((mComponentsChangedBitmask & FLAG_PROPS_CHANGED) != 0) {
			fireChanges("component", 5);
		}

		if ((mComponentsChangedBitmask & FLAG_DISPLAY_GROUPS_CHANGED) != 0) {
			fireChanges("component", 6);
		}
		
		if ((mComponentsChangedBitmask & FLAG_CAPABILITIES_CHANGED) != 0) {
			// Capability changes use their own event type with component -1.
			fireChanges("capabilities", -1);
		}
		// Clearing the bits after all events means the next call acts only on marks made since
		// then.
		mComponentsChangedBitmask = 0;
	}

	private void updateCapabilities() {
		// With no version string, the protocol version becomes null.
		long flags = 0;
		//update protocol version
		String versionString = JsonUtil.asString(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_VERSION), null);
		mProtocolVersion = versionString!=null? new Version(versionString) : null;
			
		//update capability flags
		flags =  (long)JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_CAPABILITIES_FLAGS_VALUE), (long)0);
		// Bit i of the value becomes entry i, and only the low six bits are kept. For example, 37
		// (binary 100101) sets entries 0, 2 and 5.
		mCapabilityFlags = new boolean[6];
		for(int i=0; i< mCapabilityFlags.length; i++){
			mCapabilityFlags[i] = (flags & (1<<i)) != 0;
		}

		//update status flags
		flags = (long)JsonUtil.asLong(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_STATUS_FLAGS_VALUE), (long)0);
		// Bits 0 to 2 of the status value become the three status entries.
		mStatusFlags = new boolean[3];
		for (int i = 0; i< mStatusFlags.length; i++){
			mStatusFlags[i] = (flags & (1<<i)) != 0;
		}

		//update number of interfaces
		mNumInterfaces = JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_NUM_INTERFACES), 0);

		// update rx flow error flags
		mAvailableRxFlowErrorFlags = JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_RXFLOW_ERROR_FLAGS), 0);

		// update rx flow error fields
		mAvailableRxFlowErrorFields = JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonDevice.getJsonElement(), IJsonConstants.PATH_ROUTER_RXFLOW_ERROR_FIELDS), 0);
	}

	private void updateDisplayGroups() {
		// The list is emptied first. If parsing throws partway, it keeps the groups added before
		// the failure, and the exception is printed rather than passed on.
		mDisplayGroups.clear();
		try {
			JsonElement display_groups_element = mJsonDevice.getJsonElement().get("displayGroups");
			if (display_groups_element != null) {
				JsonArray displayGroupsArray = display_groups_element.asArray();
				displayGroupsArray.forEach((JsonElement element) -> {
					// Each array element must be an object; otherwise asObject fails and the catch
					// below ends the rebuild.
					mDisplayGroups.add(new JsonDisplayGroup(this, element.asObject()));
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateTxChannelsList() {
		
		// The per-type counts are summed only to presize the list before it is cleared and
		// refilled.
		int numElements = 0;
		
		for(IRouterMediaModel mediaModel : mMediaModels.values()){
			numElements += mediaModel.numTxChannels();
		}
		
		mTxChannelsList.ensureCapacity(numElements);
		mTxChannelsList.clear();
		
		// Channels are appended one media type at a time in priority order, so each type's
		// channels stay contiguous in the merged list.
		for(Map.Entry<Integer, JsonDeviceRouterMediaModel> entry : mMediaModels.entrySet()){
			IRouterMediaModel mediaModel = entry.getValue();
			mTxChannelsList.addAll(mediaModel.getTxChannels());
		}
	}
	
	private void updateRxChannelsList() {
		
		int numElements = 0;
		
		for(IRouterMediaModel mediaModel : mMediaModels.values()){
			numElements += mediaModel.numRxChannels();
		}
		
		mRxChannelsList.ensureCapacity(numElements);
		mRxChannelsList.clear();
		
		for(Map.Entry<Integer, JsonDeviceRouterMediaModel> entry : mMediaModels.entrySet()){
			IRouterMediaModel mediaModel = entry.getValue();
			mRxChannelsList.addAll(mediaModel.getRxChannels());
		}
	}
	
	/**
	 * The event fires even when no group list exists, so observers are told about every disable.
	 */
	private void clearTxChannelGroups() {
		if (mTxChannelGroups != null) {
			mTxChannelGroups.clear();
		}
		fireChanges("txchannelgroup", -1);
	}

	private void clearRxChannelGroups() {
		if (mRxChannelGroups != null) {
			mRxChannelGroups.clear();
		}
		fireChanges("rxchannelgroup", -1);
	}
	
	private void createTxChannelGroups() {
		// An event fires only when a scheme is set and at least one tx channel exists; no group is
		// added to the list here.
		if (mScheme != null && numTxChannels() > 0) {
			fireChanges("txchannelgroup", -1);
		}
	}
	
	private void createRxChannelGroups() {
		// Same conditions as the tx case, checked against the rx channel count.
		if (mScheme != null && numRxChannels() > 0) {
			fireChanges("rxchannelgroup", -1);
		}
	}

	private void fireChanges(String type, int component) {
		// The event carries the type string and component number used by updateComponents and the
		// group methods.
		mObservableDelegate.notifyObservers(new ComponentUpdateEvent(type, component));
	}

	@Override
	public IFeatureComms getComms() {
		// Comms and reset are not supported by this model and always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int availableRxFlowErrorFlags() {
		return mAvailableRxFlowErrorFlags;
	}

	@Override
	public int availableRxFlowErrorFields() {
		return mAvailableRxFlowErrorFields;
	}

	@Override
	public int numInterfaces() {
		return mNumInterfaces;
	}

	@Override
	public List<? extends IProperty> getProperties() {
		// No properties are exposed; the empty list is immutable.
		return Collections.emptyList();
	}

}
