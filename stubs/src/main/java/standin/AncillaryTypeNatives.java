package standin;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.types.AncillaryType}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class AncillaryTypeNatives {

    private AncillaryTypeNatives() {
    }

    static String nGetString(Class<?> self, int type) {
        return null;
    }
}
