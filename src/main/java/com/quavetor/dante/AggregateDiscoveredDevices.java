package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Log;

import java.util.ArrayList;

/**
 * Aggregates a collection of IDevices instances into a single container. Observers of the aggregate
 * can observe all the Dante devices from all the containers added to this aggregate.
 */
public class AggregateDiscoveredDevices extends DefaultObservable implements
        IDevices, IObserver, IUpdateConstants {
    /**
     * Containers this aggregate observes. List order defines the order of the combined device
     * index.
     */
    private ArrayList<IDevices> mListOfDevices;
    private IDevices.Update mUpdate = new IDevices.Update();

    public AggregateDiscoveredDevices(final Log log) {
        mListOfDevices = new ArrayList<IDevices>();
    }

    /**
     * Use to communicate getDevice changes to the observers.
     * 
     * @param type kind of change
     * @param oldDevice old getDevice as the cause of the change
     * @param newDevice new getDevice resulting after the cause of the changes
     */
    public void fireChanges(final String type, final IDevice oldDevice,
            final IDevice newDevice) {
        mUpdate.set(type, oldDevice, newDevice);
        notifyObservers(mUpdate);
    }

    /**
     * Stops observing the old containers before switching, so they no longer relay through this
     * aggregate. The new list is kept by reference.
     */
    public void setDevices(final ArrayList<IDevices> aggregateDevicesList) {
        if (!mListOfDevices.isEmpty()) {
            devicesRemoved();
        }
        mListOfDevices = (aggregateDevicesList != null) ? aggregateDevicesList
                : new ArrayList<IDevices>();
        if (aggregateDevicesList != null) {
            devicesAdded();
        }
    }

    /**
     * Observe each IDevices in the aggregate collection {@link #mListOfDevices}
     */
    private void devicesAdded() {
        for (int i = 0; i < mListOfDevices.size(); i++) {
    		IDevices devices = mListOfDevices.get(i);
            devices.addObserver(this);
        }
    }

    /**
     * Remove observers from each IDevices in the aggregate collection {@link #mListOfDevices}
     */
    private void devicesRemoved() {
        for (int i = 0; i < mListOfDevices.size(); i++) {
    		IDevices devices = mListOfDevices.get(i);
            devices.removeObserver(this);
        }
    }

    /**
     * A getDevice has been added into one of the IDevices in the aggregate collection
     */
    private final void deviceAdded(final IDevices devices, final IDevice device) {
        // With assertions enabled, checks that the container already holds the device when it
        // reports "added".
        final int index = devices.getDeviceIndex(device);
        assert (index >= 0);
        
        fireChanges("added", null, device);
    }

    /**
     * A getDevice has been removed from one of the IDevices in the aggregate collection
     */
    private final void deviceRemoved(final IDevices devices, final IDevice device) {
        // With assertions enabled, checks that the container no longer holds the device when it
        // reports "removed".
        final int index = devices.getDeviceIndex(device);
        assert (index < 0);

        fireChanges("removed", device, null);
    }

    /**
     * Relay device changes from the observed containers to the observers of this aggregate.
     */
    @Override
    public void update(final IObservable o, final Object arg) {
		// Only notifications from a container in the current list are relayed, and others are
		// ignored.
		for( int i = 0; i < mListOfDevices.size(); i++) {
			IDevices devices = mListOfDevices.get(i);
			if( o == devices ) {
				IDevices.Update update = (IDevices.Update) arg;
				if (update.getType() == "added") {
					deviceAdded(devices, update.getNewDevice());
				} else if (update.getType() == "replaced") {
					// A replacement is relayed as a removal followed by an addition, so observers
					// of the aggregate never receive "replaced".
					deviceRemoved(devices, update.getOldDevice());
					deviceAdded(devices, update.getNewDevice());
				} else if (update.getType() == "removed") {
					deviceRemoved(devices, update.getOldDevice());
				} else if (update.getType() == "reset") {
					// A reset carries no devices, so both device arguments are null.
					fireChanges(update.getType(), null, null);
				} else {
					assert (false);
				}
			}
		}
    }

    /**
     * Get the total number of Dante devices in the aggregate collection
     */
    @Override
	public int numDevices() {
		int totalDevices = 0;

		for( int i = 0; i < mListOfDevices.size(); i++) {
			IDevices devices = mListOfDevices.get(i);
			totalDevices += devices.numDevices();
		}
		return totalDevices;
	}

    /**
     * Get the Dante getDevice at the given index from the aggregate collection
     */
    @Override
    public IDevice deviceAtIndex(final int index) {
        // The combined index runs through containers in list order. With sizes 3, 0 and 5, index 4
        // maps to index 1 of the third container. Returns null when the index is past the total.
        int totalDevices = 0;
        int devicesInCurrentList = 0;
        
        // The assertion fails on an empty list only when assertions are enabled. Otherwise null is
        // returned.
        if (mListOfDevices.isEmpty()) {
            assert (!mListOfDevices.isEmpty());
            return null;
        }

		for( int i = 0; i < mListOfDevices.size(); i++)
		{
			IDevices devices = mListOfDevices.get(i);

            devicesInCurrentList = devices.numDevices();
            if (devicesInCurrentList != 0) {
                if (i == 0) {
                    if (index < devicesInCurrentList) {
                        return devices.deviceAtIndex(index);
                    }
                }
                // If the index is > the index in the current list then increase total
                // devices in all lists then increase by the number of devices in the
                // current list
                if (index + 1 <= totalDevices + devicesInCurrentList) {
                    // Convert to an index within this container by subtracting the devices counted
                    // in earlier containers.
                    return devices.deviceAtIndex(index - totalDevices);
                } else {
                    totalDevices += devicesInCurrentList;
                }
            }
        }
        return null;
    }

    /**
     * Get the getDevice index for the given getDevice
     */
    @Override
    public int getDeviceIndex(final IDevice device) {
        // This is the inverse of deviceAtIndex, and the first container holding the device wins.
        // With sizes 3 and 5, local index 1 in the second container gives 4. Returns -1 when no
        // container holds the device.
        int totalDevices = 0;
        int devicesInCurrentList = 0;
        int index = -1;

		for( int i = 0; i < mListOfDevices.size(); i++)
		{
			IDevices devices = mListOfDevices.get(i);

            index = devices.getDeviceIndex(device);
            devicesInCurrentList = devices.numDevices();
            if (index < 0) {
                totalDevices += devicesInCurrentList;
            } else if (i == 0) {
                return index;
            } else {
                return index + totalDevices;
            }
        }
        return -1;
    }

    /**
     * Get a Dante getDevice given a getDevice name
     */
    @Override
    public IDevice deviceWithName(final String name) {
        // Returns the first match in list order. A null name returns null without searching.
        IDevice device = null;

        if (name == null) {
            return null;
        }
        
		for( int i = 0; i < mListOfDevices.size(); i++)
		{
			IDevices devices = mListOfDevices.get(i);

            device = devices.deviceWithName(name);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    /**
     * Get an array of Dante devices from the aggregate collection
     */
    @Override
    public IDevice[] getDeviceArray() {
        int totalDevices = 0;
        IDevice[] devicesArray = null;
        
        ArrayList<IDevice> devicesList = new ArrayList<IDevice>();
        
		for( int i = 0; i < mListOfDevices.size(); i++)
		{
			IDevices devices = mListOfDevices.get(i);

            for (IDevice device : devices.getDeviceArray()) {
                devicesList.add(device);
            }
            
            totalDevices += devices.numDevices();
        }
        devicesArray = new IDevice[ totalDevices];
        devicesList.toArray( devicesArray);
        
        return devicesArray;
    }

    /**
     * Only the first container holding the name is acted on. A null name does nothing.
     */
    public void recreateDevice(final String deviceName) {

        if (deviceName == null) {
            return;
        }
        
		for( int i = 0; i < mListOfDevices.size(); i++)
		{
			IDevices devices = mListOfDevices.get(i);
			IDevice device = devices.deviceWithName(deviceName);

            if (device == null) {
            	continue;
            }
            if (devices instanceof DiscoveredDevices) {
                DiscoveredDevices dd = (DiscoveredDevices) devices;
                dd.recreateDevice(deviceName);
            } else if (devices instanceof LegacyFilteredDevices) {
                // A LegacyFilteredDevices wraps another container, so recreation is delegated to
                // the wrapped one.
                DiscoveredDevices dd = (DiscoveredDevices) ((LegacyFilteredDevices) devices)
                        .getDevices();
                dd.recreateDevice(deviceName);
            }
            // The search ends at the first container holding the name, even when that container is
            // neither of the handled types.
            return; 
        } 
    }

}
