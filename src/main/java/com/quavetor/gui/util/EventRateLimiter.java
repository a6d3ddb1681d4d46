/*
 * Turns bursts of submitEvent calls into fewer ActionEvents for the registered listeners, using
 * two one-shot Swing timers. A submission is dropped while either timer is pending. If at least
 * the long timer's delay has passed since the last firing, the short timer fires after its own
 * delay; otherwise the long timer fires after the full rate. Each firing records its time and
 * notifies the listeners.
 */
package com.quavetor.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

public class EventRateLimiter
{
	private static final boolean DEBUGGING = false;
	
	private Timer mShortTimer = null;
	private Timer mLongTimer = null;
	private long mLastEventProcessed = 0;
	protected EventListenerList listenerList = new EventListenerList();

	
	public EventRateLimiter(int delay, int rate)
	{
		mShortTimer = new Timer(delay, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireEvent(e);
			}
		});
		mShortTimer.setRepeats(false);
		
		mLongTimer = new Timer(rate, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireEvent(e);
			}
		});
		mLongTimer.setRepeats(false);
	}

	public void submitEvent()
	{
		// Ignore the event while a timer is already pending
		if (mShortTimer.isRunning() || mLongTimer.isRunning())
		{
			return;
		}
		
		// Example with delay 50 and rate 500: a submission 100 ms after the last firing starts the
		// long timer and fires 500 ms later. A submission 700 ms after the last firing fires after
		// 50 ms.
		if ((System.currentTimeMillis() - mLastEventProcessed) >= mLongTimer.getDelay())
		{
			mShortTimer.start();
		}
		else
		{
			mLongTimer.start();
		}
	}
	
	public void addEventListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeEventListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	public ActionListener[] getEventListeners()
	{
		return listenerList.getListeners( ActionListener.class );
	}

	protected void fireEvent ( ActionEvent e )
	{
		// The time is recorded before the listeners run, so a submission made by a listener is
		// measured from this firing.
		mLastEventProcessed = System.currentTimeMillis();
		
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i= listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i] == ActionListener.class)
				((ActionListener) listeners[i+1]).actionPerformed(e);
		}
	}
}
