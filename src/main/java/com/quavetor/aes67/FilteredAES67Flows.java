/*
 * Watches a source flow collection and splits its flows into two sorted lists: matching flows,
 * which are the only ones this object exposes and announces, and filtered flows, which are held
 * back silently. The filter setting moves every flow as a group, so all flows sit in one list or
 * all sit in the other. Source changes arrive through update() and go to the single-flow handlers
 * or to a full rebuild. setFlows and setFilter first empty both lists and then fill them again
 * from the source. Asserts throughout keep each flow in exactly one list.
 */
package com.quavetor.aes67;

import com.quavetor.dante.filters.AES67Filter;
import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Provides a filtered list of AES67Flows based upon a filter applied to all flows.
 */
public class FilteredAES67Flows extends DefaultObservable implements IAES67Flows, IObserver, IUpdateConstants {

	/**
	 * The source collection being observed; null while none is attached.
	 */
	private IAES67Flows mFlows;
	/**
	 * Flows visible through this collection, kept in the flows' natural order by inserting at the
	 * binarySearch position. Indexes returned to callers refer to this list.
	 */
	private ArrayList mMatchingFlows;
	/**
	 * Flows hidden by the filter, kept sorted the same way; changes here never notify observers.
	 */
	private ArrayList mFilteredFlows;
	/**
	 * Picks the list that new flows join; it starts true, so every flow is visible until a filter
	 * turns it off.
	 */
	private boolean mShowAES67Flows;
	
	/**
	 * One Update instance is reused for every notification, so an observer that keeps it will see
	 * it overwritten by the next change.
	 */
	private IAES67Flows.Update mUpdate = new IAES67Flows.Update();
	
	public void fireChanges(String type, IAES67Flow oldAES67Flow, IAES67Flow newAES67Flow) {
		mUpdate.set(type, oldAES67Flow, newAES67Flow);
		notifyObservers(mUpdate);
	}
	
	
	public FilteredAES67Flows() {
		mMatchingFlows = new ArrayList();
		mFilteredFlows = new ArrayList();
		mShowAES67Flows = true;
	}
	
	/**
	 * The old lists are drained while the old source is still attached, so observers get "removed"
	 * for each visible flow before the source is swapped. The hook runs with both lists empty, and
	 * only then are the new flows added, each visible one firing "added".
	 */
	public void setFlows(IAES67Flows flows) {
		if (mFlows != null) {
			flowsRemoved();
			mFlows.removeObserver(this);
			mFlows = null;
		}
		
		onSettingFlows();
		
		mFlows = flows;
		
		if (mFlows != null) {
			mFlows.addObserver(this);
			flowsAdded();
		}
	}
	
	/**
	 * Hook for subclasses, called between detaching the old source and attaching the new one, when
	 * both lists must be empty.
	 */
	protected void onSettingFlows() {
		assert(mMatchingFlows.size() == 0);
		assert(mFilteredFlows.size() == 0);
	}

	private void flowsRemoved() {
		// Index 0 is always taken because each removeFlow call shrinks the list, so the loop ends
		// when the list is empty.
		while (mMatchingFlows.size() > 0) {
			removeFlow((IAES67Flow) mMatchingFlows.get(0), true);
		}
		while (mFilteredFlows.size() > 0) {
			removeFlow((IAES67Flow) mFilteredFlows.get(0), false);
		}
	}
	
	private void flowsAdded() {
		for (int i=0; i<mFlows.numAES67Flows(); i++) {
			flowAdded(mFlows.AES67FlowAtIndex(i));
		}
	}
	
	/**
	 * Visibility comes from bit 0 of the filter's flags. For example, usesFilter true with flags 0
	 * hides all flows, usesFilter false shows all flows, and usesFilter true with a null filter
	 * hides all flows. A non-null filter must be an AES67Filter, or the cast throws.
	 */
	public void setFilter(boolean usesFilter, IDeviceFilter filter) {
		boolean showFlows;
		if (usesFilter && filter != null) {
			showFlows = (((AES67Filter)filter).getFlags() & 1) != 0;
		} else {
			showFlows = !usesFilter;				// don't filter if not enabled
		}
		
		// If visibility is unchanged, nothing is rebuilt and no notifications fire.
		if (mShowAES67Flows == showFlows) {
			return;
		}
		mShowAES67Flows = showFlows;
		
		// Emptying and refilling moves every flow to the other list, so observers see a "removed"
		// or an "added" for each flow that changes visibility.
		flowsRemoved();
		if (mFlows != null) {
			flowsAdded();
		}
	}
	
	protected void addFlow(IAES67Flow flow, boolean matching) {
		assert(!mMatchingFlows.contains(flow));
		assert(!mFilteredFlows.contains(flow));

		if (matching) {
			// binarySearch returns -(insertionPoint)-1 for an absent element, so -index-1 recovers
			// the slot. For example, -3 gives position 2, which keeps the list sorted.
			int index = Collections.binarySearch(mMatchingFlows, flow);
			assert(index < 0);
			mMatchingFlows.add(-index-1, flow);
			fireChanges("added", null, flow);
		} else {
			int index = Collections.binarySearch(mFilteredFlows, flow);
			assert(index < 0);
			mFilteredFlows.add(-index-1, flow);
		}
	}

