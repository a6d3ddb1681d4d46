package standin;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.jni.PropertyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiRouterComms}: the connection to one
 * device's router. Opening resolves it (state 3) and querying makes it active (state 5), each
 * reported later through handleChanges; requests change the {@link Network} at once and are
 * answered later through handleResponse, with handleChanges for what they changed on every
 * device concerned. Requests name the media type (3 audio, 4 video, 5 ancillary) of the
 * channels and flows they touch ({@link MediaChannels}). Audio and video multicast flows are
 * made and deleted here (a request the device would refuse is answered as an invalid
 * parameter), and so are RTP receive flows, which AES67 subscriptions make too
 * ({@link Aes67Flows}; a device that does not run AES67 answers those as unsupported).
 * The first parameter is the DapiRouterComms object.
 */
public final class DapiRouterCommsNatives {

    private static final int STATE_ERROR = 1;
    private static final int STATE_RESOLVING = 2;
    private static final int STATE_RESOLVED = 3;
    private static final int STATE_ACTIVE = 5;

    /** Change bits of handleChanges. */
    private static final int CHANGED_ALL_COMPONENTS = 0x7F;
    private static final int CHANGED_STATE = 0x100;

    /** Results of handleResponse. */
    private static final int RESULT_INVALID_PARAMETER = 3;
    private static final int RESULT_NOT_SUPPORTED = 9;

    /** Multicast ports: the devices' own transport, and RTP. */
    private static final int MULTICAST_PORT = 4321;
    private static final int RTP_PORT = 5004;

    private static final int BATCH_TX_NAMES = 0;
    private static final int BATCH_RX_NAMES = 1;
    private static final int BATCH_SUBSCRIBE = 2;
    private static final int BATCH_DELETE_TX_FLOWS = 3;
    private static final int BATCH_DELETE_RX_FLOWS = 4;

    /** One router connection: the program's object, the device it was made for and its state. */
    static final class Peer {
        final Object mComms;
        final String mName;
        final long mHandle;
        boolean mOpen;
        int mState = STATE_ERROR;
        final boolean[] mStale = new boolean[7];

        Peer(Object comms, String name, long handle) {
            mComms = comms;
            mName = name;
            mHandle = handle;
        }

        Network.Device device() {
            return Network.get().device(mName);
        }
    }

    private static final class Batch {
        final int mKind;
        final List<Object[]> mItems = new ArrayList<>();

        Batch(int kind) {
            mKind = kind;
        }
    }

    private static final Map<Object, Peer> sPeers = new IdentityHashMap<>();
    /** Latency readings given so far, so that each differs from the one before. */
    private static int sReadings;
    private static final Map<Long, Batch> sBatches = new ConcurrentHashMap<>();

    private DapiRouterCommsNatives() {
    }

    static synchronized Peer peer(Object comms) {
        return sPeers.get(comms);
    }

    static synchronized Peer peer(long handle) {
        for (Peer p : sPeers.values()) {
            if (p.mHandle == handle) {
                return p;
            }
        }
        return null;
    }

    private static synchronized List<Peer> peers() {
        return new ArrayList<>(sPeers.values());
    }

    /** Queues callback for this connection; dropped if it is closed meanwhile. */
    private static void whenOpen(Peer p, Runnable callback) {
        Loop.post(p.mComms, () -> {
            if (p.mOpen) {
                callback.run();
            }
        });
    }

    /** Queues handleChanges(bits) for this connection. */
    private static void post(Peer p, int bits) {
        whenOpen(p, () -> Callbacks.call(p.mComms, "handleChanges", bits));
    }

    /** Queues handleResponse(id, result) for this connection, under a fresh request id. */
    private static long respond(Peer p, int result) {
        long id = Handles.nextRequestId();
        whenOpen(p, () -> Callbacks.call(p.mComms, "handleResponse", id, result));
        return id;
    }

    /** Queues a change of state, reported with handleChanges(0x100). */
    private static void postState(Peer p, int state) {
        whenOpen(p, () -> {
            p.mState = state;
            Callbacks.call(p.mComms, "handleChanges", CHANGED_STATE);
        });
    }

