/*
 * Supplies scrolling behaviour through the Scrollable methods, which an enclosing viewport queries
 * for step sizes and for whether to stretch the panel.
 */
package com.quavetor.gui.panel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel for a scroll pane that scrolls only vertically: it always takes the viewport's width and
 * keeps its own preferred height.
 */
public class VscrollOnlyPanel extends JPanel implements Scrollable {
    private static final long serialVersionUID = 1L;

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return UIManager.getInt("ScrollBar.unitIncrement");
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block step moves one full visible page in the scrolled direction, so a view 300 pixels
        // high scrolls 300 pixels vertically.
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // Returning false lets the panel be taller than the viewport, which is what allows
        // vertical scrolling.
        return false;
    }
}
