/*
 * Mirrors the advertisements of one discoverer into a list kept sorted by instance id, so that a
 * device's advertised name can be found by binary search from its unique id. setDiscoverer moves
 * the observer registration to the new source and calls reset, which rebuilds the list from the
 * source's current advertisements. After that, update applies added, replaced, removed and reset
 * events that come from that source. The class is its own Comparator, so stored adverts and bare
 * InstanceId keys can be compared with each other.
 */
package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonAdvertisement;
import com.quavetor.conmon.InstanceId;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class keeps the discovered conmon advertisements sorted by instance id,
 * so that the advertised name of a Dante device can be looked up from its
 * device identifier.
 */
public class ConmonAdvertInstanceIdFilter extends DefaultObservable implements IObserver, Log.ISource, Comparator {
    /**
     * One Update object is reused for every notification, and fireChanges sets its fields just
     * before each notify.
     */
    private IDevices.Update mUpdate = new IDevices.Update();
    private Log mLog;
    /**
     * Kept in ascending order by compare, with no two entries sharing an id; every binarySearch in
     * this class relies on that order.
     */
    private ArrayList mConmonAdverts;
    /**
     * Single slot holding the current discoverer, or null when there is none.
     */
    private IDiscoverer[] mDiscoverer;

    public ConmonAdvertInstanceIdFilter(Log log) {
        mLog = log;
        mConmonAdverts = new ArrayList();
        mDiscoverer = new IDiscoverer[1];
    }

    public void setDiscoverer(IDiscoverer discoverer) {
        mLog.log(Log.NOTICE, this, "setDiscoverer(" + discoverer
                + ")");

        // Unregistering from the old source stops its events, and update also drops events whose
        // observable is not the current slot.
        if (mDiscoverer[0] != null) {
            mDiscoverer[0].removeObserver(this);
        }

        mDiscoverer[0] = discoverer != null ? discoverer : null;

        if (mDiscoverer[0] != null) {
            mDiscoverer[0].addObserver(this);
        }

        // With a null discoverer, reset only clears the list and returns without notifying
        // observers.
        reset();
    }

    protected void fireChanges(String type, IDevice updated, IDevice removed) {
        mUpdate.set(type, updated, removed);
        notifyObservers(mUpdate);
    }

    private void reset() {
        mLog.log(Log.NOTICE, this, "reset");
        mConmonAdverts.clear();

        if (mDiscoverer[0] == null) {
            return;
        }

        int numAdverts = mDiscoverer[0].numAdvertisements();
        for (int i = 0; i < numAdverts; ++i) {
            // Passing false batches the work, so observers get one "reset" after the loop rather
            // than one per advert.
            IDeviceAdvertisement advert = (IDeviceAdvertisement) mDiscoverer[0].advertisementAtIndex(i);
            addAdvertisement(advert, false);
        }

        fireChanges("reset", null, null);
    }

    private String getServiceName(byte[] iid) {
        String ret = null;
        InstanceId key = new InstanceId(iid, 0);
        // binarySearch returns an index of zero or more only on an exact match under compare.
        int index = Collections.binarySearch(mConmonAdverts, key, this);
        if (index >= 0) {
            IConmonAdvertisement advert = (IConmonAdvertisement) mConmonAdverts.get(index);
            ret = advert.getDeviceName();
        }
        return ret;
    }

    /**
     * Retrieve the service name associated with a Dante device.  This uses
     * the data collected when the advertisement for the Dante device was discovered.
     *
     * @param deviceUniqueId Dante device identifier.
     * @return The service name if the advertisement for the device
     * has been discovered, <code>null</code> otherwise.
     */
    public String getAdvertServiceName(Uuid deviceUniqueId) {
        //
        // first look up an instance id built from the first six bytes
        //
        byte[] iid = new byte[8];
        // Bytes 6 and 7 stay zero, so unique id bytes a b c d e f give the key a b c d e f 00 00.
        System.arraycopy(deviceUniqueId.getBytes(), 0, iid, 0, 6);
        String name = getServiceName(iid);
        if (name != null) {
            return name;
        }

        //
        // then try an instance id with 0xff 0xfe inserted after the first three bytes
        //
        System.arraycopy(deviceUniqueId.getBytes(), 0, iid, 0, 3);
        // Every byte of iid is overwritten here, giving the key a b c ff fe d e f for the same
        // input.
        iid[3] = (byte) 0xff;
        iid[4] = (byte) 0xfe;
        System.arraycopy(deviceUniqueId.getBytes(), 3, iid, 5, 3);
        return getServiceName(iid);

    }

