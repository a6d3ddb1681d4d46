/*
 * Builds and maintains the two trees behind a router grid, both under one Network root. TREE_TX
 * holds devices with their transmit channel groups or channels, plus AES67 flows with their slots.
 * TREE_RX holds devices with their receive channel groups or channels. Each TreeEntity keeps its
 * full children per tree side, a filtered subset rebuilt by updateFiltering from the lowercase
 * filter text in mStrings, and a list of subscribable leaves. Network, Device and AES67flow
 * observe the device list, RTP flows, devices and router models; on notifications they rebuild or
 * update their children, re-filter, and call fireChanges, which hands the event to the shared
 * EventRateLimiter whose callback notifies grid listeners. getGridElement turns each TX/RX pair
 * into a RouterDevicesUtils cell state, using RxChannel.isSubscribedTo and canSubscribeTo for
 * channel cells.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableAudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.filter.FilterChangeListener;
import com.quavetor.filter.FilterChangedEvent;
import com.quavetor.gui.grid.IGridModel;
import com.quavetor.gui.grid.ITreeEntity;
import com.quavetor.gui.grid.event.GridModelEvent;
import com.quavetor.gui.grid.event.IGridModelListener;
import com.quavetor.gui.util.EventRateLimiter;
import com.quavetor.health.IIssues;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.net.Subnet;
import com.quavetor.presets.legacy.IPresetSource;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.ChannelSummary;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IChannelConnection;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ISubscriptionConnection;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.IDisposable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

import javax.swing.event.EventListenerList;

/**
 * Besides the grid model, it serves as a preset source: devices and their RX and TX channels can
 * be looked up by index, id or name, either among all nodes or only among the nodes the current
 * filter shows.
 */
public class RouterDevicesGridModel implements IGridModel, IDanteConstants, IPresetSource {
    
    /**
     * Results of RxChannel.canSubscribeTo. Zero means the pair can be connected; every other value
     * names the first check that failed, in the order that method runs them. getGridElement maps
     * each of these onto a RouterDevicesUtils cell state, several of them onto the same one.
     */
    public static final int SUBSCRIPTION_POSSIBLE                               = 0;
    public static final int SUBSCRIPTION_INVALID_SELF                           = 1;
    public static final int SUBSCRIPTION_INVALID_NO_DATA                        = 2;
    public static final int SUBSCRIPTION_INVALID_SAMPLE_RATE                    = 3;
    public static final int SUBSCRIPTION_INVALID_ENCODINGS                      = 4;
    public static final int SUBSCRIPTION_INVALID_CLOCK_DOMAIN                   = 5;
    public static final int SUBSCRIPTION_INVALID_SUBNET_FOR_ENROLLED_DEVICE     = 6;
    public static final int SUBSCRIPTION_INVALID_SUBNET_FOR_LEGACY_DEVICE       = 7;
    public static final int SUBSCRIPTION_INVALID_DOMAIN_CAPABILITY              = 8;
    public static final int SUBSCRIPTION_INVALID_VIRTUAL_TO_LEGACY              = 9;
    public static final int SUBSCRIPTION_INVALID_RTP_NOT_SUPPORTED              = 10;
    public static final int SUBSCRIPTION_INVALID_MEDIA_TYPE                     = 11;
    public static final int SUBSCRIPTION_INVALID_FORMAT                         = 12;

    /**
     * Results of RxChannel.getLockStatus. They start at 1000, a separate range from the
     * SUBSCRIPTION_ codes, so a caller holding either kind of value can tell which method produced
     * it.
     */
    public static final int STATUS_NEITHER_LOCKED                               = 1000;
    public static final int STATUS_INVALID_TX_LOCKED                            = 1001;
    public static final int STATUS_INVALID_RX_LOCKED                            = 1002;
    public static final int STATUS_INVALID_SELF_LOCKED                          = 1003;
    public static final int STATUS_INVALID_BOTH_LOCKED                          = 1004;

    public static final boolean EXPAND_WHEN_EITHER_EXPANDS = false;

    /**
     * Index into every per-side array in this file: TREE_TX selects the transmit tree, TREE_RX the
     * receive tree. mStrings likewise holds one filter string per index.
     */
    public static final int TREE_TX = 0;
    public static final int TREE_RX = 1;    

    // Listener support.
    private ArrayList mGridModelListeners;
    
    /**
     * Root of both trees. It is passed in or created by the constructor, and every Device,
     * AES67flow and RtpflowSlot is constructed with it as its tree parent.
     */
    private Network mNetwork;
    /**
     * Lowercased filter text per tree index, or null for no filter. Every
     * TreeEntity.updateFiltering reads its side's entry through matches.
     */
    private String[] mStrings;
    /**
     * When false, channels without a standard encoding and groups without visible encodings return
     * FALSE from matches. The flag is also passed to the DeviceUtils channel counts that decide
     * whether a device is listed at all.
     */
    private boolean mShowHidden;
    private IIssues mIssues;
    /**
     * Consulted only by canSubscribeTo, to ask whether the active domain allows setting RX
     * subscriptions on a receiver that is not legacy-enrolled.
     */
    private IDanteDomainHandler mDomainHandler;
    /**
     * Optional registry; getChannelConnection returns null when it is absent, and RxChannel then
     * computes its summary without a subscription target.
     */
    private ChannelConnections mChannelConnections;
    /**
     * Optional registry used for RX summaries and connection objects. When null, RxChannel falls
     * back to ChannelSummary computed from the channel's own RX status, and no observer is ever
     * attached.
     */
    private SubscriptionConnections mSubscriptionConnections;
    /**
     * Coalesces change events: fireChanges submits to it, and the listener added in the
     * constructor fans each delivered event out to every grid listener.
     */
    private EventRateLimiter mRateLimiter;
    
    /**
     * Base node of both trees, and also the Comparator that keeps siblings sorted for addChild.
     * Children live in two-slot arrays indexed by TREE_TX and TREE_RX; a slot is null when the
     * node was built without that side, and all three arrays are null for nodes built with
     * neither. mFilteredChildren is the subset of mChildren shown under the current filter, in the
     * same relative order. mFilteredSubscribable holds the leaves reached through the filtered
     * children.
     */
    protected abstract class TreeEntity implements ITreeEntity, Comparator {
        private String mName;
        private String mLowerCaseName;
        private ITreeEntity mParent;
        private ArrayList<ITreeEntity>[] mChildren;
        private ArrayList<ITreeEntity>[] mFilteredChildren;
        protected ArrayList<ITreeEntity>[] mFilteredSubscribable;
        
        /**
         * primaryChildren allocates the TREE_TX slot and secondaryChildren the TREE_RX slot. With
         * both false the arrays stay null, so methods that index mChildren without a guard, such
         * as numChildren or addChild, may only be called for sides that were allocated.
         */
        public TreeEntity(boolean primaryChildren, boolean secondaryChildren, ITreeEntity parent) {
            mParent = parent;
            if (primaryChildren || secondaryChildren) {
                mChildren = new ArrayList[2];
                mFilteredChildren = new ArrayList[2];
                mFilteredSubscribable = new ArrayList[2];
                
                if (primaryChildren) {
                    mChildren[TREE_TX] = new ArrayList();
                    mFilteredChildren[TREE_TX] = new ArrayList();
                    mFilteredSubscribable[TREE_TX] = new ArrayList();
                }
                
                if (secondaryChildren) {
                    mChildren[TREE_RX] = new ArrayList();
                    mFilteredChildren[TREE_RX] = new ArrayList();
                    mFilteredSubscribable[TREE_RX] = new ArrayList();
                }
            } 
        }
        
        public String getName() { return mName; }
        /**
         * Keeps a lowercase copy for filtering and sibling comparison. A null name leaves the
         * previous lowercase value in place.
         */
        public void setName(String name) { 
            mName = name; 
            if (mName != null)
                mLowerCaseName = name.toLowerCase(); 
        }
        
        public ITreeEntity getParent() { return mParent; }
        
        public String getFilterString() {
            return mLowerCaseName;
        }
        
        public String getFullName() {
            return mName;
        }
        
        /**
         * Tri-state result. It returns TRUE when the lowercase name contains the filter text, and
         * null when there is no filter, no name or no match; it never returns FALSE itself.
         * Subclasses return FALSE to hide a node together with its whole subtree. Null means the
         * node is shown only if an ancestor matched or a descendant is shown. Since mStrings is
         * already lowercase, filter "mic" matches the name "Stage Mic 1" through its key "stage
         * mic 1".
         */
        public Boolean matches(String str, int treeIndex) {
            if (str != null && str.length() != 0) {
                String filterString = getFilterString();
                if (filterString != null)
                    return filterString.contains(str) ? Boolean.TRUE : null;
                else 
                    return null;
            }
            else
                return null;
        }
        
        /**
         * Returns the live child list's iterator, so removing through it changes mChildren
         * directly, as removeTxChildren does.
         */
        protected Iterator<ITreeEntity> iterator(int treeIndex) { return mChildren[treeIndex].iterator(); }

        protected Stream<ITreeEntity> stream(int treeIndex) { return mChildren[treeIndex].stream(); }

        /**
         * Unfiltered count. Unlike numFilteredChildren it has no guard, so the side must have been
         * allocated.
         */
        public int numChildren(int treeIndex) { return ((ArrayList)mChildren[treeIndex]).size(); }
        
        /**
         * Returns null rather than throwing for an index past the end. This lets the index-paired
         * update loops in Device and the channel groups skip model entries that the tree does not
         * hold yet.
         */
        public ITreeEntity childAtIndex(int treeIndex, int index) { 
            if (index < mChildren[treeIndex].size())
                return (ITreeEntity)((ArrayList)mChildren[treeIndex]).get(index);
            else
                return null;
        }
        
        /**
         * Guards on mChildren but reads mFilteredChildren. The constructor allocates both for the
         * same sides, so a side that was never allocated yields 0.
         */
        public int numFilteredChildren(int treeIndex) { 
            if (mChildren != null && mChildren[treeIndex] != null)
                return ((ArrayList)mFilteredChildren[treeIndex]).size(); 
            else 
                return 0;
        }
        
        /**
         * Throws for indexes outside the filtered list; callers take the bound from
         * numFilteredChildren.
         */
        public ITreeEntity filteredChildAtIndex(int treeIndex, int index) { 
            return (ITreeEntity)((ArrayList)mFilteredChildren[treeIndex]).get(index);
        }
        
        /**
         * Used by Device, AES67flow and Network to ask whether a node is currently shown under
         * this parent on the given side.
         */
        public boolean isFilteredChild(int treeIndex, ITreeEntity child) { 
            return mFilteredChildren[treeIndex].contains(child);
        }
        
        /**
         * Empties one side depth first. Each child is unlinked, has the same side cleared
         * recursively, and is then passed to IDisposable.tryDispose; RxChannel.dispose detaches
         * its connection observer. The filtered list is emptied as well, but mFilteredSubscribable
         * keeps its old entries until calculateSubscribableNodes runs again.
         */
        protected void clearChildren(int index) { 
            if (mChildren != null && mChildren[index] != null) {
                ListIterator<ITreeEntity> it = ((ArrayList)mChildren[index]).listIterator();
                while (it.hasNext()) {
                    ITreeEntity child = it.next();
                    it.remove();
                    ((TreeEntity)child).clearChildren(index);
                    IDisposable.tryDispose(child);
                }
                ((ArrayList)mFilteredChildren[index]).clear();
            }
        }
        
        /**
         * Replaces a side in the given array order, without sorting as addChild does. The filtered
         * list stays empty until updateFiltering runs, which is why every caller follows it with
         * updateFiltering.
         */
        protected void setChildren(int treeIndex, TreeEntity[] children) {
            clearChildren(treeIndex);
            for (int i=0;i<children.length;i++)
                ((ArrayList)mChildren[treeIndex]).add(children[i]);
        }
        
