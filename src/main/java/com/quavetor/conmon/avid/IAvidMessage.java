/*
 * Common read accessors each message exposes: version, type code, congestion delay.
 */
package com.quavetor.conmon.avid;

public interface IAvidMessage
{
	public int getVersion();
	public int getType();
	public long getCongestionDelayUS();
}
