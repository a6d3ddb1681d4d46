package com.quavetor.platform.win32;

import com.quavetor.Util;
import com.quavetor.jni.JniEnvironment;

/**
 * Interface to native win32 code.
 */
public class Win32 {
	static {
		// The static block loads the native library on first use of this class, before any native
		// method below can run.
		Util.loadLibrary();
	}

	public static int getServiceState(String serviceName) {
		return nGetServiceState(serviceName);
	}

	private native static int nGetServiceState(String serviceName);

	public static void setJniEnvironment(JniEnvironment jniEnvironment) {
		// A null environment is passed to native code as handle 0.
		if (jniEnvironment != null) {
			nSetJniEnvironment(jniEnvironment.getEnvHandle());
		} else {
			nSetJniEnvironment(0);
		}
	}
	
	private native static void nSetJniEnvironment(long envHandle);
	
	/** return installation path retrieved from the registry, 
	 * or null if could not retrieve the install path (e.g. because this version is not installed as the Dante Controller) */
	public static String getInstallPath() {
		// Reads the "ExePath" value under this registry subkey.
		return nGetInstallPath("SOFTWARE\\Quavetor\\Dante Controller", "ExePath");
	}
	
	private native static String nGetInstallPath(String subkey, String name);


}
