/*
 * Holds a flow's destination addresses in an array together with a separate count that decides how
 * many the text forms show.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpSocketAddress;

public class SdpDestinationAddresses implements ISdpDestinationAddresses {

	private IpSocketAddress[] mAddrs;
	private int mNumAddresses;
	
	/**
	 * The count is stored as given and is not checked against the array length; getNumAddresses
	 * reports it, and the array is kept as passed.
	 */
	public SdpDestinationAddresses(int numAddresses, IpSocketAddress[] addrs) {
		mNumAddresses = numAddresses;
		mAddrs = addrs;
	}
	
	/* (non-Javadoc)
	 * @see com.quavetor.aes67.ISdpDestinationAddresses#getNumAddresses()
	 */
	@Override
	public int getNumAddresses() {
		return mNumAddresses;
	}
	
	/* (non-Javadoc)
	 * @see com.quavetor.aes67.ISdpDestinationAddresses#getAddress(int)
	 */
	@Override
	public IpSocketAddress getAddress(int index) {
		return mAddrs[index];
	}

	/**
	 * Shows at most the first two addresses. For example, a count of 3 gives "a0, a1", and a count
	 * of 1 gives "a0".
	 */
	public String toString() {
		if( mNumAddresses < 2 ) {
			return mAddrs[0].toString();
		}
		else {
			return mAddrs[0].toString() + ", " + mAddrs[1].toString();
		}
	}

	/* (non-Javadoc)
	 * @see com.quavetor.aes67.ISdpDestinationAddresses#toStringHost()
	 */
	@Override
	public String toStringHost() {
		if( mNumAddresses < 2 ) {
			return mAddrs[0].getHost().toString();
		}
		else {
			return mAddrs[0].getHost().toString() + ", " + mAddrs[1].getHost().toString();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quavetor.aes67.ISdpDestinationAddresses#toStringPartialHost()
	 */
	@Override
	public String toStringPartialHost() {
		// Any second and later hosts collapse to "...". For example, a count of 3 gives "host0,
		// ...".
		if( mNumAddresses < 2 ) {
			return mAddrs[0].getHost().toString();
		}
		else {
			return mAddrs[0].getHost().toString() + ", " + "...";
		}
	}
}
