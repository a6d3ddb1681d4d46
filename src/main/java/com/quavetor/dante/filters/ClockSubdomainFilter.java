package com.quavetor.dante.filters;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A class to filter devices based on their clock subdomain.
 *
 */
public class ClockSubdomainFilter implements IDeviceFilter
{

  private boolean[] mDependentFeatures;

  private boolean[][] mDependentComponents;

  private List<String> mSubdomainsToMatch;

  private Pattern mRegexPattern;

  /**
   * With neither a pattern nor names set, only devices without a subdomain can match, and only
   * when this is true.
   */
  private boolean mMatchNull = false;

  /**
   * Default constructor
   */
  public ClockSubdomainFilter()
  {
    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    mDependentComponents[1] = new boolean[21];
    mDependentComponents[1][2] = true;
  }

  /**
   * Specifies if the filter should match or not devices that have no clock subdomain
   * @param match {@code true} if null values should match this filter or {@code false} otherwise
   */
  public void setMatchNull(boolean match)
  {
    mMatchNull = match;
  }

  /**
   * Specifies the values of subdomain names that should match this filter
   * @param values the values to match
   */
  public void setSubdomainsToMatch(List<String> values)
  {
    mSubdomainsToMatch = values;
  }

  /**
   * Specifies a filter expression that devices subdomain value should match
   * @param regexPattern the regex pattern to compare against
   */
  public void setRegexPattern(Pattern regexPattern)
  {
    mRegexPattern = regexPattern;
  }

  @Override
  public String getName()
  {
    return "subdomainNameFilter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public boolean matches(Object object)
  {
    if (object instanceof IDevice)
    {
      IDevice device = (IDevice)object;
      String deviceSubdomain = DeviceUtils.getClockSubdomain(device);

      // A null subdomain never reaches the pattern or the name list.
      if (deviceSubdomain == null && mMatchNull)
      {
        return true;
      }
      // in that case it doesn't match
      if (deviceSubdomain == null)
      {
        return false;
      }

      // The pattern must match the whole subdomain, so "abc" does not match "abcd". It is tried
      // before the name list, and either one matching is enough.
      if (mRegexPattern != null && mRegexPattern.matcher(deviceSubdomain).matches())
      {
        return true;
      }

      if (mSubdomainsToMatch != null)
      {
        // matches if any of the given subdomain names equals the device's subdomain
        for (String name : mSubdomainsToMatch)
        {
          // Null names in the list are skipped, and the comparison ignores case, so "Main" matches
          // "MAIN".
          if (name != null && name.equalsIgnoreCase(deviceSubdomain))
          {
            return true;
          }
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
