package com.quavetor.gui.router.txflows.multicast;

/**
 * Configuration of a multicast flow type.
 *
 */
public interface IFlowConfiguration
{
    /**
     * Gets the flow type this configuration represents.
     * 
     * @return The FlowType enum value
     */
    FlowType getFlowType();

    /**
     * Gets the packet time string for this flow type.
     * 
     * @return Packet time string (e.g., "1 msec", "125 µs")
     */
    String getPacketTime();

    /**
     * Gets the frames per packet value for this flow type.
     * For Dante, may vary based on channel count.
     * For RTP flows, returns the fixed FPP value.
     * 
     * @param maxChannels The maximum number of channels (used for Dante FPP calculation)
     *
     * @return Frames per packet value
     */
    int getFpp(int maxChannels);

    /**
     * Checks if this flow type supports manual destination addresses.
     * 
     * @return true if manual destination is supported
     */
    boolean supportsManualDestination();

    /**
     * Checks if this flow type supports redundant addressing (secondary destination/interface).
     * 
     * @return true if redundant addressing is supported
     */
    boolean supportsRedundantAddressing();

    /**
     * Checks if this flow type supports channel configuration (bundle size, etc.).
     * Currently only Dante supports this.
     * 
     * @return true if channel configuration is supported
     */
    boolean supportsChannelConfiguration();

    /**
     * Gets the maximum number of channels this flow type supports.
     * 
     * @return Maximum channel count
     */
    int getMaxChannels();

    /**
     * Checks if this flow type should show profile information.
     * 
     * @return true if profile info should be displayed
     */
    boolean showProfileInfo();

    /**
     * Checks if this flow type should show packet time information.
     * 
     * @return true if packet time should be displayed
     */
    boolean showPacketTime();
}
