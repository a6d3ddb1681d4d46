/*
 * Describes one media type of a device's router: channel and flow counts and limits, Tx and Rx
 * channel lists, flow lookup by index or id, and components. The default helpers find channels by
 * name without regard to case, or by id treated as a 1-based position in the channel list.
 */
package com.quavetor.router.model;

import com.quavetor.util.IObservable;
import com.quavetor.util.SafeEquals;

/**
 * Represents the model for a single media for a device
 */
public interface IRouterMediaModel 
    extends IObservable
{ 
    int numRxChannels();

    int numTxChannels();

    int numActiveRxFlows();

    int maxRxFlows();

    int maxRxFlowSlots();

    int numActiveTxFlows();

    int maxTxFlows();

    int maxTxFlowSlots();

    IChannelList<ITxChannel> getTxChannels();

    IChannelList<IRxChannel> getRxChannels();
    
    IRxFlow activeRxFlowAtIndex(int flowIndex);

    IRxFlow rxFlowWithId(int id);
    
    ITxFlow activeTxFlowAtIndex(int flowIndex);

    ITxFlow txFlowWithId(int id);
        
    IRouterModel getParent();

    boolean isSupported();

    int getMediaType();

    /**
     * Finds a channel with channelName, ignoring case
     */
    default ITxChannel txChannelWithName(String channelName)
    {
        // A null name always yields null; otherwise the first channel whose name matches, ignoring
        // case, is returned.
        if (channelName != null)
        {
            IChannelList<ITxChannel> txChannels = getTxChannels();
            for (ITxChannel txChannel : txChannels)
            {
                if (SafeEquals.safeEqualsIgnoreCase(channelName, txChannel.getName()))
                    return txChannel;
            }
        }
        return null;
    }
    
    default ITxChannel txChannelWithId(int channelId)
    {
        // Channel ids are 1-based positions here, so id 1 is element 0; an id outside 1 to the
        // list size throws IndexOutOfBoundsException from List.get rather than returning null.
        return getTxChannels().get(channelId - 1);
    }
    
    default IRxChannel rxChannelWithName(String channelName)
    {
        if (channelName != null)
        {
            IChannelList<IRxChannel> rxChannels = getRxChannels();
            for (IRxChannel rxChannel : rxChannels)
            {
                if (SafeEquals.safeEqualsIgnoreCase(channelName, rxChannel.getName()))
                    return rxChannel;
            }
        }
        return null;
    }

    /**
     * Same 1-based rule as txChannelWithId: id 3 reads element 2 of the Rx channel list.
     */
    default IRxChannel rxChannelWithId(int channelId)
    {
        return getRxChannels().get(channelId - 1);
    }

    IComponent componentAtIndex(int index);
    int getComponentIndex(IComponent component);
}
