/*
 * Holds a domain's UUID, name, role and capabilities. equals compares all four fields, while
 * toString leaves out the capabilities.
 */
package com.quavetor.dante;

public class DanteDomainInfo {
    private DanteDomainUuid mUuid;
    private String mName;
    private String mRole;
    private DanteDomainCapabilities mCaps;
    
    public DanteDomainInfo(DanteDomainUuid uuid, String name, String role, DanteDomainCapabilities caps) {
        mUuid = uuid;
        mName = name;
        mRole = role;
        mCaps = caps;
    }
    
    public DanteDomainUuid getUuid() {
        return mUuid;
    }
    public String getName() {
        return mName;
    }
    public String getRole() {
        return mRole;
    }
    public DanteDomainCapabilities getCapabilities() {
        return mCaps;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DanteDomainInfo)) {
            return false;
        }
        DanteDomainInfo dd = (DanteDomainInfo)o;
        // Calls equals on this instance's own fields, so they must be non-null. Because dd.mCaps
        // has the static type DanteDomainCapabilities, the capability check resolves to the
        // overload that compares only valid-length bytes.
        return mUuid.equals(dd.mUuid) && mName.equals(dd.mName) && mRole.equals(dd.mRole) && mCaps.equals(dd.mCaps);
    }
    @Override
    public int hashCode() {
        // Built only from the String fields, whose equality matches equals above.
        return 31 * (mName == null ? 0 : mName.hashCode()) + (mRole == null ? 0 : mRole.hashCode());
    }
    public String toString() {
        return mUuid + ":" + mName + ":" + mRole;
    }
}
