/*
 * Paints one axis's header tree (expanders, connector lines, cell text) and turns mouse clicks and
 * moves on it into model calls. The axis is fixed at construction, and 0 selects the horizontal
 * tree. The model, layout and renderer come in through setters and must all be set before paint,
 * handleClick or handleMove run; paint checks only the model. The horizontal tree is drawn in a
 * rotated frame where rows advance left to right and a row's width runs bottom to top. The hit
 * tests in handleClick and handleMove mirror this by reading screen x as the row position and
 * screen y as the indent.
 */
package com.quavetor.gui.grid;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

public class GridViewTreeHandler
{
	private static final int HORIZONTAL_ALIGN_HACK = 5;
	
	private static final boolean DEBUG_DRAW_ROW_BOUNDS = false;
	private static final boolean DEBUG_DRAW_EXPANDER_BOUNDS = false;
	private static final boolean DEBUG_DRAW_CELL_BOUNDS = false;
	private static final boolean DEBUG_DRAW_BOUNDS = false;
	private static final boolean DEBUG_DRAW_TREE_LINE_BOUNDS = false;
	/**
	 * Three quarter turns in radians, used to stand the horizontal tree on its side.
	 */
	public static final double PI_3_2 = 3 * Math.PI / 2;
	
	/**
	 * 0 means horizontal, and anything else is treated as vertical.
	 */
	private int mAxis;

	private GridViewModel mViewModel;
	private GridViewModel.Tree mTree;

	private Rectangle mBounds;
	private GridViewLayout mProperties;
	
	private IGridViewCellRenderer mCellRenderer;
	
	/**
	 * Both flags are cleared at the end of every paint pass.
	 */
	public static boolean isPaintedFirstRotatedTree = false;
	public static boolean isPaintedFirstTree = false;

	public GridViewTreeHandler(int axis)
	{
		mAxis = axis;
	}

	/**
	 * A null model leaves the previously chosen tree in place; paint then returns early because
	 * mViewModel is null.
	 */
	public void setGridViewModel(GridViewModel model)
	{
		mViewModel = model;
		
		if(mViewModel != null)
			mTree = isHorizontal() ? mViewModel.mHorizontalTree : mViewModel.mVerticalTree;
	}
	
	private boolean isHorizontal()
	{
		return mAxis == 0;
	}

	/**
	 * Reads the bounds from properties right away, so a null layout fails here and not at paint
	 * time.
	 */
	public void setGridViewProperties(GridViewLayout properties)
	{
		mProperties = properties;
		mBounds = isHorizontal() ? properties.mHorizontalTreeBounds : mProperties.mVerticalTreeBounds;
	}

	public void setGridViewCellRenderer(IGridViewCellRenderer renderer)
	{
		mCellRenderer = renderer;
	}
	
	public void onViewModelChanged(GridRange.AxisRange range)
	{
		
	}

	public void onScrolled(GridRange.AxisRange range)
	{
		
	}
	
	/**
	 * Draws rows range.mFrom through range.mTo inclusive, each at its stored location minus the
	 * scroll offset. Either end being negative means nothing to draw. The caller's transform is
	 * restored before returning.
	 */
	protected void paint(GridView gv, Graphics2D g2d, GridRange.AxisRange range)
	{
		if(mViewModel == null)
			return;
		
		if(range.mFrom < 0 || range.mTo < 0)
			return;
		
		AffineTransform original = g2d.getTransform();

		if(mAxis == 0)
		{
			// rotate the horizontal tree about the centre of its bounds
			int w2 = mBounds.width / 2;
			int h2 = mBounds.height / 2;
			g2d.transform(AffineTransform.getTranslateInstance(mBounds.x + w2, mBounds.y + h2));
			g2d.transform(AffineTransform.getRotateInstance(PI_3_2));
			g2d.transform(AffineTransform.getTranslateInstance(-h2, -w2));
		}
		else
		{
			g2d.transform(AffineTransform.getTranslateInstance(mBounds.x, mBounds.y));
		}
		
		// In the rotated frame a row spans the band's screen height, so the horizontal case uses
		// mBounds.height as row width; the vertical case adds nothing and uses the full width.
		int height = isHorizontal() ? mBounds.height : 0;
		int offset = isHorizontal() ? mProperties.mHorizontalScrollOffset : mProperties.mVerticalScrollOffset;

		for(int row = range.mFrom; row <= range.mTo; row++)
		{
			int loc = mTree.mRows[row].mLocation;
			loc -= offset;
			
			Rectangle bounds = null;
			if(isHorizontal())
				bounds = new Rectangle(HORIZONTAL_ALIGN_HACK, loc, height - HORIZONTAL_ALIGN_HACK, mProperties.mRowHeight);
			else
				bounds = new Rectangle(0, loc, mBounds.width - height, mProperties.mRowHeight);

			Rectangle boundsCpy = (Rectangle)bounds.clone();
			
			paintRow(gv, g2d, row, bounds);
		}
		
		GridViewTreeHandler.isPaintedFirstRotatedTree = false;
		GridViewTreeHandler.isPaintedFirstTree = false;
		
		g2d.setTransform(original);
	}
	
