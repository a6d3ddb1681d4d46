/*
 * Adapts a LegacyNetworkPreset hierarchy to Swing's TreeModel, treating every node as an IPreset
 * and passing child lookups on to it. A node whose applicability is "missing" or "filtered" is
 * reported as a leaf with no children, so the tree never opens it.
 */
package com.quavetor.gui.presets;

import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.presets.legacy.IPreset;
import com.quavetor.presets.legacy.LegacyNetworkPreset;

import javax.swing.tree.TreePath;

/**
 * Tree model over a preset hierarchy rooted at the LegacyNetworkPreset; every node is an IPreset.
 * Nothing can be edited.
 */
public class NetworkPresetTreeModel extends AbstractTreeModel
{
	private LegacyNetworkPreset mPreset;
	
	/**
	 * The preset given here is returned as the root by getRoot.
	 */
	public NetworkPresetTreeModel (LegacyNetworkPreset preset)
	{
		mPreset = preset;
	}

	public Object getChild(Object parent, int index)
	{
		IPreset preset = (IPreset) parent;
		// A missing or filtered node yields no child, which matches getChildCount returning 0 and
		// isLeaf returning true for it.
		if (preset.getApplicability() == "missing") return null;
		if (preset.getApplicability() == "filtered") return null;
		
		return preset.getChild(index);
	}

	public int getChildCount(Object parent)
	{
		IPreset preset = (IPreset) parent;
		if (preset.getApplicability() == "missing") return 0;
		if (preset.getApplicability() == "filtered") return 0;

		return preset.getNumChildren();
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		IPreset preset = (IPreset) parent;
		// -1 is the TreeModel answer for "not a child of this parent".
		if (preset.getApplicability() == "missing") return -1;
		if (preset.getApplicability() == "filtered") return -1;
		
		return preset.getChildIndex((IPreset)child);
	}

	public Object getRoot()
	{
		return mPreset;
	}

	public boolean isLeaf(Object node)
	{
		IPreset preset = (IPreset) node;
		if (preset.getApplicability() == "missing") return true;
		if (preset.getApplicability() == "filtered") return true;
		
		return ((IPreset) node).getNumChildren() == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// n.b. no editing here
	}
}
