/*
 * Keeps an in-memory list of notifications, newest first. Each add builds a DefaultNotification
 * with an empty description and an empty short string, and localizes it with the default English
 * bundle. The add then inserts it at index 0 and notifies observers. clearNotifications empties
 * the list and fires a "reset" event. Every event reuses one shared Update object.
 */
package com.quavetor.app;

import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Implementation for managing user notifications. */
public class DefaultNotifications extends DefaultObservable implements INotifications
{
	/** Notifications update. */
	public static class Update implements IUpdate
	{
		/**
		 * A single Update instance is reused for every event, so each change overwrites its
		 * fields. An observer that holds on to the Update after its callback will later see the
		 * next event's values.
		 */
		private String mType;
		private INotification mNotification;
		
		/** Set the update type and notification. */
		private void set(String type, INotification notification)
		{
			mType = type;
			mNotification = notification;
		}
		
		/** {@inheritDoc} */
		public String getType()
		{
			return mType;
		}
		
		/** {@inheritDoc} */
		public INotification getNotification()
		{
			return mNotification;
		}
	}
	
	// -------------------------------------------------------------------------------------------------
	//
	// Members
	//
	// -------------------------------------------------------------------------------------------------
	private Update mUpdate;
	/**
	 * Raw list of INotification objects; index 0 is always the most recently added one.
	 */
	private ArrayList mNotifications;
	private ResourceBundle mDefaultBundle;

	/** Construct and load the default English resource bundle, if available. */
	public DefaultNotifications()
	{
		try 
		{
			// If the bundle is missing, mDefaultBundle stays null. A new notification then keeps
			// its empty texts, because localizeNotification(null) matches the notification's own
			// initial null bundle and does nothing.
			mDefaultBundle  = ResourceBundle.getBundle("com.quavetor.controller.i18n", (new Locale.Builder()).setLanguage("en").build());
		} catch (MissingResourceException e) {};
		mUpdate = new Update();
		mNotifications = new ArrayList();
	}
	
	/** {@inheritDoc} */
	public int numNotifications()
	{
		return mNotifications.size();
	}

	/** Notify observers of a change to the notifications. */
	private void fireChanges(String type, INotification notification)
	{
		// The fields are set first, so observers read this event's type and notification while
		// notifyObservers runs.
		mUpdate.set(type, notification);
		notifyObservers(mUpdate);
	}
	
	/** {@inheritDoc} */
	public INotification notificationAtIndex(int index)
	{
		// An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
		return (INotification)mNotifications.get(index);
	}

	/** {@inheritDoc} */
	public int getNotificationIndex(INotification notification)
	{
		// Returns -1 when the notification is not in the list.
		return mNotifications.indexOf(notification);
	}

	/** {@inheritDoc} */
	public void addNotification(Object source, int severity, int type, NotificationLocaleListener notificationListener, String deviceName)
	{
		INotification notification = new DefaultNotification(System.currentTimeMillis(), source, severity, type, new String[]{}, "", notificationListener, deviceName);
		notification.localizeNotification(mDefaultBundle);
		// Inserting at the front shifts every existing entry up by one. An index held before an
		// add therefore points at the previous entry afterwards; for example, index 2 then refers
		// to the old index 1.
		mNotifications.add(0, notification);
		fireChanges("added", notification);
	}
	
	/** {@inheritDoc} */
	public void addNotification(Object source, int severity, int type, boolean isRestoringNormalState, NotificationLocaleListener notificationListener, String deviceName)
	{
		INotification notification = new DefaultNotification(System.currentTimeMillis(), source, severity, type, isRestoringNormalState, new String[]{}, "", notificationListener, deviceName);
		notification.localizeNotification(mDefaultBundle);
		mNotifications.add(0, notification);
		fireChanges("added", notification);
	}
	
	/** {@inheritDoc} */
	public void addNotification(Object source, int severity, int type, NotificationLocaleListener notificationListener, String deviceName, long timeStamp)
	{
		// The given timestamp does not affect position. Order is by insertion, so an older
		// timestamp can still sit at index 0.
		INotification notification = new DefaultNotification(timeStamp, source, severity, type, new String[]{}, "", notificationListener, deviceName);
		notification.localizeNotification(mDefaultBundle);
		mNotifications.add(0, notification);
		fireChanges("added", notification);
	}

	/** {@inheritDoc} */
	public void clearNotifications()
	{
		mNotifications.clear();
		// A reset event always carries a null notification.
		fireChanges("reset", null);
	}
	
}
