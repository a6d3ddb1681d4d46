package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class to filter devices based on thier clock pullups.
 */
public class ClockPullupsFilter implements IDeviceFilter
{
  private boolean[] mDependentFeatures;
  private boolean[][] mDependentComponents;
  private Collection<Integer> mPullups;

  /**
   * Creates the filter
   * @param pullUps the allowed pullups
   */
  public ClockPullupsFilter(ArrayList<Integer> pullUps)
  {
    // The list is kept by reference. An empty list matches no device.
    mPullups = pullUps;

    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];


    // Component 7 of row 1 is the component getPullup reads, so it is listed as a dependency.
    mDependentComponents[1] = new boolean[21];
    mDependentComponents[1][0] = true;
    mDependentComponents[1][7] = true;
  }

  @Override
  public String getName()
  {
    return "ClockPullupsFilter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  /**
   * Returns 0 whenever the pullup cannot be read: no conmon model, no versions yet, no pullup
   * capability, or component 7 of another type. Such devices match only if the list holds 0.
   */
  private int getPullup(IDevice device)
  {
    int retVal = 0;

    IFeatureModel conmonObj = device.getModel(IDanteConstants.FEATURE_CONMON);

    // if it isn't a conmon model we cannot discover pullup so it will match
    // as not supported
    if (!(conmonObj instanceof IConmonModel))
    {
      return retVal;
    }

    IConmonModel conmonModel = (IConmonModel)conmonObj;

    // if versions haven't been read yet assume it doesn't support pullups
    IConmonModel.IVersions versions = conmonModel.getVersions();
    if (versions == null)
    {
      return retVal;
    }
    // if it cannot set sample rate pullups it won't have pullups
    if (!versions.canSetSampleRatePullups())
    {
      return retVal;
    }

    IConmonModel.IComponent componentAtIndex = conmonModel.componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATE_PULLUPS);
    if (!(componentAtIndex instanceof IConmonModel.ISampleRatePullup))
    {
      return retVal;
    }

    IConmonModel.ISampleRatePullup pullups = (IConmonModel.ISampleRatePullup)componentAtIndex;
    // Narrowed to int so the boxed value can be compared with the Integer list.
    retVal = (int)pullups.getCurrent();

    return retVal;
  }

  @Override
  public boolean matches(Object object)
  {
    // Null and non-device objects never match.
    if (object instanceof IDevice)
    {
      IDevice device = (IDevice)object;

      Integer value = getPullup(device);

      for (Integer item : mPullups)
      {
        if (SafeEquals.safeEquals(item, value))
        {
          return true;
        }
      }
    }
    return false;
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
}
