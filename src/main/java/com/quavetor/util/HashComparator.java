/*
 * Provides a shared comparator that orders objects by their hashCode values.
 */
package com.quavetor.util;

import java.util.Comparator;

/**
 * Default object comparator that uses hash codes.
 */

public class HashComparator
{
    //
    // Constants
    //

    public static final Comparator<Object> COMPARATOR;

    static {
        COMPARATOR = new Comparator<Object>() {
            public int compare(Object object1, Object object2)
            {
                // Integer.compare avoids subtraction overflow; distinct objects with equal hash
                // codes compare as 0.
                return Integer.compare(object1.hashCode(), object2.hashCode());
            }
        };
    }

}
