/*
 * Holds switch VLAN state: current and reboot ids, a ports mask, the maximum number of VLANs and
 * an array of VLAN configs. Configs can be read by position, searched by id, or taken as a list.
 * copy() rebuilds the configs as new SwitchVlanConfig objects whose port mask arrays are sized by
 * the max VLAN count, which must already have been copied.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.ISwitchVlan;
import com.quavetor.conmon.model.IConmonModel.ISwitchVlan.ISwitchVlanConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Switch VLAN settings. mConfigs stays null until it is set or copied, and numConfigs,
 * configWithId, getSwitchVlanConfigs and toString treat null as no configs.
 */
public class SwitchVlan extends Component implements ISwitchVlan {
  private int mCurrentId;
  private int mRebootId;
  private long mPortsMask;
  private int mMaxVlans;
  private ISwitchVlanConfig[] mConfigs;

  public SwitchVlan(Object parent) {
    super(parent, 9);
  }

  @Override
  public int getCurrentId() {
    return mCurrentId;
  }

  @Override
  public int getRebootId() {
    return mRebootId;
  }

  @Override
  public long getPortsMask() {
    return mPortsMask;
  }

  @Override
  public int getMaxVlans() {
    return mMaxVlans;
  }

  @Override
  public int numConfigs() {
    return mConfigs != null ? mConfigs.length : 0;
  }

  @Override
  public ISwitchVlanConfig configAtIndex(int index) {
    // Unlike numConfigs, this does no null check, so callers must check numConfigs() first; an
    // index outside 0 to numConfigs() - 1 throws.
    return mConfigs[index];
  }

  @Override
  public ISwitchVlanConfig configWithId(int id) {
    if (mConfigs == null)
      return null;
    // A linear search that returns the first config with a matching id, so with duplicate ids the
    // earlier one wins. It returns null when nothing matches.
    for (int i = 0; i < mConfigs.length; i++){
      if (mConfigs[i].getId() == id)
        return mConfigs[i];
    }
    return null;
  }

  @Override
  protected void copy(IComponent component) {
    ISwitchVlan switchVlan = (ISwitchVlan)component;
    setCurrentId(switchVlan.getCurrentId());
    setRebootId(switchVlan.getRebootId());
    setPortsMask(switchVlan.getPortsMask());
    setMaxVlans(switchVlan.getMaxVlans());
    // When the source has no configs, mConfigs is left as it was.
    if (switchVlan.numConfigs() > 0) {
      setConfigs(new SwitchVlanConfig[switchVlan.numConfigs()]);
      // The loop bound is the array created on the line above, whose length equals the source's
      // count.
      for (int c = 0; c < mConfigs.length; c++){
        ISwitchVlanConfig config = switchVlan.configAtIndex(c);
        SwitchVlanConfig config2 = new SwitchVlanConfig();
        mConfigs[c] = config2;
        config2.setId(config.getId());
        if (config.getName() != null)
          config2.setName(new String(config.getName()));
        config2.setPortMasks(new long[getMaxVlans()]);
        for (int v = 0; v < getMaxVlans(); v++){
          config2.getPortMasks()[v] = config.getPortMask(v);
        }
      }
    }
  }

  @Override
  public String toString() {
    // The ports mask is printed in hex without a prefix (255 prints as "ff"). Configs are printed
    // inside brackets, separated by commas.
    StringBuffer buffer = new StringBuffer();
    buffer.append(
              "currentId=" + getCurrentId() +
            " rebootId=" + getRebootId() +
            " portsMask=" + Long.toHexString(getPortsMask()) +
            " maxVlans=" + getMaxVlans() +
            " configs=[");
    if (mConfigs != null)
      for (int i = 0; i < mConfigs.length; i++){
        if (i > 0)
          buffer.append(",");
        buffer.append(mConfigs[i].toString());
      }
    buffer.append("]");
    return buffer.toString();
  }

  public void setCurrentId(int currentId) {
    this.mCurrentId = currentId;
  }

  public void setRebootId(int rebootId) {
    this.mRebootId = rebootId;
  }

  public void setPortsMask(long portsMask) {
    this.mPortsMask = portsMask;
  }

  public void setMaxVlans(int maxVlans) {
    this.mMaxVlans = maxVlans;
  }

  /**
   * Returns the internal array itself, which may be null.
   */
  public ISwitchVlanConfig[] getConfigs() {
    return mConfigs;
  }

  public void setConfigs(ISwitchVlanConfig[] configs) {
    this.mConfigs = configs;
  }

  @Override
  public List<ISwitchVlanConfig> getSwitchVlanConfigs() {
    // Returns an empty list rather than null when no configs are held.
    return mConfigs != null ? Collections.unmodifiableList(Arrays.asList(mConfigs)) : Collections.emptyList();
  }
}
