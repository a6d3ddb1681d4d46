/*
 * Consumer that forwards a value only when it is strictly greater than every value seen before.
 * Given 3, 1, 5, 5, 4, it forwards 3 and 5.
 */
package com.quavetor.util;

import java.util.function.Consumer;

public class HighWatermarkFilter<T extends Comparable<T>> implements Consumer<T> {

    private final Consumer<T> onNewHigh;
    /**
     * Null until the first value arrives, and that first value is always forwarded.
     */
    private T highWatermark;

    public HighWatermarkFilter(final Consumer<T> onNewHigh) {
        this.onNewHigh = onNewHigh;
        this.highWatermark = null;
    }

    @Override
    public synchronized void accept(final T value) {
        if (highWatermark == null || value.compareTo(highWatermark) > 0) {
            this.highWatermark = value;
            onNewHigh.accept(highWatermark);
        }
    }

    public T getHighWatermark() {
        return highWatermark;
    }
}
