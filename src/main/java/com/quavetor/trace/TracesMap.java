package com.quavetor.trace;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.HashMap;

/** A table of zero or more related ITraces objects (graphs).

Segregates the traces of a complete ITraces into groups, and produces one
FilteredTraces per group. An IFilter assigns each trace to an IGroup, or
rejects it by returning null.

<p>Traces of the complete set whose filter result is group A are exposed
together in the ITraces of group A, in their original order.

<p>The table is rebuilt whenever the complete set of traces, the filter, or
the limits of the complete set change. Without traces or a filter the
table is empty.
*/
public class TracesMap extends DefaultObservable implements IObserver {
	/** Describes a group of traces. */
	public static interface IGroup {
		public String getName();
		public Long getMaxValue();
	}
	/** Assigns traces to groups. */
	public static interface IFilter {
		/** Return a non-null group for this trace, or return null to ignore (reject)
		* this trace. */
		public IGroup filter(ITraces.ITrace trace);
	}
	public static class Update {
		public static final String UPDATE_MAP = "map";
		public String getType() {
			return UPDATE_MAP;
		}
	}

	public TracesMap() {
		mGroups = new ArrayList();
		mMap = new HashMap();
		mUpdate = new Update();
	}

	/** Install the complete set of traces, then regroup and notify.
	@param listOfCompletTraces the complete set of candidate traces
	*/
	public void setTraces(ITraces listOfCompletTraces) {
		// The same instance means no regroup and no notification.
		if (mAllTraces == listOfCompletTraces)
			return;

		// Move the observer registration so only the current complete set triggers regrouping.
		if (mAllTraces != null)
			mAllTraces.removeObserver(this);

		mAllTraces = listOfCompletTraces;

		if (mAllTraces != null)
			mAllTraces.addObserver(this);

		reset();
	}

	/** Change how traces are grouped into sets, then regroup. */
	public void setFilter(IFilter filte) {
		if (mFilter == filte)
			return;
		mFilter = filte;
		reset();
	}

	/** Segregate the complete list of traces into distinct groups, in order of
	* first appearance; the order of traces within a group is preserved. */
	private void reset() {
		// Detach the FilteredTraces of the last grouping from the traces they wrap.
		for (Object traces : mMap.values())
			((FilteredTraces) traces).setTraces(null, null, null);

		mGroups.clear();
		mMap.clear();

		if (mAllTraces != null && mFilter != null) {
			// groups[t] holds the filter result for trace t, or null if the trace was rejected.
			IGroup[] groups = new IGroup[mAllTraces.getLimits().numTraces()];

			for (int t = 0; t < groups.length; t++) {
				groups[t] = mFilter.filter(mAllTraces.traceAtIndex(t));

				// contains() uses equals(), so equal groups from different traces merge into one
				// entry, kept in order of first appearance.
				if (groups[t] != null && !mGroups.contains(groups[t]))
					mGroups.add(groups[t]);
			}

			for (int f = 0; f < mGroups.size(); f++) {
				IGroup group = (IGroup) mGroups.get(f);

				// determine how many traces are actually in this group
				int n = 0;

				for (int t = 0; t < groups.length; t++)
					if (groups[t] != null && groups[t].equals(group))
						n++;

				assert(n > 0);
				int[] traceIndexes = new int[n];

				// collect the indexes of the matching traces
				n = 0;

				for (int t = 0; t < groups.length; t++)
					if (groups[t] != null && groups[t].equals(group))
						traceIndexes[n++] = t;

				assert(n == traceIndexes.length);
				// Every regroup creates new FilteredTraces, so references obtained earlier are
				// emptied and no longer updated.
				FilteredTraces traces = new FilteredTraces(group.getName());
				traces.setTraces(mAllTraces,traceIndexes,group.getMaxValue());
				// Keyed by group, so IGroup equals() and hashCode() must agree for getTraces()
				// lookups.
				mMap.put(group, traces);
			}
		}

		notifyObservers(mUpdate);
	}

	/** @return the number of groups */
	public int numTraces() {
		return mGroups.size();
	}

	/** @return the group at the given index */
	public IGroup groupAtIndex(int index) {
		return (IGroup) mGroups.get(index);
	}

	/** @return the traces of the given group, or null if there are none */
	public ITraces getTraces(IGroup group) {
		if (group == null)
			return null;
		else
			return (ITraces) mMap.get(group);
	}

	/** @param index must be within [0,numTraces()). Valid until the next regroup. */
	public ITraces tracesAtIndex(int index) {
		return (ITraces) mMap.get(mGroups.get(index));
	}

	/** Regroups when the limits of the complete set of traces change. */
	public void update(IObservable observable,Object arg) {
		ITraces.IUpdate event = (ITraces.IUpdate) arg;

		// Only "limits" updates regroup; data updates reach each FilteredTraces directly.
		if (event.getType() == "limits")
			reset();
	}

	private ArrayList mGroups;
	private HashMap mMap; // maps each IGroup to its FilteredTraces
	private ITraces mAllTraces;
	private IFilter mFilter;
	private Update mUpdate;
}
