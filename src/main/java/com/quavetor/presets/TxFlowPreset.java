/*
 * Holds one transmit flow preset and converts it to and from a DOM element. fromElement builds a
 * preset from an element's attributes and from its slot and destinationAddress children. toElement
 * writes the set fields back as attributes and the two lists as child elements. The copy
 * constructor builds a copy that shares no list or entry with its source. The list getters create
 * empty lists on first call, so reading methods such as equals, toElement and toString can
 * allocate on the preset they read.
 */
package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TxFlowPreset {
    /**
     * One entry of the slot list. It holds only a channel id, and its equals compares nothing
     * else.
     */
    public static class Slot {
        /**
         * Attribute name that fromElement reads and toElement writes on each slot child element.
         */
        public final static String ATTRIBUTE_CHANNEL_ID = "channelId";

        protected Integer channelId;

        /**
         * Gets the value of the channelId property.
         *
         * @return possible object is
         * {@link Integer }
         */
        public Integer getChannelId() {
            return channelId;
        }

        /**
         * Sets the value of the channelId property.
         *
         * @param value allowed object is
         *              {@link Integer }
         */
        public void setChannelId(Integer value) {
            this.channelId = value;
        }

        /**
         * Returns true if channelId is set
         *
         * @return true if channelId is set
         */
        public boolean isSetChannelId() {
            return (this.channelId != null);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Slot)) {
                return false;
            }
            Slot other = (Slot) obj;

            if (!SafeEquals.safeEquals(getChannelId(), other.getChannelId())) {
                return false;
            }

            return true;
        }
    }

    /**
     * One entry of the destination list. Address and port are each optional, toElement writes only
     * the ones that are set, and equals compares both.
     */
    public static class DestinationAddress {
        public final static String ATTRIBUTE_ADDRESS = "address";
        public final static String ATTRIBUTE_PORT = "port";

        protected String address;
        protected Integer port;

        public String getAddress() {
            return address;
        }

        public void setAddress(String value) {
            this.address = value;
        }

        public boolean isSetAddress() {
            return (this.address != null);
        }

        public Integer getPort() {
            return port;
        }

        public void setPort(Integer value) {
            this.port = value;
        }

        public boolean isSetPort() {
            return (this.port != null);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DestinationAddress)) {
                return false;
            }
            DestinationAddress other = (DestinationAddress) obj;

            if (!SafeEquals.safeEquals(getAddress(), other.getAddress())) {
                return false;
            }
            if (!SafeEquals.safeEquals(getPort(), other.getPort())) {
                return false;
            }

            return true;
        }
    }

    /**
     * A null field means unset for the isSet methods, and toElement uses those methods to choose
     * which attributes to write. The two lists are also created on demand by their getters.
     */
    protected List<Slot> slots;
    protected Integer danteId;
    protected MediaTypePreset mediaType;
    protected Integer transportType;
    protected Integer fpp;
    protected Long sessionId;
    protected List<DestinationAddress> destinationAddresses;

    /**
     * Attribute names on the flow element itself. The child tag names below key the handler map in
     * fromElement and name the elements that toElement creates.
     */
    private static final String ATTRIBUTE_DANTE_ID = "danteId";
    private static final String ATTRIBUTE_MEDIA_TYPE = "mediaType";
    private static final String ATTRIBUTE_TRANSPORT_TYPE = "transportType";
    private static final String ATTRIBUTE_FPP = "fpp";
    private static final String ATTRIBUTE_SESSION_ID = "sessionId";

    private static final String CHILD_SLOT = "slot";
    private static final String CHILD_DESTINATION_ADDRESS = "destinationAddress";

    /**
     * Leaves every field null and both lists unset.
     */
    public TxFlowPreset() {
    }

    /**
     * Rebuilds each slot and destination address field by field, so later edits to either preset's
     * lists do not show in the other. Reading other's lists through its getters also creates empty
     * lists on other where they were unset.
     */
    public TxFlowPreset(TxFlowPreset other) {
        // Copy slots.
        slots = new ArrayList<Slot>();
        // Entries are copied in order, so the copy's slot order matches the source's, as equals
        // requires.
        for (Iterator i = other.getSlots().iterator(); i.hasNext();) {
            Slot srcSlot = (Slot)i.next();
            Slot dstSlot = new Slot();
            dstSlot.setChannelId(srcSlot.getChannelId());
            slots.add(dstSlot);
        }

        // Copy the trivial types.
        danteId = other.getDanteId();
        // An unset media type stays unset. A set one is rebuilt from its string value instead of
        // sharing the reference.
        mediaType = (other.getMediaType() != null) ? MediaTypePreset.fromValue(other.getMediaType().value()) : null;
        // Integer and Long values are immutable, so copying the reference is enough for these
        // fields.
        transportType = other.getTransportType();
        fpp = other.getFpp();
        sessionId = other.getSessionId();

        // Copy destination addresses.
        if (other.getDestinationAddresses() != null) {
            destinationAddresses = new ArrayList<DestinationAddress>();

            // Same rebuild as for slots: a new DestinationAddress for each entry, carrying the
            // source's address and port.
            for (Iterator i = other.getDestinationAddresses().iterator(); i.hasNext();) {
                DestinationAddress srcAddr = (DestinationAddress)i.next();
                DestinationAddress dstAddr = new DestinationAddress();
                dstAddr.setAddress(srcAddr.getAddress());
                dstAddr.setPort(srcAddr.getPort());
                destinationAddresses.add(dstAddr);
            }
        }
    }

    /**
     * Never returns null. A missing list is replaced by an empty one that callers add to directly,
     * as fromElement's handlers do.
     */
    public List<Slot> getSlots() {
        if (slots == null) {
            this.slots = new ArrayList<Slot>();
        }
        return slots;
    }

    /**
     * Unlike getSlots, this does not allocate, and it treats an empty list the same as null.
     */
    public boolean isSetSlots() {
        return ((this.slots != null) && (!this.slots.isEmpty()));
    }

    /**
     * Drops the list, so the next getSlots call starts a fresh empty one.
     */
    public void unsetSlots() {
        this.slots = null;
    }

    public Integer getDanteId() {
        return danteId;
    }

    public void setDanteId(Integer value) {
        this.danteId = value;
    }

    public boolean isSetDanteId() {
        return (this.danteId != null);
    }

    public MediaTypePreset getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaTypePreset value) {
        this.mediaType = value;
    }

    public boolean isSetMediaType() {
        return (this.mediaType != null);
    }

    public Integer getTransportType() {
        return transportType;
    }

    public void setTransportType(Integer value) {
        this.transportType = value;
    }

    public boolean isSetTransportType() {
        return (this.transportType != null);
    }

    public Integer getFpp() {
        return fpp;
    }

    public void setFpp(Integer value) {
        this.fpp = value;
    }

    public boolean isSetFpp() {
        return (this.fpp != null);
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long value) {
        this.sessionId = value;
    }

    public boolean isSetSessionId() {
        return (this.sessionId != null);
    }

    /**
     * Same lazy creation as getSlots, and callers add entries to the returned list.
     */
    public List<DestinationAddress> getDestinationAddresses() {
        if (destinationAddresses == null) {
            this.destinationAddresses = new ArrayList<DestinationAddress>();
        }
        return destinationAddresses;
    }

    /**
     * Empty and null both count as unset, and toElement relies on this to skip writing
     * destinations.
     */
    public boolean isSetDestinationAddresses() {
        return ((this.destinationAddresses != null) && (!this.destinationAddresses.isEmpty()));
    }

    public void unsetDestinationAddresses() {
        this.destinationAddresses = null;
    }

    /**
     * Each lambda in the handler map is tied to one child tag name. It parses one child of that
     * kind and appends a new entry to the matching list, so entries keep the order in which
     * PresetUtils calls the handlers. The flow's own attributes are read after the children.
     */
    public static TxFlowPreset fromElement(Element elem) throws QuavetorException {
        TxFlowPreset preset = new TxFlowPreset();
        HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<String, PresetUtils.IElementProcessor>();

        elementHandlers.put(CHILD_SLOT, el -> {
            Slot slotPreset = new Slot();
            // The slot's channel id goes through the same parser as the flow's danteId.
            slotPreset.setChannelId(PresetUtils.parseDanteId(PresetUtils.getAttribute(el, Slot.ATTRIBUTE_CHANNEL_ID, false)));
            preset.getSlots().add(slotPreset);
        });

        elementHandlers.put(CHILD_DESTINATION_ADDRESS, el -> {
            DestinationAddress destAddr = new DestinationAddress();
            destAddr.setAddress(PresetUtils.getAttribute(el, DestinationAddress.ATTRIBUTE_ADDRESS, false));
            // The port goes through the unsigned-short parser, as transportType and fpp do.
            destAddr.setPort(PresetUtils.parseUnsignedShort(PresetUtils.getAttribute(el, DestinationAddress.ATTRIBUTE_PORT, false)));
            preset.getDestinationAddresses().add(destAddr);
        });

        PresetUtils.processChildElements(elem, elementHandlers);

        preset.setDanteId(PresetUtils.parseDanteId(PresetUtils.getAttribute(elem, ATTRIBUTE_DANTE_ID, false)));

        String mediaTypeAttr = PresetUtils.getAttribute(elem, ATTRIBUTE_MEDIA_TYPE, false);
        // A missing mediaType attribute gives AUDIO rather than null. Writing such a parsed preset
        // back with toElement therefore adds a mediaType attribute that the source element lacked.
        preset.setMediaType((mediaTypeAttr != null) ? MediaTypePreset.fromValue(mediaTypeAttr) : MediaTypePreset.AUDIO);
        String transportTypeAttr = PresetUtils.getAttribute(elem, ATTRIBUTE_TRANSPORT_TYPE, false);
        preset.setTransportType(PresetUtils.parseUnsignedShort(transportTypeAttr));
        String fppAttr = PresetUtils.getAttribute(elem, ATTRIBUTE_FPP, false);
        preset.setFpp(PresetUtils.parseUnsignedShort(fppAttr));

        String sessionIdAttr = PresetUtils.getAttribute(elem, ATTRIBUTE_SESSION_ID, false);
        preset.setSessionId(PresetUtils.parseUnsignedLong(sessionIdAttr));

        return preset;
    }

    /**
     * Builds an element named tagName. It writes attributes only for set fields, then the slot
     * children, then the destinationAddress children, so destinations follow slots in the output.
     */
    public static Element toElement(Document doc, String tagName, TxFlowPreset preset) {
        Element elem = doc.createElement(tagName);

        if (preset.isSetDanteId()) {
            elem.setAttribute(ATTRIBUTE_DANTE_ID, Integer.toString(preset.getDanteId()));
        }
        if (preset.isSetMediaType()) {
            elem.setAttribute(ATTRIBUTE_MEDIA_TYPE, preset.getMediaType().value());
        }
        if (preset.isSetTransportType()) {
            elem.setAttribute(ATTRIBUTE_TRANSPORT_TYPE, Integer.toString(preset.getTransportType()));
        }
        if (preset.isSetFpp()) {
            elem.setAttribute(ATTRIBUTE_FPP, Integer.toString(preset.getFpp()));
        }
        if (preset.isSetSessionId()) {
            // Long.toUnsignedString prints a negative stored value as unsigned: for example, -1 is
            // written as 18446744073709551615, which matches the unsigned parse in fromElement.
            elem.setAttribute(ATTRIBUTE_SESSION_ID, Long.toUnsignedString(preset.getSessionId()));
        }

        // Uses getSlots rather than isSetSlots, so an unset slot list writes no children but
        // leaves an empty list on the preset.
        List<Slot> slots = preset.getSlots();
        for (Iterator i = slots.iterator(); i.hasNext();) {
            Slot slot = (Slot)i.next();
            Element slotElem = doc.createElement(TxFlowPreset.CHILD_SLOT);
            slotElem.setAttribute(Slot.ATTRIBUTE_CHANNEL_ID, Integer.toString(slot.getChannelId()));
            elem.appendChild(slotElem);
        }

        // Skipped when the list is null or empty. Each destination element gets only the
        // attributes that are set, so an entry with neither field becomes an empty element.
        if (preset.isSetDestinationAddresses()) {
            List<DestinationAddress> destinations = preset.getDestinationAddresses();
            for (Iterator i = destinations.iterator(); i.hasNext();) {
                DestinationAddress dest = (DestinationAddress)i.next();
                Element destElem = doc.createElement(TxFlowPreset.CHILD_DESTINATION_ADDRESS);
                if (dest.isSetAddress()) {
                    destElem.setAttribute(DestinationAddress.ATTRIBUTE_ADDRESS, dest.getAddress());
                }
                if (dest.isSetPort()) {
                    destElem.setAttribute(DestinationAddress.ATTRIBUTE_PORT, Integer.toString(dest.getPort()));
                }
                elem.appendChild(destElem);
            }
        }

        return elem;
    }

    /**
     * The list getters replace null with an empty list on both presets, so an unset list is
     * compared as an empty one. List comparison depends on entry order and on the equals of Slot
     * and DestinationAddress.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TxFlowPreset)) {
            return false;
        }
        TxFlowPreset other = (TxFlowPreset)obj;

        if (!SafeEquals.safeEquals(getDanteId(), other.getDanteId())) {
            return false;
        }
        if (!SafeEquals.safeEquals(getMediaType(), other.getMediaType())) {
            return false;
        }
        if (!SafeEquals.safeEquals(getSlots(), other.getSlots())) {
            return false;
        }
        if (!SafeEquals.safeEquals(getTransportType(), other.getTransportType())) {
            return false;
        }
        if (!SafeEquals.safeEquals(getFpp(), other.getFpp())) {
            return false;
        }
        if (!SafeEquals.safeEquals(getSessionId(), other.getSessionId())) {
            return false;
        }

        if (!SafeEquals.safeEquals(getDestinationAddresses(), other.getDestinationAddresses())) {
            return false;
        }

        return true;
    }

    /**
     * Prints only the slots, danteId and mediaType. Channel ids are appended back to back, so
     * slots 1 and 2 print as "slots=12", followed directly by "danteId=".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("slots=");
        for (Slot slot : getSlots()) {
            sb.append(slot.getChannelId());
        }
        sb.append("danteId=" + this.danteId);
        sb.append("mediaType=" + (this.mediaType != null ? this.mediaType.value() : null));

        return sb.toString();
    }
}
