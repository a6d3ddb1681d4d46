/*
 * Extends a device advertisement with a CMC instance id and a CMCP version range, and compares and
 * prints these on top of what the base class does.
 */
package com.quavetor.conmon;

import com.quavetor.dante.AbstractDeviceAdvertisement;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

/**
 * Default implementation of IConmonAdvertisement.
 */
public class DefaultConmonAdvertisement extends AbstractDeviceAdvertisement implements
		IConmonAdvertisement {
	private InstanceId mInstanceID;
	private Version mCmcpVersion;
	private Version mCmcpMinVersion;

	public DefaultConmonAdvertisement(String serviceName, String serviceType, int interfaceBitMask) {
		super(serviceName, serviceType, interfaceBitMask);
	}

	/**
	 * Builds a complete advertisement in one step by setting the target host and port and the
	 * instance id after the base fields.
	 */
	public DefaultConmonAdvertisement(String serviceName, String serviceType, int interfaceBitMask, String hostName,
			int port, InstanceId instanceID) {
		super(serviceName, serviceType, interfaceBitMask);
		setTarget(hostName, port);
		setInstanceId(instanceID);
	}

	// Mutators

	public void setInstanceId(InstanceId instanceID) {
		mInstanceID = instanceID;
	}

	/**
	 * Set the CMCP version fields.
	 */
	public void setCmcpVersion(Version cmcpVersion, Version cmcpMinVersion) {
		// Both versions are always replaced together, as a pair.
		mCmcpVersion = cmcpVersion;
		mCmcpMinVersion = cmcpMinVersion;
	}

	// Accessors

	public InstanceId getInstanceId() {
		return mInstanceID;
	}

	public Version getCmcpVersion() {
		return mCmcpVersion;
	}

	public Version getCmcpMinVersion() {
		return mCmcpMinVersion;
	}

	// overrides of Object methods

	public boolean equals(Object other) {
		// Any IConmonAdvertisement can match, not only this class, because the extra fields are
		// read through the interface getters.
		if (!(other instanceof IConmonAdvertisement))
			return false;

		if (!super.equals(other))
			return false;

		IConmonAdvertisement otherCmc = (IConmonAdvertisement) other;

		// The three extra fields must all match, and are checked only after the base fields do.
		if (!SafeEquals.safeEquals(mInstanceID, otherCmc.getInstanceId()))
			return false;
		if (!SafeEquals.safeEquals(mCmcpVersion, otherCmc.getCmcpVersion()))
			return false;
		if (!SafeEquals.safeEquals(mCmcpMinVersion, otherCmc.getCmcpMinVersion()))
			return false;
		return true;
	}

	public String toString() {
		return super.toString() + " instanceId= " + mInstanceID + " cmcpVersion= " + mCmcpVersion + " cmcpMinVersion= "
				+ mCmcpMinVersion;
	}
}
