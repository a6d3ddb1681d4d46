/*
 * Holds the description of one transmit flow: flags for manual, persistent, advertised and
 * encrypted, then fpp, transport, session id, latency, format, addresses, channel ids, statuses
 * and SDP text. The values are assigned once in the constructor and exposed only through getters.
 * Arrays and the format are kept by reference, so callers see and share the very instances they
 * passed in.
 */
package com.quavetor.router.model.jni;

import com.quavetor.dante.IFormat;
import com.quavetor.net.IpSocketAddress;

public class TxFlowData
{
    private int mId;
    private boolean mManual;
    private boolean mPersistent;
    private boolean mAdvertised;
    private boolean mEncrypted;
    private int mFpp;
    private int mTransport;
    private long mSessionId;
    private long mLatencyUs;
    private IFormat mFormat;
    private IpSocketAddress[] mAddresses;
    /**
     * Channel ids carried by this flow, held by reference; getTxChannelIds returns this same
     * array.
     */
    private int[] mTxChannelIds;
    private int[] mFlowDataStatuses;
    /**
     * The SDP description is kept as one string; nothing here parses it or splits it into lines.
     */
    private String mSdpText;

    /**
     * The fourteen values are assigned unchecked in parameter order, and null arrays or strings
     * are stored as they are.
     */
    public TxFlowData(
        int id,
        boolean manual,
        boolean persistent,
        boolean advertised,
        boolean encrypted,
        int fpp,
        int transport,
        long sessionId,
        long latencyUs,
        IFormat format,
        IpSocketAddress[] addresses,
        int[] txChannelIds,
        int[] flowDataStatuses,
        String sdpText)
    {
        mId = id;
        mManual = manual;
        mPersistent = persistent;
        mAdvertised = advertised;
        mEncrypted = encrypted;
        mFpp = fpp;
        mTransport = transport;
        mSessionId = sessionId;
        mLatencyUs = latencyUs;
        mFormat = format;
        mAddresses = addresses;
        mTxChannelIds = txChannelIds;
        mFlowDataStatuses = flowDataStatuses;
        mSdpText = sdpText;
    }

    public int getId()
    {
        return mId;
    }

    public boolean isManual()
    {
        return mManual;
    }

    public boolean isPersistent()
    {
        return mPersistent;
    }

    public boolean isAdvertised()
    {
        return mAdvertised;
    }

    public boolean isEncrypted()
    {
        return mEncrypted;
    }

    public int getFpp() { return mFpp;}

    public int getTransport() { return mTransport;}

    public long getSessionId() { return mSessionId;}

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

    public int[] getTxChannelIds()
    {
        return mTxChannelIds;
    }

    public int[] getFlowDataStatuses()
    {
        return mFlowDataStatuses;
    }

    public String getSdpText() { return mSdpText; }
}
