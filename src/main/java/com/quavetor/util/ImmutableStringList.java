/*
 * Wraps a private copy of a string array and exposes only its length, indexed reads and a
 * printable form.
 */
package com.quavetor.util;

import java.util.Arrays;

public class ImmutableStringList {

	private final String[] mStrings;
	
	public ImmutableStringList(String[] strings) {
		if (strings != null) {
			mStrings = new String[strings.length];
			System.arraycopy(strings, 0, mStrings, 0, strings.length);
		} else {
			// A null array becomes an empty list.
			mStrings = new String[0];
		}
	}

	public int length() {
		return mStrings.length;
	}

	public String get(int index) {
		return mStrings[index];
	}

	@Override
	public String toString() {
		return Arrays.toString(mStrings);
	}
	
}
