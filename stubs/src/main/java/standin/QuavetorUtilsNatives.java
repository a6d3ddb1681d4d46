package standin;

import com.quavetor.IQuavetorConstants;

/**
 * Stands in for the natives of {@code com.quavetor.QuavetorUtils}: the error names are
 * the program's own.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class QuavetorUtilsNatives {

    private QuavetorUtilsNatives() {
    }

    static String nGetAudErrName(Class<?> self, int err) {
        return err < IQuavetorConstants.sMapping.size() ? IQuavetorConstants.sMapping.get(err) : null;
    }
}
