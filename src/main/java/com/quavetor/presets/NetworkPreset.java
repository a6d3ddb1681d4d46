package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p/>Java class for Network complex type.
 * <p/>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Network">
 *   &lt;sequence>
 *     &lt;element name="name" type="{urn:quavetor:preset}String255"/>
 *     &lt;element name="description" type="{urn:quavetor:preset}String255"/>
 *     &lt;element name="device" type="{urn:quavetor:preset}Device" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 *   &lt;attribute name="version" use="required" type="{urn:quavetor:version}Version3" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class NetworkPreset {
	private static final String ATTRIBUTE_VERSION = "version";
	private static final String CHILD_NAME = "name";
	private static final String CHILD_DESCRIPTION = "description";
	private static final String CHILD_DEVICE = "device";
	
    protected String name;
    protected String description;
    protected List<DevicePreset> devices;
    protected Version version;

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String}
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String}
     */
    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String}
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value allowed object is {@link String}
     */
    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Gets the value of the devices property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the devices property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDevices().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DevicePreset }
     * 
     */
    public List<DevicePreset> getDevices() {
        // Created lazily so this never returns null. Callers such as toElement and equals allocate
        // an empty list as a side effect.
        if (devices == null) {
            devices = new ArrayList<DevicePreset>();
        }
        return this.devices;
    }

    /**
     * An empty list counts as unset, the same as null.
     */
    public boolean isSetDevices() {
        return ((this.devices!= null)&&(!this.devices.isEmpty()));
    }

    public void unsetDevices() {
        this.devices = null;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link Version}
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value allowed object is {@link Version}
     */
    public void setVersion(Version value) {
        this.version = value;
    }

    public boolean isSetVersion() {
        return (this.version != null);
    }
    
    public static NetworkPreset fromElement(Element elem) throws QuavetorException {
    	final NetworkPreset preset = new NetworkPreset();
    	
		// Only the parse is inside the try. A failure from getAttribute itself propagates
		// unchanged.
		final String versionAttr = PresetUtils.getAttribute(elem, ATTRIBUTE_VERSION, true);
		try {
			final Version parsedVersion = PresetUtils.parseVersion3(versionAttr);
			preset.setVersion(parsedVersion);
		} catch (Exception ex) {
			throw new QuavetorException("Failed to parse: invalid preset 'version' attribute");
		}
		
		final HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();
		elementHandlers.put(CHILD_NAME, (el) -> {
			preset.setName(PresetUtils.getElementText(el));
		});
		elementHandlers.put(CHILD_DESCRIPTION, (el) -> {
			preset.setDescription(PresetUtils.getElementText(el));
		});
		// Each device element appends one entry, in document order. Duplicates are kept.
		elementHandlers.put(CHILD_DEVICE, (el) -> {
			final DevicePreset devicePreset = DevicePreset.fromElement(el);
			preset.getDevices().add(devicePreset);
		});
		PresetUtils.processChildElements(elem, elementHandlers);
    	
    	return preset;
    }
    
    public static Element toElement(Document doc, String tagName, NetworkPreset preset) {
    	final Element elem = doc.createElement(tagName);
    	
		if (preset.isSetVersion()) {
			elem.setAttribute(ATTRIBUTE_VERSION, PresetUtils.printVersion3(preset.getVersion()));
		}
		
		if (preset.isSetName()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_NAME, preset.getName()));
		}
		if (preset.isSetDescription()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DESCRIPTION, preset.getDescription()));
		}
		// With no devices, no device children are written and an empty list is left behind on the
		// preset.
		final List<DevicePreset> devices = preset.getDevices();
		for (DevicePreset device : devices) {
			elem.appendChild(DevicePreset.toElement(doc, CHILD_DEVICE, device));
		}
    	
    	return elem;
    }
    
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NetworkPreset)) { return false; }
		final NetworkPreset other = (NetworkPreset)obj;
		
		if (!SafeEquals.safeEquals(getVersion(), other.getVersion())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getName(), other.getName())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getDescription(), other.getDescription())) {
			return false;
		}
		// getDevices turns null into an empty list on both sides, so null and empty compare equal.
		// Otherwise the device lists are compared element by element, in order.
		if (!SafeEquals.safeEquals(getDevices(), other.getDevices())) {
			return false;
		}
		
		return true;
	}
}
