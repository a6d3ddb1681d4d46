package com.quavetor.controller.logic;

import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerConfig;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.AbstractStatefulLogic;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Monitors the sync status and clock drift of all monitorable devices
 *
 */
public class ClockMonitoringLogic extends AbstractStatefulLogic implements IObserver {

	/// how big the device queue is
	private final static int MAX_QUEUE_SIZE = 20;

	/// The threshold that the queue must be before the standard deviation is calculated.
	private final static int QUEUE_THRESHOLD_FOR_STD_DEVIATION = 10; 

	/// The default clock drift threshold before a device is considered to be at risk of losing sync
	private final static double DEFAULT_STANDARD_DEVIATION_THRESHOLD = 10000;

	/// Clock event types
	private final static int EVENT_TYPE_LOST_SYNC = 0;
	/**
	 * Event types are stored boxed in mClockEventTypes; each type appears there at most once.
	 */
	private final static int EVENT_TYPE_LOSING_SYNC = 1;
	private final static int EVENT_TYPE_MUTED = 2;

	/// State
	public static final int STATE_ACTIVE = 0;
	/**
	 * Priorities rise with severity, from NONE (0) to ERROR (3), and are carried to observers
	 * through Update.
	 */
	public static final int EVENT_PRIORITY_NONE = 0;
	public static final int EVENT_PRIORITY_RECOVERY = 1;
	public static final int EVENT_PRIORITY_WARNING = 2; 
	public static final int EVENT_PRIORITY_ERROR = 3; 

	/**
	 * Indexed by state value, so STATE_ACTIVE (0) maps to "Active".
	 */
	public static final String[] STATE_NAMES = new String[] { "Active" };

	/// Notifications object
	private INotifications mNotifications;

	/// Hash containing the devices that are being monitored
	/// (the hash string parameter is the device name)
	private HashMap mDevicesMonitoring;

	/// Threshold for any devices that have clock drift - if a device has clock drift beyond this value 
	/// a notification is raised for it.
	private double mClockDriftThreshold;

	private Update mUpdate;

	/// The polls to fire off
	private IDantePolls mPolls;

	/// Whether or not to be monitoring for clock drift
	private boolean mMonitorForClockDrift;

	/// Observers for when devices and their clock components are added, updated or removed
	class DevicesObserver extends AbstractDevicesObserver 
	{
		public DevicesObserver( IDevices devices ){
			super();
			// The same feature and component indices that MonitoringDevice reads through getModel(
			// 1 ) and componentAtIndex( 2 ).
			observeComponent( 1, 2 );

			setDevices( devices );
		}

		public void onComponentAdded( IFeatureModel model, int index )
		{
			super.onComponentAdded( model, index );
			// addDeviceToHash ignores names already present, so device, feature and component add
			// callbacks for one device create only one entry.
			addDeviceToHash( model.getDevice() );
		}

		public void onComponentUpdated( IFeatureModel model, int index )
		{
			super.onComponentUpdated( model, index );

			// Check the clock drift and loss of sync etc of the updated device
			Iterator i = mDevicesMonitoring.keySet().iterator();
			while( i.hasNext() )
			{		
				String deviceName = (String)i.next();
				// The match ignores case, but the map keys do not. Every key equal to the name
				// apart from case is handled, because the loop does not stop at the first match.
				if ( deviceName.equalsIgnoreCase( model.getDevice().getName()) )
				{
					MonitoringDevice monitoringDevice = (MonitoringDevice)mDevicesMonitoring.get( deviceName );
					monitoringDevice.handleClockStatus();
				}
			}
		}

		public void onComponentRemoved( IFeatureModel model, int index )
		{
			super.onComponentRemoved( model, index );
			// Removal cancels any pending timers and drops the device's stored events along with
			// the entry.
			removeDeviceFromHash( model.getDevice() );
		}

		protected void onFeatureModelAdded( IFeatureModel model )
		{
			super.onFeatureModelAdded( model );
			if ( model.getFeature() == 1 )
			{
				addDeviceToHash( model.getDevice() );
			}
		}

