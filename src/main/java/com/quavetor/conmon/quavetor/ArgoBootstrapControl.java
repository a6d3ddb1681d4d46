/*
 * Bootstrap request for a device: callers set the host id, host address and port, and
 * getJsonMessage turns them, with a fixed 60-second TTL, into JSON through ArgoMessageUtils.
 */
package com.quavetor.conmon.quavetor;

import com.quavetor.ArgoMessageUtils;
import com.quavetor.net.IpAddress;

/**
   Information used to bootstrap a device into an Argo network
**/

public class ArgoBootstrapControl
   extends QuavetorMessage
{
   public ArgoBootstrapControl(
      int version,
      int type,
      long cddUS)
   {
      super(version, type, cddUS);
   }

   public void setHostId(
      String hostId)
   {
      mHostId = hostId;
   }

   public void setHost(
      IpAddress host)
   {
      mHost = host;
   }

   public void setPort(
      int port)
   {
      mPort = port;
   }

   public String getJsonMessage()
   {
      // setHost must be called first, since a null host fails here. The port is cast to char,
      // which keeps only its low 16 bits, so 70000 becomes 4464.
      return ArgoMessageUtils.getArgoBootstrapAddHostJsonString(mHostId, mHost.toString(), (char) mPort, ttlSeconds, false);
   }

   public String toString()
   {
      return super.toString() + " hostId=" + mHostId + " host=" + mHost + " port=" + mPort + " ttlSeconds=" + ttlSeconds;
   }

   private String mHostId;
   private IpAddress mHost;
   private int mPort;
   private final int ttlSeconds = 60;
}
