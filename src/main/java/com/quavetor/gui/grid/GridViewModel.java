package com.quavetor.gui.grid;

import com.quavetor.gui.grid.event.GridActionEvent;
import com.quavetor.gui.grid.event.GridModelEvent;
import com.quavetor.gui.grid.event.IGridActionListener;
import com.quavetor.gui.grid.event.IGridModelListener;
import com.quavetor.health.IIssues;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * This is the back end model for grid views. Its job is to decouple the
 * high-level IGridModel provided by the user from the GUI and provide a
 * simpler interface for the GUI layer.
 */
public class GridViewModel {

	/** A single row of a tree view. */
	class Row {
		/** entity value from tree model */
		protected ITreeEntity mValue;
		/** indent "depth" of the row in the tree view */
		protected int mIndent;
		/** does this entity have any children from model */
		protected boolean mIsParent;
		/** index of the previous sibling or parent row (-1 for the first root row) */
		protected int mPreviousRow;
		/** is there a following sibling row */
		protected boolean mHasNextRow;
		/** pixel location of the row along the tree axis */
		protected int mLocation;

		@Override
		public String toString() {
			return "Row(" + mValue + ", loc=" + mLocation + ", indent=" + mIndent + ", parent=" + mIsParent + ", prev="
					+ mPreviousRow + ", hasNext=" + mHasNextRow + ")";
		}
	}

	/**
	 * A tree in the 2D user interface. The trees have pixel locations for the
	 * visible rows. Only 2 trees (a vertical and a horizontal tree) make up the
	 * user interface.
	 */
	class Tree {
		/**
		 * View axis of tree. Use {@link GridViewModel#viewAxisToModelTree(int)}
		 * and {@link GridViewModel#modelTreeToViewAxis(int)} to map from/to the
		 * tree index in the IGridModel.
		 */
		protected int mAxis;

		/** number of visible rows in this tree */
		protected int mNumRows;

		/** an auto-resizing array of actual rows */
		protected Row[] mRows;

		/** which of the rows is selected. -1 == non selected */
		protected int mSelectedRow;

		/** which entities in the model are expanded(has visible children) */
		protected HashSet<Object> mExpandedNodes;

		/** size in pixels of the tree content */
		protected int mSize;

		/**
		 * Tree constructor. There is one tree per axis in the user interface.
		 *
		 * @param axis
		 */
		public Tree(int axis) {
			mAxis = axis;
			mNumRows = 0;
			// Starts with room for one row. updateRows doubles the array as needed, and Row
			// objects past mNumRows stay allocated so later rebuilds can reuse them.
			mRows = new Row[1];
			mExpandedNodes = new HashSet<Object>();
			mSelectedRow = -1;
			mSize = 0;
		}

		/**
		 * Updates the tree row model and the row locations.
		 *
		 */
		private void update() {
			// The count is reset before the null check, so with no model the tree has zero rows.
			// Only the count resets; the array and its Row objects are kept.
			mNumRows = 0;
			if (mModel == null) {
				return;
			}

			// Rows must be rebuilt before locations, because updateLocations reads mNumRows and
			// each row's indent.
			updateRows(null, 0);
			updateLocations();
		}

		/**
		 * Recursively fills {@code mRows} with the children of the given parent
		 * and of all expanded descendants.
		 *
		 * @param parent
		 * @param indent
		 */
		private void updateRows(ITreeEntity parent, int indent) {
			int modelTree = viewAxisToModelTree(mAxis);
			if ((parent == null) || mExpandedNodes.contains(parent)) {
				int nc = mModel.getNumChildren(modelTree, parent);
				// The first child's previous row is its parent, which is the last row added before
				// this call. Root rows have no parent, so the first root gets -1.
				int lastRow = (parent != null) ? (mNumRows - 1) : -1;
				for (int c = 0; c < nc; c++) {
					// The array grows by doubling when full, e.g. 1, 2, 4, 8. Only the first
					// mNumRows entries are copied, because the rest hold no current rows.
					if (mNumRows == mRows.length) {
						Row[] old = mRows;
						mRows = new Row[mRows.length * 2];
						System.arraycopy(old, 0, mRows, 0, mNumRows);
					}
					ITreeEntity o = mModel.getChild(modelTree, parent, c);
					// An existing Row object is refilled rather than replaced, so every field must
					// be assigned below or a stale value from an earlier build survives.
					if (mRows[mNumRows] == null) {
						mRows[mNumRows] = new Row();
					}
					mRows[mNumRows].mValue = o;
					// mIsParent records whether the model has children, whatever the expansion
					// state. Collapsed parents are still marked.
					mRows[mNumRows].mIsParent = mModel.getNumChildren(modelTree, o) > 0;
					mRows[mNumRows].mIndent = indent;
					mRows[mNumRows].mPreviousRow = lastRow;
					mRows[mNumRows].mHasNextRow = (c < nc - 1);
					lastRow = mNumRows;
					mNumRows++;
					// The recursion runs right after each row is added, so an expanded entity's
					// visible descendants directly follow it in depth-first order. The location,
					// subtree and grid code relies on that order.
					updateRows(o, indent + 1);
				}
			}
		}

