/*
 * Keeps a sorted table of device rows for an IDevices collection, optionally interleaved with one
 * header row per subnet. The model observes the collection for added, replaced, removed and reset
 * events. Each DeviceRow observes its device, plus the feature models and stats chosen through
 * setFeatureModelsNeeded and setFeatureStatsNeeded, which must be called before setDevices.
 * Changes are not pushed straight to the table: rows set a needs-update flag, and two coalescing
 * timers handle the rest, one batching row repaints and the other rebuilding subnet rows and
 * resorting. Each cell value is the Row itself.
 */
package com.quavetor.gui.dante;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.net.IpAddress;
import com.quavetor.net.Subnet;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.StringUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Shared table model that maintains a list of devices, updated from device add/remove/replace events.
 */
public class DevicesTableModel extends AbstractTableModel implements IObserver, IDanteConstants, IConmonConstants, 
        ISchedulableTimerHandler
{
    /**
     * Sentinel subnet given to any row whose device has no primary subnet, so a row's subnet is
     * never null and such devices share one subnet row.
     */
    public static final Subnet     UNKNOWN_SUBNET = new Subnet(new IpAddress(new byte[] { 0, 0, 0, 0 }), 0);

    private static final long      serialVersionUID = 1L;

    /**
     * Trims the zero padding from the end, then returns the remaining bytes as text if the font
     * can display every one of them. Otherwise it returns the whole array, padding included, as
     * hex with a 0x prefix. Example: {'A','B',0,0} gives end 1 and returns "AB"; an id made only
     * of padding returns an empty string.
     */
    public static String getModelIdString(byte[] modelId, Font font)
    {
        // find non-zero bytes in model id (is zero padded)
        int             end;

        end = modelId.length - 1;
        while (end >= 0 && modelId[end] == 0)
        {
            --end;
        }

        if (end >= 0)
        {
            // check which non-zero bytes can be displayed
            int             i;
            boolean         isPrint;

            i = 0;
            isPrint = true;
            while (isPrint && i <= end)
            {
                isPrint = font.canDisplay(modelId[i]);
                ++i;
            }

            // if all non-zero bytes can be displayed, display them
            if (isPrint)
            {
                return new String(modelId, 0, end + 1);
            }

            // otherwise display as hex
            return "0x" + StringUtils.toHexString(modelId, "");
        }

        return "";
    }

    /**
     * Base class for items in list, manages subnet, sorting and updating.
     */
    public abstract class Row implements Comparable
    {
        /**
         * Starts at UNKNOWN_SUBNET, and setSubnet maps null to it, so this field is never null and
         * compareTo can dereference it safely.
         */
        private Subnet  mSubnet = UNKNOWN_SUBNET;
        /**
         * Caches this row's index in mRows. updateRowIndexes keeps it in step after inserts,
         * removals and sorts, and removeDevice and removeSubnet use it to locate the row.
         */
        private int     mRow;
        /**
         * Set by markUpdateNeeded or fireDeviceChanged, and cleared by updateRows when the
         * row-update timer fires.
         */
        private boolean mNeedsUpdate;

        private Row()
        {
        }

        public int getRow()
        {
            return mRow;
        }

        public void setRow(int row)
        {
            mRow = row;
        }

        public Subnet getSubnet()
        {
            return mSubnet;
        }

        /**
         * @param subnet
         * @return true if subnet has changed.
         */
        public boolean setSubnet(Subnet subnet)
        {
            if (subnet == null)
            {
                subnet = UNKNOWN_SUBNET;
            }

            if (!mSubnet.equals(subnet))
            {
                mSubnet = subnet;
                return true;
            }

            return false;
        }

        /**
         * Orders rows by subnet only, leaving subclasses to break ties; objects that are not rows
         * compare as equal.
         */
        public int compareTo(Object o)
        {
            if (o instanceof Row)
            {
                return mSubnet.compareTo(((Row) o).mSubnet);
            }

            // only compare same types
            return 0;
        }


        /**
         * Flags the row and arms the shared row-update timer, so repeated calls within the delay
         * produce one table event.
         */
        protected void markUpdateNeeded()
        {
            mNeedsUpdate = true;
            scheduleTableRowUpdate();
        }
    }

    /**
     * Item in the list for displaying subnet for network mode.
     */
    public class SubnetRow extends Row
    {
        public SubnetRow()
        {
            super();
        }

        /**
         * On an equal subnet a subnet row always sorts first, so each subnet's header precedes its
         * devices.
         */
        public int compareTo(Object o)
        {
            int             cmp;

            cmp = super.compareTo(o);
            if (cmp != 0)
            {
                return cmp;
            }

            // device rows after subnet rows
            return -1;
        }

        public String toString()
        {
            return getSubnet().toString();
        }
    }

    /**
     * Item in the list for displaying a device.
     */
    public class DeviceRow extends Row implements IObserver
    {
        private String                                                          mName;
        private IDevice                                                         mDevice;

        /**
         * Slots are indexed by feature number 0 to 3; the getters below cast slot 0 to the router
         * model and stats, and slot 1 to the conmon model. A slot stays null when that feature is
         * not needed or the device lacks it.
         */
        private IFeatureModel[]                                                 mFeatureModels = new IFeatureModel[4];
        private IFeatureStats[]                                                 mFeatureStats = new IFeatureStats[4];

        public DeviceRow()
        {
            super();
        }

        /**
         * Detaches every observer from the previous device and its features before binding the new
         * one, so the old device no longer drives this row. Passing null only unbinds, and
         * updateSubnet then resets the subnet to UNKNOWN_SUBNET. Feature slots are filled only if
         * the model's needed arrays were set beforehand.
         */
        public void setDevice(IDevice device)
        {
            if (mDevice != null)
            {
                for (int f = 0; f < 4; f++)
                {
                    if (mFeatureStats[f] != null)
                    {
                        mFeatureStats[f].removeObserver(this);
                        mFeatureStats[f] = null;
                    }

                    if (mFeatureModels[f] != null)
                    {
                        mFeatureModels[f].removeObserver(this);
                        mFeatureModels[f] = null;
                    }
                }

                mDevice.removeObserver(this);
                mName = null;
            }

            mDevice = device;

            if (mDevice != null)
            {
                // Cached as the display text for toString; removeAllDevices reads it as the map
                // key before unbinding clears it.
                mName = device.getName();

                mDevice.addObserver(this);

                for (int f = 0; f < 4; f++)
                {
                    if (mFeatureModelsNeeded != null && mFeatureModelsNeeded[f])
                    {
                        mFeatureModels[f] = device.getModel(f);
                        if (mFeatureModels[f] != null)
                        {
                            mFeatureModels[f].addObserver(this);
                        }
                    }

                    if (mFeatureStatsNeeded != null && mFeatureStatsNeeded[f])
                    {
                        mFeatureStats[f] = device.getStats(f);
                        if (mFeatureStats[f] != null)
                        {
                            mFeatureStats[f].addObserver(this);
                        }
                    }
                }
            }

            updateSubnet();
        }

        public IDevice getDevice()
        {
            return mDevice;
        }

        public String getName()
        {
            return mName;
        }

        public int getDeviceType()
        {
            return DeviceUtils.getDeviceType(mDevice);
        }

        public IRouterModel getRouter()
        {
            return (IRouterModel) mFeatureModels[0];
        }

        public IRouterStats getRouterStats()
        {
            return (IRouterStats) mFeatureStats[0];
        }

        public IConmonModel getConmon()
        {
            return (IConmonModel) mFeatureModels[1];
        }

        /**
         * Within one subnet, devices sort by name ignoring case; against a subnet row with an
         * equal subnet, a device row sorts after it.
         */
        public int compareTo(Object o)
        {
            int             cmp;

            cmp = super.compareTo(o);
            if (cmp != 0)
            {
                return cmp;
            }

            if (o instanceof DeviceRow)
            {
                return (SafeEquals.safeCompareIgnoreCase(mDevice.getName(), ((DeviceRow) o).mDevice.getName()));
            }

            // device rows after subnet rows
            return 1;
        }

        /**
         * Dispatches on the source. Device updates cover inferred changes and features being added
         * or removed; feature model updates react to the components flagged in
         * mFeatureModelComponentsNeeded; stats updates react to the stats flagged in
         * mFeatureStatsStatsNeeded. Only those relevant changes mark the row for repaint.
         */
        public void update(IObservable o, Object arg)
        {
            if (o == mDevice)
            {
                IDevice.Update          update;

                update = (IDevice.Update) arg;
                if (update.getTarget() == "Inferred")
                {
                    markUpdateNeeded();
                }
                else if (update.getTarget() == "Feature")
                {
                    if (update.getType() == "added")
                    {
                        // The feature index picks the slot to fill; the new model is fetched and
                        // observed only when that feature is needed.
                        int f = update.getFeature();
                        if (mFeatureModelsNeeded[f])
                        {
                            mFeatureModels[f] = mDevice.getModel(f);
                            mFeatureModels[f].addObserver(this);
                        }

                        // device appearance may change if feature added/removed
                        markUpdateNeeded();
                    }
                    else if (update.getType() == "removed")
                    {
                        int f = update.getFeature();
                        if (mFeatureModelsNeeded[f])
                        {
                            mFeatureModels[f].removeObserver(this);
                            mFeatureModels[f] = null;
                        }

                        // device appearance may change if feature added/removed
                        markUpdateNeeded();
                    }
                }
            }
            else if (o instanceof IFeatureModel)
            {
                IFeatureModel.IUpdate               update;

                update = (IFeatureModel.IUpdate) arg;
                // Searches the slots for the source, since one row may observe several feature
                // models.
                for (int f = 0; f < 4; f++)
                {                    
                    if (mFeatureModelsNeeded[f] && o == mFeatureModels[f])
                    {
                        if (update.getType() == "component")
                        {
                            int c = update.getComponent();
                            if (mFeatureModelComponentsNeeded[f][c])
                            {
                                // device appearance may change if data in feature/component changes
                                markUpdateNeeded();
                            }

                            // conmon feature, component 1: may carry a new subnet
                            if (f == 1 && c == 1)
                            {
                                // The subnet is re-derived even when this component is not in the
                                // needed set, because grouping depends on it regardless.
                                updateSubnet();
                            }
                        }
                    }
                }
            }
            else if (o instanceof IFeatureStats)
            {
                IFeatureStats.IUpdate            update;

                update = (IFeatureStats.IUpdate) arg;
                for (int f = 0; f < 4; f++)
                {
                    if (mFeatureStatsNeeded[f] && o == mFeatureStats[f])
                    {
                        if (update.getType() == "stat")
                        {
                            int s = update.getStat();
                            if (mFeatureStatsStatsNeeded[f][s])
                            {
                                // device appearance may change if data in feature/component changes
                                markUpdateNeeded();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Derives the device's primary subnet, falling back to UNKNOWN_SUBNET. Only when it
         * differs from the current one does it schedule a subnet rebuild, and that rebuild also
         * resorts the rows.
         */
        private void updateSubnet()
        {
            Subnet          subnet;
            subnet = null;
            if (mDevice != null)
            {
                subnet = DeviceUtils.getPrimarySubnet(mDevice);
            }
            if (subnet == null)
            {
                subnet = UNKNOWN_SUBNET;
            }

            // use subnet as list item row
            if (setSubnet(subnet))
            {
                scheduleUpdateSubnets();
            }
        }

        public String toString()
        {
            return mName;
        }

    }

    private ISchedulableTimers                                              mTimers;
    private String                                                          mName;
    private String[]                                                        mColumns;
    /**
     * Indexed by feature number 0 to 3; true makes each DeviceRow fetch and observe that feature's
     * model. The companion array is indexed [feature][component] and selects which component
     * changes repaint a row.
     */
    private boolean[]                                                       mFeatureModelsNeeded;
    private boolean[][]                                                     mFeatureModelComponentsNeeded;
    /**
     * Same scheme for stats: true observes that feature's stats, and the companion array, indexed
     * [feature][stat], selects which stat changes repaint a row.
     */
    private boolean[]                                                       mFeatureStatsNeeded;
    private boolean[][]                                                     mFeatureStatsStatsNeeded;

    private IDevices                                                        mDevices;
    /**
     * Sorted list holding both subnet and device rows; each row's list index equals its mRow and
     * its table row index.
     */
    private ArrayList                                                       mRows;
    /**
     * Non-null while a delayed callback is pending. The schedule methods return early in that
     * case, which folds a burst of changes into one update.
     */
    private ISchedulableTimer                                               mRowUpdateTimer;
    private ISchedulableTimer                                               mUpdateSubnetsTimer;

    /** mSubnetRowMap includes an UNKNOWN_SUBNET entry for devices with null subnets */
    private HashMap<Subnet, SubnetRow>                                      mSubnetRowMap;
    /**
     * Keyed by device name, so names must be unique, as addDevice asserts.
     */
    private HashMap<String, DeviceRow>                                      mDeviceRowMap;

    private boolean                                                         mShowSubnetRows  = false;

    public DevicesTableModel(ISchedulableTimers timers, String name, String[] columnNames, int subnetColumn)
    {
        mTimers = timers;
        mName = name;
        mColumns = columnNames;

        mRows = new ArrayList();
        mSubnetRowMap = new HashMap<Subnet, SubnetRow>();
        mDeviceRowMap = new HashMap<String, DeviceRow>();
    }

    public void setFeatureModelsNeeded(boolean[] featureModelsNeeded, boolean[][] featureModelComponentsNeeded)
    {
        // Feature selections may change only before devices are attached, because existing rows
        // bind their features when they are created.
        assert mDevices == null;
        assert featureModelsNeeded != null && featureModelsNeeded.length == 4;

        mFeatureModelsNeeded = featureModelsNeeded;
        mFeatureModelComponentsNeeded = featureModelComponentsNeeded;
    }

    public void setFeatureStatsNeeded(boolean[] featureStatsNeeded, boolean[][] featureStatsStatsNeeded)
    {
        assert mDevices == null;
        assert featureStatsNeeded != null && featureStatsNeeded.length == 4;

        mFeatureStatsNeeded = featureStatsNeeded;
        mFeatureStatsStatsNeeded = featureStatsStatsNeeded;
    }

    public void setDevices(IDevices devices)
    {
        if (mDevices == devices)
        {
            return;
        }

        if (mDevices != null)
        {
            mDevices.removeObserver(this);
            // No table events are fired for the removal; the single data-changed event at the end
            // covers both the removal and the additions.
            removeAllDevices();
        }

        mDevices = devices;

        if (mDevices != null)
        {
            mDevices.addObserver(this);
            addAllDevices(false);
        }

        fireTableDataChanged();
    }

    /**
     * Fires table changed, and cancels any current table updates in progress.
     */
    public void fireTableDataChanged()
    {
        // Drops a pending row-update batch, because a full data change already repaints every row.
        cancelTableRowUpdate();
        super.fireTableDataChanged();
    }

    private void addAllDevices(boolean notify)
    {
        for (int i = 0; i < mDevices.numDevices(); i++)
        {
            IDevice          device;

            device = mDevices.deviceAtIndex(i);
            // Virtual devices get no row, as with single add events.
            if (!device.isVirtual())
            {
                addDevice(device, notify);
            }
        }
    }

    private void removeAllDevices()
    {
        // Walks from the end so each removal does not shift rows still to be visited. No table
        // events are fired here, so both callers follow with fireTableDataChanged.
        for (int r = (mRows.size() - 1); r >= 0; r--)
        {
            Row                       row;
            DeviceRow deviceRow;

            row = (Row) mRows.remove(r);
            if (row instanceof DeviceRow)
            {
                deviceRow = (DeviceRow) row;

                assert deviceRow.mName != null;
                mDeviceRowMap.remove(deviceRow.mName);

                deviceRow.setDevice(null);
            }
        }

        // subnet rows were removed from the list as well
        mSubnetRowMap.clear();
    }

    /**
     * Rewrites mRow for every row from the given index on, after an insert or removal has shifted
     * them.
     */
    private void updateRowIndexes(int from)
    {
        for (int r = from; r < mRows.size(); r++)
        {
            ((Row) mRows.get(r)).mRow = r;
        }
    }

    /**
     * Inserts a new DeviceRow at its sorted position. Collections.binarySearch returns -(insertion
     * point) - 1 when no equal row exists, so r = -r - 1 recovers the slot; for example, a result
     * of -3 inserts at index 2. The new device may also need a subnet row that does not exist yet.
     */
    private void addDevice(IDevice device, boolean notify)
    {
        String                          key;
        DeviceRow row;
        int                             r;

        key = device.getName();
        assert !mDeviceRowMap.containsKey(key);

        row = new DeviceRow();
        row.setDevice(device);

        mDeviceRowMap.put(key, row);

        // insert at sorted position
        r = Collections.binarySearch(mRows, row);
        assert r < 0;

        r = -r - 1;
        row.setRow(r);

        mRows.add(r, row);
        updateRowIndexes(r);

        if (notify)
        {
            fireTableRowsInserted(r, r);
        }

        scheduleUpdateSubnets();
    }

    /**
     * Rebinds the existing row to the new device without moving it; the scheduled subnet rebuild
     * resorts the list. Devices that have no row, such as virtual ones, fall out at the null
     * check.
     */
    private void replaceDevice(IDevice oldDevice, IDevice newDevice)
    {
        String                          key;
        DeviceRow row;

        assert oldDevice.getName().equals(newDevice.getName());

        key = oldDevice.getName();
        row = mDeviceRowMap.get(key);
        if (row == null)
        {
            return;
        }

        row.setDevice(newDevice);
        row.markUpdateNeeded();

        scheduleUpdateSubnets();
    }

    private void removeDevice(IDevice device)
    {
        String                          key;
        DeviceRow row;

        key = device.getName();

        row = mDeviceRowMap.get(key);
        assert row != null;

        mDeviceRowMap.remove(key);
        row.setDevice(null);

        // The removal leaves mRow untouched, so it still holds the old index, which is used both
        // for shifting later rows and for the delete event.
        mRows.remove(row.getRow());
        updateRowIndexes(row.getRow());
        fireTableRowsDeleted(row.getRow(), row.getRow());

        scheduleUpdateSubnets();
    }

    /**
     * Uses the same sorted insertion as addDevice; with notify false, the caller relies on the
     * data-changed event from updateSubnets.
     */
    private void addSubnet(Subnet subnet, boolean notify)
    {
        SubnetRow row;
        int                             r;

        assert !mSubnetRowMap.containsKey(subnet);

        row = new SubnetRow();
        row.setSubnet(subnet);

        mSubnetRowMap.put(subnet, row);

        // insert at sorted position
        r = Collections.binarySearch(mRows, row);
        assert r < 0;

        r = -r - 1;
        row.setRow(r);

        mRows.add(r, row);
        updateRowIndexes(r);

        if (notify)
        {
            fireTableRowsInserted(r, r);
        }
    }

    private void removeSubnet(Subnet subnet, boolean notify)
    {
        SubnetRow row;

        row = mSubnetRowMap.get(subnet);
        assert row != null;

        mSubnetRowMap.remove(subnet);
        row.setSubnet(DevicesTableModel.UNKNOWN_SUBNET);

        mRows.remove(row.getRow());
        updateRowIndexes(row.getRow());

        // always notify
        fireTableRowsDeleted(row.getRow(), row.getRow());
    }

    public int getColumnCount()
    {
        return mColumns.length;
    }

    public int getRowCount()
    {
        return mRows.size();
    }

    public String getColumnName(int columnIndex)
    {
        if (columnIndex < mColumns.length)
        {
            return mColumns[columnIndex];
        }

        return null;
    }

    /**
     * JTable chooses default renderers by column class, so one renderer registered for Row covers
     * every cell.
     */
    public Class getColumnClass(int columnIndex)
    {
        return Row.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // use the row as the value (uses toString to get string display)
        return mRows.get(rowIndex);
    }

    protected Row getRow(int row)
    {
        return (Row) mRows.get(row);
    }

    /**
     * Added and removed events skip virtual devices, matching addAllDevices. Replaced events go
     * through the name map. A reset rebuilds all rows silently and then sends one data-changed
     * event.
     */
    public void update(IObservable o, Object arg)
    {
        IDevices.Update    update;
        String                      type;
        
        update = (IDevices.Update) arg;
        type = update.getType();
        if (type == "added")
        {
            IDevice          device;

            device = update.getNewDevice();
            if (!device.isVirtual())
            {
                addDevice(device, true);
            }
        }
        else if (type == "replaced")
        {
            replaceDevice(update.getOldDevice(), update.getNewDevice());
        }
        else if (type == "removed")
        {
            IDevice          device;

            device = update.getOldDevice();
            if (!device.isVirtual())
            {
                removeDevice(device);
            }
        }
        else if(type == "reset")
        {
            removeAllDevices();
            addAllDevices(false);
            fireTableDataChanged();        
        }
    }

    /**
     * Has the same effect as markUpdateNeeded on the device's row, batched through the row-update
     * timer; null or unknown devices are ignored.
     */
    public void fireDeviceChanged(IDevice device)
    {
        String       key;
        Row row;

        if (device == null)
        {
            return;
        }

        key = device.getName();
        row = mDeviceRowMap.get(key);

        if (row == null)
        {
            return;
        }
        row.mNeedsUpdate = true;
        scheduleTableRowUpdate();
    }

    /**
     * Each timer field is cleared before its work runs, so changes made during the update can
     * schedule a fresh timer.
     */
    public void timerFired(ISchedulableTimer timer)
    {
        if (timer == mRowUpdateTimer)
        {
            mRowUpdateTimer = null;
            updateRows();
        }
        else if (timer == mUpdateSubnetsTimer)
        {
            mUpdateSubnetsTimer = null;
            updateSubnets();
        }
    }

    /**
     * Toggling rebuilds at once rather than through the timer: showing adds one row per distinct
     * subnet, and hiding removes them all.
     */
    public void setShowSubnetRows(boolean value)
    {
        if (mShowSubnetRows != value)
        {
            mShowSubnetRows = value;
            updateSubnets();
        }
    }

    /**
     * Sorts fully by compareTo, then rewrites every mRow to its new index.
     */
    private void sortRows()
    {
        Collections.sort(mRows);
        updateRowIndexes(0);
    }

    /**
     * Collects the flagged rows, clears their flags and fires one event for the range from the
     * first to the last flagged index. For example, flags on rows 2 and 5 give
     * fireTableRowsUpdated(2, 5), so rows 3 and 4 repaint as well.
     */
    private void updateRows()
    {
        int                             first, last;

        first = -1;
        last = -1;
        for (int i = 0; i < mRows.size(); i++)
        {
            Row row;

            row = (Row) mRows.get(i);
            if (row.mNeedsUpdate)
            {
                row.mNeedsUpdate = false;

                if (first < 0)
                {
                    first = row.mRow;
                }

                if (last < 0)
                {
                    last = row.mRow;
                }
                else if (i > last)
                {
                    last = row.mRow;
                }
            }
        }
        
        if (first < 0 || last < 0)
        {
            return;
        }

        fireTableRowsUpdated(first, last);
    }

    /**
     * Diffs the existing subnet rows against the distinct subnets of the current device rows. For
     * example, existing {A, B} and wanted {B, C} leave B alone, remove A and add C. The list is
     * then resorted, because device rows may have changed subnet, and a full data-changed event is
     * sent.
     */
    private void updateSubnets()
    {
        ArrayList<Subnet>                   newSubnets;
        ArrayList<Subnet>                   oldSubnets;

        newSubnets = new ArrayList<Subnet> ();
        oldSubnets = new ArrayList<Subnet> ();
        oldSubnets.addAll(mSubnetRowMap.keySet());

        if (mShowSubnetRows)
        {
            // build a list of desired subnet rows
            for (DeviceRow row : mDeviceRowMap.values())
            {
                Subnet          subnet;
                subnet = row.getSubnet();
                if (subnet == null)
                {
                    subnet = UNKNOWN_SUBNET;
                }

                if (!newSubnets.contains(subnet))
                {
                    newSubnets.add(subnet);
                }
            }

            // remove common subnets on both new and old lists
            for (int i = (oldSubnets.size() - 1); i >= 0; i--)
            {
                // The loop runs backwards, so removing index i from oldSubnets keeps the indices
                // still to be visited valid.
                if (newSubnets.contains(oldSubnets.get(i)))
                {
                    newSubnets.remove(oldSubnets.get(i));
                    oldSubnets.remove(i);
                }
            }
        }

        // perform the update
        // if we are not showing subnet rows, the first operation clears out the subnet rows
        // and the second does nothing
        for (int i = 0; i < oldSubnets.size(); i++)
        {
            removeSubnet(oldSubnets.get(i), false);
        }

        for (int i = 0; i < newSubnets.size(); i++)
        {
            addSubnet(newSubnets.get(i), false);
        }

        sortRows();
        fireTableDataChanged();
    }

    /**
     * Delay in milliseconds for both timers; changes that arrive within it are folded into one
     * update.
     */
    private int UPDATE_DELAY_MS = 100;

    private void scheduleTableRowUpdate()
    {
        if (mRowUpdateTimer != null)
        {
            return;
        }

        mRowUpdateTimer = mTimers.createRelativeTimer(this, UPDATE_DELAY_MS, mName + ".RowUpdateTimer");
    }

    private void cancelTableRowUpdate()
    {
        if (mRowUpdateTimer != null)
        {
            mRowUpdateTimer.cancel();
            mRowUpdateTimer = null;
        }
    }

    private void scheduleUpdateSubnets()
    {
        if (mUpdateSubnetsTimer != null)
        {
            return;
        }

        mUpdateSubnetsTimer = mTimers.createRelativeTimer(this, UPDATE_DELAY_MS, mName + ".UpdateSubnetsTimer");
    }

    public boolean isShowSubnetRows()
    {
        return mShowSubnetRows;
    }
}
