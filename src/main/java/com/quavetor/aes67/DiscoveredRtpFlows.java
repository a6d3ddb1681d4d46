/*
 * Keeps a mutable flow collection in step with a single discoverer. It observes that discoverer,
 * builds a flow from each advertisement through the factory, and then adds, replaces or removes
 * flows by flow id. Nothing is filled in until networks are set. Setting networks or a discoverer
 * clears the collection and rebuilds it from the discoverer's current advertisements.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IDiscoverer;
import com.quavetor.dante.Networks;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Log;

public class DiscoveredRtpFlows extends DefaultObservable implements Log.ISource, IObserver
{
	private Log							mLog;
	
	private Networks					mNetworks;
	
	/**
	 * Array with a single slot that holds the current discoverer; a null slot means no discoverer
	 * is attached.
	 */
	private IDiscoverer                 mDiscoverer[];
	private IMutableRtpFlows			mRtpFlows;
	private IRtpFlowFactory			    mRtpFlowFactory;
	
	public DiscoveredRtpFlows(Log log, IMutableRtpFlows flows, IRtpFlowFactory factory)
	{
		mLog = log;
		mRtpFlows	      = flows;
		mRtpFlowFactory   = factory;
		mDiscoverer = new IDiscoverer[1];
	}
	
	public Networks getNetworks()
	{
	    return mNetworks;
	}
	
	public void setNetworks(Networks networks)
	{
	    // The check compares references, so passing the same Networks instance again neither
	    // clears nor rebuilds.
	    if (mNetworks == networks)
	    {
	    	return;
	    }
	    	
	    mNetworks = networks;
        
	    mRtpFlows.clear();
        // Repopulates from the discoverer only if the new networks value is non-null; null
        // networks leaves the collection empty.
        this.reset();
	}

	public void setDiscoverers(IDiscoverer discoverer)
	{
		mLog.log(Log.DEBUG,  this,  "setDiscoverer(" + discoverer + ")");
		// Detaches from the previous discoverer first, so its later updates no longer reach
		// update().
		if (mDiscoverer[0] != null) {
			mDiscoverer[0].removeObserver(this);
			
		}
		mDiscoverer[0] = discoverer != null ? discoverer : null;
		if (mDiscoverer[0] != null) {
			mDiscoverer[0].addObserver(this);
		}
        // With a null discoverer, reset leaves the collection empty.
        this.reset();
	}

	/**
	 * A flow whose id is already present is kept as it is, even if the new advertisement differs;
	 * this is why replaceAdvertisement removes the old flow first.
	 */
	private void addAdvertisement(IRtpFlowAdvertisement advertisement, boolean fireChanges)
	{
        // ignore if we already have this in our collection
        IRtpFlow flow = mRtpFlows.rtpFlowWithId(advertisement.getFlowId());
        if (flow == null)
        {
	        // The domain defaults to 0 when the string is missing or is not a number: "127" gives
	        // 127, while "abc" throws inside the try, the exception is swallowed and the value
	        // stays 0.
	        int ptp2Domain = 0;
	        if (advertisement.getPtpV2ClockDomainString() != null)
	        {
	        	try
	        	{
	        		ptp2Domain = Integer.parseInt(advertisement.getPtpV2ClockDomainString());
	        	}
	        	catch (Exception e)
	        	{}
	        }	        	         
	    	flow = mRtpFlowFactory.create(advertisement, ptp2Domain);
	    	
	        mRtpFlows.addRtpFlow(flow);
        }
	}
	
	private void replaceAdvertisement(IRtpFlowAdvertisement oldAdvertisement, IRtpFlowAdvertisement newAdvertisement)
	{
		// The old flow must be removed before the add, or a new advertisement with the same id
		// would be skipped as a duplicate.
		IRtpFlow flow = mRtpFlows.rtpFlowWithId(oldAdvertisement.getFlowId());
		if (flow != null)
        {
			mRtpFlows.removeRtpFlow(flow);
        }
		this.addAdvertisement(newAdvertisement, true);
	}
	
	private void removeAdvertisement(IRtpFlowAdvertisement advertisement)
	{
		IRtpFlow flow = mRtpFlows.rtpFlowWithId(advertisement.getFlowId());
		if (flow != null)
        {
        	mRtpFlows.removeRtpFlow(flow);
        }
	}
	
	private void reset()
	{
		mRtpFlows.clear();
		
		// Every advertisement is cast to IRtpFlowAdvertisement, so the discoverer is expected to
		// hold only that kind.
		if (mNetworks != null && mDiscoverer[0] != null)
		{
	        int count = mDiscoverer[0].numAdvertisements();
	        for (int index = 0; index < count; ++index)
	        {
	            IRtpFlowAdvertisement advertisement = (IRtpFlowAdvertisement)mDiscoverer[0].advertisementAtIndex(index);
	            this.addAdvertisement(advertisement, false);
	        }		
		}
	}
	
	public void update(IObservable o, Object arg)
	{
		// Notifications from any other observable are dropped, including ones from a discoverer
		// that was replaced earlier.
		if (mDiscoverer[0] != o)
		{
			return;
		}
		
		// We aren't interested in receiving discoveries unless networks are set.
		if (mNetworks == null)
		{
			return;
		}

        // Update types are compared by reference against the IUpdateConstants values; any other
        // type falls through every branch and changes nothing.
        IDiscoverer.Update    update = (IDiscoverer.Update) arg;
        IRtpFlowAdvertisement oldAdvertisement = (IRtpFlowAdvertisement) update.getOldAdvertisement();
        IRtpFlowAdvertisement newAdvertisement = (IRtpFlowAdvertisement) update.getNewAdvertisement();
        
        if (update.getType() == IUpdateConstants.ADDED)
        {
            this.addAdvertisement(newAdvertisement, true);
        } 
        else if (update.getType() == IUpdateConstants.REPLACED)
        {
            this.replaceAdvertisement(oldAdvertisement, newAdvertisement);
        } 
        else if (update.getType() == IUpdateConstants.REMOVED)
        {
            this.removeAdvertisement(oldAdvertisement);
        } 
        else if (update.getType() == IUpdateConstants.RESET)
        {
        	this.reset();
        }
    }
	
	public String toString()
	{
		return "DiscoveredRtpFlows";
	}

	/** Log.ISource interface */
	public String getLogSourceName()
	{
		return "DiscoveredRtpFlows";
	}
}
