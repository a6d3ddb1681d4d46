/*
 * Owns a native environment handle and the remote components created from it. The static block
 * loads the native library before any native method can run. The constructor creates the
 * environment and caches the second handle derived from it; the setters pass the environment
 * handle to native calls. Remote components are created natively and tracked by port, then deleted
 * one at a time or all together in dispose.
 */
package com.quavetor.jni;

import com.quavetor.Util;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;

import java.util.HashMap;
import java.util.Map;

public class JniEnvironment implements IDisposable
{
	public static final int	LOGTYPE_SOCKET		= 0;
	public static final int	LOGTYPE_STDOUT		= 1;
	public static final int	LOGTYPE_STDERR		= 2;
	public static final int	LOGTYPE_STREAM		= 3;
	public static final int LOGTYPE_SYSTEM		= 4;

	public static final int	LOG_NONE			= 0;
	public static final int	LOG_CRITICAL		= 1;
	public static final int	LOG_ERROR			= 2;
	public static final int	LOG_WARNING			= 3;
	public static final int	LOG_NOTICE			= 4;
	public static final int	LOG_INFO			= 5;
	public static final int	LOG_DEBUG			= 6;
	public static final int	LOG_VERBOSE			= 7;
	
	/**
	 * Indexed by the LOG_ constants, so LOG_NAMES[LOG_WARNING] is "Warning".
	 */
	public static final String[] LOG_NAMES = {
		"None", "Critical", "Error", "Warning", "Notice", "Info", "Debug", "Verbose"
	};
	
	/**
	 * Matches case-insensitively against LOG_NAMES and returns the index. For example, "warning"
	 * gives 3. An unknown or null name gives LOG_NONE.
	 */
	public static int logLevelForString(String level)
	{
		for (int index = 0; index < LOG_NAMES.length; index++)
		{
			if (LOG_NAMES[index].equalsIgnoreCase(level))
			{
				return index;
			}
		}
		
		return LOG_NONE;
	}
	
	public JniEnvironment()
	{
		mEnvHandle = nCreate();
		// Only checked when assertions are enabled; otherwise a zero handle goes straight into
		// nGetDapiHandle.
		assert(mEnvHandle != 0L);
		
		mDapiHandle = nGetDapiHandle(mEnvHandle);
	}
	
	public void setApplicationDetails(String product, String version)
	{
		nSetAppDetails(mEnvHandle, product, version);	
	}
	
	@Override
	public void dispose()
	{
		// Remote components are deleted before the environment they came from. Zeroing the handle
		// makes a second dispose skip the native cleanup.
		if (mEnvHandle != 0L)
		{
			destroyAllRemoteComponents();
		
			nDelete(mEnvHandle);
			mEnvHandle = 0L;
		}
		
		mDisposable.dispose();
	}
	
	public long getEnvHandle()
	{
		return mEnvHandle;
	}
	
	public long getDapiHandle()
	{
		return mDapiHandle;
	}

	public void setLogLevel(int logType, int logLevel)
	{
		nSetLogLevel(mEnvHandle, logType, logLevel);
	}
	
	public void setLogFile(String logFile)
	{
		nSetLogFile(mEnvHandle, logFile);
	}
	
	/**
	 * Creates a native component from the environment, asks it for its port and records the handle
	 * under that port.
	 */
	public synchronized int createRemoteComponent()
	{
		long handle = nCreateRemoteComponent(mEnvHandle);
		int port = nGetRemoteComponentPort(handle);
		
		mRemoteComponents.put(port, handle);
		
		return port;
	}
	
	public synchronized void destroyRemoteComponent(int port)
	{
		// A port that was never recorded, or was already destroyed, finds no handle and does
		// nothing.
		Long handle = mRemoteComponents.remove(port);
		
		if (handle != null)
		{
			nDeleteRemoteComponent(handle);
		}
	}
	
	private synchronized void destroyAllRemoteComponents()
	{
		for (Map.Entry<Integer, Long> remoteComponent : mRemoteComponents.entrySet())
		{
			nDeleteRemoteComponent(remoteComponent.getValue());
		}
		
		mRemoteComponents.clear();
	}
	
	static 
	{
		Util.loadLibrary();
	}
	
	/**
	 * Maps each remote component's port to its native handle; guarded by this object's lock
	 * through the synchronized methods.
	 */
	private HashMap<Integer, Long> mRemoteComponents = new HashMap<Integer, Long>();
	
	private DefaultDisposable mDisposable = new DefaultDisposable(this);
		
	private native static long nCreate();
	private native static void nDelete(long handle);
	private native static void nSetAppDetails(long envHandle, String product, String version);
	private native static long nGetDapiHandle(long envHandle);
	
	private native static void nSetLogFile(long envHandle, String logFile);
	private native static void nSetLogLevel(long envHandle, int logType, int logLevel);
	
	private native static long nCreateRemoteComponent(long seqHandle);
	private native static int nGetRemoteComponentPort(long handle);
	private native static void nDeleteRemoteComponent(long handle);

	private long mEnvHandle;
	private long mDapiHandle;
}
