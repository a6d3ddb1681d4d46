/*
 * Keeps one subscription-connection record per channel connection from a ChannelConnections source
 * and pairs each with the flow connection whose receive flow carries that channel. Each record
 * gets that flow connection from an IFlowConnections source. Observers on both sources keep local
 * mirror lists and the record list in step as ranges are added, removed or changed. The records
 * are then looked up by receive channel to derive encryption checks, per-interface data statuses
 * and numeric summary codes. Each record forwards changes of its channel connection to its own
 * observers, so callers can watch single records.
 */
package com.quavetor.router;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableListEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;

public class SubscriptionConnections extends DefaultObservable {
    /**
     * Source of channel connections; it is iterated and indexed, and its list events drive the
     * second observer in the constructor.
     */
    private ChannelConnections mSrcChannelConnections;
    /**
     * Source of flow connections, used both for list events and for scanning receive flows when
     * pairing a channel with a flow.
     */
    private IFlowConnections mSrcFlowConnections;

    /**
     * Mirror of the channel source in source order; removed ranges are read from this copy by
     * index instead of from the source.
     */
    private List<IChannelConnection> mChannelConnections;
    /**
     * Mirror of the flow source in source order, kept for the same index-based removal.
     */
    private List<IFlowConnection> mFlowConnections;
    /**
     * Records in the same order as the channel source, so an event index from that source also
     * addresses the matching record.
     */
    private List<SubscriptionConnection> mConnectionsList;

    /**
     * Prints every record's multi-line toString to standard output in list order.
     */
    private void printConnectionsList() {
        for (ISubscriptionConnection subscriptionConnection : mConnectionsList) {
            System.out.println(subscriptionConnection);
        }
    }

    /**
     * Record joining one channel connection with the flow connection found for its receive
     * channel; the flow side may be null.
     */
    private class SubscriptionConnection extends DefaultObservable implements ISubscriptionConnection {
        private IChannelConnection mChannelConnection;
        private IFlowConnection mFlowConnection;

        /**
         * Relays any notification from the channel connection as a ChangeEvent; inside this
         * lambda, this is the enclosing record, which becomes the event source.
         */
        private IObserver mChannelConnectionObserver = (o, arg) -> {
            notifyObservers(new ChangeEvent(this));
        };

        /**
         * Starts with no flow connection and subscribes to the channel connection only when it is
         * non-null.
         */
        public SubscriptionConnection(IChannelConnection channelConnection) {
            mChannelConnection = channelConnection;
            mFlowConnection = null;
            if (mChannelConnection != null) {
                mChannelConnection.addObserver(mChannelConnectionObserver);
            }
        }

        @Override
        public IRxChannel getRxChannel() {
            return mChannelConnection.getRxChannel();
        }

        @Override
        public IChannelConnection getChannelConnection() {
            return mChannelConnection;
        }

        @Override
        public IFlowConnection getFlowConnection() {
            return mFlowConnection;
        }

        /**
         * Null when no flow connection is linked.
         */
        @Override
        public IRxFlow getRxFlow() {
            if (mFlowConnection != null) {
                return mFlowConnection.getRxFlow();
            }
            else {
                return null;
            }
        }

        /**
         * Null when no flow connection is linked.
         */
        @Override
        public ITxFlow getTxFlow() {
            if (mFlowConnection != null) {
                return mFlowConnection.getTxFlow();
            }
            else {
                return null;
            }
        }

        /**
         * Null when the record holds no channel connection.
         */
        @Override
        public ISubscribable getSubscriptionTarget() {
            return mChannelConnection != null ? mChannelConnection.getSubscriptionTarget() : null;
        }

        /**
         * A null argument is ignored, and a connection for a different receive channel object
         * leaves the record unchanged. In the swap, the observer moves from the old connection to
         * the new one so later changes keep being relayed. The swap itself sends no event.
         */
        public void setChannelConnection(IChannelConnection channelConnection) {
            if (channelConnection == null) {
                return;
            }
            if (mChannelConnection.getRxChannel() == channelConnection.getRxChannel()) {
                mChannelConnection.removeObserver(mChannelConnectionObserver);
                mChannelConnection = channelConnection;
                mChannelConnection.addObserver(mChannelConnectionObserver);
            }
        }

