/*
 * Keeps a device's router model and its JSON tree in step. Each overridden setter or update first
 * lets the AbstractRouterModel superclass store the values. It then reads them back through the
 * superclass getters and writes them into the JsonObject owned by the JsonDevice given to the
 * constructor. JsonBackendUtil.updatePath and JsonUtil.setElementAtPath do the writing, at paths
 * taken from IJsonConstants, with lambdas that turn each value into JSON. Because the JSON writes
 * read from the superclass, the super call at the start of each override must come first.
 */
package com.quavetor.dante.backend;

import com.quavetor.dante.IJsonConstants;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.model.AbstractRouterMediaModel;
import com.quavetor.router.model.AbstractRouterModel;
import com.quavetor.router.model.IDisplayGroup;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.jni.DisplayGroupData;
import com.quavetor.router.model.jni.PropertyData;
import com.quavetor.util.Version;

import java.util.Iterator;
import java.util.List;

/**
 * An RouterModel that represents the data present in an JsonElement tree.
 * 
 */
public class JsonDeviceRouterModel extends AbstractRouterModel implements IRouterModel {

	/**
	 * Constructor that initializes the model.
	 * 
	 * @param device
	 *            The Json backed device.
	 */
	public JsonDeviceRouterModel(JsonDevice device) {
		super(device);
	}

	/**
	 * Hook that hands the superclass a JSON-backed media model for the given media type.
	 */
	@Override
	protected AbstractRouterMediaModel createMediaModel(int mediaType) {
		return new JsonDeviceRouterMediaModel(mediaType);
	}

	@Override
	public void setDefaultName(String defaultName) {
		super.setDefaultName(defaultName);
		// Only a non-null, non-empty name reaches the JsonDevice; null or "" still updates the
		// superclass but leaves the JSON name as it was.
		if (defaultName != null && defaultName.length() > 0) {
			getJsonDevice().setDefaultName(defaultName);
		}
	}
	
	/**
	 * The cast holds as long as getDevice() returns the JsonDevice given to the constructor; any
	 * other device type would throw ClassCastException.
	 */
	private com.quavetor.dante.backend.JsonDevice getJsonDevice() {
		return (JsonDevice) getDevice();
	}

	private JsonObject getJsonElement() {
		return getJsonDevice().getJsonElement();
	}

	@Override
	public void updateDisplayGroups(List<DisplayGroupData> elements) {
		super.updateDisplayGroups(elements);
		JsonObject root = getJsonElement();
		// A missing or non-array "displayGroups" entry is replaced by a new empty array, so the
		// code below can always treat it as an array.
		JsonElement displayGroupsElem = root.get("displayGroups");
		if (displayGroupsElem == null || !displayGroupsElem.isArray()) {
			displayGroupsElem = new JsonArray();
			root.put("displayGroups", displayGroupsElem);
		}
		JsonArray displayGroupArray = displayGroupsElem.asArray();
		// Called with the incoming element count as the size, and with a supplier that makes each
		// new entry an empty JsonObject ready to receive id and label.
		JsonBackendUtil.resizeJsonArray(displayGroupArray, elements.size(), () -> new JsonObject());
		List<? extends IDisplayGroup> displayGroups = getDisplayGroups();
		Iterator<? extends IDisplayGroup> it = displayGroups.iterator();
		// Each JSON element takes the next display group from the superclass list, in order, so
		// the array must not hold more entries than getDisplayGroups() returns; for example, two
		// groups fill elements 0 and 1 with their id and label.
		displayGroupArray.forEach(element -> {
			IDisplayGroup displayGroup = it.next();
			element.asObject().put("id", JsonUtil.toJson(displayGroup.getId()));
			element.asObject().put("label", JsonUtil.toJson(displayGroup.getLabel()));
		});
	}

