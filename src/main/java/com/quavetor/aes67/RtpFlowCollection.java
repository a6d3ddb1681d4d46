/*
 * Observable flow list kept sorted by COMPARE_SRC_ADDR_SESSION_ID. Adding and removing go through
 * a binary search by identity, so a duplicate add or a removal of an absent flow does nothing and
 * fires no event. Each real change is announced through one reused Update object.
 */
package com.quavetor.aes67;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class RtpFlowCollection extends DefaultObservable implements IRtpFlows, Iterable<IRtpFlow> 
{
	private ArrayList<IRtpFlow> mFlowsList;
	private IRtpFlows.Update    mUpdate;
		
	public RtpFlowCollection()
	{
		mFlowsList = new ArrayList<IRtpFlow>();
		mUpdate    = new IRtpFlows.Update();
	}
	
	public int numRtpFlows()
	{
		return mFlowsList.size();
	}
	
	public IRtpFlow rtpFlowAtIndex(int index)
	{
		return mFlowsList.get(index);
	}

	public int getRtpFlowIndex(IRtpFlow flow)
	{
		return mFlowsList.indexOf(flow);
	}
	
	public IRtpFlow rtpFlowWithId(IRtpFlowIdentity Id)
	{
		// The binary search relies on the sort order that addFlow keeps up, and it matches on
		// identity rather than on the instance.
		int index = Collections.binarySearch(mFlowsList, Id, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
        if (index >= 0)
		{
            return mFlowsList.get(index);
		}
        return null;
	}
	
    public Iterator<IRtpFlow> iterator()
    {
        return mFlowsList.iterator();
    }

    /**
     * True when any stored flow has the same source address and session id, even if it is a
     * different instance.
     */
    public boolean contains (IRtpFlow flow)
    {
        int index = Collections.binarySearch(mFlowsList, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);                
    	return index >= 0;
    }
    
	public void addFlow(IRtpFlow flow)
	{
        // A flow with an identity already present is ignored without firing an event. Otherwise
        // -index - 1 is the insertion point: -1 inserts at the front.
        int index = Collections.binarySearch(mFlowsList, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);                
        if (index < 0)
        {
			// Store in sorted order
	        mFlowsList.add(-index - 1, flow);
			this.fireChanges(IUpdateConstants.ADDED, null, flow);
        }
	}
    
	public void removeFlow(IRtpFlow flow)
	{
        // Removes whichever stored flow shares the identity, which may be a different instance;
        // the REMOVED event reports the argument flow.
        int index = Collections.binarySearch(mFlowsList, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);                
    	if (index >= 0)
    	{
    		mFlowsList.remove(index);
    		
			this.fireChanges(IUpdateConstants.REMOVED, flow, null);
    	}
	}
	
	public void resetFlows()
	{
        mFlowsList.clear();
		// RESET carries no flows, so observers must re-read the whole list.
		this.fireChanges(IUpdateConstants.RESET, null, null);
	}
	
    public void fireChanges(String type, IRtpFlow oldFlow, IRtpFlow newFlow)
    {
        mUpdate.set(type, oldFlow, newFlow);
        this.notifyObservers(mUpdate);                
    }

}
