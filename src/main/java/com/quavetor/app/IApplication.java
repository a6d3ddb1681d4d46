package com.quavetor.app;

import com.quavetor.health.IIssues;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.platform.IPlatform;
import com.quavetor.select.SchedulableSelect;
import com.quavetor.select.Select;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.Log;
import com.quavetor.util.Version;

import java.util.prefs.Preferences;

/**
 * Application interface common to Java targets.
 *
 */
public interface IApplication
{
	/** Application name. */
	public String getName();
	
	/** Application version. */
	default public Version getVersion()
	{
		// Implementations that don't override this, such as DefaultApplication, report 0.0.0.0.
		// Callers therefore cannot tell such applications apart by version.
		return Version.fromString("0.0.0.0");
	}	

	/** Retrieve debug {@link com.quavetor.util.Log} for diagnosing runtime errors. */
	public Log getDebugLog();
	
	/** Retrieve the Java runtime environment. See {@link IJavaEnvironment}*/
	public IJavaEnvironment getJavaEnvironment();

	/** Retrieve the JNI environment. See {@link JniEnvironment}*/
	public JniEnvironment getJniEnvironment();

	/** Retrieve the platform specific implementation. See {@link IPlatform}*/
	public IPlatform getPlatform();
	
	/** Select implementation. */
	public Select getSelect();

	/** SchedulableSelect implementation. */
	public SchedulableSelect getSchedulableSelect();
	
	/** Throwable handler implementation. */
	public AbstractSchedulable.IThrowableHandler getThrowableHandler();
	
	/** Scheduable timers implementation. */
	public ISchedulableTimers getSchedulableTimers();
	
	/** Notifications implementation. */
	public INotifications getNotifications();
	
	/** Notifications log level. */
	public int getNotificationLogLevel();
	/** Set Notifications log level. */
	public void setNotificationLogLevel(int logLevel);

	/** Issues implementation. */
	public IIssues getIssues();

	/** Monitoring of network interfaces. */
	public INetworkInterfaceManager getNetworkInterfaceManager();

	/** Exit the application. */
	public void doExit();

	/** Returns the applicaction's user preferences. */
	public Preferences getPreferences();
}
