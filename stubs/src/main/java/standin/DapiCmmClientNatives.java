package standin;

import com.quavetor.cmm.CmmInfo;
import com.quavetor.cmm.CmmProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiCmmClient}: a connect is answered,
 * through the {@link Loop}, with one _onEvent carrying request-completed, connection-changed,
 * options-changed and state-changed. The interface configuration natives are handed on to
 * {@link CmmConfiguration}.
 * The first parameter is the declaring class.
 */
public final class DapiCmmClientNatives {

    /** Connection state of each client handle: 0 disconnected, 2 connected. */
    private static final Map<Long, Integer> sStates = new ConcurrentHashMap<>();

    private DapiCmmClientNatives() {
    }

    /** Calls DapiCmmClient._onEvent (on the event thread, from a Loop callback). */
    static void event(long clientHandle, int flags, int result) {
        Callbacks.callStatic("com.quavetor.dapi.DapiCmmClient", "_onEvent", clientHandle, flags, result);
    }

    static void nCancelRequest(Class<?> self, long clientHandle) {
        Loop.drop(clientHandle);
    }

    static void nConnect(Class<?> self, long clientHandle) {
        Loop.post(clientHandle, () -> {
            sStates.put(clientHandle, 2);
            event(clientHandle, 1 | 2 | 8 | 16, 0);
        });
    }

    static long nCreate(Class<?> self, long envHandle, long selectableHandle, String processName, int serverPort) {
        long h = Handles.next();
        sStates.put(h, 0);
        return h;
    }

    static void nDelete(Class<?> self, long clientHandle) {
        Loop.drop(clientHandle);
        sStates.remove(clientHandle);
    }

    static void nDisconnect(Class<?> self, long clientHandle) {
        sStates.put(clientHandle, 0);
    }

    static int nGetConnectionState(Class<?> self, long clientHandle) {
        return sStates.getOrDefault(clientHandle, 0);
    }

    static Object nGetProcess(Class<?> self, long clientHandle) {
        return new CmmProcess("Controller", 1, false);
    }

    static Object nGetSystemInfo(Class<?> self, long clientHandle) {
        return new CmmInfo(4, 0, 0, 2);
    }

    static Object nGetSystemOptions(Class<?> self, long clientHandle) {
        return CmmConfiguration.options(clientHandle);
    }

    static Object nGetSystemState(Class<?> self, long clientHandle) {
        return CmmConfiguration.state(clientHandle);
    }

    static void nSetSystemConfig(Class<?> self, long clientHandle, Object cmmConfig, boolean lock) {
        CmmConfiguration.setConfig(clientHandle, cmmConfig, lock);
    }
}
