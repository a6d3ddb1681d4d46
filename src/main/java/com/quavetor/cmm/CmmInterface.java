package com.quavetor.cmm;

import com.quavetor.net.Eui48;

/**
 * The interface of the CMM. This is reported as part of CMM system state with details such as its name and
 * MAC address.
 */
public class CmmInterface {

    /** a name describing the interface */
    private String  mName;

    /** Ethernet MAC address of the interface */
    private Eui48   mMacAddress;

    /** whether the CMM interface is configured */
    private boolean mConfigured;

    /**
     * CmmInterface constructor.
     *
     * @param name a name describing the interface
     * @param address the mac address of the interface
     */
    public CmmInterface (String name, byte[] address) {
        mName = name;
        // The configured flag is fixed here. An address equal to six zero bytes makes the
        // interface unconfigured, and any other address makes it configured.
        mMacAddress = new Eui48(address);
        byte zero[] = new byte[6];

        if (mMacAddress.equals(new Eui48(zero))) {
            mConfigured = false;
        }
        else {
            mConfigured = true;
        }
    }

    /**
     * Get the name of the interface.
     * @return the name of the interface
     */
    public String getName () {
        return mName;
    }

    /**
     * Get the MAC address of the interface.
     * @return the MAC address of the interface
     */
    public Eui48 getMacAddress () {
        return mMacAddress;
    }

    public byte[] getMacAddressBytes() {
        return mMacAddress.getBytes();
    }

    /**
     * Get whether the interface is configured.
     * @return whether the interface is configured
     */
    public boolean isConfigured() {
        return mConfigured;
    }

    /**
     * Compare two CmmInterface objects. The names and MAC addresses must be equal.
     * @return true if the objects are equal, otherwise false
     */
    public boolean equals(Object o) {
        CmmInterface ci = (CmmInterface) o;

        if (ci == null) {
            return false;
        }

        if (ci == this) {
            return true;
        }

        // The name must be non-null on this object.
        if (!mName.equals(ci.mName)) {
            return false;
        }

        // The configured flag is not compared because it follows from the address.
        if (!mMacAddress.equals(ci.mMacAddress)) {
            return false;
        }

        return true;
    }

    /**
     * Convert this CmmInterface object to a String.
     * @return the string representation of this object
     */
    public String toString () {
        // Slash separated: name, address, then true or false for configured.
        return mName + "/" + mMacAddress + "/" + mConfigured;
    }

}
