package standin;

import com.quavetor.net.NetworkInterface;

import java.util.List;

/**
 * Stands in for the natives of {@code com.quavetor.net.NetworkInterfaces}: the machine interfaces
 * of the {@link Network} file (ethernet, link up), followed by the loopback interface "lo" with
 * index 1, as the operating system lists it.
 * The first parameter is the declaring class.
 */
public final class NetworkInterfacesNatives {

    private NetworkInterfacesNatives() {
    }

    static Object nGetInterfaces(Class<?> self) {
        List<Network.Iface> ifaces = Network.get().interfaces();
        NetworkInterface[] out = new NetworkInterface[ifaces.size() + 1];
        for (int i = 0; i < ifaces.size(); i++) {
            Network.Iface f = ifaces.get(i);
            out[i] = new NetworkInterface(f.mName, NetworkInterface.TYPE_ETHERNET, f.mIndex, true, false, true, f.mSpeed,
                    f.mMac, f.mIp, f.mNetmask);
        }
        out[ifaces.size()] = new NetworkInterface("lo", NetworkInterface.TYPE_LOOPBACK, 1, true, true, true, 0,
                new byte[6], new byte[] {127, 0, 0, 1}, new byte[] {(byte) 255, 0, 0, 0});
        return out;
    }
}
