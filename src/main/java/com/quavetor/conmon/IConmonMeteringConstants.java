/*
 * Byte codes for peak meter levels, where lower codes mean louder signal: 0 is clip and 1 is 0 dB.
 */
package com.quavetor.conmon;

public interface IConmonMeteringConstants
{
	////////////////////////////////////////////////////////////////////////////////

	public static final int PEAK_CLIP = 0;
	public static final int PEAK_0_DB = 1;
	/**
	 * The dB codes fit code = 2 × dB below zero + 1, so 60 gives 121 and 126 gives 253.
	 */
	public static final int PEAK_MINUS_126_DB = 253;
	public static final int PEAK_MINUS_61_DB = 123;
	public static final int PEAK_MINUS_60_DB = 121;
	public static final int PEAK_MUTE = 254;
	public static final int PEAK_START_OF_MESSAGE = 255;
}
