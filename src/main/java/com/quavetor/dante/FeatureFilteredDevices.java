/*
 * Keeps only devices that have at least one of the given features, by placing a
 * DeviceFeaturesFilter in the base filtering class. Every device it tracks is also observed, so a
 * device's own changes go to deviceUpdated while other notifications go to the base class.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;

/**
 * This class passes through only those devices that contain one or more of a
 * set of features.
 */
public class FeatureFilteredDevices extends LegacyFilteredDevices {

	public FeatureFilteredDevices(int[] features) {
		super(new DeviceFeaturesFilter(features));
	}

	public FeatureFilteredDevices(int[] features,
			IMutableDevices matchingDevices, IMutableDevices filteredDevices) {
		super(new DeviceFeaturesFilter(features), matchingDevices,
				filteredDevices);
	}

	protected void addDevice(IDevice device, boolean matches) {
		super.addDevice(device, matches);
		// Observing each added device lets feature changes on that device reach update.
		device.addObserver(this);
	}

	protected void removeDevice(IDevice device, boolean matches) {
		device.removeObserver(this);
		super.removeDevice(device, matches);
	}

	public void update(IObservable o, Object arg) {
		// Notifications from a device go to deviceUpdated, and those from any other source, such
		// as the source list, go to the base class.
		if (o instanceof IDevice) {
			IDevice device = (IDevice) o;
			deviceUpdated(device);
		} else {
			super.update(o, arg);
		}
	}

}