	/**
	 * Moves a flow between the lists. Showing fires "added" and hiding fires "removed", so
	 * observers see a visibility change as an add or a remove.
	 */
	protected void updateFlow(IAES67Flow flow, boolean matching) {
		if (matching) {
			assert(mFilteredFlows.contains(flow));
			mFilteredFlows.remove(flow);
			int index = Collections.binarySearch(mMatchingFlows, flow);
			assert(index < 0);
			mMatchingFlows.add(-index-1, flow);
			fireChanges( "added", null, flow);
		} else {
			// remove from the active list  and insert into the filtered list
			assert(mMatchingFlows.contains(flow));
			mMatchingFlows.remove(flow);
			int index = Collections.binarySearch(mFilteredFlows, flow);
			assert(index < 0);
			mFilteredFlows.add(-index-1, flow);
			fireChanges("removed", flow, null);
		}
	}

	protected void removeFlow(IAES67Flow flow, boolean matching) {
		if (matching) {
			assert(mMatchingFlows.contains(flow));
			assert(!mFilteredFlows.contains(flow));
			mMatchingFlows.remove(flow);
			fireChanges("removed", flow, null);
		} else {
			assert(!mMatchingFlows.contains(flow));
			assert(mFilteredFlows.contains(flow));
			mFilteredFlows.remove(flow);
		}
	}

	
	private final void flowAdded(IAES67Flow flow) {
		assert(!mMatchingFlows.contains(flow));
		assert(!mFilteredFlows.contains(flow));
		if (mShowAES67Flows) {
			addFlow(flow, true);
		} else {
			addFlow(flow, false);
		}
		
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));
	}
	
	/**
	 * Moves the flow only when it sits in the list that the current visibility does not select;
	 * otherwise it leaves the flow in place.
	 */
	protected void flowUpdated(IAES67Flow flow) {
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));
		
		if (mShowAES67Flows) {
			
			if (mMatchingFlows.contains(flow)) {
				assert(!mFilteredFlows.contains(flow));
			} else {
				updateFlow(flow, true);
			}
			
		} else {
			
			if (mMatchingFlows.contains(flow)) {
				updateFlow(flow, false);
			} else {
				assert(mFilteredFlows.contains(flow));
			}
			
		}
		
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));
	}
	
	private final void flowRemoved(IAES67Flow flow) {
		if (mMatchingFlows.contains(flow)) {
			assert(!mFilteredFlows.contains(flow));
			removeFlow(flow, true);
		} else {
			assert(mFilteredFlows.contains(flow));
			removeFlow(flow, false);
		}
		
		assert(!mMatchingFlows.contains(flow));
		assert(!mFilteredFlows.contains(flow));
	}


	/**
	 * Rebuilds both lists without per-flow notifications and then sends a single "reset", so
	 * observers must read the whole list again.
	 */
	private void flowsReset() {
		mMatchingFlows.clear();
		mFilteredFlows.clear();
		
		if (mFlows != null) {
			
			for (int i=0; i<mFlows.numAES67Flows(); i++) {
				IAES67Flow AES67Flow = mFlows.AES67FlowAtIndex(i);
				if (mShowAES67Flows) {
					int index = Collections.binarySearch(mMatchingFlows, AES67Flow);
					assert(index < 0);
					mMatchingFlows.add(-index-1, AES67Flow);
				} else {
					int index = Collections.binarySearch(mFilteredFlows, AES67Flow);
					assert(index < 0);
					mFilteredFlows.add(-index-1, AES67Flow);
				}
			}
			
		}
		
		fireChanges( "reset", null, null);
	}

	
	@Override
	public void update(IObservable obj, Object update) {
		
		if (obj instanceof IAES67Flows) {
			IAES67Flows.Update aes67FlowsUpdate = (IAES67Flows.Update) update;
			// A "replaced" from the source reaches observers as a "removed" followed by an
			// "added", never as a "replaced".
			if (aes67FlowsUpdate.getType() == "added") {
				flowAdded(aes67FlowsUpdate.getNewFlow());
			} else if (aes67FlowsUpdate.getType() == "replaced") {
				flowRemoved(aes67FlowsUpdate.getOldFlow());
				flowAdded(aes67FlowsUpdate.getNewFlow());
			} else if (aes67FlowsUpdate.getType() == "removed") {
				flowRemoved(aes67FlowsUpdate.getOldFlow());
			} else if (aes67FlowsUpdate.getType() == "reset") {
				flowsReset();
			} 
		}
	}


	@Override
	public int numAES67Flows() {
		// Counts and indexes cover only matching flows; filtered flows are invisible here.
		return mMatchingFlows.size();
	}

	@Override
	public IAES67Flow AES67FlowAtIndex(int index) {
		return (IAES67Flow) mMatchingFlows.get(index);
	}

	@Override
	public int getAES67FlowIndex(IAES67Flow flow) {
		// Returns -1 for a flow that is absent or that is held in the filtered list.
		return mMatchingFlows.indexOf(flow);
	}

	@Override
	public IAES67Flow AES67FlowWithId(IAES67FlowIdentity flowId) {
		// lookup by id is not supported here
		return null;
	}
	
	@Override
	public String toString() {
		return "FilteredAES67Flows";
	}
}
