/*
 * Tracks, per device name, whether a device gets a latency histogram set and a clock drift
 * histogram, and tells observers when these come and go. An inner Observer relays device, feature
 * model, feature stats, component and router capability events to handlers. Each handler reruns
 * one or both update checks for the affected device name. Each check looks the device up again in
 * the current devices collection. If the device qualifies it creates and registers the histogram;
 * otherwise it detaches and removes it. Either change fires an added or removed Update through the
 * shared mUpdate object.
 */
package com.quavetor.stats;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultObservable;

import java.util.HashMap;

public class DevicesHistograms extends DefaultObservable
{

    /**
     * Passed on to each DeviceLatencyHistograms created in updateLatencyHistograms.
     */
    private ISchedulableTimers mSchedulableTimers;
    private IFlowConnections mFlowConnections;

    /**
     * Payload of every notification: the type is "added" or "removed", and in each fireChanges
     * call exactly one of the two histogram fields is non-null.
     */
    public static class Update
    {
        private String mType;
        private DeviceLatencyHistograms mDeviceLatencyHistograms;
        private ClockDriftHistogram mClockDriftHistogram;

        public Update()
        {
        }

        public String getType()
        {
            return mType;
        }

        public DeviceLatencyHistograms getDeviceLatencyHistograms()
        {
            return mDeviceLatencyHistograms;
        }

        public ClockDriftHistogram getClockDriftHistogram()
        {
            return mClockDriftHistogram;
        }
    }

    private Observer mObserver;
    /**
     * Maps device name to DeviceLatencyHistograms; an entry exists only while
     * updateLatencyHistograms finds that the device qualifies.
     */
    private HashMap mDeviceLatencyHistograms;
    /**
     * Maps device name to ClockDriftHistogram; an entry is kept from a device's first check for as
     * long as the devices collection still finds that name.
     */
    private HashMap mClockDriftHistograms;
    /**
     * One Update instance is reused for every notification, so observers must read it during
     * notifyObservers, because the next fireChanges overwrites its fields.
     */
    private Update mUpdate;

    public DevicesHistograms(ISchedulableTimers schedulableTimers, IFlowConnections flowConnections)
    {
        mSchedulableTimers = schedulableTimers;
        mFlowConnections = flowConnections;
        mUpdate = new Update();
        mObserver = new Observer();
        // Feature 0 is routing, feature 1 is conmon
        mObserver.observeFeatureModel(0);
        mObserver.observeFeatureModel(1);
        // Components 0 and 2 of feature 1 are the only ones onComponentChanged reacts to, so
        // observing any others would only produce ignored callbacks.
        mObserver.observeComponent(1, 0);
        mObserver.observeComponent(1, 2);
        mDeviceLatencyHistograms = new HashMap();
        mClockDriftHistograms = new HashMap();
    }

    private void fireChanges(String type, DeviceLatencyHistograms deviceLatencyHistograms, ClockDriftHistogram clockDriftHistogram)
    {
        mUpdate.mType = type;
        mUpdate.mDeviceLatencyHistograms = deviceLatencyHistograms;
        mUpdate.mClockDriftHistogram = clockDriftHistogram;
        notifyObservers(mUpdate);
    }

    public void setDevices(IDevices devices)
    {
        mObserver.setDevices(devices);
    }

    /**
     * Returns 0 until setDevices has supplied a collection.
     */
    public int numDevices()
    {
        IDevices devices = mObserver.getDevices();
        if (devices == null)
        {
            return 0;
        }
        return devices.numDevices();
    }

    /**
     * Returns null until setDevices has supplied a collection.
     */
    public IDevice deviceAtIndex(int index)
    {
        IDevices devices = mObserver.getDevices();
        if (devices == null)
        {
            return null;
        }
        return devices.deviceAtIndex(index);
    }

    /**
     * Returns null for a null device or when no entry exists, which is the case whenever neither
     * the routing nor the conmon flag test qualifies the device.
     */
    public IDeviceLatencyHistograms getDeviceLatencyHistograms(IDevice device)
    {
        IDeviceLatencyHistograms result = null;
        if (device != null)
        {
            result = (IDeviceLatencyHistograms)mDeviceLatencyHistograms.get(device.getName());
        }
        return result;
    }

    /**
     * Returns null for a null device or a name that has no drift histogram registered.
     */
    public ClockDriftHistogram getClockDriftHistograms(IDevice device)
    {
        ClockDriftHistogram result = null;
        if (device != null)
        {
            result = (ClockDriftHistogram)mClockDriftHistograms.get(device.getName());
        }
        return result;
    }

    /**
     * Both checks run, since either histogram may apply to a newly added device.
     */
    private void onDeviceAdded(IDevice device)
    {
        updateClockDriftHistogram(device.getName());
        updateLatencyHistograms(device.getName());
    }
    
