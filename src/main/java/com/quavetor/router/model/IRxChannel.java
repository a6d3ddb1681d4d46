/*
 * A receive channel that can hold either an RTP or a Dante subscription, with pending and
 * initiating request state, Rx status and two bit masks of available and active connections. The
 * default methods read the subscription by its concrete type and turn the status and masks into a
 * single derived status or one status for each supported connection.
 */
package com.quavetor.router.model;

import com.quavetor.aes67.RtpSubscription;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.SubscriptionStatus;

import java.util.Arrays;
import java.util.List;

/**
 * Receives Channel. Has Rx statuses and can have a ISubscription
 */
public interface IRxChannel
        extends IChannel {

    boolean canSubscribeSelf();

    boolean canRename();

    int getAssociatedFlowId();

    int getAssociatedFlowEncryptionScheme();

    ISubscription getSubscription();

    /**
     * RTP subscriptions give their device name; every other non-null subscription is cast to
     * DanteSubscription and gives its device.
     */
    default String getSubscribedDevice() {
        ISubscription subscription = getSubscription();
        if (subscription != null) {
            if (subscription instanceof RtpSubscription) {
                return ((RtpSubscription) subscription).getDeviceName();
            } else {
                return ((DanteSubscription) subscription).getDevice();
            }
        }
        return null;
    }

    /**
     * Only Dante subscriptions have a channel name; RTP or no subscription gives null.
     */
    default String getSubscribedChannel() {
        ISubscription subscription = getSubscription();
        if (subscription != null && subscription instanceof DanteSubscription) {
            return ((DanteSubscription) subscription).getChannel();
        }
        return null;
    }

    /**
     * 0 means no RTP subscription; the session id comes from the subscription's flow id.
     */
    default long getAES67SubscribedSessionId() {
        ISubscription subscription = getSubscription();
        if (subscription != null && subscription instanceof RtpSubscription) {
            return ((RtpSubscription) subscription).getFlowId().getSessionId();
        }
        return 0;
    }

    /**
     * -1 means no RTP subscription.
     */
    default int getAES67SubscribedSlot() {
        ISubscription subscription = getSubscription();
        if (subscription != null && subscription instanceof RtpSubscription) {
            return ((RtpSubscription) subscription).getSlotId();
        }
        return -1;
    }

    void setSubsubscriptionRequestPending(ISubscription subscription);

    void clearSubsubscriptionRequestPending();

    boolean isSubscriptionRequestPending();

    void setSubscriptionInitiating(boolean initiating);

    boolean isSubscriptionInitiating();

    int getRxStatus();

    @Override
    int getExtStatus();

    int getMediaProcessingStatus();

    byte getActiveConnections();

    byte getAvailableConnections();

    /**
     * Counts the bits of the low eight that are set in both the active and available masks; for
     * example active 0b011 and available 0b001 give 1.
     */
    default int numActiveConnections() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if (((getActiveConnections() & (1 << i)) > 0) && (getAvailableConnections() & (1 << i)) > 0)
                count++;
        }
        return count;
    }

    default int getSubscriptionStatus() {
        return SubscriptionStatus.getDerivedStatus(getRxStatus(), getAvailableConnections(), getActiveConnections());
    }

    //get a better status based on flow data status
    default int getSubscriptionStatus(SubscriptionConnections subscriptionConnections) {
        int rxStatus = getRxStatus();
        if (subscriptionConnections != null) {
            int summary = subscriptionConnections.getFlowDataStatusSummary(this);
            if (summary == 3) {
                rxStatus = 128;
            } else if (summary == 2) {
                rxStatus = 129;
            }
        }
        return SubscriptionStatus.getDerivedStatus(rxStatus, getAvailableConnections(), getActiveConnections());
    }

    /**
     * Returns one status per supported connection, in bit order, when more than one is supported.
     * Active connections get the Rx status; an inactive one gets 65536 if another is active,
     * otherwise 65536 only when the status counts as connected. For example, supported 0b11,
     * active 0b01 and status S give [S, 65536].
     */
    default List<Integer> getSubscriptionStatuses() {

        int status = getRxStatus();
        byte supported = getAvailableConnections();
        byte active = getActiveConnections();

        int nsc = 0, nac = 0;
        for (int i = 0; i < 8; i++) {
            if ((supported & (1 << i)) > 0)
                nsc++;
            if ((active & (1 << i)) > 0)
                nac++;
        }

        // 65536 marks a supported but inactive (redundant) connection
        if (nsc > 1) {
            Integer[] temp = new Integer[nsc];
            for (int i = 0, pos = 0; i < 8; i++) {
                if ((supported & (1 << i)) > 0) {
                    if ((active & (1 << i)) > 0) {
                        temp[pos] = status;
                    } else {
                        if (nac > 0) {
                            temp[pos] = 65536;
                        } else {
                            if (SubscriptionStatus.isConnectedStatus(status))
                                temp[pos] = 65536;
                            else
                                temp[pos] = status;
                        }
                    }
                    pos++;
                }
            }
            return Arrays.asList(temp);
        } else if (nsc == 1 && active == 0 && SubscriptionStatus.isConnectedStatus(status)) {
            return Arrays.asList(65536);
        }

        return Arrays.asList(status);
    }
}
