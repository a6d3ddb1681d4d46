/*
 * Callbacks for lock attempts that match results by attempt id.
 */
package com.quavetor.dante;

import com.quavetor.net.IpAddress;

public interface IMillauLockMessageListener {
	public void messageReceived(IpAddress ipAddr, int attemptId, int error);
	public void onError(int attemptId, String error);
}