    //
    // maintaining the map
    //

    private void addAdvertisement(IDeviceAdvertisement advert, boolean notifyObservers) {
        IConmonAdvertisement conmonAdvert = (IConmonAdvertisement) advert;
        InstanceId id = conmonAdvert.getInstanceId();
        // Adverts without an instance id are never stored, so compare never meets a null id from a
        // stored entry.
        if (id == null) {
            return;
        }

        mLog.log(Log.NOTICE, this, "Adding advertisement " + advert.getServiceName()
                + "/" + conmonAdvert.getInstanceId().toString());
        int index = Collections.binarySearch(mConmonAdverts, id, this);
        // A duplicate id keeps the existing entry and sends no notification.
        if (index >= 0) {
            return;
        }

        // Turns a miss into the insertion point; for example, a result of -3 means the key belongs
        // at index 2.
        index = -index - 1;
        mConmonAdverts.add(index, conmonAdvert);
        if (notifyObservers) {
            fireChanges("reset", null, null);
        }
    }

    private void replaceAdvertisement(IDeviceAdvertisement oldAdvert, IDeviceAdvertisement newAdvert) {
        IConmonAdvertisement conmonAdvert = (IConmonAdvertisement) oldAdvert;
        InstanceId id = conmonAdvert.getInstanceId();
        if (id == null) {
            // The old advert could not be in the list, so only the new one needs adding.
            addAdvertisement(newAdvert, true);
            return;
        }
        int index = Collections.binarySearch(mConmonAdverts, id, this);
        if (index < 0) {
            assert (false);

            // this shouldn't happen so treat like add
            addAdvertisement(newAdvert, true);
            return;
        }

        // When the old advert's id is found, the stored entry is swapped for the new advert.
        mConmonAdverts.remove(index);
        // Removing first keeps the new advert from being rejected as a duplicate when it has the
        // same id; if the new advert has no id, the entry disappears without a notification.
        addAdvertisement(newAdvert, true);
    }

    private void removeAdvertisement(IDeviceAdvertisement advert) {
        IConmonAdvertisement conmonAdvert = (IConmonAdvertisement) advert;
        InstanceId id = conmonAdvert.getInstanceId();
        if (id == null) {
            return;
        }
        int index = Collections.binarySearch(mConmonAdverts, id, this);
        if (index < 0) {
            assert (false);
            return;
        }

        IConmonAdvertisement existing = (IConmonAdvertisement) mConmonAdverts.get(index);
        mConmonAdverts.remove(existing);
        // Observers are told with a "reset" type even for a single removal.
        fireChanges("reset", null, null);
    }

    public int compare(Object lhs, Object rhs) {
        String k1 = lhs instanceof IConmonAdvertisement
                ? ((IConmonAdvertisement) lhs).getInstanceId().toString()
                : ((InstanceId) lhs).toString();
        String k2 = rhs instanceof IConmonAdvertisement
                ? ((IConmonAdvertisement) rhs).getInstanceId().toString()
                : ((InstanceId) rhs).toString();
        // Ids are ordered by their string form, ignoring case, so stored adverts and lookup keys
        // share one ordering.
        return k1.compareToIgnoreCase(k2);
    }

    //
    // IObserver
    //

    public void update(IObservable observable, Object object) {
        if (mDiscoverer[0] != observable) {
            return;
        }

        IDiscoverer.Update update = (IDiscoverer.Update) object;
        IDeviceAdvertisement oldAdvert = (IDeviceAdvertisement) update.getOldAdvertisement();
        IDeviceAdvertisement newAdvert = (IDeviceAdvertisement) update.getNewAdvertisement();

        // Types other than these four are ignored.
        if (update.getType() == "added") {
            addAdvertisement(newAdvert, true);
        } else if (update.getType() == "replaced") {
            replaceAdvertisement(oldAdvert, newAdvert);
        } else if (update.getType() == "removed") {
            removeAdvertisement(oldAdvert);
        } else if (update.getType() == "reset") {
            reset();
        }
    }

    //
    // Log.ISource
    //
    public String getLogSourceName() {
        // Fixed name used by Log to tag this object's messages.
        return "ConmonAdvertInstanceIdFilter";
    }

}
