package standin;

import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.AudioFormats;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.RxFlowData;
import com.quavetor.router.model.jni.TxChannelData;
import com.quavetor.router.model.jni.TxFlowData;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiRouterMediaComms}: one media type
 * (3 audio, 4 video, 5 ancillary) of a router connection. Audio lists the device's channels from
 * the {@link Network}, each receive channel with its subscription, the status worked out from it
 * and the rx flow that feeds it, and the device's tx and rx flows; video and ancillary have
 * nothing.
 * The first parameter is the DapiRouterMediaComms object.
 */
public final class DapiRouterMediaCommsNatives {

    private static final int MEDIA_AUDIO = 3;

    /** Rx flow mode of a flow the device sets up itself for its subscriptions. */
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

        /** The device, for audio only. */
        Network.Device audioDevice() {
            return mMediaType == MEDIA_AUDIO && mParent != null ? mParent.device() : null;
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
        Network.Device d = media(self).audioDevice();
        if (d != null) {
            int[] caps = {d.mTx.size(), d.mRx.size(), Network.MAX_TX_FLOWS, Network.MAX_FLOW_SLOTS,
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
        Network.Device d = media(self).audioDevice();
        if (d == null) {
            return;
        }
        List<TxChannelData> out = (List<TxChannelData>) elements;
        for (Network.TxChannel tx : d.mTx) {
            out.add(new TxChannelData(tx.mId, tx.mName, formats(d), 0, 0, false, 0, true));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetRxChannelElements(Object self, Object elements) {
        Network.Device d = media(self).audioDevice();
        if (d == null) {
            return;
        }
        Network network = Network.get();
        Network.Flows flows = network.flows();
        List<RxChannelData> out = (List<RxChannelData>) elements;
        for (Network.RxChannel rx : d.mRx) {
            int status = flows.status(rx, network.rxStatus(d, rx));
            boolean flowing = status == Network.STATUS_DYNAMIC || status == Network.STATUS_SUBSCRIBE_SELF;
            DanteSubscription sub = rx.mTxChannel != null ? new DanteSubscription(rx.mTxChannel, rx.mTxDevice) : null;
            out.add(new RxChannelData(rx.mId, true, true, rx.mName, formats(d), flows.rxFlowOf(d, rx.mId), sub, status,
                    0, 0, 0, 0, (byte) (flowing ? 1 : 0), (byte) (flowing ? 1 : 0)));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetTxFlowElements(Object self, Object elements) {
        Network.Device d = media(self).audioDevice();
        if (d == null) {
            return;
        }
        List<TxFlowData> out = (List<TxFlowData>) elements;
        for (Network.TxFlow f : Network.get().flows().tx(d)) {
            boolean multicast = f.isMulticast();
            int fpp = f.mFpp != 0 ? f.mFpp : ((Number) DapiRouterCommsNatives.properties(d)[5]).intValue();
            out.add(new TxFlowData(f.mId, multicast, multicast, multicast, f.mEncrypted, fpp, f.mTransport,
                    f.mSessionId, d.mLatencyUs, new AudioFormat(d.mSampleRate, d.mEncoding),
                    new IpSocketAddress[] {new IpSocketAddress(f.mHost, f.mPort)}, f.mSlots.clone(),
                    new int[] {FLOW_DATA_ACTIVE}, f.mTransport == Network.TRANSPORT_RTP ? sdp(d, f, fpp) : null));
        }
    }

    @SuppressWarnings("unchecked")
    static void nGetRxFlowElements(Object self, Object elements) {
        Network.Device d = media(self).audioDevice();
        if (d == null) {
            return;
        }
        List<RxFlowData> out = (List<RxFlowData>) elements;
        for (Network.RxFlow f : Network.get().flows().rx(d)) {
            out.add(new RxFlowData(f.mId, RXFLOW_MODE_ADHOC_DYNAMIC, d.mLatencyUs,
                    new AudioFormat(d.mSampleRate, d.mEncoding),
                    new IpSocketAddress[] {new IpSocketAddress(f.mTxFlow.mHost, f.mTxFlow.mPort)}, f.mSlots,
                    new int[] {FLOW_DATA_ACTIVE}, (byte) 1, 0, f.mTxFlow.mTransport, null, 0L));
        }
    }

    /** The session description a device gives for its RTP flow: one audio stream, PCM. */
    private static String sdp(Network.Device d, Network.TxFlow f, int fpp) {
        String host = new IpAddress(d.mIp).toString();
        return "v=0\r\n"
            + "o=- " + f.mSessionId + " " + f.mSessionId + " IN IP4 " + host + "\r\n"
            + "s=" + (f.mName != null ? f.mName : d.mName + " " + f.mId) + "\r\n"
            + "c=IN IP4 " + new IpAddress(f.mHost) + "/32\r\n"
            + "t=0 0\r\n"
            + "m=audio " + f.mPort + " RTP/AVP 97\r\n"
            + "a=rtpmap:97 L" + d.mEncoding + "/" + d.mSampleRate + "/" + f.mSlots.length + "\r\n"
            + "a=ptime:" + (fpp * 1000.0 / d.mSampleRate) + "\r\n";
    }
}
