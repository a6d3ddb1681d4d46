package com.quavetor.conmon.quavetor;

/**
 * Representation of the PortStatusExt2 structure in the {@link Messages#MSG_TYPE_NWK_PORT_STATUS_EXT2}
 * message.
 *
 */
public class PortStatusExt2 {

    private int mPortId;
    /**
     * These fields are signed Java shorts, so the getters and toString give values from -32768 to
     * 32767.
     */
    private short mPtpVersion;
    private short mPathType;
    private short mLinkDown;
    private short mUserDisabled;
    private short mUdelayReq;
    /**
     * All fields are set only in the constructor and there are no setters, so an instance does not
     * change after creation.
     */
    private int mState;

    /**
     * Create a port status ext2.
     * @param port_id the port ID.
     * @param ptp_version the PTP version.
     * @param path_type the path type.
     * @param link_down the link up/down statuses.
     * @param user_disabled the user disabled statuses.
     * @param udelay_req the udelay req.
     * @param state the state.
     */
    public PortStatusExt2(int port_id, short ptp_version, short path_type,
                          short link_down, short user_disabled, short udelay_req, int state) {
        mPortId = port_id;
        mPtpVersion = ptp_version;
        mPathType = path_type;
        mLinkDown = link_down;
        mUserDisabled = user_disabled;
        mUdelayReq = udelay_req;
        mState = state;
    }

    /**
     * Get the port Id
     * @return the port Id
     */
    public int getPortId() {
        return mPortId;
    }

    /**
     * Get the PTP version
     * @return the PTP version
     */
    public short getPtpVersion() {
        return mPtpVersion;
    }

    /**
     * Get the path type
     * @return the path type
     */
    public short getPathType() {
        return mPathType;
    }

    /**
     * Get the link down stats
     * @return the link down stats
     */
    public short getLinkDown() {
        return mLinkDown;
    }

    /**
     * Get the user disabled stats
     * @return the user disabled stats
     */
    public short getUserDisabled() {
        return mUserDisabled;
    }

    /**
     * Get the udelay req
     * @return the udelay req
     */
    public short getUdelayReq() {
        return mUdelayReq;
    }

    /**
     * Get the port state
     * @return the port state
     */
    public int getState() {
        return mState;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        // Prints every field in decimal, e.g. PortStatusExt2{portId=1, ptpVersion=2, pathType=0,
        // ...}.
        return "PortStatusExt2{" +
                "portId=" + mPortId +
                ", ptpVersion=" + mPtpVersion +
                ", pathType=" + mPathType +
                ", linkDown=" + mLinkDown +
                ", userDisabled=" + mUserDisabled +
                ", udelayReq=" + mUdelayReq +
                ", state=" + mState +
                '}';
    }
}
