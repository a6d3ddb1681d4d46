package com.quavetor.dante.filters;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.filter.IMutableFilter;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

/**
 * A mutable filter that matches devices whose name has an advertisement known to the
 * attached discoverer.
 */
public class DiscoveredNameFilter extends DefaultObservable implements IObserver, IMutableFilter
{
  private IDiscoverer mDeviceDiscoverer;

  /**
   * Constructs the filter
   * @param log the log
   */
  public DiscoveredNameFilter(Log log)
  {
  }

  @Override
  public String getName()
  {
    return "DiscoveredNameFilter";
  }

  /**
   * Set the device discoverer that the filter will use to determine if a device has been discovered
   * @param discoverer the discoverer to use
   */
  public void setDiscoverer(IDiscoverer discoverer)
  {
    // stop observing the previous discoverer before observing the new one
    if (mDeviceDiscoverer != null)
    {
      // Detaching first stops the old discoverer from triggering notifications. Passing null
      // leaves the filter detached.
      mDeviceDiscoverer.removeObserver(this);
    }
    mDeviceDiscoverer = discoverer;
    if (mDeviceDiscoverer != null)
    {
      mDeviceDiscoverer.addObserver(this);
    }
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public boolean matches(Object object)
  {
    // A null object returns false, and any other non-device throws ClassCastException. A
    // discoverer must be set before matching.
    IDevice device = (IDevice)object;

    if (device == null)
    {
      return false;
    }
    return mDeviceDiscoverer.advertisementWithName(device.getName()) != null;
  }

  @Override
  public void update(IObservable subject, Object object)
  {
    // Only changes from the current discoverer are passed on, and they are passed with a null
    // argument.
    if (subject == mDeviceDiscoverer)
    {
      // attached discoverer has changed
      notifyObservers(null);
    }
  }
}
