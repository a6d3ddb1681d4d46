package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;

/**
 * A class representing a feature model.
 */
//-------------------------------------------------------------------------------------

public abstract class AbstractFeatureModel extends DefaultObservable implements IFeatureModel
{
    /**
     * Creates a feature model within a device.
     * @param device
     * @param feature
     * @param componentNames
     */
    //---------------------------------------------------------------------------------
    public AbstractFeatureModel(IDevice device, int feature, String componentNames[])
    //---------------------------------------------------------------------------------
    {
        mDevice = device;
        mFeature = feature;
        // The names array is stored as given. Its length is the component count, and its entries
        // are the component names.
        mComponentNames = componentNames;
    }

    /**
     * Creates a feature model from another feature model. Copy constructor.
     * 
     * @param other
     */
    //---------------------------------------------------------------------------------
    public AbstractFeatureModel(AbstractFeatureModel other)
    //---------------------------------------------------------------------------------
    {
        // The copy shares the device, feature and the same names array. Comms and stats are not
        // copied, so they start as null, and the copy gets its own update event.
        mDevice = other.mDevice;
        mFeature = other.mFeature;
        mComponentNames = other.mComponentNames;
    }

    /**
     * Sends a notification of changes to observers.
     * 
     * @param type Update type. See {@link IUpdate}.
     * @param component The affected component.
     */
    //---------------------------------------------------------------------------------
    protected void fireChanges(String type, int component)
    //---------------------------------------------------------------------------------
    {
        // Reuses one event per model, so observers must read type and component during the call.
        mUpdate.set(type, component);
        notifyObservers(mUpdate);
    }

    //---------------------------------------------------------------------------------
    // === IFeatureModel ===============================================================

    /**
     * Returns the feature that this feature model is for.
     * 
     * @return the feature that this feature model is for.
     */
    //---------------------------------------------------------------------------------
    public int getFeature()
    //---------------------------------------------------------------------------------
    {
        return mFeature;
    }

    /**
     * Returns this feature model's feature comms if one is defined.
     * 
     * @return this feature model's feature comms if one is defined.
     */
    //---------------------------------------------------------------------------------
    public IFeatureComms getComms()
    //---------------------------------------------------------------------------------
    {
        return mComms;
    }

    /**
     * Returns this feature model's feature stats if one is defined.
     * 
     * @return this feature model's feature stats if one is defined.
     */
    //---------------------------------------------------------------------------------
    public IFeatureStats getStats()
    //---------------------------------------------------------------------------------
    {
        return mStats;
    }

    /**
     * Sets this feature model's feature comms and stats.
     * 
     * @param comms This feature model's comms.
     * @param stats This feature model's stats.
     */
    //---------------------------------------------------------------------------------
    public void setCommsStats(IFeatureComms comms, IFeatureStats stats)
    //---------------------------------------------------------------------------------
    {
        // Comms is required; stats may be null.
        assert (comms != null);

        mComms = comms;
        mStats = stats;
    }

    /**
     * Returns the parent device of this feature model.
     * 
     * @return the parent device of this feature model.
     */
    //---------------------------------------------------------------------------------
    public IDevice getDevice()
    //---------------------------------------------------------------------------------
    {
        return mDevice;
    }

    /**
     * Returns the number of components within the feature model for the associated device.
     * 
     * @return the number of components within the feature model for the associated device
     */
    //---------------------------------------------------------------------------------
    public int numComponents()
    //---------------------------------------------------------------------------------
    {
        return mComponentNames.length;
    }

    /**
     * Returns the number of components can be run-time configured within the feature
     * model for the associated device.
     * 
     * @return the number of components can be run-time configured within the feature
     *         model for the associated device.
     */
    //---------------------------------------------------------------------------------
    public int numRuntimeComponents()
    //---------------------------------------------------------------------------------
    {
        // Returns the same count as numComponents: every component counts as runtime-configurable
        // here.
        return mComponentNames.length;
    }

    /**
     * Returns this feature model's name of the model component at the given index.
     * 
     * @param index The index of a model component.
     * 
     * @return this feature model's name of the model component at the given index.
     */
    //---------------------------------------------------------------------------------
    public String getComponentName(int index)
    //---------------------------------------------------------------------------------
    {
        // index must be 0..numComponents()-1, otherwise ArrayIndexOutOfBoundsException.
        return mComponentNames[index];
    }

    //---------------------------------------------------------------------------------
    // === Object ======================================================================

    /**
     * Returns this feature model's name.
     * 
     * @return this feature model's name.
     */
    //---------------------------------------------------------------------------------
    public String toString()
    //---------------------------------------------------------------------------------
    {
        // mFeature must be a valid index into FEATURE_NAMES.
        return mDevice.getName() + "." + IDanteConstants.FEATURE_NAMES[mFeature];
    }

    /**
     * Shared event object reused by fireChanges.
     */
    private ComponentUpdateEvent mUpdate = new ComponentUpdateEvent();

    private String mComponentNames[];
    private final IDevice mDevice;
    private final int mFeature;
    protected IFeatureComms mComms;
    protected IFeatureStats mStats;
}