		/**
		 * Updates the pixel location of each row in the tree. The major spacing
		 * precedes root rows, the minor spacing precedes child rows.
		 *
		 */
		private void updateLocations() {
			// An empty tree has size 0, and mRows[0] may not even be filled.
			if (mNumRows == 0) {
				mSize = 0;
				return;
			}
			// Example with row height 20, major spacing 10 and minor spacing 2: the first root
			// sits at 10, a following root at 10+20+10 = 40, and a child of that root at 40+20+2 =
			// 62. Locations only ever increase, which the binary searches below need.
			mRows[0].mLocation = mProperties.mRowMajorSpacing;
			for (int i = 1; i < mNumRows; i++) {
				if (mRows[i].mIndent == 0) {
					mRows[i].mLocation = mRows[i - 1].mLocation + mProperties.mRowHeight + mProperties.mRowMajorSpacing;
				} else {
					mRows[i].mLocation = mRows[i - 1].mLocation + mProperties.mRowHeight + mProperties.mRowMinorSpacing;
				}
			}
			// The size is the bottom edge of the last row, e.g. 62+20 = 82. No trailing spacing is
			// added.
			mSize = mRows[mNumRows - 1].mLocation + mProperties.mRowHeight;
		}

		/**
		 * Finds the row for the x or y value provided. This respects the row
		 * height and margins.
		 *
		 * @param location
		 *            can be either x or y for the horizontal or vertical tree
		 * @return the row at the location or -1 if not found
		 */
		public int getRow(int location) {
			if (mNumRows == 0) {
				return -1;
			}
			int rMin = 0;
			int rMax = mNumRows - 1;
			int rMid;

			// Binary search over ascending locations. A row covers location..location+height
			// inclusive, so with the numbers above 30 hits row 0 and 35 falls in the gap before 40
			// and returns -1.
			while (rMin <= rMax) {
				rMid = (rMin + rMax) / 2;
				if (location < mRows[rMid].mLocation) {
					rMax = rMid - 1;
				} else if (location <= mRows[rMid].mLocation + mProperties.mRowHeight) {
					return rMid;
				} else {
					rMin = rMid + 1;
				}
			}
			return -1;
		}

		/**
		 * Returns the range of rows that are visible given the scroll position
		 * and tree bounds.
		 *
		 * @param range
		 *            first row and last row
		 */
		public void getVisibleRows(GridRange.AxisRange range) {
			if (mNumRows == 0) {
				range.mTo = -1;
				range.mFrom = -1;
				return;
			}
			int window = (isHorizontal()) ? mProperties.mHorizontalTreeBounds.width
					: mProperties.mVerticalTreeBounds.height;
			// When all content fits in the window, every row is visible and the scroll offset is
			// ignored.
			if (mSize <= window) {
				range.mFrom = 0;
				range.mTo = mNumRows - 1;
				return;
			}
			int pMin = (isHorizontal()) ? mProperties.mHorizontalScrollOffset : mProperties.mVerticalScrollOffset;
			// pMax is the last visible pixel, inclusive. With offset 45 and window 50, the visible
			// pixels are 45..94.
			int pMax = pMin + window - 1;
			int rMin;
			int rMax;
			int rMid;

			// binary search algorithm
			// first position the first visible row given pMin
			if (pMin >= mRows[0].mLocation + mProperties.mRowHeight) {
				// This branch runs only when row 0 ends above pMin. The search looks for the row
				// whose bottom reaches pMin while the previous row's bottom does not. With rows at
				// 10, 40, 70, 100 and height 20, pMin 45 gives row 1.
				rMin = 1;
				rMax = mNumRows - 1;
				while (rMin <= rMax) {
					rMid = (rMin + rMax) / 2;
					// rMid - 1 >= 0 since rMin starts at 1
					if (pMin < mRows[rMid - 1].mLocation + mProperties.mRowHeight) {
						rMax = rMid - 1;
					} else if (pMin <= mRows[rMid].mLocation + mProperties.mRowHeight) {
						range.mFrom = rMid;
						break;
					} else {
						rMin = rMid + 1;
					}
				}
			} else {
				range.mFrom = 0;
			}
			// then compute the last visible row given pMax
			if (pMax < mRows[mNumRows - 1].mLocation) {
				// This branch runs only when the last row starts below pMax. The search looks for
				// the last row starting at or before pMax, i.e. the row whose successor starts
				// after pMax. With pMax 94 that is the row at 70.
				rMin = range.mFrom;
				rMax = mNumRows - 1;
				while (rMin <= rMax) {
					rMid = (rMin + rMax) / 2;
					// When rMid equals rMin, no row between rMin and rMid remains to test. This
					// exit also means rMid is below rMax after it, so rMid + 1 below stays inside
					// the array.
					if (rMid == rMin) {
						range.mTo = rMin;
						break;
					}
					if (pMax < mRows[rMid - 1].mLocation) {
						rMax = rMid - 1;
					} else if (pMax < mRows[rMid + 1].mLocation) {
						range.mTo = rMid;
						break;
					} else {
						rMin = rMid + 1;
					}
				}
			} else {
				range.mTo = mNumRows - 1;
			}
			// start the range on a root row
			while ((range.mFrom > 0) && (mRows[range.mFrom].mIndent > 0)) {
				// The range is widened back to the enclosing root row (indent 0), so the rows
				// before the first visible one down to that root are included too.
				range.mFrom--;
			}
		}

		/**
		 * Is this the tree mapped to the horizontal view axis.
		 */
		protected boolean isHorizontal() {
			// View axis 0 is horizontal and 1 is vertical throughout this class.
			return mAxis == 0;
		}

		/**
		 * This is a selection model that only holds one selection.
		 *
		 * @return the selected entity for this tree
		 */
		public ITreeEntity getSelection() {
			if ((0 <= mSelectedRow) && (mSelectedRow < mNumRows)) {
				return mRows[mSelectedRow].mValue;
			} else {
				return null;
			}
		}

