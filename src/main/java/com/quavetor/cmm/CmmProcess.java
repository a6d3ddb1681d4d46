package com.quavetor.cmm;

/**
 * The process information corresponding to the CMM. This specifies whether the CMM
 * currently believes it is controlling device configuration.
 */
public class CmmProcess {

    /** the name of the process */
    private String  mName;

    /** the numerical id of the process */
    private int     mId;

    /** flag indicating whether the CMM is actually managing device configuration */
    private boolean mLockingConfiguration;

    /**
     * CmmProcess constructor.
     *
     * @param name the name of the CMM
     * @param id the numerical id of the process
     * @param lockingConfig flag indicating whether the CMM is managing device configuration
     */
    public CmmProcess(String name, int id, boolean lockingConfig) {
        mName = name;
        mId = id;
        // All three values are fixed at construction, and no setters exist.
        mLockingConfiguration = lockingConfig;
    }

    /**
     * Get the name of the CMM.
     * @return the name of the CMM.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the ID of the CMM.
     * @return the ID of the CMM.
     */
    public int getId() {
        return mId;
    }

    /**
     * Determine whether the CMM is managing device configuration
     * @return true if the CMM is managing device configuration, otherwise false
     */
    public boolean isLockingConfiguration() {
        return mLockingConfiguration;
    }

    /**
     * Compare two CmmProcess objects. They must have the same name, id, and locking state.
     * @param o object to compare to
     * @return true if the objects are equal, otherwise false
     */
    public boolean equals(Object o) {
        CmmProcess cp = (CmmProcess) o;

        // Name, id and locking flag must all match. The name must be non-null on this object.
        if(!mName.equals(cp.mName)) {
            return false;
        }

        if(mId != cp.mId) {
            return false;
        }

        if(mLockingConfiguration != cp.mLockingConfiguration) {
            return false;
        }

        return true;
    }

    /**
     * Convert this CmmProcess object to a String.
     * @return the string representation of this object
     */
    public String toString() {
        // For example, name "cmm", id 42 and locking true give "cmm/42/true".
        return mName + "/" + mId + "/" + mLockingConfiguration;
    }
}
