package com.quavetor.timer;

/**
 * Both methods take a handler to notify on firing and a name used only for diagnostics; they
 * differ only in how the firing time is given.
 */
public interface ISchedulableTimers {
	/** Create a timer that fires a certain number of milliseconds after it is
	created.
	@param	timerHandler	Client to notify upon firing
	@param	relativeFiringTimeMs	Amount of time to wait before firing
	@param	name	Name of timer for diagnostic purposes.
	*/
	public ISchedulableTimer	createRelativeTimer(ISchedulableTimerHandler timerHandler,
						long relativeFiringTimeMs,
						String name);


	/** Create a timer that fires on the event queue at a certain time based on
	the system clock.
	@param	timerHandler	Client to notify upon firing
	@param	absoluteFiringTimeMs	Wall-clock time after midnight, Jan. 1 1970
							to fire at.
	@param	name	Name of timer for diagnostic purposes.
	*/
	public ISchedulableTimer	createAbsoluteTimer(ISchedulableTimerHandler timerHandler,
						long absoluteFiringTimeMs,
						String name);
}
