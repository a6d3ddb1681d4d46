package com.quavetor.dante;

import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.ITxFlow;

import java.text.DecimalFormat;

/**
 * <p>
 * Utility functions for computing Dante related parameters.
 * </p>
 *
 */
public class DanteUtils {
    
    /**
     * For the given flow, derive the bits-per-second based on the current state of the
     * flow and its audio format.
     * @param flow the flow to consider
     * @return the number of bits per second, or 0 if not determined.
     */
    public static int flowBandwidthBitsPerSecond(ITxFlow flow) {
        // A null flow and a non-audio format both give 0.
        IFormat fmt = (flow != null) ? flow.getFormat() : null;
        if (!(fmt instanceof AudioFormat)) {
            // currently only support audio formats
            return 0;
        }
        AudioFormat af = (AudioFormat) fmt;
        return deriveAudioFlowBandwidthBitsPerSecond
                (af.getRate(), af.getEncoding(), flow.getFpp(), flow.numSlots());
    }
    
    /**
     * For the given audio format parameters, compute the bits per second used by the flow.
     * This includes a fixed per-packet header overhead.
     * @param srate the sample rate in Hz
     * @param encoding the audio encoding (physical audio bit width)
     * @param fpp the frames-per-packet
     * @param numSlots the number of audio slots in the stream
     * @return the number of bits per second
     */
    public static int deriveAudioFlowBandwidthBitsPerSecond
            (int srate, int encoding, int fpp, int numSlots) {
        // An fpp of 0 would divide by zero below. An encoding with no known sample size also gives
        // 0.
        if (fpp == 0)
            return 0;
        int sampleSize = AudioFormat.bytesPerSample(encoding);
        if (sampleSize == 0)
            return 0;
        
        int frameSize = sampleSize * numSlots;
        // fixed per-packet header overhead in bytes
        int headerSize = 63;
        // Example with 3 bytes per sample: 48000 Hz, fpp 16 and 4 slots give frame 12, packet 63 +
        // 192 = 255 bytes, and 255 * 48000 / 16 = 765000 bytes. Multiplying before dividing keeps
        // fractional packet rates, e.g. 44100 / 16 = 2756.25. packetSize * srate is an int, so it
        // must stay below 2^31.
        int packetSize = headerSize + fpp * frameSize;
        
        // packets per second = srate / fpp
        // bytes per second = srate * packetSize / fpp
        int bandwidthBytes = packetSize * srate / fpp;
        // This product is also an int, so the rate must stay under about 268 million bytes per
        // second.
        int bandwidthBits = 8 * bandwidthBytes;
        
        return bandwidthBits;
    }
    
    // maps to number of decimal places 0, 1, 2 or 3
    public static final DecimalFormat LATENCY_MS_FORMATS[] = {
            new DecimalFormat("0"),
            new DecimalFormat("0.#"),
            new DecimalFormat("0.##"),
            new DecimalFormat("0.###")
    };
    
    /**
     * Display the given latency value using the latency value for the scale.
     * @param latencyUs the latency in microseconds
     * @return the displayable value
     */
    public static String getLatencyString(long latencyUs) {
        return getLatencyString(latencyUs, 1, true, latencyUs);
    }
    /**
     * Convert the given latency value in microseconds to something friendly.
     * @param latencyUs the latency
     * @param numDecimalPlaces the maximum number of decimal places in addition to the decimal point.
     * @param addSuffix true to append the unit
     * @param referenceLatencyUs a reference value for scaling; below 1000 the value is shown in microseconds,
     * otherwise in milliseconds
     */
    public static String getLatencyString(
            long latencyUs, 
            int numDecimalPlaces,
            boolean addSuffix,
            long referenceLatencyUs) {
        // The reference value, not latencyUs, picks the unit, so several values can share one
        // scale. Below 1000 the raw microseconds are shown and numDecimalPlaces is ignored.
        if (referenceLatencyUs < 1000L)
            return latencyUs + (addSuffix ? " usec" : "");
        // otherwise, we're using milliseconds to show the value
        numDecimalPlaces = Math.min(numDecimalPlaces, LATENCY_MS_FORMATS.length - 1);
        // More than 3 places is clamped to 3. Example: 2440 with 1 place gives "2.4 msec", 6543
        // with 2 gives "6.54 msec"; trailing zeros are dropped, so 2000 gives "2 msec".
        DecimalFormat format = LATENCY_MS_FORMATS[numDecimalPlaces]; 
        double d = (double) latencyUs;
        d = d / 1000.0;
        return format.format(d) + (addSuffix ? " msec" : "");
    }
    
