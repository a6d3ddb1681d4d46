/*
 * Read-only model of a device that adds, to its identity and properties, channel and flow objects
 * looked up by direction and index, plus the address on a given interface.
 */
package com.quavetor.ape;

import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

public interface IApeDevice
extends IApeDeviceId, IApeDeviceProperties {
   interface IChannel
   extends IApeChannelConfiguration {
      int getIndex();
   }

   interface ITxChannel
   extends IChannel {
   }

   interface IRxChannel
   extends IChannel {
      long getMissingSamples();
   }

   interface IFlow {
      int getIndex();
      IpSocketAddress getAddress();
      int getInterfaceIndex();
      int getEncoding();
      int numSlots();
      int getStatus();
   }

   interface ITxFlow
   extends IFlow {
      int getFpp();

      int[] getSlots();
   }

   interface IRxFlow
   extends IFlow {
      long getLatencySamples();

      /**
       * Two-level array, unlike the one-level int[] returned by ITxFlow.getSlots.
       */
      int[][] getSlots();
   }

   IpAddress addressOnInterface(int ifIndex);

   /**
    * Returns a configuration covering a whole direction, not a single channel.
    */
   IApeChannelConfiguration getGlobalChannelConfiguration(int dir);

   IChannel channelAtIndex(int dir, int index);

   IFlow flowAtIndex(int dir, int index);
}
