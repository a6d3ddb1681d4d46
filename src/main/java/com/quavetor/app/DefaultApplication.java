package com.quavetor.app;

import com.quavetor.exception.QuavetorException;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.IIssues;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.net.DefaultNetworkInterfaceManager;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.platform.IPlatform;
import com.quavetor.platform.PlatformFactory;
import com.quavetor.runtime.DanteRuntime;
import com.quavetor.select.SchedulableSelect;
import com.quavetor.select.Select;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.timer.SchedulableTimers;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.Log;
import com.quavetor.util.WriterLog;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/** 
 * Default implementation of {@link IApplication}.
 *
 */
public class DefaultApplication implements IApplication
{
	// -------------------------------------------------------------------------------------------------
	//
	// Config
	//
	// -------------------------------------------------------------------------------------------------
	static public class Config
	{
		/** Application name. */
		public final String mName;
		
		/** Debug log level, @see {@link com.quavetor.util.Log#Log(int) Log.Log}. */
		public final int mLogLevel;
		
		/** Route debug log output to stderr if <code>true</code>; otherwise only log to the specified log output device. */
		public final boolean mLogStderr;

		/** Number of sockets that can be handled by select, zero indicates that select not be used */
		public final int mMaxSelectables;

		/** Select timeout in milliseconds */
		public final long mSelectTimeoutMs;

		/** Notification Log Level **/
		public int mNotificationLogLevel;

		/** Package class used for registering user preferences. See {@link DefaultApplication#getPreferences} */
		public Class mPreferencesPackageClass;

		/** 
		 * Constructor
		 * 
		 * @param maxSelectables	Maximum number of conventional sockets that can be select()ed.
		 */
		public Config(int maxSelectables)
		{
			// This delegates to the six-argument constructor with name "Test", log level 7,
			// notification log level 3, stderr logging on and a 1000 ms select timeout.
			this("Test", 7, 3, true, maxSelectables, 1000L); //1 sec timeout
		}
		
		/**
		 * Constructor.
		 * 
		 * @param name  		Application name.
		 * @param logLevel 		Debug log level, see {@link com.quavetor.util.Log#Log(int) Log.Log}
		 * @param logStderr  	Route debug log output to stderr if <code>true</code>; otherwise only log to the specified log output device.
		 * @param maxSelectables	Maximum number of conventional sockets that can be select()ed.
		 * @param selectTimeoutMs Select timeout in milliseconds 
		 */
		public Config(String name, int logLevel, boolean logStderr, int maxSelectables, long selectTimeoutMs)
		{
			mName = name;
			mLogLevel = logLevel;
			mLogStderr = logStderr;
			mMaxSelectables = maxSelectables;
			mSelectTimeoutMs = selectTimeoutMs;
			// The notification log level defaults to 3, the same value the single-argument
			// constructor passes.
			mNotificationLogLevel = 3;
		}

		/**
		 * Constructor.
		 * 
		 * @param name  		Application name.
		 * @param logLevel 		Debug log level, see {@link com.quavetor.util.Log#Log(int) Log.Log}
		 * @param notificationLogLevel Notification log level
		 * @param logStderr  	Route debug log output to stderr if <code>true</code>; otherwise only log to the specified log output device.
		 * @param maxSelectables	Maximum number of conventional sockets that can be select()ed.
		 * @param selectTimeoutMs Select timeout in milliseconds 
		 */
		public Config(String name, int logLevel, int notificationLogLevel, boolean logStderr, int maxSelectables, long selectTimeoutMs)
		{
			mName = name;
			mLogLevel = logLevel;
			mLogStderr = logStderr;
			mMaxSelectables = maxSelectables;
			mSelectTimeoutMs = selectTimeoutMs;
			mNotificationLogLevel = notificationLogLevel;
		}
	}
	
	// -------------------------------------------------------------------------------------------------
	//
	// Members
	//
	// -------------------------------------------------------------------------------------------------
	/** Configuration used to initialize the default application. */
	protected Config mConfig;

