/*
 * Integer codes that name the grid's horizontal and vertical axes.
 */
package com.quavetor.gui.grid;

/**
 * Constants.
 * 
 */
public interface IGridViewConstants {

    public static final int AXIS_HORIZONTAL = 0;
    public static final int AXIS_VERTICAL   = 1;

}