        /**
         * Unhooks the relay observer so a dropped record stops receiving and forwarding events
         * from its channel connection.
         */
        private void detach() {
            if (mChannelConnection != null) {
                mChannelConnection.removeObserver(mChannelConnectionObserver);
            }
        }

        /**
         * Notifies only on an actual change of reference, so setting the same flow connection
         * twice produces one event, not two.
         */
        public void setFlowConnection(IFlowConnection flowConnection) {
            if (mFlowConnection != flowConnection) {
                mFlowConnection = flowConnection;
                notifyObservers(new ChangeEvent(this));
            }
        }

        /**
         * Four labelled lines for the receive channel, subscription target, receive flow and
         * transmit flow; the flow lines read null when no flow is linked.
         */
        @Override
        public String toString() {
            String rxChannelStr = "RX Channel: " + getRxChannel();
            String subChannelStr = "Subscription target: " + getChannelConnection().getSubscriptionTarget();
            String rxFlowStr = "RX Flow: " + getRxFlow();
            String txFlowStr = "TX Flow " + getTxFlow();
            return rxChannelStr + "\n" + subChannelStr + "\n" + rxFlowStr + "\n" + txFlowStr + "\n";
        }
    }

    /**
     * The flow observer is registered first and the flow mirror filled next; the channel source is
     * handled the same way after that. The records are built last, when both sources are set,
     * since refreshConnectionsList returns early while either source is null.
     */
    public SubscriptionConnections(ChannelConnections channelConnections, IFlowConnections flowConnections) {
        mSrcFlowConnections = flowConnections;
        mSrcFlowConnections.addObserver((o, arg) -> {
            ObservableListEvent listEvent = (ObservableListEvent) arg;
            // Events with a negative index are dropped before any list is touched.
            if (!listEventValid(listEvent)) {
                return;
            }
            switch (listEvent.getEventType()) {
                case RANGE_ADDED: {
                    // Indexes index0 to index1 are inclusive. For each new flow connection, any
                    // existing records whose channels it carries are linked to it, and then the
                    // batch goes into the mirror at index0.
                    List<IFlowConnection> addedFlowConnections = new LinkedList<>();
                    for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); ++i) {
                        IFlowConnection addedFlowConnection = mSrcFlowConnections.flowConnectionAtIndex(i);
                        addFlowConnectionToConnectionsList(addedFlowConnection);
                        addedFlowConnections.add(addedFlowConnection);
                    }
                    mFlowConnections.addAll(listEvent.getIndex0(), addedFlowConnections);
                    break;
                }
                case RANGE_REMOVED: {
                    // The subList view of the mirror spans the removed inclusive range. Records
                    // pointing at those flow connections are unlinked before the elements leave
                    // the mirror.
                    List<IFlowConnection> removedFlowConnections = mFlowConnections.subList(listEvent.getIndex0(), listEvent.getIndex1() + 1);
                    for (IFlowConnection removedFlowConnection : removedFlowConnections) {
                        removeFlowConnectionFromConnectionsList(removedFlowConnection);
                    }
                    mFlowConnections.removeAll(removedFlowConnections);
                    break;
                }
                case RANGE_CHANGED: {
                    // A changed flow range triggers a full rebuild of every record rather than a
                    // per-index update.
                    refreshConnectionsList();
                    break;
                }
                default: {
                    break;
                }
            }
        });
        mFlowConnections = new ArrayList<>();
        syncFlowConnectionsToSource();

        mSrcChannelConnections = channelConnections;
        mSrcChannelConnections.addObserver((o, arg) -> {
            ObservableListEvent listEvent = (ObservableListEvent) arg;
            if (!listEventValid(listEvent)) {
                return;
            }
            switch (listEvent.getEventType()) {
                case RANGE_ADDED: {
                    // New channel connections are collected from the source, inserted into the
                    // mirror at index0, and wrapped into records at the same index so both lists
                    // stay aligned.
                    List<IChannelConnection> addedChannelConnections = new LinkedList<>();
                    for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); ++i) {
                        IChannelConnection addedChannelConnection = mSrcChannelConnections.get(i);
                        addedChannelConnections.add(addedChannelConnection);
                    }
                    mChannelConnections.addAll(listEvent.getIndex0(), addedChannelConnections);
                    addToConnectionsList(listEvent.getIndex0(), addedChannelConnections);
                    break;
                }
                case RANGE_REMOVED: {
                    // Matching records are detached and removed first, and then the same range
                    // leaves the mirror; the view is read before the mirror shrinks.
                    List<IChannelConnection> removedChannelConnections = mChannelConnections.subList(listEvent.getIndex0(), listEvent.getIndex1() + 1);
                    removeFromConnectionsList(removedChannelConnections);
                    mChannelConnections.removeAll(removedChannelConnections);
                    break;
                }
                case RANGE_CHANGED: {
                    // Each changed index is replaced in the mirror, and the record at that index
                    // is updated in place, relying on the record list matching source order.
                    for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); ++i) {
                        IChannelConnection changedChannelConnection = mSrcChannelConnections.get(i);
                        mChannelConnections.set(i, changedChannelConnection);
                        updateConnectionsListAtIndex(i, changedChannelConnection);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        });
        mChannelConnections = new ArrayList<>();
        syncChannelConnectionsToSource();

        mConnectionsList = new ArrayList<>();
        refreshConnectionsList();
    }

    /**
     * Gives 0 unless the channel's receive flow has encryption scheme 2 and both flows report a
     * status for interface 0. Gives 1 when both statuses are 1 and 3 when
     * FlowDataStatus.isErrorStatus accepts either. Gives 2 otherwise; for example, receive status
     * 1 with a transmit status that is neither 1 nor an error status yields 2.
     */
    public int getFlowDataStatusSummary(IRxChannel rxChannel) {
        if (!isRxFlowAesCtr256Encrypted(rxChannel)) {
            return 0;
        }

        Integer rxDataStatus = getRxFlowDataStatusForInterface(rxChannel, 0);
        Integer txDataStatus = getTxFlowDataStatusForInterface(rxChannel, 0);
        if (rxDataStatus == null || txDataStatus == null) {
            return 0;
        }

        int dataStatusSummary = 1;
        if (rxDataStatus != 1 || txDataStatus != 1) {
            if (FlowDataStatus.isErrorStatus(rxDataStatus) || FlowDataStatus.isErrorStatus(txDataStatus)) {
                dataStatusSummary = 3;
            }
            else {
                dataStatusSummary = 2;
            }
        }

        return dataStatusSummary;
    }

    /**
     * Gives 6 while the channel's subscription is initiating or has a request pending, ahead of
     * any flow lookup. Otherwise ChannelSummary decides using the paired receive flow, or null
     * when there is no record or flow.
     */
    public Integer getSummary(IRxChannel rxChannel, int status, boolean checkProcessingStatus) {
        if (rxChannel.isSubscriptionInitiating() || rxChannel.isSubscriptionRequestPending()) {
            return 6;
        }
        else {
            ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
            IRxFlow rxFlow = subscriptionConnection != null ? connectionFor(rxChannel).getRxFlow() : null;
            return ChannelSummary.getSummary(rxChannel, rxFlow, status, checkProcessingStatus);
        }
    }

    /**
     * Passes the channel's status as read through getSubscriptionStatus(this) to the
     * three-argument overload.
     */
    public Integer getSummary(IRxChannel rxChannel, boolean checkProcessingStatus) {
        return getSummary(rxChannel, rxChannel.getSubscriptionStatus(this), checkProcessingStatus);
    }

    /**
     * Turns a summary of 1 into 4 when the channel reports a subscribed channel but no
     * subscription target is given. This holds unless the parameterless subscription status is 4
     * and DeviceUtils reports the fix for the channel's device, in which case 1 stays.
     */
    public Integer getSummary(IRxChannel rxChannel, ISubscribable subscriptionTarget, boolean checkProcessingStatus) {
        int summary = getSummary(rxChannel, checkProcessingStatus);

        if (summary == 1) {
            if ((rxChannel.getSubscriptionStatus() != 4)
                    || (!DeviceUtils.hasSelfSubTxChannelRenameFix(rxChannel.getDevice()))) {

                if (rxChannel.getSubscribedChannel() != null && subscriptionTarget == null) {
                    summary = 4;
                }
            }
        }

        return summary;
    }

    /**
     * Only the low 8 bits of each mask count, one per interface. nsc counts available interfaces
     * and nac counts active ones.
     */
    public List<Integer> getSummaryPerInterface(int summary, byte available, byte active) {
        int nsc = 0;
        int nac = 0;

        for (int i = 0; i < 8; i++) {
            if ((available & (1 << i)) > 0) {
                nsc++;
            }
            if ((active & (1 << i)) > 0) {
                nac++;
            }
        }

        // With several available interfaces, the list holds one entry per available bit in
        // ascending bit order. An active interface gets the summary. An inactive one gets 5 when
        // some other interface is active, and also 5 when none is active and the summary is 1;
        // otherwise it gets the summary. Example: available 0b0101, active 0b0001, summary 1 gives
        // nsc 2 and nac 1, so the result is [1, 5].
        if (nsc > 1)  {
            Integer[] temp = new Integer[nsc];
            int pos = 0;
            // Walk every interface bit so that non-contiguous interfaces are all reported
            for (int i = 0; i < 8 && pos < nsc; i++) {
                if ((available & (1 << i)) > 0) {
                    if ((active & (1 << i)) > 0) {
                        temp[pos] = summary;
                    } else {
                        if (nac > 0) {
                            temp[pos] = 5;
                        } else {
                            if (summary == 1) {
                                temp[pos] = 5;
                            } else {
                                temp[pos] = summary;
                            }
                        }
                    }
                    pos++;
                }
            }
            return Arrays.asList(temp);
        } else if (nsc == 1 && active == 0 && summary == 1) {
            return Arrays.asList(new Integer[]{5});
        } else {
            return Arrays.asList(new Integer[]{summary});
        }
    }

    /**
     * Public view of the lookup that hides the record's concrete type.
     */
    public ISubscriptionConnection connectionFor(IRxChannel rxChannel) {
        return connectionForInner(rxChannel);
    }

    /**
     * Linear scan that returns the first record whose receive channel has the same device name,
     * media type and id; it returns null when none matches.
     */
    private SubscriptionConnection connectionForInner(IRxChannel rxChannel) {
        for (SubscriptionConnection subscriptionConnection : mConnectionsList) {
            if (rxChannel.getDeviceName() == subscriptionConnection.getRxChannel().getDeviceName()) {

                if (rxChannel.getMediaType() == subscriptionConnection.getRxChannel().getMediaType()) {

                    if (rxChannel.getId() == subscriptionConnection.getRxChannel().getId()) {
                        return subscriptionConnection;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Determine if the rx channel has an rx flow with encryption enabled.
     *
     * @param rxChannel A receive channel that is subscribed.
     * @return true, if the rx flow for this channel is encrypted.
     */
    public boolean isRxFlowEncrypted(IRxChannel rxChannel) {
        // True for any nonzero encryption scheme on the paired receive flow, and false when there
        // is no record or flow.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        IRxFlow rxFlow = subscriptionConnection != null ? connectionFor(rxChannel).getRxFlow() : null;

        if (rxFlow != null && rxFlow.getEncryptionScheme() != 0) {
            return true;
        }

        return false;
    }

    /**
     * Determine if the rx flow is encrypted.
     *
     * @param rxFlow A receive flow.
     * @return true if the rx flow is encrypted.
     */
    public static boolean isRxFlowEncrypted(IRxFlow rxFlow) {
        // Same nonzero-scheme test for a flow given directly; a null flow gives false.
        if (rxFlow != null && rxFlow.getEncryptionScheme() != 0) {
            return true;
        }

        return false;
    }

    /**
     * Determine if the rx channel has an rx flow encrypted with AES CTR 256 bit.
     *
     * @param rxChannel A receive channel that is subscribed.
     * @return true, if the rx flow for this channel is encrypted with AES CTR 256.
     */
    public boolean isRxFlowAesCtr256Encrypted(IRxChannel rxChannel) {
        // Only scheme value 2 passes; a missing record or flow gives false.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        IRxFlow rxFlow = subscriptionConnection != null ? connectionFor(rxChannel).getRxFlow() : null;

        if (rxFlow != null && rxFlow.getEncryptionScheme() == 2) {
            return true;
        }

        return false;
    }

    /**
     * Determine if the rx flow is encrypted with AES CTR 256 bit.
     *
     * @param rxFlow A receive flow.
     * @return true if the rx flow is encrypted with AES CTR 256.
     */
    public static boolean isRxFlowAesCtr256Encrypted(IRxFlow rxFlow) {
        // Same scheme-2 test for a flow given directly; a null flow gives false.
        if (rxFlow != null && rxFlow.getEncryptionScheme() == 2) {
            return true;
        }

        return false;
    }

    /**
     * Retrieve tx flow data status for an interface associated with the tx channel subscribed to.
     *
     * @param rxChannel Receive channel that is subscribed.
     * @param interfaceIndex Index describing the interface.
     * @return Status of data being sent.
     */
    public Integer getTxFlowDataStatusForInterface(IRxChannel rxChannel, int interfaceIndex) {
        // Returns null when there is no record, no transmit flow, or no status entry at
        // interfaceIndex; for example, an index of 2 against two statuses gives null.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        ITxFlow txFlow = subscriptionConnection != null ? subscriptionConnection.getTxFlow() : null;

        if (txFlow != null) {
            int[] flowDataStatuses = txFlow.getFlowDataStatuses();
            if (flowDataStatuses.length > interfaceIndex) {
                return flowDataStatuses[interfaceIndex];
            }
        }

        return null;
    }

    /**
     * Retrieve tx flow data status for each interface associated with the tx channel subscribed to.
     *
     * @param rxChannel A receive channel that is subscribed.
     * @return Status of data being sent on each interface.
     */
    public List<Integer> getTxFlowDataStatusPerInterface(IRxChannel rxChannel) {
        // Boxes every status into a fixed-size list in array order; null when no transmit flow is
        // paired.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        ITxFlow txFlow = subscriptionConnection != null ? subscriptionConnection.getTxFlow() : null;

        if (txFlow != null) {
            int[] flowDataStatuses = txFlow.getFlowDataStatuses();
            Integer[] temp = new Integer[flowDataStatuses.length];
            for (int i = 0; i < flowDataStatuses.length; i++) {
                temp[i] = flowDataStatuses[i];
            }
            return Arrays.asList(temp);
        }

        return null;
    }

    /**
     * Retrieve rx flow data status for an interface associated with the rx channel subscribed to.
     *
     * @param rxChannel Receive channel that is subscribed.
     * @param interfaceIndex Index describing the interface.
     * @return Status of data being received.
     */
    public Integer getRxFlowDataStatusForInterface(IRxChannel rxChannel, int interfaceIndex) {
        // Returns null when there is no record, no receive flow, or no status entry at
        // interfaceIndex.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        IRxFlow rxFlow = subscriptionConnection != null ? subscriptionConnection.getRxFlow() : null;

        if (rxFlow != null) {
            int[] flowDataStatuses = rxFlow.getFlowDataStatuses();
            if (flowDataStatuses.length > interfaceIndex) {
                return flowDataStatuses[interfaceIndex];
            }
        }

        return null;
    }

    /**
     * Retrieve rx flow data status for each interface associated with the rx channel subscribed to.
     *
     * @param rxChannel A receive channel that is subscribed.
     * @return Status of data being received on each interface.
     */
    public List<Integer> getRxFlowDataStatusPerInterface(IRxChannel rxChannel) {
        // Boxes every receive status into a fixed-size list in array order; null when no receive
        // flow is paired.
        ISubscriptionConnection subscriptionConnection = connectionFor(rxChannel);
        IRxFlow rxFlow = subscriptionConnection != null ? subscriptionConnection.getRxFlow() : null;

        if (rxFlow != null) {
            int[] flowDataStatuses = rxFlow.getFlowDataStatuses();
            Integer[] temp = new Integer[flowDataStatuses.length];
            for (int i = 0; i < flowDataStatuses.length; i++) {
                temp[i] = flowDataStatuses[i];
            }
            return Arrays.asList(temp);
        }

        return null;
    }

    /**
     * Count of records, which matches the number of channel connections in the source.
     */
    public int numSubscriptionConnections() {
        return mConnectionsList.size();
    }

    /**
     * Navigate the RX flows looking for one that can deliver the channel with the specified rx channel id and device name.
     *
     * @param rxChannel Rx channel we are trying to create a mapping to RXFlow.
     * @return RX flow which corresponds to the specified rx channel
     */
    private IRxFlow getRxChannelToRxFlowMapping(IRxChannel rxChannel) {
        // Flow connections are scanned in source order, and the first receive flow on the same
        // device whose slots list the channel's id wins. Later flows that carry the same id are
        // never considered.
        if (rxChannel == null) {
            return null;
        }

        for (int i = 0; i < mSrcFlowConnections.numFlowConnections(); ++i) {
            IRxFlow rxFlow = mSrcFlowConnections.flowConnectionAtIndex(i).getRxFlow();

            if (rxChannel.getDeviceName() == rxFlow.getDeviceName()) {
                for (int j = 0; j < rxFlow.numSlots(); ++j) {
                    ISlot slot = rxFlow.slotAtIndex(j);
                    for (int k = 0; k < slot.numChannels(); ++k) {
                        if (rxChannel.getId() == slot.channelIdAtIndex(k)) {
                            return rxFlow;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A negative index or a null batch is ignored. Each channel connection is wrapped and paired
     * with its flow connection, or with null when no flow carries it. The batch is then inserted
     * at the event index so records keep source order.
     */
    private void addToConnectionsList(int index, List<IChannelConnection> channelConnectionsAdded) {
        if (index < 0 || channelConnectionsAdded == null) {
            return;
        }
        List<SubscriptionConnection> subscriptionConnectionsAdded = new LinkedList<>();

        for (IChannelConnection channelConnection : channelConnectionsAdded) {
            IRxFlow rxFlow = getRxChannelToRxFlowMapping(channelConnection.getRxChannel());
            IFlowConnection flowConnection = rxFlow != null ? mSrcFlowConnections.getFlowConnection(rxFlow) : null;
            SubscriptionConnection subscriptionConnection = new SubscriptionConnection(channelConnection);
            // The record is new and has no observers yet, so the change event from this call
            // reaches no one.
            subscriptionConnection.setFlowConnection(flowConnection);
            subscriptionConnectionsAdded.add(subscriptionConnection);
        }
        mConnectionsList.addAll(index, subscriptionConnectionsAdded);
    }


    /**
     * Records are matched by reference to their channel connection and detached as they are
     * removed, so removed connections stop notifying through them.
     */
    private void removeFromConnectionsList(List<IChannelConnection> channelConnectionsRemoved) {
        if (channelConnectionsRemoved == null) {
            return;
        }
        for (IChannelConnection channelConnection : channelConnectionsRemoved) {
            mConnectionsList.removeIf(e -> {
                if (e.getChannelConnection() == channelConnection) {
                    e.detach();
                    return true;
                }
                return false;
            });
        }
    }


    /**
     * Both the channel connection and the flow pairing are recomputed for the record at index.
     * setChannelConnection keeps the old connection when the receive channel object differs, but
     * the flow pairing is replaced either way.
     */
    private void updateConnectionsListAtIndex(int index, IChannelConnection channelConnectionChanged) {
        if (index < 0 || channelConnectionChanged == null) {
            return;
        }

        IRxFlow rxFlow = getRxChannelToRxFlowMapping(channelConnectionChanged.getRxChannel());
        IFlowConnection flowConnection = rxFlow != null ? mSrcFlowConnections.getFlowConnection(rxFlow) : null;

        mConnectionsList.get(index).setChannelConnection(channelConnectionChanged);
        mConnectionsList.get(index).setFlowConnection(flowConnection);
    }

    /**
     * Every record pointing at the removed flow connection is set back to null, and each of those
     * records notifies its observers.
     */
    private void removeFlowConnectionFromConnectionsList(IFlowConnection flowConnectionRemoved) {
        if (flowConnectionRemoved == null) {
            return;
        }
        for (SubscriptionConnection subscriptionConnection : mConnectionsList) {
            if (subscriptionConnection.getFlowConnection() == flowConnectionRemoved) {
                subscriptionConnection.setFlowConnection(null);
            }
        }
    }

    /**
     * Visits every channel in every slot of the new flow. When one of those channels has a record,
     * that record is pointed at the new flow connection, replacing any earlier pairing.
     */
    private void addFlowConnectionToConnectionsList(IFlowConnection flowConnectionAdded) {
        if (flowConnectionAdded == null) {
            return;
        }

        IRxFlow rxFlowAdded = flowConnectionAdded.getRxFlow();

        for (int j = 0; j < rxFlowAdded.numSlots(); ++j) {
            ISlot slot = rxFlowAdded.slotAtIndex(j);
            for (int k = 0; k < slot.numChannels(); ++k) {
                IRxChannel rxChannel = slot.channelAtIndex(k);
                SubscriptionConnection subscriptionConnection = connectionForInner(rxChannel);
                if (subscriptionConnection != null) {
                    subscriptionConnection.setFlowConnection(flowConnectionAdded);
                }

            }
        }
    }

    /**
     * Needs both sources set, so it does nothing during the constructor until the channel source
     * exists. Old records are detached before clearing so their channel connections drop the relay
     * observers. The list is then rebuilt in source order with fresh flow pairings.
     */
    private void refreshConnectionsList() {
        if (mSrcChannelConnections == null || mSrcFlowConnections == null) {
            return;
        }

        for (SubscriptionConnection oldConnection : mConnectionsList) {
            oldConnection.detach();
        }
        mConnectionsList.clear();
        for (IChannelConnection channelConnection : mSrcChannelConnections) {
            IRxFlow rxFlow = getRxChannelToRxFlowMapping(channelConnection.getRxChannel());
            IFlowConnection flowConnection = rxFlow != null ? mSrcFlowConnections.getFlowConnection(rxFlow) : null;

            SubscriptionConnection subscriptionConnection = new SubscriptionConnection(channelConnection);

            subscriptionConnection.setFlowConnection(flowConnection);

            mConnectionsList.add(subscriptionConnection);
        }
    }

    /**
     * Replaces the flow mirror with the source's current contents, in order.
     */
    private void syncFlowConnectionsToSource() {
        if (mSrcFlowConnections == null) {
            return;
        }

        mFlowConnections.clear();
        for (int i = 0; i < mSrcFlowConnections.numFlowConnections(); ++i) {
            IFlowConnection srcFlowConnection = mSrcFlowConnections.flowConnectionAtIndex(i);
            mFlowConnections.add(srcFlowConnection);
        }
    }

    /**
     * Replaces the channel mirror with the source's current contents, in iteration order.
     */
    private void syncChannelConnectionsToSource() {
        if (mSrcChannelConnections == null) {
            return;
        }

        mChannelConnections.clear();
        for (IChannelConnection channelConnection : mSrcChannelConnections) {
            mChannelConnections.add(channelConnection);
        }
    }

    /**
     * An event is usable only when both range bounds are zero or greater.
     */
    private boolean listEventValid(ObservableListEvent listEvent) {
        if (listEvent.getIndex0() < 0 || listEvent.getIndex1() < 0) {
             return false;
        }
        return true;
    }
}
