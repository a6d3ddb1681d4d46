/*
 * Holds one notification: its timestamp, source, severity, type, device name and restore flag,
 * plus two texts that can be replaced. Those texts, the description phrases and the short string,
 * are filled through localizeNotification. That method passes the work to the listener, but only
 * when it receives a bundle different from the last one used. The observable base comes from
 * DefaultObservable.
 */
package com.quavetor.app;

import com.quavetor.util.DefaultObservable;

import java.util.ResourceBundle;

/** Default {@link INotification} implementation. */
public class DefaultNotification extends DefaultObservable implements INotification
{
	private long mTimestamp;
	private int mSeverity;
	private Object mSource;
	private String [] mDescription;
	private String mShortDescription;
	private String mDeviceName;
	private int mType;
	private boolean mIsRestoringNormalState;
	private NotificationLocaleListener mNotificationLocaleListener;
	private ResourceBundle mBundle;

	public DefaultNotification(Object source, int severity, int type, String[] description, String shortDesciption, NotificationLocaleListener notificationListener, String deviceName)
	{
		// Stamps the notification with the current wall-clock time and leaves it marked as not
		// restoring normal state.
		this(System.currentTimeMillis(), source, severity, type, description, shortDesciption, notificationListener, deviceName);
	}

	public DefaultNotification(long timestamp, Object source, int severity, int type, String [] description, String shortDesciption, NotificationLocaleListener notificationListener, String deviceName)
	{
		mTimestamp = timestamp;
		mSource = source;
		mSeverity = severity;
		mDescription = description;
		mShortDescription = shortDesciption;
		mDeviceName = deviceName;
		mType = type;
		// This constructor always sets the restore flag to false; only the next one takes it as a
		// parameter.
		mIsRestoringNormalState = false;
		mNotificationLocaleListener = notificationListener;
	}

	public DefaultNotification(long timestamp, Object source, int severity, int type, boolean isRestoringNormalState, String [] description, String shortDesciption, NotificationLocaleListener notificationListener, String deviceName)
	{
		mTimestamp = timestamp;
		mSource = source;
		mSeverity = severity;
		mDescription = description;
		mShortDescription = shortDesciption;
		mDeviceName = deviceName;
		mType = type;
		mIsRestoringNormalState = isRestoringNormalState;
		mNotificationLocaleListener = notificationListener;
	}

	public long getTimestamp()
	{
		return mTimestamp;
	}
	
	/** {@inheritDoc} */
	public Object getSource()
	{
		return mSource;
	}
	
	/** {@inheritDoc} */
	public int getSeverity()
	{
		return mSeverity;
	}
	
	/** {@inheritDoc} */
	public String[] getDescription()
	{
		return mDescription;
	}
	
	/** {@inheritDoc} */
	public String getDeviceName()
	{
		return mDeviceName;
	}
	
	/** {@inheritDoc} */
	public String getShortString()
	{
		return mShortDescription;
	}
	
	/** {@inheritDoc} */
	public int getType()
	{
		return mType;
	}
	
	/** {@inheritDoc} */
	public boolean isRestoringNormalState()
	{
		return mIsRestoringNormalState;
	}

	/** {@inheritDoc} */
	public void setDescription(String[] description)
	{
		mDescription = description;
	}
	
	/** {@inheritDoc} */
	public void setShortDescription(String shortDesciption)
	{
		mShortDescription = shortDesciption;
	}
	
	/** {@inheritDoc} */
	public void localizeNotification(ResourceBundle bundle)
	{
		// The bundle check uses reference identity, and mBundle starts out null. Passing the same
		// bundle again does nothing, and so does a first call with null; no listener call is made
		// in either case. Any different bundle needs a non-null listener, or the call fails.
		if (mBundle != bundle)
		{
			mBundle = bundle;
			// mBundle is set before the listener runs. So if the listener calls back in with the
			// same bundle, that call returns at once instead of looping.
			mNotificationLocaleListener.localise(mBundle, this);
		}
	}
}
