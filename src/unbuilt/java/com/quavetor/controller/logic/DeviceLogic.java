package com.quavetor.controller.logic;

import com.quavetor.Pair;
import com.quavetor.aes67.IAES67Flow;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonModel;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.controller.ControllerModel;
import com.quavetor.controller.logic.router.RouterLogic;
import com.quavetor.dante.DefaultInferredInfo;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.guppy.GuppyParser;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.DeviceIssueError;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.DeviceIssueUnlicensed;
import com.quavetor.health.IDeviceIssue;
import com.quavetor.net.Eui48;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IMediaId;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.IPoll;
import com.quavetor.timer.IPollHandler;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.SchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Logic for a single device.  It manages the router and conmon logics of the
 * device, the device issues and the suppressable polls.
 */
public class DeviceLogic extends AbstractStatefulLogic implements IDanteConstants, IUpdateConstants, IPollHandler {
  public static final String MODEL_ID_DCM = "DCM";
  public static final String MODEL_ID_BKLYN = "BKLYN";
  public static final Version VERSION_3_3_4 = new Version(3, 3, 4);


  /**
   * When set, poll firing and suppression are printed to standard error for every device.
   */
  public static boolean DEBUG_POLLS = false;

  /**
   * The logic is stopped.  The logic managed by this logic are also stopped.
   */
  public static final int STATE_STOPPED = 0;

  /**
   * The logic is running.  The logic start their appropriate states.
   */
  public static final int STATE_RUNNING = 1;

  /**
   * Indexed by the STATE_ constants.
   */
  public static final String STATE_NAMES[] = new String[] { "Stopped", "Started" };

  private ControllerModel mModel;
  private IDeviceDiscoverer[] mDeviceDiscoverers;
  private ISwingDevicesController mSwingDevicesController;
  private ArrayList[] mControllerListeners;
  private DefaultIssues mIssues;

  private IDevice mDevice;
  private boolean[] mFeaturesActive;
  private boolean[] mLogicsActive;

  private RouterLogic mRouterLogic;
  private MulticastFlowLogic mMulticastFlowLogic;
  private ConmonLogic mConmonLogic;

  private RecreateDeviceTimer mRecreateDeviceTimer;

  private boolean mClearConfigRebootRequested;
  private int mClearConfigActionCommand;
  private ClearConfigTimer mClearConfigTimer;

  private UpgradeQueryTimer mUpgradeQueryTimer;
  
  private SuppressablePoll[] mPolls;

  // *************************************************************************
  // Constructor
  // *************************************************************************

  public DeviceLogic(DevicesLogic parent,
                     ControllerModel model,
                     IDeviceDiscoverer[] discoverers,
                     ISwingDevicesController controller,
                     ArrayList[] controllerListeners) {
    super(parent, "DeviceLogic", STATE_NAMES, STATE_STOPPED);

    mModel = model;
    mDeviceDiscoverers = discoverers;
    mSwingDevicesController = controller;
    mControllerListeners = controllerListeners;
    mIssues = getApplication().getDefaultIssues();

    // Both arrays are indexed by feature number 0 to 3.
    mFeaturesActive = new boolean[4];
    mLogicsActive = new boolean[4];

    mClearConfigRebootRequested = false;
    mClearConfigActionCommand = 0;

    // Polls are indexed 0 clock, 1 ifstats, 2 max latency and 3 late packets. pollFired and the
    // handle*Status methods depend on this order.
    mPolls = new SuppressablePoll[4];
    for(int i = 0; i < mPolls.length; ++i) {
      mPolls[i] = new SuppressablePoll(POLL_NAMES[i], getApplication().getRandom(), getApplication().getSchedulableTimers(), this);
    }
  }
  
  // *************************************************************************
  // Static utility methods
  // *************************************************************************

  // Issue types for the device status bits, in bit order
  private static int[] getStatusIssueMappings() {
    // A fresh array is built on each call. The index is the status bit number and the value is the
    // issue type.
    int mappings[] = new int[5];

    mappings[0] = 6;
    mappings[1] = 7;
    mappings[2] = 8;
    mappings[3] = 9;
    mappings[4] = 10;

    return mappings;
  }
  
  // *************************************************************************
  // Special getters
  // *************************************************************************

  /**
   * Returns the device.
   * 
   *
   * @return the device
   */
  public IDevice getDevice() {
    return mDevice;
  }
  
  // *************************************************************************
  // Special setters
  // *************************************************************************

  /**
   * Sets whether or not a feature is active or not.  If a feature is not
   * active its logic is stopped by this logic.
   * 
   *
   * @param feature the feature
   * @param b true if the feature is active, false if it is not
   */
  public void setFeatureActive(int feature, boolean b) {
    // Child logics are rebuilt only on an actual change. The feature index must be 0 to 3.
    if (mFeaturesActive[feature] != b) {
      mFeaturesActive[feature] = b;
      updateChildLogics();
    }
  }

  /**
   * Sets whether a feature logic is active or not.  This sets the logic
   * to start or stop using the state in this logic.
   * 
   *
   * @param feature the feature
   * @param b true if the state should start, false if it should stop
   */
  protected void setLogicActive(int feature, boolean b) {
    // Child logics are rebuilt only on an actual change. The feature index must be 0 to 3.
    if (mLogicsActive[feature] != b) {
      mLogicsActive[feature] = b;
      updateChildLogics();
    }
  }

  /**
   * Sets the device.
   * 
   *
   * @param device the device
   */
  public void setDevice(IDevice device) {
    mLog.log(6, this, "setDevice(" + (device != null ? device.getName() : "null") + ")");

    // The old device is detached and the child logics are torn down before the new device is
    // attached, so no logic stays bound to the old models.
    if (mDevice != null) {
      mDevice.removeObserver(mDeviceObserver);
      ControllerConfig config = getApplication().getConfig();
      config.removeObserver(mConfigObserver);
      mDevice = null;
      updateChildLogics();
    }

    // cancel() also clears mRecreateDeviceTimer through the inner class.
    if (mRecreateDeviceTimer != null) {
      mRecreateDeviceTimer.cancel();
    }

    if (mClearConfigTimer != null) {
      mClearConfigTimer.cancel();
      mClearConfigTimer = null;
    }

    if (mUpgradeQueryTimer != null) {
      mUpgradeQueryTimer.cancel();
      mUpgradeQueryTimer = null;
    }
    
    mDevice = device;

    if (mDevice != null) {
      setName(mDevice.getName() + ".Device");
      mDevice.addObserver(mDeviceObserver);
      ControllerConfig config = getApplication().getConfig();
      config.addObserver(mConfigObserver);
      updateChildLogics();
      updateInferredInfo();
    }
    else {
      setName("DeviceLogic");
    }

    // Poll names are set after setName so they carry the device name. Example: device "Foo" gives
    // "Foo.Device." followed by the poll name.
    for(int i = 0; i < mPolls.length; ++i) {
      mPolls[i].setName(getName() + "." + POLL_NAMES[i]);
    }
  }

