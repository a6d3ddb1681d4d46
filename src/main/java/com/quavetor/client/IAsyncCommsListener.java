package com.quavetor.client;

/**
 * Called from the comms' scheduled task, and only while at least one request is free.
 */
public interface IAsyncCommsListener
{
	/**
	 * Invoked when requests become available again.
	 */
	public void asyncRequestsAvailable(IAsyncComms asyncComms);
}