	/**
	 * The indent spacing is rowIndent times the row's depth, for example 16 * 2 = 32. The
	 * horizontal case measures it from the far end of the row, so indentation starts from the top
	 * of the screen.
	 */
	private void paintRow(GridView gv, Graphics2D g2d, int row, Rectangle bounds)
	{
		int treeNodeRowSpacing = mProperties.mRowIndent * mTree.mRows[row].mIndent;
		
		if(mTree.mRows[row].mIsParent)
		{
			g2d.setColor(Color.GRAY);
			
			Rectangle expanderBounds = null;
			if(isHorizontal())
			{
				expanderBounds = new Rectangle(bounds.x + bounds.width - mProperties.mRowHeight - treeNodeRowSpacing, bounds.y, mProperties.mRowHeight, mProperties.mRowHeight);
			}
			else
			{
				expanderBounds = new Rectangle(bounds.x + treeNodeRowSpacing, bounds.y, mProperties.mRowHeight, mProperties.mRowHeight);
			}
			
			boolean isExpanded = mTree.mExpandedNodes.contains(mTree.mRows[row].mValue);
			// Index 4 is drawn for an expanded node and 3 for a collapsed one.
			drawIcon(g2d, expanderBounds, isExpanded ? GridView.EXPANDER_IMAGES_STATE[4] : GridView.EXPANDER_IMAGES_STATE[3]);
		}
		else if(mTree.mRows[row].mIndent > 0 || gv.isConnectRootNodes())
		{
			//draw connector
			
			Rectangle treeLineBounds = null;

			if(isHorizontal())
			{
				// The box starts rowMinorSpacing above the row so the vertical stroke reaches up
				// into the gap left by the row before it.
				treeLineBounds = new Rectangle(bounds.x + bounds.width - treeNodeRowSpacing - mProperties.mRowHeight, bounds.y - mProperties.mRowMinorSpacing, mProperties.mRowHeight, mProperties.mRowHeight + mProperties.mRowMinorSpacing);
			}
			else
			{
				treeLineBounds = new Rectangle(bounds.x + treeNodeRowSpacing, bounds.y - mProperties.mRowMinorSpacing, mProperties.mRowHeight, mProperties.mRowHeight + mProperties.mRowMinorSpacing);
			}
			
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));

			// The connector shape is laid out on a 50-unit row and scaled. With rowHeight 25,
			// scale is 0.5 and the stem stops at (int)14.5 = 14.
			double scale = (double)mProperties.mRowHeight / 50;
			int w2 = (int)(29 * scale);
			
			if(mTree.mRows[row].mHasNextRow)
			{
				// A following sibling exists, so the stem runs the full box height to join it.
				w2 = treeLineBounds.height;
			}
			
			// Mirrors the offsets in the rotated frame, so the elbow bends toward the text on both
			// axes.
			int negationHack = isHorizontal() ? -1 : 1;
			// The stem, then a short slant from 29 to 33 units down, then a flat run out to 29
			// units across from the centre.
			double x = treeLineBounds.x + mProperties.mRowHeight / 2.0 + negationHack * 6 * scale;
			
