package com.quavetor.dante.filters;

/**
 * Filter to act as a logical NOT operation on another IDeviceFilter.
 */
public class InverseDeviceFilter implements IDeviceFilter
{
  private IDeviceFilter mFilter;

  /**
   * Creates the instance, specifiying the filter to act on.
   * @param filter the filter to be inverted
   */
  public InverseDeviceFilter(IDeviceFilter filter)
  {
    mFilter = filter;
  }

  @Override
  public String getName()
  {
    return "Inverted " + mFilter.getName();
  }

  @Override
  public String getDescription()
  {
    return mFilter.getDescription();
  }

  @Override
  public boolean matches(Object device)
  {
    // Whatever the wrapped filter rejects is matched here, including null if the wrapped filter
    // rejects null.
    return !mFilter.matches(device);
  }

  @Override
  public boolean[] getDependentFeatures()
  {
    // Returns the wrapped filter's own arrays, so the dependencies are identical.
    return mFilter.getDependentFeatures();
  }

  @Override
  public boolean[][] getDependentComponents()
  {
    return mFilter.getDependentComponents();
  }
}
