package com.quavetor.gui;

import com.quavetor.gui.router.DefaultTableHeaderCellRenderer;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.util.CheckboxTableCellEditorRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A generic table component that displays a list of items with checkboxes for selection.
 * This component is designed to be reusable for displaying any type of items with
 * boolean selection states, such as channels, devices, or other selectable entities.
 */
public class ListSelectionTable<T> extends JScrollPane implements ThemeDesignUpdater {

  private static final long serialVersionUID = 1L;

  private ListTableModel<T> mTableModel;
  private JTable mItemTable;
  private String mItemNameColumnTitle;
  private String mSelectionColumnTitle;
  private Runnable mSelectionChangedCallback;

  private JCheckBox mSelectAllCheckbox;
  private CheckBoxHeaderRenderer mCheckBoxHeaderRenderer;
  private DefaultTableHeaderCellRenderer mDefaultHeaderRenderer;
  private TableCellRenderer mDefaultCellRenderer;
  private CheckboxCellRenderer mCheckboxCellRenderer;

  // Theme design configurable constants with defaults
  private Insets mHeaderInsets = new Insets(0, 0, 0, 0);
  private Insets mCellInsets = new Insets(0, 0, 0, 0);
  private int mRowHeight = 0; // 0 means use theme default

  /**
   * Generic table model for the list table
   */
  private static class ListTableModel<T> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    public static final int COLUMN_ITEM_NAME = 0;
    public static final int COLUMN_SELECTED = 1;

    private String[] mColumnNames = { "Item Name", "Selected" };
    private static final Class<?>[] COLUMN_CLASSES = new Class[] { Object.class, Boolean.class };

    private List<ItemRow<T>> mRows = new ArrayList<>();

    private static class ItemRow<T> {
      T item;
      boolean selected;
      boolean enabled; // Whether the item is enabled (can be selected/deselected)

      ItemRow(T item, boolean enabled) {
        this.item = item;
        this.enabled = enabled;
        this.selected = false;
      }
    }

    public void setColumnNames(String itemNameColumn, String selectionColumn) {
      mColumnNames[COLUMN_ITEM_NAME] = itemNameColumn;
      mColumnNames[COLUMN_SELECTED] = selectionColumn;
      fireTableStructureChanged();
    }

    public void setItems(List<T> items, List<Boolean> enabledStates) {
      // Every row starts unselected, so any previous selection is lost.
      mRows.clear();
      for (int i = 0; i < items.size(); i++) {
        T item = items.get(i);
        // A missing entry, or a null list, means enabled. A null element inside the list throws a
        // NullPointerException when it is unboxed.
        boolean enabled = (enabledStates != null && i < enabledStates.size()) ? enabledStates.get(i) : true;
        mRows.add(new ItemRow<>(item, enabled));
      }
      fireTableDataChanged();
    }

    public List<T> getSelectedItems() {
      // This returns a new list in row order. It is empty when nothing is selected.
      List<T> selectedItems = new ArrayList<>();
      for (ItemRow<T> row : mRows) {
        if (row.selected) {
          selectedItems.add(row.item);
        }
      }
      return selectedItems;
    }

    public boolean hasSelection() {
      for (ItemRow<T> row : mRows) {
        if (row.selected) {
          return true;
        }
      }
      return false;
    }

    public boolean canSelectOne() {
      for (ItemRow<T> row : mRows) {
        if (row.enabled) {
          return true;
        }
      }
      return false;
    }

    public boolean canSelectAll() {
      if (mRows.isEmpty()) {
        return false;
      }
      int enabledCount = 0;
      int selectedCount = 0;
      for (ItemRow<T> row : mRows) {
        if (row.enabled) {
          enabledCount++;
          if (row.selected) {
            selectedCount++;
          }
        }
      }
      // Disabled rows are ignored. For example, 3 enabled rows with 3 selected plus 2 disabled
      // unselected rows gives true. An empty list, or one where every row is disabled, gives
      // false.
      return enabledCount > 0 && selectedCount == enabledCount;
    }

    @Override
    public int getRowCount() {
      return mRows.size();
    }

