/*
 * Keeps one poll registration for each device whose conmon versions report an Argo bootstrap,
 * keyed by device name. The inner observer adds a device when an observed component update shows
 * that flag, and removes it when the device leaves the device set. Each MonitoringDevice registers
 * itself with the poll obtained from IDantePolls for its device, and unregisters when it is
 * removed. The logic has one state, and entering or leaving it does nothing.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.AbstractStatefulLogic;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.timer.AggregatePoll;

import java.util.HashMap;

public class ArgoMonitoringLogic extends AbstractStatefulLogic {

	static public final int STATE_ACTIVE = 0;
	static public final String[] STATE_NAMES = new String[] {
		"Active",
	};	
	
	/**
	 * One MonitoringDevice per device name; addDeviceToHash ignores a name that is already
	 * present.
	 */
	private HashMap<String, MonitoringDevice>	mDevicesMonitoring;	
	private IDantePolls	mPolls;		
		
	class DevicesObserver extends AbstractDevicesObserver {
	
		public DevicesObserver(IDevices devices) {
			observeComponent(1, 0);
			setDevices(devices);
		}

		@Override
		public void onComponentUpdated(IFeatureModel featureModel, int component) {
			super.onComponentUpdated(featureModel, component);

			// Updates from models that are not conmon models give no versions and are ignored.
			IConmonModel conmonModel = (featureModel instanceof IConmonModel) ? (IConmonModel)featureModel : null;
			IConmonModel.IVersions versions = (conmonModel != null) ? conmonModel.getVersions() : null;

			if(versions != null){
				if(versions.hasArgoBootstrap())
					addDeviceToHash(featureModel.getDevice());
			}
		}

		
		@Override
		protected void onDeviceRemoved(IDevice device) {
			super.onDeviceRemoved(device);			
			
			removeDeviceFromHash(device);
		}		

	}

	/**
	 * Holds a device and the poll it is currently registered with; updatePoll keeps that
	 * registration in step with mDevice.
	 */
	private class MonitoringDevice {
		private IDevice		 mDevice;		
		private AggregatePoll		mPoll;
		
		private MonitoringDevice(IDevice device) {
			// mDevice is still null here, so updatePoll finds no poll and, with mPoll also null,
			// returns without change.
			clearDevice();
			
			mDevice = device;
			updatePoll();
		}
		
		private void updatePoll() {
			AggregatePoll	poll = null;		
			
			if (mDevice != null)				poll = mPolls.getPoll(mDevice.getName(), 4);
			
			// The same poll means no change. Otherwise the old registration is removed before the
			// new one is added, so this object is never registered with two polls at once.
			if (mPoll == poll)
				return;
					
			if (mPoll != null)  			mPoll.removePoller(this);
			mPoll = poll;
			if (mPoll != null)  			mPoll.addPoller(this, 30000L);
		}

		
		private void clearDevice() {			
			updatePoll();
		}
		
		/**
		 * Only drops the device reference; the poll registration stays until updatePoll runs
		 * again.
		 */
		public void reset() {	
			mDevice = null;			
		}
	}
		
	public ArgoMonitoringLogic(ControllerLogic parent, IDevices devices, IDantePolls polls) {
		super(parent, "ArgoMonitoringLogic", STATE_NAMES, STATE_ACTIVE);
		
		mDevicesMonitoring = new HashMap<String, MonitoringDevice>();
		mPolls = polls;
		
		new DevicesObserver(devices);
	}

	@Override
	protected AbstractLogic[] getChildLogics() {
		return null;
	}

	@Override
	protected RequestHandler[] getRequestHandlers() {
		return null;
	}

	@Override
	public IAsyncComms[] getAsyncComms() {
		return null;
	}

	@Override
	protected void enterLogicState() {
	}

	@Override
	protected void exitLogicState() {
	}
		
	
	private void addDeviceToHash(IDevice device){
		
		if(device == null)
			return;
		
		if (!mDevicesMonitoring.containsKey(device.getName())){				
			MonitoringDevice mMonitoringDevice = new MonitoringDevice(device);
			mDevicesMonitoring.put(device.getName(), mMonitoringDevice);	
		}
			
	}
	
	private void removeDeviceFromHash(IDevice device){

		if(device == null)
			return;
		String deviceName = device.getName();
		
		if (mDevicesMonitoring.containsKey(deviceName)){			
			MonitoringDevice monitoringDevice = mDevicesMonitoring.get(deviceName);
			// The order matters: reset clears mDevice, so the updatePoll inside clearDevice
			// resolves a null poll and removes this poller. In the reverse order updatePoll would
			// find the same poll and return without unregistering.
			monitoringDevice.reset();	
			monitoringDevice.clearDevice();
			mDevicesMonitoring.remove(deviceName);
		}
	}	
}
