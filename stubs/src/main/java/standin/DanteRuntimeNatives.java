package standin;

/**
 * Stands in for the natives of {@code com.quavetor.runtime.DanteRuntime}: a handle.
 * The first parameter is the declaring class (static natives) or the object (instance natives).
 */
public final class DanteRuntimeNatives {

    private DanteRuntimeNatives() {
    }

    static long nCreate(Class<?> self, long dapiHandle, long selectableHandle) {
        return Handles.next();
    }

    static void nDelete(Class<?> self, long handle) {
    }
}
