/*
 * Renders Boolean cells with one shared radio button whose selection shows the value. A null value
 * is drawn disabled and unselected, a Boolean follows the table's enabled state, and any other
 * type gets no component, so null is returned.
 */
package com.quavetor.gui.util;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RadioButtonCellRenderer implements TableCellRenderer {
	private JRadioButton mRadioButton;
	
	public RadioButtonCellRenderer() {
		mRadioButton = new JRadioButton();
	}
	
	public JRadioButton getRadioButton() {
		return mRadioButton;
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component comp = null;
		if (value == null) {
			mRadioButton.setEnabled(false);
			mRadioButton.setSelected(false);
			comp = mRadioButton;
		} else if (value instanceof Boolean) {
			mRadioButton.setEnabled(table.isEnabled());
			mRadioButton.setSelected(((Boolean) value).booleanValue());
			comp = mRadioButton;
		}
		return comp;
	}
}
