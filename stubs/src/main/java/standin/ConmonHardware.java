package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.StaticMessage;
import com.quavetor.conmon.avid.CardStatus;
import com.quavetor.conmon.avid.DanteCardConfig;
import com.quavetor.conmon.avid.DanteCardStatus;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.RackStatus;
import com.quavetor.conmon.quavetor.CodecControl;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.CodecStatus;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.EdkBoardControl;
import com.quavetor.conmon.quavetor.EdkBoardStatus;
import com.quavetor.conmon.quavetor.HaRemoteControl;
import com.quavetor.conmon.quavetor.HaRemoteStatus;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.ManufacturerVersionsStatus;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the hardware-specific side of a simulated device as the control and monitoring
 * protocol reaches it: the HA remote's bridge mode, the EDK baseboard (model, output padding,
 * digital input, SRC synchronous), the codec's per-channel input sensitivity and output level,
 * the manufacturer versions, the manufacturer's own card application (the Avid card messages:
 * card versions, rack status, card configuration, SRC bypass and card identity) and the plugins a
 * device names in its versions. Each device's values start from its entry in the network file
 * ("haRemote", "baseboard", "codec", "manufacturer", "avidCard", "plugins"); the set messages
 * change them and every reading after that reports the change. Which of these a device has is
 * what its capability bits say ("capabilities", "capabilities1").
 */
final class ConmonHardware {

    /** Bridge modes the HA remote offers unless the entry says otherwise: all five (0 to 4). */
    private static final int ALL_BRIDGE_MODES = 0x1f;
    /** HAREMOTE_BRIDGE_MODE_NONE: the remote bridges nothing until it is set. */
    private static final int BRIDGE_MODE_NONE = 1;

    /** EDK baseboard models (other, green, red), the largest output padding, the digital inputs. */
    private static final int EDK_LAST_MODEL = 2;
    private static final int EDK_MAX_PADDING = 0x7f;
    private static final int EDK_FIRST_INPUT = 1;
    private static final int EDK_LAST_INPUT = 3;

    /** Codec parameter types, the per-channel modes they come in, the values each offers. */
    private static final byte CODEC_INPUT_SENSITIVITY = 1;
    private static final byte CODEC_OUTPUT_LEVEL = 2;
    private static final byte CODEC_PER_RX_CHANNEL = 1;
    private static final byte CODEC_PER_TX_CHANNEL = 2;
    private static final int CODEC_LAST_VALUE = 5;
    /** How many channels one codec parameter covers (its channel mask is 32 bits). */
    private static final int CODEC_CHANNELS = 32;

    /** The Avid messages' version, and the card's value for a setting never made. */
    private static final int AVID_VERSION = 256;
    private static final int AVID_UNSET = 0xffff;

    private static final String CLIENT = "com.quavetor.dapi.DapiConmonClient";
    private static final int CHANNEL_CONTROL = 0;
    private static final int DIRECTION_RX = 1;

    /** The hardware of one device. */
    static final class State {
        int mSupportedBridgeModes;
        int mBridgeMode;
        int mEdkModel;
        int mOutputPadding;
        int mDigitalInput;
        boolean mSrcSynchronous;
        /** Input sensitivity of each tx channel, output level of each rx channel. */
        byte[] mInputSensitivity;
        byte[] mOutputLevel;
        int mCardConfig;
        int mSrcBypass;
        int mCardIdentity;

        State(Network.Device d) {
            JsonObject remote = object(d.mJson, "haRemote");
            mSupportedBridgeModes = number(remote, "supportedBridgeModes", ALL_BRIDGE_MODES);
            mBridgeMode = number(remote, "bridgeMode", BRIDGE_MODE_NONE);
            JsonObject board = object(d.mJson, "baseboard");
            mEdkModel = number(board, "model", 0);
            mOutputPadding = number(board, "outputPadding", 0);
            mDigitalInput = number(board, "digitalInput", EDK_FIRST_INPUT);
            mSrcSynchronous = board.has("srcSynchronous") && board.get("srcSynchronous").getAsBoolean();
            JsonObject codec = object(d.mJson, "codec");
            mInputSensitivity = levels(codec, "inputSensitivity", d.mTx.size(), 1);
            mOutputLevel = levels(codec, "outputLevel", d.mRx.size(), 2);
            JsonObject card = object(d.mJson, "avidCard");
            mCardConfig = number(card, "config", AVID_UNSET);
            mSrcBypass = number(card, "srcBypass", AVID_UNSET);
            mCardIdentity = number(card, "identity", AVID_UNSET);
        }
    }

