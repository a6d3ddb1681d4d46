/*
 * Shows a filtered view of a source combo box model. With no filter, indices pass straight
 * through. With a filter, mFilteredIndices holds, in ascending order, the source indices of the
 * non-null elements that pass the predicate. The source keeps the selection. A listener on the
 * source keeps the index list up to date and sends the source's events on in view indices. Setting
 * or clearing the filter fires no events.
 */
package com.quavetor.gui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BiPredicate;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FilterableComboBoxModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>
{
	private static final long serialVersionUID = 1L;

	private ComboBoxModel<E> mSource;
	/**
	 * Valid only while mFilter is non-null; doFilter rebuilds it.
	 */
	private ArrayList<Integer> mFilteredIndices;
	private String mFilter;
	/**
	 * Default test: the element's toString contains the filter text, ignoring case.
	 */
	private BiPredicate<E, String> mFilterPredicate = ((E element, String filter) -> {
		return element.toString().toLowerCase().contains(filter.toLowerCase());
	});
	
	public FilterableComboBoxModel(ComboBoxModel<E> source)
	{
		super();
		mSource = source;
		setupSourceDataListener();
	}
	
	@Override
	public int getSize()
	{
		return (mFilter == null ? mSource.getSize() : mFilteredIndices.size());
	}

	@Override
	public E getElementAt(int index)
	{
		int sourceIndex = (mFilter == null ? index : mFilteredIndices.get(index));
		return mSource.getElementAt(sourceIndex);
	}

	@Override
	public void setSelectedItem(Object anItem)
	{
		mSource.setSelectedItem(anItem);
	}

	@Override
	public Object getSelectedItem()
	{
		return mSource.getSelectedItem();
	}

	/**
	 * Filters again at once, but only if a filter is active.
	 */
	public void setFilterPredicate(BiPredicate<E, String> filterPredicate)
	{
		mFilterPredicate = filterPredicate;
		doFilter();
	}
	
	public void setFilterNoNotify(String filter)
	{
		// An empty string counts as no filter.
		mFilter = (filter == null || filter.isEmpty()) ? null : filter;
		doFilter();
	}

	public void clearFilterNoNotify()
	{
		// The old index list is left as it is. Nothing reads it until a filter is set again, and
		// setting one rebuilds the list.
		mFilter = null;
	}

	private void doFilter()
	{
		if (mFilter == null) return;
		
		mFilteredIndices = new ArrayList<Integer>();
		int size =  mSource.getSize();
		for (int i = 0; i < size; ++i)
		{
			E element = mSource.getElementAt(i);
			
			if (element != null && mFilterPredicate.test(element, mFilter))
			{
				mFilteredIndices.add(i);
			}
		}
	}

	private void setupSourceDataListener()
	{
		mSource.addListDataListener(new ListDataListener()
		{
			@Override
			public void intervalAdded(ListDataEvent e)
			{
				if (mFilter == null){
					fireIntervalAdded(FilterableComboBoxModel.this, e.getIndex0(), e.getIndex1());
					return;
				}

				int index0 = -1;
				int index1 = -1;
				
				// pos becomes the first filtered entry at or after the insert position. Example:
				// filtered [1,4,7], source inserts 3..4, and only 3 passes. pos is 1, the list
				// becomes [1,3,4,7], then the later entries shift by 2 to give [1,3,6,9]. The view
				// reports that row 1 was added.
				int pos = Collections.binarySearch(mFilteredIndices, e.getIndex0());
				if (pos < 0) pos = -(pos + 1);
				
				for (int i = e.getIndex0(); i <= e.getIndex1(); ++i)
				{
					E element = mSource.getElementAt(i);
					
					if (element != null && mFilterPredicate.test(element, mFilter))
					{
						mFilteredIndices.add(pos, i);
						if (index0 < 0) index0 = pos;
						index1 = pos;
						++pos;
					}
				}
				
				while (pos < mFilteredIndices.size())
				{
					mFilteredIndices.set(pos, mFilteredIndices.get(pos) + (e.getIndex1() - e.getIndex0() + 1));
					++pos;
				}
				
				if (index0 > -1 && index1 > -1)
				{
					fireIntervalAdded(FilterableComboBoxModel.this, index0, index1);
				}
			}

			@Override
			public void intervalRemoved(ListDataEvent e)
			{
				if (mFilter == null)
				{
					fireIntervalRemoved(FilterableComboBoxModel.this, e.getIndex0(), e.getIndex1());
					return;
				}
				
				int index0 = -1;
				int index1 = -1;
				
				int pos = Collections.binarySearch(mFilteredIndices, e.getIndex0());
				if (pos < 0) pos = -(pos + 1);
					
				// Drops the entries inside the removed range while pos stays put, so index1 grows
				// by one for each drop. Example: [1,3,6,9] with source 2..4 removed drops 3,
				// shifts the rest by 3 to give [1,3,6], and reports that row 1 was removed.
				while (pos < mFilteredIndices.size() && mFilteredIndices.get(pos) <= e.getIndex1())
				{
					mFilteredIndices.remove(pos);
					if (index0 < 0) index0 = pos;
					index1 = (index1 < 0) ? pos : index1 + 1;
				}
				
				while (pos < mFilteredIndices.size())
				{
					mFilteredIndices.set(pos, mFilteredIndices.get(pos) - (e.getIndex1() - e.getIndex0() + 1));
					++pos;
				}
				
				if (index0 > -1 && index1 > -1)
				{
					fireIntervalRemoved(FilterableComboBoxModel.this, index0, index1);
				}
			}

			@Override
			public void contentsChanged(ListDataEvent e)
			{
				// A range of -1 to -1 is passed on unchanged; Swing's combo box models send this
				// for a selection change. Any other range filters the whole list again and reports
				// every row changed. That range ends at -1 when the view is empty.
				if (e.getIndex0() == -1 && e.getIndex1() == -1)
				{
					fireContentsChanged(FilterableComboBoxModel.this, -1, -1);
				}
				else
				{
					doFilter();
					fireContentsChanged(FilterableComboBoxModel.this, 0, getSize() - 1);
				}
			}
		});
	}
}
