/*
 * Renders table cells as a centred label and, while rendering, grows the table to fit the text.
 * getTableCellRendererComponent first runs preGetTableCellRendererComponent to make room in
 * mHeights for the row, then applies colours and text. postGetTableCellRendererComponent then
 * records the label's preferred height for that cell, sets the row height to the tallest cell in
 * the row, and widens the column so it is never narrower than the text. One label instance serves
 * every cell, so its size has to be read right after its text is set.
 */
package com.quavetor.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MultilineTableCellRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	private String mPrototypeString;
	private int mColumnCount;
	private int mMinRowHeight;
	/**
	 * Preferred cell heights indexed by row + 1 and then column; rows are added on demand and
	 * never removed.
	 */
	private int[][] mHeights;
	
	public MultilineTableCellRenderer(int numColumns, int minRowHeight) {
		this(numColumns, minRowHeight, new JLabel());
	}
	public MultilineTableCellRenderer(int numColumns, int minRowHeight, JLabel label) {
		setHorizontalAlignment(JLabel.CENTER);
		mColumnCount = numColumns;
		mMinRowHeight = minRowHeight;
		mHeights = new int[1][mColumnCount];
	}
	
	/**
	 * Measures the prototype text with the current font, keeps that size as the label's minimum
	 * size and returns its height for use as a row height.
	 */
	public int setPrototypeString(String protoString) {
		mPrototypeString = protoString;
		setText(mPrototypeString);
		Dimension size = getPreferredSize();
		setMinimumSize(size);
		return size.height;
	}
	
	public JComponent getPrototypeComponent() {
		setText(mPrototypeString);
		return this;
	}
	public JLabel getLabel() {
		return this;
	}
	
	public void setColors(JTable table, JComponent comp, boolean isSelected, boolean hasFocus) {
		Color fg = null;
		Color bg = null;
		
		if (isSelected) {
			fg = table.getSelectionForeground();
			bg = table.getSelectionBackground();
		} else {
			fg = table.getForeground();
			bg = table.getBackground();
		}
		
		if (fg != null) {
			comp.setForeground(fg);
		}
		if (bg != null) {
			comp.setOpaque(true);
			comp.setBackground(bg);
		}
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		preGetTableCellRendererComponent(row);
		setColors(table, this, isSelected, hasFocus);
		
        setText((value != null) ? value.toString() : "");
		
		postGetTableCellRendererComponent(table, row, col);
        return this;
	}
	protected void preGetTableCellRendererComponent(int row) {
		// Shifts to the mHeights index: for row 4 the index is 5, so an array shorter than that is
		// grown to 6 slots.
		row++;
		if (row >= mHeights.length) {
			int[][] old = mHeights;
			mHeights = new int[row + 1][];
			System.arraycopy(old, 0, mHeights, 0, old.length);
			for (int r = old.length; r <= row; ++ r) {
				mHeights[r] = new int[mColumnCount];
			}
		}
		setText("");
	}
	protected void postGetTableCellRendererComponent(JTable table, int row, int col) {
		if (row >= 0 ) {
			if (mMinRowHeight > 0) {
				mHeights[row + 1][col] = getPreferredSize().height;
				// The row height is the largest recorded height in the row, never less than
				// mMinRowHeight: with a minimum of 16 and cells measuring 20 and 34, the row
				// becomes 34. A non-positive minimum turns height tracking off.
				int maxHeight = mMinRowHeight;
				for (int c = 0; c < mColumnCount; ++ c) {
					maxHeight = Math.max(maxHeight, mHeights[row + 1][c]);
				}
				// Unchanged heights are skipped so the table is not resized and repainted on every
				// render.
				if (maxHeight != table.getRowHeight(row)) {
					table.setRowHeight(row, maxHeight);
					System.err.println("Height -> " + maxHeight);
				}
			}
			
			TableColumn column = table.getColumnModel().getColumn(col);
			// A little wider than the preferred width is better 
			int preferredWidth = getPreferredSize().width + 1;
			
			// Update the minimum width
			if (column.getMinWidth() < preferredWidth) {
				column.setMinWidth(preferredWidth);
			}
			// Update the preferred width
			if (column.getPreferredWidth() < preferredWidth) {
				column.setPreferredWidth(preferredWidth);
			}
		}
	}
}
