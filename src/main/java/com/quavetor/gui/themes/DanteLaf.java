package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the defaults loaded for all themes.
 */
public class DanteLaf {
}
