package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

/**
 * Class to filter devices based on their gateway/interop support.
 */
public class InteropFilter implements IDeviceFilter
{
  /**
   * Holds bits of the FLAG_INTEROP_ constants here, not the long FILTER_FLAG_ values in
   * IFilterConstants. A value of 0 matches nothing.
   */
  private int mFlags;
  private final boolean mDependentFeatures[];
  private final boolean mDependentComponents[][];

  /**
   * For each index, 1 << index equals the FLAG_ constant of the same name, for example 1 << 3 = 8
   * for AES67.
   */
  private static final int INDEX_INTEROP_ENABLED = 0;
  private static final int INDEX_INTEROP_DISABLED = 1;
  private static final int INDEX_INTEROP_UNSUPPORTED = 2;
  private static final int INDEX_INTEROP_AES67_SUPPORTED = 3;
  private static final int INDEX_INTEROP_ST2110_30_SUPPORTED = 4;

  /**
   * Flag indicating an interop setting is enabled
   */
  public static final int FLAG_INTEROP_ENABLED = 1;

  /**
   * Flag indicating non-default interop settings (SSM/ASM/Unsupported)
   */
  public static final int FLAG_INTEROP_DISABLED = 2;

  /**
   * Flag indicating no interop options are available
   */
  public static final int FLAG_INTEROP_UNSUPPORTED = 4;

  /**
   * Flag indicating AES67 is supported
   */
  public static final int FLAG_INTEROP_AES67_SUPPORTED = 8;

  /**
   * Flag indicating ST 2110-30 is supported
   */
  public static final int FLAG_INTEROP_ST2110_30_SUPPORTED = 16;

  /**
   * Constructor
   * @param flags the filtering flags
   */
  public InteropFilter(int flags)
  {
    mFlags = flags;

    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    mDependentComponents[1] = new boolean[21];
    mDependentFeatures[1] = true;
    mDependentComponents[1][0] = true;
    mDependentComponents[1][14] = true;
  }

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

  /**
   * Returns the interop filtering flags
   * @return the interop filtering flags
   */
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
  public boolean matches(Object object)
  {
    IDevice device = (IDevice)object;

    if (device == null)
    {
      return false;
    }

    // Calculate the status of this device.
    boolean interopEnabled = false;
    // Disabled requires the device to be capable, so an incapable device is reported only under
    // unsupported. Enabled does not check capability.
    boolean interopCapable = false;

    // Instantiate device status values
    interopEnabled = DeviceUtils.isInteropEnabled(device);
    // Set flags are OR-ed, and the first one whose condition holds returns true. For example,
    // flags 6 (disabled | unsupported) match any device that is not capable or not enabled.
    interopCapable = DeviceUtils.isAes67Capable(device);

    // Check status (is interop enabled?)
    if (((mFlags & (1 << INDEX_INTEROP_ENABLED)) != 0) && interopEnabled)
    {
      // matches if enabled is one of the flags
      return true;
    }
    // Check status (is interop disabled by non-default status?)
    if (((mFlags & (1 << INDEX_INTEROP_DISABLED)) != 0) && interopCapable && !interopEnabled)
    {
      // matches if disabled is one of the flags
      return true;
    }
    // Check status (does interop not exist on this device?)
    if (((mFlags & (1 << INDEX_INTEROP_UNSUPPORTED)) != 0) && !interopCapable)
    {
      // matches if unsupported is one of the flags
      return true;
    }
    // Check status (does ST 2110-30 exist on this device?)
    if (((mFlags & (1 << INDEX_INTEROP_ST2110_30_SUPPORTED)) != 0) &&
        DeviceUtils.isSt2110Supported(device))
    {
      // ST 2110-30 is checked before AES67, but since any single hit returns true, the order does
      // not change the result.
      return true;
    }
    // Check status (does AES67 exist on this device?)
    if (((mFlags & (1 << INDEX_INTEROP_AES67_SUPPORTED)) != 0) &&
        DeviceUtils.isAes67Supported(device))
    {
      return true;
    }

    return false;
  }

}
