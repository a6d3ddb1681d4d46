/*
 * Tracks latency histograms for each distinct receive connection of one observed device, and tells
 * observers when connections are added or removed and when the status summary changes. Model
 * changes on the device and changes in flow connections lead to updateConnections. It rebuilds a
 * table with one slot per interface and receive flow, and points each slot at a shared Connection
 * keyed by ConnectionId; a sorted list and a map hold the same Connections. Stats updates then
 * pass counts through that same table into each Connection's histogram, so the table must be built
 * before any stats are used. Flow-connection callbacks defer a rebuild through a single pending
 * timer, so a burst of callbacks causes only one rebuild.
 */
package com.quavetor.stats;

import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IFormat;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.router.IFlowConnection;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Latency histograms for the receive connections of a single Dante Device
 */
public class DeviceLatencyHistograms extends DefaultObservable implements IDeviceLatencyHistograms,
        IObserver, ISchedulableTimerHandler {

    /**
     * A single Update object is reused by fireChanges for every notification. Its type and
     * connection are overwritten by the next call, so observers must read them during the
     * callback.
     */
    private Update mUpdate;
    /**
     * Watches the device's model and stats and calls updateConnections or updateStats in response.
     */
    private Observer mObserver;
    private ISchedulableTimers mSchedulableTimers;
    private IFlowConnections mFlowConnections;
    /**
     * Slot table of length maxRxFlows times numInterfaces, indexed by interface * maxRxFlows +
     * flow. It is null until the first build and after reset. A slot is null where its flow gives
     * no id, and several slots may point to the same Connection.
     */
    private Connection[] mConnections;
    /**
     * Kept sorted by Connection.compareTo (fpp, then latency, then identity), because new entries
     * are placed with a binary search.
     */
    private ArrayList mConnectionsList; // ordered list of Connections
    /**
     * Holds the same Connections as mConnectionsList; every addition, removal and clear updates
     * both.
     */
    private HashMap mConnectionsMap; // map ConnectionIds to Connections
    /**
     * Highest bin context below 5 found across all histograms, or 0; see updateStatusSummary.
     */
    private int mStatusSummary;
    /**
     * Non-null only while a deferred rebuild is pending.
     */
    private ISchedulableTimer mUpdateConnectionsTimer;

    /**
     * Update implementation
     */
    private class Update implements IDeviceLatencyHistograms.IUpdate {
        /**
         * Assigned directly by fireChanges just before observers are notified.
         */
        private String mType;
        private IConnection mConnection;

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public IConnection getConnection() {
            return mConnection;
        }
    }

    /**
     * Key that decides which flow slots share one histogram: two ids are equal when identity, fpp
     * and latency all match.
     */
    private class ConnectionId implements IConnectionId, Comparable {
        private final Object mIdentity; // Identity objects are Strings or IpSocketAddress
        private int mFpp;
        private final long mLatencyUs;
        private String mLatencyString;
        private final int mHashCode;

        private ConnectionId(Object identity, int fpp, long latencyUs) {
            mIdentity = identity;
            mFpp = fpp;
            mLatencyUs = latencyUs;
            mLatencyString = DanteUtils.getLatencyString(mLatencyUs);
            // The hash is computed once from identity, latency string and fpp. Equal ids produce
            // the same string and so the same hash, which lets them serve as keys in
            // mConnectionsMap.
            mHashCode = (toString() + "/" + mFpp).hashCode();
        }

        @Override
        public Object getIdentity() {
            return mIdentity;
        }

        @Override
        public int getFpp() {
            return mFpp;
        }

        @Override
        public long getLatencyUs() {
            return mLatencyUs;
        }

        @Override
        public boolean equals(Object o) {
            ConnectionId c = (ConnectionId) o;
            return mIdentity.equals(c.mIdentity) &&
                    mFpp == c.mFpp &&
                    mLatencyUs == c.mLatencyUs;
        }

        /**
         * Orders ids by fpp, then latency, then identity; for example, fpp 16 sorts before fpp 32
         * whatever the latencies. When fpp and latency are equal, strings compare lexically and
         * addresses use their own compareTo. This order keeps mConnectionsList sorted.
         */
        @Override
        public int compareTo(Object o) {
            ConnectionId c = (ConnectionId) o;
            if (mFpp < c.mFpp) {
                return -1;
            } else if (mFpp > c.mFpp) {
                return 1;
            }
            if (mLatencyUs < c.mLatencyUs) {
                return -1;
            } else if (mLatencyUs > c.mLatencyUs) {
                return 1;
            }
            // Objects can be IpSocketAddress or String
            if ((mIdentity instanceof String) && (c.mIdentity instanceof String)) {
                int diff = ((String) mIdentity).compareTo((String) c.mIdentity);
                if (diff != 0) {
                    return diff;
                }
            } else if ((mIdentity instanceof IpSocketAddress) &&
                    (c.mIdentity instanceof IpSocketAddress)) {
                int diff = ((IpSocketAddress) mIdentity).compareTo((IpSocketAddress) c.mIdentity);
                if (diff != 0) {
                    return diff;
                }
            } else {
                // Just compare class names
                return mIdentity.getClass().getName().compareTo(c.mIdentity.getClass().getName());
            }
            return 0;
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }

        @Override
        public String toString() {
            return mIdentity + "@" + mLatencyString;
        }
    }

    /**
     * One histogram plus per-network scratch counts, shared by every flow slot whose ConnectionId
     * is equal.
     */
    private class Connection implements IConnection, Comparable {
        ConnectionId mId;
        int mNumNetworks;
        int mNumFlows; // number of flows currently using this connection
        long[] mCurrentValues; // most recent count value for each network
        ConnectionLatencyHistogram mHistogram;

        private Connection(ConnectionId id,
                           int numNetworks,
                           ConnectionLatencyHistogram histogram) {
            this.mId = id;
            mNumNetworks = numNetworks;
            mHistogram = histogram;
            mNumFlows = 0;
            // Per-network scratch counts. updateStats fills them from a stats array and zeroes
            // them again after each pass.
            mCurrentValues = new long[mNumNetworks];
        }

        @Override
        public IConnectionId getId() {
            return mId;
        }

        @Override
        public ConnectionLatencyHistogram getHistogram() {
            return mHistogram;
        }

        /**
         * Delegates to the ConnectionId order so that the binary search in updateConnections finds
         * the insertion point.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof Connection) {
                return mId.compareTo(((Connection) o).mId);
            } else {
                return this.getClass().getName().compareTo(o.getClass().getName());
            }
        }
    }

    private class Observer extends AbstractDeviceObserver {
        public Observer(boolean[] modelsToObserve, boolean[] statsToObserve) {
            super(modelsToObserve, statsToObserve);
        }

        @Override
        protected void onFeatureModelAdded(int feature) {
            super.onFeatureModelAdded(feature);
            // Adding or removing a model feature can change the flows and interfaces, so the slot
            // table is rebuilt.
            updateConnections();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            super.onFeatureModelRemoved(feature);
            updateConnections();
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {
            super.onComponentUpdated(feature, component);
            // Only components 1 and 4 of feature 0 cause a rebuild; other component updates are
            // ignored here.
            if (feature == 0 &&
                    (component == 1 ||
                            component == 4)) {
                updateConnections();
            }
        }

        @Override
        protected void onFeatureStatsAdded(int feature) {
            super.onFeatureStatsAdded(feature);
            // When a stats feature appears, both stat indices are processed, 0 first and then 1.
            updateStats(getDevice(), 0);
            updateStats(getDevice(), 1);
        }

        @Override
        protected void onFeatureStatsRemoved(int feature) {
            super.onFeatureStatsRemoved(feature);
            updateStats(getDevice(), 0);
            updateStats(getDevice(), 1);
        }

        @Override
        protected void onStatsUpdated(int feature, int stat) {
            super.onStatsUpdated(feature, stat);
            // Only stats 0 and 1 feed the histograms.
            if (stat == 0 ||
                    stat == 1) {
                updateStats(getDevice(), stat);
            }
        }
    }

    /**
     * Registers with the flow connections so that update() can recheck unknown fpp values. No
     * device is observed until setDevice is called.
     */
    public DeviceLatencyHistograms(ISchedulableTimers schedulableTimers,
                                   IFlowConnections flowConnections) {
        mSchedulableTimers = schedulableTimers;
        mFlowConnections = flowConnections;
        mFlowConnections.addObserver(this);
        mUpdate = new Update();
        // Just observe router model
        boolean[] features = new boolean[4];
        // The same array is passed for models and for stats, so feature 0 is the only one observed
        // in both.
        features[0] = true;
        mObserver = new Observer(features, features);
        mConnections = null;
        mConnectionsList = new ArrayList();
        mConnectionsMap = new HashMap();
    }

    @Override
    public int getStatusSummary() {
        return mStatusSummary;
    }

    private void fireChanges(String type, IConnection connection) {
        mUpdate.mType = type;
        mUpdate.mConnection = connection;
        notifyObservers(mUpdate);
    }

    /**
     * Set the device to be observed
     *
     * @param device the device to observe, or null to observe no device
     */
    public void setDevice(IDevice device) {
        // Passing the same device again, including null twice, does nothing, so existing
        // histograms are kept.
        if (mObserver.getDevice() == device) {
            return;
        }
        // Resetting first means observers see every old connection removed before any connection
        // of the new device is added.
        reset();
        mObserver.setDevice(device);
        updateConnections();
    }

    @Override
    public IDevice getDevice() {
        return mObserver.getDevice();
    }

    @Override
    public int numConnections() {
        return mConnectionsList.size();
    }

    @Override
    public IConnection connectionAtIndex(int index) {
        return (IConnection) mConnectionsList.get(index);
    }

    /**
     * Scans every histogram and keeps the peak with the largest value. The strict comparison means
     * a tie keeps the earlier connection in list order. Returns null when no histogram reports a
     * peak.
     */
    @Override
    public ConnectionLatencyHistogram.PeakValueTimestamp getPeakValueTimestamp() {
        ConnectionLatencyHistogram.PeakValueTimestamp pvt = null;
        for (int i = 0; i < mConnectionsList.size(); i++) {
            IConnection connection = (IConnection) mConnectionsList.get(i);
            if (connection != null) {
                ConnectionLatencyHistogram histogram = connection.getHistogram();
                if (histogram != null) {
                    ConnectionLatencyHistogram.PeakValueTimestamp curr = histogram.getPeakValueTimestamp();
                    if ((curr != null) && ((pvt == null) || (curr.getPeakValue() > pvt.getPeakValue()))) {
                        pvt = curr;
                    }
                }
            }
        }
        return pvt;
    }

    /**
     * Cancels any pending rebuild and drops the table and map. It then removes list entries from
     * the front, firing "removed" for each, and recomputes the status. With an empty list the
     * status becomes 0, and "statusSummary" fires only if it was non-zero before.
     */
    private void reset() {
        scheduleUpdateConnections(false);
        mConnections = null;
        mConnectionsMap.clear();
        if (mConnectionsList.size() > 0) {
            while (mConnectionsList.size() > 0) {
                IConnection connection = (IConnection) mConnectionsList.remove(0);
                fireChanges("removed", connection);
            }
        }
        updateStatusSummary();
    }

    /**
     * Get a ConnectionId for a Rx flow
     *
     * @param flow the flow
     * @param defaultFpp the default fpp if not configured (e.g. Dynamic RxFlow/Rx flow not yet
     *                   connected)
     * @param network the network for which to get a connection id
     * @return a new ConnectionId, or null if no valid connection
     */
    private ConnectionId getConnectionId(IRxFlow flow, int defaultFpp, int network) {
        // A null flow or a flow in mode 0 has no connection.
        if ((flow == null) || (flow.getMode() == 0)) {
            return null;
        }
        // A flow that does not use this network index, for example network 1 of a single-network
        // flow, returns null, so that slot is cleared.
        if (network >= flow.numNetworks()) {
            return null;
        }
        // fpp starts from the caller's value (the old id's fpp, or 0) and is replaced by the
        // transmit flow's fpp when one is known. A value of 0 means fpp is unknown, and update()
        // uses that to schedule a recheck.
        int fpp = defaultFpp;
        ITxFlow txFlow = null;
        IFlowConnection connection = mFlowConnections.getFlowConnection(flow);
        if (connection != null) {
            txFlow = connection.getTxFlow();
            if (txFlow != null) {
                fpp = txFlow.getFpp();
            }
        }
        switch (flow.getMode()) {
            case 1:
                // Mode 1 is keyed by the flow's address on network 0, so every network of the flow
                // gets the same identity.
                return new ConnectionId(flow.addressOnNetwork(0), fpp, flow.getLatencyUs());
            case 2:
            case 3:
                // Modes 2 and 3 are keyed by the transmitting device name, or "<Unknown>" when no
                // transmit flow is connected.
                return new ConnectionId((txFlow != null) ? txFlow.getDeviceName() : "<Unknown>",
                        fpp, flow.getLatencyUs());
            case 4:
            case 5:
                // Use device name of first subscribed channel, or just fall
                // back to address
                for (int s = 0; s < flow.numSlots(); s++) {
                    // Slots and channels are scanned in index order and null channels are skipped,
                    // so the first non-null subscription wins.
                    ISlot slot = flow.slotAtIndex(s);
                    for (int i = 0; i < slot.numChannels(); i++) {
                        IRxChannel rxc = slot.channelAtIndex(i);
                        if (rxc != null) {
                            String subscribedDevice = rxc.getSubscribedDevice();
                            if (subscribedDevice != null) {
                                return new ConnectionId(subscribedDevice, fpp, flow.getLatencyUs());
                            }
                        }
                    }
                }
                return new ConnectionId(flow.addressOnNetwork(0), fpp, flow.getLatencyUs());
        }
        // Any mode value not handled above yields no connection.
        return null;
    }

    /**
     * Updates the connection array
     */
    private void updateConnections() {
        // A direct rebuild makes any pending deferred rebuild redundant, so that timer is
        // cancelled first.
        scheduleUpdateConnections(false);
        // Re-map connections based on new flow/media configuration
        IDevice device = getDevice();
        IRouterModel routerModel = (device != null) ? (IRouterModel) device.getModel(FEATURE_ROUTER) : null;
        IRouterMediaModel audioModel = (routerModel != null) ? routerModel.getMediaModel(3) : null;
        // Without a device, an audio media model, receive channels or receive flows there is
        // nothing to track, so all state is cleared.
        if ((device == null) || (audioModel == null) || (audioModel.numRxChannels() == 0) ||
                (audioModel.maxRxFlows() == 0)) {
            reset();
            return;
        }
        // For example, 32 receive flows on 2 interfaces give 64 slots. This is also the stats
        // array length that updateStats requires.
        int n = (audioModel.maxRxFlows() * routerModel.numInterfaces());
        if (mConnections != null && mConnections.length != n) {
            // Reconfigured; clear everything
            reset();
        }
        // With no interfaces there are no slots, so the method stops before allocating a table.
        if (n == 0) {
            return;
        }

        if (mConnections == null) {
            mConnections = new Connection[n];
        }

        // Reset connection flow counts
        for (int i = 0; i < mConnectionsList.size(); i++) {
            // Flow counts are rebuilt from zero in the loop below. Any Connection still at zero
            // afterwards is removed at the end.
            Connection connection = (Connection) mConnectionsList.get(i);
            connection.mNumFlows = 0;
        }

        // Note: have to use each rx flow number as index instead of actual list of mappings
        // in order to keep flow <=> connection mapping in sync with stats
        for (int i = 0; i < routerModel.numInterfaces(); i++) {
            for (int f = 0; f < audioModel.maxRxFlows(); f++) {
                // With 32 flows, interface 1 and f = 3 give index 35 and flow id 4, because flow
                // ids start at 1.
                int index = (i * audioModel.maxRxFlows()) + f;
                IRxFlow flow = audioModel.rxFlowWithId(f + 1);
                // Get id, and see if it's changed
                Connection oldConnection = ((mConnections != null) &&
                        (index < mConnections.length)) ?
                        mConnections[index] : null;
                // An old connection whose histogram has fewer sub-bins than the flow has networks
                // cannot hold every network. It is treated as absent, so a fresh lookup or a new
                // Connection follows.
                if ((oldConnection != null) && (flow != null) && (flow.numNetworks() > 0)) {
                    if (oldConnection.mHistogram.numSubBins() < flow.numNetworks()) {
                        oldConnection = null;
                    }
                }
                ConnectionId oldId = (oldConnection != null) ? oldConnection.mId : null;
                // The old fpp is passed as the default so that a known fpp is kept while the
                // transmit flow is temporarily not found.
                ConnectionId newId = getConnectionId(flow,
                        (oldId != null) ? oldId.getFpp() : 0,
                        i);
                // When both ids are null the slot is left as it was.
                if (newId != null || oldId != null) {
                    if (newId == null) {
                        // The flow no longer yields an id, so the slot is cleared. The shared
                        // Connection is removed later only if no other slot still counts it.
                        mConnections[index] = null;
                    } else {
                        // An equal id keeps the existing Connection, which then only gets its flow
                        // count raised.
                        if ((oldId == null) || !newId.equals(oldId)) {
                            // Re-use existing connection graphs
                            Connection connection = (Connection) mConnectionsMap.get(newId);
                            // A map entry whose histogram has too few sub-bins for this flow is
                            // removed from the map and list and reported, and a new Connection
                            // replaces it.
                            if ((connection != null) &&
                                    (connection.mHistogram.numSubBins() < flow.numNetworks())) {
                                mConnectionsMap.remove(newId);
                                mConnectionsList.remove(connection);
                                fireChanges("removed", connection);
                                connection = null;
                            }
                            if (connection == null) {
                                // The rate stays 0 when the flow's format is not an AudioFormat.
                                int rate = 0;
                                IFormat fmt = flow.getFormat();
                                if (fmt instanceof AudioFormat) {
                                    rate = ((AudioFormat) fmt).getRate();
                                }
                                ConnectionLatencyHistogram histogram =
                                        new ConnectionLatencyHistogram(device, newId, rate,
                                                flow.numNetworks());
                                connection = new Connection(newId,
                                        flow.numNetworks(),
                                        histogram);
                                // Insert new Connection into list in correct order,
                                // and update map
                                mConnectionsMap.put(newId, connection);
                                // The id was not in the map, so binarySearch returns minus the
                                // insertion point, minus one. For example, -3 means insert at
                                // index 2, which keeps the list sorted.
                                int insertIndex = Collections.binarySearch(mConnectionsList,
                                        connection);
                                assert insertIndex < 0;
                                mConnectionsList.add(-insertIndex - 1, connection);
                                // Make sure any previously received sensor/count data
                                // from stats updates gets added into the histogram
                                for (int m = 0; m < connection.mCurrentValues.length; m++) {
                                    connection.mHistogram.setLatePackets(
                                            connection.mCurrentValues[m], m);
                                    connection.mCurrentValues[m] = 0;
                                }
                                fireChanges("added", connection);
                            }
                            mConnections[index] = connection;
                        }
                        // Every slot that uses this Connection, whether it is new, taken from the
                        // map or unchanged, adds one to its flow count.
                        mConnections[index].mNumFlows++;
                    }
                }
            }
        }
        // Remove any old Connections which no longer have
        // flows connected
        for (int i = mConnectionsList.size() - 1; i >= 0; i--) {
            // Iterating backwards means a removal by index never shifts entries that have not been
            // checked yet.
            Connection connection = (Connection) mConnectionsList.get(i);
            if (connection.mNumFlows == 0) {
                // Remove connection
                mConnectionsMap.remove(connection.mId);
                mConnectionsList.remove(i);
                fireChanges("removed", connection);
            }
        }
    }

    /**
     * Stat values are laid out like mConnections, interface first: with 32 flows, value 35 belongs
     * to interface 1, flow 3. The method returns quietly if the model or stats are missing, or if
     * the lengths do not match the table.
     */
    private void updateStats(IDevice device, int updatedStat) {
        // Update current connection counts from new stats
        IRouterModel routerModel = (IRouterModel) device.getModel(FEATURE_ROUTER);
        if (routerModel == null) {
            return;
        }
        IRouterStats stats = (IRouterStats) device.getStats(0);
        if (stats == null) {
            return;
        }
        IFeatureStats.ILongArrayStat stat = (IFeatureStats.ILongArrayStat) stats.statAtIndex(updatedStat);
        long[] values = stat.getValues();
        // This also stops processing until updateConnections has built the table.
        if (values == null || (mConnections == null || values.length != mConnections.length)) {
            // Invalid/non-matching stat
            return;
        }
        IRouterMediaModel audioModel = routerModel.getMediaModel(3);
        // The stat length needs to match what's expected for the connection table length.
        if ((audioModel.maxRxFlows() * routerModel.numInterfaces()) != values.length) {
            // Can't do anything.
            return;
        }

        // Stat 0: slots that share one Connection on the same network are combined by taking the
        // maximum. Each non-zero result is then added to that network's sub-bin with the stat's
        // local timestamp. For example, values 3 and 7 add 7.
        if (updatedStat == 0) {
            // Add current values to their respective histograms.
            // Add any non-zero counts to the corresponding network sub-bins
            long localTimestamp = stat.getLocalTimestamp();
            int v = 0;
            for (int n = 0; n < routerModel.numInterfaces(); n++) {
                for (int f = 0; f < audioModel.maxRxFlows(); f++) {
                    Connection connection = mConnections[v];
                    // A Connection with fewer networks than the device has interfaces ignores
                    // values for the extra interfaces.
                    if (connection != null && n < connection.mCurrentValues.length) {
                        connection.mCurrentValues[n] =
                                Math.max(connection.mCurrentValues[n], values[v]);
                    }
                    v++;
                }
            }
            for (int c = 0; c < mConnectionsList.size(); c++) {
                Connection connection = (Connection) mConnectionsList.get(c);
                for (int n = 0; n < connection.mCurrentValues.length; n++) {
                    if (connection.mCurrentValues[n] > 0) {
                        connection.mHistogram.addValue(connection.mCurrentValues[n], n,
                                localTimestamp);
                    }
                    // Zeroed after use so the next update starts fresh. Zero values are cleared
                    // without being added.
                    connection.mCurrentValues[n] = 0;
                }
            }
        } else if (updatedStat == 1) {
            // Update current values
            int v = 0;
            // Stat 1: slots that share a Connection are summed per network, so 3 and 7 give 10.
            // The sum then replaces that network's late-packet count instead of adding to it.
            for (int n = 0; n < routerModel.numInterfaces(); n++) {
                for (int f = 0; f < audioModel.maxRxFlows(); f++) {
                    Connection connection = mConnections[v];
                    if (connection != null && n < connection.mCurrentValues.length) {
                        connection.mCurrentValues[n] += values[v];
                    }
                    v++;
                }
            }
            // Set associated late packet sub-bins in each histogram, and clear current values
            for (int c = 0; c < mConnectionsList.size(); c++) {
                Connection connection = (Connection) mConnectionsList.get(c);
                for (int n = 0; n < connection.mCurrentValues.length; n++) {
                    connection.mHistogram.setLatePackets(connection.mCurrentValues[n], n);
                    connection.mCurrentValues[n] = 0;
                }
            }
        }
        // The summary is recomputed after either stat, even when nothing changed.
        updateStatusSummary();
    }

    /**
     * Takes the highest integer context below 5 among bins with a non-zero count. Bins with a null
     * context, or a context of 5 or more, are ignored, and scanning stops once the status reaches
     * 3. For example, counted bins with contexts 1, 2 and 6 give 2. Fires "statusSummary" with a
     * null connection only when the value changes.
     */
    private void updateStatusSummary() {
        // Check all LEDs to set status
        int newStatus = 0;
        for (int c = 0; c < mConnectionsList.size() && newStatus != 3; c++) {
            Connection connection = (Connection) mConnectionsList.get(c);
            for (int b = 0; b < connection.mHistogram.numBins() && newStatus != 3; b++) {
                IHistogram.IBin bin = connection.mHistogram.binAtIndex(b);
                if (bin.getTotalCount() == 0) {
                    continue;
                }
                // Check color
                Integer context = (Integer) bin.getContext();
                if (context != null) {
                    int led = context.intValue();
                    if (led <= newStatus) {
                        continue;
                    }
                    if (led < 5) {
                        newStatus = led;
                    }
                }
            }
        }
        if (mStatusSummary != newStatus) {
            mStatusSummary = newStatus;
            fireChanges("statusSummary", null);
        }
    }

    /**
     * Called on flow-connection changes, which can make a transmit flow's fpp known. One slot with
     * fpp 0 is enough to defer a rebuild; otherwise nothing happens.
     */
    @Override
    public void update(IObservable o, Object arg) {
        // Re-check connections whose fpp is not yet known.
        // Since we may get a lot of callbacks, schedule this a little in the future
        // instead of updating immediately
        if (mConnections == null) {
            return;
        }
        for (int i = 0; i < mConnections.length; i++) {
            if ((mConnections[i] != null) && (mConnections[i].getId().getFpp() == 0)) {
                scheduleUpdateConnections(true);
                return;
            }
        }
    }

    /**
     * true creates a relative timer with delay 1000 unless one is already pending, so repeated
     * calls collapse into one rebuild. false cancels any pending timer. With no device, neither
     * happens.
     */
    private void scheduleUpdateConnections(boolean schedule) {
        if (getDevice() == null) {
            return;
        }
        if (schedule) {
            if (mUpdateConnectionsTimer == null) {
                mUpdateConnectionsTimer = mSchedulableTimers.createRelativeTimer(this,
                        1000L,
                        getDevice().getName() + ".updateConnections");
            }
        } else {
            if (mUpdateConnectionsTimer != null) {
                mUpdateConnectionsTimer.cancel();
                mUpdateConnectionsTimer = null;
            }
        }
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
        // Cleared before rebuilding so that the cancel step in updateConnections does not act on
        // the timer that has already fired, and so later callbacks can schedule a new one.
        mUpdateConnectionsTimer = null;
        updateConnections();
    }

}
