/*
 * Builds and wires feature objects for devices. addFeature creates comms, has the device build its
 * model and stats, then connects the three through the routing or conmon factory. removeFeature
 * detaches them from the device and disposes any that are IDisposable. Feature 0 uses the routing
 * factory and client, feature 1 the conmon ones, and features 2 and 3 get no comms and are never
 * connected.
 */
package com.quavetor.dante;

import java.lang.reflect.Method;

import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonComms;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.conmon.IConmonStats;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.IRoutingComms;
import com.quavetor.router.IRoutingFactory;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.IDisposable;

public abstract class AbstractDeviceFactory implements IDeviceFactory {

	public AbstractDeviceFactory(
			IRoutingFactory routingFactory, 
			IRoutingComms routingClient, 
			
			IConmonFactory conmonFactory, 
			IConmonClient conmonClient) {
	
		mRoutingFactory = routingFactory; 
		mRoutingComms = routingClient; 
		
		mConmonFactory = conmonFactory; 
		mConmonClient = conmonClient; 
	}
	
	public void setAdvertisement(IDevice device, int feature, IDeviceAdvertisement advertisement) {

		// Devices that are not an AbstractDevice are ignored.
		if (device instanceof AbstractDevice)
		{
			AbstractDevice internalDevice = ((AbstractDevice)device);
			internalDevice.setAdvertisement(feature, advertisement);
		}
	}

	public void addFeature(IDevice device, int feature) {
		
		IFeatureComms comms = createComms(device, feature);

		if (device instanceof AbstractDevice)
		{
			AbstractDevice internalDevice = ((AbstractDevice)device);
			internalDevice.addFeature(feature, comms); // creates model & stats
			
			// Model and stats are read back from the device because AbstractDevice.addFeature
			// builds them through createModel and createStats.
			IFeatureModel model = device.getModel(feature);
			IFeatureStats stats = device.getStats(feature);
			
			connect(feature, model, comms, stats);
		}

	}
	
	public void removeFeature(IDevice device, int feature) {

		// Captured before removal, because the device's getters return null once the slot is
		// cleared.
		IFeatureModel model = device.getModel(feature);
		IFeatureComms comms = device.getComms(feature);
		IFeatureStats stats = device.getStats(feature);
		
		if (device instanceof AbstractDevice)
		{
			((AbstractDevice)device).removeFeature(feature);
		}

		if(model instanceof IDisposable) {
			((IDisposable) model).dispose();
		}
		if(comms instanceof IDisposable) {
			((IDisposable) comms).dispose();
		}
		if(stats instanceof IDisposable) {
			((IDisposable) stats).dispose();
		}
	}
	
	protected IFeatureComms createComms(IDevice device, int feature) {

		IFeatureComms comms = null;
		
		// Any feature outside 0 to 3 also leaves comms null.
		switch(feature) {
		
		case 0: // routing
		{
			comms = mRoutingFactory.createRouterComms(device, mRoutingComms);
		}
		break;
		
		case 1: // conmon
		{
			comms = mConmonFactory.createConmonComms(device, mConmonClient);
		}
		break;
		
		case 2:
		case 3:
		{
			// no comms for these features
		}
		break;
		}
		
		return comms;
	}
	
	protected void  connect(int feature, IFeatureModel model,
							IFeatureComms comms, IFeatureStats stats) {
		
		// Null comms, as for features 2 and 3, leave the model unconnected.
		if(model == null || comms == null) {
			return;
		}
		
		switch(feature) {
		
		case 0: // routing
		{
			if(model instanceof IRouterModel) {
				
				// getMethod finds only a public setCommsStats taking exactly these two parameter
				// types. Any lookup or call failure is swallowed, so the factory connection below
				// still runs.
				try {
					// optional hook on the model, invoked if present
					Method m = model.getClass().getMethod("setCommsStats", IFeatureComms.class, IFeatureStats.class);
					m.invoke(model, comms, stats);
				} catch (Exception e) {
					// ignore
				}
			
				// Comms and stats are cast to the router types before the routing factory connects
				// them to the model.
				mRoutingFactory.connectRouterComms((IRouterComms)comms, (IRouterModel)model, (IRouterStats) stats);

			}
		}
		break;
		
		case 1: // conmon
		{
			if(model instanceof IConmonModel) {
				
				try {
					// optional hook on the model, invoked if present
					Method m = model.getClass().getMethod("setCommsStats", IFeatureComms.class, IFeatureStats.class);
					m.invoke(model, comms, stats);
				} catch (Exception e) {
					// ignore
				}

				mConmonFactory.connectConmonComms((IConmonComms)comms, (IConmonModel)model, (IConmonStats) stats);
			}
		}
		break;
		}

	}

	protected IRoutingFactory mRoutingFactory;
	protected IRoutingComms mRoutingComms;
	protected IConmonFactory mConmonFactory;
	protected IConmonClient mConmonClient;
}
