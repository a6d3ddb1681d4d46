/*
 * Presents a legacy network preset and its descendants to a Swing JTree, with the given preset as
 * the root and each node's children taken from its IPreset methods. A node whose applicability is
 * "missing" or "filtered" is hidden as a leaf: getChild returns null, getChildCount returns 0,
 * getIndexOfChild returns -1 and isLeaf returns true. These four methods must agree, or the tree
 * would ask for children it is told do not exist.
 */
package com.quavetor.gui.presets.legacy;

import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.presets.legacy.IPreset;
import com.quavetor.presets.legacy.LegacyNetworkPreset;

import javax.swing.tree.TreePath;

public class NetworkPresetTreeModel extends AbstractTreeModel
{
	public NetworkPresetTreeModel(LegacyNetworkPreset preset) {
		mPreset = preset;
	}
	
    @Override
    public Object getChild(Object parent, int index) {
    	// The tree only hands back nodes this model produced, so every parent is an IPreset.
    	IPreset preset = (IPreset) parent;
    	if ( preset.getApplicability() == "missing" )
			return null;
		else if ( preset.getApplicability() == "filtered" )
			return null;

    	return preset.getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
    	IPreset preset = (IPreset) parent;
    	if ( preset.getApplicability() == "missing" )
    		return 0;
    	else if ( preset.getApplicability() == "filtered" )
    		return 0;

    	return preset.getNumChildren();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
    	IPreset preset = (IPreset) parent;
    	if ( preset.getApplicability() == "missing" )
    		return -1;
    	else if ( preset.getApplicability() == "filtered" )
    		return -1;

    	// The child must also be an IPreset, since it is cast before the lookup.
    	return preset.getChildIndex((IPreset) child);
    }

    @Override
    public Object getRoot() {
    	return mPreset;
    }

    @Override
    public boolean isLeaf(Object node) {
    	IPreset preset = (IPreset) node;
    	if ( preset.getApplicability() == "missing" )
	    	return true;
	    else if ( preset.getApplicability() == "filtered" )
			return true;
	    
		return preset.getNumChildren() == 0;
    }

    /**
     * Edits made in the tree are ignored, so the model never changes through the view.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    private LegacyNetworkPreset mPreset;
}
