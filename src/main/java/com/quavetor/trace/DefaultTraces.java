package com.quavetor.trace;

import com.quavetor.util.DefaultObservable;

/** An implementation of ITraces. Maintains a fixed maximum length and
fixed max/min boundaries for all traces. The implementor adds values to
all traces whenever data is extended. The maximum length of traces can be
changed at any time.

<p>Internally, data is stored as long[] arrays.
*/

public class DefaultTraces extends DefaultObservable implements ITraces {
	class Limits implements ILimits
	{
		public int numTraces() {
			// 0 before updateTraces() is called, and after setLimits() has discarded the traces.
			return mTraces != null ? mTraces.length : 0;
		}

		public int maxLength() {
			return mMaxLength;
		}

		public long minValue() {
			return mMinValue;
		}

		public long maxValue() {
			return mMaxValue;
		}

	}

	class Trace implements ITrace {
		/////////////////////////////////////////////////
		//  Implementation
		/////////////////////////////////////////////////
		public Trace(Object id) {
			mId = id;
		}

		/** Identifier of this trace. */
		public Object getId() {
			return mId;
		}

		/** Sampled values, oldest first. */
		public long[] getValues() {
			return mValues;
		}

		/** Most recently sampled Value of trace. */
		public long currentValue() {
			// Uses the series length shared by all traces; returns 0 when nothing has been
			// sampled.
			return mValues != null && mLength > 0 ? mValues[mLength - 1] : 0;
		}

		/** Minimum Value of trace. */
		public long minValue() {
			return mMinValue;
		}

		/** Maximum Value of trace. */
		public long maxValue() {
			return mMaxValue;
		}

		private Object mId; // trace identifier
		private long[] mValues; // samples, oldest first
		private long mMinValue; // minimum value in mValues
		private long mMaxValue; // maximum value in mValues

	}

	class Update implements IUpdate {
		/** Type of update; one of:
			"limits" -- traces were added or removed, or the limits changed
			"dataExtended" -- a value was appended to each trace
			"dataRotated" -- a value was appended to each trace, pushing the
			oldest value off the old side of the queue.
		*/
		public String getType() {
			return mType;
		}

		protected void setType(String type) {
			mType = type;
		}
		private String mType;
	}

	public DefaultTraces(String name) {
		mName = name;
		// One Update object is reused for every notification, so observers must read its type
		// before the next change.
		mUpdate = new Update();
		mLimits = new Limits();
	}

	/** Set the max length of the series and the value boundaries. Any
	existing traces are discarded.
	@param	maxLength	maximum number of samples in each trace
	@param	minValue	lowest value for any trace
	@param	maxValue	highest value for any trace
	*/
	public void setLimits(int maxLength, long minValue, long maxValue) {
		// Observers are notified only when something changed; repeating the same limits is silent.
		boolean changed = false;

		if (mMaxLength != maxLength) {
			mMaxLength = maxLength;
			changed = true;
		}

		if (mMinValue != minValue) {
			mMinValue = minValue;
			changed = true;
		}

		if (mMaxValue != maxValue) {
			mMaxValue = maxValue;
			changed = true;
		}

		// Dropping existing traces counts as a change even when the numeric limits are equal.
		if (mTraces != null) {
			mTraces = null;
			changed = true;
		}
		mLength = 0;

		if (changed) {
			mUpdate.setType("limits");
			notifyObservers(mUpdate);
		}
	}

	/** Call this when the set of traces changes. You can add, remove, or
	reorder traces. Data of traces that are kept is preserved. */
	public void updateTraces(Object[] traceIds) {
		if (traceIds != null && traceIds.length > 0) {
			Trace[] old = mTraces;
			mTraces = new Trace[traceIds.length];

			// for each trace, search old traces for identity and reuse it
			for (int t = 0; t < mTraces.length; t++) {
				// A null id is replaced in the caller's array by a new Object, which equals no old
				// id, so that slot gets a new empty trace.
				if (traceIds[t] == null)
					traceIds[t] = new Object();

				if (old != null) {
					for (int o = 0; o < old.length; o++) {
						// Matching uses equals(), so a trace whose id is equal to an old one keeps
						// its samples and min/max.
						if (old[o] != null && old[o].mId.equals(traceIds[t])) {
							mTraces[t] = old[o];
							old[o] = null;
							break;
						}
					}
				}

				if (mTraces[t] == null) {
					mTraces[t] = new Trace(traceIds[t]);
					// A trace added while data exists reads zeros for the earlier samples.
					mTraces[t].mValues = new long[mMaxLength];
				}
			}
		}
		else
			mTraces = null;

		// any change to the set of traces is reported as a limits update
		mUpdate.setType("limits");
		notifyObservers(mUpdate);
	}

