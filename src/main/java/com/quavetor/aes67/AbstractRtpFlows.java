package com.quavetor.aes67;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Abstract base class for creating a collection of AES67 RTP flows.
 * 
 */
public class AbstractRtpFlows implements IRtpFlows, IMutableRtpFlows
{
    /**
     * Delegate for notifying observers and observing IRtpFlow
     */
    private DefaultObservable mObservable = new DefaultObservable(this);

    /**
     * Internal list of RTP flows.
     */
    protected ArrayList<IRtpFlow> mFlowsList = new ArrayList<IRtpFlow>();

    /**
     * Update object that gets sent by RtpFlows collection when notifying observers of changes. {@link IRtpFlows.Update}.
     */
    protected IRtpFlows.Update mUpdate = new IRtpFlows.Update();

	/**
	 * mFlowsList is kept sorted by COMPARE_SRC_ADDR_SESSION_ID. Every binary search in this class
	 * relies on that order, so flows must only be inserted at the index computed here.
	 */
	@Override
	public void addRtpFlow(IRtpFlow flow)
	{
		// Get the index of the flow.
		int newIndex = Collections.binarySearch(mFlowsList, flow, IRtpFlow.COMPARE_SRC_ADDR_SESSION_ID);

		// A flow whose identity is already present is replaced and fires "replaced"; with
		// assertions enabled it fails first. Otherwise binarySearch returned -(insertion point) -
		// 1, e.g. -3 means insert at index 2.
		if (newIndex >= 0)
		{
			// It's already in the list. Replace it.
			assert false;
			replaceFlowAtIndex(newIndex, flow);
		}
		else
		{
			// Convert to insertion point.
			newIndex = -newIndex - 1;

			// Add in the new RTP audio flow
			addFlowAtIndex(newIndex, flow);
		}
	}

	/**
	 * A flow that is not in the list is ignored and fires no event.
	 */
	@Override
	public void removeRtpFlow(IRtpFlow flow)
	{
		// Get the index of the flow.
		int flowIndex = Collections.binarySearch(mFlowsList, flow, IRtpFlow.COMPARE_SRC_ADDR_SESSION_ID);

		if (flowIndex >= 0)
		{
			// Remove the flow.
			removeFlowAtIndex(flowIndex);
		}
	}
    
    @Override
    public void clear()
    {
        // Flows are removed one at a time from the front so each gets its own "removed"
        // notification. An empty list fires nothing.
        while (numRtpFlows() > 0)
        {
            removeFlowAtIndex(0);
        }
    }
    
    @Override
    public int numRtpFlows()
    {
        return mFlowsList.size();
    }

    @Override
    public IRtpFlow rtpFlowAtIndex(int index)
    {
        return mFlowsList.get(index);
    }

    @Override
    public int getRtpFlowIndex(IRtpFlow flow)
    {
        // This is a linear search using equals, not the sort comparator. It returns -1 when the
        // flow is absent.
        return mFlowsList.indexOf(flow);
    }

    @Override
    public IRtpFlow rtpFlowWithId(IRtpFlowIdentity Id)
    {
        // Returns null when no flow has this identity.
        int fIdx = Collections.binarySearch(mFlowsList, Id, IRtpFlow.COMPARE_SRC_ADDR_SESSION_ID);

        if (fIdx >= 0)
        {
            return mFlowsList.get(fIdx);
        }

        return null;
    }

    protected void fireChanges(String type, IRtpFlow oldFlow, IRtpFlow newFlow)
    {
        // mUpdate is a single shared object overwritten on every change. Observers must read it
        // during notification and not keep it.
        mUpdate.set(type, oldFlow, newFlow);
        mObservable.notifyObservers(mUpdate);
    }

    protected void addFlowAtIndex(int index, IRtpFlow flow)
    {
        mFlowsList.add(index, flow);
        fireChanges("added", null, flow);
    }

    protected void replaceFlowAtIndex(int index, IRtpFlow flow)
    {
        IRtpFlow oldRFA = mFlowsList.set(index, flow);
        fireChanges("replaced", oldRFA, flow);
    }

    protected void removeFlowAtIndex(int index)
    {
        IRtpFlow oldRFA = mFlowsList.remove(index);
        fireChanges("removed", oldRFA, null);
    }

	@Override
	public boolean addObserver(IObserver o)
	{
		return mObservable.addObserver(o);
	}

	@Override
	public boolean hasObserver(IObserver o)
	{
		return mObservable.hasObserver(o);
	}

	@Override
	public boolean removeObserver(IObserver o)
	{
		return mObservable.removeObserver(o);
	}
}
