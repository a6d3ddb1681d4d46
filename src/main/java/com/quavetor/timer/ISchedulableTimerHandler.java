/*
 * Callback contract whose timerFired receives the ISchedulableTimer that fired.
 */
package com.quavetor.timer;

public interface ISchedulableTimerHandler {

	public void timerFired(ISchedulableTimer timer);
}
