package com.quavetor.timer;

import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

import java.awt.EventQueue;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
	Implementation of ISchedulableTimers -- timers wait on a background
	thread, clients are notified on the Event Queue.

	This implementation uses java.util.Timer; upon firing a java.util.TimerTask
	runs on that java.util.Timer's thread; SchedulableTimer also acts as
	an ISchedulable, and uses an IEventDispatcher to cross from the Timer thread
	to the Event Queue.

<p>NOTE: if you cancel() an ISchedulableTimer, its handler will not receive
timerFired(); cancel() or timerFired() are a client's only chance to
correctly reclaim business objects associated with a timer.

*/
public class SchedulableTimers implements ISchedulableTimers {
	public static final boolean DEBUG = false;

	////////////////////////////////////////////////////////////
	// Derived classes
	////////////////////////////////////////////////////////////

	/**
	Implementation of ISchedulableTimer. A ISchedulableTimer waits on the
	background thread of the Timer, and is then handed over to the Event
	Queue (where client notification takes place.)
	*/
	private class SchedulableTimer extends AbstractSchedulable implements ISchedulableTimer {
		public SchedulableTimer(ISchedulableTimerHandler timerHandler,long firingTime,String name) {
			// The outer dispatcher and throwable handler carry the fired timer over to the event
			// queue.
			super(SchedulableTimers.this.mDispatcher,SchedulableTimers.this.mThrowableHandler);
			mTimerHandler = timerHandler;
			mFiringTime = firingTime;
			mName = name;

			mTimerTask = new SchedulableTimerTask();
			// The back reference lets the TimerTask forward run(); cancel() and run() clear it to
			// break the cycle.
			mTimerTask.mTimer = this;
		}

		public ISchedulableTimerHandler	getTimerHandler() {
			return mTimerHandler;
		}

		public String getName() {
			return mName;
		}

		/**
		* For diagnostic purposes, tag log messages with the name of this timer.
		*/
		public String	getLogSourceName() {
			return mName;
		}

		/** Arrange for this timer to fire in the future.
			*/
		protected void schedule() {
			// A timer cancelled before scheduling is never handed to the Timer.
			if (mCancelled) {
				// been cancelled since we were created. This is a bug, we created a
				// timer only to immediately cancel it.
				assert(false);
				return;
			}

			//  Schedule our TimerTask on the enclosing mTimer.
			SchedulableTimers.this.mTimer.schedule(mTimerTask,new Date(mFiringTime));
		}

		/** Cancels the timer. Its handler will never receive the
			ISchedulableTimer. Note that cancellation is not 100% guaranteed: a
			timerFired() may occur just prior to cancellation. */
		public void cancel() {
			// Locks against run() on the timer thread, which also reads mCancelled and clears
			// mTimerTask.
			synchronized(this) {
				assert(EventQueue.isDispatchThread());
				if (! mCancelled) {
					mCancelled = true;
					// mTimerTask is already null once run() has handed this timer to the event
					// queue; doTask() then sees mCancelled and skips the handler.
					if (mTimerTask != null) {
						//	tell Timer to never schedule the associated TimerTask.
						mTimerTask.cancel();

						//	Drop all references to this mTimerTask to help garbage collection.
						mTimerTask.mTimer = null;
						mTimerTask = null;
					}
				}
			}
		}

		////////////////////////////////////////////////////////////
		// Runs on timer thread: SchedulableTimerTask fires.
		////////////////////////////////////////////////////////////

		/** Called when the timer fires, on the timer thread, not the event
		* queue. Synchronized with cancel(), since both touch mTimerTask. */
		public void run() {
			synchronized(this) {
				assert(!EventQueue.isDispatchThread());
				// The Timer may have started this task just as cancel() ran; the flag stops the
				// handoff to the event queue.
				if (mCancelled) {
					return;
				}

				//	Done with our TimerTask, since Timer doesn't need to hold onto it.
				mTimerTask.mTimer = null;
				mTimerTask = null;

				//	Run on the event queue.
				scheduleForProcessing();
			}
		}

		////////////////////////////////////////////////////////////
		// Runs on Event Queue: call client's timerFired() method.
		////////////////////////////////////////////////////////////

		/** Called on the event queue at or after the firing time */
		public void doTask() {
			// Checked again here because cancel() can run after run() queued this timer but before
			// it is processed.
			if (mCancelled) {
				return;
			}
			mTimerHandler.timerFired(this);
		}

		/** Description of the timer. */
		public String toString() {
			return mName;
		}

		private long mFiringTime;
		private ISchedulableTimerHandler mTimerHandler;
		private String mName;
		private boolean mCancelled;

		// SchedulableTimer and SchedulableTimerTask refer to each other. Those
		// references are broken when the TimerTask has run or been cancelled.
		private SchedulableTimerTask mTimerTask;
	}

	/** A TimerTask scheduled onto the enclosing mTimer; runs on the timer's
	* background thread and forwards to its SchedulableTimer. */
	private class SchedulableTimerTask extends TimerTask {
		/** Called when the timer fires, on the timer thread, not the event
		* queue. */
		public void run() {
			// Null once the timer was cancelled or has already run, so nothing is forwarded twice.
			if (mTimer != null)
				mTimer.run();
		}

		/** The SchedulableTimer to forward to; dropped when it fires or is cancelled. */
		protected SchedulableTimer mTimer;
	}

	////////////////////////////////////////////////////////////
	// Implementation
	////////////////////////////////////////////////////////////

	public SchedulableTimers(IEventDispatcher eventDispatcher, AbstractSchedulable.IThrowableHandler throwableHandler) {
		//	Used to hand fired timers over to the event queue.
		mDispatcher = eventDispatcher;

		mThrowableHandler = throwableHandler;
	}

	public void start() {
		// Must run before any timer is created, since schedule() uses mTimer.
		mTimer = new Timer();
	}

	public void stop() {
		// A cancelled java.util.Timer rejects later schedule() calls with IllegalStateException,
		// so no timers can be created after stop().
		mTimer.cancel();

		//	Remove cancelled tasks from the timer's queue.
		mTimer.purge();
	}

	public ISchedulableTimer	createRelativeTimer(ISchedulableTimerHandler timerHandler,
		long relativeFiringTimeMs,
		String name) {
		assert(relativeFiringTimeMs >= 0);
		// Example: now 1,000,000 and a relative time of 250 give a firing time of 1,000,250.
		long firingTime = System.currentTimeMillis() + relativeFiringTimeMs;
		return createTimer(timerHandler,firingTime,name);
	}

	/** Create a timer that fires at a certain time of day.
	@param	timerHandler	Client to notify upon firing
	@param	firingTimeMs	Milliseconds that have elapsed after midnight, Jan. 1
							1970 measured by the system clock.
	@param	name	Name of timer for diagnostic purposes.
	*/
	public ISchedulableTimer	createAbsoluteTimer(ISchedulableTimerHandler timerHandler,
		long firingTimeMs,
		String name) {
		// With assertions off, a past time still fires, since java.util.Timer runs a task whose
		// time has passed at once.
		assert(System.currentTimeMillis() <= firingTimeMs);
		return createTimer(timerHandler,firingTimeMs,name);
	}

	private ISchedulableTimer	createTimer(ISchedulableTimerHandler timerHandler,
		long firingTime,
		String name) {
		SchedulableTimer result = new SchedulableTimer(timerHandler,firingTime,name);
		synchronized(this) {
			result.schedule();
		}
		return result;
	}

	private IEventDispatcher mDispatcher;
	private Timer mTimer;
	private AbstractSchedulable.IThrowableHandler mThrowableHandler;
}
