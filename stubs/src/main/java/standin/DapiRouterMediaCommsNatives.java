package standin;

import com.quavetor.aes67.RtpSubscription;
import com.quavetor.dante.AncillaryFormat;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IFormat;
import com.quavetor.dante.VideoFormats;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.RxFlowData;
import com.quavetor.router.model.jni.TxChannelData;
import com.quavetor.router.model.jni.TxFlowData;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiRouterMediaComms}: one media type
 * (3 audio, 4 video, 5 ancillary) of a router connection. Each lists the device's channels of
 * that media from the {@link Network} ({@link MediaChannels}), each receive channel with its
 * subscription, the status worked out from it and the rx flow that feeds it, and the device's tx
 * and rx flows of that media; a media the device has no channels of lists nothing. Audio
 * channels offer the device's sample rate and encodings, video channels the device's video
 * subtypes ({@link VideoFormats}), data channels its ancillary type ({@link AncillaryFormat}).
 * An audio rx channel that an RTP receive flow feeds has an RTP subscription ({@link Aes67Flows}).
 * The first parameter is the DapiRouterMediaComms object.
 */
public final class DapiRouterMediaCommsNatives {

    /** Rx flow modes: made on request; set up by the device itself for its subscriptions. */
    private static final int RXFLOW_MODE_MANUAL = 1;
    private static final int RXFLOW_MODE_ADHOC_DYNAMIC = 5;

    /** Data status of a flow on each interface: data passes. */
    private static final int FLOW_DATA_ACTIVE = 1;

    private static final class Media {
        final DapiRouterCommsNatives.Peer mParent;
        final int mMediaType;

        Media(DapiRouterCommsNatives.Peer parent, int mediaType) {
            mParent = parent;
            mMediaType = mediaType;
        }

        /** The device, while it has channels of this media; else null. */
        Network.Device device() {
            Network.Device d = mParent != null ? mParent.device() : null;
            return d != null && d.media(mMediaType) != null ? d : null;
        }
    }

    private static final Map<Object, Media> sMedia = new IdentityHashMap<>();

    private DapiRouterMediaCommsNatives() {
    }

    private static synchronized Media media(Object self) {
        return sMedia.get(self);
    }

    static AudioFormats formats(Network.Device d) {
        int[] encodings = new int[d.mEncodings.length];
        encodings[0] = d.mEncoding;
        int n = 1;
        for (int e : d.mEncodings) {
            if (e != d.mEncoding && n < encodings.length) {
                encodings[n++] = e;
            }
        }
        return new AudioFormats(d.mSampleRate, encodings);
    }

    /** The formats the channels of a media of device d offer. */
    private static IAvailableFormats formats(Network.Device d, int mediaType) {
        int[] formats = d.media(mediaType).mFormats;
        switch (mediaType) {
            case MediaChannels.VIDEO:
                return new VideoFormats(formats);
            case MediaChannels.DATA:
                return new AncillaryFormat(formats.length > 0 ? formats[0] : 0);
            default:
                return formats(d);
        }
    }

    /** The format a flow of a media of device d carries. */
    private static IFormat flowFormat(Network.Device d, int mediaType) {
        return mediaType == MediaChannels.AUDIO ? new AudioFormat(d.mSampleRate, d.mEncoding) : formats(d, mediaType);
    }

    static long nCreate(Object self, long parentHandle, int mediaType) {
        synchronized (DapiRouterMediaCommsNatives.class) {
            sMedia.put(self, new Media(DapiRouterCommsNatives.peer(parentHandle), mediaType));
        }
        return Handles.next();
    }

    static void nDelete(Object self) {
        synchronized (DapiRouterMediaCommsNatives.class) {
            sMedia.remove(self);
        }
    }

    static int nGetCapabilities(Object self, int[] capabilities) {
        Media m = media(self);
        Network.Device d = m.device();
        if (d != null) {
            MediaChannels channels = d.media(m.mMediaType);
            int[] caps = {channels.mTx.size(), channels.mRx.size(), Network.MAX_TX_FLOWS, Network.MAX_FLOW_SLOTS,
                Network.MAX_RX_FLOWS, Network.MAX_FLOW_SLOTS};
            System.arraycopy(caps, 0, capabilities, 0, Math.min(caps.length, capabilities.length));
        }
        return 0;
    }

    static int nGetMediaType(Object self) {
        return media(self).mMediaType;
    }

