/*
 * Watches a router model and warns, through the application's notifications, when a device sends
 * the same transmit channel over several unicast flows but no multicast flow. Setting the model
 * subscribes this object and runs a check at once, while later model updates only schedule a check
 * on a one-second timer, so a burst of updates within that second yields one check. The check
 * walks every active transmit flow of every media model and counts, per channel, how many unicast
 * and multicast flows carry it. It raises one notification if any channel has no multicast flow
 * and at least FANOUT_THRESHOLD unicast ones. Two flags stop a check from re-entering itself and
 * turn any request made during a check into a new timer.
 */
package com.quavetor.controller.logic;

import com.quavetor.Counter;
import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MulticastFlowLogic extends AbstractLogic
    implements IObserver {

  /**
   * A channel with no multicast flow counts as a fanout once it reaches this many unicast flows,
   * so exactly 3 already qualifies.
   */
  public static final int FANOUT_THRESHOLD = 3;

  public MulticastFlowLogic( AbstractLogic parent,
			     ISwingDevicesController 
			       swingDevicesController,
			     IRouterController
			       routerController ) {
    super( parent, "MulticastFlowLogic" );
  }

  /**
   * The same model is ignored so the observer is not added twice; the old model is unsubscribed
   * before the swap, and null just detaches.
   */
  public void setRouterModel( IRouterModel model ) {
    if( mRouterModel == model ) {
      return;
    }
    if( mRouterModel != null ) {
      mRouterModel.removeObserver( this );
    }
    mRouterModel = model;
    if( mRouterModel != null ) {
      mRouterModel.addObserver( this );
      checkFanout();
    }
  }

  /**
   * Index 0 holds the unicast count and index 1 the multicast count, matching the constants at the
   * end of the class.
   */
  private Counter[] newCounters() {
    Counter[] result = new Counter[2];
    result[UNICAST_INDEX] = new Counter();
    result[MULTICAST_INDEX] = new Counter();
    return result;
  }

  /**
   * putIfAbsent returns the array already mapped to the channel, or null after storing the given
   * one, so the result equals the given array only when the channel was new; that is how the
   * caller knows its spare was taken.
   */
  private Counter[] getCountersForTxChannel( 
				       Counter[]
					 counters,
				       Map<ITxChannel,
					   Counter[]>
					 map,
				       ITxChannel channel ) {
    Counter[] result = map.putIfAbsent(
				channel, counters
				);
    if( result == null ) {
      result = counters;
    }
    return result;
  }

  private void checkFanout() {

    // A call that arrives while a check is running only marks a recheck, which the finally block
    // turns into a timer.
    if( mCheckingFanout ) {
      mRecheckFanoutNeeded = true;
      return;
    }
    mCheckingFanout = true;
    try {
      // Early returns still run the finally block, so the guard flag is always cleared.
      if( mRouterModel == null ) {
	return;
      }

      if( mRouterModel.numTxChannels() == 0 ) {
	return;
      }

      // One spare array is kept ready for a channel's first sighting and is replaced only when the
      // map keeps it.
      Counter[] tempCounters = newCounters();

      // There are three cases:
      // 1. The receiver is present on the multicast
      //    flow;
      // 2. The receiver is present and unicast;
      // 3. The receiver is not present on a flow.
      // We increment the appropriate counter for
      // the TxChannel for the multicast flow, or
      // the TxChannel for the unicast receiver.
      Map<ITxChannel, Counter[]> counterMap
	= new HashMap<ITxChannel, Counter[]>(
		   mRouterModel.numTxChannels() );
      for( IRouterMediaModel mediaModel
	     : mRouterModel.getMediaModels() ) {
	for( int i=0,
	       n=mediaModel.numActiveTxFlows();
	     i<n; i++ ) {
	  ITxFlow txFlow
	    = mediaModel.activeTxFlowAtIndex( i );
	  if( txFlow.isMulticast() ) {
	    for( int j=0, m=txFlow.numSlots();
		 j<m; j++ ) {
	      ITxChannel txChannel
		= txFlow.channelAtIndex( j );
	      if( txChannel != null ) {
		Counter[] counters
		  = getCountersForTxChannel(
		     tempCounters, counterMap,
		     txChannel
		     );
		// The spare counters now belong to the map
		if( counters == tempCounters ) {
		  tempCounters = newCounters();
		}
		counters[MULTICAST_INDEX].inc();
	      }
	    }
	  }
	  else {
	    for( int j=0, m=txFlow.numSlots();
		 j<m; j++ ) {
	      ITxChannel txChannel
		= txFlow.channelAtIndex( j );
	      if( txChannel != null ) {
		Counter[] counters
		  = getCountersForTxChannel(
		     tempCounters, counterMap,
		     txChannel
		     );
		// The spare counters now belong to the map
		if( counters == tempCounters ) {
		  tempCounters = newCounters();
		}
		counters[UNICAST_INDEX].inc();
	      }
	    }
	  }
	}
      }

      // If there are no fanout configurations
      // detected, return.
      int fanoutCount = 0;
      // Example: a channel on 3 unicast flows and no multicast flow counts; 5 unicast and 1
      // multicast is skipped, as is 2 unicast and 0 multicast.
      for( Map.Entry<ITxChannel, Counter[]> entry
	     : counterMap.entrySet() ) {
	Counter[] counters = entry.getValue();
	if( counters[MULTICAST_INDEX].getValue() > 0 ||
	    counters[UNICAST_INDEX].getValue()
	    < FANOUT_THRESHOLD ) {
	  continue;
	}
	fanoutCount++;
      }
      if( fanoutCount == 0 ) {
	return;
      }

      // The array holds exactly the seven lines filled below.
      String[] details = new String[7];
      int i = 0;
      details[i++] = "Fanout configuration detected:";
      details[i++] = "Device "
	+ mRouterModel.getDevice().getName()
	+ " has " + fanoutCount + " "
	+ "channels transmitting via unicast "
	+ "to " + FANOUT_THRESHOLD + " "
	+ "or more receivers.";
      details[i++] = "Unicast transmission to "
	+ "multiple receivers results in higher "
	+ "transmit flow usage.";
      details[i++] = "Add these channels to multicast "
	+ "flows to reduce transmit flow usage.";
      details[i++] = "Note that multicast flows should "
	+ "be used carefully.";
      details[i++] = "It is possible to exceed the multicast "
	+ "handling capability of some Ethernet switches.";
      details[i++] = "Unless your network has been properly "
	+ "configured, try to keep total multicast audio "
	+ "traffic below 100Mbps.";

      INotifications notifications
	= mApplication.getNotifications();
      // The lambda captures details, so the notification carries the fanout count from this check.
      notifications.addNotification(
         mRouterModel.getDevice(), 2,
	 6,
	 (bundle, n) -> { n.setDescription(details); n.setShortDescription("Fanout Configuration detected"); },
	 mRouterModel.getDevice().getName()
	 );
    }
    finally {
      mCheckingFanout = false;
      // A request made during the check is handled only after the guard is cleared, so
      // scheduleFanoutCheck creates a timer instead of setting the flag again.
      if( mRecheckFanoutNeeded ) {
	mRecheckFanoutNeeded = false;
	scheduleFanoutCheck();
      }
    }
  }

  /**
   * While a timer is pending, further requests are dropped, since the pending check reads the
   * model when it fires.
   */
  protected void scheduleFanoutCheck() {
    if( mCheckingFanout ) {
      mRecheckFanoutNeeded = true;
    }
    else if( mCheckFanoutTimer == null ) {
      mCheckFanoutTimer = new CheckFanoutTimer( 1000 );
    }
  }

  protected class CheckFanoutTimer implements
  ISchedulableTimerHandler {

    /**
     * Creating the handler arms a relative timer at once with the given delay.
     */
    public CheckFanoutTimer( long millis ) {
      super();
      mTimer = mApplication.getSchedulableTimers()
	.createRelativeTimer( this, millis,
			      "checkFanoutTimer" );
    }

    public void cancel() {
      mTimer.cancel();
      mTimer = null;
    }

    @Override
    public void timerFired( ISchedulableTimer timer ) {
      mLog.log( Log.WARNING, MulticastFlowLogic.this,
	        "Timer " + mTimer.getName()
	        + " fired" );
      // Both references are cleared before checking so a request made during or after the check
      // can arm a new timer.
      mTimer = null;
      mCheckFanoutTimer = null;
      checkFanout();
    }

    private ISchedulableTimer mTimer;
  }

  @Override
  public void update( IObservable observable,
		      Object arg ) {
    // Any argument that is not an IFeatureModel.IUpdate makes this cast throw ClassCastException.
    IFeatureModel.IUpdate update
      = (IFeatureModel.IUpdate) arg;
    if( update.getType()
	== "state" ) {
      // Schedule a re-check of the multicast
      // flows on the router device.
      scheduleFanoutCheck();
    }
    // Component updates schedule a check only for component 3.
    if( update.getType()
	== "component"
	&& update.getComponent() ==
	3 ) {
      // Schedule a re-check of the multicast
      // flows on the router device.
      scheduleFanoutCheck();
    }
  }

  @Override
  protected AbstractLogic[] getChildLogics() {
    // This logic registers no child logics, request handlers or async comms.
    return null;
  }

  @Override
  protected RequestHandler[] getRequestHandlers() {
    return null;
  }

  @Override
  protected IAsyncComms[] getAsyncComms() {
    return null;
  }

  private IRouterModel mRouterModel;
  private CheckFanoutTimer mCheckFanoutTimer;
  /**
   * mCheckingFanout is true only inside checkFanout; mRecheckFanoutNeeded records a request that
   * arrived in the meantime.
   */
  private boolean mCheckingFanout, mRecheckFanoutNeeded;

  private static final int UNICAST_INDEX = 0;
  private static final int MULTICAST_INDEX = 1;
}
