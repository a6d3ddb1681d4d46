/*
 * Matches a device when the search text appears, ignoring case, in the device name or in any
 * transmit or receive channel name. matches checks the device name first. It then checks the
 * router feature model's transmit channel groups, the full transmit channel list, the receive
 * channel groups and the full receive channel list, stopping at the first hit. Every name goes
 * through isMatch, which lowercases the name and looks for the lowercased search text as a
 * substring.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;

/**
 *         A filter that matches device and channel names against a search text
 */
public class SearchFilter implements IDeviceFilter
{

    private String mText;

    // Dependency array for this filter
    private boolean[] mDependentFeatures;
    private boolean[][] mDependentComponents;

    /**
     * 
     * @param text
     *            The text to search for, matched case-insensitively
     */
    public SearchFilter(String text)
    {
        // The text is lowercased once here, so isMatch only has to lowercase each candidate name.
        // A null text stays null, and then any non-empty name matches.
        mText = text != null ? text.toLowerCase() : null;

        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[0] = new boolean[7];
        mDependentFeatures[0] = true; // Tx Channel and TxChannel Group names
        mDependentComponents[0][0] = true; // Rx/Tx Ch name
        mDependentComponents[0][1] = true; // Tx Channel Group names
    }

    @Override
    public String getName()
    {
        return "SearchFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean matches(Object device)
    {
        // instanceof is false for null, so both null and non-device arguments return false here.
        if (!(device instanceof IDevice))
        {
            return false;
        }

        IDevice dev = (IDevice)device;
        if (isMatch(dev.getName()))
        {
            return true;
        }

        IFeatureModel model = dev.getModel(IDanteConstants.FEATURE_ROUTER);
        // A device without a router model can still have matched through its name above; it simply
        // has no channels to search.
        if (!(model instanceof IRouterModel))
        {
            return false;
        }

        IRouterModel routerModel = (IRouterModel)model;

        // tx channel groups, if any
        for (int i = 0; i < routerModel.getNumTxChannelGroups(); i++)
        {
            IChannelGroupScheme.IChannelGroup txc = routerModel.getTxChannelGroupAtIndex(i);
            for (int j = 0; j < txc.numChannels(); j++)
            {
                // The cast requires transmit groups to hold only ITxChannel entries; any other
                // type throws ClassCastException.
                ITxChannel chan = (ITxChannel)txc.getChannelAtIndex(j);
                if (isTxChannelMatch(chan))
                {
                    return true;
                }
            }
        }

        // tx channels not already included
        IChannelList<ITxChannel> txChannels = routerModel.getTxChannels();
        for (ITxChannel chan : txChannels)
        {
            if (isTxChannelMatch(chan))
            {
                return true;
            }
        }

        // rx channel groups, if any
        for (int i = 0; i < routerModel.getNumRxChannelGroups(); i++)
        {
            IChannelGroupScheme.IChannelGroup rxc = routerModel.getRxChannelGroupAtIndex(i);
            for (int j = 0; j < rxc.numChannels(); j++)
            {
                IRxChannel chan = (IRxChannel)rxc.getChannelAtIndex(j);
                if (isRxChannelMatch(chan))
                {
                    return true;
                }
            }
        }

        // rx channels not already included
        IChannelList<IRxChannel> rxChannels = routerModel.getRxChannels();
        for (IRxChannel chan : rxChannels)
        {
            if (isRxChannelMatch(chan))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isRxChannelMatch(IRxChannel chan)
    {
        if (isMatch(chan.getName()))
        {
            return true;
        }
        return false;
    }

    private boolean isTxChannelMatch(ITxChannel chan)
    {
        if (isMatch(chan.getName()))
        {
            return true;
        }
        return false;
    }

    /**
     * Null or empty names never match, even when the search text is null. For example, the text
     * "Mic" is stored as "mic" and matches a channel named "Stage MIC 2", because that name
     * lowercases to "stage mic 2".
     */
    private boolean isMatch(String name)
    {
        if (name == null || name.length() == 0)
        {
            return false;
        }

        name = name.toLowerCase();

        return (mText == null || name.contains(mText));
    }

    @Override
    public boolean[] getDependentFeatures()
    {
        return mDependentFeatures;
    }

    @Override
    public boolean[][] getDependentComponents()
    {
        return mDependentComponents;
    }

}
