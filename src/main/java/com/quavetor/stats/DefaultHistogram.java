/*
 * Counts long values into bins bounded by an ascending threshold array, with optional open-ended
 * outlier bins below the first and above the last threshold, and splits each bin's count across a
 * fixed number of sub-bins. Config holds the layout. initialise copies it and builds the bins.
 * addValue finds the containing bin by linear search and updates the counts, the running min, max
 * and average stats, and the largest bin. merge coarsens the layout and keeps the counts. Public
 * methods that change state notify observers with one shared Update whose type names the change.
 */
package com.quavetor.stats;

import com.quavetor.util.DefaultObservable;

import java.util.Arrays;

public class DefaultHistogram extends DefaultObservable implements IHistogram
{  
  /**
   * N+1 thresholds define N bounded bins, and each bin includes its lower threshold and excludes
   * its upper one.
   */
  public static class Config
  {
    private String mName;
    private int mNumSubBins;
    private long[] mThresholds;
    private boolean mUnboundedLowerBin;
    private boolean mUnboundedUpperBin;
    
    /**
     * This empty config is filled later through copy.
     */
    private Config()
    {
    }
    
    public Config(String name, int numSubBins, long[] thresholds, boolean unboundedLowerBin, boolean unboundedUpperBin)
    {
      init(name, numSubBins, thresholds, unboundedLowerBin, unboundedUpperBin);
    }
    
    /**
     * Thresholds are evenly spaced: 3 bins from -10 with size 5 give -10, -5, 0 and 5.
     */
    public Config(String name, int numSubBins, int numBoundedBins, long minValue, long binSize, boolean unboundedLowerBin, boolean unboundedUpperBin)
    {
      long[] thresholds = new long[numBoundedBins + 1];
      for (int i = 0; i < thresholds.length; i++)
      {
        thresholds[i] = minValue + i * binSize;
      }
      init(name, numSubBins, thresholds, unboundedLowerBin, unboundedUpperBin);
    }
    
    private void init(String name, int numSubBins, long[] thresholds, boolean unboundedLowerBin, boolean unboundedUpperBin)
    {
      mName = name;
      mNumSubBins = numSubBins;
      // The array is copied, so later changes to the caller's array do not reach this config.
      mThresholds = new long[thresholds.length];
      System.arraycopy(thresholds, 0, mThresholds, 0, mThresholds.length);
      mUnboundedLowerBin = unboundedLowerBin;
      mUnboundedUpperBin = unboundedUpperBin;
    }
    
    private void copy(Config config)
    {
      mName = config.mName;
      mNumSubBins = config.mNumSubBins;
      mThresholds = new long[config.mThresholds.length];
      System.arraycopy(config.mThresholds, 0, mThresholds, 0, mThresholds.length);
      mUnboundedLowerBin = config.mUnboundedLowerBin;
      mUnboundedUpperBin = config.mUnboundedUpperBin;
    }
    
    private void clear()
    {
      mName = null;
      mNumSubBins = 0;
      mThresholds = null;
      mUnboundedLowerBin = false;
      mUnboundedUpperBin = false;
    }
  }
  
  /**
   * One instance is reused for every notification, so its type reflects only the latest one.
   */
  class Update implements IUpdate
  {
    private String mType;
    public String getType() { return mType; }
    protected void setType(String type) { mType = type; } 
  }

  // Bin types: 0 = low outliers, 1 = bounded, 2 = high outliers.
  // Bound types: 0 = unbounded, 1 = inclusive, 2 = exclusive.
  class Bin implements IBin
  {
    private int mBinType;
    private int mBinIndex;
    /**
     * This is the position among the bounded bins, or -1 for the outlier bins.
     */
    private int mBoundedBinIndex;
    private int mMinBoundType;
    private long mMinBound;
    private int mMaxBoundType;
    private long mMaxBound;
    private int mTotalCount;
    private int[] mSubBinCounts; 
    private Object mContext;
    
