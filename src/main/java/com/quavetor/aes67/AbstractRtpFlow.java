package com.quavetor.aes67;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.net.IpAddress;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;

/**
 * Abstract base class for implementations of IRtpFlow.
 */
public class AbstractRtpFlow implements IRtpFlow
{
    /**
     * Class delegate for Observable implementation. Observer collection and
     * notification mechanism implementation.
     */
    protected DefaultObservable mObservableDelegate = new DefaultObservable(this);
    //
    // Captured fields.
    //

    /**
     * Human readable advertised name of the RTP audio flow.
     */
    protected String mFlowName;
    
    /**
     * The origin human readable name of who set up the RTP audio flow. This is normally the source device name
     * but could also be, for example, the username of the AES67 transmitter application.
     */
    protected String mOriginUserName;

    /**
     * AES67 (RTP) flow identification.
     */
    protected RtpFlowIdentity mFlowId;
    
    /**
     * PTPv2 clock domain number advertised by source.
     */
    protected int mPtpV2ClockDomain;

    /**
     * Format of the RTP audio.
     */
    protected IAvailableFormats mFormat;

    /**
     * Number of audio slots (channels) in audio flow.
     */
    protected int mNumSlots;

    /**
     * Additional PTP clock offset being applied to this RTP flow.
     */
    protected int mClockOffset;

    /**
     * Multicast addresses of the transmitter that transmits this RTP flow
     */
    protected IRtpDestinationAddresses mDestAddresses;

    /**
     * Indicates if the source of this RTP audio flow is a Dante device
     */
    protected boolean mSourceIsDante;

    /**
     * Human readable string giving a description (title) identifying the media data being transmitted by the RTP flow
     */
    protected String mMediaTitle;
    
    
    /**
     * Flow name capture from SAP Flow advertisement.
     */
    @Override
    public String getFlowName()
    {
        return mFlowName;
    }

    /**
     * Human readable name of the device (or client) that originated the advertisement and
     * announced this AES67 RTP flow.
     */
    @Override
    public String getOriginName()
    {
        return mOriginUserName;
    }
	
    /**
     * PTPv2 clock domain number advertised by source.
     */
    @Override
    public int getPtpV2ClockDomain()
    {
        return mPtpV2ClockDomain;
    }

    /**
     * AES67 (RTP) flow identification (source address + session ID).
     */
    @Override
    public RtpFlowIdentity getFlowId()
    {
        return mFlowId;
    }
    
    /**
     * Get number of RTP media slots. This should be the number of audio channels carried in the AES67 RTP flow.
     * @return Number of channels carried per RTP audio flow.
     */
    @Override
    public int getNumSlots()
    {
        return mNumSlots;
    }

    /**
     * Get an offset to be added to the time given by the advertised PTPv2 clock.
     */
    @Override
    public int getClockOffset()
    {
        return mClockOffset;
    }

    /**
     * Indicates all multicast addresses of the transmitter that transmits this RTP flow
     */
    @Override
    public IRtpDestinationAddresses getDestAddresses()
    {
        return mDestAddresses;
    }

    /**
     * Format of the RTP audio.
     */
    @Override
    public IAvailableFormats getAvailableFormats()
    {
        return mFormat;
    }

    /**
     * Indicates if the source of this RTP audio flow is a Dante device
     */
    @Override
    public boolean isSourceDante()
    {
        return mSourceIsDante;
    }

    /**
     * Human readable string giving a description (title) identifying the media data being transmitted by the RTP flow
     */
    @Override
    public String getMediaTitle()
    {
        return mMediaTitle;
    }

    /**
     * Source IP address of this AES67 RTP flow.
     */
    @Override
    public IpAddress getSrcIpAddress()
    {
        // This dereferences mFlowId, so it throws NullPointerException until a flow id has been
        // supplied by the constructor or setFlowId.
        return mFlowId.getSrcIpAddress();
    }

    /**
     * The AES67 RTP flow's session id.
     */
    @Override
    public long getSessionId()
    {
        // This has the same dependency on mFlowId as getSrcIpAddress; a flow without an id cannot
        // report its session.
        return mFlowId.getSessionId();
    }
    
    //
    // Builder interface
    //
    public void setFlowName(String flowName)
    {
        mFlowName = flowName;
    }

    /**
     * Setters only assign the field. None of them notifies observers registered through
     * addObserver.
     */
    public void setOriginUserName(String originUserName)
    {
        mOriginUserName = originUserName;
    }

    /**
     * mFlowId is the key AbstractRtpFlows sorts and searches on. Changing it while the flow is
     * held in such a collection leaves the list out of order, and its binary searches stop finding
     * entries reliably.
     */
    public void setFlowId(RtpFlowIdentity flowId)
    {
        mFlowId = flowId;
    }

    public void setPtpV2ClockDomain(int ptpV2ClockDomain)
    {
        mPtpV2ClockDomain = ptpV2ClockDomain;
    }

    public void setFormat(IAvailableFormats format)
    {
        mFormat = format;
    }

    /**
     * No check against the format or destination addresses is made. Any int, including zero or a
     * negative value, is stored as given.
     */
    public void setNumSlots(int numSlots)
    {
        mNumSlots = numSlots;
    }

    /**
     * The offset is stored as given with no range check; it is meant to be added to the advertised
     * PTPv2 clock time.
     */
    public void setClockOffset(int clockOffset)
    {
        mClockOffset = clockOffset;
    }

    public void setDestAddresses(IRtpDestinationAddresses destAddresses)
    {
        mDestAddresses = destAddresses;
    }

    public void setSourceIsDante(boolean sourceIsDante)
    {
        mSourceIsDante = sourceIsDante;
    }

    public void setMediaTitle(String mediaTitle)
    {
        mMediaTitle = mediaTitle;
    }

    //
    // IObservable interface implementation
    //
    /**
     * @see com.quavetor.util.IObservable#addObserver(com.quavetor.util.IObserver)
     */
    @Override
    public boolean addObserver(IObserver o)
    {
        // Observer bookkeeping is delegated to mObservableDelegate, which was created with this
        // flow as its owner. Observers added here are kept by the delegate, not by the flow
        // fields.
        return mObservableDelegate.addObserver(o);
    }

    /**
     * @see com.quavetor.util.IObservable#hasObserver(com.quavetor.util.IObserver)
     */
    @Override
    public boolean hasObserver(IObserver o)
    {
        return mObservableDelegate.hasObserver(o);
    }

    /**
     * @see com.quavetor.util.IObservable#removeObserver(com.quavetor.util.IObserver)
     */
    @Override
    public boolean removeObserver(IObserver o)
    {
        return mObservableDelegate.removeObserver(o);
    }    
}
