/*
 * Keeps the TreeModel listener list and builds and dispatches TreeModelEvents, leaving the tree
 * queries to subclasses. Each fire method creates one event and hands that same object to every
 * registered listener in the order they were added. Subclasses call the fire methods after
 * changing their data so views can refresh.
 */
package com.quavetor.gui.util;

import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeModel implements TreeModel {
	/**
	 * Raw list of TreeModelListener entries; a listener added twice is notified twice per event.
	 */
	private ArrayList            mListeners = new ArrayList();

	// ****************************************************************************************************************

	public AbstractTreeModel() {
	}

	// ****************************************************************************************************************

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		mListeners.add(l);
	}

	// ****************************************************************************************************************

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		// ArrayList.remove(Object) removes only the first matching entry, so a listener added
		// twice needs two removals.
		mListeners.remove(l);
	}

	// ****************************************************************************************************************

	public void fireTreeNodesInserted(Object[] path, int[] childIndices, Object[] children) {
		// Insert events need the path to the parent node, so a missing or empty path is rejected
		// when assertions are enabled.
		assert (path != null && path.length != 0);
		TreeModelEvent event = new TreeModelEvent(this, path, childIndices, children);

		// The size is re-read on every pass, so a listener added during dispatch is also notified.
		for (int i = 0; i < mListeners.size(); i++) {
			TreeModelListener l = (TreeModelListener) mListeners.get(i);
			l.treeNodesInserted(event);
		}
	}

	// ****************************************************************************************************************

	public void fireTreeNodesChanged(Object[] path, int[] childIndices, Object[] children) {
		// The indices and children may be null; QuavetorTreeModel does this when the changed node
		// is the root.
		TreeModelEvent event = new TreeModelEvent(this, path, childIndices, children);

		for (int i = 0; i < mListeners.size(); i++) {
			TreeModelListener l = (TreeModelListener) mListeners.get(i);
			l.treeNodesChanged(event);
		}
	}

	// ****************************************************************************************************************

	public void fireTreeNodesRemoved(Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent event = new TreeModelEvent(this, path, childIndices, children);

		for (int i = 0; i < mListeners.size(); i++) {
			TreeModelListener l = (TreeModelListener) mListeners.get(i);
			l.treeNodesRemoved(event);
		}
	}

	// ****************************************************************************************************************

	public void fireTreeStructureChanged(Object[] path) {
		// Wraps the raw path array and delegates to the TreePath overload below.
		fireTreeStructureChanged(new TreePath(path));
	}

	// ****************************************************************************************************************

	public void fireTreeStructureChanged(TreePath path) {
		// A structure event carries only the path, which tells listeners to reload everything
		// under its last node.
		TreeModelEvent event = new TreeModelEvent(this, path);

		for (int i = 0; i < mListeners.size(); i++) {
			TreeModelListener l = (TreeModelListener) mListeners.get(i);
			l.treeStructureChanged(event);
		}
	}

	// ****************************************************************************************************************

}