    private void onFeatureStatsAdded(IFeatureStats stats)
    {
        // Feature 1 stats rerun only the drift check and feature 0 stats only the latency check;
        // stats of any other feature are ignored, here and on removal.
        if (stats.getFeature() == 1)
        {
            updateClockDriftHistogram(stats.getDevice().getName());
        }
        else if (stats.getFeature() == 0)
        {
            updateLatencyHistograms(stats.getDevice().getName());
        }
    }

    private void onFeatureStatsRemoved(IDevice device, int feature)
    {
        if (feature == 1)
        {
            updateClockDriftHistogram(device.getName());
        }
        else if (feature == 0)
        {
            updateLatencyHistograms(device.getName());
        }
    }

    private void onFeatureModelAdded(IFeatureModel model)
    {
        // A feature 1 model feeds both checks, and a feature 0 model only the latency check;
        // removal follows the same split.
        if (model.getFeature() == 1)
        {
            updateClockDriftHistogram(model.getDevice().getName());
            updateLatencyHistograms(model.getDevice().getName());
        }
        else if (model.getFeature() == 0)
        {
            updateLatencyHistograms(model.getDevice().getName());
        }
    }

    private void onFeatureModelRemoved(IDevice device, int feature)
    {
        if (feature == 1)
        {
            updateClockDriftHistogram(device.getName());
            updateLatencyHistograms(device.getName());
        }
        else if (feature == 0)
        {
            updateLatencyHistograms(device.getName());
        }
    }

    public void onComponentAdded(IFeatureModel featureModel, int component)
    {
        onComponentChanged(featureModel, component);
    }

    public void onComponentUpdated(IFeatureModel featureModel, int component)
    {
        onComponentChanged(featureModel, component);
    }

    public void onComponentRemoved(IFeatureModel featureModel, int component)
    {
        onComponentChanged(featureModel, component);
    }

    /**
     * Added, updated and removed components are handled alike: component 0 of feature 1 reruns
     * the latency check and component 2 of feature 1 the drift check.
     */
    private void onComponentChanged(IFeatureModel featureModel, int component)
    {
        if (featureModel.getFeature() == 1 && component == 0)
        {
            updateLatencyHistograms(featureModel.getDevice().getName());
        }
        else if (featureModel.getFeature() == 1 && component == 2)
        {
            updateClockDriftHistogram(featureModel.getDevice().getName());
        }
    }

    /**
     * The router model supplies the error-field flags tested in updateLatencyHistograms, so only
     * that check reruns.
     */
    private void onRouterCapabilitiesChanged(IRouterModel model)
    {
        updateLatencyHistograms(model.getDevice().getName());
    }

    /**
     * Both checks rerun; when deviceWithName no longer finds the name, each check detaches and
     * removes its histogram and fires "removed".
     */
    private void onDeviceRemoved(String deviceName)
    {
        updateClockDriftHistogram(deviceName);
        updateLatencyHistograms(deviceName);
    }

    private void updateClockDriftHistogram(String deviceName)
    {
        IDevice device = null;
        IConmonModel model = null;
        IConmonModel.IClock clock = null;
        ClockDriftHistogram clockDriftHistogram = (ClockDriftHistogram)mClockDriftHistograms.get(deviceName);
        int maxDrift = 0;
        // Looking the device up by name, rather than using the caller's object, lets this one
        // method serve both additions and removals.
        device = mObserver.getDevices().deviceWithName(deviceName);
        if (device == null)
        {
            if (clockDriftHistogram != null)
            {
                // The histogram is detached before it is removed and reported, so observers
                // receive a histogram that is no longer bound to a device.
                clockDriftHistogram.setDevice(null);
                mClockDriftHistograms.remove(deviceName);
                fireChanges("removed", null, clockDriftHistogram);
            }
            return;
        }
        model = (IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON);
        if (model != null)
        {
            clock = (IConmonModel.IClock)model.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
            if (clock != null)
            {
                // Max drift is 200 when the conmon model has a clocking component and 0 otherwise;
                // for example, a device without a conmon model still gets a histogram, with max
                // drift 0.
                maxDrift = 200;
            }            
        }
        if (clockDriftHistogram == null)
        {
            clockDriftHistogram = new ClockDriftHistogram();
            clockDriftHistogram.setDevice(device);
            mClockDriftHistograms.put(deviceName, clockDriftHistogram);
            // The added notification fires before setMaxDrift, so on this first call observers see
            // the histogram before its max drift is applied.
            fireChanges("added", null, clockDriftHistogram);
        }
        // Applied on every check, so a clocking component that appears or disappears later updates
        // the existing histogram.
        clockDriftHistogram.setMaxDrift(maxDrift);
    }

