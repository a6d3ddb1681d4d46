package com.quavetor.dante.logic;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DefaultInferredInfo;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.guppy.GuppyParser;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.DeviceIssueError;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.DeviceIssueSlowLinkSpeed;
import com.quavetor.health.DeviceIssueUnlicensed;
import com.quavetor.health.IDeviceIssue;
import com.quavetor.health.IIssue;
import com.quavetor.net.Eui48;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.IPoll;
import com.quavetor.timer.IPollHandler;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;
import com.quavetor.util.Log;
import com.quavetor.util.RequestHandlerUtils;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.Version;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * The DeviceLogic class represents a device in the Logic layer. Represents the Dante device features and function on a high-level.
 */
public class DeviceLogic extends AbstractStatefulLogic implements IDanteConstants, IUpdateConstants, IPollHandler
{
  // ------------------------------------------------------------------------
  // Static variables and constants
  // ------------------------------------------------------------------------

  /** Print debug messages for polls? */
  static public boolean DEBUG_POLLS = false;

  /**
   * Compared case-insensitively against the conmon model id in updateInferredInfo.
   */
  public static final String MODEL_ID_DCM = "DCM";
  public static final String MODEL_ID_BKLYN = "BKLYN";
  public static final Version VERSION_3_3_4 = new Version(3, 3, 4);

  /** The DeviceLogic is stopped and doesn't have the transport layer active */
  public static final int STATE_STOPPED = 0;
  /** The DeviceLogic is actively communicating through the transport layer */
  public static final int STATE_RUNNING = 1;

  /** Names of the state for the status window */
  public static final String[] STATE_NAMES = { "Stopped", "Started" };

  // ------------------------------------------------------------------------
  // Dependencies
  // ------------------------------------------------------------------------

  /** Our related Logic Model */
  private ILogicModel mModel;

  /** The device discoverers */
  private IDeviceDiscoverer[] mDeviceDiscoverers;

  /** The related controller */
  private ILogicDevicesController mLogicDevicesController;

  /** The UI listeners for the device feature models */
  private ArrayList[] mControllerListeners;

  /** Our issues */
  private DefaultIssues mIssues;

  // ------------------------------------------------------------------------
  // Variables
  // ------------------------------------------------------------------------

  /** The current device model, if any */
  private IDevice mDevice;
  
  /** Per Feature-type: is the feature active for this device? */
  private boolean[] mFeaturesActive;

  /** Per Feature-type: is the logic active for this device? */
  private boolean[] mLogicsActive;

  /** The Router layer module */
  private RouterLogic mRouterLogic;

  /**
   * Exists exactly while mRouterLogic exists, because the two are created and disposed together.
   */
  private MulticastFlowLogic mMulticastFlowLogic;

  /** The Conmon layer module */
  private ConmonLogic mConmonLogic;

  /** Timer used to delay recreateDevice calls */
  private RecreateDeviceTimer mRecreateDeviceTimer;

  /** Boolean to indicate a reboot was requested after clearing config of the device */
  private boolean mClearConfigRebootRequested;

  /** Integer identifier for ongoing clear config action */
  private int mClearConfigActionCommand;

  /** Timer used to not wait indefinitely for the clear config command to finish */
  private ClearConfigTimer mClearConfigTimer;

  /** Timer used to query Upgrade Status */
  private UpgradeQueryTimer mUpgradeQueryTimer;

  /**
   * Indexed 0 clocking, 1 interface stats, 2 max latency, 3 late packets, 4 the component 20
   * query, matching pollFired.
   */
  private SuppressablePoll[] mPolls;

  // ------------------------------------------------------------------------
  // Classes
  // ------------------------------------------------------------------------

  /** Timer used to delay recreateDevice calls */
  protected class RecreateDeviceTimer implements ISchedulableTimerHandler
  {
    /**
     * Non-null only while the timer is pending. It is cleared both on cancel and on fire.
     */
    private ISchedulableTimer mTimer;

    public RecreateDeviceTimer(long delay)
    {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "recreateDeviceTimer");
    }

    /**
     * Only valid while the timer is pending, because mTimer is null after it has fired. The owner
     * field is cleared at the same time, so reaching cancel through that field keeps this rule.
     */
    public void cancel()
    {
      mTimer.cancel();
      mRecreateDeviceTimer = null;
      mTimer = null;
    }

    @Override
    public void timerFired(ISchedulableTimer timer)
    {
      mLog.log(Log.INFO, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");
      // The owner field is cleared before recreateDevice is called, so a later
      // scheduleRecreateDevice can arm a new timer instead of seeing this spent one.
      mRecreateDeviceTimer = null;
      mTimer = null;
      ((DevicesLogic) getParentLogic()).recreateDevice(mDevice.getName());
    }
  }

  /**
   * Timer that cancels ongoing clear config action, if it does not come back before it expires
   */
  protected class ClearConfigTimer implements ISchedulableTimerHandler
  {
    private ISchedulableTimer mTimer;

    public ClearConfigTimer(long delay)
    {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "clearConfigTimer");
    }

    public void cancel()
    {
      mTimer.cancel();
      mClearConfigTimer = null;
      mTimer = null;
      mClearConfigActionCommand = 0;
      mClearConfigRebootRequested = false;
    }

    @Override
    public void timerFired(ISchedulableTimer timer)
    {
      mLog.log(Log.INFO, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");
      // On expiry the pending clear-config command is forgotten, so a status that arrives later no
      // longer matches and is ignored by handleClearConfigStatus. Any requested reboot is dropped
      // as well.
      mClearConfigActionCommand = 0;
      mClearConfigRebootRequested = false;
      mClearConfigTimer = null;
      mTimer = null;
    }
  }

  /** Timer that repeatedly queries the upgrade status of the device */
  protected class UpgradeQueryTimer implements ISchedulableTimerHandler
  {
    private ISchedulableTimer mTimer;

    public UpgradeQueryTimer(long delay)
    {
      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, delay, "UpgradeQueryTimer");
    }

    public void cancel()
    {
      mTimer.cancel();
      mUpgradeQueryTimer = null;
      mTimer = null;
    }

