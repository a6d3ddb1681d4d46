/*
 * Event queue that prints to standard error before and after each push and pop, and dispatches
 * events unchanged.
 */
package com.quavetor.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.EmptyStackException;

public class DebugEventQueue extends EventQueue {

    public DebugEventQueue() {
        super();
    }

    /**
     * The "finished" line is not printed when the base pop throws EmptyStackException.
     */
    @Override
    protected void pop() throws EmptyStackException {
        System.err.println("pop() starting");
        super.pop();
        System.err.println("pop() finished");
    }

    @Override
    public synchronized void push(EventQueue newEventQueue) {
        System.err.println("push(" + newEventQueue + ") starting");
        super.push(newEventQueue);
        System.err.println("push(" + newEventQueue + ") finished");
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        super.dispatchEvent(event);
    }

}
