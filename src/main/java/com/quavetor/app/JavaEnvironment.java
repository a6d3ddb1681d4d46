/*
 * Lazily creates one shared DefaultJavaEnvironment on first request and returns it afterwards.
 */
package com.quavetor.app;

public class JavaEnvironment
{
	private static IJavaEnvironment sInstance;
	
	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public final static synchronized IJavaEnvironment getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new DefaultJavaEnvironment();
		}
		
		return sInstance;
	}
}
