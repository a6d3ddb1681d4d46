package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the preset of settings for Dante clocking.
 *
 */
public class ClockPreset
{
    /**
     * These tag names are shared by fromElement and toElement, so renaming one changes both what
     * is written and what is read back. XML written under the old name would no longer reach any
     * handler.
     */
    private static final String CHILD_SUBDOMAIN_NAME             = "subdomain_name";
    private static final String CHILD_DANTENESS_DISABLED         = "danteness_disabled";
    private static final String CHILD_PRIORITY_MAPPING           = "priority_mapping";
    private static final String CHILD_UNICAST_DELAY_REQUESTS     = "unicast_delay_requests";
    private static final String CHILD_V1_UNICAST_DELAY_REQUESTS  = "v1_unicast_delay_requests";
    private static final String CHILD_V2_UNICAST_DELAY_REQUESTS  = "v2_unicast_delay_requests";
    private static final String CHILD_V2_DSCP                    = "v2_dscp";
    private static final String CHILD_V2_DOMAIN_NUMBER           = "v2_domain_number";
    private static final String CHILD_V1_ENABLED                 = "v1_enabled";
    private static final String CHILD_V2_ENABLED                 = "v2_enabled";
    private static final String CHILD_V2_SYNC_INTERVAL           = "v2_sync_interval";
    private static final String CHILD_V2_ANNOUNCE_INTERVAL       = "v2_announce_interval";
    private static final String CHILD_MULTICAST_TTL              = "multicast_ttl";

    /**
     * Every property is boxed so that null can mean "not set". The isSet methods test for null,
     * toElement omits unset properties and toString skips them. A new property must also be added
     * to the copy constructor, fromElement, toElement, equals, hashCode and toString.
     */
    protected String        subdomainName             ;
    protected Boolean       dantenessDisabled         ;
    protected Integer       priorityMapping           ;
    protected Boolean       unicastDelayRequests      ;
    protected Boolean       v1UnicastDelayRequests    ;
    protected Boolean       v2UnicastDelayRequests    ;
    protected Integer       v2Dscp                    ;
    protected Integer       v2DomainNumber            ;
    protected Boolean       v1Enabled                 ;
    protected Boolean       v2Enabled                 ;
    protected Integer       v2SyncInterval            ;
    protected Integer       v2AnnounceInterval        ;
    protected Integer       multicastTTL              ;

    /**
     * All properties start null, so a new preset renders as an element with no children and prints
     * as "ClockPreset[]".
     */
    public ClockPreset()
    {
    }

    /**
     * A null source yields an all-unset preset instead of throwing. Only String, Boolean and
     * Integer references are copied. These types are immutable, so the copy and the source cannot
     * change each other through shared values.
     */
    public ClockPreset(ClockPreset src)
    {
        if (src != null)
        {
            subdomainName           = src.subdomainName;
            dantenessDisabled       = src.dantenessDisabled;
            priorityMapping         = src.priorityMapping;
            unicastDelayRequests    = src.unicastDelayRequests;
            v1UnicastDelayRequests  = src.v1UnicastDelayRequests;
            v2UnicastDelayRequests  = src.v2UnicastDelayRequests;
            v2Dscp                  = src.v2Dscp;
            v2DomainNumber          = src.v2DomainNumber;
            v1Enabled               = src.v1Enabled;
            v2Enabled               = src.v2Enabled;
            v2SyncInterval          = src.v2SyncInterval;
            v2AnnounceInterval      = src.v2AnnounceInterval;
            multicastTTL            = src.multicastTTL;
        }
    }

    /**
     * Get the value of the SubdomainName property.
     *
     */
    public String getSubdomainName()
    {
        return subdomainName;
    }

    /**
     * Set the value of the SubdomainName property.
     *
     */
    public void setSubdomainName(String value)
    {
        this.subdomainName = value;
    }

    /**
     * Checks if SubdomainName is set.
     * @return true if SubdomainName is set.
     */
    public boolean isSetSubdomainName()
    {
        return this.subdomainName != null;
    }

    /**
     * Get the value of the DantenessDisabled property.
     *
     */
    public Boolean getDantenessDisabled()
    {
        return dantenessDisabled;
    }

    /**
     * Set the value of the DantenessDisabled property.
     *
     */
    public void setDantenessDisabled(Boolean value)
    {
        this.dantenessDisabled = value;
    }

    /**
     * Checks if DantenessDisabled is set.
     * @return true if DantenessDisabled is set.
     */
    public boolean isSetDantenessDisabled()
    {
        return this.dantenessDisabled != null;
    }

    /**
     * Get the value of the PriorityMapping property.
     *
     */
    public Integer getPriorityMapping()
    {
        return priorityMapping;
    }

    /**
     * Set the value of the PriorityMapping property.
     *
     */
    public void setPriorityMapping(Integer value)
    {
        this.priorityMapping = value;
    }

