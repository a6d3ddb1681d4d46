/*
 * Discoverer with an added reconfirmRtpFlow operation that takes an advertisement index.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IDiscoverer;

public interface IRtpFlowDiscoverer extends IDiscoverer 
{
	void reconfirmRtpFlow(int index);
}
