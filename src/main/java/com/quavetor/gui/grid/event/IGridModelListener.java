/*
 * One callback through which implementers receive a GridModelEvent for a grid model change.
 */
package com.quavetor.gui.grid.event;

public interface IGridModelListener{
   public void gridModelChanged( GridModelEvent event);
}
