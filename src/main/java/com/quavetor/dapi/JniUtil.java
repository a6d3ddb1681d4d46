/*
 * Asks native code to show a named application's window, and does nothing unless the platform
 * reports type 0.
 */
package com.quavetor.dapi;

import com.quavetor.platform.IPlatform;

public class JniUtil
{

  public static void ShowApplicationWindow(IPlatform platform, String applicationName, boolean exactMatch)
  {
    if (platform.getPlatformType() == 0)
    {
      nShowAppWindow(applicationName, exactMatch);
    }
  }

  private static native void nShowAppWindow(String applicationName, boolean exactMatch);

}
