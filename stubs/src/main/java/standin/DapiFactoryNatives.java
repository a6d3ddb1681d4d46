package standin;

import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessage;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiFactory}: the device message codec.
 * No wire format is simulated: a written message is kept as it is and its body is a token of
 * eight bytes (the message type, then a number naming the kept object); reading a body gives the
 * kept object back. The simulated devices answer with bodies made the same way.
 * The first parameter is the declaring class.
 */
public final class DapiFactoryNatives {

    /** The message version stamped into every message (major 1, minor 1). */
    static final int MESSAGE_VERSION = 0x0101;

    /** How many messages are kept; the oldest are forgotten first. */
    private static final int KEPT = 4096;

    private static final Map<Integer, Object> sKept = new LinkedHashMap<Integer, Object>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
            return size() > KEPT;
        }
    };

    private static int sNext;

    private DapiFactoryNatives() {
    }

    /** The body that stands for msg. */
    static synchronized byte[] body(int type, Object msg) {
        int id = ++sNext;
        sKept.put(id, msg);
        return ByteBuffer.allocate(8).putInt(type).putInt(id).array();
    }

    /** The message a body stands for, or null. */
    static synchronized Object message(byte[] data) {
        if (data == null || data.length != 8) {
            return null;
        }
        return sKept.get(ByteBuffer.wrap(data).getInt(4));
    }

    static int nGetQuavetorMessageVersion(Class<?> self) {
        return MESSAGE_VERSION;
    }

    static Object nReadAvidMessage(Class<?> self, byte[] data) {
        Object msg = message(data);
        return msg instanceof IAvidMessage ? msg : null;
    }

    static Object nReadQuavetorMessage(Class<?> self, byte[] data) {
        Object msg = message(data);
        return msg instanceof IQuavetorMessage ? msg : null;
    }

    static int nReadQuavetorMessageType(Class<?> self, byte[] data) {
        Object msg = message(data);
        return msg instanceof IQuavetorMessage ? ((IQuavetorMessage) msg).getType() : -1;
    }

    static byte[] nWriteAvidMessage(Class<?> self, int type, long delayUS, Object msg) {
        return body(type, msg);
    }

    static byte[] nWriteQuavetorMessage(Class<?> self, int type, long delayUS, Object msg) {
        return body(type, msg);
    }
}
