/*
 * Supplies a Swing list with the issues that belong to one source. It asks the IIssues collection
 * again for that source whenever the collection or the source is replaced, or when the collection
 * notifies it as an observer. After each refresh it fires a contents-changed event. The model
 * unregisters from the old collection before it registers with the new one.
 */
package com.quavetor.gui.health;

import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueSource;
import com.quavetor.health.IIssues;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import javax.swing.AbstractListModel;

public class IssuesListModel extends AbstractListModel<IIssue> implements IObserver
{
	private static final long	serialVersionUID	= 1L;

	private IIssues				mIssues;

	private IIssueSource		mSource;

	private IIssue[]			mCurrentIssues;


	public void setIssues(IIssues issues)
	{
		// The same reference is ignored, so the observer is never added twice.
		if (mIssues == issues) return;

		if (mIssues != null)
		{
			mIssues.removeObserver(this);
		}

		mIssues = issues;

		if (mIssues != null)
		{
			mIssues.addObserver(this);
		}

		update();
	}


	public void setIssueSource(IIssueSource source)
	{
		if (mSource == source) return;

		mSource = source;

		update();
	}


	@Override
	public IIssue getElementAt(int index)
	{
		return mCurrentIssues[index];
	}


	@Override
	public int getSize()
	{
		return (mCurrentIssues != null ? mCurrentIssues.length : 0);
	}


	private void update()
	{
		if (mIssues != null)
		{
			mCurrentIssues = mIssues.issuesForSource(mSource);
		}
		else
		{
			mCurrentIssues = null;
		}

		// The range covers every current row; when there are no issues the range is 0 to -1.
		fireContentsChanged(this, 0, getSize() - 1);
	}


	@Override
	public void update(IObservable o, Object arg)
	{
		update();
	}
}
