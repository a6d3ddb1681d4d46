/*
 * Holds the settings of an RTP audio receive flow: socket addresses, a clock offset, and an SDP
 * session id and origin address, each stored and returned as given without checks.
 */
package com.quavetor.router;

import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

public class RxFlowRtpAudioConfig extends AbstractAudioRxFlowConfig {

    // Accessors
    
    public int getClockOffset() {
        return mClockOffset;
    }

    public long getRtpSdpSessionId() {
        return mRtpSdpSessionId;
    }

    public IpAddress getRtpSdpSourceAddress() {
        // Returns the address stored by setRtpSdpOriginAddress.
        return mRtpSdpOriginAddress;
    }

    public IpSocketAddress[] getAddresses() {
        return mAddresses;
    }

    @Override
    public int getTransportType() {
        // Fixed for every instance; no setter changes it.
        return 2;
    }

    // Mutators

    public void setAddresses(IpSocketAddress[] addresses) {
        // Keeps the caller's array reference, so later edits to that array show through
        // getAddresses.
        mAddresses = addresses;
    }

    public void setClockOffset(int clockOffset) {
        mClockOffset = clockOffset;
    }

    public void setRtpSdpSessionId(long rtpSdpSessionId) {
        mRtpSdpSessionId = rtpSdpSessionId;
    }

    public void setRtpSdpOriginAddress(IpAddress rtpSdpSourceAddress) {
        mRtpSdpOriginAddress = rtpSdpSourceAddress;
    }

    // Instance Data
    
    private IpSocketAddress[] mAddresses = null;

    /**
     * Both default to 0 until set.
     */
    private int mClockOffset;
    private long mRtpSdpSessionId;

    private IpAddress mRtpSdpOriginAddress;

}
