package com.quavetor.conmon.quavetor;

import com.quavetor.net.INetworkInterfaceAddresses;

/**
 * Representation of {@link Messages#MSG_TYPE_NWK_INTERFACE_CONTROL}.
 *
 */
public class InterfaceControl extends QuavetorMessage {

    /**
     * All fields are boxed and stay null until their setter is called, so null marks a field that
     * was not set.
     */
    private Boolean mSwitchRedundancy;
    private Integer mAddressesIndex;
    private INetworkInterfaceAddresses mAddresses;

    /**
     * Create an IF control.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     */
    public InterfaceControl(int version, int type, long congestionDelayUS) {
        // Creates the control with every field unset.
        super(version, type, congestionDelayUS);
    }

    /**
     * Set whether to switch active redundancy interfaces.
     * @param switchRedundancy whether to switch active redundancy interfaces.
     */
    public void setSwitchRedundancy(Boolean switchRedundancy) {
        mSwitchRedundancy = switchRedundancy;
    }

    /**
     * Get whether to switch active redundancy interfaces.
     * @return the switch redundancy.
     */
    public Boolean getSwitchRedundancy() {
        return mSwitchRedundancy;
    }

    /**
     * Set the addresses.
     * @param index the addresses index.
     * @param addresses the addresses.
     */
    public void setAddresses(Integer index, INetworkInterfaceAddresses addresses) {
        // The index and the addresses are always set together, so they change as one pair. Either
        // may be null.
        mAddressesIndex = index;
        mAddresses = addresses;
    }

    /**
     * Get the addresses index.
     * @return the addresses index.
     */
    public Integer getAddressesIndex() {
        return mAddressesIndex;
    }

    /**
     * Get the network interface addresses.
     * @return the addresses.
     */
    public INetworkInterfaceAddresses getAddresses() {
        return mAddresses;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" switchRedundancy=").append(mSwitchRedundancy);
        sb.append(" addressesIndex=").append(mAddressesIndex);
        sb.append(" addresses=").append(mAddresses);
        return sb.toString();
    }
}
