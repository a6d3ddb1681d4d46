/*
 * Background thread that takes a snapshot of all thread stacks every 10 seconds and hands the
 * previous and current snapshots to ThreadUtils.getBlockedThreads. A null result makes the newer
 * snapshot the baseline. Otherwise it logs each listed thread with its stack from the newer
 * snapshot, once, and ends.
 */
package com.quavetor.util;

import java.util.ArrayList;
import java.util.Map;

public class DeadlockThread extends Thread {

    private Log mLog = null;

    public DeadlockThread(Log log) {
        mLog = log;
    }

    /**
     * Volatile so that a store from another thread is seen by the loop. It is read once per
     * 10-second cycle, so stopping can lag by up to one sleep plus one snapshot check.
     */
    public volatile boolean mStopFlag = false;

    @Override
    public void run()
    {
        Map before = null;
        Map after = null;

        before = Thread.getAllStackTraces();
        while (mStopFlag == false) {
            try {
                // An interrupt only cuts the sleep short; the exception is ignored and the
                // snapshot check still runs.
                Thread.sleep(10000);
            }
            catch (InterruptedException interruptedException) {
            }

            after = Thread.getAllStackTraces();
            ArrayList blocked = ThreadUtils.getBlockedThreads(before, after);
            if (blocked == null) {
                before = after;
                continue;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("DEADLOCKED THREADS:\n");
            for (int i=0; i<blocked.size(); i++) {
                Thread t = (Thread)blocked.get(i);
                buffer.append("  "+t+"\n");
                StackTraceElement[] ste = (StackTraceElement[])after.get(t);
                for (int j=0; j<ste.length; j++) {
                    buffer.append("    "+ste[j]+"\n");
                }
            }

            // Without a log the report goes to standard error.
            if (mLog != null) {
                mLog.log(Log.ERROR, null, buffer.toString());
            }
            else {
                System.err.println(buffer.toString());
            }

            break;
        }

        if (mLog != null) {
            mLog.log(Log.INFO, null, "Deadlock thread completed");
        }
    }

}
