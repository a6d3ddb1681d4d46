/*
 * Fixes the column indices of the devices configuration table and a two-part heading for each
 * column, with primary and secondary address and link speed in adjacent pairs. COLUMN_NAMES is
 * derived once from the base rows when the interface is initialised.
 */
package com.quavetor.gui.conmon;

import com.quavetor.gui.util.TableUtils;

//
//	interface IDevicesConfigConstants
//
//	Constants used by GUI Devices Configuration view.
//
public interface IDevicesConfigConstants
{
	static final int		COLUMN_NAME = 0;
	static final int		COLUMN_MODEL = 1;	// ProductType
	static final int		COLUMN_VERSION = 2; // ProductBuild
	static final int		COLUMN_PRIMARY_ADDRESS = 3; 
	static final int		COLUMN_PRIMARY_SPEED = 4;
	static final int		COLUMN_SECONDARY_ADDRESS = 5;
	static final int		COLUMN_SECONDARY_SPEED = 6;
	/**
	 * With indices 0 to 6 this gives 7; a column added after COLUMN_SECONDARY_SPEED must become
	 * the new base here.
	 */
	static final int		COLUMN_COUNT = COLUMN_SECONDARY_SPEED + 1;

	/**
	 * Row order must match the indices above, so row COLUMN_VERSION (2) is the product version
	 * heading.
	 */
	static final String[][] COLUMN_NAMES_BASE = {  
			 								/* COLUMN_NAME */	 		  { "Device", "Name" },
	 										/* COLUMN_MODEL */    		  { "Product", "Type" },
	 										/* COLUMN_VERSION */    	  { "Product", "Version" },
	 										/* COLUMN_PRIMARY_ADDRESS */  { "Primary", "Address" },
	 										/* COLUMN_PRIMARY_SPEED */    { "Primary", "Link Speed" },
	 										/* COLUMN_SECONDARY_ADDRESS */ { "Secondary", "Address" },
	 										/* COLUMN_SECONDARY_SPEED */  { "Secondary", "Link Speed" }
											};

	static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

} // IDevicesConfigConstants