        /**
         * Collects the leaves reachable through filtered children, and a node with no filtered
         * children counts as a leaf itself. For example, a device showing two groups with 4 and 2
         * filtered channels contributes 6 entries. A group whose channels are all filtered out
         * contributes the group node itself.
         */
        protected void addSubscribable(int treeIndex, ArrayList subscribableList) {
            if (numFilteredChildren(treeIndex) > 0) {
                for (int i=0;i<numFilteredChildren(treeIndex);i++) {
                    TreeEntity entity = (TreeEntity)filteredChildAtIndex(treeIndex, i);
                    entity.addSubscribable(treeIndex, subscribableList);
                }
            } else {
                subscribableList.add(this);
            }
        }

        /**
         * Size of the list filled by the last calculateSubscribableNodes call, or 0 when that side
         * was not allocated. The count is not refreshed by filtering changes on its own.
         */
        public int getNumSubscribableNodes(int treeIndex) { 
            if (mFilteredSubscribable != null && mFilteredSubscribable[treeIndex] != null)
                return mFilteredSubscribable[treeIndex] != null ? ((ArrayList)mFilteredSubscribable[treeIndex]).size() : 0; 
            else
                return 0;
        }
        
        public ITreeEntity subscribableNodeAtIndex(int treeIndex, int index) { 
            return mFilteredSubscribable[treeIndex] != null ? (ITreeEntity)((ArrayList)mFilteredSubscribable[treeIndex]).get(index) : null;
        }
        
        /**
         * Clears and refills this side's subscribable list from each filtered child through
         * addSubscribable. It does nothing for sides that were not allocated.
         */
        public void calculateSubscribableNodes(int treeIndex) { 
            if (mFilteredChildren != null && mFilteredChildren[treeIndex] != null) {
                mFilteredSubscribable[treeIndex].clear();
                for (int i=0;i<mFilteredChildren[treeIndex].size();i++) {
                    TreeEntity entity = (TreeEntity)mFilteredChildren[treeIndex].get(i);
                    entity.addSubscribable(treeIndex, mFilteredSubscribable[treeIndex]);
                }
            }
        }
        
        /**
         * Inserts in compare order using the binary search result. A miss returns -(insertion
         * point) - 1, so -3 inserts at index 2; an exact hit inserts before the existing equal
         * element. The list must already be sorted by this comparator for the search to be valid,
         * so mixing in setChildren ordering on the same side breaks the invariant.
         */
        protected void addChild(int treeIndex, TreeEntity child) {
            int index = Collections.binarySearch(mChildren[treeIndex], child, this);
            if (index < 0)
                mChildren[treeIndex].add(-index - 1, child);
            else
                mChildren[treeIndex].add(index, child);           
        }
        
        /**
         * Removes by equals, clears the removed node's same side and disposes it. The parent's
         * filtered list is only rebuilt by a later updateFiltering, which every caller performs.
         */
        protected void removeChild(int treeIndex, TreeEntity child) {
            mChildren[treeIndex].remove(child);
            child.clearChildren(treeIndex);
            IDisposable.tryDispose(child);
        }
        
        /**
         * Entry point after structural changes: no inherited match is assumed, and the parent is
         * told the resulting shown state.
         */
        public boolean updateFiltering(int treeIndex) { return updateFiltering(treeIndex, false, true); }
        
        /**
         * Recomputes this side's filtered list from the bottom up and returns whether this node
         * should be shown. FALSE from matches hides the node and empties its filtered list without
         * visiting its children. Otherwise an own TRUE match, or an ancestor's match passed in as
         * parentMatches, is handed down, so every descendant not forced hidden is kept. A node
         * with no match of its own is shown only if at least one child is shown. Recursive calls
         * pass notifyParent false because the caller rebuilds its list from the return values.
         */
        public boolean updateFiltering(int treeIndex, boolean parentMatches, boolean notifyParent) {
            Boolean match = matches(mStrings[treeIndex], treeIndex);
            if (match == Boolean.FALSE) {
                if (mChildren != null && mChildren[treeIndex] != null)
                    mFilteredChildren[treeIndex].clear();
                return false;
            }
            
            // With filter "amp", device "Amp Rack" matches, so all its channels are kept even if
            // none contains "amp". Device "Stage" is kept only because its channel "amp in"
            // matches, and its other channels are dropped.
            boolean matches = parentMatches || match == Boolean.TRUE;
            boolean childMatches = false;
            if (mChildren != null && mChildren[treeIndex] != null) {
                mFilteredChildren[treeIndex].clear();
                for (int i=0;i<mChildren[treeIndex].size();i++) {
                    TreeEntity entity = (TreeEntity)mChildren[treeIndex].get(i);
                    if (entity.updateFiltering(treeIndex, matches, false)) {
                        childMatches = true;
                        mFilteredChildren[treeIndex].add(entity);
                    }
                }
            }
            
            boolean isShown = matches || childMatches;
            
            ITreeEntity parent = getParent();
            if (notifyParent && parent != null) {
                parent.childFilterStateChanged(treeIndex, this, isShown);
            }
            
            return isShown;
        }
        
        /**
         * Merges one child's new shown state into the filtered list without re-filtering the
         * siblings. It walks mChildren in order and keeps the entries already present in the old
         * list, which must be in the same relative order. Only treeEntity itself is dropped or
         * inserted. Afterwards, a change to or from an empty list is passed up to the parent, so
         * ancestors appear or disappear along with their last shown child.
         */
        public void childFilterStateChanged(int treeIndex, ITreeEntity treeEntity, boolean isShown) {
            // insert into filtered list if shown has changed
            ArrayList<ITreeEntity> oldList = mFilteredChildren[treeIndex];
            mFilteredChildren[treeIndex] = new ArrayList<ITreeEntity>(mFilteredChildren[treeIndex].size() + 1);
            int filterIndex = 0;
            // With children [A, B, C], old filtered list [A, C] and B now shown: A is kept, B is
            // inserted because it matches treeEntity, and C is kept, giving [A, B, C]. The sizes
            // are 3 and 2 and neither is empty, so the parent is not notified.
            for (int i=0;i<mChildren[treeIndex].size();i++) {
                ITreeEntity entity = mChildren[treeIndex].get(i);
                if (filterIndex < oldList.size() && entity.equals(oldList.get(filterIndex))) {
                    if (!treeEntity.equals(entity) || isShown)
                        mFilteredChildren[treeIndex].add(oldList.get(filterIndex));
                    filterIndex++;
                } else if (treeEntity.equals(entity) && isShown) {
                    mFilteredChildren[treeIndex].add(entity);
                }
            }
           
            // Becoming empty hides this node only when its own matches result is false; a node
            // that becomes non-empty is always reported to its parent as shown.
            if (mFilteredChildren[treeIndex].size() != oldList.size()) {
                if (mFilteredChildren[treeIndex].size() == 0) {
                    // parent's visibility item changed to false
                    ITreeEntity parent = getParent();
                    if (parent != null && matches(mStrings[treeIndex], treeIndex) == false) {
                        parent.childFilterStateChanged(treeIndex, this, false);
                    }
                } else if (oldList.size() == 0) {
                    // parent's visibility item changed to true
                    ITreeEntity parent = getParent();
                    if (parent != null)
                        parent.childFilterStateChanged(treeIndex, this, true);
                }
            }
        }
                
        /**
         * Orders siblings: Devices come before AES67 flows, then siblings sort by lowercase name
         * through SafeEquals.safeCompare. For equal names where a flow is involved, the first
         * destination address of each flow decides. So a device "Zone" sorts ahead of a flow
         * "Aux", and two flows both named "Main" are ordered by destination address.
         */
        public int compare(Object e1, Object e2) {
            TreeEntity t1 = (TreeEntity)e1;
            TreeEntity t2 = (TreeEntity)e2;
            
            if (t1 instanceof Device && t2 instanceof AES67flow)
                return -1;
            if (t1 instanceof AES67flow && t2 instanceof Device)
                return 1;
            
            int result = SafeEquals.safeCompare(t1.mLowerCaseName, t2.mLowerCaseName);
            if (result == 0 && (t1 instanceof AES67flow || t2 instanceof AES67flow)) {
                AES67flow a1 = (AES67flow)t1;
                AES67flow a2 = (AES67flow)t2;
                
                IpSocketAddress addr1 = a1.getFlow() != null ? a1.getFlow().getDestAddresses().getAddress(0) : null;
                IpSocketAddress addr2 = a2.getFlow() != null ? a2.getFlow().getDestAddresses().getAddress(0) : null;
                result = SafeEquals.safeCompare(addr1, addr2);
            }      
            
            return result;
        }
    }
    
    /**
     * Common state of a channel node: its owning Device, the model channel and a cached copy of
     * the channel's available formats. update compares the name and formats against a fresh model
     * channel and reports whether anything visible changed. Callers use that result to decide
     * whether to re-filter and fire events.
     */
    protected abstract class Channel extends TreeEntity {
        protected final ChannelGroup mChannelGroup;
        protected final Device mDevice;
        protected IChannel mChannel;
        protected IAvailableFormats mAvailableFormats;
            
        /**
         * Grouped form: the group is the tree parent and the device is taken from the group.
         */
        public Channel(ChannelGroup channelGroup, IChannel channel, boolean primaryChildren, boolean secondaryChildren) {
            super(primaryChildren, secondaryChildren, channelGroup);
            mChannelGroup = channelGroup;
            mChannel = channel;
            setName(mChannel.getName());
            mDevice = mChannelGroup.getDevice();
            mAvailableFormats = mChannel.getAvailableFormats();
        }
    
        /**
         * Ungrouped form: the device is the tree parent and mChannelGroup stays null.
         */
        public Channel(Device device, IChannel channel, boolean primaryChildren, boolean secondaryChildren) {
            super(primaryChildren, secondaryChildren, device);
            mDevice = device;
            mChannel = channel;
            setName(mChannel.getName());
            mChannelGroup = null;
            mAvailableFormats = mChannel.getAvailableFormats();
        }
        
        /**
         * mChannel is replaced on every call, but only a different name or different formats count
         * as a change. A new name also refreshes the lowercase filter key through setName.
         */
        protected boolean update(IChannel channel) {
            boolean changes = false;
            mChannel = channel;
            if (!SafeEquals.safeEquals(getName(), channel.getName())) {
                setName(channel.getName());
                changes = true;
            }
            
            if (!SafeEquals.safeEquals(mAvailableFormats, mChannel.getAvailableFormats())) {
                mAvailableFormats = mChannel.getAvailableFormats();
                changes = true;
            }

            return changes;
        }
        
        public String getDeviceName() {
            return mDevice.getName();
        }
        
        public Device getDevice() {
            return mDevice;
        }
        
        /**
         * Read from the model object two parent levels above the channel. canSubscribeTo treats a
         * null result as missing clock data only when the PTP v2 domain is also null.
         */
        public String getClockSubdomainName() {
            return mChannel.getParent().getParent().getClockSubdomainName();
        }
        
        public IAvailableFormats getAvailableFormats() {
            return mAvailableFormats;
        }
        
        public String getFullName() {
            return getName() + "@" + getDeviceName();
        }
    
        /**
         * Falls back to 0 when DeviceUtils reports no domain. canSubscribeTo calls DeviceUtils
         * directly instead, so it can still see null.
         */
        public int getPtpV2ClockDomain() {
            Integer domainNumber = DeviceUtils.getPtpV2ClockDomain(mDevice.getDevice());
            return domainNumber != null ? domainNumber : 0;
        }
        /**
         * Unless hidden entries are shown, a channel without a standard encoding returns FALSE.
         * That keeps it hidden even when its device or group matched the filter.
         */
        public Boolean matches(String str, int treeIndex) {
            if (!mShowHidden && !DanteUtils.hasStandardEncoding(mChannel))
                return Boolean.FALSE;
            
            return super.matches(str, treeIndex);
        }
    
        public String toString() {
            return "RDGM (" + IDanteMediaConstants.DANTE_MEDIA_NAMES[mChannel.getMediaType()] + ")." + mChannel.getName() + "@" + getDevice().getName();
        }
    }
    
    /**
     * Intermediate node between a Device and its channels, named after the model group. Subclasses
     * build their channel children from the group in model order.
     */
    protected abstract class ChannelGroup extends TreeEntity {
        protected final Device mDevice;
        protected IChannelGroupScheme.IChannelGroup mChannelGroup;
        
