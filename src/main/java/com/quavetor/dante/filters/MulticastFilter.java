/*
 * Matches a device that is currently sending at least one multicast flow. matches walks every
 * media model of the device's router feature and every active transmit flow inside each one. It
 * returns on the first flow that has at least one network and reports multicast. The constructor
 * takes no settings, so every instance behaves the same.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxFlow;

/**
 *         A filter that matches against a device that is in multicast
 */
public class MulticastFilter implements IDeviceFilter
{
    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;
    
    public MulticastFilter()
    {
        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[0] = new boolean[7];
        mDependentFeatures[0] = true;
        mDependentComponents[0][3] = true;
    }

    @Override
    public String getName()
    {
        return "MulticastFilter";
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

        IRouterModel mRouterModel = ((IRouterModel) model.getModel(IDanteConstants.FEATURE_ROUTER));
        if (mRouterModel == null)
            return false;

        for (IRouterMediaModel model2 : mRouterModel.getMediaModels())
        {
            for (int j = 0; j < model2.numActiveTxFlows(); j++)
            {
                ITxFlow flow = model2.activeTxFlowAtIndex(j);

                // A flow with zero networks is skipped even if it reports multicast, so it never
                // makes the device match.
                if (flow.numNetworks() > 0)
                {
                    if (flow.isMulticast())
                    {
                        return true;
                    }
                }
            }
        }

        // Also reached when the device has no media models or no active transmit flows.
        return false;
    }

}
