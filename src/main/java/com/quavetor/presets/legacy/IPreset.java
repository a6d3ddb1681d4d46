/*
 * Declares a tree of presets in which each node reports its display name, its parent and its
 * indexed children. It also holds constants for filtering preset files, for applicability labels
 * and for filter modes.
 */
package com.quavetor.presets.legacy;

import com.quavetor.util.SuffixFileFilter;

public interface IPreset {

	String PRESETS_FILE_SUFFIX = "preset";
	String PRESETS_FILE_DESCRIPTION = "Dante preset files (*." + PRESETS_FILE_SUFFIX + ")";
	SuffixFileFilter PRESETS_FILE_FILTER = new SuffixFileFilter(
			PRESETS_FILE_SUFFIX, PRESETS_FILE_DESCRIPTION);
	
	/**
	 * These are the String values that getApplicability is meant to return, so compare them with
	 * equals rather than ==.
	 */
	String APPLICABILTY_PRESENT = "present";
	String APPLICABILTY_FILTERED = "filtered";
	String APPLICABILTY_MISSING = "missing";
	
	int FILTER_BOTH = 0;
	int FILTER_SOURCE_ONLY = 1;
	int FILTER_PRESET_ONLY = 2;

	
	/**
	 * Name displayed in the UI
	 */
	public String getName();
	public IPreset getParent();
	public int getNumChildren();
	public IPreset getChild(int i);
	public int getChildIndex(IPreset preset);
	public String getApplicability();
	public boolean hasMissingChildren();
	public boolean willChangeModel();
}