        public ChannelGroup(Device device, IChannelGroupScheme.IChannelGroup channelGroup, boolean primaryChildren, boolean secondaryChildren) {
            super(primaryChildren, secondaryChildren, device);
            mDevice = device;
            mChannelGroup = channelGroup;
            setName(mChannelGroup.getChannelGroupName());
        }
            
        /**
         * Only the group name is compared here; subclasses add the per-channel updates.
         */
        protected boolean update(IChannelGroupScheme.IChannelGroup channelGroup) {
            boolean changes = false;
                
            if (!SafeEquals.safeEquals(getName(), channelGroup.getChannelGroupName())) {
                setName(channelGroup.getChannelGroupName());
                changes = true;
            }
        
            return changes;
        }
            
        public String getDeviceName() {
            return mDevice.getName();
        }
 
        public Device getDevice() {
            return mDevice;
        }
            
        public String getFullName() {
            return getName() + "@" + getDeviceName();
        }
            
        /**
         * An empty filter shows every group outright, so its channels inherit the match through
         * parentMatches. Otherwise the group matches by its own name or through its channels.
         */
        public Boolean matches(String str, int treeIndex) {
            if (str == null || str.length() == 0)
                return Boolean.TRUE;
            return super.matches(str, treeIndex);
        }
    
        public String toString() {
            return "RDGM. ChannelGroup" + mChannelGroup.getChannelGroupName() + "@" + getDevice().getName();
        }
    }
    
    protected class RxChannelGroup extends ChannelGroup {
        public RxChannelGroup(Device device, IChannelGroupScheme.IChannelGroup channelGroup, boolean primaryChildren, boolean secondaryChildren) {
            super(device, channelGroup, primaryChildren, secondaryChildren);
        }
 
        /**
         * Decided by the group's first channel only; an empty group reports false.
         */
        public boolean canSubscribeSelf() {
            return mChannelGroup.numChannels() > 0 && ((IRxChannel)mChannelGroup.getChannelAtIndex(0)).canSubscribeSelf();
        }
            
        /**
         * Each RX channel is wired to its channel and subscription connections as it is created.
         * This computes its summary against the connection target and registers the observer that
         * refreshes it later.
         */
        protected void createChildren() {
            TreeEntity[] rx = new TreeEntity[mChannelGroup.numChannels()];
            for (int i=0;i<rx.length;i++) {
                IRxChannel rxc = (IRxChannel)mChannelGroup.getChannelAtIndex(i);
                RxChannel rxChannel = new RxChannel(this, rxc);
                rxChannel.setChannelConnection(getChannelConnection(rxc));
                rxChannel.setSubscriptionConnection(getSubscriptionConnection(rxc));
                rx[i] = rxChannel;
            }
            setChildren(TREE_RX, rx);
        }
        
        /**
         * Pairs model channels with existing children by index. Children that childAtIndex cannot
         * find come back as null and are skipped, so channels added to the model only appear when
         * the device rebuilds its RX side.
         */
        public boolean update() {
            boolean changes = super.update(mChannelGroup);
            for (int i=0;i<mChannelGroup.numChannels();i++) {
                IRxChannel rxc = (IRxChannel)mChannelGroup.getChannelAtIndex(i);
                RxChannel child = (RxChannel)childAtIndex(TREE_RX, i);
                if (child != null && child.update(rxc))
                    changes = true;
            }
            
            return changes;
        }
    
        public String toString() {
            return "RDGM. RxChannelGroup" + mChannelGroup.getChannelGroupName() + "@" + getDevice().getName();
        }
        
        /**
         * Hides the whole group, channels included, when hidden entries are off and the model
         * group has no visible encodings.
         */
        public Boolean matches(String str, int treeIndex) { 
            if (!mShowHidden && !mChannelGroup.hasVisibleEncodings())
                return Boolean.FALSE;
            
            return super.matches(str, treeIndex);
        }
        
        /**
         * Highest summary among the group's channels, with hidden-encoding channels mapped to
         * null. reduce starts from 0, and nullsFirst ranks null below any number, so nulls never
         * win. A group with no visible channels yields 0, and summaries 2, null and 5 give 5.
         */
        public Integer getSubscriptionSummary() {
            Stream<ITreeEntity> strm = stream(TREE_RX);
            return strm
                .map(entity -> {
                    RxChannel rx = (RxChannel)entity;
                    if (!mShowHidden && !DanteUtils.hasStandardEncoding(rx.getRxChannel()))
                        return null;

                    return rx.getSubscriptionSummary();
                })
                .reduce(0, BinaryOperator.maxBy(Comparator.nullsFirst(Comparator.naturalOrder())));
        }
    }
    
    protected class TxChannelGroup extends ChannelGroup {    
        public TxChannelGroup(Device device, IChannelGroupScheme.IChannelGroup channelGroup, boolean primaryChildren, boolean secondaryChildren) {
            super(device, channelGroup, primaryChildren, secondaryChildren);
        }
           
        /**
         * TX channels need no connection wiring, unlike the RX channels built in RxChannelGroup.
         */
        protected void createChildren() {
            TreeEntity[] tx = new TreeEntity[mChannelGroup.numChannels()];
            for (int i=0;i<tx.length;i++) {
                ITxChannel txc = (ITxChannel)mChannelGroup.getChannelAtIndex(i);
                tx[i] = new TxChannel(this, txc);
            }
            setChildren(TREE_TX, tx);
        }
            
        public Boolean matches(String str, int treeIndex) { 
            if (!mShowHidden && !mChannelGroup.hasVisibleEncodings())
                return Boolean.FALSE;
            
            return super.matches(str, treeIndex);
        }

        /**
         * Same index pairing as RxChannelGroup.update: model channels beyond the current children
         * are skipped rather than added.
         */
        public boolean update() {
            boolean changes = super.update(mChannelGroup);            
            for (int i=0;i<mChannelGroup.numChannels();i++) {
                ITxChannel txc = (ITxChannel)mChannelGroup.getChannelAtIndex(i);
                TxChannel child = (TxChannel)childAtIndex(TREE_TX, i);
                if (child != null && child.update(txc, true))
                    changes = true;
            }
            
            return changes;
        }
        
        public boolean hasTxChannelName(int mediaType, String channelName) {
            return getTxChannelWithName(mediaType, channelName) != null;
        }

        /**
         * Linear search over all children regardless of filtering. The media type must match
         * exactly, while the name compares case-insensitively through TxChannel.hasTxChannelName.
         */
        public TxChannel getTxChannelWithName(int mediaType, String channelName) {
            for (int j=0;j<numChildren(TREE_TX);j++) {
                TxChannel child = (TxChannel)childAtIndex(TREE_TX, j);
                if (child.getMediaType() == mediaType &&
                    child.hasTxChannelName(channelName))
                    return child;      
            }

            return null;
        }
        
        public String toString() {
            return "RDGM. TxChannelGroup" + mChannelGroup.getChannelGroupName() + "@" + getDevice().getName();
        }
    }

    /**
     * What the cell logic needs from a transmit source; TxChannel and RtpflowSlot implement it.
     * getDevice returns null for RTP slots, so device-based checks in canSubscribeTo and
     * getLockStatus either take the flow branch or treat the slot as having no device.
     */
    protected interface Subscribable {
        public Device getDevice();
        public String getDeviceName();
        public boolean hasTxChannelName(String name);
        public String getName();
        public String getFullName();
        public boolean isEnabled();
        public String getClockSubdomainName();
        public IAvailableFormats getAvailableFormats();
        public int getPtpV2ClockDomain();
        public int getMediaType();
        public ISubscribable getSubscribable();
    }
    
    /**
     * Tx channel in Rx/Tx grid
     */
    protected class TxChannel extends Channel implements Subscribable, ITxChannelSource {
        /**
         * Snapshots of the model channel, refreshed by update. isEnabled drives the DISABLED cell
         * states in getGridElement.
         */
        protected boolean mEnabled;
        protected boolean mRequiresEncryption;
            
        public TxChannel(ChannelGroup channelGroup, ITxChannel txChannel) {
            super(channelGroup, txChannel, true, false);
            mEnabled = txChannel.isEnabled();
            mRequiresEncryption = txChannel.isRequiresEncryption();
        }
            
        // Device level
        public TxChannel(Device device, ITxChannel txChannel) {
            super(device, txChannel, true, false);
            mEnabled = txChannel.isEnabled();
            mRequiresEncryption = txChannel.isRequiresEncryption();
        }
           
        public ITxChannel getTxChannel() {
            return (ITxChannel)mChannel;
        }
        
        public boolean isEnabled() {
            return mEnabled;
        }
        
        public boolean isRequiresEncryption() {
            return mRequiresEncryption;
        }
        
        /**
         * A TX channel always counts as a single leaf, even though the constructor allocates a
         * TREE_TX child list for it.
         */
        protected void addSubscribable(int treeIndex, ArrayList subscribableList) {
            subscribableList.add(this);
        }

        /**
         * Its subscribable set is just itself, whatever its filtered children are.
         */
        public void calculateSubscribableNodes(int treeIndex) { 
            mFilteredSubscribable[treeIndex].clear();
            mFilteredSubscribable[treeIndex].add(this);
        }
            
        /**
         * Adds the enabled and encryption flags to the base name and formats comparison; any
         * difference counts as a change.
         */
        protected boolean update(ITxChannel txChannel, boolean fromChannelGroup) {
            boolean changes = super.update(txChannel);        
            if (mEnabled != txChannel.isEnabled()) {
                mEnabled = txChannel.isEnabled(); 
                changes = true;
            }   
            
            if (mRequiresEncryption != txChannel.isRequiresEncryption()) {
                mRequiresEncryption = txChannel.isRequiresEncryption(); 
                changes = true;
            }

            return changes;
        }
            
        /**
         * Case-insensitive, so a subscription naming "ch1" matches a channel named "CH1". The
         * argument must not be null.
         */
        public boolean hasTxChannelName(String name) {
            ITxChannel txChannel = (ITxChannel)mChannel;
            return name.equalsIgnoreCase(txChannel.getName());
        }
            
        /** ITxChannelSource support. */
        public int getMediaType() {
            return mChannel != null ? mChannel.getMediaType() : 0;
        }
            
        /** Subscribable */
        public ISubscribable getSubscribable() { return getTxChannel(); }
    }

    /**
     * Rx channel in Rx/Tx grid
     */
    protected class RxChannel extends Channel implements IRxChannelSource, IDisposable {
        /**
         * Snapshot of the model channel's subscription, replaced by update when it differs. Null
         * means not subscribed. This field drives isSubscribedTo and the ALREADY cell state in
         * getGridElement.
         */
        protected ISubscription mSubscription;
        /**
         * Last computed summary. updateSummary rewrites it and reports whether the value changed,
         * and the device and group summaries take the maximum of these.
         */
        private Integer mSubscriptionSummary;
        private IChannelConnection mChannelConnection;
        private ISubscriptionConnection mSubscriptionConnection;
        /**
         * Runs when the attached subscription connection notifies. It recomputes the summary from
         * the current model channel and then submits a change event, even if the summary did not
         * change.
         */
        private IObserver mSubscriptionConnectionObserver = new IObserver() {
            public void update(IObservable observable, Object arg) {
                updateSummary(getRxChannel());
                fireChanges();
            }
        };

        /**
         * The initial summary comes from SubscriptionConnections without a target, or is 0 when
         * there is no registry. Attaching connections afterwards recomputes it.
         */
        public RxChannel(ChannelGroup channelGroup, IRxChannel rxChannel) {
            super(channelGroup, rxChannel, false, false);
            mSubscription = rxChannel.getSubscription();
            mSubscriptionSummary = mSubscriptionConnections != null ? mSubscriptionConnections.getSummary(rxChannel, true) : 0;
        }
            
        // Device level
        public RxChannel(Device device, IRxChannel rxChannel) {
            super(device, rxChannel, false, false);
            mSubscription = rxChannel.getSubscription();
            mSubscriptionSummary = mSubscriptionConnections != null ? mSubscriptionConnections.getSummary(rxChannel, true) : 0;
        }
            
