package standin;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.types.VideoSubtype}: plain defaults.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class VideoSubtypeNatives {

    private VideoSubtypeNatives() {
    }

    static String nGetString(Class<?> self, int vtype) {
        return null;
    }
}
