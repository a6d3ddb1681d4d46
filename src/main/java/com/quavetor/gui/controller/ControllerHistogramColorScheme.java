/*
 * Colours histogram bins by a status number stored as each bin's context, using ok, warning, error
 * and unknown colours read from UIManager. The colours are loaded at construction and reloaded on
 * each theme notification, through either update method, so bins paint with the current theme.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.gui.stats.IHistogramColorScheme;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.stats.IHistogram;

import java.awt.Color;

import javax.swing.UIManager;

public class ControllerHistogramColorScheme implements IHistogramColorScheme, IDanteConstants, ThemeDesignUpdater
{
    private Color mColorUnknown;
    private Color mColorOk;
    private Color mColorWarning;
    private Color mColorError;

    public ControllerHistogramColorScheme()
    {
        reloadColors();
        // Attached after the first load, so the colour fields are already set when a theme update
        // arrives.
        ThemeObserver.attach(this);
    }

    public void reloadColors()
    {
        mColorUnknown = UIManager.getColor("Histogram.unknownColor");
        mColorOk = UIManager.getColor("Histogram.okColor");
        mColorWarning = UIManager.getColor("Histogram.warningColor");
        mColorError = UIManager.getColor("Histogram.errorColor");
    }

    public void ThemeDesignUpdated()
    {
        reloadColors();
    }

    @Override
    public Color getColor(IHistogram histogram, int binIndex)
    {
        IHistogram.IBin bin = histogram.binAtIndex(binIndex);
        Integer integer = (Integer)bin.getContext();
        // A bin without context gets a null colour; context 1, 2 and 3 map to the ok, warning and
        // error colours, and any other number to the unknown colour.
        if (integer == null)
        {
            return null;
        }

        int led = integer;
        switch (led)
        {
            case 1:
                return mColorOk;

            case 2:
                return mColorWarning;

            case 3:
                return mColorError;

            default:
                return mColorUnknown;
        }
    }

    @Override
    public void updateThemeDesign()
    {
        reloadColors();
    }
}
