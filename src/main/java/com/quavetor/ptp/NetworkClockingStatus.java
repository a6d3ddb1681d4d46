/*
 * Tracks which devices on the network act as PTP grandmaster, are flagged preferred, or take their
 * clock from an external source, and tells observers about each change. A nested feature model
 * list receives device add, update and remove events plus clocking component updates, and hands
 * each one to updateStatus. updateStatus recomputes that one device's place in the grandmaster,
 * preferred and external lists. Grandmaster entries are keyed by the grandmaster uuid that devices
 * report and are dropped once no device reports them. Devices reach the list through setDevices,
 * and every notification reuses a single Update object.
 */
package com.quavetor.ptp;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractFeatureModelList;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;

import java.util.ArrayList;

/**
 * FEATURE_CONMON and COMPONENT_CLOCKING, used to find each device's clock, come from the
 * implemented constant interfaces.
 */
public class NetworkClockingStatus extends DefaultObservable implements IDanteConstants, IConmonConstants {
    public static final boolean DEBUG = false;
    public static final String STATUS_GRANDMASTER = "Grandmaster";
    public static final String STATUS_MASTER = "Master";
    public static final String STATUS_PREFERRED = "Preferred";
    public static final String STATUS_EXTERNAL = "External";


    /**
     * Mutable event payload. The grandmaster form of set fixes the status to STATUS_GRANDMASTER,
     * and the device form takes the status from the caller; both set the network to -1.
     */
    public static class Update {
        private String mStatus;
        private String mType;
        private Grandmaster mGrandmaster;
        private IDevice mDevice;
        private int mNetwork;

        private void set(String type, Grandmaster grandmaster) {
            mStatus = STATUS_GRANDMASTER;
            mType = type;
            mGrandmaster = grandmaster;
            mNetwork = -1;
        }

        private void set(String status, String type, IDevice device) {
            mStatus = status;
            mType = type;
            mDevice = device;
            mNetwork = -1;
        }

        public String getStatus() {
            return mStatus;
        }

        public String getType() {
            return mType;
        }

        public IDevice getDevice() {
            return mDevice;
        }

        public Grandmaster getGrandmaster() {
            return mGrandmaster;
        }

        public int getNetwork() {
            return mNetwork;
        }

        public String toString() {
            return "status=" + mStatus + " type=" + mType + " gm=" + (mGrandmaster != null ? mGrandmaster.getUuid().toString() : "null") + " device=" + (mDevice != null ? mDevice.getName() : "null") + " network=" + mNetwork;
        }
    }

    /**
     * One shared instance is refilled for every event, so an observer that keeps the reference
     * will later see newer contents.
     */
    private Update mUpdate;
    private FeatureModelList mFeatureModels;
    private ArrayList mGrandmasters;
    private ArrayList mPreferreds;
    private ArrayList mExternals;
    private ArrayList[] mMasters;

    public NetworkClockingStatus() {
        mUpdate = new Update();
        mFeatureModels = new FeatureModelList();

        mMasters = new ArrayList[2];
        for (int i = 0; i < 2; i++) {
            mMasters[i] = new ArrayList();
        }
        mGrandmasters = new ArrayList();
        mPreferreds = new ArrayList();
        mExternals = new ArrayList();
    }

    /**
     * Observers are notified synchronously, so they must read the Update before this returns.
     */
    private void fireChanges(String type, Grandmaster grandmaster) {
        mUpdate.set(type, grandmaster);
        notifyObservers(mUpdate);
    }

    private void fireChanges(String status, String type, IDevice device) {
        mUpdate.set(status, type, device);
        notifyObservers(mUpdate);
    }

    public void setDevices(IDevices devices) {
        mFeatureModels.setDevices(devices);
    }

    public int numGrandmasters() {
        return mGrandmasters.size();
    }

    public Grandmaster grandmasterAtIndex(int index) {
        return (Grandmaster) mGrandmasters.get(index);
    }

    public int numPreferreds() {
        return mPreferreds.size();
    }

    public IDevice preferredAtIndex(int index) {
        return (IDevice) mPreferreds.get(index);
    }

    public int numExternals() {
        return mExternals.size();
    }

    public IDevice externalAtIndex(int index) {
        return (IDevice) mExternals.get(index);
    }

    /**
     * Passing exists as false means the device is leaving, so each of the three lists drops it.
     */
    private void updateStatus(IDevice device, boolean exists, boolean matches) {
        updateGrandmaster(device, exists, matches);
        updatePreferred(device, exists, matches);
        updateExternal(device, exists, matches);
    }

