/*
 * A Swing panel that shows two trees along the axes of a grid, with a corner area, a cells area
 * and two scroll bars, and acts as its own layout manager and input listener. layoutContainer
 * computes each region's bounds into one shared GridViewLayout, then onViewModelStructureChanged
 * sizes the scroll bars from the GridViewModel's tree sizes and fills a GridRange with the visible
 * rows. The corner, the two tree handlers and the cells handler read the same layout and view
 * model, and they paint and take clicks only for their own region. Scroll bar moves copy the new
 * value into the layout's scroll offset, recompute the visible rows and repaint.
 */
package com.quavetor.gui.grid;

import com.quavetor.gui.grid.event.IGridActionListener;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.health.IIssues;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Painting is split across four handlers that share mViewModel, mProperties and mRange; this class
 * routes input to them by region and keeps the scroll bars in step with the tree sizes.
 */
public class GridView extends JPanel implements LayoutManager, MouseListener, MouseMotionListener, MouseWheelListener, ComponentListener, KeyListener, AdjustmentListener, IGridViewConstants
{
	private static final long	serialVersionUID				= 1L;

	/**
	 * Reserved on the right and bottom edges: layoutContainer subtracts it from the panel's width
	 * and height to place the scroll bars.
	 */
	public static final int		SCROLL_WIDTH					= 15;

	/**
	 * Default pixel position where the left column ends, used as the click-routing boundary;
	 * updateUI replaces it with "GridView.verticalAxisWidth" when that key holds an Integer.
	 */
	public static final int		XSPLIT							= 329;
	public static final int		YSPLIT							= 274;
	
	/**
	 * Defaults for the row geometry; each can be replaced by a matching "GridView.row..." Integer
	 * key in updateUI.
	 */
	public static final int		ROW_SIZE						= 24;
	public static final int		ROW_PADDING						= 1;
	public static final int		ROW_MAJOR_SPACING				= 3;
	public static final int		ROW_MINOR_SPACING				= 3;
	public static final int		ROW_INDENT						= 20;

	/**
	 * Indexes into EXPANDER_IMAGES_STATE, which has exactly 8 slots for the values 0 to 7.
	 */
	public final static int		EXPANDER_OUTER_COLLAPSED		= 0;
	public final static int		EXPANDER_OUTER_EXPANDED			= 1;
	public final static int		EXPANDER_OUTER_EXPANDED_VERTICAL= 2;
	public final static int		EXPANDER_INNER_COLLAPSED		= 3;
	public final static int		EXPANDER_INNER_EXPANDED			= 4;
	public final static int		EXPANDER_INNER_EXPANDED_VERTICAL= 5;
	public final static int		EXPANDER_GRID_COLLAPSED			= 6;
	public final static int		EXPANDER_GRID_EXPANDED			= 7;

	public final static int		TREE_LINE						= 0;
	public final static int		TREE_LINE_ROTATED				= 1;

	private GridViewModel		mViewModel;
	/**
	 * Shared by reference with the view model and all four handlers, so region bounds and scroll
	 * offsets written here are what they paint and hit-test against.
	 */
	private GridViewLayout		mProperties;
	private boolean				mConnectRootNodes;

	private IGridViewCellRenderer mRenderer;

	private GridViewCornerHandler	mCornerHandler;
	private GridViewTreeHandler		mHorizontalTreeHandler,
									mVerticalTreeHandler;
	private GridViewCellsHandler	mCellsHandler;

	/**
	 * Filler strips beside and above the scroll bars; they are recomputed in layoutContainer and
	 * filled in paint.
	 */
	private Rectangle			mSWBounds, 
								mSEBounds, 
								mNEBounds;

	private JScrollBar			mHorizontalScrollBar, 
								mVerticalScrollBar;

	/**
	 * Visible row ranges for both axes, refilled by getVisibleRows after each scroll or structure
	 * change and passed to the handlers.
	 */
	private GridRange			mRange;

	/**
	 * Press position used to tell a click from a drag; null means no press is pending inside the
	 * panel, so a release is ignored.
	 */
	private Point				mLastMousePressedPoint;
	private int					mLastMousePressedModifiers;

	public static ThemedImage[]	EXPANDER_IMAGES_STATE;

