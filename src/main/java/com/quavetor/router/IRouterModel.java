/*
 * A read-only view of one device's router state. Its channels, transmit labels, flows and
 * properties all extend IElement, which links back to the model and device and carries an active
 * flag. Items can be looked up by index, id or name. Components group elements, with a staleness
 * flag, a maximum element count and id lookup. The model also reports counts and maxima, status
 * and capability flags tested by int flag, and latency, fpp and port settings returned as boxed
 * values.
 */
package com.quavetor.router;

import com.quavetor.dante.AvailableFormats;
import com.quavetor.dante.Format;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.util.Version;

public interface IRouterModel extends IFeatureModel, IRouterConstants
{
	/**
	 * The common base for every model item: the owning model and device, plus whether the item is
	 * currently active.
	 */
	interface IElement
	{
		IRouterModel getModel();
		IDevice getDevice();
		
		boolean isActive();
	}
	
	interface IChannel extends IElement
	{
		int getIndex();
		String getName();
		int getId();
		AvailableFormats getAvailableFormats();
	}
	
	/**
	 * A receive channel carries its associated flow id, the channel and device it subscribes to,
	 * the current Subscription and its status, and flags for a pending or initiating subscription
	 * request.
	 */
	interface IRxChannel extends IChannel
	{
		int getAssociatedFlowId();
		String getSubscribedChannel();
		String getSubscribedDevice();
		Subscription getSubscription();
		ISubscriptionStatus getSubscriptionStatus();
		void setSubsubscriptionRequestPending(Subscription subscription);
		boolean isSubscriptionRequestPending();
		boolean isSubscriptionInitiating();
	}	
	
	/**
	 * A transmit channel can carry several labels, reachable by index below numLabels or as an
	 * array of names.
	 */
	interface ITxChannel extends IChannel
	{
		int numLabels();
		ITxLabel labelAtIndex(int index);
		boolean isEnabled();
		String[] getLabelNames();
	}
	
	interface ITxLabel extends IElement
	{
		int getId();
		String getName();
		int getTxChannelId();
		ITxChannel getTxChannel();
	}
	
	/**
	 * A receive flow is divided into slots, and each slot can hold several receive channels,
	 * reached by index below numChannels.
	 */
	interface IRxFlow extends IFlow
	{
		public interface ISlot
		{
			int numChannels();
			int channelIdAtIndex(int index);
			IRxChannel channelAtIndex(int index);
		}

		int getMode();
		String getTxFlowName();
		String getTxDeviceName();

		int numSlots();
		ISlot slotAtIndex(int index);
		byte getConnectionsActive();
	}
	
	/**
	 * A transmit flow maps slot positions to transmit channels, and getSlotIndex gives the reverse
	 * mapping for a channel.
	 */
	interface ITxFlow extends IFlow
	{
		boolean isManual();
		boolean isPersistent();
		boolean isAdvertised();
		
		public int getFpp();
		int channelIdAtIndex(int index);
		ITxChannel channelAtIndex(int index);
		int getSlotIndex(ITxChannel channel);
		boolean isMulticast();
	}
	
	/**
	 * The fields shared by both flow kinds: format, latency, slot count, and one socket address
	 * per network index below numNetworks.
	 */
	interface IFlow extends IElement
	{
		int getIndex();
		int getId();
		Format getFormat();
		long getLatencyUs();

		int numSlots();

		int numNetworks();
		IpSocketAddress addressOnNetwork(int index);
	}
	
	interface IProperty extends IElement
	{
		String getName();
		Object getValue();
	}
	
	/**
	 * Groups elements that can be reached by index below maxElements or by id, with a staleness
	 * flag for the whole group.
	 */
	interface IComponent
	{
		int getIndex();
		String getName();
		boolean isStale();

		int maxElements();
		IElement elementAtIndex(int index);
		IElement elementWithId(int id);
		int getElementIndex(IElement element);
	}
	
	String getActualName();

	IComponent componentAtIndex(int index);
	
	int getComponentIndex(IComponent component);
	
	Version getProtocolVersion();
	IpSocketAddress getAddress();

	boolean getStatusFlag(int flag);
	boolean getCapabilityFlag(int flag);
	
	int numInterfaces();

	int numRxChannels();
	int numTxChannels();
	int numActiveTxLabels();
	int maxTxLabels();

	int numActiveRxFlows();
	int maxRxFlows();
	int maxRxFlowSlots();

	int numActiveTxFlows();
	int maxTxFlows();
	int maxTxFlowSlots();

	/**
	 * Staleness is asked for by command mask, alongside the per-component isStale flags.
	 */
	boolean isStale(int commandMask);
	
	IRxChannel rxChannelAtIndex(int index);
	IRxChannel rxChannelWithId(int id);
	IRxChannel rxChannelWithName(String name);
	ITxChannel txChannelAtIndex(int index);
	ITxChannel txChannelWithId(int id);
	ITxChannel txChannelWithName(String name);
	
	ITxLabel activeTxLabelAtIndex(int index);
	ITxLabel txLabelWithName(String name);
	
	IRxFlow activeRxFlowAtIndex(int index);
	IRxFlow rxFlowWithId(int id);

	ITxFlow activeTxFlowAtIndex(int index);
	ITxFlow txFlowWithId(int id);

	/**
	 * These are boxed Long and Integer types, so an implementation may return null instead of a
	 * number.
	 */
	Long getDefaultRxLatency();
	Long getNetworkRxLatency();
	Long getMaxRxLatency();
	Long getMinRxLatency();
	
	Integer getTxFpp();
	Integer getRxFppPreferred();
	Integer getRxFppMin();

	Integer getMinManualUnicastReceivePort();
	Integer getMaxManualUnicastReceivePort();
	
	String getClockSubdomainName();
}
