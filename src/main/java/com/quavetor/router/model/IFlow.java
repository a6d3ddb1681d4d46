package com.quavetor.router.model;

import com.quavetor.dante.IFormat;
import com.quavetor.dante.TransportType;
import com.quavetor.net.IpSocketAddress;

/**
 * Represents a Tx or Rx flow.
 */
public interface IFlow extends IElement {

    @Override
    int getId();

    IFormat getFormat();

    long getLatencyUs();

    int numSlots();

    int numNetworks();

    IpSocketAddress addressOnNetwork(int network);

    /**
     * Return the transport used by the flow - Dante or RTP/SDP
     */
    TransportType getTransport();

    // true for audio flows (media type 3) using the RTP transport (type 2)
    default boolean isRtpAudio() {
        // Non-audio flows are never RTP audio, whatever their transport.
        if (getMediaType() != 3) {
            return false;
        }
        // A null transport means the flow is not RTP.
        if (getTransport() != null && getTransport().getTransportType() == 2) {
            return true;
        }
        return false;
    }
}
