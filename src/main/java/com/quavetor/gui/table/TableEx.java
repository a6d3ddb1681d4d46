package com.quavetor.gui.table;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Extension of a Swing JTable to provide a specific installPopupMenu() method.
 */
public class TableEx extends JTable {

    /**
     * Serialisation ID
     */
    private static final long serialVersionUID = 1;

    /**
     * Constructor to match JTable's command
     */
    public TableEx() {
        super();
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final TableModel dm) {
        super(dm);
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final TableModel dm, final TableColumnModel cm) {
        super(dm, cm);
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final TableModel dm, final TableColumnModel cm, final ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final int numRows, final int numColumns) {
        super(numRows, numColumns);
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final Vector<? extends Vector> rowData, final Vector<?> columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Constructor to match JTable's command
     */
    public TableEx(final Object[][] rowData, final Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Records the point that triggered the popup, then returns the default popup location.
     */
    @Override
    public Point getPopupLocation(MouseEvent e) {
        // Swing calls this just before showing the component popup menu, so the listener in
        // installPopupMenu reads the point recorded here.
        setPopupTriggerLocation(e);
        return super.getPopupLocation(e);
    }

    protected void setPopupTriggerLocation(MouseEvent e) {
        // A keyboard-triggered popup has no mouse event, so null is stored and the listener leaves
        // the selection unchanged.
        putClientProperty("popupTriggerLocation", (e != null ? e.getPoint() : null));
    }

    /**
     * Installs the given popup menu on the given TableEx.
     * <p>
     * When the popup is shown, any edit is stopped and, if there is a selection that does not include the cell where the
     * action occurred, that cell becomes the selection.
     *
     * @param table The TableEx to associate the popup menu with
     * @param menu  The JPopupMenu to install
     */
    public static void installPopupMenu(TableEx table, final JPopupMenu menu) {
        // With a component popup menu, Swing shows the menu on the platform popup trigger and
        // calls getPopupLocation first.
        table.setComponentPopupMenu(menu);
        menu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Editing is stopped before the menu appears so menu actions and the selection
                // change below act on the committed value.
                if (table.isEditing()) {
                    // Stop editing
                    table.getCellEditor().stopCellEditing();
                }

                Point triggerPoint = (Point) table.getClientProperty("popupTriggerLocation");
                if (triggerPoint != null) {
                    int row = table.rowAtPoint(triggerPoint);
                    int col = table.columnAtPoint(triggerPoint);

                    // With nothing selected the selection is left alone; only a selection that
                    // misses the clicked cell is replaced.
                    boolean hasSelection = (table.getSelectedColumnCount() > 0 || table.getSelectedRowCount() > 0);
                    if (hasSelection && (!table.isRowSelected(row) || !table.isColumnSelected(col))) {
                        // if there is a selection but the trigger point is not
                        // included, then reset the selection
                        table.setRowSelectionInterval(row, row);
                        // Both row and column intervals are set so that exactly the clicked cell
                        // becomes the selection.
                        table.setColumnSelectionInterval(col, col);
                    }
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }
}
