/*
 * Builds a controller notifications dialog, passing its parent class a severity icon set and
 * subscribing to the given notifications source.
 */
package com.quavetor.gui.controller;

import com.quavetor.app.INotifications;
import com.quavetor.controller.IControllerConstants;
import com.quavetor.gui.app.NotificationsDialog;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import javax.swing.JFrame;

public class ControllerNotificationsDialog extends NotificationsDialog implements IObserver, IUpdateConstants, IControllerConstants {

	private static final long serialVersionUID = 1L;

	/**
	 * Static so the constructor can call it inside the super(...) argument list, before the
	 * instance exists.
	 */
	private static Config createConfig(ImageLibrary imageLibrary) {
		// Only slots 2 to 4 get icons; slots 0 and 1 stay null.
		ThemedImage[] ledIcons = new ThemedImage[5];
		
		ledIcons[2] = imageLibrary.getImage("ERROR_32");
		ledIcons[3] = imageLibrary.getImage("WARNING_32");
		ledIcons[4] = imageLibrary.getImage("INFORMATION_32");
		
		return new Config(ledIcons);
	}
	
	public ControllerNotificationsDialog(JFrame parent, INotifications notifications, ImageLibrary imageLibrary) {
		super(parent, null, notifications, createConfig(imageLibrary));
		// Subscribing after super returns means the dialog is fully built before it can be
		// notified.
		notifications.addObserver(this);
		setTitle("Dante Notifications");
	}
	   
	public void update(IObservable theChangedObject,
			Object theChangeObject) {
		
	}
	

}
