/*
 * Read-only channel settings: sample rate, encoding, delay in samples, and their allowed choices.
 */
package com.quavetor.ape;

public interface IApeChannelConfiguration {
   AvailableSampleRates getAvailableSampleRates();

   AvailableEncodings getAvailableEncodings();

   int getSampleRate();

   int getEncoding();

   long getDelaySamples();
}
