/*
 * Runs queued Runnable tasks one at a time on a single named worker thread. scheduleDispatch
 * appends a task under the queue's lock and releases a semaphore permit. The worker waits on the
 * semaphore, polls one task and runs it, and loops until stop sets the flag and releases one more
 * permit. start must come first, since it creates the queue, semaphore and thread that the other
 * methods use.
 */
package com.quavetor.controller.model;

import com.quavetor.select.IEventDispatcher;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

public class EventDispatcher implements IEventDispatcher
{
    private String mName;
    private Queue<Runnable> mEvents;
    private boolean mStopping;
    private Semaphore mSemaphore;
    private Thread mThread;

    public EventDispatcher(String name)
    {
        mName = name;
    }

    public synchronized void start()
    {
        mThread = new Thread(() -> {
            Runnable event = null;
            while (!isStopping()) {
                try {
                    // Blocks until a permit exists; scheduleDispatch and stop each add one.
                    mSemaphore.acquire();
                    synchronized (mEvents) {
                        event = mEvents.poll();
                    }
                    // A permit released by stop can arrive with the queue empty, so poll may
                    // return null.
                    if (event != null)
                    {
                        event.run();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, mName);
        // These are assigned before mThread.start, so the worker sees them on its first pass.
        mEvents = new LinkedBlockingDeque<Runnable>();
        mSemaphore = new Semaphore(0);
        mStopping = false;
        mThread.start();
    }

    private synchronized boolean isStopping()
    {
        return mStopping;
    }

    public synchronized void stop()
    {
        mStopping = true;
        // Wakes a worker blocked in acquire so it re-reads the flag and leaves the loop.
        mSemaphore.release();
    }

    public void join()
    {
        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scheduleDispatch(Runnable r)
    {
        synchronized(mEvents)
        {
            mEvents.add(r);
            mSemaphore.release();
        }
    }

    public static void main(String[] args)
    {
        EventDispatcher ev = new EventDispatcher("Test");

        Runnable reenqueue = new Runnable()
        {
            long mCount = 100;
            public void run()
            {
                // With mCount starting at 100, the task reschedules itself 100 times, and its
                // 101st run stops the dispatcher.
                if (mCount > 0)
                {
                    System.out.println("Adding item (" + mCount + " left)");
                    ev.scheduleDispatch(this);
                    mCount--;
                }
                else
                {
                    ev.stop();
                }
            }
        };

        ev.start();
        ev.scheduleDispatch(reenqueue);
        ev.join();
    }
}
