package com.quavetor.router;

import com.quavetor.dante.IDevice;

import java.util.Collections;
import java.util.List;

public interface ILatencyScheme {
    List<LatencyOption> getLatencyOptionsForDevice(IDevice device);
    List<LatencyOption> getRtpLatencyOptionsForDevice(IDevice device);

    /**
     * Find the FPP value corresponding to the given latency.
     */
    static int getFppForLatency(List<LatencyOption> options, Long latencyUs) {
        int index = Collections.binarySearch(options, latencyUs,
                (o1, o2) -> Long.compare(((LatencyOption) o1).getLatencyUs(), (Long) o2));

        if (index < 0) {
            // Didn't find exact match.  Take the largest item below it.
            index = -index - 1 - 1;
        }
        // A latency below every option gives -1 here, so it is clamped to the first, lowest
        // option.
        index = Math.max(index, 0);
        return options.get(index).getFpp();
    }
}
