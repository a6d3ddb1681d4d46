package standin;

import com.quavetor.dante.IDanteDomainConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the natives of {@code com.quavetor.dapi.DapiRoutingComms}: the routing transport
 * under the per-device router connections; it only keeps its domain (unmanaged by default).
 * The first parameter is the declaring class.
 */
public final class DapiRoutingCommsNatives {

    private static final Map<Long, Object> sDomains = new ConcurrentHashMap<>();

    private DapiRoutingCommsNatives() {
    }

    static long nCreate(Class<?> self, long envHandle, long selectableHandle, int maxRequests) {
        long h = Handles.next();
        sDomains.put(h, IDanteDomainConstants.DOMAIN_UUID_ADHOC);
        return h;
    }

    static void nDelete(Class<?> self, long devicesHandle) {
        sDomains.remove(devicesHandle);
    }

    static Object nGetDomainUuid(Class<?> self, long devicesHandle) {
        return sDomains.getOrDefault(devicesHandle, IDanteDomainConstants.DOMAIN_UUID_ADHOC);
    }

    static void nSetDomainUuid(Class<?> self, long devicesHandle, Object domain) {
        sDomains.put(devicesHandle, domain);
    }

    static void nSetMaxRequests(Class<?> self, long devicesHandle, int max) {
    }
}
