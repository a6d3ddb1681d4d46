package com.quavetor.controller.logic;

import com.quavetor.QuavetorException;
import com.quavetor.NoBuffersException;
import com.quavetor.app.IApplication;
import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Log;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

public abstract class RequestHandler extends DefaultObservable implements IRequestHandler, IAsyncRequestListener, Log.ISource, ISchedulableTimerHandler
{    
    public static final boolean TRACK_REQUESTS = false;
    public static class Timeouts
    {
        /**
         * Time allowed for the send to complete, then time allowed for the reply after it. A reply
         * time of zero skips the reply wait.
         */
        long mRequestMs;  
        long mReplyMs;
    }

    /** Holds statistics about all RequestHandlers. */
    private static Tracker gTracker = new Tracker();
    public static Tracker getTracker() {return gTracker;}
    
    /** If set, output trace info when the request state changes */
    private boolean mTrace;
    
    // Initialised in constructor
	private Log                     mLog;
    private ISchedulableTimers       mTimers;
	private INotifications          mNotifications;
    
	// Assigned when the request is sent
	private IAsyncRequest           mRequest;
    
    // Initialised in constructor
    private Timeouts[]              mTimeouts;
    /**
     * Also the index into mTimeouts. It reaches mTimeouts.length only when the request gives up
     * after timeouts.
     */
    private int                     mRetryAttempt; // Initial attempt = 0, first retry = 1, etc
	private ISchedulableTimer               mTimer;

    // The current request state
    private int                   mRequestState;
    
    // Details of the last error; zero when there is none
    private int                   mError;
    private QuavetorException     mSendException;
    /**
     * Non-zero only together with error 4.
     */
    private int                   mRequestResult;

    public RequestHandler(IApplication app, int countRequests, long requestTimeoutMs)
    {
        this(app, countRequests, requestTimeoutMs, 0L);
    }

    public RequestHandler(IApplication app, int countRequests, long requestTimeoutMs, long replyTimeoutMs)
    {
		assert(countRequests > 0);
		assert(requestTimeoutMs > 0);
		
		mLog         = app.getDebugLog();
		mTimers       = app.getSchedulableTimers();
		mNotifications = app.getNotifications();

		// countRequests is the total number of attempts, and every attempt uses the same timeouts.
		// For example, 3 gives the initial attempt plus two retries, each allowed requestTimeoutMs.
		mTimeouts = new Timeouts[countRequests];
		for (int n = 0; n < mTimeouts.length; n++)
		{
		    mTimeouts[n] = new Timeouts();
		    mTimeouts[n].mRequestMs = requestTimeoutMs;
		    mTimeouts[n].mReplyMs = replyTimeoutMs;
		}
        
        gTracker.requestCreated(this);
    }
    
    /**
     * Entry n of each array applies to attempt n. For example, requestTimeoutsMs {100, 200}
     * allows 100 ms for the first attempt and 200 ms for the retry.
     */
    public RequestHandler(IApplication app, long[] requestTimeoutsMs, long[] replyTimeoutsMs)
    {
        assert(requestTimeoutsMs != null);
        assert(requestTimeoutsMs.length > 0);
        assert(replyTimeoutsMs == null || replyTimeoutsMs.length == requestTimeoutsMs.length);
        
        mLog          = app.getDebugLog();
        mTimers       = app.getSchedulableTimers();
        mNotifications = app.getNotifications();

        mTimeouts = new Timeouts[requestTimeoutsMs.length];
        for (int n = 0; n < mTimeouts.length; n++)
        {
            mTimeouts[n] = new Timeouts();
            mTimeouts[n].mRequestMs = requestTimeoutsMs[n];
            if (replyTimeoutsMs != null)
                mTimeouts[n].mReplyMs = replyTimeoutsMs[n];
        }
        
        gTracker.requestCreated(this);
    }
    
    /**
     * Removes this handler from the count of whatever state it was in when collected.
     */
    public void finalize()
    {
        gTracker.requestReleased(this);
    }
    
