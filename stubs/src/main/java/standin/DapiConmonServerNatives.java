package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiConmonServer}, the local control and
 * monitoring server: it opens no socket; its ports are fixed numbers that the program hands on to
 * its CMM and conmon clients (whose stand-ins answer without a server). nStart on the program's
 * server thread runs until nStop or nTerminate, as the server does.
 * The first parameter is the declaring class.
 */
public final class DapiConmonServerNatives {

    private static final int CMM_CLIENT_PORT = 18800;
    private static final int CONMON_CLIENT_PORT = 18801;

    /** Released when the server of that handle is stopped. */
    private static final Map<Long, CountDownLatch> sRunning = new ConcurrentHashMap<>();

    private DapiConmonServerNatives() {
    }

    private static CountDownLatch running(long serverHandle) {
        return sRunning.computeIfAbsent(serverHandle, h -> new CountDownLatch(1));
    }

    static long nCreate(Class<?> self, long envHandle, String interfaceName, boolean persist) {
        return Handles.next();
    }

    static void nDelete(Class<?> self, long serverHandle) {
        running(serverHandle).countDown();
        sRunning.remove(serverHandle);
    }

    static int nGetCmmClientPort(Class<?> self, long serverHandle) {
        return CMM_CLIENT_PORT;
    }

    static int nGetConmonClientPort(Class<?> self, long serverHandle) {
        return CONMON_CLIENT_PORT;
    }

    static void nInitialise(Class<?> self, long serverHandle, int logLevel, String logFile) {
    }

    static void nStart(Class<?> self, long serverHandle, boolean runOnThisThread) {
        if (!runOnThisThread) {
            return;
        }
        try {
            running(serverHandle).await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void nStop(Class<?> self, long serverHandle) {
        running(serverHandle).countDown();
    }

    static void nTerminate(Class<?> self, long serverHandle) {
        running(serverHandle).countDown();
    }
}
