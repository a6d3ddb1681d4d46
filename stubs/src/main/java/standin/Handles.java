package standin;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native objects' addresses: handles and request ids, unique for the whole
 * process and never 0.
 */
public final class Handles {

    private static final AtomicLong sNextHandle = new AtomicLong(0x1000);
    private static final AtomicLong sNextRequest = new AtomicLong(1000);

    private Handles() {
    }

    /** A fresh handle for a native object. */
    public static long next() {
        return sNextHandle.incrementAndGet();
    }

    /** A fresh request id (the program asserts ids are not 0). */
    public static long nextRequestId() {
        return sNextRequest.incrementAndGet();
    }
}