    public void setTrace(boolean newvalue)
    {
        mTrace = newvalue;
    }

	public abstract IAsyncComms getAsyncComms();

	public abstract void      awaitResources(IAsyncComms comms);

    public abstract IAsyncRequest send(int retry) throws QuavetorException;

    /*
     * @return A name for the request, to be used for logging etc. Cannot change
     * over lifetime of object. It should be unique-ish.
     */
    public String getRequestName()
    {    
	    return getRequestTarget() + ".Logic." + getRequestDescription();
    }

	/**
	 * @return A source object. Must not change over lifetime of object.
	 */
    public abstract Object getRequestSource();
    
    /**
	 * A short description of the request that will be suitable for display, e.g. "Get Mixer Gains"
	 */
	public abstract String getRequestDescription();

	/**
	 * A short description of the target of the request, e.g. "device 123" or "Audio Devices". 
	 * Timeout notifications are reported against this target.
	 */
	public abstract String getRequestTarget();
	
	public final int getRequestState()
    {
        return mRequestState;
    }
	
	/**
	 * @return The error field for the last error. Valid only if request is in an error state.
	 */
    public final int getError()
    {
        return mError;
    }
    
    public final QuavetorException getSendException()
	{
	    return mSendException;
	}
	
    /**
     * @return The request result, if the request completed with a failure result.
     *         Otherwise the result is zero
     */
    public final int getRequestResult()
    {
        return mRequestResult;
    }
	
    /**
     * Provides a log message source name.
     * Default is to invoke getRequestName
     */
    public String getLogSourceName()
    {
        return getRequestName();
    }
    
    //================================================================================================
    // HELPER METHODS
    //================================================================================================
    
    private void setRequestState(int newState)
    {
        // The tracker is adjusted only on a real change, so its per-state counts stay balanced.
        if (mRequestState != newState)
        {
            gTracker.requestStateChanged(this, mRequestState, newState);
            mRequestState = newState;
        }
    }

    /**
     * Cancels any outstanding request and timer, and clears the retry count and error details.
     */
    private void resetHelper()
    {
        // Cancel any outstanding request
        if (mRequest != null)
        {
            cancelRequest(mRequest);
            mRequest = null;
        }
        
        // Cancel any timer
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        mError   = REQUEST_ERROR_NONE;
        mRetryAttempt = 0;
        mSendException = null;
        mRequestResult = 0;
    }
    
    /**
     * Resets the request, then moves it to the complete state without notifying observers of that change
     */
    public void completeNoNotify()
    {
        // reset() notifies observers of its move to state 0. Only the final move to complete is
        // silent. The result is state 6 with error 0 and no attempts used, which satisfies
        // validateState.
        validateState();
        reset();
        
        // Force complete the request regardless of the state
        setRequestState(REQUEST_STATE_COMPLETE);
        
        validateState();
    }


    /**
     * Resets the request which will cancel a pending request and return to the initial state.
     * Notifies observers.
     */
    public void reset()
    {
        validateState();
        resetHelper();
        toRequestState(REQUEST_STATE_NONE, true);
        validateState();
    }
    
