/*
 * Shows one labelled icon per LED of the selected device's conmon model, rebuilding its rows when
 * the device, the model or the LED count changes. A DeviceObserver calls updatePane on component
 * updates and on feature add and remove. setDevice installs the device and starts a one-second
 * timer that reschedules itself on each firing, flipping a shared blink flag and redrawing every
 * row so flashing LEDs alternate with the off icon. While mUpdating is set, updatePane returns at
 * once, so no rebuild happens partway through setDevice.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.SchedulableTimers;

import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

//
//	class LedsPane
//
public class LedsPane extends JComponent
	implements ISchedulableTimerHandler, IDanteConstants, IConmonConstants, IQuavetorMessageConstants
{
	/** Label per LED type (ILed.getType()); the LED status message carries no type names. */
	private static final String[] LED_TYPE_STRINGS = { "Led 0", "Led 1", "Led 2", "Led 3", "Led 4", "Led 5", "Led 6", "Led 7" };
			
	class DeviceObserver extends AbstractDeviceObserver
	{
		public DeviceObserver()
		{
			// conmon feature
			super(1);
		}
		/**
		 * Only component ids 0 and 6 trigger a refresh; updates to any other component are
		 * ignored.
		 */
		protected void onComponentUpdated(int feature, int id)
		{
			// versions or leds component
			if (id == 0 || id == 6)
				LedsPane.this.updatePane();
		}
		protected void onFeatureAdded(int feature)
		{
			LedsPane.this.updatePane();
		}
		protected void onFeatureRemoved(int feature)
		{
			LedsPane.this.updatePane();
		}
	}
	

	//
	//	class LedPane
	//
	class LedPane extends JLabel
	{
		/**
		 * Null until setLed is called, in which case the row falls back to the defaults below.
		 */
		private IConmonModel.ILeds.ILed			mLed;
		
		public LedPane()
		{			
			updatePane();
		}
		
		public void setLed(IConmonModel.ILeds.ILed led)
		{
			mLed = led;
			updatePane();
		}
		
		private void updatePane()
		{
			// A missing LED gives type 0, colour 0 and state 0, so the row shows
			// LED_TYPE_STRINGS[0] with the off icon.
			int type = (mLed != null ? mLed.getType() : 0 );
			int colour = (mLed != null ? mLed.getColour() : 0);
			int state = (mLed != null ? mLed.getState() : 0);
			
			// State 0 and the off phase of state 2 both use icon 0; any other state shows the
			// LED's own colour steadily. Example: state 2, colour 3, mBlinkOn false gives
			// mColourIcons[0].
			if (state == 0)
			{
				// disabled: force colour to off
				colour = 0;
			}
			else if (state == 2)
			{
				// flashing: show off during the blink-off phase
				if (!mBlinkOn) 
				{
					colour = 0;
				}
			}

			// The colour value indexes mColourIcons directly, so the array passed to the
			// constructor needs an entry for every colour the model reports.
			setIcon(mColourIcons[colour]);

			String text = LED_TYPE_STRINGS[type];
			setText("<HTML><B>" + text + "</B></HTML>");

		}
	}
	
	/*-- Constructors ----------------------------------------------------------------------*/

	public LedsPane(SchedulableTimers timers, Icon[] colourIcons)
	{ 
		mTimers = timers;
		mColourIcons = colourIcons;
		mDeviceObserver = new DeviceObserver();
		mPanes = null;
	} 
	
	/*-- Methods ---------------------------------------------------------------------------*/
		
	//
	//	setDevice(IDevice device)
	//
	public void setDevice(IDevice device)
	{
		// suppress pane updates while the device is being set
		mUpdating = true;

		// The observer is switched first so the closing updatePane reads the new device.
		mDeviceObserver.setDevice(device);

		if (device != null)
		{
			// A timer is created only when none is running, so moving from one device to another
			// keeps a single blink cycle.
			if (mTimer == null)
				mTimer = mTimers.createRelativeTimer(this, 1000L, "Led Blink");
		}
		else
		{
			if (mTimer != null)
			{
				// With no device the blink cycle stops, because the timer is no longer
				// rescheduled.
				mTimer.cancel();
				mTimer = null;
			}
		}
		
		mUpdating = false;
		updatePane();
	}
	
	//
	//	public void timerFired(ISchedulableTimer timer)
	//
	public void timerFired(ISchedulableTimer timer)
	{
		// toggle blink phase, then refresh Leds panes
		mBlinkOn = !mBlinkOn;
		// mPanes is null whenever no LEDs are shown.
		if (mPanes != null)
		{
			for (int i = 0; i< mPanes.length; i++)
				mPanes[i].updatePane();
		}
		
		assert(mDeviceObserver.getDevice() != null);
		// Each firing schedules the next 1000 ms timer, which keeps blinking going until
		// setDevice(null) cancels it.
		mTimer = mTimers.createRelativeTimer(this, 1000L, "Led Blink");
	}
	
	
	//
	//	updatePane()
	//
	private void updatePane()
	{
		if (mUpdating) return;
		
		IDevice device = mDeviceObserver.getDevice();
		// Each lookup yields null when the one before it did, so a missing device, model or
		// component ends in the else branch.
		IConmonModel model =  (device != null ? (IConmonModel)device.getModel(FEATURE_CONMON) : null);
		IConmonModel.IVersions versions = (model != null ? model.getVersions() : null);
		IConmonModel.ILeds leds = (model != null ? (IConmonModel.ILeds) model.componentAtIndex(COMPONENT_LEDS) : null);
		// display device Leds
		
		if (versions != null && versions.hasLeds() && leds != null)
		{
			// check if number of leds has changed
			if (mPanes == null || mPanes.length != leds.numLeds() )
			{
				// The new array starts with null slots, so the loop below creates and adds every
				// row after the old rows are removed.
				mPanes = new LedPane[leds.numLeds()];
				removeAll();
				setLayout(new GridLayout(mPanes.length,1) );
			}
			
			// update all Leds panes
			for (int i = 0; i< mPanes.length; i++)
			{
				if ( mPanes[i] == null )
				{
					mPanes[i] = new LedPane();
					add(mPanes[i]);
				}
				// The rows are rebound on every pass, even when the count is unchanged, so they
				// pick up fresh LED objects.
				mPanes[i].setLed( leds.ledAtIndex(i) );
			}
		}
		else
		{
			// no Leds to display
			mPanes = null;				
			removeAll();
		}
	} // updatePane()
	

	/*-- Instance Variables ----------------------------------------------------------------*/

	private SchedulableTimers			mTimers;
	private Icon[]						mColourIcons;
	private DeviceObserver				mDeviceObserver;
	private LedPane[]					mPanes;
	private ISchedulableTimer			mTimer;
	private boolean						mUpdating;
	private boolean						mBlinkOn;

}