		protected void onFeatureModelRemoved( IDevice device, int feature )
		{
			super.onFeatureModelRemoved( device, feature );
			if ( feature == 1 )
			{
				removeDeviceFromHash( device );
			}
		}

		protected void onDeviceAdded( IDevice device )
		{
			super.onDeviceAdded( device );
			addDeviceToHash( device );
		}

		protected void onDeviceRemoved( IDevice device )
		{
			super.onDeviceRemoved( device );
			removeDeviceFromHash( device );
		}
	}

	/// Fires a sync regained notification once the delay has passed after the clock locked again
	protected class CheckSyncStateTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;
		private MonitoringDevice mMonitoringDevice;

		/// Construct a timer to call back after a suitable interval.
		public CheckSyncStateTimer( long delayMs, MonitoringDevice device )
		{
			mTimer = mTimers.createRelativeTimer( this, delayMs, "CheckSyncStateTimer" );
			mMonitoringDevice = device;
		}

		/// Cancel this timer 
		public void cancel()
		{			
			mTimer.cancel();
			mTimer = null;
			// Clearing the owner's reference lets checkSyncStatus create a fresh timer the next
			// time sync is regained.
			mMonitoringDevice.mCheckSyncStateTimer = null;
		}

		/// ISchedulableTimerHandler implementation
		public void timerFired( ISchedulableTimer timer )
		{
			assert( getLogicState() == STATE_ACTIVE );
			mTimer = null;

			this.fireChanges();

			// Cleared only after fireChanges, so the owner's reference stays set while the
			// notification and observers run.
			mMonitoringDevice.mCheckSyncStateTimer = null;
		}

