package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p/>Java class for InstanceId complex type.
 * <p/>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InstanceId">
 *   &lt;sequence>
 *     &lt;element name="device_id" type="{urn:quavetor:preset}Id64"/>
 *     &lt;element name="process_id" type="{urn:quavetor:preset}UnsignedShort"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class InstanceIdPreset {
	private static final String CHILD_DEVICE_ID = "device_id";
	private static final String CHILD_PROCESS_ID = "process_id";
	
    protected Id64 deviceId;
    protected int processId;

    /**
     * Gets the value of the deviceId property.
     * 
     * @return possible object is {@link Id64}
     */
    public Id64 getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the value of the deviceId property.
     * 
     * @param value allowed object is {@link Id64}
     */
    public void setDeviceId(Id64 value) {
        this.deviceId = value;
    }

    public boolean isSetDeviceId() {
        return (this.deviceId != null);
    }

    /**
     * Gets the value of the processId property.
     * 
     */
    public int getProcessId() {
        return processId;
    }

    /**
     * Sets the value of the processId property.
     * 
     */
    public void setProcessId(int value) {
        this.processId = value;
    }

    /**
     * processId is a primitive int, so it always counts as set and toElement always writes
     * process_id, writing 0 if the element was absent when parsed.
     */
    public boolean isSetProcessId() {
        return true;
    }

	/**
	 * Children are matched by name through the handler map. A child that is absent leaves its
	 * field at the default: deviceId null, processId 0.
	 */
	public static InstanceIdPreset fromElement(Element elem) throws QuavetorException {
		final InstanceIdPreset preset = new InstanceIdPreset();
		
		final HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();
		elementHandlers.put(CHILD_DEVICE_ID, (el) -> {
			preset.setDeviceId(PresetUtils.parseId64(PresetUtils.getElementText(el)));
		});
		elementHandlers.put(CHILD_PROCESS_ID, (el) -> {
			preset.setProcessId(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el)));
		});
		PresetUtils.processChildElements(elem, elementHandlers);
		
		return preset;
	}
	
	public static Element toElement(Document doc, String tagName, InstanceIdPreset preset) {
		final Element elem = doc.createElement(tagName);
		
		if (preset.isSetDeviceId()) {
			// Only a non-null deviceId is written, so a preset without one serialises with
			// process_id alone.
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DEVICE_ID, PresetUtils.printId64(preset.getDeviceId())));
		}
		if (preset.isSetProcessId()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_PROCESS_ID, Integer.toString(preset.getProcessId())));
		}
		
		return elem;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InstanceIdPreset)) { return false; }
		final InstanceIdPreset other = (InstanceIdPreset)obj;
		
		if (!SafeEquals.safeEquals(getDeviceId(), other.getDeviceId())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getProcessId(), other.getProcessId())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return "deviceID="+deviceId + "processID="+processId;
	}
}
