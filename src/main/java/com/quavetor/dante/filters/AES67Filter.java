/*
 * Accepts a device when the bit for its AES67 state is set in the mask given at construction.
 * Capability is checked before mode, so a device that is not AES67 capable counts as unknown
 * whatever its mode. The dependency tables mark one feature slot and components 0 and 14.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

public class AES67Filter
  implements IDeviceFilter
{
  public AES67Filter(int aFlags)
  {
    mFlags = aFlags;

    mDependentFeatures = new boolean[4];
    // Only the row at INDEX_DISABLED is allocated; rows 0, 2 and 3 stay null, so readers of this
    // table must allow for null rows.
    mDependentComponents = new boolean[4][];
    mDependentComponents[INDEX_DISABLED] = new boolean[21]; // components 0 and 14 (AES67 config status)
    mDependentFeatures[INDEX_DISABLED] = true;
    mDependentComponents[INDEX_DISABLED][0] = true;
    mDependentComponents[INDEX_DISABLED][14] = true;
  }

  // IDeviceFilter interface

  @Override
  public String getName()
  {
    return "AES67Filter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }
  public int getFlags()
  {
    return mFlags;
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
  public boolean matches(Object aDevice)
  {
    // A null device never matches.
    boolean result = false;
    IDevice device = (IDevice)aDevice;

    if (device != null)
    {
      if (!DeviceUtils.isAes67Capable(device))
      {
        // Example: mask FLAG_ENABLED | FLAG_UNKNOWN is 1 | 4 = 5; for a device that is not
        // capable, 5 & 4 = 4, so it matches.
        result = (mFlags & FLAG_UNKNOWN) != 0;
      }
      else if (DeviceUtils.isAes67ModeEnabled(device))
      {
        result = (mFlags & FLAG_ENABLED) != 0;
      }
      else
      {
        result = (mFlags & FLAG_DISABLED) != 0;
      }
    }
    return result;
  }

  // Instance variables

  private int mFlags;
  private final boolean mDependentFeatures[];
  private final boolean mDependentComponents[][];

  // Constants

  private final static int  INDEX_ENABLED = 0;
  private final static int  INDEX_DISABLED = 1;
  private final static int  INDEX_UNKNOWN = 2;

  /**
   * Values 1, 2 and 4; combine with | to accept several states, while a mask of 0 accepts nothing.
   */
  public final static int FLAG_ENABLED = 1 << INDEX_ENABLED;
  public final static int FLAG_DISABLED = 1 << INDEX_DISABLED;
  public final static int FLAG_UNKNOWN = 1 << INDEX_UNKNOWN;
}