	/**
	 * With an extent of 300 px, a page moves (int)(300*0.95) = 285 px and a unit moves 30 px.
	 */
	private static final double	BLOCK_INCREMENT_FACTOR = 0.95;
	private static final double	UNIT_INCREMENT_FACTOR = 0.10;
	/**
	 * Multiplies the wheel's units to scroll into pixels; 3 units scroll 18 px.
	 */
	private static final int	WHEEL_SCALE_FACTOR = 6;
	
	private Color				mBackground, 
								mScrollbarForground,
								mTreeConnectorColor;
	
	private Font 				mTitleFont;
 
	/**
	 * JPanel's constructor calls updateUI before this class's fields are assigned, so mProperties,
	 * mViewModel and the renderer can still be null here; the constructor calls it again once they
	 * exist.
	 */
	public void updateUI()
	{
	    super.updateUI();
	    
	    if (mProperties != null)
	    {
	        // Integer values from the UI defaults override the row geometry; a missing key or a
	        // value of another type keeps the constant.
	        mProperties.setRowProperties(
	                getUiManagerInt("GridView.rowHeight", ROW_SIZE),
	                getUiManagerInt("GridView.rowPadding", ROW_PADDING),
	                getUiManagerInt("GridView.rowMajorSpacing", ROW_MAJOR_SPACING),
	                getUiManagerInt("GridView.rowMinorSpacing", ROW_MINOR_SPACING),
	                getUiManagerInt("GridView.rowIndent", ROW_INDENT));
	        mProperties.setXSplit(getUiManagerInt("GridView.verticalAxisWidth", XSPLIT));
	        mProperties.setYSplit(getUiManagerInt("GridView.horizontalAxisWidth", YSPLIT));
	    }
	    
	    // UIManager.getColor returns null when the key is absent or its value isn't a Color, so
	    // these fields can be null.
	    mBackground = UIManager.getColor("GridBackground");
		mScrollbarForground = UIManager.getColor("GridScroll");
		mTreeConnectorColor = UIManager.getColor("GridView.connectorColor");
		Font defaultFont = UIManager.getFont("defaultFont");
		Font font =  UIManager.getFont("GridView.font");
		
		// Falls back to "defaultFont" when no grid font is set; if that is also absent the font is
		// set to null.
		if (font != null)
		    setFont(font);
		else
		    setFont(defaultFont);
		
		font =  UIManager.getFont("GridView.titleFont");
		
		if (font != null)
		    setTitleFont(font);
		else
		    setTitleFont(defaultFont);
		
		IGridViewCellRenderer cellRenderer = getCellRenderer();
		
		// The renderer is not added as a child by this class, so the look-and-feel change is
		// passed on to it explicitly.
		if (cellRenderer instanceof Component)
		    SwingUtilities.updateComponentTreeUI((Component)cellRenderer);
		
		if (mViewModel != null)
		    mViewModel.revalidate();
	}
	
	/**
	 * Returns the UI default only when it is an Integer; a null or other value yields
	 * defaultValue.
	 */
	private int getUiManagerInt(String key, int defaultValue)
    {
	    Object value = UIManager.get(key);
	    
	    if (value instanceof Integer)
	        return (Integer)value;
	    else
	        return defaultValue;
    }

