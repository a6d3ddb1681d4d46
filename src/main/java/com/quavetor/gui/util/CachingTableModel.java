/*
 * Keeps a copy of every cell of a parent TableModel and answers all reads from that copy. Each row
 * also carries a key from the key function, and cached keys are kept in the order set by the
 * comparator. The constructor fills the cache and then listens to the parent. A structure change
 * rebuilds the cache. Cell or row updates copy just those cells. Any other event runs updateRows,
 * which merges the parent rows into the cache in key order. Listeners of this model hear about
 * changes through an inner AbstractTableModel. Writes and column metadata go straight to the
 * parent.
 */
package com.quavetor.gui.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class CachingTableModel<KeyType> implements TableModel
{
	private static final boolean DEBUG = false;
	
	private TableModel mParentModel;
	private int mCacheColumnCount = 0;
	/**
	 * Kept parallel to mCacheValues: both lists have the same length, and index i in each
	 * describes the same row.
	 */
	private ArrayList<KeyType> mCacheKeys = new ArrayList<KeyType>();
	private DefaultListModel<ArrayList<Object>> mCacheValues = new DefaultListModel<ArrayList<Object>>();
	/**
	 * Holds this model's listeners and turns cache changes into table events; its row and column
	 * counts and cell values come from the cache.
	 */
	private AbstractTableModel mTableModelDelegate = new AbstractTableModel()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount()
		{
			return mCacheValues.size();
		}
		
		@Override
		public int getColumnCount()
		{
			return mCacheColumnCount;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return mCacheValues.get(rowIndex).get(columnIndex);
		}
		
		@Override
		public void fireTableRowsInserted(int firstRow, int lastRow)
		{
			super.fireTableRowsInserted(firstRow, lastRow);
		}
		
		@Override
		public void fireTableRowsDeleted(int firstRow, int lastRow)
		{
			super.fireTableRowsDeleted(firstRow, lastRow);
		}
		
		@Override
		public void fireTableRowsUpdated(int firstRow, int lastRow)
		{
			super.fireTableRowsUpdated(firstRow, lastRow);
		}
	};
	
	/**
	 * While attached to mCacheValues, this turns each add, remove or set on the list into a row
	 * insert, delete or update event for this model's listeners.
	 */
	private ListDataListener mListDataListener = new ListDataListener()
	{
		@Override
		public void intervalRemoved(ListDataEvent e)
		{
			mTableModelDelegate.fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
		}
		
		@Override
		public void intervalAdded(ListDataEvent e)
		{
			mTableModelDelegate.fireTableRowsInserted(e.getIndex0(), e.getIndex1());
		}
		
		@Override
		public void contentsChanged(ListDataEvent e)
		{
			mTableModelDelegate.fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
		}
	};
	
	private Function<Integer, KeyType> mKeyFunc;
	private Comparator<KeyType> mComparator;
	
	
	public CachingTableModel(Function<Integer, KeyType> keyFunc, Comparator<KeyType> comparator, TableModel parent)
	{
		mKeyFunc = keyFunc;
		mComparator = comparator;
		
		mParentModel = parent;
		mCacheColumnCount = mParentModel.getColumnCount();
		
		// The cache starts empty and no listener is attached yet, so this call only appends every
		// parent row without firing events.
		updateRows(false);
		
		mParentModel.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				int column = e.getColumn();
				if (e.getType() == TableModelEvent.UPDATE)
				{
					if (e.getFirstRow() == -1) // changed table structure
					{
						mCacheColumnCount = mParentModel.getColumnCount();
						
						mCacheKeys.clear();
						// The event at 115 tells listeners about the new structure, so the rebuild
						// itself fires no row events.
						mCacheValues.clear();
						updateRows(false);
						mTableModelDelegate.fireTableStructureChanged();
					}
					else
					{
						if (column == -1 && e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE)
						{
							// Whole table changed.
							updateRows(true);
						}
						else
						{
							for (int row = e.getFirstRow(); row <= e.getLastRow(); ++row)
							{
								// A column of -1 means the whole row changed, so every cell is
								// read again. Otherwise only the named cell is copied. Parent row
								// indices are used directly as cache indices.
								if (column == -1) mCacheValues.set(row, getRowValues(row));
								else mCacheValues.get(row).set(column, mParentModel.getValueAt(row, column));
								
								mTableModelDelegate.fireTableChanged(e);
							}
						}
					}
				}
				else
				{
					// Refresh all rows in case they changed.
					updateRows(true);
				}
			}
		});
	}
	
	
	/**
	 * Merges the parent's keys into mCacheKeys; both sequences must be sorted by the comparator.
	 * If the parent key is smaller, it is a new row and is inserted. If it is larger, the cached
	 * row no longer exists and is removed. If the keys are equal, the entry is kept. Example:
	 * cache [A,C], parent [A,B,C]. A equals A and is kept; B is less than C, so B is inserted at
	 * 1; C equals C. Only the insert of row 1 is reported.
	 */
	private void updateRows(boolean fireEvents)
	{
		// The listener is attached only for the length of the merge, so events fire only when the
		// caller asks for them.
		if (fireEvents) this.mCacheValues.addListDataListener(mListDataListener);
		
		int newIndex = 0;
		int oldIndex = 0;
		while (newIndex < this.mParentModel.getRowCount() && oldIndex < this.mCacheKeys.size())
		{
			KeyType newItem = newIndex < this.mParentModel.getRowCount() ? mKeyFunc.apply(newIndex) : null;
			KeyType oldItem = oldIndex < this.mCacheKeys.size() ? this.mCacheKeys.get(oldIndex) : null;
			int compareResult = mComparator.compare(newItem, oldItem);
			if (compareResult < 0)
			{
				this.mCacheKeys.add(oldIndex, newItem);
				mCacheValues.add(oldIndex, getRowValues(newIndex));
				++newIndex;
				++oldIndex;
			}
			else if (compareResult > 0)
			{
				this.mCacheKeys.remove(oldIndex);
				mCacheValues.remove(oldIndex);
			}
			else
			{
				this.mCacheKeys.set(oldIndex, newItem);
				ArrayList<Object> values = getRowValues(newIndex);
				// Values are compared element by element, so an update event fires only for rows
				// whose contents really changed.
				if (!values.equals(mCacheValues.get(oldIndex))) mCacheValues.set(oldIndex, values);
				++newIndex;
				++oldIndex;
			}
		}
		
		// newIndex and oldIndex always move together, so from here the cache index equals the
		// parent index. Cached rows past the parent's end are removed, and the loop at 185 appends
		// any extra parent rows at the end.
		while (oldIndex < this.mCacheKeys.size())
		{
			this.mCacheKeys.remove(oldIndex);
			mCacheValues.remove(oldIndex);
		}
		
		while (newIndex < this.mParentModel.getRowCount())
		{
			this.mCacheKeys.add(newIndex, mKeyFunc.apply(newIndex));
			mCacheValues.add(newIndex, getRowValues(newIndex));
			++newIndex;
		}

		if (fireEvents) this.mCacheValues.removeListDataListener(mListDataListener);
	}

	/**
	 * Reads mCacheColumnCount cells of one parent row, so mCacheColumnCount must already match the
	 * parent.
	 */
	private ArrayList<Object> getRowValues(int row)
	{
		ArrayList<Object> values = new ArrayList<Object>(mCacheColumnCount);
		for (int i = 0; i < mCacheColumnCount; ++i) values.add(mParentModel.getValueAt(row, i));
		
		return values;
	}

	@Override
	public int getRowCount()
	{
		return mTableModelDelegate.getRowCount();
	}
	
	/**
	 * Returns the key stored for a cached row, in the same indexing as getValueAt.
	 */
	public KeyType getRowKeyAt(int i)
	{
		return mCacheKeys.get(i);
	}
	
	@Override
	public int getColumnCount()
	{
		return mTableModelDelegate.getColumnCount();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return mTableModelDelegate.getValueAt(rowIndex,  columnIndex);
	}
	
	@Override
	public void addTableModelListener(TableModelListener l)
	{
		mTableModelDelegate.addTableModelListener(l);
	}
	
	@Override
	public void removeTableModelListener(TableModelListener l)
	{
		mTableModelDelegate.removeTableModelListener(l);
	}
	
	@Override
	public String getColumnName(int column)
	{
		return mParentModel.getColumnName(column);
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return mParentModel.getColumnClass(columnIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Parent indices are used unchanged, since after a merge the cache rows line up with the
		// parent rows.
		return mParentModel.isCellEditable(rowIndex, columnIndex);
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		this.mParentModel.setValueAt(aValue, rowIndex, columnIndex);
	}
}
