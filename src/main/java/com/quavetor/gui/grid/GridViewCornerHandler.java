/*
 * Lays out, paints and hit-tests the corner where the two header trees meet. Each paint rebuilds
 * the layout from the layout's corner bounds, row height and major spacing: an expand-all button,
 * a collapse-all button and a title for each axis, plus the area for an optional embedded
 * component. handleClick tests points against the rectangles from the most recent paint, so clicks
 * before the first paint hit only empty rectangles. Each title shows the primary or secondary
 * label with a node count, drawn on whichever axis the view marks as primary.
 */
package com.quavetor.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

public class GridViewCornerHandler
{
    public static final double PI_3_2 = 3 * Math.PI / 2;

    private static final boolean DEBUG_POINTS = false;
    private static final boolean DEBUG_PANEL_BOUNDS = false;
    private static final boolean DEBUG_EXPANDER_BOUNDS = false;
    private static final boolean DEBUG_EXPANDER_LABEL_BOUNDS = false;

    private GridViewModel mModel;
    private GridViewLayout mProperties;
    private IGridViewCellRenderer mCellRenderer;
    
    private ExtentRectangle mPanelBounds;
    private boolean mHorizontalLeftJustified;
    private boolean mVerticalLeftJustified;
    private ExtentRectangle mHorizontalExpandBounds;
    private ExtentRectangle mHorizontalCollapseBounds;
    private ExtentRectangle mHorizontalTitleBounds;

    private ExtentRectangle mVerticalExpandBounds;
    private ExtentRectangle mVericalCollapseBounds;
    private ExtentRectangle mVerticalTitleBounds;

    /**
     * Rebuilt on every paint from the title rectangles; renderTitle uses them to move the graphics
     * into each title's own frame.
     */
    private PlacementHelper mVerticalExpanderLabelPlacement;
    private PlacementHelper mHorizontalExpanderLabelPlacement;
    private final GridView mView;

    public static final Color BEVEL_TOP_LEFT_OUTER = new Color(0x85, 0x85, 0x85);
    public static final Color BEVEL_TOP_LEFT_INNER = new Color(0xd6, 0xd6, 0xd6);
    public static final Color BEVEL_BOTTOM_RIGHT_INNER = new Color(0xf0, 0xf0, 0xf0);
    public static final Color BEVEL_BOTTOM_RIGHT_OUTER = new Color(0xb0, 0xb0, 0xb0);
    
    public static final int VERTICAL_LEFT_MARGIN = 7;
    public static final int EXPANDER_PADDING = 2;
    public static final int TITLE_BOTTOM_PADDING = 4;
    public static final int TITLE_LEFT_PADDING = 3;
    
    //For components
    private Component mComponent;
    /**
     * Label texts, null until set, passed to the renderer as they are.
     */
    private String mPrimaryLabel;
    private String mSecondaryLabel;
    
    public GridViewCornerHandler(GridView aView)
    {
        mView = aView;

        mPanelBounds = new ExtentRectangle();
        mHorizontalExpandBounds = new ExtentRectangle();
        mHorizontalCollapseBounds = new ExtentRectangle();
        mHorizontalTitleBounds = new ExtentRectangle();

        mVerticalExpandBounds = new ExtentRectangle();
        mVericalCollapseBounds = new ExtentRectangle();
        mVerticalTitleBounds = new ExtentRectangle();
    }
    
    /**
     * Replaces the embedded component: the old one is removed from the view, and the new one is
     * added and sized to the panel rectangle from the last paint. Passing null only removes.
     */
    public void setCornerComponent(Component aComponent) {
        if(mComponent != null) {
            mView.remove(mComponent);
        }
        mComponent = aComponent;
        if(mComponent != null) {
            mView.add(mComponent);
            mComponent.setBounds(mPanelBounds);
        }
    }
    
    public void setGridViewModel(GridViewModel aModel)
    {
        mModel = aModel;
    }
    
    public void setGridViewCellRenderer(IGridViewCellRenderer aCellRenderer)
    {
        mCellRenderer = aCellRenderer;
    }
    
    public void setGridViewProperties(GridViewLayout aProperties)
    {
        mProperties = aProperties;
    }
    