        /**
         * Setting both connections to null unregisters the observer from the subscription
         * connection, so a discarded row stops firing changes. It also recomputes the summary one
         * last time.
         */
        public void dispose() {
            // Deregister listener if there is one
            setChannelConnection(null);
            setSubscriptionConnection(null);
        }
        
        /**
         * Only a different object triggers a recomputation. The channel connection supplies the
         * subscription target that updateSummary passes to the registry.
         */
        public void setChannelConnection(IChannelConnection channelConnection) {
            if (mChannelConnection != channelConnection) {
                mChannelConnection = channelConnection;
                updateSummary(getRxChannel());
            }
        }

        /**
         * Moves the observer from the old connection to the new one before recomputing, so at most
         * one subscription connection holds this row's observer at a time.
         */
        public void setSubscriptionConnection(ISubscriptionConnection subscriptionConnection) {
            if (mSubscriptionConnection != subscriptionConnection) {
                if (mSubscriptionConnection != null) {
                    mSubscriptionConnection.removeObserver(mSubscriptionConnectionObserver);
                }
                
                mSubscriptionConnection = subscriptionConnection;
                
                if (mSubscriptionConnection != null) {
                    mSubscriptionConnection.addObserver(mSubscriptionConnectionObserver);
                }
                updateSummary(getRxChannel());
            }
        }

        public boolean canSubscribeSelf() {
            return ((IRxChannel)mChannel).canSubscribeSelf();
        }
            
        public IRxChannel getRxChannel() {
            return (IRxChannel)mChannel;
        }
            
        public void calculateSubscribableNodes(int treeIndex) { 
            mFilteredSubscribable[treeIndex].clear();
            mFilteredSubscribable[treeIndex].add(this);
        }
           
        /**
         * Adds the subscription snapshot and the summary to the base comparison. The summary is
         * recomputed on every call from the fresh rxChannel.
         */
        protected boolean update(IRxChannel rxChannel) {
            boolean changes = super.update(rxChannel);

            if (!SafeEquals.safeEquals(mSubscription, rxChannel.getSubscription())) {
                mSubscription = rxChannel.getSubscription();
                changes = true;                
            }
            
            changes |= updateSummary(rxChannel);
            return changes;
        }
            
        /**
         * Uses one of three sources, in order of preference: the subscription registry with the
         * channel connection's target, the registry alone, or ChannelSummary over the channel's
         * own RX status when there is no registry. The Integer field is unboxed for the
         * comparison, so the result is true only when the number really differs.
         */
        private boolean updateSummary(IRxChannel rxChannel) {
            int newSummary = 0;
            if (mSubscriptionConnections != null) {
                if (mChannelConnection != null) {
                    newSummary = mSubscriptionConnections.getSummary(rxChannel, mChannelConnection.getSubscriptionTarget(), true);
                } else {
                    newSummary = mSubscriptionConnections.getSummary(rxChannel, true);
                }
            } else {
                newSummary = ChannelSummary.getSummary(rxChannel, null, rxChannel.getRxStatus(), true);
            }
    
            if (mSubscriptionSummary != newSummary) {
                mSubscriptionSummary = newSummary;                
                return true;
            } else {
                return false;
            }
        }
            
	    /**
	     * Only Dante subscriptions can match a device, compared by case-insensitive device name.
	     * RTP and other subscription types return false.
	     */
	    public boolean isSubscribedTo(Device device) {
	        if (mSubscription == null)
	            return false;
	        if (mSubscription instanceof DanteSubscription && ((DanteSubscription) mSubscription).getDevice().equals("."))
                {
	            // Subscription to self appears as subscription to "." should match device name
	            if (getDevice().getName().equalsIgnoreCase(device.getName()))
	                return true;
                }
            
            
	        if (mSubscription instanceof DanteSubscription)
	            return ((DanteSubscription)mSubscription).getDevice().equalsIgnoreCase(device.getName());
	        else
	            return false;
	    }
	    
	    /**
	     * Matches an RTP subscription by flow id alone, ignoring the slot, so any slot of that
	     * flow counts. A flow without an id, or a Dante subscription, never matches.
	     */
	    public boolean isSubscribedTo(AES67flow flow) {
	        if (mSubscription == null)
	            return false;
	        
	        IRtpFlow rtpFlow = flow.getFlow();
	        if (rtpFlow != null) {
	            if (mSubscription instanceof RtpSubscription) {
	                if (rtpFlow.getFlowId() != null)
	                    return ((RtpSubscription)mSubscription).getFlowId().equals(rtpFlow.getFlowId());
	            }
	        }
	        
	        return false;
	    }

	    /**
	     * Cell-level check for getGridElement. Media types must agree first. A Dante subscription
	     * then matches only a TxChannel, by device name and channel name; an RTP subscription
	     * matches only an RtpflowSlot, by flow id and slot number. For example, an RTP
	     * subscription to slot 3 of a flow matches the slot whose getSlotId is 3, which is the
	     * flow's child at index 2.
	     */
	    public boolean isSubscribedTo(Subscribable tx) {
	        if (mSubscription == null)
	            return false;
	        
	        // MEDIA : There is a case when Rx/Tx media types are different
	        // this function needs media checking
            if (!SafeEquals.safeEquals(tx.getMediaType(), getRxChannel().getMediaType()))
                return false;	        	        
            
	        if (mSubscription instanceof DanteSubscription) {
	            if (tx instanceof RtpflowSlot)
	                return false;
	            
	            if (((DanteSubscription)mSubscription).getDevice().equals(".")) {
                    
                    // Subscription to self appears as subscription to "." should match device name
                    if (!getDevice().getName().equalsIgnoreCase(tx.getDeviceName()))
                        return false;
                    
                    return tx.hasTxChannelName(((DanteSubscription)mSubscription).getChannel());
                }
                else                
                    return ((DanteSubscription)mSubscription).getDevice().equalsIgnoreCase(tx.getDeviceName()) &&
                                tx.hasTxChannelName(((DanteSubscription)mSubscription).getChannel());
	        }
	        else if (mSubscription instanceof RtpSubscription) {
	            if (tx instanceof TxChannel)
	                return false;
	                
	            // Any Subscribable that is not a TxChannel is cast to RtpflowSlot at this point.
	            if (((RtpflowSlot)tx).getFlow() != null) {
	                IRtpFlow flow = ((RtpflowSlot)tx).getFlow();
	                if (flow.getFlowId() != null && ((RtpSubscription)mSubscription).getFlowId() != null)
	                    return ((RtpSubscription)mSubscription).getFlowId().equals(flow.getFlowId()) && ((RtpflowSlot)tx).getSlotId() == ((RtpSubscription)mSubscription).getSlotId();
	            }
	        }
	        
	        return false;
	    }

        /**
         * Runs the checks in a fixed order and returns the code of the first one that fails:
         * missing data, self-subscription, RTP support, self-originated flow, clock domain,
         * formats, subnets, domain capability, then virtual-to-legacy. When several problems
         * apply, this order decides which one the grid shows.
         */
        public int canSubscribeTo(Subscribable tx) {
            boolean noAvailableFormats = mAvailableFormats == null;
            
            if (tx == null)
                return SUBSCRIPTION_INVALID_NO_DATA;
            if (noAvailableFormats)
                return SUBSCRIPTION_INVALID_NO_DATA;
                    
            // Compares Device nodes by identity. An RTP slot reports a null device, so this check
            // only ever applies to TxChannels.
            if (mDevice == tx.getDevice() && !canSubscribeSelf())
                return SUBSCRIPTION_INVALID_SELF;
            
            IRtpFlow flow = null;
            boolean isTxAdhocEnrolled = false;
            boolean isTxVirtualEnrolled = false;
            Subnet txPrimarySubnet = null;
            Integer txPtpV2ClockDomain = null;
            
            // For an RTP slot, the receiver must have interop enabled, and a flow whose source IP
            // equals the receiver's first interface address is the receiver's own output. The TX
            // clock domain comes from the flow. Subnets and enrollment flags keep their defaults,
            // so both subnet checks and the virtual-to-legacy check below are skipped for flows.
            if (tx instanceof RtpflowSlot) {
                if (!DeviceUtils.isInteropEnabled(mDevice.getDevice()))
                    return SUBSCRIPTION_INVALID_RTP_NOT_SUPPORTED;
                
                flow = ((RtpflowSlot)tx).getFlow();
               
                IConmonModel model = (IConmonModel)mDevice.getDevice().getModel(FEATURE_CONMON);
                IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)model.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
                if (interfaces != null) {
                    IConmonModel.IInterfaces.IInterface intrface = interfaces.interfaceAtIndex(0);
                    if (intrface != null && intrface.getAddresses() != null) {
                        IpAddress addr = intrface.getAddresses().getIpAddress();
                        if (addr.equals(flow.getSrcIpAddress()))
                            return SUBSCRIPTION_INVALID_SELF;
                    }
                }
                
                txPtpV2ClockDomain = flow.getPtpV2ClockDomain();
            }
            else {
                // For a channel source, enrollment, the virtual flag, the primary subnet and the
                // PTP v2 domain are all read from the transmitting device's IDevice.
                isTxAdhocEnrolled = tx.getDevice().mDevice.isLegacyEnrolled();
                txPrimarySubnet = DeviceUtils.getPrimarySubnet(tx.getDevice().mDevice);
                isTxVirtualEnrolled = tx.getDevice().mDevice.isVirtual();
                
                Integer txDomainNumber = DeviceUtils.getPtpV2ClockDomain(tx.getDevice().mDevice);
                txPtpV2ClockDomain = txDomainNumber;
            }
           
            String txClockSubdomainName = tx.getClockSubdomainName();
            String rxClockSubdomainName = getClockSubdomainName();
            
            Integer rxPtpV2ClockDomain = DeviceUtils.getPtpV2ClockDomain(mDevice.getDevice());
                
            // Each side needs at least a clock subdomain name or a PTP v2 domain, and PtpUtils
            // then decides compatibility from both pairs. RTP slots report no subdomain name, so
            // they depend on the flow's domain.
            if (txClockSubdomainName == null && txPtpV2ClockDomain == null)
                return SUBSCRIPTION_INVALID_CLOCK_DOMAIN;
            if (rxClockSubdomainName == null && rxPtpV2ClockDomain == null)
                return SUBSCRIPTION_INVALID_CLOCK_DOMAIN;
            
            if (!PtpUtils.isSubscriptionPossible(txClockSubdomainName, txPtpV2ClockDomain,
                                                 rxClockSubdomainName, rxPtpV2ClockDomain))
                return SUBSCRIPTION_INVALID_CLOCK_DOMAIN;
            
            // For RTP slots the formats come from the flow itself; for channels they come from the
            // copy that Channel.update keeps current.
            IAvailableFormats formats = null;
            if (flow != null) {
                formats = flow.getAvailableFormats();
            }
            else {
                formats = tx.getAvailableFormats();
            }
                
            if (formats == null)
                return SUBSCRIPTION_INVALID_NO_DATA;
            
            // hasMatch results map one to one: 1 is sample rate, 2 encodings, 3 media type, and
            // any other non-zero value a general format mismatch.
            int matches = mAvailableFormats.hasMatch(formats);
            if (matches == 1)
                return SUBSCRIPTION_INVALID_SAMPLE_RATE;
            if (matches == 2)
                return SUBSCRIPTION_INVALID_ENCODINGS;
            if (matches == 3)
                return SUBSCRIPTION_INVALID_MEDIA_TYPE;
            if (matches != 0)
                return SUBSCRIPTION_INVALID_FORMAT;
            
            // If the transmitter is legacy-enrolled, known primary subnets that differ give the
            // enrolled-device code. Otherwise a legacy-enrolled receiver with a different known
            // subnet gives the legacy-device code. If either subnet is unknown, both checks pass.
            boolean isRxAdhocEnrolled = getDevice().mDevice.isLegacyEnrolled();
            Subnet rxPrimarySubnet = DeviceUtils.getPrimarySubnet(getDevice().mDevice);
            if (isTxAdhocEnrolled && rxPrimarySubnet != null && txPrimarySubnet != null) {
                if (!txPrimarySubnet.equals(rxPrimarySubnet))
                    return SUBSCRIPTION_INVALID_SUBNET_FOR_ENROLLED_DEVICE;
            }
            else {
                if (rxPrimarySubnet != null && txPrimarySubnet != null && isRxAdhocEnrolled && !txPrimarySubnet.equals(rxPrimarySubnet))
                return SUBSCRIPTION_INVALID_SUBNET_FOR_LEGACY_DEVICE;
            }
            
