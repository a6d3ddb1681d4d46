/*
 * Holds six optional RTP settings for a preset and converts them to and from an XML element. Each
 * setting is a nullable field, and null means "not set". fromElement builds an empty preset and
 * fills fields through a map of child tag name to handler. toElement writes back only the set
 * fields, so an unset field stays unset after a round trip. equals, hashCode and toString all
 * cover the same six fields.
 */
package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RtpPreset {
    /**
     * Child tag names shared by fromElement and toElement, so the names written and the names read
     * always match.
     */
    private static final String CHILD_INTEROP_MODE = "interop_mode";
    private static final String CHILD_AES67_MULTICAST_ADDR_PREFIX = "aes67_multicast_address_prefix";
    private static final String CHILD_UNICAST_PORT = "unicast_port";
    private static final String CHILD_PAYLOAD_ID = "payload_id";
    private static final String CHILD_ENCODING = "encoding";
    private static final String CHILD_LATENCY = "latency";    

    /**
     * Default constructor
     */
    public RtpPreset()
    {
    }
    /**
     * Copy constructor
     */
    public RtpPreset(RtpPreset preset)
    {
        // A null argument gives a preset with every field unset, just like the default
        // constructor.
        if (preset != null)
        {
            // String, Integer and Long are immutable, so copying references gives a copy that
            // later setter calls on either object cannot affect.
            interopMode = preset.interopMode;
            aes67MulticastAddressPrefix = preset.aes67MulticastAddressPrefix;
            unicastPort = preset.unicastPort;
            payloadId = preset.payloadId;
            encoding = preset.encoding;
            latency = preset.latency;
        }
    }
    
    
    /**
     * Wrapper types rather than primitives, so null can mark a field as unset; each isSet method
     * simply tests this field for null.
     */
    protected String interopMode;
    protected Integer unicastPort;
    protected Integer payloadId;
    protected Integer encoding;
    protected Long aes67MulticastAddressPrefix;
    protected Long latency;
    
    /**
     * @return the interopMode property or null if not set
     */
    public String getInteropMode()
    {
        return interopMode;
    }

    /**
     * @param value of the interopMode property
     */
    public void setInteropMode(String value)
    {
        this.interopMode = value;
    }

    /**
     * @return true if the interopMode property is set
     */
    public boolean isSetInteropMode()
    {
        return (this.interopMode != null);
    }
    
    /**
     * @return the aes67_multicast_address_prefix property or null if not set
     */
    public Long getAes67MulticastAddressPrefix()
    {
        return aes67MulticastAddressPrefix;
    }

    /**
     * @param value of the aes67_multicast_address_prefix property
     */
    public void setAes67MulticastAddressPrefix(Long value)
    {
        this.aes67MulticastAddressPrefix = value;
    }

    /**
     * @return true if the aes67_multicast_address_prefix property is set
     */
    public boolean isSetAes67MulticastAddressPrefix()
    {
        return (this.aes67MulticastAddressPrefix != null);
    }
    
    /**
     * @return the unicast_port property or null if not set
     */
    public Integer getUnicastPort()
    {
        return unicastPort;
    }

    /**
     * @param value of the unicast_port property
     */
    public void setUnicastPort(Integer value)
    {
        this.unicastPort = value;
    }

    /**
     * @return true if the unicast_port property is set
     */
    public boolean isSetUnicastPort()
    {
        return (this.unicastPort != null);
    }
    
    /**
     * @return the payload_id property or null if not set
     */
    public Integer getPayloadId()
    {
        return payloadId;
    }

    /**
     * @param value of the payload_id property
     */
    public void setPayloadId(Integer value)
    {
        this.payloadId = value;
    }

    /**
     * @return true if the payload_id property is set
     */
    public boolean isSetPayloadId()
    {
        return (this.payloadId != null);
    }
    
    /**
     * @return the encoding property or null if not set
     */
    public Integer getEncoding()
    {
        return encoding;
    }

    /**
     * @param value of the encoding property
     */
    public void setEncoding(Integer value)
    {
        this.encoding = value;
    }

    /**
     * @return true if the encoding property is set
     */
    public boolean isSetEncoding()
    {
        return (this.encoding != null);
    }
    
    /**
     * @return the latency property or null if not set
     */
    public Long getLatency()
    {
        return latency;
    }

    /**
     * @param value of the latency property
     */
    public void setLatency(Long value)
    {
        this.latency = value;
    }
    /**
     * @return true if the latency property is set
     */
    public boolean isSetLatency()
    {
        return (this.latency != null);
    }
    
    /**
     * Starts from an empty preset, so any child element that is absent leaves its field null.
     * Declares QuavetorException for failures while reading the child elements.
     */
    public static RtpPreset fromElement(Element elem) throws QuavetorException
    {
    	RtpPreset preset = new RtpPreset();
    	
        // Each handler is a lambda that captures the preset being filled and calls one setter with
        // the parsed child text. Adding a setting means a new entry here plus a matching block in
        // toElement.
        HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();
        
        elementHandlers.put(CHILD_INTEROP_MODE, el -> preset.setInteropMode(PresetUtils.getElementText(el)));
        // The prefix and the latency are parsed as unsigned longs, matching the
        // Long.toUnsignedString calls that write them.
        elementHandlers.put(CHILD_AES67_MULTICAST_ADDR_PREFIX, el -> preset.setAes67MulticastAddressPrefix(PresetUtils.parseUnsignedLong(PresetUtils.getElementText(el))));
        // Port, payload id and encoding are parsed as unsigned shorts but stored in Integer
        // fields.
        elementHandlers.put(CHILD_UNICAST_PORT, el -> preset.setUnicastPort(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_PAYLOAD_ID, el -> preset.setPayloadId(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_ENCODING, el -> preset.setEncoding(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_LATENCY, el -> preset.setLatency(PresetUtils.parseUnsignedLong(PresetUtils.getElementText(el))));

        // PresetUtils walks the children of elem and passes each one to the handler registered
        // under its tag name.
        PresetUtils.processChildElements(elem, elementHandlers);
    	
    	return preset;
    }
    
    /**
     * The preset must be non-null, because its isSet methods are called without a check. Children
     * are always written in the same fixed order: interop_mode, aes67_multicast_address_prefix,
     * unicast_port, payload_id, encoding, latency.
     */
    public static Element toElement(Document doc, String tagName, RtpPreset preset)
    {
    	Element elem = doc.createElement(tagName);
    	
        // Unset fields produce no child at all rather than an empty one, so fromElement leaves
        // them null when it reads the result back.
        if (preset.isSetInteropMode())
        {
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_INTEROP_MODE, preset.getInteropMode()));
        }
        if (preset.isSetAes67MulticastAddressPrefix())
        {
        	// Written as unsigned text, so a stored value of -1L is written as
        	// 18446744073709551615, the form that the unsigned parse in fromElement reads.
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_AES67_MULTICAST_ADDR_PREFIX, Long.toUnsignedString(preset.getAes67MulticastAddressPrefix())));
        }
        if (preset.isSetUnicastPort())
        {
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_UNICAST_PORT, Integer.toString(preset.getUnicastPort())));
        }
        if (preset.isSetPayloadId())
        {
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_PAYLOAD_ID, Integer.toString(preset.getPayloadId())));
        }
        if (preset.isSetEncoding())
        {
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_ENCODING, Integer.toString(preset.getEncoding())));
        }
        if (preset.isSetLatency())
        {
        	elem.appendChild(PresetUtils.createTextElement(doc, CHILD_LATENCY, Long.toUnsignedString(preset.getLatency())));
        }
        
        return elem;
    }

    /**
     * Compares all six fields one by one through SafeEquals.safeEquals and stops at the first
     * difference. Any instance of RtpPreset or a subclass can match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RtpPreset))
        {
            return false;
        }
        RtpPreset base = (RtpPreset) obj;
        if (!SafeEquals.safeEquals(this.getInteropMode(), base.getInteropMode()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getAes67MulticastAddressPrefix(), base.getAes67MulticastAddressPrefix()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getUnicastPort(), base.getUnicastPort()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getPayloadId(), base.getPayloadId()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getEncoding(), base.getEncoding()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getLatency(), base.getLatency()))
        {
            return false;
        }
        return true;
    }
    

    
    /**
     * Hashes the same six fields that equals compares, so a new field has to be added to both to
     * keep equal presets hashing alike.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(interopMode, aes67MulticastAddressPrefix, unicastPort, payloadId, encoding, latency);
    }

    /**
     * Lists only the fields that are set, in the same order as the XML, for example
     * "RtpPreset[unicastPort=5004,latency=1000000]". If nothing is set it gives "RtpPreset[]".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("RtpPreset[");
        if (this.isSetInteropMode())
        {
        	sb.append("interopMode=").append(this.interopMode);
        }
        if (this.isSetAes67MulticastAddressPrefix())
        {
            // "RtpPreset[" is 10 characters, and every field entry adds at least 12, so a length
            // over 11 means an earlier field was printed. A comma then goes before this one, and
            // the first field printed never gets a leading comma.
            if (sb.length() > 11) 
            {
                sb.append(",");
            }
        	sb.append("aes67MulticastAddressPrefix=").append(this.aes67MulticastAddressPrefix);
        }
        if (this.isSetUnicastPort())
        {
            if (sb.length() > 11) 
            {
                sb.append(",");
            }
        	sb.append("unicastPort=").append(this.unicastPort);
        }
        if (this.isSetPayloadId())
        {
            if (sb.length() > 11) 
            {
                sb.append(",");
            }
        	sb.append("payloadId=").append(this.payloadId);
        }
        if (this.isSetEncoding())
        {
            if (sb.length() > 11) 
            {
                sb.append(",");
            }
        	sb.append("encoding=").append(this.encoding);
        }
        if (this.isSetLatency())
        {
            if (sb.length() > 11) 
            {
                sb.append(",");
            }
        	// The long fields are appended as signed numbers here, so a value written as unsigned
        	// text in toElement, such as -1L, prints as -1 in this string.
        	sb.append("latency=").append(this.latency);
        }
        sb.append("]");
        return sb.toString();
    }        
    
}
