/*
 * Holds AES67 interop state: whether it is enabled now, whether it will be enabled on reboot,
 * whether RTP enabling can be set, and a set of info flags. setInfoFlags can also switch the
 * enabled flag on when isAes67InfoFlagSet() reports true. copy() reads all four values from any
 * IInteropStatus.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.IInteropStatus;

public class InteropStatus extends Component implements IInteropStatus {
  private boolean mAes67isEnabled = false;
  private boolean mAes67isEnabledOnReboot = false;
  private boolean mCanSetRtpEnabled = false;
  private int mInfoFlags = 0;

  public InteropStatus(Object parent) {
    super(parent, 14);
  }

  @Override
  public boolean isAes67Enabled() {
    return mAes67isEnabled;
  }

  @Override
  public boolean isAes67EnabledOnReboot() {
    return mAes67isEnabledOnReboot;
  }

  @Override
  public boolean isCanSetRtpEnabled() {
    return mCanSetRtpEnabled;
  }

  @Override
  public int getInfoFlags() {
    return mInfoFlags;
  }

  public void setAes67Enabled(boolean aes67isEnabled) {
    mAes67isEnabled = aes67isEnabled;
  }

  public void setAes67EnabledOnReboot(boolean aes67isEnabledOnReboot) {
    mAes67isEnabledOnReboot = aes67isEnabledOnReboot;
  }

  public void setCanSetRtpEnabled(boolean canSetRtpEnabled) {
    mCanSetRtpEnabled = canSetRtpEnabled;
  }

  public void setInfoFlags(int flags) {
    mInfoFlags = flags;
    // Setting flags can only turn enabled on, never off; flags without that bit leave the earlier
    // value.
    if (isAes67InfoFlagSet()) {
      mAes67isEnabled = true;
    }
  }

  @Override
  protected void copy(IComponent component) {
    // Order matters: setInfoFlags runs after setAes67Enabled, so a source whose flags carry the
    // AES67 bit ends with enabled true even if it reported false. Swapping the calls would let
    // setAes67Enabled overwrite that.
    IInteropStatus aesStatus = (IInteropStatus) component;
    setAes67Enabled(aesStatus.isAes67Enabled());
    setAes67EnabledOnReboot(aesStatus.isAes67EnabledOnReboot());
    setCanSetRtpEnabled(aesStatus.isCanSetRtpEnabled());
    setInfoFlags(aesStatus.getInfoFlags());
  }

  /**
   * Lists the four fields as name=value pairs joined by commas.
   */
  public String toString(){
    return "mAes67isEnabled=" + mAes67isEnabled + ",mAes67isEnabledOnReboot=" + mAes67isEnabledOnReboot +
            ",mCanSetRtpEnabled=" + mCanSetRtpEnabled + ",mInfoFlags=" + mInfoFlags;
  }

}
