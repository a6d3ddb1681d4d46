package com.quavetor.util;

import java.util.Arrays;

/**
 * This class represents version numbers in a variety of formats (from strings to packed integers).
 * Numbers are written as dot-separated decimal numbers in the Roman and English language. The
 * dot separates the most significant digit on the left from the least significant digit on the
 * right.  For example 1.0 is the decimal number 1 and is less than 2.0, 2.3.4.5, 1.0.1, 10.1
 * because all those numbers have a more significant digit on the left that are larger than
 * the 1.0.
 */
public class Version implements Comparable<Version> {
	
	/**
	 * Packs 4-4-8 bits: 0x1203 gives 1.2.3. Bits above 15 are ignored.
	 */
	public static Version int448ToVersion(int intVersion) {
		return new Version((intVersion & 0xf000) >> 12, (intVersion & 0xf00) >> 8,
				(intVersion & 0xff) >> 0);
	}
	
	public static int int448FromVersion(Version version) {
		// Needs at least three values. Values are not masked, so a middle value over 15 overlaps
		// the top field.
		return version.mValues[0] << 12 | version.mValues[1] << 8 | version.mValues[2];
	}
	
	public static Version int88ToVersion(int intVersion) {
		// Packs 8-8 bits: 0x0102 gives 1.2. Bits above 15 are ignored.
		return new Version((intVersion & 0xff00) >> 8, (intVersion & 0xff) >> 0);
	}
	
	public static int int88FromVersion(Version version) {
		return version.mValues[0] << 8 | version.mValues[1];
	}
	
	public static long int8816FromVersion(Version version) {
		// Each value is cast to long before shifting, so a top value of 128 or more stays
		// positive. Example: 1.2.3 gives 0x01020003.
		return (((long) version.mValues[0]) << 24) | (((long) version.mValues[1]) << 16) | version.mValues[2];
	}
	
	public Version(int v1) {
		mValues = new int[] { v1 };
	}
	
	public Version(int v1, int v2) {
		mValues = new int[] { v1, v2 };
	}

	public Version(int v1, int v2, int v3) {
		mValues = new int[] { v1, v2, v3 };
	}

	public Version(int v1, int v2, int v3, int v4) {
		mValues = new int[] { v1, v2, v3, v4 };
	}

	public Version(int[] versions) {
		assert versions != null;
		// The array is kept, not copied, so later changes to it change this version.
		mValues = versions;
	}

	public Version(String versionString) {
		this(versionString, 0);
	}

	/** @param minDigits Minimum number of digits in array if possible */
	public Version(String versionString, int minDigits) {
		// Each part must parse as a number. An empty or non-numeric part throws
		// NumberFormatException.
		String[] versions = versionString.split("\\.");
		int numValues = versions.length;
		if (minDigits > numValues) {
			numValues = minDigits;
		}
		// Slots added by minDigits stay 0, e.g. "1.2" with minDigits 4 gives 1.2.0.0.
		mValues = new int[numValues];
		// Process the values as longs first then convert them to ints. This prevents NumberFormatExceptions when
		// values like "2147483648" are converted to unsigned ints correctly.
		for (int i = 0; i < versions.length; i++) {
			mValues[i] = (int) Long.parseLong(versions[i]);
		}
	}

	public Version(Version toCopy) {
		mValues = new int[toCopy.mValues.length];
		System.arraycopy(toCopy.mValues, 0, mValues, 0, mValues.length);
	}
	
	public Object clone() {
		return new Version(this);
	}
	
	public int getNumValues() {
		return mValues.length;
	}
	
	public int getValue(int i) {
		return mValues[i];
	}

	public boolean isNonZero() {
		for (int i = 0; i < mValues.length; i++) {
			if (mValues[i] != 0) {
				return true;
			}
		}
		return false;
	}

	public boolean equals(Object rhs) {
	    // A null or non-Version argument is not equal.
	    if (!(rhs instanceof Version)) {
	        return false;
	    }
	    Version rhsV = (Version)rhs;
	    return Arrays.equals(mValues, rhsV.mValues);
	}

	public int hashCode() {
	    return Arrays.hashCode(mValues);
	}
	
	public int compareTo(Version rhs) {			
        // Values are compared as signed ints, so "4294967295" (stored as -1) sorts below 0.
        int num = mValues.length < rhs.mValues.length ? mValues.length : rhs.mValues.length;
        for (int i = 0; i < num; i++) {
            if (mValues[i] < rhs.mValues[i]) {
                return -1;
            } else if (mValues[i] > rhs.mValues[i]) {
                return 1;
            }
        }
        if (mValues.length != rhs.mValues.length) {
            // When one version is a prefix of the other, the shorter one is lower, so 1.2 < 1.2.0.
            // The result is the length difference, not just -1 or 1.
            return mValues.length - rhs.mValues.length;
        }
        return 0;
	}

    /**
     * @return Most significant version number in an integer (upto 16 bits)
     */
    public int to448() {
        return int448FromVersion(this);
    }
    
    /**
     * @return Most significant version number in a long (upto 32 bits)
     */
    public long to8816() {
        return int8816FromVersion(this);
    }
    
    /** 
     * @param leastSignificantToPrint Values less significant than this value
     *   will be hidden iff they and all less significant values are 0. 0 implies display all places. 1 implies
     *   only display the value at the left hand and any that are 
     *   non-zero. For instance in 1.0.0.0, length 4, with lsdp=0 it
     *   will display 1.0.0.0. With lsdp=1, it will display 1. With lsdp=2, it
     *  will display 1.0. With lsdp=3, it will display 1.0.0
     */
    public String toString(int leastSignificantToPrint) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mValues.length; i++) {
            if (leastSignificantToPrint <= 0
                    || i < leastSignificantToPrint
                    || hasNonZeroFrom(i)) {
                if (i > 0) {
                    sb.append(".");
                }
                // The mask prints values as unsigned, e.g. -1 prints as 4294967295.
                sb.append(mValues[i] & 0xffffffffL);
            }
        }
        return sb.toString();
    }

	public String toString() {
		return toString(0);
	}

	private boolean hasNonZeroFrom(int start) {
		for (int i = start; i < mValues.length; i++) {
			if (mValues[i] != 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Prints each sample version at limits 0 to 4 to stderr.
	 */
	public static void main(String[] args) throws Exception {
		Version[] versions = {
				new Version(1),
				new Version(1, 0),
				new Version(1, 2),
				new Version(1, 2, 0),
				new Version(1, 2, 3),
				new Version(1, 2, 3, 0),
				new Version(1, 2, 3, 4),
				new Version(255, 255, 65535, -1),
				new Version("255.255.65535.4294967295", 4),
		};	
		
		for (int i = 0; i < versions.length; i++) {
		    System.err.print(Arrays.toString(versions[i].mValues) + ":");
		    for (int j = 0; j <= 4; j++) {
                String back = versions[i].toString(j);
                System.err.print(" " + j + "=" + "'" + back + "'");
		    }
		    System.err.println();
		}
	}
		
	private int[] mValues;
}
