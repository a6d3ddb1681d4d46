/*
 * Draws each trace of an ITraces source as a line graph, right-aligned so the newest sample sits
 * in the last pixel column. Samples are turned into screen points once and kept in a per-trace
 * cache. The cache is then patched from observer updates: an appended or rotated sample changes
 * only the newest slot. Resizing, new limits or a new source recompute every slot. paintComponent
 * only joins neighbouring cached points, skipping any segment that touches a gap.
 */
package com.quavetor.gui.trace;

import com.quavetor.trace.ITraces;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

public class TracesGraphPane extends JComponent implements IObserver, ComponentListener {
	private static final long serialVersionUID = 1L;

	// ****************************************************************************************************************

	public static final boolean DRAW_LINES = true;
	/**
	 * A raw sample equal to this value is a gap. A cached point whose x equals it is also a gap,
	 * so a real point that shifts into column 0 is treated as one too.
	 */
	public static final int     NO_VALUE   = 0;

	// ****************************************************************************************************************

	private boolean      mControlsTraceLength;
	private ITraces      mTraces;
	private ITraces.ILimits       mLimits;
 	/**
 	 * Number of leading slots in each mValues row that hold current data; only these are painted.
 	 */
 	private int          mNumValues;
	/**
	 * Indexed [trace][sample]; each row has limits.maxLength() reused Point objects, so sample
	 * indices must stay below that length.
	 */
	private Point        mValues[][];
	private Color        mColors[];

	// ****************************************************************************************************************

	public TracesGraphPane() {
		addComponentListener(this);
	}

	// ****************************************************************************************************************

	public void setColors(Color colors[]) {
		mColors = colors;
	}

	// ****************************************************************************************************************

	public void setControlsTraceLength(boolean controlsTraceLength) {
		mControlsTraceLength = controlsTraceLength;
		// Applied at once only if a source is attached; otherwise setTraces applies it when one
		// arrives.
		if (mControlsTraceLength && mTraces != null) {
			mTraces.setMaxLength(getWidth());
		}
	}

	// ****************************************************************************************************************

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// Without limits there is no cache layout, so the stale cache is dropped and nothing is
		// drawn.
		if (mLimits == null) {
			mValues = null;
			return;
		}

