/*
 * Wraps the shared discoverer base as an AES67 flow discoverer, fixing its name and discover type
 * at construction.
 */
package com.quavetor.dapi;

import com.quavetor.exception.QuavetorException;
import com.quavetor.aes67.IAES67FlowDiscoverer;
import com.quavetor.app.IApplication;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.select.ISelectable;

public class DapiAES67FlowDiscoverer extends AbstractDapiDiscoverer implements IAES67FlowDiscoverer
{

	public DapiAES67FlowDiscoverer(IApplication application) throws QuavetorException
	{
		// The name and the AES67 flow type constant are fixed, so callers supply only the
		// application.
		super("AES67FlowDiscoverer", AbstractDapiDiscoverer.DISCOVER_TYPE_AES67_FLOW, application);
	}

	@Override
	public void reconfirm(IAdvertisement serviceName) 
	{
		// TODO Implement
	}
	
	@Override
	public void reconfirmAES67Flow(int interfaceIndex)
	{
	}

	public void delete()
	{
		try
		{
			// Calls the superclass finalize directly; any Throwable is printed and swallowed, so
			// delete never throws.
			super.finalize();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public boolean validate(ISelectable selectable) {
		// TODO Implement
		return true;
	}

}
