/*
 * Feeds one long-valued statistic of a device into the histogram inherited from DefaultHistogram.
 * The inner Observer watches the stats of the chosen feature. When the chosen stat updates, it
 * reads the current value from the device and adds it with 0 as the second argument. setDevice
 * rebinds the observer and reinitialises the histogram from the subclass's Config.
 */
package com.quavetor.stats;

import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureStats;

public abstract class LongStatHistogram extends DefaultHistogram
{
    private int mFeature;
    private int mStat;
    private Observer mObserver;

    private class Observer extends AbstractDeviceObserver
    {
        public Observer(boolean[] modelsToObserve, boolean[] statsToObserve)
        {
            super(modelsToObserve, statsToObserve);
        }

        protected void onStatsUpdated(int feature, int stat)
        {
            super.onStatsUpdated(feature, stat);
            if (feature == mFeature && stat == mStat)
            {
                IDevice device = getDevice();
                IFeatureStats stats = device != null ? device.getStats(feature) : null;
                IFeatureStats.ILongStat longStat = (IFeatureStats.ILongStat)(stats != null ? stats.statAtIndex(stat) : null);
                if (longStat != null)
                {
                    addValue(longStat.getValue(), 0);
                }
            }
        }            
    };
    
    public LongStatHistogram(int feature, int stat)
    {
        mFeature = feature;
        mStat = stat;
        // Sized 4, so the feature must lie in 0 to 3, or the constructor throws
        // ArrayIndexOutOfBoundsException.
        boolean[] features = new boolean[4];
        features[mFeature] = true;
        mObserver = new Observer(null, features);
    }

    protected abstract Config getLongStatConfig();

    protected IDevice getDevice()
    {
        return mObserver.getDevice();
    }

    /**
     * A null device only unbinds the observer; a non-null one first terminates the current
     * histogram.
     */
    public void setDevice(IDevice device)
    {
        if (device != null)
        {
            terminate();
        }
        mObserver.setDevice(device);
        if (device != null)
        {
	        Config config = getLongStatConfig();
	        initialise(config);
        }
    }
}
