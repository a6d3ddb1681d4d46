/*
 * Shows the application's notification log as a filtered table, with a severity dropdown, save,
 * clear and delete-old-logs buttons, and = / - keys that raise or lower the logging level. The
 * constructor connects the table to the application's notifications and to a row filter at the
 * current level. Dropdown, key and button input comes back through actionPerformed or
 * ChangeLogLevel, which change the level in the application first and then push it to the table
 * and dropdown. Row sorter events track the number of visible rows. One shared Update object tells
 * registered observers when that number changes while the tab is hidden, or when the tab becomes
 * selected. localise must run before any dialog text or saved log is produced, since mBundle is
 * set only there.
 */
package com.quavetor.gui.controller;

import com.quavetor.app.INotification;
import com.quavetor.app.INotifications;
import com.quavetor.app.NotificationsLog;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.NotificationsTable;
import com.quavetor.gui.filter.IRowFilter;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.INotifiableTab;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class NotificationsView extends JPanel
	implements ActionListener, RowSorterListener, INotifiableTab, IObserver, ILocalisable, ThemeDesignUpdater {
	
	private static final long serialVersionUID = 1L;
	
	public static final String ACTION_CLEAR  = "Clear";
	public static final String ACTION_DELETE = "Delete old Log files";
	public static final String ACTION_SAVE   = "Save";
	public static final String ACTION_CLOSE  = "Close";
	/**
	 * Update types sent to observers registered through addFilteredNotificationListener.
	 */
	public static final String FILTERED_NOTIFICATION_ADDED  = "FilteredNotificationAdded";
	public static final String NOTIFICATIONS_VIEW_SELECTED  = "NotificationsViewSelected";
	private static final String ACTION_INCREASE_LOGGING = "=";
	private static final String ACTION_DECREASE_LOGGING = "-";
	
	public static final int LOG_LEVEL_ERROR       	  = 0;
	public static final int LOG_LEVEL_WARNING 		  = 1;
	public static final int LOG_LEVEL_INFORMATION 	  = 2;
	
	public static final String[] LOG_LEVEL_NAMES = {
		"Error",
		"Warning",
		"Information" };

    /**
     * Dropdown choices, each tied to the application's numeric notification level. The dropdown
     * shows toString, which gives the localised name once localise has run and the constant name
     * before that. Because enum constants are shared, localised names set by one view apply to
     * every view.
     */
    public enum LogLevel {
        ONLY_ERRORS(2,"onlyErrors"),
        WARNING_ERRORS(3, "warningErrors"),
        ALL_EVENTS(4, "allEvents");
        private final int severityLevel;
        private final String i18nKey;
        private String localizedName;

        LogLevel(int severityLevel, String i18nKey) {
            this.severityLevel = severityLevel;
            this.i18nKey = i18nKey;
        }

        public int getSeverityLevel() {
            return severityLevel;
        }

        public String getI18nKey(){
            return this.i18nKey;
        }

        public void setLocalizedName(String localizedName){
            this.localizedName = localizedName;
        }

        public String getLocalizedName(){
            return this.localizedName;
        }

        @Override
        public String toString() {
            if (localizedName != null) {
                return localizedName;
            }
            return name();
        }

        /**
         * Maps an application level to its choice, and any unmatched value falls back to
         * WARNING_ERRORS. For example, 4 gives ALL_EVENTS, while 1 or 5 give WARNING_ERRORS.
         */
        public static LogLevel fromSeverityLevel(int severityLevel) {
            for (LogLevel level : LogLevel.values()) {
                if (level.severityLevel == severityLevel) {
                    return level;
                }
            }
            return WARNING_ERRORS;
        }
    }

	/**
	 * One instance per view is reused for every notice: the type is set, then the object passes
	 * itself to observers, which read getType.
	 */
	public class Update extends DefaultObservable {
		private String mType;
		public void set (String a_Type) {
			mType = a_Type;
		}
		public String getType() {
			return mType;
		}
	};

	private ResourceBundle mBundle;
	private ControllerApplication mApplication;
	private JFrame mParent;
	private Update mUpdate;
	private boolean mIsSelectedTab;
	/**
	 * Visible row count after the last SORTED event, starting at zero, used to detect when
	 * filtering shows a different number of rows.
	 */
	private int mNumVisibleRows;

	protected NotificationsTable mNotificationsTable;
	protected IRowFilter mRowFilter;

	private JButton mDeleteButton;
	private JButton mClearButton;
	private JButton mSaveButton;
	private JButton mCloseButton;
    private JComboBox<LogLevel> mAvailableValues;
    private DefaultComboBoxModel<LogLevel> mValuesModel;

	private JPanel mButtonsPanel;
	private JPanel mBottomPanel;

	public NotificationsView (ThemedImage[] a_ImageData, ControllerApplication a_Application, JFrame a_Parent) {
		super ();

		mApplication = a_Application;
		mParent = a_Parent;
		
		mNotificationsTable = new NotificationsTable(a_ImageData);
		mNotificationsTable.setNotifications(a_Application.getNotifications());
		mNotificationsTable.addEventObserver(this);
		ThemeObserver.attach(this);

		mSaveButton = new JButton();
		mSaveButton.setActionCommand(ACTION_SAVE);
		mSaveButton.addActionListener( this );
		mClearButton = new JButton();
		mClearButton.setActionCommand(ACTION_CLEAR);
		mClearButton.addActionListener( this );
		mDeleteButton = new JButton();
		mDeleteButton.setActionCommand(ACTION_DELETE);
		mDeleteButton.addActionListener( this );
		// updateDesign styles only the save, clear and delete buttons plus the border, so it can
		// run before the close button is built.
		updateDesign();
		mCloseButton = new JButton();
		mCloseButton.setActionCommand(ACTION_CLOSE);
		mCloseButton.addActionListener( this );

		mAvailableValues = new JComboBox<LogLevel>();
		mAvailableValues.setEditable(false);
		mAvailableValues.addActionListener( this );
		mValuesModel = new DefaultComboBoxModel<LogLevel>();
		// The model is filled and its selection set before it is attached to the combo box, so
		// these steps raise no action events in this view.
		rebuildFilterComboboxOptions();
        mValuesModel.setSelectedItem(LogLevel.fromSeverityLevel(mApplication.getNotificationLogLevel()));

		mAvailableValues.setModel(mValuesModel);

		setLayout( new BorderLayout() );

		mBottomPanel = new JPanel(new GridBagLayout());
		mBottomPanel.setBorder( new EmptyBorder( 10, 0, 10, 0 ));

		mButtonsPanel = new JPanel(new FlowLayout());
		mButtonsPanel.add( mSaveButton );
		mButtonsPanel.add( Box.createHorizontalStrut(5) );
		mButtonsPanel.add( mClearButton );
		mButtonsPanel.add( Box.createHorizontalStrut(5) );
		mButtonsPanel.add( mDeleteButton );

		add( mNotificationsTable, BorderLayout.CENTER );
		SwingUtils.add( mBottomPanel, mAvailableValues, 0, 0, 1,1,0.0,0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10));
		SwingUtils.add( mBottomPanel, mButtonsPanel, 1, 0, 1,1,1.0,0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
		add( mBottomPanel, BorderLayout.SOUTH );
		
		mRowFilter = new IRowFilter( 0, mApplication.getNotificationLogLevel());
		mUpdate = new Update();
		mNotificationsTable.setRowFilter(mRowFilter);
		// From here on, every change to the sorted view reaches sorterChanged.
		mNotificationsTable.getRowSorter().addRowSorterListener( this );
		// The table starts at the same level as the dropdown and the row filter, all read from the
		// application.
		mNotificationsTable.setLogLevel(mApplication.getNotificationLogLevel());

		// add keybindings
		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_EQUALS, 0 ), ACTION_INCREASE_LOGGING );
		// The = and - keys work whenever the window has focus. Both names map to ChangeLogLevel
		// instances, which tell the keys apart by the event's command.
		getActionMap().put( ACTION_INCREASE_LOGGING, new ChangeLogLevel() );
		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_MINUS, 0 ), ACTION_DECREASE_LOGGING );
		getActionMap().put( ACTION_DECREASE_LOGGING, new ChangeLogLevel() );
		mIsSelectedTab = false;
	}

	/**
	 * Protected hooks let a subclass strip the dropdown, buttons or key bindings, or swap the
	 * table's filter; revalidate lays out the panel again after a removal.
	 */
	protected void removeComboxBox() {
		mBottomPanel.remove(mAvailableValues);
		mBottomPanel.revalidate();
	}

	protected void removeAllButtons() {
		mButtonsPanel.removeAll();
		mButtonsPanel.revalidate();
	}

	/**
	 * Only the table gets the new filter; mRowFilter still refers to the one made in the
	 * constructor.
	 */
	protected void addRowFilterForTable(IRowFilter rowFilter) {
		mNotificationsTable.setRowFilter(rowFilter);
	}

	/**
	 * Both keys are pointed at the name "none", which this view never puts in its action map, so
	 * the presses find no action.
	 */
	protected void removeKeyBindings() {
		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_EQUALS, 0 ), "none" );
		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_MINUS, 0 ), "none" );
	}
	
	/**
	 * Commands are compared by identity, which matches because each button was given the very
	 * constant used here. Dropdown events are recognised by their source instead.
	 */
	public void actionPerformed( ActionEvent ae ) {
		if ( ae.getActionCommand() == ACTION_CLEAR) {
			clear();
		} 
		else if ( ae.getActionCommand() == ACTION_DELETE) {
			// A null or empty collection only shows a notice. Otherwise the user confirms with the
			// number of files before each is deleted, and declining returns without change.
			Collection<File> files = mApplication.getOldLogFiles();
			if (files==null || files.isEmpty()) {
				mApplication.getDialogs().showInformation( this, "<HTML>" + MessageFormat.format(ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.popup.delete.notice.title"),7) + "</HTML>");
			} else {
				if (!mApplication.getDialogs().queryYesNo( this, mApplication.getName(), "<HTML>" + MessageFormat.format(ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.popup.delete.query.title"), files.size(),7) + "</HTML>")) {
					return;
				} else {
					for (File file : files) {
						file.delete();
					}
				}
			}
		} 
		else if ( ae.getActionCommand() == ACTION_SAVE ) {
			save();
		} 
		else if ( ae.getSource() == mAvailableValues) {
			// Selections made in code, from ChangeLogLevel or localise, also arrive here. The
			// application level is therefore written only when it differs, and the table is then
			// given the level read back from the application.
			LogLevel selectedLevel = (LogLevel)mAvailableValues.getSelectedItem();
			if ( selectedLevel != null && mApplication.getNotificationLogLevel() != selectedLevel.getSeverityLevel() ) {
				mApplication.setNotificationLogLevel( selectedLevel.getSeverityLevel() );
				mNotificationsTable.setLogLevel( mApplication.getNotificationLogLevel() );
			}
		} 
		else if ( ae.getActionCommand() == ACTION_CLOSE) {
			mParent.setVisible( false );
		}
	}

	/**
	 * After the user confirms, the shared notification list and every device's clock events are
	 * cleared; cancelling leaves both untouched.
	 */
	public void clear() {
		if (!mApplication.getDialogs().queryOkCancel( this, mApplication.getName(), "<HTML>" + ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.popup.clear.query.title") + "</HTML>")) {
			return;
		}

		mApplication.getNotifications().clearNotifications();
		mApplication.clearClockEventsForAllDevices();
	}

	public void save() {

		File file = SwingUtils.selectSaveFile(
			mParent,
			"Save the event log",
			".log" );
		if ( file == null ) {
			return;
		}

		// A chosen name without the extension gets it appended in the same folder, so "events"
		// becomes "events.log", while "events.log" is kept as is.
		if ( !file.getName().endsWith( ".log" ) ) {
			file = new File( file.getParentFile(), file.getName() + ".log" );
		}

		try {
			NotificationsLog log = new NotificationsLog();
			// Localize
			INotifications notifications = mApplication.getNotifications();
			// Every notification held by the application, not only the visible rows, is localised
			// with the current bundle before writing, so the file holds text in the user's
			// language.
			for (int n = 0; n < notifications.numNotifications(); n++) {
				INotification notification = notifications.notificationAtIndex(n);
				notification.localizeNotification(mBundle);
			}
			log.writeNotificationsToFile( file, notifications);
		}
		catch ( QuavetorException ae ) {
			// A write failure is printed and reported to the user.
			ae.printStackTrace();
			mApplication.getDialogs().showError( this, "Save the event log", "The event log could not be saved: " + ae.getMessage() );
		} 
	}
	
	
	/** Key bindings for increasing / decreasing events logging levels. */
	private class ChangeLogLevel extends AbstractAction {
		private static final long serialVersionUID = 1L;
		/**
		 * When the application's increase or decrease call returns false, the table and dropdown
		 * stay as they are. On success, both take the level read back from the application. The
		 * dropdown change also reaches actionPerformed, which sees no difference and does nothing.
		 */
		public void actionPerformed(ActionEvent ae) {
			// Swing gives a key-bound action with no command of its own the typed character as its
			// command, so = and - match these constants.
			if (ae.getActionCommand().equals(ACTION_INCREASE_LOGGING)) {
				if (mApplication.increaseNotificationLogging()) {
					mNotificationsTable.setLogLevel(mApplication.getNotificationLogLevel());
                    mValuesModel.setSelectedItem(LogLevel.fromSeverityLevel(mApplication.getNotificationLogLevel()));
				}
			} else if (ae.getActionCommand().equals(ACTION_DECREASE_LOGGING)) {
				if (mApplication.decreaseNotificationLogging()) {
					mNotificationsTable.setLogLevel(mApplication.getNotificationLogLevel());
                    mValuesModel.setSelectedItem(LogLevel.fromSeverityLevel(mApplication.getNotificationLogLevel()));
				}
			}
		}
		
	};

  	/**
  	 * Example: with 10 rows visible, a new notification that passes the filter raises the view
  	 * count to 11, so the count is stored and, if the tab is hidden, observers get
  	 * FILTERED_NOTIFICATION_ADDED. A drop in rows, as after clearing, also counts as a change. The
  	 * count is kept even while the tab is selected, so later changes are measured from it.
  	 */
  	public void sorterChanged( RowSorterEvent e ) {
		// NB.Events of all types are received.

		if (e.getType() == RowSorterEvent.Type.SORTED) {
			// Only act if there is a different number of visible rows.
			if (mNumVisibleRows != mNotificationsTable.getRowSorter().getViewRowCount() ) {
				mNumVisibleRows = mNotificationsTable.getRowSorter().getViewRowCount();
				
				// Inform anyone interested if the event log is not currently selected, i.e.
				// the user needs to be alerted to the fact that there are new notifications
				if ( mIsSelectedTab == false ) {
					mUpdate.set(FILTERED_NOTIFICATION_ADDED);
					mUpdate.notifyObservers( mUpdate );
				}
			}
		}
	}

	/**
	 * Called with the tab pane's new selection. Only this view counts as selected, and only
	 * selecting it sends NOTIFICATIONS_VIEW_SELECTED.
	 */
	public void onTabbedPaneStateChanged( Component selected ) {
		mIsSelectedTab = ( selected == this );
		if ( mIsSelectedTab ) {
			mUpdate.set(NOTIFICATIONS_VIEW_SELECTED);
			mUpdate.notifyObservers( mUpdate );
		}
	}
	
	/**
	 * Observers receive the shared Update object both for a row-count change while hidden and for
	 * tab selection.
	 */
	public void addFilteredNotificationListener( IObserver a_Observer ) {
		mUpdate.addObserver(a_Observer);
	}
	
	/**
	 * The subject's class picks the case, while the clicked notification comes from arg, cast to
	 * the table's Update type. Only notifications of one type open online help.
	 */
	public void update(IObservable a_Subject, Object arg) {
		if (a_Subject instanceof NotificationsTable.Update) {
			NotificationsTable.Update a_Update = (NotificationsTable.Update)arg;
			INotification notification = a_Update.getClickedNotifcation();
			if (notification.getType() == 6) {
				mApplication.showOnlineHelp( Integer.valueOf(1026) );
			}
		}
	}

	public void updateDesign () {
		// The theme colour is rebuilt as a plain opaque Color, so look-and-feel updates do not
		// treat it as a default they may replace. This also runs from updateThemeDesign when the
		// theme changes.
		Color buttonColor = new Color(UIManager.getColor("TabbedPane.contentAreaColor").getRGB());
		mSaveButton.setBackground(buttonColor);
		mClearButton.setBackground(buttonColor);
		mDeleteButton.setBackground(buttonColor);

		this.setBorder(new MatteBorder(1, 0, 1, 0, UIManager.getColor("TabbedPane.tabSeparatorColor")));	
	}
	
	@Override
	public void localise( ResourceBundle a_Bundle ) {
		// The bundle is stored for later dialogs and for saving, then passed on to the table.
		mBundle = a_Bundle;
		mNotificationsTable.localise(a_Bundle);
		
		mSaveButton.setText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.save.title"));
		mSaveButton.setToolTipText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.save.tooltip"));
		mClearButton.setText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.clear.title"));
		mClearButton.setToolTipText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.clear.tooltip"));
		mDeleteButton.setText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.delete.title"));
		mDeleteButton.setToolTipText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.delete.tooltip"));
		mCloseButton.setText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.close.title"));
		mCloseButton.setToolTipText( ResourceBundleUtils.getString( mBundle, "controller.main.eventLogs.view.tab.action.button.close.tooltip"));

        // Names are set on the shared enum constants. The dropdown is then rebuilt and the
        // previous choice reselected, since clearing the model drops its selection.
        for (LogLevel level : LogLevel.values()) {
            String localizedName = ResourceBundleUtils.getString(mBundle, "controller.main.eventLogs.view.tab.action.dropdown.option." + level.getI18nKey() + ".title");
            level.setLocalizedName(localizedName);
        }

        LogLevel currentSelection = (LogLevel) mAvailableValues.getSelectedItem();
        rebuildFilterComboboxOptions();
        if (currentSelection != null) {
            mValuesModel.setSelectedItem(currentSelection);
        }

	}

    /**
     * Lists the three choices in severity order 2, 3, 4; callers restore any selection they need
     * afterwards.
     */
    private void rebuildFilterComboboxOptions() {
        mValuesModel.removeAllElements();
        mValuesModel.addElement(LogLevel.ONLY_ERRORS);
        mValuesModel.addElement(LogLevel.WARNING_ERRORS);
        mValuesModel.addElement(LogLevel.ALL_EVENTS);
    }

	@Override
	public void updateThemeDesign() {
		updateDesign();		
	}


}
