package com.quavetor.conmon.quavetor;

import com.quavetor.net.IpAddress;

/// <summary>
/// Enrolment configuration parameters.
/// </summary>
public class EnrolConfigParams {

    private String mFqdn;
    private int mPort;
    private IpAddress mIpAddress;

    /**
     * Fields are set only here. Argument order is fqdn, ipAddress, port, while toString prints
     * port before ipAddress.
     */
    public EnrolConfigParams(String fqdn, IpAddress ipAddress, int port) {
        this.mFqdn = fqdn;
        this.mIpAddress = ipAddress;
        this.mPort = port;
    }

    /// <summary>
    /// Can be <c>null</c>.
    /// </summary>
    public String getFqdn() {
        return mFqdn;
    }

    /// <summary>
    /// Can be <c>0</c>.
    /// </summary>
    public int getPort() {
        return mPort;
    }

    /// <summary>
    /// Can be <c>null</c>.
    /// </summary>
    public IpAddress getIpAddress() {
        return mIpAddress;
    }

    @Override
    public String toString() {
        // fqdn is wrapped in quotes, so a null fqdn prints as 'null', the same text as the string
        // "null".
        return "EnrolConfigParams{" + "fqdn='" + mFqdn + '\'' + ", port=" + mPort + ", ipAddress=" + mIpAddress + '}';
    }
}
