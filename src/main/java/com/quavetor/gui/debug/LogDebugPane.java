package com.quavetor.gui.debug;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Base pane for a debug log: a read-only table with the newest entry first, above a details area.
 * Row i of the table always matches mFilteredEntries.get(i), which holds only while no row sorter
 * is set on mTable.
 */
public abstract class LogDebugPane extends JPanel {

	/**
	 * Base class to represent an entry in the log
	 */
	public static class LogEntry {
		/**
		 * Must not be null: it is formatted for every row and compared with before() during
		 * cleanup.
		 */
		public final Date timestamp;
		/**
		 * Must not be null. It is shown after the timestamp column, so the column names passed to
		 * the pane count the timestamp first.
		 */
		public final Object[] tableRowData; // Data for table display
		public final String details; // Full details for text area (maybe multi-line)

		/**
		 * Constructor
		 * @param timestamp when the message was received
		 * @param tableRowData data for the table row (excluding timestamp)
		 * @param details full details for display in the text area
		 */
		public LogEntry(Date timestamp, Object[] tableRowData, String details) {
			this.timestamp = timestamp;
			// The array is kept by reference, so later changes to it show up in exports and
			// rebuilt rows.
			this.tableRowData = tableRowData;
			this.details = details;
		}

		/**
		 * Get table row data (without timestamp column - that gets prepended automatically)
		 * @return the table row data
		 */
		public Object[] getTableRowData() {
			return tableRowData;
		}

		/**
		 * Get the full details string for the detail text area
		 * @return the details string
		 */
		public String getDetails() {
			return details;
		}
	}

	private static final long serialVersionUID = 1L;

	protected final DefaultTableModel mTableModel;
	protected final JTable mTable;
	protected final JTextArea mDetailsArea;

	protected static String safeToString(Object obj) {
		// Null becomes an empty string, for subclasses building row data or CSV text.
		return obj != null ? obj.toString() : "";
	}

	/**
	 * Both lists are newest first because entries are added at index 0. mLogEntries only shrinks
	 * through clearing or auto-clear.
	 */
	protected final List<LogEntry> mLogEntries = new ArrayList<>();
	protected final List<LogEntry> mFilteredEntries = new ArrayList<>();
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared, so formatting must stay on
	 * the Swing event thread.
	 */
	protected static final java.text.SimpleDateFormat TIMESTAMP_FORMATTER = new java.text.SimpleDateFormat("HH:mm:ss.SSS");
	protected final javax.swing.JCheckBox mAutoClearCheckBox;
	protected final javax.swing.Timer mCleanupTimer;
	protected final javax.swing.JButton mStartStopButton;
	/**
	 * This flag drives only the button text and the cleanup timer; addLogEntry does not check it.
	 */
	protected boolean mLoggingEnabled = false;

	/**
	 * Create the debug pane. If specific initialisation, such as adding value choosers to the tool bar, is
	 * required, override init()
	 * @param columnNames the names of the columns in the log table
	 * @param detailsLabel the label for the details area
	 */
	protected LogDebugPane(String[] columnNames, String detailsLabel) {
		setLayout(new BorderLayout());

		// Create the table model with provided column names
		mTableModel = new DefaultTableModel(columnNames, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false; // Make table read-only
			}
		};

		// Create the log table
		mTable = new JTable(mTableModel);
		JScrollPane tableScroll = new JScrollPane(mTable);

		// Details text area
		mDetailsArea = new JTextArea(5, 40);
		mDetailsArea.setEditable(false);
		mDetailsArea.setLineWrap(true);
		mDetailsArea.setWrapStyleWord(true);

		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.add(new JLabel(detailsLabel), BorderLayout.NORTH);
		detailsPanel.add(new JScrollPane(mDetailsArea), BorderLayout.CENTER);

