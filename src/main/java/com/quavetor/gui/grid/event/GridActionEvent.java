/*
 * Holds the details of one interaction with a grid view: the kind of interaction as one of four
 * type codes, the view itself, the tree entities on the horizontal and vertical axes, the cell
 * value, a point, bounds, the input modifiers and the click count. The constructor sets every
 * value and there are no setters, so an event never changes after it is built. Some getters are
 * aliases: getTxValue and getTreeEntity(0) both return the horizontal entity, and getGridEntity
 * and getCellValue both return the cell value.
 */
package com.quavetor.gui.grid.event;

import com.quavetor.gui.grid.GridView;
import com.quavetor.gui.grid.IGridViewConstants;
import com.quavetor.gui.grid.ITreeEntity;

import java.awt.Dimension;
import java.awt.Point;

public class GridActionEvent implements IGridViewConstants
{
	public static final int		HORIZONTAL_TREE_CLICKED	= 0;
	public static final int		VERTICAL_TREE_CLICKED	= 1;
	public static final int		CELL_CLICKED			= 2;
	public static final int		ACTION_PERFORMED		= 3;
	
	private GridView			mView;

	private int					mType;
	
	private ITreeEntity			mHorizontalValue;
	
	private ITreeEntity			mVerticalValue;

	private Object				mCellValue;

	private Point				mPoint;

	private Dimension			mBounds;

	private int					mModifiers;

	private int					mClickCount;


	public GridActionEvent(GridView view, int type, ITreeEntity horizontalValue, ITreeEntity verticalValue,
						   Object cellValue, Point point, Dimension bounds, int modifiers, int clickCount)
	{
		mView = view;
		mType = type;
		mHorizontalValue = horizontalValue;
		mVerticalValue = verticalValue;
		mCellValue = cellValue;
		mModifiers = modifiers;
		mBounds = bounds;
		mPoint = point;
		mClickCount = clickCount;
	}


	/**
	 * Returns the view as a plain Object, in the same form as EventObject.getSource, although this
	 * class does not extend EventObject.
	 */
	public Object getSource()
	{
		return mView;
	}


	public int getType()
	{
		return mType;
	}


	/**
	 * Only 0 selects the horizontal entity; any other value, including negative numbers, returns
	 * the vertical entity.
	 */
	public ITreeEntity getTreeEntity(int axis)
	{
		// axis 0 is the horizontal axis
		return (axis == 0 ? mHorizontalValue : mVerticalValue);
	}
	
	
	public Object getGridEntity()
	{
		return mCellValue;
	}
	

	public ITreeEntity getTxValue()
	{
		return mHorizontalValue;
	}

	
	public ITreeEntity getRxValue()
	{
		return mVerticalValue;
	}
	
	
	public Object getCellValue()
	{
		return mCellValue;
	}

	
	public Point getPoint()
	{
		return mPoint;
	}
	
	
	public Dimension getBounds()
	{
		return mBounds;
	}
	

	public int getModifiers()
	{
		return mModifiers;
	}
	
	
	public int getClickCount()
	{
		return mClickCount;
	}
}
