package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;

import java.util.BitSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing the CaptureInfo structure that indicates which preset elements were captured
 * when a preset was created. Implemented using a BitSet for efficient storage of boolean flags.
 */
public class CaptureInfo {

    // Define element names used in XML serialization
    private static final String CHILD_DEVICE_NAME = "device_name";
    private static final String CHILD_DEVICE_REDUNDANCY = "device_redundancy";
    private static final String CHILD_DEVICE_SWITCH_VLAN = "device_switch_vlan";
    private static final String CHILD_INTERFACE_IPV4_ADDRESSES = "interface_ipv4_addresses";
    private static final String CHILD_DEVICE_SAMPLERATE = "device_samplerate";
    private static final String CHILD_DEVICE_CLOCK_PULLUP = "device_clock_pullup";
    private static final String CHILD_DEVICE_ENCODING = "device_encoding";
    private static final String CHILD_DEVICE_UNICAST_LATENCY = "device_unicast_latency";
    private static final String CHILD_RTP = "rtp";
    private static final String CHILD_CLOCK = "clock";
    private static final String CHILD_CLOCK_PRIORITY = "clock_priority";
    private static final String CHILD_DEVICE_EXTERNAL_WORD_CLOCK = "device_external_word_clock";
    private static final String CHILD_DEVICE_HAREMOTE_BRIDGE_MODE = "device_haremote_bridge_mode";
    private static final String CHILD_CODEC = "codec";
    private static final String CHILD_TXCHANNEL_NAMES = "txchannel_names";
    private static final String CHILD_TXFLOWS = "txflows";
    private static final String CHILD_RXCHANNEL_NAMES = "rxchannel_names";
    private static final String CHILD_RXCHANNEL_SUBSCRIPTIONS = "rxchannel_subscriptions";
    private static final String CHILD_RXFLOWS = "rxflows";
    private static final String ATTRIBUTE_CAPTURED = "captured";

    // Mapping between element types and element names
    private static final String[] ELEMENT_NAMES = new String[] {
        CHILD_DEVICE_NAME,
        CHILD_DEVICE_REDUNDANCY,
        CHILD_DEVICE_SWITCH_VLAN,
        CHILD_INTERFACE_IPV4_ADDRESSES,
        CHILD_DEVICE_SAMPLERATE,
        CHILD_DEVICE_CLOCK_PULLUP,
        CHILD_DEVICE_ENCODING,
        CHILD_DEVICE_UNICAST_LATENCY,
        CHILD_RTP,
        CHILD_CLOCK,
        CHILD_CLOCK_PRIORITY,
        CHILD_DEVICE_EXTERNAL_WORD_CLOCK,
        CHILD_DEVICE_HAREMOTE_BRIDGE_MODE,
        CHILD_CODEC,
        CHILD_TXCHANNEL_NAMES,
        CHILD_TXFLOWS,
        CHILD_RXCHANNEL_NAMES,
        CHILD_RXCHANNEL_SUBSCRIPTIONS,
        CHILD_RXFLOWS
    };

    // Use BitSet for efficient storage of boolean flags
    private BitSet capturedElements;

    static {
        // This check runs only when assertions are enabled. It keeps the array at 19 entries.
        assert ELEMENT_NAMES.length == 19 : "ELEMENT_NAMES array length does not match NUM_PRESET_ELEMENTS";
    }

    /**
     * Creates a new CaptureInfo with all elements marked as not captured (empty BitSet)
     */
    public CaptureInfo() {
        this.capturedElements = new BitSet(ELEMENT_NAMES.length);
    }

    /**
     * Creates a new CaptureInfo with the specified BitSet
     * @param capturedElements BitSet indicating which elements were captured
     */
    public CaptureInfo(BitSet capturedElements) {
        // The BitSet is cloned, so later changes to the caller's set do not affect this object.
        this.capturedElements = capturedElements != null ? (BitSet) capturedElements.clone() : new BitSet(ELEMENT_NAMES.length);
    }

    /**
     * Gets the BitSet representing which elements were captured
     * @return BitSet where a set bit indicates that element type was captured
     */
    public BitSet getCapturedElements() {
        // A copy is returned, so callers cannot change the stored flags through it.
        return (BitSet) capturedElements.clone();
    }

