/*
 * Declares the JNI method that OsxPlatform.applyThemeChange uses to pass the selected theme to
 * native code.
 */
package com.quavetor.platform.osx;

public class MacOs {
    
   public static native void nSetAppearance(String theme);
}
