/*
 * Outgoing AES67 control message whose three settings start unset and are filled in by setters
 * after construction, and toString appends them to the base header text.
 */
package com.quavetor.conmon.quavetor;

/**
   AES67Control
**/

public class AES67Control
   extends QuavetorMessage
{
   public AES67Control(
      int version,
      int type,
      long cddUS)
   {
      super(version, type, cddUS);
   }

   /**
    * Each setting is boxed, so null can mean the setting is left out, and an unset one reads back
    * and prints as null.
    */
   public void setAES67Enable(Boolean bE)
   {
      mAES67ModeEnable = bE;
   }

   public Boolean getAES67Enable()
   {
      return mAES67ModeEnable;
   }

   public void setInteropInfoFlag(Integer biFlag)
   {
      // Stored as the interop mode, so it is what getInteropMode returns.
      mInteropMode = biFlag;
   }

   public Integer getInteropMode()
   {
      return mInteropMode;
   }

   public void setRtpAudioEnabled(Boolean rAE)
   {
      mRtpAudioEnabled = rAE;
   }

   public Boolean getRtpAudioEnabled()
   {
      return mRtpAudioEnabled;
   }

   public String toString()
   {
      return super.toString()
         + " aes67Enable=" + mAES67ModeEnable
         + " interopMode=" + mInteropMode
         + " rtpAudioEnabled=" + mRtpAudioEnabled;
   }

   // instance data
   private Boolean mAES67ModeEnable;
   private Integer mInteropMode;
   private Boolean mRtpAudioEnabled;
}