    public Bin(int binType, int binIndex, int boundedBinIndex, int minBoundType, long minBound, int maxBoundType, long maxBound)
    {
      mBinType = binType;
      mBinIndex = binIndex;
      mBoundedBinIndex = boundedBinIndex;
      mMinBoundType = minBoundType;
      mMinBound = minBound;
      mMaxBoundType = maxBoundType;
      mMaxBound = maxBound;
      // The array is sized from the histogram's current config, so bins must be created after that
      // config is set.
      mSubBinCounts = new int[mConfig.mNumSubBins];
    }
    
    public boolean isUnbounded()
    {
      return (mMinBoundType == 0) || (mMaxBoundType == 0);
    }
    
    public int      getBinType()      { return mBinType; }
    public int      getBinIndex()     { return mBinIndex; }
    public int      getBoundedBinIndex() { return mBoundedBinIndex; }
    public int      getMinBoundType() { return mMinBoundType; }
    public long     getMinBound()     { return mMinBound; }
    public int      getMaxBoundType() { return mMaxBoundType; }
    public long     getMaxBound()     { return mMaxBound; }
    public int      getTotalCount()   { return mTotalCount; }
    public int      getSubBinCount(int subBin) { return mSubBinCounts[subBin]; }
    public Object   getContext() { return mContext; }
    
    public void setContext(Object context)
    {
      mContext = context;
      mUpdate.mType = "Context";
      notifyObservers(mUpdate);
    }
    
    /**
     * Counts saturate at Integer.MAX_VALUE instead of wrapping: a total of MAX_VALUE-5 plus 10
     * fails the check and becomes MAX_VALUE.
     */
    private void add(Bin bin)
    {
      if (mTotalCount < (Integer.MAX_VALUE - bin.mTotalCount))
      {
        mTotalCount += bin.mTotalCount;
      }
      else
      {
        mTotalCount = Integer.MAX_VALUE;
      }
      
      for (int i = 0; i < mSubBinCounts.length; i++)
      {
        if (mSubBinCounts[i] < (Integer.MAX_VALUE - bin.mSubBinCounts[i]))
        {
          mSubBinCounts[i] += bin.mSubBinCounts[i];
        }
        else
        {
          mSubBinCounts[i] = Integer.MAX_VALUE;
        }
      }
    }

    /**
     * An unbounded side (type 0) never excludes a value. A bin [0,5) contains 0 and 4 but not 5.
     */
    private boolean contains(long value)
    {
      if ((mMinBoundType == 1) && (value < mMinBound)) return false;
      if ((mMinBoundType == 2) && (value <= mMinBound)) return false;
      if ((mMaxBoundType == 1) && (value > mMaxBound)) return false;
      if ((mMaxBoundType == 2) && (value >= mMaxBound)) return false;
      return true;
    }
  }
  
  /**
   * Each extreme starts at the opposite end of the long range, so the first value sets both min
   * and max, along with the times they were set.
   */
  private class Stats
  {
    int mNumValues;
    double mTotalValue;
    long mMinValue;
    long mMinValueTime;
    long mMaxValue;
    long mMaxValueTime;
    
    public Stats()
    {
      clear();
    }
    
    void clear()
    {
      mNumValues = 0;
      mTotalValue = 0;
      mMinValue = Long.MAX_VALUE;
      mMinValueTime = 0;
      mMaxValue = Long.MIN_VALUE;
      mMaxValueTime = 0;
    }
    
    /**
     * Returns true only when the value sets a new minimum or maximum. The total is a double, so
     * very large sums lose precision instead of overflowing.
     */
    boolean addValue(long value)
    {
      boolean changes = false;
      
      mNumValues++;
      mTotalValue += value;
      if (mMinValue > value)
      {
        mMinValue = value;
        mMinValueTime = System.currentTimeMillis();
        changes = true;
      }
      if (mMaxValue < value)
      {
        mMaxValue = value;
        mMaxValueTime = System.currentTimeMillis();
        changes = true;
      }
      return changes;
    }
  }
  
  private Update mUpdate = new Update();
  private Config mConfig;
  private long mStartTime;
  /**
   * When present, low outliers come first, then the bounded bins in ascending order, then high
   * outliers. binForValue scans in this order.
   */
  private Bin[] mBins;
  private Bin[] mBoundedBins;
  private Bin mLowOutliers;
  private Bin mHighOutliers;
  private Bin mLargestBin;
  private Bin mLargestSubBin;
  private int mLargestSubBinIndex;
  private Stats mStats = new Stats();
  private Stats[] mSubBinStats;
  
