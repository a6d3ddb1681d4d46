/*
 * Table cell editor built on a single text field, reused for every cell, that can draw a themed
 * icon before its text. The field reserves room for the icon by wrapping the border the caller
 * sets in a compound border with an empty left indent. It paints the icon into that space after
 * its normal painting. getBorder returns the caller's border, not the compound one. Changing the
 * icon, the gap or the border rebuilds the compound border.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

/**
 * Editable cell that can display an icon in front of its text content.
 */
public class IconCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	private JIconTextField mTextField;
	
	private final class JIconTextField extends JTextField
	{
		private static final long serialVersionUID = 1L;
		private ThemedImage mIcon;
		private Border mBorder = getBorder();
		private int mIconTextGap;
		private Border mTextFieldBorder;
		private Insets mTextFieldBorderInsets;
		private int mBorderWidth;	//Value obtained from FlatLaf "Component.borderWidth"
        public JIconTextField(Document document, String s, int i)
        {
            super(document, s, i);
            
            getFlatLafSpacings();
        }
		public JIconTextField()
        {
			super();
			
            getFlatLafSpacings();
        }
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if (mIcon != null)
			{
	    		Insets tableBorderInsets = mBorder.getBorderInsets(this);
	    		int textFieldContentHeight = mTextField.getHeight();
	    		textFieldContentHeight -= tableBorderInsets.top;
	    		textFieldContentHeight -= tableBorderInsets.bottom;
	    		// Example: a 30-pixel field with 3-pixel top and bottom insets leaves 24 pixels,
	    		// so a 16-pixel icon gives dy = ceil(8 / 2) = 4.
	    		int dy = (int)Math.ceil((textFieldContentHeight - ImageLibrary.getSafeThemedIcon(mIcon).getIconHeight())/2.0);
				ImageLibrary.getSafeThemedIcon(mIcon).paintIcon(this, g, tableBorderInsets.left - mTextFieldBorderInsets.left, tableBorderInsets.top + dy);
	    	}
		}
		public void setIcon(ThemedImage icon)
		{
			mIcon = icon;
			updateBorder();
		}
		public Border getBorder()
		{
			return mBorder;
		}
		public void setIconTextGap(int iconTextGap)
		{
			// The border is rebuilt only when the gap actually changes.
			if (mIconTextGap != iconTextGap)
			{
				mIconTextGap = iconTextGap;
				updateBorder();
			}
		}
		@Override
		public void setBorder(Border border)
		{
			mBorder = border;
			if (mIcon == null)
			{
				super.setBorder(border);
			}
			else
			{
				//Gap - textFieldBorder + mBorderWidth
				Border indent = BorderFactory.createEmptyBorder(0, ImageLibrary.getSafeThemedIcon(mIcon).getIconWidth() + mIconTextGap - mTextFieldBorderInsets.left + mBorderWidth, 0, 0);
				Border compound = BorderFactory.createCompoundBorder(border, indent);
				super.setBorder(compound);
			}
		}
		private void updateBorder()
		{
			setBorder(mBorder);
		}
		private void getFlatLafSpacings()
		{
			mTextFieldBorder = UIManager.getBorder("TextField.border");
			// Insets are measured on a throwaway JTextField; the look and feel must define
			// TextField.border, or this throws.
			mTextFieldBorderInsets = mTextFieldBorder.getBorderInsets(new JTextField());
			mIconTextGap = UIManager.getInt("TextField.iconTextGap");
			mBorderWidth = UIManager.getInt("Component.borderWidth");
		}
	}

	public IconCellEditor()
	{
		mTextField = new JIconTextField();
	}

	public IconCellEditor(Document document, int length)
	{
		mTextField = new JIconTextField(document, "", length);
	}

	public void selectAll()
	{
		mTextField.selectAll();
	}
	
	public void requestFocus()
	{
		mTextField.requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 * java.lang.Object, boolean, int, int)
	 */
	@Override	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Null cell values are edited as an empty string.
		String text = (value != null) ? value.toString() : "";
		mTextField.setText(text);
		return mTextField;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue()
	{
		// Edited values always come back as the field's String, whatever type the cell held.
		return mTextField.getText();
	}
	
	public void setIcon(ThemedImage icon)
	{
		mTextField.setIcon(icon);
	}
	
	public void setIconTextGap(int iconTextGap)
	{
		mTextField.setIconTextGap(iconTextGap);
	}

	public Border getBorder()
	{
		return mTextField.getBorder();
	}
	
	public void setBorder(Border border)
	{
		mTextField.setBorder(border);
	}
}
