/*
 * Keeps the per-connection data a CMC client learns from its server: instance id, network list and
 * metering subscriptions for two channel directions. It tells registered listeners when networks
 * or metering addresses change. Subclasses feed data in through the protected setters and
 * fireMessageReceived. They reset it through setConnectionState, which wipes all of it when the
 * state moves away from 2.
 */
package com.quavetor.conmon;

import com.quavetor.client.AbstractAsyncClient;
import com.quavetor.select.IEventDispatcher;
import com.quavetor.util.AbstractSchedulable;

import java.util.ArrayList;

/**
 * CMC client implementation.
 * 
 */
public abstract class AbstractConmonClient extends AbstractAsyncClient
	implements IConmonClient, IConmonConstants {

	private IConmonFactory mFactory;
	private ArrayList<IConmonClientListener> mConmonClientListeners;
	private ArrayList<IConmonMessageListener> mConmonMessageListeners;
	private InstanceId mInstanceId;
	private ConmonNetwork[] mNetworks;
	/**
	 * Two slots, indexed by channel direction 0 or 1, each null until set.
	 */
	private SubscriptionInfo[][] mMeteringAddresses;
	
	protected AbstractConmonClient(String name, int initialMaxRequests, IConmonFactory factory, IEventDispatcher selectDispatcher,
			AbstractSchedulable.IThrowableHandler threadExceptionHandler)
	{
		super(name, initialMaxRequests, selectDispatcher, threadExceptionHandler);
		mFactory = factory;
		mMeteringAddresses = new SubscriptionInfo[2][];
		mConmonClientListeners = new ArrayList<IConmonClientListener>();
		mConmonMessageListeners = new ArrayList<IConmonMessageListener>();
	}
	
	// implements IConmonClient methods

	public IConmonFactory getConmonFactory()
	{
		return mFactory;
	}
	
	public void addConmonClientListener(IConmonClientListener listener)
	{
		// Duplicates are skipped, so each listener is called once per event and one remove takes
		// it out.
		if (!mConmonClientListeners.contains(listener))
			mConmonClientListeners.add(listener);
	}

	public void removeConmonClientListener(IConmonClientListener listener)
	{
		mConmonClientListeners.remove(listener);
	}
	
	public void addMessageListener(IConmonMessageListener listener)
	{
		if (!mConmonMessageListeners.contains(listener))
			mConmonMessageListeners.add(listener);
	}
	
	public void removeMessageListener(IConmonMessageListener listener)
	{
		mConmonMessageListeners.remove(listener);
	}
	
	public InstanceId getInstanceId()
	{
		return mInstanceId;
	}
	
	public ConmonNetwork[] getNetworks()
	{
		return mNetworks;
	}
	
	public SubscriptionInfo[] getMeteringAddresses(int channelDirection)
	{
		// No range check here; a direction outside 0..1 throws ArrayIndexOutOfBoundsException.
		return mMeteringAddresses[channelDirection];
	}

	// protected methods
	
	protected void setInstanceId(InstanceId id)
	{
		mInstanceId = id;
	}

	protected void setNetworks(ConmonNetwork[] networks)
	{
		mNetworks = networks;
		// The field is updated first, so listeners called back here, in the order they were added,
		// can read the new list.
		for (int i = 0; i < mConmonClientListeners.size(); ++i) {
			mConmonClientListeners.get(i).networksChanged(this);
		}

	}
	
	protected void setMeteringAddresses(int channelDirection, SubscriptionInfo[] addresses)
	{
		// Only 0 and 1 are accepted, matching the two slots made in the constructor.
		if (channelDirection < 0 || channelDirection >= 2)
			throw new IllegalArgumentException();
		mMeteringAddresses[channelDirection] = addresses;
		for (int i = 0; i < mConmonClientListeners.size(); ++i) {
			mConmonClientListeners.get(i).meteringAddressesChanged(this, channelDirection);
		}
	}

	protected void fireMessageReceived(int protocolType, int messageType, String subdomain, IConmonMessage message)
	{
		for (int i = 0; i < mConmonMessageListeners.size(); ++i) {
			mConmonMessageListeners.get(i).messageReceived(this, protocolType, messageType, subdomain, message);
		}
	}
	
	// override of AbstractAsyncClient method
	
	@Override
	protected void setConnectionState(int connectionState)
	{
		// Passing nulls means every state change through this path drops the instance id and
		// networks.
		setConnectionState(connectionState, null, null);
	}
	
	protected void setConnectionState(int connectionState, InstanceId instanceId, ConmonNetwork[] networks)
	{
		mInstanceId = instanceId;
		mNetworks = networks;
		// leaving the connected state clears the per-connection data
		if (getConnectionState() == 2 && connectionState != 2) {
			mInstanceId = null;
			mNetworks = null;
			mMeteringAddresses[0] = null;
			mMeteringAddresses[1] = null;
		}
		// Unlike setNetworks, this path changes mNetworks without calling networksChanged on
		// listeners.
		super.setConnectionState(connectionState);
	}
	
}
