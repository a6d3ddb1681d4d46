/*
 * Builds an IRtpFlow from an advertisement and its already parsed PTP domain.
 */
package com.quavetor.aes67;

public interface IRtpFlowFactory 
{
	IRtpFlow create(IRtpFlowAdvertisement advertisement, int ptp2Domain);
}
