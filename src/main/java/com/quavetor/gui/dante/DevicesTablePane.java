package com.quavetor.gui.dante;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.dante.DevicesTableModel.DeviceRow;
import com.quavetor.gui.dante.DevicesTableModel.Row;
import com.quavetor.gui.dante.DevicesTableModel.SubnetRow;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.table.TableCopyPaste;
import com.quavetor.gui.table.TableEx;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.TableHoverTracker;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.net.Subnet;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The Class DevicesTablePane.
 */
public abstract class DevicesTablePane extends JPanel implements MouseListener, ILocalisable, ThemeDesignUpdater
{
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The device table model. */
	protected DevicesTableModel mModel;

	/** The table row sorter. */
	protected DeviceTableRowSorter mTableRowSorter;

	/**
	 * The Class DeviceTableRowSorter.
	 */
	private final class DeviceTableRowSorter extends TableRowSorter
	{
		/**
		 * Instantiates a new device table row sorter.
		 *
		 * @param model the model
		 */
		private DeviceTableRowSorter(TableModel model)
		{
			// Subnet grouping is added in getComparator, so rows are compared through the column
			// comparators set in initialise.
			super(model);
		}

		@Override
		public Comparator getComparator(int column)
		{
			// When subnet rows are shown, rows are grouped by subnet first and the column
			// comparator only orders rows within a group.
			Comparator c = super.getComparator(column);

			if (mModel.isShowSubnetRows())
			{
				List<? extends SortKey> sortKeys = getSortKeys();
				// Key 0 is the only key because initialise caps the sorter at one key. Descending
				// order reverses the whole comparison, so the subnet comparator is inverted
				// beforehand. That keeps subnet groups ascending and each subnet row above its
				// devices.
				if (sortKeys.get(0).getSortOrder() == SortOrder.DESCENDING)
					c = new CompositeComparator<>(Arrays.asList(new InverseComparator<>(mSubnetComparator),
							c));
				else
					c = new CompositeComparator<>(Arrays.asList(mSubnetComparator, c));
			}

			return c;
		}
	}

	/**
	 * The Class SelectAction.
	 */
	private class SelectAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new select action.
		 */
		public SelectAction()
		{
			// Each action registers itself so that localise sets its text when the bundle changes.
			mLocalisedElements.add(new ActionLocalisation("popmenu.select", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// Select the clicked cell only.
			Point clickedCellLocation = (Point) mTable.getClientProperty("popupTriggerLocation");
			// The stored point holds the row in x and the column in y, the order changeSelection
			// takes them in.
			mTable.changeSelection(clickedCellLocation.x, clickedCellLocation.y, false, false);
		}
	}

	/**
	 * The Class SelectRowsAction.
	 */
	private class SelectRowsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new select rows action.
		 */
		public SelectRowsAction()
		{
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectRows", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// Select the row(s) of the clicked cell.
			mTable.setColumnSelectionInterval(0, mTable.getColumnCount() - 1);
		}
	}