		/**
		 * Get the current selected row
		 *
		 * @return the row index in the tree
		 */
		public int getSelectedRow() {
			return mSelectedRow;
		}

		/**
		 * Is the indicated entity expanded in this viewable tree.
		 *
		 * @param value
		 * @return true if entity is expanded, false if not
		 */
		public boolean isExpanded(ITreeEntity value) {
			return mExpandedNodes.contains(value);
		}

		/**
		 * Is the indicated entity a parent (has children).
		 *
		 * @param row
		 * @return true if row is a parent, false if not
		 */
		public boolean isParent(int row) {
			// Out-of-range rows, including -1, report false instead of throwing.
			if ((0 <= row) && (row < mNumRows)) {
				return mRows[row].mIsParent;
			} else {
				return false;
			}
		}

		/**
		 * Get the total number of viewable sub-tree rows for the given entity.
		 *
		 * @param entity
		 * @param includeRoot
		 *            count the root row in the total
		 * @return the number of viewable rows
		 */
		public int getViewableSubtreeRows(ITreeEntity entity, boolean includeRoot) {
			int modelTree = viewAxisToModelTree(mAxis);
			int count = (includeRoot) ? 1 : 0;
			// Only expanded entities contribute children. A collapsed entity counts as itself or
			// as 0, depending on includeRoot.
			if (mExpandedNodes.contains(entity)) {
				for (int i = 0; i < mModel.getNumChildren(modelTree, entity); i++) {
					ITreeEntity child = mModel.getChild(modelTree, entity, i);
					count += getViewableSubtreeRows(child, true);
				}
			}
			return count;
		}

		/**
		 * Compute the viewable sub-tree. Collapsed content is not included.
		 *
		 * @param entity
		 * @param includeRoot
		 *            include the root entity in the array
		 * @return an array of the entities in the viewable sub-tree
		 */
		public ITreeEntity[] getViewableSubtreeEntities(ITreeEntity entity, boolean includeRoot) {
			// The array is sized by getViewableSubtreeRows, and the helper must walk in the same
			// order and under the same expansion rules, or the fill overruns or leaves null slots.
			ITreeEntity[] entities = new ITreeEntity[getViewableSubtreeRows(entity, includeRoot)];
			if (includeRoot) {
				entities[0] = entity;
				getViewableSubtreeEntitiesHelper(entity, entities, 1);
			} else {
				getViewableSubtreeEntitiesHelper(entity, entities, 0);
			}
			return entities;
		}

		/**
		 * Collects the root entities of this tree which are expanded.
		 *
		 * @return an array of the expanded root entities, or null if there are
		 *         none
		 */
		public ITreeEntity[] getViewableChildren() {
			// Two passes over the roots, first counting and then filling, so the array has exactly
			// the number of expanded roots.
			int count = 0;
			int modelTree = viewAxisToModelTree(mAxis);
			for (int i = 0; i < mModel.getNumChildren(modelTree, null); i++) {
				ITreeEntity child = mModel.getChild(modelTree, null, i);
				if (mExpandedNodes.contains(child)) {
					count++;
				}
			}
			// Callers get null, not an empty array, when no root is expanded.
			if (count == 0) {
				return null;
			}
			ITreeEntity[] viewable = new ITreeEntity[count];
			count = 0;
			for (int i = 0; i < mModel.getNumChildren(modelTree, null); i++) {
				ITreeEntity child = mModel.getChild(modelTree, null, i);
				if (mExpandedNodes.contains(child)) {
					viewable[count++] = child;
				}
			}
			return viewable;
		}

		/**
		 * Recursive helper to collect up subtree contents.
		 *
		 * @param entity
		 * @param entities
		 *            the array to fill
		 * @param offset
		 * @return the next free offset in the array
		 */
		private int getViewableSubtreeEntitiesHelper(ITreeEntity entity, ITreeEntity[] entities,
				int offset) {
			// Fills depth-first, each child followed by its own visible descendants, and returns
			// the next free index so sibling calls continue from it.
			int modelTree = viewAxisToModelTree(mAxis);
			if (mExpandedNodes.contains(entity)) {
				for (int i = 0; i < mModel.getNumChildren(modelTree, entity); i++) {
					ITreeEntity child = mModel.getChild(modelTree, entity, i);
					entities[offset++] = child;
					offset = getViewableSubtreeEntitiesHelper(child, entities, offset);
				}
			}
			return offset;
		}

	}

	/** Results of expanding the tree. */
	private class Grid {
		/**
		 * The body of the grid contains the content for each intersection of
		 * the horizontal rows against the vertical rows.
		 */
		Object[][] mValues;

		/**
		 * Constructor, constructs a 1x1 grid.
		 */
		public Grid() {
			// Starts at 1x1 and grows in update(). It never shrinks.
			mValues = new Object[1][1];
		}

