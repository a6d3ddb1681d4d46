package com.quavetor.router;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Examines the unicast Tx Flows of a Tx device and matches each one to the Rx Flow receiving it (by address).
 *
 * A Tx Channel slot whose matching Rx Flow slot carries no channels is reported as a stale connection; the Rx
 * Channels subscribed through the other slots of such a flow are then reported as affected. Tx Flows for which no
 * matching Rx Flow with the same number of slots can be found are reported with unknown receivers.
 */
public class StaleAudioConnections  {

    /**
     * One reported link. Which factory built it can be told from which fields are set: unknown has
     * no Rx device name and zero Rx ids, stale has the Rx device and flow but Rx channel 0, and
     * affected has everything.
     */
    public static class Connection {
        public static Connection createUnknown(int mediaType, int txChannelId, int txFlowId, IpSocketAddress[] flowAddresses) {
            return new Connection(mediaType, null, txChannelId, txFlowId, null, 0, 0, flowAddresses);
        }

        public static Connection createStale(int mediaType, int txChannelId, int txFlowId, String rxDeviceName, int rxFlowId, IpSocketAddress[] flowAddresses) {
            return new Connection(mediaType, null, txChannelId, txFlowId, rxDeviceName, 0, rxFlowId, flowAddresses);
        }

        public static Connection createAffected(int mediaType, String txChannelName, int txChannelId, int txFlowId, String rxDeviceName, int rxChannelId, int rxFlowId, IpSocketAddress[] flowAddresses) {
            return new Connection(mediaType, txChannelName, txChannelId, txFlowId, rxDeviceName, rxChannelId, rxFlowId, flowAddresses);
        }

        private Connection(int mediaType, String txChannelName, int txChannelId, int txFlowId, String rxDeviceName, int rxChannelId, int rxFlowId, IpSocketAddress[] flowAddresses) {
            mMediaType = mediaType;
            mTxChannelName = txChannelName;
            mTxChannelId = txChannelId;
            mTxFlowId = txFlowId;
            mRxDeviceName = rxDeviceName;
            mRxChannelId = rxChannelId;
            mRxFlowId = rxFlowId;
            mFlowAddresses = flowAddresses;
        }
        
        @Override
        public String toString() {
            // The format follows the factory used: the Tx channel name is set only for affected,
            // and the Rx device name only for stale or affected.
            if (mTxChannelName != null) {
                return mTxChannelId + "(" + mTxChannelName + ")->" + mTxFlowId + "(" + Arrays.toString(mFlowAddresses) + ")->" + mRxDeviceName + "." + mRxFlowId + "->" + mRxDeviceName + "." + mRxChannelId;
            } else if (mRxDeviceName != null) {
                return mTxChannelId + "->" + mTxFlowId + "(" + Arrays.toString(mFlowAddresses) + ")->" + mRxDeviceName + "." + mRxFlowId + "->" + mRxDeviceName;
            } else {
                return mTxChannelId + "->" + mTxFlowId + "(" + Arrays.toString(mFlowAddresses) + ")-> ???";
            }
        }

        public final int mMediaType;
        public final String mTxChannelName;
        public final int mTxChannelId;
        public final int mTxFlowId;
        public final String mRxDeviceName;
        public final int mRxChannelId;
        public final int mRxFlowId;
        public final IpSocketAddress[] mFlowAddresses;
    }

    public static class Connections {
        public Connections(String txDeviceName) {
            mTxDeviceName = txDeviceName;
            mUnknownConnections = new ArrayList<>();
            mStaleConnections = new ArrayList<>();
            mAffectedConnections = new ArrayList<>();
        }

        public String getTxDeviceName() {
            return mTxDeviceName;
        }

        public ArrayList<Connection> getUnknownConnections() {
            return mUnknownConnections;
        }

        public ArrayList<Connection> getStaleConnections() {
            return mStaleConnections;
        }

        public ArrayList<Connection> getAffectedConnections() {
            return mAffectedConnections;
        }

        /**
         * Each device name appears once, in no particular order.
         */
        public String[] getAffectedReceivers() {
            final HashSet<String> receivers = new HashSet<>();
            for (Connection connection: mAffectedConnections) {
                receivers.add(connection.mRxDeviceName);
            }

            return receivers.toArray(new String[receivers.size()]);
        }

        private String mTxDeviceName;

        private ArrayList<Connection> mUnknownConnections;
        private ArrayList<Connection> mStaleConnections;
        private ArrayList<Connection> mAffectedConnections;
    }

