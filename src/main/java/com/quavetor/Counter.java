package com.quavetor;

/**
 * Simple reference counter, starts at 0 by default
 *
 */
public class Counter {
	/**
	 * Package-private, so classes in com.quavetor can change it without these methods.
	 */
	int mValue;

	public Counter() {
		this(0);
	}
	
	public Counter(int value) {
		mValue = value;
	}
	
	
	/**
	 * Increment the value
	 */
	public void inc() {
		mValue++;
	}
	
	/**
	 * Decrement the value, can go negative
	 */
	public void dec() {
		mValue--;
	}

	/**
	 * Sets any value, including a negative one.
	 */
	public void reset(int value) {
		mValue = value;
	
	}
	
	public int getValue() {
		return mValue;
	}
}
