/*
 * Base for Quavetor messages that keeps the shared header of version, type and congestion delay.
 * Subclasses pass these through super and extend the header text in their own toString.
 */
package com.quavetor.conmon.quavetor;

import com.quavetor.util.Version;

/**
   Base class for Quavetor Message.
*/

public class QuavetorMessage
   implements IQuavetorMessage
{
// QuavetorMessage

   public QuavetorMessage(
      int version,
      int type,
      long cddUS)
   {
      // The int version is converted once here, and getVersion returns the resulting Version.
      mVersion = Version.int88ToVersion(version);
      mType = type;
      mCongestionDelayUS = cddUS;
   }

   // implementation of IQuavetorMessage

   public Version getVersion()
   {
      return mVersion;
   }

   public int getType()
   {
      return mType;
   }

   public long getCongestionDelayUS()
   {
      return mCongestionDelayUS;
   }

   public String toString()
   {
      // A type that getTypeString does not know prints as type=null.
      return "version=" + mVersion +
         " type=" + QuavetorMessageUtils.getTypeString(mType) +
         " delay=" + mCongestionDelayUS + "us";
   }

// instance data
   private Version mVersion;
   private int mType;
   private long mCongestionDelayUS;
}