    public void setDevices(IDevices dnsDevices) {
        mDevices = dnsDevices;
    }

    public Connections findStaleConnections(String txDeviceName) {
        // Nothing can be examined until setDevices has been called.
        if (mDevices == null) return null;

        IDevice txDevice = mDevices.deviceWithName(txDeviceName);
        IRouterModel txModel = (IRouterModel) txDevice.getModel(IDanteConstants.FEATURE_ROUTER);
        Connections connections = new Connections(txDeviceName);


        for (IRouterMediaModel mediaModel: txModel.getMediaModels()) {
            for (int txFlowIndex = 0; txFlowIndex < mediaModel.numActiveTxFlows(); txFlowIndex++) {
                ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(txFlowIndex);
                int txFlowId = txFlow.getId();

                if (txFlow.isManual() || txFlow.isMulticast()) continue; // ignore manual and multicast flows

                // remember the addresses to help with debugging
                IpSocketAddress[] addresses = null;
                // At most the first two networks are kept, for display in Connection.toString.
                if (txFlow.numNetworks() > 1) {
                    addresses = new IpSocketAddress[] { txFlow.addressOnNetwork(0), txFlow.addressOnNetwork(1) };
                } else {
                    addresses = new IpSocketAddress[] { txFlow.addressOnNetwork(0) };
                }

                // first find the associated receive flow - this may fail, and we should report this
                IRxFlow rxFlow = null;
                // Tries each network in turn and stops at the first address that matches an Rx
                // flow. Networks with no address are skipped.
                for (int n = 0; n < txFlow.numNetworks() && rxFlow == null; n++) {
                    IpSocketAddress addressOnNetwork = txFlow.addressOnNetwork(n);
                    if (addressOnNetwork != null) {
                        rxFlow = rxFlowWithAddressOnNetwork(mediaModel.getMediaType(), n, addressOnNetwork);
                    }
                }

                // Rx slots are paired with Tx slots by index, so the slot counts must agree before
                // the flow is examined slot by slot.
                if (rxFlow == null || rxFlow.numSlots() != txFlow.numSlots()) {
                    // report the Tx Flows for which no matching Rx Flow with the same number of slots was found
                    for (int slotIndex = 0; slotIndex < txFlow.numSlots(); slotIndex++) {
                        int txChannelId = txFlow.channelIdAtIndex(slotIndex);
                        // Channel id 0 marks an empty slot, which carries nothing to check.
                        if (txChannelId == 0) continue;     // 'None' slot

                        Connection conn = Connection.createUnknown(mediaModel.getMediaType(), txFlow.channelIdAtIndex(slotIndex), txFlow.getId(), addresses);
                        connections.getUnknownConnections().add(conn);
                    }

                    continue;
                }

                // now examine each slot to see if it may be affected
                ArrayList<Connection> maybeAffected = new ArrayList<>();
                // Set once any Rx slot is empty. Only then are the channels collected from the
                // populated slots of this flow reported.
                boolean affected = false;

                for (int slotIndex = 0; slotIndex < txFlow.numSlots(); slotIndex++) {
                    int txChannelId = txFlow.channelIdAtIndex(slotIndex);
                    if (txChannelId == 0) continue;     // 'None' slot

                    ISlot slot = rxFlow.slotAtIndex(slotIndex);
                    // Channel ids are resolved through the Rx device that owns the flow.
                    if (0 < slot.numChannels()) {
                        // find the actual Rx Channel information for each channel id in the slot
                        IChannelList<IRxChannel> channels = rxFlow.getParent().getRxChannels();
                        for (int i = 0; i < slot.numChannels(); i++) {
                            int channelId = slot.channelIdAtIndex(i);
                            IRxChannel rxChannel = channels.FindById(channelId);

                            String subcribedChannel = rxChannel.getSubscribedChannel();
                            String subscribedDevice = rxChannel.getSubscribedDevice();
                            // Rx channels without both a subscribed device and a subscribed
                            // channel are not reported.
                            if (subcribedChannel != null && subscribedDevice != null) {
                                // The name recorded here is the Rx channel's subscribed channel
                                // name.
                                Connection conn = Connection.createAffected(mediaModel.getMediaType(), subcribedChannel, txChannelId, txFlowId, rxFlow.getDeviceName(), rxChannel.getId(), rxFlow.getId(), addresses);
                                maybeAffected.add(conn);
                            }
                        }
                    } else {
                        // the Rx Flow slot for this Tx Channel has no channel id, so the data is not being delivered
                        affected = true;
                        Connection conn = Connection.createStale(mediaModel.getMediaType(), txChannelId, txFlow.getId(), rxFlow.getDeviceName(), rxFlow.getId(), addresses);
                        connections.getStaleConnections().add(conn);
                    }
                }

                // A flow whose slots are all populated adds nothing to the affected list.
                if (affected) {
                    connections.getAffectedConnections().addAll(maybeAffected);
                }
            }
        }
        return connections;
    }

