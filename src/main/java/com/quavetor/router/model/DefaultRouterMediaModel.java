/*
 * A concrete media model that adds no behaviour to AbstractRouterMediaModel and only forwards its
 * two constructors to it.
 */
package com.quavetor.router.model;

public class DefaultRouterMediaModel
        extends AbstractRouterMediaModel
        implements IRouterMediaModel
{
    public DefaultRouterMediaModel(int mediaType)
    {
        super(mediaType);

    }

    public DefaultRouterMediaModel(AbstractRouterMediaModel value)
    {
        super(value);
    }
}
