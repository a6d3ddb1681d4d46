package com.quavetor.router.model;

import com.quavetor.util.SafeEquals;

import java.util.Comparator;

/**
 * Represents a Tx channel identification information. It is used as the 
 * Key when building a Map of subscribed channels.
 */
public interface ITxChannelIdentity
    extends ISubscribableIdentity
{ 
    String getDeviceName();
    String getName();
    int getMediaType();
    
    // Sorts in order of Device, MediaType, and then Name
    Comparator<ITxChannelIdentity> DEFAULT_COMPARE = new Comparator<ITxChannelIdentity>()
    {
        // DefaultTxChannelIdentity.equals relies on this, so two identities are equal exactly when
        // it returns 0.
        @Override
        public int compare(ITxChannelIdentity o1, ITxChannelIdentity o2)
        {
            // Nulls sort first. Device and channel names compare ignoring case, and media type
            // compares numerically between them.
            if (o1 == null && o2 == null)
                return 0;
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            int compare = SafeEquals.safeCompareIgnoreCase(o1.getDeviceName(), o2.getDeviceName());
            if (compare != 0)
                return compare;
            compare = o1.getMediaType() - o2.getMediaType();            
            if (compare != 0)
                return compare;
            compare = SafeEquals.safeCompareIgnoreCase(o1.getName(), o2.getName());
            return compare;
        }
    };
}