	/** {@link com.quavetor.util.Log} for logging error messages. */
	protected Log mLog;
	
	/** Platform specific implementation for the Java runtime environment. */
    private IJavaEnvironment mJavaEnvironment;
    
    /** Implementation of the JNI environment holding and managing native references. */
    private JniEnvironment mJniEnvironment;

	/** Platform management tasks. */
    private IPlatform mPlatform;
	
	/** Select implementation. */
	private Select mSelect;
	
	/** Throwable handler implementation. */
	private AbstractSchedulable.IThrowableHandler mThrowableHandler;
	
	/** Schedulable select implementation. */
	private SchedulableSelect mSchedulableSelect;
	
	/** Scheduable timers implementation. */
	private SchedulableTimers mSchedulableTimers;
	
	/** Notifiations implementation. */
	private INotifications mNotifications;
	
	/** Issues implementation. */
	private IIssues mIssues;
	
    /** Implementation for managing network interface information. */
    private INetworkInterfaceManager mNetworkInterfaceManager;
    
    /** Implementation for accesing the Dante runtime. */
    private DanteRuntime mDanteRuntime;
		
	/** Java API for storing user preferences. */
	private Preferences mPreferences;
		
	// -------------------------------------------------------------------------------------------------
	//
	// Constructor, initialization, start and stop
	//
	// -------------------------------------------------------------------------------------------------
	/** Constructor. */
	public DefaultApplication(Config config)
	{
		// The Config is kept by reference, and the notification level setters below write into
		// this same object, so the caller sees those changes.
		mConfig = config;
	}

	/** Create the application components. */
	public void init() throws QuavetorException
	{
		// Order matters because each create method reads fields set by earlier ones. The platform
		// needs both environments, and select needs the JNI environment and the log.
		mLog = createLog();
		mJavaEnvironment = createJavaEnvironment();
		mJniEnvironment = createJniEnvironment();
		mPlatform = createPlatform();
		// The throwable handler must exist before the schedulable select and timers, which are
		// built with it.
		mThrowableHandler = createThrowableHandler();
		// With zero or a negative mMaxSelectables, mSelect and mSchedulableSelect stay null;
		// start(), stop() and the getters pass that null through or skip it.
		if (mConfig.mMaxSelectables > 0)
		{
			mSelect = createSelect();		
			mSchedulableSelect = createSchedulableSelect();		
		}
		// Issues and the network interface manager are built on these timers, so they must come
		// afterwards.
		mSchedulableTimers = createSchedulableTimers();
		mNotifications = createNotifications();
		mIssues = createIssues();
		mNetworkInterfaceManager = creatNetworkInterfaceManager();
		// This receives mSelect, which is null when select is disabled.
		mDanteRuntime = createDanteRuntime();
		
		// Without a preferences package class, getPreferences() returns null.
		if (mConfig.mPreferencesPackageClass != null)
			mPreferences = Preferences.userNodeForPackage(mConfig.mPreferencesPackageClass);
	}
	
	/** 
	 * Construct the debug log and route log output to stderr if configured.
	 *  
	 * The default implementation also installs an UncaughtExceptionHandler to trap and log uncaught exceptions.
	 *   
	 * See {@link com.quavetor.util.Log#Log(int) Log.Log}
	 * 
	 * @return Debug log implementation.
	 */
	protected Log createLog()
	{
		Log log = new Log(mConfig.mLogLevel);

		//Install exception handler
		final class ExceptionHandler implements Thread.UncaughtExceptionHandler, Log.ISource
		{
			@Override
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				// This logs at level 4 and also prints the stack trace to stderr, whether or not
				// mLogStderr is set.
				mLog.logThrowable(Log.ERROR, this, "Uncaught Exception (thread=" + (thread != null ? thread.getName() : null) + "): ", throwable);
				throwable.printStackTrace();
			}
			
			@Override
			public String getLogSourceName()
			{
				return "UncaughtExceptionHandler";
			}
		}
		// This replaces the process-wide default handler, so it covers every thread that has no
		// handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		
		// Without stderr routing, output goes only to outputs added to the Log elsewhere.
		if (mConfig.mLogStderr)
			log.addOutput(new WriterLog(System.err));
		
