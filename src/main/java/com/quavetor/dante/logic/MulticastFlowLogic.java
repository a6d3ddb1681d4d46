/*
 * Watches a router model and raises a notification when transmit channels are carried by too many
 * unicast flows. Observed state and component updates schedule a check one second later through
 * CheckFanoutTimer, and at most one such timer is pending. checkFanout tallies, for each transmit
 * channel, its unicast and multicast slots across all active transmit flows. It notifies the
 * device once per run if any channel reaches FANOUT_THRESHOLD unicast slots. The mCheckingFanout
 * and mRecheckFanoutNeeded flags stop checks from nesting: a request that arrives during a check
 * becomes a timer scheduled when that check ends.
 */
package com.quavetor.dante.logic;

import com.quavetor.Counter;
import com.quavetor.client.IAsyncComms;
import com.quavetor.dante.IFeatureModel;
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
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MulticastFlowLogic extends AbstractLogic
	implements IObserver
{
	/**
	 * A channel counts as fanned out at this many unicast slots. For example, three unicast slots
	 * trigger a notification and two do not.
	 */
	public static final int FANOUT_THRESHOLD = 3;
	
	/**
	 * Positions in each channel's two-element counter array.
	 */
	private static final int UNICAST_INDEX = 0;
	private static final int MULTICAST_INDEX = 1;
	
	private IRouterModel mRouterModel;
	
	private CheckFanoutTimer mCheckFanoutTimer;
	/**
	 * True while checkFanout runs; requests that arrive then only set mRecheckFanoutNeeded.
	 */
	private boolean mCheckingFanout;
	private boolean mRecheckFanoutNeeded;
	
	/**
	 * One-shot wrapper that runs checkFanout after a delay; mCheckFanoutTimer holds the pending
	 * instance.
	 */
	protected class CheckFanoutTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;
		
		public CheckFanoutTimer(long delayMs)
		{
			mTimer = mApplication.getSchedulableTimers().createRelativeTimer(
				this, delayMs, "checkFanoutTimer");
		}
		
		public void cancel()
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		@Override
		public void timerFired(ISchedulableTimer timer)
		{
			mLog.log(Log.INFO, MulticastFlowLogic.this,
				"Timer " + mTimer.getName() + " fired");
			
			// Both references are cleared before the check, so a check that requests another one
			// can schedule a new timer.
			mTimer = null;
			mCheckFanoutTimer = null;
			
			checkFanout();
		}
	}
	
	public MulticastFlowLogic(AbstractLogic parent, IRouterController routerController)
	{
		super(parent, "MulticastFlowLogic");
	}
	
	/**
	 * Moves observer registration from the old model to the new one and checks the new model at
	 * once. Passing the current model does nothing, and passing null only detaches.
	 */
	public void setRouterModel(IRouterModel model)
	{
		if (mRouterModel == model)
		{
			return;
		}
		
		if (mRouterModel != null)
		{
			mRouterModel.removeObserver(this);
		}
		
		mRouterModel = model;
		
		if (mRouterModel != null)
		{
			mRouterModel.addObserver(this);
			checkFanout();
		}
	}
	
	private Counter[] newCounters()
	{
		Counter[] newCounters = new Counter[2];
		newCounters[UNICAST_INDEX] = new Counter();
		newCounters[MULTICAST_INDEX] = new Counter();
		return newCounters;
	}
	
	/**
	 * Returns the array already stored for tx if there is one; otherwise it stores newCounters for
	 * tx and returns that array. Callers compare the result with their spare array to learn
	 * whether the spare was consumed.
	 */
	private Counter[] getCountersForTxChannel(Counter[] newCounters,
		Map<ITxChannel, Counter[]> map, ITxChannel tx)
	{
		Counter[] curCounters = map.putIfAbsent(tx, newCounters);
		if (curCounters == null)
		{
			curCounters = newCounters;
			newCounters = newCounters();
		}
		
		return curCounters;
	}
	
	private void checkFanout()
	{
		if (mCheckingFanout)
		{
			mRecheckFanoutNeeded = true;
			return;
		}
		
		mCheckingFanout = true;
		try
		{
			// A missing or empty model skips the check, and the finally block still clears the
			// busy flag.
			if (mRouterModel == null || mRouterModel.numTxChannels() == 0)
			{
				return;
			}
			
			Counter[] newCounters = newCounters();
			// Sized to the channel count, since every key is a transmit channel.
			Map<ITxChannel, Counter[]> map = new HashMap<ITxChannel, Counter[]>(
				mRouterModel.numTxChannels());
			
			for (IRouterMediaModel mediaModel : mRouterModel.getMediaModels())
			{
				for (int f = 0; f < mediaModel.numActiveTxFlows(); ++f)
				{
					ITxFlow flow = mediaModel.activeTxFlowAtIndex(f);
					// Multicast slots are tallied separately so that they never count toward
					// fanout.
					if (flow.isMulticast())
					{
						for (int s = 0; s < flow.numSlots(); ++s)
						{
							ITxChannel tx = flow.channelAtIndex(s);
							if (tx != null)
							{
								Counter[] counters =
									getCountersForTxChannel(newCounters, map, tx);
								// the spare counters were stored in the map, so take fresh ones
								if (counters == newCounters)
								{
									newCounters = newCounters();
								}
								counters[MULTICAST_INDEX].inc();
							}
						}
					}
					else
					{
						for (int s = 0; s < flow.numSlots(); ++s)
						{
							ITxChannel tx = flow.channelAtIndex(s);
							if (tx != null)
							{
								Counter[] counters =
									getCountersForTxChannel(newCounters, map, tx);
								// the spare counters were stored in the map, so take fresh ones
								if (counters == newCounters)
								{
									newCounters = newCounters();
								}
								counters[UNICAST_INDEX].inc();
							}
						}
					}
				}
			}
			
			// Example: a channel found in three unicast slots and one multicast slot holds counts
			// {3, 1}, so it adds one here.
			int fanoutChannelCount = 0;
			
			for (Map.Entry<ITxChannel, Counter[]> entry : map.entrySet())
			{
				Counter[] counters = entry.getValue();
				
				// Only unicast fanout is counted
				if (counters[UNICAST_INDEX].getValue() >= FANOUT_THRESHOLD)
				{
					++fanoutChannelCount;
				}
			}
			
			// No notification is raised when no channel reaches the threshold.
			if (fanoutChannelCount == 0)
			{
				return;
			}
			
			// Captured for the description builder, which fills part2 with the device name, the
			// channel count and the threshold.
			List<String> arguments = Arrays.asList(String.valueOf(fanoutChannelCount),
				String.valueOf(FANOUT_THRESHOLD));
			mApplication.getNotifications().addNotification(mRouterModel.getDevice(),
				2, 6,
				(mBundle, notification) ->
				{
					notification.setDescription(
						new String[] { ResourceBundleUtils.getString(
							mBundle,
							"events.multicastFlowLogic.fanoutDetect.description.part1") + ":",
							MessageFormat.format(
								ResourceBundleUtils.getString(
									mBundle,
									"events.multicastFlowLogic.fanoutDetect.description.part2"),
								notification.getDeviceName(),
								arguments.get(0),
								arguments.get(1)),
							ResourceBundleUtils.getString(
								mBundle,
								"events.multicastFlowLogic.fanoutDetect.description.part3"),
							ResourceBundleUtils.getString(
								mBundle,
								"events.multicastFlowLogic.fanoutDetect.description.part4"),
							ResourceBundleUtils.getString(
								mBundle,
								"events.multicastFlowLogic.fanoutDetect.description.part5"),
							ResourceBundleUtils.getString(
								mBundle,
								"events.multicastFlowLogic.fanoutDetect.description.part6"),
							ResourceBundleUtils.getString(
								mBundle,
								"events.multicastFlowLogic.fanoutDetect.description.part7") });
					notification.setShortDescription(
						ResourceBundleUtils.getString(
							mBundle,
							"events.multicastFlowLogic.fanoutDetect.shortDescription"));
				}, mRouterModel.getDevice().getName());
		}
		finally
		{
			// Runs on every exit, including the early returns, so a check requested during this
			// one becomes a delayed timer and is not lost.
			mCheckingFanout = false;
			
			if (mRecheckFanoutNeeded)
			{
				mRecheckFanoutNeeded = false;
				scheduleFanoutCheck();
			}
		}
	}
	
	protected void scheduleFanoutCheck()
	{
		// A request made while a check is running is remembered and rescheduled when that check
		// finishes.
		if (mCheckingFanout)
		{
			mRecheckFanoutNeeded = true;
			return;
		}
		// An already pending timer absorbs further requests, so a burst of updates becomes one
		// check 1000 ms later.
		if (mCheckFanoutTimer == null)
		{
			mCheckFanoutTimer = new CheckFanoutTimer(1000);
		}
	}
	
	@Override
	public void update(IObservable o, Object arg)
	{
		
		IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
		
		// State updates, and component updates carrying the component number tested below,
		// schedule a delayed recheck; other updates are ignored.
		if (update.getType() == "state")
		{
			scheduleFanoutCheck();
		}
		
		if (update.getType() == "component" &&
			update.getComponent() == 3)
		{
			scheduleFanoutCheck();
		}
	}
	
	@Override
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}
	
	@Override
	protected RequestHandler[] getRequestHandlers()
	{
		return null;
	}
	
	@Override
	protected IAsyncComms[] getAsyncComms()
	{
		return null;
	}
}
