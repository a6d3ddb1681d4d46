/*
 * Keeps a Swing table model in step with a discoverer's advertisements. setDiscoverer moves the
 * observer registration to the new discoverer and reloads every row through reset. After that, the
 * discoverer pushes add, replace, remove and reset updates into update, which edits the shared row
 * list and fires the matching table events. Row lookups use binary search, so the list must stay
 * in the advertisements' natural order. Subclasses supply getValueAt and read their rows straight
 * from mAdvertisements.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.dante.Networks;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractDiscovererTableModel extends AbstractTableModel implements IObserver, IUpdateConstants
{
	private static final long serialVersionUID = 1L;
	
	private String[] mColumns;

	protected IDiscoverer mDiscoverer;
	protected Networks mNetworks;
	/**
	 * Rows in display order; an index in this list is the table row index.
	 */
	protected ArrayList mAdvertisements;

	public AbstractDiscovererTableModel(String[] columns)
	{
		mColumns = columns;
		mAdvertisements = new ArrayList();
	}

	public IAdvertisement getAdvertisement(int index)
	{
		return (IAdvertisement) mAdvertisements.get(index);
	}

	public IAdvertisement[] getAdvertisements()
	{
		return (IAdvertisement[]) mAdvertisements.toArray(new IAdvertisement[mAdvertisements.size()]);
	}
	
	public void setDiscoverer(IDiscoverer discoverer)
	{
		// Detaching from the old discoverer first stops it from sending further updates to this
		// model.
		if (mDiscoverer != null)
		{
			mDiscoverer.removeObserver(this);
			mDiscoverer = null;
			mNetworks = null;
		}

		mDiscoverer = discoverer;

		if (mDiscoverer != null)
		{
			mDiscoverer.addObserver(this);
		}

		// Reloads even when the discoverer is null, which leaves the table empty.
		reset();
	}

	public String getColumnName(int column)
	{
		// Out-of-range columns give null instead of throwing.
		if (column >= 0 && column < mColumns.length)
			return mColumns[column];
		else
			return null;
	}

	public int getColumnCount()
	{
		return mColumns.length;
	}

	public int getRowCount()
	{
		return mAdvertisements.size();
	}

	public void update(IObservable o, Object arg)
	{
		IDiscoverer.Update u = (IDiscoverer.Update) arg;
		String type = u.getType();
		// Updates of any other type fall through and change nothing.
		if (type == "added")
			addAdvertisement(u.getNewAdvertisement());
		else if (type == "replaced")
			replaceAdvertisement(u.getOldAdvertisement(), u.getNewAdvertisement());
		else if (type == "removed")
			removeAdvertisement(u.getOldAdvertisement());
		else if (type == "reset")
			reset();
	}

	private void addAdvertisement(IAdvertisement advertisement)
	{
		// When the item is not found, the result is -(insertion point) - 1. For example, -3 means
		// insert at index 2, which keeps the list sorted.
		int index = Collections.binarySearch(mAdvertisements, advertisement);
		// Assertions run only with -ea. If the advertisement is already present, the index turns
		// negative here and add throws.
		assert (index < 0);
		index = -index - 1;
		mAdvertisements.add(index, advertisement);
		fireTableRowsInserted(index, index);
	}

	private void replaceAdvertisement(IAdvertisement oldAdvertisement, IAdvertisement newAdvertisement)
	{
		int index = Collections.binarySearch(mAdvertisements, oldAdvertisement);
		assert (index >= 0);
		// Replaces in place, so the new advertisement is taken to sort at the same position as the
		// old one.
		mAdvertisements.set(index, newAdvertisement);
		fireTableRowsUpdated(index, index);
	}

	private void removeAdvertisement(IAdvertisement advertisement)
	{
		int index = Collections.binarySearch(mAdvertisements, advertisement);
		assert (index >= 0);
		mAdvertisements.remove(index);
		fireTableRowsDeleted(index, index);
	}

	private void reset()
	{
		mAdvertisements.clear();
		// Copies the discoverer's own order without sorting, so later binary searches rely on that
		// order already being the natural one.
		if (mDiscoverer != null)
			for (int i = 0; i < mDiscoverer.numAdvertisements(); i++)
				mAdvertisements.add(mDiscoverer.advertisementAtIndex(i));
		// A structure change rather than a data change, so a table that auto-creates columns also
		// rebuilds its columns.
		fireTableStructureChanged();
	}
}