	/** Name of this ITraces. */
	public String getName() {
		return mName;
	}

	public ILimits getLimits() {
		return mLimits;
	}

	/** Trace at the given index. */
	public ITrace traceAtIndex(int i) {
		return mTraces[i];
	}

	/** Number of records currently in the series. Arrays in ITrace may
	* have unused entries beyond this boundary. */
	public int getLength() {
		return mLength;
	}

	/** Change the maximum length of the time series. Grow or shrink the
	length of all traces. */
	public void setMaxLength(int length) {
		if (length == mMaxLength)
			return;

		// number of samples that survive the resize
		int newLength = Math.min(length, mLength);

		// resize arrays
		if (mTraces != null) {
			for (int t = 0; t < mTraces.length; t++) {
				long[] old = mTraces[t].mValues;
				mTraces[t].mValues = new long[length];
				System.arraycopy(old, mLength - newLength, mTraces[t].mValues, 0, newLength);

				if (newLength > 0) {
					// Min and max are recomputed from the surviving samples only.
					mTraces[t].mMinValue = mTraces[t].mValues[0];
					mTraces[t].mMaxValue = mTraces[t].mValues[0];

					for (int v = 1; v < newLength; v++) {
						if (mTraces[t].mMinValue > mTraces[t].mValues[v])
							mTraces[t].mMinValue = mTraces[t].mValues[v];

						if (mTraces[t].mMaxValue < mTraces[t].mValues[v])
							mTraces[t].mMaxValue = mTraces[t].mValues[v];
					}
				}
				else {
					mTraces[t].mMinValue = 0;
					mTraces[t].mMaxValue = 0;
				}
			}
		}

		mMaxLength = length;
		mLength = Math.min(mLength, mMaxLength);

		mUpdate.setType("limits");
		notifyObservers(mUpdate);
	}

	/** Add a new value to each trace. The [n-1] value in each trace is the
	* newest sample. If the series is full, the oldest values are
	* discarded. */
	public void extend(long[] values) {
		// Without traces the call is ignored and observers are not notified.
		if (mTraces == null)
			return;

		// values is read by trace index, one entry per trace.
		for (int t = 0; t < mTraces.length; t++) {
			// Full: shift left by one and write the newest last. Example with max length 3:
			// [a,b,c] extended by d gives [b,c,d].
			if (mLength == mMaxLength) {
				System.arraycopy(mTraces[t].mValues, 1, mTraces[t].mValues, 0, mLength - 1);
				mTraces[t].mValues[mLength - 1] = values[t];
			}
			else
				mTraces[t].mValues[mLength] = values[t];

			// The first sample seeds min and max.
			if (mLength > 0) {
				if (mTraces[t].mMinValue > values[t])
					mTraces[t].mMinValue = values[t];

				if (mTraces[t].mMaxValue < values[t])
					mTraces[t].mMaxValue = values[t];
			}
			else {
				mTraces[t].mMinValue = values[t];
				mTraces[t].mMaxValue = values[t];
			}
		}

		// mLength is shared by all traces, so it advances once, after every trace has been
		// written.
		if (mLength < mMaxLength) {
			mLength++;
			mUpdate.setType("dataExtended");
		}
		else
			mUpdate.setType("dataRotated");

		notifyObservers(mUpdate);
	}

	protected Trace[] mTraces;
	private Update mUpdate;
	private Limits mLimits;
	private String mName;
	private int mMaxLength;
	private long mMinValue;
	private long mMaxValue;
	private int mLength; // number of samples collected
}
