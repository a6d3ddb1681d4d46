/*
 * Wraps one video subtype code and matches it against other formats by exact code, while
 * subtypeToApiString maps the listed codes to display names.
 */
package com.quavetor.dante;

public class VideoFormat implements IAvailableVideoFormat {

	public static final int SUBTYPE_JPEG2000		= 129;
	public static final int SUBTYPE_H264 		= 130;
	public static final int SUBTYPE_BLUERIVER		= 131;
	public static final int SUBTYPE_COLIBRI			= 132;
	public static final int SUBTYPE_ASPEED_AV_A		= 133;
	public static final int SUBTYPE_H265		= 134;
	public static final int SUBTYPE_HTJ2K			= 135;

	private int mSubtype;

	/**
	 * Returns null for any code not listed here, so callers must handle a subtype that has no
	 * name.
	 */
	public static String subtypeToApiString(int subtype) {
		switch(subtype) {
		case SUBTYPE_ASPEED_AV_A:
			return "AV-A";
			
		case SUBTYPE_COLIBRI:
			return "Colibri";
			
		case SUBTYPE_H264:
			return "H.264/AVC";
			
		case SUBTYPE_H265:
			return "H.265/HEVC";
			
		case SUBTYPE_JPEG2000:
			return "JPEG2000";
			
		case SUBTYPE_BLUERIVER:
			return "BlueRiver";
		
		case SUBTYPE_HTJ2K:
			return "HTJ2K";
			
		default:
			break;
		}

		return null;
	}
	
	public VideoFormat(int subtype) {
		mSubtype = subtype;
	}

	public int getSubtype() {
		return mSubtype;
	}

	/**
	 * Yields 0 for the same subtype, 3 when the other format is not a VideoFormat, and 4 when both
	 * are but the codes differ; e.g. 130 against 134 gives 4.
	 */
	public int hasMatch(IAvailableFormats o) {
		if(!(o instanceof VideoFormat)) {
			return 3;
		}

		VideoFormat vf = (VideoFormat)o;
		if(mSubtype != vf.mSubtype) {
			return 4;
		}

		return 0;
	}

	public boolean hasVisibleEncoding() {
		return true;
	}


	public boolean equals(Object o) {
		if(!(o instanceof VideoFormat)) {
			return false;
		}

		VideoFormat vf = (VideoFormat)o;

		int r = mSubtype - vf.mSubtype;
	
		if(r != 0) return false;

		return true;
	}

	/**
	 * Returns the code itself, so formats that are equal share a hash, as equals requires.
	 */
	public int hashCode() {
		return mSubtype;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[subtype=");
		buffer.append(mSubtype);
		buffer.append("]");
		return buffer.toString();
	}
}