		for (int t = 0; t < mValues.length; t++) {
			Point values[] = mValues[t];

			if (mColors != null) {
				// Colours repeat when there are more traces than colours: with 3 colours, trace 4
				// uses colour 1.
				g.setColor(mColors[t % mColors.length]);
			}

			// Starts at 1 because each step draws the segment from the previous point to this one.
			for (int v = 1; v < mNumValues; v++) {
				if (values[v - 1].x == NO_VALUE || values[v].x == NO_VALUE) {
					continue;
				}
				if (v == mNumValues - 1) {
					System.err.println(v + ": " + values[v - 1].x + "." + values[v - 1].y + "->" + values[v].x + "." + values[v].y);
				}
				if (DRAW_LINES) {
					g.drawLine(values[v - 1].x, values[v - 1].y, values[v].x, values[v].y);
				}
			}
		}
	}

	// ****************************************************************************************************************

	public void setTraces(ITraces traces) {
		// XXX Compare against old value, don't remove observer unless necessary
		if (mTraces == traces) {
			return;
		}
		// Unhook the old source first so its later updates cannot patch a cache sized for the new
		// one.
		if (mTraces != null) {
			mTraces.removeObserver(this);
			mLimits = null;
		}
		mTraces = traces;
		if (mTraces != null) {
			mTraces.addObserver(this);
			mLimits = mTraces.getLimits();
		}

		// The cache is rebuilt from the new limits before being filled, and the max length is set
		// before the fill reads getLength().
		createCache();
		if (mTraces != null) {
			if (mControlsTraceLength) {
				mTraces.setMaxLength(getWidth());
			}

			updateCache(0, mTraces.getLength() - 1);
		}

		repaint();
	}

	// ****************************************************************************************************************

	private void createCache() {
		if (mLimits == null) {
			mValues = null;
			return;
		}

		// Fresh Points start at (0,0), which counts as a gap until updateCache fills them.
		mValues = new Point[mLimits.numTraces()][mLimits.maxLength()];
		for (int t = 0; t < mValues.length; t++) {
			for (int v = 0; v < mLimits.maxLength(); v++) {
				mValues[t][v] = new Point();
			}
		}
	}

	// ****************************************************************************************************************

	private void rotateCache() {
		// Called when the trace dropped its oldest sample. Each slot takes the next slot's point
		// one column further left, so gap points stay gaps. The newest slot is then refilled by
		// updateCache.
		assert (mNumValues == mTraces.getLength());
		// Only slots below mNumValues - 1 are copied; the last slot keeps stale data until the
		// caller's updateCache rewrites it.
		for (int t = 0; t < mValues.length; t++) {
			for (int v = 0; v < mNumValues - 1; v++) {
				mValues[t][v].x = mValues[t][v + 1].x == NO_VALUE ? NO_VALUE : mValues[t][v + 1].x - 1;
				mValues[t][v].y = mValues[t][v + 1].y;
			}
		}

		// Briefly one below the source length; the following updateCache sets it back to
		// getLength().
		mNumValues--;
	}

	// ****************************************************************************************************************

	private void shiftCache() {
		for (int t = 0; t < mValues.length; t++) {
			for (int v = 0; v < mNumValues; v++) {
				if (mValues[t][v].x != NO_VALUE) {
					mValues[t][v].x--;
				}
			}
		}
	}

	// ****************************************************************************************************************

	private void updateCache() {
		if (mTraces != null) {
			updateCache(0, mTraces.getLength() - 1);
		}
	}

	// ****************************************************************************************************************

	private void updateCache(int vfrom, int vto) {
		// Right-aligns the samples: width 300 and length 120 give xshift 180, so sample 0 lands at
		// x 180 and sample 119 at x 299.
		int xshift = getWidth() - mTraces.getLength();
		System.err.println("updateCache(" + vfrom + "," + vto + "): xshift is " + xshift);

		for (int t = 0; t < mValues.length; t++) {
			ITraces.ITrace trace = mTraces.traceAtIndex(t);
			long[] l = trace.getValues();
			// The value is divided by max minus min and scaled to the height. With height 100,
			// limits 0..200 and value 50, y = 100 - 100*50/200 = 75; larger values plot higher.
			double drange = mLimits.maxValue() - mLimits.minValue();
			double dh = getHeight();

			for (int v = vfrom; v <= vto; v++) {
				if (l[v] != NO_VALUE) {
					double dvalue = l[v];
					mValues[t][v].x = xshift + v;
					mValues[t][v].y = (int) (dh - dh * dvalue / drange);
					System.err.println("Converted " + t + "[" + v + "](" + l[v] + ") to " + mValues[t][v].x + "." + mValues[t][v].y +
							"(dh=" + dh + " dvalue=" + dvalue + " drange=" + drange + ")");
				} else {
					// Marks the slot as a gap so paintComponent skips both segments that touch it.
					mValues[t][v].y     = mValues[t][v].x = NO_VALUE;
				}
			}
		}

		mNumValues = mTraces.getLength();
	}

	// ****************************************************************************************************************

	@Override
	public void update(IObservable o, Object arg) {
		ITraces.IUpdate     update = (ITraces.IUpdate) arg;

		// A rotation keeps the length: the oldest sample left and a new one arrived, so the cache
		// is shifted down one slot and only the last slot is recomputed.
		if (update.getType() == "dataRotated") {
			rotateCache();
			updateCache(mTraces.getLength() - 1, mTraces.getLength() - 1);

			repaint();
		} else if (update.getType() == "dataExtended") {
			// An extension adds one sample: existing slots stay at their indices and only move one
			// column left.
			shiftCache();
			updateCache(mTraces.getLength() - 1, mTraces.getLength() - 1);

			repaint();
		} else if (update.getType() == "limits") {
			// New limits can change the trace count, the maximum length or the value range, so the
			// whole cache is reallocated and recomputed.
			createCache();
			updateCache();

			repaint();
		}
	}

	// ****************************************************************************************************************

	@Override
	public void componentResized(ComponentEvent e) {
		// A new width changes xshift and a new height changes the y scale, so every point is
		// recomputed.
		if (mControlsTraceLength && mTraces != null) {
			mTraces.setMaxLength(getWidth());
		}

		updateCache();
	}

	// ****************************************************************************************************************

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	// ****************************************************************************************************************

	@Override
	public void componentShown(ComponentEvent e) {
	}

	// ****************************************************************************************************************

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	// ****************************************************************************************************************

}