            // A receiver that is not legacy-enrolled also needs the active domain to allow setting
            // RX subscriptions. A legacy-enrolled receiver skips that check but is refused a
            // virtual transmitter.
            if (!isRxAdhocEnrolled && !mDomainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions())
                return SUBSCRIPTION_INVALID_DOMAIN_CAPABILITY;
            
            if (isRxAdhocEnrolled && isTxVirtualEnrolled)
                return SUBSCRIPTION_INVALID_VIRTUAL_TO_LEGACY;
            
            return SUBSCRIPTION_POSSIBLE;
        }
	    
	    /**
	     * Classifies the pair by which ends are locked. A locked TX on the same device returns the
	     * self code before the RX side is read. An RTP slot has no device, so it counts as
	     * unlocked and the result depends on the receiver alone.
	     */
	    public int getLockStatus(Subscribable tx) {
	        RxChannel rx = this;
	        boolean txLocked = tx.getDevice() != null && DeviceUtils.isLocked(tx.getDevice().getDevice());
	        if (txLocked && rx.getDevice() == tx.getDevice())
	            return STATUS_INVALID_SELF_LOCKED;
	                
	        boolean rxLocked = rx.getDevice() != null && DeviceUtils.isLocked(rx.getDevice().getDevice());
	        if (txLocked && !rxLocked)
	            return STATUS_INVALID_TX_LOCKED;
	        else if (!txLocked && rxLocked)
	            return STATUS_INVALID_RX_LOCKED;
	        else if (txLocked && rxLocked)
	            return STATUS_INVALID_BOTH_LOCKED;
	        else
	            return STATUS_NEITHER_LOCKED;
	    }    
    
        public int getMediaType() {
            return mChannel != null ? mChannel.getMediaType() : 0;
        }
        
