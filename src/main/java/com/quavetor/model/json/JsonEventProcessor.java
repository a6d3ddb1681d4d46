package com.quavetor.model.json;

import com.quavetor.util.SafeEquals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Class used to process and consolidate JSON events that have accumulated over a
 * period of time. This allows events to be consolidated into the minimal number of changes
 * that should be made to a JSON structure when replacing it with a different structure.
 *
 */
public class JsonEventProcessor {
	
	/**
	 * The root stands for the whole document; its children are keyed by path element.
	 */
	private final TreeNode root = new TreeNode(TreeNodeType.NONE, null);
	
	/**
	 * Returns the current consolidated set of events.
	 * 
	 * @return the consolidated events.
	 */
	public List<JsonUpdateEvent> getEvents() {
		// Events are rebuilt from the tree on every call, so reading them does not consume the
		// tree.
		List<JsonUpdateEvent> result = new ArrayList<>();
		regenerateEvents(root, new ArrayList<>(), result);
		return result;
	}
	
	/**
	 * Sends a new JSON event to the consolidator.
	 * 
	 * @param event the event that should be processed.
	 */
	public void receiveEvent(JsonUpdateEvent event) {
		Deque<TreeNode> stack = new ArrayDeque<>();
		// Numeric path elements are treated as array indices.
		List<Object> path = event.getPath().stream().map(pathElement -> {
			try {
				return Integer.parseInt(pathElement);
			}
			catch (NumberFormatException exception) {
				// If it isn't a valid int it must be a string.
				return pathElement;
			}
		}).collect(Collectors.toList());
		// The stack depth tells each recursion level which path element it is at.
		addEventToTree(root, path, event, stack);
	}

