/*
 * Common interface for guppy messages, each exposing an integer opcode.
 */
package com.quavetor.guppy;

public interface IGuppyMessage
{
    public int getOpcode();
}