    /** Calls handleChanges(bits) on every active router connection to device d. */
    static void pushChanges(Network.Device d, int bits) {
        for (Peer p : peers()) {
            if (p.mOpen && p.mState == STATE_ACTIVE && p.mName.equals(d.mName)) {
                post(p, bits);
            }
        }
    }

    /** A request that only stores a property: answered, and the properties pushed. */
    private static long setProperty(Object self, int index, Object value) {
        Peer p = peer(self);
        Network.Device d = p.device();
        if (d != null) {
            properties(d)[index] = value;
            Network.get().changed(d, Network.CHANGED_PROPERTIES);
        }
        return respond(p, 0);
    }

    private static final Map<Network.Device, Object[]> sProperties = new IdentityHashMap<>();

    /** Router properties of a device in PROPERTY_* order; null is unknown. Index 0 is its latency. */
    static synchronized Object[] properties(Network.Device d) {
        Object[] p = sProperties.get(d);
        if (p == null) {
            p = new Object[21];
            p[1] = d.mLatencyUs;
            p[2] = 40000L;
            p[3] = 150L;
            p[4] = 150L;
            p[5] = 16;
            p[6] = 16;
            p[7] = 14336;
            p[8] = 14600;
            p[9] = 4;
            p[10] = 16;
            p[11] = "_DFLT";
            p[12] = aes67Prefix(d);
            p[14] = 0L;
            p[15] = 0L;
            p[20] = 16;
            sProperties.put(d, p);
        }
        p[0] = d.mLatencyUs;
        p[13] = Aes67Flows.rtpFlags(d);
        return p;
    }

    /**
     * The AES67 multicast prefix of d's entry ("aes67Prefix": the x of 239.x.0.0) as the program
     * reads it, the address as a 32-bit number; null (not set) without one.
     */
    static Long aes67Prefix(Network.Device d) {
        return d.mJson.has("aes67Prefix") ? 0xEF000000L | d.mJson.get("aes67Prefix").getAsLong() << 16 : null;
    }

    static long nCreate(Object self, long routingHandle, String devName) {
        long h = Handles.next();
        synchronized (DapiRouterCommsNatives.class) {
            sPeers.put(self, new Peer(self, devName, h));
        }
        return h;
    }

    static void nDelete(Object self) {
        Loop.drop(self);
        synchronized (DapiRouterCommsNatives.class) {
            Peer p = sPeers.remove(self);
            if (p != null) {
                p.mOpen = false;
            }
        }
    }

    static void nOpen(Object self, int[] interfaceIndexes, long interfaceEnabledBitmask) {
        Peer p = peer(self);
        p.mOpen = true;
        if (p.device() == null) {
            p.mState = STATE_ERROR;
            return;
        }
        p.mState = STATE_RESOLVING;
        postState(p, STATE_RESOLVED);
    }

    static boolean nIsOpen(Object self) {
        Peer p = peer(self);
        return p != null && p.mOpen;
    }

    static void nClose(Object self) {
        Peer p = peer(self);
        Loop.drop(self);
        p.mOpen = false;
        p.mState = STATE_ERROR;
    }

    static void nCloseRename(Object self, String newName) {
        Peer p = peer(self);
        nClose(self);
        Network.Device d = p.device();
        if (d == null) {
            return;
        }
        String oldName = d.mName;
        d.mName = newName == null || newName.isEmpty() ? d.mDefaultName : newName;
        AbstractDapiDiscovererNatives.renamed(oldName, d);
        Network.get().changed(d, Network.CHANGED_TX_CHANNELS);
    }

    static boolean nGetStale(Object self, int component) {
        Peer p = peer(self);
        return p != null && p.mStale[component];
    }

    static void nCancelRequest(Object self, long requestId) {
    }

    static long nUpdateComponent(Object self, int component) {
        peer(self).mStale[component] = false;
        return 0;
    }

    static int nGetState(Object self) {
        Peer p = peer(self);
        return p != null ? p.mState : STATE_ERROR;
    }

