package standin;

/**
 * Stands in for the natives of {@code com.quavetor.platform.osx.MacOs}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class MacOsNatives {

    private MacOsNatives() {
    }

    static void nSetAppearance(Class<?> self, String theme) {
    }
}
