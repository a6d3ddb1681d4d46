/*
 * Holds the transmit flows a preset defines for a device, each as an id plus an ordered array of
 * tx channel ids, and compares them with the device's current multicast flows. readTxFlows fills
 * it through addFlow, and write reads it back through getTxFlows. updateEffect drops non-multicast
 * flows, then filterFlows sorts flows into matched, device-only and preset-only lists. If either
 * of the last two is non-empty, the preset is marked as changing the model and the lists are kept
 * for getFiltered.
 */
package com.quavetor.presets.legacy;

import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;

import java.util.ArrayList;
import java.util.Arrays;

public class LegacyTxFlowsPreset extends AbstractLeafPreset
{
    private ArrayList /*<TxFlow>*/ mFlows;
    private ArrayList[] mFiltered;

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
         * Copies one id per slot; a slot with no channel keeps the value 0.
         */
        public TxFlow(ITxFlow flow)
        {
            mId = flow.getId();
            mTxChannelIds = new int[flow.numSlots()];
            for (int i = 0; i < mTxChannelIds.length; i++)
            {
                ITxChannel txc = flow.channelAtIndex(i);
                if (txc != null) mTxChannelIds[i] = txc.getId();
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
         * Flows are equal when their channel id arrays match element by element, whatever their
         * ids: {1, 2} equals {1, 2} but not {2, 1}. filterFlows relies on this through indexOf.
         */
        public boolean equals(Object o)
        {
            TxFlow other = (TxFlow)o;
            return Arrays.equals(mTxChannelIds, other.mTxChannelIds);
        }

        public String toString()
        {
        	return Arrays.toString(mTxChannelIds);
        }
    }

    public LegacyTxFlowsPreset(AbstractPreset parent)
    {
        super(parent, "Tx Flows");
    }

    public void addFlow(int id, int[] txChannelIds)
    {
        if (mFlows == null) mFlows = new ArrayList();
        mFlows.add(new TxFlow(id, txChannelIds));
    }

    public int numTxFlows()
    {
        return (mFlows != null) ? mFlows.size() : 0;
    }

    /**
     * Needs at least one prior addFlow, since mFlows is created there.
     */
    public TxFlow txFlowAtIndex(int index)
    {
        return (TxFlow)mFlows.get(index);
    }

    public TxFlow[] getTxFlows()
    {
    	if (mFlows != null)
    	{
	        // Returns null rather than an empty array when no flow was added.
	        return (TxFlow[])mFlows.toArray(new TxFlow[mFlows.size()]);
    	}
    	else
    	{
    		return null;
    	}
    }

    /**
     * Each device flow is matched against at most one preset flow, which is then removed from the
     * preset-only list. Two identical device flows therefore need two identical preset flows
     * before both land in the matched list. Returns null only when the preset has no flows and
     * srcFlows is empty.
     */
    public ArrayList[] filterFlows(ITxFlow[] srcFlows)
    {
        ArrayList bothFlows;
        ArrayList sFlows;
        ArrayList pFlows;

        TxFlow flow;
        int index;

        if (mFlows == null)
        {
            if (srcFlows.length == 0)
            {
                return null;
            }

            bothFlows = new ArrayList();
            sFlows = new ArrayList(srcFlows.length);
            for (int i = 0; i < srcFlows.length; i++)
            {
                flow = new TxFlow(srcFlows[i]);
                sFlows.add(flow);
            }
            pFlows = new ArrayList();
        }
        else
        {
            bothFlows = new ArrayList();
            sFlows = new ArrayList(srcFlows.length);
            pFlows = new ArrayList(mFlows);

            for (int i = 0; i < srcFlows.length; i++)
            {
            	ITxFlow curr = srcFlows[i];
                flow = new TxFlow(curr);
                index = pFlows.indexOf(flow);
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

        ArrayList[] result = { bothFlows, sFlows, pFlows };

        return result;
    }

    public void updateEffect(ITxFlow[] flows)
    {
    	// TxFlows only used for multicast flows, so filter it here
    	ArrayList multicastFlows = new ArrayList();
    	for (int i = 0; i < flows.length; i++)
    	{
    		if (flows[i].isMulticast())
    		{
    			multicastFlows.add(flows[i]);
    		}
    	}
    	flows = (ITxFlow[])multicastFlows.toArray(new ITxFlow[multicastFlows.size()]);

        if (flows.length == 0 && mFlows == null)
        {
            return;
        }

        System.err.println(getParent().getName() + " has manual flows " + Arrays.toString(flows));

        ArrayList[] filtered = filterFlows(flows);
        if (filtered[1].size() > 0 || filtered[2].size() > 0)
        {
            setWillChangeModel(true);
            mFiltered = filtered;
        }
    }

    public ArrayList getFiltered(int index)
    {
        // index 0, 1 or 2 selects matched, device-only or preset-only flows; the result is null
        // until updateEffect has stored them.
        return (mFiltered != null) ? mFiltered[index] : null;
    }
}
