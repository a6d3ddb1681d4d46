/*
 * Holds the description of one receive flow: id, mode, latency, format, network addresses, slot
 * table, statuses, connection activity, encryption scheme, transport and RTP identity and clock
 * offset. Every value is supplied to the single constructor and only read back through getters.
 * Arrays are kept by reference, so the getters return the same arrays the caller passed in, and
 * any change to them shows through this object.
 */
package com.quavetor.router.model.jni;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.dante.IFormat;
import com.quavetor.net.IpSocketAddress;

public class RxFlowData
{
    private int mId;
    private int mMode;
    private long mLatencyUs;
    private IFormat mFormat;
    private IpSocketAddress[] mAddresses;
    /**
     * Two-level array stored as given; the inner arrays are not copied, and their lengths are not
     * checked.
     */
    private int[][] mSlots;
    private int[] mFlowDataStatuses;
    /**
     * Kept as a byte rather than a boolean and returned unchanged by getConnectionsActive.
     */
    private byte mConnectionsActive;
    private int mEncyrptionScheme;
    private int mTransport;
    private IRtpFlowIdentity mRtpSdpIdentity;
    private long mRtpMediaClockOffset;

    /**
     * No argument is validated, so null arrays or references are stored and returned as null.
     */
    public RxFlowData(
        int id,
        int mode,
        long latencyUs,
        IFormat format,
        IpSocketAddress[] addresses,
        int[][] slots,
        int[] flowDataStatuses,
        byte connectionsActive,
        int encyrptionScheme,
        int transport,
        IRtpFlowIdentity rtpSdpIdentity,
        long rtpMediaClockOffset)
    {
        mId = id;
        mMode = mode;
        mLatencyUs = latencyUs;
        mFormat = format;
        mAddresses = addresses;
        mSlots = slots;
        mFlowDataStatuses = flowDataStatuses;
        mConnectionsActive = connectionsActive;
        mEncyrptionScheme = encyrptionScheme;
        mTransport = transport;
        mRtpSdpIdentity = rtpSdpIdentity;
        mRtpMediaClockOffset = rtpMediaClockOffset;
    }

    public int getId()
    {
        return mId;
    }

    public int getMode() { return mMode; }

    public long getLatencyUs()
    {
        return mLatencyUs;
    }

    public IFormat getFormat()
    {
        return mFormat;
    }

    public IpSocketAddress[] getAddresses()
    {
        return mAddresses;
    }

    public int[][] getSlots()
    {
        return mSlots;
    }

    public int[] getFlowDataStatuses()
    {
        return mFlowDataStatuses;
    }

    public byte getConnectionsActive() { return mConnectionsActive; }

    public int getEncyrptionScheme() { return mEncyrptionScheme; }

    public int getTransport() { return mTransport; }

    public IRtpFlowIdentity getRtpSdpIdentity() { return mRtpSdpIdentity; }

    public long getRtpMediaClockOffset() { return mRtpMediaClockOffset; }
}
