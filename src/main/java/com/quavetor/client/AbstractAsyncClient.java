package com.quavetor.client;

import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

import java.util.ArrayList;

/**
 * Base class for asynchronous client. Provides common functionality and infrastructure for subclasses.
 */
public abstract class AbstractAsyncClient extends AbstractAsyncComms implements IAsyncClient {

    /** list of listeners. */
    private ArrayList mListeners;

    /** The connection state. */
    private int       mConnectionState;

    /**
     * Instantiates a new abstract async client.
     * 
     * @param name
     *            the name
     * @param initialMaxRequests
     *            the initial max requests
     * @param dispatcher
     *            the dispatcher
     * @param handler
     *            the throwable handler
     */
    public AbstractAsyncClient (String name,
                                int initialMaxRequests,
                                IEventDispatcher dispatcher,
                                AbstractSchedulable.IThrowableHandler handler) {
        super(name, initialMaxRequests, dispatcher, handler);

        // State 0 is the state setMaxRequests accepts, so the pool can be resized right after
        // construction.
        mConnectionState = CONNECTION_STATE_DISCONNECTED;
        mListeners = new ArrayList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.AbstractAsyncComms#setMaxRequests(int)
     */
    @Override
    public void setMaxRequests (int max) {
        // state 0 means disconnected
        if (mConnectionState != CONNECTION_STATE_DISCONNECTED) {
            // The request pool may only be resized while disconnected.
            throw new IllegalStateException("Not disconnected");
        }

        super.setMaxRequests(max);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncClient#getConnectionState()
     */
    public int getConnectionState () {
        return mConnectionState;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncClient#addAsyncClientListener(com.quavetor.client.IAsyncClientListener)
     */
    public void addAsyncClientListener (IAsyncClientListener listener) {
        mListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncClient#removeAsyncClientListener(com.quavetor.client.IAsyncClientListener)
     */
    public void removeAsyncClientListener (IAsyncClientListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets the connection state.
     * 
     * @param state
     *            the new connection state
     */
    protected void setConnectionState (int state) {
        // Setting the current state again does nothing: no listener is called and no request is
        // cancelled.
        if (mConnectionState == state) {
            return;
        }

        // The field is updated before listeners run, so getConnectionState inside a callback
        // returns the new state.
        mConnectionState = state;

        for (int i = 0; i < mListeners.size(); ++i) {
            IAsyncClientListener listener = (IAsyncClientListener) mListeners.get(i);
            listener.connectionStateChanged(this);
        }

        // Entering state 0 cancels every active request, after listeners have already been told of
        // the change.
        if (mConnectionState == CONNECTION_STATE_DISCONNECTED) {
            cancelAllRequests();
        }
    }
}
