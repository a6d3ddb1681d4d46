package com.quavetor.jni;

/** Writes JNI log messages directly to stderr. */
public class JniLog {
	public static void log(String msg) {
		// No line break is added, so the message must include its own.
		System.err.print("JNI: " + msg);
	}
}
