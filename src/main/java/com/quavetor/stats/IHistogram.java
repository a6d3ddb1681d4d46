/*
 * Declares an observable histogram of long values whose bins come in three kinds: low outliers,
 * bounded bins and high outliers. Each bin is split into sub-bins, and the histogram also keeps
 * running statistics such as the count, the average, and the min and max values with their times.
 * Observers receive IUpdate objects whose type string names what changed.
 */
package com.quavetor.stats;

import com.quavetor.util.IObservable;

public interface IHistogram extends IObservable
{
	public static interface IUpdate
	{
        String getType();
	}
	/**
	 * Constants for getMinBoundType and getMaxBoundType: a bound may be absent, included or
	 * excluded.
	 */
	public static final int BOUND_TYPE_UNBOUNDED = 0;
	public static final int BOUND_TYPE_INCLUSIVE = 1;
	public static final int BOUND_TYPE_EXCLUSIVE = 2;
	/**
	 * Constants for getBinType: whether a bin lies below, within or above the bounded range.
	 */
	public static final int BIN_TYPE_LOW_OUTLIERS = 0;
	public static final int BIN_TYPE_BOUNDED = 1;
	public static final int BIN_TYPE_HIGH_OUTLIERS = 2;
	
	public static interface IBin
	{
	    int getBinType();
	    int getBinIndex();
	    int getBoundedBinIndex();
	    int getMinBoundType();
	    int getMaxBoundType();
	    long getMinBound();
	    long getMaxBound();
	    int getTotalCount();
	    int getSubBinCount(int subIndex);
	    
	    /**
	     * Caller-attached object stored on the bin.
	     */
	    Object getContext();
	    void setContext(Object context);
	}
	
	public static final String UPDATE_DATA = "Data";
	public static final String UPDATE_EXTENTS = "Extents";
	public static final String UPDATE_CONTEXT = "Context";
	public static final String UPDATE_MERGE = "Merge";

	String getName();
	
	long getStartTime();

	
	int numBins();
	int numSubBins();
	IBin binAtIndex(int index);
	IBin binForValue(long value);

	int numBoundedBins();
	IBin boundedBinAtIndex(int index);

	IBin getLowOutliers();
	IBin getHighOutliers();

	IBin getLargestBin();
	IBin getLargestSubBin();
	int getLargestSubBinIndex();
	
	int numValues();
	double getAverageValue();
	long getMinValue();
	long getMinValueTime();
	long getMaxValue();
	long getMaxValueTime();
	
	void clearValues();
}