    /**
     * Checks if PriorityMapping is set.
     * @return true if PriorityMapping is set.
     */
    public boolean isSetPriorityMapping()
    {
        return this.priorityMapping != null;
    }

    /**
     * Get the value of the UnicastDelayRequests property.
     *
     */
    public Boolean getUnicastDelayRequests()
    {
        return unicastDelayRequests;
    }

    /**
     * Set the value of the UnicastDelayRequests property.
     *
     */
    public void setUnicastDelayRequests(Boolean value)
    {
        this.unicastDelayRequests = value;
    }

    /**
     * Checks if UnicastDelayRequests is set.
     * @return true if UnicastDelayRequests is set.
     */
    public boolean isSetUnicastDelayRequests()
    {
        return this.unicastDelayRequests != null;
    }

    /**
     * Get the value of the V1UnicastDelayRequests property.
     *
     */
    public Boolean getV1UnicastDelayRequests()
    {
        return v1UnicastDelayRequests;
    }

    /**
     * Set the value of the V1UnicastDelayRequests property.
     *
     */
    public void setV1UnicastDelayRequests(Boolean value)
    {
        this.v1UnicastDelayRequests = value;
    }

    /**
     * Checks if V1UnicastDelayRequests is set.
     * @return true if V1UnicastDelayRequests is set.
     */
    public boolean isSetV1UnicastDelayRequests()
    {
        return this.v1UnicastDelayRequests != null;
    }

    /**
     * Get the value of the V2UnicastDelayRequests property.
     *
     */
    public Boolean getV2UnicastDelayRequests()
    {
        return v2UnicastDelayRequests;
    }

    /**
     * Set the value of the V2UnicastDelayRequests property.
     *
     */
    public void setV2UnicastDelayRequests(Boolean value)
    {
        this.v2UnicastDelayRequests = value;
    }

    /**
     * Checks if V2UnicastDelayRequests is set.
     * @return true if V2UnicastDelayRequests is set.
     */
    public boolean isSetV2UnicastDelayRequests()
    {
        return this.v2UnicastDelayRequests != null;
    }

    /**
     * Get the value of the V2Dscp property.
     *
     */
    public Integer getV2Dscp()
    {
        return v2Dscp;
    }

    /**
     * Set the value of the V2Dscp property.
     *
     */
    public void setV2Dscp(Integer value)
    {
        this.v2Dscp = value;
    }

    /**
     * Checks if V2Dscp is set.
     * @return true if V2Dscp is set.
     */
    public boolean isSetV2Dscp()
    {
        return this.v2Dscp != null;
    }

    /**
     * Get the value of the V2DomainNumber property.
     *
     */
    public Integer getV2DomainNumber()
    {
        return v2DomainNumber;
    }

    /**
     * Set the value of the V2DomainNumber property.
     *
     */
    public void setV2DomainNumber(Integer value)
    {
        this.v2DomainNumber = value;
    }

    /**
     * Checks if V2DomainNumber is set.
     * @return true if V2DomainNumber is set.
     */
    public boolean isSetV2DomainNumber()
    {
        return this.v2DomainNumber != null;
    }

    /**
     * Get the value of the V1Enabled property.
     *
     */
    public Boolean getV1Enabled()
    {
        return v1Enabled;
    }

    /**
     * Set the value of the V1Enabled property.
     *
     */
    public void setV1Enabled(Boolean value)
    {
        this.v1Enabled = value;
    }

    /**
     * Checks if V1Enabled is set.
     * @return true if V1Enabled is set.
     */
    public boolean isSetV1Enabled()
    {
        return this.v1Enabled != null;
    }

    /**
     * Get the value of the V2Enabled property.
     *
     */
    public Boolean getV2Enabled()
    {
        return v2Enabled;
    }

    /**
     * Set the value of the V2Enabled property.
     *
     */
    public void setV2Enabled(Boolean value)
    {
        this.v2Enabled = value;
    }

    /**
     * Checks if V2Enabled is set.
     * @return true if V2Enabled is set.
     */
    public boolean isSetV2Enabled()
    {
        return this.v2Enabled != null;
    }

    /**
     * Get the value of the V2SyncInterval property.
     *
     */
    public Integer getV2SyncInterval()
    {
        return v2SyncInterval;
    }

    /**
     * Set the value of the V2SyncInterval property.
     *
     */
    public void setV2SyncInterval(Integer value)
    {
        this.v2SyncInterval = value;
    }

    /**
     * Checks if V2SyncInterval is set.
     * @return true if V2SyncInterval is set.
     */
    public boolean isSetV2SyncInterval()
    {
        return this.v2SyncInterval != null;
    }

    /**
     * Get the value of the V2AnnounceInterval property.
     *
     */
    public Integer getV2AnnounceInterval()
    {
        return v2AnnounceInterval;
    }

