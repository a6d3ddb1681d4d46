package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.net.IpAddress;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * <p/>Java class for InterfaceIpv4Address complex type.
 * <p/>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InterfaceIpv4Address">
 *   &lt;sequence>
 *     &lt;element name="address" type="{urn:quavetor:preset}IpAddress"/>
 *     &lt;element name="netmask" type="{urn:quavetor:preset}IpAddress"/>
 *     &lt;element name="dnsserver" type="{urn:quavetor:preset}IpAddress"/>
 *     &lt;element name="gateway" type="{urn:quavetor:preset}IpAddress"/>
 *   &lt;/sequence>
 *   &lt;attribute name="mode" use="required" type="{urn:quavetor:preset}AddressMode" />
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class InterfaceIpv4AddressPreset {
	private static final String CHILD_ADDRESS = "address";
	private static final String CHILD_NETMASK = "netmask";
	private static final String CHILD_DNS_SERVER = "dnsserver";
	private static final String CHILD_DEFAULT_GATEWAY = "gateway";
	private static final String ATTRIBUTE_MODE = "mode";
	
    protected IpAddress address;
    protected IpAddress netmask;
    protected IpAddress dnsserver;
    protected IpAddress gateway;
    protected AddressModePreset mode;

    public InterfaceIpv4AddressPreset() {
		// empty
	}

	/**
	 * Copy constructor. The IpAddress references are shared with the source, not copied. mode is
	 * looked up again from its string value, so the source must have a non-null mode or this
	 * throws NullPointerException.
	 */
	public InterfaceIpv4AddressPreset(InterfaceIpv4AddressPreset other) {
		this.address = other.getAddress();
		this.netmask = other.getNetmask();
		this.dnsserver = other.getDnsserver();
		this.gateway = other.getGateway();
		this.mode = AddressModePreset.fromValue(other.getMode().value());
	}

	/**
     * Gets the value of the address property.
     * 
     * @return possible object is {@link IpAddress}
     */
    public IpAddress getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value allowed object is {@link IpAddress}
     */
    public void setAddress(IpAddress value) {
        this.address = value;
    }

    public boolean isSetAddress() {
        return (this.address != null);
    }

    /**
     * Gets the value of the netmask property.
     * 
     * @return possible object is {@link IpAddress}
     */
    public IpAddress getNetmask() {
        return netmask;
    }

    /**
     * Sets the value of the netmask property.
     * 
     * @param value allowed object is {@link IpAddress}
     */
    public void setNetmask(IpAddress value) {
        this.netmask = value;
    }

    public boolean isSetNetmask() {
        return (this.netmask != null);
    }

    /**
     * Gets the value of the dnsserver property.
     * 
     * @return possible object is {@link IpAddress}
     */
    public IpAddress getDnsserver() {
        return dnsserver;
    }

    /**
     * Sets the value of the dnsserver property.
     * 
     * @param value allowed object is {@link IpAddress}
     */
    public void setDnsserver(IpAddress value) {
        this.dnsserver = value;
    }

    public boolean isSetDnsserver() {
        return (this.dnsserver != null);
    }

    /**
     * Gets the value of the gateway property.
     * 
     * @return possible object is {@link IpAddress}
     */
    public IpAddress getGateway() {
        return gateway;
    }

    /**
     * Sets the value of the gateway property.
     * 
     * @param value allowed object is {@link IpAddress}
     */
    public void setGateway(IpAddress value) {
        this.gateway = value;
    }

    public boolean isSetGateway() {
        return (this.gateway != null);
    }

    /**
     * Gets the value of the mode property.
     * 
     * @return possible object is {@link AddressModePreset}
     */
    public AddressModePreset getMode() {
        return mode;
    }

    /**
     * Sets the value of the mode property.
     * 
     * @param value allowed object is {@link AddressModePreset}
     */
    public void setMode(AddressModePreset value) {
        this.mode = value;
    }

    public boolean isSetMode() {
        return (this.mode != null);
    }
    
    /**
     * Children are parsed before the mode attribute, so a bad child value is reported before a
     * missing mode. mode is read with the required flag set, unlike the optional attribute in
     * InterfacePreset.
     */
    public static InterfaceIpv4AddressPreset fromElement(Element elem) throws QuavetorException {
    	final InterfaceIpv4AddressPreset preset = new InterfaceIpv4AddressPreset();
    	
		final HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();
		elementHandlers.put(CHILD_ADDRESS, (el) -> {
			preset.setAddress(PresetUtils.parseIpAddress(PresetUtils.getElementText(el)));
		});
		elementHandlers.put(CHILD_NETMASK, (el) -> {
			preset.setNetmask(PresetUtils.parseIpAddress(PresetUtils.getElementText(el)));
		});
		elementHandlers.put(CHILD_DNS_SERVER, (el) -> {
			preset.setDnsserver(PresetUtils.parseIpAddress(PresetUtils.getElementText(el)));
		});
		elementHandlers.put(CHILD_DEFAULT_GATEWAY, (el) -> {
			preset.setGateway(PresetUtils.parseIpAddress(PresetUtils.getElementText(el)));
		});
		// Address fields whose child element is absent stay null, and isSet reports them as unset.
		PresetUtils.processChildElements(elem, elementHandlers);
		
		preset.setMode(AddressModePreset.fromValue(PresetUtils.getAttribute(elem, ATTRIBUTE_MODE, true)));
		
    	return preset;
    }
    
    /**
     * Returns Node, not Element, and callers append it directly. The gateway child is written
     * before dnsserver. fromElement matches children by name, so this order does not affect
     * reading back.
     */
    public static Node toElement(Document doc, String tagName, InterfaceIpv4AddressPreset preset) {
    	final Element elem = doc.createElement(tagName);

    	// The mode attribute is written only when set. fromElement reads it as required.
    	if (preset.isSetMode()) {
			elem.setAttribute(ATTRIBUTE_MODE, preset.getMode().value());
		}
		
    	if (preset.isSetAddress()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_ADDRESS, PresetUtils.printIpAddress(preset.getAddress())));
		}
    	if (preset.isSetNetmask()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_NETMASK, PresetUtils.printIpAddress(preset.getNetmask())));
		}
    	if (preset.isSetGateway()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DEFAULT_GATEWAY, PresetUtils.printIpAddress(preset.getGateway())));
		}
    	if (preset.isSetDnsserver()) {
			elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DNS_SERVER, PresetUtils.printIpAddress(preset.getDnsserver())));
		}
		
    	return elem;
    }
    
	/**
	 * All five fields must match, with nulls compared through safeEquals. hashCode is not
	 * overridden here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof InterfaceIpv4AddressPreset)) { return false; }
		final InterfaceIpv4AddressPreset other = (InterfaceIpv4AddressPreset)obj;
		
		if (!SafeEquals.safeEquals(getMode(), other.getMode())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getAddress(), other.getAddress())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getNetmask(), other.getNetmask())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getGateway(), other.getGateway())) {
			return false;
		}
		if (!SafeEquals.safeEquals(getDnsserver(), other.getDnsserver())) {
			return false;
		}
		
		return true;
	}
	@Override
	public String toString() {
		// Requires mode to be set, because mode.value() throws NullPointerException on null. No
		// separators are placed between the fields.
		return "address="+address + "netmask="+netmask + "dnsserver="+dnsserver + "gateway="+gateway + "mode="+mode.value();
	}
}
