package standin;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiSparkleAutoUpdate}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class DapiSparkleAutoUpdateNatives {

    private DapiSparkleAutoUpdateNatives() {
    }

    static void nCheckUpdateNow(Class<?> self) {
    }

    static void nCreate(Class<?> self, int major, int minor, int rev, int build) {
    }

    static void nDelete(Class<?> self) {
    }

    static void nEnableAutoUpdate(Class<?> self, boolean enabled) {
    }

    static int nGetAutoUpdateState(Class<?> self) {
        return 0;
    }

    static void nSetDanteControllerVersion(Class<?> self, int major, int minor, int rev, int build) {
    }
}