    /**
     * Like reset but does not cause a notification (call this if you're notifying as part of the composite sub-request)
     */
    public void resetNoNotify()
    {
        validateState();
        resetHelper();
        setRequestState(REQUEST_STATE_NONE);
        validateState();
    }

    
    /**
     * Tries to send the request. If the comms has requests available the request is sent, 
     * otherwise the request waits for resources to become available. 
     * trySend notifies observers, trySendNoNotify does not.
     */
    public final void trySendNoNotify()
    {
        _trySend(false);
    }
    public final void trySend()
    {
        _trySend(true);
    }
    private final void _trySend(boolean notify)
    {
        mLog.log(Log.NOTICE, this, "trySend() starting");

        // Only a request in the initial state may be sent. Requests in states 2 or 5 go through
        // retrySend.
        if (mRequestState != REQUEST_STATE_NONE)
            throw new IllegalStateException();
		
        validateState();
        
        IAsyncComms comms = getAsyncComms();        
        if (comms.hasAvailableRequests())
            sendHelper(notify);
        else
        {
            toRequestState(REQUEST_STATE_AWAITING_RESOURCES, notify);
            awaitResources(comms);
        }
        
        validateState();        
        mLog.log(Log.NOTICE, this, "trySend() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
    }
    
    /**
     * @see RequestHandler#retrySend()
     */
    public boolean canRetrySend()
    {
        return (mRequestState == REQUEST_STATE_AWAITING_RESOURCES || mRequestState == REQUEST_STATE_INCOMPLETE);
    }
    
    /**
     * Retries a request that is waiting for resources or waiting to retry after a failure.
     */
    public final void retrySend()
    {
        _retrySend(true);
    }
    public final void retrySendNoNotify()
    {
        _retrySend(false);
    }
    private void _retrySend(boolean notify)
    {
        mLog.log(Log.NOTICE, this, "retrySend() starting");

        // Only a request waiting for resources or waiting to retry can be retried
        if (mRequestState != REQUEST_STATE_AWAITING_RESOURCES && mRequestState != REQUEST_STATE_INCOMPLETE)
            throw new IllegalStateException();
	
        validateState();
        // Error details are cleared, but mRetryAttempt is kept, so the next send uses the timeouts
        // of the current attempt. States 2 and 3 require error 0.
        mError    = REQUEST_ERROR_NONE;
        mSendException = null;
        mRequestResult  = 0;
        
        IAsyncComms comms = getAsyncComms();        
        if (comms.hasAvailableRequests())
            sendHelper(notify);
        else
        {
            toRequestState(REQUEST_STATE_AWAITING_RESOURCES, notify);
            awaitResources(comms);
        }

        validateState();
        mLog.log(Log.NOTICE, this, "retrySend() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
    }

    
    // The request was cancelled, so return to the initial state.
    public final void requestCancelled(IAsyncRequest request)
    {
        mLog.log(Log.NOTICE, this, "requestCancelled()");

        // mRequest is cleared before reset, so resetHelper does not cancel a request that is
        // already cancelled.
        mRequest = null;
        reset();
    }
    
    // What triggers the onset of the reply wait happens here.
    // If we're getting a reply, we will create a reply timer.
    public final void requestCompleted(IAsyncRequest request, int result)
	{
        mLog.log(Log.NOTICE, this, "requestCompleted(result=" + result + ")");

        // A completion callback is only expected while the request is outstanding.
        assert(mRequestState == REQUEST_STATE_AWAITING_COMPLETION);
        validateState();

	    // The request is finished with
	    mRequest = null;

	    // The request timer must be cancelled here. Otherwise it could fire after the move to
	    // state 4, and timerFired would take it for a reply timeout.
	    if (mTimer != null)
	    {
	        mTimer.cancel();
	        mTimer = null;
	    }
	    
	    // Result 10 consumes an attempt like a timeout, so repeated results of 10 cannot retry
	    // forever. On the last attempt the error becomes 1 and no result is kept, because
	    // validateState allows mRetryAttempt == mTimeouts.length only for errors 1 and 2.
	    if (result == 10)
	    {
	        // Count it as a retry attempt, to avoid infinite retries.
	        mRetryAttempt++;
            // No timeout notification is posted on this path, unlike requestTimeout and
            // replyTimeout.
            if (mRetryAttempt == mTimeouts.length)
            {
                mError = REQUEST_ERROR_REQUEST_TIMEOUT;
                toRequestState(REQUEST_STATE_COMPLETE, true);
            }
            else
            {
    	        // This does the same as a simple timeout, that is, schedules a retry
                mError = REQUEST_ERROR_REQUEST_RESULT;
                this.mRequestResult = result;
                toRequestState(REQUEST_STATE_INCOMPLETE, true);
            }
	    }
		else if (result != 0)
		{
	        mError = REQUEST_ERROR_REQUEST_RESULT;
            this.mRequestResult = result;
            toRequestState(REQUEST_STATE_COMPLETE, true);
		}
		else if (mTimeouts[mRetryAttempt].mReplyMs > 0)
		{
		    // The reply timer replaces the request timer and uses the timeout of the current
		    // attempt.
		    mTimer = mTimers.createRelativeTimer(this, mTimeouts[mRetryAttempt].mReplyMs, getRequestName() + ".Reply");
		    toRequestState(REQUEST_STATE_AWAITING_FURTHER_REPLY, true);
		}
		else
		{
		    toRequestState(REQUEST_STATE_COMPLETE, true);
		}
		
		validateState();
		mLog.log(Log.NOTICE, this, "requestCompleted() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}

	/**
	 * Does nothing except call cancel() on the request. Subclasses may override this.
	 */
	public void cancelRequest(IAsyncRequest request)
	{
	    request.cancel();
	}

	public final void replyReceived()
	{
        mLog.log(Log.NOTICE, this, "replyReceived() starting");
		validateState();
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		toRequestState(REQUEST_STATE_COMPLETE, true);
        validateState();
        mLog.log(Log.NOTICE, this, "replyReceived() finished");
	}
	
	/**
	 * A timer that fires in any state other than 3 or 4 is ignored.
	 */
	public final void timerFired(ISchedulableTimer timer)
	{
	    // We're either timing the request, or timing the reply (if necessary)
        if (mRequestState == REQUEST_STATE_AWAITING_FURTHER_REPLY)
            replyTimeout();
        else if (mRequestState == REQUEST_STATE_AWAITING_COMPLETION)
            requestTimeout();
	}
	
    private void toRequestState(int newstate, boolean notify)
    {
        if (mRequestState != newstate)
        {
            // The attempt is printed 1-based. For example, "2/3" is the first retry out of three
            // attempts.
            if (mTrace)
                System.err.println(REQUEST_STATE_NAMES[mRequestState] + "->" + REQUEST_STATE_NAMES[newstate] + " " + ((mRetryAttempt + 1) + "/" + mTimeouts.length) + " " + REQUEST_ERROR_NAMES[mError] + " " + getLogSourceName());
            // The state is stored before observers are notified, so they read the new state.
            setRequestState(newstate);
        
            if (notify)
                notifyObservers(null);
        }
    }

    //================================================================================================
    // INTERNAL HELPER METHODS
    //================================================================================================

    /**
     * This is just the helper method that does the actual sending. Send errors, or no request being sent,
     * result in the state changing to complete, otherwise it sets up for a request wait.
     */
    private final void sendHelper(boolean notify)
    {
        mLog.log(Log.NOTICE, this, "sendHelper() starting");
	    
	    // At this point, there must be some resources, and no outstanding request. 
	    assert(EventQueue.isDispatchThread());
	    assert(getAsyncComms().hasAvailableRequests());
	    assert(mRequest == null);
	    
        try
        {
            // State 1 is set before send() runs, so the tracker and observers see the request as
            // sending during the subclass call. A null return means nothing was sent, and the
            // request completes with no error.
            toRequestState(REQUEST_STATE_SENDING, notify);
            mRequest = send(mRetryAttempt);
            if (mRequest == null)
                toRequestState(REQUEST_STATE_COMPLETE, notify);
            else
            {
                assert(mRequest.getId() != 0);
                
                mRequest.addListener(this);
                mTimer = mTimers.createRelativeTimer(this, mTimeouts[mRetryAttempt].mRequestMs, getRequestName() + ".Request");
                toRequestState(REQUEST_STATE_AWAITING_COMPLETION, notify);  
            }
            
            mLog.log(Log.NOTICE, this, "sendHelper() finished: state=" + REQUEST_STATE_NAMES[mRequestState]);
        }
        catch (NoBuffersException e)
        {
            mLog.logThrowable(Log.ALERT, this, "sendHelper() failed: ", e);
            assert(!getAsyncComms().hasAvailableRequests());
            // Send failures complete at once with error 3 and keep the exception. The retry count
            // is not advanced, so no retry is scheduled.
            mError    = REQUEST_ERROR_SEND_EXCEPTION;
            mSendException = e;
            toRequestState(REQUEST_STATE_COMPLETE, notify);
        }
        catch (QuavetorException e)
        {
            mLog.logThrowable(Log.ALERT, this, "sendHelper() failed: ", e);
            mError    = REQUEST_ERROR_SEND_EXCEPTION;
            mSendException = e;
            toRequestState(REQUEST_STATE_COMPLETE, notify);
        }
    }

    private void requestTimeout()
    {
        mLog.log(Log.NOTICE, this, "requestTimeout() starting");

        validateState();
        
        // mRequest is still set in state 3, so it is cancelled here. Cancelling also clears it
        // before the state moves to 5 or 6, which both require no request.
        mTimer = null;  // No need to cancel it, we're just handling the notification.

        // Cancel the outstanding request
        cancelRequest(mRequest);
        mRequest = null;
        
        // Set the timeout error
        mError = REQUEST_ERROR_REQUEST_TIMEOUT;
        
        // Check for additional retry attempts
        mRetryAttempt++;
        // With three attempts configured, the third timeout makes mRetryAttempt 3, which equals
        // the length, so the request gives up. Earlier timeouts leave error 1 set in state 5 until
        // retrySend clears it.
        if (mRetryAttempt == mTimeouts.length)
        {
            final String description = "Timed out " + mRetryAttempt + " times sending message '" 
                + getRequestDescription() + "' to " + getRequestTarget() + ", giving up.";
            mNotifications.addNotification(getRequestSource(), 4,
                5, (bundle, n) -> { n.setDescription(new String[] { description }); n.setShortDescription("Request Timeout Error"); },
                getRequestTarget());
            
            toRequestState(REQUEST_STATE_COMPLETE, true);
        }
        else
            toRequestState(REQUEST_STATE_INCOMPLETE, true);
        
        validateState();        
        mLog.log(Log.NOTICE, this, "requestTimeout() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
    }
    
    private void replyTimeout()
    {
        mLog.log(Log.NOTICE, this, "replyTimeout() starting");

        validateState();
        
        // In state 4 there is no outstanding request, so only the timer reference is dropped.
        mTimer = null;  // No need to cancel it, we're just handling the notification.
        mError = REQUEST_ERROR_REPLY_TIMEOUT;
        
        // Check for additional retry attempts
        mRetryAttempt++;
        if (mRetryAttempt == mTimeouts.length)
        {
            final String description = "Timed out " + mRetryAttempt + " times awaiting a reply to message '" 
                + getRequestDescription() + "' from " + getRequestTarget() + ", giving up.";
            mNotifications.addNotification(getRequestSource(), 4,
                5, (bundle, n) -> { n.setDescription(new String[] { description }); n.setShortDescription("Response Timeout Error"); },
                getRequestTarget());
                
            toRequestState(REQUEST_STATE_COMPLETE, true);
        }
        else
            toRequestState(REQUEST_STATE_INCOMPLETE, true);
        
        validateState();        
        mLog.log(Log.NOTICE, this, "replyTimeout() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
    }

    //================================================================================================
    // DEBUGGING
    //================================================================================================

    /**
     * Returns a concise description of the request and its state.
     */
    public String describe()
    {
        return getRequestName() + ": state=" + REQUEST_STATE_NAMES[mRequestState] + " error=" + REQUEST_ERROR_NAMES[mError] + " retries=" + mRetryAttempt + "/" + mTimeouts.length;
    }
    
    /**
     * Suitable for debugging UI
     */
    public String toString()
    {
        return describe();
    }

    /**
     * Asserts that the fields are consistent with the current request state
     */
    public void validateState()
    {
        switch (mRequestState)
        {
        // These checks run only when assertions are enabled. They document the fields each state
        // allows.
        case REQUEST_STATE_NONE:  assert(mRequest == null && mTimer == null && mError == REQUEST_ERROR_NONE && mRetryAttempt == 0 && mSendException == null && mRequestResult == 0); break;
        case REQUEST_STATE_AWAITING_RESOURCES:  assert(mRequest == null && mTimer == null && mError == REQUEST_ERROR_NONE && mRetryAttempt < mTimeouts.length && mSendException == null && mRequestResult == 0); break;
        case REQUEST_STATE_AWAITING_COMPLETION:  assert(mError == REQUEST_ERROR_NONE && mRetryAttempt < mTimeouts.length && mSendException == null && mRequestResult == 0); break;
        case REQUEST_STATE_AWAITING_FURTHER_REPLY:  assert(mRequest == null && mTimer != null && mError == REQUEST_ERROR_NONE && mRetryAttempt < mTimeouts.length && mSendException == null && mRequestResult == 0); break;
        case REQUEST_STATE_INCOMPLETE:  assert(mRequest == null && mTimer == null && mRetryAttempt < mTimeouts.length);
                 switch (mError)
                 {
                 case REQUEST_ERROR_NONE:   assert(false); break;
                 case REQUEST_ERROR_REQUEST_TIMEOUT:
                 case REQUEST_ERROR_REPLY_TIMEOUT:   assert(mSendException == null && mRequestResult == 0); break;
                 case REQUEST_ERROR_SEND_EXCEPTION:   assert(mSendException != null && mRequestResult == 0); break;
                 case REQUEST_ERROR_REQUEST_RESULT:   assert(mSendException == null && mRequestResult != 0); break;
                 }
                 break;
        case REQUEST_STATE_COMPLETE:  assert(mRequest == null && mTimer == null);
                 switch (mError)
                 {
                 case REQUEST_ERROR_NONE:   assert(mRetryAttempt < mTimeouts.length && mSendException == null && mRequestResult == 0); break;
                 case REQUEST_ERROR_REQUEST_TIMEOUT:
                 case REQUEST_ERROR_REPLY_TIMEOUT:   assert(mRetryAttempt == mTimeouts.length && mSendException == null && mRequestResult == 0); break;
                 case REQUEST_ERROR_SEND_EXCEPTION:   assert(mRetryAttempt < mTimeouts.length && mSendException != null && mRequestResult == 0); break;
                 case REQUEST_ERROR_REQUEST_RESULT:   assert(mRetryAttempt < mTimeouts.length && mSendException == null && mRequestResult != 0); break;
                 }
                 break;
        }
    }


    /** Records statistics about all RequestHandler objects. */
    public static class Tracker extends DefaultObservable implements Runnable
    {
        /**
         * Indexed by request state, 0 to 6. The caller receives the live array.
         */
        protected int[] mStateCounts = new int[NUM_REQUEST_STATES];

        public int[] getStateCounts()
        {
            return mStateCounts;
        }
        
        public void requestCreated(RequestHandler handler)
        {
            // A new handler is counted in state 0.
            synchronized (mStateCounts)
            {
                mStateCounts[handler.mRequestState]++;
            }
            notifyObservers(null);
        }

        public void requestStateChanged(RequestHandler handler, int oldState, int newState)
        {
            synchronized (mStateCounts)
            {
                assert(mStateCounts[oldState] > 0);
                mStateCounts[oldState]--;
                mStateCounts[newState]++;
            }
            notifyObservers(null);
        }

        /**
         * Called from finalize, which may run off the event dispatch thread. The count is changed
         * on the calling thread, but the observer notification is posted to the dispatch thread
         * through run().
         */
        public void requestReleased(RequestHandler handler)
        {
            synchronized (mStateCounts)
            {
                mStateCounts[handler.mRequestState]--;
            }
            if (EventQueue.isDispatchThread())
                notifyObservers(null);
            else
                SwingUtilities.invokeLater(this);
        }
        
        public void run()
        {
            notifyObservers(null);
        }
    }
}
