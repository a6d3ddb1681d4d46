package com.teamdev.jxbrowser.engine;

/**
 * Stands in for the browser engine's rendering modes. The stand-in draws every page with plain
 * Swing, so the mode is accepted and not used.
 */
public enum RenderingMode
{
    HARDWARE_ACCELERATED,
    OFF_SCREEN
}
