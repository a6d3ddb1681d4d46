/*
 * Keeps one connection entry per receive channel, in the same order as the receive-channel source
 * list, and links each entry to the transmit-channel or RTP-flow record whose identity matches
 * that channel's subscription. Observers on the three source collections turn their add, remove
 * and change events into updates of the connection list. They also update two record lists that
 * stay index-aligned with the transmit-channel list and the RTP flows. Each record keeps a
 * back-list of the connections attached to it, and ChannelConnectionImpl.setSubscriptionRecord is
 * where both sides are changed together. Change events on the connection list are re-sent to
 * observers of this object, which exposes the connections as a read-only list.
 */
package com.quavetor.router;

import com.quavetor.Pair;
import com.quavetor.Triplet;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.router.model.DefaultTxChannelIdentity;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ISubscribableIdentity;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxChannelIdentity;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableList;
import com.quavetor.util.ObservableListEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;

public class ChannelConnections extends DefaultObservable implements IObservableList<IChannelConnection>
{
    /**
     * Ranks the kinds of subscription target. SUBSCRIBABLE_COMPARATOR uses declaration order, so
     * reordering these constants changes how identities of different kinds sort.
     */
    public static enum SubscribableType
    {
        NONE,
        TX_CHANNEL,
        RTP_FLOW,
        OTHER
    }

    /**
     * One entry of the connection list: a receive channel plus the record it is attached to, or
     * null when its subscription matches no known transmit channel or flow.
     */
    private static class ChannelConnectionImpl extends DefaultObservable implements IChannelConnection
    {

        private IRxChannel mRxChannel;
        /**
         * Invariant: while this is non-null, this connection is in the record's third list, and it
         * leaves that list when the field changes.
         */
        private SubscriptionRecord<? extends ISubscribableIdentity, ? extends ISubscribable> mSubscriptionRecord = null;

        public ChannelConnectionImpl(IRxChannel rxChannel)
        {
            mRxChannel = rxChannel;
        }

        @Override
        public IRxChannel getRxChannel()
        {
            return mRxChannel;
        }

        @Override
        public ISubscribable getSubscriptionTarget()
        {
            // Null while unattached. The handlers test this so that they only pick up connections
            // not yet linked to any record.
            return mSubscriptionRecord != null ? mSubscriptionRecord.getSecond() : null;
        }

        public void setSubscriptionRecord(SubscriptionRecord<? extends ISubscribableIdentity, ? extends ISubscribable> record)
        {
            // Detaches from the old record's back-list before attaching to the new one, so a
            // connection never sits in two lists. Passing the current record skips both steps.
            if (record != mSubscriptionRecord)
            {
                if (mSubscriptionRecord != null)
                {
                    mSubscriptionRecord.getThird().remove(this);
                }
                mSubscriptionRecord = record;
                if (mSubscriptionRecord != null)
                {
                    mSubscriptionRecord.getThird().add(this);
                }
            }
            // Fires even when the record is unchanged, so re-setting the same record, as
            // onTxChannelChanged does, still notifies observers of this connection.
            notifyObservers(new ChangeEvent(this));
        }

    }

