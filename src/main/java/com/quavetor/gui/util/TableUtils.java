package com.quavetor.gui.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableUtils {

	/**
	 * For one line, so final text will become:
	 * <code>LINE_PREFIX + text + LINE_SUFFIX</code> -- first line being no line
	 * break
	 */
	public static final String LINE_PREFIX = "&nbsp;&nbsp;";

	/**
	 * For one line, so final text will become:
	 * <code>LINE_PREFIX + text + LINE_SUFFIX</code> -- last line being no line
	 * break
	 */
	public static final String LINE_SUFFIX = "&nbsp;&nbsp;";

	/**
	 * Note the only HTML-tag is on the root, example:
	 * <code>COLUMN_PREFIX + LINE_PREFIX + text + LINE_SUFFIX + COLUMN_SUFFIX</code>
	 */
	public static final String COLUMN_PREFIX = "<HTML>";

	/**
	 * Note the only HTML-tag is on the root, example:
	 * <code>COLUMN_PREFIX + LINE_PREFIX + text + LINE_SUFFIX + COLUMN_SUFFIX</code>
	 */
	public static final String COLUMN_SUFFIX = "</HTML>";

	/**
	 * Builds an HTML column name with non-breaking spaces and padding.
	 */
	public static String createColumnName(String base) {
		// Spaces become &nbsp; so the header never wraps inside a line. For example, "Rx Gain"
		// gives "<HTML>&nbsp;&nbsp;Rx&nbsp;Gain&nbsp;&nbsp;</HTML>".
		return TableUtils.COLUMN_PREFIX + TableUtils.LINE_PREFIX + base.replaceAll(" ", "&nbsp;") + TableUtils.LINE_SUFFIX
				+ TableUtils.COLUMN_SUFFIX;
	}

	/**
	 * Builds a multi-line HTML column name, one line per element.
	 */
	public static String createColumnName(String[] base) {
		String str = TableUtils.COLUMN_PREFIX;

		// <BR> goes only between lines, and an empty array gives "<HTML></HTML>".
		for (int i = 0; i < base.length; i++) {
			if (i > 0) {
				str += "<BR>";
			}
			str += TableUtils.LINE_PREFIX + base[i].replaceAll(" ", "&nbsp;") + TableUtils.LINE_SUFFIX;
		}
		str += TableUtils.COLUMN_SUFFIX;
		return str;
	}

	public static String[] createColumnNames(String[] base) {
		String[] result = new String[base.length];
		for (int i = 0; i < base.length; i++) {
			result[i] = createColumnName(base[i]);
		}
		return result;
	}

	public static String[] createColumnNames(String[][] base) {
		String[] result = new String[base.length];
		for (int i = 0; i < base.length; i++) {
			result[i] = createColumnName(base[i]);
		}
		return result;
	}

	/** Widens the columns and raises the row height so that the column names fit */
	public static void ensureHeaderSize(JTable table) {

		for (int col = 0; col < table.getColumnCount(); col++) {

			TableColumn tc = table.getColumnModel().getColumn(col);

			// measure the column name as rendered by the default String renderer
			TableCellRenderer renderer = table.getDefaultRenderer(String.class);
			// Measured as a row -1 cell; only JLabel renderers are measured, and other columns are
			// left as they are.
			Component c = renderer.getTableCellRendererComponent(table, table.getColumnName(col), false, false, -1, col);
			if (c instanceof JLabel) {
				Dimension min = c.getMinimumSize();
				Dimension preferred = c.getPreferredSize();
				// Widths only grow, with 2 pixels of slack; existing larger settings are kept.
				tc.setMinWidth(Math.max(tc.getMinWidth(), min.width + 2));
				tc.setPreferredWidth(Math.max(tc.getPreferredWidth(), preferred.width + 2));
				table.setRowHeight(Math.max(table.getRowHeight(), preferred.height));
			}
		}
	}

	public static void lockTableColumn(JTable table, int col, JComponent c) {
		TableColumn tc = table.getColumnModel().getColumn(col);
		int minWidth = c.getMinimumSize().width;
		int preferredWidth = c.getPreferredSize().width;
		tc.setMinWidth(minWidth);
		tc.setPreferredWidth(preferredWidth);
		// Max equals preferred and resizing is off, so the column stays at the component's
		// preferred width unless squeezed to its minimum.
		tc.setMaxWidth(preferredWidth);
		tc.setResizable(false);
	}
}
