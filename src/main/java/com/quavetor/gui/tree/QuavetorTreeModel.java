/*
 * Adapts an IQuavetorTree to Swing's TreeModel for a JTree. Structure queries are passed straight
 * to the tree's nodes. Observer updates from the tree are turned into insert, remove, change and
 * structure events. Each event carries the path built from the node's parent chain. With no tree
 * attached the model shows one placeholder root with no children.
 */
package com.quavetor.gui.tree;

import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.tree.IQuavetorTree;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import javax.swing.tree.TreePath;

/**
 * Swing TreeModel over an IQuavetorTree. It turns the tree's observer updates into TreeModelEvents
 * for listeners.
 */
public class QuavetorTreeModel extends AbstractTreeModel implements IObserver {
	private IQuavetorTree    mTree;
	/**
	 * Used as the root whenever no tree is attached; it is reported as a leaf, so the view shows a
	 * lone node.
	 */
	private String           mDefaultRootNode = "Default Root Node";

	// ****************************************************************************************************************

	public void setQuavetorTree(IQuavetorTree tree) {
		if (mTree == tree) {
			return;
		}
		if (mTree != null) {
			mTree.removeObserver(this);
		}
		mTree = tree;
		if (mTree != null) {
			mTree.addObserver(this);
		}

		// Fired after the switch so listeners reload from the new root, or from the placeholder
		// when the tree is null.
		fireTreeStructureChanged(new TreePath(getRoot()));
	}

	// ****************************************************************************************************************

	@Override
	public Object getChild(Object parent, int index) {
		return (mTree != null) ? ((IQuavetorTree.INode) parent).childAtIndex(index) : null;
	}

	// ****************************************************************************************************************

	@Override
	public int getChildCount(Object parent) {
		// Returns -1 when no tree is attached; isLeaf already reports the placeholder as a leaf.
		return (mTree != null) ? ((IQuavetorTree.INode) parent).numChildren() : -1;
	}

	// ****************************************************************************************************************

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return (mTree != null) ? ((IQuavetorTree.INode) parent).indexOfChild((IQuavetorTree.INode) child) : -1;
	}

	// ****************************************************************************************************************

	@Override
	public Object getRoot() {
		return (mTree != null) ? mTree.getRoot() : mDefaultRootNode;
	}

	// ****************************************************************************************************************

	@Override
	public boolean isLeaf(Object node) {
		return (mTree != null) ? (((IQuavetorTree.INode) node).numChildren() == 0) : true;
	}

	// ****************************************************************************************************************

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		throw new UnsupportedOperationException();
	}

	// ****************************************************************************************************************

	private Object[] createPath(IQuavetorTree.INode node) {
		// Walks parent links from the node back to the root, filling the array from its end. For a
		// node at depth 2: path[2] is the node, path[1] its parent, path[0] the root.
		Object[] path = new Object[node.getDepth() + 1];

		IQuavetorTree.INode curr = node;
		for (int i = 0; i < path.length; i++) {
			path[path.length - i - 1] = curr;
			curr = curr.getParent();
		}

		return path;
	}

	// ****************************************************************************************************************

	@Override
	public void update(IObservable o, Object arg) {
		IQuavetorTree.IUpdate     update = (IQuavetorTree.IUpdate) arg;
		String              type   = update.getType();

		if (type == "childNodeAdded") {
			IQuavetorTree.INode parent = update.getParentNode();
			IQuavetorTree.INode child  = update.getChildNode();
			Object        path[] = createPath(parent);

			// The index comes from the update itself, since the parent's current child list may
			// already differ.
			fireTreeNodesInserted(path, new int[] {update.getIndex() }, new Object[] {child });
		} else if (type == "childRemoved") {
			IQuavetorTree.INode parent = update.getParentNode();
			IQuavetorTree.INode child  = update.getChildNode();
			Object        path[] = createPath(parent);

			fireTreeNodesRemoved(path, new int[] {update.getIndex() }, new Object[] {child });
		} else if (type == "nodeChanged") {
			IQuavetorTree.INode child  = update.getNode();
			IQuavetorTree.INode parent = child.getParent();
			if (parent == null) {
				// The root has no parent, so its change is reported with null indices and children.
				fireTreeNodesChanged(new Object[] {child }, null, null);
				return;
			}
			Object        path[] = createPath(parent);
			// For a change the index is looked up in the parent's current children.
			int           index  = getIndexOfChild(parent, child);

			fireTreeNodesChanged(path, new int[] {index }, new Object[] {child });
		} else if (type == "reset") {
			IQuavetorTree.INode root = update.getNode();

			// Reported as a structure change rooted at the update's node, so listeners reload that
			// whole subtree.
			fireTreeStructureChanged(new TreePath(root));
		}
	}

	// ****************************************************************************************************************

}
