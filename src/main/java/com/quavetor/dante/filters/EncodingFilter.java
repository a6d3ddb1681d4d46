package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;

import java.util.ArrayList;

/**
 * Class to filter devices based on their encoding.
 */
public class EncodingFilter implements IDeviceFilter
{
  private long[] mEncoding;

  private boolean mCustom;

  private final boolean mDependentFeatures[];

  private final boolean mDependentComponents[][];

  /**
   * Creates the filter.
   * @param sr the list of encodings
   * @param custom if {@code true} matches devices with private encodings
   */
  public EncodingFilter(ArrayList<Integer> sr, boolean custom)
  {
    // The encodings are copied into an array, so later changes to the list have no effect. Entries
    // must be non-null to unbox.
    mEncoding = new long[sr.size()];
    for (int i = 0; i < mEncoding.length; i++)
    {
      mEncoding[i] = sr.get(i);
    }

    mCustom = custom;

    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    mDependentComponents[1] = new boolean[21];
    mDependentFeatures[1] = true;
    mDependentComponents[1][0] = true;

    mDependentComponents[1][14] = true;

    mDependentComponents[1][11] = true;
  }

  @Override
  public String getName()
  {
    return "EncodingFilter";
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

    long encoding = 0;

    IConmonModel.IUint32 enc = 
      (IConmonModel.IUint32)conmonModel.componentAtIndex(IConmonConstants.COMPONENT_ENCODING);

    // Without component 11, only AES67 mode or device type 6 yields an encoding, taken as 24. Any
    // other device fails.
    if (enc == null)
    {
      // without an encoding component, treat AES67 mode devices and
      // devices of type 6 as 24-bit
      if (DeviceUtils.isAes67ModeEnabled(device))
      {
        encoding = 24;
      }
      else if (DeviceUtils.getDeviceType(device) == 6)
      {
        encoding = 24;
      }
      else
      {
        return false;
      }
    }
    else
    {
      encoding = enc.getCurrent();
    }

    // A private encoding is decided by the custom flag alone, before the list is consulted. For
    // example, with list {16, 24}, a current value of 24 matches and 32 does not.
    if (DanteUtils.isPrivateEncoding(encoding))
    {
      return mCustom;
    }

    // Check if current encoding matches any of the encodings specified
    for (int i = 0; i < mEncoding.length; i++)
    {
      if (encoding == mEncoding[i])
      {
        return true;
      }
    }
    return false;
  }
}
