/*
 * Adds first-match lookups by id or by exact name to a List of channels; both scan the list from
 * the start and return null when nothing matches.
 */
package com.quavetor.router.model;

import com.quavetor.util.SafeEquals;

import java.util.List;

/**
 * A sub-interface of List with some additional methods for retrieving Channels
 */
public interface IChannelList<ChannelType extends IChannel> extends List<ChannelType> 
{
    /**
     * Linear scan using SafeEquals, returning the first channel whose id equals the argument.
     */
    default ChannelType FindById(int id)
    {
        for (ChannelType c : this)
        {
            if (SafeEquals.safeEquals(c.getId(), id))
                return c;
        }
        return null;
    }
    
    default ChannelType FindByName(String name)
    {
        for (ChannelType c : this)
        {
            if (SafeEquals.safeEquals(c.getName(), name))
                return c;
        }
        return null;
    }
}