    /**
     * Matching devices are searched before filtered ones, and the first uuid match wins; the
     * result is null when no device has the uuid. PtpUtils.getUuid may give a MAC-based uuid for
     * some device types.
     */
    private IDevice deviceWithUuid(Uuid uuid) {
        int i;
        for (i = 0; i < mFeatureModels.numDevices(); i++) {
            IDevice device = mFeatureModels.deviceAtIndex(i);
            Uuid curr = PtpUtils.getUuid(device);
            if (curr != null) {
                if (curr.equals(uuid)) {
                    return device;
                }
            }
        }
        for (i = 0; i < mFeatureModels.numFilteredDevices(); i++) {
            IDevice device = mFeatureModels.filteredDeviceAtIndex(i);
            Uuid curr = PtpUtils.getUuid(device);
            if (curr != null) {
                if (curr.equals(uuid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The device's own clock uuid and the grandmaster uuid it reports both come from its clocking
     * component; either stays null when the device has no conmon model or no clock.
     */
    private void updateGrandmaster(IDevice device, boolean exists, boolean matches) {
        IConmonModel conmon = (IConmonModel) device.getModel(FEATURE_CONMON);
        IConmonModel.IClock clock = null;
        Uuid uuid = null;
        Uuid gmUuid = null;
        if (conmon != null) {
            clock = (IConmonModel.IClock) conmon.componentAtIndex(COMPONENT_CLOCKING);
        }
        if (clock != null) {
            uuid = clock.getUuid();
            gmUuid = clock.getGrandmasterUuid();
        }
        // Only a present device that reports a grandmaster is assigned to an entry; otherwise it
        // is taken out of every entry's supporters.
        if (exists && gmUuid != null) {
            // A device that claims to be its own grandmaster but has no port in master state is not counted
            if (uuid != null && uuid.equals(gmUuid)) {
                int numMasterStates = 0;
                // The extended port list is used when it has entries, and the basic ports are
                // counted only when it is empty.
                if (clock.getPortsExt2().isEmpty()) {
                    for (int i = 0; i < clock.numPorts(); i++) {
                        if (clock.portAtIndex(i).getState() == IPtpConstants.PORT_STATE_MASTER) {
                            numMasterStates++;
                        }
                    }
                } else {
                    for (IConmonModel.IClock.IPortExt2 port : clock.getPortsExt2()) {
                        if (port.getState() == IPtpConstants.PORT_STATE_MASTER) {
                            numMasterStates++;
                        }
                    }
                }
                // A self-reported grandmaster with no port in master state is mapped to the zero
                // uuid, which the next branch treats as having no grandmaster.
                if (numMasterStates == 0) {
                    gmUuid = Uuid.ZERO_UUID;
                }
            }
            if (gmUuid.equals(Uuid.ZERO_UUID)) {
                for (int i = 0; i < mGrandmasters.size(); i++) {
                    Grandmaster curr = (Grandmaster) mGrandmasters.get(i);
                    if (curr.mSupport.contains(device)) {
                        curr.mSupport.remove(device);
                        fireChanges("replaced", curr);
                    }
                }
            } else {
                // The first entry with the reported uuid is kept, and the device is pulled from
                // every other entry, so it supports at most one grandmaster. Example: a device
                // switching from A to B gets "replaced" for A, then "added" for B if B is new,
                // then "replaced" for B.
                Grandmaster gm = null;
                for (int i = 0; i < mGrandmasters.size(); i++) {
                    Grandmaster curr = (Grandmaster) mGrandmasters.get(i);
                    if (gm == null && curr.mUuid.equals(gmUuid)) {
                        gm = curr;
                    } else {
                        assert (curr.mUuid.equals(gmUuid) == false);
                        if (curr.mSupport.contains(device)) {
                            curr.mSupport.remove(device);
                            fireChanges("replaced", curr);
                        }
                    }
                }
                // A new entry looks up its own device by uuid; this is null while no listed device
                // has that uuid.
                if (gm == null) {
                    gm = new Grandmaster(gmUuid);
                    gm.mDevice = deviceWithUuid(gmUuid);
                    mGrandmasters.add(gm);
                    fireChanges("added", gm);
                }
                if (gm.mSupport.contains(device) == false) {
                    gm.mSupport.add(device);
                    fireChanges("replaced", gm);
                }
            }
        } else {
            for (int i = 0; i < mGrandmasters.size(); i++) {
                Grandmaster curr = (Grandmaster) mGrandmasters.get(i);
                if (curr.mSupport.contains(device)) {
                    curr.mSupport.remove(device);
                    fireChanges("replaced", curr);
                }
            }
        }
        // The loop runs backwards so that removals do not shift entries that are still to be
        // checked. In the switch example, A is removed here with a "removed" event if that device
        // was its only supporter.
        for (int i = mGrandmasters.size() - 1; i >= 0; i--) {
            Grandmaster curr = (Grandmaster) mGrandmasters.get(i);
            if (curr.mSupport.size() == 0) {
                mGrandmasters.remove(curr);
                fireChanges("removed", curr);
            }
        }
        // A present device whose own uuid equals an entry's uuid becomes that entry's device. A
        // leaving device is unlinked from any entry that points at it, and the entry itself stays.
        for (int i = 0; i < mGrandmasters.size(); i++) {
            Grandmaster curr = (Grandmaster) mGrandmasters.get(i);
            if (exists) {
                if (uuid != null) {
                    if (uuid.equals(curr.mUuid)) {
                        if (curr.mDevice != device) {
                            curr.mDevice = device;
                            fireChanges("replaced", curr);
                        }
                    }
                }
            } else {
                if (curr.mDevice == device) {
                    curr.mDevice = null;
                    fireChanges("replaced", curr);
                }
            }
        }
    }

    /**
     * Preferred comes from the clock's flag; a missing conmon model, a missing clock or a leaving
     * device counts as not preferred. Events fire only on a change, so repeated updates stay
     * silent.
     */
    private void updatePreferred(IDevice device, boolean exists, boolean matches) {
        IConmonModel conmon = (IConmonModel) device.getModel(FEATURE_CONMON);
        boolean preferred = false;
        if (exists) {
            if (conmon != null) {
                IConmonModel.IClock clock = (IConmonModel.IClock) conmon.componentAtIndex(COMPONENT_CLOCKING);
                if (clock != null) {
                    preferred = clock.isPreferred();
                }
            }
        }
        if (preferred) {
            if (mPreferreds.contains(device) == false) {
                mPreferreds.add(device);
                fireChanges(STATUS_PREFERRED, "added", device);
            }
        } else {
            if (mPreferreds.contains(device)) {
                mPreferreds.remove(device);
                fireChanges(STATUS_PREFERRED, "removed", device);
            }
        }
    }

    /**
     * A device counts as external when its clock source is non-zero. It uses the same change-only
     * add and remove pattern as updatePreferred.
     */
    private void updateExternal(IDevice device, boolean exists, boolean matches) {
        IConmonModel conmon = (IConmonModel) device.getModel(FEATURE_CONMON);
        boolean external = false;
        if (exists) {
            if (conmon != null) {
                IConmonModel.IClock clock = (IConmonModel.IClock) conmon.componentAtIndex(COMPONENT_CLOCKING);
                if (clock != null) {
                    external = (clock.getSource() != 0);
                }
            }
        }
        if (external) {
            if (mExternals.contains(device) == false) {
                mExternals.add(device);
                fireChanges(STATUS_EXTERNAL, "added", device);
            }
        } else {
            if (mExternals.contains(device)) {
                mExternals.remove(device);
                fireChanges(STATUS_EXTERNAL, "removed", device);
            }
        }
    }

    /**
     * The inner class links device list events to the outer status lists.
     */
    class FeatureModelList extends AbstractFeatureModelList {
        public FeatureModelList() {
            super(1);
        }

        /**
         * The superclass records the device first, so the lookups made by deviceWithUuid during
         * the recompute can already find it.
         */
        protected void addDevice(IDevice device, boolean matches) {
            super.addDevice(device, matches);
            updateStatus(device, true, matches);
        }

        protected void updateDevice(IDevice device, boolean matches) {
            super.updateDevice(device, matches);
            updateStatus(device, true, matches);
        }

        /**
         * Statuses are cleared while the device is still listed, and only then does the superclass
         * remove it.
         */
        protected void removeDevice(IDevice device, boolean matches) {
            updateStatus(device, false, matches);
            super.removeDevice(device, matches);
        }

        protected void featureModelUpdated(IFeatureModel model, IFeatureModel.IUpdate update) {
            // Only component updates for components 1 or 2 lead to a recompute, and the model's
            // device is treated as present and matching.
            if (update.getType() != "component") {
                return;
            }
            if (update.getComponent() != 2 && update.getComponent() != 1) {
                return;
            }
            updateStatus(model.getDevice(), true, true);
        }

        @Override
        public void update(IObservable o, Object arg) {
            super.update(o, arg);
        }
    }

    /**
     * Holds one grandmaster uuid, the device whose own clock uuid equals it once that device is
     * seen, and the devices that report it as grandmaster. The outer class changes mDevice and
     * mSupport directly.
     */
    public static class Grandmaster {
        private final Uuid mUuid;
        private IDevice mDevice;
        private ArrayList mSupport;

        public Grandmaster(Uuid uuid) {
            mUuid = uuid;
            mSupport = new ArrayList();
        }

        public Uuid getUuid() {
            return mUuid;
        }

        public IDevice getDevice() {
            return mDevice;
        }

        public int numSupports() {
            return mSupport.size();
        }

        public IDevice supportAtIndex(int index) {
            return (IDevice) mSupport.get(index);
        }

        public int hashCode() {
            return mUuid.getBytes().hashCode();
        }
    }

    public String toString() {
        return "NetworkClockingStatus";
    }
}
