package com.quavetor.gui.tree;

import com.quavetor.util.SafeEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** 
 * FilterTreeModel wraps a TreeModel and does on the fly filtering of the underlying model.
 */
public class FilterTreeModel implements TreeModel {

    /** FilteredTreeNode only has a getUserObject() method.
     * 
     * Without the mutable methods of TreeNode this isn't much use but
     * it was done to try keeping the capability the same as TreeNode.
     * 
     */
    public interface FilteredTreeNode {
        public Object getUserObject();
    }

    /**
     * Always called with source model paths, never view paths, so a filter works on the source's
     * own node objects.
     */
    public interface TreeFilter {
        
        /** matches compares the current TreePath with the user filter.
         *  
         * If matches returns true the path is included, otherwise excluded.
         * 
         */
        public boolean matches(TreePath path);
    }
    
    
    /**
     * FILTER_EXCLUDE hides a node. FILTER_INCLUDE means it matched the filter.
     * FILTER_CHILD_INCLUDE means it failed the filter but is shown because a descendant is shown.
     * Every view query treats the last two alike.
     */
    private enum FilterState {
        FILTER_EXCLUDE,
        FILTER_INCLUDE,
        FILTER_CHILD_INCLUDE
    }

    /**
     * Holds a node's view path and the state to give it when its event fires. setFilter collects
     * these first, so the whole tree is compared against the stored, pre-change states.
     */
    private static final class TreeUpdate {
        
        private TreePath mPath;
        private FilterState mState; 
        
        public TreePath getPath() {
            return mPath;
        }

        public FilterState getState() {
            return mState;
        }

        public TreeUpdate(TreePath path, FilterState filterState) {
            mPath = path;
            mState = filterState;
        }
    }

    protected EventListenerList listenerList = new EventListenerList();
    
    // Root filtered node
    private FilterMutableNode mRoot;

    // The source model being filtered.
    private TreeModel mModel;
    
    /**
     * Null means no filtering: the FilterMutableNode queries then expose every child.
     */
    private TreeFilter mFilter = null;
    
    private SourceTreeModelListener mSrcModelListener = new SourceTreeModelListener();
    
    private boolean mDebugInput = false; 
    private boolean mDebugOutput = false; 

    
   /**
    * 
    * TODO: implement removing the SourceTreeModelListener when disposing of this model.
    * 
    * @param model
    */
    public FilterTreeModel(TreeModel model) {
        
        // mRoot must exist before the listener is registered and before the forced rebuild below
        // fills it from the source root.
        mModel = model;
        mRoot = new FilterMutableNode(model.getRoot());
        
        // We probably should remove this listener at some point, say if we
        // were disposing of this model.
        model.addTreeModelListener(mSrcModelListener);
        
        // Cause an initialization of the model.
        mSrcModelListener.treeStructureChanged(new TreeModelEvent(model, new TreePath( new Object[] {model.getRoot()}), null, null));
    }
    
    /**
     * When on, every incoming source event is printed to standard output before it is handled.
     */
    public void setDebugInput(boolean mode) {
        mDebugInput = mode;
    }
    
    public void setDebugOutput(boolean mode) {
        mDebugOutput = mode;
    }
    
    public void setFilter(TreeFilter filter) {

        
        // An equal filter by SafeEquals skips the whole re-evaluation, and no events fire.
        if (!SafeEquals.safeEquals(mFilter, filter)) {
        
            mFilter = filter;
            
            // Gets re-evaluated and if a change occurred somewhere along the 
            // path to the root from a modified node, the event is recorded.
            // At the end of the traversal the events are fired.
            LinkedList<TreeUpdate> insertEvents = new LinkedList<TreeUpdate>();
            // Inserts go first. While the root still shows its old children, a single root-level
            // insert leaves its visible count at two or more, so fireTreeNodesInserted never swaps
            // it for a structure change partway through.
            LinkedList<TreeUpdate> removeEvents = new LinkedList<TreeUpdate>();
            
            // Did the tree have visible children before re-evaluation?
            boolean treeHadChildren = mRoot.getFilterChildCount() > 0;
           
            // Reevaluate the whole tree and record the required changes.
            dfReeval(new TreePath(new Object[] {mRoot}), insertEvents, removeEvents);
    
            // Process the updates, insert any child nodes that were filtered in.
            processUpdates(insertEvents, treeHadChildren);

            // Process the updates, remove any child nodes that were filtered out.
            processUpdates(removeEvents, treeHadChildren);
            
            // If there wasn't any children, the user will not have received an expansion event so it won't hurt
            // to simply cause a structure changed event.
            if (treeHadChildren == false) {
                // With no visible children before, processUpdates only set states and fired
                // nothing, so this one event makes listeners reload the root.
                fireTreeStructureChanged(this, new Object[] {mRoot}, null, null);
            }
        }
    }
    
    /**
     * Returns the filter tree model's underlying data model node.
     * @param node 
     * @return
     */
    public Object changeViewNodeToModelNode(Object node) {
        
        // Anything else, null included, is rejected, because instanceof is false for null.
        if (node instanceof FilterMutableNode) { 
            return ((FilterMutableNode)node).getUserObject();
        }
        
        throw new InvalidParameterException("node was not a valid view node");
    }

    /**
     * Returns the filter tree model's underlying data model path.
     * @param viewPath
     * @return
     */
    public TreePath changeViewPathToModelPath(TreePath viewPath) {
        
        // An empty path is returned unchanged. Otherwise the model path is rebuilt from the user
        // objects along the view node's parent chain.
        if (viewPath.getPathCount() > 0) {
            
            Object lastNode = viewPath.getLastPathComponent();
            if (lastNode instanceof FilterMutableNode) {
                FilterMutableNode viewNode = (FilterMutableNode)lastNode;
                return new TreePath(viewNode.getUserObjectPath());
            }
            
            throw new InvalidParameterException("viewPath was not a valid view TreePath");
        }
        
        return viewPath;
    }
    
    /**
     * Adds a listener for the TreeModelEvent posted after the tree changes.
     * 
     * @param l the TreeModelListener to add
     * @see #removeTreeModelListener
     */
    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    /**
     * Removes a listener previously added with <B>addTreeModelListener()</B>.
     * 
     * @see #addTreeModelListener
     */
    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Returns an array of all the tree model listeners registered on this model.
     * 
     * @return all of this model's <code>TreeModelListener</code>s or an empty array if no tree model listeners are currently
     *         registered
     * 
     * @see #addTreeModelListener
     * @see #removeTreeModelListener
     */
    public TreeModelListener[] getTreeModelListeners() {
        return listenerList.getListeners(TreeModelListener.class);
    }
    
    /**
     * @return
     * @see javax.swing.tree.TreeModel#getRoot()
     */
    public Object getRoot() {
        return mRoot;
    }

