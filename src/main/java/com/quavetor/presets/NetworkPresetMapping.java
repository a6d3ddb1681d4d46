/*
 * Keeps each device of an IDevices mapped to at most one DevicePreset of a NetworkPreset, holding
 * two indexes in step: per device its current DevicePresetMapping, and per preset the list of
 * mappings that point at it. The constructors seed one empty list for each preset and one
 * preset-less mapping for each device. setDevicePreset is the one place that changes both indexes,
 * and it tells observers through a single shared Update. The counting and clearing methods read or
 * drive those same indexes.
 */
package com.quavetor.presets;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks the relationship of physical IDevices to the logical DevicePresets that they have been mapped to.
 * 
 * @see IDevice
 * @see DevicePreset
 */
public class NetworkPresetMapping extends DefaultObservable {

	/**
	 * Describes the most recent change of a device's preset.
	 */
	public static class Update {
		private IDevice mDevice;
		private DevicePreset mOldDevicePreset;
		private DevicePreset mNewDevicePreset;
		
		private void set(IDevice device, DevicePreset oldDevicePreset, DevicePreset newDevicePreset) {
			mDevice = device;
			mOldDevicePreset = oldDevicePreset;
			mNewDevicePreset = newDevicePreset;
		}
		
		public IDevice getDevice() {
			return mDevice;
		}
		
		public DevicePreset getOldDevicePreset() {
			return mOldDevicePreset;
		}
		
		public DevicePreset getNewDevicePreset() {
			return mNewDevicePreset;
		}
	}
	/**
	 * One Update instance is reused for every notification, so its contents are overwritten by the
	 * next change and must be read while being notified.
	 */
	private Update mUpdate = new Update();
	
	private NetworkPreset mNetworkPreset;
	private IDevices mDevices;
	/**
	 * Keys are fixed to the presets in the network preset at construction, so setDevicePreset
	 * expects a preset from that set.
	 */
	private HashMap<DevicePreset, List<DevicePresetMapping>> mDevicePresetsMap;
	/**
	 * Holds an entry for every device present at construction; setDevicePreset reads the old
	 * mapping without a null check, so the device must be one of these.
	 */
	private HashMap<IDevice, DevicePresetMapping> mDevicesMap;
	
	public NetworkPresetMapping(NetworkPreset networkPreset, IDevices devices) {
		mNetworkPreset = networkPreset;
		mDevices = devices;
		
		mDevicePresetsMap = new HashMap<>();
		mDevicesMap = new HashMap<>();
		
		final List<DevicePreset> devicePresets = mNetworkPreset.getDevices();
		for(int i=0; i<devicePresets.size(); ++i) {
			mDevicePresetsMap.put(devicePresets.get(i), new ArrayList<DevicePresetMapping>());
		}
		
		for(int i=0; i<devices.numDevices(); ++i) {
			IDevice device = devices.deviceAtIndex(i);
			DevicePresetMapping mapping = new DevicePresetMapping(device, null);
			mDevicesMap.put(device, mapping);
		}
	}
	
	/**
	 * Carries presets over by device name: each new device takes the preset of the same-named
	 * device in the source mapping, and devices with no named counterpart stay unmapped.
	 */
	public NetworkPresetMapping(NetworkPresetMapping networkPresetMapping, IDevices devices) {
		this(networkPresetMapping.getNetworkPreset(), devices);
		
		for(int i=0; i<devices.numDevices(); ++i) {
			final IDevice device = devices.deviceAtIndex(i);
			final IDevice sourceDevice = networkPresetMapping.mDevices.deviceWithName(device.getName());
			if (sourceDevice != null) {
				final DevicePresetMapping sourceMapping = networkPresetMapping.getDevicePresetMapping(sourceDevice);
				if (sourceMapping != null) {
					final DevicePreset sourcePreset = sourceMapping.getDevicePreset();
					if (sourcePreset != null) {
						setDevicePreset(device, sourcePreset);
					}
				}
			}
		}
	}
	
	public NetworkPreset getNetworkPreset() {
		return mNetworkPreset;
	}
	
	public IDevices getDevices() {
		return mDevices;
	}
	
	public List<DevicePresetMapping> getDevicePresetMappings(DevicePreset devicePreset) {
		return mDevicePresetsMap.get(devicePreset);
	}
	
	public DevicePresetMapping getDevicePresetMapping(IDevice device) {
		return mDevicesMap.get(device);
	}
	
	public void setDevicePreset(IDevice device, DevicePreset devicePreset) {
		if (device == null) return;
		
		final DevicePresetMapping oldMapping = mDevicesMap.get(device);
		final DevicePreset oldDevicePreset = oldMapping.getDevicePreset();
		// Identity check; assigning the current preset again changes nothing and sends no
		// notification.
		if (devicePreset == oldDevicePreset) return;
		if (oldDevicePreset != null) {
			// The old mapping must leave its preset's list first, or that preset would still count
			// as selected.
			mDevicePresetsMap.get(oldDevicePreset).remove(oldMapping);			
		}
		final DevicePresetMapping newMapping = new DevicePresetMapping(device, devicePreset);
		mDevicesMap.put(device, newMapping);
		if (devicePreset != null) {
			mDevicePresetsMap.get(devicePreset).add(newMapping);
		}
		
		// Observers get the device together with its previous and new preset; either preset may be
		// null.
		mUpdate.set(device, oldDevicePreset, devicePreset);
		notifyObservers(mUpdate);
	}
	
	/**
	 * Counts devices whose mapping has a preset, e.g. three devices of which two are mapped gives
	 * 2.
	 */
	public int numMappings() {
		int count = 0;
		for(Iterator<IDevice> i = mDevicesMap.keySet().iterator(); i.hasNext(); ) {
			IDevice device = i.next();
			DevicePresetMapping mapping = mDevicesMap.get(device);
			if (mapping != null && mapping.getDevicePreset() != null) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Counts presets with at least one device, so two devices sharing one preset give 1 here but 2
	 * from numMappings.
	 */
	public long getNumSelectedDevices() {
		if (mDevicePresetsMap != null) {
			return mDevicePresetsMap.entrySet().stream()
					.filter(e -> !e.getValue().isEmpty())
					.count();
		} else {
			return 0l;
		}
	}
	
	public List<DevicePreset> getSelectedDevicePresets() {
		List<DevicePreset> presets = new ArrayList<>();
		for(Map.Entry<DevicePreset, List<DevicePresetMapping>> entry : mDevicePresetsMap.entrySet()){
			if(! entry.getValue().isEmpty())
				presets.add(entry.getKey());
		}
		return presets;

	}
	
	public void clear() {
		if (mDevicesMap.size() == 0) {
			return;
		}
		// Keys are copied first, and each device is cleared through setDevicePreset, so every
		// device that had a preset produces one notification.
		ArrayList<IDevice> all = new ArrayList<IDevice>();
		all.addAll(mDevicesMap.keySet());
		for(int i=0; i<all.size(); ++i)
			setDevicePreset(all.get(i), null);
	}
}
