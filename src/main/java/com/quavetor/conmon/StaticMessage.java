/*
 * Immutable holder for one control-monitoring message. The constructor wraps the raw source device
 * bytes and the process number into an InstanceId, and the vendor bytes into an Id64. The getters
 * then hand those values and the body back unchanged.
 */
package com.quavetor.conmon;

import com.quavetor.util.Id64;

/**
 * Static message.
 */

public class StaticMessage implements IConmonMessage
{
   public StaticMessage(
      int seqnum,
      int messageClass,
      byte[] sourceDevice,
      int sourceProcess,
      byte[] vendorId,
      byte[] body)
   {
      mSeqNum = seqnum;
      mMessageClass = messageClass;
      mSourceId = new InstanceId(sourceDevice, sourceProcess);
      mVendorId = new Id64(vendorId);
      // The body array is stored by reference, so later changes the caller makes to it show
      // through getBody.
      mBody = body;
   }

   // implement IConmonMessage

   public int getSeqnum()
   {
      return mSeqNum;
   }

   public int getMessageClass()
   {
      return mMessageClass;
   }

   public InstanceId getSourceId()
   {
      return mSourceId;
   }

   public Id64 getVendorId()
   {
      return mVendorId;
   }

   public int getBodySize()
   {
      // A null body reports a size of 0 rather than failing.
      return mBody != null ? mBody.length : 0;
   }

   public byte[] getBody()
   {
      return mBody;
   }

   public String toString()
   {
      return "seq=" + mSeqNum +
         " class=" + mMessageClass +
         " source=" + mSourceId +
         " vendor=" + mVendorId +
         " body.length=" + (mBody != null ? mBody.length : 0);
   }

   private int mSeqNum;
   private int mMessageClass;
   private InstanceId mSourceId;
   private Id64 mVendorId;
   private byte[] mBody;
}
