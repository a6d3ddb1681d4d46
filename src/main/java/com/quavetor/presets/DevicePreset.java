/*
 * Holds one device's preset settings and converts them to and from a DOM element whose child
 * elements each carry one setting. fromElement registers a handler per child tag name in a map and
 * passes the parent element and that map to PresetUtils.processChildElements; each handler parses
 * its child into a field of one shared preset. toElement walks the fields in a fixed order and
 * appends a child only for fields that are set. Scalar fields use null for absent, the six list
 * fields are created empty on first get and count as unset while empty, and equals compares every
 * field through SafeEquals.
 */
package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Mutable, with only the default constructor: every field starts null, so a new instance written
 * by toElement gives an element with no children at all.
 */
public class DevicePreset {
    /**
     * Tag names of the child elements. fromElement and toElement both use these constants, so
     * renaming one changes the format that is read and the format that is written.
     * CHILD_PREFERRED_MASTER has no field of its own; its flag lives on the clock priority preset.
     */
    private static final String CHILD_NAME = "name";
    private static final String CHILD_DEFAULT_NAME = "default_name";
    private static final String CHILD_INSTANCE_ID = "instance_id";
    private static final String CHILD_MANF_ID = "manufacturer_id";
    private static final String CHILD_MANF_NAME = "manufacturer_name";
    private static final String CHILD_MODEL_ID = "model_id";
    private static final String CHILD_MODEL_NAME = "model_name";
    private static final String CHILD_MODEL_VERS = "model_version";
    private static final String CHILD_MODEL_VERS_STR = "model_version_string";
    private static final String CHILD_DEVICE_TYPE = "device_type";
    private static final String CHILD_DEVICE_TYPE_STR = "device_type_string";
    private static final String CHILD_FRIENDLY_NAME = "friendly_name";
    private static final String CHILD_REDUNDANCY = "redundancy";
    private static final String CHILD_SWITCH_VLAN = "switch_vlan";
    private static final String CHILD_PREFERRED_MASTER = "preferred_master";
    private static final String CHILD_EXTERNAL_WORD_CLK = "external_word_clock";
    private static final String CHILD_CLOCK_PULLUP = "clock_pullup";
    private static final String CHILD_SAMPLE_RATE = "samplerate";
    private static final String CHILD_ENCODING = "encoding";
    private static final String CHILD_UNICAST_LATENCY = "unicast_latency";
    private static final String CHILD_HAREMOTE_BRIDGE = "haremote_bridge_mode";
    private static final String CHILD_CODEC_PARAMS = "codecParams";
    private static final String CHILD_INTERFACE = "interface";
    private static final String CHILD_TXCHANNEL = "txchannel";
    private static final String CHILD_TXFLOW = "txflow";
    private static final String CHILD_RXFLOW = "rxflow";
    private static final String CHILD_RXCHANNEL = "rxchannel";
    private static final String CHILD_RTP = "rtp";
    private static final String CHILD_CLOCK = "clock";
    private static final String CHILD_CLOCK_PRIORITY = "clock_priority";
    private static final String CHILD_CAPTURE_INFO = "captureInfo";

    /**
     * Each scalar field is null when its child element was absent. The isSet methods test exactly
     * that, and toElement writes a child only when its isSet method returns true.
     */
    protected String name;
    protected String defaultName;
    protected InstanceIdPreset instanceId;
    protected Id64 manufacturerId;
    protected String manufacturerName;
    protected Id64 modelId;
    protected String modelName;
    protected Version modelVersion;
    protected String modelVersionString;
    protected Id64 deviceType;
    protected String deviceTypeString;
    protected String friendlyName;
    protected Redundancy redundancy;
    protected SwitchVlan switchVlan;
    protected ExternalWordClock externalWordClock;
    protected ClockPullup clockPullup;
    /**
     * samplerate and unicastLatency hold unsigned 64-bit values in a signed Long; see toElement
     * for how a negative value is printed.
     */
    protected Long samplerate;
    /**
     * Read by parseUnsignedShort and written back with plain Integer.toString.
     */
    protected Integer encoding;
    protected Long unicastLatency;
    protected HaremoteBridgeMode haremoteBridgeMode;
    /**
     * The list fields stay null until their getter first runs. After that they hold one entry per
     * matching child, in the order the handlers added them.
     */
    protected List<CodecPreset> codecParams;
    protected List<InterfacePreset> interfaces;
    protected List<TxChannelPreset> txChannels;
    protected List<TxFlowPreset> txFlows;
    protected List<RxFlowPreset> rxFlows;
    protected List<RxChannelPreset> rxChannels;
    protected RtpPreset rtpPreset;
    protected ClockPreset clockPreset;
    protected ClockPriorityPreset clockPriorityPreset;
    protected CaptureInfo captureInfo;