    /**
     * Orders identities first by kind (null, transmit channel, RTP flow, other) and then within a
     * kind. The handlers use only a zero result, as the test for whether a receive channel's
     * subscription names a given record.
     */
    private static final Comparator<ISubscribableIdentity> SUBSCRIBABLE_COMPARATOR = new Comparator<ISubscribableIdentity>()
    {
        SubscribableType typePriority(ISubscribableIdentity o)
        {
            if (o == null)
            {
                return SubscribableType.NONE;
            }
            else if (o instanceof ITxChannelIdentity)
            {
                return SubscribableType.TX_CHANNEL;
            }
            else if (o instanceof IRtpFlowIdentity)
            {
                return SubscribableType.RTP_FLOW;
            }
            else
            {
                return SubscribableType.OTHER;
            }
        }

        @Override
        public int compare(ISubscribableIdentity o1, ISubscribableIdentity o2)
        {
            int compare = 0;
            Comparator<SubscribableType> typeOrder = Comparator.naturalOrder();
            SubscribableType type1 = typePriority(o1);
            // Example: a transmit-channel identity against an RTP-flow identity gives TX_CHANNEL
            // versus RTP_FLOW, a negative result, without casting either. Two nulls are both NONE
            // and fall through to the identity-hash branch, where both hash to 0, so null equals
            // null.
            compare = typeOrder.compare(typePriority(o1), typePriority(o2));
            if (compare != 0)
            {
                return compare;
            }
            // Reaching here means both sides share a kind, so o2 has o1's kind and the casts hold.
            if (type1 == SubscribableType.TX_CHANNEL)
            {
                return ITxChannelIdentity.DEFAULT_COMPARE.compare((ITxChannelIdentity) o1, (ITxChannelIdentity) o2);
            }
            else if (type1 == SubscribableType.RTP_FLOW)
            {
                return IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID.compare((IRtpFlowIdentity) o1, (IRtpFlowIdentity) o2);
            }
            else
            {
                // Kinds with no specific comparator, NONE included, compare by identity hash code,
                // so distinct objects normally come out unequal.
                Comparator<ISubscribableIdentity> objectCompare = Comparator.comparingInt(System::identityHashCode);
                return objectCompare.compare(o1, o2);
            }
        }
    };

    /**
     * Holds the identity used for matching (first), the subscribable itself (second) and the
     * connections currently attached (third, starting empty). The identity can be replaced later
     * while the subscribable stays.
     */
    protected static class SubscriptionRecord<F extends ISubscribableIdentity, S extends ISubscribable> extends Triplet<F, S, List<ChannelConnectionImpl>>
    {
        public SubscriptionRecord(F first, S second)
        {
            super(first, second, new ArrayList<>());
        }
    }

    protected static final class RtpFlowRecord extends SubscriptionRecord<IRtpFlowIdentity, IRtpFlow>
    {
        public RtpFlowRecord(IRtpFlowIdentity first, IRtpFlow second)
        {
            super(first, second);
        }
    }

    protected static final class TxChannelRecord extends SubscriptionRecord<ITxChannelIdentity, ITxChannel>
    {
        public TxChannelRecord(ITxChannelIdentity first, ITxChannel second)
        {
            super(first, second);
        }
    }

    /**
     * Backing list of connections, in the same positions as the receive-channel source list.
     * connectionFor and the assert in the rx change handler depend on that alignment.
     */
    protected final ObservableList<ChannelConnectionImpl> mChannelConnectionsList = new ObservableList<>();
    /**
     * Read-only view handed out through the List methods below; it reflects every change to the
     * backing list.
     */
    protected final List<IChannelConnection> mReadOnlyConnectionsList = Collections.unmodifiableList(mChannelConnectionsList);
    private IObservableList<ITxChannel> mSrcTxChannelList;
    private IObservableList<IRxChannel> mSrcRxChannelList;
    private IRtpFlows mSrcRtpFlows;

    /**
     * Parallel to the transmit-channel source list: record i belongs to source entry i.
     * findSubscribableRecordForRxChannel uses this to map a match in the source to its record.
     */
    protected final List<TxChannelRecord> mTxChannelItemList = new ArrayList<>();
    /**
     * Parallel by index to the flows in mSrcRtpFlows, in the same way as the transmit-channel
     * records.
     */
    protected final List<RtpFlowRecord> mRtpFlowItemList = new ArrayList<>();

