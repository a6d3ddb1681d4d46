package com.quavetor.cmm;

import com.quavetor.net.Eui48;

/**
 * This object holds options for the CMM process. This is the information that is displayed in the discovery
 * table in the local configuration utility. The client can customize its own behaviour on the basis of these
 * options.
 */
public class CmmOptions {

    /** an array of CmmInterface objects */
    private CmmInterface[] mInterfaces;

    /**
     * CmmOptions constructor.
     *
     * @param interfaces an array of CmmInterface objects
     */
    public CmmOptions(CmmInterface[] interfaces) {
        // The array reference is kept, not copied, so later changes to its elements by the caller
        // are seen here.
        mInterfaces = interfaces;
    }

    /**
     * Get the number of interfaces.
     * @return the number of interfaces
     */
    public int numInterfaces() {
        // A null array counts as zero interfaces, so loops using this count never index into it.
        return mInterfaces != null ? mInterfaces.length : 0;
    }

    /**
     * Return the interface at the corresponding index.
     * @param index an index into an array of interfaces.
     * @return the interface at that index
     */
    public CmmInterface interfaceAtIndex(int index) {
        // No checks here: a null array throws NullPointerException and a bad index throws
        // ArrayIndexOutOfBoundsException.
        return mInterfaces[index];
    }

    /**
     * Get the interface with the corresponding name, or null if it does not exist.
     * @param name a name to look for
     * @return the interface with the given name, or null
     */
    public CmmInterface interfaceWithName(String name) {
        if(name == null || mInterfaces == null) {
            return null;
        }

        for(int i = 0; i < mInterfaces.length; ++i) {
            // When several interfaces share a name, the first in array order is returned.
            if(mInterfaces[i].getName().equals(name)) {
                return mInterfaces[i];
            }
        }

        return null;
    }

    /**
     * Get the interface with a Eui48 mac address equivalent to the given address.
     * @param macAddress the mac address to look for
     * @return the interface with the given mac address, or null if it does not exist.
     */
    public CmmInterface interfaceWithAddress(Eui48 macAddress) {
        if(macAddress == null || mInterfaces == null) {
            return null;
        }

        for(int i = 0; i < mInterfaces.length; ++i) {
            if(mInterfaces[i].getMacAddress().equals(macAddress)) {
                return mInterfaces[i];
            }
        }

        return null;
    }

    /**
     * Get the interface with the corresponding name and Eui48 address, or null if it does not exist
     * @param name a name to look for
     * @param macAddress the mac address to look for
     * @return the interface with the given mac address and name, or null
     */
    public CmmInterface interfaceWithNameAndAddress(String name, Eui48 macAddress) {
        if(macAddress == null || mInterfaces == null) {
            return null;
        }

        for(int i = 0; i < mInterfaces.length; ++i) {
            // A null name never matches, so the result is null.
            if(mInterfaces[i].getMacAddress().equals(macAddress) && mInterfaces[i].getName().equals(name)) {
                return mInterfaces[i];
            }
        }

        return null;
    }

    /**
     * Compare two CmmOptions objects. They must have the same number of interfaces and each interface
     * must be equivalent.
     * @param o the object to compare
     * @return true if the objects are equal, otherwise false.
     */
    public boolean equals(Object o) {
        CmmOptions co = (CmmOptions) o;

        // A null array and an empty array compare equal, since both count as zero interfaces.
        if(numInterfaces() != co.numInterfaces()) {
            return false;
        }

        for(int i = 0; i < numInterfaces(); ++i) {
            if(!mInterfaces[i].equals(co.mInterfaces[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Convert this CmmOptions object to a String.
     * @return the string representation of this object
     */
    public String toString() {
        return toString("");
    }

    /**
     * Convert this CmmOptions object to a String, indicating a prefix for each line.
     * @param prefix indent each line with this String
     * @return the string representation of this object
     */
    public String toString(String prefix) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(prefix + "Interfaces:\n");

        if (mInterfaces != null) {
            for(int i = 0; i < mInterfaces.length; ++i) {
                // For example, prefix "" gives "Interfaces:\n" and then " 0: name/address/true\n"
                // for each interface.
                buffer.append(prefix + " " + i + ": " + mInterfaces[i].toString() + "\n");
            }
        }
        
        return buffer.toString();
    }

}