    /**
     * Builds the scroll bars and layout before the view model, since the model receives this view;
     * then links every handler to the same model and layout, and registers this object for its own
     * events.
     */
    public GridView(IIssues issues)
    {
		setFocusable(true);
		
		// The panel is its own LayoutManager, so every resize runs layoutContainer.
		setLayout(this);

		mSWBounds = new Rectangle();
		mSEBounds = new Rectangle();
		mNEBounds = new Rectangle();

		mHorizontalScrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
		add(mHorizontalScrollBar);
		mVerticalScrollBar = new JScrollBar(SwingConstants.VERTICAL);
		add(mVerticalScrollBar);

		// Every scroll bar that reaches adjustmentValueChanged comes from one of these two
		// registrations.
		mHorizontalScrollBar.addAdjustmentListener(this);
		mVerticalScrollBar.addAdjustmentListener(this);

		mProperties = new GridViewLayout(XSPLIT, YSPLIT, SCROLL_WIDTH,	0, 0);
		mProperties.setRowProperties(ROW_SIZE, ROW_PADDING, ROW_MAJOR_SPACING, ROW_MINOR_SPACING, ROW_INDENT);

		setConnectRootNodes (false);
		
		mViewModel = new GridViewModel(this, issues);
		mCornerHandler = new GridViewCornerHandler(this);
		
		mCornerHandler.setGridViewModel(mViewModel);
		
		mHorizontalTreeHandler = new GridViewTreeHandler(SwingConstants.HORIZONTAL);
		mHorizontalTreeHandler.setGridViewModel(mViewModel);

		mVerticalTreeHandler = new GridViewTreeHandler(SwingConstants.VERTICAL);
		mVerticalTreeHandler.setGridViewModel(mViewModel);

		mCellsHandler = new GridViewCellsHandler();
		mCellsHandler.setGridViewModel(mViewModel);

		mViewModel.setGridViewProperties(mProperties);
		mCornerHandler.setGridViewProperties(mProperties);
		mHorizontalTreeHandler.setGridViewProperties( mProperties);
		mVerticalTreeHandler.setGridViewProperties(mProperties);
		mCellsHandler.setGridViewProperties( mProperties);

		// This array is static and shared by every GridView. It is created by the first instance
		// only, so images set earlier are kept. Its 8 slots match the EXPANDER_* constants 0 to 7.
		if (EXPANDER_IMAGES_STATE == null)
			EXPANDER_IMAGES_STATE = new ThemedImage[8];

		mRange = new GridRange();
		
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
		
		// Applies the UI defaults to the layout now that mProperties exists; the earlier call from
		// JPanel's constructor skipped that part.
		updateUI();
	}
	public void setPrimaryLabel(String label)
	{
		mCornerHandler.setPrimaryLabel(label);
	}
	public void setSecondaryLabel(String label)
	{
		mCornerHandler.setSecondaryLabel(label);
	}

