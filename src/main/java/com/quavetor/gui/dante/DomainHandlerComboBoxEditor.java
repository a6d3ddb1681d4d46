/*
 * Shows each domain in the combo box's editable text field by its label: setItem takes the
 * selected item as a DanteDomainUuid and asks the model for that domain's label.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.gui.components.FilterableComboBoxEditor;

public class DomainHandlerComboBoxEditor extends FilterableComboBoxEditor
{
	public DomainHandlerComboBoxEditor(DomainHandlerComboBoxModel model)
	{
		super(model);
	}

	/* (non-Javadoc)
	 * @see com.quavetor.gui.components.FilterableComboBoxEditor#setItem(java.lang.Object)
	 */
	@Override
	public void setItem(Object anObject)
	{
		// Any item that is not a DanteDomainUuid throws ClassCastException here.
		editor.setText(((DomainHandlerComboBoxModel) mModel).getLabelForUuid((DanteDomainUuid) anObject));
	}
}
