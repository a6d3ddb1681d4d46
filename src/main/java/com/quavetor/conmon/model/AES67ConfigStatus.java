/*
 * Model component holding two AES67 flags, the current enabled state and the state for after
 * reboot, both false until set. The constructor passes the owner and 14 to the superclass; copy
 * takes both flags through the interface getters, and toString prints them.
 */
package com.quavetor.conmon.model;

public class AES67ConfigStatus
  extends Component
  implements com.quavetor.conmon.IConmonModel.IAES67ConfigStatus
{

  public AES67ConfigStatus(Object owner)
  {
    super(owner, 14);
    mAes67isEnabled = false;
    mAes67isEnabledOnReboot = false;
  }

  public int getComponentVendor() { return 0; }

  public boolean isEnabled() { return mAes67isEnabled; }
  public boolean isEnabledOnReboot() { return mAes67isEnabledOnReboot; }

  public void setEnabled(boolean aes67isEnabled) { mAes67isEnabled = aes67isEnabled; }
  public void setEnabledOnReboot(boolean aes67isEnabledOnReboot) { mAes67isEnabledOnReboot = aes67isEnabledOnReboot; }

  /**
   * Casts without a check, so a component that does not implement IAES67ConfigStatus throws
   * ClassCastException.
   */
  protected void copy(IConmonModel.IComponent otherComponent)
  {
    com.quavetor.conmon.IConmonModel.IAES67ConfigStatus aes67ConfigStatus = (com.quavetor.conmon.IConmonModel.IAES67ConfigStatus)otherComponent;
    setEnabled(aes67ConfigStatus.isEnabled());
    setEnabledOnReboot(aes67ConfigStatus.isEnabledOnReboot());
  }

  public String toString()
  {
    return "mAES67isEnabled=" + mAes67isEnabled + ",mAES67isEnabledOnReboot=" + mAes67isEnabledOnReboot;
  }

  private boolean mAes67isEnabled;
  private boolean mAes67isEnabledOnReboot;
}
