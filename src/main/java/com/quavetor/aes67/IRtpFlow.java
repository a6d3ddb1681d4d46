/*
 * Discovered flow with its identity, names, PTP v2 clock domain, slot count, clock offset,
 * destination addresses and formats; it is observable and subscribable.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.util.IObservable;

public interface IRtpFlow extends IRtpFlowIdentity, IObservable, ISubscribable 
{
	IRtpFlowIdentity         getFlowId();
	String                   getFlowName();
	String                   getOriginName();
	int			             getPtpV2ClockDomain();
	int                      getNumSlots();
	int                      getClockOffset();
	IRtpDestinationAddresses getDestAddresses();
	IAvailableFormats        getAvailableFormats();

	boolean                  isSourceDante();
	String                   getMediaTitle();
}
