/*
 * Abstract base for RTP flow configurations. It stores the flow type, packet-time string and fixed
 * frames-per-packet value that each nested subclass passes in, and it supplies defaults: manual
 * destination, redundant addressing, profile info and packet time shown, and no channel
 * configuration. Each nested class fixes one flow type and supplies getMaxChannels, which the base
 * leaves unimplemented. The four AES67 classes also turn off redundant addressing and packet-time
 * display, while the six SMPTE classes keep every default. All state is final and set once in the
 * constructor.
 */
package com.quavetor.gui.router.txflows.multicast;

/**
 * Base configuration for RTP-based flow types (AES67, SMPTE 2110).
 * Provides default implementations for RTP-specific behavior.
 *
 */
public abstract class RtpFlowConfiguration implements IFlowConfiguration
{
    /**
     * Protected so subclasses can read the values directly. They never change after construction.
     */
    protected final FlowType flowType;
    protected final String packetTime;
    protected final int fppValue;

    protected RtpFlowConfiguration(FlowType flowType, String packetTime, int fppValue)
    {
        this.flowType = flowType;
        this.packetTime = packetTime;
        this.fppValue = fppValue;
    }

    @Override
    public FlowType getFlowType()
    {
        return flowType;
    }

    @Override
    public String getPacketTime()
    {
        return packetTime;
    }

    /**
     * maxChannels is ignored here, unlike the Dante configuration where it selects the value.
     */
    @Override
    public int getFpp(int maxChannels)
    {
        return fppValue; // RTP flows have fixed FPP
    }

    @Override
    public boolean supportsManualDestination()
    {
        return true; // All RTP flows support manual destination
    }

    @Override
    public boolean supportsRedundantAddressing()
    {
        return true; // Override in subclasses that don't support it
    }

    @Override
    public boolean supportsChannelConfiguration()
    {
        // Of the configurations shown, only DanteFlowConfiguration returns true.
        return false;
    }

    @Override
    public boolean showProfileInfo()
    {
        return true;
    }

    @Override
    public boolean showPacketTime()
    {
        return true;
    }

    // =========================================================================
    // AES67 Configurations
    // =========================================================================

    /**
     * Configuration for AES67 @48k flows.
     */
    public static class Aes67At48kFlowConfiguration extends RtpFlowConfiguration implements IFlowConfiguration
    {
    	
    	public Aes67At48kFlowConfiguration()
        {
            // 48 frames in a 1 msec packet works out to 48 000 frames per second. The packet-time
            // string is stored, but showPacketTime below reports it as hidden.
            super(FlowType.AES67_48K, "1 msec", 48);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }

        @Override
        public boolean supportsRedundantAddressing()
        {
            return false;
        }

        @Override
        public boolean showPacketTime()
        {
            return false;
        }
    }

    /**
     * Configuration for AES67 @96k 1ms flows.
     */
    public static class Aes67At96k1msFlowConfiguration extends RtpFlowConfiguration implements IFlowConfiguration
    {
        public Aes67At96k1msFlowConfiguration()
        {
            // 96 frames in 1 msec works out to 96 000 frames per second.
            super(FlowType.AES67_96K_1MS, "1 msec", 96);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }

        @Override
        public boolean supportsRedundantAddressing()
        {
            return false;
        }

        @Override
        public boolean showPacketTime()
        {
            return false;
        }
    }

    /**
     * Configuration for AES67 @96k 500us flows.
     */
    public static class Aes67At96k500usFlowConfiguration extends RtpFlowConfiguration implements IFlowConfiguration
    {
        public Aes67At96k500usFlowConfiguration()
        {
            // 48 frames in 500 µs is also 96 000 frames per second, so this has the same FPP as
            // the 48k class at half the packet time.
            super(FlowType.AES67_96K_500US, "500 µs", 48);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }

        @Override
        public boolean supportsRedundantAddressing()
        {
            return false;
        }

        @Override
        public boolean showPacketTime()
        {
            return false;
        }
    }

    /**
     * Configuration for AES67 (legacy) variant of RTP flows.
     */
    public static class Aes67LegacyFlowConfiguration extends RtpFlowConfiguration
            implements IFlowConfiguration
    {
        public Aes67LegacyFlowConfiguration()
        {
            // Timing, channel limit and overrides are identical to Aes67At48kFlowConfiguration;
            // only the FlowType differs.
            super(FlowType.AES67_LEGACY, "1 msec", 48);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }

        @Override
        public boolean supportsRedundantAddressing()
        {
            return false;
        }

        @Override
        public boolean showPacketTime()
        {
            return false;
        }
    }
    // =========================================================================
    // SMPTE 2110-30 Configurations
    // =========================================================================

    /**
     * Configuration for SMPTE 2110-30 ST2110@48k.
     */
    public static class SmpteAFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteAFlowConfiguration()
        {
            // The SMPTE classes keep the base defaults, so redundant addressing and packet time
            // stay enabled.
            super(FlowType.SMPTE_A, "1 msec", 48);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }
    }

    /**
     * Configuration for SMPTE 2110-30 ST2110@48k@125µs.
     */
    public static class SmpteBFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteBFlowConfiguration()
        {
            // 6 frames in 125 µs works out to 48 000 frames per second.
            super(FlowType.SMPTE_B, "125 µs", 6);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }
    }

    /**
     * Configuration for SMPTE 2110-30 ST2110@48k@125µs with up to 64 channels.
     */
    public static class SmpteCFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteCFlowConfiguration()
        {
            super(FlowType.SMPTE_C, "125 µs", 6);
        }

        @Override
        public int getMaxChannels()
        {
            // Same timing as SMPTE_B, but it allows 64 channels instead of 8.
            return 64;
        }
    }

    
    /**
     * Configuration for SMPTE 2110-30 ST2110@96K
     */
    public static class SmpteAXFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteAXFlowConfiguration()
        {
            // 96 frames per 1 msec packet. Its 4-channel limit is the lowest of all the
            // configurations shown.
            super(FlowType.SMPTE_AX, "1 msec", 96);
        }

        @Override
        public int getMaxChannels()
        {
            return 4;
        }
        
    }

    /**
     * Configuration for SMPTE 2110-30 ST2110@96K@125µs
     */
    public static class SmpteBXFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteBXFlowConfiguration()
        {
            // 12 frames in 125 µs works out to 96 000 frames per second.
            super(FlowType.SMPTE_BX, "125 µs", 12);
        }

        @Override
        public int getMaxChannels()
        {
            return 8;
        }
    }
    
    /**
     * Configuration for SMPTE 2110-30 ST2110@96K@125µs with up to 32 channels.
     */
    public static class SmpteCXFlowConfiguration extends RtpFlowConfiguration
    {
        public SmpteCXFlowConfiguration()
        {
            super(FlowType.SMPTE_CX, "125 µs", 12);
        }

        @Override
        public int getMaxChannels()
        {
            // Same timing as SMPTE_BX, but it allows 32 channels instead of 8.
            return 32;
        }
        
    }
}
