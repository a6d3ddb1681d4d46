/*
 * Defines integer codes for a flow's data status, a four-level summary and a signal state, plus
 * helpers for the data-status codes. getDataStatusString maps each data-status code to a localized
 * tooltip key, and isErrorStatus and isPendingStatus sort the same codes into an error group and a
 * pending group.
 */
package com.quavetor.router;

import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

public class FlowDataStatus {
    
    /**
     * ACTIVE is neither pending nor an error, while NONE counts as pending.
     */
    public static final int NONE                           = 0;
    public static final int ACTIVE                         = 1;
    public static final int ENCRYPT_PENDING                = 2;
    public static final int SESSION_KEY_ID_MISMATCH        = 3;
    public static final int FLOW_ID_MISMATCH               = 4;
    public static final int SENTINEL_CHECK_FAILED          = 5;
    public static final int ENCRYPT_SUBSYSTEM_ERROR        = 6;
    public static final int INVALID_DATA                   = 7;
    
    public static final int DATA_STATUS_SUMMARY_NONE    = 0;
    public static final int DATA_STATUS_SUMMARY_OK      = 1;
    public static final int DATA_STATUS_SUMMARY_WAITING = 2;
    public static final int DATA_STATUS_SUMMARY_ERROR   = 3;
    
	/**
	 * Signal-state codes form a separate set; their values 0 to 4 overlap numerically with the
	 * data-status codes above, so the two kinds of code cannot be told apart by value alone.
	 */
	public static final int SIGNAL_OK = 0;
	public static final int SIGNAL_NOT_AVAILABLE=1;
	public static final int SIGNAL_SILENCE= 2;
	public static final int SIGNAL_MUTED = 3;
	public static final int SIGNAL_ERROR = 4;

	/**
	 * Returns null without a bundle, and also for NONE or any unlisted code, since no case sets
	 * the message. INVALID_DATA reads the invalidPacketData key.
	 */
	public static String getDataStatusString(ResourceBundle bundle, int code) {
	    String message = null;
        if (bundle == null) {
            return null;
        }
        switch (code) {
            case FlowDataStatus.ACTIVE:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.active.tooltip");
                break;
            case FlowDataStatus.ENCRYPT_PENDING:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.encryptPending.tooltip");        
                break;
            case FlowDataStatus.SESSION_KEY_ID_MISMATCH:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.sessionKeyIdMismatch.tooltip");
                break;
            case FlowDataStatus.FLOW_ID_MISMATCH:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.flowIdMismatch.tooltip");        
                break;
            case FlowDataStatus.SENTINEL_CHECK_FAILED:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.sentinelCheckFailed.tooltip");
                break;
            case FlowDataStatus.ENCRYPT_SUBSYSTEM_ERROR:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.encryptSubsystemError.tooltip");        
                break;
            case FlowDataStatus.INVALID_DATA:
                message = ResourceBundleUtils.getString(bundle, 
                        "controller.status.subscription.dataStatus.invalidPacketData.tooltip");        
                break;
        }
        return message;
	}
	/**
	 * Codes 3 to 7 are errors; NONE, ACTIVE, ENCRYPT_PENDING and unrecognised values are not.
	 */
	public static boolean isErrorStatus(int code) {
	    switch (code) {
            case FlowDataStatus.SESSION_KEY_ID_MISMATCH:
            case FlowDataStatus.FLOW_ID_MISMATCH:
            case FlowDataStatus.SENTINEL_CHECK_FAILED:
            case FlowDataStatus.ENCRYPT_SUBSYSTEM_ERROR:
            case FlowDataStatus.INVALID_DATA:
                return true;
            default:
                return false;
	    }
	}
	/**
	 * NONE (0) and ENCRYPT_PENDING (2) return true and every other code, errors included, returns
	 * false, so no code is both pending and an error.
	 */
	public static boolean isPendingStatus(int code) {
        switch (code) {
            case FlowDataStatus.NONE:
            case FlowDataStatus.ENCRYPT_PENDING:
                return true;
            default:
                return false;
        }
	}
}
