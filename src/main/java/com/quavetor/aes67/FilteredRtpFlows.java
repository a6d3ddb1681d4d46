/*
 * Observes a source IRtpFlows and splits its flows into two lists, each sorted by source address
 * and then session id. Matching flows are the only ones exposed through the IRtpFlows methods and
 * announced to observers. Filtered-out flows are held silently so they can move back when the
 * filter changes. A flow matches when showing is enabled and it has at least one slot. Source
 * events pass through flowAdded, flowRemoved and flowsReset, which keep each flow in exactly one
 * list; setFlows and setFilter rebuild by removing every flow and then re-adding each one from the
 * source.
 */
package com.quavetor.aes67;

import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.dante.filters.InteropFilter;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.Collections;

public class FilteredRtpFlows extends DefaultObservable implements IRtpFlows, IObserver, IUpdateConstants
{
	/**
	 * Flows that pass matchesFilter, kept sorted by COMPARE_SRC_ADDR_SESSION_ID so that
	 * rtpFlowWithId can use a binary search.
	 */
	private ArrayList<IRtpFlow> mMatchingFlows;
	/**
	 * Flows that fail the filter, kept in the same order; changes to this list fire no events.
	 */
	private ArrayList<IRtpFlow> mFilteredFlows;

	private IRtpFlows           mFlows;
	/**
	 * A single Update object is reused for every notification, so an observer that keeps a
	 * reference to it will see it overwritten by the next event.
	 */
	private IRtpFlows.Update    mUpdate = new IRtpFlows.Update();
		
	private boolean             mShowRtpFlows;
	
	public FilteredRtpFlows()
	{
		mMatchingFlows = new ArrayList<IRtpFlow>();
		mFilteredFlows = new ArrayList<IRtpFlow>();
		
		mShowRtpFlows = true;
	}
	
	public void fireChanges(String type, IRtpFlow oldFlow, IRtpFlow newFlow)
	{
		mUpdate.set(type, oldFlow, newFlow );
		this.notifyObservers(mUpdate);                
	}
	
	public void setFlows(IRtpFlows flows)
	{
		// Emptying the lists first fires REMOVED for each matching flow, so observers see the old
		// flows go before the new source's flows arrive.
		if (mFlows != null)
		{
			this.flowsRemoved();
			mFlows.removeObserver(this);
			mFlows = null;
		}
		
		// Hook that runs after the old source is detached; both lists must already be empty at
		// this point.
		this.onSettingFlows();
		
		mFlows = flows;
		if (mFlows != null)
		{
			mFlows.addObserver(this);
			this.flowsAdded();
		}
	}
	
	protected void onSettingFlows()
	{
		assert mMatchingFlows.size() == 0;
		assert mFilteredFlows.size() == 0;
	}
	
	private void flowsRemoved()
	{
		// Always takes index 0, because each removeFlow call shrinks the list until it is empty.
		while (mMatchingFlows.size() > 0)
		{
			this.removeFlow(mMatchingFlows.get(0), true);
		}
		while (mFilteredFlows.size() > 0)
		{
			this.removeFlow(mFilteredFlows.get(0), false);
		}
	}

	private void flowsAdded()
	{
		// The null check sits in the loop condition, so a null source adds nothing.
		for (int i = 0; mFlows != null && i < mFlows.numRtpFlows(); ++i)
		{
			IRtpFlow flow = mFlows.rtpFlowAtIndex(i);
			this.flowAdded(flow);
		}
	}
	
	public void setFilter(boolean useFilter, IDeviceFilter filter)
	{
        boolean showRtpFlows;
		
        if (useFilter && filter != null)
        {
        	// The cast assumes that any filter passed in is an InteropFilter.
        	InteropFilter interopFilter = (InteropFilter)filter;
        	
        	int flags = interopFilter.getFlags();
        	
			// Flows are shown when any bit in mask 0x19 is set: flags 0x08 gives 0x08 & 0x19 =
			// 0x08, so flows are shown; flags 0x04 gives 0, so they are hidden.
			showRtpFlows =	((flags & 0x19) != 0) ? true : false;
        }
        else
        {
        	// Without a filter object, useFilter false shows the flows and useFilter true hides
        	// them.
        	showRtpFlows = useFilter ? false : true;
        }
        
		if (mShowRtpFlows == showRtpFlows)
		{
			return;
		}

		mShowRtpFlows = showRtpFlows;
		
		// The full rebuild re-tests every flow against the new setting, firing REMOVED for each
		// flow that matched before and ADDED for each flow that matches now.
		this.flowsRemoved();
		this.flowsAdded();
	}
	
