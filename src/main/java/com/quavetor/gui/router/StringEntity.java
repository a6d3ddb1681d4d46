/*
 * Wraps a string so that toString returns it unchanged, even null.
 */
package com.quavetor.gui.router;

public class StringEntity {
	
	private final String mValue;

	public StringEntity(String value) {
		mValue = value;
	}
	
	@Override
	public String toString() {
		return mValue;
	}
}
