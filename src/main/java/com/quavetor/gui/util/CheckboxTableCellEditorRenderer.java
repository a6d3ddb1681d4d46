/*
 * Shows Boolean table cells as check boxes and lets the user toggle them. One check box paints
 * every cell, and a second one is handed out as the editor. Any change to the editor ends editing
 * at once through itemStateChanged. The table then reads the new value from getCellEditorValue.
 * Both check boxes use the table's selection colours and are enabled only when the cell is
 * editable.
 */
package com.quavetor.gui.util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CheckboxTableCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ItemListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The padding around the box. Both the plain border and the focus border add up to these
	 * insets.
	 */
	public static final Insets INSETS = new Insets(2, 2, 2, 2);
	private JCheckBox mRendererCheckbox = new JCheckBox();
	private JCheckBox mEditorCheckbox = new JCheckBox();

	private Border mDefaultBorder;
	private Border mSelectedBorder;
	
	public CheckboxTableCellEditorRenderer(int alignment)
	{
		super();
		mEditorCheckbox.addItemListener(this);
		mRendererCheckbox.setHorizontalAlignment(alignment);
		mEditorCheckbox.setHorizontalAlignment(alignment);
		// The look and feel's focus border is drawn on the outside, and the empty border takes up
		// the rest of INSETS. Example: a highlight inset of 1 on each side gives an empty border
		// of 1, for 2 in total, so the box does not move when focus arrives.
		Border highlightBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		Insets highlightInsets = highlightBorder.getBorderInsets(mRendererCheckbox);
		Border highlightEmpty = new EmptyBorder(INSETS.top - highlightInsets.top,
				INSETS.left - highlightInsets.left,
				INSETS.bottom - highlightInsets.bottom,
				INSETS.right - highlightInsets.right);
		mSelectedBorder = new CompoundBorder(highlightBorder, highlightEmpty);
		mDefaultBorder = new EmptyBorder(INSETS);
		mRendererCheckbox.setBorder(this.mDefaultBorder);
		mEditorCheckbox.setBorder(this.mDefaultBorder);
		mRendererCheckbox.setBorderPainted(true);
		mEditorCheckbox.setBorderPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		if (isSelected)
		{
			mRendererCheckbox.setForeground(table.getSelectionForeground());
			mRendererCheckbox.setBackground(table.getSelectionBackground());
		}
		else
		{
			mRendererCheckbox.setForeground(table.getForeground());
			mRendererCheckbox.setBackground(table.getBackground());
		}
		
		mRendererCheckbox.setEnabled(table.isCellEditable(row, col));
		// A null value shows as unchecked. Any other value is cast to Boolean.
		mRendererCheckbox.setSelected(value != null && (Boolean) value);
		
		if (hasFocus)
		{
			mRendererCheckbox.setBorder(this.mSelectedBorder);
		}
		else
		{
			mRendererCheckbox.setBorder(this.mDefaultBorder);
		}
		
		return mRendererCheckbox;
	}

	@Override
	public Object getCellEditorValue()
	{
		return mEditorCheckbox.isSelected();
	}

	@Override
	public  void itemStateChanged(ItemEvent e) { fireEditingStopped(); }

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) 
	{
		if (isSelected)
		{
			mEditorCheckbox.setForeground(table.getSelectionForeground());
			mEditorCheckbox.setBackground(table.getSelectionBackground());
		}
		else
		{
			mEditorCheckbox.setForeground(table.getForeground());
			mEditorCheckbox.setBackground(table.getBackground());
		}
		
		mEditorCheckbox.setEnabled(table.isCellEditable(row, col));
		mEditorCheckbox.setSelected(value != null && (Boolean) value);
		// The editor always uses the plain border, whatever the focus state.
		mEditorCheckbox.setBorder(this.mDefaultBorder);

		return mEditorCheckbox;
	}

}
