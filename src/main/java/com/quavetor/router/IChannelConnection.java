/*
 * Pairs a receive channel with its subscription target and takes its device name, id and media
 * type from that receive channel, so comparators see it as that channel.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.util.IObservable;

/**
 * An IChannelConnection represents an Rx channel together with its subscription target.
 */
public interface IChannelConnection extends IObservable, IDeviceMediaId {
	IRxChannel getRxChannel();
	
	ISubscribable getSubscriptionTarget();

	@Override
	default String getDeviceName() {
		return getRxChannel().getDeviceName();
	}
	
	@Override
	default int getId() {
		return getRxChannel().getId();
	}
	
	@Override
	default int getMediaType() {
		return getRxChannel().getMediaType();
	}
}
