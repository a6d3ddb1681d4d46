package com.quavetor.conmon;

import com.quavetor.net.IpSocketAddress;

import java.util.Arrays;

/**
 * Information about a subscription: what instance gets the subscription, and
 * what addresses they want to subscribe to.
 */

public class SubscriptionInfo
{
   // Object

   public SubscriptionInfo(InstanceId instanceID, IpSocketAddress[] addresses)
   {
      mInstanceID = instanceID;
      // The array is kept as given, not copied, and getAddresses returns that same array.
      mAddresses = addresses;
   }

// methods

   public InstanceId getInstanceID()
   {
      return mInstanceID;
   }

   public IpSocketAddress[] getAddresses()
   {
      return mAddresses;
   }

   public String toString()
   {
      // A null instance id throws NullPointerException here, and a null address array prints as
      // "null".
      return mInstanceID.toString() + ": " + Arrays.toString(mAddresses);
   }

   // instance vars
   private InstanceId mInstanceID;
   private IpSocketAddress mAddresses[];
}
