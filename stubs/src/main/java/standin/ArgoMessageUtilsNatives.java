package standin;

/**
 * Stands in for the natives of {@code com.quavetor.ArgoMessageUtils}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class ArgoMessageUtilsNatives {

    private ArgoMessageUtilsNatives() {
    }

    static String nGetArgoBootstrapAddHostJsonString(Class<?> self, String hostId, String host, char port, int ttlSeconds, boolean useMTLS) {
        return null;
    }

    static String nGetArgoBootstrapHostStatusId(Class<?> self, String hostStatusString) {
        return hostStatusString;
    }
}
