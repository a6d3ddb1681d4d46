/*
 * Matches a device when any of its transmit or receive channels offers a video subtype from a
 * given set. matches needs a router feature model with a video media model present. It scans
 * transmit channels and then receive channels, looking only at those whose available formats are
 * video formats, and returns on the first subtype found in the collection. The media model is used
 * only as a presence check; its channel counts are not read.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IAvailableVideoFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;

import java.util.Collection;

/**
 * A filter that matches against video subtypes
 */
public class VideoSubTypeFilter implements IDeviceFilter
{

    // The video type to filter by
    private Collection<Integer> mSubTypes;

    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;

    /**
     * @param activeVideoSubtypes
     *            The Collection of video sub types to filter by
     */
    public VideoSubTypeFilter(Collection<Integer> activeVideoSubtypes)
    {
        // Stored by reference. Membership is tested with contains on boxed Integer values, so an
        // empty collection never matches.
        mSubTypes = activeVideoSubtypes;

        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        // Rows 1 to 3 of the component table stay null.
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
        return "VideoSubTypeFilter";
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

        // media type 4 is video
        IRouterMediaModel mediaModel = complexModel.getMediaModel(4);
        // A device with channels but no video media model is rejected here, before any channel is
        // looked at.
        if (null == mediaModel)
        {
            return false;
        }

        IChannelList<ITxChannel> txChannels = complexModel.getTxChannels();
        for (ITxChannel txChannel : txChannels)
        {
            IAvailableFormats format = txChannel.getAvailableFormats();
            // instanceof also skips channels whose available formats are null or not video
            // formats.
            if (format instanceof IAvailableVideoFormats)
            {
                IAvailableVideoFormats videoFormats = (IAvailableVideoFormats) format;

                for (int subtype : videoFormats.getSubtypes())
                {
                    if (mSubTypes.contains(subtype))
                    {
                        return true;
                    }
                }
            }

        }
        // Receive channels are scanned only when no transmit channel matched. The order decides
        // which side supplies the hit, but not whether the device matches.
        IChannelList<IRxChannel> rxChannels = complexModel.getRxChannels();
        for (IRxChannel rxChannel : rxChannels)
        {

            IAvailableFormats format = rxChannel.getAvailableFormats();
            if (format instanceof IAvailableVideoFormats)
            {
                IAvailableVideoFormats videoFormats = (IAvailableVideoFormats) format;

                for (int subtype : videoFormats.getSubtypes())
                {
                    if (mSubTypes.contains(subtype))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
