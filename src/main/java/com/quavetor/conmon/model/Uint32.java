/*
 * Holds one numeric setting: an update mode, a current value, a reboot value, a list of available
 * values and flags, with values kept in long fields. The index passed to Component selects which
 * setting this is; for index 3, getReboot falls back to the current value. copy() reads another
 * Uint32, including subclasses such as SampleRatePullup.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.IUint32;

import java.util.Arrays;

public class Uint32 extends Component implements IUint32 {
  private int mUpdateMode;
  private long mCurrent;
  private long mReboot;
  /**
   * Null until set or copied; numAvailable and hasAvailable treat null as no values.
   */
  private long[] mAvailable;
  private int mFlags;

  public Uint32(Object parent, int index) {
    super(parent, index);
  }

  @Override
  public int getUpdateMode() {
    return mUpdateMode;
  }

  @Override
  public long getCurrent() {
    return mCurrent;
  }

  @Override
  public long getReboot() {
    // A reboot value explicitly set to 0 cannot be told apart from an unset one here. For example,
    // with current 5 and reboot 0, the method returns 5.
    if (getComponentIndex() == 3 && mReboot == 0) {
      // Component 3 reports the current value when no reboot value has been set.
      return getCurrent();
    }
    return mReboot;
  }

  @Override
  public int numAvailable() {
    return getAvailable() != null ? getAvailable().length : 0;
  }

  @Override
  public long availableAtIndex(int index) {
    // Valid indexes run from 0 to numAvailable() - 1.
    return getAvailable()[index];
  }

  @Override
  public boolean hasAvailable(long available) {
    // A linear scan; a null or empty array returns false.
    for (int ia = 0; ia < numAvailable(); ia++) {
      if (getAvailable()[ia] == available) {
        return true;
      }
    }
    return false;
  }
  @Override
  public int getFlags() {
    return mFlags;
  }

  @Override
  protected void copy(IComponent component) {
    // The source must be a Uint32 or one of its subclasses.
    Uint32 uint32 = (Uint32) component;
    setUpdateMode(uint32.getUpdateMode());
    setCurrent(uint32.getCurrent());
    // Copies the source's getReboot() result, so a component-3 source with reboot 0 and current 7
    // stores 7 here as an explicit reboot value.
    setReboot(uint32.getReboot());
    // A source with no available values leaves this object's array as it was.
    if (uint32.numAvailable() > 0) {
      setAvailable(new long[uint32.numAvailable()]);
      for (int a = 0; a < getAvailable().length; a++) {
        getAvailable()[a] = uint32.availableAtIndex(a);
      }
    }
    setFlags(uint32.getFlags());
  }

  @Override
  public String toString() {
    // Flags are not printed, and Arrays.toString prints "null" for a null array.
    return "mode=" + getUpdateMode() +
            " current=" + getCurrent() +
            " reboot=" + getReboot() +
            " available=" + Arrays.toString(getAvailable());
  }

  public void setUpdateMode(int updateMode) {
    this.mUpdateMode = updateMode;
  }

  public void setCurrent(long current) {
    this.mCurrent = current;
  }

  public void setReboot(long reboot) {
    this.mReboot = reboot;
  }

  public void setFlags(int flags) {
    this.mFlags = flags;
  }

  @Override
  public long[] getAvailable() {
    return mAvailable;
  }

  /**
   * Stores the given array itself, so later changes by the caller show here.
   */
  public void setAvailable(long[] available) {
    this.mAvailable = available;
  }
}
