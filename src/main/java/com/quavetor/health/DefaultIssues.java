package com.quavetor.health;

import com.quavetor.Pair;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implementation of IIssues.
 */
public class DefaultIssues extends DefaultObservable implements IIssues, IUpdateConstants
{
	/**
	 * Posted issues in posting order. Each one is also in mIssueKeyMap under its key and in
	 * mIssueSourceMap under its source.
	 */
	private ArrayList<IIssue> mIssueList = new ArrayList<IIssue>();
	private HashMap<Object, IIssue> mIssueKeyMap;
	private HashMap<IIssueSource, ArrayList<IIssue>> mIssueSourceMap;
	/**
	 * Issues with a wait time that are not yet posted, keyed like mIssueKeyMap.
	 */
	private HashMap<Object, IIssue> mTempIssueKeyMap;
	
	private Update mUpdate;
	private ISchedulableTimers mTimers;
	private CheckKeyIssueTimer mCheckKeyIssueTimer;

	/**
	 * Constructor.
	 * 
	 * @param timers class that supports ISchedulableTimers.
	 */
	public DefaultIssues(ISchedulableTimers timers) {
		this.mIssueKeyMap = new HashMap<Object, IIssue>();
		this.mTempIssueKeyMap = new HashMap<Object, IIssue>();
		this.mIssueSourceMap = new HashMap<IIssueSource, ArrayList<IIssue>>();
		
		this.mUpdate = new Update();
		this.mTimers = timers;
	}

