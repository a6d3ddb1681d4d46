package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.presets.PresetUtils.IElementProcessor;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static com.quavetor.presets.PresetUtils.*;

public class RxFlowPreset {
	protected List<Slot> slots;
	protected Integer danteId;
	protected MediaTypePreset mediaType;
	protected Integer transportType;
	protected Integer encoding;
	protected Integer clockOffset;
	protected Long rtpSdpSessionId;
	protected String rtpSdpSourceAddress;
	protected List<Address> addresses;

	/**
	 * Holds the rx channels of one slot, in list order.
	 */
	public static class Slot {
		protected List<RxChannel> rxChannels;

		/**
		 * Gets the value of the rxChannels property.
		 * 
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside this object.
		 * This is why there is not a <CODE>set</CODE> method for the rxChannels property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getRxChannels().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link RxChannel }
		 * 
		 * 
		 */
		public List<RxChannel> getRxChannels() {
			if (rxChannels == null) {
				rxChannels = new ArrayList<RxChannel>();
			}
			return this.rxChannels;
		}

		/**
		 * Indicates if the rxChannels is set
		 * 
		 */
		public boolean isSetRxChannels() {
			// An allocated but empty list counts as unset, the same as null.
			return ((rxChannels != null)
					&&(!rxChannels.isEmpty()));
		}

