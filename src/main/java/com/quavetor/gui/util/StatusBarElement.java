package com.quavetor.gui.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

/**
 * One entry of the status bar: an icon and a short text. It listens to its own mouse events, so a
 * subclass reacts to a click by overriding mouseClicked.
 */
public class StatusBarElement extends JLabel implements MouseListener
{
    private static final long serialVersionUID = 1L;

    public StatusBarElement()
    {
        addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }
}
