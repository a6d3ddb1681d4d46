package com.quavetor.ape;

import java.util.Arrays;

/**
 * Wrapper for a list of supported encodings.
 */
public class AvailableEncodings
{
    /**
     * The caller's array is kept by reference, so later changes to that array show up here.
     */
    private int [] mEncodings;

    /**
     * Constructor.
     * 
     * @param encodings
     *            Encodings.
     */
    public AvailableEncodings(int [] encodings)
    {
        mEncodings = encodings;
    }

    /**
     * Number of encodings.
     */
    public int numEncodings()
    {
        return mEncodings.length;
    }

    /**
     * Encoding at the given index, or zero if the index is out of range.
     */
    public int encodingAtIndex(int index)
    {
        // Any index out of range, including a negative one, gives 0 rather than throwing.
        if (index < 0 || index >= mEncodings.length)
            return 0;
        return mEncodings[index];
    }

    /** @exclude */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof AvailableEncodings)
            return Arrays.equals(mEncodings, ((AvailableEncodings)o).mEncodings);
        // An instance also equals a bare int array with the same elements in the same order.
        if (o instanceof int [])
            return Arrays.equals(mEncodings, (int [])o);
        return false;
    }

    /** @exclude */
    @Override
    public String toString()
    {
        return Arrays.toString(mEncodings);
    }
}
