package standin;

import com.quavetor.dante.VideoFormat;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.types.VideoSubtype}: the name of each
 * video subtype the simulated devices' video channels can offer, null for any other.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class VideoSubtypeNatives {

    private VideoSubtypeNatives() {
    }

    static String nGetString(Class<?> self, int vtype) {
        return VideoFormat.subtypeToApiString(vtype);
    }
}
