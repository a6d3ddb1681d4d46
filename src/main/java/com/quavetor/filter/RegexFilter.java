/*
 * Matches an object only when its whole toString text fits the pattern, so a partial match fails.
 * Null objects never match. The description is the pattern's source text.
 */
package com.quavetor.filter;

import java.util.regex.Pattern;

public class RegexFilter implements IFilter {
	
	private Pattern mPattern;

	public RegexFilter(Pattern pattern) {		
		mPattern = pattern;		
	}
	
	@Override
	public String getName() {
		return "RegexFilter";
	}

	@Override
	public String getDescription() {
		return mPattern.toString();
	}

	@Override
	public boolean matches(Object object) {
		// Bail if null
		if (object == null) {
			// A null object is rejected before toString is called, so it cannot throw here.
			return false;
		}
		
		String str = object.toString();
		
		// Bail if no string
		if (str == null) {
			return false;
		}
		
		// Compare
		return mPattern.matcher(str).matches();		
	}

}
