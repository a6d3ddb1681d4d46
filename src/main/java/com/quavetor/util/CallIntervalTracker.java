/*
 * Reports the time between consecutive tick calls to a consumer, using a supplied clock or the
 * wall clock in milliseconds.
 */
package com.quavetor.util;

import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

public class CallIntervalTracker {

    private final LongConsumer intervalConsumer;
    private final LongSupplier timeSupplier;
    /**
     * -1 marks that there was no earlier tick, so the first tick only records its time. Ticks at
     * 1000, 1250 and 1600 report 250, then 350.
     */
    private long lastCallTime = -1;

    public CallIntervalTracker(final LongConsumer intervalConsumer) {
        this(intervalConsumer, System::currentTimeMillis);
    }

    /**
     * Takes any clock, but its readings should be non-negative: a negative reading stored as the
     * last time would look like no earlier tick.
     */
    public CallIntervalTracker(final LongConsumer intervalConsumer, final LongSupplier timeSupplier) {
        this.intervalConsumer = intervalConsumer;
        this.timeSupplier = timeSupplier;
    }

    public synchronized void tick() {
        final long now = timeSupplier.getAsLong();
        if (lastCallTime >= 0) {
            final long delta = now - lastCallTime;
            intervalConsumer.accept(delta);
        }
        lastCallTime = now;
    }
}