	/**
	 * mUpdate is one reused object that the next change overwrites, so observers must read it
	 * during notification and not keep it.
	 */
	protected void fireChanges(String type, Object key, IIssue oldIssue, IIssue newIssue) {
		this.mUpdate.set(type, key, oldIssue, newIssue);
		this.notifyObservers(this.mUpdate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int numIssues() {
		return this.mIssueList.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IIssue issueAtIndex(int index) {
		return this.mIssueList.get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override	
	public int numIssues(IIssueSource source) {
		// A null source means all posted issues.
		if (source == null) {
			return this.mIssueList.size();
		}
		ArrayList<IIssue> list = this.mIssueSourceMap.get(source);
		if (list == null)
			return 0;
		return list.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override	
	public IIssue[] issuesForSource(IIssueSource source) {
		if (source == null) {
			return this.mIssueList.toArray(new IIssue[this.mIssueList.size()]);
		}
		ArrayList<IIssue> list = this.mIssueSourceMap.get(source);
		// An unknown source gives null, not an empty array.
		if (list == null) {
			return null;
		}
		if (list.size() == 0) {
			assert false;
			return null;
		}
		return list.toArray(new IIssue[list.size()]);
	}

	/**
	 * Returns the issue for the key, whether already posted or still waiting.
	 */		
	public IIssue get(Object key) {
		// A posted issue takes precedence over a waiting one with the same key.
		IIssue rc = this.mIssueKeyMap.get(key);
				
		if(rc == null) {
			rc = this.mTempIssueKeyMap.get(key);
		}
		return rc;
	}

	/**
	 * {@inheritDoc}
	 */		
	@Override
	public int numIssuesWithSeverity(int severity) {
		int rc = 0;
		for (int i = 0; i < this.mIssueList.size(); i++) {
			IIssue currentIssue = this.mIssueList.get(i);
			int currentSeverity = currentIssue.getSeverity();
			if (currentSeverity == severity)
				rc++;
		}
		return rc;
	}

	/** 
	 * Sets the issue for the key, or removes it when the issue is null.
	 * Issues with a wait time are held back until that time has passed.
	 */		
	public void set(Object key, IIssue newIssue) {
		if(newIssue != null) { 
			// Only a wait time of exactly zero posts at once. A negative wait is also held, then
			// posted at the first timer tick.
			if((newIssue.getWaitTime()) == 0) { //simply assign issue and return as wait time is not specified
				this.mTempIssueKeyMap.remove(key);
				this.pushImmediately(key, newIssue);
			}
			else { //wait time specified
				// One shared timer checks all waiting issues. It is created only when none is
				// running, and it re-arms itself while anything is waiting.
				if(this.mCheckKeyIssueTimer == null) {
					this.mCheckKeyIssueTimer = new CheckKeyIssueTimer(1000);
				}
				// A waiting issue replaces any earlier waiting issue for the same key. The posted
				// issue for the key stays until this one is posted.
				this.mTempIssueKeyMap.put(key, newIssue);				
			}
		}
		else { //newIssue == null so if the key is present in tempIssue, remove it and unconditionally push the removal
			// Removal drops any waiting issue for the key and takes the posted one off at once.
			this.mTempIssueKeyMap.remove(key);
			this.pushImmediately(key, newIssue);	
		} 
	}
	
	private void pushImmediately(Object key, IIssue newIssue) {
		 
		IIssue oldIssue = this.mIssueKeyMap.get(key);
		
		this.putIssue(key, newIssue, oldIssue);
		this.validate();		
	}
	
	private void putIssue(Object key, IIssue newIssue, IIssue oldIssue) {
		if (newIssue != null) {
			if(oldIssue != null) {
				// An equal replacement is ignored: the old instance stays and no event fires.
				// Because issue equality ignores creation and wait time, a re-posted copy does not
				// reset anything.
				if (!newIssue.equals(oldIssue)) {
					for (int i = 0; i < this.mIssueList.size(); i++) {
						if (this.mIssueList.get(i) == oldIssue) {
							this.mIssueKeyMap.put(key, newIssue);
							this.mIssueList.set(i, newIssue);
							// The new issue is added before the old one is removed, so when both
							// share a source, that source's list never empties in between.
							this.addToIssueSourceMap(newIssue);
							this.removeFromIssueSourceMap(oldIssue);
							this.fireChanges("replaced", key, oldIssue, newIssue);
							return;
						}
					}
					// Reached only if mIssueKeyMap holds an issue that mIssueList does not.
					assert false;
				}
			}
			else { //oldIssue == null
				this.mIssueKeyMap.put(key, newIssue);
				this.mIssueList.add(newIssue);
				this.addToIssueSourceMap(newIssue);
				this.fireChanges("added", key, null, newIssue);
			}					
		}
		else {//newIssue == null
			if(oldIssue != null) {
				this.mIssueKeyMap.remove(key);
				this.mIssueList.remove(oldIssue);
				this.removeFromIssueSourceMap(oldIssue);
				this.fireChanges("removed", key, oldIssue, null);
			}
		} 
	}
	
	@Override
	public boolean doesIssueExists(Object key) {
		// Waiting issues count as existing even though numIssues and issueAtIndex do not include
		// them yet.
		if(this.mTempIssueKeyMap.containsKey(key)) {
			return true;
		}
		else if(this.mIssueKeyMap.containsKey(key)) {
			return true;
		}
		return false;
	}

	private void addToIssueSourceMap(IIssue issue) {
		ArrayList<IIssue> list = this.mIssueSourceMap.get(issue.getSource());
		if (list == null) {
			list = new ArrayList<IIssue>();
			this.mIssueSourceMap.put(issue.getSource(), list);
		}
		// Membership is by equals, not identity, so each source's list holds no two equal issues.
		if (list.contains(issue)) {
			assert false;
			return;
		}
		list.add(issue);
	}

	private void removeFromIssueSourceMap(IIssue issue) {
		ArrayList<IIssue> list = this.mIssueSourceMap.get(issue.getSource());
		if (list == null) {
			assert false;
			return;
		}
		if (list.remove(issue) == false) {
			assert false;
			return;
		}
		// Empty lists are dropped, so issuesForSource returns null for a source with no issues,
		// and validate expects no empty list.
		if (list.size() == 0) {
			this.mIssueSourceMap.remove(issue.getSource());
		}
	}

	/**
	 * Removes all issues, including waiting ones, and notifies observers.
	 */	
	public void reset() {
		// The waiting map is cleared too, but a running timer is left alone. Its next tick finds
		// nothing pending and cancels itself.
		this.mIssueList.clear();
		this.mIssueKeyMap.clear();
		this.mIssueSourceMap.clear();
		this.mTempIssueKeyMap.clear();
		this.fireChanges("reset", null, null, null);
	}

	/*
	 * Validates internal consistency between mIssueKeyMap, mIssueList and mIssueSourceMap.
	 * The checks only run when assertions are enabled.
	 */
	protected void validate() {
		// From mIssueKeyMap to mIssueList and mIssueSourceMap.
		Iterator<Object> i = this.mIssueKeyMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			IIssue issue = this.mIssueKeyMap.get(key);
			Object source = issue.getSource();
			assert this.mIssueList.contains(issue);
			ArrayList<IIssue> list = this.mIssueSourceMap.get(source);
			assert list != null;
			assert list.contains(issue);
		}

		// From mIssueList to mIssueKeyMap.
		for (int ii = 0; ii < this.mIssueList.size(); ii++) {
			IIssue issue = this.mIssueList.get(ii);
			assert this.mIssueKeyMap.containsValue(issue);
		}

		// From mIssueSourceMap to mIssueKeyMap.
		Iterator<IIssueSource> sourceIterator = this.mIssueSourceMap.keySet().iterator();
		while (sourceIterator.hasNext()) {
			Object source = sourceIterator.next();
			ArrayList<IIssue> list = this.mIssueSourceMap.get(source);
			assert list != null;
			assert list.size() > 0;
			for (int ii = 0; ii < list.size(); ii++) {
				IIssue issue = list.get(ii);
				assert this.mIssueKeyMap.containsValue(issue);
			}
		}
	}
	
	private void checkIssueHash() {
		
		// Keys are collected and removed after the loop, since removing from mTempIssueKeyMap
		// while iterating its key set would throw ConcurrentModificationException.
		ArrayList<Object> tobeRemovedList =  new ArrayList<Object>();
	
		Iterator<Object> i = this.mTempIssueKeyMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			IIssue issue = this.mTempIssueKeyMap.get(key);
			
			long issueCreation = issue.getCreationTime();
			long issueWaitTime = issue.getWaitTime();
			long currentTime = System.currentTimeMillis();
			
			// Elapsed time counts from the issue's creation. For example, an issue created at
			// 10000 with a wait of 2500 is posted at the first tick at or after 12500. With
			// one-second ticks, posting can lag the wait by up to about a second.
			long timeElapsed = currentTime - issueCreation;
			
			if (timeElapsed >= issueWaitTime) { //check for all keys present in the temp issue whether the timer has expired properly
				this.pushImmediately(key, issue);
				tobeRemovedList.add(key);
			}
			
		}
		
		Iterator<Object> x = tobeRemovedList.iterator();
		while(x.hasNext()) {
			this.mTempIssueKeyMap.remove(x.next());
		}
		
		tobeRemovedList.clear();
		
	}

	/**
	 * Timer task for expiring waiting hash.
	 * When there are pending issues in the hash, the timer will fire and post the expired ones.
	 * If issues are still pending afterwards, a new timer is set for 1 second, otherwise the timer is cancelled.
	 */
	protected class CheckKeyIssueTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;
		
		public CheckKeyIssueTimer(long milliseconds) {
			mTimer=mTimers.createRelativeTimer(this, milliseconds, "checkKeyIssueTimer");
		}
		
		public void cancel() {
			this.mTimer.cancel();
			mCheckKeyIssueTimer=null;
			this.mTimer = null;
		}
		
		@Override
		public void timerFired(ISchedulableTimer timer) {
			checkIssueHash();
			
			if(mTempIssueKeyMap.size() > 0) { //there are pending issues
				// Each tick replaces the field with a new handler that checks again one second
				// later.
				mCheckKeyIssueTimer = new CheckKeyIssueTimer(1000);
			}
			else {
				// cancel clears mCheckKeyIssueTimer, so the next set with a wait time creates a
				// fresh timer.
				mCheckKeyIssueTimer.cancel();
			}
		}
	}

	/**
	 * Removes every posted issue whose key compares equal to the given comparable.
	 */
	public void clearIssues(Comparable<Object> keyCompare){
		// Matches are collected first, because putIssue removes from mIssueKeyMap and would break
		// the entry-set iteration.
		LinkedList<Pair<Object,IIssue>> toBeRemoved = new LinkedList<Pair<Object,IIssue>>();
		for(Map.Entry<Object, IIssue> entry:this.mIssueKeyMap.entrySet()){
			// keyCompare is the receiver, so its compareTo decides what a match is. Waiting issues
			// are not checked and are still posted later.
			if(keyCompare.compareTo(entry.getKey())==0){
				toBeRemoved.add(new Pair<Object, IIssue>(entry.getKey(),entry.getValue()));
			}
		}
		for(Pair<Object, IIssue> item:toBeRemoved){
			this.putIssue(item.getFirst(), null, item.getSecond());
		}
		this.validate();
	}
	
	/**
	 * Utility for which handles null checks for comparing objects.
	 * If both are null, they are equal. If one is null and the other isn't, they aren't equal.
	 * Otherwise, calls {@link Object#equals}.
	 */
	public static boolean safeEquals(Object objA, Object objB) {
		if (objA == null && objB == null) {
			return true;
		}
		if (objA == null || objB == null) {
			return false;
		}
		return objA.equals(objB);
	}
	
	/**
	 * Simple update object.
	 */
	private class Update implements IIssues.IUpdate
	{
		private String mType;
		private Object mKey;
		private IIssue mOldIssue;
		private IIssue mNewIssue;

		public void set(String type, Object key, IIssue oldIssue, IIssue newIssue) {
			this.mType = type;
			this.mKey = key;
			this.mOldIssue = oldIssue;
			this.mNewIssue = newIssue;
		}
		
		/**
		 * {@inheritDoc}
		 */	
		@Override
		public String getType() {
			return this.mType;
		}

		/**
		 * {@inheritDoc}
		 */	
		@Override
		public Object getKey() {
			return this.mKey;
		}
		
		/**
		 * {@inheritDoc}
		 */	
		@Override
		public IIssue getOldIssue() {
			return this.mOldIssue;
		}
		
		/**
		 * {@inheritDoc}
		 */		
		@Override
		public IIssue getNewIssue() {
			return this.mNewIssue;
		}
		
		@Override
		public String toString() {
			String token = "";
			token += "type=" + this.mType;
			token += " key=[" + this.mKey + "]";
			// A null issue prints as empty brackets.
			token += " oldIssue=[" + (this.mOldIssue != null ? this.mOldIssue.toString() : "") + "]";
			token += " newIssue=[" + (this.mNewIssue != null ? this.mNewIssue.toString() : "") + "]";
			
			return token;
		}
	}
}
