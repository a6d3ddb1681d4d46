/*
 * Carries enrolment settings for a control message: a host name, a port and an IP address. Each is
 * set through its own setter after construction, and toString appends them to the superclass text.
 */
package com.quavetor.conmon.quavetor;

import com.quavetor.net.IpAddress;

public class DdmEnrolmentConfigControl extends QuavetorMessage {
    private String mFqdn;

    /**
     * The port is a primitive, so it reads 0 until setPort is called, while the name and address
     * read null.
     */
    private int mPort;

    private IpAddress mIpAddress;

    public DdmEnrolmentConfigControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    public String getFqdn() {
        return mFqdn;
    }

    public void setFqdn(String string) {
        this.mFqdn = string;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public void setIpAddress(IpAddress mIpAddress) {
        this.mIpAddress = mIpAddress;
    }

    public IpAddress getIpAddress() {
        return mIpAddress;
    }

    @Override
    public String toString() {
        return super.toString()
                + " fqdn=" + mFqdn
                + " port=" + mPort
                + " ipAddress=" + mIpAddress;
    }
}