		/**
		 * Rebuilds the grid values from the horizontal and vertical rows.
		 */
		private void update() {
			// reallocate
			if (mValues.length < mHorizontalTree.mNumRows) {
				Object[][] old = mValues;
				// The outer array grows to exactly the horizontal row count, with no doubling. The
				// new slots are null until filled below.
				mValues = new Object[mHorizontalTree.mNumRows][];
				System.arraycopy(old, 0, mValues, 0, old.length);
			}
			// With zero rows on either axis, the loops never call the model, so an empty or absent
			// model is handled here.
			for (int ti = 0; ti < mHorizontalTree.mNumRows; ti++) {
				// reallocate
				if (mValues[ti] == null) {
					mValues[ti] = new Object[mVerticalTree.mNumRows];
				} else if (mValues[ti].length < mVerticalTree.mNumRows) {
					// An inner array is replaced only when too short. Longer arrays keep cells
					// past the vertical row count from an earlier build.
					mValues[ti] = new Object[mVerticalTree.mNumRows];
				}

				for (int ri = 0; ri < mVerticalTree.mNumRows; ri++) {
					ITreeEntity horizontalValue = mHorizontalTree.mRows[ti].mValue;
					ITreeEntity verticalValue = mVerticalTree.mRows[ri].mValue;
					// mValues is always indexed [horizontal][vertical], but getGridElement takes
					// model tree 0's entity first. The arguments are swapped when the primary tree
					// is shown vertically.
					if (viewAxisToModelTree(0) == 0) {
						mValues[ti][ri] = mModel.getGridElement(horizontalValue, verticalValue);
					} else {
						mValues[ti][ri] = mModel.getGridElement(verticalValue, horizontalValue);
					}
				}
			}
		}

	}

	/** one and only model on the back end */
	protected IGridModel mModel;

	/** To the user interface. */
	protected GridView mView;

	/** the two view trees, indexed by view axis */
	protected Tree[] mTrees;

	/** horizontal view model tree */
	protected Tree mHorizontalTree;

	/** vertical view model tree */
	protected Tree mVerticalTree;

	/**
	 * a 2D grid of elements with the columns coordinated with the horizontal
	 * tree and the rows coordinated with the vertical tree
	 */
	protected Grid mGrid;

	/**
	 * Primary to horizontal = true if we map the primary tree to the horizontal
	 * axis.
	 */
	protected boolean mPrimaryToHorizontal = true;

	/**
	 * When the IGridModel changes the model needs to refresh the rows and
	 * columns.
	 */
	protected IGridModelListener mGridModelListener = new IGridModelListener() {
		@Override
		public void gridModelChanged(GridModelEvent event) {
			// Both trees must be rebuilt before the grid, because Grid.update reads their rows.
			// The view is told last, once all data is consistent.
			mHorizontalTree.update();
			mVerticalTree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(true, true);
		}
	};

	/** registered action listeners */
	private ArrayList<IGridActionListener> mGridActionListeners;

	/** properties from the ui which help the model prepare its data cache */
	protected GridViewLayout mProperties;

	/** issue reporter */
	protected IIssues mIssues;

	/**
	 * Constructs a grid hosting the viewable content.
	 *
	 * @param view
	 *            GUI user interface
	 * @param issues
	 */
	public GridViewModel(GridView view, IIssues issues) {
		mView = view;
		mIssues = issues;
		mTrees = new Tree[2];
		mTrees[0] = new Tree(0);
		mTrees[1] = new Tree(1);
		// mTrees and the horizontal/vertical fields refer to the same two Tree objects, so view
		// axis 0 or 1 selects the same tree either way.
		mHorizontalTree = mTrees[0];
		mVerticalTree = mTrees[1];
		mGrid = new Grid();
		mGridActionListeners = new ArrayList<IGridActionListener>();

	}

	/**
	 * Prints issues to the user.
	 *
	 * @return {@link IIssues}
	 */
	public IIssues getIssues() {
		return mIssues;
	}

	/**
	 * Assigns the back-end model and builds the tree view model data from its
	 * contents.
	 * <p>
	 * Model changes are monitored against the {@link IGridModel} for user
	 * changes.
	 *
	 * @param model
	 */
	public void setModel(IGridModel model) {

		// The listener is detached from the old model before the swap, so the old model's changes
		// no longer trigger rebuilds.
		if (mModel != null) {
			mModel.removeGridModelListener(mGridModelListener);
		}
		mModel = model;
		if (mModel != null) {
			mModel.addGridModelListener(mGridModelListener);
		}
		// The listener is called directly with a null event to rebuild right away. It never reads
		// the event.
		mGridModelListener.gridModelChanged(null);
	}

	/**
	 * Sets whether the primary tree is displayed horizontally and resets the
	 * internal trees.
	 *
	 * @param value
	 *            true if the primary tree is displayed horizontally
	 */
	public void setPrimaryToHorizontal(boolean value) {
		// The flag is set before the rebuild, so viewAxisToModelTree already returns the new
		// mapping when the trees re-read the model.
		boolean swap = (mPrimaryToHorizontal != value);
		mPrimaryToHorizontal = value;

		// save the corresponding tree view state
		HashSet<Object> horizontalExpandedNodes = new HashSet<Object>(mTrees[0].mExpandedNodes);
		HashSet<Object> verticalExpandedNodes = new HashSet<Object>(mTrees[1].mExpandedNodes);

		// swap the views state
		if (swap) {
			mTrees[0].mExpandedNodes = verticalExpandedNodes;
			// Expansion state belongs to model trees. The sets are exchanged so each model tree keeps
			// its expanded nodes when it moves to the other axis.
			mTrees[1].mExpandedNodes = horizontalExpandedNodes;
		}
		// Selected row indices are not touched here and still refer to positions in the old
		// layout.
		mGridModelListener.gridModelChanged(null);
	}

	/**
	 * When constructing the UI there is no model yet. The user sets the model
	 * later. This way the GUI can be framed out without an underlying model.
	 *
	 * @return user provided {@link IGridModel}
	 */
	public IGridModel getModel() {
		return mModel;
	}

