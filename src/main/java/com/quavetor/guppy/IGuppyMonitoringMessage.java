/*
 * Monitoring messages add an integer getSeqnum value to their opcode.
 */
package com.quavetor.guppy;

public interface IGuppyMonitoringMessage extends IGuppyMessage
{
    public int getSeqnum();
}
