/*
 * Combo box model that adds a selected item to BasicListModel; the selection is not checked
 * against the list, and listeners hear each change.
 */
package com.quavetor.gui.util;

import javax.swing.ComboBoxModel;

public class BasicComboboxModel<E> extends BasicListModel<E> implements ComboBoxModel<E>
{
	private static final long serialVersionUID = 1L;
	private Object mSelectedObject = null;

	@Override
	public void setSelectedItem(Object anItem)
	{
		mSelectedObject = anItem;
		// By Swing's combo box convention, the range -1..-1 reports a changed selection rather
		// than changed list rows.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem()
	{
		return mSelectedObject;
	}
}
