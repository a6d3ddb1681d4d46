/*
 * Copies the state of a device's conmon components into that device's JSON tree. fireChanges first
 * lets the base model run. When the change kind is "component", it uses the selector number to
 * pick one private updater. Each updater looks up its component with componentAtIndex, checks its
 * interface type, and writes values into the object returned by getParent().getJsonElement()
 * through JsonUtil and JsonBackendUtil. All updaters share that one device object. Clocking and
 * interface statistics are rebuilt on a copy and then loaded back into the existing node, while
 * the other sections are written in place.
 */
package com.quavetor.dante.backend;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.model.DefaultConmonModel;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.guppy.IGuppyConstants;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.Eui48;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.ptp.IPtpConstants;
import com.quavetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 *  Generic Conmon Model for backend devices.
 */
public class JsonDeviceConmonModel extends DefaultConmonModel
{
    /**
     * Hands the device to the base model; getParent later reads it back through getDevice.
     */
    public JsonDeviceConmonModel(JsonDevice parent)
    {
        super(parent);
    }

    /**
     * The cast succeeds only while getDevice returns a JsonDevice, such as the one given to the
     * constructor; any other device type would throw ClassCastException here.
     */
    public JsonDevice getParent()
    {
        return (JsonDevice) super.getDevice();
    }

