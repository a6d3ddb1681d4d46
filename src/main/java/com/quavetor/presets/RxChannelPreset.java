package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.presets.PresetUtils.IElementProcessor;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static com.quavetor.presets.PresetUtils.*;

public class RxChannelPreset
{
	protected String name;
	protected String subscribedChannel;
	protected String subscribedDevice;
	protected Integer danteId;
	protected MediaTypePreset mediaType;

	private static final String ATTRIBUTE_DANTE_ID = "danteId";
	private static final String ATTRIBUTE_MEDIA_TYPE = "mediaType";
	private static final String CHILD_NAME = "name";
	private static final String CHILD_SUBSCRIBED_DEVICE = "subscribed_device";
	private static final String CHILD_SUBSCRIBED_CHANNEL = "subscribed_channel";
	
	public RxChannelPreset()
	{
	}

	/**
	 * Copies every field of other, which must not be null.
	 */
	public RxChannelPreset(RxChannelPreset other)
	{
		this.name = other.getName(); 			
		this.subscribedChannel = other.getSubscribedChannel();
		this.subscribedDevice = other.getSubscribedDevice();
		this.danteId = other.getDanteId();
		// The media type is rebuilt from its value string rather than sharing the reference, and a
		// null media type stays null. The other fields hold String and Integer values, which are
		// shared.
		this.mediaType = other.getMediaType() != null ?
				MediaTypePreset.fromValue(other.getMediaType().value()) : null;
	}

	
	
	/**
	 * Gets the value of the name property.
	 * 
	 * @return	possible object is {@link String }
	 * 
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value	allowed object is {@link String }
	 * 
	 */
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * Indicates if the name is set
	 * 
	 */
	public boolean isSetName()
	{
		return (this.name != null);
	}

	/**
	 * Gets the value of the subscribedChannel property.
	 * 
	 * @return	possible object is {@link String }
	 * 
	 */
	public String getSubscribedChannel()
	{
		return subscribedChannel;
	}

	/**
	 * Sets the value of the subscribedChannel property.
	 * 
	 * @param value	allowed object is {@link String }
	 * 
	 */
	public void setSubscribedChannel(String value)
	{
		this.subscribedChannel = value;
	}

	/**
	 * Indicates if the subscribedChannel is set
	 * 
	 */
	public boolean isSetSubscribedChannel()
	{
		return (this.subscribedChannel != null);
	}

	/**
	 * Gets the value of the subscribedDevice property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubscribedDevice()
	{
		return subscribedDevice;
	}

	/**
	 * Sets the value of the subscribedDevice property.
	 * 
	 * @param value	allowed object is {@link String }
	 * 
	 */
	public void setSubscribedDevice(String value)
	{
		this.subscribedDevice = value;
	}

	/**
	 * Indicates if the subscribedDevice is set
	 * 
	 */
	public boolean isSetSubscribedDevice()
	{
		return (this.subscribedDevice != null);
	}

	/**
	 * Gets the value of the danteId property.
	 * 
	 * @return  possible object is {@link Integer }
	 * 
	 */
	public Integer getDanteId()
	{
		return danteId;
	}

	/**
	 * Sets the value of the danteId property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */    
	public void setDanteId(Integer value)
	{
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
	 * Reads a preset from elem. A field whose child element or attribute is absent stays unset,
	 * except media type.
	 */
	public static RxChannelPreset fromElement(Element elem) throws QuavetorException
	{
		RxChannelPreset preset = new RxChannelPreset();

		HashMap<String, IElementProcessor> elementHandlers = new HashMap<String, IElementProcessor>();
		elementHandlers.put(CHILD_NAME, el -> { preset.setName(parseString31(getElementText(el))); });
		elementHandlers.put(CHILD_SUBSCRIBED_DEVICE, el -> { preset.setSubscribedDevice(parseSubscriptionDeviceName(getElementText(el))); });
		elementHandlers.put(CHILD_SUBSCRIBED_CHANNEL, el -> { preset.setSubscribedChannel(parseChannelName(getElementText(el))); });

		// Child elements are read before the attributes. Each handled child overwrites its field,
		// so when name, subscribed_device or subscribed_channel is repeated, later ones replace
		// earlier ones.
		processChildElements(elem, elementHandlers);

		preset.setDanteId(parseDanteId(getAttribute(elem, ATTRIBUTE_DANTE_ID, false)));
		String mediaTypeAttr = getAttribute(elem, ATTRIBUTE_MEDIA_TYPE, false);

		// A missing mediaType attribute falls back to AUDIO, so a parsed preset always has a media
		// type. A preset written without one therefore reads back as AUDIO and no longer equals
		// the original.
		preset.setMediaType(mediaTypeAttr != null ? MediaTypePreset.fromValue(mediaTypeAttr) : MediaTypePreset.AUDIO);

		return preset;
	}
	
	/**
	 * Builds an element named tagName. Any unset field is left out rather than written empty, and
	 * the children go in the order name, subscribed_channel, subscribed_device.
	 */
	public static Element toElement(Document doc, String tagName, RxChannelPreset preset)
	{
		Element elem = doc.createElement(tagName);

		if (preset.isSetDanteId())
			elem.setAttribute(ATTRIBUTE_DANTE_ID, Integer.toString(preset.getDanteId()));

		if (preset.isSetMediaType())
			elem.setAttribute(ATTRIBUTE_MEDIA_TYPE, preset.getMediaType().value());

		if (preset.isSetName())
		{
			Element child = createTextElement(doc, CHILD_NAME, preset.getName());
			elem.appendChild(child);
		}

		if (preset.isSetSubscribedChannel())
		{
			Element child = createTextElement(doc, CHILD_SUBSCRIBED_CHANNEL, preset.getSubscribedChannel());
			elem.appendChild(child);
		}

		if (preset.isSetSubscribedDevice())
		{
			Element child = createTextElement(doc, CHILD_SUBSCRIBED_DEVICE, preset.getSubscribedDevice());
			elem.appendChild(child);
		}

		return elem;
	}

	@Override 
	public boolean equals(Object obj)
	{
		// Uses instanceof, so an instance of a subclass can compare equal to this class.
		if (!(obj instanceof RxChannelPreset))
		{
			return false;
		}

		RxChannelPreset other = (RxChannelPreset) obj;

		// All five fields take part in the comparison, each through SafeEquals.
		if (!SafeEquals.safeEquals(this.getDanteId(), other.getDanteId()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getMediaType(), other.getMediaType()))
		{
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.getName(), other.getName()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getSubscribedDevice(), other.getSubscribedDevice()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getSubscribedChannel(), other.getSubscribedChannel()))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(danteId, mediaType, name, subscribedDevice, subscribedChannel);
	}

	@Override
	public String toString()
	{
		return ("name=" + name +
				"subscribedChannel=" + subscribedChannel +
				"subscribedDevice=" + subscribedDevice +
				"danteId=" + danteId+
				"mediaType=" + mediaType);
	}

}
