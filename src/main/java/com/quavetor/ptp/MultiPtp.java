package com.quavetor.ptp;

import com.quavetor.dante.IDevices;
import com.quavetor.dante.IMultiDevices;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mirrors the keys of an IMultiDevices. For each key it keeps a NetworkClockingStatus and a
 * MasterDevicesList bound to that key's devices. mKeys keeps key order for keyAtIndex, and mMap
 * serves lookups.
 */
public class MultiPtp extends DefaultObservable implements IObserver, IObservableMap, IUpdateConstants
{
	private class Value
	{
		private NetworkClockingStatus mNetworkClockingStatus = new NetworkClockingStatus();
		private MasterDevicesList mMasterDevicesList = new MasterDevicesList();

		public Value()
		{
			super();
		}

		public void setDevices(IDevices devices)
		{
			mNetworkClockingStatus.setDevices(devices);
			mMasterDevicesList.setDevices(devices);
		}
	}

	private IMultiDevices mMultiDevices;
	private ArrayList mKeys = new ArrayList();
	private Map mMap = new HashMap();
	/**
	 * A single Update is reused for every event, so observers must read it during the callback.
	 */
	private IObservableMap.Update mUpdate = new IObservableMap.Update();

	public MultiPtp()
	{
		super();
	}

	/**
	 * Returns the number of keys in this map.
	 *
	 * @return the number of keys in this map.
	 */
	public int numKeys()
	{
		return mKeys.size();
	}

	/**
	 * Returns the key at the specified index position.
	 *
	 * @param index
	 * @return the key at the specified index position.
	 */
	public Object keyAtIndex(int index)
	{
		return mKeys.get(index);
	}

	/**
	 * Returns the value for the specified key.
	 *
	 * @param key
	 * @return the value for the specified key.
	 */
	public Object valueForKey(Object key)
	{
		return mMap.get(key);
	}

	/**
	 * Returns the MasterDevicesList for the specified key.
	 *
	 * @param key
	 * @return the MasterDevicesList for the specified key.
	 */
	public MasterDevicesList masterDevicesListForKey(Object key)
	{
		// The key must be present. An unknown key makes mMap.get return null, and the cast access
		// then throws NullPointerException.
		return ((Value) mMap.get(key)).mMasterDevicesList;
	}

	/**
	 * Returns the NetworkClockingStatus for the specified key.
	 *
	 * @param key
	 * @return the NetworkClockingStatus for the specified key.
	 */
	public NetworkClockingStatus networkClockingStatusForKey(Object key)
	{
		return ((Value) mMap.get(key)).mNetworkClockingStatus;
	}

	private void fireChanges(String type, Object key)
	{
		mUpdate.set(type, key);
		notifyObservers(mUpdate);
	}

	/**
	 * Adds the devices associated with the specified key.
	 *
	 * @param key
	 */
	private void addKey(Object key)
	{
		IDevices devices = mMultiDevices.devicesForKey(key);
		Value value = new Value();

		// FIXME: is it safe to call setDevices from outside of an observer?
		value.setDevices(devices);

		mKeys.add(key);
		mMap.put(key, value);

		// Fired only after the map holds the value, so observers can look it up straight away.
		fireChanges("added", key);
	}

	/**
	 * Removes the devices associated with the specified key.
	 *
	 * @param key
	 */
	private void removeKey(Object key)
	{
		mKeys.remove(key);
		Value value = (Value) mMap.remove(key);
		// Passing null unbinds both child models from the devices. The key must exist, otherwise
		// value is null and this throws.
		value.setDevices(null);

		fireChanges("removed", key);
	}

	/**
	 * Add all keys from the multiDevices
	 */
	private void addAllKeys()
	{
		if (mMultiDevices == null)
		{
			return;
		}

		int n = mMultiDevices.numKeys();

		for (int i=0; i<n; i++)
		{
			Object key = mMultiDevices.keyAtIndex(i);
			IDevices devices = mMultiDevices.devicesForKey(key);
			Value value = new Value();

			// FIXME: is it safe to call setDevices from outside of an observer?
			value.setDevices(devices);

			mKeys.add(key);
			mMap.put(key, value);

			// No events fired.
		}
	}

	/**
	 * Remove all keys from the multiDevices
	 */
	private void removeAllKeys()
	{
		while (mKeys.size() > 0)
		{
			Object key = mKeys.remove(0);
			Value value = (Value) mMap.remove(key);
			value.setDevices(null);

			// No events fired.
		}
	}

	/**
	 * Binds this MultiPtp to the specified MultiDevices and listens for updates.
	 *
	 * @param multiDevices
	 */
	public void setMultiDevices(IMultiDevices multiDevices)
	{
		// Remove all keys before attached so that no events are fired
		removeAllKeys();

		if (mMultiDevices != null)
		{
			mMultiDevices.removeObserver(this);
		}

		mMultiDevices = multiDevices;

		if (mMultiDevices != null)
		{
			mMultiDevices.addObserver(this);
		}

		addAllKeys();

		fireChanges("reset", null);
	}

	/**
	 * Called when a key is added or removed from mMultiDevices.  Used to keep the new key synced to
	 * the devices in mMultiDevices.
	 * @param observed
	 * @param obj
	 */
	public void update(IObservable observed, Object obj)
	{
		IObservableMap.Update update = (IObservableMap.Update) obj;

		if (update.getType() == "added")
		{
			addKey(update.getKey());
		}
		else if (update.getType() == "removed")
		{
			removeKey(update.getKey());
		}
		else if (update.getType() == "reset")
		{
			removeAllKeys();
			addAllKeys();
			fireChanges("reset", null);
		}
	}
}
