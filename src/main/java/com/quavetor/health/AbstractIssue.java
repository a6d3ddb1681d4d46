package com.quavetor.health;

import com.quavetor.app.INotification;
import com.quavetor.util.SafeEquals;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of a generic issue.
 * This is an abstract class and should be subclassed, with the appropriate data members added.
 */
public abstract class AbstractIssue implements IIssue {
	
	private IIssueSource mSource;
	private int mSeverity;
	private long mCreationTime;
	private long mWaitTime;
	
	/**
	 * Starts as the shared empty list, so getArguments never returns null.
	 */
	private List<Object> mArguments = Collections.emptyList();

	/**
	 * Constructor with no wait time and no arguments.
	 * @param source the source of the issue.
	 * @param severity the severity of the issue.
	 */
	public AbstractIssue(IIssueSource source, int severity) {
		this(source, severity, 0, null);
	}

	/**
	 * Constructor with a wait time and no arguments.
	 * @param source the source of the issue.
	 * @param severity the severity of the issue.
	 * @param waitTime the milliseconds to wait before posting the issue
	 */
	public AbstractIssue(IIssueSource source, int severity, long waitTime) {
		this(source, severity, waitTime, null);
	}

	/**
	 * Constructor with arguments and no wait time.
	 * @param source the source of the issue.
	 * @param severity the severity of the issue.
	 * @param arguments the arguments for the issue string
	 */	
	public AbstractIssue(IIssueSource source, int severity, List<Object> arguments) {
		this(source, severity, 0, arguments);
	}

	/**
	 * Constructor with all parameters.
	 * @param source the source of the issue.
	 * @param severity the severity of the issue.
	 * @param waitTime the milliseconds to wait before posting the issue
	 * @param arguments the arguments for the issue string
	 */
	public AbstractIssue(IIssueSource source, int severity, long waitTime, List<Object> arguments) {
		
		// A null or empty list keeps the shared empty list. A non-empty one is wrapped as a
		// read-only view, not copied, so later changes to the caller's list still show through.
		if (arguments != null && !arguments.isEmpty()) {
			mArguments = Collections.unmodifiableList(arguments);
		}
		
		mSource = source;
		mSeverity = severity;
		// DefaultIssues measures the wait time from this moment, not from when the issue is set.
		mCreationTime = System.currentTimeMillis();
		mWaitTime = waitTime;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IIssueSource getSource() {
		return mSource;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSeverity() {
		return mSeverity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getCreationTime() {
		return mCreationTime;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override	
	public long getWaitTime() {
		return mWaitTime;
	}

	/**
	 * Sources compare by identity, severity by value, arguments by content. Creation and wait time
	 * are ignored, so a re-created issue with the same content equals the old one.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof AbstractIssue)) {
			return false;
		}
		AbstractIssue that = (AbstractIssue) anObject;
		if (this.mSource != that.mSource) {
			return false;
		}
		if (this.mSeverity != that.mSeverity) {
			return false;
		}
		
		if (!SafeEquals.safeEquals(this.mArguments, that.mArguments)) {
			return false;
		}

		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Object> getArguments() {
		return mArguments;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		String s = "";
		s += "source=" + mSource;
		// mSeverity is used directly as an index, so it must lie within SEVERITY_NAMES.
		s += " severity=" + INotification.SEVERITY_NAMES[mSeverity];
		return s;
	}
}
