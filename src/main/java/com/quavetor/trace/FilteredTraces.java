package com.quavetor.trace;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

/** An implementation of ITraces that exposes a selected subset of the
traces of another ITraces, optionally with its own maximum value.

<p>Use setTraces() at any time to change the data presented by this object.
*/

public class FilteredTraces extends DefaultObservable implements ITraces,IObserver {
	class Limits implements ILimits {
		public int numTraces() {
			return mTraces != null ? mTraces.length : 0;
		}

		public int maxLength() {
			// Length and min come from the wrapped traces; 0 before setTraces() or after it was
			// given null traces.
			return mAllTraces != null ? mAllTraces.getLimits().maxLength() : 0;
		}

		public long minValue() {
			return mAllTraces != null ? mAllTraces.getLimits().minValue() : 0;
		}

		/** You can set a max-value on traces segregated by this filter. */
		public long maxValue() {
			// Reports 0 whenever nothing is wrapped, even if a max value was once given.
			if (mAllTraces == null)
				return 0;
			else if (mMaxValue != null)
				return mMaxValue.longValue();
			else
				return mAllTraces.getLimits().maxValue();
		}
	}

	class Trace implements ITrace {
		public Object getId() {
			// Delegates to the wrapped trace, so values follow the wrapped ITraces as it is
			// extended.
			return mTrace.getId();
		}

		public long[] getValues() {
			return mTrace.getValues();
		}

		/** Minimum Value of trace. */
		public long minValue() {
			return mTrace.minValue();
		}

		/** Most recently sampled Value of trace. */
		public long currentValue() {
			return mTrace.currentValue();
		}

		/** Maximum Value of trace. */
		public long maxValue() {
			return mTrace.maxValue();
		}

		/////////////////////////////////////////////////
		//  Implementation
		/////////////////////////////////////////////////

		private ITrace mTrace;
	}

	class Update implements IUpdate {
		/** Type of update; one of:
			"limits" -- the selection of traces changed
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

	public FilteredTraces(String name) {
		mName = name;
	}

	/** Name of this ITraces. */
	public String getName() {
		return mName;
	}

	public ILimits getLimits() {
		return mLimits;
	}

	/** The traces selected by the last call to setTraces(). Null before first
	call, otherwise at least one trace. */
	public ITrace traceAtIndex(int i) {
		// i indexes the selection, not the wrapped traces.
		return mTraces != null ? mTraces[i] : null;
	}

	/** Number of records currently in the series. Arrays in ITrace may
	have unused entries beyond this boundary. Always smaller than or equal to
	getLimits().maxLength()
	@return the length of the underlying complete traces record, as if all
	traces were selected. The length of selected traces will be the same if
	the selection is non-empty.
	*/
	public int getLength() {
		return mAllTraces != null ? mAllTraces.getLength() : 0;
	}

	/** Change the maximum length of the time series.
	<p>Passes request onto the wrapped ITraces object.*/
	public void setMaxLength(int length){
		if (mAllTraces != null)
			mAllTraces.setMaxLength(length);
	}

	/** Select which traces of the given ITraces to expose: the N-th exposed
	trace is traces.traceAtIndex(traceIndexes[N]). If there is nothing to
	select, the selection is cleared and observers are notified with a
	"limits" update. */
	public void setTraces(ITraces traces,int[] traceIndexes,Long defaultMaxValue) {
		// Detach from the previous source first so its updates stop reaching this object.
		if (mAllTraces != null)
			mAllTraces.removeObserver(this);

		mAllTraces = traces;

		if (mAllTraces != null)
			mAllTraces.addObserver(this);

		mTraceIndexes = traceIndexes;

		// With non-null traces but an empty selection, this object still observes traces and
		// forwards its data updates.
		if (traces == null || traceIndexes == null || traceIndexes.length == 0) {
			mTraces = null;
			mMaxValue = null;
		}
		else {
			mTraces = new Trace[traceIndexes.length];

			// wrap references to the selected real traces
			for (int t = 0; t < mTraceIndexes.length; t++) {
				mTraces[t] = new Trace();
				// Each wrapper holds the ITrace present now; it does not follow a later rebuild of
				// the wrapped set until setTraces() is called again.
				mTraces[t].mTrace = mAllTraces.traceAtIndex(traceIndexes[t]);
			}

			// remember the user's limit
			mMaxValue = defaultMaxValue;
		}

		mUpdate.setType("limits");
		notifyObservers(mUpdate);
	}

	/** Forwards data updates from the wrapped traces to our observers. */
	public void update(IObservable observable,Object arg) {
		IUpdate event = (IUpdate) arg;

		// Only data updates are forwarded; a "limits" update from the wrapped traces is not passed
		// on.
		if (event.getType() == "dataExtended" || event.getType() == "dataRotated") {
			mUpdate.setType(event.getType());
			notifyObservers(mUpdate);
		}
	}

	private ITraces mAllTraces; // thing wrapped by this object
	/**
	 * Reused for every notification sent by this object.
	 */
	private Update mUpdate = new Update();
	////////////////////////////////////////////////////////////////////
	// The following fields are NULL before setTraces() is called.
	////////////////////////////////////////////////////////////////////

	/** The indexes into mAllTraces passed to the last call to setTraces().
	The N-th element is the index of the trace wrapped by mTraces[N]. */
	private int[] mTraceIndexes;

	/** Wrappers of the traces selected by the last call to setTraces(). */
	private Trace[] mTraces;

	/** The max value passed to setTraces(); if null, the max value of
	mAllTraces is published instead. */
	private Long mMaxValue;

	private Limits mLimits = new Limits();

	private String mName;
}
