package com.quavetor.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tracks keyboard and mouse activity and tells the listener when the user goes idle and when
 * activity resumes.
 */
public class IdleStateManager implements AWTEventListener {

	private ScheduledExecutorService mIdleLoop;
	private IdleStateManagerHandler mHandler;

	// how long must pass in 'nonactive' state to call onIdle
	public static final int IDLE_TICK_MILISECONDS_TIMER = 1000 * 60 * 5; 

	public IdleStateManager(IdleStateListener stateListener) {
		mHandler = new IdleStateManagerHandler(stateListener);
		// setup thread with scheduler to update on certain intervals
		mIdleLoop = Executors.newSingleThreadScheduledExecutor();
		// The check runs every five minutes starting at zero, so onIdle fires five to ten minutes
		// after the last event. An event at 1 ms fails the 300000 ms check by 1 ms and waits for
		// the next tick.
		mIdleLoop.scheduleAtFixedRate(mHandler, 0, (IDLE_TICK_MILISECONDS_TIMER), TimeUnit.MILLISECONDS);
		// attach to UI event listeners
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK
				+ AWTEvent.MOUSE_EVENT_MASK);
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		// fire away events we track
		mHandler.makeReady(event);
	}

	/**
	 * States for running tasks
	 */
	enum IdleState {
		IDLE, READY
	}

	class IdleStateManagerHandler implements Runnable {

		private IdleStateListener mStateListener;
		private AWTEvent mLastEvent;
		private IdleState mIdleState = IdleState.READY;
		private long mLastWasReady = System.currentTimeMillis();

		public IdleStateManagerHandler(IdleStateListener stateListener) {
			mStateListener = stateListener;
		}
	
		@Override
		public synchronized void run() {
			if (mIdleState == IdleState.READY) {
				// if we been idle for x miliseconds then inform about it
				if ((System.currentTimeMillis() - mLastWasReady) >= IDLE_TICK_MILISECONDS_TIMER) {
					mStateListener.onIdle(mLastEvent);
					// Switching to IDLE makes onIdle fire once per quiet period; only the next
					// event resets it.
					mIdleState = IdleState.IDLE;
				}
			}
		}

		public synchronized void makeReady(AWTEvent lastEvent) {
			mLastEvent = lastEvent;
			
			// if we been idle inform about we become active again 
			if (mIdleState != IdleState.READY) {
				// The duration counts from the last event before going idle, so it includes the
				// whole idle stretch.
				mStateListener.onWorking(lastEvent, (System.currentTimeMillis() - mLastWasReady));
			} 
			mLastWasReady = System.currentTimeMillis();
			mIdleState = IdleState.READY;
		}
	}

}
