package standin;

/**
 * Stands in for the natives of {@code com.quavetor.select.Select}: instead of waiting on sockets,
 * nSelect waits for the {@link Loop} to have a callback due (or the timeout), and nProcess runs
 * the due callbacks on the calling (event) thread.
 * The first parameter is the declaring class.
 */
public final class SelectNatives {

    private SelectNatives() {
    }

    static void nDeleteSelect(Class<?> self, long selectHandle) {
    }

    static void nDeregister(Class<?> self, long selectHandle, long selectableHandle) {
    }

    static int[] nGetSockets(Class<?> self, long handle) {
        return new int[0];
    }

    static long nNewSelect(Class<?> self, long envHandle, int qtySelectables) {
        return Handles.next();
    }

    static long nProcess(Class<?> self, long selectHandle, long timeoutMs) {
        Loop.runDue();
        // a positive timeout keeps the select thread waiting in nSelect between turns
        return timeoutMs > 0 ? timeoutMs : 500;
    }

    static void nRegister(Class<?> self, long selectHandle, long selectableHandle) {
    }

    static int nSelect(Class<?> self, long selectHandle, long timeoutMs) {
        return Loop.await(timeoutMs);
    }
}
