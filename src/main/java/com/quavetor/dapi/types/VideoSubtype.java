/*
 * Turns a video subtype code into a display string through a native lookup, falling back to
 * "Unknown (n)".
 */
package com.quavetor.dapi.types;

public class VideoSubtype {
	private static native String nGetString(int vtype);

	public static String getString(int vtype) {
		String r = null;
    	try {
    		r = nGetString(vtype);
    	} catch (UnsatisfiedLinkError e) {
    	}
    	
    	// A null result and a missing native link end the same way, e.g. code 7 gives "Unknown
    	// (7)".
    	if (r != null) {
    		return r;
    	} else {
    		return "Unknown ("+vtype+")";
    	}
	}
}
