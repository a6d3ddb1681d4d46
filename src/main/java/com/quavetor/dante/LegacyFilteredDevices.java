/*
 * Keeps each device of an observed source list in exactly one of two lists: matching when the
 * filter accepts it, filtered when it does not. Only the matching list is exposed through
 * IDevices, and observers get IDevices.Update events only when a device enters or leaves that
 * list. Source events and changes to a mutable filter drive the private handlers, which call the
 * protected addDevice, updateDevice and removeDevice hooks. A filter change or source reset
 * empties both lists and sorts every source device again. setDevices detaches the old source
 * before attaching the new one.
 */
package com.quavetor.dante;

import com.quavetor.filter.IFilter;
import com.quavetor.filter.IMutableFilter;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

/**
 *  Given an unfiltered input list of devices provides two derived lists of
 *  matching and filtered devices, based on a filter that can be 
 *  updated dynamically.
 */
public class LegacyFilteredDevices extends DefaultObservable implements IDevices, IObserver, IUpdateConstants
{
    /**
     * Source list; null until setDevices is called. When it is set, this object is one of its
     * observers.
     */
    private IDevices mDevices;
    private IFilter mFilter;
    
    /**
     * One event object is reused for every notification, so observers must read it during the
     * callback, since the next change overwrites it.
     */
    private IDevices.Update mUpdate = new IDevices.Update();
    /**
     * Devices the filter accepted when last sorted; this list backs every IDevices method of this
     * class.
     */
    protected IMutableDevices mMatchingDevices;
    protected IMutableDevices mFilteredDevices;
    
    /** Constructs a LegacyFilteredDevices with the given filter */
    public LegacyFilteredDevices(IFilter filter)
    {
        // Starts with two empty DefaultDevices lists.
        this(filter, new DefaultDevices(), new DefaultDevices());
    }
    
    public LegacyFilteredDevices(IFilter filter, IMutableDevices matchingDevices, IMutableDevices filteredDevices)
    {
        mFilter = filter;
        // Only mutable filters are observed, so later filter changes re-sort the devices. The cast
        // needs a mutable filter to also be IObservable.
        if (mFilter instanceof IMutableFilter)
        {
            // Observe the filter if it's mutable
            ((IObservable)mFilter).addObserver(this);
        }
        mMatchingDevices = matchingDevices;
        mFilteredDevices = filteredDevices;
    }
    
    /**
     * Fills the shared mUpdate and notifies observers synchronously. Its asserts check that the
     * devices suit the type.
     */
    public void fireChanges(String type, IDevice oldDevice, IDevice newDevice)
    {
        mUpdate.set(type, oldDevice, newDevice);
        notifyObservers(mUpdate);
    }
    
    @Override
    public int numDevices()
    {
        // Delegates to the matching list, so filtered devices are invisible to readers of this
        // list.
        return mMatchingDevices.numDevices();
    }
    
    @Override
    public IDevice deviceAtIndex(int i)
    {
        return mMatchingDevices.deviceAtIndex(i);
    }
    
    @Override
    public int getDeviceIndex(IDevice device)
    {
        return mMatchingDevices.getDeviceIndex(device);
    }
    
    @Override
    public IDevice deviceWithName(String name)
    {
        return mMatchingDevices.deviceWithName(name);
    }
    
    @Override
    public IDevice[] getDeviceArray()
    {
        return mMatchingDevices.getDeviceArray();
    }
    
    /**
     * Filtered devices are reachable only through these two methods and fire no events.
     */
    public int numFilteredDevices()
    {
        return mFilteredDevices.numDevices();
    }
    
    public IDevice filteredDeviceAtIndex(int i)
    {
        return mFilteredDevices.deviceAtIndex(i);
    }
    
    public IDevices getDevices()
    {
        // Returns the source list, not the matching one.
        return mDevices;
    }
    
    public void setDevices(IDevices devices)
    {
        // Empties both lists while the old source is still set, firing "removed" for each matching
        // device, then stops observing the old source.
        if (mDevices != null)
        {
            devicesRemoved();
            mDevices.removeObserver(this);
            mDevices = null;
        }
        // Runs when no source is attached and both lists are empty, which the default check
        // asserts.
        onSettingDevices();
        mDevices = devices;
        if (mDevices != null)
        {
            // Observes first, then sorts the current contents of the new source.
            mDevices.addObserver(this);
            devicesAdded();
        }
    }
    
    /** Called when setting devices, to allow any subclass to reset state. */
    protected void onSettingDevices()
    {
        // Both lists must be empty here. Subclasses overriding this should keep the check or reset
        // their own state.
        assert (mMatchingDevices.numDevices() == 0);
        assert (mFilteredDevices.numDevices() == 0);
    }
    
    /** Add a new device to the matching or filtered list */
    protected void addDevice(IDevice device, boolean matches)
    {
        assert (!mMatchingDevices.contains(device));
        assert (!mFilteredDevices.contains(device));
        // Only a device entering the matching list is announced; filtered devices stay silent.
        if (matches)
        {
            mMatchingDevices.addDevice(device);
            fireChanges("added", null, device);
        }
        else
        {
            mFilteredDevices.addDevice(device);
        }
    }
    
