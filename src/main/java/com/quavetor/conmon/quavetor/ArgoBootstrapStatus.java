package com.quavetor.conmon.quavetor;

import com.quavetor.ArgoMessageUtils;

import java.text.ParseException;

/**
   A status message used to check if a device is accepting the bootstrap message.
   Holds the identifier parsed from the device's host status.
**/

public class ArgoBootstrapStatus
   extends QuavetorMessage
{
   public ArgoBootstrapStatus(
      int version,
      int type,
      long cddUS,
      String status)
      throws ParseException
   {
      super(version, type, cddUS);
      // Parsing happens in the constructor, so a malformed status throws ParseException and no
      // message object is created.
      mId = ArgoMessageUtils.getArgoBootstrapHostStatusId(status);
   }

   public String getId()
   {
      return mId;
   }

   public String toString()
   {
      return super.toString() + " id=" + mId;
   }

   private String mId;
}
