package standin;

/**
 * Stands in for the natives of {@code com.quavetor.SparkleAutoUpdate}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class SparkleAutoUpdateNatives {

    private SparkleAutoUpdateNatives() {
    }

    static void nCheckUpdateNow(Class<?> self) {
    }

    static void nCreate(Class<?> self, int major, int minor, int build, int revision, String appcastUrl) {
    }

    static void nDelete(Class<?> self) {
    }
}