    @Override
    public int getColumnCount() {
      return mColumnNames.length;
    }

    @Override
    public String getColumnName(int col) {
      return mColumnNames[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
      return COLUMN_CLASSES[col];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      if (col == COLUMN_SELECTED) {
        // Only the selection cells of enabled rows are editable. The header toggle also relies on
        // this test.
        ItemRow<T> itemRow = mRows.get(row);
        return itemRow.enabled; // Allow editing if row is enabled
      }
      return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
      ItemRow<T> itemRow = mRows.get(row);
      switch (col) {
        case COLUMN_ITEM_NAME:
          return itemRow.item;
        case COLUMN_SELECTED:
          return itemRow.selected;
        default:
          return null;
      }
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
      // Values that are not Boolean are ignored without any error.
      if (col == COLUMN_SELECTED && value instanceof Boolean) {
        ItemRow<T> itemRow = mRows.get(row);
        itemRow.selected = (Boolean) value;
        fireTableCellUpdated(row, col);
      }
    }
  }

  /**
   * Icon for the checkbox in the table header
   */
  private static class CheckBoxIcon implements Icon {
    private final JCheckBox check;

    public CheckBoxIcon(JCheckBox check) {
      this.check = check;
    }

    @Override
    public int getIconWidth() {
      return check.getPreferredSize().width;
    }

    @Override
    public int getIconHeight() {
      return check.getPreferredSize().height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      // The component is painted through the header's renderer component, which is always a
      // JComponent and therefore a Container.
      SwingUtilities.paintComponent(g, check, (Container) c, x, y, getIconWidth(), getIconHeight());
    }
  }

