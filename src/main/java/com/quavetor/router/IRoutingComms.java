package com.quavetor.router;

import com.quavetor.client.IAsyncComms;
import com.quavetor.dante.DanteDomainUuid;

/**
 * Routing communications provider, pertaining to a single Dante transport.
 * <p>
 * <em>Takes advantage of broadcasting to implicitly target devices belonging to
 * the given transport.</em>
 */
public interface IRoutingComms extends IAsyncComms {

	/**
	 * Gets factory for routing communications.
	 * 
	 * @return factory for routing communications, or {@code null} if shutdown
	 */
	IRoutingFactory getRoutingFactory();

	/**
	 * Gets transport Domain UUID.
	 * 
	 * @return Domain UUID, or {@code null} (non-Dante transport)
	 */
	DanteDomainUuid getDomainUuid();

	/**
	 * Sets transport Domain UUID.
	 * 
	 * @param domainUuid
	 *            Domain UUID, or {@code null} (non-Dante transport)
	 */
	void setDomainUuid(DanteDomainUuid domainUuid);
}
