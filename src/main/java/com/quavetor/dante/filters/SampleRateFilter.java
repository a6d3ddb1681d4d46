/*
 * Matches a device whose current sample rate, as read by DeviceUtils.getSampleRate, is in a given
 * collection. No router model is read here. The dependency arrays declare feature slot 1 with
 * three of its 21 component flags set.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

import java.util.Collection;

/**
 *        A filter that matches against a devices current sample rate
 */
public class SampleRateFilter implements IDeviceFilter
{

    /**
     * Stored by reference, so later edits to the caller's collection change what matches.
     */
    private Collection<Long> mSampleRates;

    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;

    /**
     * @param sr
     *            The collection of sample rate values to filter by
     */
    public SampleRateFilter(Collection<Long> sr)
    {
        mSampleRates = sr;

        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[1] = new boolean[21];
        mDependentFeatures[1] = true;
        mDependentComponents[1][0] = true;
        mDependentComponents[1][14] = true;
        mDependentComponents[1][3] = true;

    }

    @Override
    public String getName()
    {
        return "SampleRateFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean[] getDependentFeatures()
    {
        return mDependentFeatures;
    }

    @Override
    public boolean[][] getDependentComponents()
    {
        return mDependentComponents;
    }

    @Override
    public boolean matches(Object device)
    {
        IDevice model = (IDevice)device;

        long current = DeviceUtils.getSampleRate(model);
        // The long is autoboxed to a Long before contains, so entries compare by value: 48000L
        // matches a stored 48000L. An Integer entry holding the same number is never equal to a
        // Long.
        return (mSampleRates.contains(current));
    }

}
