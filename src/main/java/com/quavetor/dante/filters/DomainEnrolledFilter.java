/*
 * Matches a non-null device that DeviceUtils.isEnrolled reports as enrolled, declaring a
 * dependency only on component 18 of slot 1 and on no features.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

/**
 * Class to filter devices based on their domain enrolment status.
 */
public class DomainEnrolledFilter implements IDeviceFilter
{

  private boolean[] mDependentFeatures;

  private boolean[][] mDependentComponents;

  /**
   * Creates the filter.
   */
  public DomainEnrolledFilter()
  {
    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    mDependentComponents[1] = new boolean[21];
    mDependentComponents[1][18] = true;
  }

  @Override
  public String getName()
  {
    return "DomainEnrolledFilter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public boolean matches(Object object)
  {
    // Non-device objects throw ClassCastException here; null passes the cast and is rejected
    // below.
    IDevice device = (IDevice)object;

    if (device == null)
    {
      return false;
    }
    if (DeviceUtils.isEnrolled(device))
    {
      return true;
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