    /**
     * Sets the BitSet representing which elements were captured
     * @param capturedElements BitSet where a set bit indicates that element type was captured
     */
    public void setCapturedElements(BitSet capturedElements) {
        this.capturedElements = capturedElements != null ? (BitSet) capturedElements.clone() : new BitSet(ELEMENT_NAMES.length);
    }

    /**
     * Checks if a specific element type was captured
     * @param elementType The element type index
     * @return true if that element type was captured, false otherwise
     */
    public boolean isElementCaptured(int elementType) {
        // Out-of-range indices read as not captured instead of throwing.
        if (elementType < 0 || elementType >= ELEMENT_NAMES.length) {
            return false; // Invalid element type
        }
        return capturedElements.get(elementType);
    }

    /**
     * Sets whether a specific element type was captured
     * @param elementType The element type index
     * @param captured true if that element type was captured, false otherwise
     */
    public void setElementCaptured(int elementType, boolean captured) {
        // Out-of-range indices are ignored without any error.
        if (elementType < 0 || elementType >= ELEMENT_NAMES.length) {
            return; // Invalid element type
        }
        capturedElements.set(elementType, captured);
    }

    /**
     * Checks if the capturedElements BitSet is set (not empty)
     * @return true if the BitSet has any bits set, false if empty
     */
    public boolean isSetCapturedElements() {
        return !capturedElements.isEmpty();
    }

    /**
     * Creates a CaptureInfo object from an XML Element
     * @param elem XML Element containing TCaptureInfo data
     * @return CaptureInfo object
     */
    public static CaptureInfo fromElement(Element elem) throws QuavetorException {
        // Only direct children are examined, and tags not in ELEMENT_NAMES are skipped. If a tag
        // repeats, the last occurrence decides the bit.
        CaptureInfo captureInfo = new CaptureInfo();

        NodeList children = elem.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElem = (Element) child;
                String elementName = childElem.getTagName();

                // Map element name to element type and set the corresponding bit
                for (int elementType = 0; elementType < ELEMENT_NAMES.length; elementType++) {
                    if (ELEMENT_NAMES[elementType].equals(elementName)) {
                        // Check the captured attribute, but default to true if missing
                        String capturedAttr = childElem.getAttribute(ATTRIBUTE_CAPTURED);
                        // A missing or empty captured attribute counts as captured.
                        boolean captured = true;

                        if (capturedAttr != null && !capturedAttr.isEmpty()) {
                            // Any value other than "true" in any letter case, for example "yes",
                            // gives false.
                            captured = Boolean.parseBoolean(capturedAttr);
                        }

                        captureInfo.setElementCaptured(elementType, captured);
                        break;
                    }
                }
            }
        }

        return captureInfo;
    }

    /**
     * Converts a CaptureInfo object to an XML Element
     * @param doc Document to create the element in
     * @param docelem Tag name to use for the created element
     * @param captureInfo CaptureInfo object to convert
     * @return Element containing CaptureInfo data
     */
    public static Element toElement(Document doc, String docelem, CaptureInfo captureInfo) {
        // An element is always returned. It is empty when captureInfo is null or has no bits set.
        Element elem = doc.createElement(docelem);

        // Only add elements if captureInfo has actual data set
        if (captureInfo != null && captureInfo.isSetCapturedElements()) {
            // Check each element type
            for (int elementType = 0; elementType < ELEMENT_NAMES.length; elementType++) {
                if (captureInfo.isElementCaptured(elementType)) {
                    // Create element with the element name
                    Element childElem = doc.createElement(ELEMENT_NAMES[elementType]);
                    elem.appendChild(childElem);
                }
            }
        }

        return elem;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CaptureInfo)) {
            return false;
        }

        CaptureInfo other = (CaptureInfo) obj;
        // Equality and hash depend only on which bits are set. BitSet comparison ignores the set's
        // size.
        return this.capturedElements.equals(other.capturedElements);
    }

    @Override
    public int hashCode() {
        return capturedElements.hashCode();
    }
}
