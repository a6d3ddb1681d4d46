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

public class TxChannelPreset {
	protected List<String> labels;
	protected Integer danteId;
	protected MediaTypePreset mediaType;

	private static final String CHILD_LABEL = "label";
	private static final String ATTRIBUTE_DANTE_ID = "danteId";
	private static final String ATTRIBUTE_MEDIA_TYPE = "mediaType";

	public TxChannelPreset()
	{
	}

	public TxChannelPreset(TxChannelPreset other)
	{
		// The labels go into a new list, so changes to either preset's list stay apart, while the
		// strings are shared. getLabels allocates other's list if it was null, so this list is
		// never null.
		this.labels = new ArrayList<String>(other.getLabels());
		this.danteId = other.getDanteId();
		this.mediaType = other.getMediaType() != null ?
				MediaTypePreset.fromValue(other.getMediaType().value()) : null;
	}

	
	/**
	 * Gets the value of the labels property.
	 * 
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside this object.
	 * This is why there is not a <CODE>set</CODE> method for the labels property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getLabels().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link String }
	 * 
	 * 
	 */
	public List<String> getLabels() {
		if (labels == null) {
			labels = new ArrayList<String>();
		}
		return this.labels;
	}

	
	/**
	 * Indicates if the labels is set
	 * 
	 */
	public boolean isSetLabels() {
		return ((labels != null)
				&&(!labels.isEmpty()));
	}

	
	/**
	 * Removes all the labels
	 * 
	 */
	public void unsetLabels() {
		labels = null;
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
		
	public static TxChannelPreset fromElement(Element elem) throws QuavetorException
	{
		TxChannelPreset preset = new TxChannelPreset();

		HashMap<String, IElementProcessor> elementHandlers = new HashMap<String, IElementProcessor>();
		// Each label child is appended in the order the handler sees it. Repeated labels are kept,
		// not merged.
		elementHandlers.put(CHILD_LABEL, el -> { preset.getLabels().add(parseChannelName(getElementText(el))); });

		processChildElements(elem, elementHandlers);

		preset.setDanteId(parseDanteId(getAttribute(elem, ATTRIBUTE_DANTE_ID, false)));
		String mediaTypeAttr = getAttribute(elem, ATTRIBUTE_MEDIA_TYPE, false);

		// A missing mediaType attribute defaults to AUDIO, so a preset written without one reads
		// back as AUDIO.
		preset.setMediaType(mediaTypeAttr != null ? MediaTypePreset.fromValue(mediaTypeAttr) : MediaTypePreset.AUDIO);

		return preset;
	}

	public static Element toElement(Document doc, String tagName, TxChannelPreset preset)
	{
		Element elem = doc.createElement(tagName);

		if (preset.isSetDanteId())
			elem.setAttribute(ATTRIBUTE_DANTE_ID, Integer.toString(preset.getDanteId()));

		if (preset.isSetMediaType())
			elem.setAttribute(ATTRIBUTE_MEDIA_TYPE, preset.getMediaType().value());

		
		// Labels follow the attributes in list order. An empty or unset list writes no label
		// children, which reads back as an empty list.
		List<String> txLabels = preset.getLabels();

		for (String txLabel : txLabels)
		{
			Element child = createTextElement(doc, CHILD_LABEL, txLabel);
			elem.appendChild(child);
		}
		return elem;
	}

	@Override 
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TxChannelPreset))
		{
			return false;
		}

		TxChannelPreset other = (TxChannelPreset) obj;

		if (!SafeEquals.safeEquals(this.getDanteId(), other.getDanteId()))
		{
			return false;
		}

		if (!SafeEquals.safeEquals(this.getMediaType(), other.getMediaType()))
		{
			return false;
		}
		
		// Label order matters. The getter makes a null list and an empty one compare alike, and it
		// allocates the list on both presets.
		if (!SafeEquals.safeEquals(this.getLabels(), other.getLabels()))
		{
			return false;
		}		
	
		return true;
	}

	@Override
	public String toString()
	{
		// Reads the field directly so the list is not allocated, which means an unset list prints
		// as null.
		return ("labels=" + labels +
				"danteID=" + danteId +
				"mediaType=" + (mediaType != null ? mediaType.value() : null));
	}
}
