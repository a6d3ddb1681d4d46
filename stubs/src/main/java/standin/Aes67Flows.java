package standin;

import com.quavetor.aes67.DefaultRtpFlowAdvertisement;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the AES67 side of the simulated devices: the RTP flows that a device running
 * AES67 (its {@link ConmonDevices.State#mAes67}) advertises, which are its RTP multicast tx
 * flows; the RTP receive flows a device keeps, made by an AES67 subscription of its rx channels
 * or on request, and the subscriptions they give those channels; and the RTP bits of its router
 * properties.
 */
final class Aes67Flows {

    /** Capability bit of a device that can run AES67 (as the versions answer reports it). */
    private static final int CAPABLE = 0x04000000;

    /** Router property 13: bit 1 RTP supported, bit 2 RTP enabled. */
    private static final int RTP_SUPPORTED = 1;
    private static final int RTP_ENABLED = 2;

    /** Rx channel status of a channel fed by an RTP receive flow: connected (multicast). */
    static final int STATUS_STATIC = 10;

    private static final String DOMAIN = "local.";

    /**
     * An RTP receive flow: the flow it takes (its origin address and session id, and where it is
     * sent) and the rx channel ids of each slot. One made on request stays when no channel is
     * left in it; one made by a subscription ends with its last channel.
     */
    static final class RtpRxFlow {
        final int mId;
        final byte[] mSource;
        final long mSessionId;
        final IpSocketAddress mDestination;
        final int mClockOffset;
        final boolean mManual;
        final int[][] mSlots;

        RtpRxFlow(int id, byte[] source, long sessionId, IpSocketAddress destination, int clockOffset,
                  boolean manual, int numSlots) {
            mId = id;
            mSource = source;
            mSessionId = sessionId;
            mDestination = destination;
            mClockOffset = clockOffset;
            mManual = manual;
            mSlots = new int[numSlots][0];
        }

        /** The slot (from 1) that feeds rx channel id, 0 if none. */
        int slotOf(int rxId) {
            for (int i = 0; i < mSlots.length; i++) {
                if (Arrays.stream(mSlots[i]).anyMatch(id -> id == rxId)) {
                    return i + 1;
                }
            }
            return 0;
        }

        boolean isEmpty() {
            return Arrays.stream(mSlots).allMatch(slot -> slot.length == 0);
        }

        RtpFlowIdentity identity() {
            return new RtpFlowIdentity(mSessionId, new IpAddress(mSource));
        }
    }

    private static final Map<Network.Device, List<RtpRxFlow>> sRxFlows = new IdentityHashMap<>();

    private Aes67Flows() {
    }

    private static synchronized List<RtpRxFlow> of(Network.Device d) {
        return sRxFlows.computeIfAbsent(d, k -> new ArrayList<>());
    }

    /** Whether device d runs AES67 now. */
    static boolean runs(Network.Device d) {
        synchronized (ConmonDevices.class) {
            return ConmonDevices.state(d).mAes67;
        }
    }

    /** The RTP bits of d's router properties: supported where it can run AES67, enabled while it does. */
    static int rtpFlags(Network.Device d) {
        return ((ConmonDevices.capabilities(d) & CAPABLE) != 0 ? RTP_SUPPORTED : 0) | (runs(d) ? RTP_ENABLED : 0);
    }

    /** The RTP flow a device running AES67 sends from source with this session id, or null. */
    private static Network.TxFlow advertised(Network network, byte[] source, long sessionId) {
        Network.Device t = network.device(source);
        if (t == null || !runs(t)) {
            return null;
        }
        for (Network.TxFlow f : t.mMulticastFlows) {
            if (f.mTransport == Network.TRANSPORT_RTP && f.mSessionId == sessionId) {
                return f;
            }
        }
        return null;
    }

    /**
     * The advertisements of the RTP flows of the devices of domain that run AES67, by service
     * name (flow name@device), on the interfaces of bitmask.
     */
    static Map<String, IAdvertisement> advertisements(int bitmask, DanteDomainUuid domain) {
        Map<String, IAdvertisement> out = new LinkedHashMap<>();
        for (Network.Device d : Network.get().devices()) {
            if (!runs(d) || !domain.equals(DapiDomainHandlerNatives.domainOf(d))) {
                continue;
            }
            for (Network.TxFlow f : d.mMulticastFlows) {
                if (f.mTransport != Network.TRANSPORT_RTP) {
                    continue;
                }
                String name = DapiRouterMediaCommsNatives.sessionName(d, f);
                String service = name + "@" + d.mName;
                String ptpV2Domain = String.valueOf(ConmonDevices.state(d).mClock.mV2DomainNumber);
                out.put(service, new DefaultRtpFlowAdvertisement(service, "-", DOMAIN, bitmask, f.mSlots.length, name,
                        ptpV2Domain, d.mEncoding, d.mSampleRate, 0, new IpSocketAddress(f.mHost, f.mPort), null,
                        new RtpFlowIdentity(f.mSessionId, new IpAddress(d.mIp)), true, null));
            }
        }
        return out;
    }

    /**
     * Device r's RTP receive flows as {@link Network#flows} lists them: each with the flow it
     * takes, or, while no device sends that flow, one that stands for it at its destination.
     */
    static List<Network.RxFlow> rxFlows(Network network, Network.Device r) {
        List<Network.RxFlow> out = new ArrayList<>();
        for (RtpRxFlow f : of(r)) {
            Network.TxFlow tx = advertised(network, f.mSource, f.mSessionId);
            if (tx == null) {
                tx = new Network.TxFlow(0, null, Network.TRANSPORT_RTP, 0, false, f.mDestination.getHostBytes(),
                        f.mDestination.getPort(), new int[f.mSlots.length], f.mSessionId);
            }
            int[][] slots = new int[f.mSlots.length][];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = f.mSlots[i].clone();
            }
            out.add(new Network.RxFlow(f.mId, tx, slots));
        }
        return out;
    }

    private static RtpRxFlow feeding(Network.Device r, int rxId) {
        for (RtpRxFlow f : of(r)) {
            if (f.slotOf(rxId) != 0) {
                return f;
            }
        }
        return null;
    }

    /** Whether any rx channel of r is fed by an RTP receive flow. */
    static boolean receives(Network.Device r) {
        return of(r).stream().anyMatch(f -> !f.isEmpty());
    }

    /** The subscription of r's rx channel ch to a slot of an RTP flow, or null. */
    static RtpSubscription subscription(Network.Device r, Network.RxChannel ch) {
        RtpRxFlow f = feeding(r, ch.mId);
        return f != null ? new RtpSubscription(f.slotOf(ch.mId), f.identity(),
                new RtpDestinationAddresses(new IpSocketAddress[] {f.mDestination})) : null;
    }

    /**
     * Status of r's rx channel ch that an RTP receive flow feeds: connected while a device that
     * runs AES67 sends the flow at r's sample rate and encoding, else unresolved or of the wrong
     * format.
     */
    static int status(Network network, Network.Device r, Network.RxChannel ch) {
        RtpRxFlow f = feeding(r, ch.mId);
        if (f == null || advertised(network, f.mSource, f.mSessionId) == null) {
            return Network.STATUS_UNRESOLVED;
        }
        Network.Device t = network.device(f.mSource);
        return MediaChannels.sameFormat(t, r, MediaChannels.AUDIO) ? STATUS_STATIC : Network.STATUS_CHANNEL_FORMAT;
    }

    /** r's RTP receive flow id, or null when it is none. */
    static RtpRxFlow rxFlow(Network.Device r, int id) {
        for (RtpRxFlow f : of(r)) {
            if (f.mId == id) {
                return f;
            }
        }
        return null;
    }

    /** Takes r's rx channel id out of the RTP receive flow that feeds it; one made by subscription ends when emptied. */
    static void leave(Network.Device r, int rxId) {
        RtpRxFlow f = feeding(r, rxId);
        if (f == null) {
            return;
        }
        for (int i = 0; i < f.mSlots.length; i++) {
            f.mSlots[i] = Arrays.stream(f.mSlots[i]).filter(id -> id != rxId).toArray();
        }
        if (f.isEmpty() && !f.mManual) {
            of(r).remove(f);
        }
    }

    /**
     * Subscribes rx channels of d to slots (from 1; 0 takes the channel's place in the request
     * as its slot) of the RTP flow of that identity, through d's RTP receive flow of that flow,
     * made with the lowest free rx flow id when d has none. Each channel leaves what it was
     * subscribed to. Refused (false, nothing changed) when the flow has no destination, a channel
     * or slot is not there or no rx flow id is free.
     */
    static boolean subscribe(Network.Device d, int[] rxChannels, int[] slotIds, int numSlots, int clockOffset,
                             IRtpFlowIdentity identity, IpSocketAddress destination) {
        if (rxChannels == null || identity == null || destination == null) {
            return false;
        }
        int[] slots = new int[rxChannels.length];
        for (int i = 0; i < rxChannels.length; i++) {
            slots[i] = slotIds != null && slotIds[i] != 0 ? slotIds[i] : i + 1;
            if (d.rxChannel(rxChannels[i]) == null || slots[i] > numSlots) {
                return false;
            }
        }
        for (int id : rxChannels) {
            leave(d, id);
            Network.RxChannel ch = d.rxChannel(id);
            ch.mTxChannel = null;
            ch.mTxDevice = null;
        }
        RtpRxFlow flow = null;
        for (RtpRxFlow f : of(d)) {
            if (f.mSessionId == identity.getSessionId() && Arrays.equals(f.mSource, identity.getSrcIpAddress().getBytes())) {
                flow = f;
            }
        }
        if (flow == null) {
            int id = Network.freeRxId(Network.get().flows().rx(d));
            if (id == 0) {
                return false;
            }
            flow = new RtpRxFlow(id, identity.getSrcIpAddress().getBytes(), identity.getSessionId(), destination, clockOffset, false,
                    numSlots);
            of(d).add(flow);
        }
        for (int i = 0; i < rxChannels.length; i++) {
            int[] slot = flow.mSlots[slots[i] - 1];
            flow.mSlots[slots[i] - 1] = Arrays.copyOf(slot, slot.length + 1);
            flow.mSlots[slots[i] - 1][slot.length] = rxChannels[i];
        }
        return true;
    }

    /**
     * Makes RTP receive flow id on d, fed by the flow sent to the first of sources; the flow's
     * origin is sdpSource and sessionId where given, else the device that sends an RTP flow to
     * that address. Each slot's rx channels leave what they were subscribed to. Refused (false)
     * when the id is not 1 to {@value Network#MAX_RX_FLOWS} or holds an RTP receive flow already,
     * or a channel is not there; a unicast flow that holds the id moves to another.
     */
    static boolean create(Network.Device d, int id, List<int[]> slots, IpSocketAddress[] sources, int clockOffset,
                          Long sessionId, IpAddress sdpSource) {
        if (id < 1 || id > Network.MAX_RX_FLOWS || slots == null || sources == null || sources.length == 0
                || rxFlow(d, id) != null) {
            return false;
        }
        for (int[] slot : slots) {
            for (int rxId : slot) {
                if (d.rxChannel(rxId) == null) {
                    return false;
                }
            }
        }
        byte[] source = sdpSource != null ? sdpSource.getBytes() : null;
        long session = sessionId != null ? sessionId : 0;
        if (source == null || sessionId == null) {
            for (Network.Device t : Network.get().devices()) {
                for (Network.TxFlow f : t.mMulticastFlows) {
                    if (f.mTransport == Network.TRANSPORT_RTP && Arrays.equals(f.mHost, sources[0].getHostBytes())
                            && f.mPort == sources[0].getPort()) {
                        source = t.mIp;
                        session = f.mSessionId;
                    }
                }
            }
        }
        RtpRxFlow flow = new RtpRxFlow(id, source != null ? source : new byte[4], session, sources[0], clockOffset,
                true, slots.size());
        for (int i = 0; i < slots.size(); i++) {
            for (int rxId : slots.get(i)) {
                leave(d, rxId);
                d.rxChannel(rxId).mTxChannel = null;
                d.rxChannel(rxId).mTxDevice = null;
            }
            flow.mSlots[i] = slots.get(i).clone();
        }
        of(d).add(flow);
        return true;
    }

    /** Ends every RTP receive flow of d, as a factory reset does. */
    static synchronized void reset(Network.Device d) {
        sRxFlows.remove(d);
    }

    /** Deletes d's RTP receive flow id; false when it has none of that id. */
    static boolean delete(Network.Device d, int id) {
        return of(d).remove(rxFlow(d, id));
    }
}
