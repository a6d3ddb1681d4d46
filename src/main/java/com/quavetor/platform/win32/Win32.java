/*
 * Static bridge from Java to native code: public wrappers forward to private native methods, and
 * the registry readers are called directly with one of the HKEY constants as the root.
 */
package com.quavetor.platform.win32;

import com.quavetor.Util;
import com.quavetor.jni.JniEnvironment;

public class Win32 {
    public static int getServiceState(String serviceName) {
        return nGetServiceState(serviceName);
    }

    public static void setJniEnvironment(JniEnvironment environment) {
        if (environment != null) {
            nSetJniEnvironment(environment.getEnvHandle());
        } else {
            // A null environment reaches native code as handle 0.
            nSetJniEnvironment(0);
        }
    }

    /* RegHKey Known Handles */
    public static final int HKEY_CLASSES_ROOT = 0x80000000;
    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;
    public static final int HKEY_USERS = 0x80000003;

    private static native int nGetServiceState(String serviceName);
    private static native void nSetJniEnvironment(long envHandle);

    public static native String nReadRegistryString(int regHKey, String subkey, String value);
    public static native int nReadRegistryDword(int regHKey, String subkey, String value);

    static {
        // Runs on first use of the class, so the library is loaded before any native call.
        Util.loadLibrary();
    }
}
