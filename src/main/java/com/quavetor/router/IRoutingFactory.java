package com.quavetor.router;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureFactory;
import com.quavetor.exception.QuavetorException;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.model.IRouterModel;

public interface IRoutingFactory extends IFeatureFactory {
	
	/**
	 * The flag selects blocking communication, and a creation failure surfaces as
	 * QuavetorException.
	 */
	IRoutingComms createRoutingComms(boolean blockingCommunication) throws QuavetorException;
	

	/**
	 * @param device
	 * @param routingComms
	 */
	IRouterComms createRouterComms(IDevice device, IRoutingComms routingComms);

	/**
	 * @param routerComms
	 * @param routerModel
	 * @param stats
	 */
	void connectRouterComms(IRouterComms routerComms,
			IRouterModel routerModel, IRouterStats stats);
	
}
