package com.quavetor.dante;

import com.quavetor.util.IObservable;

import java.util.HashMap;

/**
 * A feature models list class for keeping track of devices' feature models.
 */
//-------------------------------------------------------------------------------------

public abstract class AbstractFeatureModelList extends LegacyFilteredDevices implements IDanteConstants
{
    //---------------------------------------------------------------------------------

    public AbstractFeatureModelList(int feature)
    //---------------------------------------------------------------------------------
    {
        // The base class filters devices with a DeviceFeatureFilter for the same feature that this
        // list tracks.
        super(new DeviceFeatureFilter(feature));
        mFeature = feature;
        mFeatureModels = new HashMap();
    }

    /**
     * Adds and observes the device's feature model.
     * 
     * @param device
     */
    //---------------------------------------------------------------------------------
    protected void addFeatureModel(IDevice device)
    //---------------------------------------------------------------------------------
    {
        // Keyed by device name. The model must exist and the name must not already be tracked;
        // both are checked only by assertions.
        IFeatureModel featureModel = device.getModel(mFeature);
        assert (featureModel != null);
        assert (!mFeatureModels.containsKey(device.getName()));
        mFeatureModels.put(device.getName(), featureModel);
        featureModel.addObserver(this);
    }

    /**
     * Removes the device's feature model and stops observing it.
     * 
     * @param device
     */
    //---------------------------------------------------------------------------------
    protected void removeFeatureModel(IDevice device)
    //---------------------------------------------------------------------------------
    {
        // Looked up by device name. Removing a name that is not tracked trips the assertion.
        IFeatureModel featureModel = (IFeatureModel) mFeatureModels.remove(device.getName());
        assert (featureModel != null);
        featureModel.removeObserver(this);
    }

    /**
     * Adds and observes the device, and tracks its feature model if it matches.
     * 
     * @param device
     * @param matches
     */
    //---------------------------------------------------------------------------------
    @Override
    protected void addDevice(IDevice device, boolean matches)
    //---------------------------------------------------------------------------------
    {
        // The base class registers the device first. Every device is observed, but only matching
        // devices have their model tracked.
        super.addDevice(device, matches);
        device.addObserver(this);

        if (matches)
            addFeatureModel(device);
    }

    /**
     * Tracks or drops the device's feature model depending on whether it now matches.
     * 
     * @param device
     * @param matches
     */
    //---------------------------------------------------------------------------------
    @Override
    protected void updateDevice(IDevice device, boolean matches)
    //---------------------------------------------------------------------------------
    {
        // A matching call adds the model and a non-matching one removes it. This must only be
        // called when the match state changes; a repeat in the same state trips the assertions.
        super.updateDevice(device, matches);
        if (matches)
            addFeatureModel(device);
        else
            removeFeatureModel(device);
    }

    /**
     * Drops the device's feature model if it matched, and stops observing the device.
     * 
     * @param device
     * @param matches
     */
    //---------------------------------------------------------------------------------
    @Override
    protected void removeDevice(IDevice device, boolean matches)
    //---------------------------------------------------------------------------------
    {
        // Teardown runs in the reverse order of addDevice: drop the model, stop observing the
        // device, then let the base class remove it.
        if (matches)
            removeFeatureModel(device);

        assert (!mFeatureModels.containsKey(device.getName()));
        device.removeObserver(this);
        super.removeDevice(device, matches);
    }

    /**
     * Handles feature model update.
     * 
     * @param featureModel  the feature model to update.
     * @param arg   the event linked to the update.
     */
    //---------------------------------------------------------------------------------
    protected abstract void featureModelUpdated(IFeatureModel featureModel, IFeatureModel.IUpdate arg);

    //---------------------------------------------------------------------------------
    // === IObserver ===================================================================
    @Override
    public void update(IObservable from, Object arg)
    //---------------------------------------------------------------------------------
    {
        // Device updates go to deviceUpdated, model updates to the subclass, and anything else to
        // the base class.
        if (from instanceof IDevice)
            deviceUpdated((IDevice) from);
        else if (from instanceof IFeatureModel)
            featureModelUpdated((IFeatureModel) from, (IFeatureModel.IUpdate) arg);
        else
            super.update(from, arg);
    }

    @Override
    public String toString()
    {
        return "AFML(" + IDanteConstants.FEATURE_NAMES[mFeature] + ")";
    }

    private int mFeature;
    private HashMap mFeatureModels;
}
