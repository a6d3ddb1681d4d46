package com.quavetor.gui.stats;

import com.quavetor.stats.IHistogram;

/**
 * Lets a client choose which bins appear and where x-axis guides go.
 */
public interface IHistogramDisplayScheme {

    /**
     * Return the range of bins in the histogram to display. <code>null</code>
     * indicates that all the bins should be displayed. Range is inclusive.
     */
    Range getDisplayRange(IHistogram histogram);

    /**
     * Returning null selects three default guides taken from the first, middle and last bins.
     */
    Guide[] getGuides(IHistogram histogram);


    class Range {
        public final int mMinBinIndex;
        public final int mMaxBinIndex;

        public Range(int min, int max) {
            mMinBinIndex = min;
            mMaxBinIndex = max;
        }
    }

    /**
     * A null name labels the guide with its value. Values outside the displayed x range are not
     * drawn.
     */
    class Guide {
        public final String mName;
        public final long mValue;

        public Guide(String name, long value) {
            mName = name;
            mValue = value;
        }
    }
}
