/*
 * Translates integer media processing status codes from a receive channel into names, brief
 * descriptions and localization keys. Codes fall into ranges: 0 is none, 1 is ok, 2 to 15 are
 * unknown states, and 16 or more are failures, which isUnknown and isFailure test. Lookups check
 * STATUS_INFO first and then fall back by range to the generic unknown or generic error record. As
 * a result every non-negative code gets a record. Localized brief text is read from a resource
 * bundle under a key built from getLocalizationKey.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Static methods for dealing with processing status codes as reported by a receive channel
 */
public class MediaProcessingStatus {

    /**
     * These two records are both the map entries for UNKNOWN and ERR_UNKNOWN and the range
     * fallbacks for codes that have no entry of their own.
     */
    private static final IStatusInfo<IRxChannel> GENERIC_UNKNOWN = new DefaultStatusInfo<IRxChannel>("UNKNOWN", "Unknown media processing state");
    private static final IStatusInfo<IRxChannel> GENERIC_ERROR = new DefaultStatusInfo<IRxChannel>("ERR_UNKNOWN", "An unknown error while processing the signal");
	
	public static final int NONE = 0;
	public static final int OK = 1;
	public static final int UNKNOWN = 2;
	public static final int ERR_UNKNOWN = 16;
	public static final int DEVICE_FAIL = 17;
	public static final int DEVICE_INIT_FAIL = 18;
	public static final int HDCP_NEGOTIATION_FAIL = 19;
	public static final int CODEC_BAD =	32;
	public static final int CODEC_MISMATCH = 33;
	public static final int CODEC_PROFILE_MISMATCH = 34;
    public static final int CODEC_FAIL = 35;
	public static final int FORMAT_BAD = 48;
	public static final int FORMAT_MISMATCH = 49;
	public static final int DATA_FAIL = 64;
	public static final int DATA_INVALID = 65;
	public static final int SYNC_FAIL = 66;
	public static final int BUFFER_OVERFLOW = 67;
	
	/**
	 * UNKNOWN (2) and ERR_UNKNOWN (16) have no case and reach the default branch: 2 gives
	 * "genericUnknown" and 16 gives "genericError". Unlisted codes follow the same rule, so 9
	 * gives "genericUnknown" while 20 and also any negative code give "genericError".
	 */
	public static String getLocalizationKey(int status) {
		switch(status) {
			case NONE:
				return "none";
			case OK:
				return "ok";
			case DEVICE_FAIL:
				return "deviceFail";
			case DEVICE_INIT_FAIL:
				return "deviceInitFail";
			case HDCP_NEGOTIATION_FAIL:
				return "hdcpNegotiationFail";
			case CODEC_BAD:
				return "codecBad";
			case CODEC_MISMATCH:
				return "codecMismatch";
            case CODEC_PROFILE_MISMATCH:
                return "codecProfileMismatch";
            case CODEC_FAIL:
                return "codecFail";
			case FORMAT_BAD:
				return "formatBad";
			case FORMAT_MISMATCH:
				return "formatMismatch";
			case DATA_FAIL:
				return "dataFail";
			case DATA_INVALID:
				return "dataInvalid";
			case SYNC_FAIL:
				return "syncFail";
			case BUFFER_OVERFLOW:
				return "bufferOverflow";
			default:
				if (isUnknown(status)) {
					return "genericUnknown";
				}
				return "genericError";
		}
	}

	/**
	 * True only for 2 through 15; for example 7 is true and 16 is false.
	 */
	public static boolean isUnknown(int value) {
		return value > OK && value < ERR_UNKNOWN;
	}

	/**
	 * No upper bound, so a code such as 200 counts as a failure.
	 */
	public static boolean isFailure(int value) {
		return value >= ERR_UNKNOWN;
	}
	
    /**
     * Get the name of this media status.
     * 
     * @param status
     * @return the name of the media status or null if there is none
     */
    public static String getName(int status) {
        // The result is null only when getStatusInfo finds no record, which happens for negative
        // codes.
        IStatusInfo<IRxChannel> record = getStatusInfo(status);
        if (record != null) {
            return record.getName();
        }
        return null;
    }

	public static String getBriefString(IRxChannel channel) {
	    // The record builds the text from the channel itself; a negative status yields null.
	    IStatusInfo<IRxChannel> record = getStatusInfo(channel.getMediaProcessingStatus());
	    if (record != null) {
	        return record.getBriefDesc(channel);
	    }
		return null;
	}


    public static String getBriefString(ResourceBundle bundle, IRxChannel channel) {
        int status = channel.getMediaProcessingStatus();
        // For status 33 the key is "mediaProcessingStatus.codecMismatch.brief"; null is passed as
        // the last argument to ResourceBundleUtils.getString.
        return ResourceBundleUtils.getString(bundle, "mediaProcessingStatus." + getLocalizationKey(status) + ".brief", null);
    }