    /**
     * @param parent
     * @param index
     * @return
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    public Object getChild(Object parent, int index) {
        // The index counts visible children only. A node that is not a view node fails the cast
        // with ClassCastException.
        return ((FilterMutableNode)parent).getFilterChildAt(index);
    }

    /**
     * @param parent
     * @return
     * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
     */
    public int getChildCount(Object parent) {
        return ((FilterMutableNode)parent).getFilterChildCount();
    }

    /**
     * @param node
     * @return
     * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
     */
    public boolean isLeaf(Object node) {
        // A node whose children are all excluded reports itself as a leaf.
        return ((FilterMutableNode)node).getFilterChildCount() == 0;
    }

    /** 
     * valueForPathChanged calls the underlying TreeModel's valueForPathChanged. If a change occurs,
     * the event propagates back through the mSrcModelListener listener.
     * 
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        
        FilterMutableNode lastFilteredNode = (FilterMutableNode)path.getLastPathComponent();
        // Nothing in the view changes here; the view node is updated when the source answers with
        // treeNodesChanged.
        mModel.valueForPathChanged(new TreePath(lastFilteredNode.getUserObjectPath()), newValue);
    }

    /**
     * @param parent
     * @param child
     * @return
     * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
     */
    public int getIndexOfChild(Object parent, Object child) {
        // Gives -1 when child is excluded or not a child of parent.
        return ((FilterMutableNode)parent).getFilterIndex((FilterMutableNode)child);
    }


    /**
     * Builds the parents of node up to and including the root node.
     * 
     * @param aNode
     * @return the array of TreeNodes
     *         with index 0 being the root node to the supplied node.
     */
    public TreeNode[] getPathToRoot(TreeNode aNode) {
        // Example: for root -> a -> b, the result is {root, a, b}.
        return getPathToRoot(aNode, 0);
    }

    /**
     * Builds the parents of node up to and including the root node,
     * where the original node is the last element in the returned array.
     * The length of the returned array gives the node's depth in the
     * tree.
     * 
     * @param aNode  the TreeNode to get the path for
     * @param depth  an int giving the number of steps already taken towards
     *        the root (on recursive calls), used to size the returned array
     * @return an array of TreeNodes giving the path from the root to the
     *         specified node
     */
    protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
        TreeNode[] retNodes;

        // A null start gives null. Otherwise this is reached only when the walk passes a node with
        // no parent without meeting mRoot, and the array is sized by the steps taken.
        if (aNode == null) {
            if (depth == 0)
                return null;
            else
                retNodes = new TreeNode[depth];
        }
        else {
            depth++;
            // Stops at mRoot by identity, so every path starts at mRoot.
            if (aNode == mRoot)
                retNodes = new TreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            // Fills from the root end. Example: for b under a under root, the root call sees depth
            // 3 and makes length 3; root goes to index 0, a to 1, b to 2.
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }

    
    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;

