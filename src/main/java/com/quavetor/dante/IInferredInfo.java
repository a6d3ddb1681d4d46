/*
 * Exposes a device's model id, its transmit and receive flow and slot limits, and an EDK board
 * flag. It also lists the device's networks, each with an IP address, MAC address and link speed.
 */
package com.quavetor.dante;

import com.quavetor.net.Eui48;
import com.quavetor.net.IpAddress;

public interface IInferredInfo {
    public interface INetwork {
        public IpAddress getIpAddress();
        public Eui48     getMacAddress();
        public long      getLinkSpeed();
    }

    public String getModelId();
    public int    maxTxFlows();
    public int    maxTxFlowSlots();
    public int    maxRxFlows();
    public int    maxRxFlowSlots();

    /**
     * Networks are read by position through networkAtIndex, with numNetworks giving the count.
     */
    public int      numNetworks();
    public INetwork networkAtIndex(int index);

    public boolean hasEdkBoard();
}
