package com.quavetor.conmon.quavetor;

import java.util.Arrays;

/**
 * Message representing the SwitchVlanConfig structure in the {@link Messages#MSG_TYPE_NWK_SWITCH_VLAN_STATUS}
 * message.
 *
 */
public class SwitchVlanConfig {

    private int mId;
    private String mName;
    /**
     * Held by reference, not copied. numPortMasks and portMaskAtIndex need it to be non-null.
     */
    private long[] mPortMasks;

    /**
     * Create a new VLAN config.
     * @param id the VLAN ID.
     * @param name the VLAN name.
     * @param portMasks the port masks.
     */
    public SwitchVlanConfig(int id, String name, long[] portMasks) {
        mId = id;
        mName = name;
        mPortMasks = portMasks;
    }

    /**
     * The ID of the VLAN.
     * @return the ID of the VLAN.
     */
    public int getId() {
        return mId;
    }

    /**
     * The name of the VLAN.
     * @return the name of the VLAN
     */
    public String getName() {
        return mName;
    }

    /**
     * The number of port masks.
     * @return the number of port masks.
     */
    public int numPortMasks() {
        return mPortMasks.length;
    }

    /**
     * Get the port mask at the given index.
     * @param index the index.
     * @return the port mask at the given index.
     */
    public long portMaskAtIndex(int index) {
        // index must be in 0..numPortMasks()-1.
        return mPortMasks[index];
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        return "SwitchVlanConfig{" +
                "id=" + mId +
                ", name='" + mName + '\'' +
                ", numPortMasks=" + numPortMasks() +
                ", portMasks=" + Arrays.toString(mPortMasks) +
                '}';
    }
}
