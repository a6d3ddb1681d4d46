/*
 * Builds a checkbox table for choosing transmit channels, backed by a TxChannelSelectionTableModel
 * that holds the channels, their check states and the selection. Callers set a device and AES67
 * mode through the pane, which passes them straight to the model, and read the chosen channels
 * back with getSelected. Column 0 shows a media icon, column 1 an encryption icon and column 2 a
 * checkbox. The checkbox column header is itself a "select all" checkbox that redraws whenever the
 * model fires a change. localise must run before the headers have text and widths, and before the
 * renderers' tooltips can be looked up, because it sets the bundle they read.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.CheckboxTableCellEditorRenderer;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.RoundedPanelUtil;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MulticastFlowChannelSelectionPane extends JComponent implements ILocalisable, ThemeDesignUpdater {
    private static final long serialVersionUID = 1L;

    private TxChannelSelectionTableModel mTableModel;

    private JTable mTableChannels;

    /**
     * Keyed by the value of ITxChannel.getMediaType(); a type with no entry renders with a null
     * icon.
     */
    private Map<Integer, ThemedImage> mMediaIcons;
    private final ThemedImage mTxChannelEncryptedIcon;

    /**
     * Null until localise is called; the cell renderers read it each time they build a tooltip.
     */
    private ResourceBundle mBundle;

    public MulticastFlowChannelSelectionPane(final Map<Integer, ThemedImage> mediaIcons, final ThemedImage txChannelEncryptedIcon, final boolean showHidden,
            final int rowCount) {
        mMediaIcons = mediaIcons;
        mTxChannelEncryptedIcon = txChannelEncryptedIcon;
        createComponents(showHidden, rowCount);

    }

    public List<ITxChannel> getSelected() {
        return mTableModel.getSelectedChannels();
    }
    
    /**
     * Passes the flag through to the model, where CheckboxCellRenderer reads it back through
     * isAES67Mode to choose the checkbox tooltip.
     */
    public void setAes67Mode(boolean isSelected) {
        if (isSelected) {
            mTableModel.setAES67Mode(true);
        } else {
            mTableModel.setAES67Mode(false);
        }
    }

    public void addTableModelListener(final TableModelListener l) {
        mTableModel.addTableModelListener(l);
    }

    public void removeTableModelListener(final TableModelListener l) {
        mTableModel.removeTableModelListener(l);
    }

    public void setDevice(final IDevice device) {
        mTableModel.setDevice(device);
    }

    /**
     * Sets the model up before the table is created, so the table's first view already uses these
     * filters. The header listener added here refers to mTableChannels, which is only assigned
     * further down, so it relies on the model not firing before then.
     */
    private void createComponents(final boolean showHidden, final int rowCount) {

        mTableModel = new TxChannelSelectionTableModel();
        mTableModel.setShowHidden(showHidden);
        mTableModel.setDevice(null);
        mTableModel.setMediaFilter(new HashSet<>(Arrays.asList(3, 4)));
        mTableModel.setAES67Mode(false);
        // Each model change repaints the header, so CheckBoxHeader runs again and takes its
        // checked and enabled state from canSelectAll and canSelectOne.
        mTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                final JTableHeader th = mTableChannels.getTableHeader();
                th.repaint();
            }
        });

        mTableChannels = new JTable(mTableModel);

        mTableChannels.getColumnModel().setColumnSelectionAllowed(false);
        
        mTableChannels.setRowSelectionAllowed(false);
        
        mTableChannels.getTableHeader().setResizingAllowed(false);
        mTableChannels.getTableHeader().setReorderingAllowed(false);
        
        
        mTableChannels.addKeyListener(new KeyListener() {
            
            @Override
            public void keyTyped(KeyEvent e) {
            }
            
            @Override
            public void keyReleased(KeyEvent e) {
            }
            
            // Space over two or more selected rows in checkbox column 2 toggles them as a group.
            // If every row is already checked, all are cleared; otherwise all are checked. For
            // example, rows 3, 4 and 5 holding true, false and true are all set to TRUE.
            @Override
            public void keyPressed(KeyEvent e) {
                 if (e.getKeyChar() != KeyEvent.VK_SPACE) {
                 return;   
                }
                 final int column = mTableChannels.getSelectedColumn();
                 final int[] rows = mTableChannels.getSelectedRows();
                 // Returns for fewer than two rows, leaving a single row to the table's usual
                 // Boolean editor.
                 if(column != 2 || rows == null || rows.length < 2) {
                     return;
                 }
                 boolean allSelected = true;
                 for (int i = 0; i < rows.length; i++) {
                     boolean selected = (boolean)mTableModel.getValueAt(rows[i], column);
                     if(!selected) {
                         allSelected = false;
                         break;
                     }
                }
                 for (int i = 0; i < rows.length; i++) {
                     // Goes through the table rather than the model, so the change follows the
                     // table's setValueAt path.
                     mTableChannels.setValueAt(allSelected ? Boolean.FALSE : Boolean.TRUE, rows[i], column);
                }
                 
                
            }
        });
        
        // the encryption column is not resizable
        final TableColumn tcEnc = mTableChannels.getTableHeader().getColumnModel().getColumn(1);
        tcEnc.setResizable(false);
        
        // overwrite the checkbox default renderer
        final TableColumn tc = mTableChannels.getTableHeader().getColumnModel().getColumn(2);
        // The header renderer listens for clicks on the header, so it has to be created with the
        // same header it is installed on.
        final CheckBoxHeader selectAllCheckBox = new CheckBoxHeader(mTableChannels.getTableHeader());
        tc.setHeaderRenderer(selectAllCheckBox);
        tc.setResizable(false);
        tc.setMinWidth(90);
        tc.setPreferredWidth(90);
        TableUtils.ensureHeaderSize(mTableChannels);
        // Setting the maximum width to the preferred width fixes the column's width, so it can't
        // widen when the table is resized.
        tc.setMaxWidth(tc.getPreferredWidth());

        final ChannelCellRenderer channelRenderer = new ChannelCellRenderer();
        final CheckboxCellRenderer checkboxRenderer = new CheckboxCellRenderer();

        mTableChannels.setDefaultRenderer(String.class, channelRenderer);
        mTableChannels.setDefaultRenderer(Boolean.class, checkboxRenderer);
        mTableChannels.setDefaultEditor(Boolean.class, checkboxRenderer);

        // Asks for room for rowCount rows plus one, using the row height the table has at this
        // point, which is before setRowHeight(32) below. For example, a rowCount of 4 asks for 5
        // rows' worth of height.
        final Dimension d = new Dimension(300, mTableChannels.getRowHeight() * (rowCount + 1));
        mTableChannels.setPreferredScrollableViewportSize(d);
        mTableChannels.setIntercellSpacing(new Dimension(1, 1));
        mTableChannels.setShowHorizontalLines(true);
        mTableChannels.setShowVerticalLines(false);
        mTableChannels.setRowHeight(32);

        final JTableHeader tableHeader = mTableChannels.getTableHeader();
        // CheckBoxHeader and localizeHeaders both build their labels on this renderer and cast its
        // result to JLabel, which DefaultTableCellRenderer satisfies.
        tableHeader.setDefaultRenderer(new DefaultTableCellRenderer());

        tableHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
        final JComponent scrollableTableChannels = RoundedPanelUtil.createScrollPaneForComponent(mTableChannels);

        // Runs here once so the table, header and pane get their theme colours before they are
        // first shown.
        updateThemeDesign();
        setLayout(new BorderLayout());
        add(scrollableTableChannels, BorderLayout.CENTER);

    }

    /**
     * Renders the String columns. It always passes false for selected and focused, so rows never
     * show a selection highlight.
     */
    private class ChannelCellRenderer extends MultilineTableCellRenderer {

        private static final long serialVersionUID = 1L;

        public ChannelCellRenderer() {
            super(TxChannelSelectionTableModel.COLUMN_NAMES.length, SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int col) {
            final ITxChannel txChannel = mTableModel.getChannelAt(row);
            ThemedImage icon = null;

            // The tooltip is cleared on every call because the same label is reused for every
            // cell, and a tooltip left from an encrypted row would otherwise stay on other cells.
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, col);
            label.setToolTipText(null);
            if (col == 0) {
                icon = mMediaIcons.get(txChannel.getMediaType());
                label.setHorizontalAlignment(SwingConstants.LEADING);
            } else if (col == 1) // after media (enc policy)
            {
                // Only rows that require encryption get an icon and centred alignment; other rows
                // in column 1 keep whatever alignment the superclass call left.
                if (txChannel.isRequiresEncryption()) {
                    icon = mTxChannelEncryptedIcon;
                    label.setToolTipText(ResourceBundleUtils.getString(mBundle, "device.main.multicast.device.create.flow.table.encryptionpolicy.tooltip"));
                    label.setHorizontalAlignment(SwingConstants.CENTER);
                }
            }
            label.setIcon(ImageLibrary.getSafeThemedIcon(icon));

            return label;
        }
    }

    /**
     * Acts as both renderer and editor for the Boolean checkbox column, as installed in
     * createComponents.
     */
    private class CheckboxCellRenderer extends CheckboxTableCellEditorRenderer {

        private static final long serialVersionUID = 1L;

        public CheckboxCellRenderer() {
            super(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int col) {
            final Component cell = super.getTableCellRendererComponent(table, value, false, false, row, col);

            if (cell instanceof final JComponent jComponent) {
                // The one-pixel left border in the grid colour separates the checkbox column from
                // the columns before it, since vertical grid lines are switched off.
                jComponent.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, table.getGridColor()));
                final ITxChannel txChannel = mTableModel.getChannelAt(row);
                // Only in AES67 mode does an encrypted channel get an explanatory tooltip; every
                // other case clears it, because the component is reused.
                if (mTableModel.isAES67Mode() && txChannel.isRequiresEncryption()) {
                    jComponent.setToolTipText(ResourceBundleUtils.getString(mBundle, "device.main.multicast.device.create.flow.createAes67MulticastFlow.tooltip"));    
                } else {
                    jComponent.setToolTipText(null);
                }
                
            }

            return cell;
        }
    }
    
    /**
     * Wraps a JCheckBox as an Icon so that a header JLabel can draw a checkbox above its own text.
     * Its size is the checkbox's preferred size.
     */
    private static class CheckBoxIcon implements Icon {
        private final JCheckBox check;

        public CheckBoxIcon(final JCheckBox check) {
            this.check = check;
        }

        @Override
        public int getIconWidth() {
            return check.getPreferredSize().width;
        }

        @Override
        public int getIconHeight() {
            return check.getPreferredSize().height;
        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            // Paints the checkbox directly into the label's graphics with the Swing helper, so the
            // checkbox never has to be added to a container.
            SwingUtilities.paintComponent(g, check, (Container) c, x, y, getIconWidth(), getIconHeight());
        }
    }

    /**
     * Renders column 2's header as a "select all" checkbox, and installs the mouse handling that
     * toggles it and shows a hover background.
     */
    private class CheckBoxHeader extends JCheckBox implements TableCellRenderer

    {
        private static final long serialVersionUID = 1L;

        public CheckBoxHeader(final JTableHeader header) {
            setOpaque(false);
            setFont(header.getFont());
            setBackground(UIManager.getColor("TitlePane.background"));
            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    // The clicked x position is turned into a model column, so clicks in columns 0
                    // and 1 do nothing here.
                    final JTable table = ((JTableHeader) e.getSource()).getTable();
                    final TableColumnModel columnModel = table.getColumnModel();
                    final int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    final int modelColumn = table.convertColumnIndexToModel(viewColumn);
                    if (modelColumn == 2) {
                        setSelected(!isSelected());
                        // The new checked state is written to every row of model column 2. The
                        // next header repaint then resets the checkbox from canSelectAll, so the
                        // model stays the source of truth.
                        final Boolean f = isSelected();
                        for (int i = 0; i < mTableModel.getRowCount(); i++) {
                            mTableModel.setValueAt(f, i, 2);
                        }
                        ((JTableHeader) e.getSource()).repaint();
                    }
                }
            });

            header.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(final MouseEvent e) {
                    final JTable table = ((JTableHeader) e.getSource()).getTable();
                    final TableColumnModel columnModel = table.getColumnModel();
                    final int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                    final int modelColumn = table.convertColumnIndexToModel(viewColumn);
                    // Highlights the header checkbox only while the pointer is over column 2;
                    // anywhere else on the header restores the normal background.
                    if (modelColumn == 2) {
                        setBackground(UIManager.getColor("TableHeaderHover"));
                    } else {
                        setBackground(UIManager.getColor("TitlePane.background"));
                    }
                    header.repaint();

                }
            });

            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(final MouseEvent e) {
                    // Restores the normal background when the pointer leaves the header, because
                    // mouseMoved stops firing once it is outside.
                    setBackground(UIManager.getColor("TitlePane.background"));
                    header.repaint();
                }
            });
        }

        @Override
        public Component getTableCellRendererComponent(final JTable tbl, final Object val, final boolean isSelected, final boolean hasFocus, final int row,
                final int col) {
            TableCellRenderer r; // header renderer default
            r = tbl.getTableHeader().getDefaultRenderer();
            // Starts from the header's default renderer so this header matches the others, then
            // adds the checkbox icon above the header text.
            final JLabel l = (JLabel) r.getTableCellRendererComponent(tbl, val, isSelected, hasFocus, row, col);
            // Sets the enabled and checked states on every paint, from canSelectOne and
            // canSelectAll on the model.
            setEnabled(mTableModel.canSelectOne());
            setSelected(mTableModel.canSelectAll());
            l.setIcon(new CheckBoxIcon(this));
            l.setPreferredSize(new Dimension(l.getPreferredSize().width, 77));
            l.setHorizontalAlignment(SwingConstants.CENTER);
            l.setVerticalAlignment(SwingConstants.TOP);
            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setVerticalTextPosition(SwingConstants.TOP);
            l.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, tbl.getGridColor()));
            return l;
        }

    }

    /**
     * Looks up each column's header text in the bundle and installs header renderers for columns 0
     * and 1. It then sets each column's header value, and a minimum width equal to the rendered
     * header's preferred width. The result is indexed by view column, so it must contain at least
     * as many names as the table has columns.
     */
    protected String[] localizeHeaders(final String[][] columnHeaders, final String localeProperyKeyPrefix) {
        final TableColumnModel model = mTableChannels.getTableHeader().getColumnModel();
        final String[][] localizedColumnNamesBase = new String[columnHeaders.length][];

        for (int i = 0; i < columnHeaders.length; i++) {
            // Builds the key name from the column's base words. They are lower-cased, joined with
            // spaces, and then every character that isn't a-z or 0-9 is removed. For example,
            // {"Channel", "Name"} becomes "channelname", giving the key prefix +
            // ".channelname.title".
            final String localePropertyName = Arrays.asList(columnHeaders[i]).stream().map(String::toLowerCase)
                    .collect(Collectors.joining(" ")).replaceAll("[^a-z0-9]", "");
            final String localePropertyKey = localeProperyKeyPrefix + "." + localePropertyName + ".title";
            final String localePropertyValue = ResourceBundleUtils.getString(mBundle, localePropertyKey);
            // A "|" in the localised value splits the header into parts, which
            // TableUtils.createColumnNames turns into the final header names.
            localizedColumnNamesBase[i] = localePropertyValue.split("\\|");
        }

        final String[] columnHeadersNames = TableUtils.createColumnNames(localizedColumnNamesBase);

        for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {
            final TableColumn tableColumn = model.getColumn(columnIndex);

            final TableCellRenderer headerRenderer = new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                        final boolean hasFocus, final int row, final int column) {
                    final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    label.setHorizontalAlignment(SwingConstants.LEFT);
                    label.setVerticalAlignment(SwingConstants.TOP);
                    label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor()));
                    return label;                }
            };
            
            // Only columns 0 and 1 get the left-aligned renderer; column 2 keeps the
            // CheckBoxHeader installed in createComponents.
            if((columnIndex == 0 || columnIndex == 1)) {
                tableColumn.setHeaderRenderer(headerRenderer);
            }

            TableCellRenderer renderer = tableColumn.getHeaderRenderer();

            if (renderer == null) {
                renderer = mTableChannels.getTableHeader().getDefaultRenderer();
            }

            // Renders the header once with row -1, the header row, so that its preferred width can
            // be measured.
            final Component component = renderer.getTableCellRendererComponent(mTableChannels, columnHeadersNames[columnIndex],
                    false, false, -1, columnIndex);

            mTableChannels.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderValue(columnHeadersNames[columnIndex]);
            mTableChannels.getTableHeader().getColumnModel().getColumn(columnIndex).setMinWidth(component.getPreferredSize().width);
            mTableChannels.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderRenderer(renderer);
        }

        mTableChannels.getTableHeader().setColumnModel(model);
        return columnHeadersNames;
    }


    @Override
    public void localise(final ResourceBundle bundle) {
        mBundle = bundle;
        
        // add the header
        final String localeProperyKeyPrefix = "device.main.multicast.device.create.flow.table.header";
        // localizeHeaders must run first: it installs the header renderer for column 1 that is
        // read below, and without it tcEnc.getHeaderRenderer() would have no renderer to call.
        localizeHeaders(TxChannelSelectionTableModel.COLUMN_NAMES_BASE, localeProperyKeyPrefix);
        final TableColumn tc = mTableChannels.getTableHeader().getColumnModel().getColumn(2);
        // Fixes column 2 to its rendered header width by making the maximum and preferred widths
        // equal; column 1 is fixed the same way after it.
        tc.setMaxWidth(
                tc.getHeaderRenderer().getTableCellRendererComponent(mTableChannels, tc.getHeaderValue(), false, false, 0, 2).getPreferredSize().width);
        tc.setPreferredWidth(tc.getMaxWidth());
        
        final TableColumn tcEnc = mTableChannels.getTableHeader().getColumnModel().getColumn(1);
        tcEnc.setMaxWidth(
                tcEnc.getHeaderRenderer().getTableCellRendererComponent(mTableChannels, tcEnc.getHeaderValue(), false, false, 0, 1).getPreferredSize().width);
        tcEnc.setPreferredWidth(tcEnc.getMaxWidth());
    }

    /**
     * Takes every background from the current UIManager "TitlePane.background" colour, so calling
     * this again after a theme change recolours the table, header and pane.
     */
    @Override
    public void updateThemeDesign() {
        mTableChannels.setBackground(UIManager.getColor("TitlePane.background"));
        mTableChannels.getTableHeader().setBackground(UIManager.getColor("TitlePane.background"));

        setBackground(UIManager.getColor("TitlePane.background"));
    }

}
