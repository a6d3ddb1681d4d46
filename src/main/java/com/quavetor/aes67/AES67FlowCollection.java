/*
 * Keeps AES67 flows in a list sorted by binary-search insertion and notifies observers with a
 * change name plus the old and new flow on each add, remove or reset. Lookups by index, by
 * equality or by identity all read that same list.
 */
package com.quavetor.aes67;

import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class AES67FlowCollection extends DefaultObservable implements IAES67Flows, Iterable<IAES67Flow>
{
	private ArrayList<IAES67Flow> mFlowsList;
	private Update mUpdate;

	/**
	 * Orders by source address, then session id, and accepts either a flow or a bare identity on
	 * either side, so AES67FlowWithId can search with an id alone.
	 */
	private Comparator<Object> mLookup = new Comparator<Object>()
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			// If argument is passed in as a flow, get the flow id.  Otherwise assume it's a flow id.
			IAES67FlowIdentity f1, f2;
			if (o1 instanceof IAES67Flow) {
				f1 = ((IAES67Flow) o1).getFlowId();
			}
			else {
				f1 = (IAES67FlowIdentity) o1;
			}
			if (o2 instanceof IAES67Flow) {
				f2 = ((IAES67Flow) o2).getFlowId();
			}
			else {
				f2 = (IAES67FlowIdentity) o2;
			}

			if (f1.getSrcIpAddress().equals(f2.getSrcIpAddress())) {
				return Long.valueOf(f1.getSessionId()).compareTo(f2.getSessionId());
			}
			return f1.getSrcIpAddress().compareTo(f2.getSrcIpAddress());
		}
	};

	public AES67FlowCollection()
	{
		mFlowsList = new ArrayList<IAES67Flow>();
		mUpdate = new Update();
	}

	public int numAES67Flows()
	{
		return mFlowsList.size();
	}

	public IAES67Flow AES67FlowAtIndex(int i)
	{
		return mFlowsList.get(i);
	}

	public int getAES67FlowIndex(IAES67Flow flow)
	{
		return mFlowsList.indexOf(flow);
	}

	public IAES67Flow AES67FlowWithId(IAES67FlowIdentity id)
	{
		// The result is correct only while the list is ordered as mLookup orders it; contains,
		// addFlow and removeFlow search by the elements' own ordering instead.
		int index = Collections.binarySearch(mFlowsList, id, mLookup);
		if (index >= 0)
		{
			return mFlowsList.get(index);
		}

		return null;
	}

	public Iterator<IAES67Flow> iterator() 
	{
		return mFlowsList.iterator();
	}

	public boolean contains(IAES67Flow flow)
	{
		int index = Collections.binarySearch(mFlowsList, flow);
		return index >= 0;
	}

	public void addFlow(IAES67Flow flow)
	{
		int index = Collections.binarySearch(mFlowsList, flow);
		if(index < 0)
		{
			// A miss returns -(insertion point)-1, so -3 inserts at index 2; a flow already
			// present is not added again and fires no event.
			mFlowsList.add(-index - 1, flow);
			fireChanges("added", null, flow);
		}
	}

	public void removeFlow(IAES67Flow flow)
	{
		int index = Collections.binarySearch(mFlowsList, flow);
		if (index >= 0)
		{
			mFlowsList.remove(index);
			fireChanges("removed", flow, null);
		}
	}

	public void resetFlows()
	{
		mFlowsList.clear();
		fireChanges("reset", null, null);
	}

	public void fireChanges(String change, IAES67Flow oldFlow, IAES67Flow newFlow)
	{
		// One Update object is reused for every notification.
		mUpdate.set(change, oldFlow, newFlow);
		notifyObservers(mUpdate);
	}


}
