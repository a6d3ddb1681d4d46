package com.quavetor.dante.backend;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IMutableDevices;
import com.quavetor.model.json.JsonArray;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An IMutableDevices implementation that is backed by an IJsonElement tree that
 * has an array that represents an array of devices. This class should be a part
 * of some root IJsonElement subclass.
 *
 */
public class JsonDevices implements IMutableDevices {
	/**
	 * mDevices stays sorted by lowercase name, and mJsonElement holds each device's JSON in the
	 * same order. Index i refers to the same device in both.
	 */
	private DefaultObservable mObservable = new DefaultObservable(this);

	private ArrayList<IDevice> mDevices = new ArrayList<IDevice>();
	/**
	 * This one Update instance is refilled for every notification.
	 */
	private IDevices.Update mUpdate = new IDevices.Update();
	private JsonArray mJsonElement;

	/**
	 * Constructor that takes the Json element.
	 *
	 * @param jsonElement
	 *            The element.
	 */
	public JsonDevices(JsonArray jsonElement) {
		mJsonElement = jsonElement;
	}

	@Override
	public void addDevice(IDevice rhs) {

		// Only JsonDevice is accepted, because its JSON element is inserted into the backing
		// array.
		if (!(rhs instanceof JsonDevice)) {
			throw new UnsupportedOperationException();
		}

		int i = Collections.binarySearch(mDevices, rhs, IDevice.COMPARE_LOWERCASE_NAME);

		if (i >= 0) {
			// A device with the same case-insensitive name is not expected. With assertions off,
			// it replaces the list entry and the matching JSON array element.
			assert (false);

			IDevice oldDevice = mDevices.set(i, rhs);
			mJsonElement.remove(i);
			mJsonElement.add(i, ((JsonDevice) rhs).getJsonElement());
			fireChanges("replaced", oldDevice, rhs);

		} else {
			// binarySearch returns -(insertion point) - 1 when not found, so -3 becomes index 2.
			i = -i - 1;
			mDevices.add(i, rhs);
			mJsonElement.add(i, ((JsonDevice) rhs).getJsonElement());
			fireChanges("added", null, rhs);
		}
	}

	@Override
	public boolean removeDevice(IDevice device) {

		// Devices are matched by case-insensitive name, not identity, and the same index is
		// removed from both lists.
		int i = Collections.binarySearch(mDevices, device, IDevice.COMPARE_LOWERCASE_NAME);

		if (i >= 0) {
			// remove the old device.
			mDevices.remove(i);
			mJsonElement.remove(i);
			fireChanges("removed", device, null);
			return true;
		}

		return false;
	}

	@Override
	public IDevice removeDeviceAtIndex(int index) {
		// An out-of-range index throws here, before the JSON array is changed.
		IDevice removedDevice = mDevices.remove(index);
		mJsonElement.remove(index);
		fireChanges("removed", removedDevice, null);

		return removedDevice;
	}

	@Override
	public int numDevices() {
		return mDevices.size();
	}

	@Override
	public IDevice deviceAtIndex(int i) {
		return mDevices.get(i);
	}

	@Override
	public IDevice deviceWithName(String name) {
		for (int i = 0; i < mDevices.size(); i++) {
			IDevice result = mDevices.get(i);
			// Unlike the sorted lookups, this comparison is case-sensitive and scans linearly.
			if (result.getName().equals(name)) {
				return result;
			}
		}

		return null;
	}

	@Override
	public IDevice[] getDeviceArray() {
		return mDevices.toArray(new IDevice[mDevices.size()]);
	}

	@Override
	public int getDeviceIndex(IDevice device) {
		// A name match must also be equal to the given device, otherwise -1 is returned.
		int i = Collections.binarySearch(mDevices, device, IDevice.COMPARE_LOWERCASE_NAME);
		if (i >= 0) {
			if (SafeEquals.safeEquals(mDevices.get(i), device))
				return i;
		}

		return -1;
	}

	/**
	 * A protected method that is used to notify observers of what changed. This
	 * is so subclasses that have special criteria for what gets added or
	 * removed can manage that accordingly.
	 *
	 * @param updateString
	 *            The update string.
	 * @param oldDevice
	 *            The device that was removed or replaced, or null.
	 * @param newDevice
	 *            The device that was added or put in place, or null.
	 */
	protected void fireChanges(String updateString, IDevice oldDevice, IDevice newDevice) {
		mUpdate.set(updateString, oldDevice, newDevice);
		mObservable.notifyObservers(mUpdate);
	}

	@Override
	public boolean addObserver(IObserver observer) {
		return mObservable.addObserver(observer);
	}

	@Override
	public boolean hasObserver(IObserver observer) {
		return mObservable.hasObserver(observer);
	}

	@Override
	public boolean removeObserver(IObserver observer) {
		return mObservable.removeObserver(observer);
	}
}