    private void updateLatencyHistograms(String deviceName)
    {
        IDevice device = null;
        IRouterModel router = null;
        IRouterStats stats = null;
        IConmonModel conmon = null;
        IConmonModel.IVersions versions = null;
        boolean getByRouting = false;
        boolean getByConmon = false;
        DeviceLatencyHistograms deviceLatencyHistograms = (DeviceLatencyHistograms)mDeviceLatencyHistograms.get(deviceName);
        device = mObserver.getDevices().deviceWithName(deviceName);
        if (device != null)
        {
            router = (IRouterModel)device.getModel(IDanteConstants.FEATURE_ROUTER);
            // Stats of feature 0 must also be present for the routing path to count.
            stats = (IRouterStats)device.getStats(0);
            conmon = (IConmonModel)device.getModel(IDanteConstants.FEATURE_CONMON);
            if (conmon != null)
            {
                versions = conmon.getVersions();
            }
        }
        if (router != null && stats != null)
        {
            long flags = router.availableRxFlowErrorFields();
            // Example: flags 0x18 have bit 0x10 set, so getByRouting is true, while flags 0x08
            // leave it false.
            getByRouting = (flags & 0x10L) != 0 ? true : false;
        }
        if (versions != null)
        {
            long flags = versions.getGuppyMonitoringFlags();
            // Example: monitoring flags 0x0C include bit 0x08, so getByConmon is true.
            getByConmon = (flags & 8L) != 0 ? true : false;
        }
        // Either source is enough; only when both are false is an existing entry detached, removed
        // and reported.
        if (!getByRouting && !getByConmon)
        {
            if (deviceLatencyHistograms != null)
            {
                deviceLatencyHistograms.setDevice(null);
                mDeviceLatencyHistograms.remove(deviceName);
                fireChanges("removed", deviceLatencyHistograms, null);
            }
            return;
        }

        // An existing entry is left as it is, so repeated checks on a device that still qualifies
        // fire nothing.
        if (deviceLatencyHistograms == null)
        {
            deviceLatencyHistograms = new DeviceLatencyHistograms(mSchedulableTimers, mFlowConnections);
            deviceLatencyHistograms.setDevice(device);
            mDeviceLatencyHistograms.put(deviceName, deviceLatencyHistograms);
            fireChanges("added", deviceLatencyHistograms, null);
        }
    }

    /**
     * Forwards AbstractDevicesObserver callbacks to the outer handlers. Additions and updates call
     * the base class first. Removals and router capability changes call the outer handler first,
     * except onDeviceRemoved, which calls the base class first. Keep this order when adding
     * callbacks.
     */
    private class Observer extends AbstractDevicesObserver
    {
        protected void onDeviceAdded(IDevice device)
        {
            super.onDeviceAdded(device);
            DevicesHistograms.this.onDeviceAdded(device);
        }

        protected void onFeatureStatsAdded(IFeatureStats stats)
        {
            super.onFeatureStatsAdded(stats);
            DevicesHistograms.this.onFeatureStatsAdded(stats);
        }

        protected void onFeatureStatsRemoved(IDevice device, int feature)
        {
            DevicesHistograms.this.onFeatureStatsRemoved(device, feature);
            super.onFeatureStatsRemoved(device, feature);
        }

        public void onFeatureModelAdded(IFeatureModel model)
        {
            super.onFeatureModelAdded(model);
            DevicesHistograms.this.onFeatureModelAdded(model);
        }

        public void onFeatureModelRemoved(IDevice devices, int feature)
        {
            DevicesHistograms.this.onFeatureModelRemoved(devices, feature);
            super.onFeatureModelRemoved(devices, feature);
        }

        public void onComponentAdded(IFeatureModel model, int component)
        {
            super.onComponentAdded(model, component);
            DevicesHistograms.this.onComponentAdded(model, component);
        }

        public void onComponentUpdated(IFeatureModel model, int component)
        {
            super.onComponentUpdated(model, component);
            DevicesHistograms.this.onComponentUpdated(model, component);
        }

        public void onComponentRemoved(IFeatureModel model, int component)
        {
            DevicesHistograms.this.onComponentRemoved(model, component);
            super.onComponentRemoved(model, component);
        }

        public void onRouterCapabilitiesChanged(IRouterModel model)
        {
            DevicesHistograms.this.onRouterCapabilitiesChanged(model);
            super.onRouterCapabilitiesChanged(model);
        }

        protected void onDeviceRemoved(IDevice device)
        {
            super.onDeviceRemoved(device);
            DevicesHistograms.this.onDeviceRemoved(device.getName());
        }
    }
}
