package com.quavetor.conmon.quavetor;

import com.quavetor.net.INetworkInterfaceAddresses;

/**
 * Representation of Interface structure in the {@link Messages#MSG_TYPE_NWK_INTERFACE_STATUS}
 * message.
 *
 */
public class Interface {

    private long mLinkSpeed;
    private boolean mIsUp;
    /**
     * The MAC bytes and both address objects are held by reference, not copied. getMacAddress
     * returns the same array, so changes to it show here.
     */
    private byte[] mMacAddress;
    private INetworkInterfaceAddresses mAddresses;
    private INetworkInterfaceAddresses mAddressesReboot;

    /**
     * Create an Interface.
     * @param linkSpeed the link speed.
     * @param isUp is the IF up or down.
     * @param macAddress the MAC address.
     * @param addresses the addresses.
     * @param addressesReboot the reboot addresses.
     */
    public Interface(long linkSpeed, boolean isUp, byte[] macAddress, INetworkInterfaceAddresses addresses, INetworkInterfaceAddresses addressesReboot) {
        mLinkSpeed = linkSpeed;
        mIsUp = isUp;
        mMacAddress = macAddress;
        mAddresses = addresses;
        mAddressesReboot = addressesReboot;
    }

    /**
     * The link speed.
     * @return the link speed.
     */
    public long getLinkSpeed() {
        return mLinkSpeed;
    }

    /**
     * Whether the IF is up.
     * @return whether the IF is up.
     */
    public boolean isUp() {
        return mIsUp;
    }

    /**
     * The MAC address.
     * @return the MAC address.
     */
    public byte[] getMacAddress() {
        return mMacAddress;
    }

    /**
     * The current addresses.
     * @return the current addresses.
     */
    public INetworkInterfaceAddresses getAddresses() {
        return mAddresses;
    }

    /**
     * The reboot addresses.
     * @return the reboot addresses.
     */
    public INetworkInterfaceAddresses getAddressesReboot() {
        return mAddressesReboot;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Interface{");
        sb.append("linkSpeed=").append(mLinkSpeed);
        sb.append(", isUp=").append(mIsUp);
        sb.append(", macAddress=");
        if (mMacAddress != null) {
            sb.append("[");
            for (int i = 0; i < mMacAddress.length; i++) {
                if (i > 0)
                    sb.append(":");
                // Masked so a negative byte formats as two hex digits; without it 0xC1 would print
                // as FFFFFFC1. Example: {0x00, 0x1D, 0xC1} prints [00:1D:C1].
                sb.append(String.format("%02X", (int)mMacAddress[i] & 0xFF));
            }
            sb.append("]");
        } else {
            // A null MAC prints as null, while an empty array prints as [].
            sb.append("null");
        }
        sb.append(", addresses=").append(mAddresses);
        sb.append(", addressesReboot=").append(mAddressesReboot);
        sb.append("}");
        return sb.toString();
    }
}
