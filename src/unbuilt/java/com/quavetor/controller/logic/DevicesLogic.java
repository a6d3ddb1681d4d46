/*
 * Keeps one DeviceLogic per device in the model's unfiltered device list, and routes controller
 * requests and incoming conmon messages to that logic by device name. Device list changes arrive
 * through update(), which adds, replaces, removes or rebuilds logics. New logics are queued and
 * started a few at a time by a relative timer whose work is posted to the Swing event thread. Most
 * router and conmon controller calls look up the logic by name and delegate to it, returning null
 * when none exists. A separate one-shot timer, armed by reconfirmDevices, later asks the
 * discoverers to reconfirm devices whose conmon model still reports no versions.
 */
package com.quavetor.controller.logic;

import com.quavetor.Pair;
import com.quavetor.aes67.AES67Subscription;
import com.quavetor.aes67.IAES67Flow;
import com.quavetor.aes67.IAES67Flows;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IConmonControllerListener;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonMessageListener;
import com.quavetor.conmon.IConmonMessageSource;
import com.quavetor.conmon.IConmonModel;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.controller.ControllerModel;
import com.quavetor.dante.AggregateDiscoveredDevices;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IDiscovererController;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.MediaId;
import com.quavetor.select.ISelectable;
import com.quavetor.select.Select;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.SwingUtilities;

/**
 * Implements the router and conmon controller interfaces by name lookup in mDeviceLogics; its only
 * logic state is Active, and the enter and exit hooks for it are empty.
 */
public class DevicesLogic extends AbstractStatefulLogic implements IObserver, IRouterController, IConmonController, IConmonMessageListener, IDiscovererController, IDantePolls
{
    public static final long[] TIMEOUTS_MS = { 3000, 4000, 5000 };

    /**
     * The only logic state: index 0 into STATE_NAMES, and the initial state passed to the
     * superclass.
     */
    public static final int STATE_ACTIVE = 0;
    public static final String[] STATE_NAMES = { "Active" };

    private ControllerModel mModel;
    private ISwingDevicesController mSwingDevicesController;
    private IConmonClient mConmonClient;
    private IDevices mDevices;
    private IAES67Flows mAES67Flows;
    /**
     * Logics created by addDevice but not yet started, in arrival order. progressDevices drains it
     * from the head, and removeDevice and resetDevices drop entries from it so that a discarded
     * logic is never started.
     */
    private Queue<DeviceLogic> mPendingLogics = new LinkedList<DeviceLogic>();
    /**
     * One logic per device, keyed by device name; every request method below finds its target
     * here.
     */
    private HashMap<String,DeviceLogic> mDeviceLogics;
    /**
     * Four feature flags, indexed like the listener lists. addDevice copies entries 0 and 1 into
     * each new logic, and setFeatureActive pushes later changes to existing logics.
     */
    private boolean[] mFeaturesActive;
    private ArrayList<Object>[] mControllerListeners;
    /**
     * Non-null only while a reconfirm pass is scheduled. reconfirmDevices tests it so that
     * overlapping calls share one timer, and the timer clears it when it fires or is cancelled.
     */
    private ReconfirmDeviceTimer mReconfirmDeviceTimer;
    /**
     * Delay between start batches and the number of logics started per batch; see progressDevices.
     */
    private long mStaggerPeriodMs;
    private int mStaggerCount;
    /**
     * Initialized with the fields, before the constructor body runs, because resetDevices at the
     * end of the constructor already calls addDevice, which starts this timer.
     */
    private StartDevicesTimer mStartDevicesTimer = new StartDevicesTimer();