    static boolean nMarkComponentStale(Object self, int component, byte[] elements) {
        Media m = media(self);
        if (m.mParent != null) {
            m.mParent.mStale[component < 2 ? component : component + 1] = true;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    static void nGetTxChannelElements(Object self, Object elements) {
        Media m = media(self);
        Network.Device d = m.device();
        if (d == null) {
            return;
        }
        List<TxChannelData> out = (List<TxChannelData>) elements;
        for (Network.TxChannel tx : d.media(m.mMediaType).mTx) {
            out.add(new TxChannelData(tx.mId, tx.mName, formats(d, m.mMediaType), 0, 0, false, 0, true));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetRxChannelElements(Object self, Object elements) {
        Media m = media(self);
        Network.Device d = m.device();
        if (d == null) {
            return;
        }
        Network network = Network.get();
        Network.Flows flows = network.flows(m.mMediaType);
        List<RxChannelData> out = (List<RxChannelData>) elements;
        for (Network.RxChannel rx : d.media(m.mMediaType).mRx) {
            RtpSubscription rtp = m.mMediaType == MediaChannels.AUDIO ? Aes67Flows.subscription(d, rx) : null;
            int status = rtp != null ? Aes67Flows.status(network, d, rx)
                : flows.status(rx, network.rxStatus(d, m.mMediaType, rx));
            boolean flowing = status == Network.STATUS_DYNAMIC || status == Network.STATUS_SUBSCRIBE_SELF
                || rtp != null && status == Aes67Flows.STATUS_STATIC;
            ISubscription sub = rtp != null ? rtp
                : rx.mTxChannel != null ? new DanteSubscription(rx.mTxChannel, rx.mTxDevice) : null;
            out.add(new RxChannelData(rx.mId, true, true, rx.mName, formats(d, m.mMediaType), flows.rxFlowOf(d, rx.mId), sub, status,
                    0, 0, 0, 0, (byte) (flowing ? 1 : 0), (byte) (flowing ? 1 : 0)));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetTxFlowElements(Object self, Object elements) {
        Media m = media(self);
        Network.Device d = m.device();
        if (d == null) {
            return;
        }
        List<TxFlowData> out = (List<TxFlowData>) elements;
        for (Network.TxFlow f : Network.get().flows(m.mMediaType).tx(d)) {
            boolean multicast = f.isMulticast();
            int fpp = f.mFpp != 0 ? f.mFpp : ((Number) DapiRouterCommsNatives.properties(d)[5]).intValue();
            out.add(new TxFlowData(f.mId, multicast, multicast, multicast, f.mEncrypted, fpp, f.mTransport,
                    f.mSessionId, d.mLatencyUs, flowFormat(d, m.mMediaType),
                    new IpSocketAddress[] {new IpSocketAddress(f.mHost, f.mPort)}, f.mSlots.clone(),
                    new int[] {FLOW_DATA_ACTIVE}, f.mTransport == Network.TRANSPORT_RTP ? sdp(d, f, fpp) : null));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetRxFlowElements(Object self, Object elements) {
        Media m = media(self);
        Network.Device d = m.device();
        if (d == null) {
            return;
        }
        List<RxFlowData> out = (List<RxFlowData>) elements;
        for (Network.RxFlow f : Network.get().flows(m.mMediaType).rx(d)) {
            Aes67Flows.RtpRxFlow rtp = m.mMediaType == MediaChannels.AUDIO ? Aes67Flows.rxFlow(d, f.mId) : null;
            out.add(new RxFlowData(f.mId, rtp != null && rtp.mManual ? RXFLOW_MODE_MANUAL : RXFLOW_MODE_ADHOC_DYNAMIC,
                    d.mLatencyUs, flowFormat(d, m.mMediaType),
                    new IpSocketAddress[] {new IpSocketAddress(f.mTxFlow.mHost, f.mTxFlow.mPort)}, f.mSlots,
                    new int[] {FLOW_DATA_ACTIVE}, (byte) 1, 0, f.mTxFlow.mTransport,
                    rtp != null ? rtp.identity() : null, rtp != null ? rtp.mClockOffset : 0L));
        }
    }

    /** The session name of device d's RTP flow f: its name, else the device's name and the flow id. */
    static String sessionName(Network.Device d, Network.TxFlow f) {
        return f.mName != null ? f.mName : d.mName + " " + f.mId;
    }

    /** The session description a device gives for its RTP flow: one audio stream, PCM. */
    private static String sdp(Network.Device d, Network.TxFlow f, int fpp) {
        String host = new IpAddress(d.mIp).toString();
        return "v=0\r\n"
            + "o=- " + f.mSessionId + " " + f.mSessionId + " IN IP4 " + host + "\r\n"
            + "s=" + sessionName(d, f) + "\r\n"
            + "c=IN IP4 " + new IpAddress(f.mHost) + "/32\r\n"
            + "t=0 0\r\n"
            + "m=audio " + f.mPort + " RTP/AVP 97\r\n"
            + "a=rtpmap:97 L" + d.mEncoding + "/" + d.mSampleRate + "/" + f.mSlots.length + "\r\n"
            + "a=ptime:" + (fpp * 1000.0 / d.mSampleRate) + "\r\n";
    }
}
