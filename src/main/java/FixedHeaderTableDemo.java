/*
 * Shows a ten-row, four-column table in a window whose column header sits in a panel above the
 * scroll pane instead of inside it. The constructor builds the model, keeps the header out of the
 * scroll pane, stacks header and scroll pane in a BorderLayout, and installs renderers that draw
 * thin dark grid lines as cell borders. main picks a theme, then builds and shows the frame on the
 * event dispatch thread.
 */
import com.quavetor.gui.themes.ThemeSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class FixedHeaderTableDemo extends JFrame {
    private static final long serialVersionUID = -6754489698857558324L;

    public FixedHeaderTableDemo() {
        super();
        setTitle("Fixed Header Table Demo");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(600, 400);
        setLocationRelativeTo(null);

        String[] columnNames = {"Column 1", "Column 2", "Column 3", "Column 4"};
        Object[][] data = {
            {"Row 1", "Data 1.1", "Data 1.2", "Data 1.3"},
            {"Row 2", "Data 2.1", "Data 2.2", "Data 2.3"},
            {"Row 3", "Data 3.1", "Data 3.2", "Data 3.3"},
            {"Row 4", "Data 4.1", "Data 4.2", "Data 4.3"},
            {"Row 5", "Data 5.1", "Data 5.2", "Data 5.3"},
            {"Row 6", "Data 6.1", "Data 6.2", "Data 6.3"},
            {"Row 7", "Data 7.1", "Data 7.2", "Data 7.3"},
            {"Row 8", "Data 8.1", "Data 8.2", "Data 8.3"},
            {"Row 9", "Data 9.1", "Data 9.2", "Data 9.3"},
            {"Row 10", "Data 10.1", "Data 10.2", "Data 10.3"}
        };

        JPanel panel = new JPanel(new BorderLayout());
        DefaultTableModel model = new DefaultTableModel(data, columnNames);
        JTable table = new JTable(model) {
            // The header is placed in the outer panel, so the scroll pane must not take it.
            @Override
            protected void configureEnclosingScrollPane() {
            }
        };
        table.setFillsViewportHeight(true); // Stretch table to fill the viewport height

        // Because of the override above, this scroll pane gets no column header; the panel holds
        // the header instead.
        JScrollPane scrollPane = new JScrollPane(table);
        // The 16-pixel right inset matches the one given to the header below, so header and rows
        // lose the same width.
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
        scrollPane.setBackground(panel.getBackground());

        // Add the table header to the panel's top
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
        // In NORTH the header stays fixed while only the CENTER scroll pane moves the rows.
        panel.add(tableHeader, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);

        // Custom renderer for the table header to add a bottom border
        tableHeader.setDefaultRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 8019687558458035254L;

			@Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // DefaultTableCellRenderer is a JLabel and returns itself here, so this cast
                // holds.
                JLabel label = (JLabel) comp;

                // Every column but the first gets a 1-pixel left line, so neighbours share one
                // divider: with four columns, columns 1 to 3 draw three dividers.
                int left = 0;
                if (column > 0 && column < table.getColumnCount()) {
                	left = 1;
                }
                label.setBorder(BorderFactory.createMatteBorder(0, left, 1, 0, Color.DARK_GRAY));
                return comp;
            }
        });

        // One renderer serves all columns; it resets its border on each call, so no cell keeps
        // another cell's lines.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 8022999892077764931L;

			@Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                JLabel label = (JLabel) comp;
                
                int left = 0;
                if (column > 0 && column < table.getColumnCount()) {
                	left = 1;
                }
                // Rows after the first get a top line; row 0 gets none because the header's bottom
                // line already sits above it, so the ten rows draw nine separators.
                int top = 0;
                if (row > 0 && row < table.getRowCount()) {
                	top = 1;
                }
                label.setBorder(BorderFactory.createMatteBorder(top, left, 0, 0, Color.DARK_GRAY));
                return comp;
            }
        };

        // Apply the custom renderer to all columns
        for (int i = 0; i < table.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(renderer);
        }

        add(panel);
    }

    public static void main(String[] args) {
    	// The theme is chosen before any component exists, so the frame is built with it.
    	ThemeSelector.selectTheme("light");
        SwingUtilities.invokeLater(() -> {
            FixedHeaderTableDemo demo = new FixedHeaderTableDemo();
            demo.setVisible(true);
        });
    }
}
