package com.quavetor.app;

import com.quavetor.util.IObservable;

/** Interface for managing and storing user notifications. */
public interface INotifications extends IObservable
{
	/** Interface for notifications updates. */
	public interface IUpdate
	{
		/** Update type, such as "added" or "reset". */
		public String getType();
		
		/** Get the {@link INotification INotification} the update refers to, may be <code>null</code>. */
		public INotification getNotification();
	}
	
	/** Return the number of notification being tracked. */
	public int numNotifications();
	
	/** Get the notification at a specified index. */
	public INotification notificationAtIndex(int index);

	/** Get the index of a specified notification. */
	public int getNotificationIndex(INotification notification);

	/** Add a notification with current time stamp. */
	public void addNotification(Object source, int severity, int type, NotificationLocaleListener notificationListener, String deviceName);
	
	/** Add a notification with current time stamp and isRestoringNormalState status. */
	public void addNotification(Object source, int severity, int type, boolean isRestoringNormalState, NotificationLocaleListener notificationListener, String deviceName);
	
	/** Add a notification with specified time stamp. */
	public void addNotification(Object source, int severity, int type, NotificationLocaleListener notificationListener, String deviceName, long timeStamp);

    /** Clear all notifications. */
	public void clearNotifications();
}
