package com.quavetor.conmon.quavetor;

import com.quavetor.net.IpAddress;

/**
 * Values are fixed at construction and there are no setters. References are stored as given, and
 * null is accepted for fqdn and ip address.
 */
public class EnrolConfigParams {

    private String mFqdn;
    private int mPort;
    private IpAddress mIpAddress;

    /**
     * @param fqdn
     * @param ipAddress
     * @param port
     */
    public EnrolConfigParams(String fqdn, IpAddress ipAddress, int port) {
        mFqdn = fqdn;
        mIpAddress = ipAddress;
        mPort = port;
    }

    /**
     * Gets fqdn property (String) value.
     * @return property value of fqdn
     */
    public String getFqdn() {
        return mFqdn;
    }

    /**
     * Gets port property (int) value.
     * @return property value of port
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Gets ip address property (IpAddress) value.
     * @return property value of ip address
     */
    public IpAddress getIpAddress() {
        return mIpAddress;
    }
}
