package com.quavetor.client;

import com.quavetor.exception.NoBuffersException;
import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

import java.util.ArrayList;

/**
 * Base class for asynchronous communications interface. Abstracts the request tracking and listener
 * management functionality.
 */
public abstract class AbstractAsyncComms extends AbstractSchedulable implements IAsyncComms {

    /** name of instance. */
    private String                 mName;

    /** list of IAsyncCommsListeners. */
    private ArrayList<IAsyncCommsListener> mListeners;
    
    /** requests processed by interface. */
    protected DefaultRequest[]     mRequests;

    /** counter for active requests. */
    private int                    mActiveRequests;

    /**
     * Instantiates a new abstract async comms.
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
    public AbstractAsyncComms (String name,
                               int initialMaxRequests,
                               IEventDispatcher dispatcher,
                               AbstractSchedulable.IThrowableHandler handler) {
        super(dispatcher, handler);

        mName = name;
        mListeners = new ArrayList();

        // A negative size becomes an empty pool rather than an exception.
        if (initialMaxRequests < 0) {
            initialMaxRequests = 0;
        }

        // createRequest runs here, before any subclass constructor body. Overrides must not depend
        // on subclass fields.
        setMaxRequestsHelper(initialMaxRequests);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#getName()
     */
    public String getName () {
        return mName;
    }

    /**
     * Fire requests available.
     */
    protected void fireRequestsAvailable () {

        // The loop stops as soon as no request is free, so listeners earlier in the list get first
        // use of freed slots.
        for (int i = 0; mActiveRequests < mRequests.length && i < mListeners.size(); ++i) {

            IAsyncCommsListener l = mListeners.get(i);

            l.asyncRequestsAvailable(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#getMaxRequests()
     */
    public int getMaxRequests () {
        return mRequests.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#setMaxRequests(int)
     */
    public void setMaxRequests (int max) {
        setMaxRequestsHelper(max);
    }

    /**
     * Sets the max requests.
     * 
     * @param max
     *            the new max
     */
    private void setMaxRequestsHelper (int max) {
        // Replacing the array while a request is in use would lose the slot that its listener is
        // about to free.
        if (mActiveRequests > 0) {
            throw new IllegalStateException();
        }

        if (max < 0)
            max = 0;

        // we can just return if we are already at this size
        if (mRequests != null && max == mRequests.length) {
            return;
        }

        // A size of 0 makes hasAvailableRequests false and allocateRequest always throw.
        mRequests = new DefaultRequest[max];

        for (int i = 0; i < mRequests.length; ++i) {
            mRequests[i] = createRequest();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#getActiveRequests()
     */
    public int getActiveRequests () {
        return mActiveRequests;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#requestAtIndex(int)
     */
    public IAsyncRequest requestAtIndex (int i) {
        return mRequests[i];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#addAsyncCommsListener(com.quavetor.client.IAsyncCommsListener)
     */
    public void addAsyncCommsListener (IAsyncCommsListener listener) {
        mListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#removeAsyncCommsListener(com.quavetor.client.IAsyncCommsListener)
     */
    public void removeAsyncCommsListener (IAsyncCommsListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Create an async request.
     * 
     * @return the default request
     */
    protected DefaultRequest createRequest () {
        return new DefaultRequest();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.client.IAsyncComms#hasAvailableRequests()
     */
    public boolean hasAvailableRequests () {
        return mActiveRequests < mRequests.length;
    }

    /**
     * Allocate request.
     * 
     * @return the i async request
     */
    protected IAsyncRequest allocateRequest () throws NoBuffersException {
        // we should only be alloc'ing one if we have one to spare
        if (mActiveRequests == mRequests.length) {
            throw new NoBuffersException("No more requests");
        }

        // The first inactive slot is reused. Request objects live as long as the pool and are only
        // reset between uses.
        for (int i = 0; i < mRequests.length; ++i) {
            if (!mRequests[i].isActive()) {
                mRequests[i].markActive(true);
                // The count is lowered only by the listener added below. Every allocated request
                // must end in completion or cancellation, or its slot stays taken.
                ++mActiveRequests;

                // add a listener that will keep track of available requests on completion/cancellation
                mRequests[i].addListener(new IAsyncRequestListener () {
                    public void requestCompleted (IAsyncRequest request, int status) {
                        DefaultRequest r = (DefaultRequest) request;
                        r.markActive(false);
                        --mActiveRequests;
                        assert mActiveRequests >= 0 : "active requests counter mismatch on complete";
                        // The free slot is announced later through doTask, not from inside the
                        // request's own callback.
                        scheduleRequestsAvailable();
                    }

                    public void requestCancelled (IAsyncRequest request) {
                        DefaultRequest r = (DefaultRequest) request;
                        r.markActive(false);
                        --mActiveRequests;
                        assert mActiveRequests >= 0 : "active requests counter mismatch on complete";
                        scheduleRequestsAvailable();
                    }
                });

                return mRequests[i];
            }
        }
        // This point is reached only if the counter says a slot is free but every slot is active.
        // Callers then get null.
        assert false : "active requests counter mismatch on allocate";

        return null;
    }

    /**
     * Complete request.
     * 
     * @param req
     *            the req
     * @param status
     *            the result
     */
    protected void completeRequest (IAsyncRequest req, int status) {
        DefaultRequest request = (DefaultRequest) req;
        assert request != null : "Error: null request";

        assert request.isActive() : "Error: cannot complete an inactive request";

        // With assertions disabled, completing an inactive request does nothing.
        if (request.isActive()) {
            request.fireCompleted(status);
        }
    }

    /**
     * Cancel all requests.
     */
    protected void cancelAllRequests () {
        for (int i = 0; i < mRequests.length; ++i) {
            DefaultRequest r = mRequests[i];

            if (r.isActive()) {
                // Cancelling runs the pool listener, which lowers mActiveRequests and schedules an
                // availability notice.
                r.cancel();
            }
        }
    }

    /**
     * Find the request with the given id.
     * 
     * @param id
     *            the id
     * @return the i async request, or null if none matches
     */
    protected IAsyncRequest requestWithId (long id) {
        for (int i = 0; i < mRequests.length; ++i) {
            DefaultRequest request = mRequests[i];

            // Inactive requests carry id 0, so callers look up by the nonzero id given to setId.
            if (request.getId() == id) {
                assert request.isActive() : "Weird... found request for id but it is inactive";
                return request;
            }
        }

        return null;
    }

    /**
     * Schedule requests available.
     */
    private void scheduleRequestsAvailable () {
        // The notice is deferred to doTask by the scheduler instead of calling listeners here.
        scheduleForProcessing();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.util.AbstractSchedulable#doTask()
     */
    public void doTask () {
        fireRequestsAvailable();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quavetor.util.AbstractSchedulable#getLogSourceName()
     */
    public String getLogSourceName () {
        return getName();
    }

}
