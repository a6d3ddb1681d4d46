/*
 * Declares the Conmon client API: connection settings, identity and network queries, listener
 * registration, and paired register and deregister calls for control, metering, monitoring and
 * subscription channels. The register, deregister, subscribe, unsubscribe and send methods return
 * an IAsyncRequest, while the is-registered, is-subscribed and subscription-count methods return
 * their answer directly. Because it extends IAsyncClient, DefaultConmonComms casts the same object
 * to either interface.
 */
package com.quavetor.conmon;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.exception.QuavetorException;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

public interface IConmonClient extends IAsyncClient, IConmonMessageSource {

    //-- Functions to use on Conmon client -- */

    //-- Common --
    void delete();
    void setServerPort(int newPort) throws QuavetorException;

    //--  Controller use --//
    void setAutoConnect(boolean autoConnect)
            throws QuavetorException;


    //-- Quavetor Messaging --//
    IConmonFactory getConmonFactory();

    //-- Conmon device use --//
    String getName();
    String getDanteDeviceName();
    Version getConmonServerVersion();

    void addConmonClientListener(IConmonClientListener listener);
    void removeConmonClientListener(IConmonClientListener listener);

    void addMessageListener(IConmonMessageListener listener);
    void removeMessageListener(IConmonMessageListener listener);

    InstanceId getInstanceId();
    ConmonNetwork[] getNetworks();
    /**
     * Metering addresses are kept per channel type, matching registerMeteringAddresses and
     * deregisterMeteringAddresses.
     */
    SubscriptionInfo[] getMeteringAddresses(int channelType);

    //-- subscription controls --// 
    IAsyncRequest registerControlMessages() throws QuavetorException;
    IAsyncRequest setTxMeteringEnabled(boolean enabled) throws QuavetorException;
    IAsyncRequest deregisterControlMessages() throws QuavetorException;
    boolean isRegisteredControlMessages() throws QuavetorException;

    // -- metering
    IAsyncRequest registerMeteringAddresses(int channelType) throws QuavetorException;
    IAsyncRequest deregisterMeteringAddresses(int channelType) throws QuavetorException;
    boolean isRegisteredMeteringMessages(int channelType) throws QuavetorException;

    // -- monitoring
    IAsyncRequest registerMonitoringMessages(int channelType, int opcode) throws QuavetorException;
    IAsyncRequest deregisterMonitoringMessages(int channelType, int opcode) throws QuavetorException;
    /**
     * Monitoring registrations are keyed by both channel type and opcode, so each opcode on a
     * channel is registered and checked separately.
     */
    boolean isRegisteredMonitoringMessages(int channelType, int opcode) throws QuavetorException;

    // -- subscription
    IAsyncRequest subscribe(int channelType, String subscriptionName) throws QuavetorException;
    IAsyncRequest unsubscribe(int channelType, String subscriptionName) throws QuavetorException;
    int numSubscriptions() throws QuavetorException;
    /**
     * Together with numSubscriptions, this supports index-based iteration over IConmonSubscription
     * records, from 0 up to numSubscriptions minus one.
     */
    IConmonSubscription subscriptionAtIndex(int index) throws QuavetorException;

    // -- global subscription
    IAsyncRequest subscribeGlobal(int channelType) throws QuavetorException;
    IAsyncRequest unsubscribeGlobal(int channelType) throws QuavetorException;
    boolean isSubscribedGlobal(int channelType) throws QuavetorException;

    //-- Domain manager use --//
    void setDomainUuid(DanteDomainUuid domainUuid );

    /**
     * DefaultConmonComms calls this with the device name, 0xffff as the subscription type, a
     * vendor ID and the serialized message body.
     */
    IAsyncRequest sendControlMessage(String deviceName, int subscriptionType, Id64 vendorId, byte[] data, int requestTimeoutMs) 
            throws QuavetorException;
    /**
     * Monitoring messages are addressed by channel type and opcode rather than by device name.
     */
    IAsyncRequest sendMonitoringMessage(int channelType, int opcode, Id64 vendorId, byte[] data) 
            throws QuavetorException;
}
