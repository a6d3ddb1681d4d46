/*
 * Draws an IHistogram as a bar chart in a Swing component, with optional sub-bin bars, a log or
 * linear y axis, axis guide labels and titles. Public setters, histogram change notifications and
 * resize events each run a chain of update methods that fill cached state: the Bin array, the x
 * and y data ranges, the bin-area rectangle, the bar rectangles and the guide arrays.
 * paintComponent only draws from that cache. The chain's order matters: bins must be rebuilt
 * before colors and the x range, the x range and layout before bar x coordinates, bar bounds
 * before the default x guides, and y guide values before their coordinates.
 */
package com.quavetor.gui.stats;

import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.platform.IAARenderer;
import com.quavetor.stats.IHistogram;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class HistogramPane extends JComponent implements IObserver, ComponentListener {

    private static final long serialVersionUID = 1L;
    
    /**
     * 3π/2 radians; used in paintComponent to turn the y-axis title so it reads upward along the
     * left edge.
     */
    public static final double PI_3_2 = 4.71238898038469;

    /**
     * Pixels trimmed from each side of every bar, so neighbouring bars show a 6-pixel gap; also
     * the left margin of the title text.
     */
    private static final int SPACING = 3;
    private static final int X_AXIS_GUIDE_SPACING = 1;
    private static final int Y_AXIS_GUIDE_SPACING = 10;
    /**
     * Gap in pixels between the right end of the x-axis title and the first x guide.
     */
    private static final int X_AXIS_TITLE_SPACE = 49;
    
    

    private IAARenderer mAARenderer;
    private IHistogram mHistogram;
    private boolean mDrawTitle;
    private String mXTitle;
    private String mYTitle;
    private boolean mDrawXGuideValues;
    private boolean mDrawYGuideValues;
    private boolean mDrawYGuideLines;
    private boolean mDrawLogScaleY;
    private boolean mDrawSubBins;
    private boolean mIsLatencyPane;

    /**
     * One entry per displayed histogram bin, in bin order; null when there is no histogram. Every
     * rebuild creates fresh Bin objects whose rectangles start at zero, so color and coordinate
     * updates must follow.
     */
    private Bin mBins[];

    // the data range of the x and y axis [min,max]
    private long mXMin;
    private long mXMax;
    private long mYMin;
    private long mYMax;

    /**
     * Fixed margins around the bar area; null, like mBinAreaBounds, when there is no histogram or
     * the component has zero width or height.
     */
    private Insets mBinAreaInsets;

    /**
     * Pixel rectangle the bars are drawn in; the coordinate helpers return 0 while it is null.
     */
    private Rectangle mBinAreaBounds;

    /**
     * Label slots for the axes; entries in mXGuides may be null and are then skipped when
     * painting.
     */
    private Guide mXGuides[];
    private Guide mYGuides[];

    private IHistogramColorScheme mColorScheme;
    private IHistogramDisplayScheme mDisplayScheme;

    /**
     * Axis label with its data value and its pixel position along the axis.
     */
    private class Guide {
        String mTitle;
        long mValue;
        int mCoordinate;

        /**
         * Used for y guides, whose coordinate is filled in later by updateYGuideCoordinates.
         */
        public Guide(String title, long value) {
            mTitle = title;
            mValue = value;
        }

        public Guide(String title, long value, int coordinate) {
            mTitle = title;
            mValue = value;
            mCoordinate = coordinate;
        }

        @Override
        public String toString() {
            return "[" + mTitle + "/" + mValue + "/" + mCoordinate + "]";
        }
    }

    /**
     * Pairs a model bin with its draw color, its whole-bar rectangle and one rectangle per
     * sub-bin.
     */
    private class Bin {
        IHistogram.IBin mBin;
        Color mColor;
        Rectangle mBinBounds;
        Rectangle mSubBinBounds[];

        public Bin(IHistogram.IBin bin, int numSubBins) {
            mBin = bin;
            mBinBounds = new Rectangle();
            mSubBinBounds = new Rectangle[numSubBins];
            for (int s = 0; s < numSubBins; s++) {
                mSubBinBounds[s] = new Rectangle();
            }
        }
    }

    /**
     * Starts with no histogram, so no layout exists until setHistogram is called; the pane listens
     * to its own resize events to redo the layout.
     */
    public HistogramPane(ISwingApplication app) {
        mAARenderer = app.getAARenderer();
        mXTitle = null;
        mYTitle = "";
        mDrawTitle = false;

        mDrawXGuideValues = true;
        mDrawYGuideValues = true;
        mDrawYGuideLines = true;
        mDrawLogScaleY = true;

        addComponentListener(this);
    }

    public void setColorScheme(IHistogramColorScheme colorScheme) {
        mColorScheme = colorScheme;

        // re-calc bin colors
        updateBinColors();
        repaint();
    }

    /**
     * Bins are rebuilt because the scheme may pick a different index range; the y data range and
     * bin-area layout are left as they were.
     */
    public void setDisplayScheme(IHistogramDisplayScheme rangeScheme) {
        mDisplayScheme = rangeScheme;

        // re-calc bins based on new selection range
        updateBins();
        updateBinColors();
        updateXDataRange();
        updateBinXCoordinates();
        updateBinYCoordinates();
        updateXGuides();
        repaint();
    }

    public void setDrawTitle(boolean drawTitle) {
        mDrawTitle = drawTitle;
        repaint();
    }

    /**
     * The y range switches between the largest sub-bin count and the largest bin total, so the y
     * scale, bar heights and y guides are all recomputed.
     */
    public void setDrawSubBins(boolean drawSubBins) {
        mDrawSubBins = drawSubBins;

        // resize graph
        updateYDataRange();
        updateBinYCoordinates();
        updateYGuideValues();
        updateYGuideCoordinates();
        repaint();
    }

    public void setXTitle(String title) {
        mXTitle = title;
        repaint();
    }

    public void setYTitle(String title) {
        mYTitle = title;
        repaint();
    }

    public IHistogram getHistogram() {
        return mHistogram;
    }

    /**
     * Swaps the observed histogram and runs the full update chain, including the layout, since
     * every cached value depends on the histogram.
     */
    public void setHistogram(IHistogram histogram) {
        // Re-setting the same instance does nothing, which also avoids registering this observer
        // twice.
        if (mHistogram == histogram) {
            return;
        }

        // stop observing old histogram
        if (mHistogram != null) {
            mHistogram.removeObserver(this);
        }

        // set histogram and observer
        mHistogram = histogram;
        // Old bins are dropped before updateBins so no bin of the previous histogram survives if
        // the new one is null.
        mBins = null;
        if (mHistogram != null) {
            mHistogram.addObserver(this);
        }

        // update graph
        updateBins();
        updateBinColors();
        updateXDataRange();
        updateYDataRange();
        updateBinAreaLayout();
        updateBinXCoordinates();
        updateBinYCoordinates();
        updateXGuides();
        updateYGuideValues();
        updateYGuideCoordinates();
        repaint();
    }

    public boolean getLogScale() {
        return mDrawLogScaleY;
    }

    /**
     * Only y guide values, y guide positions and bar heights depend on the scale; an unchanged
     * value returns early.
     */
    public void setLogScale(boolean logScale) {
        if (mDrawLogScaleY == logScale) {
            return;
        }

        mDrawLogScaleY = logScale;

        // resize graph
        updateYGuideValues();
        updateYGuideCoordinates();
        updateBinYCoordinates();
        repaint();
    }

    /**
     * Maps a data value linearly across the bar area, e.g. mXMin 0, mXMax 100, bounds x 80 and
     * width 400: value 25 gives fraction 0.25 and x 80 + 100 = 180. Returns 0 when there is no
     * layout or the range is empty.
     */
    private int getXCoordinate(long value) {
        if (mBinAreaBounds == null) {
            return 0;
        }

        if (mXMax <= mXMin) {
            return 0;
        }

        // determine the x value as a percent of the graph width
        double fraction = ((double) value - mXMin) / ((double) mXMax - mXMin);

        // determine the resulting x coordinate on the component
        return (int) (mBinAreaBounds.x + (fraction * mBinAreaBounds.width));
    }

    /**
     * Converts a count to a y pixel, measuring height up from the bottom of the bar area because
     * screen y grows downward.
     */
    private int getYCoordinate(long value) {
        long h = 0;

        if (mBinAreaBounds == null) {
            return 0;
        }

        // With an empty y range h stays 0, so every value maps to the bottom edge.
        if (mYMax > mYMin) {
            if (value > mYMax) {
                value = mYMax;
            }

            // Values above mYMax are clamped first, so a bar never reaches past the top of the bar
            // area.
            if (mDrawLogScaleY) {
                // log scale: height is proportional to log10(value) + 1,
                // relative to log10(range) + 1
                if (value > 0) {
                    // The +1 gives a count of 1 a visible height, e.g. height 200, mYMax 150:
                    // value 1 → 200·1/3.176 = 62 px, value 10 → 125 px.
                    double log10count = Math.log10((double) value) + 1;
                    double log10max = Math.log10((double) (mYMax - mYMin)) + 1;
                    // A count of 0 keeps h at 0 and lands on the baseline, since log10(0) is
                    // undefined.
                    h = (int) (mBinAreaBounds.height * log10count / log10max);
                }
            } else {
                // Linear scale, e.g. height 200, mYMax 150: value 75 → h 100, so y = top + 100.
                h = (mBinAreaBounds.height * value / (mYMax - mYMin));
            }
        }

        // Example: bounds y 25, height 200, h 125 gives y 100.
        long y = (mBinAreaBounds.y + mBinAreaBounds.height - h);
        return (int) y;
    }

    /**
     * Builds the Bin array either from the display scheme's inclusive index range or from every
     * bin of the histogram.
     */
    private void updateBins() {
        if (mHistogram == null) {
            mBins = null;
            return;
        }

        // get selection range
        IHistogramDisplayScheme.Range range = mDisplayScheme != null ? mDisplayScheme.getDisplayRange(mHistogram) : null;

        if (range != null) {
            // Range is inclusive, e.g. min 2 and max 5 give four bins holding histogram indices 2
            // to 5.
            mBins = new Bin[(range.mMaxBinIndex - range.mMinBinIndex) + 1];
            for (int i = 0; i < mBins.length; i++) {
                IHistogram.IBin bin = mHistogram.binAtIndex(range.mMinBinIndex + i);
                mBins[i] = new Bin(bin, mHistogram.numSubBins());
            }
        } else {
            mBins = new Bin[mHistogram.numBins()];
            for (int b = 0; b < mBins.length; b++) {
                IHistogram.IBin bin = mHistogram.binAtIndex(b);
                mBins[b] = new Bin(bin, mHistogram.numSubBins());
            }
        }
    }

    /**
     * The scheme is asked by the model's bin index, not the array position, so with a display
     * range bin 0 of the array may be histogram bin 2.
     */
    private void updateBinColors() {
        if (mBins != null) {
            for (int b = 0; b < mBins.length; b++) {
                Color color = null;
                if (mColorScheme != null) {
                    // attempt to use client's color scheme
                    color = mColorScheme.getColor(mHistogram, mBins[b].mBin.getBinIndex());
                }

                // Used both without a scheme and when the scheme returns null for a bin.
                if (color == null) {
                    // default to blue
                    color = Color.BLUE;
                }

                mBins[b].mColor = color;
            }
        }
    }

    /**
     * Finds the x data extent from the first and last displayed bins, then widens each outlier end
     * by one average bin width so outlier bars get a normal-looking width.
     */
    private void updateXDataRange() {
        if (mHistogram == null) {
            mXMax = 0;
            mXMin = 0;
            return;
        }

        // The outlier bins are fetched up front because they also give the fallback range when
        // there are no bins or no bounded bins.
        IHistogram.IBin low = mHistogram.getLowOutliers();
        IHistogram.IBin high = mHistogram.getHighOutliers();

        // Fallback range reaches one unit past each outlier bound, e.g. low max 0 and high min 30
        // give [-1, 31].
        if (mBins == null) {
            mXMin = low.getMaxBound() - 1;
            mXMax = high.getMinBound() + 1;
            return;
        }

        // get the range of the bounded bins, ignoring the low outliers (type 0)
        // and high outliers (type 2)
        int numBounded = mBins.length;
        // A low-outlier bin has no useful min bound, so its max bound starts the range and it is
        // not counted as bounded.
        if (mBins[0].mBin.getBinType() == 0) {
            mXMin = mBins[0].mBin.getMaxBound();
            numBounded -= 1;
        } else {
            mXMin = mBins[0].mBin.getMinBound();
        }
        if (mBins[mBins.length - 1].mBin.getBinType() == 2) {
            mXMax = mBins[mBins.length - 1].mBin.getMinBound();
            numBounded -= 1;
        } else {
            mXMax = mBins[mBins.length - 1].mBin.getMaxBound();
        }

        // we have no bounded bins.
        // zero length X-axis
        if (numBounded == 0) {
            // Happens when only outlier bins are displayed; same fallback range as with no bins.
            mXMin = low.getMaxBound() - 1;
            mXMax = high.getMinBound() + 1;
            return;
        }

        // add outliers with extent equal to width of a regular bin
        double rangeBound = mXMax - mXMin;
        // Example: low outlier up to 0, bounded bins 0–10, 10–20, 20–30, high outlier from 30:
        // range 30 over 3 bins gives 10, so the x range becomes [-10, 40].
        double avgBound = rangeBound / numBounded;
        if (mBins[0].mBin.getBinType() == 0) {
            mXMin = (long) (mXMin - avgBound);
        }
        if (mBins[mBins.length - 1].mBin.getBinType() == 2) {
            mXMax = (long) (mXMax + avgBound);
        }
    }

    /**
     * Chooses the y maximum from either the largest sub-bin count or the largest bin total; mYMin
     * is always 0.
     */
    private void updateYDataRange() {
        if (mHistogram == null) {
            mYMax = 0;
            mYMin = 0;
            return;
        }

        // Stays 0 when the histogram reports no largest bin, and the clamp to 10 below then still
        // gives a usable scale.
        int max = 0;
        if (mDrawSubBins) {
            IHistogram.IBin subBin = mHistogram.getLargestSubBin();
            int subBinIndex = mHistogram.getLargestSubBinIndex();
            if (subBin != null) {
                max = subBin.getSubBinCount(subBinIndex);
            }
        } else {
            IHistogram.IBin maxBin = mHistogram.getLargestBin();
            if (maxBin != null) {
                max = maxBin.getTotalCount();
            }
        }

        // round max up to the next power of 10 and add 50% headroom
        max = Math.max(max, 10);
        // Example: max 37 → log10 1.57 → ceil 2 → 100 · 1.5 = 150; max 3 is raised to 10 → 15; an
        // exact 100 stays at 150.
        double log10max = Math.log10(max);
        mYMin = 0;
        mYMax = (int) (Math.pow(10, Math.ceil(log10max)) * 1.5);
    }

    /**
     * Derives the bar area from the component size minus fixed margins; left room holds the y
     * labels and rotated title, top room the title.
     */
    private void updateBinAreaLayout() {
        int w = getWidth();
        int h = getHeight();

        // No layout is possible before the component has a size, e.g. before it is first shown;
        // componentResized runs this again later.
        if (mHistogram == null || w == 0 || h == 0) {
            mBinAreaInsets = null;
            mBinAreaBounds = null;
            return;
        }

        mBinAreaInsets = new Insets(0, 0, 0, 0);
        // The two cases differ only in the right margin, 40 for a latency pane and 20 otherwise.
        if (mIsLatencyPane) {
            mBinAreaInsets.left = 80;
            mBinAreaInsets.top = 25;
            mBinAreaInsets.bottom = 25;
            mBinAreaInsets.right = 40;
        } else {
            mBinAreaInsets.left = 80;
            mBinAreaInsets.top = 25;
            mBinAreaInsets.bottom = 25;
            mBinAreaInsets.right = 20;
        }

        mBinAreaBounds = new Rectangle();
        mBinAreaBounds.x = mBinAreaInsets.left;
        mBinAreaBounds.y = mBinAreaInsets.top;
        mBinAreaBounds.width = getWidth() - mBinAreaInsets.left - mBinAreaInsets.right;
        mBinAreaBounds.height = getHeight() - mBinAreaInsets.top - mBinAreaInsets.bottom;
    }

    /**
     * Builds x-axis labels either from the display scheme's guides or as up to three default
     * labels taken from the bar rectangles.
     */
    private void updateXGuides() {
        Bin bin = null;

        if (mHistogram == null || mHistogram.numBins() == 0) {
            mXGuides = null;
            return;
        }

        // Default guides read mBins[0] and the last bin, so there must be bins to read.
        if (mBins == null) {
            mXGuides = null;
            return;
        }


        // Scheme guides keep their array slots; a guide outside [mXMin, mXMax] or a null guide
        // leaves a null slot that painting skips.
        IHistogramDisplayScheme.Guide[] guides = (mDisplayScheme != null) ? mDisplayScheme.getGuides(mHistogram) : null;

        if (guides != null) {
            mXGuides = new Guide[guides.length];
            for (int g = 0; g < mXGuides.length; g++) {
                if ((guides[g] != null) && (guides[g].mValue >= mXMin) && (guides[g].mValue <= mXMax)) {
                    String name = (guides[g] != null) ? guides[g].mName : null;
                    if (name == null) {
                        name = "" + guides[g].mValue;
                    }
                    mXGuides[g] = new Guide(name, guides[g].mValue, getXCoordinate(guides[g].mValue));
                }
            }
        } else {

            // Slot 0 is the left edge, 1 the middle and 2 the right edge. These use mBinBounds, so
            // updateBinXCoordinates must already have run for the current bins.
            mXGuides = new Guide[3];

            // always use the left-most guide
            bin = mBins[0];
            // An outlier bar is labelled at its centre with its inner bound, using <= when the
            // bound type is 1 and < otherwise; a bounded bar is labelled with its min at its left
            // edge.
            if (bin.mBin.getBinType() == 0) {
                if (bin.mBin.getMaxBoundType() == 1) {
                    mXGuides[0] = new Guide("<=" + bin.mBin.getMaxBound(), bin.mBin.getMaxBound(), bin.mBinBounds.x + bin.mBinBounds.width / 2);
                } else {
                    mXGuides[0] = new Guide("<" + bin.mBin.getMaxBound(), bin.mBin.getMaxBound(), bin.mBinBounds.x + bin.mBinBounds.width / 2);
                }
            } else {
                mXGuides[0] = new Guide("" + bin.mBin.getMinBound(), bin.mBin.getMinBound(), bin.mBinBounds.x);
            }

            // put the middle X-guide near the middle bin, or near the middle
            // draw guide, depending on the number of bins..
            if (mBins.length > 2) {
                // Two or fewer bins leave slot 1 null, so only edge labels are shown.
                if (mBins.length % 2 == 1) {
                    // there are an odd number of bins, put the guide around
                    // the middle of the middle bin
                    bin = mBins[mBins.length / 2];
                    // Odd count, e.g. 5 bins: index 2, bounds 20–30 give the label 25 at the bar
                    // centre (integer division).
                    long value = (bin.mBin.getMinBound() + bin.mBin.getMaxBound()) / 2;
                    mXGuides[1] = new Guide("" + value, value, bin.mBinBounds.x + bin.mBinBounds.width / 2);
                } else {
                    // there are an even number of bins, just put the guide
                    // near the middle bin
                    bin = mBins[mBins.length / 2];
                    // Even count, e.g. 4 bins: index 2, labelled with its min bound at its left
                    // edge, the boundary between the two central bars.
                    long value = bin.mBin.getMinBound();
                    mXGuides[1] = new Guide("" + value, value, bin.mBinBounds.x);
                }
            }

            // always use the right-most guide
            bin = mBins[mBins.length - 1];
            // Mirrors the left guide: a high outlier uses >= for bound type 1, else >, at the bar
            // centre; a bounded bar shows its max at its right edge.
            if (bin.mBin.getBinType() == 2) {
                if (bin.mBin.getMinBoundType() == 1) {
                    mXGuides[2] = new Guide(">=" + bin.mBin.getMinBound(), bin.mBin.getMinBound(), bin.mBinBounds.x + bin.mBinBounds.width / 2);
                } else {
                    mXGuides[2] = new Guide(">" + bin.mBin.getMinBound(), bin.mBin.getMinBound(), bin.mBinBounds.x + bin.mBinBounds.width / 2);
                }
            } else {
                mXGuides[2] = new Guide("" + bin.mBin.getMaxBound(), bin.mBin.getMaxBound(), bin.mBinBounds.x + bin.mBinBounds.width);
            }
        }         
    }

    /**
     * Chooses y label values from mYMax; their pixel positions are set separately by
     * updateYGuideCoordinates.
     */
    private void updateYGuideValues() {
        if (mHistogram == null) {
            mYGuides = null;
            return;
        }

        long[] guideValues = null;
        if (mDrawLogScaleY) {
            if (mYMax > 0) {
                double log10max = Math.log10(mYMax);
                // Log scale labels every power of ten up to mYMax, e.g. mYMax 150 → floor 2 → 1,
                // 10, 100; mYMax 15 → 1, 10.
                int floor = (int) Math.floor(log10max);

                guideValues = new long[floor + 1];
                for (int i = 0; i < guideValues.length; i++) {
                    guideValues[i] = (int) Math.pow(10, i);
                }
            }
        } else {
            // Linear scale uses 10%, 50% and 90% of mYMax, e.g. 150 → 15, 75, 135.
            guideValues = new long[] { mYMax * 10 / 100, mYMax * 50 / 100, mYMax * 90 / 100 };
        }

        // With a log scale and mYMax 0 no array is built, and the previous mYGuides are kept.
        if (guideValues != null && guideValues.length > 0) {
            mYGuides = new Guide[guideValues.length];

            for (int g = 0; g < mYGuides.length; g++) {
                mYGuides[g] = new Guide("" + guideValues[g], guideValues[g]);
            }
        }
    }

    /**
     * Must follow any change to the y range, the scale or the layout, since getYCoordinate depends
     * on all three.
     */
    private void updateYGuideCoordinates() {
        if (mYGuides != null) {
            for (int g = 0; g < mYGuides.length; g++) {
                mYGuides[g].mCoordinate = getYCoordinate(mYGuides[g].mValue);
            }
        }
    }

    /**
     * Sets each bar's x and width from its value span; outlier bars stretch to the widened ends of
     * the x range.
     */
    private void updateBinXCoordinates() {
        if (mBins == null || mBinAreaBounds == null) {
            return;
        }

        // calculate the x position and width of each bins
        for (int b = 0; b < mBins.length; b++) {
            long value1;
            long value2;

            // determine the x position
            if (mBins[b].mBin.getBinType() == 0) {
                value1 = mXMin;
                value2 = mBins[b].mBin.getMaxBound();
            } else if (mBins[b].mBin.getBinType() == 2) {
                value1 = mBins[b].mBin.getMinBound();
                value2 = mXMax;
            } else {
                value1 = mBins[b].mBin.getMinBound();
                value2 = mBins[b].mBin.getMaxBound();
            }

            // Example: a bin spanning pixels 80 to 180 gives x 83 and width 94 after SPACING on
            // both sides.
            int x1 = getXCoordinate(value1) + SPACING;
            int x2 = getXCoordinate(value2) - SPACING;

            mBins[b].mBinBounds.x = x1;
            int latencyBinWidth = 0;
            if (mIsLatencyPane) {
                latencyBinWidth = 19;
            }
            // Width is at least 1 before the latency reduction of 19 pixels is taken off.
            mBins[b].mBinBounds.width = Math.max(1, x2 - x1) - latencyBinWidth;
        }

        for (int b = 0; b < mBins.length; b++) {
            Bin bin = mBins[b];
            // Sub-bars split the bar width evenly, e.g. width 94 with 4 sub-bins gives 23 each at
            // x 83, 106, 129, 152; the 2 leftover pixels stay unused.
            int subBinWidth = bin.mBinBounds.width / bin.mSubBinBounds.length;

            for (int s = 0; s < mHistogram.numSubBins(); s++) {
                bin.mSubBinBounds[s].x = bin.mBinBounds.x + s * subBinWidth;
                // One pixel less than the slot leaves a 1-pixel gap between sub-bars.
                bin.mSubBinBounds[s].width = Math.max(1, subBinWidth - 1);
            }
        }
    }

    /**
     * Sets bar tops from counts; each bar reaches down to the bottom of the bar area.
     */
    private void updateBinYCoordinates() {
        if (mBins == null || mBinAreaBounds == null) {
            return;
        }

        // calculate the height of the bins based on count
        for (int b = 0; b < mBins.length; b++) {
            Bin bin = mBins[b];

            // Only the rectangles for the current mode are set, which is why setDrawSubBins reruns
            // this method.
            if (mDrawSubBins) {
                for (int s = 0; s < bin.mSubBinBounds.length; s++) {
                    bin.mSubBinBounds[s].y = getYCoordinate(bin.mBin.getSubBinCount(s));
                    // Height runs from the computed top down to the bar-area bottom, e.g. top 100
                    // with bottom 225 gives 125.
                    bin.mSubBinBounds[s].height = mBinAreaBounds.y + mBinAreaBounds.height - mBins[b].mSubBinBounds[s].y;
                }
            } else {
                bin.mBinBounds.y = getYCoordinate(bin.mBin.getTotalCount());
                bin.mBinBounds.height = mBinAreaBounds.y + mBinAreaBounds.height - mBins[b].mBinBounds.y;
            }
        }
    }

    /**
     * Draws only cached geometry, in this order: title, border, x labels, y labels and lines, axis
     * titles, then bars on top.
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        super.paintComponent(g);

        if (mHistogram == null) {
            return;
        }

        // Applies the renderer's antialiasing setup before any text or shapes are drawn.
        mAARenderer.prepareComponent(this, g2d);

        // if this pane is too small to display itself just return
        if (mBinAreaBounds == null || mBinAreaInsets == null) {
            // No layout means a zero-sized component, so there is nothing to place.
            return;
        }

        // draw the title in bold, choose a point size that will fit, down to a
        // minimum of one point size
        if (mDrawTitle) {
            String title = mHistogram.getName();
            if (title != null) {
                // The title may use the whole width right of the left margin.
                int fontWidth = getWidth() - mBinAreaInsets.left - SPACING;

                // first try a font slightly larger than the current font
                Font font = g2d.getFont();
                // Example: a 12-point font starts at 14.4 and shrinks by 1 point until the title
                // fits or the size is 1 or less.
                float fontSize = font.getSize() * 1.2f;
                Font boldFont = font.deriveFont(Font.BOLD, fontSize);
                FontMetrics fm = g.getFontMetrics(boldFont);
                int textWidth = fm.stringWidth(title);

                // resize to the largest font that will fit
                while (textWidth > fontWidth && fontSize > 1) {
                    fontSize = fontSize - 1;
                    boldFont = font.deriveFont(Font.BOLD, fontSize);
                    fm = g2d.getFontMetrics(boldFont);
                    textWidth = fm.stringWidth(title);
                }

                g2d.setFont(boldFont);
                // Baseline is half the top margin plus half the font height, which puts the text
                // roughly centred in the top margin.
                mAARenderer.renderText(this, g2d, title, mBinAreaInsets.left + SPACING, mBinAreaInsets.top / 2 + fm.getHeight() / 2);
                g2d.setFont(font);
            }
        }

        FontMetrics fm = g.getFontMetrics();

        // This UI color draws the border, guide lines and labels; bars set their own colors later.
        g.setColor(UIManager.getColor("HistogramColor"));
        // draw a border around the bin area
        g.drawRect(mBinAreaBounds.x - 1, mBinAreaBounds.y - 1, mBinAreaBounds.width + 1, mBinAreaBounds.height + 1);

        // draw x axis values
        if (mXGuides != null) {
            for (int i = 0; i < mXGuides.length; i++) {
                if (mDrawXGuideValues && mXGuides[i] != null && mXGuides[i].mTitle != null) {
                    int sw = fm.stringWidth(mXGuides[i].mTitle);
                    // Labels are centred on their coordinate with the baseline one font height and
                    // 1 pixel below the bar area.
                    mAARenderer.renderText(this, g2d, mXGuides[i].mTitle, mXGuides[i].mCoordinate - (sw / 2), mBinAreaBounds.y + mBinAreaBounds.height + fm.getHeight() + X_AXIS_GUIDE_SPACING);
                }
            }
        }

        // draw y axis values, and horizontal guide lines
        if (mYGuides != null) {
            for (int i = 0; i < mYGuides.length; i++) {
                if (mDrawYGuideValues && mYGuides[i].mTitle != null) {
                    int sw = fm.stringWidth(mYGuides[i].mTitle);
                    // Right-aligned 10 pixels left of the bar area and moved down half a font
                    // height to sit about level with the guide.
                    mAARenderer.renderText(this, g2d, mYGuides[i].mTitle, mBinAreaBounds.x - sw - Y_AXIS_GUIDE_SPACING, mYGuides[i].mCoordinate + fm.getHeight() / 2 - 1);
                }

                // Drawn across the full width before the bars, so bars paint over them.
                if (mDrawYGuideLines) {
                    g.drawLine(mBinAreaBounds.x, mYGuides[i].mCoordinate, mBinAreaBounds.x + mBinAreaBounds.width, mYGuides[i].mCoordinate);
                }
            }
        }

        // draw x axis title
        if (mXTitle != null) {
            int sw = fm.stringWidth(mXTitle);
            int xmid;

            // The title ends X_AXIS_TITLE_SPACE pixels left of the first x guide, or of the bar
            // area's left edge when that guide is missing.
            if (mXGuides == null) {
                xmid = mBinAreaBounds.x;
            } else if (mXGuides.length >= 2) {
                // if there is at least two guides (included left and right
                // edges) then position the title horizontally offset by an
                // amount that depends on the width of the font face.
                xmid = mXGuides[0] != null ? mXGuides[0].mCoordinate : mBinAreaBounds.x;
            } else if (mXGuides.length == 1) {
                xmid = mBinAreaBounds.x;
            } else {
                xmid = mBinAreaBounds.x;
            }



            // Same baseline as the x guide labels, since X_AXIS_GUIDE_SPACING is also 1.
            mAARenderer.renderText(this, g2d, mXTitle, xmid - sw - X_AXIS_TITLE_SPACE, mBinAreaBounds.y + mBinAreaBounds.height + fm.getHeight() + 1);
        }

        // draw y axis title
        if (mYTitle != null) {
            // move the origin to (x, y) and rotate the transform 270 degrees
            int x = mBinAreaBounds.x / 2;
            // The turned text starts 10 pixels above the bottom of the bar area, half way across
            // the left margin.
            int y = (mBinAreaBounds.y + mBinAreaBounds.height) - 10;
            AffineTransform transform = g2d.getTransform();
            g2d.transform(AffineTransform.getTranslateInstance(x, y));
            // After this turn, the text's x offset runs up the screen and its y offset runs to the
            // left.
            g2d.transform(AffineTransform.getRotateInstance(PI_3_2));

            // Moves the title 90 pixels up from the start point and 13 pixels to the left.
            mAARenderer.renderText(this, g2d, mYTitle, 90, -13);

            // restore the original transform
            g2d.setTransform(transform);
        }

        // if there are no bins to draw just return
        if (mBins == null) {
            return;
        }

        // paint the bins
        for (int b = 0; b < mBins.length; b++) {
            Bin bin = mBins[b];

            // Empty bins draw nothing, which also avoids filling zero-height rectangles.
            if (bin.mBin.getTotalCount() == 0) {
                continue;
            }

            g.setColor(bin.mColor);
            if (mDrawSubBins) {
                for (int s = 0; s < bin.mSubBinBounds.length; s++) {
                    // Zero-count sub-bars are skipped in the same way.
                    if (bin.mBin.getSubBinCount(s) > 0) {
                        Rectangle r = bin.mSubBinBounds[s];
                        g.fillRect(r.x, r.y, r.width, r.height);
                    }
                }
            } else {
                Rectangle r = bin.mBinBounds;
                g.fillRect(r.x, r.y, r.width, r.height);
            }
        }

    }

    // called when the histogram changes
    @Override
    public void update(IObservable observable, Object argument) {
        // if the observable is the histogram we are observing
        if (observable == mHistogram) {
            // The update argument must be an IHistogram.IUpdate; its type string chooses how much
            // of the cache to rebuild.
            IHistogram.IUpdate update = (IHistogram.IUpdate) argument;

            // the data changed, repaint
            if (update.getType() == "Data") {
                // New counts change only the y side: y range, bar heights and y guides.
                updateYDataRange();
                updateBinYCoordinates();
                updateYGuideValues();
                updateYGuideCoordinates();
                repaint();
                return;
            }

            // the extents changed, re-calculate bins, repaint
            if (update.getType() == "Extents") {
                // New bin bounds rebuild the bins and the x side; the fresh Bin objects also need
                // their heights. The y range is not recomputed here.
                updateBins();
                updateBinColors();
                updateXDataRange();
                updateBinXCoordinates();
                updateBinYCoordinates();
                updateXGuides();
                repaint();
                return;
            }

            // the context changed, update bin colors, repaint
            if (update.getType() == "Context") {
                // Only colors depend on the context, so no geometry is recomputed.
                updateBinColors();
                repaint();
                return;
            }

            // we've been merged with another histogram, everything changed
            if (update.getType() == "Merge") {
                // Merged data can change both bins and counts, so both x and y sides are rebuilt;
                // only the layout is kept.
                updateBins();
                updateBinColors();
                updateXDataRange();
                updateBinXCoordinates();
                updateXGuides();
                updateYDataRange();
                updateBinYCoordinates();
                updateYGuideValues();
                updateYGuideCoordinates();
                repaint();
                return;
            }
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // NOOP
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // NOOP
    }

    /**
     * A new size changes the bar area and so every pixel coordinate; data ranges and y guide
     * values are kept.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        // Layout must come first because all coordinate helpers read mBinAreaBounds.
        updateBinAreaLayout();
        updateBinXCoordinates();
        updateBinYCoordinates();

        updateXGuides();
        updateYGuideCoordinates();
        repaint();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // NOOP
    }

    /**
     * Nothing is recomputed here; the new margin and bar width appear after updateBinAreaLayout
     * and updateBinXCoordinates next run, e.g. on resize or setHistogram.
     */
    public void setIsLatencyPane(boolean b) {
        // a latency pane has a wider right margin and narrower bins
        mIsLatencyPane = b;
    }
}
