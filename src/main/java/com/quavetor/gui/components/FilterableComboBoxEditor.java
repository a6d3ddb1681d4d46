package com.quavetor.gui.components;

import javax.swing.ComboBoxModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Editor used to transfer data to/from a filtered combo box.
 */
public class FilterableComboBoxEditor extends BasicComboBoxEditor {
	protected ComboBoxModel<?> mModel;

	public FilterableComboBoxEditor(ComboBoxModel<?> model) {
		mModel = model;
	}

	@Override
	public Object getItem() {
		// Reports the model's selection, not the typed filter text.
		return mModel.getSelectedItem();
	}
}
