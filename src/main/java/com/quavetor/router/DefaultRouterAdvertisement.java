/*
 * Describes a router found by a network browse: the base advertisement plus current and minimum
 * ARCP versions, router version, router info text and model id. The full constructor builds the
 * base part through the three-argument constructor and then fills in the target and router fields.
 * equals extends the base equality with these five router fields, and toString appends them to the
 * base text.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractDeviceAdvertisement;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

/**
 * The DefaultRouterAdvertisement class represents an available router device on a network in response to a queryBrowseResults on the network.
 * 
 *
 */
public class DefaultRouterAdvertisement extends AbstractDeviceAdvertisement implements IRouterAdvertisement {

	private Version mArcpVersion; 
	private Version mArcpMinVersion; 
	private Version mRouterVersion; 
	private String mRouterInfo; 
	private Id64 mModelId; 
	 
	public DefaultRouterAdvertisement(String serviceName, String domain, int interfaceBitMask) {
		super(serviceName, domain, interfaceBitMask);
	}

	/**
	 * The first argument fills the same base slot that the shorter constructor calls serviceName,
	 * and host and port are handed to the inherited setTarget.
	 */
	public DefaultRouterAdvertisement(String serviceType, String domain, int interfaceBitMask, String host, int port, Version arcpVersion,
			Version arcpMinVersion, Version routerVersion, String routerInfo, Id64 modelId) {
		this(serviceType, domain, interfaceBitMask);
		setTarget(host, port);
		setArcpVersion(arcpVersion, arcpMinVersion);
		this.mRouterVersion = routerVersion;
		this.mRouterInfo = routerInfo;
		this.mModelId = modelId;
	}

	/**
	 * The current and minimum versions are always set together as a pair, and neither is checked
	 * against the other.
	 */
	public void setArcpVersion(Version arcpVersion, Version arcpMinVersion) {
		this.mArcpVersion = arcpVersion;
		this.mArcpMinVersion = arcpMinVersion;
	}

	@Override
	 
	public Version getArcpVersion() {
		return mArcpVersion;
	}

	@Override
	 
	public Version getArcpMinVersion() {
		return mArcpMinVersion;
	}

	@Override
	 
	public Version getRouterVersion() {
		return mRouterVersion;
	}

	@Override
	 
	public String getRouterInfo() {
		return mRouterInfo;
	}

	@Override
	 
	public Id64 getRouterModelId() {
		return mModelId;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any IRouterAdvertisement can match, not only this class, because the other side is read
		// through interface getters; a null argument fails here.
		if (!(o instanceof IRouterAdvertisement)) {
			return false;
		}
		
		// The inherited fields are compared first, so the cast below runs only on objects that
		// already match as base advertisements.
		if (!super.equals(o)) {
			return false;
		}
		
		IRouterAdvertisement other = (IRouterAdvertisement)o;
		
		// Each router field goes through SafeEquals, and the first mismatch returns false.
		if (!SafeEquals.safeEquals(mModelId, other.getRouterModelId())) {
			return false;
		}
		
		if (!SafeEquals.safeEquals(mRouterInfo, other.getRouterInfo())) {
			return false;
		}
		
		if (!SafeEquals.safeEquals(mRouterVersion, other.getRouterVersion())) {
			return false;
		}
		
		if (!SafeEquals.safeEquals(mArcpVersion, other.getArcpVersion())) {
			return false;
		}

		if (!SafeEquals.safeEquals(mArcpMinVersion, other.getArcpMinVersion())) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Concatenating a null field prints the text "null".
		return super.toString() + " arcpVersion=" + mArcpVersion + " arcpMinVersion=" + mArcpMinVersion
				+ " routerVersion=" + mRouterVersion + " routerInfo=" + mRouterInfo + " modelId=" + mModelId;
	}
	
	
}
