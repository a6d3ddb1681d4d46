/*
 * Renders a list of icons side by side in one table cell while keeping the table's usual selection
 * and focus look. The standard renderer renders an empty string only to supply the colours, font
 * and border for the cell's state. These go onto an outer panel that centres an inner row of icon
 * labels rebuilt on each call. The cell value must be a non-null List of Icon.
 */
package com.quavetor.gui.util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows several images in the same cell
 */
public class MultiImageTableCellRenderer extends JPanel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    protected DefaultTableCellRenderer mDelegate = new DefaultTableCellRenderer();
    protected JPanel mRootPanel = new JPanel(new GridBagLayout());
    protected JPanel mPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    
    public MultiImageTableCellRenderer() {
        // Default GridBagConstraints centre the icon row in the cell without stretching it.
        mRootPanel.add(mPanel, new GridBagConstraints());
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return getTableCellRendererComponent(table, (List<Icon>)value, isSelected, hasFocus, row, column);
    }
    
    public JComponent getTableCellRendererComponent(JTable table, List<Icon> value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        JLabel component = (JLabel)mDelegate.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        List<Icon> icons = value;
        mRootPanel.setForeground(component.getForeground());
        mRootPanel.setBackground(component.getBackground());
        mRootPanel.setFont(component.getFont());
        mRootPanel.setBorder(component.getBorder());
        component.setBorder(null);
        
        // One panel serves every cell, so the previous cell's labels are cleared first.
        mPanel.removeAll();

        
        for (Icon icon : icons) {
            if (icon != null) {
                // improve rendering time slightly
                icon = SwingUtils.improveIconRendering(icon);
                JLabel iconLabel = new JLabel(icon);
                iconLabel.setOpaque(false);
                iconLabel.setFont(null);
                mPanel.add(iconLabel);
                // A null background is inherited from the parent, so the selection colour shows
                // behind the icons.
                mPanel.setBackground(null);
            }
        }
        return mRootPanel;
    }
    
}
