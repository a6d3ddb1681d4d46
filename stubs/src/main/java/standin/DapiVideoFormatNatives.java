package standin;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.types.DapiVideoFormat}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class DapiVideoFormatNatives {

    private DapiVideoFormatNatives() {
    }

    static int nGetSubtype(Class<?> self, Object bytes) {
        return 0;
    }

    static boolean nIsFormatCompatible(Class<?> self, Object bytes1, Object bytes2) {
        return false;
    }

    static boolean nIsFormatEqual(Class<?> self, Object bytes1, Object bytes2) {
        return false;
    }
}
