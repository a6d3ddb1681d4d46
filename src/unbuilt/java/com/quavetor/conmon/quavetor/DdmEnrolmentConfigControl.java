package com.quavetor.conmon.quavetor;

import com.quavetor.net.IpAddress;

/**
 * Enrolment configuration carried as an QuavetorMessage. Fqdn, port and ip address stay null, 0
 * and null until their setters are called.
 */
public class DdmEnrolmentConfigControl extends QuavetorMessage {

    private String mFqdn;
    private int mPort;
    private IpAddress mIpAddress;

    /**
     * @param messageType
     * @param messageSubType
     * @param serverTimeStampNtp
     */
    public DdmEnrolmentConfigControl(int messageType, int messageSubType,
            long serverTimeStampNtp) {
        // Type, subtype and NTP timestamp are passed to the base message unchanged.
        super(messageType, messageSubType, serverTimeStampNtp);
    }

    /**
     * Gets fqdn property (String) value.
     * @return property value of fqdn
     */
    public String getFqdn() {
        return mFqdn;
    }

    /**
     * Sets fqdn property (String) value.
     * @param fqdn
     */
    public void setFqdn(String fqdn) {
        mFqdn = fqdn;
    }

    /**
     * Gets port property (int) value.
     * @return property value of port
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Sets port property (int) value.
     * @param port
     */
    public void setPort(int port) {
        // The port is stored without a range check, so values outside 0..65535 are kept as given.
        mPort = port;
    }

    /**
     * Sets ip address property (IpAddress) value.
     * @param ipAddress
     */
    public void setIpAddress(IpAddress ipAddress) {
        mIpAddress = ipAddress;
    }

    /**
     * Gets ip address property (IpAddress) value.
     * @return property value of ip address
     */
    public IpAddress getIpAddress() {
        return mIpAddress;
    }
}