	/**
	 * Recursively adds the specified {@link JsonUpdateEvent} to the tree of events accumulated so far.
	 * 
	 * @param currentNode node to add the event to.
	 * @param path remaining path to add the event to.
	 * @param event the event to add.
	 * @param stack the stack describing the recursive calls to this function since {@link #receiveEvent} was called.
	 */
	private void addEventToTree(TreeNode currentNode, List<Object> path, JsonUpdateEvent event, Deque<TreeNode> stack) {
		// A remove or delete reaching a deleted node, or a cleared node without children,
		// is redundant.
		if (event.getType() == JsonUpdateEvent.Type.REMOVE || event.getType() == JsonUpdateEvent.Type.DELETE) {
			if (currentNode.type == TreeNodeType.DELETE) {
				return;
			}
			else if (currentNode.type == TreeNodeType.NONE && currentNode.children.isEmpty() && currentNode.cleared) {
				return;
			}
		}
		// A stored value means this subtree was replaced by a set or insert. Later events below it
		// are applied to that value instead of being recorded separately.
		if (currentNode.value != null) {
			// This node has a value.
			if (currentNode.value instanceof AbstractJsonStructure) {
				// If the type of element in the parent node can actually be modified then go ahead and pass along the event.
				// This will handle synchronizing the children generated since the beginning of processing into the now hidden,
				// out of date subtree of this node.
				((AbstractJsonStructure) currentNode.value).processUpdate(new JsonUpdateEvent(event, stack.size()));
			}
			else {
				// the last event made this a value to which children cannot be appended.
				throw new IllegalArgumentException("Event conflicts with previous events.");
			}
			return;
		}
		// stack.size() equals the current depth, so this node is the parent of the event's target.
		// CLEAR targets the node itself and is handled one level deeper.
		if (stack.size() == path.size() - 1 && event.getType() != JsonUpdateEvent.Type.CLEAR) {
			// This is the node that the event could be added to directly.
			Object currentPath = path.get(stack.size());
			Integer index = null;
			
			if (event.getType() == JsonUpdateEvent.Type.INSERT || event.getType() == JsonUpdateEvent.Type.REMOVE) {
				// Only integer path elements carry an index; for object keys, index stays null.
				index = (currentPath instanceof Integer ? (Integer) currentPath : null);
			}
			
			// Shifting first frees the slot at index, so computeIfAbsent below creates a new node
			// there. Example: recorded children at 2 and 5 with an insert at 2 move to 3 and 6,
			// and the insert takes 2.
			if (event.getType() == JsonUpdateEvent.Type.INSERT) {
				// If the event is an array insert then the indexes for the following nodes must be incremented as that
				// part of the array is now valid and set to the array value at the index to be inserted.
				incrementChildIndices(currentNode, index);
			}
			
			// For DELETE, SET and REMOVE this yields the existing record for the key, or a new
			// empty NONE node.
			TreeNode childNode = currentNode.children.computeIfAbsent(currentPath, o -> new TreeNode(TreeNodeType.NONE));
			switch (event.getType()) {
			case DELETE:
				// A cleared parent already drops every entry, so a later delete needs no event.
				if (currentNode.cleared) {
					// Remove the child node if it was set as it can be ignored.
					if (childNode.type == TreeNodeType.SET) {
						currentNode.children.remove(currentPath);
					}
					
					// The parent was cleared, so nothing more is recorded for this node.
					break;
				}
				// A delete supersedes everything recorded under this key.
				childNode.type = TreeNodeType.DELETE;
				childNode.children.clear();
				childNode.removeEvents.clear();
				childNode.cleared = false;
				childNode.value = null;
				break;
			case INSERT:
				childNode.type = TreeNodeType.INSERT;
				childNode.children.clear();
				childNode.value = event.getValue();
				break;
			case CLEAR:
				childNode.children.clear();
				childNode.removeEvents.clear();
				// Both SET and INSERT node types can both now be removed as they are children of a node that has just been cleared.
				childNode.cleared = (childNode.type != TreeNodeType.SET && childNode.type != TreeNodeType.INSERT);
				childNode.value = null;
				break;
			case REMOVE:
				if (childNode.type == TreeNodeType.INSERT) {
					// If the type is insert then the node has just been added since the accumulation of events began.
					// Removing it only drops the recorded insert.
					currentNode.children.remove(currentPath);
					
					// As this is an insert then we need to decrement all the indices of the children by 1.
					decrementChildIndices(currentNode, index);
					return;
				}
				else {
					// Any changes recorded for the removed element no longer apply, so the entry should be removed.
					currentNode.children.remove(currentPath);
				}
				
				// After a clear the array already lacks the element, so no remove is recorded.
				if (currentNode.cleared) {
					return;
				}
				
				// Check to see if there are any inserted nodes in this node and if there are
				// then update the path such that the path would be valid in an array that no
				// longer knows about the inserted items.
				int shiftedRemove = 0;
				
				// Removes are emitted before inserts (see regenerateEvents), so the index is
				// rewritten as it would be without the recorded inserts. Example: inserts recorded
				// at 0 and 1 plus a remove at 4 record a remove at 2.
				for (Map.Entry<Object, TreeNode> entry : currentNode.children.entrySet()) {
					Object path2 = entry.getKey();
					Integer index2 = (path2 instanceof Integer ? (Integer) path2 : null);
					TreeNode child = entry.getValue();
					if (child.type == TreeNodeType.INSERT && index2 != null && index2 < index) {
						shiftedRemove++;
					}
				}
				if (shiftedRemove > 0) {
					List<String> path2 = new ArrayList<>(event.getPath());
					path2.set(path2.size() - 1, String.valueOf(index - shiftedRemove));
					currentNode.removeEvents.add(new JsonUpdateEvent(JsonUpdateEvent.Type.REMOVE, path2, null));
				}
				else {
					// Push the event to the remove queue to push the event to the tree upon generation of the final list of consolidated events.
					currentNode.removeEvents.add(event);
				}
				
				// Update the indices of the children (if any) to reflect the current state of the array.
				decrementChildIndices(currentNode, index);
				
				return;
			case SET:
				if (childNode.type == TreeNodeType.INSERT) {
					// Updating the value of a node that has been inserted doesn't make it a set event.
					childNode.children.clear();
					childNode.removeEvents.clear();
					childNode.value = event.getValue();
					return;
				}
				// A set replaces the whole subtree and any earlier clear or delete at this key.
				childNode.type = TreeNodeType.SET;
				childNode.children.clear();
				childNode.removeEvents.clear();
				childNode.cleared = false;
				childNode.value = event.getValue();
				break;
			}
			return;
		}
		else if (event.getType() == JsonUpdateEvent.Type.CLEAR && stack.size() == path.size()) {
			// This is the node that clear can be added to directly.
			currentNode.type = TreeNodeType.NONE;
			currentNode.children.clear();
			currentNode.removeEvents.clear();
			currentNode.cleared = true;
			currentNode.value = null;
			return;
		}
		
		// Get the path component for the child that this event should be bubbled down to
		// and get that node if it already existed or create a node if it did not.
		Object currentPath = path.get(stack.size());
		TreeNode childNode = currentNode.children.computeIfAbsent(currentPath, o -> new TreeNode(TreeNodeType.NONE));
		
		// Push and pop keep stack.size() equal to childNode's depth for the duration of the call.
		stack.push(currentNode);
		addEventToTree(childNode, path, event, stack);
		stack.pop();
		
		if (childNode.type == TreeNodeType.NONE && childNode.children.isEmpty() && childNode.removeEvents.isEmpty() && !childNode.cleared) {
			// This is now a node that had no values at the start of the accumulation but now has no children. It can therefore be removed.
			currentNode.children.remove(currentPath);
		}
	}
	
