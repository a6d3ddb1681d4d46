package standin;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.JniUtil}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class JniUtilNatives {

    private JniUtilNatives() {
    }

    static void nShowAppWindow(Class<?> self, String applicationName, boolean exactMatch) {
    }
}
