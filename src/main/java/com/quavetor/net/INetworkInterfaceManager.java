/*
 * Contract for an observable holder of the current network-interface list. It offers lookups by
 * name, by EUI-48 address or for loopback, starting and stopping periodic refresh, and an
 * immediate refresh. Observers receive an IUpdate whose getType names one of four change kinds.
 */
package com.quavetor.net;

import com.quavetor.util.IObservable;

public interface INetworkInterfaceManager extends IObservable
{
    public interface IUpdate 
    {
        public static final String IP_ADDRESS_CHANGED = "IpAddressChanged";
        public static final String INTERFACE_REMOVED = "InterfaceRemoved";
        public static final String INTERFACE_ADDED = "InterfaceAdded";
        public static final String LINK_STATE_CHANGED = "LinkStateChanged";
        
        /**
         * DefaultNetworkInterfaceManager reports one kind per notification, even when one poll
         * finds several changes.
         */
        public String getType();
    }

    public int numInterfaces();
    public NetworkInterface[] getNetworkInterfaces();
    public NetworkInterface getLoopbackInterface();
    public NetworkInterface interfaceWithAddress(Eui48 address);
    public NetworkInterface interfaceWithName(String name);
    public NetworkInterface interfaceWithNameAndAddress(String name, Eui48 address);
    
    public void start();
    public void stop();
    public void resetImmediately();
}