        // EventListenerList keeps class and listener pairs in one array, so the loop steps by two
        // from the end and the most recently added listener is told first. The event is built
        // once, and only if some listener exists.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            
            if (listeners[i] == TreeModelListener.class) {
                
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
            }
        }
        
        // Debug output appears only when at least one listener received the event.
        if (e != null && mDebugOutput) {
            System.out.println("treeNodesChanged(Out): " + e.toString());
        }
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {

        // A parent path of length one means root-level children. If the inserted children now make
        // up all of the root's visible children, the root showed none before, and a structure
        // change is sent instead. Example: the root had 0 visible children and one becomes
        // visible, so 1 == 1 and listeners reload the root rather than insert at index 0.
        if (path.length == 1 && children.length == mRoot.getFilterChildCount()) {
            
            // Stop the drop-kick of events to the JTree before it causes this 
            // very event to be recursively fired and ensure the tree view
            // is correct. This situation works out because it is the expection
            // that the about to be updated JTree doesn't actually contain any
            // visible entries. If it does, there could be a problem where the 
            // treeStructureChanged is received out of order with other 
            // events and the JTree goes out of synch.
            fireTreeStructureChanged(this, path, null, null);
        }
        else {
        
          Object[] listeners = listenerList.getListenerList();
          TreeModelEvent e = null;
  
          for (int i = listeners.length - 2; i >= 0; i -= 2) {
              
              if (listeners[i] == TreeModelListener.class) {
                  
                  if (e == null) {
                      e = new TreeModelEvent(source, path, childIndices, children);
                  }
                  ((TreeModelListener) listeners[i + 1]).treeNodesInserted(e);
              }
          }
          
          if (e != null && mDebugOutput) {
              System.out.println("fireTreeNodesInserted(Out): " + e.toString());
          }
        }
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {

        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            
            if (listeners[i] == TreeModelListener.class) {
                
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeNodesRemoved(e);
            }
        }
        
        if (e != null && mDebugOutput) {
            System.out.println("treeNodesRemoved(Out): " + e.toString());
        }
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        
        Object[] listeners = listenerList.getListenerList();
        TreeModelEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            
            if (listeners[i] == TreeModelListener.class) {
                
                if (e == null) {
                    e = new TreeModelEvent(source, path, childIndices, children);
                }
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
        
        if (e != null && mDebugOutput) {
            System.out.println("treeStructureChanged(Out): " + e.toString());
        }
    }

    
    private boolean dfbuild(TreePath viewPath, TreePath modelPath) {
        
        FilterMutableNode viewNode = (FilterMutableNode)viewPath.getLastPathComponent();
        
        Object modelNode = modelPath.getLastPathComponent();
        int childCount = mModel.getChildCount(modelNode);
        
        boolean includedChild = false;

        // Sets the node's own state, overwriting what the caller set. A node that fails the filter
        // stays EXCLUDE here even if descendants match; only the caller lifts it to CHILD_INCLUDE.
        if (mFilter != null && mFilter.matches(modelPath) == false) {

            viewNode.setFilterState(FilterState.FILTER_EXCLUDE);
            
        } else {
            
            viewNode.setFilterState(FilterState.FILTER_INCLUDE);
        }

        for (int i = 0; i < childCount; i++) {
            
            Object child = mModel.getChild(modelNode, i);

            // One view node per model child, in model order, whatever its state.
            // getViewPathFromModelPath and the source listener rely on this mirror.
            FilterMutableNode vchild = new FilterMutableNode(child);
            viewNode.add(vchild);
            
            TreePath viewChildPath = viewPath.pathByAddingChild(vchild); 
            TreePath modelChildPath = modelPath.pathByAddingChild(child);
            
            if (mFilter != null && mFilter.matches(modelChildPath) == false) {

                // Exclude filtered out nodes
                vchild.setFilterState(FilterState.FILTER_EXCLUDE);
                
            } else {

                // Record at least one child included.
                vchild.setFilterState(FilterState.FILTER_INCLUDE);
                includedChild = true;
            }

            // Runs after the child is attached so viewChildPath is valid. True means something
            // below the child is shown.
            if (dfbuild(viewChildPath, modelChildPath)) {

                if (vchild.getFilterState() == FilterState.FILTER_EXCLUDE) {
                    vchild.setFilterState(FilterState.FILTER_CHILD_INCLUDE);
                }

                includedChild = true;
            }            
        }
        
        // True when any child matches or any child has a shown descendant. False for a leaf or a
        // fully filtered subtree. The value is ignored for the root.
        return includedChild;
    }
    
    /**
     * getViewPathFromModelPath returns a TreePath consisting of View Model nodes.
     * 
     * @param modelPath
     * @return
     */
    private Object[] getViewPathFromModelPath(Object[] modelPath) {

        // Contains a view path list in the same path order as the modelPath input 
        List<Object> viewPath = new ArrayList<Object>();

        // If the input exists
        if (modelPath.length > 0) {

            // The root nodes match ids, start with this
            viewPath.add(mRoot);

            // If path for non root node.
            if (modelPath.length > 1) {
    
                // Model node is used for mapping the model ids to view nodes.
                FilterMutableNode viewNode =  mRoot;
                // Keep track of the parent. Again, the model node is returned because the node in the
                // view path is replaced by a FilterMutableNode. Fetching the child uses mModel since this
                // returns the id needed by the mModel. 
                Object parentModelNode = modelPath[0];
                
                for (int i = 1; i < modelPath.length; i++) {
                    
                    Object modelNode = modelPath[i];
                    
                    // Depends on the view tree mirroring the source one to one. Every model child
                    // has a view node at the same raw index, excluded ones included, so the model
                    // index picks out the view child directly. Every insert and remove below must
                    // keep that mirror, or this lookup lands on the wrong node.
                    FilterMutableNode viewChild = (FilterMutableNode)viewNode.getChildAt(mModel.getIndexOfChild(parentModelNode, modelNode));
            
                    viewPath.add(viewChild);
                    
                    parentModelNode = modelNode;
                    viewNode = viewChild;
                }
            }
        }
                
        return viewPath.toArray();
    }
    
    /**
     * Applies the recorded changes in list order. With treeHadChildren false it only updates
     * states and leaves one structure change for setFilter to send.
     */
    private void processUpdates(LinkedList<TreeUpdate> updates, boolean treeHadChildren) {

        for (TreeUpdate update : updates){
          
            TreePath updatePath = update.getPath();
            FilterState filterState = update.getState();
            
            FilterMutableNode node = (FilterMutableNode)update.getPath().getLastPathComponent();
            
            FilterMutableNode parent = (FilterMutableNode)node.getParent(); 
            TreePath parentPath = update.getPath().getParentPath();
            
            // Did it change state?
            // If state is exclude and it wasn't previously exclude, remove the nodes. Care is required to remove
            // the nodes if there is no parent.
            if (node.getFilterState() != FilterState.FILTER_EXCLUDE && filterState == FilterState.FILTER_EXCLUDE) {

                if (treeHadChildren) {
                    
                    // The visible index must be taken before the state becomes EXCLUDE, because
                    // getFilterIndex gives -1 for an excluded node. Each index is computed at its
                    // own firing time, matching what a listener applying the events in order
                    // holds.
                    int index = parent.getFilterIndex(node);
                    node.setFilterState(filterState);
                    fireTreeNodesRemoved(this, parentPath.getPath(), new int[] {index}, new Object[] {node});
                }
                else {
                    
                    node.setFilterState(filterState);
                }
                
            // else if previously exclude but was changed to include.
            } else if (node.getFilterState() == FilterState.FILTER_EXCLUDE && filterState != FilterState.FILTER_EXCLUDE) {

                // Here the state is set first so the node counts itself when its visible index is
                // taken.
                node.setFilterState(filterState);
                if (treeHadChildren) {
                    int index = getVisibleIndex(parent, node);
                    fireTreeNodesInserted(this, parentPath.getPath(), new int[] {index}, new Object[] {node});
                }
            }
        }
    }
    
    /**
     * Position of node among the parent's children whose state is not EXCLUDE, whether or not a
     * filter is set.
     */
    private int getVisibleIndex(FilterMutableNode parent, FilterMutableNode node) {
        int index = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            FilterMutableNode child = (FilterMutableNode)parent.getChildAt(i);
            if (child == node) {
                return index;
            }
            if (child.getFilterState() != FilterState.FILTER_EXCLUDE) {
                index++;
            }
        }
        return -1;
    }

    /**
     * Re-evaluates the filter state of every node below path, recording the required changes.
     * 
     * @param path
     * @return true if the node at path is not excluded
     */
    private boolean dfReeval(TreePath path, LinkedList<TreeUpdate> insertEvents, LinkedList<TreeUpdate> removeEvents) {
        
        FilterMutableNode inputNode = (FilterMutableNode)path.getLastPathComponent();
        
        // Uses raw children, excluded ones included, so hidden branches are re-evaluated too.
        int numChildren = inputNode.getChildCount();
        boolean hasChild = false;
        
        for (int i = 0; i < numChildren; i++) {
            
            FilterMutableNode child = (FilterMutableNode)inputNode.getChildAt(i);
            TreePath childPath = path.pathByAddingChild(child);
            
            boolean hasChildChild = dfReeval(childPath, insertEvents, removeEvents);
               
            // Once true it stays true, but every child is still visited so that all changes get
            // recorded.
            if (!hasChild) {
               hasChild = hasChildChild;
             }
        }        
                
        // The root, a path of length one, is never evaluated or changed and always counts as
        // shown.
        if (path.getPathCount() > 1) {

            TreePath modelPath = new TreePath(inputNode.getUserObjectPath());
            
            FilterState filterState;
            
            // Do node inclusion test first, include for inclusion.
            if (mFilter != null && mFilter.matches(modelPath) == false) {
    
                // Exclude or child-include filtered out nodes
                if (hasChild) {
                    // hasChild comes from the children's newly computed states, not their stored
                    // ones, which stay unchanged until processUpdates.
                    filterState = FilterState.FILTER_CHILD_INCLUDE;
                }
                else {
                    filterState = FilterState.FILTER_EXCLUDE;
                }
                
            } else {
    
                // Only changes between hidden and shown are recorded. A switch between INCLUDE and
                // CHILD_INCLUDE keeps the old stored state, which does not change visibility.
                filterState = FilterState.FILTER_INCLUDE;
            }
            
            // Did it change state?
            // If state is exclude and it wasn't previously exclude, remove the nodes. Care is required to remove
            // the nodes if there is no parent.
            if (inputNode.getFilterState() != FilterState.FILTER_EXCLUDE && filterState == FilterState.FILTER_EXCLUDE) {
                
                // add appends in the same children-first order, so removals go out deepest first
                // and a parent is removed only after its removed descendants.
                removeEvents.add(new TreeUpdate(path, filterState));
                
            // else if previously exclude but was changed to include.
            } else if (inputNode.getFilterState() == FilterState.FILTER_EXCLUDE && filterState != FilterState.FILTER_EXCLUDE) {
    
                // push puts each insert at the front, and dfReeval records children before their
                // parent. processUpdates therefore sees a parent's insertion before any of its
                // descendants', so a listener never gets an insert under a parent it does not show
                // yet.
                insertEvents.push(new TreeUpdate(path, filterState));
            }
            
            // If the state of this node is not exclude, set the return value to true. 
            // This indicates that at least one child should be included.
            
            return filterState != FilterState.FILTER_EXCLUDE;
        }

        return true;
    }
    
    /**
     * Turns source events into view events. It keeps the one-to-one mirror of view nodes and fixes
     * ancestor visibility when a branch gains its first shown node or loses its last.
     */
    private final class SourceTreeModelListener implements TreeModelListener {
        
        /**
         * Reset for each treeNodesChanged event, so doMakeVisible runs at most once for that
         * event's parent path.
         */
        private boolean mInsertCheckRequired;
        
        /**
         * processSingleTreeNodeChange handles the changed command for a single node.
         * 
         * Processes the treeNodesChanged model event if the event isn't synchronising
         * structure changes beyond the one being handled here.
         * 
         * @param modelParentPath
         * @param index The index of the changed node within its parent.
         * @return true if the node was removed from the view
         */
        private boolean processSingleTreeNodeChange(TreePath viewParentPath, TreePath modelParentPath, int index, Object parent) {
         
            // Determine whether the node is allowed.
            boolean allowed;
            // The parameter named parent is the changed child object itself, and the filter sees
            // its full source path. index is the model index, so it addresses the raw view child.
            if (mFilter == null || mFilter.matches(modelParentPath.pathByAddingChild(parent))) {
                allowed = true;
            } else {
                allowed = false;
            }

            // The parent data path was node the change occurred on.
            // As the paths stand, it should be possible to follow at least up to the parent.
            FilterMutableNode viewParent = (FilterMutableNode)viewParentPath.getLastPathComponent();
            
            // Retrieve the view node that had the change(s). 
            FilterMutableNode viewNode = (FilterMutableNode)viewParent.getChildAt(index);
          
            // Update the data model. 
            viewNode.setUserObject(parent);
            
            // Reinclude the node if it was previously excluded. 
            if (allowed && viewNode.getFilterState() == FilterState.FILTER_EXCLUDE) {

                // The marking of this node means the ancestors do not need to be checked since
                // any update at this point ultimately results in this node becoming visible, even
                // if all ancestors are filtered out.
                
                // Update the state before firing the inclusion event. The insertion occurs
                // regardless of whether the node ultimately needs a reinclusion.
                viewNode.setFilterState(FilterState.FILTER_INCLUDE);
                // Taken after the state change so the node counts itself.
                int viewIndex = viewParent.getFilterIndex(viewNode);
                
                // Fix up the matching up of the tree, we don't know what underlying
                // JTree look like, needs to be possible to uncollapse parents.
                //
                // Can potentially have a situation where:
                //
                // parent/child(excluded, child1...)
                //
                // If child is changed to include, it's parent will also need to 
                // be uncollapsed because a parent will only include itself if a child is included.
                // This propagates back to the root(s).
                
                // Only do this check the first time, since the validation only needs to occur once per update.
                // If a tree expands through insertion event, the root of the insertion already makes the nodes visible
                // up to the change node.
                if (mInsertCheckRequired) {

                    // If this is this is the first insertion check on the parent node, make the parent nodes visible if the
                    // parents weren't visible. Only insertions into new fully filtered branches need to do this currently.
                    
                    doMakeVisible(viewParentPath);
                    
                    // Later children of the same event skip doMakeVisible, since ancestors shown
                    // once stay shown for the rest of the event.
                    mInsertCheckRequired = false;
                }

                // doMakeVisible must fire first so listeners already show the whole parent path
                // when this insert arrives.
                fireTreeNodesInserted(FilterTreeModel.this, viewParentPath.getPath(), new int[] {viewIndex}, new Object[] {viewNode});
                
            } else if (viewNode.getFilterState() == FilterState.FILTER_INCLUDE || viewNode.getFilterState() == FilterState.FILTER_CHILD_INCLUDE) {
              
                // Preparation, get index of the viewParent's child node. Uses the model view node directly
                // rather than parent + index to ensure this test is correct on an already tampered with tree. 
                // (when removing views would need to be used because they are removed from the view parent before
                // the nodes are actually removed.)
                int tmpViewNodeIndex = viewParent.getFilterIndex(viewNode);
                // Set the removal flag if excluding the node.
                boolean removeView = false;

                // Could be any one of the following:
                //
                // 1. include/allowed -> nothing to do for the parent.
                // 2. include/unallowed -> if the node (in all cases, has been excluded), recursively need to exclude any 
                //    ancestors if there is no sibling allowed.
                // 3. child/includeAllowed -> no change, changeNode was processed above.
                // 4. child/includeUnallowed -> they have removed a node known by the view model but not by the source model!
                // 5. child/unallowed -> ensure any ancestor is set to something valid, eliminating this child.

                // If we were showing the node but it is now unallowed
                if (allowed == false && viewNode.getFilterState() == FilterState.FILTER_INCLUDE) {

                    // Check whether all the children of the node are excluded.
                    boolean treeAffected = true;
                    // With no children, treeAffected stays true and the node is excluded. Any
                    // child that is not EXCLUDE keeps the node shown as CHILD_INCLUDE.
                    int index2 = 0;
                    while (treeAffected && index2 < viewNode.getChildCount()) {
                        treeAffected = ((FilterMutableNode)viewNode.getChildAt(index2)).getFilterState() == FilterState.FILTER_EXCLUDE;
                        index2++;
                    }
                    
                    // Mark the node to be removed. This will then prompt a check into the ancestors
                    // so they can be retagged if necessary.
                    if (treeAffected) {
                        
                        viewNode.setFilterState(FilterState.FILTER_EXCLUDE);
                        removeView = true;
                        
                    } else {
                        
                        viewNode.setFilterState(FilterState.FILTER_CHILD_INCLUDE);
                    }
                } else if (allowed == true && viewNode.getFilterState() == FilterState.FILTER_CHILD_INCLUDE) {
                    
                    // It was child included, no this node so change it back to include.
                    viewNode.setFilterState(FilterState.FILTER_INCLUDE);
                } 

                if (removeView) {

                    // Uses the index captured before the node became EXCLUDE; taking it now would
                    // give -1.
                    fireTreeNodesRemoved(FilterTreeModel.this, viewParentPath.getPath(), new int[] {tmpViewNodeIndex}, new Object[] {viewNode});

                    // In this case we know there was an effect
                    return true;
                } 
                
                // In this case, it depends on what happened later.
                fireTreeNodesChanged(FilterTreeModel.this, viewParentPath.getPath(), new int[] {tmpViewNodeIndex}, new Object[] {viewNode});
            }
            
            // A node that stays EXCLUDE also ends here without any event, and the caller counts it
            // as not removed.
            return false;
        }
        
        public void treeNodesChanged(TreeModelEvent e) {
            
            if (mDebugInput) {
                System.out.println("treeNodesChanged(In): " + e.toString());
            }

            // The path representing the node that caused the changes.
            TreePath rootChangePath = new TreePath(getViewPathFromModelPath(e.getPath()));

            // Determine whether the event is a source node specific event or not.
            if (e.getChildren() == null && e.getChildIndices() == null) {
              
                // This event relates to the whole branch, simply pass it on, the view
                // zealots will need to handle this.
                fireTreeNodesChanged(FilterTreeModel.this, rootChangePath.getPath(), null, null);

            } else {

                // Determine whether the parent of this event was previously all excluded.
                FilterMutableNode parentNode = (FilterMutableNode)rootChangePath.getLastPathComponent();
                FilterState parentFilterState;
                // The root is always shown, so a change directly under it never starts the
                // ancestor cleanup.
                if (parentNode == mRoot) {
                    parentFilterState = FilterState.FILTER_INCLUDE;
                } else {
                    parentFilterState = parentNode.getFilterState();
                }
        
                // Insert check is required whenever a this branch becomes visible through this operation.
                mInsertCheckRequired = true;
                
                // Determine whether to propagate child-excluded state up the tree.
                boolean allExcluded = parentFilterState == FilterState.FILTER_CHILD_INCLUDE;
                
                // Determine whether a non-leaf view node was removed as a result of this event.
                boolean nodeRemoved = false;
                
                // A number of defaulting to FilterState.FILTER_INCLUDE actions may occur during changed event.
                // All cases must be handled here.
                for (int index = 0; index < e.getChildren().length; ++index) {
                    
                    Object parent = e.getChildren()[index];
                    // Both arrays are read at the same position, so childIndices must be at least
                    // as long as children.
                    int modelNodeIndex = e.getChildIndices()[index];

                    // processSingleTreeNodeChange returns true if the treeNode was removed.
                    if (processSingleTreeNodeChange(rootChangePath, e.getTreePath(), modelNodeIndex, parent)) {

                        // At least one node was removed so try to do a ancestor tree clean up.
                        nodeRemoved = true;

                    } else {
                        
                        // There is at least one node that was included so this sets the parent to
                        // child-include, not exclude.
                        allExcluded = false;

                    }
                }
                
                // finally, if all excluded and a node was removed, an ancestor 
                // of this node may need to be marked as changed so it correctly
                // doesn't show later when it has all its children.
                if (allExcluded && nodeRemoved) {
                    // Runs only when the parent was shown just through its children and every
                    // listed child was removed. doRemoveCheck still checks the visible count
                    // itself.
                    doRemoveCheck(rootChangePath);
                }
            }
        }
        
        public void treeNodesInserted(TreeModelEvent e) {
            
            if (mDebugInput) {
                System.out.println("treeNodesInserted(In): " + e.toString());
            }

            TreePath rootChangePath = new TreePath(getViewPathFromModelPath(e.getPath()));
            
            FilterMutableNode viewNode = (FilterMutableNode)rootChangePath.getLastPathComponent();
            
            Vector<Integer> indices = new Vector<Integer>();
            Vector<Object> children = new Vector<Object>();

            for (int i = 0; i < e.getChildren().length; ++i) {
                
                FilterMutableNode node = new FilterMutableNode(e.getChildren()[i]);
                // Inserted at the model index to keep the mirror. When the event's indices ascend,
                // each later insert lands after the earlier ones, so visible indices already
                // recorded stay valid.
                viewNode.insert(node, e.getChildIndices()[i]);
                
                // A node that fails the filter is still added, as EXCLUDE, so the mirror holds.
                if (mFilter == null || mFilter.matches(e.getTreePath().pathByAddingChild(e.getChildren()[i]))) {
                    node.setFilterState(FilterState.FILTER_INCLUDE);
                    
                    // Taken after the state is set, so the node counts itself.
                    int childIndex = viewNode.getFilterIndex(node);
                    children.add(node);
                    indices.add(childIndex);
                    
                } else {
                    
                    node.setFilterState(FilterState.FILTER_EXCLUDE);
                }
            }
            
            int[] filteredIndices = new int[indices.size()];
            for (int i = 0; i < indices.size(); ++i) {
                filteredIndices[i] = indices.get(i);
            }

            // Nothing is fired when every inserted node is filtered out.
            if (!indices.isEmpty()) {

                // Use the rootChange path instead of incorrect e.getPath, since we want the filtered indices
                
                doMakeVisible(rootChangePath);
                
                // Fired after doMakeVisible, so a parent that was hidden is already inserted in
                // listeners when its children arrive.
                fireTreeNodesInserted(FilterTreeModel.this, rootChangePath.getPath(), filteredIndices, children.toArray());
            }
        }

        public void treeNodesRemoved(TreeModelEvent e) {
         
            if (mDebugInput) {
                System.out.println("treeNodesRemoved(In): " + e.toString());
            }
            
            TreePath rootChangePath = new TreePath(getViewPathFromModelPath(e.getPath()));
            
            FilterMutableNode viewNode = (FilterMutableNode)rootChangePath.getLastPathComponent();
            
            // The flipside of treeNodesInserted. Only remove if the node exists in the view.  
            
            Vector<Integer> indices = new Vector<Integer>();
            Vector<Object> children = new Vector<Object>();
         
            // Remove it from the view but only tell the view if the node exists within the view.
            // Iterate in reverse order since no more change events get fired in the meantime.
            for (int i = e.getChildIndices().length - 1; i >= 0; --i) {
              
                // In the following, modelNodeIndex can be used as the view node index. 
                int modelNodeIndex = e.getChildIndices()[i];
                // The node being removed from the view. If we are already filtered out we
                // don't have to do anything. 
                FilterMutableNode node = (FilterMutableNode)viewNode.getChildAt(modelNodeIndex);
                
                // Hidden nodes are still taken out of the mirror but are not reported.
                if (node.getFilterState() != FilterState.FILTER_EXCLUDE) {
                    
                    // Taken while the node is still attached, so every reported index refers to
                    // the visible set before any removal. Example: raw 1 and 3 shown at visible 0
                    // and 2. Raw 3 is handled first and records 2, then raw 1 records 0, giving
                    // [0, 2].
                    int childIndex = viewNode.getFilterIndex(node);
                    // Prepending while walking backwards leaves children and indices in ascending
                    // order.
                    children.add(0,node);
                    indices.add(0,childIndex);
                }
                
                // Removing by raw index keeps the mirror. Walking from the last index down means
                // each removal only shifts positions already handled.
                viewNode.remove(modelNodeIndex);
            }
            
            int[] filteredIndices = new int[indices.size()];
            for (int i = 0; i < indices.size(); ++i) {
                filteredIndices[i] = indices.get(i);
            }

            // If the parent was shown only for these children, doRemoveCheck hides it and, as
            // needed, its ancestors.
            if (!indices.isEmpty()) {

                // Use the rootChange path instead of e.getPath, since we want the filtered indices
                fireTreeNodesRemoved(FilterTreeModel.this, rootChangePath.getPath(), filteredIndices, children.toArray());

                // Now do the clean up that is required to ensure the tree is legit.
                doRemoveCheck(rootChangePath);
            }
        }

        // If entire tree changes, it is represented here.
        // When the entire tree changes, the event path holds only the root.
        // 
        // Technically, structure has changed if on a leaf or a node. It is much more economical to just treat leaf and 
        // node with the same time test. Another test would have to be done anyway, else you would get 2 tree events. 
        public void treeStructureChanged(TreeModelEvent e) {

            if (mDebugInput) {
                System.out.println("treeStructureChanged(In): " + e.toString());
            }

            Object[] modelPath = e.getPath();
            boolean rootStructureChanged = false; // wrong - fix
            boolean childrenVisible = false; // wrong - fix
            
            // An empty path has no node to rebuild and is rejected.
            if (modelPath.length == 0) {
                throw new InvalidParameterException("event path was empty.");
            }

            // If the whole tree has changed then the entire tree was regenerated.
            // This means that regardless of prior state, only root + what was viewable
            // after rebuilding need to be fired. The JTree must recreate any children of nodes
            // that were lazy loaded. If the parent isn't visible, caution must be taken that 
            // this node doesn't send out lots of updates, yet must return true if at least
            // one child is visible!
            if (modelPath.length == 1) {

                // If the whole tree has changed then tell the view this.
                // If rootStructureChanged event has been received, then need to fire the fact that all its children 
                // have changed so that the tree view knows about the changes.

                mRoot.setUserObject(modelPath[0]);
                // The whole view is discarded and rebuilt from the source root, and listeners get
                // one structure change for the root.
                mRoot.removeAllChildren();
                dfbuild(new TreePath(new Object[] {mRoot}),new TreePath(new Object[] {mRoot.getUserObject()}));
                    
                fireTreeStructureChanged(FilterTreeModel.this, new Object[] {mRoot}, null, null);
    
            } else {
                  
                TreePath rootChangePath = new TreePath(getViewPathFromModelPath(e.getPath()));
                FilterMutableNode viewNode = (FilterMutableNode)rootChangePath.getLastPathComponent();
                
                // Determine whether the view node had previously visible children
                boolean hadVisibleChildren = viewNode.getFilterChildCount() > 0;
                // Whether listeners showed the node before the rebuild.
                boolean wasVisible = viewNode.getFilterState() != FilterState.FILTER_EXCLUDE;
                
                // Only the subtree under the event's node is rebuilt. dfbuild also recomputes that
                // node's own state from the filter.
                viewNode.removeAllChildren();
                childrenVisible = dfbuild(rootChangePath, new TreePath(e.getPath()));
                
                // A node that fails the filter but has shown descendants is shown as CHILD_INCLUDE.
                if (childrenVisible && viewNode.getFilterState() == FilterState.FILTER_EXCLUDE) {
                    if (wasVisible) {
                        viewNode.setFilterState(FilterState.FILTER_CHILD_INCLUDE);
                    } else {
                        doMakeVisible(rootChangePath);
                    }
                }
                
                if (rootStructureChanged && !hadVisibleChildren) {
                    
                    if (viewNode.getFilterState() == FilterState.FILTER_EXCLUDE) {
                        
                        viewNode.setFilterState(FilterState.FILTER_CHILD_INCLUDE);

                        // The structure changed and is now reflecting a non-zero child count
                        doMakeVisible(rootChangePath);
                    }

                } else if (hadVisibleChildren && !childrenVisible) {
                    
                    if (viewNode.getFilterState() == FilterState.FILTER_CHILD_INCLUDE) {

                        viewNode.setFilterState(FilterState.FILTER_EXCLUDE);

                        // The structure changed but no longer has any children. 
                        // Check and correct up the bucket chain.
                        doRemoveCheck(rootChangePath);
                    }
                }
                
                // Last thing to do, if what was modified isn't included, don't fire a no-child change.
                if (viewNode.getFilterState() != FilterState.FILTER_EXCLUDE) {
                    fireTreeStructureChanged(FilterTreeModel.this, rootChangePath.getPath(), null, null);
                }
            }
        }
        
        
        
        /** 
         * doMakeVisible is required when a data node changes from empty to > 0 in children
         * an non-visible ancestor. Hence the result of this function may be to set the non-visible
         * node children to true, the parent of that node, etc.
         * 
         * Generates the required "inserted" events.
         */
        private void doMakeVisible(TreePath path) {

            // There is no parent for a single tree node so nothing to do.
            if (path.getPathCount() < 2) {
                return;
            }

            Object[] viewNodes = path.getPath();
            
            // Iterate to front if anything on path needs changing.
            //
            // i starts at 1 because we know there is at least a parent (level 2)
            // and we don't do anything for level 1 nodes.
            for (int i = 1; i < viewNodes.length; ++i) {

                // Find the first node that was excluded
                FilterMutableNode node = (FilterMutableNode)viewNodes[i];

                // Walks from the root side down, so each hidden ancestor is inserted before its
                // descendants. Position 0, the root, is never changed.
                if (node.getFilterState() == FilterState.FILTER_EXCLUDE) {
                
                    // This is only a pessimistic state, it may have a single child or have a lot. Can't tell the prior state reliably.

                    // If it is excluded then no ancestor is visible, including the parent.
                    node.setFilterState(FilterState.FILTER_CHILD_INCLUDE);
                    
                    // There is at least one ancestor above the node being searched that is excluded and needs making visible.
                    TreeNode[] ancestors = new TreeNode[i];
                    // ancestors is the path from the root to the node's parent. Example: path
                    // {root, a, b} with a hidden gives i = 1 and ancestors = {root}, so a is
                    // inserted under root.
                    System.arraycopy(viewNodes, 0, ancestors, 0, i);
                    
                    // i > 0 so parent will not be null.
                    FilterMutableNode parent = (FilterMutableNode)node.getParent();
                    
                    // Taken after the state change so the node counts itself.
                    int nodeIndex = parent.getFilterIndex(node);
                    
                    // A root-level node that becomes the root's only visible child turns into a
                    // structure change inside fireTreeNodesInserted.
                    fireTreeNodesInserted(FilterTreeModel.this, ancestors, new int[] {nodeIndex}, new Object[] {node});
                }
            }         
        }
        
        /** doRemoveCheck
         * 
         * Assumes path is valid. Only does the check if the last level version 
         * of this node is composite and no longer has any children, and requires checking.
         * 
         * Generates the required "removed" events.
         * 
         */
        private void doRemoveCheck(TreePath path) {

            // There is no parent for a single tree node so nothing to do.
            if (path.getPathCount() < 2) {
                return;
            }
            
            // Only a CHILD_INCLUDE node with no visible children is hidden. An INCLUDE node stays
            // shown even when empty.
            FilterMutableNode node = (FilterMutableNode)path.getLastPathComponent();
            
            // Only do something if This node has lost it's only visible child-node and it isn't a leaf
            // That is, it had at least one hidden child. 
            if (node.getFilterState() == FilterState.FILTER_CHILD_INCLUDE && node.getFilterChildCount() == 0) {
                
                // The path has at least two nodes so parent will not be null.
                FilterMutableNode parent = (FilterMutableNode)node.getParent();
                
                // Detect if there is a parent-path in ancestors that can be recursively propagated.
                if (path.getPathCount() > 0) { 
                    
                    TreePath parentPath = path.getParentPath();
                    
                    // Taken before the state becomes EXCLUDE, which would make it -1.
                    int nodeIndex = parent.getFilterIndex(node);
                    
                    node.setFilterState(FilterState.FILTER_EXCLUDE);
                    
                    fireTreeNodesRemoved(FilterTreeModel.this, parentPath.getPath(), new int[] {nodeIndex}, new Object[] {node});
                    
                    // If the root parent isn't part of the view tree, keep checking for removal.
                    if (parentPath.getPathCount() > 1) {
                        
                        // Moves upward while the parent is below the root; the root is never
                        // hidden.
                        doRemoveCheck(parentPath);
                    }
                }
            }
        }
        
    }
    
    
    /**
     * Non-static, so the visible-child queries read the outer model's current filter. With no
     * filter they fall back to the raw DefaultMutableTreeNode children and ignore states.
     */
    private final class FilterMutableNode extends DefaultMutableTreeNode implements FilteredTreeNode {
        
	    private static final long serialVersionUID = 1L;
	    
	    /**
	     * New nodes start as shown; every builder overwrites the state right after creating one.
	     */
	    private FilterState mFilterState = FilterState.FILTER_INCLUDE;

        /**
         * @param userObject
         */
        public FilterMutableNode(Object userObject) {
                
            super(userObject);
        }
        
        /**
         * @return the filterState
         */
        public FilterState getFilterState() {
            return mFilterState;
        }

        /**
         * @param filterState
         *            the filterState to set
         */
        public void setFilterState(FilterState filterState) {
            this.mFilterState = filterState;
        }
        
        /**
         * Example: child states [EXCLUDE, INCLUDE, CHILD_INCLUDE, EXCLUDE, INCLUDE]. Visible index
         * 1 is raw child 2, getFilterChildCount gives 3, and getFilterIndex of raw child 4 gives
         * 2.
         */
        public TreeNode getFilterChildAt(int index) {
            
            if (mFilter == null) {
                return super.getChildAt(index);
            }
            
            int filteredNodeIndex = 0;
            
            if (this.children != null) {
                
                Iterator<TreeNode> nodeIterator = this.children.iterator();
                
                while (nodeIterator.hasNext()) {

                    FilterMutableNode child = (FilterMutableNode)nodeIterator.next();
                    
                    if (child.getFilterState() != FilterState.FILTER_EXCLUDE) {
                        
                        if (filteredNodeIndex == index) {
                            
                            return child;
                        }
                        
                        filteredNodeIndex++;
                    }
                }
            }
            
            // Thrown for a negative index or one at or past the visible count.
            throw new IndexOutOfBoundsException();
        }

        public int getFilterChildCount() {
            if (mFilter == null) {
                return super.getChildCount();
            }
            
            int filterCount = 0;
            
            if (this.children != null) {
                
                Iterator<TreeNode> nodeIterator = this.children.iterator();
                while (nodeIterator.hasNext()) {
                    
                    FilterMutableNode child = (FilterMutableNode)nodeIterator.next();
                    
                    if (child.getFilterState() != FilterState.FILTER_EXCLUDE) {
                        
                        filterCount++;
                    }
                }
            }
            
            return filterCount;
        }
        
        public int getFilterIndex(TreeNode node) {
            
            if (mFilter == null) {
                return super.getIndex(node);
            }
            
            int filterIndex = 0;
            
            if (this.children != null) {

                Iterator<TreeNode> nodeIterator = this.children.iterator();
                while (nodeIterator.hasNext()) {
                    
                    FilterMutableNode child = (FilterMutableNode)nodeIterator.next();
                    
                    if (child.getFilterState() != FilterState.FILTER_EXCLUDE) {
                        
                        // An excluded node, or one that is not a child, never matches and ends at
                        // -1.
                        if (SafeEquals.safeEquals(child, node)) {
                            return filterIndex;
                        }
                        
                        filterIndex++;
                    }
                }
            }
            
            return -1;
        }
    }
    
    
    /**
     * Demo with the source tree on the left and its filtered view on the right; the buttons change
     * the source and the filter.
     */
    static public void main(String[] argv) {
        
        JFrame frame = new JFrame();

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
        
        DefaultTreeModel defaultModel = new DefaultTreeModel(rootNode);
        
        frame.getContentPane().setLayout(new BorderLayout());

        JTree tree1 = new JTree(defaultModel);
        frame.getContentPane().add(tree1, BorderLayout.WEST);
        
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 3"), rootNode,0);
       
        DefaultMutableTreeNode inode1 = new DefaultMutableTreeNode("Item 1"); 
        defaultModel.insertNodeInto(inode1, rootNode, 0);
        
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 1-3"), inode1,0);
        
        DefaultMutableTreeNode inode1_1 = new DefaultMutableTreeNode("Item 1-1");
        defaultModel.insertNodeInto(inode1_1, inode1, 0);

        DefaultMutableTreeNode inode1_2 = new DefaultMutableTreeNode("Item 1-2");
        defaultModel.insertNodeInto(inode1_2, inode1, 1);
        
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 1-4"), inode1, 3);
        
        DefaultMutableTreeNode removeMe11 = new DefaultMutableTreeNode("RemoveMe1-1");
        defaultModel.insertNodeInto(removeMe11, inode1, 3);

        DefaultMutableTreeNode child2 = new DefaultMutableTreeNode("Item 2");
        defaultModel.insertNodeInto(child2,rootNode,1);

        DefaultMutableTreeNode child4 = new DefaultMutableTreeNode("Item 4");
        defaultModel.insertNodeInto(child4,rootNode,3);

        DefaultMutableTreeNode removeMe = new DefaultMutableTreeNode("RemoveMe1");
        defaultModel.insertNodeInto(removeMe,rootNode,3);
       
        // Ensure we have the correct/warted synchronize/expectation tree source model.
        //
        defaultModel.removeNodeFromParent(removeMe);
        defaultModel.removeNodeFromParent(removeMe11);
        
        // Let the filter be based on the model, not the view 
        FilterTreeModel defaultFilterModel = new FilterTreeModel(defaultModel);
        
        defaultFilterModel.setFilter(new TreeFilter(){

            public boolean matches(TreePath tree) {
                
                Object node = tree.getLastPathComponent(); 
                
                // Shows only nodes whose text contains "5-" and not "3". At this point no source
                // node contains "5-", so the root starts with no visible children.
                return node.toString().contains("5-") && !node.toString().contains("3");
            }
            
        });
        
        
        JTree tree2 = new JTree(defaultFilterModel);
        frame.getContentPane().add(tree2, BorderLayout.EAST);

        // Some stuff to put under item5
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 7"), rootNode,4);
        
        DefaultMutableTreeNode inode5 = new DefaultMutableTreeNode("Item 5"); 
        defaultModel.insertNodeInto(inode5, rootNode, 4);
        
        DefaultMutableTreeNode inode5_1 = new DefaultMutableTreeNode("Item 5-1"); 
        DefaultMutableTreeNode inode5_2 = new DefaultMutableTreeNode("Item 5-2");
        DefaultMutableTreeNode inode5_3 = new DefaultMutableTreeNode("Item 5-3"); 
        DefaultMutableTreeNode inode5_4 = new DefaultMutableTreeNode("Item 5-4");

        defaultModel.insertNodeInto(inode5_3, inode5,0);
        // "Item 5-3" arrived first and is hidden, and "Item 5" fails the filter. This insert
        // matches, so doMakeVisible lifts "Item 5" to CHILD_INCLUDE and inserts it under the root.
        // As the root's only visible child, that becomes a structure change.
        defaultModel.insertNodeInto(inode5_1, inode5, 0);
        defaultModel.insertNodeInto(inode5_2, inode5, 1);
        defaultModel.insertNodeInto(inode5_4, inode5, 3);
        
        DefaultMutableTreeNode removeMe51 = new DefaultMutableTreeNode("RemoveMe5-1");
        // "RemoveMe5-1" also contains "5-", so it is shown until it is removed below.
        defaultModel.insertNodeInto(removeMe51, inode5, 3);
        
        // Stuff to be put under root-level
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 6"), rootNode,5);
        defaultModel.insertNodeInto(new DefaultMutableTreeNode("Item 8"), rootNode,7);

        DefaultMutableTreeNode removeMe5 = new DefaultMutableTreeNode("RemoveMe5");
        defaultModel.insertNodeInto(removeMe5,rootNode,7);
        
        defaultModel.removeNodeFromParent(removeMe5);
        defaultModel.removeNodeFromParent(removeMe51);
        
        JButton viewModelChange = new JButton(new AbstractAction("Remove 5-1,3,4") {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                
                defaultModel.removeNodeFromParent(inode5_1);
                defaultModel.removeNodeFromParent(inode5_3);
                defaultModel.removeNodeFromParent(inode5_4);
                
                ((JButton)e.getSource()).setEnabled(false);
           }} );
        
        JButton filterModelChange = new JButton(new AbstractAction("Change Filter") {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                
                defaultFilterModel.setFilter(new TreeFilter(){

                    public boolean matches(TreePath tree) {
                        
                        Object node = tree.getLastPathComponent(); 
                        
                        // Hides names containing "2" instead of "3", so "Item 5-2" disappears and
                        // "Item 5-3" reappears if it is still in the source.
                        return node.toString().contains("5-") && !node.toString().contains("2");
                    }
                    
                });
                
                ((JButton)e.getSource()).setEnabled(false);
            } }); 
        
        frame.getContentPane().add(filterModelChange, BorderLayout.NORTH);
        frame.getContentPane().add(viewModelChange, BorderLayout.SOUTH);

        frame.pack();
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }


    /**
     * Second demo with no filter set, so both trees should show the same nodes.
     */
    static public void main2(String[] argv) {
        
        System.out.println(System.getProperty("java.version"));
        
        JFrame frame = new JFrame();
        
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
        
        DefaultTreeModel defaultModel = new DefaultTreeModel(rootNode);
        
        DefaultMutableTreeNode dev1 = new DefaultMutableTreeNode("Device1");
        defaultModel.insertNodeInto(dev1, rootNode, 0);
        for (int i = 0; i < 4; ++i) {
            
            // Each channel is inserted at index 0, so counting down leaves "Channel 1" first and
            // "Channel 4" last.
            defaultModel.insertNodeInto(new DefaultMutableTreeNode("Channel " + ((Integer)(4-i)).toString()), dev1, 0);
        }

        DefaultMutableTreeNode dev2 = new DefaultMutableTreeNode("Device2"); 
        defaultModel.insertNodeInto(dev2, rootNode,1);
        for (int i = 0; i < 4; ++i) {
            defaultModel.insertNodeInto(new DefaultMutableTreeNode("Channel " + ((Integer)(4-i)).toString()), dev2, 0);
        }

        
        FilterTreeModel filterModel;
        
        frame.getContentPane().setLayout(new BorderLayout());

        JTree tree1 = new JTree(defaultModel);
        tree1.setRootVisible(false);
        tree1.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        
        filterModel = new FilterTreeModel(defaultModel);

        JTree tree2 = new JTree(filterModel);
        tree2.setRootVisible(false);
        tree2.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        
        JPanel treesPanel =  new JPanel(new GridLayout(1,2)); 

        treesPanel.add(tree1);
        treesPanel.add(tree2);

        
        frame.getContentPane().add(treesPanel, BorderLayout.CENTER);
        
        JButton b = new JButton(new AbstractAction("Change") {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                
                defaultModel.removeNodeFromParent(dev1);
                defaultModel.removeNodeFromParent(dev2);
                
                DefaultMutableTreeNode dev3 = new DefaultMutableTreeNode("Device1");
                defaultModel.insertNodeInto(dev3, rootNode, 0);
                DefaultMutableTreeNode grp3 = new DefaultMutableTreeNode("1..4");
                defaultModel.insertNodeInto(grp3, dev3, 0);
                for (int i = 0; i < 4; ++i) {
                    
                    DefaultMutableTreeNode leaf3 = new DefaultMutableTreeNode("Channel " + ((Integer)(4-i)).toString());
                    defaultModel.insertNodeInto(leaf3, grp3, 0);
                }

                DefaultMutableTreeNode dev4 = new DefaultMutableTreeNode("Device2"); 
                defaultModel.insertNodeInto(dev4, rootNode,1);
                DefaultMutableTreeNode grp4 = new DefaultMutableTreeNode("1..4");
                defaultModel.insertNodeInto(grp4, dev4, 0);
                for (int i = 0; i < 4; ++i) {
                    DefaultMutableTreeNode leaf4 = new DefaultMutableTreeNode("Channel " + ((Integer)(4-i)).toString());
                    defaultModel.insertNodeInto(leaf4, grp4, 0);
                }
                
                // on a call back will need to iterate and expand tree. 
                for (int i = 0; i < tree1.getRowCount(); ++i) {
                    tree1.expandRow(i);
                }
                
                for (int i = 0; i < tree2.getRowCount(); ++i) {
                    tree2.expandRow(i);
                }

                
                }
        });
        
        for (int i = 0; i < tree1.getRowCount(); ++i) {
            tree1.expandRow(i);
        }
        
        for (int i = 0; i < tree2.getRowCount(); ++i) {
            tree2.expandRow(i);
        }
        
        frame.getContentPane().add(b, BorderLayout.SOUTH);

        frame.setMinimumSize(new Dimension(600,700));
        frame.pack();
        frame.setDefaultCloseOperation(frame.EXIT_ON_CLOSE);
        frame.setVisible(true);
   }    
}