  protected boolean mDebug;
  
  /**
   * Until initialise runs, numBins is 0 and addValue with a non-negative sub-bin returns null.
   */
  public DefaultHistogram()
  {
    mConfig = new Config();
    terminateNoNotify();
  }
  
  public void initialise(String name, int numSubBins, int numBoundedBins, long minValue, long binSize, boolean unboundedLowerBin, boolean unboundedUpperBin)
  {
    initialise(new Config(name, numSubBins, numBoundedBins, minValue, binSize, unboundedLowerBin, unboundedUpperBin));
  }
  
  public void initialise(String name, int numSubBins, long[] thresholds, boolean unboundedLowerBin, boolean unboundedUpperBin)
  {
    initialise(new Config(name, numSubBins, thresholds, unboundedLowerBin, unboundedUpperBin));
  }
  
  /**
   * The copy keeps the caller's Config object separate from the histogram's own.
   */
  public void initialise(Config config)
  {
    mConfig.copy(config);
    initialise();
  }
  
  public void initialise()
  {
    assert(mConfig.mThresholds.length > 0);
    
    // Create stats with no values
    mSubBinStats = new Stats[mConfig.mNumSubBins];
    for (int s = 0; s < mSubBinStats.length; s++)
    {
      mSubBinStats[s] = new Stats();
    }
    
    // Create bounded bins
    mBoundedBins = new Bin[mConfig.mThresholds.length - 1];
    
    // Create bins
    mBins = new Bin[mBoundedBins.length + (mConfig.mUnboundedLowerBin ? 1 : 0) + (mConfig.mUnboundedUpperBin ? 1 : 0)];
    // b walks mBins while bb walks the bounded bins. With both outlier bins and 3 bounded bins,
    // mBins is [low, b0, b1, b2, high], so bounded bin bb sits at index bb+1.
    int b=0;
    if (mConfig.mUnboundedLowerBin)
    {
      // Low outliers take everything below the first threshold, and high outliers take the last
      // threshold and everything above it.
      mLowOutliers = new Bin(0, b, -1, 0, Long.MIN_VALUE, 2, mConfig.mThresholds[0]);
      mBins[b++] = mLowOutliers;
    }
    
    for (int bb=0; bb<mBoundedBins.length; bb++)
    {
      mBoundedBins[bb] = new Bin(1, b, bb, 1, mConfig.mThresholds[bb], 2, mConfig.mThresholds[bb+1]);
      mBins[b++] = mBoundedBins[bb];
    }
    
    if (mConfig.mUnboundedUpperBin)
    {
      mHighOutliers = new Bin(2, b, -1, 1, mConfig.mThresholds[mConfig.mThresholds.length - 1], 0, Long.MAX_VALUE);
      mBins[b++] = mHighOutliers;
    }
    
    clearValuesNoNotify();
    
    mUpdate.mType = "reset";
    mStartTime = System.currentTimeMillis();
    notifyObservers(mUpdate);
  }
  
  /**
   * The config is copied before terminate clears it, and then the histogram is rebuilt with the
   * same layout and empty counts.
   */
  public void reinitialise()
  {
    Config config = new Config();
    config.copy(mConfig);
    terminate();
    initialise(config);
  }
  
