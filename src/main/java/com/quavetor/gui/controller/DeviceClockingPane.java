/*
 * Shows a device clock's sync status, clock source, preferred flag, mute flags and drift as a
 * two-column grid of title labels and value labels. setConmonModel picks the clocking component
 * from the model and updateComponents turns it into localised text, falling back to "N/A" for
 * every value when no clock is present. localise, setHighlightProblems and updateThemeDesign all
 * recompute the values, so a bundle or highlight change takes effect at once; titles change only
 * through localise.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DeviceClockingPane extends JComponent implements IConmonConstants, ILocalisable, ThemeDesignUpdater
{
	private static final long serialVersionUID = 1L;

	/**
	 * Value labels, one per row, held so updateComponents can rewrite their text in place.
	 */
	private JLabel mMuteStatus, mSyncStatus, mSourceStatus, mPreferredStatus, mOffsetStatus;
	private boolean mHighlightProblems = false;

	/**
	 * Title labels stay empty until localise supplies a bundle.
	 */
	private JLabel mMuteTitle = new JLabel(), mSyncTitle = new JLabel(), mSourceTitle = new JLabel();
	private JLabel mPreferredTitle = new JLabel(), mOffsetTitle = new JLabel();

	private ResourceBundle mBundle;;

	/**
	 * Clocking component of the current model, or null when no model is set, which makes every
	 * value show "N/A".
	 */
	private IConmonModel.IClock mClock;

	public DeviceClockingPane()
	{
		mMuteStatus = new JLabel();
		mSyncStatus = new JLabel();
		mSourceStatus = new JLabel();
		mPreferredStatus = new JLabel();
		mOffsetStatus = new JLabel();

		// One row, two columns: titles on the left, values on the right, each column half the
		// width.
		setLayout(new GridLayout(1, 2));

		JPanel leftPane = new JPanel();
		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.PAGE_AXIS));
		leftPane.setAlignmentX(LEFT_ALIGNMENT);
		leftPane.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		leftPane.setOpaque(false);
		// Titles and values are added in the same order so each title sits level with its value.
		leftPane.add(mMuteTitle);
		leftPane.add(mSyncTitle);
		leftPane.add(mSourceTitle);
		leftPane.add(mPreferredTitle);
		leftPane.add(mOffsetTitle);

		JPanel rightPane = new JPanel();
		rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.PAGE_AXIS));
		rightPane.setAlignmentX(LEFT_ALIGNMENT);
		rightPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		rightPane.setOpaque(false);
		rightPane.add(mMuteStatus);
		rightPane.add(mSyncStatus);
		rightPane.add(mSourceStatus);
		rightPane.add(mPreferredStatus);
		rightPane.add(mOffsetStatus);

		add(leftPane);
		add(rightPane);

		// Starts with no model so every value label shows "N/A" before a device is assigned.
		setConmonModel(null);
	}

	public void setConmonModel(IConmonModel model)
	{
		mClock = null;
		if (model != null)
			mClock = (IConmonModel.IClock) model.componentAtIndex(COMPONENT_CLOCKING);
		updateComponents();
	}

	private void updateComponents()
	{
		String status = "N/A";
		boolean statusError = false;	// whether to indicate an error against the sync status (if being done)
		String source = "N/A";
		String preferred = "N/A";
		String offset = "N/A";
		String mute = "N/A";		
		
		if (mClock != null)
		{	
			// Servo state 3 wins over every other check; the clock state is only consulted when
			// the servo state is not 3.
			if (mClock.getServoState() == 3)
			{
				status = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.locked.title");
			}
			else if (mClock.getState() == 3)
			{
				status = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.notlocked.title");
				statusError = true;
			}
			else
			{
				boolean master = false;
				boolean disabled = true;
				// Uses the extended port list when it has entries and falls back to the indexed
				// ports otherwise; both loops apply the same state rules.
				if (mClock.getPortsExt2().isEmpty())
				{
					for (int i = 0; i < mClock.numPorts(); i++)
					{
						IConmonModel.IClock.IPort port = mClock.portAtIndex(i);
						if (port != null)
						{
							// A port in state 6 sets master; any other state except 3 clears
							// disabled, so with no ports at all disabled stays true. Null ports
							// are skipped.
							if (port.getState() == 6)
								master = true;
							else if (port.getState() != 3)
								disabled = false;
						}
					}
				}
				else
				{
					for (IConmonModel.IClock.IPortExt2 port : mClock.getPortsExt2())
					{
						if (port.getState() == 6)
							master = true;
						else if (port.getState() != 3)
							disabled = false;
					}
				}
				
				// Master takes priority over disabled, so one port in state 6 selects the leader
				// text even if the rest are in state 3.
				if (master)
					status = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.leader.title");
				else if (disabled)
				{
					status = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.disabled.title");
					statusError = true;
				}
				else
				{
					status = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.error.title");
					statusError = true;
				}
			}
					                
			// A source of 0 selects the fixed "no" text; otherwise the word clock state is
			// formatted.
			if (mClock.getSource() != 0)
				source = PtpUtils.getWordClockStateString(mBundle, mClock.getWordClockState());				
			else
				source = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.source.no.title");					        
				
			mute = PtpUtils.getMuteFlagsString(mBundle, mClock.getMuteFlags(), ",");
			
			if (mClock.isPreferred())
				preferred = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.preffered.yes.title");
			else
				preferred = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.preffered.no.title");
			
			// Integer division truncates toward zero, e.g. a drift of 2500 shows "2" and -2500
			// shows "-2", followed by the unit text.
			offset = (Integer.toString(mClock.getDrift() / 1000) + " " + ResourceBundleUtils.getString(mBundle, "unit.ppm"));
			
		}

		mMuteStatus.setText(mute);
		mSyncStatus.setText(status);
		mSourceStatus.setText(source);
		mPreferredStatus.setText(preferred);
		mOffsetStatus.setText(offset);
		
		// The error colour is only applied while highlighting is enabled.
		if (mHighlightProblems && statusError)
		{
			mSyncStatus.setForeground(UIManager.getColor("ClockFrame.errorColor"));
		}
		else
		{
			// Null restores the label's default foreground, clearing any earlier error colour.
			mSyncStatus.setForeground(null);	// default
		}
	}

	private void updateTitles()
	{
		// A trailing space separates each title from its value in the next column.
		mMuteTitle.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.mute.title") + " ");
		mSyncTitle.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.sync.title") + " ");
		mSourceTitle.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.source.title") + " ");
		mPreferredTitle.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.preffered.title") + " ");
		mOffsetTitle.setText(ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.history.device.clock.offset.title") + " ");
	}

	// ILocalisable
	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle is ignored, keeping the current bundle and labels unchanged.
		if (bundle != null)
		{
			mBundle = bundle;
			updateTitles();
			updateComponents();
		}
	}

	public void setHighlightProblems(boolean value)
	{
		// Refreshes only when the flag actually changes.
		if (mHighlightProblems != value)
		{
			mHighlightProblems = value;
			updateComponents();
		}
	}

	@Override
	public void updateThemeDesign()
	{
		updateComponents();	// trigger a refresh of the area when the theme is changed.			
	}
}
