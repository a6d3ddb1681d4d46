package com.quavetor.gui.util;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class for firing events to a tab on the selection of another tab
 */
public class TabNotifier implements ChangeListener {

	/**
	 * @param tabbedPane The tabbed pane we want to observe
	 */
	public TabNotifier(JTabbedPane tabbedPane) {
		tabbedPane.addChangeListener(this);
		fireChange(tabbedPane); // ensure initial editor has correct linkage, etc.
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		final JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
		fireChange(tabbedPane);
	}
	
	/**
	 * Every notifiable tab is told, not only the selected one. The selected component may be null
	 * when the pane has no selection.
	 */
	private void fireChange(JTabbedPane tabbedPane) {
		for(int t = 0; t < tabbedPane.getTabCount(); t++) {
			Component tab = tabbedPane.getComponentAt(t);
			if(tab instanceof INotifiableTab) {
				((INotifiableTab) tab).onTabbedPaneStateChanged(tabbedPane.getSelectedComponent());
			}
		}
	}

}
