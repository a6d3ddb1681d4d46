package com.quavetor.gui.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JViewport;

/**
 * A FlowLayout whose preferred and minimum sizes wrap the components into rows at the width the
 * container has (or its parent has, while the container has none; inside a scroll pane, the
 * viewport's width). So the container grows downward instead of sideways. The outer gaps of
 * FlowLayout are kept.
 */
public class WrapLayout extends FlowLayout {
    private static final long serialVersionUID = 1L;

    public WrapLayout() {
        super();
    }

    public WrapLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Container parent = target.getParent();
            int targetWidth = target.getWidth();
            if ((parent instanceof JViewport) || (targetWidth == 0 && parent != null)) {
                targetWidth = parent.getWidth();
            }
            if (targetWidth <= 0) {
                targetWidth = Integer.MAX_VALUE;
            }

            int hgap = getHgap();
            int vgap = getVgap();
            Insets insets = target.getInsets();
            int maxRowWidth = targetWidth - insets.left - insets.right - 2 * hgap;

            int width = 0;
            int height = 0;
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component c = target.getComponent(i);
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // The same test as FlowLayout.layoutContainer, so the rows match the ones it lays out.
                if (rowWidth > 0 && rowWidth + d.width > maxRowWidth) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight + vgap;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                if (rowWidth > 0) {
                    rowWidth += hgap;
                }
                rowWidth += d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            width = Math.max(width, rowWidth);
            height += rowHeight;

            return new Dimension(width + insets.left + insets.right + 2 * hgap,
                    height + insets.top + insets.bottom + 2 * vgap);
        }
    }
}
