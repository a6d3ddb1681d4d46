/*
 * Presents an INotifications list as a Swing table model: each row is one notification, and every
 * column returns that same object, so the renderer chooses each column's text. The model observes
 * the list it is given. An "added" update becomes a one-row insert event at the notification's
 * index, and a "reset" update becomes a full data-change event.
 */
package com.quavetor.gui.app;

import com.quavetor.app.INotification;
import com.quavetor.app.INotifications;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import javax.swing.table.AbstractTableModel;

public class NotificationsTableModel extends AbstractTableModel implements IObserver, IUpdateConstants
{
	private static final long serialVersionUID = 1L;
	private String[] mColumNames;
	private INotifications mNotifications;

	public NotificationsTableModel(String[] columnNames)
	{
		mColumNames = columnNames;
	}

	/**
	 * Moves the observer registration from the old list to the new one, so only the current list
	 * drives table events; null clears the table to zero rows.
	 */
	public void setNotifications(INotifications notifications)
	{
		if(mNotifications != null)
			mNotifications.removeObserver(this);
		mNotifications = notifications;
		if(mNotifications != null)
			mNotifications.addObserver(this);
		fireTableDataChanged();
	}

	public int getColumnCount()
	{
		return mColumNames.length;
	}

	public int getRowCount()
	{
		if(mNotifications == null)
			return 0;
		return mNotifications.numNotifications();
	}

	public String getColumnName(int col)
	{
		return mColumNames[col];
	}

	public void setColumNames(String[] columNames)
	{
		mColumNames = columNames;
		fireTableStructureChanged();
	}

	public Class getColumnClass(int col)
	{
		return INotification.class;
	}

	/**
	 * The column is ignored; the whole notification is returned for every column.
	 */
	public Object getValueAt(int row, int col)
	{
		return mNotifications.notificationAtIndex(row);
	}
	
	public void update(IObservable o, Object arg)
	{
		INotifications.IUpdate update = (INotifications.IUpdate)arg;
		
		if(update.getType() == "added")
		{
			
			// The row is looked up after the add, so the insert event covers just that index.
			int index = mNotifications.getNotificationIndex(update.getNotification());
			assert index >= 0;
			
			fireTableRowsInserted(index, index);
			
		}
		//reset notifications
		else if(update.getType() == "reset")
		{
			fireTableDataChanged();
		}				
	}
}