    static String nGetDefaultName(Object self) {
        Network.Device d = peer(self).device();
        return d != null ? d.mDefaultName : null;
    }

    static Object nGetAddresses(Object self) {
        Network.Device d = peer(self).device();
        return d != null ? new IpSocketAddress[] {new IpSocketAddress(d.mIp, 4440)} : null;
    }

    static long nQueryCapabilities(Object self) {
        Peer p = peer(self);
        postState(p, STATE_ACTIVE);
        post(p, CHANGED_ALL_COMPONENTS);
        return respond(p, 0);
    }

    static long nStoreConfig(Object self) {
        return respond(peer(self), 0);
    }

    static long nClearConfig(Object self) {
        return respond(peer(self), 0);
    }

    static int nGetCapabilities(Object self, int[] version, boolean[] flags, boolean[] capabilities,
                                int[] performanceLimits) {
        version[0] = 1;
        version[1] = 0;
        version[2] = 0;
        // can rename, edit static, (no tx aliases), edit unicast performance, (no encryption),
        // self-subscription follows a tx channel rename
        boolean[] caps = {true, true, false, true, false, true};
        System.arraycopy(caps, 0, capabilities, 0, Math.min(caps.length, capabilities.length));
        Network.Device d = peer(self).device();
        performanceLimits[0] = 1;
        performanceLimits[1] = 0;
        // the rx flow statistics the device keeps: 0x10 maximum latency, 0x2 late packets
        performanceLimits[2] = d != null ? ConmonDevices.bits(d, "rxFlowErrorFields") : 0;
        return 0;
    }

    static long nUpdateStat(Object self, int id, boolean clear) {
        return respond(peer(self), 0);
    }

    static long nUpdateName(Object self) {
        return 0L;
    }

