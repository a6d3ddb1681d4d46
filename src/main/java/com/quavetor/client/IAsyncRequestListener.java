package com.quavetor.client;

/**
 * Each registration gets at most one of these calls, newest registration first.
 */
public interface IAsyncRequestListener
{		
    /**
     * Invoked when the request has completed (with a completion code).
     */
    public void requestCompleted(IAsyncRequest request, int completionCode);

    /**
     * Invoked when the request has been cancelled.
     */
    public void requestCancelled(IAsyncRequest request);
}
