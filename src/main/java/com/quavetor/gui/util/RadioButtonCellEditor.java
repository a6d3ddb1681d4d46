/*
 * Table cell editor that edits Boolean cells with a single radio button. Any change to the
 * button's selection fires editingStopped, so a click commits at once, and the table reads the new
 * state through getCellEditorValue as Boolean.TRUE or Boolean.FALSE.
 */
package com.quavetor.gui.util;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RadioButtonCellEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
	private static final long serialVersionUID = 1L;

	private JRadioButton mRadioButton;
	
	public RadioButtonCellEditor() {
		mRadioButton = new JRadioButton();
		mRadioButton.addItemListener(this);
	}
	
	public JRadioButton getRadioButton() {
		return mRadioButton;
	}
	
	public Object getCellEditorValue() {
		return (mRadioButton.isSelected()) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	    Component comp = null;
	    // A value that is not a Boolean gets no editor component, and null is returned.
	    if ((value != null) && (value instanceof Boolean)) {
	        mRadioButton.setSelected(((Boolean) value).booleanValue());
	    	comp = mRadioButton;
	    }
	    return comp;
	}

	public void itemStateChanged(ItemEvent event) {
		fireEditingStopped();
	}
}
