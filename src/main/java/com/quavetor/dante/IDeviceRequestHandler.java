/*
 * Adds a device name to request handling, plus send and retry calls that skip notification.
 */
package com.quavetor.dante;

public interface IDeviceRequestHandler extends IRequestHandler {
    public String getDeviceName();

    public void  retrySendNoNotify();
    public void  trySendNoNotify();
}
