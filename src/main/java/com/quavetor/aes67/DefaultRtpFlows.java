package com.quavetor.aes67;

/**
 * Default collection of AES67 RTP flows.
 */
public class DefaultRtpFlows extends AbstractRtpFlows
{   
    /**
     * Default constructor. Observers and RTP flows are added afterwards via
     * {@link #addObserver} and {@link #addRtpFlow}.
     */
    public DefaultRtpFlows()
    {
        // Starts with an empty flow list and no observers.
        super();
    }
}
