/*
 * Splits the devices of a source IDevices collection into two disjoint, sorted lists using a
 * filter that can be replaced: devices the filter matches, which this object exposes through its
 * IDevices methods, and the rest, which are reachable only through numFilteredDevices and
 * filteredDeviceAtIndex. The inner Observer receives device, feature-model and component events
 * from the source and routes them to deviceAdded, deviceUpdated and deviceRemoved. Those methods
 * pick a list and call addDevice, updateDevice or removeDevice. Only changes to the matching list
 * are announced to observers, as an Update carrying "added" or "removed", while a change of filter
 * is announced separately to FilterChangeListeners. With no filter, every device counts as
 * matching.
 */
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

public class FilteredDevices extends DefaultObservable implements Log.ISource, IDevices,
        IUpdateConstants {

    /**
     * Holds the FilterChangeListener registrations, which are kept apart from the Update
     * notifications sent through notifyObservers.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addFilterChangeListener(FilterChangeListener l) {
        listenerList.add(FilterChangeListener.class, l);
    }

    public void removeFilterChangeListener(FilterChangeListener l) {
        listenerList.remove(FilterChangeListener.class, l);
    }

    public FilterChangeListener[] getFilterChangeListeners() {
        return listenerList.getListeners(FilterChangeListener.class);
    }

    /**
     * @param source
     */
    protected void fireFilterChanged(Object source) {
        // getListenerList returns class and listener pairs, so the loop steps by two from the last
        // pair and notifies the most recently added listener first. One event is created lazily
        // and shared by all listeners, and none is built when there are no listeners.
        Object[] listeners = listenerList.getListenerList();
        FilterChangedEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FilterChangeListener.class) {
                if (evt == null)
                    evt = new FilterChangedEvent(source);
                ((FilterChangeListener) listeners[i + 1]).filterChanged(evt);
            }
        }
    }

    /**
     * A single Update instance is set and sent for every change instead of a new one per call.
     */
    private Update mUpdate = new Update();
    private IDeviceFilter mFilter = null;
    /**
     * Holds the devices the current filter accepts, in natural sort order for
     * Collections.binarySearch. Assertions require that it never shares an element with
     * mFilteredDevices.
     */
    protected ArrayList mMatchingDevices = new ArrayList();
    /**
     * Holds the devices the filter rejects, in the same sort order; the IDevices methods do not
     * see them.
     */
    protected ArrayList mFilteredDevices = new ArrayList();
    private Observer mObserver;
    private Log mLog;

    public FilteredDevices(Log log) {
        mLog = log;
        mObserver = new Observer();
    }

    /**
     * Publishes a change to the matching list: "added" with a null old value and the device as the
     * new one, or "removed" with the device as the old value and a null new one.
     */
    public void fireChanges(String what, IDevice oldValue, IDevice newValue) {
        mUpdate.set(what, oldValue, newValue);
        notifyObservers(mUpdate);
    }

    @Override
    public int numDevices() {
        // Counts matching devices only; rejected ones are counted by numFilteredDevices.
        return mMatchingDevices.size();
    }

    @Override
    public IDevice deviceAtIndex(int index) {
        // Indexes the sorted matching list, so indices shift whenever a device is inserted or
        // removed. An index out of range throws from ArrayList.get.
        return (IDevice) mMatchingDevices.get(index);
    }

    @Override
    public int getDeviceIndex(IDevice device) {
        // Returns -1 when the device is absent or sits only in the filtered list.
        return mMatchingDevices.indexOf(device);
    }

    @Override
    public IDevice deviceWithName(String deviceName) {
        // This should probably use a binary search.
        for (int i = 0; i < mMatchingDevices.size(); i++) {
            IDevice device = (IDevice) mMatchingDevices.get(i);
            // The comparison ignores case and returns the first hit in sort order. A null name
            // never matches, so the result is null.
            if ((deviceName != null) && deviceName.equalsIgnoreCase(device.getName()))
                return device;
        }
        return null;
    }

    @Override
    public IDevice[] getDeviceArray() {
        // Copies the list into a new array sized to the current count, so later list changes do
        // not alter the returned array.
        return (IDevice[]) mMatchingDevices.toArray(new IDevice[mMatchingDevices.size()]);
    }

    public int numFilteredDevices() {
        return mFilteredDevices.size();
    }

    public IDevice filteredDeviceAtIndex(int index) {
        return (IDevice) mFilteredDevices.get(index);
    }

    public void setDevices(IDevices devices) {
        mObserver.setDevices(devices);
    }

    public void setFilter(IDeviceFilter filter) {
        // Compares by identity: passing the current filter again does nothing and fires no event,
        // while a different but equivalent filter still goes through the full switch.
        if (mFilter == filter)
            return;

        // The source is detached before the filter changes and reattached afterwards. The new
        // filter's feature and component dependencies are registered in between, so any events
        // raised while reattaching are classified by the new filter and watched with its
        // dependencies.
        IDevices devices = mObserver.getDevices();
        mObserver.setDevices(null);
        mFilter = filter;
        if (mFilter != null) {
            mObserver.observeFeatureModels(mFilter.getDependentFeatures());
            mObserver.observeComponents(mFilter.getDependentComponents());
        } else {
            // With no filter there are no dependencies to watch, and devices are treated as
            // matching.
            mObserver.clearAllFeatureComponents();
        }
        mObserver.setDevices(devices);

        // Fired after the source is reattached, with this object as the event source.
        fireFilterChanged(this);
    }

    /**
     * Feature-model and component changes can change whether a device matches. Each such handler
     * therefore runs the base handler first and then reclassifies the owning device through
     * deviceUpdated.
     */
    class Observer extends AbstractDevicesObserver {
        @Override
        public void onComponentAdded(IFeatureModel device, int compIndex) {
            super.onComponentAdded(device, compIndex);
            deviceUpdated(device.getDevice());
        }

        @Override
        public void onComponentUpdated(IFeatureModel device, int compIndex) {
            super.onComponentUpdated(device, compIndex);
            deviceUpdated(device.getDevice());
        }

        @Override
        public void onComponentRemoved(IFeatureModel device, int compIndex) {
            super.onComponentRemoved(device, compIndex);
            deviceUpdated(device.getDevice());
        }

        @Override
        protected void onFeatureModelAdded(IFeatureModel model) {
            super.onFeatureModelAdded(model);
            deviceUpdated(model.getDevice());
        }

        @Override
        protected void onFeatureModelRemoved(IDevice device, int featureIndex) {
            super.onFeatureModelRemoved(device, featureIndex);
            deviceUpdated(device);
        }

        @Override
        protected void onDeviceAdded(IDevice device) {
            // A new device is classified into a list before the base handler runs.
            deviceAdded(device);
            super.onDeviceAdded(device);
        }

        @Override
        protected void onDeviceRemoved(IDevice device) {
            dumpDevices();
            // On removal the base handler runs first, and the device leaves whichever list holds
            // it last.
            super.onDeviceRemoved(device);
            deviceRemoved(device);
        }
    }

    protected void onSettingDevices() {
        // Requires both lists to be empty; these checks run only when assertions are enabled.
        assert (mMatchingDevices.size() == 0);
        assert (mFilteredDevices.size() == 0);
    }

    protected void dumpDevices() {
        int numMatchedDevices = mMatchingDevices.size();
        int numfiltredDevices = mFilteredDevices.size();
    }

    /**
     * Inserts into one list at the position binarySearch reports, keeping the list sorted; a
     * negative result r encodes the insertion point -r - 1. For example, with the list [A, C],
     * adding B yields r = -2 and an insertion at index 1, giving [A, B, C]. Devices must be
     * Comparable, or binarySearch throws ClassCastException. Only an add to the matching list
     * notifies observers.
     */
    protected void addDevice(IDevice device, boolean matched) {
        assert (!mMatchingDevices.contains(device));
        assert (!mFilteredDevices.contains(device));
        if (matched) {
            int index = Collections.binarySearch(mMatchingDevices, device);
            // A non-negative index means an equal device is already present. With assertions off,
            // the position -index - 1 would then be negative and add would throw.
            assert (index < 0);
            if (mLog != null)
                mLog.log(6, this, "Adding device: name=" + device.getName()
                        + " matched devices");
            mMatchingDevices.add(-index - 1, device);
            fireChanges("added", null, device);
        } else {
            int index = Collections.binarySearch(mFilteredDevices, device);
            assert (index < 0);
            if (mLog != null)
                mLog.log(6, this, "Adding device: name=" + device.getName()
                        + " filtered devices");
            mFilteredDevices.add(-index - 1, device);
        }
    }

    /**
     * Moves a device across lists when its match state flips, and expects it to be in the opposite
     * list already. Moving into the matching list fires "added" and moving out fires "removed", so
     * observers of this view see the device appear or vanish while the source still holds it.
     */
    protected void updateDevice(IDevice device, boolean matched) {
        if (matched) {
            assert (mFilteredDevices.contains(device));
            mFilteredDevices.remove(device);
            int index = Collections.binarySearch(mMatchingDevices, device);
            assert (index < 0);
            if (mLog != null)
                mLog.log(6, this, "Updated device: name=" + device.getName()
                        + " moved from filtered to matching");
            mMatchingDevices.add(-index - 1, device);
            fireChanges("added", null, device);
        } else {
            assert (mMatchingDevices.contains(device));
            mMatchingDevices.remove(device);
            int index = Collections.binarySearch(mFilteredDevices, device);
            assert (index < 0);
            if (mLog != null)
                mLog.log(6, this, "Updated device: name=" + device.getName()
                        + " moved from matching to filtered");
            mFilteredDevices.add(-index - 1, device);
            fireChanges("removed", device, null);
        }
    }

    /**
     * Drops the device from the list selected by matched; only a removal from the matching list
     * notifies observers.
     */
    protected void removeDevice(IDevice device, boolean matched) {
        if (matched) {
            assert (mMatchingDevices.contains(device));
            assert (!mFilteredDevices.contains(device));
            if (mLog != null)
                mLog.log(6, this, "Removing device: name=" + device.getName()
                        + "  matched devices");
            mMatchingDevices.remove(device);
            fireChanges("removed", device, null);
        } else {
            assert (!mMatchingDevices.contains(device));
            assert (mFilteredDevices.contains(device));
            if (mLog != null)
                mLog.log(6, this, "Removing device: name=" + device.getName()
                        + " filtered devices");
            mFilteredDevices.remove(device);
        }
    }

    /**
     * Classifies a new device: with no filter it is matched, otherwise filter.matches decides.
     * Afterwards it must sit in exactly one list.
     */
    private final void deviceAdded(IDevice device) {
        assert (!mMatchingDevices.contains(device));
        assert (!mFilteredDevices.contains(device));

        if (mFilter == null) {
            addDevice(device, true);
            return;
        }

        if (mFilter.matches(device)) {
            addDevice(device, true);
        } else {
            addDevice(device, false);
        }

        assert (mMatchingDevices.contains(device) != mFilteredDevices.contains(device));
    }

    /**
     * Reclassifies a device whose features or components changed, moving it only when its match
     * state differs from the list it is in. An unchanged state does nothing and fires nothing.
     */
    protected void deviceUpdated(IDevice device) {
        if (mFilter == null) {
            if (mMatchingDevices.contains(device)) {
                assert (!mFilteredDevices.contains(device));
            } else {
                // With no filter, a device found outside the matching list is moved into it;
                // updateDevice expects to find it in the filtered list.
                updateDevice(device, true);
            }
            return;
        }

        assert (mMatchingDevices.contains(device) != mFilteredDevices.contains(device));
        if (mFilter.matches(device)) {
            if (mMatchingDevices.contains(device)) {
                assert (!mFilteredDevices.contains(device));
            } else {
                updateDevice(device, true);
            }
        } else {
            if (mMatchingDevices.contains(device)) {
                updateDevice(device, false);
            } else {
                assert (mFilteredDevices.contains(device));
            }
        }

        assert (mMatchingDevices.contains(device) != mFilteredDevices.contains(device));
    }

    /**
     * Removes the device from whichever list holds it; it must be in one of the two.
     */
    private final void deviceRemoved(IDevice device) {
        if (mMatchingDevices.contains(device)) {
            assert (!mFilteredDevices.contains(device));
            removeDevice(device, true);
        } else {
            assert (mFilteredDevices.contains(device));
            removeDevice(device, false);
        }

        assert (!mMatchingDevices.contains(device));
        assert (!mFilteredDevices.contains(device));
    }

    @Override
    public String toString() {
        return "FilteredDevices[";
    }

    public IDeviceFilter getFilter() {
        return mFilter;
    }

    @Override
    public String getLogSourceName() {
        return "-FileredDevices-";
    }
}