  /**
   * Merges every <code>binsPerNewBin</code> bounded bins of the existing histogram into one bounded bin in the merged histogram.
   * The outlier bins are kept, with their counts carried over.
   * Merge does not do anything if the number of bounded bins isn't a multiple of <code>binsPerNewBin</code>. 
   * @param binsPerNewBin The number of bounded bins of the existing histogram to merge into one bounded bin of the merged histogram. 
   */
  public void merge(int binsPerNewBin)
  {
    if ( mBoundedBins == null ) return;
    if ( mBoundedBins.length % binsPerNewBin != 0 ) return;
    
    Bin oldLowOutliers = mLowOutliers;
    Bin oldHighOutliers = mHighOutliers;
    Bin[] oldBoundedbins = mBoundedBins;
    long[] oldThresholds = mConfig.mThresholds;
    
    // Every binsPerNewBin-th threshold is kept: thresholds 0,1,2,3,4 merged by 2 become 0,2,4.
    mConfig.mThresholds = new long[((oldThresholds.length - 1) / binsPerNewBin) + 1];
    for (int i = 0; i < mConfig.mThresholds.length; i++)
    {
      mConfig.mThresholds[i] = oldThresholds[i * binsPerNewBin];
    }
    
    // Both sizes are computed from the old bounded-bin count before mBoundedBins is replaced.
    mBins = new Bin[(mBoundedBins.length / binsPerNewBin) + (mConfig.mUnboundedLowerBin ? 1 : 0) + (mConfig.mUnboundedUpperBin ? 1 : 0)];
    mBoundedBins = new Bin[mBoundedBins.length / binsPerNewBin];
    
    int b=0;
    if (mConfig.mUnboundedLowerBin)
    {
      mLowOutliers = new Bin(0, b, -1, 0, Long.MIN_VALUE, 2, mConfig.mThresholds[0]);
      mLowOutliers.add(oldLowOutliers);
      mBins[b++] = mLowOutliers;
    }
    
    for (int bb=0; bb<mBoundedBins.length; bb++)
    {
      mBoundedBins[bb] = new Bin(1, b, bb, 1, mConfig.mThresholds[bb], 2, mConfig.mThresholds[bb+1]);
      for (int k = 0; k < binsPerNewBin; k++)
      {
        // With 2 old bins per new bin, new bin 1 sums old bins 2 and 3.
        mBoundedBins[bb].add(oldBoundedbins[bb * binsPerNewBin + k]);
      }
      mBins[b++] = mBoundedBins[bb];
    }
    
    if (mConfig.mUnboundedUpperBin)
    {
      mHighOutliers = new Bin(2, b, -1, 1, mConfig.mThresholds[mConfig.mThresholds.length - 1], 0, Long.MAX_VALUE);
      mHighOutliers.add(oldHighOutliers);
      mBins[b++] = mHighOutliers;
    }
    
    // The largest bin and sub-bin are recomputed from the merged counts, because the old bin
    // objects are gone. The strict comparison keeps the earliest bin on ties.
    mLargestBin = null;
    mLargestSubBin = null;
    mLargestSubBinIndex = -1;
    
    for (b=0; b<mBins.length; b++)
    {
      if ((mLargestBin == null) || (mBins[b].mTotalCount > mLargestBin.mTotalCount))
      {
        mLargestBin = mBins[b];
      }
      for (int s=0; s<mConfig.mNumSubBins; s++)
      {
        // The null check comes first, so index -1 is never used to read a count.
        if ((mLargestSubBin == null) || (mBins[b].mSubBinCounts[s] > mLargestSubBin.mSubBinCounts[mLargestSubBinIndex]))
        {
          mLargestSubBin = mBins[b];
          mLargestSubBinIndex = s;
        }
      }
    }
    
    mUpdate.mType = "Merge";
    notifyObservers(mUpdate);
  }

  private void terminateNoNotify()
  {
    // Clearing the config first sets the sub-bin count to zero, so the sub-bin stats loop in
    // clearValuesNoNotify does not run over the null array during construction.
    mConfig.clear();
    mStartTime = 0;
    mBoundedBins = null;
    mBins = null;
    mLowOutliers = null;
    mHighOutliers = null;
    clearValuesNoNotify();
  }
  
  public void terminate()
  {
    terminateNoNotify();
    mUpdate.mType = "reset";
    notifyObservers(mUpdate);
  }
  