		public void fireChanges()
		{
			// Fire off a notification saying that sync has been regained
			mNotifications.addNotification( mMonitoringDevice.mDevice, 2, 1, true,
					(bundle,notification) -> 
					{	notification.setDescription( new String[]{MessageFormat.format( ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.syncRegained.description" ), notification.getDeviceName() )});
				notification.setShortDescription(ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.syncRegained.shortDescription" )); }	 , mMonitoringDevice.mDevice.getName() ); 

			// Remove LostSync from the array as successfully regained sync
			mMonitoringDevice.mClockEventTypes.remove(Integer.valueOf(EVENT_TYPE_LOST_SYNC));

			// Fire off that this event is a recovery event
			mUpdate.set( EVENT_PRIORITY_RECOVERY );
			mUpdate.notifyObservers( mUpdate );
		}
	}

	/// Fires an unmuted notification once the delay has passed after the clock was unmuted
	protected class CheckMuteStateTimer implements ISchedulableTimerHandler
	{
		private ISchedulableTimer mTimer;
		private MonitoringDevice mMonitoringDevice;

		/// Construct a timer to call back after a suitable interval.
		public CheckMuteStateTimer( long delayMs, MonitoringDevice device )
		{
			mTimer = mTimers.createRelativeTimer( this, delayMs, "CheckSyncStateTimer" );
			mMonitoringDevice = device;
		}

		/// Cancel this timer 
		public void cancel()
		{			
			mTimer.cancel();
			mTimer = null;
			mMonitoringDevice.mCheckMuteStateTimer = null;
		}

		/// ISchedulableTimerHandler implementation
		public void timerFired( ISchedulableTimer timer )
		{
			assert( getLogicState() == STATE_ACTIVE );
			mTimer = null;

			this.fireChanges();

			// Cleared after fireChanges so a later unmute can schedule a new timer.
			mMonitoringDevice.mCheckMuteStateTimer = null;
		}

		public void fireChanges()
		{
			// Fire off a notification saying that the device has been unmuted
			mNotifications.addNotification( mMonitoringDevice.mDevice, 2, 1, true,
					(bundle,notification) -> 
					{	notification.setDescription( new String[]{MessageFormat.format( ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.unmuted.description" ), notification.getDeviceName() )});
				notification.setShortDescription(ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.unmuted.shortDescription" )); }	 , mMonitoringDevice.mDevice.getName() ); 

			// Remove Muted from the array as the device is unmuted
			mMonitoringDevice.mClockEventTypes.remove(Integer.valueOf(EVENT_TYPE_MUTED));

			// Fire off that this event is a recovery event
			mUpdate.set( EVENT_PRIORITY_RECOVERY );
			mUpdate.notifyObservers( mUpdate );
		}
	}

	/// An object that contains the details of a device that is monitored for clock drift and sync status
	private class MonitoringDevice {
		
		/// The queue containing the clock drift messages
		private ArrayBlockingQueue mQueue = new ArrayBlockingQueue( MAX_QUEUE_SIZE );

		/// Standard deviation 	
		private double mStandardDeviation;

		/// The Device in the lobby
		private IDevice mDevice;

		/// If its ready to be monitored
		private boolean mIsMonitorable;

		/// If ok to check sync status
		private boolean mCheckSyncState;

		/// The types of clock events that have occurred
		private ArrayList mClockEventTypes = new ArrayList();

		private AggregatePoll mPoll;
		
		private CheckSyncStateTimer mCheckSyncStateTimer = null;
		private CheckMuteStateTimer mCheckMuteStateTimer = null;

		/**
		 *  Construct the device that is to be monitored
		 */
		private MonitoringDevice( IDevice device ) {
			// Runs while mDevice is still null, so its updatePoll registers nothing. The
			// updatePoll below does the registration once the device is set.
			clearDevice();
			mDevice = device;
			updatePoll();
		}
	
		private void updatePoll()
		{
			AggregatePoll poll = null;
			if( mDevice != null )
			{
				poll = mPolls.getPoll( mDevice.getName(), 0 );
			}

			// Nothing to change when the poll is the same, which also avoids adding the same
			// poller twice.
			if( mPoll == poll )
			{
				return;
			}
			
			if( mPoll != null )
			{
				mPoll.removePoller( this );
			}

			mPoll = poll;

			if( mPoll != null )
			{
				// This MonitoringDevice is the poller key; passing null for the device in
				// updatePoll removes it again.
				mPoll.addPoller( this, 1000L );
			}
		}

		private void clearDevice()
		{
			mIsMonitorable = false;
			mCheckSyncState = true;
			mStandardDeviation = 0;
			mClockEventTypes.clear();
			mQueue.clear();
			if( mCheckSyncStateTimer != null )
			{
				mCheckSyncStateTimer.cancel();
				mCheckSyncStateTimer = null;
			}
			if( mCheckMuteStateTimer != null )
			{
				mCheckMuteStateTimer.cancel();
				mCheckMuteStateTimer = null;
			}

			updatePoll();
		}
		
		/// Calculate standard deviation
		public double calculate( int[] data ) 
		{
			double mean = 0.0;
			double sum = 0.0;
			double deviation = 0.0;
			int length = data.length;

			// Returns NaN for fewer than two values. Callers only reach this with more than
			// QUEUE_THRESHOLD_FOR_STD_DEVIATION samples, so NaN never reaches the threshold
			// comparison.
			if ( length < 2 ) { return Double.NaN; }

			// Work out the mean (average)
			for ( int i = 0; i < length; i++ ) { mean += data[ i ]; }
			mean /= length;

			// Calculate the sum of squared differences from the mean.
			for ( int i = 0; i < length; i++ ) 
			{
				deviation = data[ i ] - mean;
				sum += deviation * deviation;
			}
			// Population standard deviation (divides by length, not length - 1). For
			// {2,4,4,4,5,5,7,9} the mean is 5, the squared differences sum to 32, 32/8 = 4, and
			// the result is 2.
			return Math.sqrt( sum/length );
		}

		/// Only monitor device ModelID's we know about
		private void checkIsDeviceMonitorable() {

			// Get the conmon
			IConmonModel mConmonModel = (IConmonModel)mDevice.getModel( FEATURE_CONMON );

			if ( mConmonModel != null ) 
			{
				// Get the versions component
				IConmonModel.IVersions mVersions = mConmonModel.getVersions();
				if ( mVersions != null  ) 
				{
					// Get the modelID
					String modelId = mVersions.getModelId().getFriendlyString();

					// If the deviceModelId is not NUll and its one we're monitoring 
					if ( modelId != null && 
						 ( modelId.equals( "PCIe" ) || modelId.equals( "Bklyn2" ) || modelId.equals( "MY16" ) ) )
					{
						// Ready to be monitored
						mIsMonitorable = true;
					}
				}
			}
		}

		/// Returns if the device is devices is ready to be monitored or not
		private boolean isDeviceMonitorable() {
			return mIsMonitorable;
		}

		/// Figure out if their clocks need checking for sync status
		private void determineIfNeedsSyncStatusCheck(){

			// Get the conmon
			IConmonModel mModel = (IConmonModel)mDevice.getModel( FEATURE_CONMON );
			// With no model or clock, mCheckSyncState keeps its last value.
			if ( mModel == null ) { return; }

			// Get the clock component
			IConmonModel.IClock mClock = (IConmonModel.IClock) mModel.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING );
			if( mClock == null ) { return; }

			// Reset before scanning the ports, so the flag reflects only the current ports. The
			// early returns above leave the previous value, which starts as true from clearDevice.
			mCheckSyncState = false;

			for( int i = 0; i < mClock.numPorts(); i++ )
			{
				IConmonModel.IClock.IPort port = mClock.portAtIndex( i );

				// Either of these port conditions is enough to enable the sync check; otherwise
				// the flag stays false.
				if( port.getState() == 9 )
				{
					mCheckSyncState = true;
					break;
				}

				// If the port state is 4 but with a stratum of 255
				if( port.getState() == 4 && 
					mClock.getStratum() == 255 ){

					mCheckSyncState = true;
					break;
				}
			}		
		}

		/// Returns whether the last check found a port that needs the sync status checked
		private boolean shouldCheckSyncState(){
			return mCheckSyncState;
		}


		/**
		 * Update the queue list with the current clock drifts
		 */
		public void handleClockStatus(){
			
			// The mute check runs on every update, whether or not the sync state is then checked.
			checkMuteStatus();

			determineIfNeedsSyncStatusCheck();

			// Only check the sync status of devices flagged by determineIfNeedsSyncStatusCheck
			if ( shouldCheckSyncState() ) {

				// Check whether sync has been lost or regained
				checkSyncStatus();

				// The flag is read on every update, so a toggle takes effect at the next component
				// update.
				if ( mMonitorForClockDrift ){

					// Check if its ready to be monitored
					checkIsDeviceMonitorable();

					// If so add the message to the queue and calculate standard deviation
					if ( isDeviceMonitorable() ) {

						// Add the offset message to the queue
						addMessageToQueue();

						// Needs at least 11 samples, because the check is strictly greater than
						// 10. The queue never holds more than MAX_QUEUE_SIZE (20), so the
						// deviation covers at most the latest 20 drift readings.
						if ( mQueue.size() > QUEUE_THRESHOLD_FOR_STD_DEVIATION ){

							// Find the standard deviation
							calculateStandardDeviation();

							// Figures out if the device is losing sync and needs notification and handling
							checkIfLosingSync();
						}
					}	
				}
				else {

					// Not being monitored for clock drift. If there is anything in the queue, clear it out.
					if( mQueue.size() > 0 ) { mQueue.clear(); }			
				}

			}
			else 
			{
				// If there is anything in the queue clear it out.
				if ( mQueue.size() > 0 ) { mQueue.clear(); } 
			}
		}

		/**
		 * Clear all Clock Events
		 */
		public void clearClockEvents()
		{
			// If there are clock events, clear them.
			if ( mClockEventTypes.size() > 0 ) { mClockEventTypes.clear(); }

			if ( mCheckMuteStateTimer != null )
			{
				mCheckMuteStateTimer.cancel();
				mCheckMuteStateTimer = null;
			}

			if( mCheckSyncStateTimer != null )
			{
				mCheckSyncStateTimer.cancel();
				mCheckSyncStateTimer = null;
			}
		}

		/// Check if the device is losing sync
		private void checkIfLosingSync()
		{			
			// If the clock events contains EVENT_TYPE_LOST_SYNC then don't check the equation for 
			// it losing sync.
			if ( mClockEventTypes.contains( EVENT_TYPE_LOST_SYNC ) ) { return; }

			// If the standard deviation is above the threshold
			if ( mStandardDeviation > mClockDriftThreshold ) {

				// If it didn't already contain an EVENT_TYPE_LOSING_SYNC then it must be losing sync
				if ( !mClockEventTypes.contains( EVENT_TYPE_LOSING_SYNC ) ) {

					// Add it to the list
					mClockEventTypes.add( EVENT_TYPE_LOSING_SYNC );

					// Fire off a notification saying that this clock is heading towards being dropped
					mNotifications.addNotification( mDevice, 3, 1,
							(bundle,notification) -> 
							{
								notification.setDescription( new String[]{MessageFormat.format( ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.atRisk.description" ), notification.getDeviceName() )});
								notification.setShortDescription(ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.atRisk.shortDescription" )); }	 , mDevice.getName()); 


					// Fire off that this event is a warning event
					mUpdate.set( EVENT_PRIORITY_WARNING );
					mUpdate.notifyObservers( mUpdate );
				}
			}
		}

		/**
		 *  Check the devices synchronisation status
		 */
		private void checkSyncStatus(){
			boolean isSynchronised = true;

			// Get the conmon
			IConmonModel mModel = (IConmonModel)mDevice.getModel( FEATURE_CONMON );
			if ( mModel == null ) { return; }

			// Get the clock component
			IConmonModel.IClock mClock = (IConmonModel.IClock) mModel.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING );
			if( mClock == null ) { return; }
			
			// The servo is locked meaning it is synced to PTP master 
			if ( mClock.getServoState() == 3 ) {

				// Wait a few seconds to see if sync is regained
				boolean waitSync = false; 
				Iterator i = mClockEventTypes.iterator();
				while( i.hasNext() )
				{
					int eventType = (Integer)i.next();
					if( eventType == EVENT_TYPE_LOST_SYNC )
					{
						waitSync = true;
						break;
					}
				}

				if ( waitSync ) // indicates it was previously detected as having lost sync
				{
					if ( mCheckSyncStateTimer == null )
					{
						// The timer is only created if none is pending, so repeated locked updates
						// do not restart it. The 5000 ms delay counts from the first locked update
						// after the loss.
						mCheckSyncStateTimer = new CheckSyncStateTimer( 5000, this );
					}
				}

				// A locked servo skips the lost-sync checks entirely, so a locked device is never
				// reported as having lost sync.
				return;
			}

			// If the clock state is 3
			if ( mClock.getState() == 3 ) { 				

				isSynchronised = false;

			}

			// With a stratum of 255, any port in state 4 means sync is lost
			else if ( mClock.getStratum() == 255 ) {

				// Check each port for their state
				for( int i = 0; i < mClock.numPorts(); i++ )
				{
					IConmonModel.IClock.IPort port = mClock.portAtIndex( i );
					if ( port.getState() == 4 ) {

						isSynchronised = false;
						break;
					}	
				}
			}

			// if not synchronised
			if ( !isSynchronised ) {

				// if no LostSync events have recently occurred
				if ( !mClockEventTypes.contains( EVENT_TYPE_LOST_SYNC ) ) { 

					// Add this lostSync to the list
					mClockEventTypes.add( EVENT_TYPE_LOST_SYNC );

					// Fire off a notification saying that its lost its sync
					mNotifications.addNotification( mDevice, 2, 1,
													(bundle,notification) -> 
													{	notification.setDescription( new String[]{MessageFormat.format( ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.syncLost.description" ), notification.getDeviceName() )});
														notification.setShortDescription(ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.syncLost.shortDescription" )); }	 , mDevice.getName()); 

					// Set that this event is an error event priority
					mUpdate.set( EVENT_PRIORITY_ERROR );
					mUpdate.notifyObservers( mUpdate );
				}	
				else {
					// Sync was lost again while a regain timer was pending. Cancelling it
					// suppresses the regained notification, and LOST_SYNC stays stored, so no
					// second lost notification is raised.
					if( mCheckSyncStateTimer != null )
					{
						mCheckSyncStateTimer.cancel();
					}
				}
			}
		}

		/**
		 * Checks to see if the adapter is muted
		 */
		private void checkMuteStatus(){
			boolean muted = false;

			// Get the conmon
			IConmonModel mModel = (IConmonModel)mDevice.getModel( FEATURE_CONMON );
			if ( mModel == null ) { return; }

			// Get the clock component
			IConmonModel.IClock mClock = (IConmonModel.IClock) mModel.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING );
			if( mClock == null ) { return; }

			// Any mute flag set means it's muted
			if ( mClock.getMuteFlags() != 0 ){ muted = true; }

			// If muted
			if ( muted ){

				// If there isn't already a muted event stored
				if ( !mClockEventTypes.contains( EVENT_TYPE_MUTED ) ) {

					// Add this muted to the list
					mClockEventTypes.add( EVENT_TYPE_MUTED );

					// Fire off a notification saying that its muted
					mNotifications.addNotification( mDevice, 2, 1,
							(bundle,notification) -> 
							{	notification.setDescription( new String[]{MessageFormat.format( ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.muted.description" ), notification.getDeviceName() )});
								notification.setShortDescription(ResourceBundleUtils.getString( bundle, "events.clockMonitoringLogic.muted.shortDescription" )); }	 , mDevice.getName()); 

					// Set that this event is an error event priority
					mUpdate.set( EVENT_PRIORITY_ERROR );
					mUpdate.notifyObservers( mUpdate );

				}
				else 
				{
					if( mCheckMuteStateTimer != null )
					{
						// Same as the sync case: a new mute within the delay cancels the pending
						// unmuted notification, and MUTED stays stored.
						mCheckMuteStateTimer.cancel();
					}
				}
			}
			else // it is unmuted
			{
				boolean unmute = false; 
				Iterator i = mClockEventTypes.iterator();
				while( i.hasNext() )
				{
					int eventType = (Integer)i.next();
					if( eventType == EVENT_TYPE_MUTED )
					{
						unmute = true;
						break;
					}
				}

				// Add a timer delay before reporting the unmute
				if ( unmute ){

					if ( mCheckMuteStateTimer == null )
					{
						mCheckMuteStateTimer = new CheckMuteStateTimer( 5000, this );
					}
				}
			}
		}

		/**
		 * Add the clock drift message to the queue
		 */
		private void addMessageToQueue(){

			// Get the conmon
			IConmonModel mModel = (IConmonModel)mDevice.getModel( FEATURE_CONMON );
			if ( mModel == null ) { return; }

			// Get the clock component
			IConmonModel.IClock mClock = (IConmonModel.IClock) mModel.componentAtIndex( IConmonConstants.COMPONENT_CLOCKING );
			if( mClock == null ) { return; }

			// If the queue is full remove a message
			if ( mQueue.remainingCapacity() == 0 ){ mQueue.remove(); }

			// Add the clock drift message to the queue
			try
			{
				mQueue.put( mClock.getDrift() );	
			}catch (InterruptedException ex){ ex.printStackTrace(); }
		}

		/**
		 *  Calculate the Standard Deviation
		 */
		private void calculateStandardDeviation(){

			// Convert ArrayBlockingQueue to Array of ints 
			int[] values = new int [ mQueue.size() ];
			// Every queued element must be an Integer for this array copy, which addMessageToQueue
			// provides by boxing getDrift.
			Integer[] Values = (Integer[]) mQueue.toArray (new Integer[ mQueue.size() ] );
			for( int i = 0; i < Values.length; i++ ){
				values[i] = Values[i];
			}

			// Calculate Standard Deviation
			mStandardDeviation = this.calculate( values );
		}
		
		public void reset()
		{
			mDevice = null;
		}

	}

	
	/// Observable that carries the priority of the latest clock event
	public class Update extends DefaultObservable 
	{
		private int mEventPriority;

		/// Constructor
		public Update()
		{
		}

		/// Set
		public void set( int eventPriority )
		{
			mEventPriority = eventPriority;
		}

		/// Get the event priority
		public int getEventPriority() { return mEventPriority; }
	}

	/// Constructor
	public ClockMonitoringLogic( ControllerLogic parent, boolean showClockDrift, double driftThreshold, IDevices devices, IDantePolls polls )
	{
		super( parent, "ClockMonitoringLogic", STATE_NAMES, STATE_ACTIVE );
		mMonitorForClockDrift = showClockDrift;
		mNotifications = getApplication().getNotifications();
		mDevicesMonitoring = new HashMap();
		mPolls = polls;

		// Add all the devices to observe
		new DevicesObserver( devices );

		// Set threshold
		if ( driftThreshold > 0 ){ mClockDriftThreshold = driftThreshold; }
		else { mClockDriftThreshold = DEFAULT_STANDARD_DEVIATION_THRESHOLD; }
		
		mUpdate = new Update();
	}

	/*
	 * Logic Implementation
	 */
	protected void exitLogicState()
	{
	}

	/*
	 * Logic Implementation
	 */
	protected void enterLogicState()
	{
	}

	/// Logic implementation - this logic has no children
	protected AbstractLogic[] getChildLogics()
	{
		return null;
	}

	/// RequestHandlerContainer implementation - no request handlers
	protected RequestHandler[] getRequestHandlers()
	{
		return null;
	}

	/// AsyncCommsContainer implementation - no sync comms adaptor
	public IAsyncComms [] getAsyncComms(){
		return null;
	}

	/// IObserver implementation - See if the user has manually toggled Clock Drift monitoring via the general settings page 
	public void update( IObservable observable, Object arg )
	{
		if ( observable instanceof ControllerConfig )
		{
			// The argument is cast without a check, so any update from a ControllerConfig must
			// carry a ControllerConfig.Update.
			ControllerConfig.Update update = (ControllerConfig.Update)arg;				
			if ( update.getType() == "ToggleClockDrift" ){

				// Toggle clock drift monitoring
				mMonitorForClockDrift = ( (ControllerConfig)mApplication.getConfig()).showClockDrift();
			}
		}
	}

	/**
	 * Add an observer of this
	 */
	public void addEventObserver( IObserver o )
	{
		mUpdate.addObserver( o );
	}

	/// Toggle Clock Drift monitoring
	public void toggleClockDriftMonitoring( boolean enable ){

		if (  mMonitorForClockDrift != enable ){
			mMonitorForClockDrift = enable;
		}
	}

	/**
	 * Add the device as to be monitored for their clock drift and sync status
	 */
	private void addDeviceToHash( IDevice device ) {

		// If the device is null dont run function
		if ( device == null ) { return; } 

		// If the devices is not being monitored 
		if ( !mDevicesMonitoring.containsKey( device.getName() ) ) {

			// Create a new object containing the Device so as to cache its details
			MonitoringDevice mMonitoringDevice = new MonitoringDevice( device );
			mDevicesMonitoring.put( device.getName(), mMonitoringDevice );
		}
	}

	/**
	 * Remove the device from being monitored for drift and sync status	 
	 */
	private void removeDeviceFromHash( IDevice device ) {

		// If the device is null dont run function
		if ( device == null ) { return; } 

		String deviceName = device.getName();

		// If the devices is being monitored 
		if ( mDevicesMonitoring.containsKey( deviceName ) ) {

			MonitoringDevice monitoringDevice = (MonitoringDevice)mDevicesMonitoring.get( deviceName );
			monitoringDevice.reset();
			// Clear any details that are associated with it
			monitoringDevice.clearDevice();
			
			// Remove the device from being monitored
			mDevicesMonitoring.remove( deviceName );
		}
	}
	
	/**
	 * Clears all clock events for all devices
	 * regardless of whether they have been muted, lost etc.
	 */
	public void clearClockEventsForAllDevices() {

		// Iterate over all the devices and remove and errors
		Iterator i = mDevicesMonitoring.keySet().iterator();
		while( i.hasNext() ) {		
			String deviceName = (String)i.next();
			MonitoringDevice monitoringDevice = (MonitoringDevice)mDevicesMonitoring.get( deviceName );
			monitoringDevice.clearClockEvents();

			// Re-evaluating right after the clear means conditions that still hold (muted, lost)
			// are stored and notified again.
			monitoringDevice.handleClockStatus();
		}
	}
	

}
