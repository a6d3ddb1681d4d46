/*
 * Received AES67 status message. The constructor takes the base header fields plus four status
 * values, and the getters only read them back, so an instance never changes after construction.
 */
package com.quavetor.conmon.quavetor;

/**
   AES67 Status
**/

public class Aes67Status
   extends QuavetorMessage
{
   public Aes67Status(
      int version,
      int type,
      long cddUS,
      boolean AES67ModeIsEnabled,
      boolean AES67ModeIsEnabledOnReboot,
      boolean CanSetRtpEnabled,
      int InteropMode)
   {
      super(version, type, cddUS);
      mAes67ModeIsEnabled = AES67ModeIsEnabled;
      mAes67ModeIsEnabledOnReboot = AES67ModeIsEnabledOnReboot;
      mCanSetRtpEnabled = CanSetRtpEnabled;
      // The InteropMode argument is kept as the info flags: it is what getInfoFlags returns and
      // what toString prints as infoFlags.
      mInfoFlags = InteropMode;
   }

   public boolean getAes67ModeIsEnabled()
   {
      return mAes67ModeIsEnabled;
   }

   public boolean getAes67ModeIsEnabledOnReboot()
   {
      return mAes67ModeIsEnabledOnReboot;
   }

   public boolean getCanSetRtpEnabled()
   {
      return mCanSetRtpEnabled;
   }

   public int getInfoFlags()
   {
      return mInfoFlags;
   }

   public String toString()
   {
      // Adds the four status values after the base version, type and delay text.
      return super.toString() +
         " aes67Enabled=" + mAes67ModeIsEnabled +
         " aes67EnabledOnReboot=" + mAes67ModeIsEnabledOnReboot +
         " canSetRtpEnabled=" + mCanSetRtpEnabled +
         " infoFlags=" + mInfoFlags;
   }

   private boolean mAes67ModeIsEnabled;
   private boolean mAes67ModeIsEnabledOnReboot;
   private boolean mCanSetRtpEnabled;
   private int mInfoFlags;
}
