/*
 * Observer that turns device-issue updates into application notifications for one device-issue
 * type, fixed at construction. An update is handled only when it adds or replaces an issue. That
 * issue must be a device issue of the matching type; anything else is ignored. The notification
 * gets the device, the severity, a type code picked from the issue type, the device name and the
 * creation time. It also gets a callback that fills in descriptions from a resource bundle through
 * the shared describer.
 */
package com.quavetor.health;

import com.quavetor.app.IApplication;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

public class DeviceIssuesNotifier implements IObserver, IDeviceIssueConstants, IUpdateConstants
{
	public DeviceIssuesNotifier(IApplication application, IPullupSubdomainScheme scheme, int issueType)
	{
		mApplication = application;
		mIssueType = issueType;
		mDescriber = new DeviceIssueDescriber();
		mDescriber.setScheme(scheme);
	}
	
	/**
	 * Unlike the other constructor, this one gives the describer no pullup subdomain scheme.
	 */
	public DeviceIssuesNotifier(IApplication application, int issueType)
	{
		mApplication = application;
		mIssueType = issueType;
		mDescriber = new DeviceIssueDescriber();
	}
	
	@Override
	public void update(IObservable observable, Object updateParam) {
		// The update parameter must be an IIssues.IUpdate; any other object makes this cast throw
		// ClassCastException.
		IIssues.IUpdate update = (IIssues.IUpdate) updateParam;
		String type = update.getType();
		if ((type == "added") || (type == "replaced"))
		{
			IIssue issue = update.getNewIssue();
			if (!(issue instanceof IDeviceIssue))
			{
				return;
			}
			
			IDeviceIssue deviceIssue = (IDeviceIssue) issue;
			
			if (deviceIssue.getDeviceIssueType() != mIssueType)
			{
				return;
			}
			
			int notificationType = NOTIFICATION_TYPE_UNKNOWN_ERROR;
			// Picks the notification type code from the device issue type. Any issue type without
			// its own case gets the default code.
			switch (deviceIssue.getDeviceIssueType())
			{
			case ISSUE_TYPE_ADDRESS_ERROR:
				notificationType = 0;
				break;
			case ISSUE_TYPE_PULLUPS_SUBDOMAIN_ERROR:
				notificationType = 2;
				break;
			default:
				notificationType = 7;
			}
			
			// Descriptions are filled in later by the callback with the bundle it is given, and
			// the full description is a one-element array.
			mApplication.getNotifications().addNotification(deviceIssue.getDevice(), issue.getSeverity(), notificationType, (rb, notification) -> {
				notification.setDescription(new String[] { mDescriber.getDescription(rb, issue) });
				notification.setShortDescription(mDescriber.getShortDescription(rb, issue));
			}, deviceIssue.getDevice().getName(), issue.getCreationTime());
		}
	}

	private IApplication mApplication;
	private int mIssueType;
	private DeviceIssueDescriber mDescriber;
}
