/*
 * Names integer slots in a color table for the router devices grid, one constant per drawn
 * element, plus a count for sizing such a table.
 */
package com.quavetor.gui.router;

/**
 * Color indices for the router devices grid.
 */
public interface IRouterDevicesGridConstants
{
    /**
     * Indices start at zero and rise by one with no gaps, so each can serve directly as an array
     * position.
     */
    public static final int COLOR_DEVICE = 0;
    public static final int COLOR_CHANNEL = 1;
    public static final int COLOR_DEVICE_CHANNEL = 2;
    public static final int COLOR_SUBSCRIBABLE = 3;
    public static final int COLOR_INVALID = 4;
    public static final int COLOR_CROSS_LINE = 5;
    public static final int COLOR_CROSS_CENTER = 6;
    public static final int COLOR_TEXT = 7;
    public static final int COLOR_TEXT_CROSS = 8;
    public static final int COLOR_TEXT_SAFE = 9;
    public static final int COLOR_TEXT_UPGRADE = 10;
    public static final int COLOR_TEXT_ISSUES = 11;
    public static final int COLOR_TREE_LINE = 12;
    public static final int COLOR_EXPANDER_OUTER = 13;
    public static final int COLOR_EXPANDER_INNER = 14;
    public static final int COLOR_VALLEY_LINE = 15;
    public static final int COLOR_AES67FLOW_NAME = 16;
    public static final int COLOR_LOCKED_CENTER = 17;
    public static final int COLOR_LOCKED_LINE = 18;

    public static final int COLOR_VIRTUAL = 19;
    public static final int COLOR_VIRTUAL_LINE = 20;

    public static final int COLOR_LEGACY_BACKGRND = 21;
    public static final int COLOR_LEGACY_BACKGRND_SELECT = 22;

    /**
     * Equals the highest index, 22, plus one; a new color needs the next free index and a matching
     * increase here, or an array of this size indexed with it goes out of bounds.
     */
    public static final int NUM_COLORS = 23;
}