    /**
     * An exact map entry wins. Otherwise the range decides: 5 returns GENERIC_UNKNOWN, 70 returns
     * GENERIC_ERROR, and -3 matches neither range and returns null.
     */
    private static IStatusInfo<IRxChannel> getStatusInfo(int extStatus) {
        // first check status info map
        IStatusInfo<IRxChannel> record = STATUS_INFO.get(extStatus);
        if (record != null) {
            return record;
        }
        // if no info present, check if it is a generic unknown or a generic error
        if (isUnknown(extStatus)) {
            return GENERIC_UNKNOWN;
        } else if (isFailure(extStatus)) {
            return GENERIC_ERROR;
        }
        // all attempts at getting info for this extStatus have failed
        return null;
    }

    /** a map between media processing statuses and status info objects */
    private static final Map<Integer, IStatusInfo<IRxChannel>> STATUS_INFO = new HashMap<Integer, IStatusInfo<IRxChannel>>();
    
    static {
        // fill the STATUS_INFO map with status info objects
        STATUS_INFO.put(NONE, new DefaultStatusInfo<IRxChannel>("NONE", null));
        // NONE and OK are stored with a null description.
        STATUS_INFO.put(OK, new DefaultStatusInfo<IRxChannel>("OK", null));
        STATUS_INFO.put(UNKNOWN, GENERIC_UNKNOWN);
        STATUS_INFO.put(ERR_UNKNOWN, GENERIC_ERROR);
        STATUS_INFO.put(DEVICE_FAIL, new DefaultStatusInfo<IRxChannel>("DEVICE_FAIL", "Failed to read processing status from device"));
        STATUS_INFO.put(DEVICE_INIT_FAIL, new DefaultStatusInfo<IRxChannel>("DEVICE_INIT_FAIL", "Device failed to initialize"));
        STATUS_INFO.put(HDCP_NEGOTIATION_FAIL, new DefaultStatusInfo<IRxChannel>("HDCP_NEGOTIATION_FAIL", "HDCP negotiation failed"));
        STATUS_INFO.put(CODEC_BAD, new DefaultStatusInfo<IRxChannel>("CODEC_BAD", "Unrecognised or unreadable codec information"));
        STATUS_INFO.put(CODEC_MISMATCH, new DefaultStatusInfo<IRxChannel>("CODEC_MISMATCH", "TX codec does not match RX codec"));
        STATUS_INFO.put(CODEC_PROFILE_MISMATCH, new DefaultStatusInfo<IRxChannel>("CODEC_PROFILE_MISMATCH", "TX codec profile does not match RX codec profile"));
        STATUS_INFO.put(CODEC_FAIL, new DefaultStatusInfo<IRxChannel>("CODEC_FAIL", "Media codec failed to process data"));
        STATUS_INFO.put(FORMAT_BAD, new DefaultStatusInfo<IRxChannel>("FORMAT_BAD", "Unrecognised or unreadable media format"));
        STATUS_INFO.put(FORMAT_MISMATCH, new DefaultStatusInfo<IRxChannel>("FORMAT_MISMATCH", "TX media format does not match RX channel format"));
        STATUS_INFO.put(DATA_FAIL, new DefaultStatusInfo<IRxChannel>("DATA_FAIL", "Failure handling data"));
        STATUS_INFO.put(DATA_INVALID, new DefaultStatusInfo<IRxChannel>("DATA_INVALID", "Data is invalid"));
        STATUS_INFO.put(SYNC_FAIL, new DefaultStatusInfo<IRxChannel>("SYNC_FAIL", "Codec failed to sync"));
        STATUS_INFO.put(BUFFER_OVERFLOW, new DefaultStatusInfo<IRxChannel>("BUFFER_OVERFLOW", "Buffer overflowed"));
    }
    
    /**
     * Lists the seventeen codes in ascending numeric order; it holds the same codes as the
     * STATUS_INFO keys.
     */
    public static int values[] =
    {
    	NONE,
    	OK,
    	UNKNOWN,
    	ERR_UNKNOWN,
    	DEVICE_FAIL,
    	DEVICE_INIT_FAIL,
    	HDCP_NEGOTIATION_FAIL,
    	CODEC_BAD,
    	CODEC_MISMATCH,
    	CODEC_PROFILE_MISMATCH,
    	CODEC_FAIL,
    	FORMAT_BAD,
    	FORMAT_MISMATCH,
    	DATA_FAIL,
    	DATA_INVALID,
    	SYNC_FAIL,
    	BUFFER_OVERFLOW
    };

    /**
     * Get the names of all status codes
     * <P>
     * The order may not always be the same as the order in the values array.
     * 
     * @return an array of strings with all the names of media processing status
     */
    public static String[] getNames() {
        // Walks the HashMap key set, so the order follows hashing, not numeric order; each map
        // entry gives one name, so each generic name appears once.
        ArrayList<String> names = new ArrayList<String>();
        Set<Integer> keys = STATUS_INFO.keySet();
        for (Integer i : keys) {
            IStatusInfo<IRxChannel> value = STATUS_INFO.get(i);
            names.add(value.getName());
        }
        return names.toArray(new String[0]);
    }

}
