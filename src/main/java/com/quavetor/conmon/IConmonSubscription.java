package com.quavetor.conmon;

/*
 Represents a subscription between a device (Dante Controller) and a Dante
 device, or between two Dante devices.
 */
public interface IConmonSubscription {

    /**
     * The channel type and status are raw int codes; this interface declares no constants for
     * them.
     */
    public int getChannelType();

    // return the friendly name of the sinking device, if available. 
    // Will be null if the name is unknown.
    public String getDeviceName();

    // return an InstanceID that unique identifies the sinking device. 
    // Use this when the subscription does not represent a device-to-device subscription.
    public InstanceId getInstanceId();

    // return a status code indicating this subscription's status.
    public int getStatus();
}
