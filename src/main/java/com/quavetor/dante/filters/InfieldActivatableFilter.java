package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

/**
 * Class to filter devices based to find devices that can be activated in the field.
 *
 */
public class InfieldActivatableFilter implements IDeviceFilter
{

  private boolean[] mDependentFeatures;

  private boolean[][] mDependentComponents;

  /**
   * Creates the filter.
   */
  public InfieldActivatableFilter()
  {
    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    // Both feature rows are flagged, with components 0 and 1 of row 0 and component 0 of row 1.
    // CompoundDeviceFilter merges these into its own rows.
    mDependentFeatures[0] = true;
    mDependentComponents[0] = new boolean[7];
    mDependentComponents[0][1] = true;
    mDependentComponents[0][0] = true;
    mDependentFeatures[1] = true;
    mDependentComponents[1] = new boolean[21];
    mDependentComponents[1][0] = true;
  }

  @Override
  public String getName()
  {
    return "InfieldActivatableFilter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public boolean matches(Object object)
  {
    // Null and non-device objects return false instead of throwing.
    if (object instanceof IDevice)
    {
      IDevice device = (IDevice)object;

      // check if the IDevice has capabilities that match the criterion
      return DeviceUtils.canBeInfieldEnabled(device);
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
