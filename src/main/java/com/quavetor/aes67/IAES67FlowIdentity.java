/*
 * A flow key made of source IP address and session id, with a long-valued compareTo.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpAddress;

public interface IAES67FlowIdentity {
	public IpAddress getSrcIpAddress();
	public long getSessionId();
	public long compareTo(Object obj);
	public boolean equals(Object obj);
}
