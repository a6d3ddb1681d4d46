/*
 * Draws and hit-tests the data cells of the grid. paint shifts the graphics origin to the grid
 * area and draws every cell in the given index range, then draws the selected cell again on top;
 * both passes go through the shared cell renderer. Mouse points are turned into row indices of the
 * horizontal and vertical trees and passed to the model, as an action on click or as the new
 * selection on move. The model, layout and renderer setters must be called before painting or
 * handling input.
 */
package com.quavetor.gui.grid;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class GridViewCellsHandler
{
    public static final boolean USE_BUFFERED_IMAGE = false;

    private GridViewModel mViewModel;
    private GridViewLayout mProperties;
    private IGridViewCellRenderer mCellRenderer;
    private BufferedImage mBufferedImage;

    public void setGridViewModel(GridViewModel aModel)
    {
        mViewModel = aModel;
    }

    public void setGridViewProperties(GridViewLayout aProperties)
    {
        mProperties = aProperties;
    }

    public void setGridViewCellRenderer(IGridViewCellRenderer aCellRenderer)
    {
        mCellRenderer = aCellRenderer;
    }

    protected void onViewModelChanged(GridRange aRange)
    {
    }

    public void onScrolled(GridRange aRange)
    {
    }

    public void paint(GridView aView, Graphics2D aGraphics, GridRange aRange)
    {
        // Save the original transform and set the new transform so as to be relative to the origin of the grid area

        AffineTransform lTransform = aGraphics.getTransform();
        // Everything painted below works in grid-local coordinates; the saved transform is put
        // back afterwards so the caller's later painting is not shifted.
        aGraphics.transform(AffineTransform.getTranslateInstance(mProperties.mGridBounds.x, mProperties.mGridBounds.y));

        paintBackground(aView, aGraphics, aRange);
        paintSelection(aView, aGraphics, aRange);

        // Restore the original transform

        aGraphics.setTransform(lTransform);
    }

    private void paintBackground(GridView aView, Graphics2D aGraphics, GridRange aRange)
    {
        if (aRange.mHorizontalRange.mFrom < 0 || aRange.mHorizontalRange.mTo < 0 
        || aRange.mVerticalRange.mFrom < 0 || aRange.mVerticalRange.mTo < 0 )
        {
            return;
        }

        // One rectangle is reused for every cell, so the renderer must read it during the call
        // rather than keep the object. Cells are square, one row height on each side.
        Rectangle bounds = new Rectangle();
        bounds.width = mProperties.mRowHeight;
        bounds.height = mProperties.mRowHeight;

        for (int i = aRange.mHorizontalRange.mFrom; i <= aRange.mHorizontalRange.mTo; i++)
        {
            // The drawing position is the row's layout location minus the scroll offset; for
            // example, location 300 with offset 120 draws at x 180 inside the grid area.
            bounds.x = mViewModel.mHorizontalTree.mRows[i].mLocation - mProperties.mHorizontalScrollOffset;

            for (int j = aRange.mVerticalRange.mFrom; j <= aRange.mVerticalRange.mTo; j++)
            {
                bounds.y = mViewModel.mVerticalTree.mRows[j].mLocation - mProperties.mVerticalScrollOffset;

                mCellRenderer.renderGridCell(aView, aGraphics, mViewModel, i, j, bounds);
            }
        }
    }

    private void paintSelection(GridView aView, Graphics2D aGraphics, GridRange aRange)
    {
        int horSelected = mViewModel.mHorizontalTree.mSelectedRow;
        int verSelected = mViewModel.mVerticalTree.mSelectedRow;

        // A value of -1 on either tree means nothing is selected; a selected cell outside the
        // painted range is not redrawn either.
        if (horSelected == -1 || verSelected == -1)
        {
            return;
        }
        if (horSelected < aRange.mHorizontalRange.mFrom || horSelected > aRange.mHorizontalRange.mTo)
        {
            return;
        }
        if (verSelected < aRange.mVerticalRange.mFrom || verSelected > aRange.mVerticalRange.mTo)
        {
            return;
        }

        Rectangle bounds = new Rectangle();
        bounds.width = mProperties.mRowHeight;
        bounds.height = mProperties.mRowHeight;

        bounds.x = mViewModel.mHorizontalTree.mRows[horSelected].mLocation - mProperties.mHorizontalScrollOffset;
        bounds.y = mViewModel.mVerticalTree.mRows[verSelected].mLocation - mProperties.mVerticalScrollOffset;

        mCellRenderer.renderGridCell(aView, aGraphics, mViewModel, horSelected, verSelected, bounds);
    }

    public void handleClick(Point aPoint, int aClicks, int aModifier)
    {
        int lHorSelected;
        int lVerSelected;
        synchronized (mViewModel)
        {
            // Converts the point to grid content coordinates by subtracting the grid origin and
            // adding the scroll offset: x 150, grid x 100 and scroll 40 give 90. Both lookups run
            // under the model's lock.
            lHorSelected = mViewModel.mHorizontalTree.getRow(aPoint.x - mProperties.mGridBounds.x + mProperties.mHorizontalScrollOffset);
            lVerSelected = mViewModel.mVerticalTree.getRow(aPoint.y - mProperties.mGridBounds.y + mProperties.mVerticalScrollOffset);

        }

        // A negative row means the point missed a row on that axis, so no action fires.
        if (lHorSelected < 0 || lVerSelected < 0)
        {
            return;
        }

        mViewModel.fireAction(lHorSelected, lVerSelected, aModifier, aClicks);
    }

    public void handleMove(GridView aGrid, Point aPoint)
    {
        int horSelected;
        int verSelected;
        synchronized (mViewModel)
        {
            horSelected = mViewModel.mHorizontalTree.getRow(aPoint.x - mProperties.mGridBounds.x + mProperties.mHorizontalScrollOffset);
            verSelected = mViewModel.mVerticalTree.getRow(aPoint.y - mProperties.mGridBounds.y + mProperties.mVerticalScrollOffset);
        }

        // Unlike handleClick, negative indices are passed on, so moving off the cells hands a
        // no-row value to both setSelected and the tooltip.
        mViewModel.setSelected(horSelected, verSelected);

        mCellRenderer.renderToolTip(aGrid, mViewModel, horSelected, verSelected);
    }
}
