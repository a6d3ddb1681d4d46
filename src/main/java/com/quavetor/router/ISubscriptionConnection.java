/*
 * Describes an observable subscription that links a receive channel to its channel connection,
 * flow connection, subscription target, and receive and transmit flows, with identity taken from
 * the channel.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;

/**
 * Represents channel/media connection to a device
 */
public interface ISubscriptionConnection extends IObservable, IDeviceMediaId {
	
	IRxChannel getRxChannel();
	
	IChannelConnection getChannelConnection();
	
	IFlowConnection getFlowConnection();
	
	ISubscribable getSubscriptionTarget();
	IRxFlow getRxFlow();
	ITxFlow getTxFlow();

	// Delegates to the receive channel model
	@Override
	default String getDeviceName() {
		return getRxChannel().getDeviceName();
	}
	@Override
	default int getId() {
		// The id is the receive channel's id, not the id of either flow.
		return getRxChannel().getId();
	}
	@Override
	default int getMediaType() {
		return getRxChannel().getMediaType();
	}
}
