package standin;

import com.quavetor.dante.AudioFormats;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.TxChannelData;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiRouterMediaComms}: one media type
 * (3 audio, 4 video, 5 ancillary) of a router connection. Audio lists the device's channels from
 * the {@link Network}, each receive channel with its subscription and the status worked out from
 * it; the device has no flows, video and ancillary have nothing.
 * The first parameter is the DapiRouterMediaComms object.
 */
public final class DapiRouterMediaCommsNatives {

    private static final int MEDIA_AUDIO = 3;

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
            int[] caps = {d.mTx.size(), d.mRx.size(), 4, 8, 4, 8};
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
        List<RxChannelData> out = (List<RxChannelData>) elements;
        for (Network.RxChannel rx : d.mRx) {
            int status = network.rxStatus(d, rx);
            boolean flowing = status == Network.STATUS_DYNAMIC || status == Network.STATUS_SUBSCRIBE_SELF;
            DanteSubscription sub = rx.mTxChannel != null ? new DanteSubscription(rx.mTxChannel, rx.mTxDevice) : null;
            out.add(new RxChannelData(rx.mId, true, true, rx.mName, formats(d), 0, sub, status, 0, 0, 0, 0,
                    (byte) (flowing ? 1 : 0), (byte) (flowing ? 1 : 0)));
        }
    }

    static void nGetTxFlowElements(Object self, Object elements) {
    }

    static void nGetRxFlowElements(Object self, Object elements) {
    }
}
