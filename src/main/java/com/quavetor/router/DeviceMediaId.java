package com.quavetor.router;

import com.quavetor.util.SafeEquals;

import java.util.Objects;

/**
 * This class represents an id of a media device.
 * 
 *
 */
public class DeviceMediaId implements Comparable<DeviceMediaId>, IDeviceMediaId {

	private String mDeviceName;
	private MediaId mMediaId;
	
	@Override
	public int getId() {
		return this.mMediaId.getId();
	}

	@Override
	public int getMediaType() {
		return this.mMediaId.getMediaType();
	}

	/**
	 * Constructor
	 * @param deviceName the device name
	 * @param mediaType the media type
	 * @param id the id
	 */
	public DeviceMediaId(String deviceName, int mediaType, int id) {
		this.mDeviceName = deviceName;
		// Type and id are kept in a MediaId, and getId and getMediaType read from it.
		this.mMediaId = new MediaId(mediaType, id);
	}

	/**
	 * Gets the device name
	 * @return the device name
	 */
	@Override
	public String getDeviceName() {
		return this.mDeviceName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DeviceMediaId) {
			// Equality means the comparison result is 0, so equals always agrees with compareTo.
			return (SafeEquals.safeCompare(this, (DeviceMediaId)obj) == 0);
		}
		
		return false;
	}

	@Override
	public String toString() {
		return "deviceName=" + getDeviceName() + ", " + this.mMediaId.toString();
	}

	@Override
	public int compareTo(DeviceMediaId other) {
		return DEFAULT_COMPARATOR.compare(this, other);
	}
	
	@Override
	public int hashCode() {
		// This hashes device name, media type and id. It must stay in step with what
		// DEFAULT_COMPARATOR compares, or equal ids could hash differently.
		return Objects.hash(this.mDeviceName, this.getMediaType(), this.getId());
	}

}