	public void setCornerComponent(Component component)
	{
		mCornerHandler.setCornerComponent(component);
	}
	public void setGridModel(IGridModel model)
	{
		mViewModel.setModel(model);
	}
	public IGridModel getGridModel()
	{
		return mViewModel.getModel();
	}
	/**
	 * Hands the same renderer to all four regions so they draw with one style, then repaints.
	 */
	public void setCellRenderer(IGridViewCellRenderer renderer)
	{
		mRenderer = renderer;

		mCornerHandler.setGridViewCellRenderer(renderer);
		mHorizontalTreeHandler.setGridViewCellRenderer(renderer);
		mVerticalTreeHandler.setGridViewCellRenderer(renderer);
		mCellsHandler.setGridViewCellRenderer(renderer);

		scheduleRepaint();
	}
	public IGridViewCellRenderer getCellRenderer()
	{
		return mRenderer;
	}
	/**
	 * Resynchronises each changed axis: pulls the scroll offset back when the tree has shrunk,
	 * sizes the scroll bar to the tree, recomputes the visible rows and tells the handlers.
	 */
	public void onViewModelStructureChanged(boolean horizontalChange, boolean verticalChange)
	{
		if (horizontalChange)
		{
			// reset the scroll if deleting a node moves beyond the current scroll size.
			int value = (mViewModel.mHorizontalTree.mSize - mProperties.mHorizontalScrollOffset);
			// Example: tree size 1000, offset 800, view width 300 gives value 200; 300 > 200, so
			// the offset drops by 100 to 700 and the view ends exactly at the tree's end.
			if (mProperties.mHorizontalScrollOffset > 0 && (mProperties.mHorizontalTreeBounds.width > value))
				mProperties.mHorizontalScrollOffset -= (mProperties.mHorizontalTreeBounds.width - value);

			int extent = mProperties.mHorizontalTreeBounds.width;

			// Maximum is the full tree size in pixels and extent is the visible width, so the
			// bar's thumb shows the visible fraction.
			mHorizontalScrollBar.getModel().setMaximum(mViewModel.mHorizontalTree.mSize);
			mHorizontalScrollBar.getModel().setExtent(extent);
			// Setting the value can fire adjustmentValueChanged, which recomputes the visible rows
			// from the offset.
			mHorizontalScrollBar.getModel().setValue(mProperties.mHorizontalScrollOffset);
			mHorizontalScrollBar.setBlockIncrement((int) (extent * BLOCK_INCREMENT_FACTOR));
            mHorizontalScrollBar.setUnitIncrement((int) (extent * UNIT_INCREMENT_FACTOR));

            // Visible rows must be recomputed after the offset is adjusted, since they are read
            // from it.
            mViewModel.mHorizontalTree.getVisibleRows(mRange.mHorizontalRange);

			mHorizontalTreeHandler.onViewModelChanged(mRange.mHorizontalRange);

			// The bar is hidden when the whole tree fits, the same test paint uses to choose the
			// strip colours.
			if (mHorizontalScrollBar.getMaximum() <= mHorizontalScrollBar.getVisibleAmount())
				mHorizontalScrollBar.setVisible(false);
			else
				mHorizontalScrollBar.setVisible(true);
		}
		if (verticalChange)
		{
		    // reset the scroll if deleting a node moves beyond the current scroll size.
		    int value = (mViewModel.mVerticalTree.mSize - mProperties.mVerticalScrollOffset);
		    
			if (mProperties.mVerticalScrollOffset > 0 && (mProperties.mVerticalTreeBounds.height > value))
				mProperties.mVerticalScrollOffset -= (mProperties.mVerticalTreeBounds.height- value);

			int extent = mProperties.mVerticalTreeBounds.height;

			mVerticalScrollBar.getModel().setMaximum(mViewModel.mVerticalTree.mSize);
			mVerticalScrollBar.getModel().setExtent(extent);
			mVerticalScrollBar.getModel().setValue(mProperties.mVerticalScrollOffset);
			mVerticalScrollBar.setBlockIncrement((int) (extent * BLOCK_INCREMENT_FACTOR));
            mVerticalScrollBar.setUnitIncrement((int) (extent * UNIT_INCREMENT_FACTOR));
			
            mViewModel.mVerticalTree.getVisibleRows(mRange.mVerticalRange);

			mVerticalTreeHandler.onViewModelChanged(mRange.mVerticalRange);

			if (mVerticalScrollBar.getMaximum() <= mVerticalScrollBar.getVisibleAmount())
				mVerticalScrollBar.setVisible(false);
			else
				mVerticalScrollBar.setVisible(true);
		}
		// The cells handler always gets both ranges, so it updates after a change on either axis.
		mCellsHandler.onViewModelChanged(mRange);
		
		scheduleRepaint();
	}
	/**
	 * Selection changes need no new layout or ranges, only a repaint.
	 */
	public void onViewModelSelectionChanged(boolean horizontalSelection, boolean verticalSelection)
	{
		scheduleRepaint();
	}
	public void addGridActionListener(IGridActionListener listener)
	{
		mViewModel.addGridActionListener(listener);
	}
	public void removeGridActionListener(IGridActionListener listener)
	{
		mViewModel.removeGridActionListener(listener);
	}
	/**
	 * Writes into the static array shared by every GridView; a state outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setExpanderImages(int state, ThemedImage expander)
	{
		EXPANDER_IMAGES_STATE[state] = expander;
	}
	public void setExpanderImageButton(int index, ThemedImage buttonImages)
	{
		setExpanderImages(index, buttonImages);
	}
	public boolean isExpanded(Object horizontalValue, Object verticalValue)
	{
		return mViewModel.isExpanded(horizontalValue, verticalValue);
	}
	public boolean isExpandedEntity(int axis, ITreeEntity treeValue)
	{
		return mViewModel.isExpandedEntity(axis, treeValue);
	}
	public void setExpandedCell(ITreeEntity horizontalValue, ITreeEntity verticalValue, boolean expanded)
	{
		mViewModel.setExpandedCell(horizontalValue, verticalValue, expanded);
	}
	public void toggleExpandedRow(int axis, ITreeEntity treeValue)
	{
		mViewModel.toggleExpandedRow(axis, treeValue);
	}
	public void toggleExpandedCell(ITreeEntity horizontalValue, ITreeEntity verticalValue)
	{
		mViewModel.toggleExpandedCell(horizontalValue, verticalValue);
	}
	public int getViewableSubtreeRows(ITreeEntity treeEntity, boolean includeValueRows, int axis)
	{
		return mViewModel.getViewableSubtreeRows(treeEntity, includeValueRows, axis);
	}
	public ITreeEntity[] getViewableSubtreeEntities(ITreeEntity treeEntity, boolean includeValueRows, int axis)
	{
		return mViewModel.getViewableSubtreeEntities(treeEntity, includeValueRows, axis);
	}
	public void paint(Graphics g)
	{
		Graphics2D ctx = (Graphics2D) g;
		
		// Hints are set before super.paint so the children and the region painting below use them.
		ctx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		ctx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		ctx.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		
		super.paint(g);

		// Holds the view model's monitor so painting excludes any other code that locks the same
		// model while trees and ranges are read.
		synchronized (mViewModel) 
		{
			int txFrom = mViewModel.mHorizontalTree.getRow(mProperties.mHorizontalScrollOffset);
			if (txFrom < 0)
				txFrom = 0;
			
			int txTo = mViewModel.mHorizontalTree.getRow(mProperties.mHorizontalScrollOffset + mProperties.mHorizontalScrollBounds.width);
			if (txTo < 0)
				txTo = mViewModel.mHorizontalTree.mNumRows - 1;

			int rxFrom = mViewModel.mVerticalTree.getRow(mProperties.mVerticalScrollOffset);
			if (rxFrom < 0)
				rxFrom = 0;
			
			int rxTo = mViewModel.mVerticalTree.getRow(mProperties.mVerticalScrollOffset + mProperties.mVerticalScrollBounds.height);
			if (rxTo < 0)
				rxTo = mViewModel.mVerticalTree.mNumRows - 1;

			// The strip left of the horizontal scroll bar takes the scroll colour only while that
			// bar is visible, matching the visibility rule in onViewModelStructureChanged.
			if (mHorizontalScrollBar.getMaximum() <= mHorizontalScrollBar.getVisibleAmount())
				g.setColor(mBackground);
			else
				g.setColor(mScrollbarForground);

			g.fillRect(mSWBounds.x, mSWBounds.y, mSWBounds.width, mSWBounds.height - 1);

			// The bottom-right square uses the background only when both bars are hidden.
			if (mVerticalScrollBar.getMaximum() <= mVerticalScrollBar.getVisibleAmount() && mHorizontalScrollBar.getMaximum() <= mHorizontalScrollBar.getVisibleAmount())
				g.setColor(mBackground);
			else
				g.setColor(mScrollbarForground);

			g.fillRect(mSEBounds.x, mSEBounds.y, mSEBounds.width, mSEBounds.height - 1);

			if (mVerticalScrollBar.getMaximum() <= mVerticalScrollBar.getVisibleAmount())
				g.setColor(mBackground);
			else
				g.setColor(mScrollbarForground);

            g.fillRect(mNEBounds.x, mNEBounds.y + 1, mNEBounds.width, mNEBounds.height - 1);
            
            // The corner is drawn unclipped; each following setClip replaces the clip so each
            // handler can only draw inside its own region.
            mCornerHandler.paint(this, ctx);
            
            ctx.setClip(mProperties.mHorizontalTreeBounds);
            mHorizontalTreeHandler.paint(this, ctx, mRange.mHorizontalRange);
            
            ctx.setClip(mProperties.mVerticalTreeBounds);
            mVerticalTreeHandler.paint(this, ctx, mRange.mVerticalRange);
			
            ctx.setClip(mProperties.mGridBounds);
            mCellsHandler.paint(this, ctx, mRange);
		}
	}
	public void componentHidden(ComponentEvent e) { }
	public void componentMoved(ComponentEvent e) { }
	public void componentResized(ComponentEvent e) { }
	public void componentShown(ComponentEvent e) { }
	
	/**
	 * Clearing the press point on enter and exit means a press outside, or one that leaves and
	 * returns, never counts as a click.
	 */
	public void mouseEntered(MouseEvent e)
	{
		mLastMousePressedPoint = null;
	}
	public void mouseExited(MouseEvent e)
	{
		mLastMousePressedPoint = null;
	}
	public void mouseClicked(MouseEvent e)
	{
		//do nothing
	}
	public void mousePressed(MouseEvent e)
	{
		mLastMousePressedPoint = e.getPoint();
		mLastMousePressedModifiers = e.getModifiersEx();
	}
	/**
	 * Treats press and release as a click only when they are at most 1 px apart on each axis;
	 * press (10,10) and release (12,10) is ignored.
	 */
	public synchronized void mouseReleased(MouseEvent e)
	{
		if (mLastMousePressedPoint == null)
			return;
		Point p = e.getPoint();
		if (Math.abs(mLastMousePressedPoint.x - p.x) > 1)
			return;
		if (Math.abs(mLastMousePressedPoint.y - p.y) > 1)
			return;
		//get in which region the click happened, and delegate to the correct component
		if (p.x < mProperties.getXSplit())
		{
			if (p.y < mProperties.getYSplit())
				mCornerHandler.handleClick(mLastMousePressedPoint, e.getClickCount(), mLastMousePressedModifiers);
			else
				mVerticalTreeHandler.handleClick(mLastMousePressedPoint, e.getClickCount(), mLastMousePressedModifiers);
		}
		else
		{
			if (p.y < mProperties.getYSplit())
				mHorizontalTreeHandler.handleClick(mLastMousePressedPoint, e.getClickCount(), mLastMousePressedModifiers);
			else
				mCellsHandler.handleClick(mLastMousePressedPoint, e.getClickCount(), mLastMousePressedModifiers);
		}
	}
	public void mouseDragged(MouseEvent e)
	{
		//do nothing
	}
	/**
	 * Hover is routed by the same quadrant test as clicks, with no press tracking.
	 */
	public void mouseMoved(MouseEvent e)
	{
		Point p = e.getPoint();
		//get in which region the mouse moved, and delegate to the correct component
		if (p.x < mProperties.getXSplit())
		{
			if (p.y < mProperties.getYSplit())
				mCornerHandler.handleMove(p);
			else
				mVerticalTreeHandler.handleMove(this,p);
		}
		else
		{
			if (p.y < mProperties.getYSplit())
				mHorizontalTreeHandler.handleMove(this, p);
			else
				mCellsHandler.handleMove(this, p);
		}
	}
	/**
	 * Page keys scroll by a block on the bar chosen by Shift; arrows move the selection along an
	 * axis, Enter acts on the selection with its modifiers, Space expands it; other keys are
	 * ignored.
	 */
	public void keyPressed(KeyEvent e)
	{
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_PAGE_UP:
			page(getScrollBar(e), false);
			break;
		case KeyEvent.VK_PAGE_DOWN:
		     page(getScrollBar(e), true);
			break;
		case KeyEvent.VK_ENTER:
			mViewModel.actionSelected(e.getModifiersEx());
			break;
		case KeyEvent.VK_SPACE:
			mViewModel.expandSelection();
			break;
		case KeyEvent.VK_RIGHT:
			mViewModel.incSelectedOnAxis(SwingConstants.HORIZONTAL);
			break;
		case KeyEvent.VK_LEFT:
			mViewModel.decSelectedOnAxis(SwingConstants.HORIZONTAL);
			break;
		case KeyEvent.VK_UP:
			mViewModel.decSelectedOnAxis(SwingConstants.VERTICAL);
			break;
		case KeyEvent.VK_DOWN:
			mViewModel.incSelectedOnAxis(SwingConstants.VERTICAL);
			break;
		}
	}
	public void keyReleased(KeyEvent e)
	{
		//do nothing
	}
	public void keyTyped(KeyEvent e)
	{
		//do nothing
	}
	
	//Layout Manager implementation
	public void addLayoutComponent(String name, Component comp) { }
	public void removeLayoutComponent(Component comp) { }
	/**
	 * Example at 800x600 with splits 329 and 274 and scroll width 15: scrollCorner is (785,585)
	 * and gridEnd is (456,311).
	 */
	public void layoutContainer(Container parent)
	{
		Point origin = new Point(0, 0);
		Point split = new Point(mProperties.getXSplit(), mProperties.getYSplit());
		Point end = new Point(getWidth(), getHeight());
		Point scrollCorner = new Point(end.x - mProperties.mScrollWidth, end.y - mProperties.mScrollWidth);
		Point gridEnd = new Point(scrollCorner.x - mProperties.getXSplit(), scrollCorner.y - mProperties.getYSplit());

		// Bounds are computed only when the horizontal arrangement is 0; otherwise the previous
		// bounds stay and only the scroll bars and strips are refreshed from them.
		if (mProperties.mHorizontalArrangement == 0)
		{
			if (mProperties.mVerticalArrangement == 0)
			{
				// The horizontal tree starts 14 px below the top and reaches 4 px past the split;
				// the vertical tree starts 9 px in from the left.
				Insets horizontalInsets = new Insets(14, 0, -4, 0);
				Insets verticalInsets = new Insets(  0, 9,  0,  0);
				
				//corner top left 0,0 <Xsplit, Ysplit>
				mProperties.mCornerBounds.setExtents (origin.x,origin.y, split.x + 0, split.y + 0);
				
				//<Xinset, Ysplit+Yinset> <Xsplit-insets.right, end_scroll_y-insets.bottom>
				mProperties.mVerticalTreeBounds.setExtents(
						origin.x + verticalInsets.left,  	split.y+verticalInsets.top,
						split.x-verticalInsets.right,	scrollCorner.y - verticalInsets.bottom);

				//<Xsplit+Xinset, Yinset> <end_scroll_x-insets.right, Ysplit-insets.bottom>
				mProperties.mHorizontalTreeBounds.setExtents(
						split.x + horizontalInsets.left,  			origin.y + horizontalInsets.top,
						scrollCorner.x-horizontalInsets.right,	split.y-horizontalInsets.bottom);

				//<Xsplit, Ysplit> <end_scroll_x, end_scroll_y>
				mProperties.mGridBounds.setExtents(split.x, split.y, scrollCorner.x,	scrollCorner.y);
				
				//<Xsplit, end_scroll_y> <end_scroll_x, end>
				mProperties.mHorizontalScrollBounds.setExtents(split.x, scrollCorner.y, scrollCorner.x, end.y);
				//<end_scroll_x, Ysplit>, <end, end_scroll_y>
				mProperties.mVerticalScrollBounds.setExtents(scrollCorner.x, split.y, end.x,	scrollCorner.y);
			}	
			else
			{
				//<origin, gridEnd> <Xsplit, end_scroll_y>
				mProperties.mCornerBounds.setExtents(origin.x, gridEnd.y,split.x, scrollCorner.y);
				
				//<Xsplit, gridEnd> <end_scroll_x, end_scroll_y>
				mProperties.mVerticalTreeBounds.setExtents(split.x, gridEnd.y,	scrollCorner.x, scrollCorner.y);
				
				//<origin, origin> <Xplit, gridEnd>
				mProperties.mHorizontalTreeBounds.setExtents(origin.x, origin.y,	split.x, gridEnd.y);
				
				//<Xsplit, origin> <end_scroll_x, gridEnd>
				mProperties.mGridBounds.setExtents(split.x, origin.y,	scrollCorner.x,	gridEnd.y);
				
				//<end_scroll_x,origin> <end, gridEnd>
				mProperties.mVerticalScrollBounds.setExtents (scrollCorner.x,origin.y,	end.x,gridEnd.y);
				
				//<Xsplit, end_scroll_y> <end_scroll_x,end>
				mProperties.mHorizontalScrollBounds.setExtents (split.x, scrollCorner .y, scrollCorner.x , end.y);
				
			}
		}
		// Scroll bars are the only real child components; they are placed at the bounds just
		// computed.
		mHorizontalScrollBar.setSize(mProperties.mHorizontalScrollBounds.getSize());
		mHorizontalScrollBar.setBounds(mProperties.mHorizontalScrollBounds);

		mVerticalScrollBar.setSize(mProperties.mVerticalScrollBounds.getSize());
		mVerticalScrollBar.setBounds(mProperties.mVerticalScrollBounds);

		// update bounds for the (sw), (se) corners beside the horizontal scroll
		// and the (ne) corner above the vertical scroll

		mSWBounds.x = 0;
		mSWBounds.y = mProperties.mHorizontalScrollBounds.y;
		mSWBounds.width = mProperties.mHorizontalScrollBounds.x;
		mSWBounds.height = mProperties.mHorizontalScrollBounds.height;

		mSEBounds.x = mProperties.mVerticalScrollBounds.x;
		mSEBounds.y = mProperties.mHorizontalScrollBounds.y;
		mSEBounds.width = mProperties.mVerticalScrollBounds.width;
		mSEBounds.height = mProperties.mHorizontalScrollBounds.height;

		mNEBounds.x = mProperties.mVerticalScrollBounds.x;
		mNEBounds.y = 0;
		mNEBounds.width = mProperties.mVerticalScrollBounds.width;
		mNEBounds.height = mProperties.mVerticalScrollBounds.y;

		// New region sizes change the scroll extents and visible rows, so both axes are
		// resynchronised after each layout.
		onViewModelStructureChanged(true, true);
	}
	public Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension(400, 400);
	}
	public Dimension preferredLayoutSize(Container parent)
	{
		return new Dimension(400, 400);
	}
	/**
	 * Any source other than the horizontal bar is treated as the vertical bar, which holds because
	 * only those two bars register this listener.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if (e.getSource() == mHorizontalScrollBar)
		{
			// The offset is copied before getVisibleRows, which reads it to find the rows now in
			// view.
			mProperties.mHorizontalScrollOffset = mHorizontalScrollBar.getValue();
			mViewModel.mHorizontalTree.getVisibleRows(mRange.mHorizontalRange);

			mHorizontalTreeHandler.onScrolled(mRange.mHorizontalRange);
			mCellsHandler.onScrolled(mRange);
			scheduleRepaint();
		}
		else
		{
			mProperties.mVerticalScrollOffset = mVerticalScrollBar.getValue();
			mViewModel.mVerticalTree.getVisibleRows(mRange.mVerticalRange);
			
			mVerticalTreeHandler.onScrolled(mRange.mVerticalRange);
			mCellsHandler.onScrolled(mRange);
			scheduleRepaint();
		}
	}
	/**
	 * Shift makes the wheel scroll horizontally; otherwise it scrolls vertically.
	 */
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		scroll(getScrollBar(e), e.getUnitsToScroll() * WHEEL_SCALE_FACTOR);
	}
	// shift held scrolls horizontally, otherwise vertically
	private JScrollBar getScrollBar(InputEvent e)
    {
	    if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)
	        return mHorizontalScrollBar;
	    else 
	        return mVerticalScrollBar;
    }
	/**
	 * Moves one block, which onViewModelStructureChanged sets to 95% of the visible extent.
	 */
	public void page(JScrollBar scrollBar, boolean pageDown)
	{
	    scroll(scrollBar, pageDown ? scrollBar.getBlockIncrement() : - scrollBar.getBlockIncrement());
	}
	/**
	 * Clamps to the bar's minimum and maximum; the scroll bar's model further limits the value to
	 * maximum minus extent, so with max 1000, extent 300 and value 650, paging by 285 gives 935
	 * here and 700 in the bar.
	 */
	public void scroll(JScrollBar scrollBar, int amount)
	{
	    int newValue = scrollBar.getValue() + amount;

	    if (newValue > scrollBar.getMaximum())
	        newValue = scrollBar.getMaximum();
	    else if (newValue < scrollBar.getMinimum())
	        newValue = scrollBar.getMinimum();

	    scrollBar.setValue(newValue);
	}
	public void setAllExpanded(int axis, boolean newState)
	{
		mViewModel.setAllExpanded(axis, newState);
	}
	protected GridViewModel getViewModel()
	{
		return mViewModel;
	}
	/**
	 * repaint only queues a request, so several calls during one event are merged by Swing into
	 * one paint.
	 */
	private void scheduleRepaint()
	{
		repaint();
	}

	public void setPrimaryToHorizontal(boolean newState)
	{
		mViewModel.setPrimaryToHorizontal(newState);
	}

	public boolean isPrimaryHorizontal()
	{
		return mViewModel.isPrimaryHorizontal();
	}
	public int viewAxisToModelTree(int axis)
	{
		return mViewModel.viewAxisToModelTree(axis);
	}
	public int modelTreeToViewAxis(int tree)
	{
		return mViewModel.modelTreeToViewAxis(tree);
	}

	public Color getTreeConnectorColor()
    {
        return mTreeConnectorColor;
    }
	/**
	 * Set to false by the constructor; this class only stores and returns it.
	 */
	public boolean isConnectRootNodes()
	{
		return mConnectRootNodes;
	}
	public void setConnectRootNodes(boolean connectRootNodes)
	{
		mConnectRootNodes = connectRootNodes;
	}
	
	/**
	 * updateUI sets it from "GridView.titleFont", falling back to "defaultFont".
	 */
	public void setTitleFont(Font font)
	{
	    mTitleFont = font;
	}
	
	public Font getTitleFont()
	{
	    return mTitleFont;
	}
	
}