  // *************************************************************************
  // Management methods
  // *************************************************************************

  private void updateChildLogics() {
    // The router logic exists only while the device has feature 0 and both the feature and the
    // logic are active. The multicast flow logic is always created and dropped with it, and
    // getChildLogics relies on that pairing.
    if (mDevice != null && mDevice.hasFeature(0) && mFeaturesActive[0] && mLogicsActive[0]) {
      if (mRouterLogic == null) {
        mRouterLogic = new RouterLogic(this, mModel, mControllerListeners[0]);
        mRouterLogic.setFeature(mDevice.getModel(0), mDevice.getComms(0));
        mMulticastFlowLogic = new MulticastFlowLogic(this, mSwingDevicesController,  (DevicesLogic)getParentLogic());
        mMulticastFlowLogic.setRouterModel((IRouterModel)mDevice.getModel(0));
      }

      IRouterModel routerModel = (IRouterModel)mDevice.getModel(0);
      if (routerModel != null) {
        // Channel grouping is reapplied from the config on every call, not only when the router
        // logic is created.
        routerModel.setChannelGroupsEnabled(getApplication().getConfig().channelGroupsEnabled());
      }
    }
    else {
      if (mRouterLogic != null) {
        // The router model is detached from both logics before their references are dropped.
        mMulticastFlowLogic.setRouterModel(null);
        mMulticastFlowLogic = null;

        mRouterLogic.setFeature(null, null);
        mRouterLogic = null;
      }
    }

    if (mDevice != null && mDevice.hasFeature(1) && mFeaturesActive[1] && mLogicsActive[1]) {
      if (mConmonLogic == null) {
        mConmonLogic = new ConmonLogic(this, mControllerListeners[1]);
        mConmonLogic.setFeature(mDevice.getModel(1), mDevice.getComms(1));
        ((IConmonModel)mDevice.getModel(1)).startWithRelativeValuesForInterfaceStatistics(true);
        mConmonLogic.addObserver(new IObserver() {
          @Override
          public void update(IObservable observable, Object object) {
            // Polls run only while conmon is in state 3. The router logic waits in state 0 until
            // conmon reaches state 2 or 3, and is started from here when that happens.
            if ("stateChanged".equals(object)) {
              int state = mConmonLogic.getLogicState();
              for(SuppressablePoll poll : mPolls) {
                poll.setActive(state == 3);
              }
              if (state >= 2 && state < 4 &&
                  mRouterLogic != null && mRouterLogic.getLogicState() == 0) {
                mLog.log(5, DeviceLogic.this, "Starting Router Logic after first conmon version status message recieved");
                mRouterLogic.start();
              }
            }
          }
        });
      }
    }
    else {
      if (mConmonLogic != null) {
        mConmonLogic.setFeature(null, null);
        mConmonLogic = null;
      }
    }

    // The observer above reacts only to state changes. This check starts the router when conmon
    // was already established before the router logic existed, or when the device has no conmon at
    // all.
    if (mRouterLogic != null && mRouterLogic.getLogicState() == 0) {
      if (!DeviceUtils.deviceHasConmon(mDevice)) {
        mLog.log(2, this, "Starting Router Logic immediately as device doesn't support conmon");
        mRouterLogic.start();
      }
      else if (mConmonLogic != null && mConmonLogic.getLogicState() >= 2) {
        mLog.log(2, this, "Starting Router Logic immediately as conmon is already established");
        mRouterLogic.start();
      }
    }
  }

  /**
   * Updates the inferred info of the device based on its device type.
   */
  public void updateInferredInfo() {
    DefaultInferredInfo inferred = null;

    // Types 3 and 4 get fixed driver names and channel counts. Their IP comes from the first
    // router address, if any.
    int type = DeviceUtils.getDeviceType(mDevice);
    if (type == 3) {
      String driverName = "DLP";
      int[] channelCounts = new int[] { 16, 16, 16, 8 };

      IRouterModel routerModel = (IRouterModel)mDevice.getModel(0);
      IpSocketAddress socket = null;
      IpSocketAddress[] addrs = routerModel.getAddresses();
      if (addrs != null && addrs.length > 0) {
        socket = addrs[0];
      }
      IpAddress address = socket != null ? socket.getHost() : null;

      inferred = new DefaultInferredInfo(driverName, channelCounts, new DefaultInferredInfo.Network(address, null, 100L));
    }
    else if (type == 4) {
      String driverName = "PLM";
      int[] channelCounts = new int[] { 8, 2, 8, 16 };

      IRouterModel routerModel = (IRouterModel)mDevice.getModel(0);
      IpSocketAddress socket = null;
      IpSocketAddress[] addrs = routerModel.getAddresses();
      if (addrs != null && addrs.length > 0) {
        socket = addrs[0];
      }
      IpAddress address = socket != null ? socket.getHost() : null;

      // Type 4 also gets a MAC address derived from the device name.
      Eui48 macAddress = DeviceUtils.getDlpPlmMacAddress(mDevice.getName());

      inferred = new DefaultInferredInfo(driverName, channelCounts, new DefaultInferredInfo.Network(address, macAddress, 100L));
    }
    else if (type == 1 || type == 5) {
      IConmonModel conmonModel = (IConmonModel)mDevice.getModel(1);
      IConmonModel.IVersions versions = null;
      String modelId = null;
      Version version = null;
      if (conmonModel != null) {
        versions = conmonModel.getVersions();
        if (versions != null) {
          modelId = versions.getModelId().getFriendlyString();
          version = versions.getSoftwareVersion();
        }
      }
      
      // DCM and BKLYN devices below 3.3.4 get inferred info. Example: 3.3.3 gets it, while 3.3.4
      // gets null.
      if (modelId != null && modelId.equalsIgnoreCase(MODEL_ID_DCM)) {
        if (version.compareTo(VERSION_3_3_4) < 0) {
          inferred = new DefaultInferredInfo(true);
        }
      }
      else if (modelId != null && modelId.equalsIgnoreCase(MODEL_ID_BKLYN)) {
        if (version.compareTo(VERSION_3_3_4) < 0) {
          inferred = new DefaultInferredInfo(true);
        }
      }
    }

    // Always written, so a device that no longer matches has any earlier inferred info cleared to
    // null.
    mDevice.setInferredInfo(inferred);
  }

