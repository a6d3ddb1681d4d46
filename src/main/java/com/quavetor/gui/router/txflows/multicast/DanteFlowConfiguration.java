/*
 * Describes Dante flows. It gives no packet-time string and allows neither manual destination nor
 * redundant addressing. Channel configuration is allowed up to 64 channels, and only the frames
 * per packet depend on the channel count.
 */
package com.quavetor.gui.router.txflows.multicast;

/**
 * Configuration for Dante flows.
 * Supports high channel counts, with the FPP chosen from the channel count.
 *
 */
public class DanteFlowConfiguration implements IFlowConfiguration
{
    public static final int MAX_NUM_CHANNELS_16 = 16;
    public static final int MAX_NUM_CHANNELS_32 = 32;
    public static final int MAX_NUM_CHANNELS_64 = 64;
    public static final int DANTE_FPP_DEFAULT = 0;

    @Override
    public FlowType getFlowType()
    {
        return FlowType.DANTE;
    }

    @Override
    public String getPacketTime()
    {
        // Callers must allow for null here even though showPacketTime returns true.
        return null;
    }

    @Override
    public int getFpp(int maxChannels)
    {
        // 16 or fewer channels, zero and negative counts included, give DANTE_FPP_DEFAULT (0).
        // Counts 17 to 32 give 8, and anything above gives 4; for example, 24 gives 8 and 64 gives
        // 4.
        if (maxChannels <= MAX_NUM_CHANNELS_16)
        {
            return DANTE_FPP_DEFAULT;
        }
        else if (maxChannels <= MAX_NUM_CHANNELS_32)
        {
            return 8;
        }
        else
        {
            return 4;
        }
    }

    @Override
    public boolean supportsManualDestination()
    {
        return false;
    }

    @Override
    public boolean supportsRedundantAddressing()
    {
        return false;
    }

    @Override
    public boolean supportsChannelConfiguration()
    {
        return true;
    }

    @Override
    public int getMaxChannels()
    {
        return MAX_NUM_CHANNELS_64;
    }

    @Override
    public boolean showProfileInfo()
    {
        return false;
    }

    @Override
    public boolean showPacketTime()
    {
        return true;
    }
}
