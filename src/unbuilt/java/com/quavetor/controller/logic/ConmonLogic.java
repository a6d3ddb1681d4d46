/*
 * Drives conmon requests to one device through a small state machine and routes the device's
 * incoming messages. setFeature enters STATE_VERSIONS, where query handler 0 runs; success moves
 * on to STATE_MANF_VERSIONS (handler 8) when the versions report manufacturer versions, otherwise
 * straight to STATE_READY, and an error leads to STATE_RESET, which restarts the sequence after a
 * timer. In STATE_READY the other query handlers run, while the public set, query and action
 * methods create one-off handlers in mActionHandlers and send them at once. Handlers report back
 * through update, which schedules progressRequests passes on the Swing event thread.
 * handleQuavetorMessage feeds parsed replies to DeviceLogic, the model and the handler whose
 * response type matches.
 */
package com.quavetor.controller.logic;

import com.quavetor.QuavetorException;
import com.quavetor.client.IAsyncComms;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonComms;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonControllerListener;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.conmon.IConmonMessage;
import com.quavetor.conmon.IConmonModel;
import com.quavetor.conmon.IConmonStats;
import com.quavetor.conmon.quavetor.BooleanMessage;
import com.quavetor.conmon.quavetor.ClearConfigStatus;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.quavetor.IdSetsByMedia;
import com.quavetor.conmon.quavetor.Upgrade3Status;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IRequestHandler;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IRouterConstants;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class ConmonLogic extends FeatureLogic implements IConmonConstants, IQuavetorMessageConstants, IAvidMessageConstants, Log.ISource,
                                                         IObservable {

   /**
    * Backs the three IObservable methods below; toLogicState uses it to tell observers about state
    * changes.
    */
   private DefaultObservable mObservable = new DefaultObservable(this);

   /**
    * Argument given to observers by toLogicState, and only when the logic state really changes.
    */
   public static final String STATE_CHANGED = "stateChanged";

   /**
    * These three methods delegate to mObservable, so registering here is how outside code learns
    * of STATE_CHANGED.
    */
   @Override
   public boolean addObserver(IObserver observer) {
      return mObservable.addObserver(observer);
   }

   @Override
   public boolean hasObserver(IObserver observer) {
      return mObservable.hasObserver(observer);
   }

   @Override
   public boolean removeObserver(IObserver observer) {
      return mObservable.removeObserver(observer);
   }

   /**
    * The values are ordered as the logic walks them, and identify, reboot, factoryReset and
    * clearConfig test state >= STATE_READY; because STATE_RESET is 4, those actions are also
    * accepted while in STATE_RESET.
    */
   public static final int STATE_NONE = 0;
   public static final int STATE_VERSIONS = 1;
   public static final int STATE_MANF_VERSIONS = 2;
   public static final int STATE_READY = 3;
   public static final int STATE_RESET = 4;

   /**
    * Indexed by the state constants above and handed to FeatureLogic, so the order of names must
    * match the values 0 to 4.
    */
   public static final String[] STATE_NAMES = {
                                               "None",
                                               "Versions",
                                               "Manf Versions",
                                               "Ready",
                                               "Reset"
   };

   /**
    * send(timeoutIndex) in every handler looks up SEND_TIMEOUTS_MS[timeoutIndex]; for example
    * index 1 gives 3000 ms, and an index above 2 would throw ArrayIndexOutOfBoundsException.
    */
   public static final int[] SEND_TIMEOUTS_MS = {
                                                 1000,
                                                 3000,
                                                 5000
   };

   /**
    * Given to every QuavetorMessageHandler constructor; REPLY_TIMEOUTS_MS below is added only for
    * handlers built with a response type.
    */
   public static final long[] REQUEST_TIMEOUTS_MS = {
                                                     2000,
                                                     5000,
                                                     8000
   };
   /**
    * Used only by the QuavetorMessageHandler constructor that takes a response type, so Reboot,
    * FactoryReset and ClearConfig handlers get none.
    */
   public static final long[] REPLY_TIMEOUTS_MS = {
                                                   2000,
                                                   3000,
                                                   5000
   };

   /**
    * Pause before progressRequests continues once it has sent one request and found another still
    * pending.
    */
   public static final long DELAY_TIMEOUT_MS = 500;
   /**
    * Length of the STATE_RESET wait; when it expires onDelayTimerFired restarts the version
    * sequence.
    */
   public static final long RESET_TIMEOUT_MS = 5000;

   /**
    * Twenty query handlers indexed by component, created once and reused: state changes reset them
    * and change which of them this logic observes.
    */
   private RequestHandler[] mUpdateHandlers;
   /**
    * One-off handlers from the public action methods; a handler leaves the list when it completes
    * in STATE_READY or when STATE_NONE is entered.
    */
   private ArrayList<IRequestHandler> mActionHandlers;

   /**
    * Set from the feature comms in setFeature and cleared when the feature has no comms; the
    * factory parses incoming message bodies.
    */
   private IConmonClient mConmonClient;
   private IConmonFactory mConmonFactory;
   /**
    * The caller's list is stored as given; each entry is cast to IConmonControllerListener when a
    * factory reset completes.
    */
   private ArrayList mConmonControllerListeners;

   /**
    * Skipping the unchanged case means neither the superclass transition nor the notification
    * runs; refresh and the reset timer pass through STATE_NONE to force a full re-entry.
    */
   @Override
   public void toLogicState(int state) {
      if (state != getLogicState()) {
         super.toLogicState(state);
         mObservable.notifyObservers(STATE_CHANGED);
      }
   }

   /**
    * Gives the response type a QueryHandler for this component matches in handleQuavetorMessage.
    * Components 15 to 17 and unlisted indices get 0. Some values are shared with action handlers:
    * 32 with ClockingHandler, 64 with IfStatsHandler, 4103 with AES67Handler, 4107 with a
    * zero-parameter CodecHandler.
    */
   private static int getMessageTypeStatus(int component) {
      switch (component) {
         case 0:
            return 96;
         case 1:
            return 17;
         case 2:
            return 32;
         case 3:
            return 128;
         case 4:
            return 64;
         case 5:
            return 160;
         case 6:
            return 208;
         case 7:
            return 132;
         case 8:
            return 192;
         case 9:
            return 20;
         case 10:
            return 4096;
         case 11:
            return 130;
         case 12:
            return 120;
         case 13:
            return 112;
         case 14:
            return 4103;
         case 18:
            return 4105;
         case 19:
            return 4107;
         default:
            return 0;
      }
   }

   /**
    * ConmonLogic constructor.
    *
    */
   public ConmonLogic(DeviceLogic deviceLogic, ArrayList conmonControllerListeners) {
      super(deviceLogic, "ConmonLogic", STATE_NAMES, STATE_NONE, STATE_VERSIONS);

      // Only the reference is kept, so later additions to the caller's list are seen by update.
      mConmonControllerListeners = conmonControllerListeners;
      // Twenty slots, one per component index 0 to 19. getMessageTypeStatus, the send loop and
      // handleQuavetorMessage all assume this count. The array is created as
      // QuavetorMessageHandler[] because handleQuavetorMessage casts its entries to that type.
      mUpdateHandlers = new QuavetorMessageHandler[20];
      for (int i = 0; i < 20; i++) {
         mUpdateHandlers[i] = new QueryHandler(i);
      }
      mActionHandlers = new ArrayList<IRequestHandler>();
   }

   /**
    * @see com.quavetor.controller.logic.FeatureLogic#setFeature(com.quavetor.dante.IFeatureModel,
    *      com.quavetor.dante.IFeatureComms)
    */
   @Override
   public boolean setFeature(IFeatureModel featureModel, IFeatureComms featureComms) {
      // Entering STATE_NONE first runs exitLogicState for the old state and drains mActionHandlers
      // before the new feature replaces the old one.
      toLogicState(STATE_NONE);
      if (!super.setFeature(featureModel, featureComms)) {
         // On rejection the logic stays in STATE_NONE with client and factory unchanged.
         return false;
      }

      // With no comms, client and factory stay null, and quavetor and avid messages are ignored
      // until a feature with comms is set.
      if (mFeatureComms != null) {
         // Assumes the async comms implements IConmonClient; anything else throws
         // ClassCastException here.
         mConmonClient = (IConmonClient) mFeatureComms.getAsyncComms();
         mConmonFactory = mConmonClient.getConmonFactory();
         // Entering STATE_VERSIONS observes handler 0 and schedules the first pass.
         toLogicState(STATE_VERSIONS);
      } else {
         mConmonClient = null;
         mConmonFactory = null;
      }
      return true;
   }

   /**
    * @see com.quavetor.util.IObserver#update(com.quavetor.util.IObservable,
    *      java.lang.Object)
    */
   @Override
   public void update(IObservable observable, Object obj) {
      // Three kinds of source reach this method: the feature comms (ignored), the feature model
      // and the request handlers this logic observes.
      if (observable == mFeatureComms) {
         // ignore
      } else if (observable == mFeatureModel) {
         // Only model component 1 is acted on; other component updates fall through the switch.
         IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) obj;
         switch (update.getComponent()) {
            case 1:
               IConmonModel.IInterfaces ifaces = (IConmonModel.IInterfaces) ((IConmonModel)mFeatureModel).componentAtIndex(update.getComponent());
               // One slot per interface index, so positions in the array match interfaceAtIndex;
               // for two interfaces where the second has no addresses the array is [first address,
               // null].
               IpAddress[] ipAddrs = new IpAddress[ifaces.numInterfaces()];
               for (int i = 0; i < ipAddrs.length; ++i) {
                  IConmonModel.IInterfaces.IInterface iface = ifaces.interfaceAtIndex(i);
                  if (iface != null) {
                     INetworkInterfaceAddresses addrs = iface.getAddresses();
                     if (addrs != null) {
                        ipAddrs[i] = addrs.getIpAddress();
                     }
                  }
               }
               // DeviceLogic receives the array even when some or all entries are null.
               getDeviceLogic().checkAddressChange(ipAddrs);
               break;
         }
      } else if (observable instanceof RequestHandler) {
         // How a handler notification is used depends on the current state; in STATE_VERSIONS and
         // STATE_MANF_VERSIONS notifications from other handlers are ignored.
         RequestHandler handler = (RequestHandler) observable;
         if (getLogicState() == STATE_VERSIONS) {
            if (handler == mUpdateHandlers[0]) {
               // State 5 leads to another pass, where progressRequest calls retrySend for it.
               if (handler.getRequestState() == 5) {
                  progressRequests();
               } else if (handler.getRequestState() == 6) {
                  // A zero error on state 6 picks the next state from the stored versions; any
                  // other error moves to STATE_RESET, whose timer restarts the sequence after
                  // RESET_TIMEOUT_MS.
                  if (handler.getError() == 0) {
                     IConmonModel.IVersions versions = ((IConmonModel)mFeatureModel).getVersions();
                     if (versions.hasManufacturerVersions()) {
                        toLogicState(STATE_MANF_VERSIONS);
                     } else {
                        toLogicState(STATE_READY);
                     }
                  } else {
                     toLogicState(STATE_RESET);
                  }
               }
            }
         } else if (getLogicState() == STATE_MANF_VERSIONS) {
            // Completion of handler 8 moves to STATE_READY whatever its error, unlike handler 0.
            if (handler == mUpdateHandlers[8]) {
               if (handler.getRequestState() == 5) {
                  progressRequests();
               } else if (handler.getRequestState() == 6) {
                  toLogicState(STATE_READY);
               }
            }
         } else if (getLogicState() == STATE_READY) {
            // The assert holds because enterLogicState does not observe handler 0 in STATE_READY;
            // states 4, 5 and 6 of a query handler just start another pass.
            if (handler instanceof QueryHandler) {
               assert ((QueryHandler) handler).mComponent != 0;
               if (handler.getRequestState() == 5) {
                  progressRequests();
               } else if (handler.getRequestState() == 4) {
                  progressRequests();
               } else if (handler.getRequestState() == 6) {
                  progressRequests();
               }
            } else if (mActionHandlers.contains(handler)) {
               // For action handlers states 4 and 5 start another pass, while state 6 also
               // notifies and then drops the handler.
               if (handler.getRequestState() == 5) {
                  progressRequests();
               } else if (handler.getRequestState() == 4) {
                  progressRequests();
               } else if (handler.getRequestState() == 6) {
                  // Notify listeners if device has been reset to factory settings
                  if (handler instanceof FactoryResetHandler) {
                     // Listeners are read from the shared list at this moment, and each gets the
                     // device of the current comms.
                     for (int i = 0; i < mConmonControllerListeners.size(); i++) {
                        ((IConmonControllerListener) mConmonControllerListeners.get(i)).onDeviceFactoryReset(mFeatureComms.getDevice());
                     }
                  } else if (handler instanceof ClockingHandler && ((ClockingHandler)handler).mSubdomainName != null && !DeviceUtils.supportsPropertyChange(mFeatureModel.getDevice())) {
                     // A ClockingHandler built by setClockSubdomainName has a non-null name, since
                     // null is turned into an empty string there, so it reaches this branch on
                     // devices without property change support; it reports router component 5 with
                     // interface 0 and no data, as handleQuavetorMessage does.
                     getDeviceLogic().handleRouterComponentChange(0, 5, null);
                  }

                  // Detaching and removing before the pass keeps progressRequests from meeting
                  // this handler again.
                  handler.removeObserver(this);
                  mActionHandlers.remove(handler);
                  progressRequests();
               }
            } else {
               // Any other handler reaching this logic in STATE_READY is unexpected, for example
               // handler 0 or 8, which are no longer observed here.
               assert (false);
            }
         }
      }
   }

   /**
    * Every action method follows this pattern: build, init, observe, queue, trySend at once and
    * return the handler so the caller can follow it; this one does not check the logic state.
    */
   public IRequestHandler setSwitchRedundancy(boolean switchRedundancy){
      InterfaceHandler iHandler = new InterfaceHandler();
      iHandler.init(switchRedundancy, null, null);
      iHandler.addObserver(this);
      mActionHandlers.add(iHandler);
      iHandler.trySend();
      return iHandler;
   }

   /**
    * The index is autoboxed to Integer, and init wraps the addresses in a new
    * DefaultNetworkInterfaceAddresses before sending.
    */
   public IRequestHandler setInterfaceAddresses(int iface, INetworkInterfaceAddresses addrs) {
      InterfaceHandler iHandler = new InterfaceHandler();
      iHandler.init(null, iface, addrs);
      iHandler.addObserver(this);
      mActionHandlers.add(iHandler);
      iHandler.trySend();
      return iHandler;
   }

   public IRequestHandler setSwitchVlan(int configId) {
      SwitchVlanHandler svHandler = new SwitchVlanHandler();
      svHandler.init(configId);
      svHandler.addObserver(this);
      mActionHandlers.add(svHandler);
      svHandler.trySend();
      return svHandler;
   }

   /**
    * ClockingHandler.init takes five nullable settings; each setter fills one of them and leaves
    * the others null.
    */
   public IRequestHandler setClockPreferred(boolean preferred) {
      ClockingHandler cHandler = new ClockingHandler();
      cHandler.init(preferred, null, null, null, null);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   public IRequestHandler setClockUnicastDelayRequests(boolean unicastDelayRequests) {
      ClockingHandler cHandler = new ClockingHandler();
      cHandler.init(null, null, null, unicastDelayRequests, null);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   public IRequestHandler setClockV1UnicastDelayRequests(boolean v1UnicastDelayRequests) {
      ClockingHandler cHandler = new ClockingHandler();
      cHandler.init(null, null, null, null, v1UnicastDelayRequests);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   public IRequestHandler setClockSource(int source) {
      ClockingHandler cHandler = new ClockingHandler();
      cHandler.init(null, Integer.valueOf(source), null, null, null);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   public IRequestHandler setClockSubdomainName(String subdomainName) {
      ClockingHandler cHandler = new ClockingHandler();
      // Null becomes an empty string so the handler's name is non-null, which sends its completion
      // through the router change branch in update.
      cHandler.init(null, null, subdomainName == null ? "" : subdomainName, null, null);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   /**
    * All five settings are null, the same call QueryHandler makes for component 2, but tracked as
    * an action handler.
    */
   public IRequestHandler queryClocking() {
      ClockingHandler cHandler = new ClockingHandler();
      cHandler.init(null, null, null, null, null);
      cHandler.addObserver(this);
      mActionHandlers.add(cHandler);
      cHandler.trySend();
      return cHandler;
   }

   public IRequestHandler queryIfStats(boolean clearErrors) {
      IfStatsHandler iHandler = new IfStatsHandler();
      // IfStatsHandler uses response type 64, the same as query component 4, so one reply can fire
      // both.
      iHandler.init(clearErrors ? Boolean.TRUE : Boolean.FALSE);
      iHandler.addObserver(this);
      mActionHandlers.add(iHandler);
      iHandler.trySend();
      return iHandler;
   }

   public IRequestHandler setSampleRate(long sampleRate){
      SampleRateHandler srHandler = new SampleRateHandler();
      srHandler.init(sampleRate);
      srHandler.addObserver(this);
      mActionHandlers.add(srHandler);
      srHandler.trySend();
      return srHandler;
   }

   public IRequestHandler setCodecControlParam(int numOfControlParams, CodecControlParams codecControlParam) {
      CodecHandler eHandler;
      // A count of 0 uses response type 4107, shared with query component 19; any other count, for
      // example 3, uses 4106.
      if (numOfControlParams == 0)
         eHandler = new CodecHandler(4107);
      else
         eHandler = new CodecHandler(4106);
      eHandler.init(numOfControlParams, codecControlParam);
      eHandler.addObserver(this);
      mActionHandlers.add(eHandler);
      eHandler.trySend();
      return eHandler;
   }

   public IRequestHandler setSampleRatePullup(long sampleRatePullup, String subdomainName) {
      SampleRatePullupHandler srpHandler = new SampleRatePullupHandler();
      // As with the clock subdomain, null is replaced by an empty string before it reaches the
      // handler.
      srpHandler.init(sampleRatePullup, subdomainName == null ? "" : subdomainName);
      srpHandler.addObserver(this);
      mActionHandlers.add(srpHandler);
      srpHandler.trySend();
      return srpHandler;
   }

   public IRequestHandler setEdkBoardModel(int model) {
      EdkBoardHandler ebHandler = new EdkBoardHandler();
      // EdkBoardHandler.init takes four nullable settings; each of the four setters fills exactly
      // one.
      ebHandler.init(model, null, null, null);
      ebHandler.addObserver(this);
      mActionHandlers.add(ebHandler);
      ebHandler.trySend();
      return ebHandler;
   }

   public IRequestHandler setEdkBoardOutputPadding(int outputPadding) {
      EdkBoardHandler ebHandler = new EdkBoardHandler();
      ebHandler.init(null, outputPadding, null, null);
      ebHandler.addObserver(this);
      mActionHandlers.add(ebHandler);
      ebHandler.trySend();
      return ebHandler;
   }

   public IRequestHandler setEdkBoardDigitalInput(int digitalInput) {
      EdkBoardHandler ebHandler = new EdkBoardHandler();
      ebHandler.init(null, null, digitalInput, null);
      ebHandler.addObserver(this);
      mActionHandlers.add(ebHandler);
      ebHandler.trySend();
      return ebHandler;
   }

   public IRequestHandler setEdkBoardSrcSynchronous(boolean srcSynchronous) {
      EdkBoardHandler ebHandler = new EdkBoardHandler();
      // The ternary gives the same value as Boolean.valueOf(srcSynchronous).
      ebHandler.init(null, null, null, srcSynchronous ? Boolean.valueOf(true) : Boolean.valueOf(false));
      ebHandler.addObserver(this);
      mActionHandlers.add(ebHandler);
      ebHandler.trySend();
      return ebHandler;
   }

   public IRequestHandler setHaRemoteBridgeMode(int bridgeMode) {
      HaRemoteHandler hrHandler = new HaRemoteHandler();
      hrHandler.init(bridgeMode);
      hrHandler.addObserver(this);
      mActionHandlers.add(hrHandler);
      hrHandler.trySend();
      return hrHandler;
   }

   public IRequestHandler setEncoding(long encoding) {
      EncodingHandler eHandler = new EncodingHandler();
      eHandler.init(encoding);
      eHandler.addObserver(this);
      mActionHandlers.add(eHandler);
      eHandler.trySend();
      return eHandler;
   }

   public IRequestHandler setAES67Mode(boolean enAES67){
      AES67Handler aesHandler = new AES67Handler();
      // As with setEdkBoardSrcSynchronous, the ternary equals Boolean.valueOf(enAES67).
      aesHandler.init(enAES67 ? Boolean.valueOf(true) : Boolean.valueOf(false));
      aesHandler.addObserver(this);
      mActionHandlers.add(aesHandler);
      aesHandler.trySend();
      return aesHandler;
   }

   public void refreshComponent(int component) {
      // component must be 0 to 19 or the array access throws. The send happens whatever the logic
      // state; if this logic does not observe that handler in the current state, update does not
      // see its result.
      mUpdateHandlers[component].reset();
      mUpdateHandlers[component].trySend();
   }

   public IRequestHandler identify() {
      // Below STATE_READY nothing is queued and null is returned, so callers must handle a null
      // handler.
      if (getLogicState() >= STATE_READY) {
         IdentifyHandler iHandler = new IdentifyHandler();
         iHandler.addObserver(this);
         mActionHandlers.add(iHandler);
         iHandler.trySend();
         return iHandler;
      }
      return null;
   }

   public IRequestHandler reboot() {
      if (getLogicState() >= STATE_READY) {
         RebootHandler rHandler = new RebootHandler();
         rHandler.addObserver(this);
         mActionHandlers.add(rHandler);
         rHandler.trySend();
         return rHandler;
      }
      return null;
   }

   public IRequestHandler factoryReset() {
      if (getLogicState() >= STATE_READY) {
         // Completion of this handler in STATE_READY is what triggers onDeviceFactoryReset in
         // update.
         FactoryResetHandler rHandler = new FactoryResetHandler();
         rHandler.addObserver(this);
         mActionHandlers.add(rHandler);
         rHandler.trySend();
         return rHandler;
      }
      return null;
   }

   public IRequestHandler setAvidDanteCardConfig(int cardConfig) {
      AvidDanteCardConfigHandler adccHandler = new AvidDanteCardConfigHandler();
      // AvidDanteCardConfigHandler.init takes three nullable settings; each of the three setters
      // fills exactly one.
      adccHandler.init(cardConfig, null, null);
      adccHandler.addObserver(this);
      mActionHandlers.add(adccHandler);
      adccHandler.trySend();
      return adccHandler;
   }

   public IRequestHandler setAvidDanteCardSRC(int cardSrc) {
      AvidDanteCardConfigHandler adccHandler = new AvidDanteCardConfigHandler();
      adccHandler.init(null, cardSrc, null);
      adccHandler.addObserver(this);
      mActionHandlers.add(adccHandler);
      adccHandler.trySend();
      return adccHandler;
   }

   public IRequestHandler setAvidDanteCardId(int cardId) {
      AvidDanteCardConfigHandler adccHandler = new AvidDanteCardConfigHandler();
      adccHandler.init(null, null, cardId);
      adccHandler.addObserver(this);
      mActionHandlers.add(adccHandler);
      adccHandler.trySend();
      return adccHandler;
   }

   public IRequestHandler clearConfig(int actionMode) {
      // Gated like identify, reboot and factoryReset; mActionMode goes to the device unchanged.
      if (getLogicState() >= STATE_READY) {
         ClearConfigHandler ccHandler = new ClearConfigHandler();
         ccHandler.init(actionMode);
         ccHandler.addObserver(this);
         mActionHandlers.add(ccHandler);
         ccHandler.trySend();
         return ccHandler;
      }
      return null;
   }

   @Override
   public void asyncRequestsAvailable(IAsyncComms comms) {
      // Pairs with awaitResources in progressRequests: when the comms reports free capacity, a
      // stalled pass is resumed in the three states that run requests, while STATE_NONE and
      // STATE_RESET ignore it.
      super.asyncRequestsAvailable(comms);

      switch (getLogicState()) {
         case STATE_VERSIONS:
         case STATE_MANF_VERSIONS:
         case STATE_READY:
            progressRequests();
            break;
      }
   }

   @Override
   protected void exitLogicState() {
      // Undoes what enterLogicState attached for the state being left, detaching and resetting its
      // handlers without notification before the next state is entered.
      switch (getLogicState()) {
         case STATE_VERSIONS:
            mUpdateHandlers[0].removeObserver(this);
            mUpdateHandlers[0].resetNoNotify();
            break;
         case STATE_MANF_VERSIONS:
            mUpdateHandlers[8].removeObserver(this);
            mUpdateHandlers[8].resetNoNotify();
            break;
         case STATE_READY:
            // Cancelling the timer keeps a pending DELAY_TIMEOUT_MS pass, or the RESET_TIMEOUT_MS
            // restart, from firing into the next state.
            cancelDelayTimer();
            for (int i = 0; i < mUpdateHandlers.length; i++) {
               // Handlers 0 and 8 were already detached when their own states were left, so they
               // are skipped here.
               if (i != 0 && i != 8) {
                  mUpdateHandlers[i].removeObserver(this);
                  mUpdateHandlers[i].resetNoNotify();
               }
            }
            break;
         case STATE_RESET:
            cancelDelayTimer();
            break;
      }
   }

   @Override
   protected void enterLogicState() {
      switch (getLogicState()) {
         case STATE_NONE:
            // Empties the queue front to back, detaching and resetting each handler, so no action
            // handler outlives a trip through STATE_NONE.
            while (mActionHandlers.size() > 0) {
               RequestHandler handler = (RequestHandler) mActionHandlers.remove(0);
               handler.removeObserver(this);
               handler.reset();
            }
            break;
         case STATE_VERSIONS:
            // Only handler 0 is observed here; progressRequests also only considers index 0 in
            // this state.
            mUpdateHandlers[0].addObserver(this);
            progressRequests();
            break;
         case STATE_MANF_VERSIONS:
            mUpdateHandlers[8].addObserver(this);
            progressRequests();
            break;
         case STATE_READY:
            // Device inferred info is refreshed before the queries start; then components other
            // than 0 and 8 are observed and those the device or config does not support are passed
            // to completeNoNotify instead of being queried.
            getDeviceLogic().updateInferredInfo();
            IConmonModel.IVersions versions = ((IConmonModel)mFeatureModel).getVersions();
            for (int i = 0; i < mUpdateHandlers.length; i++) {
               if (i != 0 && i != 8)
                  mUpdateHandlers[i].addObserver(this);
            }
            if (!DeviceUtils.supportsInterfaceStatus(mFeatureModel.getDevice())) {
               mUpdateHandlers[1].completeNoNotify();
            }
            if (!versions.canSetSampleRate()) {
               mUpdateHandlers[3].completeNoNotify();
            }
            if (!versions.canSetSampleRatePullups()) {
               mUpdateHandlers[7].completeNoNotify();
            }
            if(!DeviceUtils.hasEdkBoard(mFeatureModel.getDevice())){
               mUpdateHandlers[5].completeNoNotify();
            }
            // The LED component runs only when the config enables LED queries and the versions
            // report LEDs; either one missing completes it.
            if(!mApplication.getConfig().isQueryLeds() || !versions.hasLeds()){
               mUpdateHandlers[6].completeNoNotify();
            }
            if(!versions.hasSwitchVlan()){
               mUpdateHandlers[9].completeNoNotify();
            }
            if(!DeviceUtils.hasHaRemote(mFeatureModel.getDevice())){
               mUpdateHandlers[10].completeNoNotify();
            }
            if (!versions.canSetEncoding()) {
               mUpdateHandlers[11].completeNoNotify();
            }
            if (!versions.canClearConfig()) {
               mUpdateHandlers[12].completeNoNotify();
            }
            if (!versions.isAES67Capable()) {
               mUpdateHandlers[14].completeNoNotify();
            }
            // Component 18 is kept when either Millau lock or domains are supported.
            if (!versions.hasMillauLock() && !versions.isDomainSupported()) {
               mUpdateHandlers[18].completeNoNotify();
            }
            if (!versions.isCodecCapable()) {
               mUpdateHandlers[19].completeNoNotify();
            }
            // Components 15, 16 and 17 hang on one device check.
            if (!DeviceUtils.isAvidConmonApplicationSupported(mFeatureModel.getDevice())) {
               mUpdateHandlers[15].completeNoNotify();
               mUpdateHandlers[16].completeNoNotify();
               mUpdateHandlers[17].completeNoNotify();
            }
            // Components 4 and 13 go through completeNoNotify whatever the device supports;
            // refreshComponent can still reset and send them.
            mUpdateHandlers[4].completeNoNotify();
            mUpdateHandlers[13].completeNoNotify();
            progressRequests();
            break;
         case STATE_RESET:
            // The timer ends in onDelayTimerFired, which goes through STATE_NONE back to
            // STATE_VERSIONS.
            setDelayTimer(RESET_TIMEOUT_MS);
            break;
      }
   }

   /**
    * Returns true when the handler still counts as pending: states 0, 2 and 5 and any unlisted
    * state. A send or retry happens only when hasAvailable is set; for example state 5 with no
    * capacity returns true without sending. States 3, 4 and 6 return false and are skipped.
    */
   private boolean progressRequest(RequestHandler handler, boolean hasAvailable) {
      switch (handler.getRequestState()) {
         case 0:
            if (hasAvailable) {
               handler.trySend();
            }
            return true;
         case 2:
         case 5:
            if (hasAvailable) {
               handler.retrySend();
            }
            return true;
         case 3:
         case 4:
         case 6:
            break;
         default:
            return true;
      }
      return false;
   }

   /**
    * Sends at most one pending request per pass; any further pending request
    * is picked up again after the delay timer or when resources free up.
    */
   private void progressRequests() {
      // The pass is posted to the Swing event thread, so handler lists are walked there; several
      // calls in a row queue several passes.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // The comms can be cleared between posting and running, in which case the pass does
            // nothing.
            if(mFeatureComms == null){
               return;
            }

            int state = getLogicState();
            // Capacity is read once; after the first send the pass treats it as used up.
            boolean hasAvailable = mFeatureComms.getAsyncComms().hasAvailableRequests();
            boolean sent = false;

            // Action handlers are served before query handlers. The first pending handler is sent
            // when capacity exists; if it has none, awaitResources waits for
            // asyncRequestsAvailable. The next pending handler after a send sets the delay timer
            // and ends the pass. Example: A in state 4, B in state 0, query 3 in state 0 and
            // capacity free: A is skipped, B is sent, query 3 sets a 500 ms timer.
            for (int i = 0; i < mActionHandlers.size(); i++) {
               RequestHandler handler = (RequestHandler)mActionHandlers.get(i);

               if (progressRequest(handler, hasAvailable)) {
                  if (sent) {
                     setDelayTimer(DELAY_TIMEOUT_MS);
                     return;
                  } else if (!hasAvailable) {
                     awaitResources(mFeatureComms.getAsyncComms());
                     return;
                  }

                  sent = true;
                  hasAvailable = false;
               }
            }

            for (int i = 0; i < 20; i++) {
               // Index 0 runs only in STATE_VERSIONS, index 8 only in STATE_MANF_VERSIONS and the
               // rest only in STATE_READY; in STATE_MANF_VERSIONS just handler 8 is looked at.
               if (i == 0 ? state != STATE_VERSIONS : i == 8 ? state != STATE_MANF_VERSIONS : state != STATE_READY)
                  continue;

               RequestHandler handler = mUpdateHandlers[i];

               if (progressRequest(handler, hasAvailable)) {
                  if (sent) {
                     setDelayTimer(DELAY_TIMEOUT_MS);
                     return;
                  } else if (!hasAvailable) {
                     awaitResources(mFeatureComms.getAsyncComms());
                     return;
                  }

                  sent = true;
                  hasAvailable = false;
               }
            }
         }
      });
   }

   @Override
   public void onDelayTimerFired() {
      int state = getLogicState();
      // In STATE_VERSIONS, STATE_MANF_VERSIONS and STATE_READY the timer resumes a pass that
      // stopped after one send. In STATE_RESET it retries the whole version sequence.
      if (state == STATE_VERSIONS || state == STATE_MANF_VERSIONS || state == STATE_READY) {
         progressRequests();
      } else if (state == STATE_RESET) {
         // Going through STATE_NONE drains mActionHandlers before the version query starts again.
         toLogicState(STATE_NONE);
         toLogicState(STATE_VERSIONS);
      } else {
         // STATE_NONE sets no timer, and the other states cancel theirs on exit, so firing here is
         // unexpected.
         assert (false);
      }
   }

   public void handleGuppyMessage(IGuppyMessage message){
      // Messages arriving before a model is set are dropped.
      if(mFeatureModel == null){
         return;
      }

      // Only opcodes 32768 and 32769 reach the model, while the stats, when present, receive every
      // message.
      switch(message.getOpcode()){
         case 32768:
         case 32769:
            ((IConmonModel)mFeatureModel).handleGuppyMessage(message);
            break;
      }
      if(mFeatureModel.getStats() != null){
         ((IConmonStats)mFeatureModel.getStats()).handleGuppyMessage(message);
      }
   }

   public void handleQuavetorMessage(int channelType, int channelDirection, IConmonMessage message) {
      // Logged before the factory check, so ignored messages still appear; channelType and
      // channelDirection must be valid indices into the name arrays.
      mLog.log(6, this, "messageReceived(" + CHANNEL_TYPE_NAMES[channelType] + "," + CHANNEL_DIRECTION_NAMES[channelDirection] + "," + message.getBodySize() + ")");

      // The factory is set only by setFeature with comms, so messages before that are dropped
      // along with handler matching.
      if (mConmonFactory == null) {
         mLog.log(6, this, "ignoring, no conmon advertisement received till yet");
         return;
      }

      // parse message
      IQuavetorMessage quavetorMsg = mConmonFactory.readQuavetorMessage(message.getBody());
      // A message that does not parse skips dispatch, but handler matching below still runs since
      // the type is read separately from the body.
      if(quavetorMsg!=null){
         // Types 257 to 262 map to router components 0 to 5; -1 means the message is not a routing
         // change.
         int componentChanged = getRouterChangeComponent(quavetorMsg);
         if (componentChanged >= 0) {
            // Component 5 is reported once with interface 0 and no data; other components expect
            // an IdSetsByMedia and report one call per entry, passing its Integer key and byte[]
            // value.
            if(componentChanged == 5){
               getDeviceLogic().handleRouterComponentChange(0, componentChanged, null);
            }else{
               mLog.log(5, this, "Conmon Routing Element Change (component=" + IRouterConstants.COMPONENT_NAMES[componentChanged] + ")");
               IdSetsByMedia idSetsByMedia = (IdSetsByMedia) quavetorMsg;

               Set entrySet = idSetsByMedia.entrySet();
               Iterator it = entrySet.iterator();
               while (it.hasNext()) {
                  Map.Entry entry = (Map.Entry) it.next();
                  byte[] change = (byte[]) entry.getValue();
                  getDeviceLogic().handleRouterComponentChange((Integer) entry.getKey(), componentChanged, change);
               }
            }
         } else if(quavetorMsg.getType() == 256) {
            // Types 256, 120 and 112 are cast to their message classes; a different class under
            // those types would throw ClassCastException.
            BooleanMessage routingReadyMesg = (BooleanMessage) quavetorMsg;
            getDeviceLogic().handleRouterReady(routingReadyMesg.getValue());
         } else if(quavetorMsg.getType() == 288) {
            getDeviceLogic().handleRouterDeviceChange();
         } else if(quavetorMsg.getType() == 32) {
            getDeviceLogic().handleClockingStatus();
         } else if(quavetorMsg.getType() == 64){
            getDeviceLogic().handleIfStatsStatus();
         } else if(quavetorMsg.getType() == 120) {
            ClearConfigStatus configStatus = (ClearConfigStatus) quavetorMsg;
            getDeviceLogic().handleClearConfigStatus(configStatus.getExecutedModes());
         } else if(quavetorMsg.getType() == 112) {
            Upgrade3Status upgradeStatus = (Upgrade3Status) quavetorMsg;
            getDeviceLogic().handleUpgradeStatus(upgradeStatus.getUpgradeStatus());
         }
         ((IConmonModel)mFeatureModel).handleQuavetorMessage(quavetorMsg);
         // Every parsed message also goes to the model and, when present, the stats after the
         // DeviceLogic calls above.
         if (mFeatureModel.getStats() != null) {
            ((IConmonStats)mFeatureModel.getStats()).handleQuavetorMessage(quavetorMsg);
         }

         // Type 96, the response type of component 0, refreshes status issues after the model has
         // taken in the message.
         if (quavetorMsg.getType() == 96) {
            getDeviceLogic().updateDeviceStatusIssues(false);
         }
      }

      // notify update/action handlers
      int responseType = mConmonFactory.readQuavetorMessageType(message.getBody());
      // Only the first query handler with a matching type is considered: the loop breaks after it
      // even when it is not in state 4, the one state that fires replyReceived. The cast works
      // because the array was created as QuavetorMessageHandler[].
      for (int i = 0; i < 20; i++) {
         QuavetorMessageHandler handler = (QuavetorMessageHandler) mUpdateHandlers[i];
         if (handler.getResponseType() != responseType) {
            continue;
         }
         mLog.log(6, this, "Message is a reply for component " + IConmonConstants.COMPONENT_NAMES[i]);

         if (handler.getRequestState() == 4) {
            mLog.log(6, this, "Firing replyReceived for handler " + mUpdateHandlers[i]);
            handler.replyReceived();
         } else {
            mLog.log(6, this, "query handler " + handler + " not awaiting a reply (state=" + handler.getRequestState() + ")");
         }
         break;
      }
      // Matched independently of the query handlers, so one reply can fire both kinds; only the
      // first matching action handler is answered, so two queued ClockingHandlers get replies in
      // queue order. Handlers built without a response type match type 0.
      for (int i = 0; i < mActionHandlers.size(); i++) {
         QuavetorMessageHandler handler = (QuavetorMessageHandler) mActionHandlers.get(i);
         if (handler.getResponseType() != responseType) {
            continue;
         }
         mLog.log(6, this, "Message is a reply for action handler " + handler.getRequestDescription());

         if (handler.getRequestState() == 4) {
            mLog.log(6, this, "Firing replyReceived for handler " + handler);
            handler.replyReceived();
         } else {
            mLog.log(6, this, "action handler " + handler + " not awaiting a reply (state=" + handler.getRequestState() + ")");
         }
         break;
      }
   }

   private DeviceLogic getDeviceLogic() {
      // The parent is cast to DeviceLogic, the type handed to the constructor.
      return (DeviceLogic) getParentLogic();
   }

   public void handleAvidMessage(int channelType, int channelDirection, IConmonMessage message) {
      // Logged before the factory check, as in handleQuavetorMessage.
      mLog.log(6, this, "messageReceived(" + CHANNEL_TYPE_NAMES[channelType] + "," + CHANNEL_DIRECTION_NAMES[channelDirection] + "," + message.getBodySize() + ")");

      if (mConmonFactory == null) {
         mLog.log(6, this, "ignoring, no conmon advertisement received till yet");
         return;
      }

      // parse message
      IAvidMessage avidMessage = mConmonFactory.readAvidMessage(message.getBody());
      // Avid messages go only to the model; no request handler is matched against them.
      if (avidMessage != null) {
         ((IConmonModel)mFeatureModel).handleAvidMessage(avidMessage);
      }
   }

   /**
    * Maps the six routing-change message types to router component indices; used by
    * handleQuavetorMessage, which also indexes IRouterConstants.COMPONENT_NAMES with the result.
    */
   private int getRouterChangeComponent(IQuavetorMessage message){
      switch(message.getType()){
         case 257:
            return 0;
         case 258:
            return 1;
         case 259:
            return 2;
         case 260:
            return 3;
         case 261:
            return 4;
         case 262:
            return 5;
         default:
            return -1;
      }
   }

   @Override
   public void refresh() {
      // Passing through STATE_NONE forces a full re-entry even when already in STATE_VERSIONS, and
      // drops pending action handlers.
      toLogicState(STATE_NONE);
      toLogicState(STATE_VERSIONS);
   }

   @Override
   public AbstractLogic[] getChildLogics() {
      return null;
   }

   @Override
   public RequestHandler[] getRequestHandlers() {
      // Returns the field itself, so callers see the live query handlers.
      return mUpdateHandlers;
   }

   /**
    * The response type is what handleQuavetorMessage compares with incoming reply types. The
    * no-argument constructor gives 0 and only request timeouts; the typed one adds reply timeouts.
    */
   abstract class QuavetorMessageHandler extends FeatureLogic.FeatureRequestHandler {

      private final int mResponseType;

      public QuavetorMessageHandler() {
         super(ConmonLogic.REQUEST_TIMEOUTS_MS);
         mResponseType = 0;
      }

      public QuavetorMessageHandler(int responseType) {
         super(ConmonLogic.REQUEST_TIMEOUTS_MS, ConmonLogic.REPLY_TIMEOUTS_MS);
         mResponseType = responseType;
      }

      public int getResponseType() {
         return mResponseType;
      }

      @Override
      public String getRequestTarget(){
         // Without comms a fixed text is returned instead of a device name.
         if(mFeatureComms != null){
            return mFeatureComms.getDevice().getName();
         }
         return "No valid request target";
      }
   }

   /**
    * The component index fixes both the response type, through getMessageTypeStatus, and the comms
    * call made, which passes null for each setting.
    */
   protected class QueryHandler extends QuavetorMessageHandler {

      private int mComponent;

      public QueryHandler(int component) {
         super(getMessageTypeStatus(component));
         mComponent = component;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         // Assumes the feature comms implement IConmonComms; this is set up by setFeature.
         IConmonComms comms = (IConmonComms) mFeatureComms;
         int sendTimeout = SEND_TIMEOUTS_MS[timeoutIndex];

         // Cases follow no numeric order; component 12 calls clearConfig with mode 0 and component
         // 19 calls configureCodec with 0 and null.
         switch (mComponent) {
            case 0:
               return comms.queryVersions(sendTimeout);

            case 1:
               return comms.configureInterfaces(null, null, null, sendTimeout);
            case 4:
               return comms.queryIfStats(null, sendTimeout);
            case 3:
               return comms.configureSampleRate(null, sendTimeout);
            case 11:
               return comms.configureEncoding(null, sendTimeout);
            case 2:
               return comms.configureClocking(null, null, null, null, null, sendTimeout);
            case 7:
               return comms.configureSampleRatePullup(null, null, sendTimeout);
            case 5:
               return comms.configureBaseboard(null, null, null, null, sendTimeout);
            case 6:
               return comms.queryLeds(sendTimeout);
            case 9:
               return comms.configureSwitchVlan(null, sendTimeout);
            case 10:
               return comms.configureHaRemote(null, sendTimeout);
            case 8:
               return comms.queryManufacturerVersions(sendTimeout);
            case 12:
               return comms.clearConfig(0, sendTimeout);
            case 14:
               return comms.configureAES67(null, sendTimeout);
            case 15:
               return comms.queryAvidDanteInfo(sendTimeout);
            case 16:
               return comms.queryAvidRackInfo(sendTimeout);
            case 17:
               return comms.configureAvidDanteCard(null, null, null, sendTimeout);
            case 19:
               return comms.configureCodec(0, null, sendTimeout);
            case 18:
               return comms.queryMillauLockStatus(sendTimeout);
            case 13:
               return comms.queryUpgrade(sendTimeout);
            default:
               // An unknown component fails the assert, and with assertions off send returns null.
               assert false;
         }

         return null;
      }

      @Override
      public String getRequestDescription() {
         // Indexed by mComponent, so the names array must cover indices 0 to 19.
         return IConmonConstants.COMPONENT_NAMES[mComponent];
      }
   }

   /**
    * Base of the action handlers; it only forwards the choice of constructor to
    * QuavetorMessageHandler.
    */
   protected abstract class ConfigHandler extends QuavetorMessageHandler {

      public ConfigHandler() {
         super();
      }

      public ConfigHandler(int responseType) {
         super(responseType);
      }
   }

   protected class InterfaceHandler extends ConfigHandler {

      /**
       * Each of the three fields may be null and is passed to configureInterfaces as stored;
       * QueryHandler makes the same call with all three null.
       */
      private Boolean mSwitchRedundancy;
      private Integer mInterfaceIndex;
      private INetworkInterfaceAddresses mAddresses;

      public InterfaceHandler() {
         super(17);
      }

      public void init(Boolean switchRedundancy, Integer iface, INetworkInterfaceAddresses addresses) {
         mSwitchRedundancy = switchRedundancy;
         mInterfaceIndex = iface;
         // The addresses are wrapped in a new DefaultNetworkInterfaceAddresses when init runs, not
         // when the request is sent.
         mAddresses = addresses != null ? new DefaultNetworkInterfaceAddresses(addresses) : null;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureInterfaces(mSwitchRedundancy, mInterfaceIndex, mAddresses, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Interface";
      }
   }

   protected class IfStatsHandler extends ConfigHandler {

      /**
       * Boolean.TRUE or Boolean.FALSE as set by queryIfStats; passed to queryIfStats on each
       * attempt.
       */
      private Boolean mClearErrors;

      public IfStatsHandler() {
         super(64);
      }

      public void init(Boolean clearErrors) {
         mClearErrors = clearErrors;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).queryIfStats(mClearErrors, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "IfStats";
      }
   }

   protected class SwitchVlanHandler extends ConfigHandler {

      private Integer mConfigId;

      public SwitchVlanHandler() {
         super(20);
      }

      public void init(Integer configId) {
         mConfigId = configId;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureSwitchVlan(mConfigId, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "SwitchVlan";
      }
   }

   protected class ClockingHandler extends ConfigHandler {

      /**
       * Any of the five fields may be null; update reads mSubdomainName on completion to decide
       * whether to report a router change.
       */
      private Boolean mPreferred;
      private Integer mSource;
      private String mSubdomainName;
      private Boolean mUnicastDelayRequests;
      private Boolean mV1UnicastDelayRequests;

      public ClockingHandler() {
         super(32);
      }

      public void init(Boolean preferred, Integer source, String subdomainName, Boolean unicastDelayRequests, Boolean v1UnicastDelayRequests) {
         mPreferred = preferred;
         mSource = source;
         mSubdomainName = subdomainName;
         mUnicastDelayRequests = unicastDelayRequests;
         mV1UnicastDelayRequests = v1UnicastDelayRequests;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureClocking(mPreferred, mSource, mSubdomainName, mUnicastDelayRequests, mV1UnicastDelayRequests, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Clocking";
      }
   }

   protected class SampleRateHandler extends ConfigHandler {

      private Long mSampleRate;

      public SampleRateHandler() {
         super(128);
      }

      public void init(Long sampleRate) {
         mSampleRate = sampleRate;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureSampleRate(mSampleRate, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "SampleRate";
      }
   }

   protected class CodecHandler extends ConfigHandler {
      private CodecControlParams mCodecControlParam;
      /**
       * Starts at 0 and is replaced by init; setCodecControlParam picks the response type from the
       * same count.
       */
      private int mNumOfControlParams = 0;

      public CodecHandler(int responseType) {
         super(responseType);
      }

      public void init(int numOfControlParams, CodecControlParams codecControlParam) {
         mCodecControlParam = codecControlParam;
         mNumOfControlParams = numOfControlParams;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureCodec(mNumOfControlParams, mCodecControlParam, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Codec";
      }
   }

   protected class SampleRatePullupHandler extends ConfigHandler {

      /**
       * The subdomain name reaching here is non-null when built by setSampleRatePullup.
       */
      private Long mSampleRatePullup;
      private String mSubdomainName;

      public SampleRatePullupHandler() {
         super(132);
      }

      public void init(Long sampleRatePullup, String subdomainName) {
         mSampleRatePullup = sampleRatePullup;
         mSubdomainName = subdomainName;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureSampleRatePullup(mSampleRatePullup, mSubdomainName, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "SampleRatePullup";
      }
   }

   protected class EdkBoardHandler extends ConfigHandler {

      /**
       * setEdkBoard methods fill one of these four fields and leave the others null.
       */
      private Integer mModel;
      private Integer mOutputPadding;
      private Integer mDigitalInput;
      private Boolean mSrcSynchronous;

      public EdkBoardHandler() {
         super(160);
      }

      public void init(Integer model, Integer outputPadding, Integer digitalInput, Boolean srcSynchronous) {
         mModel = model;
         mOutputPadding = outputPadding;
         mDigitalInput = digitalInput;
         mSrcSynchronous = srcSynchronous;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureBaseboard(mModel, mOutputPadding, mDigitalInput, mSrcSynchronous, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "EdkBoard";
      }
   }

   protected class HaRemoteHandler extends ConfigHandler {

      /**
       * The bridge mode is boxed from setHaRemoteBridgeMode's int, so it is non-null when built
       * there.
       */
      private Integer mBridgeMode;

      public HaRemoteHandler() {
         super(4096);
      }

      public void init(Integer bridgeMode) {
         mBridgeMode = bridgeMode;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureHaRemote(mBridgeMode, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "HaRemote";
      }
   }

   protected class EncodingHandler extends ConfigHandler {

      /**
       * Boxed from setEncoding's long, so it is non-null when built there.
       */
      private Long mEncoding;

      public EncodingHandler() {
         super(130);
      }

      public void init(Long encoding) {
         mEncoding = encoding;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureEncoding(mEncoding, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Encoding";
      }
   }

   protected class AES67Handler extends ConfigHandler {
      /**
       * Set by setAES67Mode to Boolean.valueOf of its argument.
       */
      private Boolean mEnable;
      public AES67Handler() {
         super(4103);
      }

      public void init(Boolean enAES67){
         mEnable = enAES67;
      }
      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureAES67(mEnable, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "AES67Config";
      }
   }

   protected class IdentifyHandler extends ConfigHandler {

      public IdentifyHandler() {
         // Replies of type 98 fire this handler.
         super(98);
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).identify(SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Identify";
      }
   }

   protected class RebootHandler extends ConfigHandler {

      public RebootHandler() {
         // Built without a response type, so it has only request timeouts and matches replies of
         // type 0.
         super();
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).reboot(SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "Reboot";
      }
   }

   protected class FactoryResetHandler extends ConfigHandler {

      public FactoryResetHandler() {
         // Like RebootHandler it matches replies of type 0; its completion in STATE_READY notifies
         // the controller listeners.
         super();
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).factoryReset(SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "FactoryReset";
      }
   }

   protected class ClearConfigHandler extends ConfigHandler {

      /**
       * Passed unchanged to clearConfig; query component 12 sends mode 0 instead.
       */
      private int mActionMode;

      public ClearConfigHandler() {
         super();
      }

      public void init(int actionMode) {
         mActionMode = actionMode;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).clearConfig(mActionMode, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "ClearConfig";
      }
   }

   protected class AvidDanteCardConfigHandler extends ConfigHandler {

      /**
       * setAvidDanteCard methods fill one of these three fields and leave the others null.
       */
      private Integer mCardConfig;
      private Integer mCardSRC;
      private Integer mCardId;

      public AvidDanteCardConfigHandler() {
         // Replies of type 5 fire this handler.
         super(5);
      }

      public void init(Integer cardConfig, Integer cardSrc, Integer cardId) {
         mCardConfig = cardConfig;
         mCardSRC = cardSrc;
         mCardId = cardId;
      }

      @Override
      public IAsyncRequest send(int timeoutIndex) throws QuavetorException {
         return ((IConmonComms) mFeatureComms).configureAvidDanteCard(mCardConfig, mCardSRC, mCardId, SEND_TIMEOUTS_MS[timeoutIndex]);
      }

      @Override
      public String getRequestDescription() {
         return "AvidDanteCardConfig";
      }

   }
}
