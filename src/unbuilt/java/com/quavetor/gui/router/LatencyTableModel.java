/*
 * Table model with one row per latency option of a scheme. The first column ticks the option equal
 * to the current latency, and the other columns show the option itself. updateModel reads the
 * device's allowed options and default receive latency and refreshes only when either differs.
 * Ticking a cell or calling setCurrentLatencyUs changes the current latency, which moves the tick.
 * Rows the device does not allow show no checkbox value and cannot be edited.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterModel;
import com.quavetor.router.LatencyOption;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class LatencyTableModel extends AbstractTableModel implements IDanteConstants
{
    public static final int COLUMN_SETTING = 0;
    public static final int COLUMN_LATENCY = 1;
    public static final int COLUMN_DESCRIPTION = 2;

    public static final String[][] COLUMN_NAMES_BASE = { { " " }, { "Latency" }, { "Maximum Network Size" } };

    public static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

    private ILatencyScheme mScheme;
    private boolean[] mAllowed;
    private long mCurrentLatencyUs;

    public LatencyTableModel(ILatencyScheme scheme)
    {
        mScheme = scheme;
        // Rows are fixed at the scheme's option count and start disallowed; -1 marks an unknown
        // latency, so the first real reading counts as a change.
        mAllowed = new boolean[mScheme.numOptions()];
        mCurrentLatencyUs = -1;
    }

    public void updateModel(IDevice device)
    {
        boolean[] allowed = mScheme.getAllowedOptionsForDevice(device);

        // A null device, a missing router model and a null default latency all collapse to -1, and
        // no row is ticked for -1.
        IRouterModel routerModel = (device != null) ? (IRouterModel) device.getModel(0) : null;
        Long currentRxLatencyUs = (routerModel != null) ? routerModel.getDefaultRxLatency() : null;
        long currentLatencyUs = (currentRxLatencyUs != null) ? currentRxLatencyUs.longValue() : -1;

        if ((currentLatencyUs != mCurrentLatencyUs) || (!Arrays.equals(allowed, mAllowed)))
        {
            mCurrentLatencyUs = currentLatencyUs;
            // Copying into the existing array keeps the row count tied to the scheme.
            System.arraycopy(allowed, 0, mAllowed, 0, allowed.length);

            fireTableDataChanged();
        }

    }

    public boolean isAllowed(int row)
    {
        return mAllowed[row];
    }

    //
    // TableModel implementation
    //

    public Class getColumnClass(int col)
    {
        if (col == COLUMN_SETTING)
        {
            // With Boolean as the class, JTable uses its checkbox renderer and editor for the
            // setting column.
            return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
        }
        else
        {
            return latencyOptionClass == null ? (latencyOptionClass = classForName("com.quavetor.router.LatencyOption")) : latencyOptionClass;
        }
    }

    public String getColumnName(int col)
    {
        return COLUMN_NAMES[col];
    }

    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    public int getRowCount()
    {
        return mAllowed.length;
    }

    public Object getValueAt(int row, int col)
    {
        Object value = null;
        LatencyOption option = mScheme.optionAtIndex(row);
        if (col == COLUMN_SETTING)
        {
            // Example: with options of 1000, 2000 and 5000 µs, all allowed, and a current latency
            // of 2000, the rows give FALSE, TRUE, FALSE; a disallowed row gives null.
            value = mAllowed[row] ? (option.mLatencyUs == mCurrentLatencyUs ? Boolean.TRUE : Boolean.FALSE) : null;
        }
        else
        {
            value = option;
        }

        return value;
    }

    public long getCurrentLatencyUs()
    {
        return mCurrentLatencyUs;
    }

    public boolean isCellEditable(int row, int col)
    {
        return (col == COLUMN_SETTING) ? mAllowed[row] : false;
    }

    public void setValueAt(Object value, int row, int col)
    {
        if (value instanceof Boolean)
        {
            Boolean booleanValue = (Boolean) value;
            // Only a tick has an effect, and unticking is ignored. Ticking row 0 in the example
            // above sets the latency to 1000 and refreshes, so row 1 then reads FALSE.
            if (booleanValue)
            {
                LatencyOption option = mScheme.optionAtIndex(row);
                setCurrentLatencyUs(option.mLatencyUs);
            }
        }

    }

    public void setCurrentLatencyUs(long latencyUs)
    {
        // The table refreshes only on a real change, so setting the same value again fires no
        // event.
        if (mCurrentLatencyUs != latencyUs)
        {
            mCurrentLatencyUs = latencyUs;
            fireTableDataChanged();
        }

    }

    // looks up a class by name, cached in the fields below
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class booleanClass;
    static Class latencyOptionClass;
}