		/**
		 * Removes all the rxChannels
		 * 
		 */
		public void unsetRxChannels() {
			rxChannels = null;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Slot))
			{
				return false;
			}
			Slot other = (Slot) obj;
			// Comparing through the getter treats a null list and an empty one alike and allocates
			// the list on both slots. Channel order matters.
			if (!SafeEquals.safeEquals(this.getRxChannels(), other.getRxChannels()))
			{
				return false;
			}
			return true;
		}
	}

	public static class RxChannel {
		public static final String ATTRIBUTE_CHANNEL_ID = "channelId";

		protected Integer channelId;

		/**
		 * Gets the value of the channelId property.
		 * 
		 * @return  possible object is {@link Integer }
		 * 
		 */
		public Integer getChannelId() {
			return channelId;
		}

		/**
		 * Sets the value of the channelId property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */    
		public void setChannelId(Integer value) {
			this.channelId = value;
		}

		/**
		 * Indicates if the channelId is set
		 * 
		 */
		public boolean isSetChannelId() {
			return (this.channelId != null);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof RxChannel))
			{
				return false;
			}
			RxChannel other = (RxChannel) obj;
			if (!SafeEquals.safeEquals(this.getChannelId(), other.getChannelId()))
			{
				return false;
			}

			return true;
		}
	}


	/**
	 * A host and a port, each optional and each written only when set.
	 */
	public static class Address {
		public static final String ATTRIBUTE_HOST = "host";
		public static final String ATTRIBUTE_PORT = "port";

		protected String host;
		protected Integer port;

		public String getHost() {
			return host;
		}

		/**
		 * Sets the value of the host property.
		 * 
		 * @param value allowed object is {@link String }
		 * 
		 */    
		public void setHost(String value) {
			this.host = value;
		}

		public boolean isSetHost() {
			return (this.host != null);
		}

		/**
		 * Gets the value of the port property.
		 * 
		 * @return  possible object is {@link Integer }
		 * 
		 */
		public Integer getPort() {
			return port;
		}

		/**
		 * Sets the value of the port property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */    
		public void setPort(Integer value) {
			this.port = value;
		}

		/**
		 * Indicates if the port is set
		 * 
		 */
		public boolean isSetPort() {
			return (this.port != null);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Address))
			{
				return false;
			}
			Address other = (Address) obj;
			if (!SafeEquals.safeEquals(this.getHost(), other.getHost()))
			{
				return false;
			}
			if (!SafeEquals.safeEquals(this.getPort(), other.getPort()))
			{
				return false;
			}

			return true;
		}
	}

	private static final String ATTRIBUTE_DANTE_ID = "danteId";
	private static final String ATTRIBUTE_MEDIA_TYPE = "mediaType";
	private static final String ATTRIBUTE_TRANSPORT_TYPE = "transportType";
	private static final String ATTRIBUTE_ENCODING = "encoding";
	private static final String ATTRIBUTE_CLOCK_OFFSET = "clockOffset";
	private static final String ATTRIBUTE_RTP_SDP_SESSION_ID = "rtpSdpSessionId";
	private static final String ATTRIBUTE_RTP_SDP_SOURCE_ADDRESS = "rtpSdpSourceAddress";

	private static final String CHILD_SLOT = "slot";
	private static final String CHILD_ADDRESS = "address";

	public RxFlowPreset()
	{
	}

	/**
	 * Builds new Slot, RxChannel and Address objects, so later changes to either preset's lists do
	 * not reach the other. Integer, Long and String values are shared, and other must not be null.
	 */
	public RxFlowPreset(RxFlowPreset other)
	{
	
		this.slots = new ArrayList<Slot>();
		
		// getSlots never returns null and allocates the list on other if it was unset. The copy's
		// slot list is therefore always allocated, even when empty.
		for (Slot srcSlot : other.getSlots())
		{
			Slot dstSlot = new Slot();
			
			// getRxChannels also never returns null, so this check always passes. As a side effect
			// it allocates the channel list on the source slot.
			if (srcSlot.getRxChannels() != null)
			{
				for (RxChannel srcChannel : srcSlot.getRxChannels())
				{
					RxChannel dstChannel = new RxChannel();
					dstChannel.setChannelId(srcChannel.getChannelId());
					dstSlot.getRxChannels().add(dstChannel);
				}
			}

			this.slots.add(dstSlot);
		}

		this.danteId = other.getDanteId();
		// The media type is rebuilt from its value string, and null stays null.
		this.mediaType = other.getMediaType()!= null ? 
				MediaTypePreset.fromValue(other.getMediaType().value()): null;
			
		this.transportType = other.getTransportType();
		this.encoding = other.getEncoding();
		this.clockOffset = other.getClockOffset();
		this.rtpSdpSessionId = other.getRtpSdpSessionId();
		this.rtpSdpSourceAddress = other.getRtpSdpSourceAddress();

		// getAddresses never returns null either, so this list is always allocated here and
		// other's list is created if it was unset.
		if (other.getAddresses() != null)
		{
			this.addresses = new ArrayList<Address>();

			for (Address srcAddr : other.getAddresses())
			{
				Address dstAddr = new Address();
				dstAddr.setHost(srcAddr.getHost());
				dstAddr.setPort(srcAddr.getPort());

				this.addresses.add(dstAddr);
			}
		}

	}

	/**
	 * Gets the value of the slots property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the slots property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSlots().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Slot }
	 * 
	 * 
	 */
	public List<Slot> getSlots() {
		if (slots == null) {
			slots = new ArrayList<Slot>();
		}
		return this.slots;
	}

	/**
	 * Indicates if the slots is set
	 * 
	 */
	public boolean isSetSlots() {
		return ((slots != null)
				&&(!slots.isEmpty()));
	}

	/**
	 * Removes all the slots
	 * 
	 */
	public void unsetSlots() {
		slots = null;
	}

	/**
	 * Gets the value of the danteId property.
	 * 
	 * @return  possible object is {@link Integer }
	 * 
	 */
	public Integer getDanteId() {
		return danteId;
	}

	/**
	 * Sets the value of the danteId property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */    
	public void setDanteId(Integer value) {
		this.danteId = value;
	}

	/**
	 * Indicates if the danteId is set
	 * 
	 */
	public boolean isSetDanteId() {
		return (this.danteId != null);
	}

	/**
	 * Gets the value of the mediaType property.
	 * 
	 * @return  possible object is {@link MediaTypePreset }
	 * 
	 */
	public MediaTypePreset getMediaType() {
		return mediaType;
	}

	/**
	 * Sets the value of the mediaType property.
	 * 
	 * @param value allowed object is {@link MediaTypePreset }
	 * 
	 */    
	public void setMediaType(MediaTypePreset value) {
		this.mediaType = value;
	}

	/**
	 * Indicates if the mediaType is set
	 * 
	 */
	public boolean isSetMediaType() {
		return (this.mediaType != null);
	}

	/**
	 * Gets the value of the transportType property.
	 * 
	 * @return  possible object is {@link Integer }
	 * 
	 */
	public Integer getTransportType() {
		return transportType;
	}

	/**
	 * Sets the value of the transportType property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */    
	public void setTransportType(Integer value) {
		this.transportType = value;
	}

	/**
	 * Indicates if the transportType is set
	 * 
	 */
	public boolean isSetTransportType() {
		return (this.transportType != null);
	}

	/**
	 * Gets the value of the encoding property.
	 * 
	 * @return  possible object is {@link Integer }
	 * 
	 */
	public Integer getEncoding() {
		return encoding;
	}

	/**
	 * Sets the value of the encoding property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */    
	public void setEncoding(Integer value) {
		this.encoding = value;
	}

	/**
	 * Indicates if the encoding is set
	 * 
	 */
	public boolean isSetEncoding() {
		return (this.encoding != null);
	}

	/**
	 * Gets the value of the clockOffset property.
	 * 
	 * @return  possible object is {@link Integer }
	 * 
	 */
	public Integer getClockOffset() {
		return clockOffset;
	}

	/**
	 * Sets the value of the clockOffset property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */    
	public void setClockOffset(Integer value) {
		this.clockOffset = value;
	}

	/**
	 * Indicates if the clockOffset is set
	 * 
	 */
	public boolean isSetClockOffset() {
		return (this.clockOffset != null);
	}

	/**
	 * Gets the value of the rtpSdpSessionId property.
	 * 
	 * @return  possible object is {@link Long }
	 * 
	 */
	public Long getRtpSdpSessionId() {
		return rtpSdpSessionId;
	}

	/**
	 * Sets the value of the rtpSdpSessionId property.
	 * 
	 * @param value allowed object is {@link Long }
	 * 
	 */    
	public void setRtpSdpSessionId(Long value) {
		this.rtpSdpSessionId = value;
	}

	/**
	 * Indicates if the rtpSdpSessionId is set
	 * 
	 */
	public boolean isSetRtpSdpSessionId() {
		return (this.rtpSdpSessionId != null);
	}

	/**
	 * Gets the value of the rtpSdpSourceAddress property.
	 * 
	 * @return  possible object is {@link String }
	 * 
	 */
	public String getRtpSdpSourceAddress() {
		return rtpSdpSourceAddress;
	}

	/**
	 * Sets the value of the rtpSdpSourceAddress property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */    
	public void setRtpSdpSourceAddress(String value) {
		this.rtpSdpSourceAddress = value;
	}

	/**
	 * Indicates if the rtpSdpSourceAddress is set
	 * 
	 */
	public boolean isSetRtpSdpSourceAddress() {
		return (this.rtpSdpSourceAddress != null);
	}

	/**
	 * Gets the value of the addresses property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the addresses property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAddresses().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Address }
	 * 
	 * 
	 */
	public List<Address> getAddresses() {
		if (addresses == null) {
			addresses = new ArrayList<Address>();
		}
		return this.addresses;
	}

	/**
	 * Indicates if the addresses is set
	 * 
	 */
	public boolean isSetAddresses() {
		return ((addresses != null)
				&&(!addresses.isEmpty()));
	}

	/**
	 * Removes all the addresses
	 * 
	 */
	public void unsetAddresses() {
		addresses = null;
	}

	/**
	 * Slots and addresses are collected from child elements, each appended in the order the
	 * handlers see them. The attributes are read afterwards.
	 */
	public static RxFlowPreset fromElement(Element elem) throws QuavetorException
	{
		RxFlowPreset preset = new RxFlowPreset();

		HashMap<String, IElementProcessor> elementHandlers = new HashMap<String, IElementProcessor>();
		// Each slot child gets its own handler map for its rxChannel children. A slot with no
		// rxChannel children is still added, empty, so slot positions are kept.
		elementHandlers.put(CHILD_SLOT, el -> {
			Slot slotPreset = new Slot();
			HashMap<String, IElementProcessor> slotElementHandlers = new HashMap<String, IElementProcessor>();
			slotElementHandlers.put("rxChannel", rxChannelEl -> {

				RxChannel rxChannelPreset = new RxChannel();
				// A channel id is parsed with the same rules as a dante id.
				rxChannelPreset.setChannelId(parseDanteId(getAttribute(rxChannelEl, "channelId", false)));
				slotPreset.getRxChannels().add(rxChannelPreset);
			});

			processChildElements(el, slotElementHandlers);
			preset.getSlots().add(slotPreset);
		});

		elementHandlers.put(CHILD_ADDRESS, el -> {
			Address address = new Address();

			address.setHost(getAttribute(el, Address.ATTRIBUTE_HOST, false));
			// The port goes through the unsigned short parser. The host is stored as given.
			address.setPort(parseUnsignedShort(getAttribute(el, Address.ATTRIBUTE_PORT, false)));

			preset.getAddresses().add(address);
		});
		
		processChildElements(elem, elementHandlers);

		preset.setDanteId(parseDanteId(getAttribute(elem, ATTRIBUTE_DANTE_ID, false)));
		String mediaTypeAttr = getAttribute(elem, ATTRIBUTE_MEDIA_TYPE, false);

		// A missing mediaType attribute defaults to AUDIO, so a parsed flow always has a media
		// type.
		preset.setMediaType(mediaTypeAttr != null ? MediaTypePreset.fromValue(mediaTypeAttr) : MediaTypePreset.AUDIO);

		// Each numeric attribute has its own parser. Transport type and encoding are unsigned
		// shorts, clock offset a non-negative integer, and the session id an unsigned long.
		String transportTypeAttr = getAttribute(elem, ATTRIBUTE_TRANSPORT_TYPE, false);
		preset.setTransportType(parseUnsignedShort(transportTypeAttr));
		
		String encodingAttr = getAttribute(elem, ATTRIBUTE_ENCODING, false);
		preset.setEncoding(parseUnsignedShort(encodingAttr));
		
		String clockOffsetAttr = getAttribute(elem, ATTRIBUTE_CLOCK_OFFSET, false);
		preset.setClockOffset(parseNonNegativeInteger(clockOffsetAttr));
		
		String rtpSdpSessionIdAttr = getAttribute(elem, ATTRIBUTE_RTP_SDP_SESSION_ID, false);
		preset.setRtpSdpSessionId(parseUnsignedLong(rtpSdpSessionIdAttr));
		
		String rtpSdpSourceAddressAttr = getAttribute(elem, ATTRIBUTE_RTP_SDP_SOURCE_ADDRESS, false);
		// The source address is stored as given, with no parsing.
		preset.setRtpSdpSourceAddress(rtpSdpSourceAddressAttr);
		return preset;
	}

	/**
	 * Attributes are set first, then slot children, then address children.
	 */
	public static Element toElement(Document doc, String tagName, RxFlowPreset preset)
	{
		Element elem = doc.createElement(tagName);

		if (preset.isSetDanteId())
			elem.setAttribute(ATTRIBUTE_DANTE_ID, Integer.toString(preset.getDanteId()));

		if (preset.isSetMediaType())
			elem.setAttribute(ATTRIBUTE_MEDIA_TYPE, preset.getMediaType().value());

		if (preset.isSetTransportType())
			elem.setAttribute(ATTRIBUTE_TRANSPORT_TYPE, Integer.toString(preset.getTransportType()));

		if (preset.isSetEncoding())
			elem.setAttribute(ATTRIBUTE_ENCODING, Integer.toString(preset.getEncoding()));
		
		if (preset.isSetClockOffset())
			elem.setAttribute(ATTRIBUTE_CLOCK_OFFSET, Integer.toString(preset.getClockOffset()));
		
		if (preset.isSetRtpSdpSessionId())
			elem.setAttribute(ATTRIBUTE_RTP_SDP_SESSION_ID, Long.toString(preset.getRtpSdpSessionId()));
	
		if (preset.isSetRtpSdpSourceAddress())
			elem.setAttribute(ATTRIBUTE_RTP_SDP_SOURCE_ADDRESS, preset.getRtpSdpSourceAddress());		
		
		// Slots are written even when none are set. A slot with no channels becomes an empty slot
		// element, which fromElement reads back as an empty slot in the same position.
		List<Slot> slots = preset.getSlots();

		for (Slot slot : slots)
		{
			Element slotElem = doc.createElement(CHILD_SLOT);
			List<RxChannel> rxChannels = slot.getRxChannels();
			for (RxChannel rxChannel : rxChannels)
			{
				Element rxChannelElem = doc.createElement("rxChannel");
				// Every rx channel must have a channel id here, since unboxing a null one throws
				// NullPointerException.
				rxChannelElem.setAttribute("channelId", Integer.toString(rxChannel.getChannelId()));
				slotElem.appendChild(rxChannelElem);
			}
			elem.appendChild(slotElem);
		}


		// An empty or unset address list writes no address elements.
		if (preset.isSetAddresses())
		{
			List<Address> addresses = preset.getAddresses();
			for (Address address : addresses)
			{
				Element addressElem = doc.createElement(CHILD_ADDRESS);
				
				if (address.isSetHost())
				{
					addressElem.setAttribute(Address.ATTRIBUTE_HOST, address.getHost());
				}
				if (address.isSetPort())
				{
					addressElem.setAttribute(Address.ATTRIBUTE_PORT, Integer.toString(address.getPort()));
				}
				
				elem.appendChild(addressElem);
			}
		}

		return elem;
	}

	@Override 
	public boolean equals(Object obj)
	{
		if (!(obj instanceof RxFlowPreset))
		{
			return false;
		}

		RxFlowPreset other = (RxFlowPreset) obj;

		if (!SafeEquals.safeEquals(this.getDanteId(), other.getDanteId()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getMediaType(), other.getMediaType()))
		{
			return false;
		}

		// Going through the getters, null and empty slot and address lists compare alike, and the
		// lists get allocated on both presets. List order matters.
		if (!SafeEquals.safeEquals(this.getSlots(), other.getSlots()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getTransportType(), other.getTransportType()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getEncoding(), other.getEncoding()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getClockOffset(), other.getClockOffset()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getRtpSdpSessionId(), other.getRtpSdpSessionId()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getRtpSdpSourceAddress(), other.getRtpSdpSourceAddress()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getAddresses(), other.getAddresses()))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// Gives a short summary only. Addresses, encoding, clock offset and the RTP SDP fields are
		// left out, and slots appear as a count. Fields are read directly, so no list is
		// allocated.
		StringBuilder sb = new StringBuilder();
		sb.append("RxFlowPreset{");

		sb.append("danteId=" + danteId);
		sb.append(", mediaType=" + (mediaType != null ? mediaType.value() : null));
		sb.append(", transportType=" + transportType);
		sb.append(", slots=" + (slots != null ? slots.size() : 0));

		sb.append("}");
		return sb.toString();
	}
}
