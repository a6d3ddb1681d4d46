/*
 * Finds threads that look stuck by comparing two snapshots of thread stacks. getBlockedThreads
 * takes two maps from Thread to StackTraceElement[]. It reports a thread when its stack is
 * identical in both and its top frame is not one of the waits listed in BLOCKING_METHODS.
 * getAllThreads and getTopLevelThreadGroup enumerate live threads by climbing to the root thread
 * group.
 */
package com.quavetor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/** Utility functions for thread management */
public class ThreadUtils
{
    /**
     * Climbs parent links from the current thread's group until it reaches a group with no parent.
     */
    static public ThreadGroup getTopLevelThreadGroup()
    {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup tp;
        
        while ((tp = tg.getParent()) != null) 
            tg = tp;
        
        return tg;
    }
    
    static public Thread[] getAllThreads()
    {
        ThreadGroup tg = getTopLevelThreadGroup();
        int ac = tg.activeCount();
        // activeCount is only an estimate, so the array is made twice as large to leave room for
        // threads started meanwhile; enumerate stores at most the array's length and returns how
        // many it stored.
        Thread[] tmp = new Thread[ac*2];
        
        int len = tg.enumerate(tmp);
        
        // Trim output
        Thread[] result = new Thread[len];
        System.arraycopy(tmp, 0, result, 0, len);
        
        return result;
    }

    /**
     * Class and method pairs which, when they are the top frame, mean a thread is waiting by
     * design rather than stuck.
     */
    public static final String[][] BLOCKING_METHODS = new String[][]
    {
        { "java.lang.Object"                    , "wait"                },
        { "java.lang.Thread"                    , "sleep"               },
        { "com.apple.dnssd.AppleService"        , "BlockForData"        },
        { "sun.awt.windows.WToolkit"            , "eventLoop"           },
        { "java.net.PlainDatagramSocketImpl"    , "receive0"            },
        { "com.quavetor.select.Select"          , "nSelect"             },
    };
    
    static public boolean isBlockingMethod(StackTraceElement ste)
    {
        for(int i = 0; i < BLOCKING_METHODS.length; i++)
        {
            if (    ste.getClassName().equals(BLOCKING_METHODS[i][0]) && ste.getMethodName().equals(BLOCKING_METHODS[i][1]) )
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Compares element by element; stacks of different depth are never equal.
     */
    static public boolean equals(StackTraceElement[] a, StackTraceElement[] b)
    {
        if (a.length != b.length)
            return false;
        
        for(int i = 0; i < a.length; i++)
        {
            if (!a[i].equals(b[i]))
                return false;
        }
        
        return true;
    }
    
    @SuppressWarnings("unchecked")
    static public ArrayList getBlockedThreads(Map before, Map after)
    {
        // Stays null when no thread qualifies, so callers get null rather than an empty list.
        ArrayList result = null;
        
        Iterator itt = after.keySet().iterator();
        
        while(itt.hasNext())
        {
            Thread t = (Thread)itt.next();
            
            if (Thread.currentThread() == t)
            {
                // Our thread will always be in exactly the same place
                continue;
            }
            
            // Threads present only in the later snapshot have no earlier stack to compare and are
            // skipped.
            if (before.containsKey(t))
            {
                StackTraceElement[] steBefore = (StackTraceElement[]) before.get(t);
                StackTraceElement[] steAfter = (StackTraceElement[]) after.get(t);

                // An empty stack has no top frame to check, so it is skipped; otherwise
                // steBefore[0] is the innermost frame.
                if (    steBefore.length != 0 
                    &&  equals(steBefore, steAfter) 
                    &&  !isBlockingMethod(steBefore[0]) )
                {
                    if (result == null)
                        result = new ArrayList();
                  
                    result.add(t);
                }
            }
        }

        return result;
    }
}