    public String getName() {
        return name;
    }

    /**
     * Nothing is checked here. fromElement also stores name as raw element text, while
     * default_name and friendly_name pass through parseDeviceName.
     */
    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String value) {
        this.defaultName = value;
    }

    public boolean isSetDefaultName() {
        return (this.defaultName != null);
    }

    public InstanceIdPreset getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(InstanceIdPreset value) {
        this.instanceId = value;
    }

    public boolean isSetInstanceId() {
        return (this.instanceId != null);
    }

    public Id64 getManufacturerId() {
        return manufacturerId;
    }

    public void setManufacturerId(Id64 value) {
        manufacturerId = value;
    }

    public boolean isSetManufacturerId() {
        return (this.manufacturerId != null);
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String value) {
        this.manufacturerName = value;
    }

    public boolean isSetManufacturerName() {
        return (this.manufacturerName != null);
    }

    public Id64 getModelId() {
        return modelId;
    }

    public void setModelId(Id64 value) {
        this.modelId = value;
    }

    public boolean isSetModelId() {
        return (this.modelId != null);
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String value) {
        this.modelName = value;
    }

    public boolean isSetModelName() {
        return (this.modelName != null);
    }

    public Version getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(Version value) {
        this.modelVersion = value;
    }

    public boolean isSetModelVersion() {
        return (this.modelVersion != null);
    }

    public String getModelVersionString() {
        return modelVersionString;
    }

    public void setModelVersionString(String value) {
        this.modelVersionString = value;
    }

    public boolean isSetModelVersionString() {
        return (this.modelVersionString != null);
    }

    public Id64 getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Id64 value) {
        this.deviceType = value;
    }

    public boolean isSetDeviceType() {
        return (this.deviceType != null);
    }

    public String getDeviceTypeString() {
        return deviceTypeString;
    }

    public void setDeviceTypeString(String value) {
        this.deviceTypeString = value;
    }

    public boolean isSetDeviceTypeString() {
        return (this.deviceTypeString != null);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }

    public boolean isSetFriendlyName() {
        return (this.friendlyName != null);
    }

    public Redundancy getRedundancy() {
        return redundancy;
    }

    public void setRedundancy(Redundancy value) {
        this.redundancy = value;
    }

    public boolean isSetRedundancy() {
        return (this.redundancy != null);
    }

    public SwitchVlan getSwitchVlan() {
        return switchVlan;
    }

    public void setSwitchVlan(SwitchVlan value) {
        this.switchVlan = value;
    }

    public boolean isSetSwitchVlan() {
        return (this.switchVlan != null);
    }

    public ExternalWordClock getExternalWordClock() {
        return externalWordClock;
    }

    public void setExternalWordClock(ExternalWordClock value) {
        this.externalWordClock = value;
    }

    public boolean isSetExternalWordClock() {
        return (this.externalWordClock != null);
    }

    public ClockPullup getClockPullup() {
        return clockPullup;
    }

    public void setClockPullup(ClockPullup value) {
        this.clockPullup = value;
    }

    public boolean isSetClockPullup() {
        return (this.clockPullup != null);
    }

    /**
     * Returns the boxed value, which is null when no sample rate was read. Callers that unbox it
     * must check isSetSamplerate first.
     */
    public Long getSamplerate() {
        return samplerate;
    }

    public void setSamplerate(Long value) {
        this.samplerate = value;
    }

    public boolean isSetSamplerate() {
        return (this.samplerate != null);
    }

    public Integer getEncoding() {
        return encoding;
    }

    public void setEncoding(Integer value) {
        this.encoding = value;
    }

    public boolean isSetEncoding() {
        return (this.encoding != null);
    }

    public Long getUnicastLatency() {
        return unicastLatency;
    }

    public void setUnicastLatency(Long value) {
        this.unicastLatency = value;
    }

    public boolean isSetUnicastLatency() {
        return (this.unicastLatency != null);
    }

    public HaremoteBridgeMode getHaremoteBridgeMode() {
        return haremoteBridgeMode;
    }

    public void setHaremoteBridgeMode(HaremoteBridgeMode value) {
        this.haremoteBridgeMode = value;
    }

    public boolean isSetHaremoteBridgeMode() {
        return (this.haremoteBridgeMode != null);
    }

    /**
     * Never returns null: a missing list is replaced by a new empty ArrayList and stored. Callers
     * and the fromElement handlers can therefore add to the returned list directly. Calling this
     * on a preset with no list leaves it holding an empty one, which isSetCodecParams still
     * reports as unset.
     */
    public List<CodecPreset> getCodecParams() {
        if (codecParams == null) {
            codecParams = new ArrayList<CodecPreset>();
        }
        return this.codecParams;
    }

    /**
     * An empty list counts as unset, the same as a null one.
     */
    public boolean isSetCodecParams() {
        return ((this.codecParams != null) && (!this.codecParams.isEmpty()));
    }

    /**
     * Drops the list, and the next getCodecParams call starts a fresh empty one. A list returned
     * before this call is no longer connected to the preset, so items added to it later are not
     * written by toElement.
     */
    public void unsetCodecParams() {
        this.codecParams = null;
    }

    /**
     * Same lazy creation as getCodecParams. The other four list getters below follow this pattern
     * too.
     */
    public List<InterfacePreset> getInterfaces() {
        if (interfaces == null) {
            interfaces = new ArrayList<InterfacePreset>();
        }
        return this.interfaces;
    }

    public boolean isSetInterfaces() {
        return ((this.interfaces != null) && (!this.interfaces.isEmpty()));
    }

    public void unsetInterfaces() {
        this.interfaces = null;
    }

    public List<TxChannelPreset> getTxChannels() {
        if (txChannels == null) {
            txChannels = new ArrayList<TxChannelPreset>();
        }
        return this.txChannels;
    }

    public boolean isSetTxChannels() {
        return ((this.txChannels != null) && (!this.txChannels.isEmpty()));
    }

    public void unsetTxChannels() {
        this.txChannels = null;
    }

    public List<TxFlowPreset> getTxFlows() {
        if (txFlows == null) {
            txFlows = new ArrayList<TxFlowPreset>();
        }
        return this.txFlows;
    }

    public boolean isSetTxFlows() {
        return ((this.txFlows != null) && (!this.txFlows.isEmpty()));
    }

    public void unsetTxFlows() {
        this.txFlows = null;
    }

    public List<RxFlowPreset> getRxFlows() {
        if (rxFlows == null) {
            rxFlows = new ArrayList<RxFlowPreset>();
        }
        return this.rxFlows;
    }

    public boolean isSetRxFlows() {
        return ((this.rxFlows != null) && (!this.rxFlows.isEmpty()));
    }

    public void unsetRxFlows() {
        this.rxFlows = null;
    }

    public List<RxChannelPreset> getRxChannels() {
        if (rxChannels == null) {
            rxChannels = new ArrayList<RxChannelPreset>();
        }
        return this.rxChannels;
    }

    public boolean isSetRxChannels() {
        return ((this.rxChannels != null) && (!this.rxChannels.isEmpty()));
    }

    public void unsetRxChannels() {
        this.rxChannels = null;
    }

    public RtpPreset getRtpPreset() {
        return rtpPreset;
    }

    public void setRtpPreset(RtpPreset value) {
        this.rtpPreset = value;
    }

    public boolean isSetRtpPreset() {
        return (this.rtpPreset != null);
    }

    public ClockPreset getClockPreset() {
        return clockPreset;
    }

    public void setClockPreset(ClockPreset value) {
        this.clockPreset = value;
    }

    public boolean isSetClockPreset() {
        return (this.clockPreset != null);
    }

    public ClockPriorityPreset getClockPriorityPreset() {
        return clockPriorityPreset;
    }

    public void setClockPriorityPreset(ClockPriorityPreset value) {
        this.clockPriorityPreset = value;
    }

    public boolean isSetClockPriorityPreset() {
        return (this.clockPriorityPreset != null);
    }

    public CaptureInfo getCaptureInfo() {
        return captureInfo;
    }

    public void setCaptureInfo(CaptureInfo value) {
        this.captureInfo = value;
    }

    public boolean isSetCaptureInfo() {
        return (this.captureInfo != null);
    }

    /**
     * Wraps the boolean read from, and written to, the value attribute of a redundancy element. A
     * preset with no such element keeps the wrapper itself null, so DevicePreset.isSetRedundancy
     * tells absent from false.
     */
    public static class Redundancy {
        public static final String ATTRIBUTE_VALUE = "value";

        protected boolean value;

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }

        /**
         * Always true, because the value is a primitive boolean with no unset state. A new
         * instance holds false until setValue runs.
         */
        public boolean isSetValue() {
            return true;
        }

        /**
         * Equal only to another Redundancy holding the same boolean; both booleans reach
         * SafeEquals boxed. Any other type, and null, gives false through the instanceof test.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof Redundancy)) {
                return false;
            }

            Redundancy other = (Redundancy) obj;

            if (!SafeEquals.safeEquals(this.isValue(), other.isValue()))
                return false;

            return true;
        }
    }

    /**
     * Same shape as Redundancy, for the value attribute of the external_word_clock element.
     */
    public static class ExternalWordClock {
        public static final String ATTRIBUTE_VALUE = "value";

        protected boolean value;

        public boolean isValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }

        public boolean isSetValue() {
            return true;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ExternalWordClock)) {
                return false;
            }

            ExternalWordClock other = (ExternalWordClock) obj;

            if (!SafeEquals.safeEquals(this.isValue(), other.isValue()))
                return false;

            return true;
        }
    }

    /**
     * Holds the Integer from the switch_vlan element's value attribute, which fromElement reads
     * with parseNonNegativeInteger. Unlike the boolean wrappers, it can be unset, with a null
     * value.
     */
    public static class SwitchVlan {
        public static final String ATTRIBUTE_VALUE = "value";

        protected Integer value;

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        /**
         * Reports only whether the inner Integer is set. DevicePreset.isSetSwitchVlan checks the
         * wrapper rather than this method, so toElement relies on the inner value being non-null.
         */
        public boolean isSetValue() {
            return (this.value != null);
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof SwitchVlan)) {
                return false;
            }

            SwitchVlan other = (SwitchVlan) obj;

            if (!SafeEquals.safeEquals(this.getValue(), other.getValue()))
                return false;

            return true;
        }
    }

    /**
     * Same shape as SwitchVlan, for the clock_pullup element's value attribute, which is also
     * parsed with parseNonNegativeInteger.
     */
    public static class ClockPullup {
        public static final String ATTRIBUTE_VALUE = "value";

        protected Integer value;

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public boolean isSetValue() {
            return (this.value != null);
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ClockPullup)) {
                return false;
            }

            ClockPullup other = (ClockPullup) obj;

            if (!SafeEquals.safeEquals(this.getValue(), other.getValue()))
                return false;

            return true;
        }
    }

    /**
     * Same shape as SwitchVlan, for the haremote_bridge_mode element's value attribute.
     */
    public static class HaremoteBridgeMode {
        public static final String ATTRIBUTE_VALUE = "value";

        protected Integer value;

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        public boolean isSetValue() {
            return (this.value != null);
        }

        /**
         * Equality depends only on the inner value. Two wrappers compare through SafeEquals on
         * their Integers, not by identity.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof HaremoteBridgeMode)) {
                return false;
            }

            HaremoteBridgeMode other = (HaremoteBridgeMode) obj;

            if (!SafeEquals.safeEquals(this.getValue(), other.getValue()))
                return false;

            return true;
        }
    }

    /**
     * Builds a preset by filling one shared instance through per-tag handlers. The handlers run
     * only when processChildElements calls them, so the preset is complete only after that call
     * returns. A repeated scalar child overwrites the value from an earlier one, and a repeated
     * list child appends another entry. An exception from that call leaves this method, so a
     * partly filled preset is never returned.
     */
    public static DevicePreset fromElement(Element elem) throws QuavetorException {
        DevicePreset preset = new DevicePreset();

        // Keyed by child tag name. Each lambda receives the child element and writes into preset,
        // which it captures.
        HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<String, PresetUtils.IElementProcessor>();

        // Stores the element text without further parsing.
        elementHandlers.put(CHILD_NAME, el ->
                preset.setName(PresetUtils.getElementText(el)));
        // default_name and friendly_name pass through parseDeviceName. name, above, does not.
        elementHandlers.put(CHILD_DEFAULT_NAME, el ->
                preset.setDefaultName(PresetUtils.parseDeviceName(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_INSTANCE_ID, el ->
                preset.setInstanceId(InstanceIdPreset.fromElement(el)));
        // The three Id64 fields (manufacturer, model and device type) are read with parseId64 and
        // written back with printId64.
        elementHandlers.put(CHILD_MANF_ID, el ->
                preset.setManufacturerId(PresetUtils.parseId64(PresetUtils.getElementText(el))));
        // Manufacturer, model, version-string and device-type names pass through parseString31
        // when read. toElement writes the stored string back as it is.
        elementHandlers.put(CHILD_MANF_NAME, el ->
                preset.setManufacturerName(PresetUtils.parseString31(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_MODEL_ID, el ->
                preset.setModelId(PresetUtils.parseId64(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_MODEL_NAME, el ->
                preset.setModelName(PresetUtils.parseString31(PresetUtils.getElementText(el))));
        // Read with parseVersion3 and written back with printVersion3.
        elementHandlers.put(CHILD_MODEL_VERS, el ->
                preset.setModelVersion(PresetUtils.parseVersion3(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_MODEL_VERS_STR, el ->
                preset.setModelVersionString(PresetUtils.parseString31(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_DEVICE_TYPE, el ->
                preset.setDeviceType(PresetUtils.parseId64(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_DEVICE_TYPE_STR, el ->
                preset.setDeviceTypeString(PresetUtils.parseString31(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_FRIENDLY_NAME, el ->
                preset.setFriendlyName(PresetUtils.parseDeviceName(PresetUtils.getElementText(el))));
        // A new wrapper is installed before the attribute is parsed, so a parse failure leaves an
        // empty wrapper only on a preset that fromElement then does not return. A second
        // redundancy child replaces the first wrapper entirely.
        elementHandlers.put(CHILD_REDUNDANCY, el -> {
            preset.setRedundancy(new Redundancy());
            preset.getRedundancy().setValue(PresetUtils.parseBoolean(PresetUtils.getAttribute(el, Redundancy.ATTRIBUTE_VALUE, true)));
        });
        elementHandlers.put(CHILD_SWITCH_VLAN, el -> {
            preset.setSwitchVlan(new SwitchVlan());
            preset.getSwitchVlan().setValue(PresetUtils.parseNonNegativeInteger(PresetUtils.getAttribute(el, SwitchVlan.ATTRIBUTE_VALUE, true)));
        });
        // the preferred master flag is kept on the clock priority preset
        elementHandlers.put(CHILD_PREFERRED_MASTER, el -> {
            // The attribute name comes from Redundancy.ATTRIBUTE_VALUE, which is the same value
            // string the other wrapper classes declare.
            boolean preferredValue = PresetUtils.parseBoolean(PresetUtils.getAttribute(el, Redundancy.ATTRIBUTE_VALUE, true));

            // Creates a clock priority preset only if none exists yet, so one built by an earlier
            // clock_priority handler keeps its other settings. If a clock_priority child is
            // handled after this one, setClockPriorityPreset replaces the object, and the flag set
            // here is lost with it.
            if (preset.getClockPriorityPreset() == null) {
                preset.setClockPriorityPreset(new ClockPriorityPreset());
            }

            preset.getClockPriorityPreset().setPreferred(preferredValue);
        });
        // The external word clock, clock pullup and haremote bridge mode settings follow the same
        // wrapper pattern as redundancy and switch VLAN. Each reads a value attribute rather than
        // element text.
        elementHandlers.put(CHILD_EXTERNAL_WORD_CLK, el -> {
            preset.setExternalWordClock(new ExternalWordClock());
            preset.getExternalWordClock().setValue(PresetUtils.parseBoolean(PresetUtils.getAttribute(el, ExternalWordClock.ATTRIBUTE_VALUE, true)));
        });
        elementHandlers.put(CHILD_CLOCK_PULLUP, el -> {
            preset.setClockPullup(new ClockPullup());
            preset.getClockPullup().setValue(PresetUtils.parseNonNegativeInteger(PresetUtils.getAttribute(el, ClockPullup.ATTRIBUTE_VALUE, true)));
        });
        // Sample rate, encoding and unicast latency are read from element text, not from an
        // attribute.
        elementHandlers.put(CHILD_SAMPLE_RATE, el ->
                preset.setSamplerate(PresetUtils.parseUnsignedLong(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_ENCODING, el ->
                preset.setEncoding(PresetUtils.parseUnsignedShort(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_UNICAST_LATENCY, el ->
                preset.setUnicastLatency(PresetUtils.parseUnsignedLong(PresetUtils.getElementText(el))));
        elementHandlers.put(CHILD_HAREMOTE_BRIDGE, el -> {
            preset.setHaremoteBridgeMode(new HaremoteBridgeMode());
            preset.getHaremoteBridgeMode().setValue(PresetUtils.parseNonNegativeInteger(PresetUtils.getAttribute(el, HaremoteBridgeMode.ATTRIBUTE_VALUE, true)));
        });
        // List children are parsed one occurrence at a time and appended through the lazy getter,
        // which creates the list on the first occurrence.
        elementHandlers.put(CHILD_CODEC_PARAMS, el -> {
            CodecPreset codecPreset = CodecPreset.fromElement(el);
            preset.getCodecParams().add(codecPreset);
        });
        elementHandlers.put(CHILD_INTERFACE, el -> {
            InterfacePreset interfacePreset = InterfacePreset.fromElement(el);
            preset.getInterfaces().add(interfacePreset);
        });
        elementHandlers.put(CHILD_TXCHANNEL, el -> {
            TxChannelPreset txChannelPreset = TxChannelPreset.fromElement(el);
            preset.getTxChannels().add(txChannelPreset);
        });
        elementHandlers.put(CHILD_TXFLOW, el -> {
            TxFlowPreset txFlowPreset = TxFlowPreset.fromElement(el);
            preset.getTxFlows().add(txFlowPreset);
        });
        elementHandlers.put(CHILD_RXFLOW, el -> {
            RxFlowPreset rxFlowPreset = RxFlowPreset.fromElement(el);
            preset.getRxFlows().add(rxFlowPreset);
        });
        elementHandlers.put(CHILD_RXCHANNEL, el -> {
            RxChannelPreset rxChannelPreset = RxChannelPreset.fromElement(el);
            preset.getRxChannels().add(rxChannelPreset);
        });
        // Each single nested preset (rtp, clock, clock priority, capture info) replaces any
        // earlier one with the same tag.
        elementHandlers.put(CHILD_RTP, el -> {
            RtpPreset rtpPreset = RtpPreset.fromElement(el);
            preset.setRtpPreset(rtpPreset);
        });
        elementHandlers.put(CHILD_CLOCK, el -> {
            ClockPreset clockPreset = ClockPreset.fromElement(el);
            preset.setClockPreset(clockPreset);
        });
        // This replaces any ClockPriorityPreset that the preferred_master handler has already
        // created.
        elementHandlers.put(CHILD_CLOCK_PRIORITY, el -> {
            ClockPriorityPreset clockPriorityPreset = ClockPriorityPreset.fromElement(el);
            preset.setClockPriorityPreset(clockPriorityPreset);
        });
        elementHandlers.put(CHILD_CAPTURE_INFO, el -> {
            CaptureInfo captureInfo = CaptureInfo.fromElement(el);
            preset.setCaptureInfo(captureInfo);
        });
        // No parsing happens before this call. Every handler runs inside it, given the children of
        // elem and the tag-keyed map.
        PresetUtils.processChildElements(elem, elementHandlers);

        return preset;
    }

    /**
     * Writes the preset as a new element named tagName, created by doc but not attached to it.
     * Children appear in a fixed order: capture info, then the identity fields, the
     * attribute-style settings, the numeric text fields, the six lists, and finally the rtp, clock
     * and clock priority presets. Only set fields produce children.
     */
    public static Element toElement(Document doc, String tagName, DevicePreset preset) {
        Element elem = doc.createElement(tagName);

        if (preset.isSetCaptureInfo())
            elem.appendChild(CaptureInfo.toElement(doc, CHILD_CAPTURE_INFO, preset.getCaptureInfo()));

        if (preset.isSetName())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_NAME, preset.getName()));
        if (preset.isSetDefaultName())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DEFAULT_NAME, preset.getDefaultName()));
        if (preset.isSetInstanceId())
            elem.appendChild(InstanceIdPreset.toElement(doc, CHILD_INSTANCE_ID, preset.getInstanceId()));
        if (preset.isSetManufacturerId())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MANF_ID, PresetUtils.printId64(preset.getManufacturerId())));
        if (preset.isSetManufacturerName())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MANF_NAME, preset.getManufacturerName()));
        if (preset.isSetModelId())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MODEL_ID, PresetUtils.printId64(preset.getModelId())));
        if (preset.isSetModelName())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MODEL_NAME, preset.getModelName()));
        if (preset.isSetModelVersion())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MODEL_VERS, PresetUtils.printVersion3(preset.getModelVersion())));
        if (preset.isSetModelVersionString())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_MODEL_VERS_STR, preset.getModelVersionString()));
        if (preset.isSetDeviceType())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DEVICE_TYPE, PresetUtils.printId64(preset.getDeviceType())));
        if (preset.isSetDeviceTypeString())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_DEVICE_TYPE_STR, preset.getDeviceTypeString()));
        if (preset.isSetFriendlyName())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_FRIENDLY_NAME, preset.getFriendlyName()));
        // Wrapper settings become empty elements that carry their value in a value attribute,
        // matching the getAttribute reads in fromElement.
        if (preset.isSetRedundancy()) {
            Element redundancyElem = doc.createElement(CHILD_REDUNDANCY);
            redundancyElem.setAttribute(Redundancy.ATTRIBUTE_VALUE, Boolean.toString(preset.getRedundancy().isValue()));
            elem.appendChild(redundancyElem);
        }
        if (preset.isSetSwitchVlan()) {
            Element switchVlanElem = doc.createElement(CHILD_SWITCH_VLAN);
            // Integer.toString unboxes the inner value, so a SwitchVlan wrapper whose value is
            // null makes this line throw. The same applies to clock pullup and haremote bridge
            // mode below.
            switchVlanElem.setAttribute(SwitchVlan.ATTRIBUTE_VALUE, Integer.toString(preset.getSwitchVlan().getValue()));
            elem.appendChild(switchVlanElem);
        }
        // Written only when a clock priority preset exists and reports its preferred flag as set.
        // This child comes before the clock_priority child in the output.
        if (preset.isSetClockPriorityPreset() && preset.getClockPriorityPreset().isSetPreferred()) {
            Element preferredMasterElem = doc.createElement(CHILD_PREFERRED_MASTER);
            preferredMasterElem.setAttribute(Redundancy.ATTRIBUTE_VALUE, Boolean.toString(preset.getClockPriorityPreset().getPreferred()));
            elem.appendChild(preferredMasterElem);
        }
        if (preset.isSetExternalWordClock()) {
            Element externalWordClkElem = doc.createElement(CHILD_EXTERNAL_WORD_CLK);
            externalWordClkElem.setAttribute(ExternalWordClock.ATTRIBUTE_VALUE, Boolean.toString(preset.getExternalWordClock().isValue()));
            elem.appendChild(externalWordClkElem);
        }
        if (preset.isSetClockPullup()) {
            Element clkPullupElem = doc.createElement(CHILD_CLOCK_PULLUP);
            clkPullupElem.setAttribute(ClockPullup.ATTRIBUTE_VALUE, Integer.toString(preset.getClockPullup().getValue()));
            elem.appendChild(clkPullupElem);
        }
        // Long.toUnsignedString keeps the unsigned reading: a stored -1 is written as
        // 18446744073709551615, and Long.MIN_VALUE as 9223372036854775808.
        if (preset.isSetSamplerate())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_SAMPLE_RATE, Long.toUnsignedString(preset.getSamplerate())));
        if (preset.isSetEncoding())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_ENCODING, Integer.toString(preset.getEncoding())));
        if (preset.isSetUnicastLatency())
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_UNICAST_LATENCY, Long.toUnsignedString(preset.getUnicastLatency())));
        if (preset.isSetHaremoteBridgeMode()) {
            Element haRemoteBridgeElem = doc.createElement(CHILD_HAREMOTE_BRIDGE);
            haRemoteBridgeElem.setAttribute(HaremoteBridgeMode.ATTRIBUTE_VALUE, Integer.toString(preset.getHaremoteBridgeMode().getValue()));
            elem.appendChild(haRemoteBridgeElem);
        }

        // The list getters create empty lists on the preset being written as a side effect, and
        // empty lists add no children. Tx flows are written before tx channels, the reverse of the
        // field order.
        List<CodecPreset> codecParamPresets = preset.getCodecParams();
        for (CodecPreset codecParamPreset : codecParamPresets) {
            elem.appendChild(CodecPreset.toElement(doc, CHILD_CODEC_PARAMS, codecParamPreset));
        }
        List<InterfacePreset> interfacePresets = preset.getInterfaces();
        for (InterfacePreset interfacePreset : interfacePresets) {
            elem.appendChild(InterfacePreset.toElement(doc, CHILD_INTERFACE, interfacePreset));
        }
        List<TxFlowPreset> txFlowPresets = preset.getTxFlows();
        for (TxFlowPreset txFlowPreset : txFlowPresets) {
            elem.appendChild(TxFlowPreset.toElement(doc, CHILD_TXFLOW, txFlowPreset));
        }
        List<TxChannelPreset> txChannelPresets = preset.getTxChannels();
        for (TxChannelPreset txChannelPreset : txChannelPresets) {
            elem.appendChild(TxChannelPreset.toElement(doc, CHILD_TXCHANNEL, txChannelPreset));
        }
        List<RxFlowPreset> rxFlowPresets = preset.getRxFlows();
        for (RxFlowPreset rxFlowPreset : rxFlowPresets) {
            elem.appendChild(RxFlowPreset.toElement(doc, CHILD_RXFLOW, rxFlowPreset));
        }
        List<RxChannelPreset> rxChannelPresets = preset.getRxChannels();
        for (RxChannelPreset rxChannelPreset : rxChannelPresets) {
            elem.appendChild(RxChannelPreset.toElement(doc, CHILD_RXCHANNEL, rxChannelPreset));
        }

        if (preset.isSetRtpPreset())
            elem.appendChild(RtpPreset.toElement(doc, CHILD_RTP, preset.getRtpPreset()));
        if (preset.isSetClockPreset())
            elem.appendChild(ClockPreset.toElement(doc, CHILD_CLOCK, preset.getClockPreset()));
        if (preset.isSetClockPriorityPreset())
            elem.appendChild(ClockPriorityPreset.toElement(doc, CHILD_CLOCK_PRIORITY, preset.getClockPriorityPreset()));
        return elem;
    }

    /**
     * Compares every field in declaration order and returns false at the first difference. The
     * list getters replace null with empty lists on both objects, so a preset with a null list
     * equals one with an empty list. Calling equals can therefore leave this preset and other
     * holding new empty lists.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DevicePreset)) {
            return false;
        }

        DevicePreset other = (DevicePreset) obj;

        if (!SafeEquals.safeEquals(this.getName(), other.getName()))
            return false;

        if (!SafeEquals.safeEquals(this.getDefaultName(), other.getDefaultName()))
            return false;

        if (!SafeEquals.safeEquals(this.getInstanceId(), other.getInstanceId()))
            return false;

        if (!SafeEquals.safeEquals(this.getManufacturerId(), other.getManufacturerId()))
            return false;

        if (!SafeEquals.safeEquals(this.getManufacturerName(), other.getManufacturerName()))
            return false;

        if (!SafeEquals.safeEquals(this.getModelId(), other.getModelId()))
            return false;

        if (!SafeEquals.safeEquals(this.getModelName(), other.getModelName()))
            return false;

        if (!SafeEquals.safeEquals(this.getModelVersion(), other.getModelVersion()))
            return false;

        if (!SafeEquals.safeEquals(this.getModelVersionString(), other.getModelVersionString()))
            return false;

        if (!SafeEquals.safeEquals(this.getDeviceType(), other.getDeviceType()))
            return false;

        if (!SafeEquals.safeEquals(this.getDeviceTypeString(), other.getDeviceTypeString()))
            return false;

        if (!SafeEquals.safeEquals(this.getFriendlyName(), other.getFriendlyName()))
            return false;

        if (!SafeEquals.safeEquals(this.getRedundancy(), other.getRedundancy()))
            return false;

        if (!SafeEquals.safeEquals(this.getSwitchVlan(), other.getSwitchVlan()))
            return false;

        if (!SafeEquals.safeEquals(this.getExternalWordClock(), other.getExternalWordClock()))
            return false;

        if (!SafeEquals.safeEquals(this.getClockPullup(), other.getClockPullup()))
            return false;

        if (!SafeEquals.safeEquals(this.getSamplerate(), other.getSamplerate()))
            return false;

        if (!SafeEquals.safeEquals(this.getEncoding(), other.getEncoding()))
            return false;

        if (!SafeEquals.safeEquals(this.getUnicastLatency(), other.getUnicastLatency()))
            return false;

        if (!SafeEquals.safeEquals(this.getHaremoteBridgeMode(), other.getHaremoteBridgeMode()))
            return false;

        // The lists are compared as whole List objects through SafeEquals, after both getters have
        // guaranteed non-null lists.
        if (!SafeEquals.safeEquals(this.getCodecParams(), other.getCodecParams()))
            return false;

        if (!SafeEquals.safeEquals(this.getInterfaces(), other.getInterfaces()))
            return false;

        if (!SafeEquals.safeEquals(this.getTxChannels(), other.getTxChannels()))
            return false;

        if (!SafeEquals.safeEquals(this.getTxFlows(), other.getTxFlows()))
            return false;

        if (!SafeEquals.safeEquals(this.getRxFlows(), other.getRxFlows()))
            return false;

        if (!SafeEquals.safeEquals(this.getRxChannels(), other.getRxChannels()))
            return false;

        // The nested presets are compared through their own equals methods via SafeEquals.
        if (!SafeEquals.safeEquals(this.getRtpPreset(), other.getRtpPreset()))
            return false;

        if (!SafeEquals.safeEquals(this.getClockPreset(), other.getClockPreset()))
            return false;

        if (!SafeEquals.safeEquals(this.getClockPriorityPreset(), other.getClockPriorityPreset()))
            return false;

        if (!SafeEquals.safeEquals(this.getCaptureInfo(), other.getCaptureInfo()))
            return false;

        return true;
    }
}
