/*
 * Sorts the devices of an observed list into buckets keyed by whatever the filter's getKey returns
 * for each device, and keeps the buckets current as devices, feature models and components change.
 * The inner observer turns each callback into deviceAdded, deviceUpdated or deviceRemoved, and
 * these move the device through addDevice and removeDevice. Three structures must stay in step:
 * mKeys lists bucket keys in creation order, mMappedDevices maps each key to its bucket, and
 * mDeviceKeyMap maps each device to its current key.
 */
package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapFilteredDevices extends DefaultObservable implements IMultiDevices, IUpdateConstants {

	/**
	 * One update object is reused for every notification, so its contents only hold during the
	 * notifyObservers call that carries them.
	 */
	private IObservableMap.Update mUpdate = new IObservableMap.Update();
	
	private IDeviceMapFilter mFilter;
	private ArrayList mKeys;
	private Map mMappedDevices;
	private Map mDeviceKeyMap;

	private Observer mObserver;

	class Observer extends AbstractDevicesObserver {

		public void onComponentAdded(IFeatureModel model, int component) {
			super.onComponentAdded(model, component);
			deviceUpdated(model.getDevice());
		}

		public void onComponentUpdated(IFeatureModel model, int component) {
			super.onComponentUpdated(model, component);
			deviceUpdated(model.getDevice());
		}

		public void onComponentRemoved(IFeatureModel model, int component) {
			super.onComponentRemoved(model, component);
			deviceUpdated(model.getDevice());
		}

		protected void onFeatureModelAdded(IFeatureModel model) {
			super.onFeatureModelAdded(model);
			deviceUpdated(model.getDevice());
		}

		protected void onFeatureModelRemoved(IDevice device, int feature) {
			super.onFeatureModelRemoved(device, feature);
			deviceUpdated(device);
		}

		/**
		 * The device is filed under its key before the superclass handles the addition, so any
		 * later callback for it finds the entry in mDeviceKeyMap that deviceUpdated asserts on.
		 */
		protected void onDeviceAdded(IDevice device) {
			deviceAdded(device);
			super.onDeviceAdded(device);
		}

		/**
		 * The key entry is dropped only after the superclass has handled the removal, so any
		 * feature-removed callback raised during that handling can still look up the device's key.
		 */
		protected void onDeviceRemoved(IDevice device) {
			super.onDeviceRemoved(device);
			deviceRemoved(device);
		}

	}

	public MapFilteredDevices(IDeviceMapFilter filter) {
		mFilter = filter;
		mKeys = new ArrayList();
		mMappedDevices = new HashMap();
		mDeviceKeyMap = new HashMap();
		mObserver = new Observer();
		// Only these feature models and components are watched, so changes elsewhere never cause a
		// device to be re-keyed.
		mObserver.observeFeatureModels(mFilter.getDependentFeatures());
		mObserver.observeComponents(mFilter.getDependentComponents());
	}

	public IDeviceMapFilter getFilter() {
		return mFilter;
	}
	
	/// update functions
	
	public void fireChanges(String what, Object object) {
		mUpdate.set(what, object);
		notifyObservers(mUpdate);
	}
	
	public int numKeys() {
		return mKeys.size();
	}

	public Object keyAtIndex(int k) {
		return mKeys.get(k);
	}
	
	public Object valueForKey(Object key) {
		return (IDevices)mMappedDevices.get(key);
	}
	
/// implement IMultiDevices
	
	public IDevices devicesForKey(Object key) {
		return (IDevices)mMappedDevices.get(key);
	}
	
/// implement local
	
	public void setDevices(IDevices devices) {
		mObserver.setDevices(devices);
	}
	
	/**
	 * A key seen for the first time gets a new bucket appended to mKeys, and "added" fires before
	 * the device joins it; e.g. two devices keyed "A" create one bucket and fire one event.
	 */
	protected void addDevice(IDevice device, Object key) {
		assert(!mDeviceKeyMap.containsKey(device));
		
		// add to list
		DefaultDevices mapped = (DefaultDevices)mMappedDevices.get(key);
		if(mapped == null) {
			mapped = new DefaultDevices();
			mMappedDevices.put(key, mapped);
			
			mKeys.add(key);
			fireChanges("added", key);
		}
		mDeviceKeyMap.put(device, key);
		mapped.addDevice(device);
	}
	
	protected void removeDevice(IDevice device, Object key) {
		assert(mDeviceKeyMap.containsKey(device));
		assert(SafeEquals.safeEquals(mDeviceKeyMap.get(device), key));
		
		// remove from list
		mDeviceKeyMap.remove(device);
		
		DefaultDevices mapped = (DefaultDevices)mMappedDevices.get(key);
		assert(mapped.getDeviceIndex(device) >= 0);
		mapped.removeDevice(device);
		if(mapped.numDevices() == 0) {
			mMappedDevices.remove(key);
			
			// The key has static type Object, so this is ArrayList.remove(Object), which removes
			// the first equal key rather than an index.
			mKeys.remove(key);
			fireChanges("removed", key);
		}
	}
	
	private final void deviceAdded(IDevice device) {
		Object key = mFilter.getKey(device);
		addDevice(device, key);
	}
	
	protected void deviceUpdated(IDevice device) {
		assert(mDeviceKeyMap.containsKey(device));
		Object oldkey = mDeviceKeyMap.get(device);
		Object newkey = mFilter.getKey(device);
		// An unchanged key, including null on both sides, leaves the device where it is; otherwise
		// it moves, e.g. the sole member of "A" moving to a new "B" fires "removed" for A and then
		// "added" for B.
		if(SafeEquals.safeEquals(oldkey, newkey)) return;
		
		// remove from old
		removeDevice(device, oldkey);
	
		// add to new
		addDevice(device, newkey);
	}
	
	private final void deviceRemoved(IDevice device) {
		Object oldkey = mDeviceKeyMap.get(device);
		removeDevice(device, oldkey);
	}

	public String toString() {
		return "MFD[" + mFilter.toString() + "]";
	}
	
}
