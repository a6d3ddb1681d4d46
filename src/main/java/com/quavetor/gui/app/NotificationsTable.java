/*
 * Shows notifications in a three-column Swing table (time, device, event) inside a scroll pane,
 * with sorting, filtering and double-click reporting. Every cell value is the whole INotification
 * from NotificationsTableModel: NotificationsCellRenderer picks each column's text and wraps it in
 * HTML, optionally coloured by severity, and ColumnComparator orders the same objects per column.
 * setLogLevel reads the filter given to setRowFilter, so the filter must be set first. A double
 * click stores the notification in the shared Update object and notifies its observers. localise
 * swaps the headers for bundle strings and installs the comparators again.
 */
package com.quavetor.gui.app;

import com.quavetor.app.DefaultNotifications;
import com.quavetor.app.INotification;
import com.quavetor.app.INotifications;
import com.quavetor.gui.filter.IRowFilter;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.gui.util.TableRowHighlighter;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.MutableResourceBundle;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class NotificationsTable extends JPanel implements MouseListener, ILocalisable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Month abbreviation, two-digit day, four-digit year and 24-hour time, used both for display
	 * and nowhere else; being static, one instance serves every table.
	 */
	public static final DateFormat FORMAT = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");
	/**
	 * These indexes match the row order of the header arrays and the cases in the renderer and
	 * comparator, so all three must change together.
	 */
	public static final int COLUMN_TIMESTAMP = 0;
	public static final int COLUMN_DEVICE_NAME = 1;
	public static final int COLUMN_EVENT_TYPE = 2;
	
	/**
	 * Default English headers, shown until localise supplies bundle strings.
	 */
	String COLUMN_NAMES_BASE[][] =
	{
		{"Timestamp"},
		{"Device Name"},
		{"Event"}
	};
	
	String COLUMN_NAMES[] = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

	private ResourceBundle mBundle;
	private NotificationsTableModel mModel;
	private JTable mTable;
	/**
	 * Field initialisers run in declaration order, so COLUMN_NAMES is already filled when its
	 * length sizes the renderer.
	 */
	private NotificationsCellRenderer mCellRenderer = new NotificationsCellRenderer(COLUMN_NAMES.length);
	private TableRowSorter mSorter;
	private IRowFilter mRowFilter;
	/**
	 * Starts at 0, so a first setLogLevel(0) changes nothing.
	 */
	private int mLogLevel;
	/**
	 * Read by the renderer on each paint, so a change shows the next time cells are drawn.
	 */
	private boolean mApplyColorScheme;
	/**
	 * One event object is reused for every double click and carries the latest clicked
	 * notification.
	 */
	private Update mUpdate;

	/**
	 * Severity 2 takes the theme's error colour and 3 the warning colour; other severities get
	 * none. A notification that restores normal state takes the restoring colour instead. Colour
	 * is used only while mApplyColorScheme is true.
	 */
	class NotificationsCellRenderer extends MultilineTableCellRenderer implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public NotificationsCellRenderer(int numCols)
		{
			super(numCols, 0);
		}

		/**
		 * The value is always a notification, because the model returns the row's notification for
		 * every column; col decides which of its fields is shown.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col)
		{
			INotification notification = (INotification)value;

			String color = null;
			switch(notification.getSeverity())
			{
				case 2:
					color = SwingUtils.toHtmlColor(new Color(UIManager.getColor("ClockFrame.errorColor").getRGB()));
					break;
				case 3:
					color = SwingUtils.toHtmlColor(new Color(UIManager.getColor("ClockFrame.warningColor").getRGB()));
					break;
			}

			// Checked after the severity switch so it overrides any severity colour.
			if(notification.isRestoringNormalState())
				color = SwingUtils.toHtmlColor(new Color(UIManager.getColor("ClockFrame.restoringNormalColor").getRGB()));

			String content = null;
			switch(col)
			{
				case COLUMN_TIMESTAMP:
				{
					content = "<HTML>";
					if(mApplyColorScheme && color != null)
					{
						content += "<font color=" + color + ">";
						content += FORMAT.format(new Date(notification.getTimestamp()));
						content += "</font>";
					}
					else
					{
						content += FORMAT.format(new Date(notification.getTimestamp()));
					}
					content += "</HTML>";
					break;
				}
				case COLUMN_DEVICE_NAME:
				{
					String deviceName = notification.getDeviceName();
					// A missing device name shows as an empty cell rather than the text "null".
					if(deviceName == null)
						deviceName = "";

					content = "<HTML>";
					if(mApplyColorScheme && color != null)
					{
						content += "<font color=" + color + ">";
						content += deviceName;
						content += "</font>";
					}
					else
					{
						content += deviceName;
					}
					content += "</HTML>";
					break;
				}
				case COLUMN_EVENT_TYPE:
				{
					// Localising before reading the short string makes the event text follow the
					// current bundle, which is null until localise has run.
					notification.localizeNotification(mBundle);
					String description = notification.getShortString();

					content = "<HTML>";
					if(mApplyColorScheme && color != null)
					{
						content += "<font color=" + color + ">";
						content += description;
					}
					else
					{
						content += description;
					}
					content += "</HTML>";
					break;
				}
				default:
					assert false;
			}

			// content stays null only in the default branch, which then draws an empty cell.
			if(content != null)
				return super.getTableCellRendererComponent(table, content, isSelected, hasFocus, row, col);
			else
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		}
	}

	/**
	 * The row sorter hands this the model values, which are whole notifications, so the column
	 * index picks the field to compare. Two notifications with equal timestamps and device names
	 * "bDev" and "ADev" compare positive under compareToIgnoreCase, so "ADev" sorts first when
	 * ascending.
	 */
	private class ColumnComparator implements Comparator
	{
		private int mColumn;
		public ColumnComparator(int column)
		{
			mColumn = column;
		}
		public int compare(Object o1, Object o2)
		{
			INotification notification1 = (INotification)o1;
			INotification notification2 = (INotification)o2;

			switch(mColumn)
			{
				case COLUMN_TIMESTAMP:
				{
					Date date1 = new Date(notification1.getTimestamp());
					Date date2 = new Date(notification2.getTimestamp());
					// A new Date is never null, so the branch depends on whether the two
					// timestamps differ; equal times fall through to the device name tie-break.
					if(date1 != null && date2 != null && !date1.equals(date2))
					{
						return date1.compareTo(date2);
					}
					else if(notification1.getDeviceName() != null && notification2.getDeviceName() != null)
					{
						return notification1.getDeviceName().compareToIgnoreCase(notification2.getDeviceName());
					}
					break;
				}
				case COLUMN_DEVICE_NAME:
				{
					if(notification1.getDeviceName() != null && notification2.getDeviceName() != null)
					{
						return notification1.getDeviceName().compareToIgnoreCase(notification2.getDeviceName());
					}
					break;
				}
				case COLUMN_EVENT_TYPE:
				{
					// Compares the short strings as last localised by the renderer.
					if(notification1.getShortString() != null && notification2.getShortString() != null)
					{
						return notification1.getShortString().compareToIgnoreCase(notification2.getShortString());
					}
					break;
				}
			}

			// Rows count as equal when either compared string is null.
			return 0;
		}
	}

	public NotificationsTable(ThemedImage[] ICONS)
	{
		mModel = new NotificationsTableModel(COLUMN_NAMES);
		mTable = new JTable(mModel);
		// The model reports INotification as every column's class, so this one renderer draws all
		// cells.
		mTable.setDefaultRenderer(INotification.class, mCellRenderer);
		mTable.setShowVerticalLines(false);

		mTable.getColumnModel().getColumn(COLUMN_DEVICE_NAME).setMinWidth(100);
		mTable.getColumnModel().getColumn(COLUMN_DEVICE_NAME).setPreferredWidth(100);
		mTable.getColumnModel().getColumn(COLUMN_DEVICE_NAME).setResizable(true);

		mTable.getColumnModel().getColumn(COLUMN_TIMESTAMP).setMinWidth(50);
		mTable.getColumnModel().getColumn(COLUMN_TIMESTAMP).setPreferredWidth(50);
		mTable.getColumnModel().getColumn(COLUMN_TIMESTAMP).setResizable(true);
		mTable.getColumnModel().getColumn(COLUMN_EVENT_TYPE).setResizable(true);
		mTable.getColumnModel().getColumn(COLUMN_EVENT_TYPE).setMinWidth(110);
		mTable.getColumnModel().getColumn(COLUMN_EVENT_TYPE).setPreferredWidth(110);
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// The renderer switches on the view column index it receives, which matches the constants
		// only while columns cannot be reordered.
		mTable.getTableHeader().setReorderingAllowed(false);

		// Reads the theme's row height, so Table.rowHeight must be in UIManager before
		// construction.
		int rowHeight = javax.swing.UIManager.getInt("Table.rowHeight");
		mTable.setRowHeight(rowHeight);
		mTable.setIntercellSpacing(new Dimension(1,1));

		mTable.setShowHorizontalLines(true);
		// This later call decides, so vertical grid lines are shown.
		mTable.setShowVerticalLines(true);
		mTable.addMouseListener(this);

		TableRowHighlighter highlighter = new TableRowHighlighter();
		highlighter.setTable(mTable);

		setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane(mTable);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		pane.getViewport().setOpaque(true);
		pane.setOpaque(true);
		pane.setBorder(new EmptyBorder(0, 0, 0, 0));
		JScrollBar verticalScrollBar = pane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
		add(pane, BorderLayout.CENTER);		

		mApplyColorScheme = false;

		mSorter = new TableRowSorter<>(mModel);
		mTable.setRowSorter(mSorter);

		// One comparator per model column, each bound to its index.
		for(int i = 0; i< mModel.getColumnCount(); i++)
			mSorter.setComparator(i, new ColumnComparator(i));

		mUpdate = new Update();
	}

	public RowSorter getRowSorter()
	{
		return mTable.getRowSorter();
	}
	
	public void setNotifications(INotifications model)
	{
		mModel.setNotifications(model);
	}

	public void setRowFilter(IRowFilter rowFilter)
	{
		mRowFilter = rowFilter;
		// Stored so setLogLevel can change the filter's value later.
		mSorter.setRowFilter(mRowFilter);
	}

	/**
	 * An unchanged level does nothing. For a by-level filter, setting 2 stores 2 in the filter,
	 * and the data-changed event makes the sorter run the filter over every row again.
	 */
	public void setLogLevel(int logLevel)
	{
		if(mLogLevel != logLevel)
		{
			mLogLevel = logLevel;
		
			//apply the log level only when the filter works by log level
			if(mRowFilter.getType() == 0)
				mRowFilter.setFilterValue(mLogLevel);

			mModel.fireTableDataChanged();
		}
	}

	/**
	 * Only stores the flag; it does not repaint.
	 */
	public void applyColorScheme(boolean applyColorScheme)
	{
		if(mApplyColorScheme != applyColorScheme)
			mApplyColorScheme = applyColorScheme;
	}

	public void mouseClicked(MouseEvent e)
	{
		// Only double clicks are handled; other click counts return at once.
		if(e.getClickCount() != 2)
			return;

		int col = mTable.columnAtPoint(e.getPoint());
		int row = mTable.rowAtPoint(e.getPoint());

		// A click below the last row or outside any column gives -1.
		if(col < 0 || row < 0)
			return;

		//the clicked row is a view index; the model is indexed unsorted and unfiltered
		INotification notification = (INotification)mModel.getValueAt(mTable.convertRowIndexToModel(row), col);
		if(notification == null)
			return;

		// The notification is stored before notifying, so observers can read it from the Update
		// passed as the argument.
		mUpdate.set(notification);
		mUpdate.notifyObservers(mUpdate);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Holds the last double-clicked notification for observers; its getter returns null before any
	 * double click.
	 */
	public class Update extends DefaultObservable
	{
		private INotification mNotification;
		public Update()
		{
		}
		public void set(INotification notification)
		{
			mNotification = notification;
		}

		public INotification getClickedNotifcation()
		{
			return mNotification;
		}
	}

	/**
	 * Observers receive the shared Update as the notify argument.
	 */
	public void addEventObserver(IObserver observer)
	{
		mUpdate.addObserver(observer);
	}

	public void removeEventObserver(IObserver observer)
	{
		mUpdate.removeObserver(observer);
	}

	/**
	 * Returns early only for the same bundle object. Changing the column names fires a structure
	 * change, after which the sorter drops its comparators, so they are installed again at the
	 * end.
	 */
	public void localise(ResourceBundle bundle)
	{
		if(mBundle == bundle)
			return;

		mBundle = bundle;

		String COLUMN_NAMES_BASE[][] =
		{
			{ResourceBundleUtils.getString(mBundle, "controller.main.eventLogs.view.tab.table.header.timestamp.title")},
			{ResourceBundleUtils.getString(mBundle, "controller.main.eventLogs.view.tab.table.header.deviceName.title")},
			{ResourceBundleUtils.getString(mBundle, "controller.main.eventLogs.view.tab.table.header.event.title")}
		};

		String localizedColumns[] = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

		mModel.setColumNames(localizedColumns);
		mModel.fireTableDataChanged();
		for(int i=0; i<mModel.getColumnCount(); i++)
			mSorter.setComparator(i, new ColumnComparator(i));
	}

	/**
	 * Demo that shows the table in a frame with three notifications added about a second apart.
	 */
	public static void main(String args[])
	{
		boolean doSleep = true;

		MutableResourceBundle bundle = new MutableResourceBundle();

		bundle.addString("controller.main.eventLogs.view.tab.table.header.timestamp.title", "Timestamp");
		bundle.addString("controller.main.eventLogs.view.tab.table.header.deviceName.title", "Device");
		bundle.addString("controller.main.eventLogs.view.tab.table.header.event.title", "Event");

		// Set before the table is built, because the constructor reads this key.
		javax.swing.UIManager.put("Table.rowHeight", 18);

		JFrame dialog = new JFrame();

		NotificationsTable table = new NotificationsTable(null);
		DefaultNotifications notifications = new DefaultNotifications();
		table.setNotifications(notifications);

		// Sets the headers and the bundle that the event column passes to each notification.
		table.localise(bundle);

		notifications.addNotification(null, 3, 1, (b, n)->{n.setShortDescription("Warning description");}, "ADevice");
		if(doSleep) try {Thread.sleep(1000); } catch(InterruptedException e) {}

		notifications.addNotification(null, 1, 1, (b, n)->{n.setShortDescription("Fatal description");}, "BDevice1");
		if(doSleep) try {Thread.sleep(1000); } catch(InterruptedException e) {}

		notifications.addNotification(null, 2, 1, (b, n)->{n.setShortDescription("Errordescription");}, "CDevice1");

		dialog.getContentPane().setLayout(new BorderLayout());

		dialog.getContentPane().add(table, BorderLayout.CENTER);

		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		// Closing the frame ends the program.
		dialog.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