	protected void addFlow(IRtpFlow flow, boolean matches)
	{
		assert(mMatchingFlows.contains(flow) == false);
		assert(mFilteredFlows.contains(flow) == false);
		
		if (matches)
		{
			// Store in sorted order
			int index = Collections.binarySearch(mMatchingFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
			assert(index < 0);
			mMatchingFlows.add(-index - 1, flow);
			this.fireChanges(ADDED, null, flow);
		}
		else
		{
			// Store in sorted order
			int index = Collections.binarySearch(mFilteredFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
			assert(index < 0);
	        mFilteredFlows.add(-index - 1, flow);
		}
	}
	
	/**
	 * Moves a flow from one list to the other. Moving into the matching list fires ADDED; moving
	 * out of it fires REMOVED.
	 */
	protected void updateFlow(IRtpFlow flow, boolean matches)
	{
		if (matches)
		{
			assert(mFilteredFlows.contains(flow));
			
			mFilteredFlows.remove(flow);
			
			// Store in sorted order
			int index = Collections.binarySearch(mMatchingFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
			assert(index < 0);
			mMatchingFlows.add(-index - 1, flow);
			this.fireChanges(ADDED, null, flow);
		}
		else
		{
			assert(mMatchingFlows.contains(flow));

			mMatchingFlows.remove(flow);
			
			// Store in sorted order
			int index = Collections.binarySearch(mFilteredFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
			assert(index < 0);
	        mFilteredFlows.add(-index - 1, flow);
	        this.fireChanges(REMOVED, flow, null);
		}		
	}
	
	protected void removeFlow(IRtpFlow flow, boolean matches)
	{
		if (matches)
		{
			assert(mMatchingFlows.contains(flow));
			assert(mFilteredFlows.contains(flow) == false);

			mMatchingFlows.remove(flow);
			this.fireChanges(REMOVED, flow, null);
		}
		else
		{
			assert(mMatchingFlows.contains(flow) == false);
			assert(mFilteredFlows.contains(flow));

	        mFilteredFlows.remove(flow);
		}
	}
	
	private final void flowAdded(IRtpFlow flow)
	{
		assert(mMatchingFlows.contains(flow) == false);
		assert(mFilteredFlows.contains(flow) == false);

		if (this.matchesFilter(flow))
		{
			this.addFlow(flow, true);
		}
		else
		{
			this.addFlow(flow, false);
		}
		
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));
	}

	/**
	 * A flow with zero slots never matches, even while showing is enabled.
	 */
	private boolean matchesFilter(IRtpFlow flow)
	{
		return mShowRtpFlows && flow.getNumSlots() > 0;
	}
	
	/**
	 * Re-tests a flow the source already holds, and moves it only if its match state has changed.
	 */
	protected void flowUpdated(IRtpFlow flow)
	{
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));

		if (this.matchesFilter(flow))
		{
			if (mMatchingFlows.contains(flow))
			{
				assert(mFilteredFlows.contains(flow) == false);		
			}
			else
			{
				this.updateFlow(flow, true);
			}
		}
		else
		{
			if (mMatchingFlows.contains(flow))
			{
				this.updateFlow(flow, false);
			}
			else
			{
				assert(mFilteredFlows.contains(flow));
			}
		}
		
		assert(mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow));
	}
	
	private final void flowRemoved(IRtpFlow flow)
	{
		if (mMatchingFlows.contains(flow))
		{
			assert(mFilteredFlows.contains(flow) == false);
			
			this.removeFlow(flow, true);
		}
		else
		{
			assert(mFilteredFlows.contains(flow));
			
			this.removeFlow(flow, false);
		}
		
		assert(mMatchingFlows.contains(flow) == false);
		assert(mFilteredFlows.contains(flow) == false);
	}
	
	/**
	 * Rebuilds both lists directly, firing no per-flow events, and then fires a single RESET.
	 */
	private void flowsReset()
	{
		mMatchingFlows.clear();
		mFilteredFlows.clear();
		
		if (mFlows != null)
		{
			for (int i = 0; i < mFlows.numRtpFlows(); i++) 
			{
				IRtpFlow flow = mFlows.rtpFlowAtIndex(i);
				
				if (this.matchesFilter(flow))
				{
		    		// Store in sorted order
					int index = Collections.binarySearch(mMatchingFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
					assert(index < 0);
					mMatchingFlows.add(-index - 1, flow);					
				}
				else
				{
					// Store in sorted order
					int index = Collections.binarySearch(mFilteredFlows, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
					assert(index < 0);
			        mFilteredFlows.add(-index - 1, flow);					
				}
			}
		}
		
		this.fireChanges(RESET, null, null);
	}
	
	public void update(IObservable o, Object arg)
	{
		if (o instanceof IRtpFlows)
		{
			IRtpFlows.Update update = (IRtpFlows.Update)arg;
			
			if (update.getType() == ADDED)
			{
				this.flowAdded(update.getNewFlow());
			}
			else if (update.getType() == REPLACED)
			{
				// REPLACED is handled as a removal followed by an add, so observers see REMOVED
				// and then ADDED, each only if that flow matched.
				this.flowRemoved(update.getOldFlow());
				this.flowAdded(update.getNewFlow());
			}
			else if (update.getType() == REMOVED)
			{
				this.flowRemoved(update.getOldFlow());
			}
			else if (update.getType() == RESET)
			{
				this.flowsReset();
			}
		}
	}
	
	@Override
	public int numRtpFlows() {
		return mMatchingFlows.size();
	}

	@Override
	public IRtpFlow rtpFlowAtIndex(int index) {
		return mMatchingFlows.get(index);
	}
	
	@Override
	public int getRtpFlowIndex(IRtpFlow flow) {
		return mMatchingFlows.indexOf(flow);
	}

	@Override
	public IRtpFlow rtpFlowWithId(IRtpFlowIdentity Id) {
		// The binary search works because mMatchingFlows is kept sorted by the same comparator. A
		// flow that is only in the filtered list returns null.
		int index = Collections.binarySearch(mMatchingFlows, Id, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
		return index >= 0 ? mMatchingFlows.get(index) : null;
	}

	@Override
	public String toString() {
		return "FilteredRtpFlows";
	}
}
