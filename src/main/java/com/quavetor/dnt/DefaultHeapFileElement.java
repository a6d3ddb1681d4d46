package com.quavetor.dnt;

/**
 * Default implementation of IHeapFileElement.
 *
 */
public class DefaultHeapFileElement implements IHeapFileElement, Comparable {
	/** The name of this heap file element. */
	private String mName;
	
	/** The offset of this heap file element. */
	private int mOffset;
	
	/** The length of this heap file element. */
	private int mLength;
	
	/**
	 * Create a new DefaultHeapFileElement.
	 * 
	 * @param name The name of the element.
	 * @param offset The offset of the element.
	 * @param length The length of the element.
	 */
	public DefaultHeapFileElement(String name, int offset, int length) {
		mName = name;
		mOffset = offset;
		mLength = length;
	}
	
	@Override
	public String getElementName() {
		return mName;
	}
	
	@Override
	public int getElementOffset() {
		return mOffset;
	}
	
	@Override
	public int getElementLength() {
		return mLength;
	}

	@Override
	public String[] getLines(boolean verbose) {
		// The default element prints no lines; subclasses override this to describe their fields.
		return new String[0];
	}

	@Override
	public int compareTo(Object o) {
		// The subtraction orders correctly while offsets are non-negative. Passing an object that
		// is not an IHeapFileElement throws ClassCastException.
		return mOffset - ((IHeapFileElement)o).getElementOffset(); 
	}
}
