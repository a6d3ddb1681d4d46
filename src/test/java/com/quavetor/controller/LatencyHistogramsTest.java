package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.stats.DevicesHistograms;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.stats.IHistogram;
import com.quavetor.timer.AggregatePoll;

import org.junit.jupiter.api.Test;

/**
 * Latency histograms of a device that keeps rx flow latency statistics: one per connection,
 * filled from the readings the latency poll asks for, as the network view runs that poll and the
 * device window's latency pane shows the histograms.
 */
class LatencyHistogramsTest {

    private static long count(IHistogram histogram) {
        long count = 0;
        for (int b = 0; b < histogram.numBins(); b++) {
            count += histogram.binAtIndex(b).getTotalCount();
        }
        return count;
    }

    @Test
    void latencyPollFillsTheHistogramOfTheConnectionFromStageBox() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        DevicesHistograms histograms = onEdt(() -> run.controllerModel().getDevicesHistograms());
        awaitTrue(() -> histograms.getDeviceLatencyHistograms(run.device("Console")).numConnections() == 1);
        IDeviceLatencyHistograms console = onEdt(() -> histograms.getDeviceLatencyHistograms(run.device("Console")));
        ConnectionLatencyHistogram histogram = onEdt(() -> console.connectionAtIndex(0).getHistogram());
        assertTrue(histogram.getName().startsWith("Stage-Box @ "), histogram.getName());
        // a device without the statistics has no histograms, and no latency tab
        assertNull(onEdt(() -> histograms.getDeviceLatencyHistograms(run.device("Amp-Rack"))));

        Object poller = new Object();
        AggregatePoll poll = onEdt(() -> run.mLogic.getPolls().getPoll("Console", 2));
        onEdt(() -> {
            poll.addPoller(poller, 1000);
            return null;
        });
        try {
            awaitTrue(() -> count(histogram) >= 2);
        } finally {
            onEdt(() -> {
                poll.removePoller(poller);
                return null;
            });
        }
    }
}
