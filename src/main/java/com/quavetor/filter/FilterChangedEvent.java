/*
 * Event that signals a filter change and carries only its source object.
 */
package com.quavetor.filter;

import java.util.EventObject;

public class FilterChangedEvent extends EventObject {

	private static final long serialVersionUID = -253358481687024466L;

	public FilterChangedEvent(Object source) {
		super(source);
	}
}
