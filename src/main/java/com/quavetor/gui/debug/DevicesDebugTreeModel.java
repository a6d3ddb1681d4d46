/*
 * Presents a live device hierarchy as a Swing tree by answering structure queries on demand from
 * type tests on each node, without storing a copy of the tree. The root is the devices object
 * given to setDevices. getChild, getChildCount and getIndexOfChild must agree on each node's fixed
 * slot layout; a router model, for example, has eight slots in a set order. update fires a
 * structure change from the root, so the JTree re-queries everything after data changes or a new
 * root is set.
 */
package com.quavetor.gui.debug;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.gui.util.AbstractTreeModel;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.IComponent;
import com.quavetor.router.model.IElement;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.LabelledList;
import com.quavetor.util.SafeEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

public class DevicesDebugTreeModel extends AbstractTreeModel {

	/**
	 * Tree root; null until setDevices is called, in which case getRoot also returns null.
	 */
	private IDevices mDevices;

	/**
	 * Fires no event; call update afterwards so views pick up the new root.
	 */
	public void setDevices(IDevices devices) {
		mDevices = devices;
	}

	@Override
	public Object getChild(Object node, int index) {
		Object child = null;

		if (node instanceof IDevices) {
			IDevices devices = (IDevices) node;
			child = devices.deviceAtIndex(index);
		} else if (node instanceof IDevice) {
			IDevice device = (IDevice) node;
			// A device's children are its models by index; getChildCount reports 4, so indexes 0
			// to 3 are requested.
			child = device.getModel(index);
		} else if (node instanceof IRouterModel) {
			IRouterModel model = (IRouterModel) node;

			// children 0-2 are the media models for media types 4, 3 and 5
			switch (index) {
			case 0:
				child = model.getMediaModel(4);
				break;
			case 1:
				child = model.getMediaModel(3);
				break;
			case 2:
				child = model.getMediaModel(5);
				break;
			case 3:
				// The addresses become one string child, such as "[a, b]"; a null array yields
				// null, which is then replaced by "null" below.
				IpSocketAddress[] socketAddresses = model.getAddresses();
				if (socketAddresses == null) {
					child = null;
				} else {
					child = Arrays.toString(socketAddresses);
				}
				break;
			case 4:
				child = model.getComms();
				break;
			case 5:
				child = model.getStats();
				break;
			case 6:
				// A new wrapper is built on every call, so getIndexOfChild identifies these lists
				// by label and element equality rather than by identity.
				child = new LabelledList<>("Properties", model.getProperties());
				break;
			case 7:
				child = new LabelledList<>("DisplayGroups", model.getDisplayGroups());
				break;
			}

		} else if (node instanceof IRouterMediaModel) {
			child = ((IRouterMediaModel) node).componentAtIndex(index);
		} else if (node instanceof IComponent) {
			child = ((IComponent) node).elementAtIndex(index);
		} else if (node instanceof IConmonModel) {
			// Conmon children are strings joining the name from COMPONENT_NAMES with the
			// component's toString, so the index must also be valid for COMPONENT_NAMES.
			child = IConmonConstants.COMPONENT_NAMES[index] + " " + ((IConmonModel) node).componentAtIndex(index);
		} else if (node instanceof IComponent) {
			child = ((IComponent) node).elementAtIndex(index);
		} else if (node instanceof LabelledList) {
			child = ((LabelledList<?>) node).get(index);
		}

		// Absent children become the string "null", which has no children and so shows as a leaf
		// instead of a null tree node.
		if (child == null) {
			child = "null";
		}

		return child;
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof IDevices) {
			return ((IDevices) parent).numDevices();
		} else if (parent instanceof IDevice) {
			return 4;
		} else if (parent instanceof IRouterModel) {
			// Eight matches the slots 0 to 7 that getChild handles for a router model.
			return 8;
		} else if (parent instanceof IRouterMediaModel) {
			return 4;
		} else if (parent instanceof IComponent) {
			return ((IComponent) parent).maxElements();
		} else if (parent instanceof IConmonModel) {
			return ((IConmonModel) parent).numComponents();
		} else if (parent instanceof List<?>) {
			return ((List<?>) parent).size();
		}
		return 0;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof IDevices) {
			IDevices devices = (IDevices) parent;
			return devices.getDeviceIndex((IDevice) child);
		} else if (parent instanceof IDevice) {
			// The index of a device's child is the model's feature number, which must therefore
			// equal the slot that getModel returned it from.
			return ((IFeatureModel) child).getFeature();
		} else if (parent instanceof IRouterModel) {
			IRouterModel routerModel = (IRouterModel) parent;

			if (child instanceof IRouterMediaModel) {
				IRouterMediaModel media = (IRouterMediaModel) child;

				// Inverse of the mapping in getChild: type 4 gives 0, 3 gives 1 and 5 gives 2; any
				// other type leaves the switch and ends at -1.
				switch (media.getMediaType()) {
				case 4:
					return 0;
				case 3:
					return 1;
				case 5:
					return 2;
				}
			} else if (child instanceof String && child.equals(Arrays.toString(routerModel.getAddresses()))) {
				return 3;
			} else if (child instanceof IFeatureComms) {
				return 4;
			} else if (child instanceof IFeatureStats) {
				return 5;
			} else if (child instanceof LabelledList<?>) {
				// The label set in getChild tells the two lists apart, since a LabelledList
				// equals any list with the same elements (both empty, for example).
				LabelledList<?> listChild = (LabelledList<?>) child;
				if (listChild.toString().equals("Properties")
						&& SafeEquals.safeEquals(listChild, routerModel.getProperties())) {
					return 6;
				}
				if (listChild.toString().equals("DisplayGroups")
						&& SafeEquals.safeEquals(listChild, routerModel.getDisplayGroups())) {
					return 7;
				}
			}
		}
		// A router parent with an unmatched child falls through to these checks and, unless it
		// also implements one of these types, reaches -1.
		if (parent instanceof IRouterMediaModel) {
			return ((IRouterMediaModel) parent).getComponentIndex((IComponent) child);
		} else if (parent instanceof IComponent && child instanceof IElement) {
			return ((IComponent) parent).getElementIndex((IElement) child);
		} else if (parent instanceof IConmonModel) {
			// Conmon children are fresh strings on each call, so they are found by a linear scan
			// using equals over rebuilt children.
			for (int i = 0; i < getChildCount(parent); i++) {
				if (getChild(parent, i).equals(child)) {
					return i;
				}
			}
		} else if (parent instanceof LabelledList<?>) {
			return ((LabelledList<?>) parent).indexOf(child);
		}

		// Any pair not matched above reports index -1.
		return -1;
	}

	@Override
	public Object getRoot() {
		return mDevices;
	}

	@Override
	public boolean isLeaf(Object parent) {
		// Any node with no reported children is a leaf, including "null" placeholders, address
		// strings and unrecognised types.
		return getChildCount(parent) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void update() {
		// The event path holds only the root, so listeners re-query the entire structure beneath
		// it.
		fireTreeStructureChanged(new Object[] { mDevices });
	}

}
