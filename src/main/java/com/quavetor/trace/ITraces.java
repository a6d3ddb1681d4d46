/*
 * Declares a named, observable set of traces of long values. The set is read through its limits, a
 * per-index trace lookup and a length, and its maximum length can be changed; the three string
 * constants name kinds of update.
 */
package com.quavetor.trace;

import com.quavetor.util.IObservable;

public interface ITraces extends IObservable {

	public static final String UPDATE_LIMITS = "limits";
	public static final String UPDATE_DATA_EXTENDED = "dataExtended";
	public static final String UPDATE_DATA_ROTATED = "dataRotated";

	/**
	 * Limits for the whole set: number of traces, maximum length, and minimum and maximum values.
	 */
	public interface ILimits {
		
		public int numTraces();
		public int maxLength();
		public long minValue();
		public long maxValue();
	}
	
	public interface IUpdate {
		
		public String getType();
	}
	
	public interface ITrace {

		public Object getId();
		
		public long[] getValues();
		
		public long minValue();
		public long currentValue();
		public long maxValue();
	}
	
	public String getName();
	
	public ILimits getLimits();
	
	public ITrace traceAtIndex(int index);
	
	public int getLength();
	
	public void setMaxLength(int maxLength);
}
