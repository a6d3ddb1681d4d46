/*
 * Presents one RTP flow's JSON object as an IRtpFlow by copying its fields into the setters
 * inherited from AbstractRtpFlow. The copy runs once at construction and again on every update
 * event from the object, after which observers are notified with a null argument, so readers get
 * values taken from the JSON as of the most recent event.
 */
package com.quavetor.dante.frontend;

import com.quavetor.aes67.AbstractRtpFlow;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

import java.util.List;

public class JsonRtpFlow extends AbstractRtpFlow implements IRtpFlow
{
	private final JsonObject mJsonElement;

	public JsonRtpFlow(JsonObject elem)
	{
		mJsonElement = elem;
		updateComponents();
		mJsonElement.addJsonUpdateListener(new JsonUpdateListener()
		{	
			@Override
			public void handleJsonEvent(JsonUpdateEvent event)
			{
				// Any change anywhere in the flow's JSON triggers a full re-read of every field,
				// not just the changed one.
				updateComponents();
				mObservableDelegate.notifyObservers(null);
			}
		});
	}
	
	private void updateComponents()
	{
		setFlowName(JsonUtil.asString(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_NAME)));
		
		// The session ID arrives as a string; "123" gives an identity of 123 paired with the
		// source address, which may be null, while a missing or non-numeric value leaves the flow
		// ID null.
		String sessionId = JsonUtil.asString(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_SESSION_ID));
		IpAddress srcAddress = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_SRC_ADDRESS)));
		Long sessionIdParsed = null;
		try
		{
			sessionIdParsed = Long.parseLong(sessionId);
		}
		catch(Exception e)
		{
			//Can't process if numeric not given
		}
		setFlowId(sessionIdParsed != null ? new RtpFlowIdentity(sessionIdParsed.longValue(), srcAddress) : null);

		setOriginUserName(JsonUtil.asString(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_ORIGIN_NAME)));
		setPtpV2ClockDomain(JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_PTP_V2_DOMAIN_NUMBER)));
		setFormat(availableFormatsFrom(JsonUtil.asObject(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_AVAILABLE_FORMATS))));
		setNumSlots(JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_NUM_SLOTS)));
		setClockOffset(JsonUtil.asInteger(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_CLOCK_OFFSET)));
		// A missing destination list yields null addresses, whereas an empty JSON array yields an
		// RtpDestinationAddresses with no entries; entries that don't convert are skipped by
		// populateArrayFrom.
		List<IpSocketAddress> addressList = JsonFrontendUtil.populateArrayFrom(mJsonElement, IJsonConstants.PATH_RTP_DESTINATION_ADDRESSES, e1-> JsonFrontendUtil.ipSockAddressFromJson(e1));
		RtpDestinationAddresses destAddress = null;
		if(addressList != null)
		{
			destAddress = new RtpDestinationAddresses(addressList.toArray(new IpSocketAddress[0]));
		}
		setDestAddresses(destAddress);
		setSourceIsDante(JsonUtil.asBoolean(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_DANTE_SOURCE)));
		setMediaTitle(JsonUtil.asString(JsonUtil.getElementAtPath(mJsonElement, IJsonConstants.PATH_RTP_MEDIA_TITLE)));
	}
	


	protected IAvailableFormats availableFormatsFrom(JsonElement jsonElement)
	{
		// The instanceof test is false for null too, so an absent formats object gives null
		// formats.
		if(!(jsonElement instanceof JsonObject))
		{
			return null;
		}
		
		JsonObject jsonObject = jsonElement.asObject();
		
		// A missing sample rate becomes 0 and a missing encodings array becomes an empty int
		// array; each encoding entry is read as a number.
		int sampleRate = JsonUtil.asInteger(jsonObject.get("sampleRate"), Integer.valueOf(0));
		JsonArray supportedEncodingsJson = JsonUtil.asArray(jsonObject.get("supportedEncodings"));
		int[] supportEncodingsIntArray = new int[supportedEncodingsJson != null ? supportedEncodingsJson.size() : 0];
		for(int i = 0; i < supportEncodingsIntArray.length; i ++)
		{
			supportEncodingsIntArray[i] = supportedEncodingsJson.get(i).asNumber().asInteger();
		}
		return new AudioFormats(sampleRate, supportEncodingsIntArray);
	}
}
