package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the defaults loaded for compact scaling.
 */
public class DanteSizeCompactLaf {
}
