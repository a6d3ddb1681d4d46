package com.quavetor.dante.filters;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;

/**
 * A filter that matches against media types
 */
public class MediaTypeFilter implements IDeviceFilter
{

    // The media type to filter by
    private int mMediaType;

    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;

    /**
     * @param mediaType
     *            The media type to filter by
     */
    public MediaTypeFilter(int mediaType)
    {
        // Passed straight to getMediaModel when matching.
        mMediaType = mediaType;
        
        // Only feature 0 gets a component row; rows for the other features stay null.
        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[0] = new boolean[7];
        // We need to initialize this array with all features/components that are needed an presumed
        // valid
        mDependentFeatures[0] = true;
        mDependentComponents[0][1] = true;   // Media List and their channel counts
        mDependentComponents[0][0] = true; // Config call. Needed for getting current Rx or Tx Ch. count
    }

    @Override
    public String getName()
    {
        return "MediaTypeFilter";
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

        // A device with no model for this media type never matches.
        IRouterMediaModel mediaModel = complexModel.getMediaModel(mMediaType);
        if (null == mediaModel)
        {
            return false;
        }

        // A device that has the media model but no Rx or Tx channels is treated as not having the
        // type.
        return (mediaModel.numRxChannels() > 0 || mediaModel.numTxChannels() > 0);
    }

}
