/*
 * Holds one AES67 RTP flow whose every attribute is fixed at construction; getters, observer
 * support and setters come from AbstractRtpFlow.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IAvailableFormats;

/**
 * Default concrete implementation of AES67 RTP flow.  
 * @see IRtpFlow
 */
public class DefaultRtpFlow extends AbstractRtpFlow implements IRtpFlow
{
    public DefaultRtpFlow(
        String name,
        RtpFlowIdentity flowId,
        String originUserName,
        int ptpV2ClockDomain,
        IAvailableFormats format,
        int numSlots,
        int clockOffset,
        IRtpDestinationAddresses destAddresses,
        boolean sourceIsDante,
        String mediaTitle
    )
    {
        // The fields are assigned directly, so observers are not notified. flowId must be
        // non-null, because getSrcIpAddress and getSessionId dereference it.
        mFlowId = flowId;
        mFlowName = name;
        mOriginUserName = originUserName;
        mPtpV2ClockDomain = ptpV2ClockDomain;
        mFormat = format;
        mNumSlots = numSlots;
        mClockOffset = clockOffset;
        mDestAddresses = destAddresses;
        mSourceIsDante = sourceIsDante;
        mMediaTitle = mediaTitle;
    }
}
