package standin;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for the traffic counters of a simulated device's interface, from which it reports
 * its use: the bytes it sent and received since the last reading, over the time since then. Audio
 * goes in one packet a millisecond each way it flows, each with its headers; the clock leader
 * sends two clock messages every quarter second, which the other devices receive; each reading
 * is itself a request received and an answer sent. The packets counted are those whose send
 * times fall in the interval, so, as on a live device, one reading seldom equals the one before.
 */
final class InterfaceTraffic {

    /** Audio packets go out once a millisecond; the clock messages every quarter second. */
    private static final long AUDIO_PERIOD_NS = 1_000_000L;
    private static final long CLOCK_PERIOD_NS = 250_000_000L;

    /** Bytes of headers in each audio packet; bytes of one clock message; of a reading's request and answer. */
    private static final long AUDIO_HEADER = 66;
    private static final long CLOCK_MESSAGE = 90;
    private static final long READING_REQUEST = 100;
    private static final long READING_ANSWER = 160;

    /** When the simulated network started counting. */
    private static final long START = System.nanoTime();

    /** The time of each device's last reading. */
    private static final Map<Network.Device, Long> sLastReading = new IdentityHashMap<>();

    private InterfaceTraffic() {
    }

    /**
     * Use of device d's interface in bytes per second, {sent, received}, since its last reading,
     * for audio of txAudio bytes per second sent and rxAudio received.
     */
    static synchronized long[] read(Network.Device d, long txAudio, long rxAudio, boolean leader) {
        long now = System.nanoTime() - START;
        long last = sLastReading.getOrDefault(d, 0L);
        sLastReading.put(d, now);
        long elapsed = Math.max(1, now - last);
        long audioPackets = now / AUDIO_PERIOD_NS - last / AUDIO_PERIOD_NS;
        long clockMessages = 2 * (now / CLOCK_PERIOD_NS - last / CLOCK_PERIOD_NS);
        long sent = audioBytes(txAudio, audioPackets) + (leader ? clockMessages * CLOCK_MESSAGE : 0) + READING_ANSWER;
        long received = audioBytes(rxAudio, audioPackets) + (leader ? 0 : clockMessages * CLOCK_MESSAGE)
            + READING_REQUEST;
        return new long[] {perSecond(sent, elapsed), perSecond(received, elapsed)};
    }

    /** Bytes of that many audio packets of a flow of perSecond bytes of audio a second; none without audio. */
    private static long audioBytes(long perSecond, long packets) {
        return perSecond == 0 ? 0 : packets * (perSecond * AUDIO_PERIOD_NS / 1_000_000_000L + AUDIO_HEADER);
    }

    private static long perSecond(long bytes, long elapsedNs) {
        return Math.round(bytes * 1e9 / elapsedNs);
    }
}
