/*
 * Holds one device's version numbers, model identity, capability and protocol bit words, link
 * speed, monitoring and status flags, plugin list and uuid, and exposes them through the IVersions
 * getters. Values arrive either one at a time through the setters or all at once through copy,
 * which overwrites all seventeen fields from another IVersions. toString renders most fields as
 * one line, printing each bit word in hex next to its decoded names.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.quavetor.QuavetorMessageUtils;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.guppy.IGuppyConstants;
import com.quavetor.util.Id64;
import com.quavetor.util.StringUtils;
import com.quavetor.util.Version;

import java.util.List;

/**
 * Device version and capability data held as one model component. Setters store what they are
 * given without checks, so until a field is set, object fields read as null and numeric fields
 * read as zero.
 */
public class Versions extends Component implements IConmonModel.IVersions
{
    private Version mFirmwareVersion;
    private Version mSoftwareVersion;
    private Version mApiVersion;
    private Version mUbootVersion;
    private Id64 mModelId;
    private String mModelName;
    private int mCapabilities;
    /**
     * A second capability word with its own name lookup in toString, separate from the one used
     * for mCapabilities.
     */
    private int mCapabilities1;
    /**
     * Nothing here derives this from the other capability words; it holds only what is set or
     * copied in.
     */
    private int mInferredCapabilities;
    private int mReadOnlyCapabilities;
    /**
     * toString leaves this out, so its value can only be read through getDomainCapabilities.
     */
    private int mDomainCapabilities;
    private long mPreferredLinkSpeed;
    private int mClockProtocols;
    /**
     * Kept as a full 64-bit value even though toString matches names against only the low 32 bits.
     */
    private long mGuppyMonitoringFlags;
    /**
     * Like the domain capabilities, this is absent from toString output.
     */
    private long mDeviceStatus;
    /**
     * Stored as whatever list reference was last set or copied, including null.
     */
    private List<String> mPlugins;
    private String mUuid;

    public Versions(Object parent)
    {
        super(parent, 0);
    }

    @Override
    public Version getFirmwareVersion()
    {
        return mFirmwareVersion;
    }

    @Override
    public Version getSoftwareVersion()
    {
        return mSoftwareVersion;
    }

    @Override
    public Version getApiVersion()
    {
        return mApiVersion;
    }

    @Override
    public Version getUbootVersion()
    {
        return mUbootVersion;
    }

    @Override
    public Id64 getModelId()
    {
        return mModelId;
    }

    @Override
    public String getModelName()
    {
        return mModelName;
    }

    @Override
    public int getCapabilities()
    {
        return mCapabilities;
    }

    @Override
    public int getCapabilities1()
    {
        return mCapabilities1;
    }

    @Override
    public int getInferredCapabilities()
    {
        return mInferredCapabilities;
    }

    @Override
    public int getReadOnlyCapabilities()
    {
        return mReadOnlyCapabilities;
    }

    @Override
    public int getDomainCapabilities()
    {
        return mDomainCapabilities;
    }

    @Override
    public long getPreferredLinkSpeed()
    {
        return mPreferredLinkSpeed;
    }

    @Override
    public long getDeviceStatus()
    {
        return mDeviceStatus;
    }

    @Override
    public int getClockProtocols()
    {
        return mClockProtocols;
    }

    @Override
    public long getGuppyMonitoringFlags()
    {
        return mGuppyMonitoringFlags;
    }

    @Override
    public List<String> getPlugins()
    {
        // Returns the stored list itself, so a caller that changes it changes this component's
        // plugins too.
        return mPlugins;
    }

    @Override
    public String getUuid()
    {
        return mUuid;
    }

    /**
     * Version, id and name setters keep the reference passed in. Null is accepted and later prints
     * as "null" in toString.
     */
    public void setFirmwareVersion(Version firmwareVersion)
    {
        mFirmwareVersion = firmwareVersion;
    }

    public void setSoftwareVersion(Version softwareVersion)
    {
        mSoftwareVersion = softwareVersion;
    }

    public void setApiVersion(Version apiVersion)
    {
        mApiVersion = apiVersion;
    }

    public void setUbootVersion(Version ubootVersion)
    {
        mUbootVersion = ubootVersion;
    }

    public void setModelId(Id64 modelId)
    {
        mModelId = modelId;
    }

    public void setModelName(String modelName)
    {
        mModelName = modelName;
    }

    public void setCapabilities(int capabilities)
    {
        // The whole word is replaced at once; to change a single bit, read getCapabilities, adjust
        // the bit, and pass back the result.
        mCapabilities = capabilities;
    }

    public void setCapabilities1(int capabilities1)
    {
        mCapabilities1 = capabilities1;
    }

    public void setInferredCapabilities(int inferredCapabilities)
    {
        mInferredCapabilities = inferredCapabilities;
    }

