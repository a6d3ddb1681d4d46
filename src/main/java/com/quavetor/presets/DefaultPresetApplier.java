/*
 * Applies a stored preset to the live devices on the network by walking through a fixed, numbered
 * sequence of states. The sequence runs from clearing subscriptions, flows and labels, through
 * clock, network, naming and reboot settings, to creating flows, labels and subscriptions again.
 * applyPreset builds one DeviceApplyInfo per mapped device and precomputes which existing channels
 * and flows already match the preset, then calls toNextState. toNextState raises the state number,
 * runs that state's enter method for every valid device, and stops once the state has sent
 * controller requests or armed a timer. Request futures are tracked in mActiveRequests; when the
 * last one completes, a settle timer calls timerFired, which advances again. A per-state
 * inactivity timer, rename polling and the element BitSet that gates each state all act on the
 * same mState, mTimer and request lists.
 */
package com.quavetor.presets;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFormat;
import com.quavetor.gui.conmon.ClockingSupport;
import com.quavetor.gui.router.txflows.multicast.FlowConfigurationFactory;
import com.quavetor.gui.router.txflows.multicast.FlowType;
import com.quavetor.gui.router.txflows.multicast.IFlowConfiguration;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.AbstractAudioTxFlowConfig;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.LatencyOption;
import com.quavetor.router.MediaId;
import com.quavetor.router.RxFlowRtpAudioConfig;
import com.quavetor.router.TxFlowMcastAtpConfig;
import com.quavetor.router.TxFlowMcastRtpAudioConfig;
import com.quavetor.router.TxFlowMcastVideoConfig;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Log;
import com.quavetor.util.SafeEquals;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.swing.Timer;

/**
 * Observers are notified with a null argument on every state change, so callers read progress
 * through getState, getStateName and the error lists. One instance holds one run at a time:
 * applyPreset refuses to start unless mState is STATE_NONE.
 */
