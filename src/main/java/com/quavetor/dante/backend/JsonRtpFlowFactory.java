/*
 * Creates a JSON-backed RTP flow from an advertisement. A fresh empty JsonObject is wrapped in a
 * JsonRtpFlow, and each setter copies one advertised field, so the JSON fills as the flow is
 * built. The PTP v2 domain comes from the caller's domainNumber rather than from the
 * advertisement.
 */
package com.quavetor.dante.backend;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowAdvertisement;
import com.quavetor.aes67.IRtpFlowFactory;
import com.quavetor.model.json.JsonObject;

/**
 * An IRtpFlowFactory implementation that creates flows backed by an
 * IJsonElement tree.
 * 
 */
public class JsonRtpFlowFactory implements IRtpFlowFactory {

	@Override
	public IRtpFlow create(IRtpFlowAdvertisement advertisement, int domainNumber) {
		JsonRtpFlow flow = new JsonRtpFlow(new JsonObject());		
		flow.setFlowName(advertisement.getFlowName());
		flow.setFlowId(advertisement.getFlowId());
		flow.setOriginUserName(advertisement.getOriginName());
		flow.setPtpV2ClockDomain(domainNumber);
		flow.setFormat(advertisement.getAvailableFormats());
		flow.setNumSlots(advertisement.getNumSlots());
		flow.setClockOffset(advertisement.getClockOffset());
		flow.setDestAddresses(advertisement.getDestAddresses());		
		flow.setSourceIsDante(advertisement.isSourceDante());
		flow.setMediaTitle(advertisement.getMediaTitle());		
		return flow;
	}
}
