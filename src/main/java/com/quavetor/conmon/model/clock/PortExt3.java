/*
 * Mutable holder for a port's network index and its version 2 sync interval, announce interval and
 * multicast TTL. Each setter stores its argument without checks and the paired getter returns it
 * unchanged, so every value reads as zero until set.
 */
package com.quavetor.conmon.model.clock;

import com.quavetor.conmon.model.IConmonModel;

public class PortExt3 implements IConmonModel.IClock.IPortExt3
{
    private int mNetworkIndex;
    private int mV2SyncInterval;
    private int mV2AnnounceInterval;
    private int mV2MulticastTtl;

    @Override
    public int getNetworkIndex()
    {
        return mNetworkIndex;
    }

    public void setNetworkIndex(int networkIndex) {
        mNetworkIndex = networkIndex;
    }

    @Override
    public int getV2SyncInterval()
    {
        return mV2SyncInterval;
    }

    public void setV2SyncInterval(int interval) {
        mV2SyncInterval = interval;
    }

    @Override
    public int getV2AnnounceInterval()
    {
        return mV2AnnounceInterval;
    }

    public void setV2AnnounceInterval(int interval) {
        mV2AnnounceInterval = interval;
    }

    @Override
    public int getV2MulticastTtl()
    {
        return mV2MulticastTtl;
    }

    public void setV2MulticastTtl(int ttl) {
        mV2MulticastTtl = ttl;
    }

}
