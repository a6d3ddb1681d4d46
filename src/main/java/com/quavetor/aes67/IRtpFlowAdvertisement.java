/*
 * Discovery advertisement for a flow. It carries the PTP v2 domain as a string, which
 * DiscoveredRtpFlows parses into an int before the factory builds an IRtpFlow.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IAvailableFormats;

public interface IRtpFlowAdvertisement extends IAdvertisement
{
    int 		                    getNumSlots();
    RtpFlowIdentity	                getFlowId();
    String 		                    getFlowName();
    String 		                    getOriginName();
    String 		                    getPtpV2ClockDomainString();
    int                             getClockOffset();
    IAvailableFormats 	            getAvailableFormats();
    IRtpDestinationAddresses	    getDestAddresses();
    
    boolean                         isSourceDante();
    
    String                          getMediaTitle();
}
