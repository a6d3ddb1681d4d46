/*
 * Contract for marking an integer-identified component stale, with or without accompanying bytes.
 */
package com.quavetor.router.comms;

public interface IRouterMediaComms
{
    void markComponentStale(int component);
    void markComponentStale(int component, byte[] staleData);
}
