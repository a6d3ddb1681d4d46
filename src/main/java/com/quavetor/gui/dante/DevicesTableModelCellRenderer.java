/*
 * Renders cells of the devices table. Subnet rows become a bold HTML title in column 0 and blank
 * cells elsewhere, device rows go to an abstract method that subclasses supply, and any other
 * value falls back to the multiline base renderer. Every cell then gets the selected, hover or
 * default colours from UIManager keys, plus the table's font.
 */
package com.quavetor.gui.dante;

import com.quavetor.gui.dante.DevicesTableModel.DeviceRow;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.TableHoverTracker;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public abstract class DevicesTableModelCellRenderer extends MultilineTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public DevicesTableModelCellRenderer(int colSpan, int minRowHeight)
    {
        super(colSpan, minRowHeight);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int col)
    {
        boolean isHovered = false;
        // A null hover row means no row is hovered, so the unboxing below only runs when a row is.
        Integer hoverRow = TableHoverTracker.getHoverRow(table);
        if (hoverRow != null)
        {
            int rowInt = hoverRow;
            if (rowInt == row) isHovered = true;
        }
        
        // A hovered row is passed on as selected so inner renderers style it like a selection,
        // while the colour choice below still tells the two apart, checking selection first.
        Component comp = getTableCellRendererComponentInner(table, value, isSelected || isHovered, hasFocus, row, col);
        
        Color foreground = null;
        Color background = null;
        if (isSelected)
        {
            foreground = UIManager.getColor("FieldRenderer.default[selected]");
            background = UIManager.getColor("FieldRenderer.background[selected]");
        }
        else if (isHovered)
        {
            foreground = UIManager.getColor("FieldRenderer.default[hover]");
            background = UIManager.getColor("FieldRenderer.background[hover]");
        }
        else
        {
            foreground = UIManager.getColor("FieldRenderer.default");
            background = UIManager.getColor("FieldRenderer.background");
        }
        // These colours are set after the inner renderer returns, so they override any colours a
        // subclass or the base renderer set.
        comp.setForeground(foreground);
        comp.setBackground(background);
        comp.setFont(table.getFont());
        return comp;
    }
    
    private Component getTableCellRendererComponentInner(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int col)
    {
        if (value instanceof DevicesTableModel.SubnetRow)
        {
            return getTitleTableCellRendererComponent(table, (DevicesTableModel.SubnetRow)value, isSelected, hasFocus, row, col);
        }
        else if (value instanceof DeviceRow)
        {
        	return getDeviceTableCellRendererComponent(table, (DeviceRow)value, isSelected, hasFocus, row, col);
        }
        else return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    }
    
    public Component getTitleTableCellRendererComponent(JTable table, DevicesTableModel.SubnetRow _row, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Icon and alignment are cleared because a renderer's component keeps settings from the
        // previous cell it drew, such as a device cell.
        getLabel().setIcon(null);
        getLabel().setHorizontalAlignment(SwingConstants.LEFT);
        if (col==0)
        {
            //   <html><div style='padding-left: 6px; padding-right: 6px'><b>$SUBNET</b></div></html>
            String deviceName = "<HTML><div style='padding-left: 6px; padding-right: 6px'><b>" + _row.getSubnet() + "</b></div></HTML>";
            return super.getTableCellRendererComponent(table, deviceName, isSelected, hasFocus, row, col);
        }
        else
        {
            // Other columns get an empty string, so the subnet title shows only in column 0.
            return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        }
    }
    
    /**
     * Subclasses draw device cells here; the colours and font are applied afterwards.
     */
    public abstract Component getDeviceTableCellRendererComponent(JTable table, DeviceRow _row, boolean isSelected, boolean hasFocus, int row, int col);
}
