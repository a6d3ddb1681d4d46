/*
 * Turns an ancillary type code into a display string through a native lookup, falling back to
 * "Unknown (n)".
 */
package com.quavetor.dapi.types;

public class AncillaryType {
	
	/**
	 * Throws UnsatisfiedLinkError when no native implementation is linked, which getString
	 * catches.
	 */
	private static native String nGetString(int type);

	public static String getString(int type) {
		String r = null;
    	try {
    		r = nGetString(type);
    	} catch (UnsatisfiedLinkError e) {
    	}
    	
    	if (r != null) {
    		return r;
    	} else {
    		return "Unknown ("+type+")";
    	}
	}
}