    /**
     * Display the given sample rate.
     * @param samplerate the sample rate in Hz
     * @return the displayable value
     */
    public static String getSampleRateString(long samplerate) {
        // Only the three 44.1 kHz multiples get a decimal; other rates truncate, e.g. 48000 gives
        // "48k" and 22050 gives "22k".
        switch ((int) samplerate) {
        case 44100: return "44.1k";
        case 88200: return "88.2k";
        case 176400: return "176.4k";
        default: return samplerate / 1000 + "k";
        }
    }
    
    private static final long PRIVATE_LONG = 0x1000;
    
    /**
     * Return true if the given encoding range is in the private range.
     */
    public static boolean isPrivateEncoding(long encoding) {
        // 0x1000 and above shows as "Custom (0x1000)"; anything lower shows as "PCM n", e.g. "PCM
        // 24".
        return encoding >= PRIVATE_LONG;
    }
    
    /**
     * Return a displayable string for the given encoding.
     */
    public static String getEncodingString(long encoding) {
        String pcmEncodingString = "PCM";  
        if (isPrivateEncoding(encoding))
            return "Custom (0x" + Long.toHexString(encoding) + ")";
        else
            return pcmEncodingString + " " + encoding;
    }
    
    public static final int BANDWIDTH_TEST[][] = {
        // srate, encoding, fpp, numSlots
        { 48000, 24, 16, 1 },
        { 44100, 24, 16, 4 },
        { 48000, 24, 16, 4 },
        { 96000, 24, 16, 4 },
        { 48000, 16, 16, 4 },
        { 48000, 24, 16, 4 },
        { 48000, 32, 16, 4 },
        { 48000, 24, 4, 4 },
        { 48000, 24, 8, 4 },
        { 48000, 24, 16, 4 },
        { 48000, 24, 32, 4 },
        { 48000, 24, 64, 4 },
    };
    
    /**
     * Prints bandwidth and latency tables to standard error and changes no state.
     */
    public static void main(String arg[]) {
        for (int i = 0; i < BANDWIDTH_TEST.length; i++) {
            int srate = BANDWIDTH_TEST[i][0];
            int encoding = BANDWIDTH_TEST[i][1];
            int fpp = BANDWIDTH_TEST[i][2];
            int numSlots = BANDWIDTH_TEST[i][3];
            int bandwidth = deriveAudioFlowBandwidthBitsPerSecond(srate, encoding, fpp, numSlots);
            String bandwidthString = "";
            if (bandwidth >= 1000)
                bandwidthString = (bandwidth / 1000) + " KBps";
            else
                bandwidthString = bandwidth + " Bps";
            System.err.println("Flow " + i + ": " + bandwidthString + 
                    "   format=" + srate + "/" + encoding + " fpp=" + fpp + " numSlots=" + numSlots);
        }
        
        long values[] = { 150, 250, 500, 1000, 2000, 4000, 5000, 6000, 
                10000, 337, 1100, 2440, 6543 };
        for (int v = 0; v < values.length; v++) {
            System.err.print("v=" + values[v]);
            for (int i = 0; i <= 3; i++)
                System.err.print("\t" + getLatencyString(values[v], i, true, values[v]));
            System.err.println();
        }
    }

    /** 
     * Return true if the given rx channel has an audio encoding as far as Dante Controller is
     * concerned.
     */
    public static boolean hasStandardEncoding(IChannel rx) {
        // Only media type 3 is inspected. A channel without available formats counts as not
        // standard.
        if (rx.getMediaType() != 3)
            return true; // consider all other media types to be standard appearing
        IAvailableFormats af = rx.getAvailableFormats();
        return af != null && af.hasVisibleEncoding();
    }

}
