package com.quavetor.timer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/** A Poll that combines several sources, each registered with its own
 * polling interval. The AggregatePoll fires at the largest of the sources'
 * intervals, and stops when no sources are left.
 */
public class AggregatePoll implements IPoll, ISchedulableTimerHandler {
	/** Creates an AggregatePoll with no sources. */
	public AggregatePoll(String name,
			Random random,
			ISchedulableTimers timers,
			IPollHandler pollHandler) {
		// The random source only sets the jitter in scheduleTimer(); the poll starts with no
		// sources and no timer.
		mName = name;
		mRandom = random;
		mTimers = timers;
		mPollHandler = pollHandler;
		mSources = new HashMap();
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** Adds a source object with its polling interval, replacing any interval
	* previously registered for it. The aggregate interval is the largest of
	* all the sources' intervals.
	* <p>
	* Example: sources with intervals {250, 600, 1200} yield an interval of
	* 1200 ms.
	* @throws IllegalArgumentException if interval is zero. */
	public void addPoller(Object poller,long intervalMs) {
		if (intervalMs == 0)
			throw new IllegalArgumentException("interval must be > 0");
		// Values are stored as Long, and updateInterval() casts each one back to Long, so they
		// must stay Long.
		mSources.put(poller,intervalMs);
		updateInterval();
		// If a timer is already pending it keeps its old delay; a changed interval applies from
		// the next firing.
		updateTimer();
	}

	public void removePoller(Object poller) {
		mSources.remove(poller);
		updateInterval();
		// Removing the last source makes the interval 0, which cancels any pending timer.
		updateTimer();
	}

	private void updateInterval() {
		long intervalMs = 0;
		Iterator iter = mSources.values().iterator();
		while (iter.hasNext()) {
			Long next = (Long)iter.next();
			// 0 means no interval yet, so the result is the largest value, or 0 when there are no
			// sources.
			if (intervalMs == 0) {
				intervalMs = next.longValue();
			}
			else if ((intervalMs < next.longValue())) {
				intervalMs = next.longValue();
			}
		}
		mIntervalMs = intervalMs;
	}

	protected void resetTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void updateTimer() {
		if (mIntervalMs == 0) {
			resetTimer();
		}
		else {
			scheduleTimer();
		}
	}

	/** Prepare to fire the timer in the near future, unless it is already
	    scheduled. */
	private void scheduleTimer() {
		assert(mIntervalMs > 0);
		if (mTimer != null) {
			// timer already pending
			return;
		}

		// Avoid lock-step in sending requests: randomize the interval to
		// between 80% and 100% of the nominal interval.
		double randomFactor = 0.9 + 0.1 * (2.0 * mRandom.nextDouble() - 1.0);
		// Example: a nominal 1000 ms gives a delay from 800 ms up to just under 1000 ms.
		long intervalMs = (long) ((double)mIntervalMs * randomFactor);

		mTimer = mTimers.createRelativeTimer(this,intervalMs,mName);
		return;
	}

	protected void fire() {
		mPollHandler.pollFired(this);
	}

	/** Timer whose handler needs servicing. */
	public void timerFired(ISchedulableTimer timer) {
		// Cleared before fire() so that updateTimer() can schedule a fresh timer; a poller added
		// inside fire() has already scheduled one.
		mTimer = null;
		fire();
		updateTimer();
	}

	/** Description of the polling. */
	public String toString() {
		return mName;
	}

	private ISchedulableTimers mTimers;
	private IPollHandler mPollHandler;
	private String mName;
	private long mIntervalMs;

	private Random mRandom;
	private ISchedulableTimer mTimer;
	private HashMap mSources;
}
