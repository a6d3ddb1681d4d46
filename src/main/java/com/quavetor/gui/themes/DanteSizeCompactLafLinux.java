package com.quavetor.gui.themes;

/**
 * Marker class whose name selects the compact scaling defaults loaded on Linux.
 */
public class DanteSizeCompactLafLinux {
}
