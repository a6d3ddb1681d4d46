/*
 * Converts an advertisement into a DefaultRtpFlow by copying its fields, except the PTP clock
 * domain, which the caller supplies as an integer.
 */
package com.quavetor.aes67;

/**
 * Factory class for creating {@link IRtpFlow} objects encoding incoming RTP audio flows.
 */
public class DefaultRtpFlowFactory implements IRtpFlowFactory
{
	@Override
    public IRtpFlow create
    (
    	IRtpFlowAdvertisement advertisement,
    	int ptpV2ClockDomain
    )
    {
    	// The argument order must match the DefaultRtpFlow constructor: the name comes before the
    	// flow identity.
    	return new DefaultRtpFlow
    	(
    		advertisement.getFlowName(),
    		advertisement.getFlowId(),
    		advertisement.getOriginName(),
    		ptpV2ClockDomain,
    		advertisement.getAvailableFormats(),
    		advertisement.getNumSlots(),
    		advertisement.getClockOffset(),
    		advertisement.getDestAddresses(),
    		advertisement.isSourceDante(),
    		advertisement.getMediaTitle()
    	);
    }
}
