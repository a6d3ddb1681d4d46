/*
 * Keeps an ordered list of CMM clients, each tagged global or local, plus one selected entry that
 * observers hear about when it changes. Every lookup scans the list in insertion order, so the
 * first matching entry wins.
 */
package com.quavetor.cmm;

import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;

public class DefaultCmmClients extends DefaultObservable implements ICmmClients {
	/**
	 * Pairs a client with its scope flag; entryForClient reads mClient directly to match by
	 * identity.
	 */
	class Entry implements ICmmClients.IEntry
	{
		private boolean mGlobal;
		private ICmmClient mClient;
		public Entry(boolean global, ICmmClient client)
		{
			mGlobal = global;
			mClient = client;
		}
		public boolean isGlobal()
		{
			return mGlobal;
		}
		public ICmmClient getClient()
		{
			return mClient;
		}
	}
	
	private ArrayList<Entry> mEntries = new ArrayList<Entry>();
	private Entry mSelection;
	
	public DefaultCmmClients()
	{
	}
	
	public void addClient(boolean global, ICmmClient client)
	{
		Entry entry = new Entry(global, client);
		mEntries.add(entry);
		// The first client added becomes the selection without notifying observers; later
		// additions leave the selection alone.
		if (mSelection == null)
			mSelection = entry;
	}
	
	// ICmmClients methods
	
	public ICmmClient getLocalClient()
	{
		for (int i = 0; i < mEntries.size(); ++i) {
			if (!mEntries.get(i).isGlobal())
				return mEntries.get(i).getClient();
		}
		return null;
	}
	public ICmmClient getGlobalClient()
	{
		for (int i = 0; i < mEntries.size(); ++i) {
			if (mEntries.get(i).isGlobal())
				return mEntries.get(i).getClient();
		}
		return null;
	}
	public IEntry getSelection()
	{
		return mSelection;
	}
	public ICmmClient getSelectedClient()
	{
		return mSelection != null ? mSelection.getClient() : null;
	}
	public boolean isSelectionGlobal()
	{
		// With no selection this reports global scope, not local.
		return mSelection != null ? mSelection.isGlobal() : true;
	}
	
	public int numEntries()
	{
		return mEntries.size();
	}
	
	public IEntry entryAtIndex(int index)
	{
		return mEntries.get(index);
	}
	
	public IEntry entryForClient(ICmmClient client)
	{
		for (int i = 0; i < mEntries.size(); ++i) {
			// Compares by reference, not equals, so a client added twice always resolves to its
			// first entry.
			if (mEntries.get(i).mClient == client)
				return mEntries.get(i);
		}
		return null;
	}
	
	public void setSelected(ICmmClient client)
	{
		// An unknown or null client yields a null entry, which clears the selection and notifies
		// observers if one was set.
		Entry entry = (Entry)entryForClient(client);
		if (entry == mSelection)
			return;
		
		mSelection = entry;
		notifyObservers(null);
	}
}
