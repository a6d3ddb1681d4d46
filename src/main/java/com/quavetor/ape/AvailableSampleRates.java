package com.quavetor.ape;

import java.util.Arrays;

/**
 * Wrapper for a list of supported sample rates.
 */
public class AvailableSampleRates
{
	private int [] mSampleRates;
		
	/** 
	 * Constructor.
	 * 
	 * @param sampleRates Sample rates.
	 */
	public AvailableSampleRates(int [] sampleRates)
	{
		mSampleRates = sampleRates;
	}
	
	/**
	 * Number of sample rates.
	 */
	public int numSampleRates()
	{
		return mSampleRates.length;
	}

	/**
	 * Sample rate at the given index.
	 */	 
	public long sampleRateAtIndex(int index)
	{
		// There is no range check here: an index outside 0 to numSampleRates() - 1 throws
		// ArrayIndexOutOfBoundsException. The int value widens to long.
		return mSampleRates[index];
	}

	/** @exclude */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof AvailableSampleRates)
			return Arrays.equals(mSampleRates, ((AvailableSampleRates)o).mSampleRates);
		// An instance also equals a bare int array with the same elements in the same order.
		if (o instanceof int [])
			return Arrays.equals(mSampleRates, (int [])o);
		return false;
	}

	/** @exclude */
	@Override
	public String toString()
	{
		return Arrays.toString(mSampleRates);
	}
}