    @Override
    public void timerFired(ISchedulableTimer timer)
    {
      mLog.log(Log.INFO, DeviceLogic.this, "Timer " + mTimer.getName() + " fired");
      // The query repeats every 5000 ms from here on, and stops only when the timer is cancelled
      // through the owner field. That happens when the upgrade advertisement is removed or the
      // device changes.
      mTimer = null;
      refreshConmonComponent(13);

      mTimer = mApplication.getSchedulableTimers().createRelativeTimer(this, 5000, "UpgradeQueryTimer");
    }

  }

  protected class SuppressablePoll extends AggregatePoll
  {
    protected boolean mActive = false;
    protected boolean mFired;
    protected int mNumSeen;
    protected int mSuppressCount;

    public SuppressablePoll(String name, Random rng, ISchedulableTimers timers, IPollHandler handler)
    {
      super(name, rng, timers, handler);
    }

    public boolean isActive()
    {
      return mActive;
    }

    public void setActive(boolean active)
    {
      mActive = active;
    }

    /**
     * Suppression state starts fresh whenever the timer is reset, so a restarted poll fires on its
     * first active cycle.
     */
    @Override
    protected void resetTimer()
    {
      mFired = false;
      mNumSeen = 0;
      mSuppressCount = 0;
      super.resetTimer();
    }

    /**
     * Decides whether this cycle sends a query. The counter is updated first, then mNumSeen is
     * zeroed, so each cycle only judges the responses that arrived since the previous cycle. A
     * suppressed cycle clears mFired, so the next cycle goes through the "seen" or "decrement"
     * branch rather than the "fired" branch.
     */
    @Override
    protected void fire()
    {
      // this poll fired last time: suppress once more only if several responses were seen
      if (mFired)
        mSuppressCount = (mNumSeen > 1) ? 1 : 0;

      // a query response has been seen without our poll, so skip the next 2 polls
      else if (mNumSeen > 0)
        mSuppressCount = 2;

      // dont execute poll and reduce suppression count
      else if (mSuppressCount > 0)
        mSuppressCount--;

      // reset the responses seen since the last poll
      mNumSeen = 0;

      // Worked example of the suppression counter, for a poll that did not fire last cycle. A
      // foreign response seen during the cycle sets the count to 2, so this cycle is skipped. The
      // next quiet cycle decrements it to 1 and is skipped again. The one after that reaches 0,
      // and the poll fires if it is active. When the poll did fire last cycle, its own query
      // accounts for one response, so only a count above one adds a single skipped cycle.
      if (mSuppressCount > 0)
      {
        mFired = false;
        return;
      }

      // An inactive poll keeps ticking and updating its counters but never queries. mFired is left
      // untouched in that case.
      if (mActive)
      {
        mFired = true;
        super.fire();
      }
    }

    /**
     * Only polls 0 (clocking) and 1 (interface stats) are fed responses, by handleClockingStatus
     * and handleIfStatsStatus. The other polls therefore never see mNumSeen above zero and are
     * never suppressed by responses.
     */
    protected void handleResponse()
    {
      mNumSeen++;
    }

  }

  // ------------------------------------------------------------------------
  // Constructors
  // ------------------------------------------------------------------------

  public DeviceLogic(DevicesLogic parentLogic, ILogicModel model, IDeviceDiscoverer[] deviceDiscoverers, ILogicDevicesController logicDevicesController, ArrayList[] controllerListeners)
  {
    super(parentLogic, "DeviceLogic", STATE_NAMES, STATE_STOPPED);

    mModel = model;
    mDeviceDiscoverers = deviceDiscoverers;
    mLogicDevicesController = logicDevicesController;
    mControllerListeners = controllerListeners;
    mIssues = getApplication().getDefaultIssues();
    // Per-feature flags are indexed 0 to 3. Index 0 is the router and index 1 is conmon, as used
    // in updateChildLogics.
    mFeaturesActive = new boolean[4];
    mLogicsActive = new boolean[4];
    mClearConfigRebootRequested = false;
    mClearConfigActionCommand = 0;

    // Five polls, indexed as in pollFired and getPoll. POLL_NAMES must hold at least five entries.
    // Polls start inactive until conmon reaches state 3.
    mPolls = new SuppressablePoll[5];
    for (int i = 0; i < mPolls.length; i++)
    {
      mPolls[i] = new SuppressablePoll(POLL_NAMES[i], getApplication().getRandom(), getApplication().getSchedulableTimers(), this);
    }
  }

  /**
   * Index n corresponds to device status bit n, so the order of this table must match the bit
   * order used in updateDeviceStatusIssues. A fresh array is built on each call.
   */
  private static int[] getStatusIssueMappings()
  {
    int[] i = new int[5];
    i[0] = 6;
    i[1] = 7;
    i[2] = 8;
    i[3] = 9;
    i[4] = 10;
    return i;
  }

  // ------------------------------------------------------------------------
  // Class methods
  // ------------------------------------------------------------------------

  /**
   * @return The IDevice this logic is attached to
   */
  public IDevice getDevice()
  {
    return mDevice;
  }

  /**
   * Enable or disable a feature
   * @param feature feature to enable
   * @param active are we active (is this device active to us?)
   */
  public void setFeatureActive(int feature, boolean active)
  {
    // Only a real change rebuilds the child logics, and the index must be within 0 to 3.
    if (mFeaturesActive[feature] != active)
    {
      mFeaturesActive[feature] = active;
      updateChildLogics();
    }
  }

  /**
   * Control a logic layer
   * @param feature feature level to set (determines active refresh)
   * @param active are we active (is this device active to us?)
   */
  protected void setLogicActive(int feature, boolean active)
  {
    if (mLogicsActive[feature] != active)
    {
      mLogicsActive[feature] = active;
      updateChildLogics();
    }
  }

  /**
   * Update the features, if needed.
   * 
   * @param device device change
   */
  public void setDevice(IDevice device)
  {
    mLog.log(Log.DEBUG, this, "setDevice(" + ((device != null) ? (device).getName() : "null") + ")");

    if (mDevice != null)
    {
      mDevice.removeObserver(mDeviceObserver);
      getApplication().getConfig().removeObserver(mConfigObserver);

      // The comparator reads mDevice, so issues must be cleared before mDevice is set to null
      // below. It returns 0 for keys that are to be cleared and 1 for keys to keep.
      mIssues.clearIssues(new Comparable<Object>()
      {
        public int compareTo(Object key)
        {
          if (!(key instanceof DeviceIssueKey) || ((DeviceIssueKey) key).getDeviceName() != mDevice.getName())
            return 1;
          else
            return 0;
        }
      });

      // Clearing mDevice before updateChildLogics makes every feature check fail, which tears down
      // the router, multicast and conmon logics of the old device.
      mDevice = null;
      updateChildLogics();
    }

    // Pending timers belong to the previous device and are cancelled even when there was none.
    // Otherwise a late recreate or upgrade query would act on the new device.
    if (mRecreateDeviceTimer != null)
      mRecreateDeviceTimer.cancel();

    if (mClearConfigTimer != null)
    {
      mClearConfigTimer.cancel();
      mClearConfigTimer = null;
    }

    if (mUpgradeQueryTimer != null)
    {
      mUpgradeQueryTimer.cancel();
      mUpgradeQueryTimer = null;
    }

    // Set new device
    mDevice = device;

    if (mDevice != null)
    {
      setName((mDevice).getName() + ".Device");
      mDevice.addObserver(mDeviceObserver);
      getApplication().getConfig().addObserver(mConfigObserver);
      updateChildLogics();
      updateInferredInfo();
    }
    else
      setName("DeviceLogic");

    // Poll names are rebuilt after setName so they carry the current logic name as prefix, for
    // example "<device>.Device.<poll name>".
    for (int i = 0; i < mPolls.length; i++)
      mPolls[i].setName(getName() + "." + POLL_NAMES[i]);
  }

  /** Update the features and logics based on the current device object */
  private void updateChildLogics()
  {
    // The router logic exists only while the device has feature 0 and both the feature flag and
    // the logic flag are set. Otherwise any existing instance is torn down below.
    if (mDevice != null && mDevice.hasFeature(FEATURE_ROUTER) && mFeaturesActive[0] && mLogicsActive[0])
    {
      if (mRouterLogic == null)
      {
        mRouterLogic = new RouterLogic(this, mModel, mControllerListeners[0]);
        mRouterLogic.setFeature(mDevice.getModel(FEATURE_ROUTER), mDevice.getComms(0));
        mMulticastFlowLogic = new MulticastFlowLogic(this, (DevicesLogic) getParentLogic());
        mMulticastFlowLogic.setRouterModel((IRouterModel) mDevice.getModel(FEATURE_ROUTER));
      }

      // The channel-group setting is pushed on every call, not only on creation, so a replaced
      // router model picks up the current config.
      IRouterModel model = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
      if (model != null)
        model.setChannelGroupsEnabled(getApplication().getConfig().channelGroupsEnabled());
    }
    else if (mRouterLogic != null)
    {
      // The multicast flow logic is detached before the router logic is disposed. The two are
      // always created and removed together.
      mMulticastFlowLogic.setRouterModel(null);
      mMulticastFlowLogic = null;
      mRouterLogic.setFeature(null, null);
      mRouterLogic.dispose();
      mRouterLogic = null;
    }

    if (mDevice != null && mDevice.hasFeature(FEATURE_CONMON) && mFeaturesActive[1] && mLogicsActive[1])
    {
      if (mConmonLogic == null)
      {
        mConmonLogic = new ConmonLogic(this, mControllerListeners[1]);
        mConmonLogic.setFeature(mDevice.getModel(FEATURE_CONMON), mDevice.getComms(1));
        // The observer is added once per ConmonLogic instance and is dropped along with it when
        // the logic is disposed.
        mConmonLogic.addObserver(new IObserver()
        {
          public void update(IObservable observable, Object arg)
          {
            if ("stateChanged".equals(arg))
            {
              // turn on/off polls based on whether we are in monitoring state
              int state = mConmonLogic.getLogicState();
              for (SuppressablePoll poll : mPolls)
                poll.setActive(state == 3);

              // allow router logic to perform queries as soon as we have got the first conmon version
              // status message to the device
              if (state >= 2 && state < 4)
              {
                // Router querying is opened while conmon is in state 2 or 3. Polls run only in
                // state 3, so any other state switches all five polls off.
                if (mRouterLogic != null)
                {
                  mLog.log(Log.INFO, DeviceLogic.this, "Allowing Router Logic to query as first conmon version status message was recieved");
                  mRouterLogic.setAllowQuerying(true);
                }
              }
            }
          }
        });
      }

    }
    else if (mConmonLogic != null)
    {
      mConmonLogic.setFeature(null, null);
      mConmonLogic.dispose();
      mConmonLogic = null;
    }

    if (mRouterLogic != null)
    {
      // Router logic is started only once, on its first pass in state 0. If the device has conmon
      // that is not yet in state 2, querying stays closed until the conmon observer opens it.
      if (mRouterLogic.getLogicState() == RouterLogic.STATE_NONE)
      {
        mRouterLogic.start();
        mLog.log(Log.INFO, this, "Starting Router Logic");

        // allow router logic to queries as soon as it is started as long as there is no conmon feature
        if(!DeviceUtils.deviceHasConmon(mDevice))
        {
          mLog.log(Log.ERROR, this, "Allowing Router Logic to query immediately as device doesn't support conmon");
          mRouterLogic.setAllowQuerying(true);
        }
        else if(mConmonLogic != null && mConmonLogic.getLogicState() >= 2)
        {
          mLog.log(Log.ERROR, this, "Allowing Router Logic to query immeidately as conmon is already established");
          mRouterLogic.setAllowQuerying(true);
        }
      }
    }
  }

  public void updateInferredInfo()
  {
    String name = null;
    DefaultInferredInfo.Network devNetwork = null;
    int[] protocolCompatibilities = null;
    DefaultInferredInfo inferredInfo = null;
    int deviceType = DeviceUtils.getDeviceType(mDevice);
    Eui48 macAddr = null;
    IpAddress ipAddr = null;

    // Types 3 and 4 build their inferred info from the first router address, with a fixed link
    // speed of 100. Type 4 also derives a MAC address from the device name.
    if (deviceType == 3)
    {
      name = "DLP";
      protocolCompatibilities = new int[4];
      protocolCompatibilities[0] = 0x10;
      protocolCompatibilities[1] = 0x10;
      protocolCompatibilities[2] = 0x10;
      protocolCompatibilities[3] = 0x8;

      IRouterModel rModel = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
      IpSocketAddress addresses[] = rModel.getAddresses();
      IpSocketAddress addr1 = null;
      if (addresses != null && addresses.length > 0)
        addr1 = addresses[0];
      ipAddr = addr1 != null ? addr1.getHost() : null;
      devNetwork = new DefaultInferredInfo.Network(ipAddr, macAddr, 100); // default link speed of 100
      inferredInfo = new DefaultInferredInfo(name, protocolCompatibilities, devNetwork);
    }
    else if (deviceType == 4)
    {
      name = "PLM";
      protocolCompatibilities = new int[4];
      protocolCompatibilities[0] = 0x8;
      protocolCompatibilities[1] = 0x02;
      protocolCompatibilities[2] = 0x8;
      protocolCompatibilities[3] = 0x10;

      IRouterModel rModel = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
      IpSocketAddress addresses[] = rModel.getAddresses();
      IpSocketAddress addr1 = null;
      if (addresses != null && addresses.length > 0)
        addr1 = addresses[0];
      ipAddr = addr1 != null ? addr1.getHost() : null;

      macAddr = DeviceUtils.getDlpPlmMacAddress(mDevice.getName());
      devNetwork = new DefaultInferredInfo.Network(ipAddr, macAddr, 100); // default link speed of 100
      inferredInfo = new DefaultInferredInfo(name, protocolCompatibilities, devNetwork);
    }
    // DCM and Brooklyn devices running firmware older than 3.3.4 get a flagged inferred info
    else if (deviceType == 1 || deviceType == 5)
    {
      IConmonModel cModel = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
      String deviceModelId = null;
      Version swVersion = null;

      if (cModel != null)
      {
        IConmonModel.IVersions versions = cModel.getVersions();

        if (versions != null)
        {
          deviceModelId = versions.getModelId().getFriendlyString();
          swVersion = versions.getSoftwareVersion();
        }
      }

      // A DCM or BKLYN model running software older than 3.3.4 gets the flagged inferred info.
      // Model ids are compared case-insensitively.
      if (deviceModelId != null && deviceModelId.equalsIgnoreCase(MODEL_ID_DCM) && swVersion.compareTo(VERSION_3_3_4) < 0)
        inferredInfo = new DefaultInferredInfo(true);

      if (deviceModelId != null && deviceModelId.equalsIgnoreCase(MODEL_ID_BKLYN) && swVersion.compareTo(VERSION_3_3_4) < 0)
        inferredInfo = new DefaultInferredInfo(true);
    }

    // For any other device type, or a model that does not match, inferredInfo stays null and that
    // null is what gets set on the device.
    mDevice.setInferredInfo(inferredInfo);

  }

  /**
   * Update our issues related to the statuses read out.
   * 
   * @param cleanUp clear all status issues regardless of the device status
   */
  public void updateDeviceStatusIssues(boolean cleanUp)
  {
    if(mDevice == null)
      return;

    // retrieve versions component for this device
    IConmonModel conmonModel = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
    IConmonModel.IVersions versions = conmonModel != null ? conmonModel.getVersions() : null;
    long deviceStatus = (versions != null) ? versions.getDeviceStatus() : 0;

    int[] issueMappings = getStatusIssueMappings();
    for (int index = 0; index < issueMappings.length; index++)
    {
      // Bit n of the device status drives the issue type at index n of the mapping. For example,
      // status 0b00101 with cleanUp false sets issue types 6 and 8 and clears 7, 9 and 10. All
      // five keys are always written, with a null issue meaning "clear", so stale bits are removed
      // on every call.
      int bit = 1 << index;
      boolean isSet = !cleanUp && ((deviceStatus & bit) != 0);
      int issueType = issueMappings[index];
      DeviceIssueError issue = isSet ? new DeviceIssueError(mDevice, issueType) : null;
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), issueType);
      mIssues.set(key, issue);
    }

    // Check for 'upgrading' mode so that we can update issues if necessary
    {
      // This block runs even when cleanUp is true. It only starts the query timer and raises issue
      // type 2 when neither the upgrading nor the upgrade-done state is already recorded, so
      // repeated calls do not restart it.
      if (DeviceUtils.isWillNotRebootAndInUpgrade(mDevice) && !DeviceUtils.isDeviceUpgrading(mDevice, mIssues) && !DeviceUtils.isDeviceUpgradeDone(mDevice, mIssues))
      {
        if (mUpgradeQueryTimer == null)
          mUpgradeQueryTimer = new UpgradeQueryTimer(0);

        DeviceIssueKey upgradingIssueKey = new DeviceIssueKey(mDevice.getName(), 2);
        DeviceIssueError upgradingIssue = new DeviceIssueError(mDevice, 2);
        mIssues.set(upgradingIssueKey, upgradingIssue);
      }
    }
  }

  /** Schedule a recreateDevice call */
  private void scheduleRecreateDevice()
  {
    // At most one recreate is pending. Calls within the 1000 ms delay collapse into a single
    // recreateDevice.
    if (mRecreateDeviceTimer == null)
      mRecreateDeviceTimer = new RecreateDeviceTimer(1000);
  }

  // ------------------------------------------------------------------------
  // Notification (from parent Logic object)
  // ------------------------------------------------------------------------
  /**
   * Notification that the device capabilities have changed and we need to re-create ourselves after a slight delay
   */
  public void deviceCapabilitiesChanged()
  {
    scheduleRecreateDevice();
  }

  // ----------------------------
  // Notification from ConmonComms
  // ----------------------------
  /**
   * Notification from our conmon message dispatcher of a conmon message intended for us.
   * <p>Transports conmon messages up to Logic.
   * <p>Note that conmon "messages" can be one-way or two-way, and that messages from the
   * device also contain a channel type and direction.
   * 
   * @param channel channel type (control or management)
   * @param direction channel direction
   * @param conmonMessage the received message
   */
  public void handleGuppyConmonMessage(int channel, int direction, IConmonMessage conmonMessage)
  {
    assert (conmonMessage.getMessageClass() == 65534);

    // Only channel 8 is parsed; messages on any other channel are dropped. A null parse result is
    // also dropped.
    switch (channel)
    {
      case 8:
        IDevice dev = getDevice();
        java.util.List<IGuppyMessage> messages = GuppyParser.parseMonitoringMessage(dev != null ? dev.getName() : "<Unknown>", conmonMessage.getBody());
        if (messages == null)
          return;

        for (int i = 0; i < messages.size(); i++)
        {
          IGuppyMessage message = messages.get(i);
          switch (message.getOpcode())
          {
            // Opcodes 32770 to 32772 go to the router logic and all others go to the conmon logic.
            // Each message is dropped if the target logic does not exist.
            case 32770:
            case 32771:
            case 32772:
              if (mRouterLogic != null)
                mRouterLogic.handleGuppyMessage(message);
              break;
            default:
              if (mConmonLogic != null)
                mConmonLogic.handleGuppyMessage(message);
              break;
          }
        }
        break;
    }
  }

  /**
   * Notification from our conmon message dispatcher of a conmon messages received from Quavetor devices intended for us.
   * <p>Transports conmon messages up to Logic.
   * <p>Note that conmon "messages" can be one-way or two-way, and that messages from the
   * device also contain a channel type and direction.
   * 
   * @param channel channel type (control or management)
   * @param direction channel direction
   * @param conmonMessage the received message
   */
  public void handleQuavetorConmonMessage(int channel, int direction, IConmonMessage conmonMessage)
  {
    if (mConmonLogic != null)
      mConmonLogic.handleQuavetorMessage(channel, direction, conmonMessage);
  }

  /**
   * Notification from our conmon message dispatcher of a conmon messages received from Avid devices intended for us.
   * <p>Transports conmon messages up to Logic.
   * <p>Note that conmon "messages" can be one-way or two-way, and that messages from the
   * device also contain a channel type and direction.
   * 
   * @param channel channel type (control or management)
   * @param direction channel direction
   * @param conmonMessage the received message
   */
  public void handleAvidConmonMessage(int channel, int direction, IConmonMessage conmonMessage)
  {
    if (mConmonLogic != null)
      mConmonLogic.handleAvidMessage(channel, direction, conmonMessage);
  }

  // ------------------------------------------------------------------------
  // Notification (from UI layer)
  // ------------------------------------------------------------------------

  /**
   * Subscribe an Rx channel to a Tx channel
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param rxChannelId ID of the Rx channel
   * @param subscription Subscription data
   * @return IRequestHandler handler which will be notified of when the request is successful
   */
  public IRequestHandler subscribe(int mediaType, int rxChannelId, final ISubscription subscription)
  {
    // Router requests return null when no router logic is running for this device.
    if (mRouterLogic == null)
      return null;

    ISubscription sub = subscription;

    if (sub instanceof DanteSubscription)
    {
      // A subscription to this same device (name compared case-insensitively) is rewritten with
      // "." as its source device.
      if (mDevice.getName().equalsIgnoreCase(((DanteSubscription) sub).getDevice()))
      {
        sub = new DanteSubscription(((DanteSubscription) sub).getChannel(), ".");
      }
    }

    return mRouterLogic.subscribe(mediaType, rxChannelId, sub);
  }
  
  public void refresh(boolean recreateDevice)
  {
    if(recreateDevice)
      scheduleRecreateDevice();
    else
    {
      if(mRouterLogic != null)
        mRouterLogic.refresh();
      
      if(mConmonLogic != null)
        mConmonLogic.refresh();
    }
  } 

  /**
   * Rename the device
   * 
   * @param name new name for the device
   */
  public void renameDevice(String name)
  {
    if (mRouterLogic == null)
      return;

    mRouterLogic.renameDevice(name);
  }

  /**
   * Rename a Tx channel
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param txChannelId local channel ID of Tx channel
   * @param name new name for the Tx channel
   */
  public IRequestHandler renameTxChannel(int mediaType, int txChannelId, String name)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.renameTxChannel(mediaType, txChannelId, name);
  }

  /**
   * Rename an Rx channel
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param rxChannelId local channel ID of Rx channel
   * @param name new name for the Rx channel
   */
  public IRequestHandler renameRxChannel(int mediaType, int rxChannelId, String name)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.renameRxChannel(mediaType, rxChannelId, name);
  }

  /**
   * Create a tx multicast flow
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param txFlowId Local ID of Tx flow to configure
   * @param txFlowConfig TX multicast flow configuration data
   */
  public IRequestHandler createTxFlow(int mediaType, int txFlowId, ITxFlowConfig txFlowConfig)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.createTxFlow(mediaType, txFlowId, txFlowConfig);
  }

  /**
   * Create a rx multicast flow
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param rxFlowId Local ID of Rx flow to configure
   * @param rxFlowConfig RX multicast flow configuration data
   */
  public IRequestHandler createRxFlow(int mediaType, int rxFlowId, IRxFlowConfig rxFlowConfig)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.createRxFlow(mediaType, rxFlowId, rxFlowConfig);
  }

  /**
   * Request deletion of transmitter flows
   * @param ids A collection of flow IDs to be deleted
   * @return IRequestHandler handler which will be notified of when the request is successful
   */
  public IRequestHandler deleteTxFlows(Collection<IMediaId> ids)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.deleteTxFlows(ids);
  }

  /**
   * Request deletion of receiver flows
   * @param ids A collection of flow IDs to be deleted
   * @return IRequestHandler handler which will be notified of when the request is successful
   */
  public IRequestHandler deleteRxFlows(Collection<IMediaId> ids)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.deleteRxFlows(ids);
  }

  /**
   * Set the unicast performance parameters
   * @param latencyUseconds latency in microseconds
   * @param fpp frames per packet
   */
  public IRequestHandler setUnicastPerformance(long latencyUseconds, int fpp)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setUnicastPerformance(latencyUseconds, fpp);
  }

  /**
   * Set the audio sync value
   * @param syncInterval audio sync value in microseconds
   */
  public IRequestHandler setAudioSync(long syncInterval)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setAudioSync(syncInterval);
  }

  /**
   * Make multiple subscriptions
   * @param requests list of pairs of flow IDs and, optionally subscription data.  If the second 
   * value of the pair is null, that flow will be unsubscribed
   * @return IRequestHandler handler which will be notified of when the request is successful
   */
  public IRequestHandler subscribe(Collection<Pair<IMediaId, ISubscription>> requests)
  {
    if (mRouterLogic == null)
      return null;

    // The caller's pairs are modified in place. A subscription naming this device is replaced with
    // one whose source device is ".".
    for (Pair<IMediaId, ISubscription> pair : requests)
    {
      ISubscription subValue = pair.getSecond();
      if (subValue instanceof DanteSubscription)
      {
        DanteSubscription sub = (DanteSubscription) subValue;
        if (mDevice.getName().equalsIgnoreCase(sub.getDevice()))
        {
          // Modify value, to signify that subscription source is this device.
          pair.setSecond(new DanteSubscription(sub.getChannel(), "."));
        }
      }
    }

    return mRouterLogic.subscribe(requests);
  }

  /**
   * Request subscriptions using AES67 streams
   * @param requests list of pairs of channel IDs and, optionally, subscription sources
   * @param flow AES67 RTP flow descriptor
   */
  public IRequestHandler subscribeAES67(Collection<Pair<IMediaId, ISubscription>> requests, IRtpFlow flow)
  {
    if (mRouterLogic == null)
      return null;
    if (requests == null || requests.size() == 0)
      return null;

    int[] ids = new int[requests.size()];
    ISubscription[] subscriptions = new ISubscription[requests.size()];
    int i = 0;
    for (Pair<IMediaId, ISubscription> pair : requests)
    {
      IMediaId flowId = pair.getFirst();
      // Every id must be media type 3. A single other type throws before anything is sent, and an
      // empty or null collection returns null.
      if (flowId.getMediaType() != 3)
        throw new IllegalArgumentException("Only Audio channels can be subscribed to AES67 flows.");

      ids[i] = flowId.getId();
      subscriptions[i] = pair.getSecond();
      i++;
    }
    return mRouterLogic.subscribeAES67(3, ids, subscriptions, flow);
  }

  /**
   * Request the device to update its AES67 multicast prefix.
   * @param newPrefix The new prefix to use.
   * @return IRequestHandler handler which will be notified of when the request is successful.
   */
  public IRequestHandler setAES67MulticastPrefix(IpAddress newPrefix)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setAES67MulticastPrefix(newPrefix);
  }

  /**
   * Request the RTP encoding of AES67 streams
   * @param encoding encoding of the RTP stream
   */
  public IRequestHandler setRtpFlowFormat(int encoding)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setRtpFlowFormat(encoding);
  }

  /**
   * Request the RTP latency of AES67 streams
   * @param latency latency for the RTP flow in microseconds
   */
  public IRequestHandler setRtpLatencyUs(long latency)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setRtpLatencyUs(latency);
  }

  /**
   * Set the base RTP unicast port to use.
   * @param base The new base unicast port.
   */
  public IRequestHandler setUnicastPort(int base)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setUnicastPort(base);
  }

  /**
   * Request the RTP payload type for AES67 streams.
   * @param type payload type for the RTP stream
   */
  public IRequestHandler setRtpPayloadType(int type)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setRtpPayloadType(type);
  }

  /**
   * Request the list of Tx flows to be updated
   * @param mediaType the channel type
   * @param flowIds A list of the flows to be updated
   * @param channelChanges per flow, the list of tx channel IDs it contains
   */
  public IRequestHandler setTxFlows(int mediaType, int[] flowIds, int[][] channelChanges)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setTxFlows(mediaType, flowIds, channelChanges);
  }

  /**
   * Rename a list of transmitter channels
   * @param configs a list of id and new names for the tx channels
   */
  public IRequestHandler setTxChannelNames(final List<Pair<IMediaId, String>> configs)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setTxChannelNames(configs);
  }

  /**
   * Rename a list of receiver channels
   * @param configs a list of id and new names for the rx channels
   */
  public IRequestHandler setRxChannelNames(final List<Pair<IMediaId, String>> configs)
  {
    if (mRouterLogic == null)
      return null;

    return mRouterLogic.setRxChannelNames(configs);
  }

  /**
   * Enable or disable the switch redundancy feature
   * @param enable enable the feature
   */
  public IRequestHandler setSwitchRedundancy(boolean enable)
  {
    // Conmon requests return null when no conmon logic is running for this device.
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setSwitchRedundancy(enable);
  }

  /**
   * Set the list of network interfaces
   * @param interfaceId ID of the interface
   * @param addresses list of network addresses for the interface
   */
  public IRequestHandler setInterfaceAddresses(int interfaceId, INetworkInterfaceAddresses addresses)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setInterfaceAddresses(interfaceId, addresses);
  }

  /**
   * Set the switch VLAN configuration to apply
   * @param configId configuration ID to applied
   */
  public IRequestHandler setSwitchVlan(int configId)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setSwitchVlan(configId);
  }

  /**
   * Query clocking information
   */
  public void queryClocking()
  {
    if (mConmonLogic == null)
      return;

    mConmonLogic.queryClocking();
  }

  /**
   * Request new clock configuration
   * @param subdomainName sub-domain name of the device following this configuration
   * @param ports per-port clock configuration
   */
  public IRequestHandler configureClocking(Boolean preferred, Integer source, String subdomainName, Boolean dantenessDisabled, Integer priorityMapping,
      Boolean unicastDelayRequests, Boolean v1UnicastDelayRequests, Boolean v2UnicastDelayRequests, Integer v2Dscp, Integer v2DomainNumber, Integer v2Priority1,
      Integer v2Priority2, Boolean v1Enabled, Boolean v2Enabled, Boolean followerOnly, List<PortConfig> ports)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.configureClocking(preferred, source, subdomainName, dantenessDisabled, priorityMapping, unicastDelayRequests, v1UnicastDelayRequests,
        v2UnicastDelayRequests, v2Dscp, v2DomainNumber, v2Priority1, v2Priority2, v1Enabled, v2Enabled, followerOnly, ports);
  }

  /**
  * Configure AES67 parameters.
  * @param aes67Enable The new setting for AES67 Mode.
  * @param interopMode The new setting for interop mode.
  * @param rtpAudioEnable The new setting for RTP audio.
  * @return IRequestHandler handler which will be notified of when the request is successful
  */
  public IRequestHandler configureInterop(Boolean aes67Enable, Integer interopMode, Boolean rtpAudioEnable)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.configureInterop(aes67Enable, interopMode, rtpAudioEnable);
  }

  /**
   * Query if statistics for all interfaces
   * @param clear if true, clear errors
   */
  public IRequestHandler queryIfStats(boolean clear)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.queryIfStats(clear);
  }

  /**
   * Set the new sample rate
   * @param sampleRate new sample rate to use
   */
  public IRequestHandler setSampleRate(long sampleRate)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setSampleRate(sampleRate);
  }

  /**
   * Set the new sample rate pullup values, if supported.  If the device doesn't support the
   * SRCs having their own subdomains, set both the global subdomain and subdomain of the SRC
   * @param srcPullup new pull up value
   * @param subdomain subdomain for the SRC
   */
  public IRequestHandler[] setSampleRatePullup(long srcPullup, String subdomain)
  {
    if (mConmonLogic == null)
      return null;

    IConmonModel conmonModel = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
    IConmonModel.IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
    // Null is returned when clock component 2 is absent, as it is when the conmon logic is
    // missing.
    if (clock == null)
      return null;

    IRequestHandler[] handlers = null;
    // Returns one handler when pullups carry their own subdomain. Otherwise it returns two: the
    // pullup is sent with an empty subdomain, and the subdomain is set through the global clock
    // config, with every other clock argument null.
    if (clock.pullupsHaveSubdomains())
    {
      handlers = new IRequestHandler[1];
      handlers[0] = mConmonLogic.setSampleRatePullup(srcPullup, subdomain);
    }
    else
    {
      // work around to set subdomain when the device does not support subdomain per SRC
      handlers = new IRequestHandler[2];
      handlers[0] = mConmonLogic.setSampleRatePullup(srcPullup, "");
      handlers[1] = mConmonLogic.configureClocking(null, null, subdomain, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    return handlers;
  }

  /**
   * Set the model number of the EDK baseboard
   */
  public IRequestHandler setEdkBoardModel(int model)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEdkBoardModel(model);
  }

  /**
   * Set the EDK board output padding parameters
   */
  public IRequestHandler setEdkBoardOutputPadding(int padding)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEdkBoardOutputPadding(padding);
  }

  /**
   * Set the EDK baseboard digital input mode
   */
  public IRequestHandler setEdkBoardDigitalInput(int mode)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEdkBoardDigitalInput(mode);
  }

  /**
   * Synchronize EDK sample rate conversion in and out
   */
  public IRequestHandler setEdkBoardSrcSynchronous(boolean synced)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEdkBoardSrcSynchronous(synced);
  }

  public IRequestHandler setHaRemoteBridgeMode(int mode)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setHaRemoteBridgeMode(mode);
  }

  public IRequestHandler setEncoding(long encoding)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEncoding(encoding);
  }

  /**
   * Set AES67 Mode Parameter
   */
  public IRequestHandler setAES67Mode(boolean Value)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setAES67Mode(Value);
  }

  /**
   * Set conmon info interopt flag
   */
  public IRequestHandler setInteropInfoFlag(int interopMode)
  {
    // Null is also returned when the device lacks RTP audio info flags.
    if (mConmonLogic == null || !DeviceUtils.hasRtpAudioInfoFlags(mDevice))
      return null;

    return mConmonLogic.setInteropInfoFlag(interopMode);
  }

  /**
   * Enable/Disable RTP audio parameter
   */
  public IRequestHandler setRtpAudioEnabled(boolean Value)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setRtpAudioEnabled(Value);
  }

  /**
  * Configure Codec Control Parameteres
  */
  public IRequestHandler setCodecControlParam(CodecControlParams codecControlParam)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setCodecControlParam(codecControlParam);
  }

  /**
  * Configure Enroll Config Parameteres
  */
  public IRequestHandler setEnrolConfig(EnrolConfigParams parameterObject)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setEnrolConfig(parameterObject);

  }

  /**
   * Request component
   */
  public void refreshConmonComponent(int component)
  {
    if (mConmonLogic == null)
      return;

    mConmonLogic.refreshComponent(component);
  }

  /**
   * Request the statistics of the router
   * @param stat a submodel identifier for the statistic to request
   */
  public void refreshRouterStat(final int stat)
  {
    if (mRouterLogic == null)
      return;

    mRouterLogic.refreshStat(stat);
  }

  /**
   * Request device identify
   */
  public IRequestHandler identify()
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.identify();
  }

  /**
   * Reboot the device
   */
  public IRequestHandler reboot()
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.reboot();
  }

  /**
   * Request device factory reset
   */
  public IRequestHandler factoryReset()
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.factoryReset();
  }

  public IRequestHandler clearConfig(int actionCommand, boolean forceReboot)
  {
    if (mConmonLogic == null)
      return null;

    // Only a positive action command is sent. Zero is reserved to mean "no clear pending", because
    // handleClearConfigStatus ignores executedMode 0.
    if (actionCommand > 0)
    {
      // mClearConfigActionCommand is cleared when handleClearConfigStatus is called
      mClearConfigActionCommand = actionCommand;
      IRequestHandler handler = mConmonLogic.clearConfig(actionCommand);
      // The reboot is not sent now. It is sent from handleClearConfigStatus once the device
      // reports the matching command as executed.
      if (forceReboot)
      {
        mClearConfigRebootRequested = true;
      }
      // An already running timer is not restarted, so the 10000 ms deadline counts from the first
      // outstanding clear request.
      if (mClearConfigTimer == null)
      {
        mClearConfigTimer = new ClearConfigTimer(10000);
      }
      return handler;
    }
    else if (forceReboot)
    {
      return mConmonLogic.reboot();
    }
    else
    {
      return null;
    }
  }

  /**
   * set Avid card config identifier
   */
  public IRequestHandler setAvidDanteCardConfig(int Value)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setAvidDanteCardConfig(Value);
  }

  /**
   * set Avid card SRC
   */
  public IRequestHandler setAvidDanteCardSRC(int Value)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setAvidDanteCardSRC(Value);
  }

  /**
   * set Avid card id
   */
  public IRequestHandler setAvidDanteCardId(int Value)
  {
    if (mConmonLogic == null)
      return null;

    return mConmonLogic.setAvidDanteCardId(Value);
  }

  // ------------------------------------------------------------------------
  // Notification (from ProxyDevice)
  // ------------------------------------------------------------------------

  /**
   * Handle a component change
   * @param mediaType one of MEDIA_TYPE_AUDIO, MEDIA_TYPE_MIDI,
   * @param component change component
   * @param changed list of indexes of changed channels
   */
  public void handleRouterComponentChange(int mediaType, int component, byte[] changed)
  {
    if (mRouterLogic == null)
      return;

    mRouterLogic.handleComponentChange(mediaType, component, changed);
  }

  /** Notify whether the router is ready to be used */
  public void handleRouterReady(boolean ready)
  {
    if (mRouterLogic == null)
      return;

    // Forward the notification to RouterLogic
    mRouterLogic.handleRouterReady(ready);
  }

  /** Notify that the router change method has been called on the proxy device */
  public void handleRouterDeviceChange()
  {
    if (mRouterLogic == null)
      return;

    mRouterLogic.handleRouterDeviceChange();
  }

  // ------------------------------------------------------------------------
  // Notification (from ConmonLogic)
  // ------------------------------------------------------------------------

  public void handleIfStatsStatus()
  {
    mPolls[1].handleResponse();
  }

  public void handleClockingStatus()
  {
    mPolls[0].handleResponse();
  }

  /** Handle a topology change notification */
  public void handleTopologyChange()
  {
    // nothing to do if there are no issues
    if (mIssues.numIssues() == 0)
      return;

    boolean fullRefresh = false;
    boolean propertiesRefresh = false;

    // check issues on this device
    for (int i = 0; i < mIssues.numIssues() && !fullRefresh; i++)
    {
      // Any device issue of type 0 in the shared issue list leads to a property refresh. Issues
      // are not filtered by device name here.
      IIssue issue = mIssues.issueAtIndex(i);
      if (issue instanceof IDeviceIssue)
      {
        IDeviceIssue deviceIssue = (IDeviceIssue) issue;
        switch (deviceIssue.getDeviceIssueType())
        {
          case 0:
            propertiesRefresh = true;
            break;
          default:
            // ignore other issue types
            break;
        }
      }
    }

    if (fullRefresh)
    {
      // recreate the device
      refresh(true);
    }
    else if (propertiesRefresh)
    {
      // request all properties again
      refresh(false);
    }
  }

  /**
   * Check whether any of the router flow addresses are in the array and therefore no longer require updating
   * 
   * @param addrs array of addresses we are supposed to generate
   */
  public void checkAddressChange(IpAddress[] addrs)
  {
    if (addrs == null || addrs.length == 0 || addrs[0] == null)
      return;

    if (mRouterLogic == null)
      return;

    IpAddress[] addresses = mRouterLogic.getRoutingAddresses();
    if (addresses == null || addresses.length == 0 || addresses[0] == null)
      return;

    if (addrs[0].equals(addresses[0]))
      return;

    if (addrs.length == 1 || addresses.length == 1)
      return;

    if (addrs[1].equals(addresses[1]) == true)
      return;
  }

  /** Check the link speed of the device interfaces against the preferred link speed */
  public void checkLinkSpeed()
  {
    IConmonModel conmonModel = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
    IConmonModel.IVersions versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_VERSIONS);
    IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
    if (versions == null || interfaces == null)
      return;

    DeviceIssueSlowLinkSpeed issue = null;
    for (IConmonModel.IInterfaces.IInterface iface : interfaces.getInterfaces())
    {
      long linkSpeed = iface.getLinkSpeed();
      // A link speed of 0 is ignored, so it never raises the issue. Only the first up interface
      // below the preferred speed is reported, for example 100 against a preferred 1000.
      if (iface.isUp() && linkSpeed != 0 && linkSpeed < versions.getPreferredLinkSpeed())
      {
        issue = new DeviceIssueSlowLinkSpeed(mDevice, linkSpeed, versions.getPreferredLinkSpeed());
        break;
      }
    }

    // see if we need to change the issues alert
    DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 12);
    // The issue is cleared only when it is present, so the issues list is not touched while the
    // link stays fine.
    if (issue != null)
      mIssues.set(key, issue);
    else if (mIssues.doesIssueExists(key))
      mIssues.set(key, null);
  }

  public void handleClearConfigStatus(int executedMode)
  {
    // Only a status for the currently pending, non-zero command is acted on. Anything else,
    // including a status arriving after the clear-config timer expired, is ignored.
    if (executedMode != 0 && executedMode == mClearConfigActionCommand)
    {
      IFeatureModel model = mDevice.getModel(FEATURE_CONMON);
      IConmonModel conmonModel = model instanceof IConmonModel ? (IConmonModel) model : null;
      IConmonModel.IVersions versions = (conmonModel != null) ? conmonModel.getVersions() : null;
      // A missing conmon model or versions component counts as "cannot clear without reboot",
      // which leads to the reboot prompt and notification.
      boolean deviceCanClearWithoutReboot = (versions != null) ? versions.canClearConfigWithoutReboot() : false;

      mClearConfigActionCommand = 0;

      if (mClearConfigRebootRequested)
      {
        RequestHandlerUtils.toCompletableFuture(mConmonLogic.reboot());
        mClearConfigRebootRequested = false;
      }
      else if(!deviceCanClearWithoutReboot)
      {
        String msg = "Please reboot " + mDevice.getName() + " to clear config.";
        ResourceBundle bundle = mApplication.getLocalizationBundle();
        if (bundle != null)
          msg = MessageFormat.format(ResourceBundleUtils.getString(bundle, "prompts.deviceLogic.suggestReboot"), mDevice.getName());
        // The prompt text is wrapped in HTML line breaks for the controller. The plain English
        // text is used when no localization bundle is available.
        msg = "<HTML><BR>" + msg + "<BR></HTML>";
        mLogicDevicesController.suggestReboot(msg);
      }

      // The notification is added whenever the device cannot clear without a reboot, even if a
      // reboot was just requested above.
      if (!deviceCanClearWithoutReboot)
      {        
        getApplication().getNotifications().addNotification(this, 4, 7, (bundle, event) ->
        {
          String description;
          description = ResourceBundleUtils.getString(bundle, "events.deviceLogic.needsReboot.description");
          description = MessageFormat.format(description, event.getDeviceName());
          event.setDescription(new String[] { description });

          String shortDescription;
          shortDescription = ResourceBundleUtils.getString(bundle, "events.deviceLogic.needsReboot.shortDescription");
          event.setShortDescription(shortDescription);
        }, mDevice.getName());
      }

      // Stopping the timer here keeps it from later resetting state that belongs to a newer clear
      // request.
      if (mClearConfigTimer != null)
      {
        mClearConfigTimer.cancel();
        mClearConfigTimer = null;
      }
    }
  }

  /** This method gets executed whenever the upgrade status message is received */
  public void handleUpgradeStatus(int status)
  {
    // Status 2 or 3 moves the device from the upgrading issue (type 2) to the completed issue
    // (type 3). This happens only if the upgrading issue exists, and the conmon refresh runs once,
    // when the completed issue is first added.
    if (status == 2 || status == 3)
    {
      DeviceIssueKey upgradingIssueKey = new DeviceIssueKey(mDevice.getName(), 2);

      if (mIssues.doesIssueExists(upgradingIssueKey))
      {
        mIssues.set(upgradingIssueKey, null);

        upgradingIssueKey = new DeviceIssueKey(mDevice.getName(), 3);
        if (!mIssues.doesIssueExists(upgradingIssueKey))
        {
          DeviceIssueError completedIssue = new DeviceIssueError(mDevice, 3);
          mIssues.set(upgradingIssueKey, completedIssue);

          mConmonLogic.refresh();
        }
      }
    }
  }

  // ------------------------------------------------------------------------
  // Notification (from IObservable)
  // ------------------------------------------------------------------------

  /** Observes the device for changes to the feature list or the advertisements */
  private IObserver mDeviceObserver = new IObserver()
  {
    public void update(IObservable object, Object arg)
    {
      mLog.log(Log.DEBUG, DeviceLogic.this, "update(" + object + "," + arg + ")");

      IDevice.Update update = (IDevice.Update) arg;
      String target = update.getTarget();
      String type = update.getType();
      if (target == "Feature")
      {
        updateChildLogics();
      }
      else if (target == "Advertisement")
      {
        int feature = update.getFeature();
        if (type == "added" || type == "replaced")
        {
          IDeviceAdvertisement ad = mDevice.advertisementForFeature(feature);

          // a safe mode or upgrade mode advert has appeared
          if (feature == 2 || feature == 3)
          {
            // add device issues to indicate what is happening to the device  
            if (feature == 2)
            {

              // A feature 2 advertisement raises issue type 1. A feature 3 advertisement clears
              // all status-bit issues through the cleanUp path.
              DeviceIssueError conmonError = new DeviceIssueError(mDevice, 1);
              DeviceIssueKey conmonIssueKey = new DeviceIssueKey(mDevice.getName(), 1);
              mIssues.set(conmonIssueKey, conmonError);
            }

            if (feature == 3)
            {
              updateDeviceStatusIssues(true);
            }

            // reconfirm the adverts of this device in the other discoverers
            for (int featureIter = 0; featureIter < 4; featureIter++)
            {
              // Every other discoverer, indexes 0 to 3 excluding this feature, is asked to
              // reconfirm its adverts for the same host name. Null discoverers are skipped, so the
              // array must have at least four slots.
              if (featureIter == feature)
                continue;

              IDeviceDiscoverer altDiscoverer = mDeviceDiscoverers[featureIter];
              if (altDiscoverer == null)
                continue;

              for (int advIndex = 0; advIndex < altDiscoverer.numAdvertisements(); advIndex++)
              {
                IDeviceAdvertisement advert = (IDeviceAdvertisement) altDiscoverer.advertisementAtIndex(advIndex);
                String host = advert.getHost();
                if (host == null)
                  continue;

                if (host.equalsIgnoreCase(mDevice.getName()))
                {
                  altDiscoverer.reconfirm(advert);
                }
              }
            }
          }
          else
          {
            // A regular advert reconfirms any feature 2 or feature 3 advert with the same host
            // name.
            IDeviceDiscoverer altDiscoverer = null;

            // a regular advert has appeared: reconfirm any safe mode or upgrade mode advert for the same host
            altDiscoverer = mDeviceDiscoverers[2];
            if (altDiscoverer != null)
            {
              IAdvertisement altAdvert = altDiscoverer.advertisementWithName(ad.getHost());
              if (altAdvert != null)
                altDiscoverer.reconfirm(altAdvert);
            }

            altDiscoverer = mDeviceDiscoverers[3];
            if (altDiscoverer != null)
            {
              IAdvertisement altAdvert = altDiscoverer.advertisementWithName(ad.getHost());
              if (altAdvert != null)
                altDiscoverer.reconfirm(altAdvert);
            }

            // reconfirm any other conmon advert for the same host under whatever name it is known as
            altDiscoverer = mDeviceDiscoverers[1];
            // This return also ends update(); nothing else follows it for this branch.
            if (altDiscoverer == null)
              return;

            // find the name of this device (whatever it is now)
            for (int altIndex = 0; altIndex < altDiscoverer.numAdvertisements(); altIndex++)
            {
              IDeviceAdvertisement altAdvert = (IDeviceAdvertisement) altDiscoverer.advertisementAtIndex(altIndex);
              String host = altAdvert.getHost();
              // Only an advert other than the new one, with the same host (case-insensitive), is
              // reconfirmed. This is done by device name through the parent, and the scan stops at
              // the first match.
              if (!altAdvert.equals(ad) && host != null && host.equalsIgnoreCase(ad.getHost()))
              {
                ((DevicesLogic) getParentLogic()).reconfirmDevice(altAdvert.getDeviceName());

                // early exit as we expect there is only ever one host per device
                return;
              }
            }
          }
        }
        else if (type == "removed")
        {
          // Removing the feature 2 advert clears issue type 1. Removing the feature 3 advert stops
          // the upgrade queries and clears issue types 3 and 2.
          if (feature == 2)
          {
            DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 1);
            mIssues.set(key, null);
          }
          else if (feature == 3)
          {
            // cancel any device upgrade queries as the device is no longer being upgraded
            if (mUpgradeQueryTimer != null)
            {
              mUpgradeQueryTimer.cancel();
              mUpgradeQueryTimer = null;
            }

            // clear the upgrade issues
            DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 3);
            if (mIssues.doesIssueExists(key))
              mIssues.set(key, null);

            key = new DeviceIssueKey(mDevice.getName(), 2);
            if (mIssues.doesIssueExists(key))
              mIssues.set(key, null);
          }
        }
      }
    }
  };

  /** Observes the config for changes */
  private IObserver mConfigObserver = new IObserver()
  {
    public void update(IObservable object, Object arg)
    {
      mLog.log(Log.DEBUG, DeviceLogic.this, "update(" + object + "," + arg + ")");
      ILogicConfig.IUpdate configUpdate = (ILogicConfig.IUpdate) arg;
      // Only channel-group toggles are handled. The new setting is pushed straight to the router
      // model, if one exists.
      if (configUpdate.getType() != "ToggleChannelGroup" || mDevice == null)
      {
        return;
      }
      boolean channelGroupsEnabled = getApplication().getConfig().channelGroupsEnabled();
      IRouterModel model = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
      if (model != null)
      {
        model.setChannelGroupsEnabled(channelGroupsEnabled);
      }
    }
  };

  // ------------------------------------------------------------------------
  // Non-notification methods (override from AbstractLogic)
  // ------------------------------------------------------------------------

  /** Activate the child logics when running, deactivate them otherwise */
  protected void enterLogicState()
  {
    int state = getLogicState();
    // Both child logic layers follow the running state. Leaving RUNNING tears them down through
    // updateChildLogics.
    setLogicActive(0, state == STATE_RUNNING);
    setLogicActive(1, state == STATE_RUNNING);
  }

  protected void exitLogicState()
  {

  }

  /**
   * Check if device is connected to Argo Cloud or not.
   * @return true if device is connected to argo, otherwise false
   */
  private boolean isDeviceConnectedToArgo()
  {
    IConmonModel conmonModel = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
    IConmonModel.IVersions versions = conmonModel.getVersions();
    // Hyphens are removed before comparing with the parent's list, so "ab-cd" matches "abcd". A
    // null or empty UUID, or a null list, gives false.
    String deviceUuid = (versions.getUuid() == null) ? null : versions.getUuid().replace("-", "");
    if (deviceUuid == null || deviceUuid.isEmpty())
    {
      mLog.log(Log.ERROR, this, "Device ID is not specified");
      return false;
    }
    else
    {
      ArrayList<String> argoConnectedDeviceIds = ((DevicesLogic) getParentLogic()).getArgoConnectedDeviceIdList();
      if (argoConnectedDeviceIds == null || !(argoConnectedDeviceIds.contains(deviceUuid)))
      {
        return false;
      }
      else
      {
        return true;
      }
    }
  }

  // ----------------------------
  // Interface IPollHandler
  // ----------------------------

  /**
   * Poll has fired.
   * 
   * @param poll poll that has fired
   */
  public void pollFired(IPoll poll)
  {
    // The global poll switch and a missing device both stop all polls before any flag is checked.
    if (!mApplication.getConfig().isPolls())
      return;

    if (mDevice == null)
      return;

    long monitoring = DeviceUtils.getGuppyMonitoringFlags(mDevice);

    // Each poll is skipped when its bit is set in the device monitoring flags. Poll 0 uses bit 2
    // and refreshes component 2. Poll 1 uses bit 1 and refreshes component 4. Poll 2 uses bit 8
    // and reads router stat 0. Poll 3 uses bit 0x10 and reads router stat 1.
    if (poll == mPolls[0])
    {
      if ((monitoring & 2L) != 0)
      {
        if (DEBUG_POLLS)
          System.err.println(mDevice.getName() + ".polls.clock: suppressed");
        return;
      }

      if (DEBUG_POLLS)
        System.err.println(mDevice.getName() + ".polls.clock: fired");
      refreshConmonComponent(2);
    }
    else if (poll == mPolls[1])
    {
      if ((monitoring & 1L) != 0)
      {
        if (DEBUG_POLLS)
          System.err.println(mDevice.getName() + ".polls.ifstats: suppressed");
        return;
      }

      if (DEBUG_POLLS)
        System.err.println(mDevice.getName() + ".polls.ifstats: fired");
      refreshConmonComponent(4);
    }
    else if (poll == mPolls[2])
    {
      if ((monitoring & 8L) != 0)
      {
        if (DEBUG_POLLS)
          System.err.println(mDevice.getName() + ".polls.max_latency: suppressed");
        return;
      }

      if (DEBUG_POLLS)
        System.err.println(mDevice.getName() + ".polls.max_latency: fired");
      refreshRouterStat(0);
    }
    else if (poll == mPolls[3])
    {
      if ((monitoring & 0x10L) != 0)
      {
        if (DEBUG_POLLS)
          System.err.println(mDevice.getName() + ".polls.late_packets: suppressed");
        return;
      }

      if (DEBUG_POLLS)
        System.err.println(mDevice.getName() + ".polls.late_packets: fired");
      refreshRouterStat(1);
    }
    else if (poll == mPolls[4])
    {
      // only for unmanaged devices that aren't connected to argo
      if (!getApplication().getConfig().isManaged() && !(isDeviceConnectedToArgo()))
      {
        // Poll 4 ignores the monitoring flags. It queries only when the application is unmanaged
        // and the device UUID is not in the parent's connected-device list.
        refreshConmonComponent(20);
      }
    }
  }

  /**
   * The index must be within 0 to 4.
   */
  public AggregatePoll getPoll(int poll)
  {
    return mPolls[poll];
  }

  // ----------------------------
  // Non-notification methods (override from AbstractParentLogic)
  // ----------------------------

  /** Get the child logics */
  protected AbstractLogic[] getChildLogics()
  {
    // The router and multicast logics are added as a pair because they are always both present or
    // both null.
    ArrayList<AbstractLogic> all = new ArrayList<AbstractLogic>();
    if (mRouterLogic != null)
    {
      all.add(mRouterLogic);
      all.add(mMulticastFlowLogic);
    }

    if (mConmonLogic != null)
      all.add(mConmonLogic);

    return all.toArray(new AbstractLogic[all.size()]);
  }

  @Override
  protected RequestHandler[] getRequestHandlers()
  {
    return null;
  }

  public IAsyncComms[] getAsyncComms()
  {
    return null;
  }

  public void updateStatus()
  {
    IRouterModel model = (IRouterModel) mDevice.getModel(FEATURE_ROUTER);
    if (model == null)
      return;

    // Router status flag 1 raises the unlicensed issue (type 5). When the flag is clear, the issue
    // is removed only if present.
    boolean enabled = model.getStatusFlag(1);
    if (enabled)
    {
      DeviceIssueUnlicensed issue = new DeviceIssueUnlicensed(mDevice);
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 5);
      mIssues.set(key, issue);
    }
    else
    {
      // see if we need to change the issues alert
      DeviceIssueKey key = new DeviceIssueKey(mDevice.getName(), 5);
      if (mIssues.doesIssueExists(key))
        mIssues.set(key, null);
    }
  }

  /**
   * Get the argo server port which device is connected to.
   * @return server port on which device is connected to Argo server.
   */
  public int getQuicArgoPort()
  {
    return mModel.getQuicArgoPort();
  }

  public void start()
  {
    toLogicState(STATE_RUNNING);
  }

  public void stop()
  {
    toLogicState(STATE_STOPPED);
  }
}
