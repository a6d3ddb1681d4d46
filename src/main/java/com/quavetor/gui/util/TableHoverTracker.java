package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A utility class that tracks the hover position of a JTable
 * and provides client properties to retrieve the currently hovered
 * cell, row, or column.
 *
 * <p>Usage Example:</p>
 * <pre>
 *   JTable table = new JTable(data, columnNames);
 *   // Track cell hovering
 *   TableHoverTracker.register(table); // or register(table, HoverType.CELL)
 *
 *   // Track row hovering
 *   TableHoverTracker.register(table, HoverType.ROW);
 *
 *   // Track column hovering
 *   TableHoverTracker.register(table, HoverType.COLUMN);
 * </pre>
 *
 * You can then retrieve the currently hovered cell or row via
 * {@link #getHoverCell(JTable)}, {@link #getHoverRow(JTable)}, and
 * {@link #getHoverColumn(JTable)}.
 */
public class TableHoverTracker extends MouseAdapter {

    /**
     * Specifies what part of the table should be "hovered" (cell, row, or column).
     */
    public static enum HoverType {
        /** Detect hovering of a single cell. */
        CELL,
        /** Detect hovering of an entire row. */
        ROW,
        /** Detect hovering of an entire column. */
        COLUMN
    }

    /**
     * Keeps track of the last hovered cell in [row, column].
     * If null, no cell is currently tracked.
     */
    private int[] previousHoverCell = null;

    /** The current hover type (cell, row, or column). */
    private HoverType hoverType;

    /**
     * Private constructor to enforce use of factory methods.
     *
     * @param hoverType The type of hover tracking
     *                  (cell, row, or column).
     */
    private TableHoverTracker(HoverType hoverType) {
        this.hoverType = hoverType;
    }

    /**
     * Registers the hover tracker with the specified JTable using the
     * default hover type (CELL).
     *
     * @param table The JTable on which to track hovering.
     */
    public static void register(JTable table) {
        // Each call adds a new listener pair, so registering twice leaves two trackers writing the
        // same "hoverCell" property.
        TableHoverTracker tracker = new TableHoverTracker(HoverType.CELL);
        // Both listener kinds are needed: the motion listener for mouseMoved and the plain
        // listener for mouseExited.
        table.addMouseListener(tracker);
        table.addMouseMotionListener(tracker);
    }

    /**
     * Registers the hover tracker with the specified JTable using the
     * specified hover type (ROW, COLUMN, or CELL).
     *
     * @param table     The JTable on which to track hovering.
     * @param hoverType Specifies which part of the table
     *                  (CELL, ROW, or COLUMN) to track.
     */
    public static void register(JTable table, HoverType hoverType) {
        // The hover type decides only what is repainted; renderers still read the full [row,
        // column] cell.
        TableHoverTracker tracker = new TableHoverTracker(hoverType);
        table.addMouseListener(tracker);
        table.addMouseMotionListener(tracker);
    }

    /**
     * Invoked when the mouse moves over components.
     * Tracks the hovered cell, repaints the corresponding
     * area/cells/rows/columns, and sets the client property
     * to the currently hovered cell coordinates (or null).
     *
     * @param e The MouseEvent containing source position information.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // Repaints happen only when the hovered cell changes; moving within one cell repaints
        // nothing.
        JTable table = (JTable) e.getSource();
        // Both are -1 outside the rows or columns, for example in empty viewport space below the
        // last row, and that counts as no hover.
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());

        // Determine if the user is hovering over a valid cell
        int[] currentHoverCell = (row != -1 && col != -1)
                ? new int[] { row, col }
                : null;

        // If hovering over a valid cell, update previous hover cell
        if (currentHoverCell != null && !Arrays.equals(previousHoverCell, currentHoverCell)) {
            // Repaint the old hover cell if it exists
            if (previousHoverCell != null) {
                repaintArea(table, previousHoverCell);
            }
            // Repaint the new hover cell
            repaintArea(table, currentHoverCell);

            // Update the stored hover cell
            previousHoverCell = currentHoverCell;
        } else if (currentHoverCell == null && previousHoverCell != null) {
            // Mouse moved off the table, repaint old area to revert highlight
            repaintArea(table, previousHoverCell);
            // Reached when the pointer leaves the cells while still over the table; mouseExited
            // covers leaving the table itself.
            previousHoverCell = null;
        }

        // Store the current hover cell in a client property
        table.putClientProperty("hoverCell", currentHoverCell);
    }

    /**
     * Invoked when the mouse exits the component area.
     * Repaints the previously hovered row/column/cell (if any),
     * and resets the hovered cell client property.
     *
     * @param e The MouseEvent containing source position information.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        // State is cleared even when nothing was hovered, so the property is always null after an
        // exit.
        JTable table = (JTable) e.getSource();
        if (previousHoverCell != null) {
            repaintArea(table, previousHoverCell);
        }
        previousHoverCell = null;

        // Clear the client property
        table.putClientProperty("hoverCell", null);
    }

    /**
     * Repaints the area corresponding to the specified hover cell.
     * Depending on {@link #hoverType}, it repaints the entire cell,
     * the entire row, or the entire column.
     *
     * @param table The JTable to be repainted.
     * @param cell  A two-element array [row, column] indicating
     *              the hovered cell.
     */
    private void repaintArea(JTable table, int[] cell) {
        if (cell == null) return;

        switch (hoverType) {
            case CELL:
                // Repaint just the specific cell
                table.repaint(table.getCellRect(cell[0], cell[1], false));
                break;
            case ROW:
                // Repaint the entire row from column 0 to the last column
                Rectangle rowRect = table.getCellRect(cell[0], 0, false);
                rowRect.add(table.getCellRect(cell[0], table.getColumnCount(), false));
                table.repaint(rowRect);
                break;
            case COLUMN:
                // Repaint the entire column from row 0 to the last row
                Rectangle colRect = table.getCellRect(0, cell[1], false);
                colRect.add(table.getCellRect(table.getRowCount(), cell[1], false));
                table.repaint(colRect);
                break;
        }
    }

    /**
     * Retrieves the currently hovered cell as [row, column] from the table's client property.
     *
     * @param table The JTable from which to read the hovered cell info.
     * @return A two-element int[] array [row, column], or null if no cell is hovered.
     */
    public static int[] getHoverCell(JTable table) {
        Object value = table.getClientProperty("hoverCell");
        // Any other value in the property reads as no hover. The stored array itself is returned,
        // not a copy.
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * Retrieves the row index of the currently hovered cell, or null if none is hovered.
     *
     * @param table The JTable from which to read the hovered cell info.
     * @return The row index as Integer, or null if no cell is hovered.
     */
    public static Integer getHoverRow(JTable table) {
        int[] hoverCell = getHoverCell(table);
        // Boxed so callers can tell no hover (null) apart from row 0.
        return hoverCell != null ? hoverCell[0] : null;
    }

    /**
     * Retrieves the column index of the currently hovered cell, or null if none is hovered.
     *
     * @param table The JTable from which to read the hovered cell info.
     * @return The column index as Integer, or null if no cell is hovered.
     */
    public static Integer getHoverColumn(JTable table) {
        int[] hoverCell = getHoverCell(table);
        return hoverCell != null ? hoverCell[1] : null;
    }

    /**
     * Example usage of {@code TableHoverTracker}.
     * <ul>
     *   <li>Creates a 5x5 JTable with a DefaultTableModel</li>
     *   <li>Registers this tracker with row hover type</li>
     *   <li>Sets a custom cell renderer to highlight the hovered row</li>
     * </ul>
     *
     * @param args Command-line arguments (not used).
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JTable table = new JTable(new DefaultTableModel(5, 5));

            // Register hover tracking for rows
            HoverType hoverType = HoverType.ROW;
            // The renderer below captures hoverType, so it must match the type passed to register.
            register(table, hoverType);

            // Set a custom renderer to highlight hovered rows
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				@Override
				public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    Component comp = super.getTableCellRendererComponent(table, value,
                                                                         isSelected,
                                                                         hasFocus, row, column);
                    // Retrieve the hovered cell from client property
                    int[] hoverCell = getHoverCell(table);

                    // The renderer component is shared by all cells, so every call sets its
                    // background, which also overrides the selection colour.
                    comp.setBackground(Color.WHITE); // default color
                    if (hoverCell != null) {
                        // Highlight entire row if hoverType == ROW and the row matches
                        if (hoverType == HoverType.ROW && hoverCell[0] == row) {
                            comp.setBackground(Color.LIGHT_GRAY);
                        }
                        // Highlight entire column if hoverType == COLUMN and column matches
                        else if (hoverType == HoverType.COLUMN && hoverCell[1] == column) {
                            comp.setBackground(Color.LIGHT_GRAY);
                        }
                        // Highlight only the hovered cell if needed
                        else if (hoverType == HoverType.CELL && hoverCell[0] == row && hoverCell[1] == column) {
                            comp.setBackground(Color.LIGHT_GRAY);
                        }
                    }
                    return comp;
                }
            });

            JFrame frame = new JFrame("Table Hover Tracker");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new JScrollPane(table));
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
    }
}