    public void paint(GridView aView, Graphics2D aGraphics)
    {
        aGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
        aGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        IGridModel lGridModel = (mView != null) ? mView.getGridModel() : null;
        // The child counts at index 0 and 1 become the subtitles, so 12 gives " (12)"; with no
        // view or grid model, both read " (0)".
        long lSourceNodeCount = (lGridModel != null) ? lGridModel.getNumChildren(0, null) : 0L;
        long lSinkNodeCount = (lGridModel != null) ? lGridModel.getNumChildren(1, null) : 0L;
        String lSourceNodeString = " (" + lSourceNodeCount + ")";
        String lSinkNodeString = " (" + lSinkNodeCount + ")";

        ExtentRectangle b = mProperties.mCornerBounds;
        int space = mProperties.mRowHeight;
        int majorSpace = mProperties.mRowMajorSpacing;
        
        // Take a corner of (0,0)-(200,150), row height 20 and major spacing 10: p0 is (0,0), p1In
        // (20,20), p1Out (190,140) and p2In (170,120). The buttons and titles go in the one-row
        // strips between these points.
        Point p0 = b.getP0();
        
        Point p1In = new Point(p0.x + space, p0.y + space);
        Point p1Out = new Point(b.getP1().x - majorSpace, b.getP1().y - majorSpace);
        Point p2In = new Point(p1Out.x - space, p1Out.y - space);

        // Only the left horizontal arrangement recomputes the rectangles; with any other value
        // they keep their values from the previous paint, or stay empty.
        if (mProperties.mHorizontalArrangement == GridViewLayout.ARRANGE_LEFT)
        {
            if (mProperties.mVerticalArrangement == GridViewLayout.ARRANGE_TOP)
            {
                mHorizontalLeftJustified = false;

                Dimension titleSize;
                if (mView.isPrimaryHorizontal())
                {
                    titleSize = mCellRenderer.calculateTitleSize(aView, aGraphics, mModel,
                            mPrimaryLabel, lSourceNodeString,
                            mHorizontalLeftJustified);
                }
                else
                {
                    titleSize = mCellRenderer.calculateTitleSize(aView, aGraphics, mModel,
                            mSecondaryLabel, lSinkNodeString,
                            mHorizontalLeftJustified);

                }

                int horizontalWidth = (p1Out.x - p2In.x);

                // The horizontal title is a column one row height wide, with its height taken from
                // the measured title width.
                mHorizontalTitleBounds.setBounds(p2In.x, p1In.y, horizontalWidth, titleSize.width);

                int expanderSize = 20;
                // Below the title come a 7-pixel margin, the 20-pixel collapse button, 2 pixels of
                // padding and then the expand button. With title height w starting at y 20,
                // collapse sits at y 27+w and expand at y 49+w.
                mHorizontalCollapseBounds.setBounds(p2In.x, mHorizontalTitleBounds.y  
                        + mHorizontalTitleBounds.height + VERTICAL_LEFT_MARGIN, horizontalWidth, expanderSize);
                mHorizontalExpandBounds.setBounds(p2In.x, mHorizontalCollapseBounds.y  
                        + mHorizontalCollapseBounds.height + EXPANDER_PADDING, horizontalWidth, expanderSize);

                mVerticalLeftJustified = true;

                int verticalHeight = (p1Out.y - p2In.y);

                // The vertical buttons sit side by side from p1In.x: expand at x 20 and collapse
                // at x 42, each 20 wide. In the example, the vertical title then fills from x 69
                // to p2In.x.
                mVerticalExpandBounds.setBounds(p1In.x, p2In.y, expanderSize, verticalHeight);
                mVericalCollapseBounds.setBounds(mVerticalExpandBounds.x+mVerticalExpandBounds.width + EXPANDER_PADDING, p2In.y, expanderSize,
                        horizontalWidth);

                int leftPos = mVericalCollapseBounds.x+mVericalCollapseBounds.width + VERTICAL_LEFT_MARGIN;

                mVerticalTitleBounds.setBounds(leftPos, p2In.y, p2In.x - leftPos, verticalHeight);

                // The component panel takes the remaining upper-left area, inset by the major
                // spacing: (10,10) to (160,110) in the example.
                mPanelBounds.setExtents(p0.x + majorSpace, p0.y + majorSpace, p2In.x - majorSpace,
                        p2In.y - majorSpace);
            }
            else
            {
                // The bottom arrangement uses cells spaceEx wide, 25 in the example (20 + 10 - 5).
                // The horizontal expand, collapse and title run left to right along the top strip,
                // and the vertical ones stack upward from p2In.y along the right strip.
                int spaceEx = space + majorSpace - 5;

                mHorizontalLeftJustified = true;

                mHorizontalExpandBounds.setExtents(p0.x, p0.y, p0.x + spaceEx, p1In.y);
                mHorizontalCollapseBounds.setExtents(p0.x + spaceEx, p0.y, p0.x + 2 * spaceEx, p1In.y);
                mHorizontalTitleBounds.setExtents(p0.x + 2 * spaceEx, p0.y, p2In.x, p1In.y);

                mVerticalLeftJustified = true;

                mVerticalExpandBounds.setExtents(p2In.x, p2In.y - spaceEx, p1Out.x, p2In.y);
                mVericalCollapseBounds.setExtents(p2In.x, p2In.y - 2 * spaceEx, p1Out.x, p2In.y - spaceEx);
                mVerticalTitleBounds.setExtents(p2In.x, p1In.y, p1Out.x, p2In.y - 2 * spaceEx);

                // The panel fills the area left of the right strip and below the top strip.
                mPanelBounds.setExtents(p0.x, p1In.y, p2In.x, p1Out.y);
            }
        }

        mHorizontalExpanderLabelPlacement = new PlacementHelper(mHorizontalTitleBounds, true);
        mVerticalExpanderLabelPlacement = new PlacementHelper(mVerticalTitleBounds, false);

        // Keeps an embedded component in step with the panel rectangle each time the layout is
        // recomputed.
        if (mComponent != null)
        {
            mComponent.setBounds(mPanelBounds);
        }

        GridViewTreeHandler.paintExpander(aGraphics, mHorizontalExpandBounds, 20, GridView.EXPANDER_IMAGES_STATE[0]);
        GridViewTreeHandler.paintExpander(aGraphics, mHorizontalCollapseBounds, 20, GridView.EXPANDER_IMAGES_STATE[2]);
        GridViewTreeHandler.paintExpander(aGraphics, mVerticalExpandBounds, 20, GridView.EXPANDER_IMAGES_STATE[0]);
        GridViewTreeHandler.paintExpander(aGraphics, mVericalCollapseBounds, 20, GridView.EXPANDER_IMAGES_STATE[1]);

        // The primary label always gets the source count and the secondary label the sink count;
        // only the axis they are drawn on switches.
        if (mView.isPrimaryHorizontal())
        {
            renderTitle(aView, aGraphics, mPrimaryLabel, lSourceNodeString, mHorizontalLeftJustified, mHorizontalExpanderLabelPlacement);
            renderTitle(aView, aGraphics, mSecondaryLabel, lSinkNodeString, mVerticalLeftJustified, mVerticalExpanderLabelPlacement);
        }
        else
        // vertical is primary
        {
            renderTitle(aView, aGraphics, mPrimaryLabel, lSourceNodeString, mVerticalLeftJustified, mVerticalExpanderLabelPlacement);
            renderTitle(aView, aGraphics, mSecondaryLabel, lSinkNodeString, mHorizontalLeftJustified, mHorizontalExpanderLabelPlacement);
        }
    }

