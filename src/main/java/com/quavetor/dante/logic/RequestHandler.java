/*
 * Drives one asynchronous request through a state machine of sending, waiting for completion, an
 * optional wait for a further reply, retry and completion, with a separate pair of timeouts for
 * each attempt. Subclasses provide the comms object, the actual send and the naming. Comms
 * callbacks (requestCompleted, requestCancelled) and timer callbacks (timerFired) move the state
 * forward, and every change is pushed to observers and to a shared static Tracker that counts
 * handlers per state. The retry counter indexes the timeout array and carries over between
 * retrySend calls. A request ends once it gets a result, hits an error, or runs out of attempts.
 */
package com.quavetor.dante.logic;

import com.quavetor.app.IApplication;
import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IDisposable;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public abstract class RequestHandler extends DefaultObservable implements IRequestHandler, IAsyncRequestListener, Log.ISource, ISchedulableTimerHandler, IDisposable {
	
	public static final boolean TRACK_REQUESTS = false;
	
	/**
	 * Keeps one count of live handlers per state value, so the counts always add up to the number
	 * of created but not yet disposed handlers. getStateCounts returns the same array that is
	 * changed under this object's lock.
	 */
	public static class Tracker extends DefaultObservable implements Runnable{
		protected int [] mStateCounts = new int [NUM_REQUEST_STATES];
		
		public int [] getStateCounts() {
			return mStateCounts;
		}
		
		public void requestCreated(RequestHandler rh) {
			synchronized (this) {
				++mStateCounts[rh.mRequestState];
			}
			this.notifyObservers(null);
		}
		
		/**
		 * Moves one handler from the old state's count to the new state's count. It runs before
		 * the handler's own field is updated, so the old state must be the value that was counted.
		 */
		public void requestStateChanged(RequestHandler rh, int oldState, int newState) {
			synchronized (this) {
				assert(mStateCounts[oldState] > 0);
				--mStateCounts[oldState];
				++mStateCounts[newState];
			}
			this.notifyObservers(null);
		}
		
		/**
		 * Observers are notified on the Swing event thread: directly if already on it, otherwise
		 * through invokeLater, which calls run().
		 */
		public void requestReleased(RequestHandler rh) {
			synchronized (this) {
				--mStateCounts[rh.mRequestState];
			}
			if (EventQueue.isDispatchThread()) {
				this.notifyObservers(null);
			} else {
				SwingUtilities.invokeLater(this);
			}
		}

		@Override
		public void run() {
			this.notifyObservers(null);
		}
	}
	private static Tracker gTracker = new Tracker();
	
	public static Tracker getTracker() {
		return gTracker;
	}
	
	/**
	 * Timeouts for one attempt. A reply timeout of 0 or less means a successful completion
	 * finishes at once, with no wait for a further reply.
	 */
	public static class Timeouts {
		long mRequestMs;
		long mReplyMs;
	}
	
	private Log mLog;
	private ISchedulableTimers mTimers;
	private INotifications mNotifications;

	private Timeouts[] mTimeouts;
	private int mRetryAttempt;
	private ISchedulableTimer mTimer;
	private int mRequestState;
	private IAsyncRequest mRequest;
	private int mError;
	private Exception mSendException;
	private int mRequestResult;
	private boolean mTrace;
	
	public RequestHandler(IApplication application, int retries, long requestTimeoutMs) {
		this(application, retries, requestTimeoutMs, 0);
	}
	
	/**
	 * retries is the total number of attempts, and each gets the same timeouts. The handler is
	 * counted in the tracker under its initial state field value.
	 */
	public RequestHandler(IApplication application, int retries, long requestTimeoutMs, long replyTimeoutMs) {
		assert(retries > 0);
		assert(requestTimeoutMs > 0);
		mLog = application.getDebugLog();
		mTimers = application.getSchedulableTimers();
		mNotifications = application.getNotifications();
		mTimeouts = new Timeouts[retries];
		for (int i = 0; i < mTimeouts.length; ++i) {
			mTimeouts[i] = new Timeouts();
			mTimeouts[i].mRequestMs = requestTimeoutMs;
			mTimeouts[i].mReplyMs = replyTimeoutMs;
		}
		gTracker.requestCreated(this);
	}
	
	/**
	 * The array length sets the number of attempts. If replyTimeoutsMs is null, every reply
	 * timeout stays 0.
	 */
	public RequestHandler(IApplication application, long [] requestTimeoutsMs, long [] replyTimeoutsMs) {
		assert(requestTimeoutsMs != null);
		assert(requestTimeoutsMs.length > 0);
		assert(replyTimeoutsMs == null || replyTimeoutsMs.length == requestTimeoutsMs.length);
		mLog = application.getDebugLog();
		mTimers = application.getSchedulableTimers();
		mNotifications = application.getNotifications();
		mTimeouts = new Timeouts[requestTimeoutsMs.length];
		for (int i = 0; i < mTimeouts.length; ++i) {
			mTimeouts[i] = new Timeouts();
			mTimeouts[i].mRequestMs = requestTimeoutsMs[i];
			if (replyTimeoutsMs != null) {
				mTimeouts[i].mReplyMs = replyTimeoutsMs[i];
			}
		}
		gTracker.requestCreated(this);
	}
	
	private DefaultDisposable mDisposable = new DefaultDisposable(this);
	
	@Override
	public void dispose() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		gTracker.requestReleased(this);
		mDisposable.dispose();
	}
	
	public void setTrace(boolean trace) {
		mTrace = trace;
	}
	
	public abstract IAsyncComms getAsyncComms();
	
	public abstract void awaitResources(IAsyncComms asyncComms);
	
	/**
	 * Returns null when there is nothing to wait for; sendHelper then goes straight to COMPLETE
	 * with no error.
	 */
	public abstract IAsyncRequest send(int retryAttempt) throws QuavetorException;

	/**
	 * Also used as the log source name and as the prefix of the ".Request" and ".Reply" timer
	 * names.
	 */
	public String getRequestName() {
		return getRequestTarget() + ".Logic." + getRequestDescription();
	}
	
	public abstract Object getRequestSource();
	
	public abstract String getRequestDescription();

	public abstract String getRequestTarget();
	
	@Override
	public final int getRequestState() {
		return mRequestState;
	}
	
	@Override
	public final int getError() {
		return mError;
	}
	
	@Override
	public final Exception getSendException() {
		return mSendException;
	}

	@Override
	public final int getRequestResult() {
		return mRequestResult;
	}
	
	@Override
	public String getLogSourceName() {
		return getRequestName();
	}

	/**
	 * Updates the tracker before the field, so the tracker still receives the old state. No trace
	 * and no observer notification happen here.
	 */
	private void setRequestState(int state) {
		if (this.mRequestState != state) {
			gTracker.requestStateChanged(this, mRequestState, state);
			this.mRequestState = state;
		}
	}

	/**
	 * Clears the request, timer, error, retry counter and result so that the NONE invariants in
	 * validateState hold.
	 */
	private void resetHelper() {
		if (mRequest != null) {		
			cancelRequest();
		}
		if (mTimer != null) {		
			mTimer.cancel();
			mTimer = null;
		}
		mError = REQUEST_ERROR_NONE;
		mRetryAttempt = 0;
		mSendException = null;
		mRequestResult = 0;
	}
	
	/**
	 * reset() notifies observers if it leaves a non-NONE state. Only the final move to COMPLETE is
	 * silent.
	 */
	public void completeNoNotify() {
		validateState();
		reset();
		setRequestState(REQUEST_STATE_COMPLETE);
		validateState();
	}
	
	@Override
	public void reset() {
		validateState();
		resetHelper();
		toRequestState(REQUEST_STATE_NONE, true);
		validateState();
	}
	
	public void resetNoNotify() {
		validateState();
		resetHelper();
		setRequestState(REQUEST_STATE_NONE);
		validateState();
	}
	
	public final void trySendNoNotify() {
		_trySend(false);
	}
	
	public final void trySend() {
		_trySend(true);
	}
	
	/**
	 * Only allowed from NONE. If comms has no free request slots, the handler waits in
	 * AWAITING_RESOURCES and the subclass's awaitResources arranges a later retrySend.
	 */
	private final void _trySend(boolean notify) {
		mLog.log(Log.DEBUG, this, "trySend() starting");
		
		if (this.mRequestState != REQUEST_STATE_NONE) {
			throw new IllegalStateException();
		}
		validateState();
		
		IAsyncComms asyncComms = getAsyncComms();
		if (asyncComms.hasAvailableRequests()) {		
			sendHelper(notify);
		} else {
			toRequestState(REQUEST_STATE_AWAITING_RESOURCES, notify);
			this.awaitResources(asyncComms);
		}
		validateState();
		mLog.log(Log.DEBUG, this, "trySend() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}

	/**
	 * True exactly in the two states that _retrySend accepts.
	 */
	public boolean canRetrySend() {
		boolean result = false;
		if (this.mRequestState == REQUEST_STATE_AWAITING_RESOURCES || this.mRequestState == REQUEST_STATE_INCOMPLETE) {
			result = true;
		}
		return result;
	}
	
	public final void retrySend() {
		_retrySend(true);
	}
	
	public final void retrySendNoNotify() {
		_retrySend(false);
	}

	/**
	 * Clears the error of the last attempt but keeps mRetryAttempt. The next send therefore uses
	 * the next entry of mTimeouts, for example the second entry after one timeout.
	 */
	private void _retrySend(boolean notify) {
		mLog.log(Log.DEBUG, this, "retrySend() starting");
		
		if (this.mRequestState != REQUEST_STATE_AWAITING_RESOURCES && this.mRequestState != REQUEST_STATE_INCOMPLETE) {
			throw new IllegalStateException();
		}
		validateState();
		
		mError = REQUEST_ERROR_NONE;
		mSendException = null;
		mRequestResult = 0;
		
		IAsyncComms asyncComms = getAsyncComms();
		if (asyncComms == null) {
			mError = REQUEST_ERROR_NO_COMMS;
			toRequestState(REQUEST_STATE_COMPLETE, notify);
		} else if(asyncComms.hasAvailableRequests()) {		
			sendHelper(notify);
		} else {
			toRequestState(REQUEST_STATE_AWAITING_RESOURCES, notify);
			this.awaitResources(asyncComms);
		}
		validateState();
		mLog.log(Log.DEBUG, this, "retrySend() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}

	@Override
	public final void requestCancelled(IAsyncRequest request) {
		mLog.log(Log.DEBUG, this, "requestCancelled()");
		mRequest = null;
		reset();
	}

	@Override
	public final void requestCompleted(IAsyncRequest request, int result) {
		mLog.log(Log.DEBUG, this, "requestCompleted(result=" + result + ")");
		assert(mRequestState == REQUEST_STATE_AWAITING_COMPLETION);
		validateState();
		
		mRequest = null;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// Result 10 counts as a spent attempt. With 3 attempts, the third such result makes
		// mRetryAttempt 3 == length and ends with REQUEST_TIMEOUT. Earlier ones end in INCOMPLETE
		// so the request can be retried.
		if (result == 10) {
			++mRetryAttempt;
			if (mRetryAttempt == mTimeouts.length) {
				mError = REQUEST_ERROR_REQUEST_TIMEOUT;
				toRequestState(REQUEST_STATE_COMPLETE, true);
			} else {
				mError = REQUEST_ERROR_REQUEST_RESULT;
				mRequestResult = result;
				toRequestState(REQUEST_STATE_INCOMPLETE, true);
			}
		} else if (result != 0) {
			mError = REQUEST_ERROR_REQUEST_RESULT;
			mRequestResult = result;
			toRequestState(REQUEST_STATE_COMPLETE, true);
		} else if (mTimeouts[mRetryAttempt].mReplyMs > 0) {
			mTimer = 
				mTimers.createRelativeTimer(
					this, 
					mTimeouts[mRetryAttempt].mReplyMs, 
					getRequestName() + ".Reply"
				);
			toRequestState(REQUEST_STATE_AWAITING_FURTHER_REPLY, true);
		} else {
			toRequestState(REQUEST_STATE_COMPLETE, true);
		}
		validateState();
		mLog.log(Log.DEBUG, this, "requestCompleted() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}

	/**
	 * Cancels the reply timer if one is running and completes with whatever error is currently
	 * set.
	 */
	public final void replyReceived() {
		mLog.log(Log.DEBUG, this, "replyReceived() starting");
		validateState();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		toRequestState(REQUEST_STATE_COMPLETE, true);
		validateState();
		mLog.log(Log.DEBUG, this, "replyReceived() finished");		
	}
	
	@Override
	public final void timerFired(ISchedulableTimer timer) {
		// TODO don't we need to handle state WAIT_TO_RETRY?
		if (this.mRequestState == REQUEST_STATE_AWAITING_FURTHER_REPLY) {
			replyTimeout();
		} else if (this.mRequestState == REQUEST_STATE_AWAITING_COMPLETION){
			requestTimeout();
		}
	}

	/**
	 * A no-op when the state is unchanged. With trace on, prints the transition, the one-based
	 * attempt number, the attempt count, the error name and the name to stderr.
	 */
	private void toRequestState(int state, boolean notify) {
		if (this.mRequestState != state) {
			if (mTrace) {
				System.err.println(REQUEST_STATE_NAMES[mRequestState] + "->" + REQUEST_STATE_NAMES[state] + " " + (mRetryAttempt + 1) + "/" + mTimeouts.length + " " + REQUEST_ERROR_NAMES[mError] + " " + getLogSourceName());
			}
			setRequestState(state);
			if (notify) {
				notifyObservers(null);
			}
		}
	}

	/**
	 * Must run on the event thread with a free request slot and no outstanding request. Each
	 * attempt uses its own request timeout from mTimeouts[mRetryAttempt].
	 */
	private final void sendHelper(boolean notify) {
		mLog.log(Log.DEBUG, this, "sendHelper() starting");
		assert(EventQueue.isDispatchThread());
		assert(getAsyncComms().hasAvailableRequests());
		assert(this.mRequest == null);
		
		try {
			// SENDING is set before send() so that observers and the tracker see the request in
			// flight.
			toRequestState(REQUEST_STATE_SENDING, notify);
			mRequest = send(mRetryAttempt);
			if (mRequest == null) {
				toRequestState(REQUEST_STATE_COMPLETE, notify);
			} else {
				assert(mRequest.getId() != 0);
				mRequest.addListener(this);
				mTimer = 
					mTimers.createRelativeTimer(
						this, 
						mTimeouts[mRetryAttempt].mRequestMs, 
						getRequestName() + ".Request"
					);
				toRequestState(REQUEST_STATE_AWAITING_COMPLETION, notify);
			}
			mLog.log(Log.DEBUG, this, "sendHelper() finished: state=" + REQUEST_STATE_NAMES[mRequestState]);
		} catch (NoBuffersException nbe) {
			mLog.logThrowable(Log.ERROR, this, "sendHelper() failed: ", nbe);
			assert(!getAsyncComms().hasAvailableRequests());
			mError = REQUEST_ERROR_SEND_EXCEPTION;
			mSendException = nbe;
			toRequestState(REQUEST_STATE_COMPLETE, notify);
		} catch (Exception e) {
			mLog.logThrowable(Log.ERROR, this, "sendHelper() failed: ", e);
			mError = REQUEST_ERROR_SEND_EXCEPTION;
			mSendException = e;
			toRequestState(REQUEST_STATE_COMPLETE, notify);
		}
	}

	/**
	 * Unregisters this handler as listener before cancelling, so it is no longer among the
	 * request's listeners when cancel runs.
	 */
	private void cancelRequest() {
		if (mRequest != null) {
			mRequest.removeListener(this);
			mRequest.cancel();
			mRequest = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * mTimer is dropped without cancelling because this timer has just fired. cancelRequest then
	 * abandons the outstanding request.
	 */
	private void requestTimeout() {
		mLog.log(Log.DEBUG, this, "requestTimeout() starting");
		validateState();
		
		mTimer = null;
		cancelRequest();
		mError = REQUEST_ERROR_REQUEST_TIMEOUT;
		++mRetryAttempt;
		// After the last attempt a user notification is raised. Its message is formatted with {0}
		// as the attempt count, {1} as the description and {2} as the target.
		if (mRetryAttempt == mTimeouts.length) {
			final List<String> arguments = Arrays.asList(
				String.valueOf(mRetryAttempt),
				getRequestDescription(),
				getRequestTarget());
			mNotifications.addNotification(
				getRequestSource(), 
				4, 
				5, 
				(resource, annotation) -> {
					annotation.setDescription(
						new String[] {
							MessageFormat.format(
								ResourceBundleUtils.getString(
									resource, 
									"events.requestHandler.timedOut.sending.description"),
								arguments.toArray())});
					annotation.setShortDescription(
						ResourceBundleUtils.getString(
							resource, 
							"events.requestHandler.timedOut.sending.shortDescription"));
				},
				getRequestTarget());
			toRequestState(REQUEST_STATE_COMPLETE, true);
		} else {
			toRequestState(REQUEST_STATE_INCOMPLETE, true);
		}
		validateState();
		mLog.log(Log.DEBUG, this, "requestTimeout() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}

	/**
	 * Unlike requestTimeout, there is no request to cancel: requestCompleted has already cleared
	 * it. Only the fired reply timer reference is dropped.
	 */
	private void replyTimeout() {
		mLog.log(Log.DEBUG, this, "replyTimeout() starting");
		validateState();
		
		mTimer = null;
		mError = REQUEST_ERROR_REPLY_TIMEOUT;
		++mRetryAttempt;
		// Same attempt accounting as requestTimeout. For example, with 2 attempts, a second reply
		// timeout makes 2 == length and the request completes.
		if (mRetryAttempt == mTimeouts.length) {
			final List<String> arguments = Arrays.asList(
				String.valueOf(mRetryAttempt),
				getRequestDescription(),
				getRequestTarget());
			mNotifications.addNotification(
				getRequestSource(), 
				4, 
				5, 
				(resource, annotation) -> {
					annotation.setDescription(
						new String[] {
							MessageFormat.format(
								ResourceBundleUtils.getString(
									resource, 
									"events.requestHandler.timedOut.waiting.description"),
								arguments.toArray())});
					annotation.setShortDescription(
						ResourceBundleUtils.getString(
							resource, 
							"events.requestHandler.timedOut.waiting.shortDescription"));
				},
				getRequestTarget()
			);
			toRequestState(REQUEST_STATE_COMPLETE, true);
		} else {
			toRequestState(REQUEST_STATE_INCOMPLETE, true);
		}
		validateState();
		mLog.log(Log.DEBUG, this, "replyTimeout() finished, state=" + REQUEST_STATE_NAMES[mRequestState]);
	}
	
	/**
	 * For example: "name: state=... error=... retries=1/3", where 1 is the number of attempts
	 * already spent.
	 */
	public String describe() {
		return getRequestName() + ": state=" + REQUEST_STATE_NAMES[mRequestState] + " error=" + REQUEST_ERROR_NAMES[mError] + " retries=" + mRetryAttempt + "/" + mTimeouts.length;
	}
	
	@Override
	public String toString() {
		return describe();
	}
	
	/**
	 * Checks, with assertions enabled, the field invariants for the current state. SENDING is
	 * transient and not checked.
	 */
	public void validateState() {
		switch (mRequestState) {
		case REQUEST_STATE_NONE:
			// Not used or done: no references
			assert(mRequest == null);
			assert(mTimer == null);
			assert(mError == REQUEST_ERROR_NONE);
			assert(mRetryAttempt == 0);
			assert(mSendException == null);
			assert(mRequestResult == 0);
			break;
		case REQUEST_STATE_AWAITING_RESOURCES:
			// Waiting in comms for requests to become available
			assert(mRequest == null);
			assert(mTimer == null);
			assert(mError == REQUEST_ERROR_NONE);
			assert(mRetryAttempt < mTimeouts.length);
			assert(mSendException == null);
			assert(mRequestResult == 0);
			break;
		case REQUEST_STATE_SENDING:
			// This a transient state: nothing to check
			break;
		case REQUEST_STATE_AWAITING_COMPLETION:
			// A request is outstanding in comms
			assert(mError == REQUEST_ERROR_NONE);
			assert(mRetryAttempt < mTimeouts.length);
			// TODO should mTimer be checked here?
			assert(mSendException == null);
			assert(mRequestResult == 0);
			break;
		case REQUEST_STATE_AWAITING_FURTHER_REPLY:
			// Waiting for an asynchronous reply
			assert(mRequest == null);
			assert(mTimer != null);
			assert(mError == REQUEST_ERROR_NONE);
			assert(mRetryAttempt < mTimeouts.length);
			assert(mSendException == null);
			assert(mRequestResult == 0);
			break;
		case REQUEST_STATE_INCOMPLETE:
			// A retry attempt is outstanding
			assert(mRequest == null);
			assert(mTimer == null);
			assert(mRetryAttempt < mTimeouts.length);
			switch (mError) {
			case REQUEST_ERROR_NONE:
				assert(false);
				break;		
			case REQUEST_ERROR_SEND_EXCEPTION:
				assert(mSendException != null);
				assert(mRequestResult == 0);
				break;
			case REQUEST_ERROR_REQUEST_RESULT:
				assert(mSendException == null);
				assert(mRequestResult != 0);
				break;	
			case REQUEST_ERROR_REQUEST_TIMEOUT:
			case REQUEST_ERROR_REPLY_TIMEOUT:
			case REQUEST_ERROR_NO_COMMS:
				assert(mSendException == null);
				assert(mRequestResult == 0);
				break;
			}
			break;
		// A COMPLETE request has spent all its attempts only when it ended by request or reply
		// timeout. For every other error fewer attempts have been counted.
		case REQUEST_STATE_COMPLETE:
			assert(mRequest == null);
			assert(mTimer == null);
			switch (mError) {
			case REQUEST_ERROR_NONE:
				assert(mRetryAttempt < mTimeouts.length);
				assert(mSendException == null);
				assert(mRequestResult == 0);
				break;
			case REQUEST_ERROR_SEND_EXCEPTION:
				assert(mRetryAttempt < mTimeouts.length);
				assert(mSendException != null);
				assert(mRequestResult == 0);
				break;
			case REQUEST_ERROR_REQUEST_RESULT:
				assert(mRetryAttempt < mTimeouts.length);
				assert(mSendException == null);
				assert(mRequestResult != 0);
				break;
			case REQUEST_ERROR_NO_COMMS:
				assert(mRetryAttempt < mTimeouts.length);
				assert(mSendException == null);
				assert(mRequestResult == 0);
				break;
			case REQUEST_ERROR_REQUEST_TIMEOUT:
			case REQUEST_ERROR_REPLY_TIMEOUT:
				assert(mRetryAttempt == mTimeouts.length);
				assert(mSendException == null);
				assert(mRequestResult == 0);
				break;
			}
		}
	}

}
