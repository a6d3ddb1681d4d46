package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A base class for device discoverer plug-ins.
 * 
 * Device discoverers discover advertisements which describe devices on a Dante network.
 */
//-------------------------------------------------------------------------------------

public abstract class AbstractDiscoverer extends DefaultObservable implements IDiscoverer, Log.ISource
{
    /**
     * Creates a discoverer plug-in with no device service name filter and the given discoverer name.
     * 
     * @param name The discoverer's name.
     */
    //---------------------------------------------------------------------------------
    protected AbstractDiscoverer(String name)
    //---------------------------------------------------------------------------------
    {
        // One Update instance is reused for every notification. Observers must read it during the
        // call and not keep it.
        mUpdate = new IDiscoverer.Update();
        mName = name;
        mLegacyEnrolmentDiscoverer = false;
    }

    /**
     * Sends an update to observers.
     * 
     * @param type Update type.
     * @param oldAdvertisement  Advertisement associated with device removed or replaced.
     * @param newAdvertisement Advertisement associated with device added or replaced.
     */
    //---------------------------------------------------------------------------------
    protected void fireChanges(String type, IAdvertisement oldAdvertisement, IAdvertisement newAdvertisement)
    //---------------------------------------------------------------------------------
    {
        mUpdate.set(type, oldAdvertisement, newAdvertisement);
        notifyObservers(mUpdate);
    }

    /**
     * Returns the number of advertisements found.
     * 
     * @return the number of advertisements found.
     */
    //---------------------------------------------------------------------------------
    // === IDiscoverer =================================================================

    public int numAdvertisements()
    //---------------------------------------------------------------------------------
    {
        // 0 if no advertisement list exists.
        return mAdvertisements == null ? 0 : mAdvertisements.size();
    }

    /**
     * Returns the number of advertisements found on the given network.
     * 
     * @param network The network number.
     * 
     * @return the number of advertisements found on the given network.
     */
    //---------------------------------------------------------------------------------
    public int numAdvertisements(int network)
    //---------------------------------------------------------------------------------
    {
        int count = 0;

        if (mAdvertisements != null)
        {
            // Network n selects bit n. Example: bitmask 5 (binary 101) counts for networks 0 and
            // 2. Java uses only the low 5 bits of the shift, so network 32 selects bit 0 again.
            int network_bitmask = 1 << network;
            for (int i = 0; i < mAdvertisements.size(); i++)
            {
                IAdvertisement advertisement = mAdvertisements.get(i);
                int interface_enabled_bitmask = advertisement.getInterfaceBitMask();
                if ((interface_enabled_bitmask & network_bitmask) == network_bitmask)
                    count++;
            }
        }

        return count;
    }

    /**
     * Determine if this discoverer discovers legacy enrolment devices.
     * 
     * @return true if the discoverer discovers legacy enrolment devices. Otherwise, false.
     */
    //---------------------------------------------------------------------------------
    public boolean isLegacyEnrolmentDiscoverer()
    //---------------------------------------------------------------------------------
    {
        return mLegacyEnrolmentDiscoverer;
    }

    /**
     * Returns the advertisement found at the given index (0..numAdvertisements-1).
     * 
     * @param index The index of an advertisement.
     * 
     * @return the advertisement found at the given position in the internal list of advertisements.
     */
    //---------------------------------------------------------------------------------
    public IAdvertisement advertisementAtIndex(int index)
    //---------------------------------------------------------------------------------
    {
        return mAdvertisements.get(index);
    }

    /**
     * Returns the advertisement found with the given name, ignoring case.
     * 
     * @param deviceName Name of the corresponding device.
     * 
     * @return the corresponding advertisements for the given device name.
     */
    //---------------------------------------------------------------------------------
    public IAdvertisement advertisementWithName(String deviceName)
    //---------------------------------------------------------------------------------
    {
        if (mAdvertisements != null)
        {
            for (int i = 0; i < mAdvertisements.size(); i++)
            {
                IAdvertisement advertisement = mAdvertisements.get(i);
                // Matching ignores case and the first match is returned; null if none matches.
                // removeAdvertisement, by contrast, matches names exactly.
                if (advertisement.getServiceName().equalsIgnoreCase(deviceName))
                    return advertisement;
            }
        }

        return null;
    }

    /**
     * Sets the device's service name filter.
     * 
     * Advertisement on the network are considered only if the service names match.
     * 
     * @param filter The device's service name filter. It is a substring of the advertisement's service name.
     */
    //---------------------------------------------------------------------------------
    public void setFilter(String filter)
    //---------------------------------------------------------------------------------
    {
        // The filter is stored in lower case and matched as a substring of the lower-cased
        // service name. null disables filtering.
        mFilter = filter != null ? filter.toLowerCase() : null;
    }

    //---------------------------------------------------------------------------------
    // === Log.ISource =================================================================

    /**
     * Returns the name of this source for logging.
     * 
     * @return the name of this source.
     */
    //---------------------------------------------------------------------------------
    public String getLogSourceName()
    //---------------------------------------------------------------------------------
    {
        return mName;
    }

