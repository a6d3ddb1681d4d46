/*
 * Holds a non-negative transport type code, rejecting negative values at construction, and
 * compares instances by that code alone.
 */
package com.quavetor.dante;

public class TransportType implements ITransportTypeConstants {
	private int mTransportType;
	
	public TransportType(int transportType) {
		if (transportType < 0) {
			throw new IllegalArgumentException("Invalid Transport Type (" + transportType + "): Transport Type must be > 0");		
		}

		mTransportType = transportType;
	}

	public TransportType(TransportType transportType) {
		mTransportType = transportType.mTransportType;
	}

	public int getTransportType() {
		return mTransportType;
	}

	public boolean isSame(TransportType transportType) {
		return ((mTransportType == transportType.mTransportType));
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof TransportType))
			return false;
		TransportType f = (TransportType)o;
		return ((mTransportType == f.mTransportType));
	}

	public String toString() {
		// Codes inside TRANSPORT_TYPE_NAMES take their name from that table; larger codes fall
		// back to a text that shows the raw number.
		if (mTransportType >= 0 && mTransportType < TRANSPORT_TYPE_NAMES.length)
			return TRANSPORT_TYPE_NAMES[mTransportType];
		
		return "Unknown Transport Type (" + mTransportType + ")";
	}
}
