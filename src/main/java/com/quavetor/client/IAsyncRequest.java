package com.quavetor.client;

/**
 * Base interface for an an asynchronous request. 
 * These interfaces wrap a request that can complete some time later.
 */
public interface IAsyncRequest
{		
    /**
     * Returns the id of this request.
     */
    public long getId();
    
    /**
     * Sets the id and a description of the request for tracking purposes.
     */
    void setId(long id, String description);

    /**
     * Returns true when this request has been allocated and is active.
     */
    boolean isActive();

    /** 
     * Stops the request and fires "cancelled" to any listeners.
     */
    public void cancel();

    /**
     * Adds a listener that will be informed when an async client has completed the request.
     */
    public void addListener(IAsyncRequestListener listener);

    /**
     * Removes the listener that has been informed when an async client has completed the request.
     */
    public void removeListener(IAsyncRequestListener listener);
    
    /**
     * Adds a resource to track on the request.
     */
    public void addResource(Object resource);
}
