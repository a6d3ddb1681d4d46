package com.quavetor.select;

import javax.swing.SwingUtilities;

/**
 * This abstracts the event dispatching.
 * 
 * This is used for example by SchedulableSelect which processes asynchronously but must run
 * select handling within the event dispatch thread.
 */
public interface IEventDispatcher
{
    /**
     * Schedules the runnable for dispatch.
     * 
     * @param doTask
     */
    public void scheduleDispatch(Runnable doTask);
    
    /**
     * Returns the default which is the SwingUtilities.invokeLater().
     * @return
     */
    public static IEventDispatcher getDefault()
    {
        // invokeLater only queues the task on the Swing event dispatch thread and returns without
        // waiting for it to run.
        return doTask -> SwingUtilities.invokeLater(doTask);
    }
}
