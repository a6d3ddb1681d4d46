package com.quavetor.gui.components;

import com.quavetor.gui.util.FilterableComboBoxModel;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

/**
 *
 * JComboBox with a BasicComboBoxEditor modified to support a filtered data model.
 */
public class FilterableComboBox<E> extends JComboBox<E> {
	private static final long serialVersionUID = 1L;
	/**
	 * Field initializers run only after the JComboBox constructor returns, so any setEditor call
	 * made during it sees null here. setEditor checks for that.
	 */
	private EditorHandler mEditorHandler = new EditorHandler();
	private boolean mSuspendFilter;
	/**
	 * True only while the filter timer rebuilds the popup, so the popup listeners leave the new
	 * filter and caret alone.
	 */
	private boolean mFiltering;

	/**
	 * One instance is the mouse, focus and document listener on the editor's text component.
	 * install and uninstall keep those three in step.
	 */
	private class EditorHandler extends MouseAdapter implements FocusListener, DocumentListener {
		private Timer mFilterTimer;

		EditorHandler() {
			int filterDelayMs = 200;
			// Every text change restarts this timer, so the filter runs once, 200 ms after the
			// last keystroke.
			mFilterTimer = new Timer(filterDelayMs, (event) -> {
				mFiltering = true;
				JTextComponent editorComponent = (JTextComponent) getEditor().getEditorComponent();
				FilterableComboBox.this.setFilter(editorComponent.getText());
				// The popup is closed and reopened so it fits the filtered items. With no matches
				// it stays closed.
				hidePopup();
				if (getModel().getSize() > 0) {
					showPopup();
				}
				mFiltering = false;
			});
			mFilterTimer.setRepeats(false);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (!isPopupVisible()) {
					showPopup();
				}
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Leaving the field drops unfinished filter text and shows the selected item again.
			mFilterTimer.stop();
			configureEditor(getEditor(), getSelectedItem());
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			handleTextChanged();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			handleTextChanged();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			handleTextChanged();
		}

		private void install(ComboBoxEditor editor) {
			if (editor == null) {
				return;
			}
			JTextComponent editorComponent = (JTextComponent) editor.getEditorComponent();
			editorComponent.addMouseListener(this);
			editorComponent.addFocusListener(this);
			editorComponent.getDocument().addDocumentListener(this);
		}

		private void uninstall(ComboBoxEditor editor) {
			if (editor == null) {
				return;
			}
			JTextComponent editorComponent = (JTextComponent) editor.getEditorComponent();
			editorComponent.removeMouseListener(this);
			editorComponent.removeFocusListener(this);
			editorComponent.getDocument().removeDocumentListener(this);
		}

		private void handleTextChanged() {
			// Text written by configureEditor is not user input and must not start a filter.
			if (mSuspendFilter) {
				return;
			}

			JTextComponent editorComponent = (JTextComponent) getEditor().getEditorComponent();
			// Only typing in a focused editor filters. Other document changes are ignored.
			if (!editorComponent.isFocusOwner()) {
				return;
			}
			mFilterTimer.restart();
		}
	}

	public FilterableComboBox(FilterableComboBoxModel<E> model) {
		super(model);
		setEditor(new FilterableComboBoxEditor(model));
		setEditable(true);
		setupActionOverrides();
		setupPopupMenuListener();
		putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
	}

	@Override
	public void setEditor(ComboBoxEditor anEditor) {
		// Listeners move from the old editor to the new one, so the old editor stops driving the
		// filter.
		if (mEditorHandler != null) {
			mEditorHandler.uninstall(getEditor());
		}
		super.setEditor(anEditor);
		if (mEditorHandler != null) {
			mEditorHandler.install(getEditor());
		}
	}

	/**
	 * Disable text change events processing when the item is reconfigured.
	 */
	@Override
	public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
		mSuspendFilter = true;
		super.configureEditor(anEditor, anItem);
		mSuspendFilter = false;
	}

	/**
	 * Don't allow the editor to trigger ActionEvents.
	 * Allow all other sources.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Enter in the text field then commits only through the enterPressed action.
		if (e.getSource() == getEditor().getEditorComponent()) {
			return;
		}
		super.actionPerformed(e);
	}

	/**
	 * Allow the default enter key behaviour to be overridden when the popup is visible.
	 *
	 * A combo box already has some keybindings for enter and enterPressed,
	 * but the behaviour relies on the selected item being the same as what is typed/filtered.
	 */
	private void setupActionOverrides() {
		ActionMap am = getActionMap();
		am.put("enterPressed", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				if (isPopupVisible()) {
					if (getUI() instanceof BasicComboBoxUI) {
						// For BasicComboBoxUI, accessible child 0 is the popup. Under any other
						// UI, Enter with the popup open does nothing.
						Accessible popup = ((BasicComboBoxUI) getUI()).getAccessibleChild(FilterableComboBox.this, 0);
						if (popup instanceof ComboPopup) {
							Object selected = ((ComboPopup) popup).getList().getSelectedValue();
							if (selected != null) {
								// Set text in the editor before setting the selection to update the text field,
								// which would otherwise remain filtered until the focus changes/lost.
								configureEditor(getEditor(), selected);
								setSelectedItem(selected);
								hidePopup();
							}
						}
					}
				} else {
					showPopup();
				}
			}
		});

		// Fetched before the put below so the replacement can still delegate to the original
		// action.
		Action hidePopupAction = am.get("hidePopup");
		am.put("hidePopup", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Set the text back to the selected item, discarding the filter text
				configureEditor(getEditor(), getSelectedItem());
				hidePopupAction.actionPerformed(e);
			}
		});
	}

	private void setupPopupMenuListener() {
		addPopupMenuListener(new PopupMenuListener() {
			/**
			 * Clear the filter and select all text on open. Avoid clearing on a running filter.
			 *
			 * This triggers before the menu has opened.
			 */
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Skipped when the filter timer reopens the popup, which would otherwise wipe out
				// the filter just applied.
				if (!isPopupVisible() && !mFiltering) {
					clearFilter();
					getEditor().selectAll();
				}
			}

			/**
			 * Set the caret position at the end of the selection when closing the popup.
			 */
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Only act when not triggered by an internal filter
				if (!mFiltering) {
					// Keep the (new) end of the selection.
					JTextComponent editorComponent = (JTextComponent) editor.getEditorComponent();
					// Collapses the selection made by selectAll, leaving the caret at its end.
					editorComponent.setCaretPosition(editorComponent.getSelectionEnd());
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// Instead of clearing the filtered string completely, set it back to the selected value
				configureEditor(getEditor(), getSelectedItem());
			}
		});
	}

	/**
	 * Clear the filter without notifying model listeners.
	 */
	private void clearFilter() {
		// setModel can install another model type. Filtering then does nothing.
		if (getModel() instanceof FilterableComboBoxModel) {
			((FilterableComboBoxModel<?>)getModel()).clearFilterNoNotify();
		}
	}

	private void setFilter(String text) {
		if (getModel() instanceof FilterableComboBoxModel) {
			((FilterableComboBoxModel<?>)getModel()).setFilterNoNotify(text);
		}
	}
}
