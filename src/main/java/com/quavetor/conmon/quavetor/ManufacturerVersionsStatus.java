package com.quavetor.conmon.quavetor;

import com.quavetor.util.Version;

import java.util.Arrays;

/**
 * Representation of the MSG_TYPE_NWK_MANUFACTURER_VERSIONS_STATUS message.
 *
 */
public class ManufacturerVersionsStatus extends QuavetorMessage {

    /**
     * IDs, serial number and strings are held by reference, not copied, and the getters return the
     * same arrays.
     */
    private byte[] mManufacturerId;
    private String mManufacturerName;
    private byte[] mModelId;
    private String mModelName;
    private String mModelVersionFriendlyString;
    private Version mModelVersion;
    private Version mSoftwareVersion;
    private Version mFirmwareVersion;
    private byte[] mSerialNumber;
    private long mCapabilities;

    /**
     * Create a manuf. versions status.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     * @param manufacturerId the manufacturer ID.
     * @param manufacturerName the manuf. name.
     * @param modelId the model ID.
     * @param modelName the model name.
     * @param modelVersionString the model version string.
     * @param modelVersion the model version.
     * @param softwareVersion the software version.
     * @param firmwareVersion the firmware version.
     * @param serialNumber the serial number
     * @param capabilities the capabilities.
     */
    public ManufacturerVersionsStatus(int version, int type, long congestionDelayUS,
                                      byte[] manufacturerId, String manufacturerName,
                                      byte[] modelId, String modelName,
                                      String modelVersionString, int[] modelVersion,
                                      int[] softwareVersion, int[] firmwareVersion,
                                      byte[] serialNumber, long capabilities) {
        super(version, type, congestionDelayUS);
        mManufacturerId = manufacturerId;
        mManufacturerName = manufacturerName;
        mModelId = modelId;
        mModelName = modelName;
        mModelVersionFriendlyString = modelVersionString;
        // Each version array is turned into a Version here. A null array, or one whose Version
        // reports isNonZero() false, is stored as null, so the version getters can return null.
        mModelVersion = intArrayToVersion(modelVersion);
        mSoftwareVersion = intArrayToVersion(softwareVersion);
        mFirmwareVersion = intArrayToVersion(firmwareVersion);
        mSerialNumber = serialNumber;
        mCapabilities = capabilities;
    }

    /**
     * Returns null rather than a Version for a null array or one for which isNonZero() is false.
     * Callers can then test for a missing version with a null check.
     */
    private Version intArrayToVersion(int[] intArrayVersion) {
        if (intArrayVersion != null) {
            Version version = new Version(intArrayVersion);
            if (version.isNonZero())
                return version;
        }
        return null;
    }

    /**
     * The manuf. ID.
     * @return the manuf. ID.
     */
    public byte[] getManufacturerId() {
        return mManufacturerId;
    }

    /**
     * The manuf. name.
     * @return the manuf. name.
     */
    public String getManufacturerName() {
        return mManufacturerName;
    }

    /**
     * The model ID.
     * @return the model ID.
     */
    public byte[] getModelId() {
        return mModelId;
    }

    /**
     * The model name.
     * @return the model name.
     */
    public String getModelName() {
        return mModelName;
    }

    /**
     * The model version.
     * @return the model version.
     */
    public Version getModelVersion() {
        return mModelVersion;
    }

    /**
     * The model version string.
     * @return the model version string.
     */
    public String getModelVersionString() {
        // Kept exactly as given. Unlike getModelVersion, it is not checked or converted.
        return mModelVersionFriendlyString;
    }

    /**
     * The software version.
     * @return the software version.
     */
    public Version getSoftwareVersion() {
        return mSoftwareVersion;
    }
    /**
     * The firmware version.
     * @return the firmware version.
     */
    public Version getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * The serial number.
     * @return the serial no.
     */
    public byte[] getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * The capabilities.
     * @return the capabilities bitmask.
     */
    public long getCapabilities() {
        return mCapabilities;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Arrays.toString prints bytes signed, so 0xFF shows as -1, e.g. [0, 29, -1].
        sb.append(" manufacturerId=").append(mManufacturerId != null ? Arrays.toString(mManufacturerId) : "null");
        sb.append(" manufacturerName=").append(mManufacturerName);
        sb.append(" modelId=").append(mModelId != null ? Arrays.toString(mModelId) : "null");
        sb.append(" modelName=").append(mModelName);
        sb.append(" modelVersionString=").append(mModelVersionFriendlyString);
        sb.append(" modelVersion=").append(mModelVersion);
        sb.append(" softwareVersion=").append(mSoftwareVersion);
        sb.append(" firmwareVersion=").append(mFirmwareVersion);
        sb.append(" serialNumber=").append(mSerialNumber != null ? Arrays.toString(mSerialNumber) : "null");
        // Capabilities print as hex, e.g. 255 gives 0xff.
        sb.append(" capabilities=0x").append(Long.toHexString(mCapabilities));
        return sb.toString();
    }
}