    /**
     * Registers this object as the conmon client's message listener (only when the model has a
     * client) and as an observer of the unfiltered device list, then builds logics for the devices
     * already in that list.
     */
    public DevicesLogic(AbstractStatefulLogic parentLogic, ControllerModel model,
                        ISwingDevicesController swingDevicesController, long staggerPeriodMs, int staggerCount)
    {
        super(parentLogic, "DevicesLogic", STATE_NAMES, STATE_ACTIVE);

        mStaggerPeriodMs = staggerPeriodMs;
        mStaggerCount = staggerCount;

        // Listener lists indexed by feature: 0 = router, 1 = conmon.
        mControllerListeners = new ArrayList[4];
        // Every slot gets an empty list, including slots 2 and 3, so that add, remove and the
        // DeviceLogics never meet a null slot.
        for ( int i = 0; i < 4; i++ )
            mControllerListeners[i] = new ArrayList<Object>();

        mModel = model;
        mSwingDevicesController = swingDevicesController;

        mConmonClient = mModel.getConmonClient();
        if ( mConmonClient != null )
            mConmonClient.setMessageListener(this);
        // mDevices must be set before resetDevices runs at the end, because resetDevices reads it
        // to seed the logics.
        mDevices = mModel.getUnfilteredDevices();
        mDevices.addObserver(this);
        mAES67Flows = mModel.getAES67Flows();

        mDeviceLogics = new HashMap<String,DeviceLogic>();

        // Only feature 0 starts active, so new logics begin with feature 1 off until
        // setFeatureActive(1, true) is called.
        mFeaturesActive = new boolean[4];
        mFeaturesActive[0] = true;

        // Runs last because addDevice reads mDeviceLogics, mFeaturesActive, mControllerListeners
        // and the pending queue, all of which are set above.
        resetDevices();
    }

    /*
     * IConmonController.
     */

    @Override
    public void addListener(IConmonControllerListener listener)
    {
        // Conmon listeners live in slot 1. A listener added twice is stored twice, and each remove
        // drops only one copy.
        mControllerListeners[1].add(listener);
    }

    @Override
    public void removeListener(IConmonControllerListener listener)
    {
        mControllerListeners[1].remove(listener);
    }

    /*
     * IRouterController.
     */

    @Override
    public void addListener(IRouterControllerListener listener)
    {
        // Router listeners live in slot 0; as with the conmon slot, duplicates are kept and each
        // remove drops one copy.
        mControllerListeners[0].add(listener);
    }

    @Override
    public void removeListener(IRouterControllerListener listener)
    {
        mControllerListeners[0].remove(listener);
    }

    /*
     * IObserver.
     */

    @Override
    public void update(IObservable observable, Object object)
    {
        mLog.log(6, this, "update("+observable+","+object);

        // Only updates from the unfiltered device list are handled; updates from any other
        // observable are logged and ignored.
        if ( observable == mDevices )
        {
            IDevices.Update update = (IDevices.Update)object;
            String type = update.getType();
            // Any update type other than these four does nothing.
            if ( type == "added" )
                addDevice(update.getNewDevice());
            else if ( type == "replaced" )
                replaceDevice(update.getOldDevice(),update.getNewDevice());
            else if ( type == "removed" )
                removeDevice(update.getOldDevice());
            else if ( type == "reset" )
                resetDevices();
        }
    }

    /*
     * AbstractStatefulLogic.
     */

    @Override
    public void exitLogicState()
    {
    }

    @Override
    public void enterLogicState()
    {
    }

    /*
     * Internal.
     */

    private void addDevice(IDevice device)
    {
        // Precondition: no logic exists yet for this name. The assert checks this only when
        // assertions are enabled; otherwise the put below would replace the old entry.
        DeviceLogic deviceLogic = mDeviceLogics.get(device.getName());
        assert deviceLogic == null;

        mLog.log(6, this, "Adding new device name="+device.getName());
        // The same mControllerListeners array object goes to every logic. Feature flags 0 and 1
        // are copied in at creation, and later changes reach the logic through setFeatureActive.
        deviceLogic = new DeviceLogic(this, mModel, mModel.getDeviceDiscoverers(), mSwingDevicesController, mControllerListeners);
        deviceLogic.setDevice(device);
        deviceLogic.setFeatureActive(0, mFeaturesActive[0]);
        deviceLogic.setFeatureActive(1, mFeaturesActive[1]);
        mDeviceLogics.put(device.getName(),deviceLogic);

        // Starting is staggered by the start timer.
        mPendingLogics.add(deviceLogic);
        // start() does nothing while a timer is already pending, so a burst of adds shares one
        // batch delay.
        mStartDevicesTimer.start();
    }

