/*
 * Keeps a list of AES67 flows built from the advertisements of a single discoverer. The list is
 * sorted by flow identity (source address, then session id), so lookups and inserts use binary
 * search. Each change is broadcast to observers such as DanteFilteredAES67Flows as an
 * IAES67Flows.Update whose type is "added", "replaced", "removed" or "reset". Discoverer events
 * are ignored until networks are set. Setting the networks or the discoverer rebuilds the list
 * without per-flow events and then fires one "reset". A single Update object is reused for every
 * notification, so observers must read it during the callback.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.dante.Networks;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DefaultAES67Flows extends DefaultObservable implements IDanteConstants, IAES67Flows, Log.ISource, IObserver, Comparator 
{
    private ArrayList mAES67Flows;
    /**
     * Reused for each notification; fireChanges overwrites it before every notifyObservers call.
     */
    private IAES67Flows.Update mUpdate;
    private Log mLog;
    /**
     * One-element holder for the single discoverer being observed.
     */
    private IDiscoverer[] mDiscoverer;
    private Networks mNetworks;

    public DefaultAES67Flows(Log log) 
    {
        mLog = log;
        mAES67Flows = new ArrayList();
        mUpdate = new IAES67Flows.Update();
        mDiscoverer = new IDiscoverer[1];
    }

    protected void fireChanges(String type, IAES67Flow oldAES67Flow, IAES67Flow newAES67Flow) 
    {
        mUpdate.set(type, oldAES67Flow, newAES67Flow);
        notifyObservers(mUpdate);
    }

    public Networks getNetworks() 
    {
        return mNetworks;
    }

    public void setNetworks(Networks networks) 
    {
        // Identity check: passing the same Networks object again skips the rebuild.
        if (this.mNetworks == networks) {
            return;
        }
        this.mNetworks = networks;
        mAES67Flows.clear();
        reset();
    }

    public void setDiscoverers(IDiscoverer discoverer) 
    {
        mLog.log(Log.NOTICE, (Log.ISource)this, "setDiscoverer(" + discoverer + ")");
        if (mDiscoverer[0] != null) {
            mDiscoverer[0].removeObserver((IObserver)this);
        }
        this.mDiscoverer[0] = (discoverer != null) ? discoverer : null;
        if (mDiscoverer[0] != null) {
            mDiscoverer[0].addObserver((IObserver)this);
        }
        reset();
    }

    /**
     * Uses the flows' own compareTo for the search. Adding session 5 to sessions [3, 8] from one
     * source gives -2, so the flow is inserted at index -(-2)-1 = 1.
     */
    public void addAES67Flow(IAES67Flow flow) 
    {
        int i = Collections.binarySearch(mAES67Flows, flow);
        if (i >= 0) {
            assert false;
            final IAES67Flow oldflow = (IAES67Flow) mAES67Flows.set(i, flow);
            fireChanges("replaced", oldflow, flow);
        } else {
            mAES67Flows.add(-i-1, flow);
            fireChanges("added", null, flow);
        }
    }

    public void removeAES67Flow(IAES67Flow flow) 
    {
        // Searches with the flow's identity and this comparator, which accepts a flow or a bare
        // identity on either side.
        final int i = Collections.binarySearch(mAES67Flows, flow.getFlowId(), this);
        if (i >= 0) {
            mAES67Flows.remove(i);
            fireChanges("removed", flow, null);
        }
    }

    public int numAES67Flows() 
    {
        return mAES67Flows.size();
    }

    public IAES67Flow AES67FlowAtIndex(int at) 
    {
        return (IAES67Flow) mAES67Flows.get(at);
    }
    
    public IAES67Flow AES67FlowWithName(String name)
    {
    	for (int i = 0; i < mAES67Flows.size(); i++)
    	{
    		IAES67Flow flow = (IAES67Flow) mAES67Flows.get(i);
    		if (flow.getFlowName().equals(name))
    		{
    			return flow;
    		}
    	}
    	
    	return null;
    }
    
    

    public int getAES67FlowIndex(IAES67Flow aes67Flow) 
    {
        return mAES67Flows.indexOf(aes67Flow);
    }

    /**
     * Removes from the front one at a time, so observers get one "removed" event per flow.
     */
    public void clear() 
    {
        while (numAES67Flows() > 0) {
            removeAES67Flow(AES67FlowAtIndex(0));
        }
    }

    /**
     * If a flow with the advertisement's identity already exists, nothing changes and no event
     * fires. Otherwise a new flow is inserted at the binary-search insertion point.
     */
    private void addAdvertisement(IAES67FlowAdvertisement ad, boolean notify) 
    {
        final int i = Collections.binarySearch(mAES67Flows, ad.getFlowId(), this);
        IAES67Flow flow = null;
        if (i >= 0) {
            flow = (IAES67Flow) mAES67Flows.get(i);
        } else {
        	// The clock domain defaults to 65535 when the string fails to parse, and becomes 0
        	// when there is no string: "7" gives 7, "x" gives 65535.
        	int ptpV2ClockDomain = 65535;
        	if (ad.getPtpV2ClockDomainString() != null)
        	{
        		try {
            		ptpV2ClockDomain = Integer.parseInt(ad.getPtpV2ClockDomainString());	
        		}
        		catch (Exception e) {}
        	}
        	else
        	{
        		ptpV2ClockDomain = 0;
        	}
                
            flow = new DefaultAES67Flow(ad.getFlowName(),
            							ad.getFlowId(), 
            							mNetworks, 
            							ad.getOriginName(), 
            							ptpV2ClockDomain, 
            							ad.getAvailableFormats(),
            							ad.getNumSlots(),
            							ad.getClockOffset(),
            							ad.getSrcAddress(),
            							ad.getDestAddresses(),
            							ad.isSourceDante(),
            							ad.getMediaTitle());
          
            mAES67Flows.add(-i-1, flow);
            if (notify) {
                fireChanges("added", null, flow);
            }
        }
    }

    /**
     * A replacement is sent as "removed" followed by "added", never as "replaced". If the old
     * identity is not listed, only the add happens.
     */
    private void replaceAdvertisement(IAES67FlowAdvertisement oldAdvert, IAES67FlowAdvertisement newAdvert) 
    {
        final int i = Collections.binarySearch(mAES67Flows, oldAdvert.getFlowId(), this);
        if (i < 0) {
            addAdvertisement(newAdvert, true);
            return;
        }
        final IAES67Flow oldAES67Flow = (IAES67Flow) mAES67Flows.get(i);
        mAES67Flows.remove(oldAES67Flow);
        fireChanges("removed", oldAES67Flow, null);
        addAdvertisement(newAdvert, true);
    }

    private void removeAdvertisement(IAES67FlowAdvertisement ad) {
        final int i = Collections.binarySearch(mAES67Flows, ad.getFlowId(), this);
        if (i < 0) {
            return;
        }
        final IAES67Flow flow = (IAES67Flow) mAES67Flows.get(i);
        mAES67Flows.remove(flow);
        fireChanges("removed", flow, null);
    }

    /**
     * Rebuilds silently and then sends a single "reset". The list is left empty when networks or
     * the discoverer are missing.
     */
    private void reset() {
        mAES67Flows.clear();
        if (mNetworks != null && mDiscoverer[0] != null) {
            for (int n = mDiscoverer[0].numAdvertisements(), i = 0; i < n; ++i) {
                final IAES67FlowAdvertisement ad = (IAES67FlowAdvertisement)mDiscoverer[0].advertisementAtIndex(i);
                addAdvertisement(ad, false);
            }
        }
        fireChanges("reset", null, null);
    }

    /**
     * Only events from the current discoverer are handled. Events that arrive before networks are
     * set are dropped; the reset done when networks are set picks those advertisements up.
     */
    public void update(IObservable observed, Object arg) 
    {
        if (mDiscoverer[0] != observed) {
            return;
        }
        if (mNetworks == null) {
            return;
        }

        final IDiscoverer.Update update = (IDiscoverer.Update)arg;
        final IAES67FlowAdvertisement oldAdvert = (IAES67FlowAdvertisement)update.getOldAdvertisement();
        final IAES67FlowAdvertisement newAdvert = (IAES67FlowAdvertisement)update.getNewAdvertisement();

        if (update.getType() == "added") {
            addAdvertisement(newAdvert, true);
        }
        else if (update.getType() == "replaced") {
            replaceAdvertisement(oldAdvert, newAdvert);
        }
        else if (update.getType() == "removed") {
            removeAdvertisement(oldAdvert);
        }
        else if (update.getType() == "reset") {
            reset();
        }
    }

    public IAES67Flow AES67FlowWithId(IAES67FlowIdentity id) 
    {
        final int i = Collections.binarySearch(mAES67Flows, id, this);
        if (i >= 0) {
            return (IAES67Flow) mAES67Flows.get(i);
        }
        return null;
    }

    /**
     * Unwraps flows to their identities so binary search can use an identity as the key. Same
     * source with sessions 10 and 12 gives a negative result; otherwise the source addresses
     * decide the order.
     */
    public int compare(Object o1, Object o2) 
    {
        final IAES67FlowIdentity id1 = (o1 instanceof IAES67Flow) ? ((IAES67Flow)o1).getFlowId() : (IAES67FlowIdentity)o1;
        final IAES67FlowIdentity id2 = (o2 instanceof IAES67Flow) ? ((IAES67Flow)o2).getFlowId() : (IAES67FlowIdentity)o2;
        if (id1.getSrcIpAddress().equals(id2.getSrcIpAddress())) {
            return Long.valueOf(id1.getSessionId()).compareTo(id2.getSessionId());
        }
        return id1.getSrcIpAddress().compareTo(id2.getSrcIpAddress());
    }
    
    @Override
    public String toString()
    {
    	return "DefaultAES67Flows";
    }

    public String getLogSourceName() {
        return "DefaultAES67Flows";
    }
}