    /** Update an existing device that has changed */
    protected void updateDevice(IDevice device, boolean matches)
    {
        // Moves a device between lists after its filter result flipped. Moving into the matching
        // list fires "added", and moving out fires "removed", so observers see a device leaving
        // the filter as if it were deleted.
        if (matches)
        {
            assert(mFilteredDevices.contains(device));
            mFilteredDevices.removeDevice(device);
            mMatchingDevices.addDevice(device);
            fireChanges("added", null, device);
        }
        else
        {
            assert(mMatchingDevices.contains(device));
            mMatchingDevices.removeDevice(device);
            mFilteredDevices.addDevice(device);
            fireChanges("removed", device, null);
        }
    }
    
    /** Remove an existing device */
    protected void removeDevice(IDevice device, boolean matches)
    {
        // The flag says which list the device is in now; "removed" fires only if it was visible.
        if (matches)
        {
            assert(mMatchingDevices.contains(device));
            assert(!mFilteredDevices.contains(device));
            mMatchingDevices.removeDevice(device);
            fireChanges("removed", device, null);
        }
        else
        {
            assert(!mMatchingDevices.contains(device));
            assert(mFilteredDevices.contains(device));
            mFilteredDevices.removeDevice(device);
        }
    }
    
    private final void deviceAdded(IDevice device)
    {
        assert(!mMatchingDevices.contains(device));
        assert(!mFilteredDevices.contains(device));
        // Sorts a new device once by the current filter result.
        if (mFilter.matches(device))
        {
            addDevice(device, true);
        }
        else
        {
            addDevice(device, false);
        }
        assert((mMatchingDevices.contains(device)) != (mFilteredDevices.contains(device)));
    }
    
    protected void deviceUpdated(IDevice device)
    {
        // Re-runs the filter on a device already in one list. It changes lists and fires an event
        // only when the result differs from its current list.
        assert((mMatchingDevices.contains(device)) != (mFilteredDevices.contains(device)));
        if (mFilter.matches(device))
        {
            if (mMatchingDevices.contains(device))
            {
                assert(!mFilteredDevices.contains(device));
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
                assert(mFilteredDevices.contains(device));
            }
        }
        assert((mMatchingDevices.contains(device)) != (mFilteredDevices.contains(device)));
    }
    
    private final void deviceRemoved(IDevice device)
    {
        // Decides by current membership rather than re-running the filter, because the device may
        // have changed since it was sorted.
        if (mMatchingDevices.contains(device))
        {
            assert(!mFilteredDevices.contains(device));
            removeDevice(device, true);
        }
        else
        {
            assert(mFilteredDevices.contains(device));
            removeDevice(device, false);
        }
        assert(!mMatchingDevices.contains(device));
        assert(!mFilteredDevices.contains(device));
    }
    
    private void devicesRemoved()
    {
        // Takes index 0 each time and announces it, so observers see one "removed" per matching
        // device.
        while (mMatchingDevices.numDevices() > 0)
        {
            fireChanges("removed", mMatchingDevices.removeDeviceAtIndex(0), null);
        }
        // Filtered devices were never announced, so they are dropped without events.
        mFilteredDevices.clear();
    }
    
    private void devicesAdded()
    {
        // Visits each source device in index order, so the matching list keeps the source's
        // relative order.
        for (int i = 0; i < mDevices.numDevices(); i++)
        {
            IDevice device = mDevices.deviceAtIndex(i);
            deviceAdded(device);
        }
    }
    
    @Override
    public void update(IObservable o, Object arg)
    {
        if (o == mDevices)
        {
            IDevices.Update update = (IDevices.Update)arg;
            // Types are compared with ==, relying on the source passing the literal strings.
            if (update.getType() == "added")
            {
                deviceAdded(update.getNewDevice());
            }
            else if (update.getType() == "replaced")
            {
                // A replacement is split into remove then add, because the new device may fall on
                // the other side of the filter. Observers may see "removed", "added", both or
                // neither, never "replaced".
                deviceRemoved(update.getOldDevice());
                deviceAdded(update.getNewDevice());
            }
            else if (update.getType() == "removed")
            {
                deviceRemoved(update.getOldDevice());
            }
            else if (update.getType() == "reset")
            {
                // A reset re-sorts everything, the same as a filter change.
                devicesRemoved();
                devicesAdded();
            }
            else
            {
                // Any other type is rejected only when assertions are enabled; otherwise it is
                // ignored.
                assert (false);
            }
        }
        else if (o == mFilter)
        {
            // The filter changed: simply remove and re-add everything.
            devicesRemoved();
            devicesAdded();
        }
    }
    
    @Override
    public String toString()
    {
        return "LegacyFilteredDevices[" + mFilter.toString() + "]";
    }
}
