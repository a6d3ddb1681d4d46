/*
 * Rendering callbacks the grid view calls to draw the title, header tree cells and grid cells, to
 * show tooltips and to measure the title. Each receives the view, the view model and, where it
 * paints, the bounds to fill.
 */
package com.quavetor.gui.grid;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface IGridViewCellRenderer
{
	public void renderTitle(GridView gv, Graphics2D g2d, GridViewModel viewModel, String title, String tooltip, boolean printDiag, Rectangle paintBounds);

	public void renderTreeCell(GridView gv, Graphics2D g2d, GridViewModel viewModel, int axis, int row, Rectangle paintBounds);

	public void renderGridCell(GridView gv, Graphics2D g2d, GridViewModel viewModel, int row, int column, Rectangle paintBounds);
	
	/**
	 * GridViewTreeHandler passes -1 in whichever of row and column does not apply.
	 */
	public void renderToolTip(GridView gv, GridViewModel viewModel, int row, int column);

	public Dimension calculateTitleSize(GridView gv, Graphics2D g2d, GridViewModel viewModel, String title, String tooltip, boolean printDiag);

}
