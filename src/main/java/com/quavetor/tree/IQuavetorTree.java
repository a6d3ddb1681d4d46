package com.quavetor.tree;

import com.quavetor.util.IObservable;

/**
 * An Quavetor specific tree with some shared data.
 */

public interface IQuavetorTree extends IObservable
{
    //
    // Constants
    //

    String UPDATE_TYPE_CHILD_ADDED   = "childNodeAdded";
    /**
     * AbstractQuavetorTree.Update compares these by reference, so pass the constants rather than
     * equal literals.
     */
    String UPDATE_TYPE_NODE_CHANGED  = "nodeChanged";
    String UPDATE_TYPE_CHILD_REMOVED = "childRemoved";
    String UPDATE_TYPE_RESET         = "reset";

    //
    // INode
    //

    /**
     * Normal tree node.
     */

    interface INode
    {
        public int getDepth();
        public INode getParent();

        public int numChildren();
        /**
         * Valid indexes run from 0 to numChildren() - 1.
         */
        public INode childAtIndex(int index);

        /**
         * AbstractQuavetorTree.Node returns -1 when the node is not a direct child.
         */
        public int indexOfChild(INode node);
    }

    //
    // IUpdate
    //

    /**
     * Update from tree.
     */

    interface IUpdate
    {
        public String getType();
        public INode getNode();
        public INode getParentNode();
        public INode getChildNode();
        public int getIndex();
    }

    //
    // Methods
    //

    public INode getRoot();
}
