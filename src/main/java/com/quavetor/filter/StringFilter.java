package com.quavetor.filter;

public class StringFilter implements IFilter {

	private String mString;
	
	private boolean mIgnoreCase;
	
	public StringFilter(String str, boolean ignoreCase) {
		// Bail if null
		if (str == null) {
			throw new IllegalArgumentException();
		}
		
		mIgnoreCase = ignoreCase;
		
		// We switch everything to lowercase here if we're ignoring case
		if (ignoreCase) {
			// Lowercased once here so matches() only lowercases the candidate; getDescription then
			// shows the lowercased text.
			mString = str.toLowerCase();
		} else {
			mString = str;
		}
	}
	
	@Override
	public String getName() {
		return "StringFilter";
	}

	@Override
	public String getDescription() {
		return mString;
	}

	/**
	 * Substring test; an empty filter string matches every non-null object whose toString is
	 * non-null.
	 */
	@Override
	public boolean matches(Object object) {
		// Bail if null
		if (object == null) {
			return false;
		}
		
		String str = object.toString();
		
		// Bail if no string
		if (str == null) {
			return false;
		}

		// Switch everything to lower case before comparing
		if (mIgnoreCase) {
			str = str.toLowerCase();
		}
		
		// Compare
		return str.contains(mString);
	}

}
