/*
 * Matches a device that has a conmon model, has a versions component and passes
 * DeviceUtils.isEnrollable. A filter built with fqdnSupport also requires bit 0x20 of
 * capabilities1. The checks run in that order, and the first missing piece returns false.
 */
package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;

/**
 * Class to filter devices based on their configurability for enrolling in a domain.
 */
public class EnrolConfigurableFilter implements IDeviceFilter
{

  private final boolean[] mDependentFeatures;

  private final boolean[][] mDependentComponents;

  private boolean mFqdnSupport;

  /**
   * Creates the filter.
   * @param fqdnSupport set to {@code true} to match devices with FQDN support
   */
  public EnrolConfigurableFilter(boolean fqdnSupport)
  {
    // Chooses whether matches adds the capability bit test or accepts any enrollable device.
    mFqdnSupport = fqdnSupport;

    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    mDependentComponents[1] = new boolean[21];
    mDependentFeatures[1] = true;
    mDependentComponents[1][0] = true;
  }

  @Override
  public String getName()
  {
    return "EnrolConfigurableFilter";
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
    IDevice device = (IDevice)object;

    if (device == null)
    {
      return false;
    }

    IConmonModel conmonModel = (IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON);
    if (conmonModel == null)
    {
      return false;
    }

    // The component at the versions index must be an IVersions, or this cast throws.
    IConmonModel.IVersions versions =
        (IConmonModel.IVersions)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);
    if (versions == null)
    {
      return false;
    }

    // Only reached once the conmon model and versions exist, so a device lacking either is
    // rejected before enrolability is asked.
    if (!DeviceUtils.isEnrollable(device))
    {
      return false;
    }

    // check if the devices support FQDN
    if (mFqdnSupport)
    {
      // Example: capabilities1 of 0x25 has bit 0x20 set and matches; 0x05 does not.
      return (versions.getCapabilities1() & 0x20) != 0;
    }

    // Without the FQDN requirement, any enrollable device with versions matches.
    return true;
  }
}
