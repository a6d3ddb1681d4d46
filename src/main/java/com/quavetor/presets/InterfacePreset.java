package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * <p/>Java class for Interface complex type.
 * <p/>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Interface">
 *   &lt;sequence>
 *     &lt;element name="ipv4_address" type="{urn:quavetor:preset}InterfaceIpv4Address"/>
 *   &lt;/sequence>
 *   &lt;attribute name="network" type="{urn:quavetor:preset}NetworkIndex" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class InterfacePreset {
	private static final String ATTRIBUTE_NETWORK_INDEX = "network";
	private static final String CHILD_IP_V4_ADDRESS = "ipv4_address";
	
    protected InterfaceIpv4AddressPreset ipv4Address;
    protected Integer network;

    public InterfacePreset() {
    	// empty
    }
    
    /**
     * Deep-copies the ipv4 address through its copy constructor, which needs that address to have
     * a non-null mode. network is an Integer and is shared as is.
     */
    public InterfacePreset(InterfacePreset other) {
    	this.ipv4Address = other.getIpv4Address() != null ? new InterfaceIpv4AddressPreset(other.getIpv4Address()) : null;
    	this.network = other.getNetwork();
    }
    
    /**
     * Gets the value of the ipv4Address property.
     * 
     * @return possible object is {@link InterfaceIpv4AddressPreset}
     */
    public InterfaceIpv4AddressPreset getIpv4Address() {
        return ipv4Address;
    }

    /**
     * Sets the value of the ipv4Address property.
     * 
     * @param value allowed object is {@link InterfaceIpv4AddressPreset}
     */
    public void setIpv4Address(InterfaceIpv4AddressPreset value) {
        this.ipv4Address = value;
    }

    public boolean isSetIpv4Address() {
        return (this.ipv4Address != null);
    }

    /**
     * Gets the value of the network property.
     * 
     * @return possible object is Integer
     */
    public Integer getNetwork() {
        return network;
    }

    /**
     * Sets the value of the network property.
     * 
     * @param value allowed object is Integer
     */
    public void setNetwork(Integer value) {
        this.network = value;
    }

    public boolean isSetNetwork() {
        return (this.network != null);
    }
    
    /**
     * ipv4_address is parsed recursively by InterfaceIpv4AddressPreset, so its errors propagate
     * from here. If it is absent, ipv4Address stays null.
     */
    public static InterfacePreset fromElement(Element elem) throws QuavetorException {
    	final InterfacePreset preset = new InterfacePreset();
    	
    	final HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();
		elementHandlers.put(CHILD_IP_V4_ADDRESS, (el) -> {
			preset.setIpv4Address(InterfaceIpv4AddressPreset.fromElement(el));
		});
		PresetUtils.processChildElements(elem, elementHandlers);
		
		// The network attribute is read as optional (false flag). Whatever getAttribute returns
		// for a missing attribute is passed straight to parseNetworkIndex.
		preset.setNetwork(PresetUtils.parseNetworkIndex(PresetUtils.getAttribute(elem, ATTRIBUTE_NETWORK_INDEX, false)));
		
    	return preset;
    }
    
    public static Element toElement(Document doc, String tagName, InterfacePreset preset) {
    	final Element elem = doc.createElement(tagName);
    	
    	// Guards the unboxing in Integer.toString, since a null network would throw
    	// NullPointerException.
    	if (preset.isSetNetwork()) {
			elem.setAttribute(ATTRIBUTE_NETWORK_INDEX, Integer.toString(preset.getNetwork()));
		}
		
    	if (preset.isSetIpv4Address()) {
			// The nested element is named ipv4_address here, whatever tag the nested preset was
			// read from.
			elem.appendChild(InterfaceIpv4AddressPreset.toElement(doc, CHILD_IP_V4_ADDRESS, preset.getIpv4Address()));
		}
    	
    	return elem;
    }
    
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InterfacePreset)) { return false; }
		final InterfacePreset other = (InterfacePreset)obj;
		
		if (!SafeEquals.safeEquals(getNetwork(), other.getNetwork())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getIpv4Address(), other.getIpv4Address())) {
			return false;
		}
		
		return true;
	}
	@Override
	public String toString() {
		return "ipv4Address=" + ipv4Address + "network=" + network;
	}
}
