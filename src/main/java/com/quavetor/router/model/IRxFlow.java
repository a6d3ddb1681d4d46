/*
 * A receive flow, adding the flow's mode, its slots, active connection mask, encryption scheme,
 * flow data statuses and RTP identity and media clock offset.
 */
package com.quavetor.router.model;

import com.quavetor.aes67.IRtpFlowIdentity;

/**
 * Represents an Rx flow.
 */
public interface IRxFlow
    extends IFlow
{ 
    int getMode();

    ISlot slotAtIndex(int slotIndex);

    byte getConnectionsActive();

    int getEncryptionScheme();

    int[] getFlowDataStatuses();

    IRtpFlowIdentity getRtpSdpIdentity();

    long getRtpMediaClockOffset();
}
