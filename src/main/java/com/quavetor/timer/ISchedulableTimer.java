/*
 * Declares a named, cancellable timer that exposes the handler attached to it.
 */
package com.quavetor.timer;

public interface ISchedulableTimer {

	public ISchedulableTimerHandler getTimerHandler();

	public void cancel();
	
	public String getName();
}