    /**
     * Searches every known device for an active Rx flow of the same media type. It returns the
     * first flow whose address on the same network equals the Tx address. Devices with no router
     * model, or without this media type, are skipped.
     */
    private IRxFlow rxFlowWithAddressOnNetwork(int mediaType, int network, IpSocketAddress txAddress) {
        if (txAddress == null) return null;

        for (int deviceIndex = 0; deviceIndex < mDevices.numDevices(); deviceIndex++) {
            IDevice device = mDevices.deviceAtIndex(deviceIndex);
            IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
            if (routerModel != null) {
                IRouterMediaModel mediaModel = routerModel.getMediaModel(mediaType);
                if (mediaModel != null) {
                    for (int rxFlowIndex = 0; rxFlowIndex < mediaModel.numActiveRxFlows(); rxFlowIndex++) {
                        IRxFlow flow = mediaModel.activeRxFlowAtIndex(rxFlowIndex);
                        final IpSocketAddress rxAddress = flow.addressOnNetwork(network);
                        if (rxAddress != null && rxAddress.equals(txAddress)) return flow;
                    }
                }
            }
        }
        return null;
    }

    /**
     *
     * @param connections - Stale connections object from {@link #findStaleConnections(String) findStaleConnections}
     * @return map the Rx device names and a list of Flow ids to be deleted from that Rx device.
     */
    public static Map<String, List<IMediaId>> getStaleRxDeviceFlowIds(Connections connections) {
        // Groups the stale flows by Rx device. Several stale slots in one flow each produce a
        // Connection with the same flow id, so the ids are de-duplicated. For example, three empty
        // slots in flow 5 on device A give A -> [5]. De-duplication relies on IMediaId equality.
        Map<String, List<IMediaId>> map = new HashMap<>();
        for (int i=0; i<connections.getStaleConnections().size(); ++i) {
            Connection connection = connections.getStaleConnections().get(i);
            // Don't try to delete undefined flows (mRxFlowId == 0)
            if (connection.mRxFlowId > 0) {
                IMediaId rxFlowId = new MediaId(connection.mMediaType, connection.mRxFlowId);

                if (map.containsKey(connection.mRxDeviceName)) {
                    List<IMediaId> ids = map.get(connection.mRxDeviceName);

                    // Add if not already there
                    if (!ids.contains(rxFlowId)) {
                        ids.add(rxFlowId);
                    }
                } else {
                    List<IMediaId> ids = new ArrayList<>();
                    ids.add(rxFlowId);
                    map.put(connection.mRxDeviceName, ids);
                }
            }
        }

        return map;
    }

    /**
     *
     * @param map Rx device names and list of Flow ids to be deleted from them. Use {@link #getStaleRxDeviceFlowIds(Connections) getStaleRxDeviceFlowIds}
     *            to generate.
     * @param controller the controller that executes the delete.
     * @return array of completeable futures doing the deletion.
     */
    public static CompletableFuture<Void>[] clearStaleRxDeviceFlowIds(Map<String, List<IMediaId>> map, IRouterController controller) {
        // Issues one delete request per Rx device, in the map's iteration order. An empty map
        // gives an empty array. The requests are not waited on here.
        CompletableFuture<Void>[] requests;
        Set<Map.Entry<String, List<IMediaId>>> entrySet = map.entrySet();
        // The generic array is created raw, because Java cannot instantiate
        // CompletableFuture<Void>[] directly.
        requests = new CompletableFuture[entrySet.size()];

        int i = 0;
        for (Map.Entry<String, List<IMediaId>> entry : entrySet) {
            String deviceName = entry.getKey();
            List<IMediaId> rxFlows = entry.getValue();

            requests[i] = controller.deleteRxFlows(deviceName, rxFlows);
            i++;
        }

        return requests;
    }

    /**
     * Null until setDevices is called; findStaleConnections checks this before use.
     */
    IDevices mDevices;
}
