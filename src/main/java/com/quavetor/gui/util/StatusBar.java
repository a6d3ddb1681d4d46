/*
 * Etched status label that starts at Ready. and has a minimum height of 30 pixels.
 */
package com.quavetor.gui.util;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JLabel
{

    public StatusBar()
    {
        super();
        setBorder(new EtchedBorder());
        setMessage("Ready.");
        setMinimumSize(new Dimension(0, STATUS_BAR_HEIGHT));
    }

    public void setMessage(String message)
    {
        if (message != null && message.length() != 0)
        {
            setText(message);
        }
        else
        {
            // Null or empty text becomes a single space, so the label keeps one line's height
            // instead of collapsing.
            setText(" ");
        }

        invalidate();
    }

    private static final int STATUS_BAR_HEIGHT = 30;
}
