/*
 * Builds a detached copy of another device list, leaving out any device that has an issue
 * disabling it. copy records the source list and its issues and rebuilds at once; later changes to
 * the source show up only after refresh is called again.
 */
package com.quavetor.dante;

import com.quavetor.conmon.model.DefaultConmonModel;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.health.IDeviceIssue;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;
import com.quavetor.router.model.DefaultRouterModel;

public class VirtualDevices extends DefaultDevices implements IDanteConstants {

	private IDevices mWrappedDevices;
	private IIssues mIssues;
	
	public void copy(IDevices devices, IIssues issues) {
		mWrappedDevices = devices;
		mIssues = issues;
		refresh();
	}
	
	/**
	 * Only issues that are IDeviceIssue count, and a single one that disables the device is enough
	 * to exclude it; with no issues set, nothing is excluded.
	 */
	private boolean hasDisablingIssues(IDevice device) {
		if(mIssues == null) return false;
		
		IIssue[] issues = mIssues.issuesForSource(device);
		if(issues == null || issues.length == 0) return false;
		
		for(int i = 0; i < issues.length; i++) {
			if(!(issues[i] instanceof IDeviceIssue)) continue;
			
			IDeviceIssue di = (IDeviceIssue)issues[i];
			if(di.doesIssueDisableDevice()) return true;
		}
		
		return false;
	}
	
	public void refresh() {
		// The list is emptied first, so each refresh starts over, and a missing source leaves the
		// list empty.
		clear();
		if(mWrappedDevices == null) return;

		for(int d = 0; d < mWrappedDevices.numDevices(); d++) {
			IDevice existingDevice = mWrappedDevices.deviceAtIndex(d);
			
			if(hasDisablingIssues(existingDevice)) continue;
			
			// Each copy is a new DefaultDevice built from the source's name, networks and flags,
			// with its instance id set right after.
			DefaultDevice newDevice = new DefaultDevice(
				existingDevice.getName()
				, existingDevice.getDefaultName()
				, existingDevice.getNetworks()
				, existingDevice.isAdhoc()
				, existingDevice.isLegacyEnrolled()
			);
			newDevice.setInstanceId(existingDevice.getInstanceId());

			// feature 1: conmon
			if(existingDevice.hasFeature(FEATURE_CONMON)) {
				IConmonModel existingConmon = (IConmonModel)existingDevice.getModel(FEATURE_CONMON);
				newDevice.addFeature(1, null);
				DefaultConmonModel newConmon = (DefaultConmonModel)newDevice.getModel(FEATURE_CONMON);
				newConmon.copyFrom(existingConmon);
			}

			// feature 0: router
			if(existingDevice.hasFeature(FEATURE_ROUTER)) {
				DefaultRouterModel existingRouter = (DefaultRouterModel)existingDevice.getModel(FEATURE_ROUTER);
				newDevice.addFeature(0, null);
				DefaultRouterModel newRouter = (DefaultRouterModel)newDevice.getModel(FEATURE_ROUTER);
				newRouter.copyFrom(existingRouter);
			}
			
			addDevice(newDevice);
		}
	}
}