    /**
     * Runs on the Swing event thread, posted there by StartDevicesTimer. It starts at most
     * mStaggerCount queued logics, then re-arms the timer if any remain. Example: with
     * mStaggerCount 4 and 10 logics queued, batches of 4, 4 and 2 start, each mStaggerPeriodMs
     * apart.
     */
    protected void progressDevices()
    {
        for ( int i = 0; i < mStaggerCount && !mPendingLogics.isEmpty(); i++ )
        {
            DeviceLogic deviceLogic = mPendingLogics.poll();
            deviceLogic.start();
        }

        // Nothing is re-armed once the queue is empty; the next addDevice starts the timer again.
        if ( !mPendingLogics.isEmpty() )
            mStartDevicesTimer.start();
    }

    /**
     * A replaced device gets a fresh logic. The old logic is detached and dropped first, then the
     * new device is added and its logic waits in the start queue like any other.
     */
    private void replaceDevice(IDevice oldDevice, IDevice newDevice)
    {
        removeDevice(oldDevice);
        addDevice(newDevice);
    }

    private void removeDevice(IDevice device)
    {
        mLog.log(6, this, "Removing device name="+device.getName());

        // An unknown name yields null. Removing null from the queue matches nothing, and the null
        // check below skips the detach.
        DeviceLogic deviceLogic = mDeviceLogics.remove(device.getName());
        // Taking the logic out of the queue keeps progressDevices from starting a logic that has
        // already been removed.
        mPendingLogics.remove(deviceLogic);
        // Clearing the device detaches the logic; it is already out of the map, so no later
        // request can reach it.
        if ( deviceLogic != null )
            deviceLogic.setDevice(null);
    }

    /**
     * Discards every logic and rebuilds one per device, in list order. The rebuilt logics are
     * queued, so they start again in staggered batches.
     */
    private void resetDevices()
    {
        mLog.log(6, this, "Resetting devices");

        // Logics are detached before clear(), because after it they can no longer be reached.
        for ( DeviceLogic deviceLogic : mDeviceLogics.values() )
            deviceLogic.setDevice(null);
        mDeviceLogics.clear();
        mPendingLogics.clear();

        for ( int i = 0; i < mDevices.numDevices(); i++ )
        {
            IDevice device = mDevices.deviceAtIndex(i);
            addDevice(device);
        }
    }

    /**
     * Relies on the model's discovered-devices object being an AggregateDiscoveredDevices; any
     * other type throws ClassCastException here.
     */
    protected void recreateDevice(String deviceName)
    {
        ((AggregateDiscoveredDevices)mModel.getDiscoveredDevices()).recreateDevice(deviceName);
    }

    /**
     * One-shot timer armed by reconfirmDevices. When it fires, it walks every advertisement again
     * and reconfirms those whose device exists but still reports no conmon versions.
     */
    protected class ReconfirmDeviceTimer implements ISchedulableTimerHandler{
        private ISchedulableTimer mTimer;

        public ReconfirmDeviceTimer(long timeoutMs){
            mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, timeoutMs, "recreateDeviceTimer");
        }

