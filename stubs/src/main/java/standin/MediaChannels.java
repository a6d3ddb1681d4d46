package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stands in for one media type of a simulated device's router: its tx and rx channels, each rx
 * channel's subscription, and the multicast flows made on it. Audio (3) holds the
 * {@link Network.Device}'s own lists. Video (4) and ancillary data (5) come from the device's
 * "video" and "data" entries in the network file: {"tx": [names], "rx": [names],
 * "subscriptions": {"rx channel": "tx channel@tx device"}}, with "subtypes" (the video subtypes
 * every video channel of the device offers) or "type" (the ancillary type of every data
 * channel). Channel and flow ids count from 1 within each media type.
 */
public final class MediaChannels {

    /** Media types, as the program's router numbers them. */
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int DATA = 5;

    public final int mMediaType;
    public final List<Network.TxChannel> mTx;
    public final List<Network.RxChannel> mRx;
    /** The multicast flows made on the device, which keeps them. */
    public final List<Network.TxFlow> mMulticastFlows;
    /** Video: the subtypes of every channel; data: the ancillary type, alone; audio: none. */
    public final int[] mFormats;

    MediaChannels(int mediaType, List<Network.TxChannel> tx, List<Network.RxChannel> rx,
                  List<Network.TxFlow> multicastFlows, int[] formats) {
        mMediaType = mediaType;
        mTx = tx;
        mRx = rx;
        mMulticastFlows = multicastFlows;
        mFormats = formats;
    }

    /** The media of device d: its audio lists, and video and data where its entry has them. */
    static void read(Network.Device d, Map<Integer, MediaChannels> media) {
        media.put(AUDIO, new MediaChannels(AUDIO, d.mTx, d.mRx, d.mMulticastFlows, new int[0]));
        read(d.mJson, "video", VIDEO, "subtypes", media);
        read(d.mJson, "data", DATA, "type", media);
    }

    private static void read(JsonObject device, String key, int mediaType, String formatKey,
                             Map<Integer, MediaChannels> media) {
        if (!device.has(key)) {
            return;
        }
        JsonObject o = device.getAsJsonObject(key);
        JsonElement format = o.get(formatKey);
        int[] formats;
        if (format == null) {
            formats = new int[0];
        } else if (format.isJsonArray()) {
            formats = new int[format.getAsJsonArray().size()];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = format.getAsJsonArray().get(i).getAsInt();
            }
        } else {
            formats = new int[] {format.getAsInt()};
        }
        List<Network.TxChannel> tx = new ArrayList<>();
        List<Network.RxChannel> rx = new ArrayList<>();
        JsonArray names = o.getAsJsonArray("tx");
        for (int i = 0; names != null && i < names.size(); i++) {
            tx.add(new Network.TxChannel(i + 1, names.get(i).getAsString()));
        }
        names = o.getAsJsonArray("rx");
        for (int i = 0; names != null && i < names.size(); i++) {
            rx.add(new Network.RxChannel(i + 1, names.get(i).getAsString()));
        }
        MediaChannels m = new MediaChannels(mediaType, tx, rx, new ArrayList<>(), formats);
        m.subscribe(o);
        media.put(mediaType, m);
    }

    /**
     * Whether a channel of tx's media sends in a format rx's channels take: audio at the same
     * sample rate and encoding, video with a subtype in common, data of the same type.
     */
    static boolean sameFormat(Network.Device tx, Network.Device rx, int mediaType) {
        if (mediaType == AUDIO) {
            return tx.mSampleRate == rx.mSampleRate && tx.mEncoding == rx.mEncoding;
        }
        int[] theirs = rx.media(mediaType).mFormats;
        return Arrays.stream(tx.media(mediaType).mFormats).anyMatch(f -> Arrays.stream(theirs).anyMatch(g -> g == f));
    }

    public Network.TxChannel txChannel(String name) {
        for (Network.TxChannel ch : mTx) {
            if (ch.mName.equals(name)) {
                return ch;
            }
        }
        return null;
    }

    public Network.TxChannel txChannel(int id) {
        for (Network.TxChannel ch : mTx) {
            if (ch.mId == id) {
                return ch;
            }
        }
        return null;
    }

    public Network.RxChannel rxChannel(String name) {
        for (Network.RxChannel ch : mRx) {
            if (ch.mName.equals(name)) {
                return ch;
            }
        }
        return null;
    }

    public Network.RxChannel rxChannel(int id) {
        for (Network.RxChannel ch : mRx) {
            if (ch.mId == id) {
                return ch;
            }
        }
        return null;
    }

    public Network.TxFlow multicastFlow(int id) {
        for (Network.TxFlow f : mMulticastFlows) {
            if (f.mId == id) {
                return f;
            }
        }
        return null;
    }

    /** Subscribes the rx channels that entry o's "subscriptions" names, {"rx channel": "tx channel@tx device"}. */
    void subscribe(JsonObject o) {
        if (!o.has("subscriptions")) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("subscriptions").entrySet()) {
            Network.RxChannel ch = rxChannel(e.getKey());
            String[] at = e.getValue().getAsString().split("@", 2);
            ch.mTxChannel = at[0];
            ch.mTxDevice = at[1];
        }
    }

    /** Whether any rx channel of this media subscribes to something. */
    boolean hasSubscriptions() {
        for (Network.RxChannel ch : mRx) {
            if (ch.mTxChannel != null) {
                return true;
            }
        }
        return false;
    }
}
