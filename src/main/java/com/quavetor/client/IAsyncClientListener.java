package com.quavetor.client;

/**
 * Called only on a real state change, after the new state is stored.
 */
public interface IAsyncClientListener
{		
	/**
	 * Invoked when the state of the connection changes (one of IAsyncConstants.CONNECTION_STATE_*).
	 */
	public void connectionStateChanged(IAsyncClient multicastClient);
}
