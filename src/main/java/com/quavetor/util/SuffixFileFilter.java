package com.quavetor.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class defines a filter which operates on <code>File</code>
 * objects, based on the file suffix. Directories are always accepted;
 * files that don't have the suffix are not accepted. Suffix matches
 * are case-sensitive.
 *
 * @see javax.swing.JFileChooser#setFileFilter
 * @see javax.swing.JFileChooser#addChoosableFileFilter
 */
public class SuffixFileFilter extends FileFilter {

	/**
	 * Files match on the name ending with "." plus the suffix, case-sensitive. For suffix "txt",
	 * "a.txt" matches but "atxt" and "a.TXT" do not.
	 */
	private String mSuffix;
	private String mDotSuffix;
	private String mDescription;

	/**
	 * Creates a file filter with a file type. Only files with the value
	 * of suffix will be accepted, not including the '.'
	 *
	 * @param suffix value to filter on
	 */
	public SuffixFileFilter(String suffix, String description) {
		mSuffix = suffix;
		// The dot is added here, so callers pass the suffix without it.
		mDotSuffix =  "." + mSuffix;
		mDescription = description;
	}

    /**
     * Return true if this file should be shown
     * in the directory pane, false if it
     * shouldn't.
     */
	@Override
	public boolean accept(File f) {
		// Directories always pass, so a file chooser using this filter can still navigate into
		// folders.
		if (f.isDirectory()) {
			return true;
		}

		String name = f.getName();

		return name.endsWith(mDotSuffix);
	}

	/**
	 * Get the description of this filter type.
	 * @see javax.swing.JFileChooser#setFileFilter
	 */
	@Override
	public String getDescription() {
		return mDescription;
	}
}
