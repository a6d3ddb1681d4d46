/*
 * Describes the external-media status code of a channel using a few named codes plus numeric
 * bands, where 0x1–0xFF means ready, 0x100–0x1FF unknown, and 0x200 upward failure. Display has
 * two parallel lookups: getStatusInfo finds an IStatusInfo in a static map and falls back to a
 * generic record for the code's band, while getLocalizationKey maps the same codes to
 * resource-bundle key fragments with the same band fallback. The getBriefString overloads read the
 * channel's status and take one path or the other.
 */
package com.quavetor.router;

import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ExternalStatus {
	
	// may be used for statuses that default to "GENERIC_READY" or "GENERIC_ERROR", but better to add a more specific error code
	private static final IStatusInfo<IChannel> GENERIC_READY = new AbstractStatusInfo<IChannel>("READY") {
		
		// One shared record serves both directions: an ITxChannel gets "TX ready" and any other
		// channel gets "RX ready".
		@Override
		public String getBriefDesc(IChannel channel) {
			String result;
			
			if (channel instanceof ITxChannel) {
				result = "TX ready";
			} else {
				result = "RX ready";
			}
			
			return result;
		}
	};
	
	private static final IStatusInfo<IChannel> GENERIC_UNKNOWN = new DefaultStatusInfo<>("UNKNOWN",
			"The external media is in an unknown state",
			new String[] {"The external media is in an unknown state"});
	
	// should only be used if there is no specific status
	private static final IStatusInfo<IChannel> GENERIC_ERROR =
			new DefaultStatusInfo<>("ERROR", "An unknown error occurred with the external media");
	
	public static final int NONE   = 0;
	public static final int READY  = 1; // see MIN__READY/MAX__READY below for valid min/max values
	
	/**
	 * Codes from here to MAX__UNKNOWN count as unknown, and anything at or above NOT_READY counts
	 * as a failure, so new failure codes must sit at 0x200 or higher.
	 */
	public static final int UNKNOWN = 0x100; // see MIN__UNKNOWN/MAX__UNKNOWN below for valid min/max values
	
	public static final int NOT_READY    = 0x200;
	public static final int NOT_CONNECTED = 0x201;
	public static final int CONNECTION_BAD = 0x202;
	public static final int CONNECTION_UNSUPPORTED = 0x203;
	
	public static final int NO_SIGNAL                  = 0x210;
	public static final int INVALID_SIGNAL             = 0x211;
	public static final int HDCP_NEGOTIATION_FAILURE   = 0x220;
	public static final int HDCP_NEGOTIATION_IN_PROGRESS   = 0x221;
	public static final int HDCP_INCOMPATIBLE_HDCP     = 0x222;
	
	/**
	 * Lists the named codes only; a value inside a band but missing from this array is still
	 * accepted by the lookups below.
	 */
	public static final int[] values = new int[] {
		NONE, READY, UNKNOWN,
		NOT_READY, NOT_CONNECTED, CONNECTION_BAD, CONNECTION_UNSUPPORTED,
		NO_SIGNAL, INVALID_SIGNAL, HDCP_NEGOTIATION_FAILURE, HDCP_NEGOTIATION_IN_PROGRESS, HDCP_INCOMPATIBLE_HDCP
	};
	
	/**
	 * Named codes get their own key and anything else falls back by band. For example, READY (1)
	 * and 0x05 both give "genericReady", 0x100 gives "genericUnknown", and 0x2FF or a negative
	 * code gives "genericError".
	 */
	public static String getLocalizationKey(int status) {
		String result;
		
		switch (status) {
		case NONE:
			result = "none";
			break;
			
			case NOT_READY:
			result = "notReady";
			break;
			case NOT_CONNECTED:
			result = "noConnected";
			break;
			case CONNECTION_BAD:
			result = "connectionBad";
			break;
			case CONNECTION_UNSUPPORTED:
			result = "connectionUnsupported";
			break;
			
			case NO_SIGNAL:
			result = "noSignal";
			break;
			case INVALID_SIGNAL:
			result = "invalidSignal";
			break;
			case HDCP_NEGOTIATION_FAILURE:
			result = "hdcpNegotiationFailure";
			break;
			case HDCP_NEGOTIATION_IN_PROGRESS:
		    result = "hdcpNegotiationInProgress";
			break;
			case HDCP_INCOMPATIBLE_HDCP:
			result = "hdcpIncompatible";
			break;
			
			// generic ones lower
		default:
			if (isReady(status)) {
				result = "genericReady";
			} else if (isUnknown(status)) {
				result = "genericUnknown";
			} else {
				result = "genericError";
			}
			break;
			

		}
		
		return result;
	}
	
	
	/**
	 * Holds the specific record for each named code; codes absent from it are resolved by band in
	 * getStatusInfo. It is filled once in the static block and only read afterwards.
	 */
	private static final Map<Integer,IStatusInfo<IChannel>> STATUS_INFO;
	static {
		
		STATUS_INFO = new HashMap<>();
		
		// NONE is registered with a null description and an empty array.
		STATUS_INFO.put(NONE, new DefaultStatusInfo<>("NONE", null, new String[0]));
		STATUS_INFO.put(READY, GENERIC_READY);
		STATUS_INFO.put(UNKNOWN, GENERIC_UNKNOWN);

		STATUS_INFO.put(NOT_READY, new DefaultStatusInfo<>("NOT_READY", "The media is not ready"));
		
		STATUS_INFO.put(NOT_CONNECTED, new DefaultStatusInfo<>("NOT_CONNECTED", "The media is not connected"));
		STATUS_INFO.put(CONNECTION_BAD, new DefaultStatusInfo<>("CONNECTION_BAD", "Communications error with connected media"));
		STATUS_INFO.put(CONNECTION_UNSUPPORTED, new DefaultStatusInfo<>("CONNECTION_UNSUPPORTED", "Unsupported media connected"));
		
		STATUS_INFO.put(NO_SIGNAL, new DefaultStatusInfo<>("NO_SIGNAL", "No active signal"));
		STATUS_INFO.put(INVALID_SIGNAL, new DefaultStatusInfo<>("INVALID_SIGNAL", "Unrecognised signal"));
		STATUS_INFO.put(HDCP_NEGOTIATION_FAILURE, new DefaultStatusInfo<>("HDCP_NEGOTIATION_FAILURE", "HDCP negotiation failed"));
		STATUS_INFO.put(HDCP_NEGOTIATION_IN_PROGRESS, new DefaultStatusInfo<>("HDCP_NEGOTIATION_IN_PROGRESS", "HDCP Negotiation is in progress"));
		STATUS_INFO.put(HDCP_INCOMPATIBLE_HDCP, new DefaultStatusInfo<>("HDCP_INCOMPATIBLE_HDCP", "Incompatible HDCP signal"));
	}
	
	private static final int MIN__READY    = 0x0_0000_0001;
	private static final int MAX__READY    = 0x0_0000_00FF;
	
	private static final int MIN__UNKNOWN  = 0x0_0000_0100;
	private static final int MAX__UNKNOWN  = 0x0_0000_01FF;
	
	/**
	 * The failure band has no upper bound, so isFailure accepts every value from here up to
	 * Integer.MAX_VALUE.
	 */
	private static final int MIN__NOT_READY    = 0x0_0000_0200; // inclusive
	
	
	public static boolean isReady(int value) {
		return value >= MIN__READY && value <= MAX__READY;
	}
	
	public static boolean isUnknown(int value) {
		return value >= MIN__UNKNOWN && value <= MAX__UNKNOWN;
	}
	
	public static boolean isFailure(int value) {
		return value >= MIN__NOT_READY;
	}
	
	/**
	 * Returns null when no record applies, which with these bands happens only for negative codes.
	 */
	public static String getName(int subStatus) {
		String result = null;
		
		IStatusInfo<IChannel> statusInfo = getStatusInfo(subStatus);
		
		if (statusInfo != null) {
			result = statusInfo.getName();
		}
		
		return result;
	}
	
	public static String getBriefString(IChannel channel) {
		String result = null;
		
		IStatusInfo<IChannel> statusInfo = getStatusInfo(channel.getExtStatus());
		
		if (statusInfo != null) {
			result = statusInfo.getBriefDesc(channel);
		}
		
		return result;
	}
	


	/**
	 * Builds "externalStatus.<key>[.tx|.rx].brief", where only the generic ready case is split by
	 * channel kind. For example, status 0x05 on a transmit channel looks up
	 * "externalStatus.genericReady.tx.brief".
	 */
	public static String getBriefString(ResourceBundle bundle, IChannel channel) {
		int status = channel.getExtStatus();
		
		StringBuilder sb = new StringBuilder();
		sb.append("externalStatus.");
		String localizationKey = getLocalizationKey(status);
		sb.append(localizationKey);
		
		if ("genericReady".equals(localizationKey)) {
			if (channel instanceof ITxChannel) {
				sb.append(".tx");
			} else {
				sb.append(".rx");
			}
		}
		
		sb.append(".brief");
		
		return ResourceBundleUtils.getString(bundle, sb.toString(), null);
	}
	
	/**
	 * Exact map entries win over band fallbacks, so HDCP_NEGOTIATION_FAILURE keeps its own text
	 * while an unlisted 0x2A0 gets GENERIC_ERROR. A negative code matches nothing and yields null.
	 */
	private static IStatusInfo<IChannel> getStatusInfo(int extStatus) {
		IStatusInfo<IChannel> result = null;
		
		IStatusInfo<IChannel> record = STATUS_INFO.get(Integer.valueOf(extStatus));
		
		if (record != null) {
			result = record;
		} else if (isReady(extStatus)) { // Are we generic ready state?
			result = GENERIC_READY;
		} else if (isUnknown(extStatus)) { // Are we generic unknown state?
			result = GENERIC_UNKNOWN;
		} else if (isFailure(extStatus)) { // Are we generic failed state?
			result = GENERIC_ERROR;
		}
		
		return result;
	}
	
	/**
	 * Names come out in HashMap key order, not numeric code order, and cover only the mapped
	 * codes, not every value in a band.
	 */
	public static String[] getNames() {
		ArrayList<String> names = new ArrayList<>();
		Set<Integer> keys = STATUS_INFO.keySet();
		for (Integer i : keys) {
			IStatusInfo<IChannel> value = STATUS_INFO.get(i);
			names.add(value.getName());
		}
		return names.toArray(new String[names.size()]);
	}
}
