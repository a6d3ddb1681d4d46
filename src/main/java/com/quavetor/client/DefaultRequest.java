package com.quavetor.client;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Default implementation of IAsyncRequest. Subclasses can track additional request specific information by adding an
 * object to the request as a resource and retrieving it when the request is completed.
 */
public class DefaultRequest implements IAsyncRequest {

    /** id. */
    private long                     mId;

    /** description. */
    private String                   mDescription;

    /** active flag. */
    private boolean                  mActive;

    /** list of resources. */
    private ArrayList<Object>            mResources = new ArrayList();

    /** list of listeners. */
    protected LinkedList<IAsyncRequestListener> mListenerList = new LinkedList<IAsyncRequestListener>();

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#getId()
     */
    public long getId () {
        return mId;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescription () {
        return mDescription;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#setId(long, java.lang.String)
     */
    public void setId (long id, String description) {
        // Id 0 is reserved for inactive requests, because markActive(false) resets the id to 0.
        assert id != 0;
        mId = id;
        mDescription = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#isActive()
     */
    public boolean isActive () {
        return mActive;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#addListener(com.quavetor.client.IAsyncRequestListener)
     */
    public void addListener (IAsyncRequestListener listener) {
        mListenerList.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#removeListener(com.quavetor.client.IAsyncRequestListener)
     */
    public void removeListener (IAsyncRequestListener listener) {
        mListenerList.remove(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#cancel()
     */
    public void cancel () {
        // Listeners fire before deactivation, so in their callbacks the id, description and
        // resources are still set.
        fireCancelled();
        markActive(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString () {
        // Without a description this falls back to Object.toString.
        if (mDescription != null) {
            return mDescription;
        }
        return super.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncRequest#addResource(java.lang.Object)
     */
    public void addResource (Object res) {
        mResources.add(res);
    }

    protected void markActive (boolean active) {

        // Deactivation resets id, description, resources and listeners, so the next allocation of
        // this slot starts empty.
        if (!active) {
            // Clear resources. mark as inactive. Don't actually destroy the request.
            // A request structure can be reused for different purposes.
            mActive = false;
            mId = 0;
            mDescription = null;
            mResources.clear();
            mListenerList.clear();
        }
        else {
            // Activating changes only the flag. Id, description and listeners are set afterwards
            // by the allocator and caller.
            mActive = true;
        }
    }
    
    /**
     * Fire completed.
     * 
     * @param status
     *            the result
     */
    protected void fireCompleted (int status) {
        IAsyncRequestListener listeners[] =
                mListenerList.toArray(new IAsyncRequestListener[mListenerList.size()]);

        // The list is cleared before any callback runs, so each listener is told once. A listener
        // added during a callback is not called for this event.
        mListenerList.clear();

        // notify listeners in reverse order
        for (int i = listeners.length - 1; i >= 0; --i) {
            IAsyncRequestListener listener = listeners[i];
            listener.requestCompleted(this, status);
        }
    }

    protected void fireCancelled () {
        IAsyncRequestListener listeners[] =
                mListenerList.toArray(new IAsyncRequestListener[mListenerList.size()]);

        mListenerList.clear();

        // notify listeners in reverse order
        for (int i = listeners.length - 1; i >= 0; --i) {
            IAsyncRequestListener listener = listeners[i];
            listener.requestCancelled(this);
        }
    }
}
