/*
 * Shows a sortable table of RTP flows taken from an observable IRtpFlows collection. setAes67Flows
 * registers the inner table model as an observer and rebuilds a local list that is kept in order
 * by source address and session ID. Later added, replaced, removed and reset notifications edit
 * that list by binary search and fire the matching row events. The row sorter reorders the view
 * with a comparator chosen per column, and the table subclass keeps each column from shrinking
 * below the width of its header.
 */
package com.quavetor.gui.aes67;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.gui.dante.DevicesTableModel;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.TableRowHighlighter;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class AES67FlowTablePane extends JPanel implements IDanteConstants, IConmonConstants
{
    /**
     * Each pair is the two-part header for one column, and the row order must match the COLUMN_
     * constants below and the cases in getValueForColumn.
     */
    private static final String[][] COLUMN_NAMES_BASE = {
        { "Session", "Name" },
        { "Session", "ID" },
        { "Media", "Title" },
        { "Source", "IP" },
        { "Destination", "IP" },
        { "No.", "Channels" },
    };

    private static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

    /**
     * These are model column indices. COLUMN_COUNT must equal the number of rows in
     * COLUMN_NAMES_BASE, because getColumnCount returns it and getColumnName indexes COLUMN_NAMES
     * with it.
     */
    private static final int COLUMN_SESSION_NAME = 0;
    private static final int COLUMN_SESSION_ID = 1;
    private static final int COLUMN_MEDIA_TITLE = 2;
    private static final int COLUMN_SOURCE_IP = 3;
    private static final int COLUMN_DESTINATION_IP = 4;
    private static final int COLUMN_NO_CHANNELS = 5;
    private static final int COLUMN_COUNT = 6;

    private static final long serialVersionUID = 1L;

    protected TableRowSorter<TableModel> mTableRowSorter;
    protected JTable mTable;
    protected TableCellRenderer mCellRenderer;

    private IRtpFlows mFlows;
    /**
     * This is a local copy of the observed flows, sorted by
     * IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID, and the binary searches on it are only correct
     * while every insert keeps that order.
     */
    private ArrayList<IRtpFlow> mFlowList;

    private TableModelImpl mTableModel = new TableModelImpl();

    /**
     * Non-null values use natural order and sort before null, so in an ascending sort rows without
     * a session ID come last, and two nulls compare equal.
     */
    private Comparator<Long> mLongComparator = new Comparator<Long>()
    {
        @Override
        public int compare(Long o1, Long o2)
        {
            if(o1 != null && o2 != null)
            {
                return o1.compareTo(o2);
            }
            else if(o1 != null)
            {
                return -1;
            }
            else if(o2 != null)
            {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Uses the same null handling as mLongComparator and serves the channel count column.
     */
    private Comparator<Integer> mIntegerComparator = new Comparator<Integer>()
    {
        @Override
        public int compare(Integer o1, Integer o2)
        {
            if(o1 != null && o2 != null)
            {
                return o1.compareTo(o2);
            }
            else if(o1 != null)
            {
                return -1;
            }
            else if(o2 != null)
            {
                return 1;
            }

            return 0;
        }
    };

    /**
     * Any null sorts after every address, as in the numeric comparators, and two non-null
     * addresses use IpAddress's own ordering.
     */
    private Comparator<IpAddress> mIpAddressComparator = new Comparator<IpAddress>() {
        public int compare(IpAddress ip1, IpAddress ip2) {
            if ((ip1 == null) || (ip2 == null)) {
                if (ip1 != null) {
                    return -1;
                }
                else if (ip2 != null) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
            return ip1.compareTo(ip2);
        }
    };

    /**
     * Override the default columns behaviour to stop them auto-filling the parent Jscroller pane when too thin.
     *
     */
    private final class JTableExtension extends JTable
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean getScrollableTracksViewportWidth()
        {
            // Only track the viewport width if the viewport is wider than the table so we can see all
            // columns when the window is wide but get a horizontal scrollbar when it is too thin.
            return hasExcessWidth();
        }

        @Override
        public void createDefaultColumnsFromModel()
        {
            // JTable rebuilds its columns from the model here whenever setModel is called, so the
            // minimum widths below are set again for each new model.
            super.createDefaultColumnsFromModel();

            // manually set the minimum widths so the columns don't resize down
            // into nothingness when the viewport scrollbar is shown
            for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
                TableColumn tableColumn = columnModel.getColumn(columnIndex);

                TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
                if (headerRenderer == null) {
                    headerRenderer = getTableHeader().getDefaultRenderer();
                }

                // Row -1 asks the renderer for the header cell, and the header's preferred width
                // becomes the column's minimum so the header text is not clipped.
                Component columnLabel = headerRenderer.getTableCellRendererComponent(this,
                        tableColumn.getHeaderValue(), false, false, -1, columnIndex);
                int cellWidth = columnLabel.getPreferredSize().width;
                tableColumn.setMinWidth(cellWidth);
            }
        }

        /**
         * @return true if the parent is wider than the table's minimum width
         */
        protected boolean hasExcessWidth()
        {
            // The table must already be inside a container, and inside the scroll pane that
            // container is the viewport. For example, with a minimum width of 600 and a viewport
            // 800 wide this returns true and the columns stretch to fill the view. At 500 wide it
            // returns false and the horizontal scrollbar appears.
            return getMinimumSize().width < getParent().getWidth();
        }
    }

    /**
     * Returns the raw value rather than a display string so the row sorter can hand it to that
     * column's comparator, and any unknown column yields null.
     */
    private Object getValueForColumn(IRtpFlow flow, int columnIndex)
    {
        switch(columnIndex)
        {
        case COLUMN_SESSION_NAME:
            return flow.getFlowName().toString();
        case COLUMN_DESTINATION_IP:
            // Only the first destination address is shown, taken as its host part.
            return flow.getDestAddresses().getAddress(0).getHost();
        case COLUMN_SOURCE_IP:
            return flow.getSrcIpAddress();
        case COLUMN_SESSION_ID:
            return flow.getSessionId();
        case COLUMN_MEDIA_TITLE:
            return flow.getMediaTitle();
        case COLUMN_NO_CHANNELS:
            return flow.getNumSlots();
        default:
            return null;
        }
    }

    /**
     * Backs the JTable from mFlowList and also serves as the observer registered on mFlows. Row
     * indices here are model indices, which the row sorter maps to view order.
     */
    private final class TableModelImpl extends AbstractTableModel implements IObserver
    {
        private static final long serialVersionUID = 7205545780519017503L;

        public int getRowCount() {
            return AES67FlowTablePane.this.mFlowList.size();
        }

        public int getColumnCount() {
            return COLUMN_COUNT;
        }

        public String getColumnName(int columnIndex) {
            return COLUMN_NAMES[columnIndex];
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            IRtpFlow flow = AES67FlowTablePane.this.mFlowList.get(rowIndex);
            return getValueForColumn(flow, columnIndex);
        }

        @Override
        public void update(IObservable o, Object arg)
        {
            // Notifications from any other observable are ignored. For IRtpFlows the argument is
            // cast to IRtpFlows.Update and dispatched on its type string.
            if (o instanceof IRtpFlows)
            {
                IRtpFlows.Update update = (IRtpFlows.Update)arg;

                if (update.getType() == "added") {
                    flowAdded(update.getNewFlow());
                }
                else if (update.getType() == "replaced") {
                    // A replacement is handled as removing the old flow and then inserting the new
                    // one, so the row moves if its source address or session ID changed.
                    flowRemoved(update.getOldFlow());
                    flowAdded(update.getNewFlow());
                }
                else if (update.getType() == "removed") {
                    flowRemoved(update.getOldFlow());
                }
                else if (update.getType() == "reset") {
                    flowsReset();
                }
            }
        }

        private void flowRemoved(IRtpFlow oldFlow) {
            // remove flow from the flow list
            int flowIndex = Collections.binarySearch(mFlowList, oldFlow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
            assert((flowIndex >= 0) && (flowIndex < mFlowList.size()));
            mFlowList.remove(flowIndex);
            fireTableRowsDeleted(flowIndex, flowIndex);
        }

        private void flowAdded(IRtpFlow newFlow) {
            int flowInsertIndex = Collections.binarySearch(mFlowList, newFlow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
            assert(flowInsertIndex < 0); // should not be in list already
            // When the flow is absent, binarySearch returns -(insertion point) - 1, so a result of
            // -3 maps to index 2, which keeps the list sorted.
            flowInsertIndex = -flowInsertIndex - 1;
            mFlowList.add(flowInsertIndex, newFlow);
            fireTableRowsInserted(flowInsertIndex, flowInsertIndex);
        }

        /**
         * Rebuilds the list from mFlows; without flows the list is left empty.
         */
        private void flowsReset() {
            mFlowList.clear();

            // The null check in the loop condition lets a reset with no collection attached just
            // clear the table. Each flow is placed by binary search, so the list ends up sorted
            // whatever order mFlows returns them in.
            for(int flowIndex = 0; mFlows != null && flowIndex < mFlows.numRtpFlows(); flowIndex++)
            {
                IRtpFlow flow = mFlows.rtpFlowAtIndex(flowIndex);
                int flowInsertIndex = Collections.binarySearch(mFlowList, flow, IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID);
                assert(flowInsertIndex < 0); // should not be in list already
                flowInsertIndex = -flowInsertIndex - 1;
                mFlowList.add(flowInsertIndex, flow);
            }

            // A single data-changed event replaces per-row events because the whole list was
            // rebuilt.
            fireTableDataChanged();
        }
    }

    public AES67FlowTablePane() {
        // The list must exist before the model is used, since getRowCount reads it directly.
        mFlowList = new ArrayList<IRtpFlow>();
        mTableModel = new TableModelImpl();

        // Customize the sorter to handle columns of each type
        mTableRowSorter = new TableRowSorter<TableModel>()
        {
            @Override
            protected boolean useToString(int column)
            {
                // Returning false makes the sorter pass the raw model values to the comparators
                // instead of their string form.
                return false;
            }

            @Override
            public Comparator<?> getComparator(int column)
            {
                switch(column)
                {
                case COLUMN_SESSION_NAME:
                case COLUMN_MEDIA_TITLE:
                    return String.CASE_INSENSITIVE_ORDER;
                case COLUMN_SESSION_ID:
                    return mLongComparator;
                case COLUMN_SOURCE_IP:
                case COLUMN_DESTINATION_IP:
                    return mIpAddressComparator;
                case COLUMN_NO_CHANNELS:
                    return mIntegerComparator;
                }

                // Any other column falls back to the sorter's default comparator.
                return super.getComparator(column);
            }
        };

        // The sorter and the table share one model, so model row events reach both.
        mTableRowSorter.setModel(mTableModel);

        mTable = new JTableExtension();
        // Setting the model makes JTable rebuild its columns through
        // JTableExtension.createDefaultColumnsFromModel, which applies the header-based minimum
        // widths.
        mTable.setModel(mTableModel);
        mTable.setShowHorizontalLines(true);
        mTable.setShowVerticalLines(false);
        mTable.getTableHeader().setReorderingAllowed(false);
        mTable.setColumnSelectionAllowed(false);
        mTable.setRowSelectionAllowed(true);
        mTable.setRowHeight(UIManager.getInt("Table.rowHeight"));

        // Fixed colours for the selected row
        mTable.setSelectionForeground(Color.BLACK);
        mTable.setSelectionBackground(new Color(244, 244, 244));
        mTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableRowHighlighter highlighter = new TableRowHighlighter();
        highlighter.setTable(mTable);

        mCellRenderer = new MultilineTableCellRenderer(SwingConstants.TOP, SwingConstants.CENTER);
        mTable.setDefaultRenderer(Object.class, mCellRenderer);
        // The renderer is also registered as an editor only when it is an AbstractCellEditor, and
        // then only for DevicesTableModel.Row values.
        if (mCellRenderer instanceof AbstractCellEditor)
        {
            mTable.setDefaultEditor(DevicesTableModel.Row.class, (TableCellEditor)mCellRenderer);
        }
        mTable.setRowSorter(mTableRowSorter);

        layoutComponents();
    }

    /**
     * Detaches the model from the previous collection first so its notifications stop editing this
     * list, then attaches to the new collection and rebuilds. Passing null simply clears the
     * table.
     */
    public void setAes67Flows(IRtpFlows flows) {
        if (mFlows != null) {
            mFlows.removeObserver(mTableModel);
        }
        mFlows = flows;
        if (flows != null) {
            mFlows.addObserver(mTableModel);
        }
        mTableModel.flowsReset();
    }

    /**
     * Lays out the components of this table.
     */
    private void layoutComponents()
    {
        setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(mTable);
        // The vertical bar is always shown. The horizontal bar appears only when
        // getScrollableTracksViewportWidth returns false, which happens when the viewport is not
        // wider than the table's minimum width.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getViewport().setOpaque(true);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        add(scrollPane, BorderLayout.CENTER);
    }
}