    /**
     * Set the value of the V2AnnounceInterval property.
     *
     */
    public void setV2AnnounceInterval(Integer value)
    {
        this.v2AnnounceInterval = value;
    }

    /**
     * Checks if V2AnnounceInterval is set.
     * @return true if V2AnnounceInterval is set.
     */
    public boolean isSetV2AnnounceInterval()
    {
        return this.v2AnnounceInterval != null;
    }

    /**
     * Get the value of the MulticastTTL property.
     *
     */
    public Integer getMulticastTTL()
    {
        return multicastTTL;
    }

    /**
     * Set the value of the MulticastTTL property.
     *
     */
    public void setMulticastTTL(Integer value)
    {
        this.multicastTTL = value;
    }

    /**
     * Checks if MulticastTTL is set.
     * @return true if MulticastTTL is set.
     */
    public boolean isSetMulticastTTL()
    {
        return this.multicastTTL != null;
    }

    /**
     * Parse a clock preset from an XML element.
     *
     * @param elem element
     * @return clock preset
     * @throws QuavetorException exception if the preset has an invalid format
     */
    public static ClockPreset fromElement(Element elem) throws QuavetorException
    {
        // Declared final so the handler lambdas below can capture it. Each handler writes one
        // property straight into this instance.
        final ClockPreset preset = new ClockPreset();

        // Keys are child tag names, and each value turns one child element's text into one
        // property. Only properties whose handler runs are set; the rest stay null.
        HashMap<String, PresetUtils.IElementProcessor> elementHandlers;
        elementHandlers = new HashMap<>();

        elementHandlers.put(CHILD_SUBDOMAIN_NAME,
                (el) -> preset.setSubdomainName(PresetUtils.getElementText(el)));
        elementHandlers.put(CHILD_DANTENESS_DISABLED,
                (el) -> preset.setDantenessDisabled(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        // Priority mapping, DSCP, domain number and multicast TTL are read with
        // parseUnsignedShort. Moving a tag to another parser changes which values a preset file
        // may hold for it.
        elementHandlers.put(CHILD_PRIORITY_MAPPING,
                (el) -> preset.setPriorityMapping(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_UNICAST_DELAY_REQUESTS,
                (el) -> preset.setUnicastDelayRequests(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V1_UNICAST_DELAY_REQUESTS,
                (el) -> preset.setV1UnicastDelayRequests(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_UNICAST_DELAY_REQUESTS,
                (el) -> preset.setV2UnicastDelayRequests(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_DSCP,
                (el) -> preset.setV2Dscp(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_DOMAIN_NUMBER,
                (el) -> preset.setV2DomainNumber(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V1_ENABLED,
                (el) -> preset.setV1Enabled(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_ENABLED,
                (el) -> preset.setV2Enabled(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        // The sync and announce intervals are the only properties read with parseSignedShort.
        elementHandlers.put(CHILD_V2_SYNC_INTERVAL,
                (el) -> preset.setV2SyncInterval(PresetUtils.parseSignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_ANNOUNCE_INTERVAL,
                (el) -> preset.setV2AnnounceInterval(PresetUtils.parseSignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_MULTICAST_TTL,
                (el) -> preset.setMulticastTTL(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        // Setters overwrite, so if a handler runs more than once for the same tag, the last value
        // wins. If this call throws, no preset is returned, not even a partly filled one.
        PresetUtils.processChildElements(elem, elementHandlers);

        return preset;
    }

    /**
     * Render a clock preset to an Element.
     *
     * @param doc       document to own the element
     * @param tagName   name for the element
     * @param preset    clock preset to render
     * @return  the element containing the preset translation
     */
    public static Element toElement(Document doc, String tagName, ClockPreset preset)
    {
        // The new element is owned by doc but not attached; the caller must append it. preset is
        // dereferenced without a check, so it must not be null.
        final Element elem = doc.createElement(tagName);
        // Only set properties are written, so reading this element back with fromElement leaves
        // the same properties null. Children appear in field-declaration order.
        if (preset.isSetSubdomainName())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_SUBDOMAIN_NAME,
                    preset.getSubdomainName()));
        }
        if (preset.isSetDantenessDisabled())
        {
            // Boolean.toString writes "true" or "false".
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_DANTENESS_DISABLED,
                    Boolean.toString(preset.getDantenessDisabled())));
        }
        if (preset.isSetPriorityMapping())
        {
            // Integer.toString writes plain decimal, with a leading minus for negatives; an
            // interval of -3 is written as "-3".
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_PRIORITY_MAPPING,
                    Integer.toString(preset.getPriorityMapping())));
        }
        if (preset.isSetUnicastDelayRequests())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_UNICAST_DELAY_REQUESTS,
                    Boolean.toString(preset.getUnicastDelayRequests())));
        }
        if (preset.isSetV1UnicastDelayRequests())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V1_UNICAST_DELAY_REQUESTS,
                    Boolean.toString(preset.getV1UnicastDelayRequests())));
        }
        if (preset.isSetV2UnicastDelayRequests())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_UNICAST_DELAY_REQUESTS,
                    Boolean.toString(preset.getV2UnicastDelayRequests())));
        }
        if (preset.isSetV2Dscp())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_DSCP,
                    Integer.toString(preset.getV2Dscp())));
        }
        if (preset.isSetV2DomainNumber())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_DOMAIN_NUMBER,
                    Integer.toString(preset.getV2DomainNumber())));
        }
        if (preset.isSetV1Enabled())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V1_ENABLED,
                    Boolean.toString(preset.getV1Enabled())));
        }
        if (preset.isSetV2Enabled())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_ENABLED,
                    Boolean.toString(preset.getV2Enabled())));
        }
        if (preset.isSetV2SyncInterval())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_SYNC_INTERVAL,
                    Integer.toString(preset.getV2SyncInterval())));
        }
        if (preset.isSetV2AnnounceInterval())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_ANNOUNCE_INTERVAL,
                    Integer.toString(preset.getV2AnnounceInterval())));
        }
        if (preset.isSetMulticastTTL())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_MULTICAST_TTL,
                    Integer.toString(preset.getMulticastTTL())));
        }
        return elem;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null obj fails instanceof, so equals(null) returns false without dereferencing
        // anything.
        if (!(obj instanceof ClockPreset))
        {
            return false;
        }

        final ClockPreset other = (ClockPreset) obj;
        // All thirteen properties take part, in the same order as the fields. The first mismatch
        // returns false.
        if (!SafeEquals.safeEquals(this.getSubdomainName(), other.getSubdomainName()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getDantenessDisabled(), other.getDantenessDisabled()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getPriorityMapping(), other.getPriorityMapping()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getUnicastDelayRequests(), other.getUnicastDelayRequests()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV1UnicastDelayRequests(), other.getV1UnicastDelayRequests()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2UnicastDelayRequests(), other.getV2UnicastDelayRequests()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2Dscp(), other.getV2Dscp()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2DomainNumber(), other.getV2DomainNumber()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV1Enabled(), other.getV1Enabled()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2Enabled(), other.getV2Enabled()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2SyncInterval(), other.getV2SyncInterval()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2AnnounceInterval(), other.getV2AnnounceInterval()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getMulticastTTL(), other.getMulticastTTL()))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getSubdomainName(), getDantenessDisabled(), getPriorityMapping(),
                getUnicastDelayRequests(), getV1UnicastDelayRequests(), getV2UnicastDelayRequests(),
                getV2Dscp(), getV2DomainNumber(), getV1Enabled(), getV2Enabled(),
                getV2SyncInterval(), getV2AnnounceInterval(), getMulticastTTL());
    }

    /**
     * Generate a human readable representation of the clock preset.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ClockPreset[");
        // The first property needs no separator because only the prefix can come before it.
        if (isSetSubdomainName())
        {
            sb.append("subdomainName=").append(subdomainName);
        }
        if (isSetDantenessDisabled())
        {
            // 12 is the length of "ClockPreset[", so a longer builder means a property was already
            // appended and a comma is needed. With only v2Dscp=5 and v1Enabled=true the result is
            // "ClockPreset[v2Dscp=5,v1Enabled=true]". Changing the prefix means changing every 12
            // in this method.
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("dantenessDisabled=").append(dantenessDisabled);
        }
        if (isSetPriorityMapping())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("priorityMapping=").append(priorityMapping);
        }
        if (isSetUnicastDelayRequests())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("unicastDelayRequests=").append(unicastDelayRequests);
        }
        if (isSetV1UnicastDelayRequests())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v1UnicastDelayRequests=").append(v1UnicastDelayRequests);
        }
        if (isSetV2UnicastDelayRequests())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2UnicastDelayRequests=").append(v2UnicastDelayRequests);
        }
        if (isSetV2Dscp())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2Dscp=").append(v2Dscp);
        }
        if (isSetV2DomainNumber())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2DomainNumber=").append(v2DomainNumber);
        }
        if (isSetV1Enabled())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v1Enabled=").append(v1Enabled);
        }
        if (isSetV2Enabled())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2Enabled=").append(v2Enabled);
        }
        if (isSetV2SyncInterval())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2SyncInterval=").append(v2SyncInterval);
        }
        if (isSetV2AnnounceInterval())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("v2AnnounceInterval=").append(v2AnnounceInterval);
        }
        if (isSetMulticastTTL())
        {
            if (sb.length() > 12)
            {
                sb.append(",");
            }
            sb.append("multicastTTL=").append(multicastTTL);
        }
        sb.append("]");
        return sb.toString();
    }
}