  /**
   * Default cell renderer for the item name column
   */
  private class DefaultCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Apply configurable cell insets
      setBorder(BorderFactory.createEmptyBorder(
          mCellInsets.top,
          mCellInsets.left,
          mCellInsets.bottom,
          mCellInsets.right));
      return this;
    }
  }

  /**
   * Checkbox cell renderer for selection column
   * Uses CheckboxTableCellEditorRenderer and adds cell insets
   */
  private class CheckboxCellRenderer extends CheckboxTableCellEditorRenderer {
    private static final long serialVersionUID = 1L;

    public CheckboxCellRenderer() {
      super(SwingConstants.CENTER); // Center alignment for checkbox
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Cast to JComponent to get setBorder method
      JComponent jcomponent = (JComponent) component;
      Border existingBorder = jcomponent.getBorder();

      // Create padding border
      Border paddingBorder = BorderFactory.createEmptyBorder(
          mCellInsets.top,
          mCellInsets.left,
          mCellInsets.bottom,
          mCellInsets.right);

      // Combine existing border with padding, or use padding if no existing border
      if (existingBorder != null) {
        jcomponent.setBorder(BorderFactory.createCompoundBorder(existingBorder, paddingBorder));
      } else {
        jcomponent.setBorder(paddingBorder);
      }

      return component;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
      Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);

      // Cast to JComponent to get setBorder method
      JComponent jcomponent = (JComponent) component;
      Border existingBorder = jcomponent.getBorder();

      // Create padding border
      Border paddingBorder = BorderFactory.createEmptyBorder(
          mCellInsets.top,
          mCellInsets.left,
          mCellInsets.bottom,
          mCellInsets.right);

      // Combine existing border with padding, or use padding if no existing border
      if (existingBorder != null) {
        jcomponent.setBorder(BorderFactory.createCompoundBorder(existingBorder, paddingBorder));
      } else {
        jcomponent.setBorder(paddingBorder);
      }

      return component;
    }
  }

  /**
   * Checkbox header renderer for the selection column
   */
  private class CheckBoxHeaderRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    public CheckBoxHeaderRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
      setVerticalAlignment(SwingConstants.TOP);
      setHorizontalTextPosition(SwingConstants.CENTER);
      setVerticalTextPosition(SwingConstants.TOP);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Enable checkbox only if at least one item can be selected
      mSelectAllCheckbox.setEnabled(mTableModel.canSelectOne());
      // Check if all items that can be selected are selected
      mSelectAllCheckbox.setSelected(mTableModel.canSelectAll());
      mSelectAllCheckbox.setFont(getFont());
      // The border and background are cleared so that only the box itself is painted over the
      // header.
      mSelectAllCheckbox.setBorder(null);
      mSelectAllCheckbox.setBorderPainted(false);
      mSelectAllCheckbox.setOpaque(false);
      mSelectAllCheckbox.setBackground(null);
      setIcon(new CheckBoxIcon(mSelectAllCheckbox));

      // Apply configurable header insets
      setBorder(BorderFactory.createCompoundBorder(
          javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 0, table.getGridColor()),
          BorderFactory.createEmptyBorder(
              mHeaderInsets.top,
              mHeaderInsets.left,
              mHeaderInsets.bottom,
              mHeaderInsets.right)));
      return this;
    }
  }

  /**
   * The renderers must exist before init(), because setupTable installs them on the columns.
   */
  public ListSelectionTable() {
    this.mItemNameColumnTitle = "Item Name";
    this.mSelectionColumnTitle = "Selected";
    this.mTableModel = new ListTableModel<>();
    this.mItemTable = new JTable(mTableModel);
    // This checkbox is never added to a container. It exists only to be painted as the header
    // icon, and its state is rebuilt on every header render.
    this.mSelectAllCheckbox = new JCheckBox();
    this.mCheckBoxHeaderRenderer = new CheckBoxHeaderRenderer();
    this.mDefaultHeaderRenderer = new DefaultTableHeaderCellRenderer(() -> mHeaderInsets);
    this.mDefaultCellRenderer = new DefaultCellRenderer();
    this.mCheckboxCellRenderer = new CheckboxCellRenderer();

    init();
  }

  public ListSelectionTable(String itemNameColumnTitle, String selectionColumnTitle) {
    this();
    setColumnTitles(itemNameColumnTitle, selectionColumnTitle);
  }

  private void init() {
    mTableModel.setColumnNames(mItemNameColumnTitle, mSelectionColumnTitle);
    // The model fires for every single cell update and for structure changes as well. The callback
    // can therefore run many times during one bulk change.
    mTableModel.addTableModelListener(e -> {
      if (mSelectionChangedCallback != null) {
        mSelectionChangedCallback.run();
      }
      // Update the header checkbox on the EDT
      SwingUtilities.invokeLater(() -> {
        JTableHeader th = mItemTable.getTableHeader();
        if (th != null) {
          th.repaint();
        }
      });
    });
    setupTable();
    setupHeaderMouseListener();
    setupScrollPane();
    // JScrollPane's constructor calls updateUI() before this class's field initializers run, so
    // the insets read then are reset to zero. This second call loads the theme values for real.
    updateUI();
  }

  private void setupTable() {
    // Disable column/row selection
    mItemTable.getColumnModel().setColumnSelectionAllowed(false);
    mItemTable.setRowSelectionAllowed(false);
    mItemTable.getTableHeader().setResizingAllowed(false);
    mItemTable.getTableHeader().setReorderingAllowed(false);
    mItemTable.setFocusable(false);
    mItemTable.setCellSelectionEnabled(false);

    // Configure Item Name column
    TableColumn itemNameColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_ITEM_NAME);
    itemNameColumn.setResizable(true);

    // Configure Selection column
    TableColumn selectionColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_SELECTED);
    selectionColumn.setResizable(true);

    // This default viewport size can be replaced through setPreferredViewportSize.
    mItemTable.setPreferredScrollableViewportSize(new Dimension(400, 150));

    // Apply configurable row height if set
    if (mRowHeight > 0) {
      mItemTable.setRowHeight(mRowHeight);
    }

    // The 1-pixel spacing leaves room for the grid lines between cells.
    mItemTable.setIntercellSpacing(new Dimension(1, 1));
    mItemTable.setShowHorizontalLines(true);
    mItemTable.setShowVerticalLines(true);

    // Style the table header
    JTableHeader tableHeader = mItemTable.getTableHeader();
    tableHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    // This is where the renderers are first attached to the columns. The two-argument constructor
    // then replaces these titles with its own.
    setColumnTitles("Item Name", "Selected?");
  }

  private void setupHeaderMouseListener() {
    mItemTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        JTable table = ((JTableHeader) e.getSource()).getTable();
        TableColumnModel columnModel = table.getColumnModel();
        // A click outside any column gives -1, and converting -1 stays -1, so it never matches the
        // selection column.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = table.convertColumnIndexToModel(viewColumn);

        if (column == ListTableModel.COLUMN_SELECTED) {
          // The new state is the opposite of what the header last showed. If every enabled row was
          // selected, the click clears them; otherwise it selects them all.
          mSelectAllCheckbox.setSelected(!mSelectAllCheckbox.isSelected());
          Boolean selectAll = mSelectAllCheckbox.isSelected();

          // Toggle all rows that can be selected
          for (int i = 0; i < mTableModel.getRowCount(); i++) {
            // Disabled rows are skipped here, because setValueAt does not check the enabled flag
            // itself.
            if (mTableModel.isCellEditable(i, ListTableModel.COLUMN_SELECTED)) {
              mTableModel.setValueAt(selectAll, i, ListTableModel.COLUMN_SELECTED);
            }
          }
          ((JTableHeader) e.getSource()).repaint();

          // Notify change to update states after table data changes complete.
          if (mSelectionChangedCallback != null) {
            // The model listener has already run the callback once for each changed row. This
            // extra run comes only after the whole loop has finished.
            mSelectionChangedCallback.run();
          }
        }
      }
    });
  }

  private void setupScrollPane() {
    setViewportView(mItemTable);
    // There is no horizontal scrollbar, so the columns are sized to fit the viewport width.
    setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
    getViewport().setBorder(null);
    setViewportBorder(BorderFactory.createEmptyBorder());
    setBorder(BorderFactory.createEmptyBorder());
  }

  /**
   * Set column titles and configure renderers/editors
   * 
   * @param itemNameColumnTitle The title for the first (item name) column
   * @param selectionColumnTitle The title for the second (selection) column
   */
  public void setColumnTitles(String itemNameColumnTitle, String selectionColumnTitle) {
    this.mItemNameColumnTitle = itemNameColumnTitle;
    this.mSelectionColumnTitle = selectionColumnTitle;

    // setColumnNames fires a structure change, and JTable then rebuilds its TableColumns. That
    // throws away renderers, editors and fixed widths, so the renderers below must be installed
    // again after every rename. Widths set earlier must also be set again.
    mTableModel.setColumnNames(itemNameColumnTitle, selectionColumnTitle);

    // Configure Selection column with checkbox editor/renderer
    TableColumn selectionColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_SELECTED);
    selectionColumn.setHeaderRenderer(mCheckBoxHeaderRenderer);
    selectionColumn.setCellRenderer(mCheckboxCellRenderer);
    selectionColumn.setCellEditor(mCheckboxCellRenderer);

    // Configure Item Name column
    TableColumn itemNameColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_ITEM_NAME);
    itemNameColumn.setHeaderRenderer(mDefaultHeaderRenderer);
    itemNameColumn.setCellRenderer(mDefaultCellRenderer);
  }

  /**
   * Set the list of items to display
   * 
   * @param items The list of items to display
   * @param enabledStates Optional list of boolean values indicating whether each
   *     item can be selected
   *     (null means all items are enabled). Items without an entry are enabled.
   */
  public void setItems(List<T> items, List<Boolean> enabledStates) {
    mTableModel.setItems(items, enabledStates);
  }

  /**
   * Get the list of selected items
   * 
   * @return List of items that are currently selected
   */
  public List<T> getSelectedItems() {
    return mTableModel.getSelectedItems();
  }

  /**
   * Check if any item is selected
   * 
   * @return true if at least one item is selected
   */
  public boolean hasSelection() {
    return mTableModel.hasSelection();
  }

  /**
   * Check if at least one item can be selected
   * 
   * @return true if at least one item is enabled
   */
  public boolean canSelectOne() {
    return mTableModel.canSelectOne();
  }

  /**
   * Check if all items that can be selected are selected
   * 
   * @return true if all enabled items are selected
   */
  public boolean canSelectAll() {
    return mTableModel.canSelectAll();
  }

  /**
   * Set a custom cell renderer for the item name column
   * 
   * @param renderer The custom table cell renderer to use for the item name
   *     column
   */
  public void setItemNameCellRenderer(TableCellRenderer renderer) {
    this.mDefaultCellRenderer = renderer;
    TableColumn itemNameColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_ITEM_NAME);
    itemNameColumn.setCellRenderer(renderer);
  }

  /**
   * Get the underlying JTable for accessing column widths and other table
   * properties
   * 
   * @return The JTable instance
   */
  public JTable getTable() {
    return mItemTable;
  }

  /**
   * Set callback to be called when selection changes
   * 
   * @param callback Runnable to execute when selection changes
   */
  public void setSelectionChangedCallback(Runnable callback) {
    this.mSelectionChangedCallback = callback;
  }

  /**
   * Set the preferred size of the table's scrollable viewport.
   */
  public void setPreferredViewportSize(Dimension size) {
    mItemTable.setPreferredScrollableViewportSize(size);
  }

  /**
   * Set the row height for the table. If not set, the theme default will be used.
   * 
   * @param height The row height in pixels
   */
  public void setRowHeight(int height) {
    this.mRowHeight = height;
    // JTable rejects a height of zero or less with an IllegalArgumentException, so height must be
    // positive.
    mItemTable.setRowHeight(mRowHeight);
  }

  /**
   * Set the width of the selection column (compact checkbox column)
   * 
   * @param width The width of the selection column in pixels
   */
  public void setSelectionColumnWidth(int width) {
    TableColumn selectionColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_SELECTED);
    // Setting the minimum, preferred and maximum widths to the same value locks the column at that
    // width. A later setColumnTitles call rebuilds the columns and undoes this.
    selectionColumn.setMinWidth(width);
    selectionColumn.setPreferredWidth(width);
    selectionColumn.setMaxWidth(width);
  }

  /**
   * Update column widths based on header content (useful after rendering header)
   */
  public void updateColumnWidths() {
    TableColumn selectionColumn = mItemTable.getColumnModel().getColumn(ListTableModel.COLUMN_SELECTED);

    // Calculate width needed for header
    TableCellRenderer headerRenderer = selectionColumn.getHeaderRenderer();
    // This needs the header renderer installed by setColumnTitles; a null renderer would throw
    // here. The call also refreshes the select-all box from the model.
    Component headerComponent = headerRenderer.getTableCellRendererComponent(
        mItemTable,
        selectionColumn.getHeaderValue(),
        false, false, 0, ListTableModel.COLUMN_SELECTED);
    int headerWidth = headerComponent.getPreferredSize().width;

    // Set width to header width
    selectionColumn.setMinWidth(headerWidth);
    selectionColumn.setPreferredWidth(headerWidth);
    selectionColumn.setMaxWidth(headerWidth);
  }

  @Override
  public void updateThemeDesign() {
    // Update UI first to load theme values
    updateUI();

    setBackground(UIManager.getColor("TitlePane.background"));
    mItemTable.setBackground(UIManager.getColor("TitlePane.background"));
    // Also set header background to match table header
    mItemTable.getTableHeader().setBackground(UIManager.getColor("TitlePane.background"));
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Load configurable constants from UIManager
    Object headerInsets = UIManager.get("ListSelectionTable.headerInsets");
    // Keys that are missing or not Insets keep the current insets. The renderers read these fields
    // on every paint, so a change shows at the next repaint.
    if (headerInsets instanceof Insets) {
      this.mHeaderInsets = (Insets) headerInsets;
    }
    Object cellInsets = UIManager.get("ListSelectionTable.cellInsets");
    if (cellInsets instanceof Insets) {
      this.mCellInsets = (Insets) cellInsets;
    }
    int rowHeight = UIManager.getInt("ListSelectionTable.rowHeight");
    // mItemTable is still null when the superclass constructor calls this method. UIManager.getInt
    // returns 0 for a missing key, and 0 leaves the current row height unchanged.
    if (mItemTable != null && rowHeight > 0) {
      setRowHeight(rowHeight);
    }
  }
}
