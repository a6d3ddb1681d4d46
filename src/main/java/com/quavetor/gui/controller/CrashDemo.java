package com.quavetor.gui.controller;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

import sun.misc.Unsafe;

/**
 * Demonstration of how to predict where the JVM will write a crash log.
 */
public class CrashDemo 
{
	/**
	 * Run the demo
	 */
	public static void main(String[] args) throws Exception
	{
		//Find the PID and print the prediction
		String pid = JvmCrashLocator.getCurrentJvmPid();

		// These paths are read before the crash because nothing after the faulting write runs.
		Path userDir = Paths.get(System.getProperty("user.dir"));
		Path tempDir = Paths.get(System.getProperty("java.io.tmpdir"));
		Path predictedFile = JvmCrashLocator.getPredictedCrashFile();

		System.out.println("JVM crash log prediction:");
		System.out.println("  pid             = " + pid);
		System.out.println("  user.dir        = " + userDir.toAbsolutePath());
		System.out.println("  java.io.tmpdir  = " + tempDir.toAbsolutePath());
		System.out.println("  predicted hs_err_pid file = " + predictedFile.toAbsolutePath());
		System.out.println();
		System.out.println("Crashing JVM now...");

		//Generate a JVM crash
		Unsafe unsafe = getUnsafe();
		// A write to address zero faults in native code rather than raising a Java exception, so
		// the JVM aborts and writes its hs_err_pid log.
		unsafe.putAddress(0, 0);

		//This line should not be reached (JVM should have crashed above)
		System.out.println("Still alive (this should not print)");
	}

	/**
	 * Retrieve the hidden sun.misc.Unsafe singleton instance using reflection.
	 */
	private static Unsafe getUnsafe() throws Exception
	{
		// The singleton lives in a private static field, so setAccessible is needed before reading
		// it, and get(null) works because the field is static.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (Unsafe) f.get(null);
	}
}