		// Split pane
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, detailsPanel);
		// The table gets 70% of any extra height when the pane is resized.
		splitPane.setResizeWeight(0.7);
		add(splitPane, BorderLayout.CENTER);

		// Start/Stop button for logging control
		mStartStopButton = new javax.swing.JButton("Start");
		// The button and checkbox must exist before init() and createMainToolBar(), which put them
		// on the toolbar.
		mStartStopButton.addActionListener(e -> toggleLogging());

		// Auto-clear checkbox
		mAutoClearCheckBox = new javax.swing.JCheckBox("Auto-clear old entries (10 min)", true);
		mAutoClearCheckBox.setToolTipText("Automatically remove log entries older than 10 minutes");

		// subclass-specific initialisation
		init();

		// Toolbar panel containing both main toolbar and filter toolbar
		JToolBar mainToolBar = createMainToolBar();
		// init() and both toolbar factories run inside this constructor, before subclass field
		// initialisers. Overrides must not rely on subclass fields. A null filter toolbar is
		// simply left out.
		JToolBar filterToolBar = createFilterToolBar();

		JPanel toolBarPanel = new JPanel(new BorderLayout());
		toolBarPanel.add(mainToolBar, BorderLayout.NORTH);
		if (filterToolBar != null) {
			toolBarPanel.add(filterToolBar, BorderLayout.SOUTH);
		}

		add(toolBarPanel, BorderLayout.NORTH);

		// Update details area when selection changes
		mTable.getSelectionModel().addListSelectionListener(e -> updateDetailsArea());

		// Timer for cleaning up old entries (check every 30 seconds)
		mCleanupTimer = new javax.swing.Timer(30_000, e -> cleanupOldEntries());
	}

	/* override this to initialise choosers etc */
	protected void init() {
	}

	/**
	 * Create the main toolbar with Clear Log and Export buttons
	 * Override addSpecificToolBarButtons() to add custom buttons
	 * @return the main toolbar
	 */
	protected JToolBar createMainToolBar() {
		JToolBar toolBar = new JToolBar();

		// Call hook for subclass-specific buttons
		addSpecificToolBarButtons(toolBar);

		// Common Clear Log button
		JButton clearLogBtn = new JButton("Clear Log");
		clearLogBtn.addActionListener(e -> clearLogEntries());

		// Common Export button
		JButton exportBtn = new JButton("Export CSV");
		exportBtn.addActionListener(e -> exportToCSV());

		toolBar.add(clearLogBtn);
		toolBar.add(exportBtn);
		toolBar.add(mStartStopButton);
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(mAutoClearCheckBox);

		return toolBar;
	}

	/**
	 * Add specific toolbar buttons
	 * This is called before the common buttons are added
	 * @param toolBar the toolbar to add buttons to
	 */
	protected void addSpecificToolBarButtons(JToolBar toolBar) {
		// Default implementation does nothing - subclasses can override
	}

	/**
	 * Create filter toolbar (Row 2) - subclasses should implement their own filters here
	 * @return the filter toolbar
	 */
	protected abstract JToolBar createFilterToolBar();

	/**
	 * Add a message to the log and update the table/filters
	 */
	protected final void addLogEntry(LogEntry entry) {
		// Preserve selection before adding new entry
		int[] selectedRows = mTable.getSelectedRows();

		// Add to full log
		mLogEntries.add(0, entry);

		// Check if it passes filters
		if (passesFilters(entry)) {
			// An entry that fails the filters stays only in mLogEntries, so a later applyFilters()
			// can show it.
			mFilteredEntries.add(0, entry);

			// Format timestamp and add to table
			String formattedTimestamp = TIMESTAMP_FORMATTER.format(entry.timestamp);
			Object[] rowData = entry.getTableRowData();

			// Insert timestamp at the beginning
			Object[] fullRowData = new Object[rowData.length + 1];
			fullRowData[0] = formattedTimestamp;
			System.arraycopy(rowData, 0, fullRowData, 1, rowData.length);

			mTableModel.insertRow(0, fullRowData);

			// Restore selection after adding row (offset by 1 because new row is at position 0)
			if (selectedRows.length > 0) {
				mTable.clearSelection();
				for (int row : selectedRows) {
					int adjustedRow = row + 1; // Offset by 1 because new row inserted at top
					if (adjustedRow < mFilteredEntries.size()) {
						mTable.addRowSelectionInterval(adjustedRow, adjustedRow);
					}
				}
				// The details area follows the lowest selected row.
				updateDetailsArea();
			}
		}
	}

	/**
	 * Update the details text area based on selected table row
	 */
	protected final void updateDetailsArea() {
		// Returns -1 when nothing is selected. The bounds check keeps a stale index from reaching
		// the list.
		int selectedRow = mTable.getSelectedRow();
		if (selectedRow >= 0 && selectedRow < mFilteredEntries.size()) {
			LogEntry entry = mFilteredEntries.get(selectedRow);
			String details = entry.getDetails();
			mDetailsArea.setText(details != null ? details : "");
		} else {
			mDetailsArea.setText("");
		}
	}

	/**
	 * Clear all log entries (both from memory and table)
	 */
	protected final void clearLogEntries() {
		mLogEntries.clear();
		mFilteredEntries.clear();
		// The list and the table are cleared together to keep their indexes aligned.
		mTableModel.setRowCount(0);
		mDetailsArea.setText("");
	}

	/**
	 * Export log to CSV file
	 */
	protected final void exportToCSV() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Export Log to CSV");
		fileChooser.setFileFilter(new FileNameExtensionFilter("CSV Files (*.csv)", "csv"));

		// Set default filename with timestamp
		String defaultFileName = getDefaultCsvFileName() + "_" +
				new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".csv";
		// The default name is the subclass prefix, an underscore, the current time as
		// yyyyMMdd_HHmmss, and ".csv".
		fileChooser.setSelectedFile(new File(defaultFileName));

		int userSelection = fileChooser.showSaveDialog(this);

		if (userSelection == JFileChooser.APPROVE_OPTION) {
			File fileToSave = fileChooser.getSelectedFile();

			// Ensure .csv extension
			if (!fileToSave.getName().toLowerCase().endsWith(".csv")) {
				// For example, "log" becomes "log.csv". The check ignores case, so "LOG.CSV" is
				// kept as it is.
				fileToSave = new File(fileToSave.getAbsolutePath() + ".csv");
			}

			// Only the filtered entries are written, newest first. FileWriter uses the platform
			// default charset and overwrites an existing file.
			try (FileWriter writer = new FileWriter(fileToSave)) {
				// Write header
				writer.write(getCsvHeader() + "\n");

				// Write data rows
				for (LogEntry entry : mFilteredEntries) {
					// Write timestamp
					String formattedTimestamp = TIMESTAMP_FORMATTER.format(entry.timestamp);
					// Only the timestamp is escaped here. getCsvRowData must return fields that
					// are already escaped and joined by commas, with no trailing newline.
					writer.write(escapeCsvField(formattedTimestamp) + ",");

					// Write row data
					String rowData = getCsvRowData(entry);
					writer.write(rowData + "\n");
				}

				JOptionPane.showMessageDialog(this,
						"Log exported successfully to:\n" + fileToSave.getAbsolutePath(),
						"Export Complete",
						JOptionPane.INFORMATION_MESSAGE);

			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						"Error exporting log:\n" + e.getMessage(),
						"Export Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Get default CSV filename prefix (subclasses should override)
	 * @return default filename prefix
	 */
	protected abstract String getDefaultCsvFileName();

	/**
	 * Get CSV header row (subclasses should override)
	 * @return CSV header string
	 */
	protected abstract String getCsvHeader();

	/**
	 * Get CSV data for a specific LogEntry (subclasses must implement)
	 * @param entry the log entry to export
	 * @return CSV formatted string
	 */
	protected abstract String getCsvRowData(LogEntry entry);

	/**
	 * Escape CSV field
	 */
	protected final String escapeCsvField(String field) {
		if (field == null) {
			return "";
		}
		// If field contains comma, quote, or newline, wrap in quotes and escape quotes
		if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
			// For example, say "hi", ok becomes "say ""hi"", ok" with outer quotes.
			return "\"" + field.replace("\"", "\"\"") + "\"";
		}
		return field;
	}

	/**
	 * Remove log entries older than 10 minutes
	 */
	protected final void cleanupOldEntries() {
		// When the box is unchecked the timer keeps firing but removes nothing.
		if (!mAutoClearCheckBox.isSelected()) {
			return; // Auto-clear disabled
		}

		// The cutoff is 10 * 60 * 1000 = 600,000 ms before now. After removal the whole table is
		// rebuilt, even when nothing was removed.
		Date cutoffTime = new Date(System.currentTimeMillis() - (10 * 60 * 1000)); // 10 minutes ago

		// Remove from full log
		mLogEntries.removeIf(entry -> entry.timestamp.before(cutoffTime));

		// Apply filters which will rebuild the filtered list and table
		applyFilters();
	}

	/**
	 * Toggle logging on/off
	 */
	protected final void toggleLogging() {
		mLoggingEnabled = !mLoggingEnabled;
		mStartStopButton.setText(mLoggingEnabled ? "Stop" : "Start");
		mStartStopButton.setToolTipText(mLoggingEnabled ? "Stop logging messages" : "Start logging messages");

		if (mLoggingEnabled) {
			// The Swing timer fires on the event thread, first 30 s after start, so auto-clear
			// runs only while logging is on.
			mCleanupTimer.start();
		} else {
			mCleanupTimer.stop();
		}
	}

	/**
	 * Check if an entry passes all filters - subclasses must implement
	 * @param entry the log entry to check
	 * @return true if the entry passes filters
	 */
	protected abstract boolean passesFilters(LogEntry entry);

	/**
	 * Apply all filters and rebuild the table
	 */
	protected final void applyFilters() {
		// Save current selection (as LogEntry references for robustness)
		Set<LogEntry> selectedEntries = new HashSet<>();
		// Selection is saved as entries rather than indexes because rows move when entries are
		// removed or filters change. LogEntry has no equals, so entries are matched by identity.
		int[] selectedRows = mTable.getSelectedRows();
		for (int row : selectedRows) {
			if (row >= 0 && row < mFilteredEntries.size()) {
				selectedEntries.add(mFilteredEntries.get(row));
			}
		}

		// Clear and rebuild
		mTableModel.setRowCount(0);
		mFilteredEntries.clear();
		mDetailsArea.setText("");

		// Track which rows to select after filtering
		List<Integer> rowsToSelect = new ArrayList<>();
		// Counts only passing entries, so it equals the table row index.
		int currentRow = 0;

		for (LogEntry entry : mLogEntries) {
			if (passesFilters(entry)) {
				mFilteredEntries.add(entry);

				// Add to table
				String formattedTimestamp = TIMESTAMP_FORMATTER.format(entry.timestamp);
				Object[] rowData = entry.getTableRowData();

				Object[] fullRowData = new Object[rowData.length + 1];
				fullRowData[0] = formattedTimestamp;
				System.arraycopy(rowData, 0, fullRowData, 1, rowData.length);

				// addRow appends, and mLogEntries is newest first, so the table stays newest
				// first.
				mTableModel.addRow(fullRowData);

				// Check if this entry should be selected
				if (selectedEntries.contains(entry)) {
					rowsToSelect.add(currentRow);
				}

				currentRow++;
			}
		}

		// Restore selection if we have rows to select
		if (!rowsToSelect.isEmpty()) {
			// If no saved entry survives, the selection went with the cleared rows and the details
			// area stays empty.
			mTable.clearSelection();
			for (Integer rowIndex : rowsToSelect) {
				mTable.addRowSelectionInterval(rowIndex, rowIndex);
			}
			updateDetailsArea();
		}
	}

	/**
	 * Enable or disable logging programmatically
	 * @param enabled true to enable logging, false to disable
	 */
	public final void setLoggingEnabled(boolean enabled) {
		// Returning early here keeps the timer from being restarted or stopped twice.
		if (mLoggingEnabled == enabled) {
			return; // Already in desired state
		}

		toggleLogging();
	}

	/**
	 * Check if logging is currently enabled
	 * @return true if logging is enabled
	 */
	public final boolean isLoggingEnabled() {
		return mLoggingEnabled;
	}
}
