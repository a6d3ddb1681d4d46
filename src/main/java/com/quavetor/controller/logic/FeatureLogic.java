/*
 * Drives one feature of a device by binding to a feature model and feature comms pair, observing
 * both and naming itself after the device and the feature. Requests go through the inner
 * FeatureRequestHandler, which reports the bound device and passes comms to awaitResources, so
 * this logic listens on them until asyncRequestsAvailable removes the registration. One delay
 * timer is held in mDelayTimer; subclasses react to it in onDelayTimerFired and supply refresh.
 */
package com.quavetor.controller.logic;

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
    implements IAsyncCommsListener, IObserver,
    IDanteConstants, ISchedulableTimerHandler
{
    /**
     * Index into FEATURE_NAMES; it is set once in the constructor and used for naming.
     */
    protected final int mFeature;

    /**
     * Comms this logic is currently registered on as a listener, or null when there is none.
     */
    protected IAsyncComms mRequestComms;
    protected IFeatureModel mFeatureModel;
    protected IFeatureComms mFeatureComms;
    
    protected ISchedulableTimer mDelayTimer;

    //---------------------------------------------------------------------------------------
    // AbstractLogic implementations

    // IAsyncComms may be available now or later.  We should be ready to make requests.
    public void awaitResources(IAsyncComms comms)
    {
        // Only the first comms is registered; later calls are ignored until the field is cleared,
        // so no second listener is added.
        if (mRequestComms == null)
        {
            mRequestComms = comms;
            mRequestComms.addAsyncCommsListener(this);
        }
    }

    //---------------------------------------------------------------------------------------
    // FeatureLogic

    // Constructor.
    public FeatureLogic(AbstractLogic parent, String name, String[] logicStateNames, int state, int feature)
    {
        super(parent, name, logicStateNames, state);
        mFeature = feature;
    }

    /**
     * Returns true when the binding changed, and false when both arguments equal the current ones,
     * leaving everything as it was.
     */
    public boolean setFeature(IFeatureModel model, IFeatureComms comms)
    {
        // Don't waste time if we're not changing anything.
        if (mFeatureModel == model && mFeatureComms == comms)
        {
            return false;
        }

        // A pending request-comms registration is dropped on rebinding, so the next awaitResources
        // registers afresh.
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
        mFeatureComms = comms;

        // Observers and the device-qualified name apply only when both are non-null; e.g. device
        // "Amp1" with feature 2 gives "Amp1." plus FEATURE_NAMES[2]. A half-bound pair gets the
        // bare feature name and no observers.
        if (mFeatureModel != null && mFeatureComms != null)
        {
            // Change sub-logic name.
            setName(mFeatureModel.getDevice().getName() + "." + FEATURE_NAMES[mFeature]);

            mFeatureModel.addObserver(this);
            mFeatureComms.addObserver(this);
        }
        else
        {
            // Change sub-logic name.
            setName(FEATURE_NAMES[mFeature]);
        }

        return true;
    }

    //---------------------------------------------------------------------------------------
    // IAsyncCommsListener implementation

    public void asyncRequestsAvailable(IAsyncComms comms)
    {
        // Unregisters and clears the field once notified, so a later awaitResources call can
        // register again.
        comms.removeAsyncCommsListener(this);
        mRequestComms = null;
    }

    //---------------------------------------------------------------------------------------
    // Utilities

    /** Is delay timer set? */
    protected boolean isDelayTimerSet()
    {
        return mDelayTimer != null;
    }

    /** Set the delay timer. It is cleared when it fires.
     * Will not overwrite existing timer.
     * */
    protected void setDelayTimer(long duration)
    {
        // An existing timer is kept, so repeated calls never extend or shorten the delay; the
        // first duration holds.
        if (mDelayTimer == null) {
            mDelayTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, duration, "update delay");
        }
    }

    /** Cancel delay timer, if set */
    protected void cancelDelayTimer()
    {
        if (mDelayTimer != null)
        {
            mDelayTimer.cancel();
            mDelayTimer = null;
        }
    }

    // ISchedulableTimerHandler
    public void timerFired(ISchedulableTimer timer)
    {
        assert(mDelayTimer != null);
        // Cleared before the callback so onDelayTimerFired can call setDelayTimer to schedule
        // another delay.
        mDelayTimer = null;
        onDelayTimerFired();
    }

    public abstract void onDelayTimerFired();

    public IAsyncComms[] getAsyncComms()
    {
        return null;
    }

    abstract public void refresh();

    //---------------------------------------------------------------------------------------
    // Internal classes

    protected abstract class FeatureRequestHandler extends RequestHandler implements IDeviceRequestHandler
    {
        public FeatureRequestHandler(long[] requestIds)
        {
            // Passes no response ids to RequestHandler.
            super(FeatureLogic.this.mApplication, requestIds, null);
        }

        public FeatureRequestHandler(long[] requestIds, long[] responseIds)
        {
            super(FeatureLogic.this.mApplication, requestIds, responseIds);
        }

        //---------------------------------------------------------------------------------------
        // IDeviceRequestHandler implementation

        /** @see IDeviceRequestHandler */
        public String getDeviceName()
        {
            // Null when no model is bound.
            return mFeatureModel != null? mFeatureModel.getDevice().getName() : null;
        }

        /** @see IDeviceRequestHandler */
        public IAsyncComms getAsyncComms()
        {
            // Requires a bound mFeatureComms, as there is no null check here.
            return mFeatureComms.getAsyncComms();
        }

        /** @see IDeviceRequestHandler */
        public void awaitResources(IAsyncComms comms)
        {
            // Delegates so the outer logic owns the listener registration and its
            // single-registration guard.
            FeatureLogic.this.awaitResources(comms);
        }

        /** @see IDeviceRequestHandler */
        public Object getRequestSource()
        {
            return mFeatureComms != null ? mFeatureComms.getDevice() : null;
        }

        /** @see IDeviceRequestHandler */
        public String getRequestTarget()
        {
            // Returns "???" when comms or its device is absent.
            return mFeatureComms == null ||
                   mFeatureComms.getDevice() == null ? "???" : mFeatureComms.getDevice().getName();
        }
    }
}
