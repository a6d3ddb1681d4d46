package com.quavetor.client;

/**
 * A class implementing this interface can communicate asynchronously
 * with one or more remote peers.
 */
public interface IAsyncComms
{
    /**
     * Returns name of the async client, e.g. "ICMP"
     */
    String getName ();

    /**
     * Adds a listener for state changes.
     */
    void addAsyncCommsListener (IAsyncCommsListener listener);

    /**
     * Removes the listener.
     */
    void removeAsyncCommsListener (IAsyncCommsListener listener);

    /**
     * Returns the maximum number of simultaneous requests.
     */
    int getMaxRequests ();

    /**
     * Sets the maximum number of active requests.
     */
    void setMaxRequests (int maxRequestCount);

    /**
     * Gets the number of active requests.
     */
    int getActiveRequests ();

    /**
     * Returns true when one or more requests are available for use.
     */
    boolean hasAvailableRequests ();

    /**
     * Returns the request at the specified index.
     * This allows active requests to be enumerated.
     */
    IAsyncRequest requestAtIndex (int index);
}
