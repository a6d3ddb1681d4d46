package com.quavetor.gui.grid;

/**
 * An entity that can be inserted in the vertical or horizontal tree in the grid.
 * 
 */
public interface ITreeEntity {
	
	// -- filtering/searching
	
	/**
	 * Number of children (including children of children) that are currently filtered in. 
	 * For subscribable nodes, it's 1. For non-subscribable nodes it's the sum of number of (filters in) 
	 * children (possibly multiple levels).
	 */
	public int numFilteredChildren(int tree);
	
	/**
	 * Return a matching child (filtered in).
	 */
	public ITreeEntity filteredChildAtIndex(int tree, int pos);
	
	/**
	 * Go through children and find all of the subscribable nodes ("leaves"). This method should be called
	 * every time the tree entity is updated and prior to {@see updateFiltering}.
	 */
	public void calculateSubscribableNodes(int selector);
	
	/** 
	 * Get number of subscribable nodes (means we can subscribe to it).
	 * Some non-subscribable nodes (like device) have multiple children that are subscribable.  
	 */
	public int getNumSubscribableNodes(int selector);
	
	/** 
	 * Get a subscribable node. Calls at greater indeces than the max for this entity 
	 * (equal to getNumSubscribableNodes(selector) - 1) have undefined behaviour!
	 */
	public ITreeEntity subscribableNodeAtIndex(int selector, int pos);
	
	/**
	 * Get the parent in the current selector.
	 */
	public ITreeEntity getParent();
	 
	/**
	 * Implementation of {@see IFilterTreeNode.updateFiltering(boolean)}.
	 */
	public boolean updateFiltering(int tree);
	 
	/**
	 * Update filter status of the object and (optionally) of children. If recursive, then 
	 * each child is responsible for making sure that their parents are notified of filter
	 * status changes (<code>childFilterStateChanged</code>). If notify, then the add/remove
	 * fire message is sent to the grid view model.
	 * 
	 * If the top-level object needs to be removed from the model, call from the grid model itself. 
	 */
	public boolean updateFiltering(int selector, boolean recursive, boolean notify);
	
	/**
	 * Is called by children after 'refilter' to tell the parent whether that child has entered or left
	 * the filtered list.
	 */
	public void childFilterStateChanged(int axis, ITreeEntity child, boolean stayAfterFilter);
	

}