    /**
     * Stat 0 is the greatest latency each rx flow has seen (in microseconds) since the last
     * reading: for a flow that carries audio, a quarter to three quarters of the device's latency,
     * another at each reading; stat 1 counts late packets, of which there are none. One value per
     * rx flow id on the one interface.
     */
    static int nGetStat(Object self, int id, int[] timestampArray, long[] values) {
        Network.Device d = peer(self).device();
        if (d == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        timestampArray[0] = (int) (now / 1000);
        timestampArray[1] = (int) (now % 1000);
        Arrays.fill(values, 0L);
        if (id == 0) {
            for (Network.RxFlow f : Network.get().flows().rx(d)) {
                if (f.mId <= values.length) {
                    values[f.mId - 1] = d.mLatencyUs * (25 + (sReadings++ * 7) % 50) / 100;
                }
            }
        }
        return Network.MAX_RX_FLOWS;
    }

    static long nSetTxPerformance(Object self, long latencyUs, int fpp) {
        return setProperty(self, 5, fpp);
    }

    static long nSetRxPerformance(Object self, long latencyUs, int fpp) {
        return setProperty(self, 6, fpp);
    }

    static long nSetUnicastPerformance(Object self, long latencyUs, int fpp) {
        Network.Device d = peer(self).device();
        if (d != null) {
            d.mLatencyUs = latencyUs;
        }
        return setProperty(self, 6, fpp);
    }

    static long nSetAudioSync(Object self, long audioSyncUs) {
        return setProperty(self, 14, audioSyncUs);
    }

    static long nSetRxFlowDefaultSlots(Object self, int rxFlowDefaultSlots) {
        return setProperty(self, 9, rxFlowDefaultSlots);
    }

    static long nSetAES67MulticastPrefix(Object self, Object prefix) {
        return setProperty(self, 12, IpAddress.toInteger((IpAddress) prefix));
    }

    static long nSetRtpFlowFormat(Object self, int rtpFlowFormat) {
        return setProperty(self, 16, (long) rtpFlowFormat);
    }

    static long nSetRxRtpLatencyUs(Object self, long rxRtpLatencyUs) {
        return setProperty(self, 17, rxRtpLatencyUs);
    }

    static long nSetRtpPayloadType(Object self, int rtpPayloadType) {
        return setProperty(self, 19, (long) rtpPayloadType);
    }

    static long nSetTxRtpDestinationPort(Object self, int txRtpDestinationPort) {
        return setProperty(self, 18, txRtpDestinationPort);
    }

    /** Renames tx channel id of a media; rx channels of the same device that receive it follow the new name. */
    private static void renameTx(Network.Device d, int mediaType, int id, String newName) {
        MediaChannels m = d.media(mediaType);
        Network.TxChannel tx = m != null ? m.txChannel(id) : null;
        if (tx == null) {
            return;
        }
        for (Network.RxChannel rx : m.mRx) {
            if (d.subscribesSelf(rx) && tx.mName.equals(rx.mTxChannel)) {
                rx.mTxChannel = newName;
            }
        }
        tx.mName = newName;
    }

    static long nRenameTxChannel(Object self, int mediaType, int mediaChannelId, String newName) {
        Peer p = peer(self);
        Network.Device d = p.device();
        if (d != null) {
            renameTx(d, mediaType, mediaChannelId, newName);
            Network.get().changed(d, Network.CHANGED_TX_CHANNELS | Network.CHANGED_RX_CHANNELS);
        }
        return respond(p, 0);
    }

    static long nRenameRxChannel(Object self, int mediaType, int mediaChannelId, String newName) {
        Peer p = peer(self);
        Network.Device d = p.device();
        Network.RxChannel rx = rxChannel(d, mediaType, mediaChannelId);
        if (rx != null) {
            rx.mName = newName;
            Network.get().changed(d, Network.CHANGED_RX_CHANNELS);
        }
        return respond(p, 0);
    }

    static long nSubscribe(Object self, int mediaType, int mediaId, Object subscription) {
        Peer p = peer(self);
        Network.Device d = p.device();
        Network.RxChannel rx = rxChannel(d, mediaType, mediaId);
        if (rx != null) {
            leaveRtp(d, mediaType, mediaId);
            DanteSubscription sub = subscription instanceof DanteSubscription ? (DanteSubscription) subscription : null;
            rx.mTxChannel = sub != null ? sub.getChannel() : null;
            rx.mTxDevice = sub != null ? sub.getDevice() : null;
            Network.get().changed(d, Network.CHANGED_RX_CHANNELS);
        }
        return respond(p, 0);
    }

    /** Rx channel id of a media of device d, or null. */
    private static Network.RxChannel rxChannel(Network.Device d, int mediaType, int id) {
        MediaChannels m = d != null ? d.media(mediaType) : null;
        return m != null ? m.rxChannel(id) : null;
    }

    /** An audio rx channel that an RTP receive flow feeds leaves it as it subscribes to another. */
    private static void leaveRtp(Network.Device d, int mediaType, int id) {
        if (mediaType == MediaChannels.AUDIO) {
            Aes67Flows.leave(d, id);
        }
    }

    /** Adds the multicast flow of a media to the device and answers; one the device refuses adds nothing. */
    private static long createFlow(Peer p, int mediaType, Network.TxFlow flow) {
        Network.Device d = p.device();
        boolean added = d != null && Network.get().addMulticastFlow(d, mediaType, flow);
        if (added) {
            Network.get().changed(d, Network.CHANGED_TX_FLOWS);
        }
        return respond(p, added ? 0 : RESULT_INVALID_PARAMETER);
    }

    /** A multicast group of flow id of the device: {first, second, device's last address byte, id}. */
    private static byte[] group(Peer p, int first, int second, int id) {
        Network.Device d = p.device();
        return new byte[] {(byte) first, (byte) second, d != null ? d.mIp[3] : 0, (byte) id};
    }

    static long nCreateRtpAudioTxMulticastFlow(Object self, int mediaId, String flowName, int sampleRate, int encoding,
                                               int fpp, Object rtpDestAddrs, int[] channelIds,
                                               Object specifiedRtpSdpSessionId) {
        Peer p = peer(self);
        IpSocketAddress[] addresses = (IpSocketAddress[]) rtpDestAddrs;
        IpSocketAddress dest = addresses != null && addresses.length > 0 ? addresses[0] : null;
        byte[] auto = group(p, 239, 69, mediaId);
        byte[] host = dest != null && dest.getPort() != 0 && dest.getHost().isNonZero() ? dest.getHostBytes() : auto;
        int port = dest != null && dest.getPort() != 0 ? dest.getPort() : RTP_PORT;
        long sessionId = specifiedRtpSdpSessionId != null ? (Long) specifiedRtpSdpSessionId
            : ((auto[2] & 0xFFL) << 8) | mediaId;
        return createFlow(p, MediaChannels.AUDIO, new Network.TxFlow(mediaId, flowName, Network.TRANSPORT_RTP, fpp, false, host, port,
                channelIds, sessionId));
    }

    static long nCreateDanteAudioTxMulticastFlow(Object self, int mediaId, String name, int sampleRate, int encoding,
                                                 int fpp, int[] channelIds, boolean securityEnabled) {
        Peer p = peer(self);
        return createFlow(p, MediaChannels.AUDIO, new Network.TxFlow(mediaId, name, Network.TRANSPORT_NATIVE, fpp, securityEnabled,
                group(p, 239, 255, mediaId), MULTICAST_PORT, channelIds, 0));
    }

    static long nCreateDanteVideoTxMulticastFlow(Object self, int mediaId, String name, int[] channelIds) {
        Peer p = peer(self);
        return createFlow(p, MediaChannels.VIDEO, new Network.TxFlow(mediaId, name, Network.TRANSPORT_NATIVE, 0, false,
                group(p, 239, 254, mediaId), MULTICAST_PORT, channelIds, 0));
    }

    /** Answers an RTP receive request of a device that runs AES67 as done, refused or unsupported. */
    private static long rtpReceive(Peer p, java.util.function.Predicate<Network.Device> request) {
        Network.Device d = p.device();
        if (d == null || !Aes67Flows.runs(d)) {
            return respond(p, RESULT_NOT_SUPPORTED);
        }
        boolean done = request.test(d);
        if (done) {
            Network.get().changed(d, Network.CHANGED_RX_CHANNELS | Network.CHANGED_RX_FLOWS);
        }
        return respond(p, done ? 0 : RESULT_INVALID_PARAMETER);
    }

    @SuppressWarnings("unchecked")
    static long nCreateRtpAudioRxFlow(Object self, int mediaId, int sampleRate, int encoding, Object channelPairs,
                                      Object rtpSourceAddresses, int rtpClockOffset,
                                      Object specifiedRtpSdpSessionId, Object rtpSdpSourceAddress) {
        return rtpReceive(peer(self), d -> Aes67Flows.create(d, mediaId, (List<int[]>) channelPairs,
                (IpSocketAddress[]) rtpSourceAddresses, rtpClockOffset, (Long) specifiedRtpSdpSessionId,
                (IpAddress) rtpSdpSourceAddress));
    }

    static long nAES67Subscribe(Object self, int[] rxChannels, int[] slotIds, int numSlots, int rtpClockOffset,
                                Object rtpFlowIdentity, Object primaryDestAddress, Object secondaryDestAddress) {
        return rtpReceive(peer(self), d -> Aes67Flows.subscribe(d, rxChannels, slotIds, numSlots, rtpClockOffset,
                (IRtpFlowIdentity) rtpFlowIdentity, (IpSocketAddress) primaryDestAddress));
    }

    private static long allocate(int kind) {
        long h = Handles.next();
        sBatches.put(h, new Batch(kind));
        return h;
    }

    private static void addItem(long pointer, Object... item) {
        Batch b = sBatches.get(pointer);
        if (b != null) {
            b.mItems.add(item);
        }
    }

    static long nBatchConfigForConfigureTxChannelNamesAllocate(Object self) {
        return allocate(BATCH_TX_NAMES);
    }

    static void nBatchConfigForConfigureTxChannelNamesAddItem(Object self, long pointer, int mediaType, int channelId,
                                                              String name) {
        addItem(pointer, channelId, mediaType, name);
    }

    static long nBatchConfigForConfigureRxChannelNamesAllocate(Object self) {
        return allocate(BATCH_RX_NAMES);
    }

    static void nBatchConfigForConfigureRxChannelNamesAddItem(Object self, long pointer, int mediaType, int channelId,
                                                              String name) {
        addItem(pointer, channelId, mediaType, name);
    }

    static long nBatchConfigForSubscribeRxChannelsAllocate(Object self) {
        return allocate(BATCH_SUBSCRIBE);
    }

    static void nBatchConfigForSubscribeRxChannelsAddItem(Object self, long pointer, int mediaType, int channelId,
                                                          String deviceName, String channelName) {
        addItem(pointer, channelId, mediaType, deviceName, channelName);
    }

    static long nBatchConfigForDeleteTxFlowsAllocate(Object self) {
        return allocate(BATCH_DELETE_TX_FLOWS);
    }

    static void nBatchConfigForDeleteTxFlowsAddItem(Object self, long pointer, int mediaType, int flowId) {
        addItem(pointer, flowId, mediaType);
    }

    static long nBatchConfigForDeleteRxFlowsAllocate(Object self) {
        return allocate(BATCH_DELETE_RX_FLOWS);
    }

    static void nBatchConfigForDeleteRxFlowsAddItem(Object self, long pointer, int mediaType, int flowId) {
        addItem(pointer, flowId, mediaType);
    }

    /** Applies every item of the batch to the device, then answers and pushes what changed. */
    static long nBatchConfigCommit(Object self, long pointer) {
        Peer p = peer(self);
        Batch b = sBatches.get(pointer);
        Network.Device d = p.device();
        if (b != null && d != null) {
            int bits = 0;
            for (Object[] item : b.mItems) {
                int id = (Integer) item[0];
                int mediaType = (Integer) item[1];
                MediaChannels media = d.media(mediaType);
                Network.RxChannel rx = rxChannel(d, mediaType, id);
                switch (b.mKind) {
                    case BATCH_TX_NAMES:
                        renameTx(d, mediaType, id, (String) item[2]);
                        bits |= Network.CHANGED_TX_CHANNELS | Network.CHANGED_RX_CHANNELS;
                        break;
                    case BATCH_RX_NAMES:
                        if (rx != null) {
                            rx.mName = (String) item[2];
                        }
                        bits |= Network.CHANGED_RX_CHANNELS;
                        break;
                    case BATCH_SUBSCRIBE:
                        if (rx != null) {
                            leaveRtp(d, mediaType, id);
                            rx.mTxDevice = (String) item[2];
                            rx.mTxChannel = (String) item[3];
                        }
                        bits |= Network.CHANGED_RX_CHANNELS;
                        break;
                    case BATCH_DELETE_TX_FLOWS:
                        // unicast flows follow the subscriptions and stay
                        if (media != null && media.mMulticastFlows.remove(media.multicastFlow(id))) {
                            bits |= Network.CHANGED_TX_FLOWS;
                        }
                        break;
                    case BATCH_DELETE_RX_FLOWS:
                        // flows the device sets up for its subscriptions stay; RTP receive flows end
                        if (mediaType == MediaChannels.AUDIO && Aes67Flows.delete(d, id)) {
                            bits |= Network.CHANGED_RX_CHANNELS;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (bits != 0) {
                Network.get().changed(d, bits);
            }
        }
        return respond(p, 0);
    }

    static void nBatchConfigRelease(Object self, long pointer) {
        sBatches.remove(pointer);
    }

    @SuppressWarnings("unchecked")
    static void nGetPropertyElements(Object self, Object outElements) {
        Network.Device d = peer(self).device();
        Object[] props = d != null ? properties(d) : new Object[21];
        List<PropertyData> out = (List<PropertyData>) outElements;
        for (Object value : props) {
            if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            out.add(new PropertyData(value != null, value));
        }
    }

    static void nGetDisplayGroupElements(Object self, Object outElements) {
    }

    static boolean nMarkTxLabelsStale(Object self, byte[] elements) {
        peer(self).mStale[2] = true;
        return true;
    }

    static boolean nMarkPropertiesStale(Object self, byte[] properties) {
        peer(self).mStale[5] = true;
        return true;
    }
}
