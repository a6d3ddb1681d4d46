/*
 * Writable IRtpFlows that can clear, add and remove flows.
 */
package com.quavetor.aes67;

public interface IMutableRtpFlows extends IRtpFlows 
{
	void clear();
	void addRtpFlow(	  IRtpFlow flow);
	void removeRtpFlow(   IRtpFlow flow);
}