  public Config getConfig() { return mConfig; }
  public String getName() { return mConfig.mName; }
  public long getStartTime() { return mStartTime; }
  public int numBins() { return mBins != null ? mBins.length : 0; }
  public int numSubBins() { return mConfig.mNumSubBins; }
  public IBin binAtIndex(int index) { return mBins != null ? mBins[index] : null; } 
  /**
   * Returns the first bin that contains the value, or null when no bin does, for example a value
   * below the first threshold without a low-outlier bin.
   */
  public IBin binForValue(long value)
  {
    if (mBins != null)
    {
      for (int i = 0; i < mBins.length; i++)
      {
        if (mBins[i].contains(value)) return mBins[i];
      }
    }
    return null;
  }
  public int numBoundedBins() { return mBoundedBins != null ? mBoundedBins.length : 0; }
  public IBin boundedBinAtIndex(int index) { return mBoundedBins != null ? mBoundedBins[index] : null; } 
  public IBin getLowOutliers() { return mLowOutliers; }
  public IBin getHighOutliers() { return mHighOutliers; }
  public IBin getLargestBin() { return mLargestBin; }
  public IBin getLargestSubBin() { return mLargestSubBin; }
  public int getLargestSubBinIndex() { return mLargestSubBinIndex; }
  
  public int numValues() { return mStats.mNumValues; }
  public double getAverageValue()
  {
    // An empty histogram reports an average of 0 instead of dividing by zero.
    if (mStats.mNumValues == 0) return 0;
    return mStats.mTotalValue / (double) mStats.mNumValues;
  }
  public long getMinValue() { return mStats.mMinValue; }
  public long getMinValueTime() { return mStats.mMinValueTime; }
  public long getMaxValue() { return mStats.mMaxValue; }
  public long getMaxValueTime() { return mStats.mMaxValueTime; }
  
  public int numSubBinValues(int subBin) { return mSubBinStats[subBin].mNumValues; }
  public double getAverageSubBinValue(int subBin)
  {
    if (mSubBinStats[subBin].mNumValues == 0) return 0;
    return mSubBinStats[subBin].mTotalValue / (double) mSubBinStats[subBin].mNumValues;
  }
  public long getMinSubBinValue(int subBin) { return mSubBinStats[subBin].mMinValue; }
  public long getMaxSubBinValue(int subBin) { return mSubBinStats[subBin].mMaxValue; }

  private void clearValuesNoNotify()
  {
    if (mBins != null)
    {
      for (int i=0; i<mBins.length; i++)
      {
        Arrays.fill(mBins[i].mSubBinCounts, 0);
        mBins[i].mTotalCount = 0;
      }
    }
    
    mStats.clear();

    mLargestBin = null;
    mLargestSubBin = null;
    mLargestSubBinIndex = 0;
    for (int s = 0; s < mConfig.mNumSubBins; s++)
    {
      mSubBinStats[s].clear();
    }
  }
  
  public void clearValues()
  {
    clearValuesNoNotify();
    mUpdate.mType = "Data";
    notifyObservers(mUpdate);
  }
  
  protected void resetStartTime()
  {
    mStartTime = System.currentTimeMillis();
  }
  
  public IBin addValue(long value, int subBin)
  {
    boolean extentsChanged = false;
    if (mDebug)
    {
      System.err.println(mConfig.mName + ": Adding value " + value);
    }
    // A sub-bin index at or past the configured count is rejected with null.
    if (subBin >= mConfig.mNumSubBins) return null;
    
    Bin bin = (Bin) binForValue(value);
    if (bin == null) return null;
    // A bin whose total has saturated refuses further values, so neither it nor its sub-bin counts
    // can wrap.
    if (bin.mTotalCount == Integer.MAX_VALUE) return null;
    
    bin.mSubBinCounts[subBin]++;
    bin.mTotalCount++;
    
    if ((mLargestBin == null) || (bin.mTotalCount > mLargestBin.mTotalCount))
    {
      mLargestBin = bin;
    }
    
    // The new count is compared with the current largest sub-bin's count at its own sub-bin index.
    if ((mLargestSubBin == null) || (bin.mSubBinCounts[subBin] > mLargestSubBin.mSubBinCounts[mLargestSubBinIndex]))
    {
      mLargestSubBin = bin;
      mLargestSubBinIndex = subBin;
    }
    
    // Because |= does not short-circuit, both stats are always updated. An Extents notification,
    // if any, is sent before the Data one.
    extentsChanged |= mStats.addValue(value);
    extentsChanged |= mSubBinStats[subBin].addValue(value);
    if (extentsChanged)
    {
      mUpdate.mType = "Extents";
      notifyObservers(mUpdate);
    }

    mUpdate.mType = "Data";
    notifyObservers(mUpdate);
    return bin;
  }
}
