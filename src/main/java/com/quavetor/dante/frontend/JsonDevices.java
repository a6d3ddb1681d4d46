package com.quavetor.dante.frontend;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one JsonDevice per element of the JSON array, in the same order, so indexes in array
 * events match list indexes.
 */
public class JsonDevices implements IDevices
{
	private JsonArray mElement;
	private DefaultObservable mObservable = new DefaultObservable(this);
	private ArrayList<JsonDevice> mDevices = new ArrayList<JsonDevice>();
	private IDevices.Update mUpdate = new IDevices.Update();
	
	public JsonDevices(JsonArray element)
	{
		mElement = element;
		for (JsonElement elem : element)
		{
			mDevices.add(new JsonDevice((JsonObject) elem));
		}
		mElement.addJsonUpdateListener(new JsonUpdateListener()
		{
			@Override
			public void handleJsonEvent(JsonUpdateEvent event)
			{
				JsonUpdateEvent.Type type = event.getType();
				List<String> path = event.getPath();
				// If the event is regarding an increase or decrease or to clear 
				// the json array, it is sufficient to know the index that was added/removed 
				// or if the array was cleared.
				if (path.size() < 2)
				{
					// CLEAR empties both the array and the device list together. No observer is
					// notified for it. The array's own CLEAR arrives with the array already empty;
					// clearing it again would fire CLEAR back into this listener.
					if (type == JsonUpdateEvent.Type.CLEAR)
					{
						if (!mElement.isEmpty())
						{
							mElement.clear();
						}
						mDevices.clear();
					}
					else
					{
						int index;
						try
						{
							// A non-numeric or negative first segment makes the event be ignored.
							index = Integer.parseUnsignedInt(path.get(0));
						}
						catch (NumberFormatException e)
						{
							return;
						}
						if (type == JsonUpdateEvent.Type.INSERT)
						{
							// On INSERT the element must already be at this index in the array.
							// The device is placed at the same position.
							JsonDevice device = new JsonDevice((JsonObject) mElement.get(index));
							mDevices.add(index, device);
							fireChanges("added", null, device);
						}
						else if (type == JsonUpdateEvent.Type.REMOVE || type == JsonUpdateEvent.Type.DELETE)
						{
							// REMOVE and DELETE are treated alike: the device at that index is
							// dropped and reported.
							JsonDevice device = mDevices.remove(index);
							fireChanges("removed", device, null);
						}
					}
				}
			}
		});
	}
	
	/**
	 * The single Update object is reused for every notification, so observers must read it during
	 * the call.
	 */
	protected void fireChanges(String updateType, IDevice removedDevice, IDevice addedDevice)
	{
		mUpdate.set(updateType, removedDevice, addedDevice);
		mObservable.notifyObservers(mUpdate);
	}
	
	@Override
	public int numDevices()
	{
		return mDevices.size();
	}
	
	@Override
	public IDevice deviceAtIndex(int index)
	{
		return mDevices.get(index);
	}
	
	@Override
	public IDevice deviceWithName(String name)
	{
		for (int i = 0; i < mDevices.size(); i++)
		{
			IDevice device = mDevices.get(i);
			if (device.getName().equals(name))
			{
				return device;
			}
		}
		return null;
	}
	
	@Override
	public IDevice[] getDeviceArray()
	{
		return mDevices.toArray(new IDevice[mDevices.size()]);
	}

	@Override
	public int getDeviceIndex(IDevice device)
	{
		return mDevices.indexOf(device);
	}

	@Override
	public boolean addObserver(IObserver observer)
	{
		return mObservable.addObserver(observer);
	}

	@Override
	public boolean hasObserver(IObserver observer)
	{
		return mObservable.hasObserver(observer);
	}

	@Override
	public boolean removeObserver(IObserver observer)
	{
		return mObservable.removeObserver(observer);
	}
	
	public void updateComponents()
	{
		// Passes the refresh to every device. Call it after the underlying JSON has been updated.
		for(JsonDevice jsonDevice : mDevices)
		{
			jsonDevice.updateComponents();
		}
	}
}
