/*
 * Adds a device name to a media id and orders such ids by device name, falling back to the
 * IMediaId order of media type and id within one device.
 */
package com.quavetor.router;

import com.quavetor.util.SafeEquals;

import java.util.Comparator;

public interface IDeviceMediaId extends IMediaId {
	/**
	 * @return the friendly name of the device
	 */
	String getDeviceName();
	
	public static Comparator<IDeviceMediaId> DEFAULT_COMPARATOR = new Comparator<IDeviceMediaId>() {
		
		@Override
		public int compare(IDeviceMediaId o1, IDeviceMediaId o2) {
			int deviceNameCompare = SafeEquals.safeCompare(o1.getDeviceName(), o2.getDeviceName());
			if (deviceNameCompare != 0) {
				return deviceNameCompare;
			}
			return IMediaId.DEFAULT_COMPARATOR.compare(o1, o2);
		}
	};
}