public class DefaultPresetApplier extends DefaultObservable
    implements IPresetApplier, ISchedulableTimerHandler, Log.ISource
{
   public static final boolean DEBUG = false;

   /**
    * Pairs a request future with the name of the device it was sent to. The class does not
    * override equals, so mActiveRequests.contains and remove match this exact wrapper by identity.
    * That is how a late completion from an earlier state is told apart from a request of the
    * current state.
    */
   class DeviceContextFuture
   {
      private final CompletableFuture<Void> mFuture;
      private final String mDeviceName;

      public DeviceContextFuture(CompletableFuture<Void> future, String deviceName)
      {
         this.mFuture = future;
         this.mDeviceName = deviceName;
      }

      public CompletableFuture<Void> getFuture()
      {
         return this.mFuture;
      }

      public String getDeviceName()
      {
         return this.mDeviceName;
      }
   }


   /**
    * State numbers double as the execution order, because toNextState adds one each time. A run
    * therefore goes from deleting subscriptions (1) through rebooting (14) to creating Rx flows
    * (26), then ends at STATE_DONE. Inserting or moving a state means renumbering the states after
    * it and keeping STATE_NAMES and STATE_LOCALE_KEYS in the same positions.
    */
   final static public int STATE_NONE = 0;
   final static public int STATE_DELETE_RX_SUBSCRIPTIONS = 1;
   final static public int STATE_DELETE_RX_FLOWS = 2;
   final static public int STATE_DELETE_TX_LABELS = 3;
   final static public int STATE_DELETE_TX_FLOWS = 4;
   final static public int STATE_SET_CLOCK_PULLUP = 5;
   final static public int STATE_SET_SAMPLERATE = 6;
   final static public int STATE_SET_ENCODING = 7;
   final static public int STATE_SET_RTP_MODE = 8;
   final static public int STATE_SET_REDUNDANCY = 9;
   final static public int STATE_SET_SWITCH_VLAN = 10;
   final static public int STATE_SET_ADDRESSES = 11;
   final static public int STATE_RENAME_INTERMEDIATE = 12;
   final static public int STATE_RENAME = 13;
   final static public int STATE_REBOOT_DEVICE = 14;
   final static public int STATE_SET_UNICAST_LATENCY = 15;
   final static public int STATE_SET_HAREMOTE_BRIDGE_MODE = 16;
   final static public int STATE_SET_RTP_PARAMS = 17;
   final static public int STATE_SET_CLOCK = 18;
   final static public int STATE_SET_CLOCK_PRIORITY = 19;
   final static public int STATE_SET_EXTERNAL_WORD_CLOCK = 20;
   final static public int STATE_SET_CODEC = 21;
   final static public int STATE_SET_RX_CHANNEL_NAMES = 22;
   final static public int STATE_CREATE_TX_FLOWS = 23;
   final static public int STATE_CREATE_TX_CHANNEL_NAMES = 24;
   final static public int STATE_CREATE_RX_SUBSCRIPTIONS = 25;
   final static public int STATE_CREATE_RX_FLOWS = 26;
   final static public int STATE_DONE = 27;
   final static public int STATE_ERROR = 28;
   /**
    * Count of all states, including NONE, DONE and ERROR; it is the expected length of both name
    * arrays.
    */
   final static public int NUM_STATES = 29;

   /**
    * Display names indexed by state number. getStateName reads this array directly, so a state
    * number outside 0 to 28 throws ArrayIndexOutOfBoundsException.
    */
   final static public String [] STATE_NAMES = new String[]
           {
              "None",
              "Delete Rx Subscriptions",
              "Delete Rx Flows",
              "Delete Tx Labels",
              "Delete Tx Flows",
              "Set Clock pullup",
              "Set Sample Rate",
              "Set Audio Encoding",
              "Set RTP Mode",
              "Set Switch Redundancy",
              "Set Switch VLAN Configuration",
              "Set Interface Addresses",
              "Rename to Intermediate Name",
              "Rename Device",
              "Reboot Device",
              "Set Unicast Latency",
              "Set HA Remote Bridge Mode",
              "Set RTP Parameters",
              "Set Clock Configuration",
              "Set Clock Priority Configuration",
              "Set External Word Clock",
              "Set Codec",
              "Set Rx Channel Names",
              "Create Tx Flows",
              "Set Tx Labels",
              "Create Rx Subscriptions",
              "Create Rx Flows",
              "Done",
              "Error"
           };
   static {
      // This check runs only when the JVM has assertions enabled. STATE_LOCALE_KEYS has no such
      // check, so its length must be kept in step by hand.
      assert STATE_NAMES.length == NUM_STATES;
   }

   /**
    * Localisation keys in the same order as STATE_NAMES, returned by getStateLocaleKey. The
    * strings are used exactly as written, so renaming one here breaks its lookup in whatever
    * resource bundle resolves it.
    */
   final static public String [] STATE_LOCALE_KEYS = new String[]
           {
              "main.state.name.none",
              "main.state.name.deleteRxSubscription",
              "main.state.name.deleteRxFlows",
              "main.state.name.deleteTxLabels",
              "main.state.name.deleteTxFlows",
              "main.state.name.setClockPullup",
              "main.state.name.setSampleRate",
              "main.state.name.setAudtioEncoding",
              "main.state.name.setRtpMode",
              "main.state.name.setSwitchRedudancy",
              "main.state.name.setSwitchVlanConfiguration",
              "main.state.name.setInterfaceAddresses",
              "main.state.name.renameName",
              "main.state.name.renameDevice",
              "main.state.name.rebootDevice",
              "main.state.name.setUnicastLatency",
              "main.state.name.setHaRemoteBridgeMode",
              "main.state.name.setRtpParams",
              "main.state.name.setClockConfiguration",
              "main.state.name.setClockPriorityConfiguration",
              "main.state.name.setExternalClock",
              "main.state.name.setCodec",
              "main.state.name.setRxLabels",
              "main.state.name.createTxFlows",
              "main.state.name.setTxLabels",
              "main.state.name.createRxSubscriptions",
              "main.state.name.createRxFlows",
              "main.state.name.done",
              "main.state.name.error"
           };

   /**
    * Settle delays armed by handleCompletableFutureCompletion once the last request of a state has
    * completed. After a sample-rate change the wait is 10 s; after any other state that sent
    * requests it is 5 s. timerFired then moves on.
    */
   final static public long STATE_SET_SAMPLERATE_COMPLETE_TIMEOUT_MS = 10000; // 10 seconds
   final static public long STATE_OTHER_COMPLETE_TIMEOUT_MS = 5000; // 5 seconds

   /**
    * Rename polling: timerFired re-checks renaming devices every second and stops waiting 40 s
    * after the rename state was entered, which allows about 40 polls.
    */
   final static public long RENAME_INTERVAL_MS = 1000; // 1 second
   final static public long RENAME_TIMEOUT_MS = 40000;    // 40 seconds

   /**
    * Armed at the end of every toNextState call and cancelled only in releaseResources. A state
    * that has not finished 60 s after it was entered is forced into STATE_ERROR, and that 60 s
    * includes settle delays and rename polling.
    */
   final static public long INACTIVITY_TIMEOUT_MS = 60000; // 60 seconds

   /**
    * REBOOT_INTERVAL_MS is the wait chained after each reboot request's future. REBOOT_TIMEOUT_MS
    * is the fallback wait used when reboots were counted but no future was tracked. Each stays
    * under the 60 s inactivity limit: the chained 30 s wait plus the 5 s settle delay comes to 35
    * s, and the fallback is 40 s.
    */
   final static public long REBOOT_INTERVAL_MS = 30000; // 30 seconds
   final static public long REBOOT_TIMEOUT_MS = 40000;    // 40 seconds

   private IDevices            mDevices;

   private IRouterController   mRouterController;
   private IConmonController   mConmonController;
   private ILatencyScheme      mLatencyScheme;

   private ISchedulableTimers  mSchedulableTimers;

   /**
    * Current state number. The completion handler reads it to choose the settle delay, and
    * timerFired reads it to decide whether to poll renames.
    */
   private int                 mState;
   /**
    * Wall-clock time of the last state change. The rename timeout and the rename-completed log
    * message are both measured from it.
    */
   private long                mStateEntryTime;
   /**
    * Which preset elements to apply, one bit per element. Each enter method returns at once when
    * its bit is clear, and the stable-list precomputation reads the same bits. Bit 0 also decides
    * whether end names come from the preset and whether renaming happens.
    */
   private java.util.BitSet    mElements;

   private ArrayList<DeviceApplyInfo>             mDeviceApplyInfos; // indexed by device
   /**
    * Requests sent by the current state that have not yet completed. toNextState keeps advancing
    * only while this list is empty and no timer is armed.
    */
   private ArrayList<DeviceContextFuture>         mActiveRequests;
   /**
    * A failed future is logged and recorded here but still counts toward finishing the state. The
    * run advances after the settle delay either way; it does not switch to STATE_ERROR because of
    * a failed request.
    */
   private ArrayList<CompletableFuture<Void>>     mCompletedRequests;
   private ArrayList<CompletableFuture<Void>>     mFailedRequests;

   /**
    * mTimer is the single step timer, used for rename polling, the settle delay, the reboot
    * fallback or the default one-second wait; timerFired clears it first. mInactivityTimer guards
    * the state as a whole.
    */
   private ISchedulableTimer                      mTimer;
   private ISchedulableTimer                      mInactivityTimer;

   /**
    * mErrors holds readable messages for getErrors. mDevicesNeedingReboot lists devices that were
    * flagged for a reboot but report that they cannot be reset remotely.
    */
   private ArrayList<String>                      mErrors;
   private ArrayList<String>                      mDevicesNeedingReboot;
   private Exception                              mErrorException;
   private Log                                    mLog;

   public DefaultPresetApplier(Log log, IDevices devices, IRouterController routerController,
                               IConmonController conmonController, ILatencyScheme latencyScheme,
                               ISchedulableTimers schedulableTimers)
   {
      mLog                  = log;
      mDevices              = devices;
      mRouterController     = routerController;
      mConmonController     = conmonController;
      mLatencyScheme        = latencyScheme;
      mSchedulableTimers    = schedulableTimers;

      // applyPreset accepts only this starting value.
      mState = STATE_NONE;

      // Create the arraylists for gathering progress data
      mDeviceApplyInfos = new ArrayList<>();
      mActiveRequests   = new ArrayList<>();
      mCompletedRequests   = new ArrayList<>();
      mFailedRequests   = new ArrayList<>();

      mErrors           = new ArrayList<>();
      mDevicesNeedingReboot = new ArrayList<>();
   }

   /**
    * STATE_ERROR is numbered above STATE_DONE, so a run that ended in error reports false here,
    * just as a finished one does.
    */
   public boolean isApplyingPreset() { return (mState > STATE_NONE && mState < STATE_DONE); }
   public boolean isErrorState() { return (mState == STATE_ERROR); }
   public Exception getErrorException() { return mErrorException; }

   // Apply state feedback
   public String[] getErrors() { return mErrors.toArray(new String[mErrors.size()]); }
   /**
    * Both getters return fresh arrays, so callers cannot change the internal lists through them.
    */
   public String[] getDevicesNeedingReboot() { return mDevicesNeedingReboot.toArray(new String[mDevicesNeedingReboot.size()]); }

   // States and names
   public int numStates() { return NUM_STATES; }
   public int getState() { return mState; }
   /**
    * The index must be a state number from 0 to NUM_STATES - 1.
    */
   public String getStateName(int state) { return STATE_NAMES[state]; }
   public String getStateLocaleKey(int state) { return STATE_LOCALE_KEYS[state]; }

   /**
    * Per-device, per-media-type snapshot filled once by updateSubscriptionLists before any state
    * changes a device. It records which Rx channels already have the preset's subscription and
    * which existing flows match preset flows. It also holds a map from channel name to id, and the
    * lists of Tx channel ids and labels that are treated as stable.
    */
   class DeviceMediaApplyInfo
   {
      private List<Integer> mSubscriptionStableRxChannelIds;
      /**
       * Keys are live flows captured together with their configuration hash. A value is the
       * matching preset flow, or null when that kind of flow is not being applied. The delete
       * states keep every flow found here, and the create states reuse the ids of these flows.
       */
      private HashMap<TxFlowInfo, TxFlowPreset> mExistingTxFlowsMap;
      private HashMap<RxFlowInfo, RxFlowPreset> mExistingRxFlowsMap;
      /**
       * Maps both current Tx channel names and preset labels to channel ids, so a subscription
       * that names either one can be traced back to a Tx channel id.
       */
      private HashMap<String, Integer> mChannelNamePresetIds;
      /**
       * Multicast ids are the channels carried by flows in mExistingTxFlowsMap. Unicast ids are
       * the channels that are in no current multicast flow and, when Tx flows are applied, in no
       * preset flow.
       */
      private List<Integer> mMulticastStableTxChannelIds;
      private List<Integer> mUnicastStableTxChannelIds;
      private List<String>  mStableLabels;
      private List<String>  mMulticastStableChannelLabelNames;
      /**
       * Rx channel ids whose subscription is stable and whose source, if there is one, is a stable
       * Tx channel on a device in this run.
       */
      private List<Integer>   mAnycastStableRxChannelIds;

      public DeviceMediaApplyInfo()
      {
         mSubscriptionStableRxChannelIds = new ArrayList<>();
         mMulticastStableTxChannelIds = new ArrayList<>();
         mUnicastStableTxChannelIds = new ArrayList<>();

         mExistingTxFlowsMap = new HashMap<>();
         mExistingRxFlowsMap = new HashMap<>();

         mChannelNamePresetIds = new HashMap<>();

         mStableLabels = new ArrayList<>();
         mMulticastStableChannelLabelNames = new ArrayList<>();

         mAnycastStableRxChannelIds = new ArrayList<>();
      }
   };
   
   /**
    * Identifies a live Tx flow by media type and id, together with a hash of its configuration
    * taken when this object is built. getMatchingTxFlowInfo compares that hash with a preset's
    * hash so the live flow's id can be reused.
    */
   class TxFlowInfo extends MediaId
   {
      private int mConfigHash;
      public TxFlowInfo(ITxFlow txFlow)
      {
         super(txFlow.getMediaType(), txFlow.getId());
         this.mConfigHash = hashITxFlow(txFlow);
      }

      public int getConfigHash() { return this.mConfigHash; }
   };

   /**
    * Rx counterpart of TxFlowInfo; the hash comes from hashIRxFlow and is compared with
    * hashRxFlowPreset.
    */
   class RxFlowInfo extends MediaId
   {
      private int mConfigHash;
      public RxFlowInfo(IRxFlow rxFlow)
      {
         super(rxFlow.getMediaType(), rxFlow.getId());
         this.mConfigHash = hashIRxFlow(rxFlow);
      }

      public int getConfigHash() { return this.mConfigHash; }
   };

   /**
    * Progress record for one device. The name fields follow the rename path: start name, optional
    * intermediate name, then end name. mCurrentName is the name every controller call uses, and
    * update re-resolves the device, its models and its versions from it. The flags below are set
    * by individual states and read by later ones.
    */
   class DeviceApplyInfo
   {
      private DevicePreset mDevicePreset;
      private IDevice mDevice;
      private InstanceId mPhysicalId;
      private String mStartName;
      private String mIntermediateName;
      private String mEndName;
      private String mCurrentName;
      private IConmonModel mConmonModel;
      private IConmonModel.IVersions mVersions;
      private IRouterModel mRouterModel;
      /**
       * mRenaming marks a rename that is still waiting to appear; mRebootSuppressed stops
       * STATE_REBOOT_DEVICE from rebooting a renamed device; mErrors takes the device out of all
       * remaining states.
       */
      private boolean mRenaming;
      private boolean mRebootNeeded;
      private boolean mRebootSuppressed;
      private boolean mErrors;
      HashMap<Integer, DeviceMediaApplyInfo> mMediaApplyInfos;

      /**
       * The end name is the preset friendly name only when element bit 0 is set and the preset has
       * one; otherwise it stays the start name. Example: device 'A' with preset name 'B' and bit 0
       * set gets end name 'B', while with bit 0 clear it gets 'A'. With a null mapping or null
       * elements every name stays null, and the info is invalid.
       */
      public DeviceApplyInfo(DevicePresetMapping mapping, BitSet elements)
      {
         if(mapping != null && elements != null)
         {
            mDevicePreset = mapping.getDevicePreset();
            if (mapping.getDevice() != null)
            {
               mStartName = mapping.getDevice().getName();
            }

            if (mDevicePreset != null)
            {
               if (elements.get(0) && mDevicePreset.isSetFriendlyName()) {
                  mEndName = mDevicePreset.getFriendlyName();
               } else
               {
                  mEndName = mStartName;
               }
            }
         }

         // One record is created for each media type in ALL_MEDIA_TYPES. Later lookups keyed by a
         // router media model's type find a record as long as that type is in the list.
         mMediaApplyInfos = new HashMap<>(IDanteMediaConstants.ALL_MEDIA_TYPES.size());
         for (Integer mediaType : IDanteMediaConstants.ALL_MEDIA_TYPES) {
            mMediaApplyInfos.put(mediaType, new DeviceMediaApplyInfo());
         }

         // Resolves the device and its models under the starting name.
         update(mStartName);
      }

      /**
       * Looks the device up by name. After a rename request the info therefore turns invalid until
       * the device list reports the new name, and checkRenaming relies on this to detect
       * completion. Any missing link (no device, no conmon or router model, no versions) leaves
       * the fields after it null.
       */
      private void update(String name)
      {
         mCurrentName = name;
         mDevice = (name != null) ? mDevices.deviceWithName(name) : null;
         mPhysicalId = (mDevice != null) ? mDevice.getInstanceId() : null;
         mConmonModel = (mDevice != null)
            ? (IConmonModel) mDevice.getModel(IDanteConstants.FEATURE_CONMON) : null;
         mRouterModel = (mDevice != null)
            ? (IRouterModel) mDevice.getModel(IDanteConstants.FEATURE_ROUTER) : null;

         mVersions = (mConmonModel != null) ? mConmonModel.getVersions() : null;
      }

      /**
       * Every enter method skips invalid infos. Setting mErrors therefore removes a device from
       * all remaining states while the run continues for the other devices.
       */
      public boolean isValid()
      {
         return mCurrentName != null
                     && mDevice != null
                     && mPhysicalId != null
                     && mConmonModel != null
                     && mVersions != null
                     && mRouterModel != null
                     && !mErrors;
      }

      /**
       * Diagnostic string of eight space-separated booleans that follows the order of isValid's
       * checks. The seventh reports whether the router model has any Tx or Rx channels, which
       * isValid does not test. Example: a resolved device whose router model is missing prints
       * 'true true true true true false false true'.
       */
      public String getValidString()
      {
         int ntx = mRouterModel != null ? mRouterModel.numTxChannels() : 0;
         int nrx = mRouterModel != null ? mRouterModel.numRxChannels() : 0;

         return Boolean.toString(mCurrentName != null)
               + " " + Boolean.toString(mDevice != null)
               + " " + Boolean.toString(mPhysicalId != null)
               + " " + Boolean.toString(mConmonModel != null)
               + " " + Boolean.toString(mVersions != null)
               + " " + Boolean.toString(mRouterModel != null)
               + " " + Boolean.toString((ntx > 0 || nrx > 0))
               + " " + Boolean.toString(!mErrors);
      }
   };

   /**
    * Preset devices without a mapping or device preset are skipped silently. A device with no
    * physical counterpart of the same name, or whose info is invalid, marks the run as failed. The
    * valid devices are still collected before the run switches to STATE_ERROR.
    */
   public void applyPreset(NetworkPresetMapping networkPresetMapping, BitSet elements)
   {
      // Refused whenever any state other than NONE is held, including DONE and ERROR.
      if(mState != STATE_NONE)
         throw new IllegalStateException("Already applying a preset");

      mErrorException = null;
      boolean hasErrors = false;

      IDevices devices = networkPresetMapping.getDevices();
      for(int i = 0; i < devices.numDevices(); ++i)
      {
         IDevice presetDevice = devices.deviceAtIndex(i);
         DevicePresetMapping mapping = networkPresetMapping.getDevicePresetMapping(presetDevice);
         if(mapping == null) continue;

         DevicePreset devicePreset = mapping.getDevicePreset();
         if(devicePreset == null) continue;

         // Physical devices are matched to preset devices by name only.
         IDevice physicalDevice = mDevices.deviceWithName(presetDevice.getName());
         if(physicalDevice == null)
         {
            System.err.println("DPA.applyPreset(): " + presetDevice.getName() + " has no physical device");
            hasErrors = true;
            continue;
         }

         // Devices that fail validation here are never added, so no later state touches them.
         DeviceApplyInfo info = new DeviceApplyInfo(mapping, elements);
         if(!info.isValid())
         {
            System.err.println("DPA.applyPreset(): " + presetDevice.getName() + " info not valid");
            hasErrors = true;
            continue;
         }

         mDeviceApplyInfos.add(info);
      }

      // mElements must be stored before the two precomputations below, because both read it.
      // DeviceApplyInfo was given the bitset directly.
      mElements = elements;

      // Both precomputations look at the devices as they are now, before any state changes their
      // names, flows or subscriptions. Intermediate names must be chosen before
      // STATE_RENAME_INTERMEDIATE uses them.
      updateIntermediateNames();
      updateSubscriptionLists();

      if(hasErrors)
         toErrorState(null);
      else
         toNextState();
   }

   /**
    * Observers receive no payload; they query getState and the error lists themselves.
    */
   private void updateProgress()
   {
      notifyObservers(null);
   }

   /**
    * Re-resolves each renaming device under its new name. A device counts as done once isValid
    * succeeds, which means the device list now has that name. Returns how many are still pending;
    * for example, three renaming devices of which two now resolve gives 1.
    */
   private int checkRenaming()
   {
      int count = 0;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         // Only infos that a rename state flagged are checked; the rest keep their state.
         if(info.mRenaming)
         {
            info.update(info.mCurrentName);
            if(info.isValid())
            {
               // renaming completed
               info.mRenaming = false;
            }
            else
            {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Handles every expiry of mTimer. In the two rename states it polls until all renames resolve
    * or RENAME_TIMEOUT_MS has passed. In any other state the expiry ends the settle, reboot or
    * default wait and simply advances.
    */
   public void timerFired(ISchedulableTimer timer) {

      try {

         // Cleared first, so toNextState finds no pending timer, and a re-armed poll is the only
         // live step timer.
         mTimer = null;

         long now = System.currentTimeMillis();

         switch (mState) {
            case STATE_RENAME:
            case STATE_RENAME_INTERMEDIATE: {
               // The same polling serves both the intermediate and the final rename state.
               int numRenaming = checkRenaming();

               if (numRenaming == 0) {
                  mLog.log(Log.DEBUG, this, String.format("Completed renaming after %s seconds", (now - mStateEntryTime) / 1000));

                  toNextState();
                  return;
               }

               // If we haven't timed out yet then schedule another iteration
               //
               if (now < mStateEntryTime + RENAME_TIMEOUT_MS) {
                  // Example: the state is entered at time t and the poll at t+12 s still has one
                  // device pending, so the next poll is armed for t+13 s. The first poll at or
                  // after t+40 s stops waiting.
                  mTimer = mSchedulableTimers.createRelativeTimer(this, RENAME_INTERVAL_MS, "WaitForRename");
                  return;
               }

               // No more waiting, log the timeout error with the names affected
               //
               for (int d = 0; d < mDeviceApplyInfos.size(); ++d) {
                  // Devices that never resolved are marked as errored. isValid then fails, so
                  // later states skip them, and reaching STATE_DONE turns the whole run into an
                  // error.
                  DeviceApplyInfo info = mDeviceApplyInfos.get(d);
                  if (info.mRenaming) {
                     info.mRenaming = false;
                     info.mErrors = true;

                     String errorMessage = "Timed out while waiting for device '" + info.mStartName
                          + "' to rename to '" + info.mEndName + "'";

                     mErrors.add(errorMessage);
                     mLog.log(Log.ERROR, this, "Preset application error:" + errorMessage);
                  }
               }
               break;
            }
         } // switch


         // Reached after a rename timeout, and for every expiry outside the rename states.
         toNextState();
         return;

      } catch (Exception e) {
         // Any exception from the code that enters a state ends the whole run in STATE_ERROR.
         e.printStackTrace();
         toErrorState(e);
      }
   }
   /**
    * Case-sensitive match on the end name. updateSubscriptionLists uses it because the preset's
    * subscriptions name devices by the names they will have once the preset is applied.
    */
   private DeviceApplyInfo deviceApplyInfoWithEndName(String name)
   {
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(info.mEndName != null && info.mEndName.equals(name))
         {
            return info;
         }
      }

      return null;
   }

   /**
    * Cancels both timers and forgets outstanding requests. A completion that arrives afterwards
    * finds no entry in mActiveRequests and is ignored by handleCompletableFutureCompletion.
    */
   private void releaseResources()
   {
      if(mTimer != null)
      {
         mTimer.cancel();
         mTimer = null;
      }

      if (mInactivityTimer != null)
      {
         mInactivityTimer.cancel();
         mInactivityTimer = null;
      }

      // mFailedRequests is not cleared here.
      mActiveRequests.clear();
      mCompletedRequests.clear();
   }

   /**
    * Advances one state at a time. A state whose enter method sends nothing and arms no timer,
    * because its element bit is clear or no device qualifies, is passed straight through in the
    * same call. Each state passed this way still notifies observers.
    */
   private void toNextState()
   {
      // We should be trying to move to the next state with no active requests or timers, but just in case,
      // we forcibly clean everything up
      assert mActiveRequests.size() == 0;
      assert mTimer == null;

      releaseResources();

      // Update references
      for(int i = 0; i < mDeviceApplyInfos.size(); ++i)
      {
         // Refreshes device and model references by current name before the next state reads them,
         // because an earlier state may have renamed or reconfigured the device.
         DeviceApplyInfo info = mDeviceApplyInfos.get(i);
         info.update(info.mCurrentName);
      }

      do{

         // Always one step forward; STATE_ERROR is reached only through toErrorState.
         mState = mState+1;
         mStateEntryTime = System.currentTimeMillis();

         updateProgress();

         // At DONE the run finishes without arming an inactivity timer. If any device has mErrors
         // set, the run becomes STATE_ERROR with a generic exception; otherwise it stays at DONE.
         if(mState == STATE_DONE)
         {
            for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
            {
               DeviceApplyInfo info = mDeviceApplyInfos.get(d);
               if(info.mErrors)
               {
                  toErrorState(new Exception("Preset application completed with errors."));
                  break;
               }
            }
            return;
         }


         // Every state from 1 to 26 has an entry method here; each one returns at once when its
         // element bit is clear.
         switch(mState) {
            case STATE_RENAME_INTERMEDIATE:
               enterStateRenameIntermediate();
               break;
            case STATE_RENAME:
               enterStateRename();
               break;
            case STATE_SET_REDUNDANCY:
               enterStateSetRedundancy();
               break;
            case STATE_SET_SWITCH_VLAN:
               enterStateSetSwitchVlan();
               break;
            case STATE_SET_ADDRESSES:
               enterStateSetAddresses();
               break;
            case STATE_SET_EXTERNAL_WORD_CLOCK:
               enterStateSetExternalWordClock();
               break;
            case STATE_SET_CLOCK_PULLUP:
               enterStateSetClockPullup();
               break;
            case STATE_SET_SAMPLERATE:
               enterStateSetSamplerate();
               break;
            case STATE_SET_ENCODING:
               enterStateSetEncoding();
               break;
            case STATE_SET_UNICAST_LATENCY:
               enterStateSetUnicastLatency();
               break;
            case STATE_SET_HAREMOTE_BRIDGE_MODE:
               enterStateSetHaRemoteBridgeMode();
               break;
            case STATE_SET_RTP_PARAMS:
               enterStateSetRtpParams();
               break;
            case STATE_SET_RTP_MODE:
               enterStateSetRtpMode();
               break;
            case STATE_SET_CLOCK:
               enterStateSetClock();
               break;
            case STATE_SET_CLOCK_PRIORITY:
               enterStateSetClockPriority();
               break;
            case STATE_SET_CODEC:
               enterStateSetCodec();
               break;
            case STATE_SET_RX_CHANNEL_NAMES:
               enterStateSetRxChannelNames();
               break;
            case STATE_DELETE_RX_SUBSCRIPTIONS:
               enterStateDeleteRxSubscriptions();
               break;
            case STATE_DELETE_RX_FLOWS:
               enterStateDeleteRxFlows();
               break;
            case STATE_DELETE_TX_LABELS:
               enterStateDeleteTxLabels();
               break;
            case STATE_DELETE_TX_FLOWS:
               enterStateDeleteTxFlows();
               break;
            case STATE_REBOOT_DEVICE:
               enterStateRebootDevice();
               break;
            case STATE_CREATE_TX_CHANNEL_NAMES:
               enterStateCreateTxChannelNames();
               break;
            case STATE_CREATE_TX_FLOWS:
               enterStateCreateTxFlows();
               break;
            case STATE_CREATE_RX_SUBSCRIPTIONS:
               enterStateCreateRxSubscriptions();
               break;
            case STATE_CREATE_RX_FLOWS:
               enterStateCreateRxFlows();
               break;
            default: {
               // Fallback for a state with no entry method: wait one second, then advance through
               // timerFired.
               mTimer = mSchedulableTimers.createRelativeTimer(this, (long) 1000, "PresetApplier." + STATE_NAMES[mState]);
               break;
            }

         }
      } while(mActiveRequests.size() <= 0 && mTimer == null);

      // No infinite waiting
      mInactivityTimer = mSchedulableTimers.createRelativeTimer(
              t -> {
                    // Runs only if the same state is still current when the timer expires, because
                    // every state change cancels it through releaseResources. It forces
                    // STATE_ERROR and logs the timer name, which carries the state name.
                    toErrorState(new RuntimeException("The preset application step has failed."));
                    mLog.log(Log.ERROR, this,
                            "The preset application step has failed. Timer=" + t.getName()
                            + ", activeRequests=" + mActiveRequests.stream().map(Object::toString).collect(Collectors.joining(", "))
                            + ", mTimer is " + ((mTimer == null) ? "null" : "not null"));
              },
              INACTIVITY_TIMEOUT_MS,
              "InactvitityTimer." + STATE_NAMES[mState]
      );
   }
   
   /**
    * Public so that callers can abort a run. It stops the timers and request tracking, records the
    * cause (null when applyPreset found bad devices) and notifies observers.
    */
   public void toErrorState(Exception e)
   {
      // Cancelling the timers first keeps a pending settle or inactivity timer from moving the run
      // on after the error.
      releaseResources();
      mErrorException = e;
      mState = STATE_ERROR;
      mStateEntryTime = System.currentTimeMillis();
      updateProgress();
   }

   /**
    * Add a CompletableFuture to the list of active requests.
    *
    * @param future      the CompletableFuture to track
    * @param deviceName  the device the request was sent to
    */
   private void addCompletableFuture(CompletableFuture<Void> future, String deviceName)
   {
      // A null future is ignored, so the state does not wait for anything from that call.
      if (future != null)
      {
         DeviceContextFuture deviceFuture = new DeviceContextFuture(future, deviceName);
         mActiveRequests.add(deviceFuture);
         // whenComplete runs the handler on whichever thread completes the future, or right here
         // if the future is already done. In that case the settle timer may be armed before the
         // enter method returns, and the loop in toNextState then stops because mTimer is set.
         future.whenComplete((v, throwable) -> this.handleCompletableFutureCompletion(deviceFuture, throwable));
      }
   }

   /**
    * Synchronized on this because completions can arrive from other threads. Failures are only
    * logged and do not change how the state progresses.
    */
   private void handleCompletableFutureCompletion(DeviceContextFuture contextFuture, Throwable throwable)
   {
      synchronized (this)
      {
         // A wrapper missing from the list belongs to a state that releaseResources already
         // cleared.
         if (!mActiveRequests.contains(contextFuture))
         {
            // Completion event for previous state
            return;
         }

         mActiveRequests.remove(contextFuture);

         CompletableFuture<Void> future = contextFuture.getFuture();
         contextFuture.getDeviceName();
         if (throwable == null)
         {
            // A completed future is only recorded; the settle timer below is armed only when the
            // last outstanding request finishes.
            mCompletedRequests.add(future);
         }
         else
         {
            // A failed future is recorded the same way and logged with its message, but the state
            // still advances once all requests are done.
            mFailedRequests.add(future);

            if (mLog != null)
            {
               mLog.log(Log.WARNING, this, "CompletableFuture failed: "
                       + throwable.getMessage());
            }
         }

         // Only the completion that empties the list arms the settle timer, and it replaces any
         // timer already pending.
         if (mActiveRequests.size() == 0)
         {
            if(mTimer != null)
            {
               mTimer.cancel();
               mTimer = null;
            }

            // Wait longer after a sample rate change before moving on
            //
            if (mState == STATE_SET_SAMPLERATE)
            {
               // The sample-rate state gets the longer wait; every other state that sent requests
               // gets 5 s.
               mTimer = mSchedulableTimers.createRelativeTimer(this, STATE_SET_SAMPLERATE_COMPLETE_TIMEOUT_MS, "ScheduleNextState");
            }
            else
            {
               mTimer = mSchedulableTimers.createRelativeTimer(this, STATE_OTHER_COMPLETE_TIMEOUT_MS, "ScheduleNextState");
            }
         }
      }
   }



   /**
    * Clears every Rx channel subscription on each valid device by sending a null subscription for
    * ids 1 to n, where n is each media model's Rx channel count. Ids are taken to be positions.
    * Example: four Rx channels produce pairs for ids 1 to 4, all null. All media models go into a
    * single subscribe call per device.
    */
   private void enterStateDeleteRxSubscriptions()
   {
      if(!mElements.get(17)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         List<Pair<IMediaId, ISubscription>> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {

            // Set everything to none
            int numActualRxChannels = mediaModel.getRxChannels().size();
            List<Pair<IMediaId, ISubscription>> mediaRequests = new ArrayList<>(numActualRxChannels);
            // Ids are 1-based; list position c becomes id c+1.
            for (int c = 0; c < numActualRxChannels; ++c) {
               mediaRequests.add(
                       new Pair<>(new MediaId(mediaModel.getMediaType(), c + 1), (ISubscription) null));
            }

            allRequests.addAll(mediaRequests);
         }

         // A device whose models have no Rx channels sends nothing and does not hold the state
         // open.
         if(allRequests.size() == 0)
            continue;

         CompletableFuture<Void> future = mRouterController.subscribe(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);

      }
   }

   /**
    * Sends a null name for every Tx channel id from 1 to n across all media models, in one call
    * per device. This clears labels before STATE_CREATE_TX_CHANNEL_NAMES sets them again.
    */
   private void enterStateDeleteTxLabels()
   {
      if(!mElements.get(14)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         List<Pair<IMediaId, String>> allRequests = new ArrayList<>();
         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {

            List<Pair<IMediaId, String>> mediaRequests = new ArrayList<>();

            // Set everything to none
            int numActualTxChannels = mediaModel.getTxChannels().size();

            for (int c = 0; c < numActualTxChannels; ++c) {
               mediaRequests.add(new Pair<>(new MediaId(mediaModel.getMediaType(), c + 1), (String) null));
            }

            allRequests.addAll(mediaRequests);
         }

         if (allRequests.size() == 0) continue;

         CompletableFuture<Void> future = mRouterController.setTxChannelNames(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * Deletes multicast Tx flows that do not match a preset flow. Matched flows stay, so
    * STATE_CREATE_TX_FLOWS can reuse their ids. With the Tx flow bit clear this state does
    * nothing; in that case the precomputed map would contain every active flow anyway.
    */
   private void enterStateDeleteTxFlows()
   {
      if(!mElements.get(15)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid())
            continue;

         List<IMediaId> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

            // Media models that support no Tx flows are skipped.
            int maxTxFlows = mediaModel.maxTxFlows();
            if (maxTxFlows == 0) {
               continue;
            }

            List<IMediaId> mediaRequests = new ArrayList<>(maxTxFlows);
            for (int f = 0; f < mediaModel.numActiveTxFlows(); ++f) {
               ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(f);

               // Unicast flows are left alone.
               if (!txFlow.isMulticast()) continue;

               // A freshly built TxFlowInfo carries the flow's current hash, so the lookup finds
               // flows recorded by updateExistingTxFlows.
               if (mediaInfo.mExistingTxFlowsMap.containsKey(new TxFlowInfo(txFlow))) {
                  continue;
               }

               mediaRequests.add(new MediaId(txFlow.getMediaType(), txFlow.getId()));
            }

            if (mediaRequests.size() == 0) continue;

            allRequests.addAll(mediaRequests);
         }

         if(allRequests.size() == 0)
            continue;

         // One delete call per device, covering every media type at once.
         CompletableFuture<Void> future = mRouterController.deleteTxFlows(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * Same pattern for Rx flows: flows whose configuration matches a preset Rx flow are kept, and
    * every other RTP Rx flow is deleted in one call per device.
    */
   private void enterStateDeleteRxFlows()
   {
      if(!mElements.get(18)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         List<IMediaId> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

            // Media models that allow no Rx flows are skipped.
            int maxRxFlows = mediaModel.maxRxFlows();
            if(maxRxFlows == 0) {
               continue;
            }

            List<IMediaId> mediaRequests = new ArrayList<>(maxRxFlows);

            for(int f = 0; f < mediaModel.numActiveRxFlows(); ++f)
            {
               IRxFlow rxFlow = mediaModel.activeRxFlowAtIndex(f);

               // Only RTP flows
               if(rxFlow.getTransport().getTransportType() != 2)
                  continue;

               // Check for matching
               if(mediaInfo.mExistingRxFlowsMap.containsKey(new RxFlowInfo(rxFlow)))
               {
                  continue;
               }

               // Each remaining flow is identified for deletion by media type and flow id.
               mediaRequests.add(new MediaId(rxFlow.getMediaType(), rxFlow.getId()));
            }

            if(mediaRequests.size() == 0)
               continue;

            allRequests.addAll(mediaRequests);
         }

         if(allRequests.size() == 0)
            continue;

         CompletableFuture<Void> future = mRouterController.deleteRxFlows(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);

      }
   }

   /**
    * Renames only the devices that updateIntermediateNames gave an intermediate name. The rename
    * call's result is not tracked. The info switches to the new name immediately and stays invalid
    * until the device list reports that name, which the one-second poll in timerFired detects.
    */
   private void enterStateRenameIntermediate()
   {
      if(!mElements.get(0)) return;
      
      int numRenaming = 0;
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;
         if(info.mIntermediateName == null) continue;

         // Sent under the old name, before update below switches mCurrentName.
         mRouterController.renameDevice(info.mCurrentName, info.mIntermediateName);

         // No reboot for renamed devices
         info.mRebootSuppressed = true;
         info.mRenaming = true;
         // From here on every lookup and controller call uses the intermediate name.
         info.update(info.mIntermediateName);
         numRenaming++;
      }
      // This will block the next state transition until renaming is complete too, via
      // the timer callback
      if(numRenaming > 0)
         mTimer = mSchedulableTimers.createRelativeTimer(this, RENAME_INTERVAL_MS, "WaitForRename");
   }
   /**
    * Moves each device that has a preset friendly name from its current name, which may be an
    * intermediate one, to the end name. Devices already at their end name are skipped. Example:
    * swapping A and B goes A to its intermediate name and B to its own in the previous state, then
    * to B and A here.
    */
   private void enterStateRename()
   {
      if(!mElements.get(0)) return;
      
      int numRenaming = 0;
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;
         if(!info.mDevicePreset.isSetFriendlyName()) continue;
         // Exact comparison, so a change that only alters letter case still counts as a rename.
         if(info.mCurrentName.equals(info.mEndName))
            continue;

         // The rename is sent under mCurrentName, which is the intermediate name when the previous
         // state ran.
         mRouterController.renameDevice(info.mCurrentName, info.mEndName);

         // No reboot for renamed devices
         info.mRebootSuppressed = true;
         info.mRenaming = true;
         // As in the intermediate step, the info becomes valid again only once the device appears
         // under its end name.
         info.update(info.mEndName);
         numRenaming++;
      }

      // This will block the next state transition until renaming is complete too, via
      // the timer callback
      if(numRenaming > 0)
         mTimer = mSchedulableTimers.createRelativeTimer(this, RENAME_INTERVAL_MS, "WaitForRename");
   }

   /**
    * Applies only when the device reports switch redundancy, the setting is not read-only, and the
    * preset sets a value. After the change has completed, a pending-reboot check is OR-ed into
    * mRebootNeeded so that STATE_REBOOT_DEVICE can act on it.
    */
   private void enterStateSetRedundancy()
   {
      if(!mElements.get(1)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that redundancy is applicable
         if(!info.mVersions.hasSwitchRedundancy()) continue;
         // Devices whose redundancy is read-only are left unchanged.
         if(info.mVersions.isReadOnlySwitchRedundancy()) continue;

         // Preset values
         if(!info.mDevicePreset.isSetRedundancy()) continue;

         boolean redundancy = info.mDevicePreset.getRedundancy().isValue();

         CompletableFuture<Void> future = mConmonController.setSwitchRedundancy(info.mCurrentName, redundancy);

         if (future != null) {
            // The reboot check is chained after the controller's future, so it reads the device
            // state only after the device has accepted the new setting. OR-ing keeps a reboot flag
            // raised by an earlier state.
            CompletableFuture<Void> chainedFuture = future.thenCompose((v) -> {
               info.mRebootNeeded |= DeviceUtils.hasRedundancyPendingReboot(info.mDevice);

               return CompletableFuture.completedFuture(null);
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }

      }

   }

   /**
    * Same shape as redundancy: the VLAN configuration value is sent when the device supports a
    * switch VLAN and the preset sets one, and the pending-reboot check follows completion.
    */
   private void enterStateSetSwitchVlan()
   {
      if(!mElements.get(2)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that the switch VLAN is applicable
         if(!info.mVersions.hasSwitchVlan()) continue;

         // Preset values
         if(!info.mDevicePreset.isSetSwitchVlan()) continue;

         int vlanConfig = info.mDevicePreset.getSwitchVlan().getValue();

         CompletableFuture<Void> future = mConmonController.setSwitchVlan(info.mCurrentName, vlanConfig);

         if (future != null) {

            CompletableFuture<Void> chainedFuture = future.thenCompose((v) -> {
               // Runs after the controller future completes; a failed future skips this check.
               info.mRebootNeeded |= DeviceUtils.hasSwitchVlanPendingReboot(info.mDevice);

               return CompletableFuture.completedFuture(null);
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }
      }

   }

   /**
    * Builds one entry per router interface and fills only those whose preset network index is in
    * range and whose IPv4 mode is STATIC. The call is then made for every interface, with null for
    * the rest. Example: two interfaces and a static preset on network 1 give a null entry at index
    * 0, an address set at index 1, and two calls.
    */
   private void enterStateSetAddresses()
   {
      if(!mElements.get(3)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that static addresses are applicable
         if(!info.mVersions.hasStaticIp()) continue;

         // The array length comes from the device's interface count, not from the preset.
         DefaultNetworkInterfaceAddresses[] addresses = new DefaultNetworkInterfaceAddresses[info.mRouterModel.numInterfaces()];


         // Preset values
         if(!info.mDevicePreset.isSetInterfaces()) continue;

         for(int i = 0; i < info.mDevicePreset.getInterfaces().size(); ++i)
         {
            InterfacePreset interfacePreset = info.mDevicePreset.getInterfaces().get(i);
            if(interfacePreset.isSetNetwork())
            {
               int networkIndex = interfacePreset.getNetwork();
               // Preset interfaces with a network index at or beyond the device's interface count
               // are skipped.
               if(networkIndex < addresses.length && interfacePreset.isSetIpv4Address())
               {
                  InterfaceIpv4AddressPreset interfaceIpv4AddressPreset = interfacePreset.getIpv4Address();
                  if(interfaceIpv4AddressPreset.getMode() == AddressModePreset.STATIC)
                  {
                     addresses[networkIndex] = new DefaultNetworkInterfaceAddresses(true,
                             interfaceIpv4AddressPreset.getAddress(),
                             interfaceIpv4AddressPreset.getNetmask(),
                             interfaceIpv4AddressPreset.getDnsserver(),
                             interfaceIpv4AddressPreset.getGateway());
                  }
               }
            }
         }

         // Loop through each network
         for(int i = 0; i < addresses.length; ++i) {
            // One request per interface, each with its own chained reboot check.
            CompletableFuture<Void> future = mConmonController.setInterfaceAddresses(info.mCurrentName, i, addresses[i]);

            if (future != null) {
               CompletableFuture<Void> chainedFuture = future.thenCompose((v) -> {
                  info.mRebootNeeded |= DeviceUtils.hasAddressesPendingReboot(info.mDevice);

                  return CompletableFuture.completedFuture(null);
               });

               addCompletableFuture(chainedFuture, info.mCurrentName);
            }
         }
      }

   }

   /**
    * Only devices whose external word clock mode value from DeviceUtils is 2 are touched. The
    * clock source sent is 1 when the preset enables the external word clock, and 0 when the preset
    * disables it or leaves it unset.
    */
   private void enterStateSetExternalWordClock()
   {
      if(!mElements.get(11)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that config is applicable
         if(DeviceUtils.getExtWordClockMode(info.mDevice) != 2) continue;

         boolean extWordClock = false;

         if(info.mDevicePreset.isSetExternalWordClock())
            extWordClock = info.mDevicePreset.getExternalWordClock().isValue();

         // A null future from the controller is ignored by addCompletableFuture.
         CompletableFuture<Void> future = mConmonController
                                                 .setClockSource(info.mCurrentName, (extWordClock == true) ? 1 : 0);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * An unset pullup sends 0, so devices that can take pullups get one whenever this element is
    * applied.
    */
   private void enterStateSetClockPullup()
   {
      if(!mElements.get(5)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that pullups are applicable
         if(!info.mVersions.canSetSampleRatePullups()) continue;

         // Default to 0
         int pullup = 0;
         if(info.mDevicePreset.isSetClockPullup())
         {
            pullup = info.mDevicePreset.getClockPullup().getValue();

         }
         // The controller returns an array of futures here, and allOf waits for all of them before
         // the reboot check. A null array means nothing is tracked for the device.
         CompletableFuture<Void>[] futures = mConmonController.setSampleRatePullup(info.mCurrentName, pullup);

         if (futures != null) {
            // allOf fails if any of the futures fails, and the reboot check is then skipped.
            CompletableFuture<Void> allFutures = CompletableFuture.allOf(futures);

            CompletableFuture<Void> chainedFuture = allFutures.thenCompose((v) -> {
               info.mRebootNeeded |= DeviceUtils.hasClockPullupPendingReboot(info.mDevice);

               return CompletableFuture.completedFuture(null);
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }

      }

   }

   /**
    * Devices that cannot set a sample rate, or whose preset omits one, are skipped. When this
    * state's requests finish, handleCompletableFutureCompletion waits the longer 10 s before
    * moving on.
    */
   private void enterStateSetSamplerate()
   {
      if(!mElements.get(4)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that sample rate is applicable
         if(!info.mVersions.canSetSampleRate() || !info.mDevicePreset.isSetSamplerate())
            continue;

         long sampleRate = info.mDevicePreset.getSamplerate();

         // The sample rate is sent as stored in the preset, without conversion.
         CompletableFuture<Void> future = mConmonController.setSampleRate(info.mCurrentName, sampleRate);

         if (future != null) {
            CompletableFuture<Void> chainedFuture = future.thenCompose((v) -> {
               info.mRebootNeeded |= DeviceUtils.hasSampleRatePendingReboot(info.mDevice);

               return CompletableFuture.completedFuture(null);
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }
      }
   }

   /**
    * Same pattern as the sample rate, for the audio encoding value, followed by the encoding
    * pending-reboot check.
    */
   private void enterStateSetEncoding()
   {
      if(!mElements.get(6)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that encoding is applicable
         if(!info.mVersions.canSetEncoding() || !info.mDevicePreset.isSetEncoding())
            continue;

         int encoding = info.mDevicePreset.getEncoding();

         CompletableFuture<Void> future = mConmonController.setEncoding(info.mCurrentName, encoding);

         if (future != null) {
            CompletableFuture<Void> chainedFuture = future.thenCompose((v) -> {
               info.mRebootNeeded |= DeviceUtils.hasEncodingPendingReboot(info.mDevice);

               return CompletableFuture.completedFuture(null);
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }
      }
   }
   /**
    * Builds a null name for every Rx channel, then fills in names from preset entries of the same
    * media type whose id is in range and which carry a name. Example: four channels and preset
    * entries id 2 'Vox' and id 6 'Spare' give [null, 'Vox', null, null], because id 6 is out of
    * range.
    */
   private void enterStateSetRxChannelNames()
   {
      if(!mElements.get(16)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         List<Pair<IMediaId, String>> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            
            // Every channel starts with a null name, so channels the preset does not name end up
            // cleared.
            List<Pair<IMediaId, String>> mediaRequests = new ArrayList<>();

            // Set everything to none
            int numActualRxChannels = mediaModel.getRxChannels().size();
            for (int c = 0; c < numActualRxChannels; ++c) {
               mediaRequests.add(
                       new Pair<>(new MediaId(mediaModel.getMediaType(), c + 1), (String) null));
            }

            if (info.mDevicePreset.isSetRxChannels()) {
               for (RxChannelPreset rxChannelPreset : info.mDevicePreset.getRxChannels()) {
                  if (!rxChannelPreset.isSetDanteId()
                          || mediaModel.getMediaType() != PresetUtils.presetToMediaType(rxChannelPreset.getMediaType())) {
                     continue;
                  }

                  int id = rxChannelPreset.getDanteId();

                  // An id larger than the channel count is skipped.
                  if (mediaRequests.size() < id) {
                     continue;
                  }

                  if (!rxChannelPreset.isSetName()) {
                     continue;
                  }
                  // Ids are 1-based, so position id-1 holds the pair for that channel.
                  Pair<IMediaId, String> request = mediaRequests.get(id - 1);
                  request.setSecond(rxChannelPreset.getName());
               }

               // The list is added only when the preset has Rx channels, so a preset without them
               // leaves the current names untouched.
               allRequests.addAll(mediaRequests);
            }
         }
         if(allRequests.size() == 0)
            continue;

         CompletableFuture<Void> future = mRouterController.setRxChannelNames(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * For each preset Tx flow this picks a flow id and builds a configuration by media type. The id
    * is first the id of a kept flow whose hash matches, otherwise a free multicast id. Presets
    * with no slots, with more slots than the model allows, or for a media type the device lacks
    * are dropped.
    */
   private void enterStateCreateTxFlows()
   {
      if(!mElements.get(15)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;
         if(!info.mDevicePreset.isSetTxFlows()) continue;

         List<TxFlowPreset> txFlowPresets = info.mDevicePreset.getTxFlows();

         if(txFlowPresets == null || txFlowPresets.size() == 0)
         {
            // Nothing to do
            continue;
         }

         // Configurations are collected first and sent afterwards, one createTxFlow call per flow.
         List<Pair<MediaId, ITxFlowConfig>> flowConfigs = new LinkedList<>();
         // Ids already claimed, per media type, within this device, so two presets never receive
         // the same id in one pass.
         Map<Integer,List<Integer>> flowIdsUsed = new HashMap<>();

         for(int f = 0; f < txFlowPresets.size(); ++f)
         {
            TxFlowPreset txFlowPreset = info.mDevicePreset.getTxFlows().get(f);

            if(txFlowPreset == null)
               continue;

            int mediaType = PresetUtils.presetToMediaType(txFlowPreset.getMediaType());
            IRouterMediaModel mediaModel = info.mRouterModel.getMediaModel(mediaType);

            if(info.mRouterModel.getMediaModel(mediaType) == null)
               continue;

            List<TxFlowPreset.Slot> slots = txFlowPreset.getSlots();
            if(slots == null || slots.size() == 0)
               continue;

            // A preset with more slots than the device's flow limit is dropped without an error
            // message.
            if(slots.size() > mediaModel.maxTxFlowSlots())
               continue;

            // The claimed-id list for a media type is created the first time that type is seen.
            List<Integer> flowIdsUsedForMediaType = flowIdsUsed.get(mediaType);

            if (flowIdsUsedForMediaType == null) {
               flowIdsUsedForMediaType = new ArrayList<>();
               flowIdsUsed.put(mediaType, flowIdsUsedForMediaType);
            }

            int flowId = 0;

            // Try with the mapped ID first

            if(txFlowPreset.isSetDanteId())
            {
               TxFlowInfo txFlowInfo = getMatchingTxFlowInfo(info, txFlowPreset);
               // A matching kept flow's id is reused and claimed, so the free-id search below
               // skips it.
               if(txFlowInfo != null && txFlowInfo.getId() > 0)
               {
                  flowId = txFlowInfo.getId();
                  flowIdsUsedForMediaType.add(txFlowInfo.getId());
               }
            }

            if (flowId == 0) {
               // The ids claimed so far are passed along so that they are skipped. A result of 0
               // is not recorded, and 0 is still sent as the flow id.
               flowId = DeviceUtils.getAvailableMulticastTxFlowId(info.mDevice, mediaModel.getMediaType(), flowIdsUsedForMediaType);
               if (flowId != 0) {
                  flowIdsUsedForMediaType.add(flowId);
               }
            }

            // Slots without a channel id keep 0.
            int[] txChannelIds = new int[slots.size()];

            for(int s = 0; s < txChannelIds.length; ++s)
            {
               TxFlowPreset.Slot slot = txFlowPreset.getSlots().get(s);
               if(slot.isSetChannelId())
                  txChannelIds[s] = slot.getChannelId();
            }

            ITxFlowConfig flowConfig = null;
            
            switch(mediaModel.getMediaType()) {
               case 3: { // audio
                  AbstractAudioTxFlowConfig audioFlowConfig = null;
                  // An unset transport type is treated as 1, matching the default in
                  // hashTxFlowPreset.
                  if (!txFlowPreset.isSetTransportType() || txFlowPreset.getTransportType() == 1) {
                     // set things up for auto-config

                     IFlowConfiguration danteFlowConfiguration = FlowConfigurationFactory
                           .getConfiguration(FlowType.DANTE);
                     
                     TxFlowMcastAtpConfig atpFlowConfig = new TxFlowMcastAtpConfig();
                     // Frames per packet come from the Dante flow configuration for this slot
                     // count, unless the preset's own fpp overrides it below.
                     atpFlowConfig.setFpp(danteFlowConfiguration.getFpp(txChannelIds.length));
                     audioFlowConfig = atpFlowConfig;

                  } else if (txFlowPreset.getTransportType() == 2) {
                     // Stays null when the preset lists no destination addresses, and is passed to
                     // the RTP config as it is.
                     IpSocketAddress[] destinationAddresses = null;

                     if (txFlowPreset.isSetDestinationAddresses()) {
                        List<TxFlowPreset.DestinationAddress> presetAddresses = txFlowPreset.getDestinationAddresses();

                        destinationAddresses = new IpSocketAddress[presetAddresses.size()];

                        for (int i = 0; i < presetAddresses.size(); ++i) {
                           TxFlowPreset.DestinationAddress presetAddr = presetAddresses.get(i);
                           // Entries that are incomplete or fail to parse stay null at their
                           // index; the array is not shortened.
                           if (presetAddr.isSetAddress() && presetAddr.isSetPort()) {
                              try {
                                 IpAddress addr = IpAddress.parse(presetAddr.getAddress());
                                 destinationAddresses[i] = new IpSocketAddress(addr, presetAddr.getPort());
                              } catch (Exception e) {
                                 // parse error
                              }
                           }
                        }

                     }

                     // The session id is set only when the preset carries one.
                     TxFlowMcastRtpAudioConfig rtpFlowConfig = new TxFlowMcastRtpAudioConfig(destinationAddresses);

                     if (txFlowPreset.isSetSessionId()) {
                        rtpFlowConfig.setSessionId(txFlowPreset.getSessionId());
                     }

                     audioFlowConfig = rtpFlowConfig;
                  }

                  // Any other transport value leaves the audio configuration null, and a null
                  // configuration is then queued for that flow.
                  if (audioFlowConfig != null) {
                     if (txFlowPreset.isSetFpp()) {
                        audioFlowConfig.setFpp(txFlowPreset.getFpp());
                     }

                     audioFlowConfig.setSlots(txChannelIds);
                  }

                  flowConfig = audioFlowConfig;
                  break;
               }
               // Video flows take only the slot channel ids.
               case 4: { // video
                  TxFlowMcastVideoConfig videoFlowConfig = new TxFlowMcastVideoConfig();
                  videoFlowConfig.setSlots(txChannelIds);
                  flowConfig = videoFlowConfig;
                  break;
               }
               // Media types other than the two handled here skip the preset, so nothing is queued
               // for it.
               default:
                  continue;
            }

            // The media type and chosen flow id travel with the configuration to createTxFlow.
            flowConfigs.add(new Pair<>(new MediaId(mediaType, flowId), flowConfig));
         }

         if(flowConfigs.size() == 0)
            continue;

         for(Pair<MediaId, ITxFlowConfig> flowConfig : flowConfigs)
         {
            // Each flow is a separate request, so a device with three preset flows adds three
            // futures to the state.
            CompletableFuture<Void> future = mRouterController.createTxFlow(info.mCurrentName, flowConfig.getFirst().getMediaType(), flowConfig.getFirst().getId(), flowConfig.getSecond());

            addCompletableFuture(future, info.mCurrentName);
         }

      }
   }

   /**
    * Rebuilds every Tx channel name from the preset: channels start as null, and matching entries
    * with an in-range id take their first label as the name. Later labels take part only in the
    * name-to-id map built by updateChannelNamePresetIds.
    */
   private void enterStateCreateTxChannelNames()
   {
      if(!mElements.get(14)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         List<Pair<IMediaId, String>> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            
            List<Pair<IMediaId, String>> mediaRequests = new ArrayList<>();

            // Set everything to none
            int numActualTxChannels = mediaModel.getTxChannels().size();
            for (int c = 0; c < numActualTxChannels; ++c) {
               mediaRequests.add(
                       new Pair<>(new MediaId(mediaModel.getMediaType(), c + 1), (String) null));
            }

            if (info.mDevicePreset.isSetTxChannels()) {
               for (TxChannelPreset txChannelPreset : info.mDevicePreset.getTxChannels()) {
                  if (!txChannelPreset.isSetDanteId()
                          || mediaModel.getMediaType() != PresetUtils.presetToMediaType(txChannelPreset.getMediaType())) {
                     continue;
                  }

                  int id = txChannelPreset.getDanteId();

                  if (mediaRequests.size() < id) {
                     continue;
                  }
                  if (!txChannelPreset.isSetLabels()) {
                     continue;
                  }

                  // Ids are 1-based, so position id-1 holds the pair for that channel.
                  Pair<IMediaId, String> request = mediaRequests.get(id - 1);
                  List<String> presetLabels = txChannelPreset.getLabels();
                  // A preset with an empty label list leaves the channel unnamed.
                  if (presetLabels.size() > 0) {
                     request.setSecond(presetLabels.get(0));
                  }
               }
               // As with Rx names, only presets that define Tx channels send anything.
               allRequests.addAll(mediaRequests);
            }
         }

         if(allRequests.size() == 0)
            continue;

         CompletableFuture<Void> future = mRouterController.setTxChannelNames(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * Every Rx channel starts unsubscribed. Preset entries with an in-range id and non-empty device
    * and channel names then set a DanteSubscription. A channel the preset lists without a full
    * subscription, or does not list at all, ends up unsubscribed. Example: two channels and preset
    * id 1 naming channel 'ch1' on 'devA' give [that subscription, null].
    */
   private void enterStateCreateRxSubscriptions()
   {
      if(!mElements.get(17)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;
         if(!info.mDevicePreset.isSetRxChannels()) continue;


         List<Pair<IMediaId, ISubscription>> allRequests = new ArrayList<>();

         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {

            // Set everything to none
            int numActualRxChannels = mediaModel.getRxChannels().size();
            // Sized to the live channel count; preset ids beyond it are dropped.
            List<Pair<IMediaId, ISubscription>> mediaRequests = new ArrayList<>(numActualRxChannels);
            for (int c = 0; c < numActualRxChannels; ++c) {
               mediaRequests.add(
                       new Pair<>(new MediaId(mediaModel.getMediaType(), c + 1), (ISubscription) null));
            }

            for (RxChannelPreset rxChannelPreset : info.mDevicePreset.getRxChannels()) {

               if (mediaModel.getMediaType() != PresetUtils.presetToMediaType(rxChannelPreset.getMediaType())) {
                  continue;
               }

               int id = 0;
               String channel = null;
               String device = null;


               if (rxChannelPreset.isSetDanteId())
                  id = rxChannelPreset.getDanteId();

               // Ids of 0 or less, and ids past the channel count, are skipped.
               if (id <= 0 || mediaRequests.size() < id) {
                  continue;
               }

               Pair<IMediaId, ISubscription> request = mediaRequests.get(id - 1);


               if (rxChannelPreset.isSetSubscribedChannel())
                  channel = rxChannelPreset.getSubscribedChannel();

               if (rxChannelPreset.isSetSubscribedDevice())
                  device = rxChannelPreset.getSubscribedDevice();

               // Both names must be present and non-empty; otherwise the pair keeps its null
               // subscription.
               if (id > 0 && channel != null && device != null && channel.length() > 0 && device.length() > 0) {
                  request.setSecond(new DanteSubscription(channel, device));
               }
            }

            allRequests.addAll(mediaRequests);
         }
         if(allRequests.size() == 0)
            continue;

         // One subscribe call per device carries every media type's channels.
         CompletableFuture<Void> future = mRouterController.subscribe(info.mCurrentName, allRequests);
         addCompletableFuture(future, info.mCurrentName);
      }

   }

   /**
    * Mirrors Tx flow creation. The flow id is the id of the matching kept flow, otherwise one from
    * getAvailableRxFlowId, skipping ids already claimed for this device and media type. Each
    * preset slot becomes an int array of its Rx channel ids, so one slot can carry several
    * channels.
    */
   private void enterStateCreateRxFlows()
   {
      if(!mElements.get(18)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;
         if(!info.mDevicePreset.isSetRxFlows()) continue;

         List<RxFlowPreset> rxFlowPresets = info.mDevicePreset.getRxFlows();

         if(rxFlowPresets == null || rxFlowPresets.size() == 0)
         {
            // Nothing to do
            continue;
         }

         List<Pair<MediaId, IRxFlowConfig>> flowConfigs = new LinkedList<>();
         Map<Integer,List<Integer>> flowIdsUsed = new HashMap<>();

         for(int f = 0; f < rxFlowPresets.size(); ++f)
         {
            RxFlowPreset rxFlowPreset = info.mDevicePreset.getRxFlows().get(f);

            if(rxFlowPreset == null)
               continue;

            int mediaType = PresetUtils.presetToMediaType(rxFlowPreset.getMediaType());
            IRouterMediaModel mediaModel = info.mRouterModel.getMediaModel(mediaType);

            if(info.mRouterModel.getMediaModel(mediaType) == null)
               continue;

            List<RxFlowPreset.Slot> slots = rxFlowPreset.getSlots();
            if(slots == null || slots.size() == 0)
               continue;

            // A preset with more slots than the device's Rx flow limit is dropped.
            if(slots.size() > mediaModel.maxRxFlowSlots())
               continue;

            List<Integer> flowIdsUsedForMediaType = flowIdsUsed.get(mediaType);

            if (flowIdsUsedForMediaType == null) {
               flowIdsUsedForMediaType = new ArrayList<>();
               flowIdsUsed.put(mediaType, flowIdsUsedForMediaType);
            }

            int flowId = 0;

            // Try with the mapped ID first
            if(rxFlowPreset.isSetDanteId())
            {

               RxFlowInfo rxFlowInfo = getMatchingRxFlowInfo(info, rxFlowPreset);
               if(rxFlowInfo != null && rxFlowInfo.getId() > 0)
               {
                  flowId = rxFlowInfo.getId();
                  flowIdsUsedForMediaType.add(rxFlowInfo.getId());
               }
            }

            // The claimed ids are passed so that they are skipped. A result of 0 is not recorded
            // and is sent as the flow id.
            if(flowId == 0) {
               flowId = DeviceUtils.getAvailableRxFlowId(info.mDevice, mediaModel.getMediaType(), flowIdsUsedForMediaType);
               if(flowId != 0) {
                  flowIdsUsedForMediaType.add(flowId);
               }
            }

            List<int[]> rxFlowSlots = new ArrayList<>();

            for(int s = 0; s < slots.size(); ++s)
            {
               RxFlowPreset.Slot slot = slots.get(s);
               // A slot without Rx channels becomes an empty array but keeps its position.
               int size = (slot.isSetRxChannels()) ? slot.getRxChannels().size() : 0;

               int[] channelIds = new int[size];
               if(slot.isSetRxChannels()) {
                  for (int c = 0; c < channelIds.length; ++c) {
                     channelIds[c] = slot.getRxChannels().get(c).getChannelId();
                  }
               }

               rxFlowSlots.add(channelIds);
            }

            IRxFlowConfig flowConfig = null;
            
            // Only the audio case builds a flow; every other media type skips the preset.
            switch(mediaModel.getMediaType()) {
               case 3: // audio
                  // Only RTP audio builds a configuration. Audio with another transport still
                  // queues a pair with a null configuration.
                  if(rxFlowPreset.getTransportType() == 2)
                  {
                     IpSocketAddress[] addresses = null;

                     if(rxFlowPreset.isSetAddresses())
                     {
                        List<RxFlowPreset.Address> presetAddresses = rxFlowPreset.getAddresses();

                        addresses = new IpSocketAddress[presetAddresses.size()];

                        for(int i = 0; i < presetAddresses.size(); ++i)
                        {
                           RxFlowPreset.Address presetAddr = presetAddresses.get(i);
                           if(presetAddr.isSetHost() && presetAddr.isSetPort())
                           {
                              try
                              {
                                 IpAddress addr = IpAddress.parse(presetAddr.getHost());
                                 addresses[i] = new IpSocketAddress(addr, presetAddr.getPort());
                              } catch(Exception e)
                              {
                                 // parse error
                              }
                           }
                        }
                     }

                     // Slots and addresses are set even when the address list is null or has null
                     // entries.
                     RxFlowRtpAudioConfig rtpRxFlowConfig = new RxFlowRtpAudioConfig();
                     rtpRxFlowConfig.setSlots(rxFlowSlots);
                     rtpRxFlowConfig.setAddresses(addresses);

                     if (rxFlowPreset.isSetEncoding())
                     {
                        rtpRxFlowConfig.setEncoding(rxFlowPreset.getEncoding());
                     }

                     if (rxFlowPreset.isSetClockOffset())
                     {
                        rtpRxFlowConfig.setClockOffset(rxFlowPreset.getClockOffset());
                     }

                     // Both the source address and the session id must be set before either is
                     // applied.
                     if (rxFlowPreset.isSetRtpSdpSourceAddress() && rxFlowPreset.isSetRtpSdpSessionId())
                     {
                        try
                        {
                           // A source address that fails to parse is ignored, and the session id
                           // is still set.
                           rtpRxFlowConfig.setRtpSdpOriginAddress(IpAddress.parse(rxFlowPreset.getRtpSdpSourceAddress()));
                        }
                        catch (ParseException e) {}

                        rtpRxFlowConfig.setRtpSdpSessionId(rxFlowPreset.getRtpSdpSessionId());
                     }

                     flowConfig = rtpRxFlowConfig;
                  }
                  // Queued for every audio preset, whichever branch ran above.
                  flowConfigs.add(new Pair<>(new MediaId(mediaType, flowId), flowConfig));
                  break;
               default:
                  continue;
            }
         }
         if(flowConfigs.size() == 0)
            continue;

         for(Pair<MediaId, IRxFlowConfig> flowConfig : flowConfigs)
         {
            // One createRxFlow request per queued flow.
            CompletableFuture<Void> future = mRouterController.createRxFlow(
                    info.mCurrentName,
                    flowConfig.getFirst().getMediaType(),
                    flowConfig.getFirst().getId(),
                    flowConfig.getSecond());

            addCompletableFuture(future, info.mCurrentName);
         }
      }
   }

   /**
    * Latency is in microseconds. fpp is derived from the device's latency options through
    * ILatencyScheme.getFppForLatency, and devices with no options are skipped. Invalid infos are
    * reported on stderr together with getValidString.
    */
   private void enterStateSetUnicastLatency()
   {
      if(!mElements.get(7)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid())
         {
            // Printed with the timestamp and the validity booleans to show which lookup failed for
            // this device.
            System.err.println(System.currentTimeMillis() + " Device " + info.mCurrentName
                    + " is not valid: " + info.getValidString());
            continue;
         }

         // validate that the latency is applicable
         if(!info.mDevicePreset.isSetUnicastLatency() || !DeviceUtils.deviceTypeSupportsSetLatency(info.mDevice))
            continue;

         long latencyUs = info.mDevicePreset.getUnicastLatency();

         // The options come from the latency scheme for this particular device; an empty list
         // means nothing is sent.
         List<LatencyOption> options = mLatencyScheme.getLatencyOptionsForDevice(info.mDevice);

         if(!options.isEmpty())
         {
            // The same latency value is sent along with the fpp chosen for it.
            int fpp = ILatencyScheme.getFppForLatency(options, latencyUs);
            CompletableFuture<Void> future = mRouterController.setUnicastPerformance(info.mCurrentName, latencyUs, fpp);

            addCompletableFuture(future, info.mCurrentName);
         }
      }
   }

   /**
    * Sends the preset's HA remote bridge mode value to devices that report HA remote support.
    */
   private void enterStateSetHaRemoteBridgeMode()
   {
      if(!mElements.get(12)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that haremote bridge mode is applicable
         if(!info.mVersions.hasHaRemote() || !info.mDevicePreset.isSetHaremoteBridgeMode())
            continue;

         // The enum's integer value is sent as it is.
         int mode = info.mDevicePreset.getHaremoteBridgeMode().getValue();

         CompletableFuture<Void> future = mConmonController.setHaRemoteBridgeMode(info.mCurrentName, mode);
         addCompletableFuture(future, info.mCurrentName);
      }
   }

   /**
    * Runs after STATE_SET_RTP_MODE (state 8) has switched the interop mode. A device is considered
    * only when it is AES67-capable and its preset sets an interop mode.
    */
   private void enterStateSetRtpParams()
   {
      //This state is included in STATE_SET_RTP_MODE element
      if(!mElements.get(8)) return;

      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         if(!info.mDevicePreset.isSetRtpPreset()) continue;

         RtpPreset rtpPreset = info.mDevicePreset.getRtpPreset();

         if(!rtpPreset.isSetInteropMode())
            continue;

         // Devices that are not AES67-capable are skipped whatever the preset says.
         if (DeviceUtils.isAes67Capable(info.mDevice)) {
            CompletableFuture<Void> chainedFuture = null;

            // No legacy interop, set many parameters and don't reboot
            if (!DeviceUtils.isLegacyInterop(info.mDevice)) {
               // The chain starts already completed, and each step below is appended with
               // thenCompose. The calls therefore run in order: encoding, latency, unicast port,
               // payload type. If one fails, the later calls are skipped and the tracked future
               // fails.
               chainedFuture = CompletableFuture.completedFuture(null);

               if (rtpPreset.isSetEncoding()) {
                  int encoding = rtpPreset.getEncoding();
                  // The value is copied into a local before the lambda, because lambdas can
                  // capture only effectively final values.
                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     return mRouterController.setRtpFlowFormat(info.mCurrentName, encoding);
                  });
               }

               if (rtpPreset.isSetLatency()) {
                  long latency = rtpPreset.getLatency();
                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     return mRouterController.setRtpLatencyUs(info.mCurrentName, latency);
                  });
               }

               if (rtpPreset.isSetUnicastPort()) {
                  int port = rtpPreset.getUnicastPort();
                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     return mRouterController.setUnicastPort(info.mCurrentName, port);
                  });
               }

               if (rtpPreset.isSetPayloadId()) {
                  int payloadType = rtpPreset.getPayloadId();
                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     return mRouterController.setRtpPayloadType(info.mCurrentName, payloadType);
                  });
               }
            }

            // Applied to legacy and non-legacy devices alike. For a legacy device this step starts
            // its own chain.
            if (rtpPreset.isSetAes67MulticastAddressPrefix()) {
               Long prefixLong = rtpPreset.getAes67MulticastAddressPrefix();
               if (prefixLong != null) {
                  if (chainedFuture == null) {
                     chainedFuture = CompletableFuture.completedFuture(null);
                  }

                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     // intValue keeps the low 32 bits of the stored long before converting it to
                     // an address.
                     IpAddress prefixAddress = IpAddress.fromInteger(prefixLong.intValue());
                     return mRouterController.setAES67MulticastPrefix(info.mCurrentName, prefixAddress);
                  });
               }
            }

            // A device with nothing to set adds no request.
            if (chainedFuture != null) {
               addCompletableFuture(chainedFuture, info.mCurrentName);
            }
         }
      }
   }

   /**
    * Legacy-interop devices, and devices that cannot set RTP enabled directly, switch AES67
    * through ClockingSupport enable or disable and then check for a pending reboot. Other devices
    * get a parameter set for 'none', 'aes67' or 'st2110-30', compared ignoring case. An unknown
    * mode flags the device with an error.
    */
   private void enterStateSetRtpMode()
   {
      if(!mElements.get(8)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         if(!info.mDevicePreset.isSetRtpPreset()) continue;

         RtpPreset rtpPreset = info.mDevicePreset.getRtpPreset();

         if(!rtpPreset.isSetInteropMode())
            continue;

         String interopMode = rtpPreset.getInteropMode();

         if (DeviceUtils.isAes67Capable(info.mDevice)) {
            CompletableFuture<Void> chainedFuture = null;

            // The interop status decides between the legacy path and direct parameter sets.
            IConmonModel.IInteropStatus interopStatus = DeviceUtils.getInteropStatus(info.mDevice);

            // Legacy interop, the change may need a reboot
            if (DeviceUtils.isLegacyInterop(info.mDevice) || !interopStatus.isCanSetRtpEnabled()) {
               // In the legacy branch a mode other than 'none' or 'aes67' sends nothing and raises
               // no error.
               if("none".equalsIgnoreCase(interopMode))
               {
                  chainedFuture = ClockingSupport.disableLegacyAes67(mConmonController, mRouterController, info.mCurrentName, info.mDevice);
               } else if("aes67".equalsIgnoreCase(interopMode))
               {
                  chainedFuture = ClockingSupport.enableLegacyAes67(mConmonController, mRouterController, info.mCurrentName, info.mDevice);
               }

               // The reboot check runs only after the enable or disable chain completes.
               if (chainedFuture != null) {
                  chainedFuture = chainedFuture.thenCompose((v) -> {
                     info.mRebootNeeded |= DeviceUtils.hasRtpModePendingReboot(info.mDevice);

                     return CompletableFuture.completedFuture(null);
                  });
               }
            } else
            {
               // The non-legacy branch applies parameters based on the device's current clock.
               if("none".equalsIgnoreCase(interopMode))
               {
                  chainedFuture = ClockingSupport.applyNonInteropParameters(mConmonController, mRouterController, info.mCurrentName, DeviceUtils.getClock(info.mDevice));
               } else if("aes67".equalsIgnoreCase(interopMode))
               {
                  chainedFuture = ClockingSupport.applyAes67AutoParameters(mConmonController, mRouterController, info.mCurrentName, DeviceUtils.getClock(info.mDevice));
               } else if("st2110-30".equalsIgnoreCase(interopMode))
               {
                  chainedFuture = ClockingSupport.applySt2110Parameters(mConmonController, mRouterController, info.mCurrentName, DeviceUtils.getClock(info.mDevice));
               } else
               {
                  // The flag drops the device from every later state and makes the run end in
                  // STATE_ERROR at DONE.
                  info.mErrors = true;
                  String errorMessage = "Unsupported RTP mode for '" + info.mCurrentName
                                           + "' ('" + interopMode + "')";

                  mErrors.add(errorMessage);
                  mLog.log(Log.ERROR, this, "Preset application error:" + errorMessage);
               }
            }

            if(chainedFuture != null)
               addCompletableFuture(chainedFuture, info.mCurrentName);
         }
      }
   }

   /**
    * Builds one ClockingParams from the clock preset, passing null for every field the preset
    * leaves unset. The preferred and priority fields are always null here, because
    * STATE_SET_CLOCK_PRIORITY handles them next.
    */
   private void enterStateSetClock()
   {
      if(!mElements.get(9)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Clock Preset
         if(!info.mDevicePreset.isSetClockPreset())
            continue;

         ClockPreset clockPreset = info.mDevicePreset.getClockPreset();

         // May be null; port configs are then skipped while the other clock settings are still
         // sent.
         IConmonModel.IClock clock = DeviceUtils.getClock(info.mDevice);

         List<PortConfig> portConfigs = new ArrayList<>();

         // V2 port configs are built only when the device reports a clock and at least one of sync
         // interval, announce interval or multicast TTL is set.
         if(clockPreset.isSetV2SyncInterval() || clockPreset.isSetV2AnnounceInterval() || clockPreset.isSetMulticastTTL())
         {
            if(clock != null)
            {
               Integer syncInterval = clockPreset.isSetV2SyncInterval() ? clockPreset.getV2SyncInterval() : null;
               Integer announceInterval = clockPreset.isSetV2AnnounceInterval() ? clockPreset.getV2AnnounceInterval() : null;
               Integer multicastTtl = clockPreset.isSetMulticastTTL() ? clockPreset.getMulticastTTL() : null;

               portConfigs.addAll(ClockingSupport.createV2PortConfigs(clock, syncInterval, announceInterval, multicastTtl));
            }
         }


         // Argument order follows the ClockingParams constructor; the trailing comments name each
         // position.
         ClockingSupport.ClockingParams params = new ClockingSupport.ClockingParams(
                  null, // preferred
                  null,

                  (clockPreset.isSetSubdomainName()) ? clockPreset.getSubdomainName() : null,  // subdomain name
                  (clockPreset.isSetDantenessDisabled()) ? clockPreset.getDantenessDisabled() : null,   // danteness disabled
                  (clockPreset.isSetPriorityMapping()) ? clockPreset.getPriorityMapping() : null,  // priority mapping

                  (clockPreset.isSetUnicastDelayRequests()) ? clockPreset.getUnicastDelayRequests() : null, // unicast delay requests
                  (clockPreset.isSetV1UnicastDelayRequests()) ? clockPreset.getV1UnicastDelayRequests() : null,                     // v1 unicast delay requests

                  (clockPreset.isSetV2UnicastDelayRequests()) ? clockPreset.getV2UnicastDelayRequests() : null,   // V2 delay requests
                  (clockPreset.isSetV2Dscp()) ? clockPreset.getV2Dscp() : null,                      // V2 DSCP

                  (clockPreset.isSetV2DomainNumber()) ? clockPreset.getV2DomainNumber() : null,        // V2 domain number
                  null,                       // v2 priority1
                  null,                       // v2 priority2
                  (clockPreset.isSetV1Enabled()) ? clockPreset.getV1Enabled() : null,                    // v1 enabled
                  (clockPreset.isSetV2Enabled()) ? clockPreset.getV2Enabled() : null,                    // v2 enabled
                  null,                       // follower only
                  portConfigs
         );

         // A null result from configureClocking adds no request.
         CompletableFuture<Void> configFuture = ClockingSupport.configureClocking(mConmonController, info.mCurrentName, params);

         if (configFuture != null) {
            addCompletableFuture(configFuture, info.mCurrentName);
         }
      }
   }

   /**
    * Sends only the priority fields the device's mode allows. Preferred is sent only outside
    * manual clock mode and when the priority mode value is 3. v2 priority1 and priority2 are sent
    * only in manual mode on devices that can set them, and follower-only only when supported.
    */
   private void enterStateSetClockPriority()
   {
      if(!mElements.get(10)) return;
      
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Clock Preset
         if(!info.mDevicePreset.isSetClockPriorityPreset())
            continue;

         ClockPriorityPreset clockPriorityPreset = info.mDevicePreset.getClockPriorityPreset();

         // The manual mode check decides between the preferred setting and the explicit v2
         // priorities.
         boolean isManualClockMode = DeviceUtils.isManualClockMode(info.mDevice);

         boolean canSetV2Priorities = DeviceUtils.canSetV2Priorities(info.mDevice);
         boolean canSetFollowerOnly = DeviceUtils.canSetFollowerOnly(info.mDevice);

         // Compares the raw priority mode value from DeviceUtils.
         boolean canSetPreferred = DeviceUtils.getClockPriorityMode(info.mDevice) == 3;

         // The fields handled by STATE_SET_CLOCK are passed as null in this call.
         ClockingSupport.ClockingParams params = new ClockingSupport.ClockingParams(
                  (!isManualClockMode && canSetPreferred) ? (clockPriorityPreset.isSetPreferred() ? clockPriorityPreset.getPreferred() : null) : null,        // preferred
                  null,

                  null,           // subdName
                  null,           // dantenessDisabled
                  null,           // prioritiesEnable
                  null,           // unicastDelayRequests
                  null,           // v1UnicastDelayRequests
                  null,           // v2UnicastDelayRequestsEnabled
                  null,           // v2Dscp
                  null,           // v2DomainNumber
                  (isManualClockMode && canSetV2Priorities) ? ((clockPriorityPreset.isSetV2Priority1()) ? clockPriorityPreset.getV2Priority1() : null) : null,            // v2Priority1 - manual only
                  (isManualClockMode && canSetV2Priorities) ? ((clockPriorityPreset.isSetV2Priority2()) ? clockPriorityPreset.getV2Priority2() : null) : null, // v2Priority2 - manual only
                  null,           // v1Enabled
                  null,           // v2Enabled
                  (canSetFollowerOnly) ? ((clockPriorityPreset.isSetFollowerOnly()) ? clockPriorityPreset.getFollowerOnly() : null) : null, // followerOnly
                  null);      // Port configs
         CompletableFuture<Void> configFuture = ClockingSupport.configureClocking(mConmonController, info.mCurrentName, params);
         if (configFuture != null) {
            addCompletableFuture(configFuture, info.mCurrentName);
         }
      }
   }

   /**
    * Collects values from every codec preset that has a mode, a type and values, and takes the
    * mode and type from the last such preset. Each value is sent in its own call with a one-bit
    * mask for its position. Example: values [10, 20, 30] give masks 1, 2 and 4. Nothing is sent
    * while the type or mode is 0.
    */
   private void enterStateSetCodec()
   {
      if(!mElements.get(13)) return;
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         // Validate that the codec is applicable
         if(!info.mVersions.isCodecCapable() || !info.mDevicePreset.isSetCodecParams())
            continue;

         List<Byte> codecValues = new ArrayList<>();
         Byte codecMode = 0;
         Byte codecType = 0;
         Integer numOfValues = 0;

         // Values accumulate across presets, so two complete presets with two values each give
         // four calls.
         for(int c = 0; c < info.mDevicePreset.getCodecParams().size(); c++)  {
            CodecPreset codecPreset =  info.mDevicePreset.getCodecParams().get(c);

            if(codecPreset.isSetCodecMode() && codecPreset.isSetCodecType() && codecPreset.isSetCodecValues()){
               codecMode = codecPreset.getCodecMode();
               codecType = codecPreset.getCodecType();
               for(int x = 0; x < codecPreset.getCodecValues().size(); x++)  {
                  CodecValuePreset codecValPreset =  codecPreset.getCodecValues().get(x);
                  Byte val = codecValPreset.getCodecValue();
                  codecValues.add(val);
               }
               // Counts all values gathered so far, not just those from this preset.
               numOfValues = codecValues.size();
            }
         }

         if((codecType > 0) && (codecMode > 0) && (!codecValues.isEmpty())){
            for(int i = 0; i < numOfValues; i++) {
               // The mask sets bit i for the i-th value overall.
               CodecControlParams codecControlParam = new CodecControlParams(codecType, codecMode, codecValues.get(i), (1<<i)); // bit mask
               CompletableFuture<Void> future = mConmonController.setCodecControlParam(info.mCurrentName, codecControlParam);

               if (future != null) {
                  addCompletableFuture(future, info.mCurrentName);
               }
            }
         }
      }

   }

   /**
    * Reboots devices that earlier states flagged, except renamed ones and those that report no
    * remote reset. Devices without remote reset are listed in mDevicesNeedingReboot instead. Each
    * reboot future is chained to a one-shot Swing timer of REBOOT_INTERVAL_MS, so the state's
    * request completes only after that wait.
    */
   private void enterStateRebootDevice()
   {
      // Find the devices that require a reboot and send the reboot command
      int numRebooted = 0;
      // Devices left invalid by a failed or timed-out rename are skipped, even when they need a
      // reboot.
      for(int d = 0; d < mDeviceApplyInfos.size(); ++d) {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if(!info.isValid()) continue;

         if(!info.mRebootNeeded)
            continue;

         if(info.mRebootSuppressed)
         {
            continue;
         }

         // Such a device is reported to the caller through getDevicesNeedingReboot and is not
         // rebooted.
         if (!info.mVersions.canSysReset())
         {
            mDevicesNeedingReboot.add(info.mCurrentName);
            continue;
         }
         // The flag is cleared before the request is sent.
         info.mRebootNeeded = false;
         mLog.log(Log.DEBUG, this, "Rebooting device " + info.mCurrentName);

         // The reboot goes out under the device's current name.
         CompletableFuture<Void> chainedFuture = mConmonController.reboot(info.mCurrentName);

         if (chainedFuture != null) {
            chainedFuture = chainedFuture.thenCompose((v) -> {
               CompletableFuture<Void> waitFuture = new CompletableFuture<>();

               // javax.swing.Timer fires on the Swing event dispatch thread, so waitFuture
               // completes there and the completion handler runs on that thread.
               Timer swingTimer = new Timer((int)REBOOT_INTERVAL_MS, e -> {
                  mLog.log(Log.DEBUG, this, "Completed waiting after reboot for device " + info.mCurrentName);
                  waitFuture.complete(null);
               });
               swingTimer.setRepeats(false);
               swingTimer.start();

               // Return a future which completes after the reboot interval
               return waitFuture;
            });

            addCompletableFuture(chainedFuture, info.mCurrentName);
         }

         numRebooted++;
      }

      // Fallback wait for devices whose reboot call returned no future; timerFired then advances
      // directly, without a settle delay.
      if(mActiveRequests.size() == 0 && numRebooted > 0)
         mTimer = mSchedulableTimers.createRelativeTimer(this, REBOOT_TIMEOUT_MS, "waitForReboot");
   }


  

   /**
    * Searches the other devices, ignoring case, by current name, default name and preset friendly
    * name. updateIntermediateNames uses it to decide whether a rename needs an intermediate step.
    */
   private DeviceApplyInfo deviceApplyInfoWithName(String name, DeviceApplyInfo ignore)
   {
      for(int i = 0; i < mDeviceApplyInfos.size(); ++i) {
         DeviceApplyInfo info = mDeviceApplyInfos.get(i);
         if(info == ignore)
            continue;
         IDevice device = info.mDevice;
         // Other infos whose device did not resolve take no part in the comparison.
         if(info.mDevice != null) {
            if (device.getName().equalsIgnoreCase(name))
               return info;

            if (device.getDefaultName().equalsIgnoreCase(name))
               return info;

            if (info.mDevicePreset != null && info.mDevicePreset.isSetFriendlyName()
                && info.mDevicePreset.getFriendlyName().equalsIgnoreCase(name))
               return info;
         }
      }

      return null;
   }

   /**
    * A device gets an intermediate name when its old or new name clashes, ignoring case, with
    * another device's current, default or preset name, or when the two names differ only in case.
    * Example: swapping A and B flags both devices, and renaming 'mic' to 'Mic' flags that device
    * alone.
    */
   private void updateIntermediateNames()
   {
      long now = System.currentTimeMillis();
      int n = 0;

      // With renaming not applied no intermediate names are assigned, so STATE_RENAME_INTERMEDIATE
      // does nothing.
      if(!mElements.get(0)) return;
      
      for(int i = 0; i < mDeviceApplyInfos.size(); ++i)
      {
         DeviceApplyInfo info = mDeviceApplyInfos.get(i);
         if(info.mDevice == null) continue;
         if(info.mDevicePreset == null) continue;
         if(!info.mDevicePreset.isSetFriendlyName())
            continue;

         // Names are read from the live devices before any rename.
         String oldName = info.mDevice.getName();
         String newName = info.mDevicePreset.getFriendlyName();

         // No change, ignore
         if(oldName.equals(newName))
         {
            continue;
         }

         // If the name doesn't conflict, ignore
         DeviceApplyInfo oldOther = deviceApplyInfoWithName(oldName, info);
         // oldOther finds a device that already uses or wants this device's old name; newOther
         // finds one that holds the new name.
         DeviceApplyInfo newOther = deviceApplyInfoWithName(newName, info);

         // With no clash the direct rename is enough, unless the names differ only in case.
         if (oldOther == null && newOther == null) {
            if (!SafeEquals.safeEqualsIgnoreCase(oldName, newName)) {
               continue;
            }
         }

         n++;

         // The format is '<current time in hex>-<n>-<default name>'. n grows across all devices in
         // the pass, so each intermediate name has its own counter: 1 for the first flagged
         // device, 2 for the next.
         String intermediateName = Long.toHexString(now) + "-" + n + "-" + info.mDevice.getDefaultName();

         // Find another - should never happen but....
         DeviceApplyInfo intermediateOther = deviceApplyInfoWithName(intermediateName, info);
         // Raises n until no other device matches the candidate.
         while(intermediateOther != null)
         {
            n++;
            intermediateName = Long.toHexString(now) + "-" + n + "-" + info.mDevice.getDefaultName();
            intermediateOther = deviceApplyInfoWithName(intermediateName, info);
         }

         info.mIntermediateName = intermediateName;
      }
   }

   /**
    * The first pass fills each device's per-media lists. The second pass needs every device's Tx
    * lists, so it runs after the first has finished for all devices. It marks an Rx channel as
    * anycast-stable when its subscription is stable and it is either unsubscribed or fed by a
    * stable Tx channel. That Tx channel is found through the source device's end name and the
    * name-to-id map.
    */
   private void updateSubscriptionLists()
   {
      // Devices missing a device, preset or router model are left out of both passes.
      for (int d = 0; d < mDeviceApplyInfos.size(); ++d) {
         DeviceApplyInfo info = mDeviceApplyInfos.get(d);
         if (info.mDevice == null) continue;
         if (info.mDevicePreset == null) continue;
         if (info.mRouterModel == null) continue;

         updateSubscriptionStableRxChannelIds(info);
         updateExistingTxFlows(info);
         updateExistingRxFlows(info);
         updateChannelNamePresetIds(info);
         updateMulticastStableTxChannelIds(info);
         updateUnicastStableTxChannelIds(info);
         updateMulticastStableChannelLabelNames(info);
      }

      // Runs after every device's Tx lists exist, because a subscription can point at any device
      // in the run.
      for (int d = 0; d < mDeviceApplyInfos.size(); ++d) {
         DeviceApplyInfo rxInfo = mDeviceApplyInfos.get(d);
         if (rxInfo.mDevice == null) continue;
         if (rxInfo.mDevicePreset == null) continue;
         if (rxInfo.mRouterModel == null) continue;

         for (IRouterMediaModel mediaModel : rxInfo.mRouterModel.getMediaModels()) {
            DeviceMediaApplyInfo mediaInfo = rxInfo.mMediaApplyInfos.get(mediaModel.getMediaType());

            IChannelList<IRxChannel> channels = mediaModel.getRxChannels();
            for (int i = 0; i < channels.size(); ++i) {
               IRxChannel rxChannel = channels.get(i);

               int id = rxChannel.getId();
               if (id == 0) continue;

               // Only channels whose subscription already matches the preset are considered.
               if (mediaInfo.mSubscriptionStableRxChannelIds.contains(id)) {

                  String subscribedDevice = rxChannel.getSubscribedDevice();
                  String subscribedChannel = rxChannel.getSubscribedChannel();

                  // Unsubscribed channels are stable
                  if (subscribedDevice == null || subscribedChannel == null) {
                     // An unsubscribed channel has no source that can change under it.
                     mediaInfo.mAnycastStableRxChannelIds.add(id);

                  } else {
                     // Subscriptions that name a device outside this run are never marked stable.
                     DeviceApplyInfo txInfo = deviceApplyInfoWithEndName(subscribedDevice);
                     if (txInfo == null) continue;

                     DeviceMediaApplyInfo txMediaInfo = txInfo.mMediaApplyInfos.get(mediaModel.getMediaType());
                     // The subscribed channel name is resolved to a Tx channel id through current
                     // names and preset labels.
                     Integer _txChannelId = txMediaInfo.mChannelNamePresetIds.get(subscribedChannel);
                     if (_txChannelId == null) continue;

                     int txChannelId = _txChannelId;
                     if (txChannelId == 0) continue;

                     // The source channel must be stable in either its multicast or its unicast
                     // list.
                     if (txMediaInfo.mMulticastStableTxChannelIds.contains(txChannelId)
                              || txMediaInfo.mUnicastStableTxChannelIds.contains(txChannelId)) {
                        mediaInfo.mAnycastStableRxChannelIds.add(id);
                     }
                  }
               }
            }
         }
      }
   }
   /**
    * Matches by Dante id and media type, and returns the first preset entry that has both set.
    */
   private RxChannelPreset getMatchingRxChannelPreset(DevicePreset devicePreset, IRxChannel rxChannel) {
      if (!devicePreset.isSetRxChannels()) {
         return null;
      }

      List<RxChannelPreset> rxChannels = devicePreset.getRxChannels();

      for (int i = 0; i < rxChannels.size(); ++i)  {
         RxChannelPreset rxChannelPreset = rxChannels.get(i);

         if (!rxChannelPreset.isSetDanteId() || !rxChannelPreset.isSetMediaType()) {
            continue;
         }

         // The preset's media type is converted with PresetUtils before it is compared with the
         // live channel's.
         if (rxChannelPreset.getDanteId() == rxChannel.getId() && PresetUtils.presetToMediaType(rxChannelPreset.getMediaType()) == rxChannel.getMediaType()) {
            return rxChannelPreset;
         }
      }

      return null;
   }

   /**
    * Returns the first preset flow that has slots and a media type set and whose hash equals the
    * live flow's hash. Only the hashes are compared, not the fields themselves.
    */
   private TxFlowPreset getMatchingTxFlowPreset(DevicePreset devicePreset, ITxFlow txFlow) {
      if (!devicePreset.isSetTxFlows()) {
         return null;
      }

      int hash = hashITxFlow(txFlow);

      List<TxFlowPreset> txFlows = devicePreset.getTxFlows();

      for (int i = 0; i < txFlows.size(); ++i) {
         TxFlowPreset txFlowPreset = txFlows.get(i);

         if (!txFlowPreset.isSetSlots() || !txFlowPreset.isSetMediaType()) {
            continue;
         }

         int rxFlowHash = hashTxFlowPreset(txFlowPreset);

         if (rxFlowHash == hash) {
            return txFlowPreset;
         }
      }

      return null;
   }

   /**
    * Rx counterpart: the first preset with slots and a media type whose hashRxFlowPreset equals
    * the live flow's hashIRxFlow.
    */
   private RxFlowPreset getMatchingRxFlowPreset(DevicePreset devicePreset, IRxFlow rxFlow) {
      if (!devicePreset.isSetRxFlows()) {
         return null;
      }

      int hash = hashIRxFlow(rxFlow);

      List<RxFlowPreset> rxFlows = devicePreset.getRxFlows();

      for (int i = 0; i < rxFlows.size(); ++i) {
         RxFlowPreset rxFlowPreset = rxFlows.get(i);

         if (!rxFlowPreset.isSetSlots() || !rxFlowPreset.isSetMediaType()) {
            continue;
         }

         int rxFlowHash = hashRxFlowPreset(rxFlowPreset);

         if (rxFlowHash == hash) {
            return rxFlowPreset;
         }
      }


      return null;
   }

   /**
    * Scans the kept flows of the preset's media type for the first one with an equal hash. HashMap
    * iteration order is unspecified, so when several kept flows share a hash any one of them may
    * be returned.
    */
   private TxFlowInfo getMatchingTxFlowInfo(DeviceApplyInfo info, TxFlowPreset txFlowPreset) {
      if (info == null) {
         return null;
      }

      DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(PresetUtils.presetToMediaType(txFlowPreset.getMediaType()));

      if (mediaInfo == null || mediaInfo.mExistingTxFlowsMap == null) {
         return null;
      }

      int presetHash = hashTxFlowPreset(txFlowPreset);

      // Only keys are scanned; the preset stored as the value is not consulted.
      final Set<TxFlowInfo> keys = mediaInfo.mExistingTxFlowsMap.keySet();
      Iterator<TxFlowInfo> i = keys.iterator();
         while (i.hasNext()) {
            TxFlowInfo txFlow = i.next();

            if (txFlow.getConfigHash() == presetHash) {
               return txFlow;
            }
         }

      return null;
   }

   /**
    * Rx counterpart of getMatchingTxFlowInfo, comparing against hashRxFlowPreset.
    */
   private RxFlowInfo getMatchingRxFlowInfo(DeviceApplyInfo info, RxFlowPreset rxFlowPreset) {
      if (info == null) {
         return null;
      }

      DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(PresetUtils.presetToMediaType(rxFlowPreset.getMediaType()));

      if (mediaInfo == null || mediaInfo.mExistingRxFlowsMap == null) {
         return null;
      }

      int presetHash = hashRxFlowPreset(rxFlowPreset);

      final Set<RxFlowInfo> keys = mediaInfo.mExistingRxFlowsMap.keySet();
      Iterator<RxFlowInfo> i = keys.iterator();
         while (i.hasNext()) {
            RxFlowInfo rxFlow = i.next();

            if (rxFlow.getConfigHash() == presetHash) {
               return rxFlow;
            }
         }

      return null;
   }

   /**
    * With subscriptions not applied, every non-zero channel is stable. Otherwise a channel is
    * stable only if the preset lists it, its current subscription is not an RtpSubscription, and
    * its device and channel names equal the preset's, ignoring case.
    */
   private void updateSubscriptionStableRxChannelIds(DeviceApplyInfo info) {
      if (info.mRouterModel == null || info.mDevicePreset == null) {
         return;
      }

      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         IChannelList<IRxChannel> channels = mediaModel.getRxChannels();
         for (int c = 0; c < channels.size(); ++c) {
            IRxChannel rxChannel = channels.get(c);

            int id = rxChannel.getId();
            if (id == 0) continue;

            // let's just make everything stable if we're not doing subscriptions
            if (!mElements.get(17)) {
               // With nothing to change, every channel keeps its subscription.
               mediaInfo.mSubscriptionStableRxChannelIds.add(id);
               continue;
            }

            RxChannelPreset rxChannelPreset = getMatchingRxChannelPreset(info.mDevicePreset, rxChannel);
            if (rxChannelPreset == null) {
               continue;
            }

            ISubscription currentSub = rxChannel.getSubscription();
            String currentDevice = null;
            String currentChannel = null;

            String presetDevice = null;
            String presetChannel = null;

            if (rxChannelPreset.isSetSubscribedDevice()) {
               presetDevice = rxChannelPreset.getSubscribedDevice();
            }

            if (rxChannelPreset.isSetSubscribedChannel()) {
               presetChannel = rxChannelPreset.getSubscribedChannel();
            }

            // Channels with an RTP subscription are not treated as stable.
            if (currentSub instanceof RtpSubscription) {
               continue;
            }

            currentDevice = rxChannel.getSubscribedDevice();
            currentChannel = rxChannel.getSubscribedChannel();

            // Both the device name and the channel name must agree for the channel to count as
            // stable.
            if (SafeEquals.safeEqualsIgnoreCase(currentDevice, presetDevice)
                     && SafeEquals.safeEqualsIgnoreCase(currentChannel, presetChannel)) {
               mediaInfo.mSubscriptionStableRxChannelIds.add(id);
            }
         }
      }
   }

   /**
    * With Tx flows not applied, every active flow is recorded with a null preset, so nothing is
    * treated as replaceable. Otherwise only flows that match a preset are recorded.
    */
   private void updateExistingTxFlows(DeviceApplyInfo info) {
      if (info.mRouterModel == null) {
         return;
      }

      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         int numActiveTxFlows = mediaModel.numActiveTxFlows();
         for (int f = 0; f < numActiveTxFlows; ++f) {
            ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(f);

            TxFlowPreset txFlowPreset = null;
            // The map key is built from the live flow, so it carries the flow's current hash.
            if (!mElements.get(15)) {
               mediaInfo.mExistingTxFlowsMap.put(new TxFlowInfo(txFlow), null);

            } else {
               txFlowPreset = getMatchingTxFlowPreset(info.mDevicePreset, txFlow);
               if (txFlowPreset != null) {
                  mediaInfo.mExistingTxFlowsMap.put(new TxFlowInfo(txFlow), txFlowPreset);
               }
            }
         }
      }
   }

   /**
    * Same rule as updateExistingTxFlows for RTP Rx flows, gated by the Rx flow element bit.
    */
   private void updateExistingRxFlows(DeviceApplyInfo info) {
      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         int numActiveRxFlows = mediaModel.numActiveRxFlows();
         for (int f = 0; f < numActiveRxFlows; ++f) {
            IRxFlow rxFlow = mediaModel.activeRxFlowAtIndex(f);

            // Only RTP flows
            if (rxFlow.getTransport().getTransportType() != 2) {
               continue;
            }

            RxFlowPreset rxFlowPreset = null;
            if (!mElements.get(18)) {
               mediaInfo.mExistingRxFlowsMap.put(new RxFlowInfo(rxFlow), null);
            } else {
               rxFlowPreset = getMatchingRxFlowPreset(info.mDevicePreset, rxFlow);
               if (rxFlowPreset != null) {
                  mediaInfo.mExistingRxFlowsMap.put(new RxFlowInfo(rxFlow), rxFlowPreset);
               }
            }
         }
      }
   }

   /**
    * Current names are added first, so a preset label equal to another channel's current name is
    * overwritten with the preset's id. Each preset label is added to every media type's map,
    * without checking the label's own media type.
    */
   private void updateChannelNamePresetIds(DeviceApplyInfo info) {
      if (info.mRouterModel != null) {
         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

            IChannelList<ITxChannel> channels = mediaModel.getTxChannels();
            for (ITxChannel txChannel : channels) {
               int id = txChannel.getId();
               String name = txChannel.getName();

               if (id == 0 || name == null) continue;

               // Channels with id 0 or no name are left out.
               mediaInfo.mChannelNamePresetIds.put(name, id);
            }
         }
      }

      // Preset labels count only when Tx labels are being applied.
      if (mElements.get(14)
                  && info.mDevicePreset != null && info.mDevicePreset.isSetTxChannels()) {
         for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
            DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

            List<TxChannelPreset> txChannels = info.mDevicePreset.getTxChannels();

            for (int i = 0; i < txChannels.size(); ++i) {
               TxChannelPreset txChannelPreset = txChannels.get(i);

               if (!txChannelPreset.isSetDanteId()) {
                  continue;
               }

               int id = txChannelPreset.getDanteId();
               if (id != 0 && txChannelPreset.isSetLabels()) {
                  List<String> labels = txChannelPreset.getLabels();

                  for (int l = 0; l < labels.size(); ++l) {
                     String label = labels.get(l);

                     if (label != null) {
                        mediaInfo.mChannelNamePresetIds.put(label, id);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Looks each kept flow up again by id to read its slots, and adds each non-zero channel id
    * once.
    */
   private void updateMulticastStableTxChannelIds(DeviceApplyInfo info) {
      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         Iterator<TxFlowInfo> i = mediaInfo.mExistingTxFlowsMap.keySet().iterator();
         while (i.hasNext()) {
            final TxFlowInfo txFlowInfo = i.next();

            if (txFlowInfo.getMediaType() != mediaModel.getMediaType()) {
               continue;
            }

            // A kept flow that no longer resolves by id is skipped.
            final ITxFlow flow = mediaModel.txFlowWithId(txFlowInfo.getId());
            if (flow == null) {
               continue;
            }

            for (int s = 0; s < flow.numSlots(); ++s) {
               int id = flow.channelIdAtIndex(s);
               // The contains check keeps the list free of duplicates when several flows share a
               // channel.
               if (id != 0 && !mediaInfo.mMulticastStableTxChannelIds.contains(id)) {
                  mediaInfo.mMulticastStableTxChannelIds.add(id);
               }
            }
         }
      }
   }

   /**
    * Starts from every non-zero Tx channel id and removes those carried by current multicast
    * flows. When Tx flows are applied and the preset defines them, it also removes those in preset
    * flows. Example: channels 1 to 4, a live multicast flow on 2 and a preset flow on 3 leave {1,
    * 4}.
    */
   private void updateUnicastStableTxChannelIds(DeviceApplyInfo info) {
      if (info.mDevicePreset == null || info.mRouterModel == null || info.mRouterModel.numTxChannels() == 0) {
         return;
      }

      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         IChannelList<ITxChannel> channels = mediaModel.getTxChannels();

         for (int i = 0; i < channels.size(); ++i) {
            ITxChannel txChannel = channels.get(i);
            // Id 0 is never added to the list.
            if (txChannel.getId() != 0) {
               mediaInfo.mUnicastStableTxChannelIds.add(txChannel.getId());
            }
         }

         for (int i = 0; i < mediaModel.numActiveTxFlows(); ++i) {
            ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(i);
            // Only multicast flows remove channels from the list.
            if (!txFlow.isMulticast()) continue;

            // don't include multicast flows in the unicast stable lists
            for (int s = 0; s < txFlow.numSlots(); ++s) {
               int id = txFlow.channelIdAtIndex(s);
               if (id != 0) {
                  mediaInfo.mUnicastStableTxChannelIds.remove(Integer.valueOf(id));
               }
            }
         }

         // if the tx multicast element isn't enabled, don't consider the device's multicast flows at all
         if (mElements.get(15) && info.mDevicePreset.isSetTxFlows()) {
            // Preset slots are removed for every media model, whatever the preset flow's media
            // type.
            List<TxFlowPreset> txFlows = info.mDevicePreset.getTxFlows();

            for (int f = 0; f < txFlows.size(); ++f) {
               TxFlowPreset txFlowPreset = txFlows.get(f);

               if (!txFlowPreset.isSetSlots()) continue;

               List<TxFlowPreset.Slot> slots = txFlowPreset.getSlots();

               for (int s = 0; s < slots.size(); ++s) {
                  TxFlowPreset.Slot slot = slots.get(s);
                  int id = slot.getChannelId();
                  if (id != 0) {
                     mediaInfo.mUnicastStableTxChannelIds.remove(Integer.valueOf(id));
                  }
               }
            }
         }
      }
   }

   /**
    * For each preset Tx channel whose id is stable in either list, this records the channel's
    * current name. When Tx labels are applied, it also records those preset labels that are
    * already in mStableLabels.
    */
   private void updateMulticastStableChannelLabelNames(DeviceApplyInfo info) {
      if (info.mDevicePreset == null || !info.mDevicePreset.isSetTxChannels()) {
         return;
      }

      for (IRouterMediaModel mediaModel : info.mRouterModel.getMediaModels()) {
         DeviceMediaApplyInfo mediaInfo = info.mMediaApplyInfos.get(mediaModel.getMediaType());

         List<TxChannelPreset> txChannelPresets = info.mDevicePreset.getTxChannels();

         for (int c = 0; c < txChannelPresets.size(); ++c) {
            TxChannelPreset txChannelPreset = txChannelPresets.get(c);

            int presetId = txChannelPreset.getDanteId();
            if (presetId == 0) {
               continue;
            }

            // A channel counts as stable when it is in either the multicast or the unicast list.
            boolean stable = mediaInfo.mMulticastStableTxChannelIds.contains(presetId)
                     || mediaInfo.mUnicastStableTxChannelIds.contains(presetId);

            if (stable) {
               ITxChannel txChannel = mediaModel.getTxChannels().FindById(presetId);
               if (txChannel != null) {
                  String name = txChannel.getName();
                  if (name != null) {
                     mediaInfo.mMulticastStableChannelLabelNames.add(name);
                  }
               }

               // Without the Tx label element only current names are recorded.
               if (!mElements.get(14)) {
                  continue;
               }

               if (txChannelPreset.isSetLabels()) {
                  List<String> txLabels = txChannelPreset.getLabels();

                  for (int l = 0; l < txLabels.size(); ++l) {
                     String name = txLabels.get(l);

                     if (name == null) {
                        continue;
                     }

                     if (mediaInfo.mStableLabels.contains(name)) {
                        mediaInfo.mMulticastStableChannelLabelNames.add(name);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Rolling hash with multiplier 31 over media type, slot count, each slot's channel id and the
    * transport type. For transport 2 it adds fpp, session id and every non-null per-network
    * address. Example: type 3, slots [1, 2], transport 1 gives 1, 34, 1056, 32737, 1014849 and
    * finally 31460320. Int overflow wraps silently, as Java int arithmetic does.
    */
   public static int hashITxFlow(final ITxFlow txFlow) {
      if (txFlow == null) {
         return 0;
      }

      int hash = 1;

      hash = 31 * hash + txFlow.getMediaType();

      hash = 31 * hash + txFlow.numSlots();

      for (int i = 0; i < txFlow.numSlots(); ++i) {
         hash = 31 * hash + txFlow.channelIdAtIndex(i);
      }

      hash = 31 * hash + txFlow.getTransport().getTransportType();

      // RTP
      if (txFlow.getTransport().getTransportType() == 2) {
         hash = 31 * hash + txFlow.getFpp();
         hash = 31 * hash + Long.hashCode(txFlow.getSessionId());

         for (int i = 0; i < txFlow.numNetworks() ; ++i) {
            IpSocketAddress addr = txFlow.addressOnNetwork(i);
            if (addr != null) {
               hash = 31 * hash + addr.hashCode();
            }
         }
      }

      return hash;
   }

   /**
    * Must feed the same values in the same order as hashITxFlow for a preset to match a live flow.
    * An unset transport counts as 1, so a preset with type 3, slots [1, 2] and no transport also
    * gives 31460320. For RTP, fpp and session id count only when set, and addresses by their
    * string hash and port. The live hash includes fpp and session id unconditionally and uses the
    * address object's hash.
    */
   public static int hashTxFlowPreset(final TxFlowPreset preset) {
      if (preset == null) {
         return 0;
      }

      int hash = 1;

      hash = 31 * hash + PresetUtils.presetToMediaType(preset.getMediaType());

      hash = 31 * hash + ((preset.getSlots() != null) ? preset.getSlots().size() : 0);

      if (preset.getSlots() != null) {
         for (TxFlowPreset.Slot slot : preset.getSlots()) {
            hash = 31 * hash + slot.getChannelId();
         }
      }

      // Same default as STATE_CREATE_TX_FLOWS, which builds a configuration for transport 1 when
      // none is set.
      int transportType = (preset.isSetTransportType())
               ? preset.getTransportType()
               : 1;

      hash = 31 * hash + transportType;

      // RTP
      if (transportType == 2) {
         if (preset.isSetFpp()) {
            hash = 31 * hash + preset.getFpp();
         }

         if (preset.isSetSessionId()) {
            hash = 31 * hash + Long.hashCode(preset.getSessionId());
         }

         if (preset.getDestinationAddresses() != null) {
            for (TxFlowPreset.DestinationAddress addr : preset.getDestinationAddresses()) {
               if (addr.isSetAddress() && addr.isSetPort()) {
                  hash = 31 * hash + addr.getAddress().hashCode();
                  hash = 31 * hash + addr.getPort();
               }
            }
         }

      }

      return hash;
   }

   /**
    * Folds in the slot count, then every channel id of every slot in order. For RTP it adds the
    * audio encoding, the clock offset cast to int, and the SDP session id with its high half
    * XOR-ed into the low half, plus the source address hash.
    */
   public static int hashIRxFlow(final IRxFlow rxFlow) {
      if (rxFlow == null) {
         return 0;
      }

      int hash = 1;

      hash = 31 * hash + rxFlow.getMediaType();

      hash = 31 * hash + rxFlow.numSlots();

      for (int i = 0; i < rxFlow.numSlots(); ++i) {
         ISlot slotAtIndex = rxFlow.slotAtIndex(i);
         for (int j = 0; j < slotAtIndex.numChannels(); ++j) {
            hash = 31 * hash + slotAtIndex.channelIdAtIndex(j);
         }
      }


      hash = 31 * hash + rxFlow.getTransport().getTransportType();

      // RTP
      if (rxFlow.getTransport().getTransportType() == 2) {
         IFormat format = rxFlow.getFormat();

         if (format instanceof AudioFormat) {
            AudioFormat audioFormat = (AudioFormat) format;
            hash = 31 * hash + audioFormat.getEncoding();
         }

         // The cast keeps only the low 32 bits of the offset.
         hash = 31 * hash + (int) rxFlow.getRtpMediaClockOffset();

         IRtpFlowIdentity rtpIdentity = rxFlow.getRtpSdpIdentity();

         if (rtpIdentity != null) {
            // Same folding as Long.hashCode.
            hash = 31 * hash + (int) (rtpIdentity.getSessionId() ^ (rtpIdentity.getSessionId() >>> 32));
            if (rtpIdentity.getSrcIpAddress() != null) {
               hash = 31 * hash + rtpIdentity.getSrcIpAddress().hashCode();
            }
         }
      }

      return hash;
   }

   /**
    * Preset counterpart of hashIRxFlow. The transport type is used as stored, with no default, and
    * each RTP field contributes only when set. The session id is folded the same way as in
    * hashIRxFlow.
    */
   public static int hashRxFlowPreset(final RxFlowPreset preset) {
      if (preset == null) {
         return 0;
      }

      int hash = 1;

      hash = 31 * hash + PresetUtils.presetToMediaType(preset.getMediaType());

      hash = 31 * hash + ((preset.getSlots() != null) ? preset.getSlots().size() : 0);

      if (preset.getSlots() != null) {
         for (RxFlowPreset.Slot slot : preset.getSlots()) {
            if (slot.getRxChannels() != null) {
               for (RxFlowPreset.RxChannel rxChannel : slot.getRxChannels()) {
                  hash = 31 * hash + rxChannel.getChannelId();
               }
            }
         }
      }

      // The transport type enters the hash before the RTP-only fields are considered.
      hash = 31 * hash + preset.getTransportType();

      // RTP
      if (preset.getTransportType() == 2) {
         if (preset.isSetEncoding()) {
            hash = 31 * hash + preset.getEncoding();
         }

         if (preset.isSetClockOffset()) {
            hash = 31 * hash + preset.getClockOffset();
         }

         if (preset.isSetRtpSdpSessionId()) {
            hash = 31 * hash + (int) (preset.getRtpSdpSessionId() ^ (preset.getRtpSdpSessionId() >>> 32));
         }

         if (preset.isSetRtpSdpSourceAddress()) {
            hash = 31 * hash + preset.getRtpSdpSourceAddress().hashCode();
         }
      }

      return hash;
   }


   @Override
   public String getLogSourceName()
   {
      return "DefaultPresetApplier";
   }
}
