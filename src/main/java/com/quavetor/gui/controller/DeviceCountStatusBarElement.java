/*
 * Shows a status bar label with the number of filtered devices and the total number of devices,
 * kept current by one observer registered on both device collections. Each setter moves that
 * observer from the old collection to the new one and then refreshes the label. updateLabel
 * re-reads both counts and rebuilds the HTML text only when a count changed or a refresh is
 * forced. The constructor and localise force that refresh.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDevices;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class implement a status bar element used to display a filtered device count as well as the overall
 * number of devices.
 */
public class DeviceCountStatusBarElement extends StatusBarElement
implements ILocalisable
{
    private static final long serialVersionUID = 1L;

    /**
     * Either collection may be null, and a null collection counts as zero devices.
     */
    private IDevices mFilteredDevices;
    private IDevices mUnfilteredDevices;
    /**
     * These hold the counts last shown, so that updateLabel can skip setText when nothing changed.
     */
    private long mFilteredDeviceCount;
    private long mUnfilteredDeviceCount;
    
    /**
     * One observer serves both collections, so a change in either one re-reads both counts.
     */
    private IObserver mObserver = new IObserver()
    {
        @Override
        public void update(IObservable o, Object arg)
        {
            updateLabel(false);
        }
    };
    
    private ResourceBundle mBundle;

    public DeviceCountStatusBarElement()
    {
        mFilteredDeviceCount = 0;
        mUnfilteredDeviceCount = 0;
        updateLabel(true);
    }

    public void setFilteredDevices(IDevices filteredDevices)
    {
        // Returning early on the same instance stops the observer from being added twice to one
        // collection.
        if (filteredDevices == mFilteredDevices)
        {
            return;
        }
        
        // clear out old filtered devices
        if (mFilteredDevices != null)
        {
            // Detaching first means changes in a collection that was replaced no longer redraw the
            // label.
            mFilteredDevices.removeObserver(mObserver);
        }
        
        // set new filtered devices
        mFilteredDevices = filteredDevices;
        
        if (mFilteredDevices != null)
        {
            mFilteredDevices.addObserver(mObserver);
        }
        updateLabel(false);
    }
    
    public void setUnfilteredDevices(IDevices unfilteredDevices)
    {
        if (unfilteredDevices == mUnfilteredDevices)
        {
            return;
        }
        
        // clear out old unfiltered devices
        if (mUnfilteredDevices != null)
        {
            mUnfilteredDevices.removeObserver(mObserver);
        }
        
        // set new unfiltered devices
        mUnfilteredDevices = unfilteredDevices;
        
        if (mUnfilteredDevices != null)
        {
            mUnfilteredDevices.addObserver(mObserver);
        }
        updateLabel(false);
    }
    
    private void updateLabel(boolean force)
    {
        long nFiltered = (mFilteredDevices != null) ? mFilteredDevices.numDevices() : 0;
        long nUnfiltered = (mUnfilteredDevices != null) ? mUnfilteredDevices.numDevices() : 0;

        // Forcing is needed when only the bundle changed, because the counts then still match and
        // would not trigger a redraw.
        boolean update = force;

        if (nFiltered != mFilteredDeviceCount)
        {
            mFilteredDeviceCount = nFiltered;
            update = true;
        }

        if (nUnfiltered != mUnfilteredDeviceCount)
        {
            mUnfilteredDeviceCount = nUnfiltered;
            update = true;
        }

        if (update)
        {
            StringBuilder html = new StringBuilder();
            html.append("<HTML><nobr>");

            // For 3 filtered out of 10 the filtered format gets (3, 10). When both counts are 10,
            // or both collections are null and give 0, the unfiltered format gets only that one
            // count.
            if (mFilteredDeviceCount != mUnfilteredDeviceCount)
            {
                html.append(MessageFormat.format(ResourceBundleUtils.getString(
                        mBundle,"controllerFrame.statusBar.deviceCount.format.filtered"),
                        mFilteredDeviceCount,mUnfilteredDeviceCount));
            }
            else
            {
                html.append(MessageFormat.format(ResourceBundleUtils.getString(
                        mBundle,"controllerFrame.statusBar.deviceCount.format.unfiltered"),
                        mUnfilteredDeviceCount));
            }
            html.append("</nobr></HTML>");
            
            setText(html.toString());
        }
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // Passing the same bundle again skips the forced redraw.
        if (mBundle == bundle)
        {
            return;
        }
        
        mBundle = bundle;
        updateLabel(true);
    }
}
