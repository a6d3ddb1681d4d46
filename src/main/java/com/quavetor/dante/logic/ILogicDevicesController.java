/*
 * Lets logic ask for a device reboot, giving a textual reason.
 */
package com.quavetor.dante.logic;

public interface ILogicDevicesController {
  public void suggestReboot(String reason);
}
