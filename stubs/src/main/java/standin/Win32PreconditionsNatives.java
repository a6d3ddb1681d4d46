package standin;

/**
 * Stands in for the natives of {@code com.quavetor.controller.Win32Preconditions}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class Win32PreconditionsNatives {

    private Win32PreconditionsNatives() {
    }

    static int nGetServiceState(Class<?> self, String serviceName) {
        return 0;
    }

    static Object nGetServiceVersion(Class<?> self, String serviceName) {
        return null;
    }

    static boolean nIsFirewallPortOpen(Class<?> self, int port) {
        return false;
    }

    static void nSetFirewallPortOpen(Class<?> self, int port, String portDescription, boolean open) {
    }
}
