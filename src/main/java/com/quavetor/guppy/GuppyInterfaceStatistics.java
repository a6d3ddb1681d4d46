package com.quavetor.guppy;

/**
 * Encapsulates the interface statistics for a network interface
 * Contained within a GuppyIfstatsMonitoringMessage
 */
public class GuppyInterfaceStatistics {
	/**
	 * All four fields are long because each is read as an unsigned 32-bit value, 0 to 4294967295,
	 * which does not fit in an int.
	 */
	private final long mTxUtilisation;
	private final long mRxUtilisation;
	private final long mTxErrors;
	private final long mRxErrors;
	
	public GuppyInterfaceStatistics(long txUtilisation, long rxUtilisation, long txErrors, long rxErrors) {
		mTxUtilisation = txUtilisation;
		mRxUtilisation = rxUtilisation;
		mTxErrors = txErrors;
		mRxErrors = rxErrors;
	}
	
	/**
	 * The transmit utilisation reported for this interface
	 */
	public long getTxUtilisation() {
		return mTxUtilisation;
	}
	
	/**
	 * The receive utilisation reported for this interface
	 */
	public long getRxUtilisation() {
		return mRxUtilisation;
	}
	
	/**
	 * The transmit error count reported for this interface
	 */
	public long getTxErrors() {
		return mTxErrors;
	}
	
	/**
	 * The receive error count reported for this interface
	 */
	public long getRxErrors() {
		return mRxErrors;
	}
	
	@Override
	public String toString() {
		// Values are printed as tx/rx pairs, for example "utilisation=10/20 errors=0/3".
		return "utilisation=" + mTxUtilisation + "/" + mRxUtilisation + " errors=" + mTxErrors + "/" + mRxErrors;
	}
}
