/*
 * Capacity figures, mostly per direction: interface, channel and flow counts, slot limits, channel
 * indexes, Fpp range and latency limit.
 */
package com.quavetor.ape;

public interface IApeDeviceProperties {
   int numInterfaces();

   int numChannels(int dir);

   int numFlows(int dir);

   int maxFlowSlots(int dir);

   int[] getChannelIndexes(int dir);

   int getTxMinFpp();

   int getTxMaxFpp();

   int getTxNullChannelIndex();

   long getRxMaxLatencySamples();
}
