package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageSource;
import com.quavetor.conmon.metering.MeteringMessage;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.AbstractStatefulLogic;
import com.quavetor.dante.logic.ConmonClientLogic;
import com.quavetor.dante.logic.IMeteringLogic;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.gui.controller.DeviceFrame;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.DefaultObservable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks metering per device name and subscribes to metering where supported. It sends the latest
 * levels to the UI frames on a jittered timer of about one second. State 0 is "None" and state 1
 * is "Active".
 */
public class MeteringLogic extends AbstractStatefulLogic 
                            implements IMeteringLogic {
    /**
     * Message indicating updates have been made.
     */
    public final static int METERING_MESSAGE_UPDATE = 1;

    /**
     * State name definitions.
     */
    public final static String[] STATE_NAMES = {"None", "Active"};

    //-----------------------------------------------------------------------------
    // Instance Variables
    //-----------------------------------------------------------------------------
    
    /**
     * Parent Conmon Client Logic that handles messages received from the client.
     */
    private ConmonClientLogic mConmonClientLogic;

    /**
     * Devices with their respective metering message
     * - device name
     * - MeteringDevice class
     */
    private HashMap mDevicesMetering;
    /**
     * Bounds the timer jitter: nextLong() % 1000 lies in -999..999.
     */
    private final static long REQUEST_RANDOM_TIMEOUTS_MS = 1000;
    
    /*
     * Timer used to periodically send metering updates to the UI.
     */
    private UpdateTimer mUpdateTimer;

    /**
     * Class used when firing changes to the rest of the system; update message
     * and the device metering data (audio channel levels) change on per message.
     */
    private Update mUpdate;

    /**
     * Update timer timeout value; this is used to determine how often the UI is notified
     * of metering update messages.
     */
    private final static long METERING_UPDATE_TIMEOUT = 1000;
    
    //-----------------------------------------------------------------------------

    public MeteringLogic(ConmonClientLogic parent) {
        // Starts in state 0, where subscribe and unsubscribe do nothing. Subscriptions are made on
        // entering state 1.
        super(parent, "MeteringLogic", STATE_NAMES, STATE_NONE);
        mConmonClientLogic = parent;

        // Register with our parent to get notified of messages
        mConmonClientLogic.registerMeteringLogic(this);
        
        // Initialize map
        mDevicesMetering = new HashMap();

        // Create our object that stores the device + the respective metering info (level data)
        mUpdate = new Update();
    }

    /**
     * Message received from the client logic; we use this to update the
     * metering message stored for a monitored device.
     *
     * @param source Originator of the request
     * @param message Request message
     */
    @Override
    public void messageReceived(IConmonMessageSource source,
            int channelType, int channelDirection,
            String sourceDeviceName, IConmonMessage message) {
        // Sanity check
        if (channelType != 1)
            return;
        
        // Sanity check on name
        if (sourceDeviceName == null)
            return;

        // Check if the device is in our list
        if (mDevicesMetering.containsKey(sourceDeviceName)) {
            // Create a new metering object and set the message
            MeteringMessage msg = new MeteringMessage();
            // A fresh message is stored per receipt, replacing the previous one. Only the latest
            // levels are shown at the next timer tick.
            msg.update(message);

            // Get the device and set the message object
            MeteringDevice meteringDevice = (MeteringDevice)mDevicesMetering.get(sourceDeviceName);
            meteringDevice.setMessage(msg);
        }
    }
    
    //-----------------------------------------------------------------------------
    // AbstractLogic Inherited Methods
    //-----------------------------------------------------------------------------
    
    /**
     * Exit current state logic.
     */
    @Override
    protected void exitLogicState() {
        switch (getLogicState()) {
            case STATE_NONE:
                break;
                
            // Exit runs while the state is still 1. That is why unsubscribe() below, which needs
            // state 1, still takes effect.
            case STATE_ACTIVE:
                // Clear metering and unsubscribe from all devices
                if (mDevicesMetering.size() > 0) {
                    Iterator i = mDevicesMetering.keySet().iterator();
                    while (i.hasNext()) {
                        String key = (String)i.next();
                        MeteringDevice device = (MeteringDevice)mDevicesMetering.get(key);
                        
                        // Clear the message (if its not null); force UI update    
                        MeteringMessage message = device.getMessage();
                        if (message != null) {
                            // Clears the levels and sends them once more so frames do not keep
                            // showing stale meters.
                            message.clear();
                            mUpdate.set(METERING_MESSAGE_UPDATE, key, message);
                            mUpdate.notifyObservers(mUpdate);
                        }
                        
                        if (device.doesDeviceHasMetering()) {
                            device.unsubscribe();
                        }
                    }
                }
                
                // Cancel any timers
                if (mUpdateTimer != null) {
                    // Cancelled so no further UI updates fire outside the active state.
                    mUpdateTimer.cancel();
                    mUpdateTimer = null;
                }

                break;
        }
    }
    
    /**
     * Enter new state logic.
     */
    @Override
    protected void enterLogicState() {
        switch (getLogicState()) {
            case STATE_NONE:
                break;
                
            case STATE_ACTIVE:
                if (mDevicesMetering.size() > 0) {
                    // Setup subscription to metering data
                    Iterator i = mDevicesMetering.keySet().iterator();
                    while (i.hasNext()) {
                        MeteringDevice metering = (MeteringDevice)mDevicesMetering.get(i.next());
                        // Re-checks support on entry, since devices added while inactive were
                        // recorded but not subscribed.
                        metering.checkDeviceSupportsMetering();
                        if (metering.doesDeviceSupportMetering()) {
                            if (!metering.doesDeviceHasMetering()) {
                                metering.subscribe();
                            }
                        }
                    }
                }
                
                // Start the timer on the update to send notifications 
                if (mUpdateTimer == null) {
                    // Started even with no devices. With an empty map it fires once and is not
                    // restarted.
                    mUpdateTimer = new UpdateTimer(randomizeTimer(METERING_UPDATE_TIMEOUT));
                }
                
                break;
        }
    }
    
    /**
     * Get the set of child logic instances managed by this.
     *
     * @return Array of child logic instances.
     */
    @Override
    protected AbstractLogic[] getChildLogics() {
        return null;
    }
    
    /**
     * Get the set of request handlers instances required for the current state.
     *
     * @return Array of request handler instances.
     */
    @Override
    protected RequestHandler[] getRequestHandlers() {
        switch (getLogicState()) {
            case STATE_NONE:
                return null;

            case STATE_ACTIVE:
                return null;
        }
        return null;
    }

    @Override
    public IAsyncComms[] getAsyncComms() {
        return null;
    }
    
    //-----------------------------------------------------------------------------
    // Public Interface
    //-----------------------------------------------------------------------------

    /**
     * Add device to be monitored.
     *
     * @param device - DeviceFrame frame from the SwingDevicesModel
     */
    public void addDevice(DeviceFrame device) {
        if (device == null)
            return;
        if (device.getDevice() == null)
            return;

        String deviceName = device.getDevice().getName();
        if (deviceName == null)
            return;

        MeteringDevice metering = null;
        // One MeteringDevice per device name, so frames showing the same device share one
        // subscription.
        if (!mDevicesMetering.containsKey(deviceName)) {
            metering = new MeteringDevice();
            metering.mDevice = device.getDevice();
            mDevicesMetering.put(deviceName, metering);
        } else {
            metering = (MeteringDevice)mDevicesMetering.get(deviceName);
        }

        if (metering != null) {
            // Check its capabilities 
            metering.checkDeviceSupportsMetering();
            if (metering.doesDeviceSupportMetering()) {
                if (!metering.doesDeviceHasMetering()) {
                    // Does nothing unless the state is 1.
                    metering.subscribe();
                }
            }

            // Notify UI
            if (!mUpdate.hasObserver(device)) {
                // Counted only when this frame is newly observing, so adding the same frame twice
                // does not raise the count.
                metering.mRefCount++;
                mUpdate.addObserver(device);
            }

            // Create the timer for sending updates to the UI
            if (mUpdateTimer == null) {
                mUpdateTimer = new UpdateTimer(randomizeTimer(METERING_UPDATE_TIMEOUT));
            }
        }
    }

    /**
     * Remove monitored device.
     *
     * @param device - DeviceFrame frame from the SwingDevicesModel
     */
    public void removeDevice(DeviceFrame device) {
        if (device == null)
            return;
        if (device.getDevice() == null)
            return;

        String deviceName = device.getDevice().getName();
        // A null name never matches, because addDevice never stores a null key.
        if (mDevicesMetering.containsKey(deviceName)) {
            MeteringDevice metering = (MeteringDevice)mDevicesMetering.get(deviceName);

            // Remove any UI updates 
            if (mUpdate.hasObserver(device)) {
                mUpdate.removeObserver(device);
                metering.mRefCount--;
            }

            // Dropped only after the last observing frame is removed. Outside state 1 the
            // unsubscribe call does nothing, yet the entry is still removed.
            if (metering.mRefCount == 0) {
                // Unsubscribe from the device
                if (metering.doesDeviceHasMetering())
                    metering.unsubscribe();

                // Remove this device from the list
                mDevicesMetering.remove(deviceName);
                // With mDevice null, checkDeviceSupportsMetering returns early and leaves the old
                // flag.
                metering.mDevice = null;
            }
        }
    }
    
    //-----------------------------------------------------------------------------
    // Inner Classes
    //-----------------------------------------------------------------------------
    /**
     * Class describing a metering device for controller frame.
     */
    private class MeteringDevice {
        /**
         * Whether we are subscribed to metering for this device
         */
        boolean mHasMetering = false;

        /**
         * Reflect if this device supports the metering protocol
         */
        boolean mSupportsMetering = false;

        /**
         * Reference count of UI frames observing this device; the device is only
         * removed from the list once no frame observes it any more.
         */
        private int mRefCount;

        /**
         * Device that is being represented in the UI.
         */
        private IDevice mDevice;

        /**
         * Metering message that had been received from the device.
         */
        private MeteringMessage mMessage;

        /**
         * Update the message.
         *
         * @param message - audio channels level received from the device
         */
        private void setMessage(MeteringMessage message) {
            mMessage = message;
        }

        /**
         * Returns the message from the device.
         *
         * @return - audio channels level from the device
         */
        private MeteringMessage getMessage() {
            return mMessage;
        }

        public void checkDeviceSupportsMetering() {
            boolean result = false;
            if (mDevice == null)
                return;

            // Support is decided only by the versions the conmon model reports. Without a model or
            // versions it is false.
            IConmonModel conmonModel = (IConmonModel)mDevice.getModel(FEATURE_CONMON);
            if (conmonModel != null) {
                IConmonModel.IVersions versions = conmonModel.getVersions();
                if (versions != null) {
                    if (versions.hasMetering()) {
                        result = true;
                    }
                }
            }
            mSupportsMetering = result;
        }

        /**
         * Whether the device supports the metering protocol.
         *
         * @return true - if device supports it; otherwise false
         */
        public boolean doesDeviceSupportMetering() {
            return mSupportsMetering;
        }

        public boolean doesDeviceHasMetering() {
            return mHasMetering;
        }

        /**
         * Subscribes to the metering protocol for this device.
         */
        public void subscribe() {
            // We will only subscribe if we are in active state
            if (getLogicState() != STATE_ACTIVE)
                return;

            mConmonClientLogic.subscribe(1, mDevice.getName());
            mHasMetering = true;
        }

        /**
         * Unsubscribe from the metering protocol for this device.
         */
        public void unsubscribe() {
            // We can only un-subscribe if we are active
            if (getLogicState() != STATE_ACTIVE)
                return;

            mConmonClientLogic.unsubscribe(1, mDevice.getName());
            mHasMetering = false;
        }
    }
    
    /**
     * An update message that is sent to the logic observers.
     */
    public class Update extends DefaultObservable {
        /**
         * Type indicating which metering update message.
         */
        private int mType;

        /**
         * Device name which to apply metering update message to.
         */
        private String mDeviceName;

        /**
         * The actual metering message object containing the update.
         */
        private MeteringMessage mMessage;

        /**
         * Sets the contents of this update; the same object is reused for
         * every notification.
         */
        public void set(int type, String deviceName, MeteringMessage meteringMessage) {
            mType = type;
            mDeviceName = deviceName;
            mMessage = meteringMessage;
        }

        public int getType() {
            return mType;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public int[] getReceiveChannels() {
            // Valid only after set(); before that mMessage is null and these getters throw
            // NullPointerException.
            return mMessage.getReceiveChannels();
        }

        public int getNumberReceiveChannels() {
            return mMessage.getNumberReceiveChannels();
        }

        public int getNumberTransmitChannels() {
            return mMessage.getNumberTransmitChannels();
        }

        public int[] getTransmitChannels() {
            return mMessage.getTransmitChannels();
        }
    }

    /**
     * Timer used when the UI needs to get updated on metering messages.
     */
    protected class UpdateTimer implements ISchedulableTimerHandler {
        /**
         * Scheduler timer reference.
         */
        private ISchedulableTimer mTimer;

        /**
         * Create an update timer with a delay.
         */
        public UpdateTimer(long delayMs) {
            // Relative, one-shot timer; fireChanges creates the next one.
            mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delayMs, "UpdateTimer");
        }

        public void cancel() {
            mTimer.cancel();
            mTimer = null;
        }

        /**
         * Timer callback method.
         *
         * @param timer Timer that fired.
         */
        @Override
        public void timerFired(ISchedulableTimer timer) {
            // Cleanup.
            mTimer = null;
            // Cleared before the state check, so entering the active state or the null check in
            // fireChanges creates the next timer.
            mUpdateTimer = null;

            // Ensure state is valid.
            if (getLogicState() != STATE_ACTIVE)
                return;

            // Fire changes
            fireChanges();
        }

        /**
         * Fire updates to the UI; iterate through all the metering devices
         * and send notifications to UI frames. 
         */
        public void fireChanges() {
            Iterator i = mDevicesMetering.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                MeteringDevice device = (MeteringDevice)mDevicesMetering.get(key);

                // Re-checked every tick so a device that later reports metering support gets
                // subscribed.
                device.checkDeviceSupportsMetering();
                if (device.doesDeviceSupportMetering()) {
                    if (!device.doesDeviceHasMetering()) {
                        device.subscribe();
                    }
                }

                MeteringMessage message = null;
                message = device.getMessage();
                if (message != null) {
                    mUpdate.set(METERING_MESSAGE_UPDATE, key, message);
                    mUpdate.notifyObservers(mUpdate);
                }
            }

            // Re-start the timer if we are still going 
            if (!mDevicesMetering.isEmpty()) {
                // Create the timer for sending updates to the UI
                if (mUpdateTimer == null) {
                    mUpdateTimer = new UpdateTimer(randomizeTimer(METERING_UPDATE_TIMEOUT));
                }
            }
        }
    }

    /**
    * Adds a random offset to a timer so that timers won't be lined up exactly.
    * @param maxAdditionalTimeMs The base amount of time the random offset
    * should be added to.
    * @return The base time plus a random offset. The offset is less than
    * REQUEST_RANDOM_TIMEOUTS_MS milliseconds in magnitude and may be negative.
    */
    private long randomizeTimer(long maxAdditionalTimeMs) {
        // With a base of 1000 ms the delay ranges from 1 to 1999 ms. For example, nextLong() %
        // 1000 = -250 gives 750 ms.
        return maxAdditionalTimeMs + getApplication().getRandom().nextLong()%REQUEST_RANDOM_TIMEOUTS_MS;
    }
}