    /**
     * Adds the given advertisement's corresponding device to our discovered devices.
     * 
     * @param advertisement Advertisement to be added.
     */
    //---------------------------------------------------------------------------------
    protected void addAdvertisement(IAdvertisement advertisement)
    //---------------------------------------------------------------------------------
    {
        // A null advertisement is rejected. With assertions off it is silently ignored.
        if (advertisement == null)
        {
            assert (false);
            return;
        }

        log(Log.DEBUG, this, "Adding advertisement " + advertisement.getServiceName() + "/"
                + advertisement.getInterfaceBitMask());

        // Add, replace and remove all apply the same filter, so names that fail it never enter the
        // list.
        if (mFilter != null && !advertisement.getServiceName().toLowerCase().contains(mFilter))
            return;

        // The list is kept sorted by the advertisements' natural ordering, which binarySearch
        // requires. A miss returns -(insertion point) - 1; for example -3 means insert at 2. If an
        // equal entry already exists, index becomes negative and add throws
        // IndexOutOfBoundsException.
        int index = Collections.binarySearch(mAdvertisements, advertisement);
        assert (index < 0);
        index = -index - 1;
        log(Log.DEBUG, this, "Added " + advertisement.getServiceName() + "/" + advertisement.getInterfaceBitMask());
        mAdvertisements.add(index, advertisement);
        fireChanges("added", null, advertisement);
    }

    /**
     * Replaces the given advertisement's corresponding advertisement with the given advertisement.
     * 
     * @param advertisement Advertisement to be replaced.
     */
    //---------------------------------------------------------------------------------
    protected void replaceAdvertisement(IAdvertisement advertisement)
    //---------------------------------------------------------------------------------
    {
        log(Log.DEBUG, this, getLogSourceName() + ": Replacing " + advertisement.getServiceName());

        if (mFilter != null && !advertisement.getServiceName().toLowerCase().contains(mFilter))
            return;

        // The new advertisement must compare equal to the one it replaces. If none is found, index
        // is negative and set throws IndexOutOfBoundsException.
        int index = Collections.binarySearch(mAdvertisements, advertisement);
        assert (index >= 0);
        IAdvertisement old = mAdvertisements.set(index, advertisement);
        fireChanges("replaced", old, advertisement);
    }

    /**
     * Removes the advertisement with the given name.
     * 
     * @param serviceName Name of the service advertisement to be removed.
     */
    //---------------------------------------------------------------------------------
    protected void removeAdvertisement(String serviceName)
    //---------------------------------------------------------------------------------
    {
        if (serviceName == null || serviceName.length() == 0)
        {
            assert (false);
            return;
        }

        if (mFilter != null && !serviceName.toLowerCase().contains(mFilter))
            return;

        // Linear scan by exact service name; the sort order is not used.
        for (int i = 0; i < mAdvertisements.size(); i++)
        {
            IAdvertisement advertisement = mAdvertisements.get(i);

            if (advertisement.getServiceName().equals(serviceName))
            {
                mAdvertisements.remove(i);
                log(Log.DEBUG, this, "Removed " + serviceName);
                fireChanges("removed", advertisement, null);
                return;
            }
        }

        // An unknown name is logged at the error level before the assertion.
        log(Log.ERROR, this, "Assertion when removing " + serviceName);
        assert (false);
    }

    /**
     * Removes all advertisements from the list.
     */
    //---------------------------------------------------------------------------------
    protected void removeAll()
    //---------------------------------------------------------------------------------
    {
        // Always removes the first entry, going through removeAdvertisement so observers get one
        // "removed" update per advertisement.
        String filter = mFilter;
        mFilter = null;
        while (mAdvertisements.size() > 0)
        {
            IAdvertisement advertisement = mAdvertisements.get(0);
            removeAdvertisement(advertisement.getServiceName());
        }
        mFilter = filter;

        assert (mAdvertisements.size() == 0);
    }

    /**
     * Sets the log where we write our logging.
     * 
     * @param log The log where we will write our logging.
     */
    //---------------------------------------------------------------------------------
    protected void setLog(Log log)
    //---------------------------------------------------------------------------------
    {
        mLog = log;
    }

    /**
     * Logs the given message from the given source and at the given verbosity level.
     * 
     * @param level The verbosity level.
     * @param source The source writing to the log.
     * @param text Text to be written into the log.
     */
    //---------------------------------------------------------------------------------
    protected void log(int level, Log.ISource source, String text)
    //---------------------------------------------------------------------------------
    {
        // Logging is a no-op until setLog supplies a log.
        if (mLog != null)
            mLog.log(level, source, text);
    }

    /**
     * Sets whether or not this discoverer finds legacy enrolment Dante devices.
     * 
     * @param legacyEnrolment If true, the discoverer finds legacy enrolment Dante devices.
     */
    //---------------------------------------------------------------------------------
    protected void setLegacyEnrolmentDiscoverer(boolean legacyEnrolment)
    //---------------------------------------------------------------------------------
    {
        mLegacyEnrolmentDiscoverer = legacyEnrolment;
    }

    private boolean mLegacyEnrolmentDiscoverer;
    private String mName;
    private ArrayList<IAdvertisement> mAdvertisements = new ArrayList<IAdvertisement>();
    private Log mLog;
    private IDiscoverer.Update mUpdate;
    private String mFilter;
}
