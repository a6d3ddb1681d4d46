/*
 * Chooses a platform implementation class by name from the Java environment's operating system
 * checks, then builds it by reflection through its public constructor that takes the Java and JNI
 * environments. Windows is tested first, then macOS, then Linux, so the first true check wins.
 */
package com.quavetor.platform;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.jni.JniEnvironment;

import java.lang.reflect.Constructor;

public class PlatformFactory {

   private PlatformFactory() {
      // Do nothing.
   }

   public static IPlatform createPlatform(IJavaEnvironment javaEnvironment,
         JniEnvironment jniEnvironment) {

      String className = null;
      if (javaEnvironment.isWindows()) {
         className = "com.quavetor.platform.win32.Win32Platform";
      } else if (javaEnvironment.isOsx()) {
         className = "com.quavetor.platform.osx.OsxPlatform";
      } else if (javaEnvironment.isLinux()) {
         className = "com.quavetor.platform.linux.LinuxPlatform";
      } else {
         // With assertions disabled, execution falls through to the null return, so callers get
         // null both for an unrecognised system and for a failed construction below.
         assert (false);
         return null;
      }

      try {
         Class<?>[] params = { IJavaEnvironment.class, JniEnvironment.class };
         Object[] args = { javaEnvironment, jniEnvironment };
         Class<?> platformClass = Class.forName(className);
         Constructor<?> constructor = platformClass.getConstructor(params);
         return (IPlatform) constructor.newInstance(args);
      } catch (Exception e) {
         assert (false);
      }

      return null;
   }
}