        public Integer getSubscriptionSummary() {
            return mSubscriptionSummary;
        }        
    }

    /**
     * Device node present in both trees under the network. It observes its IDevice and, once
     * available, that device's router model, and on changes it rebuilds or updates its TX and RX
     * children and fires grid events. No children are built while there is no router model or
     * while the device reports the safe-mode or upgrade-mode feature.
     */
    protected class Device extends TreeEntity implements IObserver, IDeviceSource {
        private final IDevice mDevice;
        private IRouterModel mRouterModel;
            
        /**
         * Registers with the device and builds the children at once through updateRouterModel.
         * terminate undoes both registrations and is called by Network whenever a device node is
         * dropped.
         */
        public Device(IDevice device) {
            super(true, true, mNetwork);
            setName(device.getName());
            mDevice = device;
            mDevice.addObserver(this);
            updateRouterModel();
        }
        
        public IDevice getDevice() {
            return mDevice;
        }
    
        public boolean canSubscribeSelf() {
            IRouterModel routerModel = (IRouterModel)mDevice.getModel(FEATURE_ROUTER);
            return routerModel != null && routerModel.canSubscribeSelf();
        }
        
        public void terminate() {
            mDevice.removeObserver(this);
            if (mRouterModel != null)
                mRouterModel.removeObserver(this);
        }
            
        /**
         * A device with no TX channels (hidden ones counted only when shown) is hidden from the TX
         * tree, and one with no RX channels from the RX tree. That rule is skipped in failsafe or
         * upgrade mode, or when isUnlicensed (router model status flag 1) is set, so such devices
         * stay listed without channels. An empty filter then shows the device outright.
         */
        public Boolean matches(String str, int treeIndex) {
            boolean isFailsafe = mDevice.hasFeature(FEATURE_SAFE_MODE);
            boolean isUpgradeMode = mDevice.hasFeature(FEATURE_UPGRADE_MODE);
            IRouterModel routerModel = (IRouterModel)mDevice.getModel(FEATURE_ROUTER);
            boolean isUnlicensed = routerModel != null && routerModel.getStatusFlag(1);
            
            if (!isFailsafe && !isUpgradeMode && !isUnlicensed)
                if (DeviceUtils.getTxChannelCount(mDevice, mShowHidden) == 0 && treeIndex == TREE_TX)
                return Boolean.FALSE;
            if (!isFailsafe && !isUpgradeMode && !isUnlicensed)
                if (DeviceUtils.getRxChannelCount(mDevice, mShowHidden) == 0 && treeIndex == TREE_RX)
                return Boolean.FALSE;
            
            if (str == null || str.length() == 0)
                return Boolean.TRUE;
            return super.matches(str, treeIndex);
        }
       
        /**
         * A filtered count is 0 whenever the device itself is not in the network's RX filtered
         * list, even if its own filtered list is non-empty. The unfiltered count is of top-level
         * RX children.
         */
        public int numRxChannelSources(boolean filtered) {
            if (filtered) {
                if (mNetwork.isFilteredChild(TREE_RX, this))
                    return numFilteredChildren(TREE_RX);
                else
                    return 0;
            } else {
                return numChildren(TREE_RX);
            }
        }
        
        public IRxChannelSource rxChannelSourceAtIndex(boolean filtered, int index) {
            if (filtered) {
                if (mNetwork.isFilteredChild(TREE_RX, this))
                    return (IRxChannelSource)filteredChildAtIndex(TREE_RX, index);
                else
                    return null;
            } else {
                return (IRxChannelSource)childAtIndex(TREE_RX, index);
            }
        }
    
        /** control grid -> preset support. */
        public IRxChannelSource rxChannelSourceWithId(boolean filtered, int id) {
            if (filtered) {
                if (!mNetwork.isFilteredChild(TREE_RX, this))
                    return null;
                
                for (int i=0;i<numFilteredChildren(TREE_RX);i++) {
                    RxChannel child = (RxChannel)filteredChildAtIndex(TREE_RX, i);
                    if (child.mChannel.getId() == id)
                        return child;
                }
            } else {
                for (int i=0;i<numChildren(TREE_RX);i++) {
                    RxChannel child = (RxChannel)childAtIndex(TREE_RX, i);
                    if (child.mChannel.getId() == id)
                        return child;
                }
            }
            
            return null;
        }
                       
        /** control grid -> preset support. */
        public IRxChannelSource rxChannelSourceWithName(boolean filtered, String name) {
            if (filtered) {
                if (!mNetwork.isFilteredChild(TREE_RX, this))
                    return null;
                
                for (int i=0;i<numFilteredChildren(TREE_RX);i++) {
                    RxChannel child = (RxChannel)filteredChildAtIndex(TREE_RX, i);
                    if (child.mChannel.getName().equals(name))
                        return child;
                }
            } else {
                for (int i=0;i<numChildren(TREE_RX);i++) {
                    RxChannel child = (RxChannel) childAtIndex(TREE_RX, i);
                    if (child.mChannel.getName().equals(name))
                        return child;
                }
            }
            
            return null;
        }
        
        public int numTxChannelSources(boolean filtered) {
            if (filtered) {
                if (mNetwork.isFilteredChild(TREE_TX, this))
                    return numFilteredChildren(TREE_TX);
                else 
                    return 0;
            } else {
                return numChildren(TREE_TX);
            }
        }
            
        /**
         * Filtered lookups return null when the device itself is hidden in the TX tree, mirroring
         * rxChannelSourceAtIndex.
         */
        public ITxChannelSource txChannelSourceAtIndex(boolean filtered, int index) {
            if (filtered) {
                if (mNetwork.isFilteredChild(TREE_TX, this))
                    return (ITxChannelSource)filteredChildAtIndex(TREE_TX, index);
                else 
                    return null;
            } else {
                Object o = childAtIndex(TREE_TX, index);
                return (ITxChannelSource)o;
            }
        }
        
        /** control grid -> preset support. */
        public ITxChannelSource txChannelSourceWithId(boolean filtered, int id) {
            if (filtered) {
                if (!mNetwork.isFilteredChild(TREE_TX, this))
                    return null;
            
                for (int i=0;i<numFilteredChildren(TREE_TX);i++) {
                    TxChannel child = (TxChannel)filteredChildAtIndex(TREE_TX, i);
                    if (child.mChannel.getId() == id)
                        return child;
                }
            } else {
                for (int i=0;i<numChildren(TREE_TX);i++) {
                    TxChannel child = (TxChannel)childAtIndex(TREE_TX, i);
                    if (child.mChannel.getId() == id)
                        return child;
                }
            }
            
            return null;
        }
      
        public boolean hasTxChannelName(int mediaType, String channelName) {
            return getTxChannelWithName(mediaType, channelName) != null;
        }
        
        /**
         * Handles both layouts: direct TxChannel children are matched here, and TxChannelGroup
         * children are searched one level down. The first match in child order wins, and filtering
         * is ignored.
         */
        public TxChannel getTxChannelWithName(int mediaType, String channelName) {
            for (int i=0;i<numChildren(TREE_TX);i++) {
                ITreeEntity child = childAtIndex(TREE_TX, i);
                if (child instanceof TxChannel) {
                    TxChannel txChannel = (TxChannel)child; 
                    if (txChannel.getMediaType() == mediaType &&
                        txChannel.hasTxChannelName(channelName))
                        return txChannel;
                } else if (child instanceof TxChannelGroup) {
                    TxChannelGroup txChannelGroup = (TxChannelGroup)child;
                    TxChannel matchingChannel = txChannelGroup.getTxChannelWithName(mediaType, channelName);
                    if (matchingChannel != null)
                        return matchingChannel;
                } 
            }
            
            return null;
        }
            
        /**
         * Switches observation when the device's router model object changes: it detaches from the
         * old model and clears its children, then attaches to the new one and builds from it. The
         * identity check makes an unchanged model a no-op, so repeated reset or feature
         * notifications do not rebuild the tree.
         */
        private void updateRouterModel() {
            IRouterModel routerModel = (IRouterModel)mDevice.getModel(FEATURE_ROUTER);
            if (mRouterModel == routerModel)
                return;
    
            if (mRouterModel != null) {
                mRouterModel.removeObserver(this);
                deleteChildren();
            }
            
            mRouterModel = routerModel;
            if (mRouterModel != null) {
                mRouterModel.addObserver(this);
                createChildren();
            }
        }
    
        /**
         * createChildren itself returns early while the safe-mode or upgrade-mode feature is
         * present, so leaving safe mode during an upgrade still builds nothing.
         */
        private void updateSafeMode() {
            if (mDevice.hasFeature(FEATURE_SAFE_MODE))
                deleteChildren();
            else
                createChildren();
        }
    
        /**
         * Uses the issue-based DeviceUtils checks to drop the children while the device is
         * upgrading or has just finished. When neither holds, createChildren still declines if the
         * device reports the upgrade-mode feature.
         */
        private void updateUpgradeMode() {
            if (DeviceUtils.isDeviceUpgrading(mDevice, mIssues) || DeviceUtils.isDeviceUpgradeDone(mDevice, mIssues))
                deleteChildren();
            else
                createChildren();
    
        }
        
        /**
         * Clears both sides and re-filters them. Through notifyParent, that tells the network
         * whether this device is still shown on each side.
         */
        private void deleteChildren() {
            clearChildren(TREE_TX);
            clearChildren(TREE_RX);
            
            updateFiltering(TREE_TX);
            updateFiltering(TREE_RX);
        }
            
    /**
     * Uses the grouped layout when the router model reports TX channel groups, each group building
     * its own channels. Otherwise it creates one TxChannel per model channel directly under the
     * device. mRouterModel must be non-null.
     */
    private TreeEntity[] createTxChildren() {            
        TreeEntity[] tx;
            
        if (mRouterModel.getNumTxChannelGroups() > 0) {
            tx = new TreeEntity[mRouterModel.getNumTxChannelGroups()];
            for (int i=0;i<tx.length;i++) {
                IChannelGroupScheme.IChannelGroup txc = mRouterModel.getTxChannelGroupAtIndex(i);
                tx[i] = new TxChannelGroup(this, txc, true, false);
                ((TxChannelGroup)tx[i]).createChildren();
            } 
        } else {
            IChannelList<ITxChannel> txchannels = mRouterModel.getTxChannels();
            tx = new TreeEntity[txchannels.size()];
            int i=0;
            for (ITxChannel txc : txchannels) {
                tx[i] = new TxChannel(this, txc);
                i++;
            }
        }
        
        return tx;
    }
    
    /**
     * Same two layouts for RX. Ungrouped RX channels get their connections here, while grouped
     * ones get them in RxChannelGroup.createChildren.
     */
    private TreeEntity[] createRxChildren() {
    TreeEntity[] rx;
    
    if (mRouterModel.getNumRxChannelGroups() > 0) {
        rx = new TreeEntity[mRouterModel.getNumRxChannelGroups()];
        for (int i=0;i<rx.length;i++) {
            rx[i] = new RxChannelGroup(this, mRouterModel.getRxChannelGroupAtIndex(i), false, true);
            ((RxChannelGroup)rx[i]).createChildren();
        }     
    } else {
        IChannelList<IRxChannel> rxChannels = mRouterModel.getRxChannels();
        rx = new TreeEntity[rxChannels.size()];   
        int i=0;
        for (IRxChannel rxc : rxChannels) {
            RxChannel rxChannel = new RxChannel(this, rxc);
            rxChannel.setChannelConnection(getChannelConnection(rxc));
            rxChannel.setSubscriptionConnection(getSubscriptionConnection(rxc));
            
            rx[i] = rxChannel;
            i++;
        }        
    }
    
    return rx;
}
    
    /**
     * Each side is filled and filtered in turn. setChildren clears any previous children first, so
     * calling this twice does not duplicate rows.
     */
    private void createChildren() {
        if (mRouterModel == null || mDevice.hasFeature(FEATURE_SAFE_MODE) || mDevice.hasFeature(FEATURE_UPGRADE_MODE))
            return;     
            
        setChildren(TREE_TX, createTxChildren());
        updateFiltering(TREE_TX);
        setChildren(TREE_RX, createRxChildren());
        updateFiltering(TREE_RX);
    }
        
        /**
         * In-place refresh for router model component updates. Component 0 refreshes TX children,
         * 1 refreshes RX children, 5 only reports a change, and any other value reports none.
         * Model entries are paired with existing children by index, so entries beyond the current
         * tree are ignored. The result tells the caller whether to fire an event.
         */
        private boolean updateChildren(int component) {
            if (mRouterModel == null || mDevice.hasFeature(FEATURE_SAFE_MODE) || mDevice.hasFeature(FEATURE_UPGRADE_MODE))
                return false;
                
            boolean changes = false;
                
            switch (component) {
                 case 0:
                    if (mRouterModel.getNumTxChannelGroups() > 0) {
                        for (int i=0;i<mRouterModel.getNumTxChannelGroups();i++) {
                            TxChannelGroup child = (TxChannelGroup)childAtIndex(TREE_TX, i);
                            if (child != null && child.update())
                                changes = true;
                        }
                    } else {
                        IChannelList<ITxChannel> channels = mRouterModel.getTxChannels();   
                        for (int i=0;i<channels.size();i++) {
                            ITxChannel tx = channels.get(i);
                            TxChannel child = (TxChannel)childAtIndex(TREE_TX, i);
                            if (child != null && child.update(tx, true))
                                changes = true;
                        }
                    }
                        
                    // Only a real change triggers re-filtering. If the device lost all its shown
                    // children, the network re-filters the whole TX side so it can drop the device
                    // there too.
                    if (changes) {
                        int oldChildren = numFilteredChildren(TREE_TX);
                        updateFiltering(TREE_TX);
                        int newChildren = numFilteredChildren(TREE_TX);
    
                        if (oldChildren > 0 && newChildren == 0 && getParent() != null)
                            getParent().updateFiltering(TREE_TX);
                    }
                    break;
                case 1:
                    if (mRouterModel.getNumRxChannelGroups() > 0) {
                        for (int i=0;i<mRouterModel.getNumRxChannelGroups();i++) {
                            RxChannelGroup child = (RxChannelGroup)childAtIndex(TREE_RX, i);
                            if (child != null && child.update())
                                changes = true;
                        }
                    } else {
                        IChannelList<IRxChannel> channels = mRouterModel.getRxChannels();
                        for (int i=0;i<channels.size();i++) {
                            IRxChannel rx = channels.get(i);
                            RxChannel child = (RxChannel)childAtIndex(TREE_RX, i);
                            if (child != null && child.update(rx))
                                changes = true;
                        }
                    }
                        
                    // Same re-filtering rule as the TX case, applied to the RX side.
                    if (changes) {
                        int oldChildren = numFilteredChildren(TREE_RX);
                        updateFiltering(TREE_RX);
                        int newChildren = numFilteredChildren(TREE_RX);
    
                        if (oldChildren > 0 && newChildren == 0 && getParent() != null)
                            getParent().updateFiltering(TREE_RX);
                    }
           
                    break;
                case 5:
                    changes = true;        
            }
                
                return changes;
                
        }
    
    /**
     * Dispatches on which object notified. Device updates of type "reset" or feature 0 re-check
     * the router model, and features 2 and 3 run the safe-mode and upgrade-mode checks. Router
     * model updates rebuild both sides on "capabilities" and then re-filter the network, rebuild a
     * single side on "txchannelgroup" or "rxchannelgroup", and run updateChildren on "component".
     */
    public void update(IObservable o, Object arg) {
            if (o == mDevice) {
                IDevice.Update update = (IDevice.Update)arg;
                if (update.getType() == "reset") {
                    updateRouterModel();
                    fireChanges();
                }
                else if (update.getFeature() == 0) {
                    updateRouterModel();
                    fireChanges();
                }
                else if (update.getFeature() == 2) {
                    updateSafeMode();
                    fireChanges();
                }
                else if (update.getFeature() == 3) {
                    updateUpgradeMode();
                    fireChanges();
                }
            }
            else if (o == mRouterModel) {
                IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
                if (update.getType() == "capabilities") {
                    deleteChildren();
                    createChildren();
                    mNetwork.updateFiltering(TREE_TX);
                    mNetwork.updateFiltering(TREE_RX);
                    fireChanges();
                }
            
                if (update.getType() == "txchannelgroup") {
                    // Group rebuilds are skipped under the same conditions that make
                    // createChildren return early.
                    if (mRouterModel == null || mDevice.hasFeature(FEATURE_SAFE_MODE) || mDevice.hasFeature(FEATURE_UPGRADE_MODE))
                        return;
            
                    clearChildren(TREE_TX);
                    setChildren(TREE_TX, createTxChildren());
                    updateFiltering(TREE_TX);
                    fireChanges();
                } else if (update.getType() == "rxchannelgroup") {
                    if (mRouterModel == null || mDevice.hasFeature(FEATURE_SAFE_MODE) || mDevice.hasFeature(FEATURE_UPGRADE_MODE))
                        return;
                    
                    clearChildren(TREE_RX);
                    setChildren(TREE_RX, createRxChildren());
                    updateFiltering(TREE_RX);
                    fireChanges();
                } else if (update.getType() == "component") {
                    if (updateChildren(update.getComponent()))
                        fireChanges();
                }
            }
        }
        
        /**
         * Same max-reduction as RxChannelGroup, but over mixed children. Groups contribute their
         * own maximum, and ungrouped channels their summary unless hidden. Groups summarised as 1
         * and 4 give 4, and a device with no RX children gives 0.
         */
        public Integer getSubscriptionSummary() {
            Stream<ITreeEntity> strm = stream(TREE_RX);
            return strm
                .map(entity -> {
                    if (entity instanceof RxChannelGroup) {
                        RxChannelGroup rxChannelGroup = (RxChannelGroup)entity;
                        return rxChannelGroup.getSubscriptionSummary();
                    } else if (entity instanceof RxChannel) {
                        RxChannel rx = (RxChannel)entity;
                        if (!mShowHidden && !DanteUtils.hasStandardEncoding(rx.getRxChannel()))
                            return null;

                        return rx.getSubscriptionSummary();
                    } else {
                        return null;
                    }
                })
                .reduce(0, BinaryOperator.maxBy(Comparator.nullsFirst(Comparator.naturalOrder())));
        }
    }
    
    /**
     * One slot of an AES67 flow, shown as a TX leaf. Slot ids are 1-based, so index 0 becomes slot
     * 1, and the name is the two-digit id, e.g. "03". The slot reports no device, no clock
     * subdomain name and a fixed media type of 3. Its tree parent is the network rather than the
     * flow.
     */
    protected class RtpflowSlot extends TreeEntity implements Subscribable, IObserver {
        private final int mSlotId;
        private final IRtpFlow mFlow;

        public RtpflowSlot(IRtpFlow flow, int index) {
            super(true, false, mNetwork);
            mSlotId = index + 1;
            mFlow = flow;
        }
        
        public IRtpFlow getFlow() {
            return mFlow;
        }
        
        public int getSlotId() {
            return mSlotId;
        }
        
        public void update(IObservable observable, Object arg) {
           if (observable instanceof RtpflowSlot) {
               if (((RtpflowSlot)observable).getSlotId() != mSlotId)
                   return;
           }
            
        }

        public Device getDevice() { return null; }
        public String getDeviceName() { 
            if (mFlow.getOriginName() != null)
                return mFlow.getOriginName();
            else
                return null;
        }
        public boolean hasTxChannelName(String name) { return false;}
        public String getName() { return String.format("%02d", mSlotId); }
        /**
         * Slot 3 shows as "03@" followed by the host text of the flow's destination addresses.
         */
        public String getFullName() { return String.format("%02d", mSlotId) + "@" + mFlow.getDestAddresses().toStringHost(); }
        public boolean isEnabled() { return true; }
        public String getClockSubdomainName() { return null; }
        public int getPtpV2ClockDomain() { return mFlow.getPtpV2ClockDomain(); }
        public IAvailableFormats getAvailableFormats() { return mFlow.getAvailableFormats(); }
        
        public int getMediaType() { return 3; }
        
        /** Subscribable */
        public ISubscribable getSubscribable() { return getFlow(); }
    }
    
    /**
     * TX-only node for one RTP flow. It is named by the flow name or, when there is none, by the
     * session id with the top bit masked off so the text is never negative; for example, -1
     * becomes 9223372036854775807. It holds one RtpflowSlot per flow slot and rebuilds them when
     * the slot count changes.
     */
    protected class AES67flow extends TreeEntity implements IObserver {
        private final IRtpFlow mFlow;
        protected IAvailableAudioFormats mAvailableFormats;
        
        public AES67flow(IRtpFlow flow) {
            super(true, false, mNetwork);
            if (flow.getFlowName() != null)
                setName(flow.getFlowName());
            else
                setName(Long.toString(flow.getFlowId().getSessionId() & 0x7FFFFFFFFFFFFFFFL));
            mFlow = flow;
            
            // Slots are built and filtered before the flow is observed, so the first notification
            // already finds a complete child list.
            setChildren(TREE_TX, createTxChildren());
            updateFiltering(TREE_TX);
            mFlow.addObserver(this);
        }
        
        public IRtpFlow getFlow() {
            return mFlow;
        }
        
        public void terminate() {
            mFlow.removeObserver(this);
        }
           
        /**
         * Never shown in the RX tree. In the TX tree an empty filter shows it outright, which
         * passes the match down to its slots.
         */
        public Boolean matches(String str, int treeIndex) {
            if (treeIndex == TREE_RX)
                return Boolean.FALSE;
            
            if (str == null || str.length() == 0)
                return Boolean.TRUE;
            return super.matches(str, treeIndex);
        }
        
        private TreeEntity[] createTxChildren() {
            TreeEntity[] tx = new TreeEntity[mFlow.getNumSlots()];
            for (int i=0;i<tx.length;i++) {
                tx[i] = new RtpflowSlot(mFlow, i);
            }    
            return tx;
        }

        /**
         * Filtered counts are 0 while the flow itself is hidden in the network's TX list.
         */
        public int numTxChannelSources(boolean filtered) {
            if (filtered) {
                if (mNetwork.isFilteredChild(TREE_TX, this))
                    return numFilteredChildren(TREE_TX);
                else 
                    return 0;
            } else {
                return numChildren(TREE_TX);
            }
        }
                   
        /**
         * Only a change in slot count rebuilds anything. Existing slots are cleared and filtered
         * first, then new slots are created when any exist; other flow changes fire nothing here.
         * A flow going from 8 slots to 4 drops all eight and creates slots 01 to 04.
         */
        public void update(IObservable o, Object arg) {
            if (o == mFlow) {
                if (numChildren(TREE_TX) != mFlow.getNumSlots()) {
                    if (numChildren(TREE_TX) > 0) {
                        clearChildren(TREE_TX);
                        updateFiltering(TREE_TX);
                    }
                    if (mFlow.getNumSlots() > 0) {
                        setChildren(TREE_TX, createTxChildren());
                        updateFiltering(TREE_TX);
                    }
                    fireChanges();
                }
            }
        }
        
        /**
         * Slots always report media type 3, so any other mediaType finds nothing.
         */
        public RtpflowSlot getSlotWithId(int mediaType, int slotId) {
            for (int i=0;i<numChildren(TREE_TX);i++) {
                RtpflowSlot child = (RtpflowSlot)childAtIndex(TREE_TX, i);
                if (child.getMediaType() == mediaType &&
                    child.getSlotId() == slotId)
                    return child;      
            }
            return null;
        }
        
    }
    
    /**
     * Root of both trees. It observes the device list and the RTP flow list, and keeps maps from
     * device name to Device and from flow id to AES67flow for removal and lookup. Devices appear
     * in both trees, while flows appear only in TREE_TX. Every structural change re-filters the
     * affected sides and fires a grid event.
     */
    public class Network extends TreeEntity implements IObserver {
        private IDevices mDevices;
        private HashMap mDeviceMap = new HashMap();
        private IRtpFlows mRtpFlows;
        private HashMap mAES67FlowMap = new HashMap();
    
        public Network() {
            super(true, true, null);
        }
       
        /**
         * Moves observation to the new list, then rebuilds the devices from it. A null list leaves
         * the network with flows only.
         */
        public void setDevices(IDevices devices) {
            if (mDevices != null)
                mDevices.removeObserver(this);
            mDevices = devices;
            if (mDevices != null)
                mDevices.addObserver(this);
    
            resetDevices();
        }       
        
        public IDevices getDevices() {
            return mDevices;
        }
    
        /**
         * Same pattern as setDevices for flows; a null list removes every flow node.
         */
        public void setRtpFlows(IRtpFlows flows) {
            if (mRtpFlows != null)
                mRtpFlows.removeObserver(this);
            mRtpFlows = flows;
            if (mRtpFlows != null)
                mRtpFlows.addObserver(this);
    
            resetFlows();
        }       
        
        public IRtpFlows getRtpFlows() {
            return mRtpFlows;
        }
        
        /**
         * Existing devices are terminated before the map is cleared and they leave both lists,
         * while flows stay in the TX list. Each new Device goes into the RX list in collection
         * order and into the TX list by compare order, as addDevice does.
         */
        private void resetDevices() {
            for (Iterator i = mDeviceMap.values().iterator(); i.hasNext();) {
                Device d = (Device) i.next();
                d.terminate();
            }
            mDeviceMap.clear();
            // Removes only Device nodes from TX, so AES67flow children stay in place.
            removeTxChildren(Device.class);
            clearChildren(TREE_RX);
        
            if (mDevices != null) {
                int numDevices = mDevices.numDevices();
                TreeEntity[] devices = new TreeEntity[numDevices];
                for (int d = 0; d < numDevices; d++) {
                    IDevice iDevice = mDevices.deviceAtIndex(d);
                    devices[d] = new Device(iDevice);
                    // Keyed by device name, so with two devices of the same name only the later
                    // one stays in the map, while both remain in the trees.
                    mDeviceMap.put(iDevice.getName(), devices[d]);
                    addChild(TREE_TX, devices[d]);
                }
    
                setChildren(TREE_RX, devices);
            }
    
            updateFiltering(TREE_TX);
            updateFiltering(TREE_RX);
            
            fireChanges();
        }
        
        /**
         * Mirrors resetDevices for flows. Flows live only in TREE_TX, so the RX side is neither
         * cleared nor re-filtered.
         */
        private void resetFlows() {
            for (Iterator i = mAES67FlowMap.values().iterator(); i.hasNext();) {
                AES67flow d = (AES67flow) i.next();
                d.terminate();
            }
            mAES67FlowMap.clear();
            removeTxChildren(AES67flow.class);
        
            if (mRtpFlows != null) {
                int numFlows = mRtpFlows.numRtpFlows();
                for (int d = 0; d < numFlows; d++) {
                    IRtpFlow iFlow = mRtpFlows.rtpFlowAtIndex(d);
                    AES67flow flow = new AES67flow(iFlow);
                    mAES67FlowMap.put(iFlow.getFlowId(), flow);
                    addChild(TREE_TX, flow);
                }
            }
    
            updateFiltering(TREE_TX);
            
            fireChanges();
        }

        /**
         * Filters by runtime class through the live iterator. Each removed node has its TX side
         * cleared, which disposes its descendants, but the node itself is not passed to
         * tryDispose.
         */
        private void removeTxChildren(Class<?> kind) {
            for (Iterator<ITreeEntity> i = iterator(TREE_TX); i.hasNext();) {
                ITreeEntity child = i.next();
                if (kind.isInstance(child)) {
                    i.remove();
                    ((TreeEntity)child).clearChildren(TREE_TX);
                }
            }
        }

        /**
         * Unlike resetDevices, it inserts the device into both trees in compare order.
         */
        private void addDevice(IDevice iDevice) {
            Device device = new Device(iDevice);
            mDeviceMap.put(iDevice.getName(), device);
    
            // Add device to tree
            addChild(TREE_TX, device);
            addChild(TREE_RX, device);
    
            updateFiltering(TREE_TX);
            updateFiltering(TREE_RX);
    
            fireChanges();
        }
    
        /**
         * Looks the node up by name, so it removes whichever node the map currently holds for that
         * name. An unknown name is ignored and fires nothing.
         */
        private void removeDevice(IDevice iDevice) {
            Device device = (Device) mDeviceMap.remove(iDevice.getName());
    
            if (device != null) {
                device.terminate();
                removeChild(TREE_TX, device);
                removeChild(TREE_RX, device);
    
                updateFiltering(TREE_TX);
                updateFiltering(TREE_RX);
    
                fireChanges();
            }
        }
        
        /**
         * Keyed by flow id; the flow goes into the TX tree only, in compare order.
         */
        private void addAES67Flow(IRtpFlow iFlow) {
            AES67flow flow = new AES67flow(iFlow);
            mAES67FlowMap.put(iFlow.getFlowId(), flow);
    
            // Add flow to tree
            addChild(TREE_TX, flow);
            
            updateFiltering(TREE_TX);
    
            fireChanges();
        }
       
        /**
         * Looks the node up by flow id. An unknown id is ignored and fires nothing.
         */
        private void removeAES67Flow(IRtpFlow iFlow) {
            AES67flow flow = (AES67flow) mAES67FlowMap.remove(iFlow.getFlowId());
    
            if (flow != null) {
                flow.terminate();
                removeChild(TREE_TX, flow);
                
                updateFiltering(TREE_TX);
    
                fireChanges();
            }
        }
        
        /**
         * Dispatches by list type. A "replaced" update removes the old entry and adds the new one,
         * so the node is rebuilt from scratch rather than updated in place.
         */
        public void update(IObservable observable, Object arg) {
           if (observable instanceof IDevices) {
                 IDevices.Update update = (IDevices.Update)arg;
                 String type = update.getType();
    
                 if (type == "added")
                     addDevice(update.getNewDevice());
                 if (type == "replaced") {
                     removeDevice(update.getOldDevice());
                     addDevice(update.getNewDevice());
                 } else if (type == "removed") {
                     removeDevice(update.getOldDevice());
                 } else if (type == "reset") {
                     resetDevices();
                 }
           } else if (observable instanceof IRtpFlows) {
               IRtpFlows.Update update = (IRtpFlows.Update)arg;
               if (update.getType() == "added")
                   addAES67Flow(update.getNewFlow());
               else if (update.getType() == "replaced") {
                   removeAES67Flow(update.getOldFlow());
                   addAES67Flow(update.getNewFlow());
               } else if (update.getType() == "removed")
                   removeAES67Flow(update.getOldFlow());
               else if (update.getType() == "reset") 
                   resetFlows();
           }
        }
        
        /** control grid -> preset support. */
        public IDeviceSource deviceSourceWithName(boolean filtered, String name) {
             Device device = (Device) mDeviceMap.get(name);
             if (device == null)
                 return null;
    
             if (filtered) {
                 if (isFilteredChild(TREE_RX, device))
                     return device;
             } else {
                 return device;
             }
    
             return null;
         }
    }
    
    /**
     * The rate limiter must be non-null, and the listener added here is where grid listeners are
     * actually notified. Listeners are copied into an array first, so the loop is unaffected by
     * listeners added or removed during delivery. A null network creates a fresh Network; devices
     * and flows are attached later through setDevices and setRtpFlows.
     */
    public RouterDevicesGridModel(boolean showHidden, IIssues issues, IDanteDomainHandler domainHandler, ChannelConnections channelConnections, SubscriptionConnections subscriptionConnections, EventRateLimiter rateLimiter, Network network) {
        mChannelConnections = channelConnections;
        mSubscriptionConnections = subscriptionConnections;
        mGridModelListeners = new ArrayList();
        mNetwork = network != null ? network : new Network();
        mStrings = new String[2];
        mShowHidden = showHidden;
        mIssues = issues;
        mDomainHandler = domainHandler;
            
        mRateLimiter = rateLimiter;
        mRateLimiter.addEventListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IGridModelListener[] listeners = (IGridModelListener[])
                mGridModelListeners.toArray(new IGridModelListener[mGridModelListeners.size()]);
                GridModelEvent event = new GridModelEvent(RouterDevicesGridModel.this);
                
                for (int i = 0; i < listeners.length; i++)
                    listeners[i].gridModelChanged(event);
            }
        });
    }
 
    public void addGridModelListener(IGridModelListener listener) {
        mGridModelListeners.add(listener);
    }

    public void removeGridModelListener(IGridModelListener listener) {
        mGridModelListeners.remove(listener);
    }

    /**
     * Does nothing when no grid listener is registered. Otherwise the rate limiter decides when,
     * and how often, the constructor's listener notifies the grid listeners.
     */
    protected void fireChanges()
    {
    	if (mGridModelListeners.size() == 0) {
    		return;
    	}
        
        mRateLimiter.submitEvent();
    }

    /**
     * Both trees share the network as root, so treeIndex is ignored.
     */
    public ITreeEntity getRootEntity(int treeIndex) {
        return mNetwork;
    }
    
    /**
     * A null parent stands for the root. Counts are of filtered children, so the grid only sees
     * nodes the current filter shows.
     */
    public int getNumChildren(int tree, ITreeEntity parent) {
        if (parent == null)
            return mNetwork.numFilteredChildren(tree);
        else
            return parent.numFilteredChildren(tree);
    }
    
    public ITreeEntity getChild(int tree, ITreeEntity parent, int index) {
        if (parent == null)
            return mNetwork.filteredChildAtIndex(tree, index);
        else
            return parent.filteredChildAtIndex(tree, index);
    }
    
    /**
     * Maps a TX node (primary) and an RX node (secondary) to a cell state. Device rows are checked
     * against devices, channels and groups for self versus other. Channel and slot rows add the
     * subscription status, the enabled flag and the canSubscribeTo result. TX groups and AES67
     * flows give coarse group or flow states, and a flow counts as self when its origin name
     * matches the device name. Pairs not covered return null.
     */
    public Object getGridElement(ITreeEntity primary, ITreeEntity secondary) {
            if (primary instanceof Device) {                
                if (secondary instanceof Device) {
                    if (primary == secondary) {
                        if (((Device)primary).canSubscribeSelf())
                            return RouterDevicesUtils.ROUTER_ROUTER_SELF_OK;
                        else
                            return RouterDevicesUtils.ROUTER_ROUTER_SELF_ERROR;
                    } else {
                        return RouterDevicesUtils.ROUTER_ROUTER_OTHER;
                    }
                }
                
                // Channels reaching the secondary position come from the RX tree, so the cast to
                // RxChannel relies on them being receive channels.
                if (secondary instanceof Channel) {
                    if (((RxChannel)secondary).mDevice == primary) {
                        if (((RxChannel)secondary).canSubscribeSelf())
                            return RouterDevicesUtils.ROUTER_CHANNEL_SELF_OK;
                        else
                            return RouterDevicesUtils.ROUTER_CHANNEL_SELF_ERROR;
                            
                    } else {
                        return RouterDevicesUtils.ROUTER_CHANNEL_OTHER;
                    }
                }
                
                if (secondary instanceof RxChannelGroup) {
                    if (((RxChannelGroup)secondary).mDevice == primary) {
                        if (((RxChannelGroup)secondary).canSubscribeSelf())
                            return RouterDevicesUtils.ROUTER_CHANNEL_GROUP_SELF_OK;
                        else
                            return RouterDevicesUtils.ROUTER_CHANNEL_GROUP_SELF_ERROR;
                            
                    } else {
                        return RouterDevicesUtils.ROUTER_CHANNEL_GROUP_OTHER;
                    }
                }
               
            } else if (primary instanceof Subscribable) {    
                Subscribable tx = (Subscribable)primary;
                if (secondary instanceof Device) {
                    if (tx.getDevice() == secondary) { 
                        if (((Device)secondary).canSubscribeSelf())
                            return RouterDevicesUtils.CHANNEL_ROUTER_SELF_OK;
                        else
                            return RouterDevicesUtils.CHANNEL_ROUTER_SELF_ERROR;
                    } else {
                        if (tx.isEnabled())
                            return RouterDevicesUtils.CHANNEL_ROUTER_OTHER;
                            else
                            return RouterDevicesUtils.CHANNEL_ROUTER_DISABLED;
                    }
                }
                
                // The order of checks sets precedence: a self pair that cannot self-subscribe
                // comes first, then an existing matching subscription, shown as OK even if the TX
                // is now disabled. Next come a disabled TX, then canSubscribeTo failures, then an
                // RX already subscribed elsewhere, and finally self versus other.
                if (secondary instanceof Channel) {
                    RxChannel rxc = (RxChannel)secondary; 
                    if (rxc.mDevice == tx.getDevice() && !rxc.canSubscribeSelf())
                        return RouterDevicesUtils.CHANNEL_CHANNEL_SELF_ERROR;
                    
                    if (rxc.isSubscribedTo(tx))
                        return RouterDevicesUtils.CHANNEL_CHANNEL_OK;
                            
                    if (tx.isEnabled() == false)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_DISABLED;
                    
                    int subscribable = rxc.canSubscribeTo(tx);
                             
                    if (subscribable == SUBSCRIPTION_INVALID_CLOCK_DOMAIN)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_CLOCK_DOMAIN;
                    if (subscribable == SUBSCRIPTION_INVALID_SAMPLE_RATE)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_RATE;
                    if (subscribable == SUBSCRIPTION_INVALID_ENCODINGS)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_ENC;
                    if (subscribable == SUBSCRIPTION_INVALID_NO_DATA)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_DATA;
                    if (subscribable == SUBSCRIPTION_INVALID_SUBNET_FOR_ENROLLED_DEVICE)
                        return RouterDevicesUtils.ROUTER_ROUTER_SUBNET_MISMATCH;
                    if (subscribable == SUBSCRIPTION_INVALID_SUBNET_FOR_LEGACY_DEVICE)
                        return RouterDevicesUtils.ROUTER_ROUTER_SUBNET_MISMATCH;
                    if (subscribable == SUBSCRIPTION_INVALID_DOMAIN_CAPABILITY)
                        return RouterDevicesUtils.DOMAIN_CAPABILITY_ACCESS_DENIED;
                    if (subscribable == SUBSCRIPTION_INVALID_VIRTUAL_TO_LEGACY)
                        return RouterDevicesUtils.VIRTUAL_TO_LEGACY_ACCESS_DENIED;
                    // Media-type and general format mismatches share the missing-data cell state.
                    if (subscribable == SUBSCRIPTION_INVALID_MEDIA_TYPE)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_DATA;
                    if (subscribable == SUBSCRIPTION_INVALID_FORMAT)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_MISMATCH_DATA;
                    
                    // Reached only for a compatible pair that is not the current route, so a
                    // non-null subscription means the receiver already takes another source.
                    if (rxc.mSubscription != null)
                        return RouterDevicesUtils.CHANNEL_CHANNEL_ALREADY;
                  
                    if (rxc.mDevice == tx.getDevice())
                        return RouterDevicesUtils.CHANNEL_CHANNEL_SELF_OK;
                        
                    return RouterDevicesUtils.CHANNEL_CHANNEL_OTHER;
                }
                
                if (secondary instanceof RxChannelGroup)
                    return RouterDevicesUtils.CHANNEL_CHANNEL_GROUP;
                        
            } else if (primary instanceof TxChannelGroup) {
                TxChannelGroup txGroup = (TxChannelGroup)primary;
                
                if (secondary instanceof Channel)
                    return RouterDevicesUtils.CHANNEL_GROUP_CHANNEL;

                if (secondary instanceof Device) {
                    if (txGroup.mDevice == secondary) {
                        if (((Device)secondary).canSubscribeSelf())
                            return RouterDevicesUtils.CHANNEL_GROUP_ROUTER_SELF_OK;
                        else
                            return RouterDevicesUtils.CHANNEL_GROUP_ROUTER_SELF_ERROR;
                    } else {
                        return RouterDevicesUtils.CHANNEL_GROUP_ROUTER_OTHER;
                    }
                }
                
                if (secondary instanceof RxChannelGroup) { 
                    RxChannelGroup rxChannelGroup = (RxChannelGroup)secondary;
                    if (txGroup.mDevice == rxChannelGroup.mDevice) {
                        if (rxChannelGroup.canSubscribeSelf())
                            return RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_SELF_OK;
                        else
                        	return RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_SELF_ERROR;
                    }
                    
                    return RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_OTHER;
                }
            }
            
            // AES67flow is not Subscribable, so it falls through the chain above and is handled
            // here. A case-insensitive match between the flow's origin name and the device name
            // marks a self cell, and a flow without an origin name is never self.
            if (primary instanceof AES67flow) {
                String aes67DeviceName = ((AES67flow)primary).getFlow().getOriginName();
                
                if (secondary instanceof Device) {
                    if (aes67DeviceName != null)
                        return (aes67DeviceName.equalsIgnoreCase(((Device)secondary).getName())) ?  RouterDevicesUtils.AES67FLOW_ROUTER_SELF : RouterDevicesUtils.AES67FLOW_ROUTER;
                    else
                        return RouterDevicesUtils.AES67FLOW_ROUTER;
                } 
                if (secondary instanceof Channel) {
                    if (aes67DeviceName != null)
                        return (((RxChannel)secondary).mDevice.getName().equalsIgnoreCase(aes67DeviceName)) ? RouterDevicesUtils.AES67FLOW_CHANNEL_SELF : RouterDevicesUtils.AES67FLOW_CHANNEL;
                    else
                        return RouterDevicesUtils.AES67FLOW_CHANNEL;
                }  
                
                if (secondary instanceof RxChannelGroup) {
                    if (aes67DeviceName != null)
                        return (((RxChannelGroup)secondary).mDevice.getName().equalsIgnoreCase(aes67DeviceName)) ? RouterDevicesUtils.AES67FLOW_CHANNEL_GROUP_SELF : RouterDevicesUtils.AES67FLOW_CHANNEL_GROUP;
                    else
                        return RouterDevicesUtils.AES67FLOW_CHANNEL_GROUP;
                }
            }
           
        return null;
    }

    public void setDevices(IDevices devices) {
        mNetwork.setDevices(devices);
    }
 
    
    public void setRtpFlows(IRtpFlows rtpflows) {
        mNetwork.setRtpFlows(rtpflows);
    }
    
    
    public IDevices getDevices() {
        return mNetwork.getDevices();
    }
    
    public IRtpFlows getRtpFlows() {
        return mNetwork.getRtpFlows();
    }
       
    /**
     * Lowercases once so that TreeEntity.matches can compare against lowercase names. Only the
     * given tree is re-filtered from the root, after which both a grid change and a filter-change
     * event are fired. A null or empty string removes the filter.
     */
    public void setFilterString(int treeIndex, String str) { 
        mStrings[treeIndex] = str != null ? str.toLowerCase() : null; 
        mNetwork.updateFiltering(treeIndex);
        
        fireChanges();
        fireFilterChanged(this);
    }
    
    /**
     * Unfiltered devices, in RX tree order.
     */
    public int numDeviceSources() {
        return mNetwork.numChildren(TREE_RX);
    }
    
    public IDeviceSource deviceSourceAtIndex(int index) {
        return (IDeviceSource)mNetwork.childAtIndex(TREE_RX, index);
    }
    
    /** control grid -> preset support. */
    public IDeviceSource deviceSourceWithName(String name) {
        return mNetwork.deviceSourceWithName(false, name);
    }
       
    /**
     * The hidden-entry rules affect matches on both sides, so both trees are re-filtered.
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
        mNetwork.updateFiltering(TREE_TX);
        mNetwork.updateFiltering(TREE_RX);
        fireChanges();
    }
    
    /**
     * Resolves channels and groups through their Device node to the IDevice. Any other entity,
     * including flows and slots, gives null.
     */
    public static IDevice getDeviceFromEntity(ITreeEntity entity) {
        if (entity instanceof Channel) {
            return ((Channel)entity) != null ? 
                ((Channel)entity).getDevice() != null ? ((Channel)entity).getDevice().getDevice() : null : null ; 
        } else if (entity instanceof ChannelGroup) {
            return ((ChannelGroup)entity) != null ? 
                ((ChannelGroup)entity).getDevice() != null ? ((ChannelGroup)entity).getDevice().getDevice() : null : null ;
        } else if (entity instanceof Device) {
            return ((Device)entity) != null ? ((Device)entity).getDevice() : null;
        } else {
            return null;
        }
    }

    public String getFilterString(int axis) {
        return mStrings[axis];
    }
    
    /**
     * Holds filter-change listeners only; grid listeners are kept separately in
     * mGridModelListeners.
     */
    protected EventListenerList listenerList = new EventListenerList();
    
    public void addFilterChangeListener(FilterChangeListener l) {
        listenerList.add(FilterChangeListener.class, l);
    }
    
    public void removeFilterChangeListener(FilterChangeListener l) {
        listenerList.remove(FilterChangeListener.class, l);
    }
    
    public FilterChangeListener[] getFilterChangeListeners() {
        return listenerList.getListeners(
                FilterChangeListener.class);
    }
    
    protected void fireFilterChanged(Object source) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        FilterChangedEvent e = null;
        // The list stores class and listener pairs, so stepping by 2 from length - 2 lands on each
        // pair's class entry.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == FilterChangeListener.class) {
                // Lazily create the event:
                if (e == null)
                    e = new FilterChangedEvent(source);
                ((FilterChangeListener)listeners[i+1]).filterChanged(e);
            }
        }
    }
    
    /**
     * Returns null when no registry was supplied, which leaves RxChannels without a channel
     * connection.
     */
    public IChannelConnection getChannelConnection(IRxChannel rxChannel) {
        return mChannelConnections != null ? 
            mChannelConnections.connectionFor(rxChannel) : null;
    }
    
    /**
     * Returns null when no registry was supplied; setSubscriptionConnection then attaches no
     * observer.
     */
    public ISubscriptionConnection getSubscriptionConnection(IRxChannel rxChannel) {
        return mSubscriptionConnections != null ? 
            mSubscriptionConnections.connectionFor(rxChannel) : null;
    }
    
    public SubscriptionConnections getSubscriptionConnections() {
        return mSubscriptionConnections;
    }
}