	/**
	 * Example: startIndex 2 with keys 1, 2 and 5 gives 1, 3 and 6. String keys are untouched.
	 */
	private void incrementChildIndices(TreeNode parent, int startIndex) {
		// Walk a copy of the keys from the highest down so shifted keys never overwrite unvisited ones.
		for (Object index : new ArrayList<>(parent.children.descendingKeySet())) {
			Integer index2 = (index instanceof Integer ? (Integer) index : null);
			if (index2 != null && index2 >= startIndex) {
				TreeNode child = parent.children.remove(index);
				parent.children.put(index2 + 1, child);
			}
		}
	}
	
	/**
	 * Only keys above startIndex move down. Example: startIndex 2 with keys 1, 4 and 6 gives 1, 3
	 * and 5.
	 */
	private void decrementChildIndices(TreeNode parent, int startIndex) {
		// Walk a copy of the keys in ascending order so the map can be modified safely.
		for (Object index : new ArrayList<>(parent.children.keySet())) {
			Integer index2 = (index instanceof Integer ? (Integer) index : null);
			if (index2 != null && index2 > startIndex) {
				TreeNode child = parent.children.remove(index);
				parent.children.put(index2 - 1, child);
			}
		}
	}

	/**
	 * Recursively traverses the tree from the specified node and adds the necessary
	 * events of the sub-tree to the result list.
	 * 
	 * @param currentNode the current node in the traversal.
	 * @param currentPath the current path to the current node that is being processed.
	 * @param result the list to which events are added.
	 */
	private void regenerateEvents(TreeNode currentNode, List<String> currentPath, List<JsonUpdateEvent> result) {
		// Order within a node is: clear, then recorded removes, then the node's own event, then
		// children. Each later event therefore applies to the already cleared or shortened
		// structure.
		if (currentNode.cleared) {
			result.add(new JsonUpdateEvent(JsonUpdateEvent.Type.CLEAR, new ArrayList<>(currentPath), null));
		}
		for (JsonUpdateEvent removeEvent : currentNode.removeEvents) {
			result.add(removeEvent);
		}
		if (currentNode.type != TreeNodeType.NONE) {
			JsonUpdateEvent event = synthesizeEvent(currentNode, new ArrayList<>(currentPath));
			if (event != null) {
				result.add(event);
			}
		}
		
		// Split the children of the node into those that are not inserted and those that are.
		List<Map.Entry<Object, TreeNode>> nonInsertNodes = new ArrayList<>();
		List<Map.Entry<Object, TreeNode>> insertNodes = new ArrayList<>();
		// TreeMap iteration is ascending, so inserts are replayed from the lowest index up and
		// each index is valid when applied.
		for (Map.Entry<Object, TreeNode> entry : currentNode.children.entrySet()) {
			if (entry.getValue().type == TreeNodeType.INSERT) {
				insertNodes.add(entry);
			}
			else {
				nonInsertNodes.add(entry);
			}
		}
		
		// Write all non-inserted nodes in order. This way the order will be sorted such that the nodes have their indices
		// generated taking into consideration the effect of the insertions that may have occurred.
		for (Map.Entry<Object, TreeNode> entry : nonInsertNodes) {
			String pathElem = String.valueOf(entry.getKey());
			if (insertNodes.size() > 0) {
				// There are inserted nodes, thus the index in the target might not match the index in the live array.
				Object path2 = entry.getKey();
				Integer index2 = (path2 instanceof Integer ? (Integer) path2 : null);
				
				if (index2 != null) {
					// Example: inserts recorded at 0 and 1 and a set at 3 emit the set at 1.
					// Replaying the two inserts afterwards moves it back to 3.
					int shiftedRemove = 0;
					
					// Count the inserted nodes before this index.
					for (Map.Entry<Object, TreeNode> entry2 : currentNode.children.entrySet()) {
						Object path3 = entry2.getKey();
						Integer index3 = (path3 instanceof Integer ? (Integer) path3 : null);
						TreeNode child = entry2.getValue();
						if (child.type == TreeNodeType.INSERT && index3 != null && index3 < index2) {
							shiftedRemove++;
						}
					}
					
					if (shiftedRemove > 0) {
						// Create the event at the compressed index rather than the one specific to the current pre-changes state of the array.
						pathElem = String.valueOf(index2 - shiftedRemove);
					}
				}
			}
			// currentPath is shared across the recursion, so each add is undone after the call.
			// Emitted events hold copies of the path.
			currentPath.add(pathElem);
			regenerateEvents(entry.getValue(), currentPath, result);
			currentPath.remove(currentPath.size() - 1);
		}
		for (Map.Entry<Object, TreeNode> entry : insertNodes) {
			currentPath.add(String.valueOf(entry.getKey()));
			regenerateEvents(entry.getValue(), currentPath, result);
			currentPath.remove(currentPath.size() - 1);
		}
	}
	
