package standin;

import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmProcess;
import com.quavetor.cmm.CmmState;

import java.util.List;

/**
 * Stands in for the interface configuration of the native CMM client (the natives
 * nGetSystemOptions, nGetSystemState and nSetSystemConfig of com.quavetor.dapi.DapiCmmClient,
 * handed on by {@link DapiCmmClientNatives}): the interfaces of the simulated network, all
 * configured.
 */
public final class CmmConfiguration {

    private static CmmConfig sConfig;

    private CmmConfiguration() {
    }

    private static CmmInterface[] interfaces() {
        List<Network.Iface> ifaces = Network.get().interfaces();
        CmmInterface[] out = new CmmInterface[ifaces.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new CmmInterface(ifaces.get(i).mName, ifaces.get(i).mMac);
        }
        return out;
    }

    static Object options(long clientHandle) {
        return new CmmOptions(interfaces());
    }

    static synchronized Object state(long clientHandle) {
        if (sConfig == null) {
            sConfig = new CmmConfig(interfaces());
        }
        return new CmmState(new CmmProcess[0], sConfig, null);
    }

    static synchronized void setConfig(long clientHandle, Object cmmConfig, boolean lock) {
        sConfig = (CmmConfig) cmmConfig;
        Loop.post(clientHandle, () -> DapiCmmClientNatives.event(clientHandle, 1 | 16, 0));
    }
}
