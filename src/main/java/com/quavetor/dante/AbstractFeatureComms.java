package com.quavetor.dante;

import com.quavetor.client.IAsyncComms;
import com.quavetor.util.DefaultObservable;

/**
 * A base class representing the communication interface to a device feature.
 */
//-------------------------------------------------------------------------------------

public abstract class AbstractFeatureComms extends DefaultObservable implements IFeatureComms
{
    //---------------------------------------------------------------------------------
    public class Update implements IUpdate
    //---------------------------------------------------------------------------------
    {
        /**
         * One Update per comms is reused for every notification, so its type is only valid during
         * the observer call.
         */
        private String mType;

        //-----------------------------------------------------------------------------
        protected void set(String type)
        //-----------------------------------------------------------------------------
        {
            mType = type;
        }

        //-----------------------------------------------------------------------------
        // === IFeatureComms.IUpdate =======================================================
        
        //-----------------------------------------------------------------------------
        @Override
        public String getType()
        //-----------------------------------------------------------------------------
        {
            return mType;
        }

        //-----------------------------------------------------------------------------
        @Override
        public String toString()
        //-----------------------------------------------------------------------------
        {
            return mType;
        }
    }

    /**
     * Creates a feature comms.
     * 
     * The comms state is set to the given state.
     * 
     * @param device This feature comms' parent device.
     * @param asyncComms Interface for sending asynchronous requests.
     * @param initialCommsState Initial state of the comms interface.
     */
    //---------------------------------------------------------------------------------
    public AbstractFeatureComms(IDevice device, IAsyncComms asyncComms, int initialCommsState)
    //---------------------------------------------------------------------------------
    {
        // The initial state is stored without notifying observers; only setCommsState fires
        // "state".
        mCommsState = initialCommsState;
        mDevice = device;
        mAsyncComms = asyncComms;
    }

    //---------------------------------------------------------------------------------
    // === IFeatureComms ===============================================================
    
    /**
     * Sends a notification of changes to observers.
     * 
     * @param type Update type.
     */
    //---------------------------------------------------------------------------------
    protected void fireChanges(String type)
    //---------------------------------------------------------------------------------
    {
        // Reuses the shared Update, overwriting the previous type.
        mUpdate.set(type);
        notifyObservers(mUpdate);
    }

    /**
     * Returns the comms state of this feature comms.
     * 
     * @return the comms state of this feature comms.
     */
    //---------------------------------------------------------------------------------
    public int getCommsState()
    //---------------------------------------------------------------------------------
    {
        return mCommsState;
    }

    /**
     * Sets the comms state of this feature comms.
     * 
     * Sends a notification of the comms state change to observers.
     * 
     * @param commsState The comms state of for this feature comms.
     * 
     * @return true if the state changed, false if it was already the given state.
     */
    //---------------------------------------------------------------------------------
    protected boolean setCommsState(int commsState)
    //---------------------------------------------------------------------------------
    {
        // An unchanged state sends no notification, so observers only see real transitions.
        if (mCommsState == commsState)
            return false;

        // The new state is stored before notifying, so observers that call getCommsState see it.
        mCommsState = commsState;

        fireChanges("state");
        return true;
    }

    /**
     * Returns the parent device of this feature comms.
     * 
     * @return the device that is this feature comms' parent.
     */
    //---------------------------------------------------------------------------------
    public IDevice getDevice()
    //---------------------------------------------------------------------------------
    {
        return mDevice;
    }

    /**
     * Returns the interface used in sending asynchronous requests into the device.
     * 
     * @return the interface used in sending asynchronous requests into the device.
     */
    //---------------------------------------------------------------------------------
    public IAsyncComms getAsyncComms()
    //---------------------------------------------------------------------------------
    {
        return mAsyncComms;
    }

    /**
     * Returns the feature model associated with this feature comms.
     * 
     * @return the associated feature model.
     */
    //---------------------------------------------------------------------------------
    public IFeatureModel getModel()
    //---------------------------------------------------------------------------------
    {
        return mModel;
    }

    /**
     * Returns the feature stats associated with this feature comms.
     * 
     * @return the associated feature stats.
     */
    //---------------------------------------------------------------------------------
    public IFeatureStats getStats()
    //---------------------------------------------------------------------------------
    {
        return mStats;
    }

    /**
     * Sets the feature model and stats associated with this feature comms.
     * 
     * @param model The associated feature model.
     * @param stats The associated feature stats.
     */
    //---------------------------------------------------------------------------------
    public void setModelStats(IFeatureModel model, IFeatureStats stats)
    //---------------------------------------------------------------------------------
    {
        // Plain assignment with no checks. The model's own link back to this comms is set
        // separately through AbstractFeatureModel.setCommsStats.
        mModel = model;
        mStats = stats;
    }

    private int mCommsState;
    private IDevice mDevice;
    private IAsyncComms mAsyncComms;
    /**
     * Created per instance and reused by fireChanges.
     */
    private Update mUpdate = new Update();

    private IFeatureModel mModel;
    private IFeatureStats mStats;
}
