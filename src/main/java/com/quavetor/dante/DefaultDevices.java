/*
 * Keeps devices in a list sorted by lowercase name and notifies observers of each insert,
 * replacement and removal. Binary searches on that order find the slot for adds, removes and index
 * lookups, so entries must go in through addDevice.
 */
package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Collections;

public class DefaultDevices extends DefaultObservable implements IMutableDevices {

	private ArrayList<IDevice> mDevices;
	
	/**
	 * A single Update is refilled by fireChanges and passed to observers on every change.
	 */
	private Update mUpdate = new Update();

	/** @param removed The device removed, or null. */
	/** @param added The device added, or null. */
	protected void fireChanges(String update, IDevice removed,
			IDevice added) {
		mUpdate.set(update, removed, added);
		this.notifyObservers(mUpdate);
	}
	
	public DefaultDevices() {
		mDevices = new ArrayList<IDevice>();
	}

	public void addDevice(IDevice device) {
		int i = Collections.binarySearch(mDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
		if (i >= 0) {
			assert false;
			IDevice oldDevice = mDevices.set(i, device);
			fireChanges("replaced", oldDevice, device);
		} else {
			// A miss returns -(insertion point) - 1, so this recovers the slot that keeps the
			// order: with "alpha" and "gamma", adding "beta" gives -2, so i = 1.
			i = -i - 1;
			mDevices.add(i, device);
			fireChanges("added", null, device);
		}
	}

	public boolean removeDevice(IDevice device) {
		int i = Collections.binarySearch(mDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
		if (i >= 0) {
			IDevice removed = mDevices.remove(i);
			fireChanges("removed", removed, null);
			return true;
		} else {
			return false;
		}
	}

	public int numDevices() {
		return mDevices.size();
	}

	public IDevice deviceAtIndex(int index) {
		return mDevices.get(index);
	}

	/**
	 * A linear scan with a case-insensitive compare, so it does not rely on the sort order;
	 * returns null when no name matches.
	 */
	public IDevice deviceWithName(String name) {
		for (int i = 0; i < mDevices.size(); i++) {
			IDevice device = mDevices.get(i);
			if (SafeEquals.safeCompareIgnoreCase(device.getName(), name) == 0)
				return device;
		}
		return null;
	}
	
	public IDevice[] getDeviceArray() {
		return mDevices.toArray(new IDevice[mDevices.size()]);
	}

	/**
	 * The search finds the slot for the device's name, and the equality check then returns -1 if
	 * another device holds that name.
	 */
	public int getDeviceIndex(IDevice device) {
		int index = Collections.binarySearch(mDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
		if (index < 0)
			return -1;
		if (SafeEquals.safeEquals(mDevices.get(index), device))
			return index;
		else
			return -1;
	}

	public IDevice removeDeviceAtIndex(int index) {
		IDevice removed = mDevices.remove(index);
		fireChanges("removed", removed, null);
		return removed;
	}
}
