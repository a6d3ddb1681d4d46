package standin;

/**
 * Stands in for the natives of {@code com.quavetor.select.DefaultSelectable}: a selectable is only
 * a handle, since the stand-in has no sockets.
 * The first parameter is the declaring class.
 */
public final class DefaultSelectableNatives {

    private DefaultSelectableNatives() {
    }

    static void nDeleteHandle(Class<?> self, long selectableHandle) {
    }

    static int[] nGetSockets(Class<?> self, long selectableHandle) {
        return new int[0];
    }

    static long nNewHandle(Class<?> self, long envHandle, String name) {
        return Handles.next();
    }
}
