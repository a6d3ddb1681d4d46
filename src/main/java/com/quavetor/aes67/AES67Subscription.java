package com.quavetor.aes67;

import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.ISubscription;

/**
 * A class which represents the destination end of a subscription for an AES67 flow
 */
public class AES67Subscription implements ISubscription
{
	private int mSlotId;
	private ISdpDestinationAddresses mDestAddresses;
	private IAES67FlowIdentity mFlowId;
	private String mDeviceName;
	private int mNumInterfaces;

	/**
	 * Constructor.
	 *
	 * @param slotId The slot identifier for this subscription.
	 * @param flowId The flow id for this subscription.
	 * @param destAddresses The destination address(es).
	 * @throws IllegalArgumentException if slotId == 0 or flowId == null
	 */
	public AES67Subscription(int slotId, IAES67FlowIdentity flowId, ISdpDestinationAddresses destAddresses)
	{
		// Slot id 0 is rejected as unset, while negative slot ids are accepted here.
		if (slotId == 0 || flowId == null)
		{
			throw new IllegalArgumentException("Subscriptions must have non-null values");
		}
		mSlotId = slotId;
		mFlowId = flowId;
		mDeviceName = null;
		// mNumInterfaces is not set here and stays 0.
		mDestAddresses = destAddresses;
	}

	/**
	 * Constructor, takes ip addresses and turns them into an SdpDestinationAddresses object.
	 *
	 * @param slotId The slot identifier for this subscription.
	 * @param flowId The flow id for this subscription.
	 * @param numInterfaces The number of interfaces for this destination.
	 * @param ipAddress0 The first IP address
	 * @param ipAddress1 The second IP address
	 * @throws IllegalArgumentException if slotId == 0 or flowId == null
	 */
	public AES67Subscription(int slotId, AES67FlowIdentity flowId, int numInterfaces, IpAddress ipAddress0, IpAddress ipAddress1)
	{
		if (slotId == 0 || flowId == null)
		{
			throw new IllegalArgumentException("Subscriptions must have non-null values");
		}
		mSlotId = slotId;
		mFlowId = flowId;
		mDeviceName = null;
		mNumInterfaces = numInterfaces;
		// numInterfaces must be at least 1. With 0, addresses[0] throws, and a negative value
		// throws NegativeArraySizeException. ipAddress1 is used only when numInterfaces is above
		// 1, and both ports are 0.
		IpSocketAddress[] addresses = new IpSocketAddress[mNumInterfaces];
		addresses[0] = new IpSocketAddress(ipAddress0, 0);
		if (mNumInterfaces > 1)
		{
			addresses[1] = new IpSocketAddress(ipAddress1, 0);
		}
		mDestAddresses = new SdpDestinationAddresses(mNumInterfaces, addresses);
	}

	/**
	 * Copy Constructor.
	 *
	 * @param subscription the AES67 subscription to be copied
	 * @throws IllegalArgumentException if  subscription == null or subscription isn't a AES67 subscription
	 */
	public AES67Subscription(ISubscription subscription)
	{
		if (subscription == null)
		{
			throw new IllegalArgumentException("Subscriptions must have non-null values");
		}
		if (!(subscription instanceof AES67Subscription))
		{
			throw new IllegalArgumentException("Subscription is not an AES67 Subscription");
		}
		// The copy shares the flow id and the source's IpSocketAddress objects; only the address
		// array and its container are new.
		mSlotId = ((AES67Subscription) subscription).mSlotId;
		mFlowId = ((AES67Subscription) subscription).mFlowId;
		mDeviceName = ((AES67Subscription) subscription).mDeviceName;
		mNumInterfaces = ((AES67Subscription) subscription).mNumInterfaces;
		int numAddresses = ((AES67Subscription) subscription).mDestAddresses.getNumAddresses();
		IpSocketAddress[] addresses = new IpSocketAddress[numAddresses];
		if(((AES67Subscription) subscription).mDestAddresses.getAddress(0) != null)
		{
			addresses[0] = ((AES67Subscription) subscription).mDestAddresses.getAddress(0);
		}
		if(numAddresses > 1 && ((AES67Subscription) subscription).mDestAddresses.getAddress(1) != null)
		{
			addresses[1] = ((AES67Subscription) subscription).mDestAddresses.getAddress(1);
		}
		mDestAddresses = new SdpDestinationAddresses(numAddresses, addresses);
	}

