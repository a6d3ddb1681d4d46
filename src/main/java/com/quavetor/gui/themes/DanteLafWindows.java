package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the defaults loaded on Windows.
 */
public class DanteLafWindows {
}
