/*
 * Supplies chart guides for connection latency histograms: three markers at zero, half and the
 * full latency of the histogram's connection, with labels from DanteUtils.getLatencyString. It
 * gives no display range of its own.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.DanteUtils;
import com.quavetor.gui.stats.IHistogramDisplayScheme;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.stats.IHistogram;

public class ConnectionLatencyHistogramDisplayScheme implements IHistogramDisplayScheme
{
    @Override
    public Range getDisplayRange(IHistogram histogram)
    {
        return null;
    }

    @Override
    public Guide[] getGuides(IHistogram histogram)
    {
        // Any other histogram type gets no guides, because the latency is read only through
        // ConnectionLatencyHistogram's connection id.
        if (histogram == null || !(histogram instanceof ConnectionLatencyHistogram))
        {
            return null;
        }
        ConnectionLatencyHistogram connLatencyHist = (ConnectionLatencyHistogram)histogram;
        IDeviceLatencyHistograms.IConnectionId connId = connLatencyHist.getConnectionId();
        long latencyUs = connId.getLatencyUs();
        // Example: a latency of 3000 µs gives guides at 0, 1500 and 3000; integer division rounds
        // odd values down, so 1001 gives 500.
        long[] guideLocations = {0, latencyUs/2, latencyUs};
        Guide[] guides = new Guide[guideLocations.length];

        // Guides are labelled only when the latency is at least 1 ms.
        for (int i = 0; i < guides.length; i++)
        {
            if (latencyUs >= 1000)
            {
                guides[i] = new Guide(DanteUtils.getLatencyString(guideLocations[i], 1, false, latencyUs), guideLocations[i]);
            }
            else
            {
                guides[i] = new Guide(null, guideLocations[i]);
            }
        }
        return guides;
    }
}
