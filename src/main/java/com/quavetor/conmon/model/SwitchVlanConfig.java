/*
 * Holds one VLAN config: an id, a name and an array of port masks whose length is chosen by
 * whoever sets it (SwitchVlan.copy uses its max VLAN count). toString() prints the masks in hex.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.ISwitchVlan;

public class SwitchVlanConfig implements ISwitchVlan.ISwitchVlanConfig {
  private int mId;
  private String mName;
  /**
   * Null until setPortMasks is called; toString() reads its length, so the array must be set
   * first.
   */
  private long[] mPortMasks;

  @Override
  public int getId() {
    return mId;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(
            "id=" + getId() +
                    " name=" + getName() +
                    " ports=[");
    // Each mask is printed in hex and separated by commas; masks {3, 16} print as "ports=[3,10]".
    for (int i = 0; i < mPortMasks.length; i++){
      if (i > 0)
        buffer.append(",");
      buffer.append(Long.toHexString(mPortMasks[i]));
    }
    buffer.append("]");
    return buffer.toString();
  }

  public void setId(int id) {
    this.mId = id;
  }

  public void setName(String name) {
    this.mName = name;
  }

  @Override
  public long[] getPortMasks() {
    return mPortMasks;
  }

  public void setPortMasks(long[] portMasks) {
    this.mPortMasks = portMasks;
  }
}
