/*
 * Keeps a tree of Node objects and tells observers about each structural or content change through
 * the inherited notifyObservers. Nodes are inner instances bound to one tree, so their add, remove
 * and fire methods call that tree's update. update fills one shared Update object and passes it to
 * every observer. Because that single Update is overwritten by the next change, observers must
 * read its fields during the callback rather than keep the object. Children that are Comparable
 * are placed by binary search to keep sorted order; other children are appended.
 */
package com.quavetor.tree;

import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;
import java.util.Collections;

public class AbstractQuavetorTree extends DefaultObservable implements IQuavetorTree {
    
    
    // -------------------------------------------------------------------------------------
    // Inner classes
    
    public static class Update implements IQuavetorTree.IUpdate {
        /**
         * Describes only the latest change, and which fields are filled depends on the type, as
         * set checks. The index is boxed so that node-level events can leave it null.
         */
        private String mType;
        private IQuavetorTree.INode mNode;
        private IQuavetorTree.INode mParentNode;
        private IQuavetorTree.INode mChildNode;
        private Integer mIndex;
        
        @Override
        public String getType() {
            return mType;
        }

        @Override
        public IQuavetorTree.INode getNode() {
            return mNode;
        }

        @Override
        public IQuavetorTree.INode getParentNode() {
            return mParentNode;
        }

        @Override
        public IQuavetorTree.INode getChildNode() {
            return mChildNode;
        }
        
        @Override
        public int getIndex() {
            return mIndex;
        }        

        /**
         * Child events ("childNodeAdded", "childRemoved") carry parent, child and index with no
         * node, while node events ("nodeChanged", "reset") carry only the node. When assertions
         * are enabled, the asserts below check this pairing; other type strings are not checked.
         */
        private void set(
                String type,
                IQuavetorTree.INode node,
                IQuavetorTree.INode parentNode,
                IQuavetorTree.INode childNode,
                Integer index)
        {
            mType = type;
            mNode = node;
            mParentNode = parentNode;
            mChildNode = childNode;
            mIndex = index;
            
            // check
            if (mType == "childNodeAdded" || mType == "childRemoved") {
                assert mNode == null;
                assert mParentNode != null;
                assert mChildNode != null;
                assert mIndex != null;
            } else if (mType == "nodeChanged" || mType == "reset") {
                assert mNode != null;
                assert mParentNode == null;
                assert mChildNode == null;
                assert mIndex == null;
            }
        }
        
        @Override
        public String toString() {
            // Prints only the fields the type fills, e.g. "nodeChanged,node=" followed by the
            // node; an unknown type prints "???" after its name.
            if (mType == "childNodeAdded" || mType == "childRemoved") {
                return mType + ",parent=" + mParentNode + ",child=" + mChildNode;
            } else if (mType == "nodeChanged" || mType == "reset") {
                return mType + ",node=" + mNode;
            } else {
                return mType + ",???";
            }
        }
    }

    
    /**
     * Non-static, so every node belongs to the tree that created it and reports its changes there.
     * A node with no parent link reports depth 0.
     */
    public abstract class Node implements IQuavetorTree.INode {
        private Node mParent;
        /**
         * Holds only Node instances, since each insertion goes through addChild(Node); that is why
         * childAtIndex and the other methods can cast.
         */
        private ArrayList<IQuavetorTree.INode> mChildren = new ArrayList();
        
        /**
         * Counts parent links recursively: the root gives 0, a child of the root 1, and that
         * child's child 2.
         */
        @Override
        public int getDepth() {
            if (mParent == null) {
                return 0;
            }
            else {
                return mParent.getDepth() + 1;
            }
        }

        @Override
        public IQuavetorTree.INode getParent() {
            return mParent;
        }
        
        @Override
        public int numChildren() {
            return mChildren.size();
        }

        @Override
        public Node childAtIndex(
                int index)
        {
            return (Node)mChildren.get(index);
        }
        
        @Override
        public int indexOfChild(
                IQuavetorTree.INode child)
        {
            return mChildren.indexOf(child);
        }
        
