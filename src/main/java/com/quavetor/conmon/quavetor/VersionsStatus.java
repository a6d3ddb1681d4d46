/*
 * Holds the version, identity and capability data reported in one Quavetor versions status
 * message. The constructor sets every field once, and the getters only read them. The four version
 * arrays go through intArrayToVersion, so a null array or a version that fails isNonZero() is
 * stored as null. All other values, arrays and strings are stored as passed. toString formats the
 * whole record for logging, with flag fields in hex.
 */
package com.quavetor.conmon.quavetor;

import com.quavetor.util.Version;

import java.util.Arrays;

/**
 * QuavetorMessage for Versions.
 */
public class VersionsStatus extends QuavetorMessage {

    /**
     * The currently active firmware version.
     */
    private Version mFirmwareVersion;

    /**
     * The currently active software version.
     */
    private Version mSoftwareVersion;

    /**
     * The currently active API version.
     */
    private Version mApiVersion;

    /**
     * The uboot version.
     */
    private Version mUbootVersion;

    /**
     * The model identification number.
     */
    private byte[] mModelId;

    /**
     * The model human-readable name.
     */
    private String mModelName = null;

    /**
     * The capabilities flags available for this device.
     */
    private int mCapabilities;

    /**
     * The capabilities1 flags available for this device.
     */
    private int mCapabilities1;

    /**
     * The inferred capabilities flags for this device.
     */
    private int mInferredCapabilities;

    /**
     * The read-only capabilities for this device.
     */
    private int mReadOnlyCapabilities;

    /**
     * The capabilities properties associated with this device's domain.
     */
    private int mDomainCapabilities;

    /**
     * The preferred link speed for this device.
     */
    private long mPreferredLinkSpeed;

    /**
     * The supported clock protocols for this device.
     */
    private int mClockProtocols;

    /**
     * Monitoring flag bits kept as a long. toString prints them in hex.
     */
    private long mGuppyMonitoringFlags;

    /**
     * The device's current status.
     */
    private long mDeviceStatus;

    /**
     * Names of the plugins available on this device.
     */
    private String[] mPlugins;

    /**
     * The UUID of the device, as a String.
     */
    private String mUuid;

    /**
     * The version arrays may be null. Every other argument is stored without any checks, so range
     * checks are left to the caller that builds the message.
     */
    public VersionsStatus(int version,
                          int type,
                          long congestionDelayUS,
                          int[] firmwareVersion,
                          int[] softwareVersion,
                          int[] apiVersion,
                          int[] ubootVersion,
                          byte[] modelId,
                          String modelName,
                          int capabilities,
                          int capabilities1,
                          int inferredCapabilities,
                          int readOnlyCapabilities,
                          int domainCapabilities,
                          long preferredLinkSpeed,
                          int clockProtocols,
                          long guppyMonitoringFlags,
                          long deviceStatus,
                          String[] plugins,
                          String uuid) {
        // The base class keeps version, type and congestion delay for the shared toString prefix.
        // Java requires this call to come first.
        super(version,
              type,
              congestionDelayUS);
        // Each of the four version conversions can yield null, so the version getters and toString
        // must allow for a missing version.
        mFirmwareVersion = intArrayToVersion(firmwareVersion);
        mSoftwareVersion = intArrayToVersion(softwareVersion);
        mApiVersion = intArrayToVersion(apiVersion);
        mUbootVersion = intArrayToVersion(ubootVersion);
        // The array is kept by reference and getModelId returns the same instance, so a change
        // made by the caller is seen here too.
        mModelId = modelId;
        mModelName = modelName;
        mCapabilities = capabilities;
        mCapabilities1 = capabilities1;
        mInferredCapabilities = inferredCapabilities;
        mReadOnlyCapabilities = readOnlyCapabilities;
        mDomainCapabilities = domainCapabilities;
        mPreferredLinkSpeed = preferredLinkSpeed;
        mClockProtocols = clockProtocols;
        mGuppyMonitoringFlags = guppyMonitoringFlags;
        mDeviceStatus = deviceStatus;
        // The plugins array is shared with the caller in the same way as the model id.
        mPlugins = plugins;
        mUuid = uuid;
    }

