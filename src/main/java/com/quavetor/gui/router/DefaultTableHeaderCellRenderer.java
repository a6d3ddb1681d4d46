package com.quavetor.gui.router;

import java.awt.Component;
import java.awt.Insets;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default table header cell renderer: leading and vertically centred, not opaque, with a bottom
 * line in the table's grid colour and padding from the given insets, read at each render.
 */
public class DefaultTableHeaderCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    private final Supplier<Insets> mHeaderInsets;

    public DefaultTableHeaderCellRenderer() {
        this(() -> new Insets(0, 0, 0, 0));
    }

    public DefaultTableHeaderCellRenderer(Supplier<Insets> headerInsets) {
        mHeaderInsets = headerInsets;
        setHorizontalAlignment(SwingConstants.LEADING);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);
        setVerticalTextPosition(SwingConstants.TOP);
        setOpaque(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Apply configurable header insets
        Insets insets = mHeaderInsets.get();
        setBorder(BorderFactory.createCompoundBorder(
            javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor()),
            BorderFactory.createEmptyBorder(
                insets.top,
                insets.left,
                insets.bottom,
                insets.right)));
        return this;
    }
}
