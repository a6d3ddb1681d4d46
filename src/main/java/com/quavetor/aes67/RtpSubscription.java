/*
 * Holds one RTP subscription: a nonzero slot number, a flow identity, a set of destination socket
 * addresses with one per network interface, and a device name. The first and third constructors
 * set at most two addresses, while the second takes a prepared address set as given. The device
 * name starts as null and is only ever filled by copying it from another subscription. Equality
 * checks the slot, the destination addresses, their count and the flow, in that order. The hash
 * and the string form come from the slot and the host text of the addresses.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.ISubscription;

public class RtpSubscription implements ISubscription
{
    private int mSlotId;
    private IRtpFlowIdentity mFlowId;
    private IRtpDestinationAddresses mDestAddresses;
    private String mDeviceName;


    //----------------------------------------------------------------------
    // Life Cycle
    //----------------------------------------------------------------------
    public RtpSubscription(int slot, RtpFlowIdentity flowId, int numInterfaces, IpAddress primDestAddr, IpAddress secDestAddr)
    {
        // Slot 0 counts as unset and is rejected, but negative slots pass; the addresses are not
        // checked here.
        if (slot==0 || flowId==null)
            throw new IllegalArgumentException("Subscriptions must have non-null values");

        mSlotId = slot;
        mFlowId = flowId;
        mDeviceName = null;

        // numInterfaces must be at least 1, because index 0 is written unconditionally; entries
        // past index 1 stay null.
        IpSocketAddress[] addrs = new IpSocketAddress[numInterfaces];

        // Only the host matters for a destination, so port 0 fills the socket address.
        addrs[0] = new IpSocketAddress(primDestAddr, 0);
        if (numInterfaces>1)
            addrs[1] = new IpSocketAddress(secDestAddr, 0);

        mDestAddresses = new RtpDestinationAddresses(addrs);
    }


    public RtpSubscription(int slot, IRtpFlowIdentity flowId, IRtpDestinationAddresses destAddrs)
    {
        if(slot == 0 || flowId == null)
        {
            throw new IllegalArgumentException("Subscriptions must have non-null values");
        }

        mSlotId = slot;
        mFlowId = flowId;
        mDeviceName = null;
        // The caller's address object is kept as is, not rebuilt, so this subscription shares it
        // with the caller.
        mDestAddresses = destAddrs;
    }

    public RtpSubscription(ISubscription subscription)
    {
        if (subscription == null)
            throw new IllegalArgumentException("Subscriptions must have non-null values");


        // The fields of the source are read directly, so only another RtpSubscription can be
        // copied.
        if (!(subscription instanceof RtpSubscription))
            throw new IllegalArgumentException("Subscription is not an AES67 Subscription");


        mSlotId = ((RtpSubscription) subscription).mSlotId;
        mFlowId = ((RtpSubscription) subscription).mFlowId;
        mDeviceName = ((RtpSubscription) subscription).mDeviceName;

        // A new container with the same count is built; a null entry in the source simply leaves
        // the matching slot null, and entries past index 1 are not copied.
        int numInterfaces = ((RtpSubscription) subscription).mDestAddresses.getNumAddresses();
        IpSocketAddress[] addrs = new IpSocketAddress[numInterfaces];

        if (((RtpSubscription) subscription).mDestAddresses.getAddress(0) != null)
            addrs[0] = ((RtpSubscription) subscription).mDestAddresses.getAddress(0);

        if (numInterfaces > 1)
            if (((RtpSubscription) subscription).mDestAddresses.getAddress(1) != null)
                addrs[1] = ((RtpSubscription) subscription).mDestAddresses.getAddress(1);

        mDestAddresses = new RtpDestinationAddresses(addrs);
    }



    //----------------------------------------------------------------------

    public int getSlotId()
    {
        return mSlotId;
    }

    //----------------------------------------------------------------------

    public IRtpFlowIdentity getFlowId()
    {
        return mFlowId;
    }

    //----------------------------------------------------------------------

    public IpAddress getDestAddress(int index)
    {
        // Only the host part is returned; the stored port is dropped.
        return mDestAddresses.getAddress(index).getHost();
    }

    //----------------------------------------------------------------------

    public void setDestAddress(IpAddress addr, int index)
    {
        assert(false);
    }


    public int getNumberDestAddresses()
    {
        return mDestAddresses.getNumAddresses();
    }

    //----------------------------------------------------------------------

    public String getDeviceName()
    {
        return mDeviceName;
    }

    @Override
    public int getTransportType()
    {
        // The same fixed transport type code is returned for every RTP subscription.
        return 2;
    }


    //----------------------------------------------------------------------

    public boolean equals(int slotId, IRtpFlowIdentity flowId)
    {
        // A negative slot or null flow never matches; slot 0 also never matches, since the
        // constructors reject it.
        if (slotId<0 || flowId==null)
            return false;

        if (mSlotId!=slotId)
            return false;

        return mFlowId.equals(flowId);
    }

    //----------------------------------------------------------------------

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof RtpSubscription))
            return false;

        RtpSubscription s = (RtpSubscription)o;

        // Cheapest checks first: slot, then the primary address, then the address count, then the
        // secondary address only when both sides have more than one.
        if (mSlotId!=s.mSlotId)
            return false;

        //Compare destination addresses on each interface
        if (!mDestAddresses.getAddress(0).equals(s.mDestAddresses.getAddress(0)))
            return false;

        if (mDestAddresses.getNumAddresses()!=s.mDestAddresses.getNumAddresses())
            return false;

        if (mDestAddresses.getNumAddresses()>1) //Dual Interface
        {
            //Compare Secondary Address
            if (!mDestAddresses.getAddress(1).equals(s.mDestAddresses.getAddress(1)))
                return false;
        }

        // The device name is not part of equality.
        return mFlowId.equals(s.mFlowId);
    }

    //----------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // The hash follows the slot and the address host text only; the flow identity does not
        // affect it.
        return toString().hashCode();
    }

    //----------------------------------------------------------------------

    @Override
    public String toString()
    {
        // Slots pad to two digits, so slot 5 gives "05@" plus the hosts, while slot 123 gives
        // "123@".
        return String.format("%02d", mSlotId) + "@" + mDestAddresses.toStringHost();
    }


    @Override
    public String toFriendlyString(String deviceName, boolean html)
    {
        // The device name and html flag are ignored.
        return toString(); //there is nothing device related, so return the default
    }

    //----------------------------------------------------------------------

    public IRtpDestinationAddresses getDestAddrs()
    {
        // Returns the held address object itself.
        return mDestAddresses;
    }
}
