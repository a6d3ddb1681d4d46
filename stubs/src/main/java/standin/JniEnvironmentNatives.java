package standin;

/**
 * Stands in for the natives of {@code com.quavetor.jni.JniEnvironment}: handles, and nothing
 * else kept.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class JniEnvironmentNatives {

    private JniEnvironmentNatives() {
    }

    static long nCreate(Class<?> self) {
        return Handles.next();
    }

    static long nCreateRemoteComponent(Class<?> self, long seqHandle) {
        return Handles.next();
    }

    static void nDelete(Class<?> self, long handle) {
    }

    static void nDeleteRemoteComponent(Class<?> self, long handle) {
    }

    static long nGetDapiHandle(Class<?> self, long envHandle) {
        return Handles.next();
    }

    static int nGetRemoteComponentPort(Class<?> self, long handle) {
        return (int) (20000 + handle % 10000);
    }

    static void nSetAppDetails(Class<?> self, long envHandle, String product, String version) {
    }

    static void nSetLogFile(Class<?> self, long envHandle, String logFile) {
    }

    static void nSetLogLevel(Class<?> self, long envHandle, int logType, int logLevel) {
    }
}
