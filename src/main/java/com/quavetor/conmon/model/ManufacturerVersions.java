/*
 * Holds a device's identity and version data: manufacturer and model ids and names, model,
 * software and firmware versions, a friendly model version string, a serial number and capability
 * bits. copy() fills it from any IManufacturerVersions. It builds a new object for each non-null
 * reference field and copies the capability bits directly. toString() formats everything on one
 * line for display or logging.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.IManufacturerVersions;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

public class ManufacturerVersions extends Component implements IManufacturerVersions {
  /**
   * The reference fields stay null until they are set or copied from a source that has them.
   */
  private Id64 mManufacturerId;
  private String mManufacturerName;
  private Id64 mModelId;
  private String mModelName;
  private Version mModelVersion;
  private Version mSoftwareVersion;
  private Version mFirmwareVersion;
  private Id64 mSerialNumber;
  /**
   * Capability bits, printed in hexadecimal by toString().
   */
  private long mCapabilities;
  private String mModelVersionFriendlyString;

  public ManufacturerVersions(Object parent) {
    super(parent, 8);
  }

  @Override
  public Id64 getManufacturerId() {
    return mManufacturerId;
  }

  @Override
  public String getManufacturerName() {
    return mManufacturerName;
  }

  @Override
  public Id64 getModelId() {
    return mModelId;
  }

  @Override
  public String getModelName() {
    return mModelName;
  }

  @Override
  public Version getModelVersion() {
    return mModelVersion;
  }

  @Override
  public String getModelVersionFriendlyString() {
    return mModelVersionFriendlyString;
  }

  @Override
  public Version getSoftwareVersion() {
    return mSoftwareVersion;
  }

  @Override
  public Version getFirmwareVersion() {
    return mFirmwareVersion;
  }

  @Override
  public Id64 getSerialNumber() {
    return mSerialNumber;
  }

  @Override
  public long getCapabilities() {
    return mCapabilities;
  }

  /**
   * A null field in the source leaves this object's value unchanged rather than clearing it. For
   * example, copying from a source with no serial number keeps the serial number already held
   * here.
   */
  @Override
  protected void copy(IComponent component) {
    IManufacturerVersions mv = (IManufacturerVersions) component;
    if (mv.getManufacturerId() != null) {
      // A new Id64 is built from the source's value, so this object holds a different instance
      // from the source.
      setManufacturerId(new Id64(mv.getManufacturerId()));
    }
    if (mv.getManufacturerName() != null) {
      // new String gives a separate String object with the same characters.
      setManufacturerName(new String(mv.getManufacturerName()));
    }
    if (mv.getModelId() != null) {
      setModelId(new Id64(mv.getModelId()));
    }
    if (mv.getModelName() != null) {
      setModelName(new String(mv.getModelName()));
    }
    if (mv.getModelVersion() != null) {
      // Versions are treated like the ids: a new Version is built from each non-null source value.
      setModelVersion(new Version(mv.getModelVersion()));
    }
    if (mv.getSoftwareVersion() != null) {
      setSoftwareVersion(new Version(mv.getSoftwareVersion()));
    }
    if (mv.getFirmwareVersion() != null) {
      setFirmwareVersion(new Version(mv.getFirmwareVersion()));
    }
    if (mv.getSerialNumber() != null) {
      setSerialNumber(new Id64(mv.getSerialNumber()));
    }
    // Capabilities is a primitive, so it is always copied, including zero, unlike the reference
    // fields above.
    setCapabilities(mv.getCapabilities());
    if (mv.getModelVersionFriendlyString() != null) {
      setModelVersionFriendlyString(new String(mv.getModelVersionFriendlyString()));
    }

  }

  /**
   * Null fields print as "null" through string concatenation, and names and the friendly string
   * are wrapped in quotes. Capabilities print as hex after "0x"; for example, 10 prints as "0xa".
   */
  @Override
  public String toString() {
    //@formatter:off
    return
            "manufacturerId=" + getManufacturerId()
                    + " manufacturerName=\"" + getManufacturerName()
                    + "\" modelId=" + getModelId()
                    + " modelName=\"" + getModelName()
                    + "\" modelVersionString=\"" + getModelVersionFriendlyString()
                    + "\" modelVersion=" + getModelVersion()
                    + " firmwareVersion=" + getFirmwareVersion()
                    + " softwareVersion=" + getSoftwareVersion()
                    + " serialNumber=" + getSerialNumber()
                    + " capabilities=0x" + Long.toHexString(getCapabilities()) + "";
    //@formatter:on
  }

  /**
   * Setters store the given reference as is; only copy() builds new objects.
   */
  public void setManufacturerId(Id64 manufacturerId) {
    this.mManufacturerId = manufacturerId;
  }

  public void setManufacturerName(String manufacturerName) {
    this.mManufacturerName = manufacturerName;
  }

  public void setModelId(Id64 modelId) {
    this.mModelId = modelId;
  }

  public void setModelName(String modelName) {
    this.mModelName = modelName;
  }

  public void setModelVersion(Version modelVersion) {
    this.mModelVersion = modelVersion;
  }

  public void setModelVersionFriendlyString(String modelVersionFriendlyString) {
    this.mModelVersionFriendlyString = modelVersionFriendlyString;
  }

  public void setSoftwareVersion(Version softwareVersion) {
    this.mSoftwareVersion = softwareVersion;
  }

  public void setFirmwareVersion(Version firmwareVersion) {
    this.mFirmwareVersion = firmwareVersion;
  }

  public void setSerialNumber(Id64 serialNumber) {
    this.mSerialNumber = serialNumber;
  }

  public void setCapabilities(long capabilities) {
    this.mCapabilities = capabilities;
  }
}
