/*
 * Shows a text summary per trace of an ITraces source, as a two-column grid in this label. Each
 * row has the trace id, centred, next to its minimum, current and maximum values. The grid is
 * rebuilt when the source or its limits change, and the value texts are refreshed on every update.
 */
package com.quavetor.gui.trace;

import com.quavetor.trace.ITraces;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TracesSummaryPane extends JLabel implements IObserver {
	private static final long serialVersionUID = 1L;

	// ****************************************************************************************************************

	private ITraces            mTraces;
	private ITraces.ILimits    mLimits;
	/**
	 * Indexed [trace][0] for the id label and [trace][1] for the values label.
	 */
	private JLabel             mLabels[][];
	/**
	 * Indexed by trace number without wrapping, so when set it needs at least one colour per
	 * trace.
	 */
	private Color              mColors[];

	// ****************************************************************************************************************

	public void setColors(Color colors[]) {
		mColors = colors;
	}

	// ****************************************************************************************************************

	public void setTraces(ITraces traces) {
		// XXX Compare against old value, don't remove observer unless necessary
		if (mTraces == traces) {
			return;
		}
		if (mTraces != null) {
			mTraces.removeObserver(this);
			mLimits = null;
		}
		mTraces = traces;
		if (mTraces != null) {
			mTraces.addObserver(this);
			mLimits = mTraces.getLimits();
		}

		// Layout comes first because updateLabels writes into the labels it creates.
		updateLayout();
		updateLabels();
	}

	// ****************************************************************************************************************

	private void updateLayout() {
		removeAll();

		// Without limits or traces the grid holds one blank label, which keeps the component's
		// layout valid.
		if (mLimits == null || mLimits.numTraces() == 0) {
			mLabels = new JLabel[1][1];
			mLabels[0][0] = new JLabel("");

			setLayout(new GridLayout(1, 1));
			add(mLabels[0][0]);
			return;
		}

		// Sized from the same limits that updateLabels loops over, so the row count and the label
		// array agree.
		mLabels = new JLabel[mLimits.numTraces()][2];
		setLayout(new GridLayout(mLabels.length, 2));
		for (int t = 0; t < mLimits.numTraces(); t++) {
			ITraces.ITrace trace = mTraces.traceAtIndex(t);
			Object id = trace.getId();
			mLabels[t][0] = new JLabel(((id) != null) ? id.toString() : "???");
			mLabels[t][0].setHorizontalAlignment(SwingConstants.CENTER);
			mLabels[t][1] = new JLabel();

			add(mLabels[t][0]);
			add(mLabels[t][1]);
		}
	}

	// ****************************************************************************************************************

	private void updateLabels() {
		if (mLimits == null) {
			return;
		}

		for (int t = 0; t < mLimits.numTraces(); t++) {
			ITraces.ITrace trace = mTraces.traceAtIndex(t);

			if (mColors != null) {
				mLabels[t][0].setForeground(mColors[t]);
				mLabels[t][1].setForeground(mColors[t]);
			}
			// An empty source has no min, current or max to show, so the values label is blanked.
			if (mTraces.getLength() > 0) {
				mLabels[t][1].setText("min: " + trace.minValue() + " curr: " + trace.currentValue() + " max: " + trace.maxValue());
			} else {
				mLabels[t][1].setText("");
			}
		}
	}

	// ****************************************************************************************************************

	@Override
	public void update(IObservable o, Object arg) {
		ITraces.IUpdate update = (ITraces.IUpdate) arg;

		// Only a limits update can change the trace count, so only then is the grid rebuilt; every
		// other update refreshes texts.
		if (update.getType() == "limits") {
			updateLayout();
		}
		updateLabels();
	}

	// ****************************************************************************************************************

}
