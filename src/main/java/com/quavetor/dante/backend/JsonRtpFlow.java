/*
 * Mirrors an RTP flow into a JsonObject. Every overridden setter lets the AbstractRtpFlow
 * superclass store the value first. It then writes the value read back from the matching getter to
 * a path from IJsonConstants, through JsonBackendUtil.updatePath or updateArrayPath. The
 * JsonObject is the one given to the constructor and is the same object getJsonElement returns, so
 * anyone holding it sees later setter calls edit it in place.
 */
package com.quavetor.dante.backend;

import com.quavetor.aes67.AbstractRtpFlow;
import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpSocketAddress;

import java.util.List;

/**
 * An IRtpFlow implementation that is backed by an IJsonElement tree. This
 * modifies the tree such that the JSON gets updated accordingly.
 * 
 */
public class JsonRtpFlow extends AbstractRtpFlow implements IRtpFlow {
	/**
	 * The flow's JSON object; every setter writes into it and it is never replaced.
	 */
	private JsonObject mJsonElement;

	/**
	 * Constructor that takes the JsonElement.
	 * 
	 * @param jsonElement
	 *            The JsonElement to store.
	 */
	public JsonRtpFlow(JsonObject jsonElement) {
		mJsonElement = jsonElement;
	}

	/**
	 * Retrieves the json element.
	 * 
	 * @return The json element for this object.
	 */
	public JsonElement getJsonElement() {
		return mJsonElement;
	}

	@Override
	public void setFlowName(String flowName) {
		super.setFlowName(flowName);
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_NAME, flowName, (s) -> JsonUtil.toJson(s));
	}

	@Override
	public void setOriginUserName(String originUserName) {
		super.setOriginUserName(originUserName);
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_ORIGIN_NAME, originUserName, (s) -> JsonUtil.toJson(s));
	}

	@Override
	public void setFlowId(RtpFlowIdentity flowId) {
		super.setFlowId(flowId);
		// Only the session id and the source address of the identity are written. The session id
		// is read back after the superclass stores flowId and is stored as decimal text, so 42
		// becomes "42"; the source address is stored as an int array.
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_SESSION_ID, Long.toString(getSessionId()), (s) -> JsonUtil.toJson(s));
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_SRC_ADDRESS, getSrcIpAddress(), (a) -> JsonBackendUtil.ipAddressToJsonIntArray(a));
	}

	@Override
	public void setPtpV2ClockDomain(int ptpV2ClockDomain) {
		super.setPtpV2ClockDomain(ptpV2ClockDomain);
		// The domain read back from the superclass is written as an int JSON number.
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_PTP_V2_DOMAIN_NUMBER, getPtpV2ClockDomain(),
			(v) -> JsonUtil.toJson(v.intValue()));
	}

	@Override
	public void setFormat(IAvailableFormats format) {
		super.setFormat(format);
		// The value written is getAvailableFormats() after the superclass has stored format,
		// converted by availableFormatsToJson.
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_AVAILABLE_FORMATS, getAvailableFormats(), (f) -> availableFormatsToJson(f));
	}

	/**
	 * Builds an object with sampleRate and supportedEncodings, listing all PCM encodings first and
	 * then all non-PCM ones in one array; the cast means formats must be an AudioFormats.
	 */
	private JsonElement availableFormatsToJson(IAvailableFormats formats) {
		JsonObject result = new JsonObject();
		AudioFormats audioFormats = (AudioFormats) formats;
		result.put("sampleRate", JsonUtil.toJson(audioFormats.getRate()));
		JsonArray encodings = new JsonArray();
		int i;
		for (i = 0; i < audioFormats.numPcmEncodings(); i++) {
			encodings.add(JsonUtil.toJson(audioFormats.pcmEncodingAtIndex(i)));
		}
		for (i = 0; i < audioFormats.numNonPcmEncodings(); i++) {
			encodings.add(JsonUtil.toJson(audioFormats.nonPcmEncodingAtIndex(i)));
		}
		result.put("supportedEncodings", encodings);
		return result;
	}

	@Override
	public void setNumSlots(int numSlots) {
		super.setNumSlots(numSlots);
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_NUM_SLOTS, getNumSlots(), (s) -> JsonUtil.toJson(s.intValue()));
	}

	@Override
	public void setClockOffset(int clockOffset) {
		super.setClockOffset(clockOffset);
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_CLOCK_OFFSET, getClockOffset(), (s) -> JsonUtil.toJson(s.intValue()));
	}

	@Override
	public void setDestAddresses(IRtpDestinationAddresses addresses) {
		super.setDestAddresses(addresses);
		// A null addresses object passes a null list on to updateArrayPath; otherwise each socket
		// address is converted by ipSockAddressToJson.
		List<IpSocketAddress> list = addresses != null ? addresses.getAddresses() : null;

		JsonBackendUtil.updateArrayPath(mJsonElement, IJsonConstants.PATH_RTP_DESTINATION_ADDRESSES, list, (sa) -> JsonBackendUtil.ipSockAddressToJson(sa));
	}

	@Override
	public void setSourceIsDante(boolean isDante) {
		super.setSourceIsDante(isDante);
		// Stored as a JSON boolean taken from isSourceDante().
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_DANTE_SOURCE, isSourceDante(), (dante) -> JsonUtil.toJson(dante.booleanValue()));
	}

	@Override
	public void setMediaTitle(String mediaTitle) {
		super.setMediaTitle(mediaTitle);
		JsonBackendUtil.updatePath(mJsonElement, IJsonConstants.PATH_RTP_MEDIA_TITLE, getMediaTitle(), (v) -> JsonUtil.toJson(v));
	}
}
