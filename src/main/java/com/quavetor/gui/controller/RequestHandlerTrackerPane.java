/*
 * Displays a request tracker's per-state counts and their total in a label. Tracker updates only
 * start a short timer, so a burst of changes causes one redraw when it fires. setTracker redraws
 * at once and cancels any pending timer.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.gui.util.PrototypeLabel;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class RequestHandlerTrackerPane extends JComponent implements IObserver, ISchedulableTimerHandler {
	
	private static final long serialVersionUID = 1L;

	private ISchedulableTimers mSchedulableTimers;
	private RequestHandler.Tracker mTracker;
	private ISchedulableTimer mSchedulableTimer;
	private PrototypeLabel mLabel;
	
	public RequestHandlerTrackerPane(ISchedulableTimers a_SchedulableTimers) {
		super();
		
		mSchedulableTimers = a_SchedulableTimers;
		mLabel = new PrototypeLabel("Requests: 000(000:000:000:000:000:000:000)");
		
		setLayout( new BorderLayout() );
		add(mLabel, BorderLayout.CENTER);
	}
	
	/**
	 * Passing the current tracker does nothing. Otherwise the pane stops observing the old
	 * tracker, observes the new one and redraws, showing "No Tracker" for null.
	 */
	public void setTracker(RequestHandler.Tracker a_Tracker) {
		if (mTracker == a_Tracker) {
			return;
		}
		
		if (mTracker != null) {
			mTracker.removeObserver(this);
		}
		
		mTracker = a_Tracker;
		
		if (mTracker != null) {
			mTracker.addObserver(this);
		}
		
		updatePane();
	}

	@Override
	public void update(IObservable a_Subject, Object a_ObservedObject) {
		// A timer is created only when none is pending, which merges many updates into one redraw
		// after the delay of 100.
		if (mSchedulableTimer == null) {
			mSchedulableTimer = mSchedulableTimers.createRelativeTimer(this, 100L, "RequestHandlerTrackerPane");
		}
	}

	@Override
	public void timerFired(ISchedulableTimer a_SchedulableTimer) {
		// Cleared first so that updatePane does not cancel the timer that has just fired.
		mSchedulableTimer = null;
		updatePane();
	}
	
	private void updatePane() {
		if (mSchedulableTimer != null) {
			mSchedulableTimer.cancel();
			mSchedulableTimer = null;
		}
		
		if (mTracker == null) {
			mLabel.setText("No Tracker");
			return;
		}
		
		int[] counts = mTracker.getStateCounts();
		
		String countsS = "";
		int total = 0;
		for (int i = 0; i < counts.length; i++) {
			total += counts[i];
			
			if (i > 0) {
				countsS += ":";
			}
			countsS += counts[i];
		}
		// Example: counts {2, 0, 5} give "Requests: 7(2:0:5)".
		countsS = "Requests: " + total + "(" + countsS + ")";
		
		mLabel.setText(countsS);
	}

}
