/*
 * Carries conmon metering messages for one instance over a set of networks. It is initialised with
 * an instance id and networks, subscribes and sends per message vendor, and is ended by terminate.
 */
package com.quavetor.conmon;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.Id64;

public interface IConmonMeteringChannel {

    void initialise(InstanceId instanceId, ConmonNetwork[] meteringNetworks) throws QuavetorException;

    void terminate();

    InstanceId getInstanceID();

    ConmonNetwork[] getNetworks();

    void setMessageListener(IConmonMessageListener listener);

    void setNetworks(ConmonNetwork[] networks);

    void setSubscriptions(int messageVendor, SubscriptionInfo[] subscriptions);

    void sendMessage(int messageVendor, Id64 destination, byte[] data);
}