	/**
	 * Synthesizes an event for the specified node.
	 * 
	 * @param node the node that represents the data to write.
	 * @param path the path of the node to add the event at.
	 * @return the synthesized event, or null if the node has no operation.
	 */
	private JsonUpdateEvent synthesizeEvent(TreeNode node, List<String> path) {
		if (node.type == TreeNodeType.NONE) {
			return null;
		}
		
		JsonUpdateEvent.Type type;
		switch (node.type) {
			case SET:
				type = JsonUpdateEvent.Type.SET;
				break;
			case INSERT:
				type = JsonUpdateEvent.Type.INSERT;
				break;
			case REMOVE:
				type = JsonUpdateEvent.Type.REMOVE;
				break;
			case DELETE:
				type = JsonUpdateEvent.Type.DELETE;
				break;
			case CLEAR:
				type = JsonUpdateEvent.Type.CLEAR;
				break;
			case NONE:
			default:
				return null;
		}
		
		return new JsonUpdateEvent(type, path, node.value);
	}

	/**
	 * REMOVE and CLEAR are never assigned as a node type here. Clears are kept in cleared and
	 * removes in removeEvents.
	 */
	private static enum TreeNodeType {
		NONE,
		SET,
		INSERT,
		REMOVE,
		DELETE,
		CLEAR,
	}
	
	private static class TreeNode {
		TreeNode(TreeNodeType type) {
			this(type, null);
		}
		
		/**
		 * value is null for the root and for nodes that only hold changes further down.
		 */
		TreeNode(TreeNodeType type, JsonElement value) {
			this.type = type;
			this.value = value;
			// For compatibility with arrays this behaves as a list when comparing integers.
			this.children = new TreeMap<>(new Comparator<Object>() {
				@Override
				public int compare(Object key1, Object key2) {
					Integer index1 = (key1 instanceof Integer ? (Integer) key1 : null);
					Integer index2 = (key2 instanceof Integer ? (Integer) key2 : null);
					if (index1 != null && index2 != null) {
						return Integer.compare(index1, index2);
					}
					else if (index1 != null) {
						// Order number first.
						return -1;
					}
					else if (index2 != null) {
						// Order string later.
						return 1;
					}
					// For string types do a null-safe comparison.
					return SafeEquals.safeCompare((key1 != null ? String.valueOf(key1) : null), (key2 != null ? String.valueOf(key2) : null));
				}
			});
			this.removeEvents = new ArrayList<>();
		}
		
		/**
		 * The type of operation that is being performed at the tree node.
		 */
		TreeNodeType type;
		/**
		 * The new value at the node.
		 * <br>
		 * This must be null if this is not a terminal node.
		 */
		JsonElement value;
		/**
		 * Whether this element was cleared previously.
		 * <br>
		 * This must be false if {@link #type} is {@link TreeNodeType#DELETE}.
		 */
		boolean cleared = false;
		/**
		 * The child nodes of this node.
		 * <br>
		 * This must be empty if this node represents a value as there are no children of the JSON value.<br>
		 * This must always be set to empty when either a delete or clear event occurs so that only those events
		 * are transmitted.
		 */
		TreeMap<Object, TreeNode> children;
		/**
		 * A list of remove events for all the nodes where a remove event must be processed.
		 */
		List<JsonUpdateEvent> removeEvents;
		
		
		@Override
		public String toString() {
			StringBuilder str2 = new StringBuilder();
			str2.append("TreeNode{").append("type=").append(type).append(", value=").append(value).append(", cleared=").append(cleared).append(", children=");
			if (children.isEmpty()) {
				str2.append("{}");
			} else {
				str2.append("{");
				for (Map.Entry<Object, TreeNode> entry : children.entrySet()) {
					str2.append(String.valueOf(entry.getKey())).append("=").append(entry.getValue()).append(", ");
				}
				// Remove trailing ", "
				str2.setLength(str2.length() - 2);
				str2.append("}");
			}
			str2.append("}");
			str2.append(", removeEvents=").append(removeEvents.size());
			return str2.toString();
		}
		
		
	}
}
