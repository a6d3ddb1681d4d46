/*
 * Received clear-config status that holds the supported and executed action-mode values from the
 * device, set once in the constructor and read back through getters.
 */
package com.quavetor.conmon.quavetor;

/**
   Clear Config Status
**/

public class ClearConfigStatus
   extends QuavetorMessage
{
   public ClearConfigStatus(
      int version,
      int type,
      long cddUS,
      int supportedActionModes,
      int executedActionModes)
   {
      super(version, type, cddUS);
      mSupportedActionModes = supportedActionModes;
      mExecutedActionModes = executedActionModes;
   }

   public int getExecutedModes()
   {
      return mExecutedActionModes;
   }

   public int getSupportedModes()
   {
      return mSupportedActionModes;
   }

   public String toString()
   {
      // Both values print in hexadecimal, so a supported value of 6 shows as supportedModes=0x6.
      return super.toString()
         + " supportedModes=0x" + Integer.toHexString(mSupportedActionModes)
         + " executedModes=0x" + Integer.toHexString(mExecutedActionModes);
   }

   private int mSupportedActionModes;
   private int mExecutedActionModes;
}
