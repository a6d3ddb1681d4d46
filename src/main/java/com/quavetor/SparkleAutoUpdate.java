/*
 * Wraps a native Sparkle updater: the constructor creates it from four version parts and an
 * appcast URL, updateNow starts a check, and dispose deletes it. The native methods are static and
 * take no handle, so instances pass no identity of their own.
 */
package com.quavetor;

import com.quavetor.dante.IAutoUpdateManager;
import com.quavetor.exception.QuavetorException;
import com.quavetor.util.IDisposable;
import com.quavetor.util.Version;

/**
 * Auto update through the Sparkle library, driven over JNI.
 */
public class SparkleAutoUpdate implements IAutoUpdateManager,IDisposable {
	
	
	public SparkleAutoUpdate(Version version, String appcastUrl) throws QuavetorException {
		nCreate(version.getValue(0), version.getValue(1), version.getValue(2), version.getValue(3), appcastUrl);
	}

	@Override
    public void dispose() {
		nDelete();
	}

	@Override
	public void updateNow() {
		nCheckUpdateNow();
	
	}
	
	private native static void nCreate(int major, int minor, int build, int revision, String appcastUrl);

	private native static void nDelete();

	private native static void nCheckUpdateNow();
}
