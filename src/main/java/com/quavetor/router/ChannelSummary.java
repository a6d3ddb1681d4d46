/*
 * Reduces a receive channel's numeric subscription status to one of the summary constants below.
 * For the statuses treated as connected, it also takes media processing failure and flow
 * encryption into account.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;

public interface ChannelSummary {

    /**
     * Plain int summary values returned by getSummary; callers compare against these constants.
     */
    public static final int NONE = 0;
    public static final int CONNECTED = 1;
    public static final int ENCRYPTED_CONNECTED = 2;
    public static final int IN_PROGRESS = 3;
    public static final int WARNING = 4;
    public static final int ERROR = 5;
    public static final int INITIATING = 6;

    /**
     * Maps a raw subscription status code to one of the summary values above.
     */
    public static Integer getSummary(IRxChannel rxChannel, IRxFlow rxFlow, int status, boolean checkProcessingStatus)
    {
        // Every branch assigns a value, so the result is never null despite the Integer type.
        Integer isSum = null;

        switch (status)
        {
            case 0:
            case 7:
                isSum = NONE;
                break;

            case 1:
            case 35:
            case 36:
            case 129:
                isSum = WARNING;
                break;

            case 2:
            case 8:
                isSum = IN_PROGRESS;
                break;

            case 4:
            case 9:
            case 10:
            case 14:
                // For statuses 4, 9, 10 and 14, a processing failure gives ERROR only when
                // checkProcessingStatus is true. Otherwise the flow's encryption chooses between
                // the two connected values.
                if (checkProcessingStatus
                        && MediaProcessingStatus.isFailure(rxChannel.getMediaProcessingStatus()))
                {
                    isSum = ERROR;
                }
                else
                {
                    boolean isEncrypted = SubscriptionConnections.isRxFlowAesCtr256Encrypted(rxFlow);
                    if (isEncrypted)
                    {
                        isSum = ENCRYPTED_CONNECTED;
                    }
                    else
                    {
                        isSum = CONNECTED;
                    }
                }
                break;

            // Any status not listed maps to ERROR; status 3, for example, gives ERROR.
            default:
                isSum = ERROR;
                break;
        }
        return isSum;
    }
}
