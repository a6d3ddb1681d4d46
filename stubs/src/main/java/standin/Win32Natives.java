package standin;

/**
 * Stands in for the natives of {@code com.quavetor.platform.win32.Win32}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class Win32Natives {

    private Win32Natives() {
    }

    static String nGetInstallPath(Class<?> self, String subkey, String name) {
        return null;
    }

    static int nGetServiceState(Class<?> self, String serviceName) {
        return 0;
    }

    static int nReadRegistryDword(Class<?> self, int regHKey, String subkey, String value) {
        return 0;
    }

    static String nReadRegistryString(Class<?> self, int regHKey, String subkey, String value) {
        return null;
    }

    static void nSetJniEnvironment(Class<?> self, long envHandle) {
    }
}