  /**
   * Updates the device issues based on device status flags.
   * 
   *
   * @param resetAllIssues if the issues should all be reset instead of
   *        maintained based on the status flags
   */
  public void updateDeviceStatusIssues(boolean resetAllIssues) {
    if (mDevice == null) {
      return;
    }
    IConmonModel conmonModel = (IConmonModel)mDevice.getModel(1);
    IConmonModel.IVersions versions = conmonModel != null ? conmonModel.getVersions() : null;
    // With no conmon model or no versions the status reads as 0, which clears all five status
    // issues.
    long deviceStatus = versions != null ? versions.getDeviceStatus() : 0L;
    int[] statusIssueMappings = getStatusIssueMappings();

    // Bit i of the device status word drives issue type mappings[i]. Example: status 0b00101 sets
    // issue types 6 and 8 and clears 7, 9 and 10. Each type is written every call, either as a new
    // issue or as null, so a bit going to 0 removes its issue.
    for(int i = 0; i < statusIssueMappings.length; ++i) {
      boolean active = false;
      if (!resetAllIssues && ((deviceStatus & (1 << i)) != 0)) {
        active = true;
      }

      int issueType = statusIssueMappings[i];
      DeviceIssueError newIssue = null;
      if (active) {
        newIssue = new DeviceIssueError(mDevice, issueType);
      }
      mIssues.set(new DeviceIssueKey(mDevice.getName(), issueType), newIssue);
    }
    // A device that will not reboot and is in upgrade, but neither upgrading nor done, gets the
    // "upgrade not started" issue (type 2). It also gets a query timer that starts at once and
    // repeats every 5 s. The timer is created only if none is pending.
    if (DeviceUtils.isWillNotRebootAndInUpgrade(mDevice) && !DeviceUtils.isDeviceUpgrading(mDevice, mIssues) && !DeviceUtils.isDeviceUpgradeDone(mDevice, mIssues)) {
      if (mUpgradeQueryTimer == null) {
        mUpgradeQueryTimer = new UpgradeQueryTimer(0);
      }
      DeviceIssueError deviceIssueUpgradeNotStarted = new DeviceIssueError(mDevice, 2);
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 2);
      mIssues.set(key, deviceIssueUpgradeNotStarted);
    }
  }

  /**
   * Debounce: only one recreate is pending at a time. Calls within the 1000 ms window merge into
   * the one already scheduled.
   */
  private void scheduleRecreateDevice() {
    if (mRecreateDeviceTimer == null) {
      mRecreateDeviceTimer = new RecreateDeviceTimer(1000L);
    }
  }

  /**
   * Indicates that device capabilities have changed and recreating the device
   * with the new information is in order.
   * 
   *
   */
  public void deviceCapabilitiesChanged() {
    scheduleRecreateDevice();
  }

  // *************************************************************************
  // Management methods
  // *************************************************************************

  /**
   * Called when a guppy message is received by the device.
   * 
   *
   * @param connectionId the connection Id
   * @param version the protocol version
   * @param message the message
   */
  public void handleGuppyConmonMessage(int connectionId, int version, IConmonMessage message) {
    assert message.getMessageClass() == 65534;

    // Only messages on connection 8 are parsed. Opcodes 32770 to 32772 go to the router logic and
    // all others to conmon. A message is dropped when its target logic is absent.
    if (connectionId == 8) {
      IDevice device = getDevice();
      // The name is used only to identify the source during parsing. A null result means nothing
      // is dispatched.
      List<IGuppyMessage> guppyMessages = GuppyParser.parseMonitoringMessage(device != null ? device.getName() : "<Unknown>", message.getBody());
      if (guppyMessages == null) {
        return;
      }

      for(int i = 0; i < guppyMessages.size(); ++i) {
        IGuppyMessage guppyMessage = guppyMessages.get(i);
        int opcode = guppyMessage.getOpcode();
        switch (opcode) {
          case 32770:
          case 32771:
          case 32772:
            if (mRouterLogic != null) {
              mRouterLogic.handleGuppyMessage(guppyMessage);
            }
            break;

          default:
            if (mConmonLogic != null) {
              mConmonLogic.handleGuppyMessage(guppyMessage);
            }
            break;
        }
      }
    }
  }

  /**
   * Called when an Quavetor conmon message is received by the device.
   * 
   *
   * @param connectionId the connection Id
   * @param version the protocol version
   * @param message the message
   */
  public void handleQuavetorConmonMessage(int connectionId, int version, IConmonMessage message) {
    if (mConmonLogic != null) {
      mConmonLogic.handleQuavetorMessage(connectionId, version, message);
    }
  }

  /**
   * Called when an Avid conmon message is received by the device.
   * 
   *
   * @param connectionId the connection Id
   * @param version the protocol version
   * @param message the message
   */
  public void handleAvidConmonMessage(int connectionId, int version, IConmonMessage message) {
    if (mConmonLogic != null) {
      mConmonLogic.handleAvidMessage(connectionId, version, message);
    }
  }

  // *************************************************************************
  // Router module delegation methods
  // *************************************************************************

  /**
   * Sets the subscription for a channel.
   * 
   *
   * @param mediaType the channel media type
   * @param channel the channel number
   * @param subscription the subscription
   * @return the request handler, or null
   */
  public IRequestHandler subscribe(int mediaType, int channel, ISubscription subscription) {
    IRequestHandler requestHandler = null;
    if (mRouterLogic != null) {
      // A subscription naming this device itself, matched case-insensitively, is rewritten with
      // "." as the device before it is sent.
      if (subscription != null && subscription instanceof DanteSubscription) {
        if (mDevice.getName().equalsIgnoreCase(((DanteSubscription)subscription).getDevice())) {
          subscription = new DanteSubscription(((DanteSubscription)subscription).getChannel(), ".");
        }
      }
      requestHandler = mRouterLogic.subscribe(mediaType, channel, subscription);
    }
    return requestHandler;
  }

  /**
   * Performs a refresh of device properties.
   * 
   *
   * @param full if the refresh needs to reload the device, or if it is only
   *        some devices properties
   */
  public void refresh(boolean full) {
    // A full refresh recreates the device after the 1 s debounce. Otherwise only the router and
    // conmon logics that exist are refreshed.
    if (full) {
      scheduleRecreateDevice();
    }
    else {
      if (mRouterLogic != null) {
        mRouterLogic.refresh();
      }
      if (mConmonLogic != null) {
        mConmonLogic.refresh();
      }
    }
  }

  /**
   * Renames the device.
   * 
   *
   * @param newName the new name
   */
  public void renameDevice(String newName) {
    if (mRouterLogic == null) {
      return;
    }
    mRouterLogic.renameDevice(newName);
  }

  /**
   * Renames a Tx channel.
   * 
   *
   * @param mediaType the channel media type
   * @param channel the channel number
   * @param name the new name
   * @return the request handler, or null
   */
  public IRequestHandler renameTxChannel(int mediaType, int channel, String name) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.renameTxChannel(mediaType, channel, name);
    return requestHandler;
  }

  /**
   * Renames an Rx channel.
   * 
   *
   * @param mediaType the channel media type
   * @param channel the channel number
   * @param name the new name
   * @return the request handler, or null
   */
  public IRequestHandler renameRxChannel(int mediaType, int channel, String name) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.renameRxChannel(mediaType, channel, name);
    return requestHandler;
  }

  /**
   * Creates a Tx flow.
   * 
   *
   * @param mediaType the channel media type
   * @param channel the channel number
   * @param config the flow config
   * @return the request handler, or null
   */
  public IRequestHandler createTxFlow(int mediaType, int channel, ITxFlowConfig config) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.createTxFlow(mediaType, channel, config);
    return requestHandler;
  }

  /**
   * Deletes Tx flows.
   * 
   *
   * @param channels the channels to delete
   * @return the request handler, or null
   */
  public IRequestHandler deleteTxFlows(Collection<IMediaId> channels) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.deleteTxFlows(channels);
    return requestHandler;
  }

  /**
   * Deletes Rx flows.
   * 
   *
   * @param channels the channels to delete
   * @return the request handler, or null
   */
  public IRequestHandler deleteRxFlows(Collection<IMediaId> channels) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.deleteRxFlows(channels);
    return requestHandler;
  }

  /**
   * Sets the unicast performance.
   * 
   *
   * @param performance the unicast performance
   * @param channel the channel
   * @return the request handler, or null
   */
  public IRequestHandler setUnicastPerformance(long performance, int channel) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setUnicastPerformance(performance, channel);
    return requestHandler;
  }

  /**
   * Sets the audio sync.
   * 
   *
   * @param microseconds the audio sync value
   * @return the request handler, or null
   */
  public IRequestHandler setAudioSync(long microseconds) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setAudioSync(microseconds);
    return requestHandler;
  }

  /**
   * Sets the subscriptions for multiple channels.
   * 
   *
   * @param subscriptions the descriptions, pairs of media IDs and subscriptions
   * @return the request handler, or null
   */
  public IRequestHandler subscribe(Collection<Pair<IMediaId, ISubscription>> subscriptions) {
    if (mRouterLogic == null) {
      return null;
    }
    // The pairs are rewritten in place, so the caller's collection shows the "." form afterwards.
    for (Pair<IMediaId, ISubscription> pair : subscriptions) {
      ISubscription subscription = pair.getSecond();
      if (subscription instanceof DanteSubscription) {
        DanteSubscription danteSubscription = (DanteSubscription)subscription;
        if (mDevice.getName().equalsIgnoreCase(danteSubscription.getDevice())) {
          pair.setSecond(new DanteSubscription(danteSubscription.getChannel(), "."));
        }
      }
    }
    IRequestHandler requestHandler = mRouterLogic.subscribe(subscriptions);
    return requestHandler;
  }

  /**
   * Subscribes AES67 channels to an AES67 flow.
   * 
   *
   * @param subscriptions the pairs of media ids and subscriptions for the
   *        requests, all should be audio channels.
   * @param flow the AES67 flow
   * @return the request handler, or null
   */
  public IRequestHandler subscribeAES67(Collection<Pair<IMediaId, ISubscription>> subscriptions, IAES67Flow flow) {
    if (mRouterLogic == null || subscriptions == null || subscriptions.size() == 0) {
      return null;
    }
    int[] channelIds = new int[subscriptions.size()];
    ISubscription[] subs = new ISubscription[subscriptions.size()];
    int index = 0;
    // The first non-audio entry throws before any request is sent. Channel ids and subscriptions
    // keep the collection's iteration order.
    for (Pair<IMediaId, ISubscription> pair : subscriptions) {
      IMediaId mediaId = pair.getFirst();
      if (mediaId.getMediaType() != 3) {
        throw new IllegalArgumentException("Only Audio channels can be subscribed to AES67 flows.");
      }
      channelIds[index] = mediaId.getId();
      subs[index] = pair.getSecond();
      ++index;
    }
    IRequestHandler requestHandler = mRouterLogic.subscribeAES67(3, channelIds, subs, flow);
    return requestHandler;
  }

  /**
   * Sets the AES67 multicast prefix.
   * 
   *
   * @param address the address holding the prefix
   * @return the request handler, or null
   */
  public IRequestHandler setAES67MulticastPrefix(IpAddress address) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setAES67MulticastPrefix(address);
    return requestHandler;
  }

  /**
   * Sets the Tx flow grouping for a media type.
   * 
   *
   * @param mediaType the channel media type
   * @param txFlowList the list of which Tx channels form a flow in order
   * @param txFlowMap the map from Tx channels to which flow they map to
   * @return the request handler, or null
   */
  public IRequestHandler setTxFlows(int mediaType, int[] txFlowList, int[][] txFlowMap) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setTxFlows(mediaType, txFlowList, txFlowMap);
    return requestHandler;
  }

  /**
   * Changes the names of a Tx channels
   * 
   *
   * @param names the pairs of media IDs and new names for the channels
   * @return the request handler, or null
   */
  public IRequestHandler setTxChannelNames(List<Pair<IMediaId, String>> names) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setTxChannelNames(names);
    return requestHandler;
  }

  /**
   * Changes the names of a Rx channels
   * 
   *
   * @param names the pairs of media IDs and new names for the channels
   * @return the request handler, or null
   */
  public IRequestHandler setRxChannelNames(List<Pair<IMediaId, String>> names) {
    if (mRouterLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mRouterLogic.setRxChannelNames(names);
    return requestHandler;
  }

  // *************************************************************************
  // Conmon module delegation methods
  // *************************************************************************

  /**
   * Sets the switch redundancy.
   * 
   *
   * @param enabled true to enabled switch redundancy, false to disable it
   * @return the request handler, or null
   */
  public IRequestHandler setSwitchRedundancy(boolean enabled) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setSwitchRedundancy(enabled);
    return requestHandler;
  }

  /**
   * Sets a network interface's IP addresses.
   * 
   *
   * @param interfaceIndex the network interface index
   * @param addresses the IP addresses for the interface
   * @return the request handler, or null
   */
  public IRequestHandler setInterfaceAddresses(int interfaceIndex, INetworkInterfaceAddresses addresses) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setInterfaceAddresses(interfaceIndex, addresses);
    return requestHandler;
  }

  /**
   * Sets the device's VLAN.
   * 
   *
   * @param vlan the new VLAN
   * @return the request handler, or null
   */
  public IRequestHandler setSwitchVlan(int vlan) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setSwitchVlan(vlan);
    return requestHandler;
  }

  /**
   * Sets if the device is a preferred master.
   * 
   *
   * @param preferred true if the device is a preferred master
   * @return the request handler, or null
   */
  public IRequestHandler setClockPreferred(boolean preferred) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setClockPreferred(preferred);
    return requestHandler;
  }

  /**
   * Sets if clock unicast delay requests is enabled.
   * 
   *
   * @param enabled true if clock unicast delay requests is enabled
   * @return the request handler, or null
   */
  public IRequestHandler setClockUnicastDelayRequests(boolean enabled) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setClockUnicastDelayRequests(enabled);
    return requestHandler;
  }

  /**
   * Sets if clock v1 unicast delay requests is enabled.
   * 
   *
   * @param enabled true if clock v1 unicast delay requests is enabled
   * @return the request handler, or null
   */
  public IRequestHandler setClockV1UnicastDelayRequests(boolean enabled) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setClockV1UnicastDelayRequests(enabled);
    return requestHandler;
  }

  /**
   * Sets the clock source.
   * 
   *
   * @param source the new clock source
   * @return the request handler, or null
   */
  public IRequestHandler setClockSource(int source) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setClockSource(source);
    return requestHandler;
  }

  /**
   * Sets the clock primary subdomain name.
   * 
   *
   * @param subdomainName the new subdomain name
   * @return the request handler, or null
   */
  public IRequestHandler setClockSubdomainName(String subdomainName) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setClockSubdomainName(subdomainName);
    return requestHandler;
  }

  /**
   * Queries the updated clocking information.
   * 
   *
   */
  public void queryClocking() {
    if (mConmonLogic == null) {
      return;
    }
    mConmonLogic.queryClocking();
  }

  /**
   * Queries the interface statistics.
   * 
   *
   * @param relative if the statistics are relative or absolute
   * @return the request handler, or null
   */
  public IRequestHandler queryIfStats(boolean relative) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.queryIfStats(relative);
    return requestHandler;
  }

  /**
   * Sets the sample rate.
   * 
   *
   * @param sampleRate the new sample rate
   * @return the request handler, or null
   */
  public IRequestHandler setSampleRate(long sampleRate) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setSampleRate(sampleRate);
    return requestHandler;
  }

  /**
   * Sets the sample rate pullup.
   * 
   *
   * @param pullup the new pullup
   * @param domain the new domain/subdomain name
   * @return the request handlers, or null
   */
  public IRequestHandler[] setSampleRatePullup(long pullup, String domain) {
    if (mConmonLogic == null) {
      return null;
    }
    // Returns null when clock component 2 is absent, as well as when there is no conmon logic.
    IConmonModel.IClock clock = (IConmonModel.IClock)((IConmonModel)mDevice.getModel(1)).componentAtIndex(2);
    if (clock == null) {
      return null;
    }

    // Check to see if it is using a domain or subdomain
    IRequestHandler[] requestHandlers = null;
    // When pullups carry subdomains, one request sets both. Otherwise the pullup is sent with an
    // empty domain and the subdomain name is set in a second request.
    if (clock.pullupsHaveSubdomains()) {
      requestHandlers = new IRequestHandler[1];
      requestHandlers[0] = mConmonLogic.setSampleRatePullup(pullup, domain);
    }
    else {
      requestHandlers = new IRequestHandler[2];
      requestHandlers[0] = mConmonLogic.setSampleRatePullup(pullup, "");
      requestHandlers[1] = mConmonLogic.setClockSubdomainName(domain);
    }

    return requestHandlers;
  }

  /**
   * Sets the edk board model.
   * 
   *
   * @param model the new model
   * @return the request handler, or null
   */
  public IRequestHandler setEdkBoardModel(int model) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setEdkBoardModel(model);
    return requestHandler;
  }

  /**
   * Sets the edk board output padding.
   * 
   *
   * @param outPadding the new padding
   * @return the request handler, or null
   */
  public IRequestHandler setEdkBoardOutputPadding(int outPadding) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setEdkBoardOutputPadding(outPadding);
    return requestHandler;
  }

  /**
   * Sets the edk board digital input.
   * 
   *
   * @param input the new input
   * @return the request handler, or null
   */
  public IRequestHandler setEdkBoardDigitalInput(int input) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setEdkBoardDigitalInput(input);
    return requestHandler;
  }

  /**
   * Sets if the edk board uses synchronous sample rate conversion.
   * 
   *
   * @param set true if the edk board uses synchronous sample rate conversion
   * @return the request handler, or null
   */
  public IRequestHandler setEdkBoardSrcSynchronous(boolean set) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setEdkBoardSrcSynchronous(set);
    return requestHandler;
  }

  /**
   * Sets the remote bridging mode.
   * 
   *
   * @param mode the new mode
   * @return the request handler, or null
   */
  public IRequestHandler setHaRemoteBridgeMode(int mode) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setHaRemoteBridgeMode(mode);
    return requestHandler;
  }

  /**
   * Sets the encoding.
   * 
   *
   * @param encoding the new encoding
   * @return the request handler, or null
   */
  public IRequestHandler setEncoding(long encoding) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setEncoding(encoding);
    return requestHandler;
  }

  /**
   * Sets AES67 mode.
   * 
   *
   * @param enabled if the AES67 mode is enabled or not
   * @return the request handler, or null
   */
  public IRequestHandler setAES67Mode(boolean enabled) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setAES67Mode(enabled);
    return requestHandler;
  }

  /**
   * Sets a codec control param.
   * 
   *
   * @param index the control index
   * @param params the new codec control params
   * @return the request handler, or null
   */
  public IRequestHandler setCodecControlParam(final int index, final CodecControlParams params) {
    if (mConmonLogic == null) {
      return null;
    }

    final IRequestHandler[] requestHandler = new IRequestHandler[1];
    requestHandler[0] = mConmonLogic.setCodecControlParam(index, params);

    return requestHandler[0];
  }

  /**
   * Refreshes a conmon component.
   * 
   *
   * @param component the component to refresh
   */
  public void refreshConmonComponent(int component) {
    if (mConmonLogic == null) {
      return;
    }
    mConmonLogic.refreshComponent(component);
  }

  /**
   * Refreshes a router stat.
   * 
   *
   * @param stat the stat to refresh
   */
  public void refreshRouterStat(int stat) {
    if (mRouterLogic == null) {
      return;
    }
    mRouterLogic.refreshStat(stat);
  }

  // *************************************************************************
  // Convenience methods
  // *************************************************************************

  /**
   * Identifies the device.
   * 
   *
   * @return the request handler, or null
   */
  public IRequestHandler identify() {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.identify();
    return requestHandler;
  }

  /**
   * Reboots the device.
   * 
   *
   * @return the request handler, or null
   */
  public IRequestHandler reboot() {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.reboot();
    return requestHandler;
  }

  /**
   * Resets the device to factory defaults.
   * 
   *
   * @return the request handler, or null
   */
  public IRequestHandler factoryReset() {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.factoryReset();
    return requestHandler;
  }

  /**
   * Clears the configuration from the device.
   * 
   *
   * @param action the action command
   * @param reboot if the device should be rebooted
   * @return the request handler, or null
   */
  public IRequestHandler clearConfig(int action, boolean reboot) {
    if (mConmonLogic == null) {
      return null;
    }

    // Only a positive action is sent to the device. Its value is kept so the matching status reply
    // can be recognised in handleClearConfigStatus.
    if (action > 0) {
      mClearConfigActionCommand = action;
      IRequestHandler requestHandler = mConmonLogic.clearConfig(action);
      if (reboot) {
        // The reboot flag is only ever set here. An earlier request asking for a reboot stays in
        // force until the status arrives or the timer ends.
        mClearConfigRebootRequested = true;
      }
      // The 10 s window runs from the first pending request; later requests do not extend it. When
      // it ends, a late status reply is ignored.
      if (mClearConfigTimer == null) {
        mClearConfigTimer = new ClearConfigTimer(10000L);
      }
      return requestHandler;
    }
    else {
      // With no clear action, a reboot request becomes a plain reboot with no timer or pending
      // state.
      if (reboot) {
        return mConmonLogic.reboot();
      }
    }
    return null;
  }

  /**
   * Sets the Avid Dante card's configuration register.
   * 
   *
   * @param config the new config
   * @return the request handler, or null
   */
  public IRequestHandler setAvidDanteCardConfig(int config) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setAvidDanteCardConfig(config);
    return requestHandler;
  }

  /**
   * Sets the Avid Dante card's system reference clock source register.
   * 
   *
   * @param src the new source
   * @return the request handler, or null
   */
  public IRequestHandler setAvidDanteCardSRC(int src) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setAvidDanteCardSRC(src);
    return requestHandler;
  }

  /**
   * Sets the Avid Dante card's ID register.
   * 
   *
   * @param id the new id
   * @return the request handler, or null
   */
  public IRequestHandler setAvidDanteCardId(int id) {
    if (mConmonLogic == null) {
      return null;
    }
    IRequestHandler requestHandler = mConmonLogic.setAvidDanteCardId(id);
    return requestHandler;
  }

  // *************************************************************************
  // Bridging methods from the low level API into this class
  // *************************************************************************
  
  /**
   * Handles a router component change.
   * 
   *
   * @param component the component index that changed
   * @param channel the channel that changed
   * @param data the new data
   */
  public void handleRouterComponentChange(int component, int channel, byte[] data) {
    if (mRouterLogic != null) {
      mRouterLogic.handleComponentChange(component, channel, data);
    }
  }

  /**
   * Handles a router readiness change.
   * 
   *
   * @param ready if the router is ready
   */
  public void handleRouterReady(boolean ready) {
    if (mRouterLogic != null) {
      mRouterLogic.handleRouterReady(ready);
    }
  }

  /**
   * Handles a router device change.
   * 
   *
   */
  public void handleRouterDeviceChange() {
    if (mRouterLogic != null) {
      mRouterLogic.handleRouterDeviceChange();
    }
  }

  /**
   * Handles an interface statistics status response for the polling.
   * 
   *
   */
  public void handleIfStatsStatus() {
    // Counts an ifstats response toward suppression of poll 1.
    mPolls[1].handleResponse();
  }

  /**
   * Handles a clocking status response for the polling.
   * 
   *
   */
  public void handleClockingStatus() {
    // Counts a clocking response toward suppression of poll 0.
    mPolls[0].handleResponse();
  }

  /**
   * Handles a topology change.
   * 
   *
   */
  public void handleTopologyChange() {
    // The whole set in mIssues is scanned, not only this device's issues. Any issue of type 0
    // triggers a partial refresh.
    if (mIssues.numIssues() == 0) {
      return;
    }

    boolean refreshAll = false;
    boolean refreshTx = false;
    for(int i = 0; i < mIssues.numIssues() && !refreshAll; ++i) {
      Object object = mIssues.issueAtIndex(i);
      if (object instanceof IDeviceIssue) {
        IDeviceIssue issue = (IDeviceIssue)object;
        switch (issue.getDeviceIssueType()) {
          case 0:
            refreshTx = true;
            break;

          default:
            break;
        }
      }
    }

    if (refreshAll) {
      refresh(true);
    }
    else if (refreshTx) {
      refresh(false);
    }
  }

  /**
   * Checks the addresses of the specified interfaces to see if they have
   * changed.
   * 
   *
   * @param addresses the interface IP addresses
   */
  public void checkAddressChange(IpAddress[] addresses) {
    if (addresses == null || addresses.length == 0 || addresses[0] == null) {
      return;
    }
    if (mRouterLogic == null) {
      return;
    }
    IpAddress[] routingAddresses = mRouterLogic.getRoutingAddresses();
    if (routingAddresses == null || routingAddresses.length == 0 || routingAddresses[0] == null) {
      return;
    }
    if (addresses[0].equals(routingAddresses[0])) {
      return;
    }
    if (addresses.length == 1 || routingAddresses.length == 1) {
      // No extra checking is needed
      return;
    }
    if (addresses[1].equals(routingAddresses[1])) {
      return;
    }
  }

  /**
   * Handles a clear config status update.
   * 
   *
   * @param actionCommand the action command that was issued
   */
  public void handleClearConfigStatus(int actionCommand) {
    // Only a reply for the pending nonzero action is handled. Resetting the command next makes any
    // duplicate reply a no-op.
    if (actionCommand == 0 || actionCommand != mClearConfigActionCommand) {
      return;
    }
    mClearConfigActionCommand = 0;

    // Reboots directly when asked to; otherwise asks the user to reboot. The notification is added
    // in both cases.
    if (mClearConfigRebootRequested) {
      mConmonLogic.reboot();
      mClearConfigRebootRequested = false;
    }
    else {
      String msg = "<HTML><BR>Please reboot " + mDevice.getName() + " to clear config.<BR></HTML>";
      mSwingDevicesController.suggestReboot(msg);
    }
    getApplication().getNotifications().addNotification(this, 4, 7, "Device " + mDevice.getName() + " needs to be rebooted to clear configuration except IP address.", "Reboot Needed", mDevice.getName());

    if (mClearConfigTimer != null) {
      mClearConfigTimer.cancel();
      mClearConfigTimer = null;
    }
  }

  /**
   * Handles an upgrade status update.
   * 
   *
   * @param currentUpgradeStatus the upgrade status currently received
   */
  public void handleUpgradeStatus(int currentUpgradeStatus) {
    // Status 2 or 3 replaces the "upgrade not started" issue with "upgrade done". This happens
    // only if the first existed, and the second is added once, followed by a conmon refresh.
    if (currentUpgradeStatus == 2 || currentUpgradeStatus == 3) {
      // Replaces the "upgrade not started" issue with the "upgrade done" issue
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 2);
      if (mIssues.doesIssueExists(key)) {
        mIssues.set(key, null);
        DeviceIssueKey key2 = new DeviceIssueKey(mDevice.getName(), 3);
        if (!mIssues.doesIssueExists(key2)) {
          DeviceIssueError upgradeIssue = new DeviceIssueError(mDevice, 3);
          mIssues.set(key2, upgradeIssue);
          mConmonLogic.refresh();
        }
      }
    }
  }

  // *************************************************************************
  // State implementation methods
  // *************************************************************************

  @Override
  protected void enterLogicState() {
    int state = getLogicState();
    boolean active = state == STATE_RUNNING;
    // Running activates logics 0 and 1. Stopping deactivates them, which tears down the router,
    // multicast flow and conmon logics. Features 2 and 3 are not touched.
    setLogicActive(0, active);
    setLogicActive(1, active);
  }

  @Override
  protected void exitLogicState() {
  }

  // *************************************************************************
  // Suppressable polling support
  // *************************************************************************
  
  @Override
  public void pollFired(final IPoll poll) {
    // With polls disabled in the config, fired polls send nothing. Their suppression counting
    // still goes on.
    if (!mApplication.getConfig().isPolls()) {
      return;
    }
    
    if (mDevice == null) {
      return;
    }

    // Each monitoring flag bit means the device already reports that data, so the matching poll is
    // skipped. Clock uses bit 2, ifstats bit 1, max latency 8 and late packets 0x10. Example:
    // flags 0x3 skip clock and ifstats while both router stat polls still fire.
    long flags = DeviceUtils.getGuppyMonitoringFlags(mDevice);

    if (poll == mPolls[0]) {
      if ((flags & 2L) != 0) {
        if (DEBUG_POLLS) {
          System.err.println(mDevice.getName() + ".polls.clock: suppressed");
        }  
        return;
      }

      if (DEBUG_POLLS) {
        System.err.println(mDevice.getName() + ".polls.clock: fired");
      }
      refreshConmonComponent(2);
    }
    else if (poll == mPolls[1]) {
      if ((flags & 1L) != 0) {
        if (DEBUG_POLLS) {
          System.err.println(mDevice.getName() + ".polls.ifstats: suppressed");
        }  
        return;
      }

      if (DEBUG_POLLS) {
        System.err.println(mDevice.getName() + ".polls.ifstats: fired");
      }
      refreshConmonComponent(4);
    }
    else if (poll == mPolls[2]) {
      if ((flags & 8L) != 0) {
        if (DEBUG_POLLS) {
          System.err.println(mDevice.getName() + ".polls.max_latency: suppressed");
        }
        return;
      }

      if (DEBUG_POLLS) {
        System.err.println(mDevice.getName() + ".polls.max_latency: fired");
      }
      refreshRouterStat(0);
    }
    else if (poll == mPolls[3]) {
      if ((flags & 0x10L) != 0) {
        if (DEBUG_POLLS) {
          System.err.println(mDevice.getName() + ".polls.late_packets: suppressed");
        }
        return;
      }

      if (DEBUG_POLLS) {
        System.err.println(mDevice.getName() + ".polls.late_packets: fired");
      }
      refreshRouterStat(1);
    }
  }
  
  /**
   * The index is 0 to 3, in the order given in the constructor.
   */
  public AggregatePoll getPoll(int pollIndex) {
    return mPolls[pollIndex];
  }
  
  // *************************************************************************
  // Delegation methods
  // *************************************************************************

  @Override
  protected AbstractLogic[] getChildLogics() {
    // Children are returned as router, multicast flow, then conmon. The multicast flow logic is
    // present whenever the router logic is.
    ArrayList<Object> children = new ArrayList<Object>();
    if (mRouterLogic != null) {
      children.add(mRouterLogic);
      children.add(mMulticastFlowLogic);
    }
    if (mConmonLogic != null) {
      children.add(mConmonLogic);
    }
    return children.toArray(new AbstractLogic[children.size()]);
  }

  @Override
  protected RequestHandler[] getRequestHandlers() {
    return null;
  }

  @Override
  public IAsyncComms[] getAsyncComms() {
    return null;
  }

  public void updateStatus() {
    IRouterModel routerModel = ((IRouterModel)mDevice.getModel(0));
    if (routerModel == null) return;

    // Router status flag 1 raises the unlicensed issue (type 5). Otherwise any existing one is
    // removed.
    if (routerModel.getStatusFlag(1)) { 
      DeviceIssueUnlicensed deviceIssueUnLicensed = new DeviceIssueUnlicensed(mDevice);
      mIssues.set(new DeviceIssueKey(mDevice.getName(), 5), deviceIssueUnLicensed);
    } else {
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 5);
      if (mIssues.doesIssueExists(key)) {
        mIssues.set(key, null);
      }
    }
  }

  public void start() {
    toLogicState(STATE_RUNNING);
  }

  public void stop() {
    toLogicState(STATE_STOPPED);
  }

  // *************************************************************************
  // Timers
  // *************************************************************************

  protected class RecreateDeviceTimer implements ISchedulableTimerHandler {
    private ISchedulableTimer mTimer;

    public RecreateDeviceTimer(long delay) {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "recreateDeviceTimer");
    }

    public void cancel() {
      mTimer.cancel();

      // Clears the outer reference as well, so callers need not null it themselves.
      mRecreateDeviceTimer = null;
      mTimer = null;
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
      mLog.log(5, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");
      // Fields are cleared before recreateDevice runs, so a schedule made during or after the
      // recreate creates a fresh timer.
      mRecreateDeviceTimer = null;
      mTimer = null;

      DevicesLogic devicesLogic = (DevicesLogic)getParentLogic();
      devicesLogic.recreateDevice(mDevice.getName());
    }
  }

  protected class ClearConfigTimer implements ISchedulableTimerHandler {
    private ISchedulableTimer mTimer;

    public ClearConfigTimer(long delay) {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "clearConfigTimer");
    }

    public void cancel() {
      mTimer.cancel();

      mClearConfigTimer = null;
      mTimer = null;
      // Cancelling also drops the pending action and reboot request, so a later status reply is
      // ignored.
      mClearConfigActionCommand = 0;
      mClearConfigRebootRequested = false;
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
      mLog.log(5, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");
      // On expiry the pending action and reboot request are dropped, so a late reply neither
      // reboots nor notifies.
      mClearConfigActionCommand = 0;
      mClearConfigRebootRequested = false;
      mClearConfigTimer = null;
      mTimer = null;
    }
  }

  protected class UpgradeQueryTimer implements ISchedulableTimerHandler {
    private ISchedulableTimer mTimer;

    public UpgradeQueryTimer(long delay) {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "UpgradeQueryTimer");
    }

    public void cancel() {
      mTimer.cancel();

      mUpgradeQueryTimer = null;
      mTimer = null;
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
      mLog.log(5, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");

      // The timer re-arms itself every 5000 ms after querying conmon component 13. It keeps
      // running until cancel() is called, for example when the feature 3 advertisement is removed
      // or the device changes.
      mTimer = null;
      refreshConmonComponent(13);
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, 5000L, "UpgradeQueryTimer");
    }
  }

  protected class SuppressablePoll extends AggregatePoll {
    protected boolean mActive;
    protected boolean mFired;
    protected int mSuppressCount;
    protected int mNumSeen;

    public SuppressablePoll(String name, Random random, SchedulableTimers schedulableTimers, IPollHandler handler) {
      super(name, random, schedulableTimers, handler);

      mActive = false;
    }

    public boolean isActive() {
      return mActive;
    }

    public void setActive(boolean active) {
      mActive = active;
    }

    @Override
    protected void resetTimer() {
      // A timer reset starts suppression from scratch, so counts from the old schedule cannot skip
      // cycles on the new one.
      mFired = false;
      mNumSeen = 0;
      mSuppressCount = 0;
      super.resetTimer();
    }

    @Override
    protected void fire() {
      // Suppression rule, decided once per timer cycle. If this poll fired last cycle and more
      // than one response came in, one cycle is skipped; otherwise none is. If it did not fire but
      // responses still arrived, two cycles are skipped. Otherwise a pending skip count counts
      // down by one. Example: unsolicited responses arrive in cycle A, so the count is 2 and A is
      // skipped. Cycle B has no responses, the count drops to 1 and B is skipped. Cycle C drops it
      // to 0 and fires. Responses arriving every cycle keep the count at 2, so the poll never
      // fires.
      if (mFired) {
        if (mNumSeen > 1) {
          mSuppressCount = 1;
        }
        else {
          mSuppressCount = 0;
        }
      }
      else if (mNumSeen > 0) {
        mSuppressCount = 2;
      }
      else if (mSuppressCount > 0) {
        --mSuppressCount;
      }
      // Responses are counted per cycle, so the tally must be cleared after it has been judged and
      // before the next cycle starts counting.
      mNumSeen = 0;

      if (mSuppressCount > 0) {
        // Clearing mFired makes the next cycle treat any responses as unsolicited, not as answers
        // to this poll.
        mFired = false;
      }
      else {
        // An inactive poll still runs the counting above but sends nothing. mFired keeps its
        // previous value in that case.
        if (mActive) {
          mFired = true;
          super.fire();
        }
      }
    }

    /**
     * Called for every matching status response, whether or not this poll asked for it.
     * Unsolicited responses are what make fire() hold back.
     */
    protected void handleResponse() {
      ++mNumSeen;
    }
  }
  
  // *************************************************************************
  // Observers
  // *************************************************************************
  
  // Device observer
  private IObserver mDeviceObserver = new IObserver() {
    @Override
    public void update(IObservable observable, Object arg) {
      mLog.log(6, DeviceLogic.this, "update(" + observable + "," + arg + ")");

      IDevice.Update update = (IDevice.Update)arg;
      String target = update.getTarget();
      String updateType = update.getType();
      // A feature change rebuilds the child logics.
      if (target == "Feature") {
        updateChildLogics();
      }
      else if (target == "Advertisement") {
        int feature = update.getFeature();
        if (updateType == "added" || updateType == "replaced") {
          IDeviceAdvertisement advertisement = mDevice.advertisementForFeature(feature);
          // Advertisements for features 0 and 1 reconfirm related advertisements. Feature 2 raises
          // issue type 1. Feature 3 clears the five status issues, then all features except the
          // one that changed reconfirm this device's advertisements.
          if (feature != 2 && feature != 3) {
            restoreDeletedDevice(feature, advertisement);
          }
          else {
            if (feature == 2) {
              DeviceIssueError issue = new DeviceIssueError(mDevice, 1);
              mIssues.set(new DeviceIssueKey(mDevice.getName(), 1), issue);
            }
            if (feature == 3) {
              updateDeviceStatusIssues(true);
            }

            // Reconfirm the advertisements of this device for the other features
            for(int i = 0; i < 4; ++i) {
              if (i == feature) {
                continue;
              }
              IDeviceDiscoverer discoverer = mDeviceDiscoverers[i];
              if (discoverer == null) {
                continue;
              }
              for(int j = 0; j < discoverer.numAdvertisements(); ++j) {
                IDeviceAdvertisement otherAdvertisement = (IDeviceAdvertisement)discoverer.advertisementAtIndex(j);
                String host = otherAdvertisement.getHost();
                // The host is matched to the device name case-insensitively. Null hosts and null
                // discoverers are skipped.
                if (host != null && host.equalsIgnoreCase(mDevice.getName())) {
                  discoverer.reconfirm(otherAdvertisement);
                }
              }
            }
          }
        }
        else if (updateType == "removed") {
          // Removal of feature 2 clears issue type 1. Removal of feature 3 stops the upgrade
          // polling and clears both upgrade issues.
          if (feature == 2) {
            DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 1);
            mIssues.set(key, null);
          }
          else if (feature == 3) {
            if (mUpgradeQueryTimer != null) {
              mUpgradeQueryTimer.cancel();
              mUpgradeQueryTimer = null;
            }
            // Reset the upgrade issues
            DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 3);
            if (mIssues.doesIssueExists(key)) {
              mIssues.set(key, null);
            }
            key = new DeviceIssueKey(mDevice.getName(), 2);
            if (mIssues.doesIssueExists(key)) {
              mIssues.set(key, null);
            }
          }
        }
      }
    }
  };

  // Config observer
  private IObserver mConfigObserver = new IObserver() {
    @Override
    public void update(IObservable observable, Object arg) {
      mLog.log(6, DeviceLogic.this, "update(" + observable + "," + arg + ")");

      ControllerConfig.Update update = (ControllerConfig.Update)arg;
      String updateType = update.getType();
      // Keeps the router model's channel grouping in step with the config toggle.
      if (updateType == "ToggleChannelGroup") {
        if (mDevice != null) {
          boolean enabled = getApplication().getConfig().channelGroupsEnabled();
          IRouterModel router = (IRouterModel)mDevice.getModel(0);
          if (router != null) {
            router.setChannelGroupsEnabled(enabled);
          }
        }
      }
    }
  };

  /**
   * Reconfirms the advertisements that share the host of the given
   * advertisement.
   */
  private void restoreDeletedDevice(int feature, IDeviceAdvertisement advertisement) {
    // Discoverers 2 and 3 reconfirm the advertisement registered under this advertisement's host,
    // if one exists.
    IDeviceDiscoverer advertisementsController = mDeviceDiscoverers[2];
    if (advertisementsController != null) {
      IAdvertisement ad = advertisementsController.advertisementWithName(advertisement.getHost());
      if (ad != null) {
        advertisementsController.reconfirm(ad);
      }
    }

    IDeviceDiscoverer advertisementsController2 = mDeviceDiscoverers[3];
    if (advertisementsController2 != null) {
      IAdvertisement ad = advertisementsController2.advertisementWithName(advertisement.getHost());
      if (ad != null) {
        advertisementsController2.reconfirm(ad);
      }
    }

    // Reconfirm the first other device that has the same host as this advertisement
    DevicesLogic devicesLogic = (DevicesLogic)getParentLogic();
    IDeviceDiscoverer advertisementsController3 = mDeviceDiscoverers[1];
    if (advertisementsController3 == null) {
      return;
    }
    // Only the first other advertisement in discoverer 1 with the same host is reconfirmed,
    // through the parent logic. The given advertisement itself is skipped.
    for(int j = 0; j < advertisementsController3.numAdvertisements(); ++j) {
      IDeviceAdvertisement otherAdvertisement = (IDeviceAdvertisement)advertisementsController3.advertisementAtIndex(j);
      String host = otherAdvertisement.getHost();
      if (otherAdvertisement.equals(advertisement)) {
        continue;
      }
      if (host != null && host.equalsIgnoreCase(advertisement.getHost())) {
        devicesLogic.reconfirmDevice(otherAdvertisement.getDeviceName());
        return;
      }
    }
  }
}
