/*
 * Holds an advertisement's service name, domain and interface bit mask, and offers two kinds of
 * comparison. matches requires all three values to be exactly equal, with case counted. compareTo
 * and equals look only at the domain and then the service name, ignore case, and ignore the bit
 * mask.
 */
package com.quavetor.dante;

/** IAdvertisement basic implementation */
public abstract class AbstractAdvertisement implements IAdvertisement{

	private String mServiceName;
	private String mDomain;
	private int mInterfaceBitMask;

	public AbstractAdvertisement(
			String serviceName, 
			String domain, 
			int interfaceBitMask) {
		mServiceName = serviceName;
		mDomain = domain;
		mInterfaceBitMask = interfaceBitMask;
	}
	
	@Override
	public String getServiceName() {
		return mServiceName;
	}

	@Override
	public String getDomain() {
		return mDomain;
	}

	@Override
	public int getInterfaceBitMask() {
		return mInterfaceBitMask;
	}

	/**
	 * Two null domains count as matching, while a null domain never matches a non-null one.
	 */
	@Override
	public boolean matches(String pServiceName, int pInterfaceBitMask, String pDomain) {
		
		// must match first two
		if(!mServiceName.equals(pServiceName)) { return false; }
		if(mInterfaceBitMask != pInterfaceBitMask) { return false; }

		// check domain, accounting for nulls
		if(mDomain != null) {
			if(pDomain == null || !mDomain.equals(pDomain)) {
				return false;
			}
		}
		else {
			if(pDomain != null) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Example: domain "Lab" against a null domain gives -1, so entries that have a domain sort
	 * first. "lab" against "LAB" gives 0, so the order falls through to the service names.
	 */
	public int compareTo(IAdvertisement other) {
		int result;

		// advertisements with a domain sort before those without
		if((mDomain != null) && (other.getDomain() != null)) {
			result = mDomain.compareToIgnoreCase(other.getDomain());
		} 
		else if(mDomain != null) {
			result = -1;
		}
		else if(other.getDomain() != null) {
			result = 1;
		}
		else {
			result = 0;
		}
		
		if(result != 0) {
			return result;
		}
		
		result = mServiceName.compareToIgnoreCase(other.getServiceName());
		
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equal whenever compareTo returns 0, so two advertisements that differ only in bit mask
		// or letter case are equal here but do not pass matches.
		if(!(o instanceof IAdvertisement)) {
			return false;
		}
		
		return(this.compareTo((IAdvertisement) o) == 0);
	}

	@Override
	public String toString() {
		return "serviceName=" + mServiceName +
				" domain=" + mDomain +
				" interfaceBitMask=" + mInterfaceBitMask;
	}

}
