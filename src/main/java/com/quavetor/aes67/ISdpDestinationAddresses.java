/*
 * The destination socket addresses of a flow by index, plus full and shortened host-only text
 * forms.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpSocketAddress;

public abstract interface ISdpDestinationAddresses {

	public abstract int getNumAddresses();

	public abstract IpSocketAddress getAddress(int i);

	public abstract String toStringHost();

	public abstract String toStringPartialHost();

}
