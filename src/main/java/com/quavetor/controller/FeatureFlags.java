package com.quavetor.controller;

/**
 * These are compile-time constants, so code that uses them inlines the value and must be
 * recompiled after a change.
 */
public class FeatureFlags {
    public final static boolean REDISCOVER_ON_REFRESH = false;

    // -----------------------------------------------------------------------------------------
    // The flags to activate the enrol control feature
    // -----------------------------------------------------------------------------------------
    public final static boolean ENROL_DEVICE = false;
}
