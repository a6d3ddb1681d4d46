/*
 * Pairs a from/to index span for the horizontal axis with one for the vertical axis; the cell
 * painter treats both bounds as inclusive and draws nothing if any bound is negative.
 */
package com.quavetor.gui.grid;

public class GridRange
{
    public class AxisRange
    {
        public int mFrom;
        public int mTo;
    }

    public AxisRange mHorizontalRange = new AxisRange();
    public AxisRange mVerticalRange = new AxisRange();

    @Override
    public String toString()
    {
        return "TX: " + mHorizontalRange.mFrom + "->" + mHorizontalRange.mTo + " RX: " + mVerticalRange.mFrom + "->" + mVerticalRange.mTo;
    }
}