	/**
	 * Gets the tree entity based on the view axis and the row.
	 *
	 * @param axis
	 * @param row
	 * @return the ITreeEntity {@link ITreeEntity}
	 */
	public ITreeEntity getTreeEntity(int axis, int row) {
		// No bounds check. Callers must pass an axis of 0 or 1 and a row below that tree's
		// mNumRows, because entries past it can hold rows from an earlier, longer build.
		return mTrees[axis].mRows[row].mValue;
	}

	public Object getGridEntity(int horizontalRow, int verticalRow) {
		// No bounds check, and cells past the current row counts may hold earlier values.
		return mGrid.mValues[horizontalRow][verticalRow];
	}

	public int getRowLocation(int axis, int row) {
		return mTrees[axis].mRows[row].mLocation;
	}

	/**
	 * This only returns a row for a viewable entity, if one is not viewable
	 * its row is given to be -1.
	 *
	 * @param entity
	 * @param axis
	 * @return -1 for not viewable
	 */
	public int getRowForEntity(ITreeEntity entity, int axis) {
		for (int i = 0; i < mTrees[axis].mNumRows; i++) {
			// Matches by identity (==), while expansion lookups use equals and hashCode. Linear in
			// the number of visible rows.
			if (mTrees[axis].mRows[i].mValue == entity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Get the total number of viewable sub-tree rows for the given entity.
	 *
	 * @param entity
	 * @param includeRoot
	 * @param axis
	 * @return number of rows in the subtree that are viewable
	 */
	public int getViewableSubtreeRows(ITreeEntity entity, boolean includeRoot, int axis) {
		return mTrees[axis].getViewableSubtreeRows(entity, includeRoot);
	}

	/**
	 * Compute the viewable sub-tree. Collapsed content is not included.
	 *
	 * @param entity
	 * @param includeRoot
	 * @param axis
	 * @return an array of contents of the subtree
	 */
	public ITreeEntity[] getViewableSubtreeEntities(ITreeEntity entity, boolean includeRoot, int axis) {
		return mTrees[axis].getViewableSubtreeEntities(entity, includeRoot);
	}

	/**
	 * Selects a row in both trees. Rows beyond the end of a tree are ignored.
	 *
	 * @param horizontalRow
	 * @param verticalRow
	 */
	public void setSelected(int horizontalRow, int verticalRow) {
		// Only the upper bounds are checked, so -1 passes through and clears a tree's selection.
		if (horizontalRow >= mHorizontalTree.mNumRows) {
			return;
		}
		if (verticalRow >= mVerticalTree.mNumRows) {
			return;
		}

		// Both trees are updated first, then the view gets a single notification for the combined
		// change.
		boolean horizontalChange = (mHorizontalTree.mSelectedRow != horizontalRow);
		boolean verticalChange = (mVerticalTree.mSelectedRow != verticalRow);
		if (horizontalChange) {
			mHorizontalTree.mSelectedRow = horizontalRow;
		}
		if (verticalChange) {
			mVerticalTree.mSelectedRow = verticalRow;
		}
		if (horizontalChange || verticalChange) {
			mView.onViewModelSelectionChanged(false, false);
		}
	}

	/**
	 * Set selection row on the specified axis.
	 *
	 * @param axis
	 * @param row
	 */
	public void setSelectedOnAxis(int axis, int row) {
		Tree tree = (axis == 0) ? mHorizontalTree : mVerticalTree;
		// The row is not range-checked here.
		if (tree.mSelectedRow != row) {
			tree.mSelectedRow = row;
			mView.onViewModelSelectionChanged(axis == 0, axis == 1);
		}
	}

	/**
	 * Increment selection row on the specified axis.
	 *
	 * @param axis
	 */
	public void incSelectedOnAxis(int axis) {
		Tree tree = (axis == 0) ? mHorizontalTree : mVerticalTree;
		// From -1 (no selection) this selects row 0. It stops at the last row.
		if (tree.mSelectedRow < (tree.mNumRows - 1)) {
			tree.mSelectedRow++;
			mView.onViewModelSelectionChanged(axis == 0, axis == 1);
		}
	}

	/**
	 * Decrement selection row on the specified axis.
	 *
	 * @param axis
	 */
	public void decSelectedOnAxis(int axis) {
		Tree tree = (axis == 0) ? mHorizontalTree : mVerticalTree;
		// Stops at row 0, so decrementing never clears the selection.
		if (tree.mSelectedRow > 0) {
			tree.mSelectedRow--;
			mView.onViewModelSelectionChanged(axis == 0, axis == 1);
		}
	}

	/**
	 * Is the row the selected row on the specified axis.
	 *
	 * @param axis
	 * @param row
	 * @return true if the row is selected
	 */
	public boolean isSelectedRow(int axis, int row) {
		return (mTrees[axis].mSelectedRow == row);
	}

	/**
	 * Get the selected entity for the specified axis.
	 *
	 * @param axis
	 * @return the selected entity, or null
	 */
	public ITreeEntity getSelectedEntity(int axis) {
		return mTrees[axis].getSelection();
	}

	/**
	 * Toggle the expanded/collapsed state of the indicated nodes.
	 *
	 * @param axis
	 *            0 for horizontal and 1 for vertical
	 * @param row
	 *            one row from which to toggle
	 */
	public void toggleExpanded(int axis, int row) {
		Tree tree = (axis == 0) ? mHorizontalTree : mVerticalTree;
		// The collapse test comes first, so an expanded entity collapses even if its row is no
		// longer marked as a parent.
		if (tree.mExpandedNodes.contains(tree.mRows[row].mValue)) {
			tree.mExpandedNodes.remove(tree.mRows[row].mValue);
			tree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(axis == 0, axis == 1);
		} else if (tree.mRows[row].mIsParent) {
			// Only rows whose entity has children can be expanded.
			tree.mExpandedNodes.add(tree.mRows[row].mValue);
			tree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(axis == 0, axis == 1);
		}
	}

	/**
	 * Toggle the expanded/collapsed state of the indicated nodes.
	 *
	 * @param axis
	 *            0 for horizontal and 1 for vertical
	 * @param value
	 *            the value from which to toggle
	 */
	public void toggleExpandedRow(int axis, ITreeEntity value) {
		// Works on entities whether or not they are visible, since it asks the model for children
		// instead of reading a row.
		if (mTrees[axis].mExpandedNodes.contains(value)) {
			mTrees[axis].mExpandedNodes.remove(value);
			mTrees[axis].update();
			mGrid.update();
			mView.onViewModelStructureChanged(axis == 0, axis == 1);
		} else if (mModel.getNumChildren(viewAxisToModelTree(axis), value) > 0) {
			mTrees[axis].mExpandedNodes.add(value);
			mTrees[axis].update();
			mGrid.update();
			mView.onViewModelStructureChanged(axis == 0, axis == 1);
		}
	}

	/**
	 * Toggle the expanded/collapsed state of the cell at the intersection of
	 * the indicated entities.
	 *
	 * @param horizontalValue
	 *            entity of the horizontal tree
	 * @param verticalValue
	 *            entity of the vertical tree
	 */
	public void toggleExpandedCell(ITreeEntity horizontalValue, ITreeEntity verticalValue) {
		// Child counts are read once, before any change. Four cases: both expanded collapses both;
		// one side expanded while the other has no children collapses that side; otherwise every
		// side with children is expanded.
		int horizontalNumChildren = mModel.getNumChildren(viewAxisToModelTree(0), horizontalValue);
		int verticalNumChildren = mModel.getNumChildren(viewAxisToModelTree(1), verticalValue);
		// both expanded: collapse both
		if (mHorizontalTree.mExpandedNodes.contains(horizontalValue)
				&& mVerticalTree.mExpandedNodes.contains(verticalValue)) {
			mHorizontalTree.mExpandedNodes.remove(horizontalValue);
			mHorizontalTree.update();
			mVerticalTree.mExpandedNodes.remove(verticalValue);
			mVerticalTree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(true, true);
		} else if (mHorizontalTree.mExpandedNodes.contains(horizontalValue) && (verticalNumChildren == 0)) {
			// vertical axis is not expandable
			mHorizontalTree.mExpandedNodes.remove(horizontalValue);
			mHorizontalTree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(true, false);
		} else if (mVerticalTree.mExpandedNodes.contains(verticalValue) && (horizontalNumChildren == 0)) {
			// horizontal axis is not expandable
			mVerticalTree.mExpandedNodes.remove(verticalValue);
			mVerticalTree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(false, true);
		} else {
			// only bother to update if there IS some expandable aspect to the cell
			if (horizontalNumChildren > 0) {
				// A side already expanded is re-added, which has no effect on the set, but its
				// tree is still rebuilt.
				mHorizontalTree.mExpandedNodes.add(horizontalValue);
				mHorizontalTree.update();
			}
			if (verticalNumChildren > 0) {
				mVerticalTree.mExpandedNodes.add(verticalValue);
				mVerticalTree.update();
			}
			if ((horizontalNumChildren > 0) || (verticalNumChildren > 0)) {
				mGrid.update();
				mView.onViewModelStructureChanged((horizontalNumChildren > 0), (verticalNumChildren > 0));
			}
		}
	}

	/**
	 * Returns true if both the horizontal and the vertical value are expanded.
	 *
	 * @param horizontalValue
	 * @param verticalValue
	 * @return true if both are expanded
	 */
	public boolean isExpanded(Object horizontalValue, Object verticalValue) {
		return mHorizontalTree.mExpandedNodes.contains(horizontalValue)
				&& mVerticalTree.mExpandedNodes.contains(verticalValue);
	}

	/**
	 * Is the entity expanded on the given axis.
	 *
	 * @param axis
	 * @param entity
	 * @return true if the entity is expanded
	 */
	public boolean isExpandedEntity(int axis, ITreeEntity entity) {
		return mTrees[axis].mExpandedNodes.contains(entity);
	}

	/**
	 * Returns false if the node at the indicated row is collapsed.
	 *
	 * @param axis
	 * @param row
	 * @return true if the node is expanded
	 */
	public boolean isExpandedRow(int axis, int row) {
		return mTrees[axis].mExpandedNodes.contains(mTrees[axis].mRows[row].mValue);
	}

	/**
	 * Collapses all nodes on the axis and, if requested, expands every
	 * currently visible parent row.
	 *
	 * @param axis
	 *            the axis to affect
	 * @param expanded
	 *            true to expand the visible parent rows
	 */
	public void setAllExpanded(int axis, boolean expanded) {
		Tree tree = (axis == 0) ? mHorizontalTree : mVerticalTree;
		// Collapses everything on the axis first. The visible rows read below are still those from
		// before the clear, because update() has not run yet.
		tree.mExpandedNodes.clear();
		if (expanded) {
			// Only rows visible before this call get expanded, so each call opens one more level.
			// A tree showing only roots ends up with the roots expanded.
			for (int i = 0; i < tree.mNumRows; i++) {
				if (tree.mRows[i].mIsParent) {
					tree.mExpandedNodes.add(tree.mRows[i].mValue);
				}
			}
		}
		tree.update();
		mGrid.update();
		mView.onViewModelStructureChanged(axis == 0, axis == 1);
	}

	/**
	 * Expands or collapses the intersection of the given entities.
	 *
	 * @param horizontalValue
	 * @param verticalValue
	 * @param expanded
	 */
	public void setExpandedCell(ITreeEntity horizontalValue, ITreeEntity verticalValue, boolean expanded) {
		// Only axes whose state actually changes are rebuilt and reported, and nothing is sent
		// when neither changes.
		if (expanded) {
			boolean expandHorizontal = (!mHorizontalTree.mExpandedNodes.contains(horizontalValue)
					&& (mModel.getNumChildren(viewAxisToModelTree(0), horizontalValue) > 0));
			boolean expandVertical = (!mVerticalTree.mExpandedNodes.contains(verticalValue)
					&& (mModel.getNumChildren(viewAxisToModelTree(1), verticalValue) > 0));

			if (expandHorizontal) {
				mHorizontalTree.mExpandedNodes.add(horizontalValue);
				mHorizontalTree.update();
			}
			if (expandVertical) {
				mVerticalTree.mExpandedNodes.add(verticalValue);
				mVerticalTree.update();
			}
			if (expandHorizontal || expandVertical) {
				mGrid.update();
				mView.onViewModelStructureChanged(expandHorizontal, expandVertical);
			}
		} else {
			boolean contractHorizontal = mHorizontalTree.mExpandedNodes.contains(horizontalValue);
			boolean contractVertical = mVerticalTree.mExpandedNodes.contains(verticalValue);
			if (contractHorizontal) {
				mHorizontalTree.mExpandedNodes.remove(horizontalValue);
				mHorizontalTree.update();
			}
			if (contractVertical) {
				mVerticalTree.mExpandedNodes.remove(verticalValue);
				mVerticalTree.update();
			}
			if (contractHorizontal || contractVertical) {
				mGrid.update();
				mView.onViewModelStructureChanged(contractHorizontal, contractVertical);
			}
		}
	}

	/**
	 * Toggles the expansion of the selected rows: collapses both if both are
	 * expanded, otherwise expands the selected parent rows.
	 */
	public void expandSelection() {
		// -1 on an axis gives a null value, and that axis is then left alone.
		Object horizontalValue = (mHorizontalTree.mSelectedRow >= 0)
				? mHorizontalTree.mRows[mHorizontalTree.mSelectedRow].mValue : null;
		Object verticalValue = (mVerticalTree.mSelectedRow >= 0) ? mVerticalTree.mRows[mVerticalTree.mSelectedRow].mValue
				: null;
		if (horizontalValue == null && verticalValue == null) {
			return;
		}
		boolean horizontalExpanded = horizontalValue != null && mHorizontalTree.mExpandedNodes.contains(horizontalValue);
		boolean verticalExpanded = verticalValue != null && mVerticalTree.mExpandedNodes.contains(verticalValue);
		// When only one side is expanded, this falls to the expand branch. That leaves the
		// expanded side as it is and expands the other side if it is a parent.
		if (horizontalExpanded && verticalExpanded) {
			mHorizontalTree.mExpandedNodes.remove(horizontalValue);
			mVerticalTree.mExpandedNodes.remove(verticalValue);
			mHorizontalTree.update();
			mVerticalTree.update();
			mGrid.update();
			mView.onViewModelStructureChanged(true, true);
		} else {
			boolean expandHorizontal = horizontalValue != null
					&& (!mHorizontalTree.mExpandedNodes.contains(horizontalValue)
							&& mHorizontalTree.mRows[mHorizontalTree.mSelectedRow].mIsParent);
			boolean expandVertical = verticalValue != null && (!mVerticalTree.mExpandedNodes.contains(verticalValue)
					&& mVerticalTree.mRows[mVerticalTree.mSelectedRow].mIsParent);
			if (expandHorizontal) {
				mHorizontalTree.mExpandedNodes.add(horizontalValue);
				mHorizontalTree.update();
			}
			if (expandVertical) {
				mVerticalTree.mExpandedNodes.add(verticalValue);
				mVerticalTree.update();
			}
			if (expandHorizontal || expandVertical) {
				mGrid.update();
				mView.onViewModelStructureChanged(expandHorizontal, expandVertical);
			}
		}
	}
	/**
	 * Fires a tree action to registered listeners for a click in a tree.
	 *
	 * @param axis
	 *            0 horizontal, 1 vertical
	 * @param row
	 *            the row that was clicked upon in the tree
	 * @param point
	 *            the mouse location
	 * @param bounds
	 *            area of the tree
	 * @param modifiers
	 * @param clickCount
	 */
	public void fireAction(int axis, int row, Point point, Dimension bounds, int modifiers, int clickCount) {
		// The event carries only the clicked axis's entity, with null for the other axis and the
		// cell. Rows outside the tree are dropped silently.
		if (axis == 0) {
			if (row >= 0 && row < mHorizontalTree.mNumRows) {
				fireActionEvent(0, mHorizontalTree.mRows[row].mValue, null, null,
						point, bounds, modifiers, clickCount);
			}
		} else {
			if (row >= 0 && row < mVerticalTree.mNumRows) {
				fireActionEvent(1, null, mVerticalTree.mRows[row].mValue, null,
						point, bounds, modifiers, clickCount);
			}
		}
	}

	/**
	 * Fires a cell action to registered listeners for a click in a cell.
	 *
	 * @param horizontalRow
	 *            row that was clicked upon in the horizontal tree
	 * @param verticalRow
	 *            row that was clicked upon in the vertical tree
	 * @param modifiers
	 * @param clickCount
	 */
	public void fireAction(int horizontalRow, int verticalRow, int modifiers, int clickCount) {
		// Only the upper bounds are checked, and there is no point or bounds for cell clicks.
		if ((horizontalRow < mHorizontalTree.mNumRows) && (verticalRow < mVerticalTree.mNumRows)) {
			fireActionEvent(2, mHorizontalTree.mRows[horizontalRow].mValue,
					mVerticalTree.mRows[verticalRow].mValue, mGrid.mValues[horizontalRow][verticalRow], null, null, modifiers,
					clickCount);
		}
	}

	/**
	 * Fires an action for the selected cell, if both axes have a selection.
	 *
	 * @param modifiers
	 *            ctrl key, shift key
	 */
	public void actionSelected(int modifiers) {
		// Requires a selection on both axes. The click count is always reported as 1.
		if (mHorizontalTree.mSelectedRow >= 0 && mVerticalTree.mSelectedRow >= 0) {
			fireActionEvent(3, mHorizontalTree.mRows[mHorizontalTree.mSelectedRow].mValue,
					mVerticalTree.mRows[mVerticalTree.mSelectedRow].mValue,
					mGrid.mValues[mHorizontalTree.mSelectedRow][mVerticalTree.mSelectedRow], null, null, modifiers, 1);
		}
	}

	/**
	 * When an action is fired the listeners of the view model are all called
	 * upon to respond to the element that was clicked upon.
	 *
	 * @param listener
	 */
	public void addGridActionListener(IGridActionListener listener) {
		mGridActionListeners.add(listener);
	}

	/**
	 * Removes a previously added action listener.
	 *
	 * @param listener
	 */
	public void removeGridActionListener(IGridActionListener listener) {
		mGridActionListeners.remove(listener);
	}

	/**
	 * Fires an action event to the listeners of this GridViewModel
	 *
	 * @param type
	 *            horizontal tree(0), vertical tree(1), cell(2), selected action(3)
	 * @param horizontalValue
	 * @param verticalValue
	 * @param cellValue
	 * @param point
	 * @param bounds
	 * @param modifiers
	 * @param clickCount
	 */
	protected void fireActionEvent(int type, ITreeEntity horizontalValue, ITreeEntity verticalValue, Object cellValue,
			Point point, Dimension bounds, int modifiers, int clickCount) {
		IGridActionListener[] listeners = null;
		// Nothing is built when no listener is registered.
		if (mGridActionListeners.size() == 0) {
			return;
		}
		// Listeners are copied to an array before dispatch, so one that adds or removes listeners
		// during the callback does not disturb the loop.
		listeners = mGridActionListeners.toArray(new IGridActionListener[mGridActionListeners.size()]);
		GridActionEvent event = new GridActionEvent(mView, type, horizontalValue, verticalValue, cellValue, point,
				bounds, modifiers, clickCount);

		for (int i = 0; i < listeners.length; i++) {
			// The type picks the callback. A type outside 0..3 calls no listener.
			switch (type) {
			case 0: {
				listeners[i].horizontalTreeClicked(event);
				break;
			}
			case 1: {
				listeners[i].verticalTreeClicked(event);
				break;
			}
			case 2: {
				listeners[i].cellClicked(event);
				break;
			}
			case 3: {
				listeners[i].actionPerformed(event);
				break;
			}
			}
		}
	}

	/**
	 * Translates the view axis to the model tree. If the primary tree is not
	 * mapped to the horizontal axis, the two are swapped.
	 *
	 * @param axis
	 * @return model tree
	 */
	public int viewAxisToModelTree(int axis) {
		// The mapping is a swap, so it is its own inverse, and modelTreeToViewAxis has the same
		// body.
		if (axis == 0) {
			return (mPrimaryToHorizontal == true) ? 0 : 1;
		} else {
			return (mPrimaryToHorizontal == true) ? 1 : 0;
		}
	}

	/**
	 * Translates the model tree to the view axis. This is the inverse of
	 * {@link #viewAxisToModelTree(int)}.
	 *
	 * @param tree
	 * @return view axis
	 */
	public int modelTreeToViewAxis(int tree) {
		if (tree == 0) {
			return (mPrimaryToHorizontal == true) ? 0 : 1;
		} else {
			return (mPrimaryToHorizontal == true) ? 1 : 0;
		}
	}

	/**
	 * Is the primary tree displayed horizontally.
	 *
	 * @return true if the primary tree is on the horizontal axis
	 */
	public boolean isPrimaryHorizontal() {
		return mPrimaryToHorizontal;
	}

	/**
	 * Forces the trees and the grid to be rebuilt from the model.
	 */
	public void revalidate() {
		mGridModelListener.gridModelChanged(null);
	}

	/**
	 * Sets the layout properties from the UI used to compute row locations.
	 *
	 * @param properties
	 */
	public void setGridViewProperties(GridViewLayout properties) {
		// Must be set before a model with rows is assigned, because building rows computes
		// locations from these properties.
		mProperties = properties;
	}

}
