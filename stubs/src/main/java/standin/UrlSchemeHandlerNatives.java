package standin;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.urlscheme.UrlSchemeHandler}, the
 * single-instance handler of "dantecontroller:" URLs: this process always takes the URL given with
 * --open-url (no other instance is looked for) and later launches deliver nothing.
 * The first parameter is the handler object.
 */
public final class UrlSchemeHandlerNatives {

    /** The last URL submitted to each handler. */
    private static final Map<Object, String> sLastUrls = new WeakHashMap<>();

    private UrlSchemeHandlerNatives() {
    }

    static long nCreate(Object self, String url) {
        return Handles.next();
    }

    static void nDelete(Object self) {
        synchronized (sLastUrls) {
            sLastUrls.remove(self);
        }
    }

    static String nGetLastUrl(Object self) {
        synchronized (sLastUrls) {
            return sLastUrls.get(self);
        }
    }

    static void nStartListening(Object self, Object handler) {
    }

    static void nStopListening(Object self) {
    }

    static boolean nSubmitUrl(Object self, String url) {
        synchronized (sLastUrls) {
            sLastUrls.put(self, url);
        }
        return true;
    }
}
