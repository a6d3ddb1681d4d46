/*
 * Checks that TableRowHighlighter, once set on a table, selects the row under the pointer as it
 * moves and clears the selection when the pointer is below the rows or leaves the table. Mouse
 * events are sent straight to the table at x = 5.
 */
package com.quavetor.gui.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class TableRowHighlighterTest {

    private static void send(JTable table, int id, int y) {
        table.dispatchEvent(new MouseEvent(table, id, 0L, 0, 5, y, 0, false));
    }

    @Test
    void theRowUnderThePointerIsSelectedUntilThePointerLeaves() {
        JTable table = new JTable(3, 2);
        table.setRowHeight(20);
        new TableRowHighlighter().setTable(table);

        // With 20-pixel rows, y = 25 falls in row 1 (20 to 39) and y = 45 in row 2. The three rows
        // end at 60, so y = 200 selects nothing.
        send(table, MouseEvent.MOUSE_MOVED, 25);
        assertArrayEquals(new int[] {1}, table.getSelectedRows());
        send(table, MouseEvent.MOUSE_MOVED, 45);
        assertArrayEquals(new int[] {2}, table.getSelectedRows());
        send(table, MouseEvent.MOUSE_MOVED, 200);
        assertArrayEquals(new int[0], table.getSelectedRows());
        send(table, MouseEvent.MOUSE_MOVED, 5);
        // Row 0 is selected first, and leaving the table clears it.
        send(table, MouseEvent.MOUSE_EXITED, 5);
        assertArrayEquals(new int[0], table.getSelectedRows());
    }
}
