/*
 * Two-level Swing tree model over a MapFilteredDevices. Under a fixed string root it has one Pair
 * node per map key, and under each Pair the devices of that key's IDevices list. mKeys holds key
 * order for index lookups and mPairs maps each key to its node; reset and update keep the two in
 * step. The model observes the map and every per-key list, and any change fires a structure change
 * from the root. Until setMapFilteredDevices is called, the root has no children.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.MapFilteredDevices;
import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.tree.TreePath;

public class MapFilteredDevicesTreeModel extends AbstractTreeModel implements IObserver, IUpdateConstants {
    
    /**
     * Tree node for one key; toString returns the key's text so the tree shows the key as the
     * label.
     */
    private class Pair {
        private final Object mKey;
        private final IDevices mDevices;
        
        public Pair(Object pKey, IDevices pDevices) {
            mKey = pKey;
            mDevices = pDevices;
        }
        
        public String toString() {
            // Concatenation gives "null" for a null key instead of throwing.
            return mKey + "";
        }
    }
    
    /*****************************************************************************
    INSTANCE VARIABLES
    *****************************************************************************/
    
    public MapFilteredDevices mDevices;
    
    public MapFilteredDevicesTreeModel() {
        
            mKeys = new ArrayList();
            mPairs = new HashMap();
    }
    
    /**
     * Moves the observer registration from the old map to the new one, and rebuilds the key nodes
     * before listeners are told the structure changed.
     */
    public void setMapFilteredDevices(MapFilteredDevices pDevices) {
        if (mDevices != null) {
            mDevices.removeObserver(this);
        }
        mDevices = pDevices;
        if (mDevices != null) {
            mDevices.addObserver(this);
        }
        reset();
        fireTreeStructureChanged(new Object[] { mRoot });
    }
    
    public Object getRoot() {
        return mRoot;
    }
    
    public Object getChild(Object parent, int index) {
        if (parent == mRoot) {
            
            // Root children are looked up by position in mKeys, then mapped to their Pair node.
            Object key = mKeys.get(index);
            return mPairs.get(key);
        } else if (parent instanceof Pair) {
            
            return ((Pair) parent).mDevices.deviceAtIndex(index);
        }
        return null;
    }
    
    public int getChildCount(Object parent) {
        if (parent == mRoot) {
            return mKeys.size();
        } else if (parent instanceof Pair) {
            return ((Pair) parent).mDevices.numDevices();
        }
        return 0;
    }
    
    /**
     * Only the root and Pair nodes have children; everything else, meaning devices, is a leaf.
     */
    public boolean isLeaf(Object node) {
        if (node == mRoot) {
            return false;
        } else if (node instanceof Pair) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Edits are ignored; node values never change through the tree.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == mRoot) {
            // Accepts either a Pair or a bare key, and unwraps a Pair to its key before the
            // lookup.
            return mKeys.indexOf(child instanceof Pair ? ((Pair) child).mKey : child);
        } else if (parent instanceof Pair) {
            return ((Pair) parent).mDevices.getDeviceIndex((IDevice) child);
        } else {
            return -1;
        }
    }
    
    /**
     * Each old per-key list is unregistered before the rebuild, so dropped lists stop notifying
     * this model; keys are then re-added in the map's own order.
     */
    private void reset() {
        // Remove
        while (mKeys.size() > 0) {
            Object key = mKeys.remove(0);
            Pair pair = (Pair) mPairs.remove(key);
            pair.mDevices.removeObserver(this);
        }
        
        // Add
        if (mDevices != null) {
            for (int i = 0; i < mDevices.numKeys(); i++) {
                Object key = mDevices.keyAtIndex(i);
                IDevices devices = mDevices.devicesForKey(key);
                devices.addObserver(this);
                mKeys.add(key);
                mPairs.put(key, new Pair(key, devices));
            }
        }
    }
    
    public void update(IObservable o, Object arg) {
        if (o == mDevices) {
            IObservableMap.Update update = (IObservableMap.Update) arg;
            // An added key is appended, so it lands after existing keys whatever its position in
            // the map.
            if (update.getType() == "added") {
                Object key = update.getKey();
                IDevices devices = mDevices.devicesForKey(key);
                devices.addObserver(this);
                mKeys.add(key);
                mPairs.put(key, new Pair(key, devices));
            } else if (update.getType() == "removed") {
                Object key = update.getKey();
                mKeys.remove(key);
                Pair pair = (Pair) mPairs.remove(key);
                // Stops observing the removed key's device list.
                pair.mDevices.removeObserver(this);
            } else if (update.getType() == "reset") {
                reset();
            }
            // Fired for every map notification, including types that match none of the branches
            // above.
            fireTreeStructureChanged(new Object[] { mRoot });
        } else {
            // A per-key device list changed; refresh the whole tree
            fireTreeStructureChanged(new Object[] { mRoot });
        }
    }
    
    /**
     * Kept as a distinct String object because the root is recognised by identity, so a key equal
     * to "Keys" is not mistaken for the root.
     */
    private Object mRoot = new String("Keys");
    
    private ArrayList mKeys;
    
    private HashMap mPairs;
}