        /**
         * Returns the position the child went to, which becomes the event index. For Comparable
         * children, binarySearch returns -(insertion point) - 1 when the child is absent.
         * Inserting 4 into [1, 3, 5] gives -3, and -index - 1 turns that into 2.
         */
        @SuppressWarnings("unchecked")
        private int addChild(
                ArrayList children,
                Node child) {
            int index;
            if (child instanceof Comparable) {
                index = Collections.binarySearch(children, child);
                if (index >= 0) {
                    // shouldn't already be in list
                    assert false;
                    children.add(index, child);
                }
                else {
                    index = -index - 1;
                    children.add(index, child);
                }
            }
            else {
                index = children.indexOf(child);
                if (index >= 0) {
                    // shouldn't already be in list
                    assert false;
                    children.add(index, child);
                }
                else {
                    // Non-Comparable children keep insertion order by being appended at size(), so
                    // a fourth child lands at index 3.
                    index = children.size();
                    children.add(index, child);
                }
            }
            return index;
        }

        /**
         * Looks the child up the same way it was inserted: binary search for Comparable children,
         * equals otherwise. Returns the index it held, which the removal event reports.
         */
        @SuppressWarnings("unchecked")
        private int removeChild(
                ArrayList children,
                Node child)
        {
            int index;
            if (child instanceof Comparable) {
                index = Collections.binarySearch(children, child);
                if (index >= 0) {
                    children.remove(index);
                }
                else {
                    // item not found! 
                    assert false;
                }
            }
            else {
                index = children.indexOf(child);
                if (index >= 0) {
                    children.remove(index);
                }
                else {
                    // item not found
                    assert false;
                }
            }
            return index;
        }
        
        /**
         * Null throws IllegalArgumentException, and a node that already has a parent throws
         * IllegalStateException, so a node can never sit under two parents. The event fires after
         * insertion, so observers find the child already at the reported index.
         */
        protected void addChild(
                Node child)
        {
            if (child == null) {
                throw new IllegalArgumentException();
            }
            if (child.mParent != null) {
                throw new IllegalStateException();
            }
            child.mParent = this;
            int index = addChild(mChildren, child);
            AbstractQuavetorTree.this.update("childNodeAdded", null, this, child, Integer.valueOf(index));
        }
        
        /**
         * Clears the parent link first, then takes the child out and fires childRemoved with the
         * index it had.
         */
        protected void removeChild(
                Node child)
        {
            child.mParent = null;
            int index = removeChild(mChildren, child);
            AbstractQuavetorTree.this.update("childRemoved", null, this, child, Integer.valueOf(index));
        }
        
        /**
         * Always removes from the front and reports index 0 each time, so every event's index is
         * valid for the list as it stood just before that removal. Three children give three
         * events, each at index 0.
         */
        protected void removeChildren() {
            while (mChildren.size() > 0) {
                Node node = (Node)mChildren.remove(0);
                node.mParent = null;
                AbstractQuavetorTree.this.update("childRemoved", null, this, node, Integer.valueOf(0));
            }
        }
        
        protected void fireChanges() {
            AbstractQuavetorTree.this.update("nodeChanged", this, null, null, null);
        }
        
        /**
         * Fires nodeChanged once per direct child, in index order; grandchildren are not visited.
         */
        protected void fireChildrenChanges() {
            for (int i = 0; i < mChildren.size(); i++) {
                Node node = (Node)mChildren.get(i);
                node.fireChanges();
            }
        }
    }

        
    // -------------------------------------------------------------------------------------
    // Instance variables (PRIVATE)
    
    private Update mUpdate = new Update();
    private Node mRoot;

    
    // -------------------------------------------------------------------------------------
    // Getters (PUBLIC)
    
    @Override
    public IQuavetorTree.INode getRoot() {
        return mRoot;
    }

    
    // -------------------------------------------------------------------------------------
    // Setters (PUBLIC)
    
    public void setRootNode(
            Node root) {
        // Setting the same node again fires nothing; a different node fires a single reset event
        // that names the new root.
        if (mRoot != root) {
            mRoot = root;
            update("reset", mRoot, null, null, null);
        }
    }
    
    
    // -------------------------------------------------------------------------------------
    // Other methods (PROTECTED)

    protected void update(
            String type,
            Node node,
            Node parentNode,
            Node childNode,
            Integer index)
    {
        // A nested update from inside an observer overwrites the fields that the outer
        // notification is still delivering, because both share this one Update.
        mUpdate.set(type, node, parentNode, childNode, index);
        notifyObservers(mUpdate);
    }
}
