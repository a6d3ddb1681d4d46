/*
 * Model contract for the grid: it gives tree structure per axis as children of an entity path, a
 * cell value for each pair of horizontal and vertical paths, and change listeners. It also holds a
 * filter string per axis with filter listeners and a switch for showing hidden entries.
 */
package com.quavetor.gui.grid;

import com.quavetor.filter.FilterChangeListener;
import com.quavetor.gui.grid.event.IGridModelListener;

public interface IGridModel
{
	public int getNumChildren(int axis, ITreeEntity path);
	public ITreeEntity getChild(int axis, ITreeEntity path, int childIndex);

	/**
	 * The cell lies where one horizontal-tree path meets one vertical-tree path.
	 */
	public Object getGridElement(ITreeEntity fromHorzPath, ITreeEntity fromVertPath);

	public void addGridModelListener(IGridModelListener l);
	public void removeGridModelListener(IGridModelListener l);

	public void setFilterString(int axis, String filter);
	public String getFilterString(int axis);
	public void addFilterChangeListener(FilterChangeListener l);
	public void removeFilterChangeListener(FilterChangeListener l);
	
	public void setShowHidden(boolean show);
}
