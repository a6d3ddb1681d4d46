/*
 * Matches a device when any receive or transmit channel of its router media model 5 offers an
 * available format whose type is in the given collection. The constructor fixes the dependency
 * arrays, marking feature slot 0 and its components 0 and 1, and the getters hand those same
 * arrays out. matches stops with false at a null device, a missing router model or a missing media
 * model, then scans receive channels before transmit channels and returns on the first hit.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.IAvailableAncillaryFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;

import java.util.Collection;

/**
 * A class to filter devices based on their ancillary formats.
 */
public class AncillaryFormatFilter implements IDeviceFilter
{
  private Collection<Integer> mAncilTypes;

  private final boolean[] mDependentFeatures;

  private final boolean[][] mDependentComponents;
  
  /**
   *
   * @param ancillaryTypes the ancillary format types that the filter will match
   */
  public AncillaryFormatFilter(Collection<Integer> ancillaryTypes) 
  {
    // Stored as given, so later changes to the caller's collection change what matches.
    mAncilTypes = ancillaryTypes;
    
    mDependentFeatures = new boolean[4];
    // Only slot 0 gets an inner array; slots 1 to 3 stay null, which CompoundDeviceFilter skips
    // when merging.
    mDependentComponents = new boolean[4][];
    
    mDependentComponents[0] = 
      new boolean[7];
    mDependentFeatures[0] = true;
    mDependentComponents[0][1] = true;
    mDependentComponents[0][0] = true;
  }
  
  @Override
  public String getName()
  {
    return "AncillaryFormatFilter";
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
  public boolean matches(Object object)
  {
    IDevice device;

    // A non-IDevice object throws ClassCastException here, while null passes the cast and is
    // rejected below.
    device = (IDevice)object;

    if (device == null)
    {
      return false;
    }
    
    IRouterModel routerModel = (IRouterModel)device.getModel(IDanteConstants.FEATURE_ROUTER);
    if(routerModel == null)
    {
      return false;
    }
    IRouterMediaModel mediaModel = routerModel.getMediaModel(5);
    if(mediaModel == null)
    {
      return false;
    }

    // Check RX channels' formats
    IChannelList<IRxChannel> rxChannels = mediaModel.getRxChannels();
    IRxChannel rx;
    IAvailableAncillaryFormats anAvlFor;
    for(int i = 0; i < rxChannels.size(); ++i)
    {
      rx = rxChannels.get(i);
      // Each channel's available formats must be an IAvailableAncillaryFormats, or this cast
      // throws.
      anAvlFor = (IAvailableAncillaryFormats)rx.getAvailableFormats();
      if(mAncilTypes.contains(anAvlFor.getType()))
      {
        return true;
      }
    }
    // Check TX channels' formats
    IChannelList<ITxChannel> txChannels = mediaModel.getTxChannels();
    ITxChannel tx;
    for(int i = 0; i < txChannels.size(); ++i)
    {
      tx = txChannels.get(i);
      anAvlFor = (IAvailableAncillaryFormats)tx.getAvailableFormats();
      if(mAncilTypes.contains(anAvlFor.getType()))
      {
        return true;
      }
    }
    
    
    // Reached when no channel matched, including when both channel lists are empty.
    return false;
  }
}
