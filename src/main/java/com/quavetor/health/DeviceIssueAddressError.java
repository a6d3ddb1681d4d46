package com.quavetor.health;

import com.quavetor.dante.IDevice;
import com.quavetor.net.NetworkInterface;

import java.util.List;

/**
 * Issue concerning a network error for a device.
 */
public class DeviceIssueAddressError extends AbstractIssue implements IDeviceIssue {
	
	private int mAddressError;
	private NetworkInterface mLocalInterface;
	private boolean mDoesIssueDisableDevice;

	/**
	 * Utility for which handles null checks for comparing objects.
	 * If both are null, they are equal. If one is null and the other isn't, they aren't equal.  
	 * Otherwise, calls {@link Object#equals}.
	 * @return true when both objects are null or when they are equal.
	 */
	public static boolean safeEquals(Object objA, Object objB) {
		// Two nulls are equal, a single null is not, and otherwise the result is objA's equals.
		if (objA == null && objB == null) {
			return true;
		}
		if (objA == null || objB == null) {
			return false;
		}
		return objA.equals(objB);
	}
	
	/**
	 * Constructor for an issue that disables the device.
	 * 
	 * @param device The device with the issue.
	 * @param addressError The type of address error.
	 * @param localInterface The interface with the error, may be null.
	 * @param arguments The arguments for the issue string.
	 */
	public DeviceIssueAddressError(IDevice device, int addressError, NetworkInterface localInterface, List<Object> arguments) {
		// Severity is fixed at 2 for every address error, and there is no wait time, so
		// DefaultIssues posts it at once.
		super(device, 2, arguments);
		this.mAddressError = addressError;
		this.mLocalInterface = localInterface;
		// Without the flag argument, the issue disables the device.
		this.mDoesIssueDisableDevice = true;
	}
	
	/**
	 * Constructor with all parameters.
	 * 
	 * @param device The device with the issue.
	 * @param addressError The type of address error.
	 * @param localInterface The interface with the error, may be null.
	 * @param arguments The arguments for the issue string.
	 * @param doesIssueDisableDevice The flag to indicate if the issue should disable device 
	 */
	public DeviceIssueAddressError(IDevice device, int addressError, NetworkInterface localInterface, List<Object> arguments, boolean doesIssueDisableDevice) {
		super(device, 2, arguments);
		this.mAddressError = addressError;
		this.mLocalInterface = localInterface;
		this.mDoesIssueDisableDevice = doesIssueDisableDevice;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDevice getDevice() {
		return (IDevice)this.getSource();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDeviceIssueType() {	
		return 0;
	}
	
	/**
	 * @return the type of address error.
	 */
	public int getAddressError() {
		return this.mAddressError;
	}

	/**
	 * @return the interface with the error, may be null.
	 */
	public NetworkInterface getLocalInterface() {
		return this.mLocalInterface;
	}
	
	@Override
	public boolean equals(Object obj) {
		// super.equals already checks source, severity and arguments; this adds the error code and
		// the interface.
		if (super.equals(obj) == false) {
			return false;
		}
		if (obj instanceof DeviceIssueAddressError == false) {
			return false;
		}
		DeviceIssueAddressError that = (DeviceIssueAddressError)obj;
		if (this.mAddressError != that.mAddressError) {
			return false;
		}
		
		// Interfaces compare by name only, and a null interface matches only another null.
		// mDoesIssueDisableDevice is not compared, so issues differing only in that flag are
		// equal, and DefaultIssues keeps the old one.
		String localName = (this.mLocalInterface != null) ? this.mLocalInterface.getName() : null;
		String thatName = (that.mLocalInterface != null) ? that.mLocalInterface.getName() : null;

		if (DeviceIssueAddressError.safeEquals(localName, thatName) == false) {
			return false;
		}
				
		return true;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		// mAddressError is used directly as an index, so it must lie within ADDRESS_ERROR_STRINGS.
		s += " error=" + ADDRESS_ERROR_STRINGS[this.mAddressError];
		if (this.mLocalInterface != null) {
			s += " interface='" + this.mLocalInterface.getName() + "'";
		}
		return s;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean doesIssueDisableDevice() {
		return this.mDoesIssueDisableDevice;
	}	
}
