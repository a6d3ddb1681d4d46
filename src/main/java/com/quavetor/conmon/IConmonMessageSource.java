/*
 * An empty marker type, used as the source argument of messageReceived.
 */
package com.quavetor.conmon;

public interface IConmonMessageSource
{
}
