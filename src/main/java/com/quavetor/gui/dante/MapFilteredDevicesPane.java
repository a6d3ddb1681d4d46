/*
 * Swing component that shows a MapFilteredDevices value as a JTree filling the pane; new data goes
 * through setMapFilteredDevices into the one tree model, which the tree reads from.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.MapFilteredDevices;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTree;

public class MapFilteredDevicesPane extends JComponent {
	private static final long serialVersionUID = 1L;

	private MapFilteredDevicesTreeModel mTreeModel;

	private JTree mTree;

	public MapFilteredDevicesPane () {
		super ();
		mTreeModel = new MapFilteredDevicesTreeModel ();
		mTree = new JTree (mTreeModel);
		// The root node stays on screen even when it has no children.
		mTree.setRootVisible (true);
		setLayout (new BorderLayout ());
		add (mTree, BorderLayout.CENTER);
	}

	public void setMapFilteredDevices (MapFilteredDevices devices) {
		mTreeModel.setMapFilteredDevices (devices);
	}

}
