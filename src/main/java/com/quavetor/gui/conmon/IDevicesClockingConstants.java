/*
 * Fixes the column indices of the devices clocking table and a two-part heading for each column,
 * from which the flat COLUMN_NAMES array is built once when the interface is initialised.
 */
package com.quavetor.gui.conmon;

import com.quavetor.gui.util.TableUtils;

//
//	interface IDevicesClockingConstants
//
//	Constants used by GUI Devices Clocking view.
//
public interface IDevicesClockingConstants
{
	static final int		COLUMN_NAME = 0;
	static final int		COLUMN_STATE_PRIMARY = 1;
	static final int		COLUMN_STATE_SECONDARY = 2;
	static final int		COLUMN_PRIORITY = 3;
	static final int		COLUMN_SOURCE = 4;
	/**
	 * COLUMN_COUNT follows the last index, so with indices 0 to 4 it is 5; a column added after
	 * COLUMN_SOURCE must become the new base here.
	 */
	static final int		COLUMN_COUNT = COLUMN_SOURCE + 1;

	/**
	 * Rows are in column-index order, so row COLUMN_PRIORITY (3) holds the clock role heading; a
	 * row must be added here for every new column index.
	 */
	static final String[][] COLUMN_NAMES_BASE = {
	
	                                    	/* COLUMN_NAME */       		  { "Device", "Name" },
		                                    /* COLUMN_STATE_PRIMARY */    { "Primary Interface", "Clock Status" },
		                                    /* COLUMN_STATE_SECONDARY */  { "Secondary Interface", "Clock Status" },
		                                    /* COLUMN_PRIORITY */      	  { "Clock", "Role" },
		                                    /* COLUMN_SOURCE */			  { "Slave To External", "Word Clock" }
											};


	static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

} // IDevicesClockingConstants
