package com.quavetor.health;

import com.quavetor.util.IObservable;

/**
	<h3>IIssues</h3>
	An interface which is an observable array of issues.  The array exposes its size
	and the issues themselves.
 */
public interface IIssues extends IObservable
{
	/**
		Returns the number of Issues.
	 */
	int numIssues();
	/**
		Returns the issue at a given array index.
	 */
	IIssue issueAtIndex(int index);

	/**
		Returns the number of issues with an issue source matching parameter supplied.
	 */
	int numIssues(IIssueSource source);
	/**
		Returns an array containing the issues whose issue source matches the parameter
		supplied.
	 */
	IIssue [] issuesForSource(IIssueSource source);
	/**
	 * Counts the issues whose severity equals the given value.
	 */
	int numIssuesWithSeverity(int atSeverity);
	
	/**
		Returns true if an issue matching a particular key exists within these issues.
	 */
	boolean doesIssueExists(Object key);
			
	/**
	 * The argument sent to observers on each change. The notifier acts only when the type is
	 * "added" or "replaced".
	 */
	public interface IUpdate
	{
		String getType();
		Object getKey();
		IIssue getOldIssue();
		IIssue getNewIssue();
	}
}
