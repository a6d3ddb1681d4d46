/*
 * Event-listener callback invoked with a FilterChangedEvent when a filter changes.
 */
package com.quavetor.filter;

import java.util.EventListener;

public interface FilterChangeListener extends EventListener
{
	public void filterChanged(FilterChangedEvent theEvent);
}
