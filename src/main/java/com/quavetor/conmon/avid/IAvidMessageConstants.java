/*
 * Integer codes for message types, Dante card settings and rack sample rates. Each group counts up
 * from zero, so one number means different things in different groups.
 */
package com.quavetor.conmon.avid;

public interface IAvidMessageConstants
{
	/**
	 * Status and control types alternate: each odd code is a status type and the even code after
	 * it is the matching control type.
	 */
	public static final int MESSAGE_TYPE_CARD_STATUS			= 0x0001;
	public static final int MESSAGE_TYPE_CARD_CONTROL			= 0x0002;
	public static final int MESSAGE_TYPE_RACK_STATUS			= 0x0003;
	public static final int MESSAGE_TYPE_RACK_CONTROL			= 0x0004;
	public static final int MESSAGE_TYPE_DANTE_CARD_STATUS		= 0x0005;
	public static final int MESSAGE_TYPE_DANTE_CARD_CONTROL		= 0x0006;
	
	public static final int AVID_DANTE_CARD_CONFIG_IN			= 0x0000;
	public static final int AVID_DANTE_CARD_CONFIG_INOUT		= 0x0001;
	public static final int AVID_DANTE_CARD_CONFIG_OUT			= 0x0002;
	/**
	 * Every settings group uses 0xffff, the top 16-bit value, as its unset marker.
	 */
	public static final int AVID_DANTE_CARD_CONFIG_UNSET		= 0xffff;

	public static final int AVID_DANTE_CARD_SRC_BYPASS_OFF			= 0x0000;
	public static final int AVID_DANTE_CARD_SRC_BYPASS_FORCED_ON	= 0x0001;
	public static final int AVID_DANTE_CARD_SRC_BYPASS_ON			= 0x0002;
	public static final int AVID_DANTE_CARD_SRC_BYPASS_UNSET		= 0xffff;

	public static final int AVID_DANTE_CARD_ID_GENERIC			= 0x0000;
	public static final int AVID_DANTE_CARD_ID_DANTE			= 0x0001;
	public static final int AVID_DANTE_CARD_ID_UNSET			= 0xffff;

	/**
	 * Codes 0-2 are the 48K multiples and 3-5 the 44K1 multiples, so code order does not follow
	 * rate.
	 */
	public static final int AVID_RACK_SRTAE_48K			= 0x0000;
	public static final int AVID_RACK_SRTAE_96K			= 0x0001;
	public static final int AVID_RACK_SRTAE_192K		= 0x0002;
	public static final int AVID_RACK_SRTAE_44K1		= 0x0003;
	public static final int AVID_RACK_SRTAE_88K2		= 0x0004;
	public static final int AVID_RACK_SRTAE_176K4		= 0x0005;
	public static final int AVID_RACK_SRTAE_UNSET		= 0xffff;
}
