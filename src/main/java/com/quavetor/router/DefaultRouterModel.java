/*
 * A concrete router model that adds nothing to AbstractRouterModel.
 */
package com.quavetor.router;

import com.quavetor.dante.IDevice;

public class DefaultRouterModel extends AbstractRouterModel
{
	public DefaultRouterModel(IDevice device)
	{
		super(device);
	}
}
