/*
 * Holds the settings for a multicast RTP audio transmit flow: the destination socket addresses, an
 * optional session id and a fixed transport type code of 2.
 */
package com.quavetor.router;

import com.quavetor.net.IpSocketAddress;

public class TxFlowMcastRtpAudioConfig extends AbstractAudioTxFlowConfig
{
    private IpSocketAddress[] mRtpDestinationAddresses;
    /**
     * Boxed, so it stays null until setSessionId is called.
     */
    private Long mSessionId;

    public TxFlowMcastRtpAudioConfig(IpSocketAddress[] rtpDestinationAddresses)
    {
        super();
        // Keeps the caller's array itself, so later edits to it show here.
        mRtpDestinationAddresses = rtpDestinationAddresses;
    }

    public IpSocketAddress[] getRtpDestinationAddresses()
    {
        return mRtpDestinationAddresses;
    }

    public void setRtpDestinationAddresses(IpSocketAddress[] rtpDestinationAddresses)
    {
        mRtpDestinationAddresses = rtpDestinationAddresses;
    }

    @Override
    public int getTransportType()
    {
        return 2;
    }

    public void setSessionId(Long sessionId)
    {
        this.mSessionId = sessionId;
    }

    public Long getSessionId()
    {
        return mSessionId;
    }
}
