package com.quavetor.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Highlights the row under the mouse pointer by selecting it, and clears the selection when the
 * pointer leaves the table.
 */
public class TableRowHighlighter extends MouseAdapter {

    protected JTable mTable;

    public void setTable(JTable table) {
        mTable = table;
        mTable.addMouseListener(this);
        mTable.addMouseMotionListener(this);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int row = mTable.rowAtPoint(e.getPoint());
        if (row < 0) {
            mTable.clearSelection();
        } else if (!mTable.isRowSelected(row)) {
            mTable.setRowSelectionInterval(row, row);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mTable.clearSelection();
    }
}
