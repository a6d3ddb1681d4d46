/*
 * Holds lock state: locked and enrolled flags, a reset-status code and the identifiers of the
 * visible devices. The device array is kept non-null by setDeviceIds, so the count, index and list
 * accessors all work on it directly. copy() reads any ILockStatus through its interface methods
 * and rebuilds the device array from the source's list.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.ILockStatus;
import com.quavetor.net.Eui64;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockStatus extends Component implements ILockStatus {
  private boolean mIsLocked = false;
  private boolean mIsEnrolled = false;
  private int mCanResetStatus = 0;
  /**
   * Never null, because setDeviceIds turns a null argument into an empty array.
   */
  private Eui64[] mDeviceIds = new Eui64[0];

  public LockStatus(Object parent) {
    super(parent, 18);
  }

  @Override
  public boolean isLocked() {
    // Returns the same field that isIsLocked() reads.
    return isIsLocked();
  }

  @Override
  public boolean isEnrolled() {
    return mIsEnrolled;
  }

  @Override
  public int canResetStatus() {
    return mCanResetStatus;
  }

  @Override
  public int numVisibleDevices() {
    return getDeviceIds() != null ? getDeviceIds().length : 0;
  }

  @Override
  public Eui64 deviceIdAtIndex(int index) {
    // Valid indexes run from 0 to numVisibleDevices() - 1; others throw
    // ArrayIndexOutOfBoundsException.
    return getDeviceIds()[index];
  }

  @Override
  protected void copy(IComponent component) {
    ILockStatus lockStatus = (ILockStatus) component;
    setLocked(lockStatus.isLocked());
    setEnrolled(lockStatus.isEnrolled());
    setCanResetStatus(lockStatus.canResetStatus());
    // Reading through getVisibleDevices() lets any ILockStatus be the source, not only LockStatus.
    List<Eui64> sourceDeviceIds = lockStatus.getVisibleDevices();
    if (sourceDeviceIds != null) {
      Eui64[] copiedDeviceIds = new Eui64[sourceDeviceIds.size()];
      for (int idev = 0; idev < sourceDeviceIds.size(); idev++) {
          // Each non-null id becomes a new Eui64 built from the source's id rather than the
          // source's reference; null entries stay null at the same position.
          copiedDeviceIds[idev] = (sourceDeviceIds.get(idev) != null) ? new Eui64(sourceDeviceIds.get(idev)) : null;
      }
      setDeviceIds(copiedDeviceIds);
    } else {
      // Becomes an empty array through setDeviceIds.
      setDeviceIds(null);
    }
  }

  public boolean isIsLocked() {
    return mIsLocked;
  }

  public void setLocked(boolean isLocked) {
    this.mIsLocked = isLocked;
  }

  public void setEnrolled(boolean isEnrolled) {
    this.mIsEnrolled = isEnrolled;
  }

  public void setCanResetStatus(int canResetStatus) {
    this.mCanResetStatus = canResetStatus;
  }

  public Eui64[] getDeviceIds() {
    return mDeviceIds;
  }

  public void setDeviceIds(Eui64[] deviceIds) {
    this.mDeviceIds = (deviceIds != null) ? deviceIds : new Eui64[0];
  }

  @Override
  public List<Eui64> getVisibleDevices() {
    // A read-only view backed by the current array; replacing the array later does not change
    // views already returned.
    return Collections.unmodifiableList(Arrays.asList(mDeviceIds));
  }

}
