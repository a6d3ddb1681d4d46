/*
 * Presents an observable notification collection as a Swing list, newest entry first. The model
 * registers as an observer of the collection it holds and fires a change over the whole list on
 * each update.
 */
package com.quavetor.gui.app;

import com.quavetor.app.INotification;
import com.quavetor.app.INotifications;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import javax.swing.AbstractListModel;

public class NotificationsListModel extends AbstractListModel<INotification> implements IObserver
{
	private static final long serialVersionUID = 1L;
	private INotifications mNotifications;
	
	/**
	 * Detaches from the old collection before attaching to the new one, so updates from a replaced
	 * collection no longer refresh this list.
	 */
	public void setNotifications(INotifications notifications)
	{
		if (mNotifications != null)
			mNotifications.removeObserver(this);
		
		mNotifications = notifications;
		
		if (mNotifications != null)
			mNotifications.addObserver(this);
		
		fireContentsChanged(this, 0, getSize() - 1);
	}
	
	/**
	 * Reverses the order: with 5 notifications, index 0 reads element 4 and index 4 reads element
	 * 0. Requires a collection to be set.
	 */
	@Override
	public INotification getElementAt(int index)
	{
		// Newest notification first
		return mNotifications.notificationAtIndex(mNotifications.numNotifications() - index - 1);
	}
	
	@Override
	public int getSize()
	{
		// With no collection the list is empty, and the change events then span 0 to -1.
		if (mNotifications == null)
			return 0;
		return mNotifications.numNotifications();
	}
	
	@Override
	public void update(IObservable o, Object arg)
	{
		fireContentsChanged(this, 0, getSize() - 1);
	}
}
