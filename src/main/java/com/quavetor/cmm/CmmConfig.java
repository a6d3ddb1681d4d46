package com.quavetor.cmm;

import java.util.ArrayList;

/**
 * A collection of CmmInterface objects to be used in CMM requests.
 */
public class CmmConfig {

    /** An array of CmmInterface objects */
    private ArrayList mInterfaces = new ArrayList();

    /** Construct an empty CmmConfig object */
    public CmmConfig() {
    }

    /** Construct a CmmConfig object with the given interfaces */
    public CmmConfig(CmmInterface[] ifaces) {
        // A null array gives an empty config. Elements are copied into this list, so later changes
        // to the array are not seen, though the interface objects are shared.
        if (ifaces != null) {
            for (int i = 0; i < ifaces.length; ++i) {
                mInterfaces.add(ifaces[i]);
            }
        }
    }

    /**
     * Get the number of interfaces.
     * @return the number of CmmInterface objects in this CmmConfig object.
     */
    public int numInterfaces() {
        return mInterfaces.size();
    }

    /**
     * Get the number of configured interfaces.
     * @return the number of configured CmmInterface objects in this CmmConfig object.
     */
    public int numConfiguredInterfaces() {
        // Only interfaces marked configured by CmmInterface are counted, so the result is at most
        // numInterfaces().
        int numConfigured = 0;
        for (int i = 0; i < mInterfaces.size(); ++i) {
            CmmInterface iface = (CmmInterface) mInterfaces.get(i);
            if (iface.isConfigured()) {
                ++numConfigured;
            }
        }

        return numConfigured;
    }

    /**
     * Get the CmmInterface corresponding to the given index.
     * @return the interface at the given index
     */
    public CmmInterface interfaceAtIndex(int index) {
        return (CmmInterface) mInterfaces.get(index);
    }

    /**
     * Get the byte array representing the MAC address for the given interface index.
     * @return the byte array representing the MAC address of the given interface index
     */
    public byte[] interfaceAddressBytesAtIndex(int index) {
        return ((CmmInterface) mInterfaces.get(index)).getMacAddress().getBytes();
    }

    /**
     * Get the name of the given interface index.
     * @param index an interface index
     * @return the name of the given index
     */
    public String nameAtIndex(int index) {
        return ((CmmInterface) mInterfaces.get(index)).getName();
    }

    /**
     * Determine if the interface at a given index is configured.
     * @param index the given interface index.
     * @return true if the interface at the given index is configured, otherwise false.
     */
    public boolean isConfigured(int index) {
        // An empty config returns false for any index. A non-empty one throws
        // IndexOutOfBoundsException for an index out of range.
        if (mInterfaces.size() > 0 && interfaceAtIndex(index).isConfigured()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Add an interface to this CmmConfig object based on a CmmOptions object and an interface index.
     * @param options a CmmOptions object from which to get the interface.
     * @param index the index of the interface in the options object.
     */
    public void addInterface(CmmOptions options, int index) {
        // The index must be valid in options. The added interface is the same object, not a copy.
        if (options == null || index < 0 || index >= options.numInterfaces()) {
            throw new IllegalArgumentException();
        }

        CmmInterface iface = options.interfaceAtIndex(index);
        mInterfaces.add(iface);
    }

    /**
     * Determine if this CmmConfig object contains the given interface. The interface must be
     * configured for this function to return true.
     * @param iface a CmmInterface object to look for.
     * @return true if this CmmConfig object contains a configured interface equal to the given
     * interface, otherwise false.
     */
    public boolean hasConfiguredInterface(CmmInterface iface) {
        // An unconfigured argument never matches, even if an equal unconfigured entry is present.
        if (iface == null || !iface.isConfigured()) {
            return false;
        }

        for (int j = 0; j < numInterfaces(); ++j) {
            CmmInterface curr = interfaceAtIndex(j);

            // A match needs both name and MAC address to be equal, and the entry must be
            // configured.
            if (curr != null && curr.isConfigured() && curr.equals(iface)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Compare two CmmConfig objects. The lengths of the interface arrays must be the same and
     * each interface at each index must be equal.
     * @param o the object to compare
     * @return true if the two objects are equal, otherwise false
     */
    public boolean equals(Object o) {
        // Order matters: the same interfaces in a different order compare unequal.
        CmmConfig cc = (CmmConfig) o;

        if (mInterfaces.size() != cc.mInterfaces.size()) {
            return false;
        }

        for (int i = 0; i < mInterfaces.size(); ++i) {
            if (!mInterfaces.get(i).equals(cc.mInterfaces.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Convert this CmmConfig object to a string.
     * @return the string representation of this object
     */
    public String toString() {
        return toString("");
    }

    /**
     * Convert this CmmConfig object to a string with the given prefix.
     * @return the string representation of this object with the given prefix
     */
    public String toString(String prefix) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < mInterfaces.size(); ++i) {
            // One line per interface, numbered from 0. For example, prefix "  " gives "  Interface
            // 0: " followed by the interface's name/address/configured text.
            buffer.append(prefix + "Interface " + i + ": " + mInterfaces.get(i).toString() + "\n");
        }

        return buffer.toString();
    }

    /**
     * Insert an unconfigured interface with an empty name and an all-zero MAC address at the given index.
     * @param mIndex the index at which to insert
     */
    public void disableInterface(int mIndex) {
        // Inserts rather than replaces, so later interfaces shift up by one. mIndex may equal the
        // size to append, and anything larger throws.
        CmmInterface iface = new CmmInterface("", new byte[6]);
        mInterfaces.add(mIndex, iface);
    }

}
