/*
 * Mutable value object for one network interface: link speed, up flag, MAC address, and the
 * address sets for now and after reboot. copy fills it from any IInterface, and the setters let
 * callers fill it field by field.
 */
package com.quavetor.conmon.model;

import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.Eui48;
import com.quavetor.net.INetworkInterfaceAddresses;

public class Interface implements IConmonModel.IInterfaces.IInterface {

    private long mLinkSpeed;
    private boolean mUp;
    private Eui48 mMacAddress;
    private INetworkInterfaceAddresses mAddresses;
    private INetworkInterfaceAddresses mAddressesReboot;

    @Override
    public long getLinkSpeed() {
        return mLinkSpeed;
    }

    @Override
    public boolean isUp() {
        return mUp;
    }

    @Override
    public Eui48 getMacAddress() {
        return mMacAddress;
    }

    @Override
    public INetworkInterfaceAddresses getAddresses() {
        return mAddresses;
    }

    @Override
    public INetworkInterfaceAddresses getAddressesReboot() {
        return mAddressesReboot;
    }

    /**
     * Stores new Eui48 and DefaultNetworkInterfaceAddresses instances built from the source rather
     * than the source's own references. A null field in the source is skipped, which leaves this
     * object's existing value in place instead of clearing it.
     */
    protected void copy ( IConmonModel.IInterfaces.IInterface interfce ) {
        setLinkSpeed ( interfce.getLinkSpeed() );
        setUp( interfce.isUp() );
        if ( interfce.getMacAddress() != null ) {
            setMacAddress( new Eui48 ( interfce.getMacAddress() ) );
        }
        if ( interfce.getAddresses() != null ) {
            setAddresses( new DefaultNetworkInterfaceAddresses ( interfce.getAddresses() ) );
        }
        if ( interfce.getAddressesReboot() != null ) {
            setAddressesReboot( new DefaultNetworkInterfaceAddresses( interfce.getAddressesReboot() ) );
        }
    }

    @Override
    public String toString() {
        // A null MAC or address set prints as "null" through string concatenation rather than
        // throwing.
        return "speed=" + getLinkSpeed()
                + " up=" + isUp()
                + " mac=" + getMacAddress()
                + " addresses=[" + getAddresses() + "]"
                + " addressesReboot=[" + getAddressesReboot() + "]";
    }

    //
    // Setters.
    //

    public void setLinkSpeed( long linkSpeed ) {
        mLinkSpeed = linkSpeed;
    }

    public void setUp( boolean up ) {
        mUp = up;
    }

    public void setMacAddress( Eui48 macAddress ) {
        mMacAddress = macAddress;
    }

    public void setAddresses( INetworkInterfaceAddresses addresses ) {
        mAddresses = addresses;
    }

    public void setAddressesReboot( INetworkInterfaceAddresses addressesReboot ) {
        mAddressesReboot = addressesReboot;
    }

}