		return log;
	}

	/** Create the Java runtime environment. */
	protected IJavaEnvironment createJavaEnvironment()
	{
        return new DefaultJavaEnvironment();
	}

	/** Create the JNI environment. */
	protected JniEnvironment createJniEnvironment()
	{
        return new JniEnvironment();
	}

	/** Create the platform specific implementation. */
	protected IPlatform createPlatform()
	{
        return PlatformFactory.createPlatform(mJavaEnvironment, mJniEnvironment);
	}
	
	/** 
	 * Create a {@link com.quavetor.select.Select} for asynchronous network I/O operations.
	 * 
	 * @return Select implementation.
	 */
	protected Select createSelect()
	{
		return new Select(getJniEnvironment().getEnvHandle(), mConfig.mMaxSelectables, getDebugLog());
	}

	/** 
	 * Create an {@link com.quavetor.util.AbstractSchedulable.IThrowableHandler IThrowableHandler} to handle exceptions thrown by scheduled tasks.
	 * The default implementation creates {@link com.quavetor.util.AbstractSchedulable.DefaultThrowableHandler DefaultThrowableHandler}
	 * 
	 * @return IThrowableHandler implementation.
	 */
	protected AbstractSchedulable.IThrowableHandler createThrowableHandler()
	{
		return new AbstractSchedulable.DefaultThrowableHandler(mLog);
	}

	/** 
	 * Create a {@link com.quavetor.select.SchedulableSelect} for asynchronous network I/O operations.
	 * 
	 * Scheduled tasks execute on the {@link javax.swing.EventQueue EventQueue}. 
	 * 
	 * @return SchedulableSelect implementation.
	 */
	protected SchedulableSelect createSchedulableSelect()
	{
		// Each scheduled event is posted with SwingUtilities.invokeLater, so select callbacks run
		// on the event dispatch thread.
		return new SchedulableSelect(mLog, mSelect, mConfig.mSelectTimeoutMs, event -> SwingUtilities.invokeLater(event), mThrowableHandler);
	}

	/** 
	 * Create a {@link com.quavetor.timer.ISchedulableTimers SchedulableTimers} implementation for thread-safe management of timers.
	 * 
	 * Scheduled tasks execute on the {@link javax.swing.EventQueue EventQueue}. 
	 * 
	 * @return ISchedulableTimers implementation.
	 */
	protected SchedulableTimers createSchedulableTimers()
	{
		// Timer callbacks likewise run on the event dispatch thread.
		return new SchedulableTimers(event -> SwingUtilities.invokeLater(event), mThrowableHandler);
	}
	
	/** 
	 * Create a implementation for managing and storing user notifications.
	 * 
	 * @return INotifications implementation.
	 */
	public INotifications createNotifications()
	{
		return new DefaultNotifications();
	}

	/** 
	 * Create a implementation for managing device issues.
	 * 
	 * @return IIssues implementation.
	 */
	protected IIssues createIssues()
	{
		return new DefaultIssues(mSchedulableTimers);
	}
	

	/** 
	 * Create a platform implementation for managing network interface information.
	 * 
	 * @return INetworkInterfaceManager implementation.
	 */
    protected INetworkInterfaceManager creatNetworkInterfaceManager()
	{
		return new DefaultNetworkInterfaceManager(mSchedulableTimers);
	}
	
	/** 
	 * Create the Dante runtime.
	 * 
	 * @return DanteRuntime implementation.
	 */
	protected DanteRuntime createDanteRuntime() throws QuavetorException
	{
		return DanteRuntime.create(mJniEnvironment, mSelect);	
	}
	
	/** Start the schedulers and network interface monitoring. */
	public void start()
	{
		// The schedulers start before the network interface manager, which was built on the
		// timers; stop() shuts down in the reverse order.
		if (mSchedulableSelect != null)
			mSchedulableSelect.start();
		if (mSchedulableTimers != null)
			mSchedulableTimers.start();
		mNetworkInterfaceManager.start();
	}

	/** Stop network interface monitoring and the schedulers. */
	public void stop()
	{
		mNetworkInterfaceManager.stop();
	
		if (mSchedulableSelect != null)
			mSchedulableSelect.stop();
		if (mSchedulableTimers != null)
			mSchedulableTimers.stop();
	}
	
	// -------------------------------------------------------------------------------------------------
	//
	// IApplication
	//
	// -------------------------------------------------------------------------------------------------
	/** {@inheritDoc} */
	public String getName()
	{
		return mConfig.mName;
	}

	/** {@inheritDoc} */
	public Log getDebugLog()
	{
		return mLog;
	}

	/** {@inheritDoc} */
	public IJavaEnvironment getJavaEnvironment()
	{
		return mJavaEnvironment;
	}

	/** {@inheritDoc} */
	public JniEnvironment getJniEnvironment()
	{
		return mJniEnvironment;
	}
	
	/** {@inheritDoc} */
	public IPlatform getPlatform()
	{
		return mPlatform;
	}

	/** {@inheritDoc} */
	public INetworkInterfaceManager getNetworkInterfaceManager()
	{
		return mNetworkInterfaceManager;
	}

	/** Get a reference to the DanteRuntime. */
	public DanteRuntime getDanteRuntime()
	{
		return mDanteRuntime;
	}

	/** {@inheritDoc} */
	public Select getSelect()
	{
		return mSelect;
	}

	/** {@inheritDoc} */
	public AbstractSchedulable.IThrowableHandler getThrowableHandler()
	{
		return mThrowableHandler;
	}

	/** {@inheritDoc} */
	public SchedulableSelect getSchedulableSelect()
	{
		return mSchedulableSelect;
	}
	
	/** {@inheritDoc} */
	public ISchedulableTimers getSchedulableTimers()
	{
		return mSchedulableTimers;
	}

	/** {@inheritDoc} */
	public INotifications getNotifications()
	{
		return mNotifications;
	}
	/** {@inheritDoc} */
	public IIssues getIssues()
	{
		return mIssues;
	}

	/** {@inheritDoc} */
	public void doExit()
	{	
		stop();
		// The process exits with status 0 after stopping, so this call does not return.
		System.exit(0);
	}

	/** {@inheritDoc} */
	public int getNotificationLogLevel()
	{
		return mConfig.mNotificationLogLevel;
	}

	/** {@inheritDoc} */
	public void setNotificationLogLevel(int logLevel)
	{
		// Any value is stored as given, with no range check.
		if (mConfig.mNotificationLogLevel != logLevel)
		{
			mConfig.mNotificationLogLevel = logLevel;
		}
	}

	/** Raise the notification log level by one; returns <code>false</code> if already at the highest level. */
	public boolean increaseNotificationLogging()
	{
		// The upper bound is 4. The test is for equality only, so a level already above 4 still
		// goes up.
		if (mConfig.mNotificationLogLevel == 4)
			return false;
		mConfig.mNotificationLogLevel++;
		return true;
	}
	
	/** Lower the notification log level by one; returns <code>false</code> if already at the lowest level. */
	public boolean decreaseNotificationLogging()
	{
		// The lower bound is 2, and likewise only that exact value stops the decrease.
		if (mConfig.mNotificationLogLevel == 2)
			return false;
		mConfig.mNotificationLogLevel--;
		return true;
	}

	/** {@inheritDoc} */
	public Preferences getPreferences()
	{
		return mPreferences;
	}
}
