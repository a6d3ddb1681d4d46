/*
 * Collects clock drift values in a histogram centred on zero, with unit bins from minus to plus
 * the maximum drift and outlier bins on both sides. Each bin gets a display context by its
 * distance from zero. When the observed values spread wide, the bin resolution is halved.
 * setMaxDrift rebuilds the bins from the device name, and addValue may merge bins after each
 * insertion.
 */
package com.quavetor.stats;

import com.quavetor.dante.IDevice;

public class ClockDriftHistogram extends LongStatHistogram
{
  public static final int DEFAULT_MAX_DRIFT = 200;
  public static final double DRIFT_WARNING_THRESHOLD = 0.8;
  private int mMaxDrift;
  private int mDriftWarningThreshold;
  private int mNumBins;
  private int mBinSize;
  
  public ClockDriftHistogram()
  {
    super(1, 0);
  }
  
  public void setMaxDrift(int maxDrift)
  {
    // Zero selects the default of 200, and an unchanged value skips the rebuild.
    if (maxDrift == 0) maxDrift = DEFAULT_MAX_DRIFT;
    
    if (mMaxDrift == maxDrift) return;
    terminate();
    
    mMaxDrift = maxDrift;
    // With a maximum of 200, the warning threshold is 160.
    mDriftWarningThreshold = (int) (mMaxDrift * DRIFT_WARNING_THRESHOLD);
    
    initialise(getLongStatConfig());
  }
  
  protected Config getLongStatConfig()
  {
    IDevice device = getDevice();
    if (device == null) return null;
    
    // There is one unit bin per drift step, so a maximum of 200 gives 400 bins from -200 to 200.
    mNumBins = mMaxDrift * 2;
    mBinSize = 1;
    
    return new Config(device.getName(), 1, mNumBins, -mMaxDrift, mBinSize, true, true);
  }
  
  public void initialise(Config config)
  {
    super.initialise(config);
    updateContexts();
  }
  
  private void updateContexts()
  {
    // Bins inside the warning band get context 1, bins reaching past plus or minus the threshold
    // get 2, and both outlier bins get 3.
    for (int b = 0; b < numBoundedBins(); b++)
    {
      IBin bin = boundedBinAtIndex(b);
      if (bin.getMinBound() <= -mDriftWarningThreshold)
      {
        bin.setContext(2);
      }
      else if (bin.getMaxBound() > mDriftWarningThreshold)
      {
        bin.setContext(2);
      }
      else
      {
        bin.setContext(1);
      }
    }
    getLowOutliers().setContext(3);
    getHighOutliers().setContext(3);
  }
  
  public IBin addValue(long value, int subBin)
  {
    IBin bin = super.addValue(value, subBin);
    long min = getMinValue();
    long max = getMaxValue();
    long range = max - min;
    // This is ceiling division: a range of 31 with bin size 2 gives 16 bins, which is enough to
    // merge.
    long rangeBins = (range + mBinSize - 1) / mBinSize;
    
    if ((rangeBins >= 16) && (mNumBins >= 40))
    {
      merge(2);
      mNumBins /= 2;
      mBinSize *= 2;
      updateContexts();
      // The merge replaced the bin objects, so the bin to return is looked up again.
      bin = binForValue(value);
    }
    return bin;
  }

  public void clearValues()
  {
    super.clearValues();
    terminate();
    initialise(getLongStatConfig());
  }
}