    public void setReadOnlyCapabilities(int readOnlyCapabilities)
    {
        mReadOnlyCapabilities = readOnlyCapabilities;
    }

    public void setDomainCapabilities(int domainCapabilities)
    {
        mDomainCapabilities = domainCapabilities;
    }

    public void setPreferredLinkSpeed(long preferredLinkSpeed)
    {
        // Unlike the bit-word fields, toString prints this in decimal.
        mPreferredLinkSpeed = preferredLinkSpeed;
    }

    public void setClockProtocols(int clockProtocols)
    {
        // Decoded in toString as a bit set indexed by the clock protocol name table.
        mClockProtocols = clockProtocols;
    }

    public void setGuppyMonitoringFlags(long guppyMonitoringFlags)
    {
        // All 64 bits are kept; for example, 0x100000001 prints in full hex, but the cast to int
        // in toString yields 1, so bit 32 is dropped before names are matched.
        mGuppyMonitoringFlags = guppyMonitoringFlags;
    }

    public void setDeviceStatus(long deviceStatus)
    {
        mDeviceStatus = deviceStatus;
    }

    public void setPlugins(List<String> plugins)
    {
        // The caller's list is kept, not copied, so later changes the caller makes to it show
        // through getPlugins.
        mPlugins = plugins;
    }

    public void setUuid(String uuid)
    {
        mUuid = uuid;
    }

    @Override
    protected void copy(IConmonModel.IComponent component)
    {
        // A component that does not implement IVersions makes this cast throw ClassCastException.
        // Object fields end up referring to whatever the other component's getters return.
        IConmonModel.IVersions other = (IConmonModel.IVersions) component;
        mFirmwareVersion = other.getFirmwareVersion();
        mSoftwareVersion = other.getSoftwareVersion();
        // The assignments are independent of one another, so their order does not matter; a field
        // added to this class needs its own line here, or it keeps its previous value after a
        // copy.
        mUbootVersion = other.getUbootVersion();
        mApiVersion = other.getApiVersion();
        mModelId = other.getModelId();
        mModelName = other.getModelName();
        mCapabilities = other.getCapabilities();
        mCapabilities1 = other.getCapabilities1();
        mInferredCapabilities = other.getInferredCapabilities();
        mReadOnlyCapabilities = other.getReadOnlyCapabilities();
        mDomainCapabilities = other.getDomainCapabilities();
        mPreferredLinkSpeed = other.getPreferredLinkSpeed();
        mClockProtocols = other.getClockProtocols();
        mGuppyMonitoringFlags = other.getGuppyMonitoringFlags();
        mDeviceStatus = other.getDeviceStatus();
        mPlugins = other.getPlugins();
        mUuid = other.getUuid();
    }

    /**
     * Integer.toHexString prints negative words as two's complement, so a capabilities value of -1
     * shows as 0xffffffff. Domain capabilities, device status and plugins are never printed.
     */
    @Override
    public String toString()
    {
        // Null fields print as "null". Capability words are shown in hex followed by their decoded
        // bit names. Inferred and read-only capabilities are decoded with the same name lookup as
        // the main capabilities word. Monitoring flags show all 64 bits in hex, but only the low
        // 32 are cast to int and matched to names.
        return "firmware=" + mFirmwareVersion +
                " software=" + mSoftwareVersion +
                " uboot=" + mUbootVersion +
                " api=" + mApiVersion +
                " modelId=" + mModelId +
                " modelName=\"" + mModelName + "\"" +
                " capabilities=0x" + Integer.toHexString(mCapabilities) + "=(" + QuavetorMessageUtils.getCapabilitiesString(mCapabilities, true) + ")" +
                " capabilities1=0x" + Integer.toHexString(mCapabilities1) + "=(" + QuavetorMessageUtils.getCapabilities1String(mCapabilities1, true) + ")" +
                " inferredCapabilities=0x" + Integer.toHexString(mInferredCapabilities) + "=(" + QuavetorMessageUtils.getCapabilitiesString(mInferredCapabilities, true) + ")" +
                " readOnlyCapabilities=0x" + Integer.toHexString(mReadOnlyCapabilities) + "=(" + QuavetorMessageUtils.getCapabilitiesString(mReadOnlyCapabilities, true) + ")" +
                " preferredLinkSpeed=" + mPreferredLinkSpeed +
                " clockProtocols=0x" + Integer.toHexString(mClockProtocols) + "=(" + StringUtils.printBitsetNames(mClockProtocols, IQuavetorMessageConstants.CLOCK_PROTOCOL_INDEX_NAMES) + ")" +
                " guppyMonitoringFlags=0x" + Long.toHexString(mGuppyMonitoringFlags) + "=(" + StringUtils.printBitsetNames((int)mGuppyMonitoringFlags, IGuppyConstants.GUPPY_MONITORING_TYPE_NAMES) + ")" +
                " uuid=" + mUuid;
    }
}
