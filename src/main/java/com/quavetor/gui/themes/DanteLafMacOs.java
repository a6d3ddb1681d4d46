package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the defaults loaded on Mac OS.
 */
public class DanteLafMacOs {
}
