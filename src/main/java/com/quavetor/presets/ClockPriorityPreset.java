package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the clock priority settings.
 */
public class ClockPriorityPreset
{
    /**
     * These tag names are shared by fromElement and toElement, so renaming one changes both the
     * written and the accepted XML.
     */
    private static final String CHILD_PREFERRED       = "preferred";
    private static final String CHILD_V2_PRIORITY1    = "v2_priority1";
    private static final String CHILD_V2_PRIORITY2    = "v2_priority2";
    private static final String CHILD_FOLLOWER_ONLY   = "follower_only";

    /**
     * Boxed so that null means "not set". The isSet methods test for null, and toElement and
     * toString skip unset properties.
     */
    protected Boolean preferred;
    protected Integer v2Priority1;
    protected Integer v2Priority2;
    protected Boolean followerOnly;

    public ClockPriorityPreset()
    {
    }

    /**
     * A null source yields an all-unset preset. Boolean and Integer are immutable, so copying
     * references keeps the copy independent of the source.
     */
    public ClockPriorityPreset(ClockPriorityPreset src)
    {
        if (src != null)
        {
            preferred       = src.preferred;
            v2Priority1     = src.v2Priority1;
            v2Priority2     = src.v2Priority2;
            followerOnly    = src.followerOnly;
        }
    }

    /**
     * Get the value of the Preferred property.
     *
     */
    public Boolean getPreferred()
    {
        return preferred;
    }

    /**
     * Set the value of the Preferred property.
     *
     */
    public void setPreferred(Boolean value)
    {
        this.preferred = value;
    }

    /**
     * Checks if Preferred is set.
     * @return true if Preferred is set.
     */
    public boolean isSetPreferred()
    {
        return this.preferred != null;
    }

    /**
     * Get the value of the V2Priority1 property.
     *
     */
    public Integer getV2Priority1()
    {
        return v2Priority1;
    }

    /**
     * Set the value of the V2Priority1 property.
     *
     */
    public void setV2Priority1(Integer value)
    {
        this.v2Priority1 = value;
    }

    /**
     * Checks if V2Priority1 is set.
     * @return true if V2Priority1 is set.
     */
    public boolean isSetV2Priority1()
    {
        return this.v2Priority1 != null;
    }

    /**
     * Get the value of the V2Priority2 property.
     *
     */
    public Integer getV2Priority2()
    {
        return v2Priority2;
    }

    /**
     * Set the value of the V2Priority2 property.
     *
     */
    public void setV2Priority2(Integer value)
    {
        this.v2Priority2 = value;
    }

    /**
     * Checks if V2Priority2 is set.
     * @return true if V2Priority2 is set.
     */
    public boolean isSetV2Priority2()
    {
        return this.v2Priority2 != null;
    }

    /**
     * Get the value of the FollowerOnly property.
     *
     */
    public Boolean getFollowerOnly()
    {
        return followerOnly;
    }

    /**
     * Set the value of the FollowerOnly property.
     *
     */
    public void setFollowerOnly(Boolean value)
    {
        this.followerOnly = value;
    }

    /**
     * Checks if FollowerOnly is set.
     * @return true if FollowerOnly is set.
     */
    public boolean isSetFollowerOnly()
    {
        return this.followerOnly != null;
    }

    /**
     * Parse a clock priority preset from an XML element.
     *
     * @param elem element
     * @return clock priority preset
     * @throws QuavetorException exception if the preset has an invalid format
     */
    public static ClockPriorityPreset fromElement(Element elem) throws QuavetorException
    {
        final ClockPriorityPreset preset = new ClockPriorityPreset();

        HashMap<String, PresetUtils.IElementProcessor> elementHandlers;
        elementHandlers = new HashMap<>();

        elementHandlers.put(CHILD_PREFERRED,
                (el) -> preset.setPreferred(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));
        // Both v2 priorities are read with parseUnsignedShort.
        elementHandlers.put(CHILD_V2_PRIORITY1,
                (el) -> preset.setV2Priority1(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_V2_PRIORITY2,
                (el) -> preset.setV2Priority2(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_FOLLOWER_ONLY,
                (el) -> preset.setFollowerOnly(PresetUtils.parseBoolean(PresetUtils.getElementText(el))));

        // Only properties whose handler runs are set. A repeated tag would overwrite the earlier
        // value. If this call throws, no preset is returned.
        PresetUtils.processChildElements(elem, elementHandlers);

        return preset;
    }

    /**
     * Render a clock priority preset to an Element.
     *
     * @param doc       document to own the element
     * @param tagName   name for the element
     * @param preset    clock priority preset to render
     * @return  the element containing the preset translation
     */
    public static Element toElement(Document doc, String tagName, ClockPriorityPreset preset)
    {
        // The element is owned by doc but not attached; the caller must append it. preset must not
        // be null.
        final Element elem = doc.createElement(tagName);
        if (preset.isSetPreferred())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_PREFERRED,
                    Boolean.toString(preset.getPreferred())));
        }
        if (preset.isSetV2Priority1())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_PRIORITY1,
                    Integer.toString(preset.getV2Priority1())));
        }
        if (preset.isSetV2Priority2())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_V2_PRIORITY2,
                    Integer.toString(preset.getV2Priority2())));
        }
        if (preset.isSetFollowerOnly())
        {
            elem.appendChild(PresetUtils.createTextElement(doc,
                    CHILD_FOLLOWER_ONLY,
                    Boolean.toString(preset.getFollowerOnly())));
        }
        return elem;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null obj fails instanceof, so equals(null) returns false.
        if (!(obj instanceof ClockPriorityPreset))
        {
            return false;
        }

        final ClockPriorityPreset other = (ClockPriorityPreset) obj;
        if (!SafeEquals.safeEquals(this.getPreferred(), other.getPreferred()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2Priority1(), other.getV2Priority1()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getV2Priority2(), other.getV2Priority2()))
        {
            return false;
        }
        if (!SafeEquals.safeEquals(this.getFollowerOnly(), other.getFollowerOnly()))
        {
            return false;
        }
        return true;
    }

    /**
     * Generate a human readable representation of the clock priority preset.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ClockPriorityPreset[");
        if (isSetPreferred())
        {
            sb.append("preferred=").append(preferred);
        }
        if (isSetV2Priority1())
        {
            // 20 is the length of "ClockPriorityPreset[", so a longer builder means a property is
            // already present and needs a comma before the next. With v2Priority1=128 and
            // followerOnly=true the result is
            // "ClockPriorityPreset[v2Priority1=128,followerOnly=true]".
            if (sb.length() > 20)
            {
                sb.append(",");
            }
            sb.append("v2Priority1=").append(v2Priority1);
        }
        if (isSetV2Priority2())
        {
            if (sb.length() > 20)
            {
                sb.append(",");
            }
            sb.append("v2Priority2=").append(v2Priority2);
        }
        if (isSetFollowerOnly())
        {
            if (sb.length() > 20)
            {
                sb.append(",");
            }
            sb.append("followerOnly=").append(followerOnly);
        }
        sb.append("]");
        return sb.toString();
    }
}