    /**
     * Applies the placement's transform, lets the renderer draw within the placement's source
     * bounds, then restores the caller's transform.
     */
    protected void renderTitle(GridView aView, Graphics2D aGraphics, String aTitle, String aSubtitle,
            boolean aLeftJustified, PlacementHelper aLabelPlacement)
    {
        AffineTransform lOldTransform = aGraphics.getTransform();
        aGraphics.transform(aLabelPlacement.getTransform());
        Rectangle lSourceBounds = aLabelPlacement.getSourceBounds();
        mCellRenderer.renderTitle(aView, aGraphics, mModel, aTitle, aSubtitle, aLeftJustified,
                lSourceBounds);
        aGraphics.setTransform(lOldTransform);
    }

    /**
     * The horizontal buttons act on axis 0 and the vertical ones on axis 1; the first matching
     * rectangle wins, and a point outside all four does nothing.
     */
    public void handleClick(Point aPoint, int aClicks, int aModifier)
    {
        if (mHorizontalExpandBounds.contains(aPoint))
        {
            mView.setAllExpanded(0, true);
        }
        else if (mHorizontalCollapseBounds.contains(aPoint))
        {
            mView.setAllExpanded(0, false);
        }
        else if (mVerticalExpandBounds.contains(aPoint))
        {
            mView.setAllExpanded(1, true);
        }
        else if (mVericalCollapseBounds.contains(aPoint))
        {
            mView.setAllExpanded(1, false);
        }
    }

    /**
     * Any mouse move over the corner clears the cell selection on both axes.
     */
    public void handleMove(Point aPoint)
    {
        mModel.setSelected(-1, -1);
    }

    public void setPrimaryLabel(String aLabel) {
        mPrimaryLabel = aLabel;
    }
    
    public void setSecondaryLabel(String aLabel) {
        mSecondaryLabel = aLabel;
    }
}