    private static final Map<Network.Device, State> sStates = new IdentityHashMap<>();

    private static int sSeqnum;

    private ConmonHardware() {
    }

    private static synchronized State state(Network.Device d) {
        return sStates.computeIfAbsent(d, State::new);
    }

    /** Returns d's hardware to its file entry's values, as a factory reset does. */
    static synchronized void reset(Network.Device d) {
        sStates.remove(d);
    }

    /** The object under key in o, or an empty one. */
    private static JsonObject object(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    /** The number under key in o, as a number or "0x..." text, or dflt. */
    private static int number(JsonObject o, String key, int dflt) {
        return o.has(key) ? Integer.decode(o.get(key).getAsString()) : dflt;
    }

    /**
     * A value for each channel from the array under key, its last value repeated for the channels
     * past its end; dflt for each when there is no array.
     */
    private static byte[] levels(JsonObject o, String key, int channels, int dflt) {
        byte[] out = new byte[Math.min(channels, CODEC_CHANNELS)];
        JsonArray given = o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (given.isEmpty() ? dflt : given.get(Math.min(i, given.size() - 1)).getAsInt());
        }
        return out;
    }

    /** The plugins the device names in its versions: its entry's "plugins". */
    static String[] plugins(Network.Device d) {
        JsonArray given = d.mJson.has("plugins") ? d.mJson.getAsJsonArray("plugins") : new JsonArray();
        String[] out = new String[given.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = given.get(i).getAsString();
        }
        return out;
    }

