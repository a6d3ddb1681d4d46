package com.quavetor.dante;

/**
 * Value key made of a device name and a Tx flow ID. Both equals and hashCode use the two fields,
 * so it works as a map or set key.
 */
public class DeviceNameId {

    private String mDeviceName;
    private int mDeviceTxFlowId;

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceId() {
        return mDeviceTxFlowId;
    }

    //
    // Define the identity of the class for container membership test purposes.
    // Two different instances with same content are considered the same.
    //

    public boolean equals(Object other) {

        boolean match = false;

        //
        // If *both* objects are null then they have to be marked as equals.
        //
        if (this == null && other == null) {
            match = true;
        } else if (this == null || other == null) {
            match = false;
        } else {

            DeviceNameId device2 = (DeviceNameId) other;

            if ((this.getDeviceId() == device2.getDeviceId()) &&
                this.getDeviceName().equals(device2.getDeviceName())) {
                match = true;
            }
        }

        return match;
    }

    /**
     * Hashes the "id@name" string, so equal instances hash alike: flow 3 on "amp" gives "3@amp".
     */
    public int hashCode() {
        return this.toString().hashCode();
    }

    public String toString() {
        return mDeviceTxFlowId + "@" + mDeviceName;
    }

    public DeviceNameId(String deviceName, int id) {
        mDeviceName = deviceName;
        mDeviceTxFlowId = id;
    }
}