	public int getSlotId()
	{
		return mSlotId;
	}

	public IAES67FlowIdentity getFlowId()
	{
		return mFlowId;
	}

	public IpAddress getDestAddress(int interfaceIndex)
	{
		return mDestAddresses.getAddress(interfaceIndex).getHost();
	}

	public void setDestAddress(IpAddress address, int interfaceIndex)
	{
		// With assertions enabled this throws AssertionError; otherwise it does nothing.
		assert false;  // AES67 subscription unable to allow for the setting of the new destination addresses.
	}

	public int getNumberDestAddresses()
	{
		return mDestAddresses.getNumAddresses();
	}

	/**
	 * Always returns null, because every constructor sets or copies a null name.
	 */
	public String getDeviceName()
	{
		// Not used for AES67
		return mDeviceName;
	}

	public int getTransportType()
	{
		return 2;
	}

	/**
	 * Returns true if the slot id and flow id match this subscription.
	 *
	 * @param slotId The slot identifier for this subscription.
	 * @param flowId The flow id to compare.
	 * @return false if slotId is negative, flowId is null or either of them mismatches.
	 */
	public boolean equals(int slotId, IAES67FlowIdentity flowId)
	{
		// Slot 0 passes this check but never matches, since the constructors reject slot 0.
		if (slotId < 0 || flowId == null)
		{
			return false;
		}
		if (mSlotId != slotId)
		{
			return false;
		}
		else
		{
			return mFlowId.equals(flowId);
		}
	}

	/**
	 * Returns true if object is equal to the subscription on every level
	 *
	 * @param obj The object to compare with.
	 * @return false if object isn't an AES67Subscription, or if its slot id, interface count, flow id or destination address mismatches
	 */
	public boolean equals(Object obj)
	{
		// verify the object is of type AES67Subscription
		if (!(obj instanceof AES67Subscription))
		{
			return false;
		}

		// verify the slot IDs are the same
		AES67Subscription subscription = (AES67Subscription) obj;
		if (mSlotId != subscription.mSlotId)
		{
			return false;
		}

		if (mNumInterfaces != subscription.mNumInterfaces)
		{
			return false;
		}

		// verify the destination addresses are the same
		if (!mDestAddresses.getAddress(0).equals(subscription.mDestAddresses.getAddress(0)))
		{
			return false;
		}
		// The second address is compared only when there is more than one interface, and the
		// device name is never compared.
		if (mNumInterfaces > 1 && !mDestAddresses.getAddress(1).equals(subscription.mDestAddresses.getAddress(1)))
		{
			return false;
		}

		return mFlowId.equals(subscription.mFlowId);
	}

	/**
	 * Returns a hash code value for the subscription based on the destination slot ID string.
	 * @return The hash code.
	 */
	@Override
	public int hashCode()
	{
		// The hash is built from the slot id and destination hosts only, so subscriptions that
		// differ only in flow id share a hash.
		return toString().hashCode();
	}

	/**
	 * Gets the destination slot ID string from the subscription: the two-digit slot id, "@" and the destination host(s).
	 *
	 * @return The destination slot ID string.
	 */
	public String toString()
	{
		// Slot ids are zero-padded to two digits; for example, 5 gives "05@" and 123 gives "123@".
		return String.format("%02d", mSlotId) + "@" + mDestAddresses.toStringHost();
	}

	/**
	 * Gets a slightly more human-friendly ID for the subscription.
	 *
	 * @param separator Indicates the separator between the transmitter and receiver.
	 * @param includeAlias Indicates whether to include aliases when available.
	 * @return The destination slot ID string.
	 */
	public String toFriendlyString(String separator, boolean includeAlias)
	{
		// Copy from toString as this value isn't used
		return toString();
	}
}
