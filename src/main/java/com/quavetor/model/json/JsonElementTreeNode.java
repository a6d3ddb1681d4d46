/*
 * Mirrors a parsed JSON array or object as a Swing tree node, building one child node per element,
 * keyed by index or property name, recursively down the structure. When a DefaultTreeModel is
 * supplied, each array or object node listens to its own element. It turns CLEAR events with an
 * empty path, and SET, INSERT, DELETE or REMOVE events with a one-element path, into model insert,
 * remove and change calls so a JTree stays in step. Object children are kept ordered by the
 * OBJECT_LOOKUP comparator so binary search can find them. Array children sit at their index and
 * are renumbered after inserts and removals. main opens a demo window that edits a small document.
 */
package com.quavetor.model.json;

import com.quavetor.util.SafeEquals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class JsonElementTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 5366683333215281869L;

	/**
	 * Children are built before the listener is registered; scalar elements get no children and no
	 * listener. Each child node constructed here registers its own listener, so deeper edits are
	 * handled by the node that owns that element.
	 */
	public JsonElementTreeNode(String parentKey, JsonElement elem, DefaultTreeModel tm) {
		super(elem);
		mParentKey = parentKey;
		mElem = elem;
		mTreeModel = tm;
		if (elem.isArray()) {
			int idx = 0;
			for (JsonElement child : elem.asArray()) {
				insertNodeWithKey(Integer.toString(idx), child);
				idx++;
			}
			// Without a model, the node is a fixed snapshot of the element at construction time.
			if (mTreeModel != null) {
				mElem.asArray().addJsonUpdateListener((updateEvent) -> {
					// Events with any other path length or type combination fall through every
					// branch and are ignored by this listener.
					if (updateEvent.getPath().size() == 0 && updateEvent.getType() == JsonUpdateEvent.Type.CLEAR) {
						removeAllChildren();
						mTreeModel.nodeStructureChanged(this);
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.SET) {
						String key = updateEvent.getPath().get(0);
						// The event carries the index as text, so it is parsed to read the new
						// element back from the array.
						replaceNodesWithKey(key, mElem.asArray().get(Integer.parseInt(key)));
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.INSERT) {
						String key = updateEvent.getPath().get(0);
						insertNodeWithKey(key, mElem.asArray().get(Integer.parseInt(key)));
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.DELETE) {
						String key = updateEvent.getPath().get(0);
						removeNodeWithKey(key);
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.REMOVE) {
						String key = updateEvent.getPath().get(0);
						removeNodeWithKey(key);
					}
				});
			}
		}
		else if (elem.isObject()) {
			// Inserting through binary search places keys in comparator order, whatever order
			// keySet returns them in.
			for (String key : elem.asObject().keySet()) {
				insertNodeWithKey(key, elem.asObject().get(key));
			}
			if (mTreeModel != null) {
				mElem.asObject().addJsonUpdateListener((updateEvent) -> {
					if (updateEvent.getPath().size() == 0 && updateEvent.getType() == JsonUpdateEvent.Type.CLEAR) {
						removeAllChildren();
						mTreeModel.nodeStructureChanged(this);
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.SET) {
						String key = updateEvent.getPath().get(0);
						replaceNodesWithKey(key, elem.asObject().get(key));
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.INSERT) {
						String key = updateEvent.getPath().get(0);
						insertNodeWithKey(key, elem.asObject().get(key));
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.DELETE) {
						String key = updateEvent.getPath().get(0);
						removeNodeWithKey(key);
					}
					else if (updateEvent.getPath().size() == 1 && updateEvent.getType() == JsonUpdateEvent.Type.REMOVE) {
						String key = updateEvent.getPath().get(0);
						removeNodeWithKey(key);
					}
				});
			}
		}
	}

	private static final boolean DEBUG = false;

	private JsonElement mElem;
	private String mParentKey;
	private DefaultTreeModel mTreeModel;

	/**
	 * Compares keys numerically so that, for example, "10" sorts after "9", which a string
	 * comparison would not do. objectKey lets one side be the String search key and the other a
	 * child node.
	 */
	private static final Comparator<Object> ARRAY_LOOKUP = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			String k1 = objectKey(o1);
			String k2 = objectKey(o2);
			int idx1 = Integer.parseInt(k1);
			int idx2 = Integer.parseInt(k2);
			return idx1 - idx2;
		}
	};

	/**
	 * The object children are ordered by this comparator, so every object lookup and insert must
	 * use it to keep binary search valid.
	 */
	private static final Comparator<Object> OBJECT_LOOKUP = new Comparator<Object>() {
		@Override
		public int compare(Object o1, Object o2) {
			String k1 = objectKey(o1);
			String k2 = objectKey(o2);
			return SafeEquals.safeCompareIgnoreCase(k1, k2);
		}
	};

	/**
	 * Any object other than a String or a JsonElementTreeNode maps to a null key.
	 */
	protected static String objectKey(Object obj) {
		if (obj instanceof String) {
			return (String) obj;
		}
		if (obj instanceof JsonElementTreeNode) {
			return ((JsonElementTreeNode) obj).getKey();
		}
		return null;
	}

	private String getKey() {
		return mParentKey;
	}

	/**
	 * An array removal must capture the next sibling before the child is detached, because a
	 * detached child has no siblings. The following nodes are then renumbered starting at the
	 * removed index. For example, removing "1" from [a,b,c] relabels c as "1".
	 */
	private void removeNodeWithKey(String key) {
		if (super.children == null) {
			return;
		}
		if (mElem.isObject()) {
			int idx = Collections.binarySearch(super.children, key, (mElem.isArray() ? ARRAY_LOOKUP : OBJECT_LOOKUP));
			if (idx >= 0) {
				if (mTreeModel != null) {
					mTreeModel.removeNodeFromParent((MutableTreeNode) super.children.get(idx));
				}
				else {
					remove(idx);
				}
			}
		}
		else {
			// Array
			int idx = Integer.parseInt(key);
			JsonElementTreeNode child = (JsonElementTreeNode) super.children.get(idx);
			JsonElementTreeNode nextSibling = (JsonElementTreeNode) (child.getNextSibling());
			if (mTreeModel != null) {
				mTreeModel.removeNodeFromParent(child);
			}
			else {
				remove(idx);
			}
			updateArrayKeysForRange(nextSibling, idx);
		}
	}

	/**
	 * For objects, binarySearch returns -(insertionPoint)-1 when the key is missing. With children
	 * "a" and "c", searching for "b" gives -2, which maps to position 1. An existing key leaves
	 * the children unchanged. For arrays, the new child goes at its index, and it and every later
	 * node are renumbered. Inserting at 1 into [x,y] makes the new node "1" and y "2".
	 */
	private void insertNodeWithKey(String key, JsonElement jel) {
		JsonElementTreeNode child;
		if (super.children == null) {
			child = new JsonElementTreeNode(key, jel, mTreeModel);
			if (mTreeModel != null) {
				mTreeModel.insertNodeInto(child, this, 0);
			}
			else {
				insert(child, 0);
			}
		}
		else if (mElem.isObject()) {
			int idx = Collections.binarySearch(super.children, key, OBJECT_LOOKUP);
			if (idx < 0) {
				child = new JsonElementTreeNode(key, jel, mTreeModel);
				if (mTreeModel != null) {
					mTreeModel.insertNodeInto(child, this, (-idx - 1));
				}
				else {
					insert(child, (-idx - 1));
				}
			}
		}
		else {
			// Array
			int idx = Integer.parseInt(key);

			child = new JsonElementTreeNode(key, jel, mTreeModel);
			if (mTreeModel != null) {
				mTreeModel.insertNodeInto(child, this, idx);
			}
			else {
				insert(child, idx);
			}
			updateArrayKeysForRange(child, idx);
		}
	}

	/**
	 * nodeChanged is needed because toString shows the key, so the JTree must repaint each
	 * relabelled row.
	 */
	private void updateArrayKeysForRange(JsonElementTreeNode startChild, int startIdx) {
		JsonElementTreeNode child = startChild;
		// update all the keys for the inserted node and nodes after.
		int i = startIdx;
		while (child != null) {
			child.mParentKey = Integer.toString(i);
			i++;
			if (mTreeModel != null) {
				mTreeModel.nodeChanged(child);
			}
			child = (JsonElementTreeNode) child.getNextSibling();
		}
	}

	/**
	 * A found key has its node replaced at the same position by a freshly built subtree for jel. A
	 * missing object key is inserted at its sorted position. A missing array index adds nothing.
	 */
	private void replaceNodesWithKey(String key, JsonElement jel) {
		JsonElementTreeNode child;
		if (super.children == null) {
			insertNodeWithKey(key, jel);
		}
		else {
			int idx = Collections.binarySearch(super.children, key, (mElem.isArray() ? ARRAY_LOOKUP : OBJECT_LOOKUP));
			if (idx >= 0) {
				child = new JsonElementTreeNode(key, jel, mTreeModel);
				if (mTreeModel != null) {
					mTreeModel.removeNodeFromParent((MutableTreeNode) super.children.get(idx));
					mTreeModel.insertNodeInto(child, this, idx);
				}
				else {
					remove(idx);
					insert(child, idx);
				}
			}
			else {
				if (mElem.isObject()) {
					child = new JsonElementTreeNode(key, jel, mTreeModel);
					if (mTreeModel != null) {
						mTreeModel.insertNodeInto(child, this, (-idx - 1));
					}
					else {
						insert(child, (-idx - 1));
					}
				}
			}
		}
	}

	/**
	 * Walks upward and prepends each key until it reaches a node with a null key, such as the root
	 * built in main, or runs out of parents. For key "b" inside the object at array index 2, the
	 * result is ["2","b"].
	 */
	public List<String> getJsonPath() {
		LinkedList<String> path = new LinkedList<>();

		JsonElementTreeNode current = this;
		while (current != null && current.getKey() != null) {
			path.addFirst(current.getKey());

			current = (JsonElementTreeNode) current.getParent();
		}

		return path;
	}

	/**
	 * This string is the label the JTree renders, for example "0 : 1" for a scalar or "2 :
	 * <object>" for a container.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (mParentKey != null) {
			sb.append(mParentKey);
			sb.append(" : ");
		}
		if (mElem.isObject()) {
			sb.append("<object>");
		}
		else if (mElem.isArray()) {
			sb.append("<array>");
		}
		else {
			mElem.toString(sb);
		}
		return sb.toString();
	}

	public static void main(String[] args) throws ParseException {
		JsonElement parse = JsonParser.parse("[1,2,{\"a\":1,\"b\":2, \"c\":\"string\"}]");

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());

		// The model starts with no root because the root node needs the model in its constructor,
		// so setRoot comes afterwards.
		DefaultTreeModel treeModel = new DefaultTreeModel(null, false);
		JsonElementTreeNode nn = new JsonElementTreeNode(null, parse, treeModel);
		treeModel.setRoot(nn);
		frame.getContentPane().add(new JTree(treeModel), BorderLayout.CENTER);

		JsonObject obj = parse.asArray().get(2).asObject();
		JButton addRemoveButton = new JButton();
		List<AbstractAction> actions = new ArrayList<>(2);
		actions.add(new AbstractAction("Add") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					parse.asArray().add(JsonParser.parse("{ \"hello\" : \"world\" }"));
					obj.put("countdown", JsonParser.parse("[3,2,1]"));
				}
				catch (ParseException ex) {
					ex.printStackTrace();
				}
				// Swapping the button's action makes the same button alternate between Add and
				// Remove.
				addRemoveButton.setAction((Action) actions.get(1));
			}
		});
		actions.add(new AbstractAction("Remove") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				parse.asArray().remove(parse.asArray().size() - 1);
				obj.remove("countdown");
				addRemoveButton.setAction((Action) actions.get(0));
			}
		});
		addRemoveButton.setAction(actions.get(0));
		JButton changeButton = new JButton(new AbstractAction("Change") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Increments element 0 and key "b" through set and put, which produce SET events
				// that replace the matching tree nodes.
				parse.asArray().set(0, JsonUtil.toJson(parse.asArray().get(0).asNumber().asDouble() + 1));
				JsonObject obj = parse.asArray().get(2).asObject();
				obj.put("b", JsonUtil.toJson(obj.get("b").asNumber().asDouble() + 1));
			}
		});

		JPanel flowPane = new JPanel();
		flowPane.add(addRemoveButton);
		flowPane.add(changeButton);
		frame.getContentPane().add(flowPane, BorderLayout.SOUTH);

		frame.setMinimumSize(new Dimension(600, 700));
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

}
