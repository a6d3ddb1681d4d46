/*
 * Displays a GraphQL model's JSON form as a Swing tree: setModel wraps model.asJson() in a root
 * JsonElementTreeNode bound to the shared tree model and installs it as root, replacing earlier
 * contents.
 */
package com.quavetor.gui.debug;

import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.model.json.JsonElementTreeNode;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class GraphQlDebugPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private DefaultTreeModel mTreeModel;

	public GraphQlDebugPane() {
		setLayout(new BorderLayout());

		// The tree starts empty with a null root until setModel is called.
		mTreeModel = new DefaultTreeModel(null, false);
		JTree jsonTree = new JTree(mTreeModel);
		JScrollPane scrollPane = new JScrollPane(jsonTree);

		add(scrollPane, BorderLayout.CENTER);
	}

	public void setModel(IGraphQlModel model) {
		mTreeModel.setRoot(new JsonElementTreeNode(null, model.asJson(), mTreeModel));
	}

}
