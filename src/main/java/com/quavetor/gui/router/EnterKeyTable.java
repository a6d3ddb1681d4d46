/*
 * A table whose Tab, Shift-Tab and Enter actions move editing between editable cells rather than
 * only moving the selection. The constructor replaces the standard JTable action map entries. Tab
 * and Shift-Tab first shift keyboard focus and then scan for the next or previous editable cell.
 * Enter runs the original next-row action and then opens the cell below for editing. editCellAt
 * selects all text in the editor so typing replaces the value.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.table.TableEx;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.table.TableModel;

/**
 * A table that selects the value below when the enter key is pressed.
 */
public class EnterKeyTable extends TableEx
{
	private static final long serialVersionUID = 1L;

	public EnterKeyTable(TableModel model)
	{
		super(model);

		ActionMap am = getActionMap();
	    am.put("selectPreviousColumnCell", new PreviousFocusHandler());
		am.put("selectNextColumnCell", new NextFocusHandler());
		// The original Enter action is wrapped, so its own commit and move still happen before
		// editing resumes below.
		am.put("selectNextRowCell", new EnterHandler(am.get("selectNextRowCell")));
	}
	
	public boolean editCellAt(int row, int column, EventObject e)
	{
		if (!super.editCellAt(row, column, e)) return false;
		// Every cell editor in this table must be an IconCellEditor, or this cast fails.
		IconCellEditor iconCellEditor = (IconCellEditor)getCellEditor();
		iconCellEditor.requestFocus();
		iconCellEditor.selectAll();
		return true;
	}
	
	public class ForwardTabAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae)
	    {
	    	doForwardTabAction();
	    }
	}
	
	public class BackwardTabAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae)
	    {
	    	doBackwardTabAction();
	    }
	}
	
    public class PreviousFocusHandler extends AbstractAction 
    {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager.focusPreviousComponent();
			doBackwardTabAction();
		}
    }
	
    public class NextFocusHandler extends AbstractAction 
    {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent evt) 
		{
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager.focusNextComponent();
			doForwardTabAction();
		}
    }

    public void doForwardTabAction()
	 {
		 int row = getSelectedRow();
		 int column = getSelectedColumn();
		 //
		 if(row<0 && column<0)
		 {
			 return;
		 }
		 //
		 column ++;
		 for(; row <= getRowCount()-1 && row >= 0; row++)
		 {
			 for(; column <= getColumnCount()-1 && column >= 0; column++)
			 {
				 // The first editable cell whose editor component exists gets the row selection,
				 // the edit and focus.
				 if(isCellEditable(row,column))
				 {
					 getSelectionModel().setSelectionInterval(row, row);
					 editCellAt(row, column);
					 Component c = getEditorComponent();
					 if(c!=null)
					 {
						 c.requestFocusInWindow();
						 setColumnSelectionInterval(column, column);
						 return;
					 }
				 }
			 }
			 column = 0;
		 }
	 }
	 public void doBackwardTabAction()
	 {
		 int row = getSelectedRow();
		 int column = getSelectedColumn();
		 //
		 if(row<0 && column<0)
		 {
			 return;
		 }
		 //
		 column--;
		 for(; row <= getRowCount()-1 && row >= 0; row--)
		 {
			 for(; column <= getColumnCount()-1 && column >= 0; column--)
			 {
				 if(isCellEditable(row,column))
				 {
					 getSelectionModel().setSelectionInterval(row, row);
					 editCellAt(row, column);
					 Component c = getEditorComponent();
					 if(c!=null)
					 {
						 c.requestFocusInWindow();
						 setColumnSelectionInterval(column, column);
						 return;
					 }
				 }
			 }
			 column = getColumnCount()-1;
		 }
	 }

	private final class EnterHandler extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private final Action mExisting;

		private EnterHandler(Action existing)
		{
			mExisting = existing;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			int oldEditRow = getEditingRow();
			int oldEditCol = getEditingColumn();

			// The editing position is read before the wrapped action runs, because that action may
			// end the edit.
			mExisting.actionPerformed(e);

			if(oldEditRow>=0 && oldEditCol>=0)
			{
				// Example: when editing row 4 of a 5-row table, 5 is not below 5, so the selection
				// is cleared instead of moving on.
				if (oldEditRow + 1 < getRowCount())
				{
					getSelectionModel().setSelectionInterval(oldEditRow+1, oldEditRow+1);
					editCellAt(oldEditRow+1, oldEditCol);
					Component c = getEditorComponent();
					if(c!=null)
					{
						c.requestFocusInWindow();
					}
				}
				else
				{
					clearSelection();
				}
			}
		}
	}
}