			Color prevColor = g2d.getColor();
			g2d.setColor(gv.getTreeConnectorColor());
			g2d.draw(new Line2D.Double(x, treeLineBounds.y + 0 * scale, x, treeLineBounds.y + w2));
			g2d.draw(new Line2D.Double(x, treeLineBounds.y + 29 * scale, treeLineBounds.x + mProperties.mRowHeight / 2.0 + negationHack * 16 * scale, treeLineBounds.y + 33 * scale));
			g2d.draw(new Line2D.Double(treeLineBounds.x + mProperties.mRowHeight / 2.0 + negationHack * 16 * scale, treeLineBounds.y + 33 * scale, treeLineBounds.x + mProperties.mRowHeight / 2.0 + negationHack * 29 * scale, treeLineBounds.y + 33 * scale));
			g2d.setColor(prevColor);
		}
		
		g2d.setFont(gv.getFont());
		
		/* 
		 * this next block of code sets bounds prior to it being passed to the cell renderer
		 * 
		 * graphical-row-components are calculated before this, consisting of a (+/-) section and
		 * text section. Here we take those 2 and recalculate based on (horiz-vs-vert)
		 */
		int x0 = mProperties.mRowHeight;

		if(isHorizontal())
		{
			int x1 = mBounds.height - treeNodeRowSpacing - x0;
			bounds.x = mProperties.mRowMinorSpacing;
			bounds.width = x1 - bounds.x;
		}
		else
		{
			int x1 = x0 + treeNodeRowSpacing;
			bounds.x = x1;
			bounds.width = mBounds.width - x1;
		}
		
		Rectangle originalBounds = (Rectangle)bounds.clone();
		
		mCellRenderer.renderTreeCell(gv, g2d, mViewModel, mAxis, row, bounds);

	}
	
	/**
	 * Centres a square of expanderSize in bounds and always returns true. It leaves the quality
	 * rendering hint set on the caller's graphics.
	 */
	public static boolean paintExpander(Graphics g, Rectangle bounds, int expanderSize, ThemedImage expanderIcon)
	{
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		int x0 = bounds.x + (bounds.width - expanderSize) / 2;
		int y0 = bounds.y + (bounds.height - expanderSize) / 2;
		g2d.drawImage(ImageLibrary.getSafeThemedImage(expanderIcon), x0, y0, expanderSize, expanderSize, null);
		return true;
	}

	/**
	 * Draws the image at its natural size, centred. It returns without drawing when the image is
	 * null or its size is not yet known, which getWidth and getHeight report as -1.
	 */
	private void drawIcon(Graphics2D g2d, Rectangle iconBounds, ThemedImage ti)
	{
		Image img = ImageLibrary.getSafeThemedImage(ti);
		
		if(img == null)
			return;
		
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		
		if(w <= 0 || h <= 0)
			return;
		
		int x0 = iconBounds.x + (iconBounds.width - w) / 2;
		int y0 = iconBounds.y + (iconBounds.height - h) / 2;
		
		{
			// draw clipped to the icon bounds, then restore the previous clip
			Shape clip = g2d.getClip();
			// Drawing is limited to the part of the icon box that is also inside the current clip,
			// and the caller's clip is put back afterwards.
			Rectangle intersection = iconBounds.intersection(clip.getBounds());
			g2d.setClip(intersection);
			g2d.drawImage(img, x0, y0, null);
			g2d.setClip(clip);
		}
	}
	
	/**
	 * The position along the axis plus the scroll offset gives the row; the cross-axis distance is
	 * the indent. Clicks inside a row's indentation are ignored.
	 */
	public void handleClick(Point p, int clickCount, int modifiers)
	{
		int offset = isHorizontal() ? mProperties.mHorizontalScrollOffset : mProperties.mVerticalScrollOffset;
		int location = (isHorizontal() ? p.x - mBounds.x : p.y - mBounds.y) + offset;

		int row = mTree.getRow(location);
		int indent = isHorizontal() ? p.y - mBounds.y : p.x - mBounds.x;
		
		if(row < 0)
			return;

		if(indent < mProperties.mRowIndent * mTree.mRows[row].mIndent)
			return;

		int x, y, w, h, x0;
		if(mTree.mRows[row].mIsParent)
		{
			// For rowIndent 16, depth 1 and rowHeight 20, x0 is 36: an indent of 30 toggles the
			// node, and 50 fires an action at x=14.
			x0 = mProperties.mRowIndent * mTree.mRows[row].mIndent + mProperties.mRowHeight;

			if(indent < x0)
			{
				mViewModel.toggleExpanded(mAxis, row);
			}
			else // it's a select/action click
			{
				x = indent - x0;
				y = location - mTree.mRows[row].mLocation;
				w = (isHorizontal() ? mBounds.height : mBounds.width) - x0;
				h = mProperties.mRowHeight;
	
				mViewModel.fireAction(mAxis, row, new Point(x, y), new Dimension(w, h), modifiers, clickCount);
			}
		}
		else
		{
			// Leaf cells start right after the indentation, so the connector square counts as part
			// of the action area.
			x0 = mProperties.mRowIndent * mTree.mRows[row].mIndent;
			
			x = indent - x0;
			y = location - mTree.mRows[row].mLocation;
			w = (isHorizontal() ? mBounds.height : mBounds.width) - x0;
			h = mProperties.mRowHeight;

			mViewModel.fireAction(mAxis, row, new Point(x, y), new Dimension(w, h), modifiers, clickCount);
		}
	}
	
	/**
	 * Uses the same hit test as handleClick.
	 */
	public void handleMove(GridView gv, Point p)
	{
		int offset = isHorizontal() ? mProperties.mHorizontalScrollOffset : mProperties.mVerticalScrollOffset;
		int location = (isHorizontal() ? p.x - mBounds.x : p.y - mBounds.y) + offset;

		int row = mTree.getRow(location);
		int indent = isHorizontal() ? p.y - mBounds.y : p.x - mBounds.x;
		
		if(row < 0)
			return;

		if(indent < mProperties.mRowIndent * mTree.mRows[row].mIndent)
			return;
		
		{
			mViewModel.setSelectedOnAxis(mAxis, row);
			
			// Clears the other axis with -1, so only the hovered header row stays selected.
			mViewModel.setSelectedOnAxis(isHorizontal() ? 1 : 0, -1);
			// The hovered row goes into the row or column slot according to the axis, and the
			// other slot gets -1.
			mCellRenderer.renderToolTip(gv, mViewModel, isHorizontal() ? row : -1, isHorizontal() ? -1 : row);
		}
	}
}
