package com.quavetor.app;

import java.util.ResourceBundle;

/**
 * Listener for implementation of localisation strings for notifications.
 *
 */
public interface NotificationLocaleListener
{
	/** @see com.quavetor.app.INotification#localizeNotification(ResourceBundle) */
	public void localise(ResourceBundle bundle, INotification notification);
}
