/*
 * Describes an observable receive connection that ties a receive channel to its subscription
 * target and an integer summary.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.util.IObservable;

public interface IRxConnection extends IObservable, IDeviceMediaId {
	
	//
	// Metadata
	//
	IRxChannel getRxChannel();
	
	ISubscribable getSubscriptionTarget();
	
	Integer getSummary();
	

	// Delegates to the receive channel model
	@Override
	default String getDeviceName() {
		// Each default calls getRxChannel(), so a null channel throws NullPointerException.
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
