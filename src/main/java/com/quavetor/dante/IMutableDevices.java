/*
 * Adds add and remove operations to the device list.
 */
package com.quavetor.dante;

public interface IMutableDevices extends IDevices
{
    public void addDevice(IDevice device);
    public boolean removeDevice(IDevice device);
    public IDevice removeDeviceAtIndex(int i);
    
    /**
     * Removes index 0 until the list is empty, so n devices take n calls. This needs
     * removeDeviceAtIndex to shrink numDevices, or the loop never ends.
     */
    public default void clear()
    {
        while (numDevices() > 0)
        {
            removeDeviceAtIndex(0);
        }
    }
}
