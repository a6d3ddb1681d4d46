/*
 * Captures one AES67 RTP flow advertisement as immutable fields, turning the raw arguments into
 * the richer objects its getters return. The interface mask decides whether one or two destination
 * addresses are kept. The single encoding and the sample rate are wrapped into an AudioFormats.
 * The PTP clock domain stays in its advertised string form.
 */
package com.quavetor.aes67;

import com.quavetor.dante.AbstractAdvertisement;
import com.quavetor.dante.AudioFormats;
import com.quavetor.net.IpSocketAddress;

/**
 * Default implementation of an AES67 RTP audio flow advertisement.
 * 
 */
public class DefaultRtpFlowAdvertisement extends AbstractAdvertisement implements IRtpFlowAdvertisement
{
    // Captured fields
    private String mFlowName;
    private String mOriginName;
    /**
     * Kept as text and exposed only through getPtpV2ClockDomainString; DefaultRtpFlowFactory takes
     * the integer domain as a separate argument.
     */
    private String mPtpV2ClockDomain;
    private AudioFormats mAudioFormats;
    private RtpDestinationAddresses mDestAddr;
    /**
     * Holds the numChannels argument and is reported as the flow's slot count by getNumSlots.
     */
    private int mChannelsPerBundle;
    private int mClockOffset;
    private RtpFlowIdentity mAES67FlowId;
    private boolean mSourceIsDante;
    private String mMediaTitle;
    
    public DefaultRtpFlowAdvertisement
    (
        String serviceName,
        String originUserName,
        String domain,
        int interfaceBitMask,
        int numChannels,
        String flowName,
        String ptpV2ClockDomain,
        int encoding,
        int srate,
        int clockOffset,
        // dest address for primary and secondary
        IpSocketAddress prim_dst_address,
        IpSocketAddress sec_dst_address,
        RtpFlowIdentity flowId,
        boolean sourceIsDante,
        String mediaTitle)
    {
        super(serviceName, domain, interfaceBitMask);
        mSourceIsDante = sourceIsDante;
        
        // AudioFormats takes an array of encodings, but an advertisement carries only one, so the
        // array has a single element.
        int[] encodings = new int[1];
        
        // The default of one address applies whenever bit 1 is clear. For example, mask 1 gives 1
        // & 2 = 0, one address, and sec_dst_address is ignored. Mask 3 gives 3 & 2 = 2, so two
        // addresses are kept.
        int num_dst_addresses = 1;
        
        // bit 1 of the interface mask marks the secondary interface
        if ((interfaceBitMask & 2) == 2)
        {
            num_dst_addresses = 2;
        }
        
        encodings[0] = encoding;
        
        IpSocketAddress addrs[] = new IpSocketAddress[num_dst_addresses];
        // The primary address always fills slot 0, even when bit 0 of the mask is clear.
        addrs[0] = prim_dst_address;
        if (num_dst_addresses > 1)
        {
            addrs[1] = sec_dst_address;
        }
        
        mDestAddr = new RtpDestinationAddresses(addrs);
            
        mChannelsPerBundle = numChannels;
        mFlowName = flowName;
        mOriginName = originUserName;
        mPtpV2ClockDomain = ptpV2ClockDomain;
        mClockOffset = clockOffset;
        // Wraps the sample rate and the one-element encoding array set up above.
        mAudioFormats = new AudioFormats(srate, encodings);
        mAES67FlowId = flowId;
        mMediaTitle = mediaTitle;
    }

    @Override
    public String getMediaTitle()
    {
        return mMediaTitle;
    }
    
    @Override
    public int getNumSlots()
    {
        return mChannelsPerBundle;
    }

    @Override
    public IRtpDestinationAddresses getDestAddresses()
    {
        return mDestAddr;
    }

    @Override
    public RtpFlowIdentity getFlowId()
    {
        return mAES67FlowId;
    }

    @Override
    public String getFlowName()
    {
        return mFlowName;
    }

    @Override
    public String getOriginName()
    {
        return mOriginName;
    }

    @Override
    public AudioFormats getAvailableFormats()
    {
        return mAudioFormats;
    }

    @Override
    public String getPtpV2ClockDomainString()
    {
        return mPtpV2ClockDomain;
    }

    @Override
    public int getClockOffset()
    {
        return mClockOffset;
    }

    @Override
    public boolean isSourceDante()
    {
        return mSourceIsDante;
    }

    @Override
    public String toString()
    {
        // Adds the destination addresses to the base description, so both primary and secondary
        // appear in logs.
        return super.toString() + " Dst Address="+mDestAddr;
    }
}
