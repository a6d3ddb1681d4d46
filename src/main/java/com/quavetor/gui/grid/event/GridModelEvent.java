/*
 * Grid model change notification that carries only its source and no other details.
 */
package com.quavetor.gui.grid.event;

import java.util.EventObject;

public class GridModelEvent extends EventObject
{
	private static final long	serialVersionUID	= 1L;


	public GridModelEvent(Object source)
	{
		super(source);
	}
}
