package com.quavetor.router.model;

import com.quavetor.dante.IDevice;

/**
 * The default implementation of a router model
 */
public class DefaultRouterModel extends AbstractRouterModel
{
    /**
     * create the default router model
     * 
     * @param device
     *            the device
     */
    public DefaultRouterModel(IDevice device)
    {
        // All behaviour comes from AbstractRouterModel.
        super(device);
    }
    
    /**
     * Copy constructor
     * @param rhs the other model
     */
    public DefaultRouterModel(DefaultRouterModel rhs)
    {
        // Copy depth is decided by the AbstractRouterModel copy constructor.
        super(rhs);
    }
}