	@Override
	public void updateProperties(List<PropertyData> elements) {
		super.updateProperties(elements);
		// Each call passes a superclass getter's value and a converter. Latencies, sync delays,
		// flow format, port and payload type are written as long JSON numbers; the
		// frames-per-packet and manual port range values below are written as int numbers.
		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_DEFAULT_RX_LATENCY, super.getDefaultRxLatency(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_NETWORK_RX_LATENCY, super.getNetworkRxLatency(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MAX_RX_LATENCY, super.getMaxRxLatency(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MIN_RX_LATENCY, super.getMinRxLatency(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MIN_TX_LATENCY, super.getMinTxLatency(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_AUDIO_SYNC_DELAY, super.getCurrentAudioSyncDelay(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MAX_AUDIO_SYNC_DELAY, super.getMaxAudioSyncDelay(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_RTP_FLOW_FORMAT, super.getRtpFlowFormat(), (s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_INTEROP_LATENCY, super.getInteropLatency(), (s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_UNICAST_PORT, super.getUnicastPort(), (s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_RTP_PAYLOAD_TYPE, super.getRtpPayloadType(),
			(s) -> JsonUtil.toJson(s.longValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_TX_FPP, super.getTxFpp(), (s) -> JsonUtil.toJson(s.intValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_RX_FPP_PREFERRED, super.getRxFppPreferred(), (s) -> JsonUtil.toJson(s.intValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_RX_FPP_MIN, super.getRxFppMin(), (s) -> JsonUtil.toJson(s.intValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MIN_MANUAL_UNICAST_RECEIVE_PORT, super.getMinManualUnicastReceivePort(),
			(s) -> JsonUtil.toJson(s.intValue()));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_MAX_MANUAL_UNICAST_RECEIVE_PORT, super.getMaxManualUnicastReceivePort(),
			(s) -> JsonUtil.toJson(s.intValue()));

		// The clock subdomain name goes in as a JSON string.
		JsonBackendUtil.updatePath(getJsonDevice().getJsonElement(), IJsonConstants.PATH_CLOCK_V1_SUBDOMAIN, super.getClockSubdomainName(), 
			(s) -> JsonUtil.toJson(s));

		// The AES67 multicast prefix is an integer that is turned into an IpAddress and written as
		// an int array by ipAddressToJsonIntArray.
		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_AES67_PREFIX_V4, super.getAES67McastPrefixV4(), (s) -> JsonBackendUtil.ipAddressToJsonIntArray(IpAddress.fromInteger(s)));
		
		// RTP flags are expanded by generateFlags against RTP_FLAG_NAMES rather than stored as a
		// plain number.
		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_RTP_FLAGS, super.getRtpFlags(), (s) -> JsonBackendUtil.generateFlags(s.intValue(), IRouterConstants.RTP_FLAG_NAMES));

		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_TX_FPP_MAX, super.getTxFppMax(), (s) -> JsonUtil.toJson(s.intValue()));
	}

	@Override
	public void setCapabilities(Version protocolVersion, boolean[] capabilityFlags, int[] capabilities, boolean[] statusFlags) {
		super.setCapabilities(protocolVersion, capabilityFlags, capabilities, statusFlags);

		// The version is stored as its toString() text.
		JsonBackendUtil.updatePath(getJsonElement(), IJsonConstants.PATH_ROUTER_VERSION, protocolVersion, (p) -> JsonUtil.toJson(p.toString()));

		// A null flags array counts as length 0 and yields flags 0. Bit f is set for each true
		// entry, so {true, false, true} gives 1 + 4 = 5, which generateFlags then maps against
		// CAPABILITY_FLAG_NAMES.
		int flagLen = capabilityFlags != null ? capabilityFlags.length : 0;
		long flags = 0;
		for (int f = 0; f < flagLen; f++) {
			if (capabilityFlags[f]) {
				flags += 1 << f;
			}
		}
		JsonUtil.setElementAtPath(getJsonElement(), IJsonConstants.PATH_ROUTER_CAPABILITIES_FLAGS, JsonBackendUtil.generateFlags(flags, IRouterConstants.CAPABILITY_FLAG_NAMES));

		// Status flags are packed the same way, reusing flagLen and flags, and are named with
		// STATUS_FLAG_NAMES.
		flagLen = statusFlags != null ? statusFlags.length : 0;
		flags = 0;
		for (int f = 0; f < flagLen; f++) {
			if (statusFlags[f]) {
				flags += 1 << f;
			}
		}
		JsonUtil.setElementAtPath(getJsonElement(), IJsonConstants.PATH_ROUTER_STATUS_FLAGS, JsonBackendUtil.generateFlags(flags, IRouterConstants.STATUS_FLAG_NAMES));

		// capabilities has no null check and must hold at least three entries: index 0 is the
		// interface count, and indexes 1 and 2 are the receive flow error flags and fields.
		JsonUtil.setElementAtPath(getJsonElement(), IJsonConstants.PATH_ROUTER_NUM_INTERFACES, JsonUtil.toJson(capabilities[0]));
		JsonUtil.setElementAtPath(getJsonElement(), IJsonConstants.PATH_ROUTER_RXFLOW_ERROR_FLAGS, JsonUtil.toJson(capabilities[1]));
		JsonUtil.setElementAtPath(getJsonElement(), IJsonConstants.PATH_ROUTER_RXFLOW_ERROR_FIELDS, JsonUtil.toJson(capabilities[2]));
	}
}
