package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the sockets and timers of the native library: the queue of callbacks that the
 * natives fill and that {@code Select.nProcess} empties on the event thread.
 * Natives only change state and post here; nothing is called back inside the native call that
 * caused it. {@link #await} is what {@code Select.nSelect} does, {@link #runDue} what
 * {@code Select.nProcess} does.
 */
public final class Loop {

    private static final List<Event> sQueue = new ArrayList<>();

    /** The callbacks being run by {@link #runDue}, so that {@link #drop} reaches them too. */
    private static List<Event> sRunning = new ArrayList<>();

    private Loop() {
    }

    private static final class Event {
        final Object mOwner;
        final long mDue;
        final Runnable mCallback;
        boolean mDropped;

        Event(Object owner, long due, Runnable callback) {
            mOwner = owner;
            mDue = due;
            mCallback = callback;
        }
    }

    /**
     * Queues a callback; it runs on the event thread in the next {@code Select.nProcess}.
     * The owner (a handle as Long, or the Java object of an instance native) lets
     * {@link #drop} remove it again when its target is closed or deleted.
     */
    public static void post(Object owner, Runnable callback) {
        postLater(owner, 0, callback);
    }

    /** Queues a callback that runs no earlier than delayMs from now. */
    public static void postLater(Object owner, long delayMs, Runnable callback) {
        synchronized (sQueue) {
            sQueue.add(new Event(owner, System.currentTimeMillis() + delayMs, callback));
            sQueue.notifyAll();
        }
    }

    /** Removes every queued callback of this owner. */
    public static void drop(Object owner) {
        synchronized (sQueue) {
            sQueue.removeIf(e -> e.mOwner.equals(owner));
            for (Event e : sRunning) {
                if (e.mOwner.equals(owner)) {
                    e.mDropped = true;
                }
            }
        }
    }

    /** Waits until a queued callback is due or timeoutMs has passed; returns the number due. */
    static int await(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (sQueue) {
            while (true) {
                long now = System.currentTimeMillis();
                int due = 0;
                long next = end;
                for (Event e : sQueue) {
                    if (e.mDue <= now) {
                        due++;
                    } else {
                        next = Math.min(next, e.mDue);
                    }
                }
                if (due > 0 || now >= end) {
                    return due;
                }
                try {
                    sQueue.wait(next - now);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
        }
    }

    /**
     * Runs, in order, the callbacks that are due now; those queued meanwhile wait for the next
     * call. Each runs on its own, so one that throws does not stop the others.
     */
    static void runDue() {
        List<Event> due = new ArrayList<>();
        synchronized (sQueue) {
            sRunning = due;
            long now = System.currentTimeMillis();
            for (Iterator<Event> it = sQueue.iterator(); it.hasNext(); ) {
                Event e = it.next();
                if (e.mDue <= now) {
                    due.add(e);
                    it.remove();
                }
            }
        }
        for (Event e : due) {
            synchronized (sQueue) {
                // a callback that ran before may have closed this one's target
                if (e.mDropped) {
                    continue;
                }
            }
            try {
                e.mCallback.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
