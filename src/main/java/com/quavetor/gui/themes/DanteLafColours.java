package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the theme colour defaults.
 */
public class DanteLafColours {
}
