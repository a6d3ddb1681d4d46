/*
 * Combines child filters: matching is delegated wholly to a CompoundFilter built from the type and
 * list, while the dependency arrays are the element-wise OR of every child's arrays. For example,
 * a child marking feature 0 and component [0][1] plus a child marking component [1][7] yields
 * feature 0, [0][1] and [1][7] all set.
 */
package com.quavetor.dante.filters;

import com.quavetor.filter.CompoundFilter;

import java.util.ArrayList;

/**
 * Class to filter devices based on a combination of other IDeviceFilter objects.
 */
public class CompoundDeviceFilter implements IDeviceFilter
{
  private CompoundFilter mCompoundFilter;

  private boolean[] mDependentFeatures;

  private boolean[][] mDependentComponents;

  /**
   * Creates the filter
   * @param filterType the type of compound filter
   * @param filters the collection of filters
   */
  public CompoundDeviceFilter(int filterType, ArrayList<IDeviceFilter> filters)
  {
    mCompoundFilter = new CompoundFilter(filterType, filters);

    mDependentFeatures = new boolean[4];
    mDependentComponents = new boolean[4][];

    boolean[] deps;
    boolean[][] comps;

    boolean[] allDepFeatures = new boolean[4];
    boolean[][] allDepComps = new boolean[4][];

    // Slots 0 and 1 are preallocated at lengths 7 and 21 so the OR has somewhere to write; slots 2
    // and 3 stay null, so child component arrays must only use slots 0 and 1 within those lengths.
    mDependentComponents[0] = new boolean[7];
    mDependentComponents[1] = new boolean[21];
    
    for (int idx = 0; idx < filters.size(); idx++)
    {
      // collate all our filters dependencies
      IDeviceFilter f = filters.get(idx);
      deps = f.getDependentFeatures();
      comps = f.getDependentComponents();
      
      for (int i = 0; i < 4; i++)
      {
        // Each child's feature array must have at least 4 entries.
        mDependentFeatures[i] |= deps[i];
        // A null inner array means that child depends on no components in this slot.
        if (comps[i] != null)
        {
          for (int j = 0; j < comps[i].length; j++)
          {
            mDependentComponents[i][j] |= comps[i][j];
          }
        }
      }
    }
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
  public String getName()
  {
    return "CompoundDeviceFilter";
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public boolean matches(Object object)
  {
    return mCompoundFilter.matches(object);
  }

}