        /**
         * Also clears the outer field, so that reconfirmDevices can arm a new timer afterwards.
         */
        public void cancel(){
            mTimer.cancel();
            mReconfirmDeviceTimer = null;
            mTimer = null;
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            mLog.log(5, DevicesLogic.this, "Timer "+mTimer.getName()+" fired");

            // Cleared before the scan, so that any reconfirmDevices call from this point on arms a
            // new timer.
            mReconfirmDeviceTimer = null;
            mTimer = null;

            IDeviceDiscoverer discoverers[] = mModel.getDeviceDiscoverers();
            // Discoverer slots 0 to 3 are scanned, so the array needs at least four entries; null
            // slots are skipped.
            for ( int discovererIndex = 0; discovererIndex < 4; discovererIndex++ )
            {
                IDeviceDiscoverer discoverer = discoverers[discovererIndex];
                if ( discoverer == null )
                    continue;

                for ( int advertisementIndex = 0; advertisementIndex < discoverer.numAdvertisements();
                      advertisementIndex++ )
                {
                    IDeviceAdvertisement advertisement = (IDeviceAdvertisement)discoverer.advertisementAtIndex(advertisementIndex);
                    if ( advertisement == null ){
                        assert false;
                        continue;
                    }

                    // Treat all devices the same, whichever discoverer advertised them.
                    String deviceName = advertisement.getDeviceName();
                    IDevice device = mDevices.deviceWithName(deviceName);
                    IConmonModel conmonModel = null;
                    IConmonModel.IVersions versions = null;
                    if ( device != null )
                    {
                        // Model 1 is cast to IConmonModel. A null model passes the cast and leaves
                        // versions null for the check below.
                        conmonModel = (IConmonModel)device.getModel(1);
                    }
                    if ( conmonModel != null )
                    {
                        versions = conmonModel.getVersions();
                    }

                    // A device missing from the list is left alone. Example: the device is found
                    // and has a conmon model, but getVersions() returns null, so the advertisement
                    // is reconfirmed; once versions are present, no reconfirm is sent.
                    if ( versions == null && device != null )
                    {
                        // Try and nudge the device.
                        discoverer.reconfirm(advertisement);
                    }
                }
            }
        }

    }

    /**
     * Holds at most one relative timer at a time; mTimer is null whenever no batch is pending.
     */
    protected class StartDevicesTimer implements ISchedulableTimerHandler
    {
        private ISchedulableTimer mTimer;

        public void start()
        {
            // A second start() while a timer is pending keeps the first deadline rather than
            // pushing it back.
            if ( mTimer == null )
                mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, mStaggerPeriodMs, "startDevicesTimer");
        }

        public void cancel()
        {
            if ( mTimer != null )
            {
                mTimer.cancel();
                mTimer = null;
            }
        }

        @Override
        public void timerFired(ISchedulableTimer timer)
        {
            // cancel() clears mTimer before progressDevices can run. That lets progressDevices call
            // start() to arm a fresh timer when logics are still pending.
            cancel();

            // progressDevices runs later on the Swing event thread rather than inside this timer
            // callback.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressDevices();
                }
            });
        }
    }

    /*
     * IConmonMessageListener.
     */

    @Override
    public void messageReceived(IConmonMessageSource messageSource, int srcAddress, int srcPort, String deviceName,
                                IConmonMessage conmonMessage)
    {
        // The lookup is keyed by deviceName. When a logic exists, the message must come from that
        // device's current instance, or it is dropped.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic != null )
        {
            // Without a device or an instance id the sender cannot be matched, so the message is
            // dropped.
            if ( deviceLogic.getDevice() == null ||
                 deviceLogic.getDevice().getInstanceId() == null )
                return;
            // A message whose source id differs from the device's instance id is dropped.
            if ( !deviceLogic.getDevice().getInstanceId().equals(conmonMessage.getSourceId()) )
                return;
        }

        // When no logic exists for the name, the message still goes on, but only the topology
        // change branch below has any effect.
        if ( conmonMessage.getVendorId().equals(IConmonConstants.VENDOR_ID_AVID) )
        {
            if ( deviceLogic != null )
                deviceLogic.handleAvidConmonMessage(srcAddress,srcPort,conmonMessage);
        }
        else if ( conmonMessage.getVendorId().equals(IConmonConstants.VENDOR_ID_QUAVETOR) )
        {
            int conmonClass = conmonMessage.getMessageClass();
            // Class 65535 carries an Quavetor message type in its body, and class 65534 goes to
            // the guppy handler. Any other class, and any vendor other than the two checked, is
            // ignored.
            if ( conmonClass == 65535 )
            {
                int quavetorType = mConmonClient.getConmonFactory().readQuavetorMessageType(conmonMessage.getBody());
                // Type 16 is logged as TOPOLOGY_CHANGE and fans out to every logic, whichever
                // device sent it and whether or not that device has a logic.
                if ( quavetorType == 16 )
                {
		    mLog.log(6, this, "Processing TOPOLOGY_CHANGE message");

                    // Any of these devices may have topological changes.  Just poll them all.
                    for ( DeviceLogic deviceLogic2 : mDeviceLogics.values() )
                        deviceLogic2.handleTopologyChange();
                }
                else
                {
                    // Only this device is of interest.
                    if ( deviceLogic != null )
                        deviceLogic.handleQuavetorConmonMessage(srcAddress, srcPort, conmonMessage);
                }
            }
            else if ( conmonClass == 65534 )
            {
                // Only this device is of interest.
                if ( deviceLogic != null )
                    deviceLogic.handleGuppyConmonMessage(srcAddress,srcPort,conmonMessage);
            }
        }
    }

    /*
     * General methods.
     */

    public void setFeatureActive(int feature, boolean active)
    {
        // Setting the same value again returns early, so logics are told only about real changes.
        // feature must be 0 to 3, the size of mFeaturesActive.
        if ( mFeaturesActive[feature] == active )
            return;
        mFeaturesActive[feature] = active;

        for ( DeviceLogic deviceLogic : mDeviceLogics.values() )
            deviceLogic.setFeatureActive(feature,mFeaturesActive[feature]);
    }

    @Override
    public boolean hasDeviceWithName(String deviceName)
    {
        // Answers from the device list rather than from mDeviceLogics.
        return mDevices.deviceWithName(deviceName) != null;
    }

    /*
     * IRouterController.
     */

    @Override
    public IRequestHandler subscribe(String deviceName, int channelClass, int channelId, ISubscription subscription)
    {
        // An AES67 subscription needs its flow from mAES67Flows; an unknown flow id yields null
        // and no request is made. Any other subscription, including null, goes to the plain
        // per-channel subscribe.
        IRequestHandler requestHandler;

        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        if ( subscription != null && subscription instanceof AES67Subscription )
        {
            AES67Subscription aes67Subscription = (AES67Subscription)subscription;
            IAES67Flow aes67Flow = mAES67Flows.AES67FlowWithId(aes67Subscription.getFlowId());
            if ( aes67Flow != null )
                requestHandler = deviceLogic.subscribeAES67(Collections.singletonList(new Pair<IMediaId,ISubscription>(new MediaId(channelClass,channelId),subscription)),aes67Flow);
            else
                requestHandler = null;
        }
        else
            requestHandler = deviceLogic.subscribe(channelClass,channelId,subscription);

        return requestHandler;
    }

    @Override
    public void refresh(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return;
        // Passes true here, as refresh() does for every device; reconfirmDevices passes false
        // instead.
        deviceLogic.refresh(true);
    }

    @Override
    public void refresh()
    {
        // Iterate over a copy of the device logics.
        DeviceLogic[] deviceLogics = mDeviceLogics.values().toArray(new DeviceLogic[mDeviceLogics.size()]);
        for ( int i = 0; i < deviceLogics.length; i++ )
            deviceLogics[i].refresh(true);
    }
 
    @Override
    public void reconfirmDevice(String deviceName)
    {
	// Asks each non-null discoverer in slots 0 to 3 that holds an advertisement for this name to
	// reconfirm it; no DeviceLogic is involved.
	IDeviceDiscoverer discoverers[] = mModel.getDeviceDiscoverers();
	for ( int discovererIndex = 0; discovererIndex < 4; discovererIndex++ )
	{
	    IDeviceDiscoverer discoverer = discoverers[discovererIndex];
	    if ( discoverer == null )
		continue;

	    IDeviceAdvertisement advertisement = (IDeviceAdvertisement)discoverer.advertisementWithName(deviceName);
	    if ( advertisement != null )
		discoverer.reconfirm(advertisement);
	}
    }

    @Override
    public void reconfirmDevices()
    {
        // Set when a device was refreshed, so the reconfirm timer gets started.
        boolean startTimer = false;
        IDeviceDiscoverer discoverers[] = mModel.getDeviceDiscoverers();
        for ( int discovererIndex = 0; discovererIndex < 4; discovererIndex++ )
        {
            IDeviceDiscoverer discoverer = discoverers[discovererIndex];
            if ( discoverer == null )
                continue;

            for ( int advertisementIndex = 0; advertisementIndex < discoverer.numAdvertisements();
                  advertisementIndex++ )
            {
                IDeviceAdvertisement advertisement = (IDeviceAdvertisement)discoverer.advertisementAtIndex(advertisementIndex);
                if ( advertisement == null )
                {
                    assert false;
                    continue;
                }

                // Only devices advertised by discoverer 1 are refreshed here.
                if ( discovererIndex == 1 )
                {
                    String deviceName = advertisement.getDeviceName();
                    DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
                    if ( deviceLogic != null )
                    {
                        // Calls refresh(false) here, unlike the refresh(true) used by both public
                        // refresh calls.
                        deviceLogic.refresh(false);
                        startTimer = true;
                    }
                }
            }
        }

        // The 10000 ms timer is armed only if some device was refreshed and no timer is pending.
        // Example: two calls 3 s apart that both refresh devices share the timer armed by the
        // first, which fires 10 s after that first call.
        if (startTimer && mReconfirmDeviceTimer == null) { mReconfirmDeviceTimer = new ReconfirmDeviceTimer(10000); }
    }

    @Override
    public void renameDevice(String deviceName, String newDeviceName)
    {
        // The map key is not changed here, so the logic stays under deviceName.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return;

        deviceLogic.renameDevice(newDeviceName);
    }

    @Override
    public IRequestHandler setAES67MulticastPrefix(String deviceName,IpAddress oldPrefix)
    {
        // Like every per-device request from here on, returns null without contacting anything
        // when no logic has this name.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setAES67MulticastPrefix(oldPrefix);
    }

    @Override
    public IRequestHandler renameTxChannel(String deviceName, int channelClass, int channelId, String channelName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.renameTxChannel(channelClass, channelId, channelName);
    }

    @Override
    public IRequestHandler renameRxChannel(String deviceName, int channelClass, int channelId, String channelName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.renameRxChannel(channelClass, channelId, channelName);
    }

    @Override
    public IRequestHandler createTxFlow(String packSubdomain, int flowId, int channelClass, ITxFlowConfig flowConfig)
    {
        // The packSubdomain argument is used as a key into the same device-name map.
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.createTxFlow(flowId, channelClass, flowConfig);
    }

    @Override
    public IRequestHandler deleteTxFlows(String packSubdomain, List<IMediaId> flowIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.deleteTxFlows(flowIds);
    }

    @Override
    public IRequestHandler deleteRxFlows(String packSubdomain, List<IMediaId> flowIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.deleteRxFlows(flowIds);
    }

    @Override
    public IRequestHandler setUnicastPerformance(String deviceName, long unicastPerformance, int flowId)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setUnicastPerformance(unicastPerformance, flowId);
    }

    @Override
    public IRequestHandler setAudioSync(String deviceName,long newAudioSync)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;
        return deviceLogic.setAudioSync(newAudioSync);
    }

    @Override
    public IRequestHandler subscribe(String deviceName,List<Pair<IMediaId,ISubscription>> subscriptionPairs)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

	ISubscription subscription;

        subscription = null;
	// Only the first pair's subscription chooses the path. An empty list leaves it null, which
	// takes the plain subscribe route.
	if ( subscriptionPairs.size() > 0 )
	    subscription = subscriptionPairs.get(0).getSecond();

	if ( subscription instanceof AES67Subscription )
	{
	    AES67Subscription aes67Subscription = (AES67Subscription)subscription;
	    IAES67Flow aes67Flow = mAES67Flows.AES67FlowWithId(aes67Subscription.getFlowId());
	    // Unlike the single-channel subscribe, an AES67 subscription whose flow is unknown falls
	    // through to the plain list subscribe instead of returning null.
	    if ( aes67Flow != null )
		return deviceLogic.subscribeAES67(subscriptionPairs,aes67Flow);
	}

	return deviceLogic.subscribe(subscriptionPairs);
    }

    @Override
    public IRequestHandler setTxFlows(String deviceName,int channelClass,int[] channelIds,int[][] flowIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

	return deviceLogic.setTxFlows(channelClass,channelIds,flowIds);
    }

    @Override
    public IRequestHandler setTxChannelNames(String deviceName, List<Pair<IMediaId,String>> flowIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

	return deviceLogic.setTxChannelNames(flowIds);
    }

    @Override
    public IRequestHandler setRxChannelNames(String deviceName, List<Pair<IMediaId,String>> flowIds)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

	return deviceLogic.setRxChannelNames(flowIds);
    }

    @Override
    public IRequestHandler setSwitchRedundancy(String deviceName,boolean enable)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setSwitchRedundancy(enable);
    }

    @Override
    public IRequestHandler setInterfaceAddresses(String deviceName, int interfaceId, INetworkInterfaceAddresses interfaceAddresses)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setInterfaceAddresses(interfaceId, interfaceAddresses);
    }

    @Override
    public IRequestHandler setSwitchVlan(String deviceName,int switchVlan)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setSwitchVlan(switchVlan);
    }

    @Override
    public IRequestHandler setClockPreferred(String deviceName, boolean preferred)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setClockPreferred(preferred);
    }

    @Override
    public IRequestHandler setClockUnicastDelayRequests(String deviceName, boolean unicast)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setClockUnicastDelayRequests(unicast);
    }

    @Override
    public IRequestHandler setClockV1UnicastDelayRequests(String deviceName, boolean unicastV1)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setClockV1UnicastDelayRequests(unicastV1);
    }

    @Override
    public IRequestHandler setClockSource(String deviceName, int newValue)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setClockSource(newValue);
    }

    @Override
    public IRequestHandler setClockSubdomainName(String deviceName, String newValue)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setClockSubdomainName(newValue);
    }

    @Override
    public IRequestHandler setSampleRate(String packSubdomain,long sampleRate)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setSampleRate(sampleRate);
    }

    @Override
    public IRequestHandler[] setSampleRatePullup(String packSubdomain,long pullup)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        // The subdomain name passed along with the pullup comes from the model's pullup subdomain
        // scheme. The result is an array of handlers, or null when no logic matches.
        return deviceLogic.setSampleRatePullup(pullup,
                                               mModel.getPullupSubdomainScheme().subdomainNameForPullup(pullup));
    }

    @Override
    public IRequestHandler setEdkBoardModel(String deviceName, int boardModel)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setEdkBoardModel(boardModel);
    }

    @Override
    public IRequestHandler setEdkBoardOutputPadding(String deviceName, int padding)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setEdkBoardOutputPadding(padding);
    }

    @Override
    public IRequestHandler setEdkBoardDigitalInput(String deviceName, int input)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setEdkBoardDigitalInput(input);
    }

    @Override
    public IRequestHandler setEdkBoardSrcSynchronous(String deviceName, boolean synchronous)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setEdkBoardSrcSynchronous(synchronous);
    }

    @Override
    public IRequestHandler setHaRemoteBridgeMode(String deviceName,int mode)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setHaRemoteBridgeMode(mode);
    }

    @Override
    public IRequestHandler setEncoding(String deviceName,long encoding)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setEncoding(encoding);
    }

    @Override
    public IRequestHandler setAES67Mode(String deviceName,boolean aes67Enabled)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setAES67Mode(aes67Enabled);        
    }

    @Override
    public IRequestHandler setCodecControlParam(String deviceName,int codecIndex,CodecControlParams ccp)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setCodecControlParam(codecIndex,ccp);
    }

    @Override
    public void refreshConmonComponent(String deviceName, int component)
    {
        // Void requests such as this one and queryClocking do nothing for an unknown name.
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return;

        deviceLogic.refreshConmonComponent(component);
    }

    @Override
    public IRequestHandler identify(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

        return deviceLogic.identify();
    }

    @Override
    public IRequestHandler reboot(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

        return deviceLogic.reboot();
    }

    @Override
    public IRequestHandler factoryReset(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
	if ( deviceLogic == null )
	    return null;

        return deviceLogic.factoryReset();
    }

    @Override
    public void queryClocking(String deviceName)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return;

        deviceLogic.queryClocking();
    }

    @Override
    public IRequestHandler queryIfStats(String deviceName, boolean clear)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.queryIfStats(clear);
    }

    @Override
    public IRequestHandler clearConfig(String deviceName,int componentId,boolean applyChanges)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(deviceName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.clearConfig(componentId,applyChanges);
    }

    @Override
    public IRequestHandler setAvidDanteCardConfig(String packSubdomain,int danteCardConfig)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setAvidDanteCardConfig(danteCardConfig);
    }

    @Override
    public IRequestHandler setAvidDanteCardSRC(String packSubdomain,int src)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setAvidDanteCardSRC(src);
    }

    @Override
    public IRequestHandler setAvidDanteCardId(String packSubdomain,int danteCardId)
    {
        DeviceLogic deviceLogic = mDeviceLogics.get(packSubdomain);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.setAvidDanteCardId(danteCardId);
    }

    @Override
    public AggregatePoll getPoll(String packageName, int pollId)
    {
        // Uses the package name as the device key and returns null when no logic has that name.
        DeviceLogic deviceLogic = mDeviceLogics.get(packageName);
        if ( deviceLogic == null )
            return null;

        return deviceLogic.getPoll(pollId);
    }

    /*
     * AbstractLogic.
     */

    @Override
    protected AbstractLogic[] getChildLogics()
    {
        // Returns a snapshot array of all logics, queued or started, as this logic's children.
        return mDeviceLogics.values().toArray(new AbstractLogic[mDeviceLogics.size()]);
    }

    @Override
    protected RequestHandler[] getRequestHandlers()
    {
        return null;
    }

    @Override
    public IAsyncComms[] getAsyncComms()
    {
        // Delegates to the model, so this logic reports the model's comms as its own.
        return mModel.getAsyncComms();
    }

    /*
     * Internal.
     */

    public void dumpSockets(PrintStream ps)
    {
        // Prints the select's own sockets, then one indented line per registered selectable; a
        // null selectable array prints only the first line.
        Select select = mApplication.getSelect();
        ps.println("Select sockets: "+ Arrays.toString(select.getSockets()));
        ISelectable[] selectables = select.getSelectables();
        if ( selectables != null )
            for ( int i = 0; i < selectables.length; i++ )
                ps.println("  "+ selectables[i].getSelectableName()+": "+ Arrays.toString(selectables[i].getSockets()));
    }
}