    public ChannelConnections(IObservableList<IRxChannel> rxChannelList, IObservableList<ITxChannel> txChannelList, IRtpFlows rtpFlows)
    {
        mSrcTxChannelList = txChannelList;
        mSrcRxChannelList = rxChannelList;
        mSrcRtpFlows = rtpFlows;

        // Re-sends each event from the backing list, such as the interval changes the handlers
        // fire, to observers of this object.
        mChannelConnectionsList.addObserver(new IObserver()
        {
            @Override
            public void update(IObservable o, Object arg)
            {
                ChannelConnections.this.notifyObservers(arg);
            }
        });

        // Transmit channels and flows are synced before receive channels. Adding a connection
        // looks up records by source position, so the record lists must already be filled.
        if (txChannelList != null)
        {
            txChannelList.addObserver((o, arg) -> {
                ObservableListEvent listEvent = (ObservableListEvent) arg;
                IObservableList<ITxChannel> list = (IObservableList<ITxChannel>) o;
                switch (listEvent.getEventType())
                {
                    case RANGE_ADDED:
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            ITxChannel element = list.get(i);
                            onTxChannelAdded(i, element);
                        }

                        break;
                    case RANGE_REMOVED:
                        // Removes at index0 once per removed element, because each removal shifts
                        // later records down. For example, removing 2..4 means three removals at
                        // position 2.
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            onTxChannelRemoved(listEvent.getIndex0());
                        }
                        break;
                    case RANGE_CHANGED:
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            onTxChannelChanged(i);
                        }
                        break;
                }
            });
            // Builds the initial records for the channels already present.
            syncTxChannels();
        }

        if (rtpFlows != null)
        {
            rtpFlows.addObserver((observable, arg) -> {
                IRtpFlows.Update update = (IRtpFlows.Update) arg;
                // The flow's position in the source decides where its record is inserted, which
                // keeps the record list aligned.
                if (update.getType() == "added")
                {
                    IRtpFlow element = update.getNewFlow();
                    int index = mSrcRtpFlows.getRtpFlowIndex(element);
                    onRtpFlowAdded(index, element);
                }
                else if (update.getType() == "removed")
                {
                    // The removed flow is no longer in the source, so its record is found by
                    // identity in the record list instead. If nothing matches, nothing happens.
                    int index = -1;
                    IRtpFlow searchFlow = update.getOldFlow();
                    int i = 0;
                    for (RtpFlowRecord element : mRtpFlowItemList)
                    {
                        if (IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID.compare(element.getFirst(), searchFlow.getFlowId()) == 0)
                        {
                            index = i;
                            break;
                        }
                        i++;
                    }
                    if (index >= 0)
                    {
                        onRtpFlowRemoved(index);
                    }
                }
                else if (update.getType() == "replaced")
                {
                    // A replaced flow is handled as a change at its source position, where its
                    // record's identity is checked again.
                    IRtpFlow element = update.getNewFlow();
                    int index = mSrcRtpFlows.getRtpFlowIndex(element);
                    onRtpFlowChanged(index);
                }
                else if (update.getType() == "reset")
                {
                    // Rebuilds every flow record from the current source.
                    syncRtpFlows();
                }
            });
            syncRtpFlows();
        }

        if (rxChannelList != null)
        {
            // Same event translation as for transmit channels, but acting on the connection list
            // itself.
            rxChannelList.addObserver((o, arg) -> {
                ObservableListEvent listEvent = (ObservableListEvent) arg;
                IObservableList<IRxChannel> list = (IObservableList<IRxChannel>) o;
                switch (listEvent.getEventType())
                {
                    case RANGE_ADDED:
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            IRxChannel element = list.get(i);
                            onRxChannelAdded(i, element);
                        }

                        break;
                    case RANGE_REMOVED:
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            // Always removes at index0, for the same shifting reason as the
                            // transmit-channel removal.
                            onRxChannelRemoved(listEvent.getIndex0());
                        }
                        break;
                    case RANGE_CHANGED:
                        for (int i = listEvent.getIndex0(); i <= listEvent.getIndex1(); i++)
                        {
                            // Checks that the connection list still mirrors the receive-channel
                            // list position for position.
                            assert list.get(i) == mChannelConnectionsList.get(i).getRxChannel();
                            onRxChannelChanged(i);
                        }
                        break;
                }
            });
            syncRxChannels();
        }
    }

    /**
     * Drops every record through the normal removal path, so attached connections are detached and
     * announced. It then appends one record per current flow in source order, leaving both lists
     * aligned.
     */
    private void syncRtpFlows()
    {
        while (!mRtpFlowItemList.isEmpty())
        {
            onRtpFlowRemoved(0);
        }

        for (int i = 0; i < mSrcRtpFlows.numRtpFlows(); i++)
        {
            IRtpFlow element = mSrcRtpFlows.rtpFlowAtIndex(i);
            onRtpFlowAdded(mRtpFlowItemList.size(), element);
        }

    }

    /**
     * Same clear-then-append rebuild for connections; each new connection is matched to a record
     * as it is added.
     */
    private void syncRxChannels()
    {
        while (!mChannelConnectionsList.isEmpty())
        {
            onRxChannelRemoved(0);
        }

        for (IRxChannel element : mSrcRxChannelList)
        {
            onRxChannelAdded(mChannelConnectionsList.size(), element);
        }
    }

    /**
     * Same clear-then-append rebuild for transmit-channel records.
     */
    private void syncTxChannels()
    {
        while (!mTxChannelItemList.isEmpty())
        {
            onTxChannelRemoved(0);
        }

        for (ITxChannel element : mSrcTxChannelList)
        {
            onTxChannelAdded(mTxChannelItemList.size(), element);
        }
    }

    /**
     * Inserts first and attaches afterwards. With no matching record, the connection stays
     * unattached until a matching transmit channel or flow is added.
     */
    private void onRxChannelAdded(int i, IRxChannel rxChannel)
    {
        ChannelConnectionImpl newElement = new ChannelConnectionImpl(rxChannel);
        mChannelConnectionsList.add(i, newElement);
        SubscriptionRecord<? extends ISubscribableIdentity, ? extends ISubscribable> record = findSubscribableRecordForRxChannel(getSubscriptionIdentity(rxChannel));
        if (record != null)
        {
            newElement.setSubscriptionRecord(record);
        }
    }

    private void onRxChannelChanged(int i)
    {
        ChannelConnectionImpl element = mChannelConnectionsList.get(i);
        // Looks up the record afresh, so a changed subscription moves the connection to another
        // record, or detaches it when nothing matches.
        SubscriptionRecord<? extends ISubscribableIdentity, ? extends ISubscribable> record = findSubscribableRecordForRxChannel(getSubscriptionIdentity(element.getRxChannel()));
        element.setSubscriptionRecord(record);
        mChannelConnectionsList.fireIntervalChanged(i, i);
    }

    private void onRxChannelRemoved(int i)
    {
        // Detaching takes the removed connection out of its record's back-list.
        ChannelConnectionImpl element = mChannelConnectionsList.remove(i);
        if (element.getSubscriptionTarget() != null)
        {
            element.setSubscriptionRecord(null);
        }
    }

    private void onTxChannelAdded(int index, ITxChannel txChannel)
    {
        // Snapshot of the channel's identity at insert time; onTxChannelChanged compares against
        // it to detect a change of name, device or media type.
        DefaultTxChannelIdentity identity = new DefaultTxChannelIdentity(txChannel.getDeviceName(), txChannel.getMediaType(), txChannel.getName());
        TxChannelRecord newElement = new TxChannelRecord(identity, txChannel);
        mTxChannelItemList.add(index, newElement);
        int i = 0;
        // Attaches only connections that are unattached and whose subscription identity equals the
        // new record's, so connections already linked elsewhere are left alone.
        for (ChannelConnectionImpl item : mChannelConnectionsList)
        {
            if (item.getSubscriptionTarget() == null &&
                    SUBSCRIBABLE_COMPARATOR.compare(getSubscriptionIdentity(item.getRxChannel()), newElement.getFirst()) == 0)
            {
                // setSubscriptionRecord also adds the connection to the record's list
                item.setSubscriptionRecord(newElement);
                mChannelConnectionsList.fireIntervalChanged(i, i);
            }
            i++;
        }
    }

    private void onTxChannelChanged(int index)
    {
        // If the channel's identity changed, this replaces the stored identity, detaches all
        // previously attached connections and attaches the unattached connections that match the
        // new identity. Otherwise it only re-announces the attached ones.
        TxChannelRecord element = mTxChannelItemList.get(index);
        ITxChannel txChannel = element.getSecond();
        ITxChannelIdentity oldIdentity = element.getFirst();
        DefaultTxChannelIdentity newIdentity = new DefaultTxChannelIdentity(txChannel);
        if (ITxChannelIdentity.DEFAULT_COMPARE.compare(oldIdentity, newIdentity) != 0)
        {
            element.setFirst(newIdentity);
            // Matches are collected before any detaching, so connections freed below are not
            // re-attached in the same pass. The stored indices stay valid because the connection
            // list itself is not modified here.
            List<Pair<Integer, ChannelConnectionImpl>> toAdd = new LinkedList<>();
            int i = 0;
            for (ChannelConnectionImpl item : mChannelConnectionsList)
            {
                if (item.getSubscriptionTarget() == null &&
                        SUBSCRIBABLE_COMPARATOR.compare(getSubscriptionIdentity(item.getRxChannel()), newIdentity) == 0)
                {
                    toAdd.add(new Pair<>(i, item));
                }
                i++;
            }
            // Copies the back-list first, because setSubscriptionRecord(null) removes each
            // connection from it. Iterating the ArrayList directly while it shrinks would throw
            // ConcurrentModificationException.
            LinkedList<ChannelConnectionImpl> oldConnections = new LinkedList<>();
            oldConnections.addAll(element.getThird());
            for (ChannelConnectionImpl item : oldConnections)
            {
                item.setSubscriptionRecord(null);
                int changeIndex = mChannelConnectionsList.indexOf(item);
                mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
            }
            for (Pair<Integer, ChannelConnectionImpl> item : toAdd)
            {
                item.getSecond().setSubscriptionRecord(element);
                int changeIndex = item.getFirst();
                mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
            }
        }
        else
        {
            // Identity unchanged: re-setting the same record only fires the connection's own
            // change event, followed by a list interval change.
            LinkedList<ChannelConnectionImpl> oldConnections = new LinkedList<>();
            oldConnections.addAll(element.getThird());
            for (ChannelConnectionImpl item : oldConnections)
            {
                item.setSubscriptionRecord(element);
                int changeIndex = mChannelConnectionsList.indexOf(item);
                mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
            }
        }
    }

    /**
     * Detaches every connection of the removed record. They stay in the connection list,
     * unattached, until a matching source appears.
     */
    private void onTxChannelRemoved(int index)
    {
        TxChannelRecord element = mTxChannelItemList.remove(index);
        LinkedList<ChannelConnectionImpl> oldConnections = new LinkedList<>();
        oldConnections.addAll(element.getThird());
        for (ChannelConnectionImpl item : oldConnections)
        {
            item.setSubscriptionRecord(null);
            int changeIndex = mChannelConnectionsList.indexOf(item);
            mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
        }
    }

    private void onRtpFlowAdded(int index, IRtpFlow flow)
    {
        // Stores the flow's current identity, so onRtpFlowChanged can compare it with whatever
        // getFlowId returns later.
        IRtpFlowIdentity identity = flow.getFlowId();
        RtpFlowRecord newElement = new RtpFlowRecord(identity, flow);
        mRtpFlowItemList.add(index, newElement);
        int i = 0;
        for (ChannelConnectionImpl item : mChannelConnectionsList)
        {
            if (item.getSubscriptionTarget() == null &&
                    SUBSCRIBABLE_COMPARATOR.compare(getSubscriptionIdentity(item.getRxChannel()), newElement.getFirst()) == 0)
            {
                // setSubscriptionRecord also adds the connection to the record's list
                item.setSubscriptionRecord(newElement);
                mChannelConnectionsList.fireIntervalChanged(i, i);
            }
            i++;
        }
    }

    private void onRtpFlowChanged(int index)
    {
        RtpFlowRecord element = mRtpFlowItemList.get(index);
        IRtpFlow rtpFlow = element.getSecond();
        IRtpFlowIdentity oldIdentity = element.getFirst();
        IRtpFlowIdentity newIdentity = rtpFlow.getFlowId();
        // Same replace, detach and re-attach sequence as onTxChannelChanged. Unlike it, nothing is
        // fired when the identity is unchanged.
        if (IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID.compare(oldIdentity, newIdentity) != 0)
        {
            element.setFirst(newIdentity);
            List<Pair<Integer, ChannelConnectionImpl>> toAdd = new LinkedList<>();
            int i = 0;
            for (ChannelConnectionImpl item : mChannelConnectionsList)
            {
                if (item.getSubscriptionTarget() == null &&
                        SUBSCRIBABLE_COMPARATOR.compare(getSubscriptionIdentity(item.getRxChannel()), newIdentity) == 0)
                {
                    toAdd.add(new Pair<>(i, item));
                }
                i++;
            }
            LinkedList<ChannelConnectionImpl> oldConnections = new LinkedList<>();
            oldConnections.addAll(element.getThird());
            for (ChannelConnectionImpl item : oldConnections)
            {
                item.setSubscriptionRecord(null);
                int changeIndex = mChannelConnectionsList.indexOf(item);
                mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
            }
            for (Pair<Integer, ChannelConnectionImpl> item : toAdd)
            {
                item.getSecond().setSubscriptionRecord(element);
                int changeIndex = item.getFirst();
                mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
            }
        }
    }

    private void onRtpFlowRemoved(int index)
    {
        RtpFlowRecord element = mRtpFlowItemList.remove(index);
        LinkedList<ChannelConnectionImpl> oldConnections = new LinkedList<>();
        oldConnections.addAll(element.getThird());
        for (ChannelConnectionImpl item : oldConnections)
        {
            item.setSubscriptionRecord(null);
            int changeIndex = mChannelConnectionsList.indexOf(item);
            mChannelConnectionsList.fireIntervalChanged(changeIndex, changeIndex);
        }
    }

    /**
     * Scans the source list and returns the record at the first matching position. A null
     * identity, another kind, a missing source or no match gives null. For transmit channels, each
     * channel itself is compared as an identity.
     */
    private SubscriptionRecord<? extends ISubscribableIdentity, ? extends ISubscribable> findSubscribableRecordForRxChannel(ISubscribableIdentity identity)
    {
        if (identity instanceof ITxChannelIdentity)
        {
            if (mSrcTxChannelList != null)
            {
                int i = 0;
                for (ITxChannel txChannel : mSrcTxChannelList)
                {
                    if (ITxChannelIdentity.DEFAULT_COMPARE.compare(txChannel, (ITxChannelIdentity) identity) == 0)
                    {
                        return mTxChannelItemList.get(i);
                    }
                    i++;
                }
            }
        }
        else if (identity instanceof IRtpFlowIdentity)
        {
            if (mSrcRtpFlows != null)
            {
                for (int i = 0; i < mSrcRtpFlows.numRtpFlows(); i++)
                {
                    IRtpFlow rtpFlow = mSrcRtpFlows.rtpFlowAtIndex(i);
                    if (IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID.compare(rtpFlow, (IRtpFlowIdentity) identity) == 0)
                    {
                        return mRtpFlowItemList.get(i);
                    }
                }
            }
        }
        return null;
    }

    private ISubscribableIdentity getSubscriptionIdentity(IRxChannel rxChannel)
    {
        // Any other subscription type, including none, gives null, and such connections are never
        // attached.
        ISubscription subscription = rxChannel.getSubscription();
        if (subscription instanceof DanteSubscription)
        {
            // Builds a transmit-channel identity from the subscribed device, the receiver's own
            // media type and the subscribed channel name.
            String subscribedDevice = rxChannel.getSubscribedDevice();
            // "." refers to the receiving device itself
            if (".".equals(subscribedDevice))
            {
                subscribedDevice = rxChannel.getDeviceName();
            }
            return new DefaultTxChannelIdentity(subscribedDevice, rxChannel.getMediaType(), rxChannel.getSubscribedChannel());
        }
        else if (subscription instanceof RtpSubscription)
        {
            // RTP subscriptions carry their flow identity directly.
            return ((RtpSubscription) subscription).getFlowId();
        }
        return null;
    }

    @Override
    public int size()
    {
        return mReadOnlyConnectionsList.size();
    }

    @Override
    public boolean isEmpty()
    {
        return mReadOnlyConnectionsList.isEmpty();
    }

    @Override
    public boolean contains(Object o)
    {
        return mReadOnlyConnectionsList.contains(o);
    }

    @Override
    public Iterator<IChannelConnection> iterator()
    {
        return mReadOnlyConnectionsList.iterator();
    }

    @Override
    public Object[] toArray()
    {
        return mReadOnlyConnectionsList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        return mReadOnlyConnectionsList.toArray(a);
    }

    /**
     * Mutating methods delegate to the unmodifiable view and so throw
     * UnsupportedOperationException; connections change only through the source observers.
     */
    @Override
    public boolean add(IChannelConnection e)
    {
        return mReadOnlyConnectionsList.add(e);
    }

    @Override
    public boolean remove(Object o)
    {
        return mReadOnlyConnectionsList.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        return mReadOnlyConnectionsList.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends IChannelConnection> c)
    {
        return mReadOnlyConnectionsList.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends IChannelConnection> c)
    {
        return mReadOnlyConnectionsList.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        return mReadOnlyConnectionsList.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        return mReadOnlyConnectionsList.retainAll(c);
    }

    @Override
    public void clear()
    {
        mReadOnlyConnectionsList.clear();
    }

    @Override
    public IChannelConnection get(int index)
    {
        return mReadOnlyConnectionsList.get(index);
    }

    @Override
    public IChannelConnection set(int index, IChannelConnection element)
    {
        return mReadOnlyConnectionsList.set(index, element);
    }

    @Override
    public void add(int index, IChannelConnection element)
    {
        mReadOnlyConnectionsList.add(index, element);
    }

    @Override
    public IChannelConnection remove(int index)
    {
        return mReadOnlyConnectionsList.remove(index);
    }

    @Override
    public int indexOf(Object o)
    {
        return mReadOnlyConnectionsList.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o)
    {
        return mReadOnlyConnectionsList.lastIndexOf(o);
    }

    @Override
    public ListIterator<IChannelConnection> listIterator()
    {
        return mReadOnlyConnectionsList.listIterator();
    }

    @Override
    public ListIterator<IChannelConnection> listIterator(int index)
    {
        return mReadOnlyConnectionsList.listIterator(index);
    }

    @Override
    public List<IChannelConnection> subList(int fromIndex, int toIndex)
    {
        return mReadOnlyConnectionsList.subList(fromIndex, toIndex);
    }

    /**
     * Uses the receive channel's position in the source list to pick the connection, which works
     * because both lists are kept aligned. Returns null when the channel is not in the source.
     */
    public IChannelConnection connectionFor(IRxChannel rxChannel)
    {
        int index = mSrcRxChannelList.indexOf(rxChannel);
        return index >= 0 ? mReadOnlyConnectionsList.get(index) : null;
    }

}
