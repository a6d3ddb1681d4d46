/*
 * Holds a list of video subtype codes and reports whether two such lists share any code.
 */
package com.quavetor.dante;

import java.util.Arrays;

public class VideoFormats implements IAvailableVideoFormats {

	public static final boolean ASSERT_ON_ERRORS = false;

	private int[] mSubtypes;

	/**
	 * Null and empty input both leave mSubtypes null, so such instances equal each other, hash
	 * alike and print as an empty string.
	 */
	public VideoFormats(int[] subtypes) {
		if(subtypes == null || subtypes.length == 0) {
			return;
		}
		
		mSubtypes = new int[subtypes.length];
		for(int i = 0; i < subtypes.length; i++)
			mSubtypes[i] = subtypes[i];
	}

	public int[] getSubtypes() {
		return mSubtypes;
	}

	public int numSubtypes() {
		return mSubtypes.length;
	}

	public int subtypeAtIndex(int eIndex) {
		return mSubtypes[eIndex];
	}

	public boolean hasSubtype(int subtype) {
		for (int i = 0; i < mSubtypes.length; i++) {
			if (mSubtypes[i] == subtype)
				return true;
		}

		return false;
	}

	/**
	 * Returns 0 as soon as any code appears in both lists, e.g. {129, 130} against {130}; it
	 * returns 3 otherwise, or when either side holds no codes, or when the other object is not a
	 * VideoFormats.
	 */
	public int hasMatch(IAvailableFormats format) {
		if(!(format instanceof VideoFormats)) {			
			return 3;
		}

		VideoFormats vf = (VideoFormats)format;
		if(mSubtypes == null || vf.mSubtypes == null)
			return 3;

		// Simple linear search
		for (int i = 0; i < mSubtypes.length; i++) {
			for (int j = 0; j < vf.mSubtypes.length; j++) {
				// found match. return
				if (mSubtypes[i] == vf.mSubtypes[j])
					return 0;
			}
		}

		return 3;
	}


	public boolean equals(Object o) {
		if(!(o instanceof VideoFormats)) {
			return false;
		}

		VideoFormats vf = (VideoFormats)o;

		// Order matters here: {129, 130} and {130, 129} are not equal.
		if(!Arrays.equals(mSubtypes, vf.mSubtypes))
			return false;

		return true;
	}

	public int hashCode() {
		return Arrays.hashCode(mSubtypes);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		if(mSubtypes != null && mSubtypes.length > 0) {
			buffer.append("[");
			for(int i = 0; i < mSubtypes.length; i++) {
				if(i > 0) buffer.append(",");
				buffer.append(mSubtypes[i]);
			}
			buffer.append("]");
		}

		return buffer.toString();			
	}

	public boolean hasVisibleEncoding() {
		return true;
	}
}
