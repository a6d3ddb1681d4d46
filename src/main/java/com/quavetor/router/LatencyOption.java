package com.quavetor.router;

/**
 * (media-specific) value meant to describe a possible
 * option in specifying a latency.
 */
public class LatencyOption {
	/**
	 * No setters exist, so the values are fixed after construction. The two-argument constructor
	 * leaves the description null, so getDescription() can return null.
	 */
	private long mLatencyUs = 0;
	private int mFpp = 0;
	private String mDescription = null;
	
	/**
	 * Initializes a new latency option with a given latency in microseconds, and fpp
	 * 
	 * @param latencyUs
	 * @param fpp
	 */
	public LatencyOption(long latencyUs, int fpp) {
		this.mLatencyUs = latencyUs;
		this.mFpp = fpp;
	}

	/**
	 * Initializes a new latency option with a given latency in microseconds, fpp target, and description
	 * 
	 * @param latencyUs
	 * @param fpp
	 * @param description
	 */
	public LatencyOption(long latencyUs, int fpp, String description) {
		this(latencyUs, fpp);
		this.mDescription = description;
	}
	
	/**
	 * Gets the target latency, in microseconds
	 * @return latency, in microseconds
	 */
	public long getLatencyUs() { return mLatencyUs; }
	
	/**
	 * Gets the specified frames per packet target.
	 * 
	 * @return frames per packet target
	 */
	public int getFpp() { return mFpp; }
	
	/**
	 * Gets a description, if supported
	 * @return an optional description for the option
	 */
	public String getDescription() { return mDescription; }
}
