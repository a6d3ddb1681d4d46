package com.quavetor.client;

import com.quavetor.exception.QuavetorException;

/**
 * An asynchronous client that supports connect and disconnect operations asynchronously.
 * Provides for calling requests in the context of being connected.
 * The {@link #connect} method acts as a one-time initialization method to perform tasks to prepare
 * for future requests.
 * The {@link #disconnect} method acts as a one-time cleanup method to reverse operations performed by #connect.
 * All requests are implicitly cancelled when the client is disconnected.
 * 
 */
public interface IAsyncClient extends IAsyncComms, IAsyncConstants {
    
    /**
     * Get the connection state of the client. A client must be connected before
     * the requests are available for allocation.
     * 
     * {@link IAsyncConstants#STATE_UNKNOWN}, {@link IAsyncConstants#STATE_CONNECTING}, 
     * {@link IAsyncConstants#STATE_CONNECTED}, {@link IAsyncConstants#STATE_DISCONNECTING}, or 
     * {@link IAsyncConstants#STATE_DISCONNECTED} should be returned, depending on the current
     * connection state.
     *
     * @return the state of the client's connection
     */
    public int getConnectionState ();
    
    /**
     * Add a client listener to be called when connection state changes.
     * 
     * @param listener
     *            the listener
     */
    public void addAsyncClientListener (IAsyncClientListener listener);

    /**
     * Remove a client listener from further notification. Has no effect if the listener is not registered.
     * 
     * @param listener
     *            the listener
     */
    public void removeAsyncClientListener (IAsyncClientListener listener);

    /**
     * Asynchronously connect to the entity represented by this client.
     * This will be called before any requests are allocated.
     * 
     * @return the request corresponding with this connect operation.
     * @throws QuavetorException
     *             if the client cannot connect at this time.
     */
    public IAsyncRequest connect () throws QuavetorException;

    /**
     * Asynchronously disconnect from the entity represented by this client.
     * This will be called after all requests are deallocated.
     * 
     * @return the request corresponding with this disconnect operation.
     * 
     * @throws QuavetorException
     *             if the client cannot disconnect at this time.
     */
    public IAsyncRequest disconnect () throws QuavetorException;
    
}