    /**
     * How device d answers a message of its hardware: the manufacturer versions query, HA remote,
     * EDK board and codec control. A control without values reads; with values it sets them.
     */
    static synchronized ConmonDevices.Answer answer(Network.Device d, IQuavetorMessage msg) {
        State s = state(d);
        switch (msg.getType()) {
            case 193:
                return manufacturerVersions(d);
            case 4097:
                return haRemote(d, s, (HaRemoteControl) msg);
            case 161:
                return edkBoard(d, s, (EdkBoardControl) msg);
            case 4106:
                return codec(d, s, (CodecControl) msg);
            default:
                return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
    }

    private static boolean has(Network.Device d, int capabilityBit) {
        return (ConmonDevices.capabilities(d) & capabilityBit) != 0;
    }

    /** An answer that refuses a change to a locked device, or null when the change may go ahead. */
    private static ConmonDevices.Answer refused(Network.Device d, boolean change) {
        return change && ConmonDevices.state(d).mLocked
            ? new ConmonDevices.Answer(ConmonDevices.ERR_POLICY, null, null) : null;
    }

    private static ConmonDevices.Answer range() {
        return new ConmonDevices.Answer(ConmonDevices.ERR_RANGE, null, null);
    }

    /** The manufacturer versions of the entry's "manufacturer"; its model versions are the firmware's. */
    private static ConmonDevices.Answer manufacturerVersions(Network.Device d) {
        if (!has(d, 0x1000) || !d.mJson.has("manufacturer")) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        JsonObject m = d.mJson.getAsJsonObject("manufacturer");
        int[] firmware = firmware(d);
        String version = firmware[0] + "." + firmware[1] + "." + firmware[2];
        return new ConmonDevices.Answer(0, new ManufacturerVersionsStatus(DapiFactoryNatives.MESSAGE_VERSION, 192, 0,
            id(m, "id"), text(m, "name"), id(m, "modelId"), text(m, "modelName"), version, firmware, firmware,
            firmware, d.mDeviceId.clone(), 0), null);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** An id of up to eight characters, as eight bytes padded with zeros. */
    private static byte[] id(JsonObject o, String key) {
        return Arrays.copyOf(text(o, key).getBytes(StandardCharsets.US_ASCII), 8);
    }

    private static int[] firmware(Network.Device d) {
        int[] out = {4, 2, 0};
        if (d.mJson.has("firmware")) {
            JsonArray given = d.mJson.getAsJsonArray("firmware");
            for (int i = 0; i < Math.min(out.length, given.size()); i++) {
                out[i] = given.get(i).getAsInt();
            }
        }
        return out;
    }

    private static ConmonDevices.Answer haRemote(Network.Device d, State s, HaRemoteControl msg) {
        if (!has(d, 0x20000)) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        Integer mode = msg.getBridgeMode();
        ConmonDevices.Answer refused = refused(d, mode != null);
        if (refused != null) {
            return refused;
        }
        if (mode != null) {
            if (mode < 0 || mode > 4 || (s.mSupportedBridgeModes & (1 << mode)) == 0) {
                return range();
            }
            s.mBridgeMode = mode;
        }
        return new ConmonDevices.Answer(0, new HaRemoteStatus(DapiFactoryNatives.MESSAGE_VERSION, 4096, 0,
            s.mSupportedBridgeModes, s.mBridgeMode), null);
    }

    private static ConmonDevices.Answer edkBoard(Network.Device d, State s, EdkBoardControl msg) {
        if (!has(d, 0x20)) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        boolean change = msg.getModel() != null || msg.getOutputPadding() != null || msg.getDigitalInput() != null
            || msg.getSrcSynchronous() != null;
        ConmonDevices.Answer refused = refused(d, change);
        if (refused != null) {
            return refused;
        }
        if ((msg.getModel() != null && (msg.getModel() < 0 || msg.getModel() > EDK_LAST_MODEL))
            || (msg.getOutputPadding() != null && (msg.getOutputPadding() < 0 || msg.getOutputPadding() > EDK_MAX_PADDING))
            || (msg.getDigitalInput() != null && (msg.getDigitalInput() < EDK_FIRST_INPUT
                || msg.getDigitalInput() > EDK_LAST_INPUT))) {
            return range();
        }
        if (msg.getModel() != null) {
            s.mEdkModel = msg.getModel();
        }
        if (msg.getOutputPadding() != null) {
            s.mOutputPadding = msg.getOutputPadding();
        }
        if (msg.getDigitalInput() != null) {
            s.mDigitalInput = msg.getDigitalInput();
        }
        if (msg.getSrcSynchronous() != null) {
            s.mSrcSynchronous = msg.getSrcSynchronous();
        }
        return new ConmonDevices.Answer(0, new EdkBoardStatus(DapiFactoryNatives.MESSAGE_VERSION, 160, 0, s.mEdkModel,
            s.mOutputPadding, s.mDigitalInput, s.mSrcSynchronous), null);
    }

    /**
     * Codec control: sets the value of the parameter's type on each channel of its mask; the
     * status lists the input sensitivity of each tx channel and the output level of each rx
     * channel the device has.
     */
    private static ConmonDevices.Answer codec(Network.Device d, State s, CodecControl msg) {
        if ((ConmonDevices.capabilities1(d) & 0x8) == 0) {
            return new ConmonDevices.Answer(ConmonDevices.ERR_NOT_SUPPORTED, null, null);
        }
        CodecControlParams param = msg.getParam();
        ConmonDevices.Answer refused = refused(d, param != null);
        if (refused != null) {
            return refused;
        }
        if (param != null) {
            byte[] values = param.getParamType() == CODEC_INPUT_SENSITIVITY ? s.mInputSensitivity
                : param.getParamType() == CODEC_OUTPUT_LEVEL ? s.mOutputLevel : null;
            int mask = param.getChannelMask();
            if (values == null || param.getParamValue() < 1 || param.getParamValue() > CODEC_LAST_VALUE
                || mask == 0 || (values.length < CODEC_CHANNELS && (mask >>> values.length) != 0)) {
                return range();
            }
            for (int i = 0; i < values.length; i++) {
                if ((mask & (1 << i)) != 0) {
                    values[i] = param.getParamValue();
                }
            }
        }
        CodecStatusParams[] params = {
            new CodecStatusParams(CODEC_INPUT_SENSITIVITY, CODEC_PER_TX_CHANNEL, s.mInputSensitivity.clone()),
            new CodecStatusParams(CODEC_OUTPUT_LEVEL, CODEC_PER_RX_CHANNEL, s.mOutputLevel.clone())};
        return new ConmonDevices.Answer(0, new CodecStatus(DapiFactoryNatives.MESSAGE_VERSION, 4107, 0, params), null);
    }

    /**
     * Sends an Avid message to device d for the client: answers with the request's response,
     * then (a loop turn later, as the conmon client stand-in answers) the device's status. Only a
     * device whose manufacturer is Avid runs the card application.
     */
    static long sendAvid(long clientHandle, Network.Device d, IAvidMessage msg) {
        int result;
        IAvidMessage reply = null;
        synchronized (ConmonHardware.class) {
            boolean application = d.mJson.has("manufacturer")
                && "avid".equalsIgnoreCase(text(d.mJson.getAsJsonObject("manufacturer"), "name"));
            if (!application || (msg.getType() != 2 && msg.getType() != 4 && msg.getType() != 6)) {
                result = ConmonDevices.ERR_NOT_SUPPORTED;
            } else if (msg.getType() == 6 && ConmonDevices.state(d).mLocked && isChange((DanteCardConfig) msg)) {
                result = ConmonDevices.ERR_POLICY;
            } else {
                reply = avid(d, state(d), msg);
                result = reply != null ? 0 : ConmonDevices.ERR_RANGE;
            }
        }
        long id = DapiConmonClientNatives.respond(clientHandle, result);
        if (reply != null) {
            StaticMessage message = fromDevice(d, reply);
            Loop.post(clientHandle, () -> Loop.post(clientHandle, () -> Callbacks.callStatic(CLIENT, "_handleMessage",
                clientHandle, CHANNEL_CONTROL, DIRECTION_RX, d.mName, message)));
        }
        return id;
    }

    private static boolean isChange(DanteCardConfig config) {
        return config.getCardConfig() != null || config.getSRC() != null || config.getCardId() != null;
    }

    /**
     * The device's answer to an Avid message: card versions (2), rack status (4) or the card
     * configuration (6), which sets the values it carries; null when one is not a value the card
     * takes (configuration 0 to 2, SRC bypass 0 to 2, identity 0 or 1).
     */
    private static IAvidMessage avid(Network.Device d, State s, IAvidMessage msg) {
        JsonObject card = object(d.mJson, "avidCard");
        if (msg.getType() == 2) {
            int[] firmware = firmware(d);
            return new CardStatus(AVID_VERSION, 1, 0, (firmware[0] << 8) | firmware[1],
                number(card, "fpgaVersion", 0x0100), number(card, "boardVersion", 1));
        }
        if (msg.getType() == 4) {
            return new RackStatus(AVID_VERSION, 3, 0, rackRate(d.mSampleRate), number(card, "rackMute", 0));
        }
        DanteCardConfig config = (DanteCardConfig) msg;
        if (!within(config.getCardConfig(), 2) || !within(config.getSRC(), 2) || !within(config.getCardId(), 1)) {
            return null;
        }
        s.mCardConfig = config.getCardConfig() != null ? config.getCardConfig() : s.mCardConfig;
        s.mSrcBypass = config.getSRC() != null ? config.getSRC() : s.mSrcBypass;
        s.mCardIdentity = config.getCardId() != null ? config.getCardId() : s.mCardIdentity;
        return cardStatus(s);
    }

    /** Whether a value to set is absent or from 0 to last. */
    private static boolean within(Integer value, int last) {
        return value == null || (value >= 0 && value <= last);
    }

    private static IAvidMessage cardStatus(State s) {
        return new DanteCardStatus(AVID_VERSION, 5, 0, s.mCardConfig, s.mSrcBypass, s.mCardIdentity);
    }

    /** The rack's sample rate code of a rate (48k, 96k, 192k, 44.1k, 88.2k, 176.4k), else unset. */
    private static int rackRate(int rate) {
        int code = Arrays.asList(48000, 96000, 192000, 44100, 88200, 176400).indexOf(rate);
        return code >= 0 ? code : AVID_UNSET;
    }

    private static synchronized StaticMessage fromDevice(Network.Device d, IAvidMessage msg) {
        return new StaticMessage(++sSeqnum, 0xFFFF, d.mDeviceId, d.mProcessId,
            IConmonConstants.VENDOR_ID_AVID.getBytes(), DapiFactoryNatives.body(msg.getType(), msg));
    }
}
