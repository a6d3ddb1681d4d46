/*
 * Matches a device when its current latency is one of a given set of values. matches takes the
 * device's router feature model and reads its default receive latency, or its minimum transmit
 * latency when DeviceUtils reports the device as transmit-only. It then scans the stored
 * collection for an equal value. The two dependency getters return the arrays built in the
 * constructor as they are.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.SafeEquals;

import java.util.Collection;
import java.util.Iterator;

/**
 *         A filter that matches against device latency settings
 */
public class LatencyFilter implements IDeviceFilter
{

    /**
     * Stored by reference, so later edits to the caller's collection change what matches. It must
     * be non-null by the time matches iterates it.
     */
    private Collection<Long> mLatency;
    
    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;
    
    /**
     * @param latency
     *          The collection of latency values to filter by
     */
    public LatencyFilter(Collection<Long> latency)
    {
        mLatency = latency;

        // There are four feature slots, but only row 0 of the component table is allocated. Rows 1
        // to 3 stay null.
        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[0] = new boolean[7];
        mDependentFeatures[0] = true;   // Tx latency
        mDependentComponents[0][5] = true;
    }

    @Override
    public String getName()
    {
        return "LatencyFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean[] getDependentFeatures()
    {
        return mDependentFeatures;
    }

    @Override
    public boolean[][] getDependentComponents()
    {
        return mDependentComponents;
    }
    
    @Override
    public boolean matches(Object device)
    {
        IDevice model = (IDevice)device;
        
        if (null == model)
        {
            return false;
        }
        
        IRouterModel complexModel = (IRouterModel) model.getModel(IDanteConstants.FEATURE_ROUTER);
        if (null == complexModel)
        {
            return false;
        }

        Long currentStreamLatency = null;
        Long currentTransmitLatency = null;
        boolean isTransmitOnly = false;
        long actualLatency = 0;
        
        currentStreamLatency = complexModel.getDefaultRxLatency();
        currentTransmitLatency = complexModel.getMinTxLatency();
        if (DeviceUtils.isTransmitOnly(complexModel.getDevice()))
        {
            isTransmitOnly = true;
        }
            
        // look up the current latency setting
        if (currentStreamLatency != null && !isTransmitOnly)
        {
            actualLatency = currentStreamLatency.longValue();
        }
        else if (currentTransmitLatency != null && isTransmitOnly)
        {
            actualLatency = currentTransmitLatency.longValue();
        }

        // see if the latency is in the list
        Iterator<Long> it = mLatency.iterator();
        // A linear scan that returns on the first equal entry, so an empty collection never
        // matches.
        while(it.hasNext())
        {
            Long latency = it.next();

            if (SafeEquals.safeEquals(actualLatency, latency))
            {
                return true;
            }

        }
        
        return false;
    }

   
}
