/*
 * Draws each list entry as its notification's description text, with an icon picked by using the
 * severity as an index into the array given at construction.
 */
package com.quavetor.gui.app;

import com.quavetor.app.INotification;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class NotificationListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;
	private Icon[] mSeverityIcons;
	
	public NotificationListCellRenderer(Icon[] severityIcons)
	{
		mSeverityIcons = severityIcons;
	}
	
	@Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
		INotification notification = (INotification) value;
        super.getListCellRendererComponent(list, notification.getDescription(), index, isSelected, cellHasFocus);

        // Show the icon for the notification's severity, or none if the severity has no icon.

        int severity = notification.getSeverity();
        // Severity indexes the icon array directly: with three icons, severity 2 shows the third
        // icon, and 3 or -1 shows none. The icon is cleared because the same renderer component is
        // reused for every cell.
        if (severity >= 0 && severity < mSeverityIcons.length)
        	setIcon(mSeverityIcons[severity]);
        else
        	setIcon(null);
        
        return this;
    }
}
