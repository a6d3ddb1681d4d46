/*
 * Mirrors a discoverer's channel advertisements as a read-only Swing tree of four levels: a root
 * object, routers sorted by name, channels sorted by id, and extra labels under a channel.
 * setDiscoverer subscribes the model and rebuilds it through reset. After that, each update
 * notification is sent to an add, replace or remove step that edits the sorted lists in place and
 * fires the matching tree event. validateTree then uses assertions to check that each discoverer
 * advertisement is held exactly once. The inner Router, Channel and Label classes share the
 * model's mUpdating flag, which makes format matching report 0 while an update runs.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.IDiscoverer;
import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.router.IChannelAdvertisement;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.tree.TreePath;

/**
 * Tree model for presenting channel advertisements grouped by server device. 
 */
public class ChannelWatcherTreeModel extends AbstractTreeModel implements IObserver, IUpdateConstants {
    private IDiscoverer mDiscoverer;
    /**
     * Plain sentinel object; the tree methods recognise the root by identity, not by type.
     */
    private Object mRootNode;
    /**
     * Kept in Router.compareTo order so that Collections.binarySearch in addChannel finds
     * insertion points; each insertion and removal must also update mDeviceNames.
     */
    private ArrayList mDevices;             /* devices sorted by name */
    /**
     * Maps the exact device name to the same Router object held in mDevices, so lookups need no
     * search of the list.
     */
    private Hashtable mDeviceNames;         /* device names - helps quick lookup */
    /**
     * Set for the whole of update; while it is true, Channel.matches answers 0 without looking at
     * formats.
     */
    private boolean mUpdating;
    
   
    public ChannelWatcherTreeModel() {
        mRootNode = new Object();
        mDevices = new ArrayList();
        mDeviceNames = new Hashtable();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    public Object getChild(Object parent, int index) {
        // Routers are reached through mDevices and channels through their own sorted list, but a
        // channel's children skip its first label, which Channel.getChild accounts for.
        if (parent == mRootNode) {
            return mDevices.get(index);
        }
        else if (parent instanceof Router) {
            return ((Router)parent).mChannels.get(index);
        }
        else if (parent instanceof ChannelWatcherTreeModel.Channel) {
            return ((Channel)parent).getChild(index);
        }
        else {
            assert false;
            return null;
        }
    }

    public int getChildCount(Object parent) {
        if (parent == mRootNode) {
            return mDevices.size();
        }
        else if (parent instanceof Router) {
            return ((Router)parent).mChannels.size();
        }
        else if (parent instanceof Channel) {
            return ((Channel)parent).getChildCount();
        }
        else if (parent instanceof Label) {
            // Labels are always leaves, so isLeaf is true for them and for any channel with at
            // most one label.
            return 0;
        }
        else {
            assert false;
            return 0;
        }     
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (parent == mRootNode) {
            return mDevices.indexOf(child);
        }
        else if (parent instanceof Router) {
            return ((Router)parent).mChannels.indexOf(child);
        }
        else if (parent instanceof Channel) {
            return ((Channel)parent).getIndexOfChild(child);
        }
        else {
            assert false;
            return -1;
        }   
    }

    public Object getRoot() {
        return mRootNode;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object value) {
        // Cell edits from a view are refused; the tree changes only through discoverer updates.
        throw new UnsupportedOperationException("Unexpected call in ChannelTreeModel");
    }

    /** 
     * Returns a router object with the given name (or null, if none found). 
     * 
     * @param devname
     * @return
     */
    public Router getRouter(String devname) {
        if (devname == null) {
            return null;
        }
        // Matches only the exact name, including case, because the table key is the advertised
        // device name.
        return (Router)mDeviceNames.get(devname);
    }

    /**
     * Sets the object that does discover of channels on the network.
     * 
     * @param discoverer
     */
    public synchronized void setDiscoverer(IDiscoverer discoverer) {
        // The old discoverer's routers are dropped before the new one is attached; reset clears
        // the lists again and rebuilds from the new source, or leaves an empty root when the
        // argument is null.
        if (mDiscoverer != null) {
            mDiscoverer.removeObserver(this);
            mDevices.clear();
            mDeviceNames.clear();
        }
        mDiscoverer = discoverer;
        if (mDiscoverer != null) {
            mDiscoverer.addObserver(this);
        }
        reset();
        validateTree();
    }
    
    /**
     * Called when device or channel has changed. 
     */
    public void update(IObservable observable, Object arg) {
        // The flag is cleared only at the end, so an exception from an edit step leaves it set.
        mUpdating = true;

        IDiscoverer.Update change = (IDiscoverer.Update)arg;
        String type = change.getType();
        IChannelAdvertisement oldAd = (IChannelAdvertisement)change.getOldAdvertisement();
        IChannelAdvertisement newAd = (IChannelAdvertisement)change.getNewAdvertisement();
        
        // The type is compared by reference with the literals, and a type matching none of the
        // four changes nothing before validation runs.
        if (type == "added") {
            addChannel(newAd, true);
        }
        else if (type == "replaced") {
            replaceChannel(oldAd, newAd);
        }
        else if (type == "removed") {
            removeChannel(oldAd);
        }
        else if (type == "reset") {
            reset();
        }
        
        validateTree();
        
        mUpdating = false;
    }
    
    /**
     * Adds an advertisement to the tree. 
     * 
     * @param newAd
     */
    private void addChannel(IChannelAdvertisement newAd, boolean broadcast) {
        String devname = newAd.getDeviceName();
        Router router = (Router)mDeviceNames.get(devname);
        // path stays null until the highest newly created node is found; later steps test for null
        // so that they do not overwrite it, and one event covers the whole new subtree.
        Object[] path = null;
        int[] childIndices = null;
        Object[] children = null;

        /* Get/create router */
        if (router == null) {
            router = new Router(devname);
            mDeviceNames.put(devname, router);
            // binarySearch returns -(insertion point) - 1 for a missing key, so -3 becomes index
            // 2; the result must be negative because the name lookup just missed.
            int index = Collections.binarySearch(mDevices, router);
            assert index < 0;
            index = -index - 1;
            mDevices.add(index, router);
            // A new router is reported as one insertion at the root, and the channel and label
            // added below it belong to that insertion.
            if (broadcast && path == null) {
                path = new Object[]{mRootNode};
                childIndices = new int[]{index};
                children = new Object[]{router};
            }
        }
        
        /* Get/create channel */
        Channel channel = router.channelWithId(newAd.getId());
        if (channel == null) {
            // The channel starts with no default advertisement; one of the branches below attaches
            // either the default or a label.
            channel = new Channel(router, newAd.getId(), null);
            int index = Collections.binarySearch(router.mChannels, channel);
            assert index < 0;
            index = -index - 1;
            router.mChannels.add(index, channel);
            if (broadcast && path == null) {
                path = new Object[]{mRootNode, router};
                childIndices = new int[]{index};
                children = new Object[]{channel};
            }
        }
        
        /* Get/create label */
        if (newAd.isDefault()) {
            channel.mAdvertisement = newAd;
            // Setting the default on a channel that already existed can change its displayed name,
            // so the channel is reported as a structure change rather than an insertion.
            if (broadcast && path == null) {
                path = new Object[]{mRootNode, router, channel};
            }
        }
        else {
            // Labels stay in the order set by the advertisements' own compareTo; a label that
            // sorts to position 0 becomes the channel's displayed name instead of a child.
            Label label = new Label(channel, newAd);
            int index = Collections.binarySearch(channel.mLabels, label);
            assert index < 0;
            index = -index - 1;
            channel.mLabels.add(index, label);
            if (broadcast && path == null) {
                // Adding a label under a channel that already existed can shift which label is
                // shown as the channel and which are children, so the whole channel subtree is
                // reported as changed.
                path = new Object[]{mRootNode, router, channel};
            }
        }
        
        if (broadcast) {
            if (childIndices != null && children != null) {
                // Child indices are set only when a router or channel was created; any other
                // broadcast path ends in a structure change at the channel.
                fireTreeNodesInserted(path, childIndices, children);
            }
            else {
                fireTreeStructureChanged(path);
            }
        }
    }

    /**
     * Replaces an advertisement in the tree. 
     * 
     * @param oldAd
     * @param newAd
     */
    private void replaceChannel(IChannelAdvertisement oldAd, IChannelAdvertisement newAd) {
        // The label is found by the old channel name, and the asserts require that the name,
        // device and default flag stay the same, so only the advertisement object is swapped and
        // the tree shape is unchanged.
        String devname = oldAd.getDeviceName();
        String chname = oldAd.getChannelName();
        assert oldAd.getDeviceName().equals(newAd.getDeviceName());
        assert oldAd.getChannelName().equals(newAd.getChannelName());
        assert oldAd.isDefault() == newAd.isDefault();

        Router router = (Router)mDeviceNames.get(devname);
        if (router == null) {
            assert false;
            return;
        }
       
        Channel channel = router.channelWithId(oldAd.getId());
        assert channel != null;
        
        /* Update channel */
        if (oldAd.isDefault()) {
            channel.mAdvertisement = newAd;
            Object[] path = new Object[] {mRootNode, router, channel};
            // Only a change event is sent, with no child indices, because no node moves.
            fireTreeNodesChanged(path, null, null);
        }
        else {
            // Searches the labels by exact channel name and takes the first that matches.
            Label label = channel.labelWithName(chname);
            assert label != null;
            label.mAdvertisement = newAd;
            Object[] path = new Object[] {mRootNode, router, channel, label};
            fireTreeNodesChanged(path, null, null);
        }
    }
    
    /**
     * Remove an advertisement in the tree. 
     * 
     * @param oldAd
     */
    private void removeChannel(IChannelAdvertisement oldAd) {
        String devname = oldAd.getDeviceName();
        // Each later step that empties a level overwrites the event, so the event is raised at the
        // highest level that lost a node.
        Object[] path = null;
        int[] childIndices = null;
        Object[] children = null;

        /* Get router */
        Router router = (Router)mDeviceNames.get(devname);
        if (router == null) {
            assert false;
            return;
        }

        /* Get channel */
        Channel channel = router.channelWithId(oldAd.getId());
        if (channel == null) {
            assert false;
            return;
        }
        
        
        /* Get label */
        if (oldAd.isDefault()) {
            channel.mAdvertisement = null;
        }
        else {
            String chname = oldAd.getChannelName();
            Label label = channel.labelWithName(chname);
            assert label != null;
            channel.mLabels.remove(label);
           
            // Removing a label changes which labels are children and can change the channel's
            // displayed name, so the channel subtree is reported as a structure change.
            path = new Object[]{mRootNode, router, channel};
            childIndices = null;
            children = null;
        }
        
        // A channel that has neither a default advertisement nor any label is dropped, so
        // Channel.matches and getChannelName never see one that is empty.
        if (channel.mAdvertisement == null && channel.mLabels.size() == 0) {
            router.mChannels.remove(channel);
            path = new Object[]{mRootNode, router};
            childIndices = null;
            children = null;
        }
        
        if (router.mChannels.size() == 0) {
            // The index is read before removal because the removal event must carry the router's
            // former position; for example, removing the last label of a router's only channel
            // reports the router removed at its old index under the root.
            int index = mDevices.indexOf(router);
            assert index >= 0;
            mDevices.remove(router);
            mDeviceNames.remove(router.mName);
            path = new Object[]{mRootNode};
            childIndices = new int[]{index};
            children = new Object[]{router};
        }

        /* Send event if necessary */
        if (path != null) {
            if (childIndices != null && children != null) {
                fireTreeNodesRemoved(path, childIndices, children);
            }
            else {
                fireTreeStructureChanged(path);
            }
        }
    }

    /**
     * Repopulate the tree model. 
     */
    private void reset() {
        // Rebuilds from the advertisements of the discoverer without firing per-node events. One
        // structure change at the root then replaces them all.
        mDevices.clear();
        mDeviceNames.clear();
        if (mDiscoverer != null) {
            // The advertisement count is read again on every pass, so the loop follows the
            // discoverer's current size.
            for (int i = 0; i < mDiscoverer.numAdvertisements(); i++) {
                IChannelAdvertisement ad = (IChannelAdvertisement)mDiscoverer.advertisementAtIndex(i);
                addChannel(ad, false);
            }
        }
        fireTreeStructureChanged(new TreePath(mRootNode));
    }

    /** 
     * Internal method used to check integrity of tree structure and contents.
     */
    private void validateTree() {
        // A detached model must be empty, which setDiscoverer ensures by clearing and resetting.
        if (mDiscoverer == null) {
            assert mDeviceNames.size() == 0;
            assert mDevices.size() == 0;
            return;
        }
        int n = mDiscoverer.numAdvertisements();
        IChannelAdvertisement[] definitions = new IChannelAdvertisement[n];
        // One flag per discoverer advertisement; each tree reference must hit an unflagged entry,
        // and at the end every entry must be flagged, so each one appears in the tree exactly
        // once.
        boolean[] definitionsFound = new boolean[n];
        
        for (int i = 0; i < definitions.length; i++) {
            definitions[i] = (IChannelAdvertisement)mDiscoverer.advertisementAtIndex(i);
        }
        
        for (int i = 0; i < mDevices.size(); i++) {
            Router router = (Router)mDevices.get(i);
            
            for (int j = 0; j < router.numChannels(); j++) {
                Channel channel = router.channelAtIndex(j);
                
                /* Check default label */
                if (channel.mAdvertisement != null) {
                    assert channel.mAdvertisement != null || channel.mLabels.size() > 0;
                    
                    int k;
                    for (k = 0; k < definitions.length; k++) {
                        // Advertisements are compared by identity, so an equal but different
                        // object held in the tree fails the check.
                        if (definitions[k] == channel.mAdvertisement) {
                            assert definitionsFound[k] == false;
                            definitionsFound[k] = true;
                            break;
                        }
                    }
                    assert k < definitions.length;
                }
                
                /* Check custom labels */
                for (int k = 0; k < channel.mLabels.size(); k++) {
                    Label label = (Label)channel.mLabels.get(k);
                    
                    int l;
                    for (l = 0; l < definitions.length; l++) {
                        if (definitions[l] == label.mAdvertisement) {
                            assert definitionsFound[l] == false;
                            definitionsFound[l] = true;
                            break;
                        }
                    }
                    assert l < definitions.length;
                }
            }
        }
        
        for (int i = 0; i < definitions.length; i++) {
            assert definitionsFound[i] == true;
        }
    }

  
    /**
     * Represents a server device. 
     */
    public class Router implements Comparable {
        /**
         * Name of device. 
         */
        private String mName;
        
        /**
         * Channels sorted by id. 
         */
        private ArrayList mChannels;
        
        public Router(String name) {
            mName = name;
            mChannels = new ArrayList();
        }
        
        public int numChannels() {
            return mChannels.size();
        }
        
        public Channel channelAtIndex(int index) {
            return (Channel)mChannels.get(index);
        }
        
        /**
         * Linear search by id; the list order is not used here.
         */
        public Channel channelWithId(int id) {
            for (int i = 0; i < mChannels.size(); i++) {
                Channel channel = (Channel)mChannels.get(i);
                if (channel.mId == id) {
                    return channel;
                }
            }
            return null;
        }
        
        /**
         * Ordering ignores case, with names that differ only in case ordered by exact name, while
         * the matches() method and the name lookups compare exact names.
         */
        public int compareTo(Object o) {
            // For example, "abc" against "ABC" compares equal ignoring case, and the exact
            // comparison then puts "ABC" first, because 'A' has a lower code than 'a'; distinct
            // names never compare as 0, which binarySearch in addChannel relies on.
            int result = mName.compareToIgnoreCase(((Router)o).mName);
            return result != 0 ? result : mName.compareTo(((Router)o).mName);
        }
        
        /**
         * Returns false for null without touching mName.
         */
        public boolean matches(String devname) {
            return devname != null && devname.equals(mName);
        }
        
        /**
         * The router matches when at least one of its channels returns 0 from its own matches,
         * which is always the case during an update when it has channels.
         */
        public boolean matches(AvailableFormats formats) {
            for (int i = 0; i < mChannels.size(); i++) {
                Channel channel = (Channel)mChannels.get(i);
                int match = channel.matches(formats);
                if (match == 0) {
                    return true;
                }
            }
            return false;
        }
        
        public String getName() {
            return mName;
        }
        
        public String toString() {
            return mName;
        }
   }
    
    /**
     * Represents a channel on a specific server device. An instance of this class may
     * have one or more labels associated with it, representing a custom channel name.
     * If no labels associated with this channel then it's name will be the default name
     * advertised by the server.
     */
    public class Channel implements Comparable {
        /**
         * Router that owns this channel. 
         */
        private Router mRouter;
        
        /**
         * Default advertisement representing this channel. 
         */
        private IChannelAdvertisement mAdvertisement;
        
        /**
         * Labels sorted by their advertisements.
         */
        private ArrayList mLabels;
       
        /**
         * Channel id. 
         */
        private int mId;
        
        /**
         * addChannel always passes null here and sets the default advertisement afterwards, if
         * there is one.
         */
        public Channel(Router router, int id, IChannelAdvertisement advertisement) {
            mRouter = router;
            mId = id;
            mAdvertisement = advertisement; /*default */
            mLabels = new ArrayList();
        }
        
        public boolean matches(String devname) {
            return mRouter.matches(devname);
        }
        
        public int matches(AvailableFormats formats) {
            // Reports 0 while the model is being changed, so callers testing formats then see
            // every channel as matching.
            if (mUpdating) {
                return 0;
            }
            
            
            // The first label, which is the one shown as the channel, takes precedence over the
            // default advertisement.
            if (mLabels.size() > 0) {
                return ((Label)mLabels.get(0)).matches(formats);
            }
            else if (mAdvertisement != null) {
                return mAdvertisement.getAvailableFormats().hasMatch(formats);
            }
            else {
                // Reached only when the channel has neither a label nor a default, which the
                // removal logic does not leave in the tree.
                assert mLabels.size() > 0;
                return ((Label)mLabels.get(0)).matches(formats);
            }
        }
        
        public String getChannelName() {
            // The displayed name comes from the first label when one exists, otherwise from the
            // default advertisement.
            if (mLabels.size() > 0) {
                return ((Label)mLabels.get(0)).getChannelName();
            }
            else {
                return mAdvertisement.getChannelName();
            }
        }
        
        public String getDeviceName() {
            // Always reads the default advertisement, even when labels exist.
            return mAdvertisement.getDeviceName();
        }
        
        protected Label labelWithName(String name) {
            for (int i = 0; i < mLabels.size(); i++) {
                Label label = (Label)mLabels.get(i);
                if (label.mAdvertisement.getChannelName().equals(name)) {
                    return label;
                }
            }
            return null;
        }

        public int compareTo(Object o) {
            // Ids are compared by subtraction, so a channel with id 3 sorts before one with id 7
            // (3 - 7 is -4).
            return mId - ((Channel)o).mId;
        }
 
        public int getChildCount() {
            if (mLabels.size() > 0) {
                // The first label stands for the channel itself, so two labels give one child and
                // a single label gives none.
                return mLabels.size() - 1;
            }
            else {
                return 0;
            }
        }        
 
        public Object getChild(int index) {
            if (mLabels.size() > 0) {
                // Child index 0 maps to label index 1, skipping the label that names the channel.
                return mLabels.get(index + 1);
            }
            else {
                return null;
            }
        }
 
        public int getIndexOfChild(Object child) {
            int index = mLabels.indexOf(child);
            // The first label, at index 0, is not a child and gives -1 like a missing object;
            // index 2 maps to child index 1.
            if (index > 0) {
                return index - 1;
            }
            else {
                return -1;
            }
        }
       
        public String toString() {
            
            return getChannelName();
        }
    }
    
    /**
     * Represents a custom channel name.
     */
    public class Label implements Comparable {
        /**
         * Channel that this label belongs to. 
         */
        private Channel mChannel;
        
        /**
         * Advertisement representing channel and name.
         */
        private IChannelAdvertisement mAdvertisement;
        
        public Label(Channel channel, IChannelAdvertisement advertisement) {
            mChannel = channel;
            mAdvertisement = advertisement;
        }
        
        public String getChannelName() {
            return mAdvertisement.getChannelName();
        }
        
        public String getDeviceName() {
            return mAdvertisement.getDeviceName();
        }
        
        public boolean matches(String devname) {
            return mChannel.matches(devname);
        }
        
        public int matches(AvailableFormats formats) {
            // Only the advertisement's own formats are checked; unlike Channel.matches, this
            // ignores mUpdating.
            return mAdvertisement.getAvailableFormats().hasMatch(formats);
        }
        
        public int compareTo(Object o) {
            // Label order, and so which label names the channel, is fully set by the
            // advertisement's compareTo.
            return mAdvertisement.compareTo(((Label)o).mAdvertisement);
        }
        
        public String toString() {
            return mAdvertisement.getChannelName();
        }
    }
}
