/*
 * Extends the asynchronous comms base with a routing factory. The name, request count, dispatcher
 * and error handler go to the superclass, while the factory is kept here and returned unchanged by
 * getRoutingFactory.
 */
package com.quavetor.router;

import com.quavetor.client.AbstractAsyncComms;
import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

public abstract class AbstractRoutingComms extends AbstractAsyncComms implements IRoutingComms {
    private IRoutingFactory mFactory;

    public AbstractRoutingComms(String name, int numRequests, IRoutingFactory factory, IEventDispatcher eventDispatcher, AbstractSchedulable.IThrowableHandler errorHandler) {
        super(name, numRequests, eventDispatcher, errorHandler);
        this.mFactory = factory;
    }

    @Override
    public IRoutingFactory getRoutingFactory() {
        return mFactory;
    }
}
