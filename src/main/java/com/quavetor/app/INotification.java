package com.quavetor.app;

import java.util.ResourceBundle;

/** Notification interface. */
public interface INotification
{
	/**
	 * Lower values are more severe: FATAL is 1 and INFORMATION is 4.
	 */
	public static final int SEVERITY_NONE 			= 0;
	public static final int SEVERITY_FATAL 			= 1;
	public static final int SEVERITY_ERROR 			= 2;
	public static final int SEVERITY_WARNING 		= 3;
	public static final int SEVERITY_INFORMATION 	= 4;
	/**
	 * This must equal the number of entries in SEVERITY_NAMES, so keep the two in step when adding
	 * a severity.
	 */
	public static final int SEVERITY_COUNT 			= 5;
	
	/**
	 * The names are indexed by severity value, e.g. SEVERITY_WARNING (3) gives "Warning". A value
	 * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String [] SEVERITY_NAMES = {
		"None",
		"Fatal",
		"Error",
		"Warning",
		"Information",
	};

	/** Get the timestamp that the notification occured at **/
	public long getTimestamp();

	/** Get the severity of the notification, above, one of SEVERITY_NONE, SEVERITY_FATAL, SEVERITY_ERROR, SEVERITY_WARNING, or SEVERITY_INFORMATION. */
	public int getSeverity();
	
	/** 
	 * Retrieve the source of the notification.
	 */
	public Object getSource();
	
	/** Retrieve an array of short phrases describing the notification i.e. type of notification.  */
	public String [] getDescription();
	
	/** Retrieve the dante device name.  */
	public String getDeviceName();
	
	/** Retrieve the short, human-readable description of the notification. */
	public String getShortString();
	
	/** Retreive the type of the notification, above. */
	public int getType();
	
	/** Returns Is the notification an error to be corrected, or is it the restoration of normal state? */
	public boolean isRestoringNormalState();

	/** Update the array of short phrases describing the notification. See {@link #getDescription()} */
	public void setDescription(String [] description);
	
	/** Update the short human-readable localised notification. See {@link #getShortString()} */
	public void setShortDescription(String shortDescription);
	
	/** 
	 * Update the localised notification. 
	 * 
	 * @param bundle Resource bundle obtained by the current locale. See {@link ResourceBundle#getBundle} 
	 * @see #getDescription()
	 * @see #getShortString()
	 */
	public void localizeNotification(ResourceBundle bundle);
}
