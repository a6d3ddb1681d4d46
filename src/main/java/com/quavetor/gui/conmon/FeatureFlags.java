package com.quavetor.gui.conmon;

/**
 * Contains feature flags read from system properties.
 */
public class FeatureFlags {
   
   /**
    * Feature flag for multi-call in the Interop Config pane. Disabled unless
    * the system property is set to true.
    */
   public static final boolean MULTI_CALL_FOR_INTEROP_CONFIG = 
      Boolean.valueOf(System.getProperty(
            "com.quavetor.controller.feature.interopMultiCall.enabled", 
            "false"));
}
