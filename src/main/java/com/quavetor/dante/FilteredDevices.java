package com.quavetor.dante;

import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.filter.FilterChangeListener;
import com.quavetor.filter.FilterChangedEvent;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.EventListenerList;

/**
 * Allows devices to be filtered using a IDeviceFilter. This class maintains two lists of devices - the list of matching
 * devices and the list of filtered devices.
 */
public class FilteredDevices extends DefaultObservable implements Log.ISource, IDevices, IUpdateConstants
{
    /**
     * FilterChangeListener event listeners management.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addFilterChangeListener(FilterChangeListener l)
    {
        listenerList.add(FilterChangeListener.class, l);
    }

    public void removeFilterChangeListener(FilterChangeListener l)
    {
        listenerList.remove(FilterChangeListener.class, l);
    }

    public FilterChangeListener[] getFilterChangeListeners()
    {
        return listenerList.getListeners(FilterChangeListener.class);
    }

    protected void fireFilterChanged(Object source)
    {
        // getListenerList holds pairs of (listener class, listener), so the loop steps by 2 from
        // the last pair down. The most recently added listener is told first. The event is only
        // built if at least one FilterChangeListener is registered.
        Object[] listeners = listenerList.getListenerList();
        FilterChangedEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == FilterChangeListener.class)
            {
                if (e == null)
                {
                    e = new FilterChangedEvent(source);
                }
                ((FilterChangeListener)listeners[i + 1]).filterChanged(e);
            }
        }
    }

    /**
     * {@link AbstractDevicesObserver} for returning modified devices to our observers.
     */
    class Observer extends AbstractDevicesObserver
    {
        /**
         * While true, every device, feature and component callback below leaves both lists alone.
         * setFilter relies on this to swap the observed devices without adding or removing them.
         */
        private boolean mSuspended = false;

        public void setSuspended(boolean suspended)
        {
            mSuspended = suspended;
        }

        @Override
        public void onComponentAdded(IFeatureModel featureModel, int component)
        {
            super.onComponentAdded(featureModel, component);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceUpdated(featureModel.getDevice());
            }
        }

