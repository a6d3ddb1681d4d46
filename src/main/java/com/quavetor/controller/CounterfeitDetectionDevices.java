/*
 * Sorts devices into counterfeit and legit maps by asking CounterfeitDetectionDatabase about each
 * device's DeviceIdentity, and mirrors every counterfeit match as an issue in the shared
 * DefaultIssues registry. addDevice classifies a device when it arrives, refresh reclassifies
 * every known device after a new database loads, and removeDevice forgets a device and clears its
 * issue. A set of device names kept for the whole session makes addDevice and refresh return true
 * only the first time a name is seen as counterfeit. The getters return copies of the map keys.
 */
package com.quavetor.controller;

import com.quavetor.dante.IDevice;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.DeviceIssueCounterfeitMatch;
import com.quavetor.health.DeviceIssueKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CounterfeitDetectionDevices
{
    /**
     * Shared issue registry: each counterfeit device has one issue under a DeviceIssueKey of its
     * name and code 11, and setting null for that key clears it.
     */
    private DefaultIssues mIssues;
    public CounterfeitDetectionDevices(ControllerApplication application)
    {
        mCounterfeitDetectionDatabase = application.getCounterfeitDetectionDatabase();
        mIssues = application.getDefaultIssues();
        mCounterfeitDevices = new HashMap<IDevice, DeviceIdentity>();
        mLegitDevices = new HashMap<IDevice, DeviceIdentity>();
        mCounterfeitDeviceHistory = new HashSet<String>();
    }
    
    /**
     * Does nothing and returns false unless loadDatabase reports a newly loaded database. Returns
     * true if at least one legit device turns counterfeit and its name is not yet in the session
     * history.
     */
    public boolean refresh()
    {
        // check for changes to the database
        boolean newCounterfeitDeviceDetected = false;
        boolean newDatabaseLoaded = mCounterfeitDetectionDatabase.loadDatabase();
        if(newDatabaseLoaded)
        {
            // Fresh maps are filled and swapped in at the end, so neither field changes while it
            // is being iterated.
            Map<IDevice, DeviceIdentity> counterfeitDevice = new HashMap<IDevice, DeviceIdentity>();
            Map<IDevice, DeviceIdentity> legitDevices = new HashMap<IDevice, DeviceIdentity>();
            // Counterfeit devices that stay counterfeit keep their existing issue. Ones the new
            // database no longer flags move to legit and have their issue cleared.
            for (Map.Entry<IDevice, DeviceIdentity> device : mCounterfeitDevices.entrySet())
            {
                if(mCounterfeitDetectionDatabase.isCounterfeitDevice(device.getValue()))
                {
                    counterfeitDevice.put(device.getKey(), device.getValue());
                }
                else
                {
                    legitDevices.put(device.getKey(), device.getValue());
                    mIssues.set(new DeviceIssueKey(device.getKey().getName(), 11), null);

                }
            }
            for (Map.Entry<IDevice, DeviceIdentity> device : mLegitDevices.entrySet())
            {
                if(mCounterfeitDetectionDatabase.isCounterfeitDevice(device.getValue()))
                {
                    counterfeitDevice.put(device.getKey(), device.getValue());
                    // new counterfeit match found, add an issue and show a notification if it's for a new device
                    DeviceIssueCounterfeitMatch issue = new DeviceIssueCounterfeitMatch(device.getKey());
                    mIssues.set(new DeviceIssueKey(device.getKey().getName(), 11), issue);
                    // History is keyed by name, so a device already flagged this session gets its
                    // issue again but does not count as newly detected.
                    if(!mCounterfeitDeviceHistory.contains(device.getKey().getName()))
                    {
                        mCounterfeitDeviceHistory.add(device.getKey().getName());
                        newCounterfeitDeviceDetected = true;
                    }
                }
                else
                {
                    legitDevices.put(device.getKey(), device.getValue());
                }
            }
            mCounterfeitDevices = counterfeitDevice;
            mLegitDevices = legitDevices;
        }
        return newCounterfeitDeviceDetected;
    }
    
    /**
     * A device already in the counterfeit map gets no new issue. Because the session history is
     * never cleared, removing and re-adding the same counterfeit device recreates its issue but
     * returns false.
     */
    public boolean addDevice(IDevice device, DeviceIdentity deviceIdentity)
    {
        boolean newCounterfeitDeviceDetected = false;
        boolean counterfeited = mCounterfeitDetectionDatabase.isCounterfeitDevice(deviceIdentity);
        if(counterfeited)
        {
            if(!mCounterfeitDevices.containsKey(device))
            {
                mCounterfeitDevices.put(device, deviceIdentity);
    
                // new counterfeit match found, add an issue and show a notification
                DeviceIssueCounterfeitMatch issue = new DeviceIssueCounterfeitMatch(device);
                mIssues.set(new DeviceIssueKey(device.getName(), 11), issue);
            }
            if(!mCounterfeitDeviceHistory.contains(device.getName()))
            {
                mCounterfeitDeviceHistory.add(device.getName());
                newCounterfeitDeviceDetected = true;
            }
        }
        else
        {
            // this device is not counterfeit, add it to the legit devices list
            if(!mLegitDevices.containsKey(device))
            {
                mLegitDevices.put(device, deviceIdentity);
            }
        }
        return newCounterfeitDeviceDetected;
    }
    
    /**
     * Clears the issue only for a counterfeit device, and the name stays in the session history.
     */
    public void removeDevice(IDevice device)
    {
        if(mCounterfeitDevices.containsKey(device))
        {
            mIssues.set(new DeviceIssueKey(device.getName(), 11), null);
            mCounterfeitDevices.remove(device);
        }
        if(mLegitDevices.containsKey(device))
        {
            mLegitDevices.remove(device);
        }
    }
    
    /**
     * Builds a new set from the keys, so changing the result leaves the internal map untouched.
     */
    public Set<IDevice> getCounterfeitDevices()
    {
        Set<IDevice> devices = new HashSet<IDevice>();
        mCounterfeitDevices.forEach((key,identity)->{
            devices.add(key);
        });
        return devices;
    }
    
    public Set<IDevice> getLegitDevices()
    {
        Set<IDevice> devices = new HashSet<IDevice>();
        mLegitDevices.forEach((key,identity)->{
            devices.add(key);
        });
        return devices;
    }
    
    private CounterfeitDetectionDatabase mCounterfeitDetectionDatabase;
    private Map<IDevice, DeviceIdentity> mCounterfeitDevices;   // counterfeit devices found
    private Map<IDevice, DeviceIdentity> mLegitDevices;       // legit devices found
    private Set<String> mCounterfeitDeviceHistory;  // remember all the counterfeit devices we've seen this session
}