	/**
	 * The Class SelectColumnsAction.
	 */
	private class SelectColumnsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new select columns action.
		 */
		public SelectColumnsAction()
		{
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectColumns", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// Select the columns(s) of the clicked cell.
			mTable.setRowSelectionInterval(0, mTable.getRowCount() - 1);
		}
	}

	/**
	 * The Class SelectAllAction.
	 */
	private class SelectAllAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new select all action.
		 */
		public SelectAllAction()
		{
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectAll", this));
			// The accelerator only labels the menu item. The key itself works through the table
			// bindings made in setupKeyboardShortcuts.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			mTable.selectAll();
		}
	}

	/**
	 * The Class CopyAction.
	 */
	private class CopyAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new copy action.
		 */
		public CopyAction()
		{
			mLocalisedElements.add(new ActionLocalisation("popmenu.copy", this));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// These are view indices. mCellToString reads through mTable.getValueAt, which also
			// takes view indices, so sorted order is copied as shown.
			int[] rows = mTable.getSelectedRows();
			int[] cols = mTable.getSelectedColumns();
			TableCopyPaste.copyTableContents(mTable, rows, cols, mCellToString);
			mTable.clearSelection();
		}
	}

	/**
	 * The Class CopyAllAction.
	 */
	private class CopyAllAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Instantiates a new CopyAll action.
		 */
		public CopyAllAction()
		{
			mLocalisedElements.add(new ActionLocalisation("popmenu.copyAll", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev)
		{
			// Every view row and column is copied, whatever the current selection.
			int[] rows = IntStream.range(0, mTable.getRowCount()).toArray();
			int[] cols = IntStream.range(0, mTable.getColumnCount()).toArray();
			TableCopyPaste.copyTableContents(mTable, rows, cols, mCellToString);
			mTable.clearSelection();
		}
	}

	/** The dante domain handler. */
	protected IDanteDomainHandler mDomainHandler;

	/** The device cell renderer. */
	protected TableCellRenderer mCellRenderer;

	/** The device table. */
	protected TableEx mTable;

	/**
	 * True from a Ctrl, Shift, Meta or non-left press until the next release.
	 */
	protected boolean mSuppressEdits = false;

	/** The resource bundle. */
	protected static ResourceBundle mBundle;

	/** The table header insets. */
	Insets mHeaderInsets;

	/** The localised elements. */
	private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<>();

	/** The select action. */
	private Action mSelectAction;

	/** The select rows action. */
	private Action mSelectRowsAction;

	/** The select columns action. */
	private Action mSelectColumnsAction;

	/** The select all action. */
	private Action mSelectAllAction;

	/** The copy action. */
	private Action mCopyAction;

	/** The copy all action. */
	private Action mCopyAllAction;

	/**
	 * The mCellToString serialiser.
	 */
	private TableCopyPaste.ICellSerializer mCellToString = (table, row, col) ->
	{
		// Reads the value from mTable rather than the table argument and casts it to Row.
		return cellToString((Row) mTable.getValueAt(row, col), col);
	};

	/** The table scroll pane. */
	protected JScrollPane mPane;

	/**
	 * Rows without a subnet sort ahead of the rest. Within one subnet, the SubnetRow comes before
	 * its DeviceRows. Device rows of one subnet compare equal so the column comparator decides
	 * their order.
	 */
	protected Comparator<Row> mSubnetComparator = new Comparator<DevicesTableModel.Row>()
	{
		@Override
		public int compare(Row o1, Row o2)
		{
			/*
			 * Sort by subnet first, with rows without a subnet ahead of the rest;
			 * within the same subnet, subnet rows come before device rows.
			 */

			int cmp = 0;
			Subnet s1 = o1.getSubnet();
			Subnet s2 = o2.getSubnet();

			if (s1 != null)
			{
				if (s2 == null)
					return 1;

				cmp = s1.compareTo(s2);
			}
			else if (s2 != null)
				return -1;

			if (cmp != 0)
				return cmp;

			if (o1 instanceof DeviceRow)
			{
				if (o2 instanceof DeviceRow)
					return 0;

				assert (o2 instanceof SubnetRow);
				return 1;
			}
			else // o1 instanceof SubnetRow
			{
				if (o2 instanceof DeviceRow)
					return -1;

				assert (o2 instanceof SubnetRow);
				return 0;
			}
		}
	};

	/**
	 * Get comparator for specified column.
	 * 
	 * @param col Column of interest
	 * @return A Comparator to handle specified column
	 */
	protected abstract Comparator getColumnComparator(int col);

	protected abstract TableCellRenderer getCellRenderer();

	/**
	 * Handle double-click on the specified cell.
	 * 
	 * @param row The row containing the relevant cell
	 * @param col The column of the relevant cell
	 */
	protected abstract void cellClicked(Row row, int col);

	/**
	 * Convert the cell specified by the given row and column to a string.
	 * 
	 * This function supports the clipboard operations.
	 * 
	 * @param row The row of interest
	 * @param col The column of interest
	 * @return The contents of the specified cell
	 */
	protected abstract String cellToString(Row row, int col);

	/**
	 * Holds the table inside the scroll pane. Its parent is not a viewport, so JTable does not
	 * install its own header, and updateUI places it.
	 */
	private JPanel mTablePanel;

	/**
	 * Instantiates a new devices table pane.
	 * 
	 * @param handler The dante domain handler
	 */
	public DevicesTablePane(IDanteDomainHandler handler)
	{
		// JPanel's constructor has already called updateUI before this point, while mPane and
		// mTablePanel were still null, which is why updateUI checks them.
		ThemeObserver.attach(this);

		mDomainHandler = handler;
		mDomainHandler.addObserver(new IObserver()
		{
			@Override
			public void update(IObservable o, Object arg)
			{
				// The observer argument must be an Integer of change flags.
				Integer changeFlags = (Integer) arg;

				boolean showSubnetRows = mDomainHandler.getActiveUuid().isManagedDomain();
				if (showSubnetRows != mModel.isShowSubnetRows())
				{
					// Turning subnet rows on or off changes what getComparator returns, so the
					// rows are sorted again.
					mModel.setShowSubnetRows(showSubnetRows);
					mTableRowSorter.sort();
				}

				// Only bit value 8 of the flags triggers a full table refresh here.
				if ((changeFlags & 8) != 0)
				{
					mModel.fireTableDataChanged();
				}
			}
		});
	}

	public void initialise()
	{
		// Subclasses must set mModel before calling this. Without it, nothing is built.
		if (mModel == null)
			return;

		mTableRowSorter = new DeviceTableRowSorter(mModel);
		// getComparator reads only sort key 0, so the sorter keeps a single key.
		mTableRowSorter.setMaxSortKeys(1);
		for (int i = 0; i < mModel.getColumnCount(); i++)
		{
			Comparator c = getColumnComparator(i);
			mTableRowSorter.setComparator(i, c);
		}
		// This should ensure the subnet rows end up positioned correctly in the table.
		mTableRowSorter.sort();
		mTableRowSorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));

		mTable = new TableEx()
		{
			private static final long serialVersionUID = 1L;

			/*
			 * Stretch to the viewport width only while there is spare room.
			 */
			@Override
			public boolean getScrollableTracksViewportWidth()
			{
				return hasExcessWidth();
			}

			@Override
			public void createDefaultColumnsFromModel()
			{
				// New columns start without a header renderer, so each one gets a wrapper around
				// the default renderer.
				super.createDefaultColumnsFromModel();

				// Create and install a new table header renderer.
				for (int column = 0; column < columnModel.getColumnCount(); column++)
				{
					TableColumn tableColumn = columnModel.getColumn(column);
					TableCellRenderer renderer = tableColumn.getHeaderRenderer();

					if (renderer == null)
					{
						renderer = getTableHeader().getDefaultRenderer();
					}

					final TableCellRenderer finalRenderer = renderer;
					final TableCellRenderer headerRenderer = new TableCellRenderer()
					{
						@Override
						public Component getTableCellRendererComponent(JTable table,
								Object value, boolean isSelected,
								boolean hasFocus, int row, int column)
						{
							Component c = finalRenderer.getTableCellRendererComponent(
									table, value, isSelected, hasFocus, row, column);

							if (c instanceof JLabel)
							{
								JLabel label = (JLabel) c;

								// Align header text to the top left.
								label.setHorizontalAlignment(SwingConstants.LEFT);
								label.setVerticalAlignment(SwingConstants.TOP);

								// mHeaderInsets is read at paint time, so a theme change in
								// updateUI takes effect without rebuilding the columns.
								if (mHeaderInsets != null)
								{
									Border currentBorder = label.getBorder();
									Border emptyBorder = BorderFactory.createEmptyBorder(
											mHeaderInsets.top, mHeaderInsets.left,
											mHeaderInsets.bottom, mHeaderInsets.right);

									label.setBorder(BorderFactory.createCompoundBorder(currentBorder,
											emptyBorder));
								}
							}

							return c;
						}
					};

					tableColumn.setHeaderRenderer(headerRenderer);

					// The minimum width comes from the unwrapped renderer, so header inset padding
					// is not part of it.
					Component component = renderer.getTableCellRendererComponent(
							this, tableColumn.getHeaderValue(), false, false, -1, column);

					// Set the min column width
					tableColumn.setMinWidth(component.getPreferredSize().width);
				}
			}

			@Override
			protected void processMouseEvent(MouseEvent e)
			{
				int id = e.getID();
				switch (id)
				{
				// The flag is set before super handles the press, so editors started by this press
				// already see it.
				case MouseEvent.MOUSE_PRESSED:
					// Ctrl/Shift/Meta click or any non-left click.
					if (e.isControlDown() || e.isShiftDown()
							|| e.isMetaDown() || !SwingUtilities.isLeftMouseButton(e))
					{
						mSuppressEdits = true;
					}
					break;

				case MouseEvent.MOUSE_RELEASED:
					mSuppressEdits = false;
					break;
				}

				super.processMouseEvent(e);
			}

			@Override
			public void updateUI()
			{
				super.updateUI();

				// Update row height from ui default.
				int defaultRowHeight = UIManager.getInt("Table.rowHeight");
				int rowHeight = UIManager.getInt("DevicesTable.rowHeight");
				// UIManager.getInt returns 0 for a missing key, so 0 means the theme gives no
				// table-specific height.
				if (rowHeight != 0)
				{
					setRowHeight(rowHeight);
				}
				else
				{
					setRowHeight(defaultRowHeight);
				}

				// Update table font from ui default.
				Font defaultFont = UIManager.getFont("defaultFont");
				Font font = UIManager.getFont("DevicesTable.font");
				if (font != null)
					setFont(font);
				else
					setFont(defaultFont);
			}

			/**
			 * Returns <code>true</code> if the table's minimum width is
			 * less than its parent's width, otherwise returns <code>false</code>.
			 * 
			 * @return true if the table's minimum width is less than the
			 *         parent's width, otherwise false
			 */
			protected boolean hasExcessWidth()
			{
				// The parent is mTablePanel, so this is only valid once the table has been added
				// to it.
				return this.getMinimumSize().width < this.getParent().getWidth();
			}
		};

		mTable.setModel(mModel);

		mTable.setIntercellSpacing(new Dimension(1, 1));
		mTable.setShowHorizontalLines(true);
		mTable.setShowVerticalLines(true);
		mTable.getTableHeader().setReorderingAllowed(false);
		mTable.addMouseListener(this);

		mTable.setRowSorter(mTableRowSorter);

		mTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		TableHoverTracker.register(mTable, TableHoverTracker.HoverType.ROW);

		initialiseActions();
		createPopupMenu();
		setupKeyboardShortcuts();

		mCellRenderer = getCellRenderer();
		// Cell values are Row objects, so one renderer serves every column.
		mTable.setDefaultRenderer(Row.class, mCellRenderer);
		// Use the renderer as the editor too when it is able to edit.
		if (mCellRenderer instanceof AbstractCellEditor)
			mTable.setDefaultEditor(Row.class, (TableCellEditor) mCellRenderer);

		mTablePanel = new JPanel(new BorderLayout());
		mTablePanel.add(mTable, BorderLayout.CENTER);
		mTablePanel.setOpaque(true);
		mTablePanel.setBackground(mTable.getBackground());

		setLayout(new BorderLayout());

		mPane = new JScrollPane(mTablePanel);
		mPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		mPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mPane.getViewport().setOpaque(true);
		mPane.setBorder(null);

		add(mPane, BorderLayout.CENTER);
		setBackground(mTable.getBackground());

		// This runs again now that mPane and mTablePanel exist, to build the header panel and
		// insets skipped during construction.
		updateUI();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#updateUI()
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();

		// Update component insets.
		Object value = UIManager.get("DevicesTable.Insets");
		Insets insets = null;
		if (value instanceof Insets)
			insets = (Insets) value;
		// Used when the key is missing or not an Insets value.
		if (insets == null)
			insets = new Insets(32, 32, 0, 0);

		if (mPane != null)
		{
			JPanel headerPanel = new JPanel(new BorderLayout());
			headerPanel.add(mTable.getTableHeader(), BorderLayout.CENTER);
			// The header and the table panel share the same left inset so header columns line up
			// with the cells.
			headerPanel.setBorder(new EmptyBorder(insets.top, insets.left, 0, -1));

			mPane.setBorder(new MatteBorder(1, 0, 1, 0, UIManager.getColor("TabbedPane.tabSeparatorColor")));
			mPane.setColumnHeaderView(headerPanel);

			final JScrollBar verticalScrollBar = mPane.getVerticalScrollBar();
			verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
		}

		if (mTablePanel != null)
		{
			mTablePanel.setBorder(new EmptyBorder(0, insets.left, 0, -1));
		}

		// Update table header insets.
		value = UIManager.get("DevicesTable.headerInsets");
		Insets headerInsets = null;
		if (value instanceof Insets)
			headerInsets = (Insets) value;
		// Used when the key is missing or not an Insets value.
		if (headerInsets == null)
			headerInsets = new Insets(9, -5, 31, 0);

		mHeaderInsets = headerInsets;
	}

	/**
	 * Recreate the device cell grid using the given devices.
	 *
	 * @param devices the devices
	 */
	public void setDevices(IDevices devices)
	{
		mModel.setDevices(devices);
	}

	/**
	 * Update a single device's row.
	 *
	 * @param device the device
	 */
	protected void fireDeviceChanged(IDevice device)
	{
		mModel.fireDeviceChanged(device);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() != 2)
			return;

		int col = mTable.columnAtPoint(e.getPoint());
		int row = mTable.rowAtPoint(e.getPoint());

		if (col < 0 || row < 0)
			return;

		Row _row = (Row) mTable.getValueAt(row, col);

		if (_row == null)
			return;

		cellClicked(_row, col);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{

	}

	@Override
	public void mouseExited(MouseEvent e)
	{

	}

	@Override
	public void mousePressed(MouseEvent e)
	{

	}

	@Override
	public void mouseReleased(MouseEvent e)
	{

	}

	/**
	 * Initialise actions.
	 */
	private void initialiseActions()
	{
		mSelectAction = new SelectAction();
		mSelectRowsAction = new SelectRowsAction();
		mSelectColumnsAction = new SelectColumnsAction();
		mSelectAllAction = new SelectAllAction();
		mCopyAction = new CopyAction();
		mCopyAllAction = new CopyAllAction();
	}

	/**
	 * Creates the popup menu.
	 */
	private void createPopupMenu()
	{
		JPopupMenu popUpMenu = new JPopupMenu();
		popUpMenu.add(new JMenuItem(mSelectAction));
		popUpMenu.add(new JMenuItem(mSelectRowsAction));
		popUpMenu.add(new JMenuItem(mSelectColumnsAction));
		popUpMenu.add(new JMenuItem(mSelectAllAction));
		popUpMenu.addSeparator();
		popUpMenu.add(new JMenuItem(mCopyAction));
		popUpMenu.add(new JMenuItem(mCopyAllAction));
		TableEx.installPopupMenu(mTable, popUpMenu);
	}

	/**
	 * Setup keyboard shortcuts.
	 */
	private void setupKeyboardShortcuts()
	{
		mTable.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_A,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()),
				SelectAllAction.class);
		mTable.getActionMap().put(SelectAllAction.class, mSelectAllAction);

		mTable.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_C,
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()),
				CopyAction.class);
		mTable.getActionMap().put(CopyAction.class, mCopyAction);
	}

	/**
	 * Utility method to remove any HTML from the given 'html' string.
	 * 
	 * @param html
	 *            the string to cleanse
	 * @return the string minus any HTML
	 */
	public static String removeHtmlTags(String html)
	{
		// Null and empty input are returned unchanged.
		if ((html == null) || html.isEmpty())
			return html;

		// Tags are stripped before entities are decoded, so "&lt;b&gt;" ends up as the text "<b>"
		// and stays.
		String noHtml = html.replaceAll("<[^>]*>", "");
		// &nbsp; is replaced before &amp;, so "&amp;nbsp;" becomes the literal "&nbsp;". Example:
		// "<b>A&nbsp;&amp;  B</b> " gives "A & B".
		noHtml = noHtml.replaceAll("&nbsp;", " ")
				.replaceAll("&amp;", "&")
				.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">")
				.replaceAll("&quot;", "\"");

		return noHtml.trim().replaceAll("\\s+", " ");
	}

	protected String[] localizeHeaders(String[][] columnHeaders, String localeProperyKeyPrefix)
	{
		TableColumnModel model = mTable.getTableHeader().getColumnModel();

		String[][] localizedColumnNamesBase = new String[columnHeaders.length][];

		for (int i = 0; i < columnHeaders.length; i++)
		{
			// Example: {"Device", "Name"} with prefix "x" joins to "device name", strips to
			// "devicename" and looks up "x.devicename.title".
			String localePropertyName = Arrays.asList(columnHeaders[i]).stream().map(String::toLowerCase).collect(Collectors.joining(" "));
			localePropertyName = localePropertyName.replaceAll("[^a-z0-9]", "");
			String localePropertyKey = localeProperyKeyPrefix + "." + localePropertyName + ".title";
			String localePropertyValue = ResourceBundleUtils.getString(mBundle, localePropertyKey);
			// A "|" in the localised value splits it into header parts.
			localizedColumnNamesBase[i] = localePropertyValue.split("\\|");
		}

		String[] columnHeadersNames = TableUtils.createColumnNames(localizedColumnNamesBase);

		// Update header renderers.
		for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++)
		{
			// Update header renderer.
			TableColumn tableColumn = model.getColumn(columnIndex);
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();

			if (renderer == null)
			{
				renderer = mTable.getTableHeader().getDefaultRenderer();
			}

			mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderValue(columnHeadersNames[columnIndex]);
			// This replaces the minimum width set from the header text when the columns were
			// created.
			mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setMinWidth(87);
			mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderRenderer(renderer);
		}

		mTable.getTableHeader().setColumnModel(model);

		return columnHeadersNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quavetor.gui.i18n.ILocalisable#localise(java.util.ResourceBundle)
	 */
	@Override
	public void localise(ResourceBundle bundle)
	{
		// The bundle is static, so it is shared by every pane, and localizeHeaders reads it.
		mBundle = bundle;

		// Update localisation Elements.
		for (ILocalisable localisable : mLocalisedElements)
			localisable.localise(mBundle);
	}
}
