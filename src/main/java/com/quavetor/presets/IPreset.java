package com.quavetor.presets;

import com.quavetor.util.SuffixFileFilter;

public interface IPreset {
	/** human readable name to appear in tree */
	public String getName();

	/** parent preset is an aggregation, null if the root */
	public IPreset getParent();

	/** is an aggregation if any children, otherwise it is a leaf */
	public int getNumChildren();

	public IPreset getChild(int index);

	public int getChildIndex(IPreset child);

	public String getApplicability();

	public boolean hasMissingChildren();

	public boolean willChangeModel();

	/**
	 * The constants below are compile-time constants, so they are already set when this filter is
	 * built.
	 */
	public static final SuffixFileFilter PRESETS_FILE_FILTER = new SuffixFileFilter(
			IPreset.PRESETS_FILE_SUFFIX, IPreset.PRESETS_FILE_DESCRIPTION);

	/**
	 * Values returned by getApplicability. Setting "missing" on a preset marks its ancestors as
	 * having missing children.
	 */
	public static String APPLICABILTY_PRESENT = "present";
	public static String APPLICABILTY_FILTERED = "filtered";
	public static String APPLICABILTY_MISSING = "missing";

	public static final int FILTER_BOTH = 0;
	public static final int FILTER_SOURCE_ONLY = 1;
	public static final int FILTER_PRESET_ONLY = 2;

	public static final String PRESETS_FILE_SUFFIX = "preset";
	/**
	 * Reads "Dante preset files (*.preset)".
	 */
	public static final String PRESETS_FILE_DESCRIPTION = "Dante preset files (*."
			+ PRESETS_FILE_SUFFIX + ")";
}
