package standin;

import com.quavetor.dante.AncillaryFormat;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.types.AncillaryType}: the name of each
 * ancillary type the simulated devices' data channels can offer, null for any other.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class AncillaryTypeNatives {

    private AncillaryTypeNatives() {
    }

    static String nGetString(Class<?> self, int type) {
        return AncillaryFormat.typeToApiString(type);
    }
}
