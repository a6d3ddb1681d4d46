package com.quavetor.gui.grid;

/**
 * Values for the int tree argument of IGridModel methods.
 */
public interface IGridModelConstants {

	/** 
	 * Primary tree is a vertical tree on the left hand side of the grid. 
	 * Secondary tree is a horizontal tree spanning the top of the grid.
	 */
    public static final int TREE_PRIMARY   	= 0;
    public static final int TREE_SECONDARY 	= 1;
    

}
