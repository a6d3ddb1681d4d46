/*
 * Holds one statistics entry per network interface in an array, exposed as a count, by index and
 * as a read-only list. The component index passed to Component is 4. copy() replaces the array
 * with new InterfaceStats objects filled from another InterfacesStats, so the two objects never
 * hold the same entry instances.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.IInterfacesStats;
import com.quavetor.conmon.model.IConmonModel.IInterfacesStats.IInterfaceStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InterfacesStats extends Component implements IInterfacesStats {
  /**
   * Starts as an empty array, so the count and the list view work before any copy or set.
   */
  private IInterfaceStats[] mInterfaces = new IInterfaceStats[0];

  public InterfacesStats(Object parent) {
    super(parent, 4);
  }

  @Override
  public int numInterfaceStats() {
    return getInterfaces() != null ? getInterfaces().length : 0;
  }

  @Override
  public IInterfaceStats interfaceStatsAtIndex(int index) {
    return getInterfaces()[index];
  }

  @Override
  protected void copy(IComponent component) {
    // The source must be an InterfacesStats; any other IComponent throws ClassCastException here.
    InterfacesStats other = (InterfacesStats) component;
    // A null or empty source array resets this object to an empty array rather than keeping the
    // old entries.
    if (other.getInterfaces() != null && other.getInterfaces().length > 0) {
      mInterfaces = new IInterfaceStats[other.getInterfaces().length];
      int iInf = 0;
      for (iInf = 0; iInf < other.getInterfaces().length; iInf++) {
        IInterfaceStats otherStats = other.getInterfaces()[iInf];
        // Each entry gets a new InterfaceStats carrying the six values read below, so later
        // changes to the source's entries do not show here.
        InterfaceStats stats = new InterfaceStats();
        stats.setTxUtilisation(otherStats.getTxUtilisation());
        stats.setRxUtilisation(otherStats.getRxUtilisation());
        stats.setTxErrors(otherStats.getTxErrors());
        stats.setRxErrors(otherStats.getRxErrors());
        stats.setStartTxErrors(otherStats.getStartTxErrors());
        stats.setStartRxErrors(otherStats.getStartRxErrors());
        mInterfaces[iInf] = stats;
      }

    } else {
      mInterfaces = new IInterfaceStats[0];
    }

  }

  public IInterfaceStats[] getInterfaces() {
    return mInterfaces;
  }

  public void setInterfaces(IInterfaceStats[] interfaces) {
    this.mInterfaces = interfaces;
  }

  @Override
  public List<IInterfaceStats> getInterfaceStats() {
    // The list is backed by the current array, so a later setInterfaces call is not reflected in
    // lists already returned.
    return Collections.unmodifiableList(Arrays.asList(mInterfaces));
  }

}
