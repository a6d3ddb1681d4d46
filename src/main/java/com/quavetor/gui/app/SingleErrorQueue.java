package com.quavetor.gui.app;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.BiConsumer;

/**
 * Shows at most one error at a time through the display function. The next error waits until the
 * callback passed with the current one has run.
 */
public class SingleErrorQueue {
    private final Object mLock = new Object();
    private final BiConsumer<String, Runnable> mErrorDisplayFunction;

    private final Queue<String> mErrorQueue = new LinkedList<>();
    private String mCurrentError = null;
    private boolean mIsShowing = false;

    public SingleErrorQueue(BiConsumer<String, Runnable> errorDisplayFunction) {
        mErrorDisplayFunction = errorDisplayFunction;
    }

    /**
     * Adds an error message to the queue if it's not a duplicate.
     * If a new message is received while an old one is pending, the old one(s) are cleared.
     * The 'errorMessage' parameter can be null or empty, in which case call is ignored and no queue is cleared.
     */
    public void showError(String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            return;
        }

        synchronized (mLock) {
            if (errorMessage.equals(mCurrentError) || mErrorQueue.contains(errorMessage)) {
                System.out.println("Duplicate error ignored: " + errorMessage);
                return;
            }

            if (mCurrentError != null) {
                // Only the current error is kept pending. For example, a queue of [A (showing), B]
                // becomes [A, C] when C arrives.
                mErrorQueue.retainAll(List.of(mCurrentError));
            }

            mErrorQueue.offer(errorMessage);
        }

        // Start the drain loop.
        drainQueue();
    }

    /**
     * Shows an Error message if no other error is displayed.
     */
    private void drainQueue() {
        synchronized (mLock) {
            // Only one error is handed to the display function at a time.
            if (mIsShowing || mErrorQueue.isEmpty()) {
                return;
            }

            // Pick the next error.
            mCurrentError = mErrorQueue.peek();
            mIsShowing = true;
        }

        // Called outside the lock so other threads can queue errors while this one is being shown.
        mErrorDisplayFunction.accept(mCurrentError, () -> {
            synchronized (mLock) {
                // Removes the acknowledged error, which sits at the head of the queue.
                mErrorQueue.remove(mCurrentError);
                mCurrentError = null;
                mIsShowing = false;
            }
            // Draining again after acknowledgement.
            drainQueue();
        });
    }
}
