/*
 * Holds a Uint32 setting at component index 7, plus a subdomain name. copy() and toString() run
 * the base behaviour first and then add the name.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.model.IConmonModel.IComponent;
import com.quavetor.conmon.model.IConmonModel.ISampleRatePullup;

public class SampleRatePullup extends Uint32 implements ISampleRatePullup {
  private String mSubdomainName;

  public SampleRatePullup(Object parent) {
    super(parent, 7);
  }

  @Override
  public String getSubdomainName() {
    return mSubdomainName;
  }

  @Override
  protected void copy(IComponent component) {
    // The base copy brings over mode, current, reboot, available values and flags before the name
    // is handled.
    super.copy(component);
    // The source must be a SampleRatePullup, or a ClassCastException is thrown.
    SampleRatePullup pullup = (SampleRatePullup) component;
    // A null source name leaves the current name unchanged.
    if (pullup.getSubdomainName() != null) {
      setSubdomainName(new String(pullup.getSubdomainName()));
    }
  }

  @Override
  public String toString() {
    return super.toString() + " subdomain=" + getSubdomainName();
  }

  public void setSubdomainName(String subdomainName) {
    this.mSubdomainName = subdomainName;
  }
}