    /**
     * Runs the base notification before touching the JSON, so base-class listeners see the change
     * before the tree is refreshed.
     */
    @Override
    protected void fireChanges(String what, int componentSelector)
    {
        super.fireChanges(what, componentSelector);

        // Only the "component" change kind triggers a JSON refresh; every other kind stops after
        // the base call.
        if (what == "component")
        {
            // Each selector value refreshes exactly one section of the device JSON. Selectors with
            // no case, such as 6, 13 and anything above 19, cause no JSON update.
            switch (componentSelector)
            {
                case 0:
                    updateVersions();
                    break;
                case 1:
                    updateInterfaces();
                    break;
                case 2:
                    updateClocking();
                    break;
                case 3:
                    updateSampleRate();
                    break;
                case 4:
                    updateInterfaceStatistics();
                    break;
                case 5:
                    updateEdkBoard();
                    break;
                case 7:
                    updateSampleRatePullups();
                    break;
                case 8:
                    updateManufacturerVersions();
                    break;
                case 9:
                    updateSwitchVlan();
                    break;
                case 10:
                    updateHaRemote();
                    break;
                case 11:
                    updateEncoding();
                    break;
                case 12:
                    updateClearConfig();
                    break;
                case 14:
                    updateInterop();
                    break;
                case 15:
                    updateAvidCardStatus();
                    break;
                case 16:
                    updateAvidRackStatus();
                    break;
                case 17:
                    updateAvidDanteConfig();
                    break;
                case 18:
                    updateLockStatus();
                    break;
                case 19:
                    updateCodec();
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Codec
    ////////////////////////////////////////////////////////////////////////////

    private void updateCodec()
    {
        // Every updater below writes into this same device object, so sections written by
        // different selectors live side by side in one tree.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_CODEC);

        // A missing component, or one of another interface type, leaves the codec entries
        // untouched.
        if (rawComponent != null && rawComponent instanceof IConmonModel.ICodec comp)
            JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_CODEC, comp.getParams(), o -> codecParamsToJson(o));
    }

    /**
     * Builds one codec entry with three parts: the parameter type and mode as enums, then the
     * values. The name list used for the values depends on the parameter type.
     */
    private JsonElement codecParamsToJson(CodecStatusParams elem)
    {
        JsonObject obj = new JsonObject();

        // Kept in a local because it selects both the type name and the value name table below.
        final byte paramType = elem.getParamType();
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CODEC_TYPE,
            JsonBackendUtil.generateEnum(paramType, IQuavetorMessageConstants.CODEC_PARAM_TYPE_NAMES));
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CODEC_MODE,
            JsonBackendUtil.generateEnum(elem.getMode(), IQuavetorMessageConstants.CODEC_PARAM_MODE_NAMES));

        // The values array is boxed by hand because Arrays.asList on a byte[] would give a
        // one-element List<byte[]> rather than a list of Bytes.
        byte[] values = elem.getValueArray();
        // A null array gives a zero-length box array, so the loop below never reads from null.
        Byte[] valuesBoxed = new Byte[values != null ? values.length : 0];

        for (int index = 0; index < valuesBoxed.length; index++)
        {
            // Example: values {3, 1} become Byte 3 and Byte 1 at indexes 0 and 1.
            valuesBoxed[index] = Byte.valueOf(values[index]);
        }

        // A null array gives a null list rather than an empty one, so updateArrayPath can tell "no
        // values" apart from "zero values".
        List<Byte> valuesList = values != null ? Arrays.asList(valuesBoxed) : null;

        // The byte type can be negative, so both bounds are checked before it indexes the table.
        // For example, a type of -1, or one equal to the table length, falls back to an empty name
        // array, and every value is then handed to generateEnum with no names.
        String[] enumNames = paramType < 0 || paramType >= IQuavetorMessageConstants.CODEC_PARAM_VALUE_NAMES.length
            ? new String[0] : IQuavetorMessageConstants.CODEC_PARAM_VALUE_NAMES[paramType];
        // Each boxed byte is widened to int and named through the row chosen above for this
        // parameter type.
        JsonBackendUtil.updateArrayPath(obj, IJsonConstants.PATH_CODEC_VALUES, valuesList, i -> JsonBackendUtil.generateEnum(i.intValue(),
            enumNames));

        // Returned detached; updateCodec's mapper places it inside the device's codec array.
        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Lock mode
    ////////////////////////////////////////////////////////////////////////////

    private void updateLockStatus()
    {
        // Writes the lock flags, the reset state and the list of visible devices.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);

        if (rawComponent != null && rawComponent instanceof IConmonModel.ILockStatus comp)
        {
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_LOCKED, comp.isLocked(), o -> JsonUtil.toJson(o.booleanValue()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_ENROLLED, comp.isEnrolled(), o -> JsonUtil.toJson(o.booleanValue()));
            // The reset state is an int-valued enum, so it is written as a named enum from the
            // lock-status name table rather than as a boolean.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_CAN_RESET, comp.canResetStatus(),
                o -> JsonBackendUtil.generateEnum(o.intValue(), IConmonModel.ILockStatus.LOCK_RESET_STATE_NAMES));
            // Each visible device identifier is written as a hex string of its raw bytes.
            JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_LOCK_STATUS_VISIBLE_DEVICES, comp.getVisibleDevices(),
                o -> JsonUtil.toJson(StringUtils.bytesToHex(o.getBytes())));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Avid Dante Config
    ////////////////////////////////////////////////////////////////////////////

    private void updateAvidDanteConfig()
    {
        // Copies three Avid card configuration numbers as plain JSON integers.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_AVID_DANTE_CONFIG);

        // No component of this interface means the three paths are left as they were.
        if (rawComponent != null && rawComponent instanceof IConmonModel.IAvidDanteConfig comp)
        {
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_CONFIG_STATUS, comp.getCardConfigStatus(),
                o -> JsonUtil.toJson(o.intValue()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_SRC_BYPASS, comp.getCardSrcBypass(),
                o -> JsonUtil.toJson(o.intValue()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_DANTE_CONFIG_CARD_IDENTITY, comp.getCardIdentity(),
                o -> JsonUtil.toJson(o.intValue()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Avid Rack Status
    ////////////////////////////////////////////////////////////////////////////

    private void updateAvidRackStatus()
    {
        // Copies the rack sample-rate and mute-status numbers as plain integers.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_AVID_RACK_STATUS);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IAvidRackStatus comp)
        {
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_RACK_STATUS_SRATE, comp.getSrate(), o -> JsonUtil.toJson(o.intValue()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_RACK_STATUS_MUTE_STATUS, comp.getMuteStatus(),
                o -> JsonUtil.toJson(o.intValue()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Avid Card Status
    ////////////////////////////////////////////////////////////////////////////

    private void updateAvidCardStatus()
    {
        // Writes the three card version objects as their toString text.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_AVID_CARD_STATUS);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IAvidCardStatus comp)
        {
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_APP_VERSION, comp.getAppVersion(),
                o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_BOARD_VERSION, comp.getBoardVersion(),
                o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_AVID_CARD_STATUS_FPGA_VERSION, comp.getFPGAVersion(),
                o -> JsonUtil.toJson(o.toString()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Interop
    ////////////////////////////////////////////////////////////////////////////

    private void updateInterop()
    {
        // Writes the AES67 state, a pending-on-reboot value, the RTP capability flag and the info
        // flags.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_INTEROP);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IInteropStatus comp)
        {
            // The current AES67 state is always written directly, not through updatePath.
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_AES67_ENABLED, JsonUtil.toJson(comp.isAes67Enabled()));
            // The reboot value is supplied only when it differs from the current state. For
            // example, current true and reboot false hands false to updatePath, while both true
            // hands null.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_INTEROP_AES67_REBOOT,
                (comp.isAes67Enabled() != comp.isAes67EnabledOnReboot()) ? comp.isAes67EnabledOnReboot() : null, l -> JsonUtil.toJson(l.booleanValue()));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_CAN_SET_RTP_ENABLED, JsonUtil.toJson(comp.isCanSetRtpEnabled()));
            // Info flags are turned into named flags using the interop flag string table.
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_INTEROP_INFO_FLAGS,
                JsonBackendUtil.generateFlags(comp.getInfoFlags(), IConmonConstants.INTEROP_INFO_FLAG_STRINGS));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Clear Config
    ////////////////////////////////////////////////////////////////////////////

    private void updateClearConfig()
    {
        // Writes only the supported clear-config modes, as named flags.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_CLEAR_CONFIG);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IClearConfig comp)
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_CLEAR_CONFIG_SUPPORTED_MODES,
                JsonBackendUtil.generateFlags(comp.getSupportedModes(), IQuavetorMessageConstants.CLEAR_CONFIG_MODE_INDEX_NAMES));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Encoding
    ////////////////////////////////////////////////////////////////////////////

    private void updateEncoding()
    {
        // Treats the encoding component as a generic uint32 setting: mode, current value, an
        // optional reboot value and optional options.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_ENCODING);

        // Encoding shares the IUint32 shape with sample rate, so the two methods follow the same
        // steps against different paths.
        if (rawComponent != null && rawComponent instanceof IConmonModel.IUint32 comp)
        {
            // The mode and current value are written whatever the mode is.
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_ENCODING_UPDATE_MODE,
                JsonBackendUtil.generateEnum(comp.getUpdateMode(), IQuavetorMessageConstants.UINT32_MODE_STRINGS));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_ENCODING_CURRENT, JsonUtil.toJson(comp.getCurrent()));

            // The reboot path is only visited in mode 1, and then gets a value only if it differs
            // from current. For example, current 2 and reboot 2 hands null, while reboot 3 hands
            // 3. In other modes this path is left as it is.
            if (comp.getUpdateMode() == 1)
                JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_ENCODING_REBOOT,
                    comp.getReboot() != comp.getCurrent() ? comp.getReboot() : null, l -> JsonUtil.toJson(l.longValue()));

            // The options list is refreshed for every mode except 0; in mode 0 the options path is
            // left as it is.
            if (comp.getUpdateMode() != 0)
            {
                long[] available = comp.getAvailable();
                // A null array stays null rather than becoming an empty list, so the array helper
                // receives no list at all.
                List<Long> availableList = available != null ? Arrays.stream(available).boxed().collect(Collectors.toList()) : null;
                JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_ENCODING_OPTIONS, availableList, i -> JsonUtil.toJson(i.longValue()));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // HA Remote
    ////////////////////////////////////////////////////////////////////////////

    private void updateHaRemote()
    {
        // Writes the supported bridge modes as flags and the current bridge mode as an enum.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_HAREMOTE);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IHaRemote comp)
        {
            // Both writes use the same bridge-mode name table, once as a flag set and once as a
            // single enum index.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_HA_REMOTE_SUPPORTED_BRIDGE_MODES, comp.getSupportedBridgeModes(),
                l -> JsonBackendUtil.generateFlags(l.intValue(), IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_HA_REMOTE_BRIDGE_MODE, comp.getBridgeMode(),
                l -> JsonBackendUtil.generateEnum(l.intValue(), IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Switch VLANs
    ////////////////////////////////////////////////////////////////////////////

    private void updateSwitchVlan()
    {
        // Writes the current and pending VLAN ids, the port mask, the VLAN limit and the per-VLAN
        // configuration array.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_SWITCH_VLAN);

        if (rawComponent != null && rawComponent instanceof IConmonModel.ISwitchVlan comp)
        {
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_CURRENT, comp.getCurrentId(), l -> JsonUtil.toJson(l.intValue()));
            // The reboot id is supplied only when it differs from the current id, following the
            // same pattern as the other reboot values.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_REBOOT,
                comp.getRebootId() != comp.getCurrentId() ? comp.getRebootId() : null, l -> JsonUtil.toJson(l.intValue()));

            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_PORTS_MASK, comp.getPortsMask(), l -> JsonUtil.toJson(l.longValue()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SWITCH_VLANS_MAX_VLANS, comp.getMaxVlans(), l -> JsonUtil.toJson(l.intValue()));

            // Each configuration becomes one array element through switchVlanConfigToJson.
            List<IConmonModel.ISwitchVlan.ISwitchVlanConfig> configs = comp.getSwitchVlanConfigs();
            JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_SWITCH_VLAN_CONFIGS, configs, i -> switchVlanConfigToJson(i));
        }
    }

    /**
     * Builds one VLAN entry with its id, its name and an array of port masks.
     */
    private JsonElement switchVlanConfigToJson(IConmonModel.ISwitchVlan.ISwitchVlanConfig item)
    {
        JsonObject obj = new JsonObject();
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_SWITCH_VLAN_CONFIG_ID, JsonUtil.toJson(item.getId()));
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_SWITCH_VLAN_CONFIG_NAME, JsonUtil.toJson(item.getName()));

        long[] portMasks = item.getPortMasks();
        // A null port-mask array is passed on as a null list, not as an empty one.
        List<Long> portMasksBoxed = portMasks != null ? Arrays.stream(portMasks).boxed().collect(Collectors.toList()) : null;
        // Each long mask is written as a JSON number, one array element per mask.
        JsonBackendUtil.updateArrayPath(obj, IJsonConstants.PATH_SWITCH_LAN_CONFIG_PORTMASKS, portMasksBoxed, i -> JsonUtil.toJson(i.longValue()));

        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Manufacturer Versions
    ////////////////////////////////////////////////////////////////////////////

    private void updateManufacturerVersions()
    {
        // Writes manufacturer and model identity, the versions, the serial number and the
        // capability word.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IManufacturerVersions comp)
        {
            // Identifier-style values are written as hex strings of their bytes, and version
            // objects as their toString text.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_ID, comp.getManufacturerId(),
                o -> JsonUtil.toJson(StringUtils.bytesToHex(o.getBytes())));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_NAME, comp.getManufacturerName(), o -> JsonUtil.toJson(o));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_MODEL_ID, comp.getModelId(),
                o -> JsonUtil.toJson(StringUtils.bytesToHex(o.getBytes())));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_MODEL_NAME, comp.getModelName(), o -> JsonUtil.toJson(o));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_MODEL_VERSION, comp.getModelVersion(),
                o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_MODEL_VERSION_STRING, comp.getModelVersionFriendlyString(),
                o -> JsonUtil.toJson(o));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_SOFTWARE_VERSION, comp.getSoftwareVersion(),
                o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_FIRMWARE_VERSION, comp.getFirmwareVersion(),
                o -> JsonUtil.toJson(o.toString()));
            // The serial number is also written as hex of its bytes rather than as a number.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_SERIAL_NUMBER, comp.getSerialNumber(),
                o -> JsonUtil.toJson(StringUtils.bytesToHex(o.getBytes())));
            // The capabilities are written as one raw long, not split into named flags.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MANF_CAPABILITIES, comp.getCapabilities(), o -> JsonUtil.toJson(o.longValue()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Sample Rate Pullups
    ////////////////////////////////////////////////////////////////////////////

    private void updateSampleRatePullups()
    {
        // Writes the pullup setting with the same mode, current, reboot and options layout as the
        // uint32 sections, but names each value through the pullup string table.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS);

        if (rawComponent != null && rawComponent instanceof IConmonModel.ISampleRatePullup comp)
        {
            // The subdomain name is written under the clock v1 subdomain path at device level,
            // separate from the clocking object built by updateClocking.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_CLOCK_V1_SUBDOMAIN, comp.getSubdomainName(), s -> JsonUtil.toJson(s));

            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_PULLUPS_UPDATE_MODE,
                JsonBackendUtil.generateEnum(comp.getUpdateMode(), IQuavetorMessageConstants.UINT32_MODE_STRINGS));
            // The long current value is narrowed to int so it can index the pullup name table.
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_PULLUPS_CURRENT,
                JsonBackendUtil.generateEnum((int) comp.getCurrent(), IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS));

            // Mode 1 alone refreshes the reboot entry, and only supplies it when it differs from
            // current.
            if (comp.getUpdateMode() == 1)
                JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_PULLUPS_REBOOT,
                    comp.getReboot() != comp.getCurrent() ? comp.getReboot() : null,
                    l -> JsonBackendUtil.generateEnum(l.intValue(), IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS));

            // Each available pullup is named through the same table as the current value.
            if (comp.getUpdateMode() != 0)
            {
                long[] available = comp.getAvailable();
                List<Long> availableList = available != null ? Arrays.stream(available).boxed().collect(Collectors.toList()) : null;
                JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_PULLUPS_OPTIONS, availableList,
                    i -> JsonBackendUtil.generateEnum(i.intValue(), IQuavetorMessageConstants.SAMPLE_RATE_PULLUP_STRINGS));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // EDK BOARD
    ////////////////////////////////////////////////////////////////////////////

    private void updateEdkBoard()
    {
        // Writes the four EDK board fields directly, with no optional handling.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_EDK_BOARD);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IEdkBoard comp)
        {
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_EDK_MODEL, JsonUtil.toJson(comp.getModel()));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_EDK_OUTPUT_PADDING, JsonUtil.toJson(comp.getOutputPadding()));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_EDK_DIGITAL_INPUT, JsonUtil.toJson(comp.getDigitalInput()));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_EDK_SRC_SYNCHRONOUS, JsonUtil.toJson(comp.isSrcSynchronous()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Network Interface Statistics
    ////////////////////////////////////////////////////////////////////////////

    private void updateInterfaceStatistics()
    {
        // Rebuilds the per-interface statistics array on a copy, then loads it back into the tree.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_INTERFACE_STATISTICS);

        // Uses an explicit cast instead of a pattern variable, but the null check and type test
        // work the same way as in the other updaters.
        if (rawComponent != null && rawComponent instanceof IConmonModel.IInterfacesStats)
        {
            IConmonModel.IInterfacesStats comp = (IConmonModel.IInterfacesStats) rawComponent;

            // asArray gives null when nothing is stored at the path, which decides which of the
            // two write-back branches runs below.
            JsonArray oldArray = JsonUtil.asArray(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_STATS));
            // Changes are made to a clone so the array already held in the tree is not edited
            // entry by entry.
            JsonArray newArray = (oldArray != null) ? oldArray.clone() : new JsonArray();

            List<IConmonModel.IInterfacesStats.IInterfaceStats> stats = comp.getInterfaceStats();
            // An empty path targets newArray itself, so the statistics list fills the array
            // directly.
            JsonBackendUtil.updateArrayPath(newArray, Collections.emptyList(), stats, i -> interfaceStatsToJson(i));

            // When an array already exists, that same object stays attached at the path and takes
            // its contents from the rebuilt copy. Otherwise the new array is attached, or null is
            // handed over when it is empty; the mapper ignores its argument and returns newArray.
            if (oldArray != null)
                oldArray.assignFrom(newArray);
            else
                JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_INTERFACE_STATS, newArray.isEmpty() ? null : newArray, array -> newArray);
        }
    }

    /**
     * Builds one statistics entry with transmit and receive utilisation and error counts.
     */
    private JsonElement interfaceStatsToJson(IConmonModel.IInterfacesStats.IInterfaceStats item)
    {
        JsonObject obj = new JsonObject();

        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_IFSTATS_TX_UTILISATION, JsonUtil.toJson(item.getTxUtilisation()));
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_IFSTATS_RX_UTILISATION, JsonUtil.toJson(item.getRxUtilisation()));
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_IFSTATS_TX_ERRORS, JsonUtil.toJson(item.getTxErrors()));
        JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_IFSTATS_RX_ERRORS, JsonUtil.toJson(item.getRxErrors()));

        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Sample Rate
    ////////////////////////////////////////////////////////////////////////////

    private void updateSampleRate()
    {
        // Follows the same mode, current, reboot and options steps as updateEncoding, but writes
        // to the sample-rate paths.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IUint32 comp)
        {
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_UPDATE_MODE,
                JsonBackendUtil.generateEnum(comp.getUpdateMode(), IQuavetorMessageConstants.UINT32_MODE_STRINGS));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_CURRENT, JsonUtil.toJson(comp.getCurrent()));

            // In mode 1, a reboot rate equal to the current rate is handed over as null, so only a
            // pending change appears as a value.
            if (comp.getUpdateMode() == 1)
                JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_REBOOT,
                    comp.getReboot() != comp.getCurrent() ? comp.getReboot() : null, l -> JsonUtil.toJson(l.longValue()));

            // Mode 0 skips the options list entirely and leaves any earlier options in place.
            if (comp.getUpdateMode() != 0)
            {
                long[] available = comp.getAvailable();
                List<Long> availableList = available != null ? Arrays.stream(available).boxed().collect(Collectors.toList()) : null;
                JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_SAMPLE_RATE_OPTIONS, availableList,
                    i -> JsonUtil.toJson(i.longValue()));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Clocking
    ////////////////////////////////////////////////////////////////////////////

    private void updateClocking()
    {
        // Rebuilds the whole clocking object on a copy: capability flags, state, source, servo and
        // mute state, preference, priorities, PTP v1 and v2 fields, and the port array.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IClock)
        {
            IConmonModel.IClock comp = (IConmonModel.IClock) rawComponent;

            // Null here means no clocking object exists yet, which selects the attach branch at
            // the end.
            JsonObject oldObject = JsonUtil.asObject(JsonUtil.getElementAtPath(deviceElement, IJsonConstants.PATH_CLOCKING));
            // Edits go to a clone; the original is updated in one step at the end through
            // assignFrom.
            JsonObject newObject = (oldObject != null) ? oldObject.clone() : new JsonObject();

            // The extended capabilities and the extended write flags both use the extended
            // capability name table.
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_CAPABILITIES,
                JsonBackendUtil.generateFlags(comp.getCapabilities(), IQuavetorMessageConstants.CLOCK_CAPABILITY_FLAG_NAMES));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_EXT_CAPABILITIES,
                JsonBackendUtil.generateFlags(comp.getExtCapabilities(), IQuavetorMessageConstants.CLOCK_EXT_CAPABILITY_FLAG_NAMES));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_EXT_WRITE_FLAGS,
                JsonBackendUtil.generateFlags(comp.getExtWriteFlags(), IQuavetorMessageConstants.CLOCK_EXT_CAPABILITY_FLAG_NAMES));

            // State and source are single indexes named from the PTP tables, not flag sets.
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_STATE,
                JsonBackendUtil.generateEnum(comp.getState(), IPtpConstants.CLOCK_STATE_NAMES));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_SOURCE,
                JsonBackendUtil.generateEnum(comp.getSource(), IPtpConstants.CLOCK_SOURCE_NAMES));

            // A servo state of 4 is handed over as null, so only other values are written as a
            // named enum.
            Integer servoStateOpt = (comp.getServoState() != 4) ? comp.getServoState() : null;
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_SERVO_STATE, servoStateOpt,
                o -> JsonBackendUtil.generateEnum(o.intValue(), IPtpConstants.SERVO_STATE_NAMES));

            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_MUTE_STATE,
                JsonBackendUtil.generateFlags(comp.getMuteFlags(), IPtpConstants.MUTE_INDEX_NAMES));
            // A word clock state of 0 is handed over as null in the same way.
            Integer wordClockStateOpt = (comp.getWordClockState() != 0) ? comp.getWordClockState() : null;
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_WORD_CLOCK_STATE, wordClockStateOpt, 
                    o -> JsonBackendUtil.generateEnum(o.intValue(), IPtpConstants.WORD_CLOCK_STATE_NAMES));

            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_PREFERRED, JsonUtil.toJson(comp.isPreferred()));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_PREFERRED_LOCKED, JsonUtil.toJson(comp.isPreferredMasterDisallowed()));

            // The global unicast delay-request flag is supplied only when the device has no
            // per-port setting. When it does, the per-port value is written inside each port by
            // clockPortToJson.
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_UNICAST_DELAY_REQUESTS,
                (!comp.hasPerPortUnicastDelayRequests()) ? comp.isUnicastDelayRequests() : null, s -> JsonUtil.toJson(s.booleanValue()));

            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_STRATUM, JsonUtil.toJson(comp.getStratum()));

            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_DRIFT, JsonUtil.toJson(comp.getDrift()));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_MAX_DRIFT, JsonUtil.toJson(comp.getMaxDrift()));
            JsonUtil.setElementAtPath(newObject, IJsonConstants.SUBPATH_CLOCK_PRIORITY_MAPPING, JsonUtil.toJson(comp.getPriorityMapping()));

            // The v1 identifiers go through updatePath, and the UUIDs are written as hex strings
            // of their bytes.
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V1_SUBDOMAIN, comp.getSubdomainName(), s -> JsonUtil.toJson(s));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V1_UUID, comp.getUuid(),
                s -> JsonUtil.toJson(StringUtils.bytesToHex(s.getBytes())));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V1_MASTER_UUID, comp.getMasterUuid(),
                s -> JsonUtil.toJson(StringUtils.bytesToHex(s.getBytes())));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V1_GM_UUID, comp.getGrandmasterUuid(),
                s -> JsonUtil.toJson(StringUtils.bytesToHex(s.getBytes())));

            // The v2 values are cast to int before conversion, so each is written as a plain JSON
            // integer.
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V2_DOMAIN_NUMBER, comp.getV2DomainNumber(), s -> JsonUtil.toJson((int) s));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V2_DSCP, comp.getV2Dscp(), s -> JsonUtil.toJson((int) s));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V2_PRIORITY_1, comp.getV2Priority1(), s -> JsonUtil.toJson((int) s));
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_V2_PRIORITY_2, comp.getV2Priority2(), s -> JsonUtil.toJson((int) s));
            // The boolean casts unbox the values for the JsonUtil boolean overload.
            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_PRIORITY_DANTENESS, comp.isPriorityDantenessEnabled(),
                s -> JsonUtil.toJson((boolean) s));

            JsonBackendUtil.updatePath(newObject, IJsonConstants.SUBPATH_CLOCK_FOLLOWER_ONLY, comp.isFollowerOnly(),
                s -> JsonUtil.toJson((boolean) s));

            // The extended port lists are read once here and passed to every clockPortToJson call,
            // which indexes them by port position.
            List<IConmonModel.IClock.IPortExt2> portsEx2 = comp.getPortsExt2();
            List<IConmonModel.IClock.IPortExt3> portsEx3 = comp.getPortsExt3();

            List<IConmonModel.IClock.IPort> ports = comp.getPorts();
            // A null v1 port list counts as zero ports.
            int multicastV1PortCount = (ports != null) ? ports.size() : 0;

            int portCount;

            // A non-empty extended list sets the port count; otherwise the v1 list does. For
            // example, with two extended ports and one v1 port the count is 2.
            if (portsEx2 != null && portsEx2.size() > 0)
                portCount = portsEx2.size();
            else
                portCount = multicastV1PortCount;

            ArrayList<IConmonModel.IClock.IPort> portsList;

            // The list is padded with nulls up to portCount, so with one v1 port and two extended
            // ports it holds [port0, null]. A v1 list longer than the count is kept whole, so
            // three v1 ports and two extended ports give three entries.
            if (portCount > 0)
            {
                portsList = new ArrayList<>(portCount);
                if (ports != null)
                    portsList.addAll(ports);
                while (portsList.size() < portCount) portsList.add(null);
            }
            else
            {
                // With no ports at all, null is handed to the array helper instead of an empty
                // list.
                portsList = null;
            }

            // The mapper casts its argument to int and uses it as the index into the v1 list and
            // both extended lists, so the null padding entries still produce a port object.
            JsonBackendUtil.updateArrayPathEx(newObject, IJsonConstants.SUBPATH_CLOCK_PORTS, portsList,
                i -> clockPortToJson(ports, portsEx2, portsEx3, (int) i));

            // An existing clocking object stays in the tree and is refreshed from the copy.
            // Otherwise the copy is attached, or null is handed over if it is empty; the mapper
            // ignores its argument and returns newObject.
            if (oldObject != null)
                oldObject.assignFrom(newObject);
            else
                JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_CLOCKING, newObject.isEmpty() ? null : newObject, object -> newObject);
        }
    }

    /**
     * Builds one port entry. Extended data wins when it exists for this index; otherwise a v1 port
     * gives a short PTP v1 entry; with neither, the result is an empty object.
     */
    private JsonObject clockPortToJson(List<IConmonModel.IClock.IPort> ports, List<IConmonModel.IClock.IPortExt2> portsExt2,
        List<IConmonModel.IClock.IPortExt3> portsExt3, int portIndex)
    {
        JsonObject obj = new JsonObject();

        // This v1 port is used only in the fallback branch below.
        IConmonModel.IClock.IPort port = (ports != null && portIndex < ports.size()) ? ports.get(portIndex) : null;

        // The bounds check lets the extended list be shorter than the padded port list without
        // throwing.
        if (portsExt2 != null && portIndex < portsExt2.size())
        {
            IConmonModel.IClock.IPortExt2 portExt2 = portsExt2.get(portIndex);

            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_ID, JsonUtil.toJson(portExt2.getPortId()));
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_PTP_VERSION, JsonUtil.toJson(portExt2.getPtpVersion()));

            // A path type of 0 is handed over as null; any other value is named from the path type
            // table.
            Short pathTypeOpt = (portExt2.getPathType() != 0) ? portExt2.getPathType() : null;
            JsonBackendUtil.updatePath(obj, IJsonConstants.PATH_CLOCK_PORT_PATH_TYPE, pathTypeOpt,
                o -> JsonBackendUtil.generateEnum(o.shortValue(), IQuavetorMessageConstants.CLOCK_PORT_PATH_TYPE_STRINGS));

            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_STATE,
                JsonBackendUtil.generateEnum(portExt2.getState(), IPtpConstants.PORT_STATE_NAMES));

            // 1 and 2 encode true/false; anything else leaves the value unset
            Boolean optBooleanValue = null;
            switch (portExt2.getLinkDown())
            {
                case 1:
                    optBooleanValue = Boolean.TRUE;
                    break;
                case 2:
                    optBooleanValue = Boolean.FALSE;
                    break;
            }
            JsonBackendUtil.updatePath(obj, IJsonConstants.PATH_CLOCK_PORT_LINK_DOWN, optBooleanValue, o -> JsonUtil.toJson((boolean) o));

            // The variable is reset so a value from the link-down switch cannot carry over to this
            // field.
            optBooleanValue = null;
            switch (portExt2.getUserDisabled())
            {
                case 1:
                    optBooleanValue = Boolean.TRUE;
                    break;
                case 2:
                    optBooleanValue = Boolean.FALSE;
                    break;
            }
            JsonBackendUtil.updatePath(obj, IJsonConstants.PATH_CLOCK_PORT_USER_DIABLED, optBooleanValue, o -> JsonUtil.toJson((boolean) o));

            optBooleanValue = null;
            // This mapping is the reverse of the two above: 1 gives false and 2 gives true.
            switch (portExt2.getUdelayReq())
            {
                case 1:
                    optBooleanValue = Boolean.FALSE;
                    break;
                case 2:
                    optBooleanValue = Boolean.TRUE;
                    break;
            }

            JsonBackendUtil.updatePath(obj, IJsonConstants.PATH_CLOCK_PORT_UNICAST_DELAY_REQ, optBooleanValue, o -> JsonUtil.toJson((boolean) o));

            // Extension-3 fields are added only when the extended-2 data also exists for this
            // port, so a port with ext3 data but no ext2 data gets none of it.
            if (portsExt3 == null || portIndex >= portsExt3.size())
                return obj;

            IConmonModel.IClock.IPortExt3 portExt3 = portsExt3.get(portIndex);

            // The network index and the v2 intervals and TTL are written as plain values.
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_NETWORK_INDEX, JsonUtil.toJson(portExt3.getNetworkIndex()));
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_V2_SYNC_INTERVAL, JsonUtil.toJson(portExt3.getV2SyncInterval()));
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_V2_ANNOUNCE_INTERVAL, JsonUtil.toJson(portExt3.getV2AnnounceInterval()));
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_V2_MULTICAST_TTL, JsonUtil.toJson(portExt3.getV2MulticastTtl()));
        }
        else if (port != null)
        {
            // A port known only from the v1 list is reported as PTP version 1 with path type 1,
            // plus its state.
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_PTP_VERSION, JsonUtil.toJson(1));
            JsonBackendUtil.updatePath(obj, IJsonConstants.PATH_CLOCK_PORT_PATH_TYPE, 1,
                o -> JsonBackendUtil.generateEnum(o.intValue(), IQuavetorMessageConstants.CLOCK_PORT_PATH_TYPE_STRINGS));
            JsonUtil.setElementAtPath(obj, IJsonConstants.PATH_CLOCK_PORT_STATE,
                JsonBackendUtil.generateEnum(port.getState(), IPtpConstants.PORT_STATE_NAMES));
        }

        // An index that has neither extended nor v1 data returns this object empty.
        return obj;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Network Interface Configuration
    ////////////////////////////////////////////////////////////////////////////

    private void updateInterfaces()
    {
        // Writes the interface array, the interface flags and the interface mode.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);

        if (rawComponent != null && rawComponent instanceof IConmonModel.IInterfaces)
        {
            IConmonModel.IInterfaces comp = (IConmonModel.IInterfaces) rawComponent;
            // Each interface becomes one array entry through interfaceToJson.
            JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_INTERFACE_ITEMS, comp.getInterfaces(), s -> interfaceToJson(s));

            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_FLAGS,
                JsonBackendUtil.generateFlags(comp.getFlags(), IQuavetorMessageConstants.INTERFACES_FLAG_NAMES));
            JsonUtil.setElementAtPath(deviceElement, IJsonConstants.PATH_INTERFACE_MODE,
                JsonBackendUtil.generateEnum(comp.getMode(), IQuavetorMessageConstants.INTERFACES_MODE_NAMES));
        }
    }

    /**
     * Builds one interface entry with link state, an optional MAC address, the current address
     * settings and an optional block of reboot settings.
     */
    private JsonElement interfaceToJson(IConmonModel.IInterfaces.IInterface s)
    {
        JsonObject obj = new JsonObject();

        JsonUtil.setElementAtPath(obj, IJsonConstants.SUBPATH_LINK_SPEED, JsonUtil.toJson(s.getLinkSpeed()));
        JsonUtil.setElementAtPath(obj, IJsonConstants.SUBPATH_UP, JsonUtil.toJson(s.isUp()));

        // A null MAC address means the MAC key is never set on this fresh object.
        Eui48 macAddress = s.getMacAddress();

        if (macAddress != null)
        {
            JsonUtil.setElementAtPath(obj, IJsonConstants.SUBPATH_MAC_ADDR, JsonUtil.toJson(StringUtils.bytesToHex(macAddress.getBytes())));
        }

        // When the addresses are null, none of the address keys are written for the current
        // settings.
        INetworkInterfaceAddresses addresses = s.getAddresses();

        if (addresses != null)
        {
            setNetworkAddressesConfig(obj, addresses);
        }

        // The reboot settings get their own nested object with the same layout as the current
        // settings, built by the same helper.
        JsonBackendUtil.updatePath(obj, IJsonConstants.SUBPATH_REBOOT_CONFIG, s.getAddressesReboot(), (rebootAddresses) -> {
            JsonObject rebootObj = new JsonObject();
            setNetworkAddressesConfig(rebootObj, rebootAddresses);
            return rebootObj;
        });

        return obj;
    }

    /**
     * Writes the static flag directly, then the address, netmask, DNS server and gateway as
     * optional integer-array values.
     */
    private void setNetworkAddressesConfig(JsonObject obj, INetworkInterfaceAddresses addresses)
    {
        JsonUtil.setElementAtPath(obj, IJsonConstants.SUBPATH_STATIC, JsonUtil.toJson(addresses.isStatic()));
        JsonBackendUtil.updatePath(obj, IJsonConstants.SUBPATH_IP_ADDR, addresses.getIpAddress(), o -> JsonBackendUtil.ipAddressToJsonIntArray(o));
        JsonBackendUtil.updatePath(obj, IJsonConstants.SUBPATH_NETMASK, addresses.getNetmask(), o -> JsonBackendUtil.ipAddressToJsonIntArray(o));
        // The single DNS server is wrapped in a one-element array, so the DNS value is an array of
        // address arrays.
        JsonBackendUtil.updatePath(obj, IJsonConstants.SUBPATH_DNS_SERVER, addresses.getDnsServer(), o -> {
            JsonArray arr = new JsonArray();
            arr.add(JsonBackendUtil.ipAddressToJsonIntArray(o));
            return arr;
        });

        JsonBackendUtil.updatePath(obj, IJsonConstants.SUBPATH_DEFAULT_GATEWAY, addresses.getGateway(), o -> JsonBackendUtil.ipAddressToJsonIntArray(o));
    }

    ////////////////////////////////////////////////////////////////////////////
    // Versions
    ////////////////////////////////////////////////////////////////////////////

    private void updateVersions()
    {
        // Writes versions, model identity, the capability flag sets, the status flags, the
        // preferred link speed, the plugins and the UUID.
        JsonObject deviceElement = getParent().getJsonElement();
        IConmonModel.IComponent rawComponent = componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);

        // This is the only updater that clears data when its component is missing; see the else
        // branch.
        if (rawComponent != null && rawComponent instanceof IConmonModel.IVersions)
        {
            IConmonModel.IVersions comp = (IConmonModel.IVersions) rawComponent;

            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_FIRMWARE_VERSION, comp.getFirmwareVersion(), o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_SOFTWARE_VERSION, comp.getSoftwareVersion(), o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_UBOOT_VERSION, comp.getUbootVersion(), o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_API_VERSION, comp.getApiVersion(), o -> JsonUtil.toJson(o.toString()));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MODEL_NAME, comp.getModelName(), o -> JsonUtil.toJson(o));
            // The model id is written as a hex string of its bytes, while the model name is
            // written as text.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_MODEL_ID, comp.getModelId(), o -> JsonUtil.toJson(StringUtils.bytesToHex(o.getBytes())));
            // The inferred capabilities and the read-only capabilities share one index name table,
            // so the same bit gives the same name in both.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_CAPABILITIES, comp.getInferredCapabilities(),
                o -> JsonBackendUtil.generateFlags(o.intValue(), IQuavetorMessageConstants.CAPABILITY_INDEX_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_CAPABILITIES1, comp.getCapabilities1(),
                o -> JsonBackendUtil.generateFlags(o.intValue(), IQuavetorMessageConstants.CAPABILITY1_INDEX_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_RO_CAPABILITIES, comp.getReadOnlyCapabilities(),
                o -> JsonBackendUtil.generateFlags(o.intValue(), IQuavetorMessageConstants.CAPABILITY_INDEX_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_DOMAIN_CAPABILITIES, comp.getDomainCapabilities(),
                o -> JsonBackendUtil.generateFlags(o.intValue(), IQuavetorMessageConstants.CAPABILITY_DOMAIN_INDEX_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_DOMAIN_CLOCK_PROTOCOLS, comp.getClockProtocols(),
                o -> JsonBackendUtil.generateFlags(o.intValue(), IQuavetorMessageConstants.CLOCK_PROTOCOL_INDEX_NAMES));
            // The monitoring flags are a long and are named through the Guppy monitoring table.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_CONMON_MONITORING_FLAGS, comp.getGuppyMonitoringFlags(),
                o -> JsonBackendUtil.generateFlags(o.longValue(), IGuppyConstants.GUPPY_MONITORING_TYPE_NAMES));
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_DEVICE_STATUS, comp.getDeviceStatus(),
                o -> JsonBackendUtil.generateFlags(o.longValue(), IQuavetorMessageConstants.DEVICE_STATUS_NAMES));
            // A preferred link speed of 0 is handed over as null, so only a non-zero speed is
            // written as a number.
            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_PREFERRED_LINK_SPEED,
                (comp.getPreferredLinkSpeed() != 0L) ? comp.getPreferredLinkSpeed() : null, o -> JsonUtil.toJson(o.longValue()));

            // The plugin names form a string array through updateArrayPath.
            List<String> plugins = comp.getPlugins();
            JsonBackendUtil.updateArrayPath(deviceElement, IJsonConstants.PATH_PLUGINS, plugins, s -> JsonUtil.toJson(s));

            JsonBackendUtil.updatePath(deviceElement, IJsonConstants.PATH_UUID, comp.getUuid(), o -> JsonUtil.toJson(o));
        }
        else
        {
            // Without a usable versions component, the whole "versions" key is dropped from the
            // device object.
            deviceElement.remove("versions");
        }
    }

}
