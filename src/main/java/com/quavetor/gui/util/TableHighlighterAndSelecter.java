/*
 * Switches a table from hover highlighting to cell selection when a mouse button is pressed or
 * released. It also records the row and column under each right click for a popup menu. While the
 * table is selectable, the inherited hover handling on mouse move and exit is skipped.
 * setHoverState clears the selection and returns to hover mode.
 */
package com.quavetor.gui.util;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TableHighlighterAndSelecter extends TableRowHighlighter implements MouseListener, MouseMotionListener {

    private boolean mIsTableSelectable = false;
    
    // (row, column) of the cell under the last right click
    private Point mLastRightClickLocation;

    @Override
    public void mousePressed(MouseEvent e) {
        setSelectableState();
        saveClickLocation(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        setSelectableState();
        saveClickLocation(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!mIsTableSelectable) {
            super.mouseMoved(e);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!mIsTableSelectable) {
            super.mouseExited(e);
        }
    }

    public void setHoverState() {
        mIsTableSelectable = false;
        mTable.getSelectionModel().clearSelection();
        mTable.setCellSelectionEnabled(false);
        mTable.setRowSelectionAllowed(true);
    }

    public void setSelectableState() {
        if (!mIsTableSelectable) {
            // Only the first call after hover mode changes the table; repeated calls do nothing.
            mIsTableSelectable = true;
            mTable.setCellSelectionEnabled(true);
        }
    }
    
    // get the cell (row, column) of the last right click
    public Point getPopUpMenuLocation() {
        return mLastRightClickLocation;
    }

    public void saveClickLocation(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
        	Point point = e.getPoint();
            // Stores x as the row and y as the column, not pixels. The field stays null until the
            // first right click, and JTable gives -1 where the click is outside every row or
            // column.
            mLastRightClickLocation = new Point(mTable.rowAtPoint(point), mTable.columnAtPoint(point));
        }
    }

}
