/*
 * Callbacks for clicks on the horizontal tree, the vertical tree or a cell, plus generic actions,
 * each receiving a GridActionEvent.
 */
package com.quavetor.gui.grid.event;

public interface IGridActionListener{
   public void horizontalTreeClicked( GridActionEvent event);
   public void verticalTreeClicked( GridActionEvent event);
   public void cellClicked( GridActionEvent event);
   public void actionPerformed( GridActionEvent event);
}
