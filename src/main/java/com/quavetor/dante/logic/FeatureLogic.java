/*
 * Base for logic bound to one feature of one device. setFeature binds a feature model and feature
 * comms, observes both, and renames this logic to the device name plus the feature name. Handlers
 * built from FeatureRequestHandler read the device and comms from those same fields, so they
 * always see the pair bound most recently. Those handlers pass resource waits to awaitResources,
 * which listens on one IAsyncComms until asyncRequestsAvailable releases it. Only one delay timer
 * can be armed at a time; subclasses react to it in onDelayTimerFired and also supply refresh.
 */
package com.quavetor.dante.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncCommsListener;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDeviceRequestHandler;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObserver;

public abstract class FeatureLogic extends AbstractStatefulLogic
	implements IAsyncCommsListener, IObserver, IDanteConstants, ISchedulableTimerHandler
{
	/**
	 * Index of this feature; setFeature uses it to look up the name in FEATURE_NAMES.
	 */
	protected final int mFeature;
	
	/**
	 * Comms currently being waited on. It is non-null only from awaitResources until
	 * asyncRequestsAvailable, or until a setFeature call that changes the binding.
	 */
	protected IAsyncComms mRequestComms;
	
	protected IFeatureModel mFeatureModel;
	protected IFeatureComms mFeatureComms;
	
	/**
	 * Pending one-shot delay timer, or null. It is cleared by cancelDelayTimer, and also just
	 * before onDelayTimerFired runs.
	 */
	protected ISchedulableTimer mDelayTimer;
	
	/**
	 * Inner rather than static, so each handler reads the enclosing logic's current model and
	 * comms fields instead of values captured at construction.
	 */
	protected abstract class FeatureRequestHandler extends RequestHandler
		implements IDeviceRequestHandler
	{
		public FeatureRequestHandler(long[] requestTimeoutsMs)
		{
			super(mApplication, requestTimeoutsMs, null);
		}
		
		public FeatureRequestHandler(long[] requestTimeoutMs,
			long[] replyTimeoutMs)
		{
			super(mApplication, requestTimeoutMs, replyTimeoutMs);
		}
		
		@Override
		public String getDeviceName()
		{
			if (mFeatureModel != null)
			{
				return mFeatureModel.getDevice().getName();
			}
			return null;
		}
		
		@Override
		public IAsyncComms getAsyncComms()
		{
			if (mFeatureComms == null)
			{
				return null;
			}
			return mFeatureComms.getAsyncComms();
		}
		
		@Override
		public void awaitResources(IAsyncComms asyncComms)
		{
			FeatureLogic.this.awaitResources(asyncComms);
		}
		
		@Override
		public Object getRequestSource()
		{
			if (mFeatureComms == null)
			{
				return null;
			}
			return mFeatureComms.getDevice();
		}
		
		@Override
		public String getRequestTarget()
		{
			if (mFeatureComms != null && mFeatureComms.getDevice() != null)
			{
				return mFeatureComms.getDevice().getName();
			}
			// Placeholder text when no comms or device is bound, so callers get a non-null string.
			return "???";
		}
	}
	
	/*
	 * Queue until requests complete. Also request that when they complete, this
	 * object is notified using asyncRequestsAvailable.
	 */
	public void awaitResources(IAsyncComms asyncComms)
	{
		// Only the first caller's comms is recorded. Later calls made while a wait is pending are
		// ignored, so this object is registered on one comms at a time.
		if (mRequestComms == null)
		{
			mRequestComms = asyncComms;
			mRequestComms.addAsyncCommsListener(this);
		}
	}
	
	public FeatureLogic(DeviceLogic parent, String name, String[] stateNames,
		int initialState, int feature)
	{
		super(parent, name, stateNames, initialState);
		
		mFeature = feature;
	}
	
	/**
	 * Returns false with no side effects when both arguments are the objects already bound.
	 * Otherwise it rebinds and returns true, even when either argument is null.
	 */
	public boolean setFeature(IFeatureModel model, IFeatureComms deviceComms)
	{
		if (mFeatureModel == model && mFeatureComms == deviceComms)
		{
			return false;
		}
		
		// A pending resource wait belongs to the old binding, so it is dropped before switching.
		if (mRequestComms != null)
		{
			mRequestComms.removeAsyncCommsListener(this);
			mRequestComms = null;
		}
		
		if (mFeatureModel != null)
		{
			mFeatureModel.removeObserver(this);
		}
		
		if (mFeatureComms != null)
		{
			mFeatureComms.removeObserver(this);
		}
		
		mFeatureModel = model;
		mFeatureComms = deviceComms;
		
		// Observers are attached only when both the model and the comms are present. If either is
		// null, this logic observes nothing and is named by the feature name alone, without the
		// device name and ".".
		if (mFeatureModel != null && mFeatureComms != null)
		{
			setName(
				mFeatureModel.getDevice().getName() + "." + FEATURE_NAMES[mFeature]);
			mFeatureModel.addObserver(this);
			mFeatureComms.addObserver(this);
		}
		else
		{
			setName(FEATURE_NAMES[mFeature]);
		}
		
		return true;
	}
	
	public void asyncRequestsAvailable(IAsyncComms comms)
	{
		// The listener is removed from the comms that signalled, then the wait slot is freed so
		// awaitResources can register again.
		comms.removeAsyncCommsListener(this);
		
		mRequestComms = null;
	}
	
	public IAsyncComms[] getAsyncComms()
	{
		return null;
	}
	
	/**
	 * Check if a delay timer is set.
	 * 
	 * @return true if set, false if not set.
	 */
	protected boolean isDelayTimerSet()
	{
		return mDelayTimer != null;
	}
	
	/**
	 * Set delay timer if not set.
	 * 
	 * @param timeoutMs
	 *            The timeout to wait before notifying, in milliseconds.
	 */
	protected void setDelayTimer(long timeoutMs)
	{
		// A call made while the timer is armed keeps the first timeout; to get a new timeout,
		// cancel first.
		if (mDelayTimer == null)
		{
			mDelayTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, timeoutMs, "update delay"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Cancel delay timer if set.
	 */
	protected void cancelDelayTimer()
	{
		if (mDelayTimer != null)
		{
			mDelayTimer.cancel();
			mDelayTimer = null;
		}
	}
	
	/**
	 * Called when a delay timer fires.
	 */
	public abstract void onDelayTimerFired();
	
	/**
	 * Handle timer firings (generic).
	 */
	public void timerFired(ISchedulableTimer timer)
	{
		assert (mDelayTimer != null);
		// The field is cleared before the callback so that onDelayTimerFired can arm a fresh timer
		// through setDelayTimer.
		mDelayTimer = null;
		onDelayTimerFired();
	}
	
	public abstract void refresh();
}
