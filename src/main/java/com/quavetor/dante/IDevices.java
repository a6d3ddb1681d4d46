/*
 * Declares a read-only, index-addressed and observable list of devices that can be looked up by
 * name. The nested Update carries each change notification. Its type fixes which of the old and
 * new device must be present.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

public interface IDevices extends IObservable
{
    public int numDevices();
    public IDevice deviceAtIndex(int i);
    public int getDeviceIndex(IDevice device);

    /**
     * A negative index from getDeviceIndex means the device is absent, so no separate membership
     * lookup is needed.
     */
    public default boolean contains(IDevice device)
    {
        return (getDeviceIndex(device) >= 0);
    }

    public IDevice deviceWithName(String name);
    public IDevice[] getDeviceArray();

    /**
     * Event object for list changes; the type decides which device references are set.
     */
    public static class Update implements IUpdateConstants
    {
        private String mType;
        private IDevice mOldDevice;
        private IDevice mNewDevice;
        
        /**
         * Types are matched with ==, so only the literal strings match. "added" needs only a new
         * device, "removed" only an old one, "replaced" needs two distinct devices, and "reset"
         * needs neither. The asserts hold only with assertions enabled.
         */
        public void set(String type, IDevice oldDevice, IDevice newDevice)
        {
            mType = type;
            mOldDevice = oldDevice;
            mNewDevice = newDevice;
            
            if (mType == "added")
            {
                assert (mOldDevice == null);
                assert (mNewDevice != null);
            }
            else if (mType == "replaced")
            {
                assert (mOldDevice != null);
                assert (mNewDevice != null);
                assert (mOldDevice != mNewDevice);
            }
            else if (mType == "removed")
            {
                assert (mOldDevice != null);
                assert (mNewDevice == null);
            }
            else if (mType == "reset")
            {
                assert (mOldDevice == null);
                assert (mNewDevice == null);
            }
            else
            {
                assert (false);
            }
        }

        public String getType()
        {
            return mType;
        }

        public IDevice getOldDevice()
        {
            return mOldDevice;
        }

        public IDevice getNewDevice()
        {
            return mNewDevice;
        }

        @Override
        public String toString()
        {
            // Builds text such as "replaced/A->B". It reads names only from the devices this type
            // guarantees, so a "reset" event prints just its type.
            if (mType == "added")
            {
                return mType + "/" + mNewDevice.getName();
            }
            
            if (mType == "replaced")
            {
                return mType + "/" + mOldDevice.getName() + "->" + mNewDevice.getName();
            }
            
            if (mType == "removed")
            {
                return mType + "/" + mOldDevice.getName();
            }
            
            return mType;
        }
    }
}