    // Internal utility methods for processing returned data

    private Version intArrayToVersion(int[] intArrayVersion) {
        // Starts as null so a null input array falls straight through to the return.
        Version version = null;
        if (intArrayVersion != null) {
            version = new Version(intArrayVersion);
            // A parsed version that fails isNonZero() is dropped, so it reads as absent, the same
            // as a null array.
            if (! version.isNonZero()) {
                version = null;
            }
        }
        return version;
    }

    // Getters for this object

    public Version getFirmwareVersion() {
        // May return null when the firmware version was missing or failed the isNonZero() check.
        return mFirmwareVersion;
    }

    public Version getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public Version getApiVersion() {
        return mApiVersion;
    }

    public Version getUbootVersion() {
        return mUbootVersion;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getModelId() {
        return mModelId;
    }

    public String getModelName() {
        return mModelName;
    }

    public int getCapabilities() {
        return mCapabilities;
    }

    public int getCapabilities1() {
        return mCapabilities1;
    }

    public int getInferredCapabilities() {
        return mInferredCapabilities;
    }

    public int getReadOnlyCapabilities() {
        return mReadOnlyCapabilities;
    }

    public int getDomainCapabilities() {
        return mDomainCapabilities;
    }

    public long getPreferredLinkSpeed() {
        return mPreferredLinkSpeed;
    }

    public int getClockProtocols() {
        return mClockProtocols;
    }

    public long getGuppyMonitoringFlags() {
        return mGuppyMonitoringFlags;
    }

    public long getDeviceStatus() {
        return mDeviceStatus;
    }

    public String[] getPlugins() {
        return mPlugins;
    }

    public String getUuid() {
        return mUuid;
    }

    // toString() convenience

    @Override
    public String toString() {
        // Begins with the base fields: version, type name and delay.
        StringBuilder sb = new StringBuilder(super.toString());
        // StringBuilder.append(Object) writes "null" for a missing version, so no null check is
        // needed here.
        sb.append(" firmwareVersion=").append(mFirmwareVersion);
        sb.append(" softwareVersion=").append(mSoftwareVersion);
        sb.append(" apiVersion=").append(mApiVersion);
        sb.append(" ubootVersion=").append(mUbootVersion);
        // Arrays.toString prints each byte as signed decimal, so 0xFE appears as -2.
        sb.append(" modelId=").append( mModelId != null ? Arrays.toString(mModelId) : "null" );
        sb.append(" modelName=").append(mModelName);
        // Integer.toHexString reads the int as unsigned with no leading zeros. For example, -1
        // prints as ffffffff and 16 as 10.
        sb.append(" capabilities=0x").append(Integer.toHexString(mCapabilities));
        sb.append(" capabilities1=0x").append(Integer.toHexString(mCapabilities1));
        sb.append(" inferredCapabilities=0x").append(Integer.toHexString(mInferredCapabilities));
        sb.append(" readOnlyCapabilities=0x").append(Integer.toHexString(mReadOnlyCapabilities));
        sb.append(" domainCapabilities=0x").append(Integer.toHexString(mDomainCapabilities));
        sb.append(" preferredLinkSpeed=").append(mPreferredLinkSpeed);
        sb.append(" clockProtocols=0x").append(Integer.toHexString(mClockProtocols));
        // Long.toHexString treats the value as unsigned 64-bit in the same way.
        sb.append(" guppyMonitoringFlags=0x").append(Long.toHexString(mGuppyMonitoringFlags));
        sb.append(" deviceStatus=0x").append(Long.toHexString(mDeviceStatus));
        sb.append(" uuid=").append(mUuid);
        // The plugins go last. An empty array prints "plugins=[]", and a null element prints as
        // "null".
        if (mPlugins != null) {
            sb.append(" plugins=[");
            for (int i = 0; i < mPlugins.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(mPlugins[i]);
            }
            sb.append("]");
        } else {
            // A null array is told apart from an empty one, which prints "[]".
            sb.append(" plugins=null");
        }
        return sb.toString();
    }
}
