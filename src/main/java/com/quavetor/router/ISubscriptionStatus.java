/*
 * A read-only subscription status: a status code, two connection bitmasks, and an
 * active-connection count.
 */
package com.quavetor.router;

public interface ISubscriptionStatus
{
	int getStatus();
	
	byte getAvailableConnections();
	byte getActiveConnections();
	int numActiveConnections();
}
