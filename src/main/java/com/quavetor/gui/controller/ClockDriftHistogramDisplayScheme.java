/*
 * Display scheme for clock-drift histograms that picks the visible bin range and the guide lines.
 * getDisplayRange widens the bins of the smallest and largest values outward to block boundaries,
 * each block being one fifth of the bounded bins, and switches to the outlier bins when it reaches
 * an edge. getGuides places eleven evenly spaced guides from the first bounded bin's lower bound
 * to its negation. Any other histogram type, or one with no bounded bins, gets null.
 */
package com.quavetor.gui.controller;

import com.quavetor.gui.stats.IHistogramDisplayScheme;
import com.quavetor.stats.ClockDriftHistogram;
import com.quavetor.stats.IHistogram;

public class ClockDriftHistogramDisplayScheme implements IHistogramDisplayScheme {

    @Override
    public Range getDisplayRange(IHistogram h) {

        if (!(h instanceof ClockDriftHistogram)) {
            return null;
        }

        if (h.numBoundedBins() == 0) {
            return null;
        }

        long numBoundedBins = h.numBoundedBins();

        // Integer division: 20 bounded bins give blocks of 4.
        long binsPerBlock = numBoundedBins / 5;

        // An empty histogram is treated as if its minimum and maximum were both 0.
        long min = h.numValues() > 0 ? h.getMinValue() : 0;
        long max = h.numValues() > 0 ? h.getMaxValue() : 0;

        // Widen the range outwards to whole blocks of bins
        IHistogram.IBin minBin = h.binForValue(min);
        // Only bins of type 1 are widened; any other bin is used as it is.
        if (minBin.getBinType() == 1) {
            int bi = minBin.getBoundedBinIndex();
            // With blocks of 4, index 6 steps down to 4; index 2 steps down to 0, which is then
            // replaced by the low-outlier bin.
            while (bi > 0 && (bi % binsPerBlock != 0)) {
                bi--;
                minBin = h.boundedBinAtIndex(bi);
            }

            if (bi == 0) {
                minBin = h.getLowOutliers();
            }
        }

        IHistogram.IBin maxBin = h.binForValue(max);
        if (maxBin.getBinType() == 1) {
            int bi = maxBin.getBoundedBinIndex();
            // With 20 bins in blocks of 4, index 6 steps up to 7 because 8 is divisible by 4;
            // index 17 steps up to 19, the last bin, which is then replaced by the high-outlier
            // bin.
            while (bi < numBoundedBins - 1 && ((bi + 1) % binsPerBlock != 0)) {
                bi++;
                maxBin = h.boundedBinAtIndex(bi);
            }

            if (bi == numBoundedBins - 1) {
                maxBin = h.getHighOutliers();
            }
        }

        // Bin indices over the whole histogram, outlier bins included.
        return new Range(minBin.getBinIndex(), maxBin.getBinIndex());
    }

    @Override
    public Guide[] getGuides(IHistogram h) {

        if (!(h instanceof ClockDriftHistogram)) {
            return null;
        }

        if (h.numBoundedBins() == 0 || h.numValues() == 0) {
            return null;
        }

        // If this lower bound is -100, then step is -20 and the guides run 100, 80, down to -100.
        long drift = h.boundedBinAtIndex(0).getMinBound();

        // Integer arithmetic, so any remainder of 2 * drift / 10 is dropped.
        long step = 2 * drift / 10;
        Guide[] guides = new Guide[11];
        for (int g = 0; g < guides.length; g++) {
            guides[g] = new Guide(null, -drift + g * step);
        }

        return guides;
    }
}
