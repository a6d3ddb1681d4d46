/*
 * Base router comms that refreshes the router model after each accepted comms state change: state
 * 0 resets it, state 2 reloads addresses, and state 4 reloads capabilities and then the actual
 * name, using three hooks that subclasses supply.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractFeatureComms;
import com.quavetor.dante.IDevice;

public abstract class AbstractRouterComms extends AbstractFeatureComms implements IRouterComms
{
	// Public Interface
	public AbstractRouterComms(IDevice device, IRoutingComms comms)
	{
		super(device, comms, 0);
	}

	// Protected Interface
	protected boolean setCommsState(int commsState)
	{
		// If the inherited setter rejects the state, return false at once, so the model refresh
		// hooks run only on accepted transitions.
		if (!super.setCommsState(commsState))
			return false;
		
		// Refresh the model for the state just entered
		switch (commsState)
		{
		case 0:
			((IRouterModel) getModel()).reset();
			break;
			
		case 2:
			updateModelAddresses();
			break;
			
		case 4:
			updateModelCapabilities();
			updateModelActualName();
			break;
			
		default:
			break;
		}
		
		return true;
	}
	
	protected abstract void updateModelAddresses();
	protected abstract void updateModelCapabilities();
	protected abstract void updateModelActualName();
}