        @Override
        public void onComponentUpdated(IFeatureModel featureModel, int component)
        {
            super.onComponentUpdated(featureModel, component);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceUpdated(featureModel.getDevice());
            }
        }

        @Override
        public void onComponentRemoved(IFeatureModel featureModel, int component)
        {
            super.onComponentRemoved(featureModel, component);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceUpdated(featureModel.getDevice());
            }
        }

        @Override
        protected void onFeatureModelAdded(IFeatureModel featureModel)
        {
            super.onFeatureModelAdded(featureModel);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceUpdated(featureModel.getDevice());
            }
        }

        @Override
        protected void onFeatureModelRemoved(IDevice device, int feature)
        {
            super.onFeatureModelRemoved(device, feature);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceUpdated(device);
            }
        }

        @Override
        protected void onDeviceAdded(IDevice device)
        {
            // The device is sorted into a list before the base class handles it. Removal runs in
            // the opposite order: the base class goes first, then the device leaves the lists.
            if (!mSuspended)
            {
                FilteredDevices.this.deviceAdded(device);
            }
            super.onDeviceAdded(device);
        }

        @Override
        protected void onDeviceRemoved(IDevice device)
        {
            if (!mSuspended)
            {
                // dumpDevices only reads the two list sizes and has no effect on state.
                FilteredDevices.this.dumpDevices();  // Useful to debug only
            }
            super.onDeviceRemoved(device);
            if (!mSuspended)
            {
                FilteredDevices.this.deviceRemoved(device);
            }
        }
    }

    /**
     * Update object used to notify our observers.
     */
    private Update mUpdate = new Update();

    /**
     * Filter to match devices against.
     */
    private IDeviceFilter mFilter = null;

    /**
     * The list of devices that match the current filter.
     */
    protected ArrayList<IDevice> mMatchingDevices = new ArrayList<IDevice>();
    /**
     * The list of devices that do not match the current filter.
     */
    protected ArrayList<IDevice> mFilteredDevices = new ArrayList<IDevice>();

    /**
     * {@link AbstractDevicesObserver} that watches devices/features/components.
     */
    private Observer mObserver;

    /**
     * Log to write messages to.
     */
    private Log mLog;

    /**
     * Constructor.
     * 
     * @param log The {@link Log} to write messages to.
     */
    public FilteredDevices(Log log)
    {
        mLog = log;
        mObserver = new Observer();
    }

    /**
     * Set the update to notify observers.
     */
    public void fireChanges(String operation, IDevice oldDevice, IDevice newDevice)
    {
        // One Update object is reused for every notification. An observer that keeps the reference
        // will see it overwritten by the next change, so it must read the values during the
        // callback.
        mUpdate.set(operation, oldDevice, newDevice);
        notifyObservers(mUpdate);
    }

    @Override
    public int numDevices()
    {
        return mMatchingDevices.size();
    }

    @Override
    public IDevice deviceAtIndex(int index)
    {
        // Indexes refer only to the matching list. An index outside 0..numDevices()-1 throws
        // IndexOutOfBoundsException.
        return mMatchingDevices.get(index);
    }

    @Override
    public int getDeviceIndex(IDevice device)
    {
        // Returns -1 for a device that is not matching, including one held in the filtered list.
        return mMatchingDevices.indexOf(device);
    }

    @Override
    public IDevice deviceWithName(String deviceName)
    {
        IDevice d;
        for (int i = 0; i < mMatchingDevices.size(); i++)
        {
            d = mMatchingDevices.get(i);
            // Names are compared ignoring case, and only matching devices are searched. A null
            // name never matches, so the method returns null.
            if (deviceName != null && deviceName.equalsIgnoreCase(d.getName()))
            {
                return d;
            }
        }
        return null;
    }

    @Override
    public IDevice[] getDeviceArray()
    {
        return mMatchingDevices.toArray(new IDevice[mMatchingDevices.size()]);
    }

    /**
     * Get the number of filtered devices.
     * 
     * @return The number of filtered devices.
     */
    public int numFilteredDevices()
    {
        return mFilteredDevices.size();
    }

    /**
     * Get the filtered device at the specified index.
     * 
     * @param index The index.
     * @return The filtered device.
     */
    public IDevice filteredDeviceAtIndex(int index)
    {
        return mFilteredDevices.get(index);
    }

    /**
     * Sets the IDevices to filter. Any existing IDevices is removed.
     * 
     * @param devs The {@link IDevices} to filter.
     */
    public void setDevices(IDevices devs)
    {
        mObserver.setDevices(devs);
    }

    /**
     * Sets the filter to filter devices with. If the filter is non-null then its list of dependencies is used to choose
     * the feature models to observe in the store. Any existing filter and dependencies are removed.
     * 
     * @param filter The {@link IDeviceFilter} to set.
     */
    public void setFilter(IDeviceFilter filter)
    {
        // Setting the same filter instance again neither re-evaluates devices nor fires
        // filterChanged.
        if (mFilter == filter)
        {
            return;
        }

        // Cache the previous value to force the whole device list to refresh at the end.
        IDevices prevDevices = mObserver.getDevices();

        // Suspend the observer, set the devices back to null, and set up the new filter.
        mObserver.setSuspended(true);
        // Because the observer is suspended, detaching and reattaching the devices does not add
        // them to or remove them from the lists. Each device keeps its list entry and is
        // re-evaluated by the loop below.
        mObserver.setDevices(null);
        mFilter = filter;

        if (mFilter != null)
        {
            // The filter's dependencies decide which feature models and components are watched.
            // Only changes to those reach deviceUpdated, so a filter must declare everything its
            // matches() reads.
            mObserver.observeFeatureModels(mFilter.getDependentFeatures());
            mObserver.observeComponents(mFilter.getDependentComponents());
        }
        else
        {
            mObserver.clearAllFeatureComponents();
        }

        // Put the devices back, unsuspend the observer, and trigger a list update.
        mObserver.setDevices(prevDevices);
        mObserver.setSuspended(false);

        // With no devices attached, nothing is re-evaluated, but listeners are still told the
        // filter changed.
        if (prevDevices != null)
        {
            // Re-evaluate each device against the new filter
            for (int i = 0; i < prevDevices.numDevices(); i++)
            {
                deviceUpdated(prevDevices.deviceAtIndex(i));
            }
        }

        fireFilterChanged(this);
    }

    /**
     * Override to put in any subclass specific code required when the device list is set.
     */
    protected void onSettingDevices()
    {
        // Both lists should be empty.
        assert (mMatchingDevices.size() == 0);
        assert (mFilteredDevices.size() == 0);
    }

    /**
     * Reads the sizes of the matching and filtered device lists.
     */
    protected void dumpDevices()
    {
        mMatchingDevices.size();
        mFilteredDevices.size();
    }

    /**
     * Add a device to the list.
     * 
     * @param device The {@link IDevice} to add
     * @param matches Whether the device matches the current filters.
     */
    protected void addDevice(IDevice device, boolean matches)
    {
        // Both lists stay sorted by IDevice.COMPARE_LOWERCASE_NAME, and a device must be in
        // neither list on entry.
        assert (mMatchingDevices.contains(device) == false);
        assert (mFilteredDevices.contains(device) == false);

        int index;
        if (matches)
        {
            // binarySearch returns -(insertion point)-1 when no element compares equal. So
            // -index-1 is where the device goes: for example, -3 inserts at position 2. The target
            // list must not already hold a device whose lowercase name compares equal; otherwise
            // the search returns a non-negative index and the computed position is negative.
            index = Collections.binarySearch(mMatchingDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
            assert (index < 0);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Adding device: name=" + device.getName() + " matched devices");
            }
            mMatchingDevices.add(-index - 1, device);
            // Observers see only the matching list, so additions to the filtered list are not
            // reported.
            fireChanges("added", null, device);
        }
        else
        {
            index = Collections.binarySearch(mFilteredDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
            assert (index < 0);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Adding device: name=" + device.getName() + " filtered devices");
            }
            mFilteredDevices.add(-index - 1, device);
        }
    }

    /**
     * Change the update state of a device.
     * 
     * @param device The {@link IDevice} to update matching status for.
     * @param matches Whether the device matches the current filter.
     */
    protected void updateDevice(IDevice device, boolean matches)
    {
        int index;
        if (matches)
        {
            // Moving a device between lists is reported from the observers' view: entering the
            // matching list is "added" and leaving it is "removed". The device must currently be
            // in the opposite list. It is removed by equals() and reinserted at its sorted
            // position.
            assert (mFilteredDevices.contains(device) == true);
            mFilteredDevices.remove(device);
            index = Collections.binarySearch(mMatchingDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
            assert (index < 0);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Updated device: name=" + device.getName()
                    + " moved from filtered to matching");
            }

            mMatchingDevices.add(-index - 1, device);
            fireChanges("added", null, device);
        }
        else
        {
            assert (mMatchingDevices.contains(device) == true);
            mMatchingDevices.remove(device);
            index = Collections.binarySearch(mFilteredDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
            assert (index < 0);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Updated device: name=" + device.getName()
                    + " moved from matching to filtered");
            }

            mFilteredDevices.add(-index - 1, device);
            fireChanges("removed", device, null);
        }
    }

    /**
     * Remove a device from the list.
     * 
     * @param device The {@link IDevice} to remove.
     * @param matches Whether the device was on the matching or filtered lists.
     */
    protected void removeDevice(IDevice device, boolean matches)
    {
        // matches names the list the device is currently in, not the filter result. Only removal
        // from the matching list is reported to observers.
        if (matches)
        {
            assert (mMatchingDevices.contains(device) == true);
            assert (mFilteredDevices.contains(device) == false);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Removing device: name=" + device.getName() + "  matched devices");
            }

            mMatchingDevices.remove(device);
            fireChanges("removed", device, null);
        }
        else
        {
            assert (mMatchingDevices.contains(device) == false);
            assert (mFilteredDevices.contains(device) == true);
            if (mLog != null)
            {
                mLog.log(Log.DEBUG, this, "Removing device: name=" + device.getName() + " filtered devices");
            }
            mFilteredDevices.remove(device);
        }
    }

    /**
     * Add a device to the device list for filtering
     * 
     * @param device The {@link IDevice} to add a device to the matching/filtered lists.
     */
    private final void deviceAdded(IDevice device)
    {
        assert (mMatchingDevices.contains(device) == false);
        assert (mFilteredDevices.contains(device) == false);

        // With no filter, every device matches.
        if (mFilter == null)
        {
            addDevice(device, true);
            return;
        }
        if (mFilter.matches(device))
        {
            addDevice(device, true);
        }
        else
        {
            addDevice(device, false);
        }
        assert ((mMatchingDevices.contains(device) != mFilteredDevices.contains(device)));
    }

    /**
     * Match a device against the filter and update the device if necessary.
     * 
     * @param device The {@link IDevice} to compare to the filter.
     */
    protected void deviceUpdated(IDevice device)
    {
        // With no filter, a device may still sit in the filtered list from an earlier filter. It
        // is moved to the matching list here.
        if (mFilter == null)
        {
            // There's no filter, so all devices should be match.
            if (mMatchingDevices.contains(device))
            {
                assert (mFilteredDevices.contains(device) == false);
            }
            else
            {
                updateDevice(device, true);
            }
            return;
        }

        // Only change the devices location if we have to. If it
        // previously matched but no longer does, then move it to the filtered list. Similarly, if it previously did not
        // match, but now matches, then move it to the matching list. Otherwise, do nothing.
        assert ((mMatchingDevices.contains(device) != mFilteredDevices.contains(device)));
        // The device must be in exactly one list. A move, and its notification, happens only when
        // the filter result differs from the device's current list, so repeated updates with no
        // change fire nothing.
        if (mFilter.matches(device))
        {
            if (mMatchingDevices.contains(device))
            {
                assert (mFilteredDevices.contains(device) == false);
            }
            else
            {
                updateDevice(device, true);
            }
        }
        else
        {
            if (mMatchingDevices.contains(device))
            {
                updateDevice(device, false);
            }
            else
            {
                assert (mFilteredDevices.contains(device));
            }
        }
        assert ((mMatchingDevices.contains(device) != mFilteredDevices.contains(device)));
    }

    /**
     * Remove a device from the matching/filtered device list.
     * 
     * @param device The {@link IDevice} to remove.
     */
    private final void deviceRemoved(IDevice device)
    {
        // A device found in neither list falls into the filtered branch, where removeDevice
        // asserts that it is present.
        if (mMatchingDevices.contains(device))
        {
            assert (mFilteredDevices.contains(device) == false);
            removeDevice(device, true);
        }
        else
        {
            assert (mFilteredDevices.contains(device) == true);
            removeDevice(device, false);
        }
        assert ((mMatchingDevices.contains(device) == false));
        assert ((mFilteredDevices.contains(device) == false));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "FilteredDevices[";
    }

    /**
     * Get the current filter.
     */
    public IDeviceFilter getFilter()
    {
        return mFilter;
    }

    @Override
    public String getLogSourceName()
    {
        return "-FileredDevices-";
    }
}
