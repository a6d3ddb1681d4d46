/*
 * Controls loading of the DanteDapi native library; each method first forwards to Util's matching
 * step.
 */
package com.quavetor;

public class DanteDapi {
	private static boolean gSuppressed=false;
	private static boolean gLoaded=false;
	
	public static void suppressLibrary() {
		Util.suppressLibrary();
		// Util is already suppressed by the line above even when this throws.
		if(gLoaded) {
			throw new java.lang.IllegalStateException("Cannot suppress library once it has been loaded");
		}
		if(!gSuppressed) {
			gSuppressed = true;
		}
	}

	public static void loadLibrary() {
		Util.loadLibrary();
		if(!gSuppressed) {
			try {
				System.loadLibrary("DanteDapi");
				gLoaded=true;
			}
			catch(Exception e) {
				e.printStackTrace();
				System.exit(0);
			}
		}
	}

}
