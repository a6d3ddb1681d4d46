/*
 * Holds a device's preset TX flows and compares them with the flows a router model currently
 * reports. filterFlows sorts the flows into three lists: those in both the preset and the model,
 * those only in the model, and those only in the preset. updateEffect first keeps only multicast
 * flows, then runs filterFlows. When any flow differs, it marks the preset as changing the model
 * and stores the lists for getFiltered.
 */
package com.quavetor.presets;

import com.quavetor.router.IRouterModel;

import java.util.ArrayList;
import java.util.Arrays;

public class TxFlowsPreset extends AbstractLeafPreset
{	
	public class TxFlow
	{
		private int mId;
		private int[] mTxChannelIds;
	
		public TxFlow(int id, int[] txChannelIds)
		{
			mId = id;
			mTxChannelIds = txChannelIds;
		}
		
		/**
		 * Copies each slot's channel ID; an empty slot stays 0, the array default, which
		 * txFlowFromString also accepts.
		 */
		public TxFlow(IRouterModel.ITxFlow flow)
		{
			mId = flow.getId();
			mTxChannelIds = new int[flow.numSlots()];
			for (int i=0; i<mTxChannelIds.length; ++i)
			{
				IRouterModel.ITxChannel txc = flow.channelAtIndex(i);
				if (txc != null)
				{
					mTxChannelIds[i] = txc.getId();
				}
			}
		}
		
		public int getId()
		{
			return mId;
		}
		
		public int[] getTxChannelIds()
		{
			return mTxChannelIds;
		}
		
		/**
		 * Two flows are equivalent if they have the same TX Channels assigned,
		 * even if the TX Flow IDs are different.
		 */
		public boolean equals(Object o)
		{
			return Arrays.equals(mTxChannelIds, ((TxFlow)o).mTxChannelIds);
		}
		
		public String toString()
		{
			return Arrays.toString(mTxChannelIds);
		}
	}
	
	private ArrayList mFlows;
	/**
	 * The lists from the last updateEffect that found a difference: index 0 holds flows in both, 1
	 * flows only in the model, 2 flows only in the preset.
	 */
	private ArrayList[] mFiltered;
	
	public TxFlowsPreset(AbstractPreset parent)
	{
		super(parent, "Tx Flows");
	}
	
	public void addFlow(int id, int[] txChannelIds)
	{
		if (mFlows == null)
		{
			mFlows = new ArrayList();
		}
		mFlows.add(new TxFlow(id, txChannelIds));
	}
	
	public int numTxFlows()
	{
		return mFlows != null ? mFlows.size() : 0;
	}
	
	public TxFlow txFlowAtIndex(int index)
	{
		return (TxFlow)mFlows.get(index);
	}

	public TxFlow[] getTxFlows()
	{
		if (mFlows != null)
		{
			return (TxFlow[])mFlows.toArray(new TxFlow[mFlows.size()]);
		}
		return null;
	}

	public ArrayList[] filterFlows(IRouterModel.ITxFlow[] srcFlows)
	{
		ArrayList bothFlows, sFlows, pFlows;
		
		if (mFlows == null)
		{
			/*
			 * There is no preset data - all source flows are new
			 */
			if (srcFlows.length == 0)
			{
				return null;
			}
			bothFlows = new ArrayList();
			sFlows = new ArrayList(srcFlows.length);
			for (int i=0; i<srcFlows.length; ++i)
			{
				TxFlow flow = new TxFlow(srcFlows[i]);
				sFlows.add(flow);
			}
			pFlows = new ArrayList();
		}
		else
		{
			bothFlows = new ArrayList();
			sFlows = new ArrayList(srcFlows.length);
			// A copy, so each matched preset flow can be removed once; whatever remains afterwards
			// exists only in the preset. With two identical preset flows, one live match removes
			// only one of them.
			pFlows = new ArrayList(mFlows); // TODO: probably slow, but do we care?
			
			for (int i=0; i<srcFlows.length; ++i)
			{
				IRouterModel.ITxFlow curr = srcFlows[i];
				TxFlow flow = new TxFlow(curr);
				int index = pFlows.indexOf(flow);
				
				if (index >= 0)
				{
					bothFlows.add(flow);
					pFlows.remove(index);
				}
				else
				{
					sFlows.add(flow);
				}
			}
		}
		
		ArrayList[] result = {bothFlows, sFlows, pFlows};
		return result;
	}
	
	public void updateEffect(IRouterModel.ITxFlow[] flows)
	{
		ArrayList multicastFlows = new ArrayList();
		for (int i=0; i<flows.length; ++i)
		{
			if (flows[i].isMulticast())
			{
				multicastFlows.add(flows[i]);
			}
		}
		flows = (IRouterModel.ITxFlow[])multicastFlows.toArray(new IRouterModel.ITxFlow[multicastFlows.size()]);
				
		if (flows.length == 0 && mFlows == null)
		{
			return;
		}
		
		System.err.println(getParent().getName() + " has manual flows " + Arrays.toString(flows));
		
		ArrayList[] filtered = filterFlows(flows);
		// A change means at least one flow exists only in the model or only in the preset. When
		// everything matches, mFiltered keeps its earlier value.
		if (filtered[1].size() > 0 || filtered[2].size() > 0)
		{
			setWillChangeModel(true);
			mFiltered = filtered;
		}
	}
	
	public ArrayList getFiltered(int index)
	{
		return mFiltered != null ? mFiltered[index] : null;
	}
}
