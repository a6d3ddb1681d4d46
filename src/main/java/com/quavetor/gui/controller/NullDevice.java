/*
 * Device that reports no name, networks or features and ignores observers, yet returns a
 * NullConmonModel from getModel for any feature number.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.InstanceId;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.dante.Networks;
import com.quavetor.util.IObserver;

/***************************************************************************
 * Null object pattern used to make things easier
 ***************************************************************************/
class NullDevice implements IDevice{
	NullDevice(){
	}
	/**
	 * Registration does nothing, so a dialog observing this device never receives update calls.
	 */
	@Override
	public boolean addObserver(IObserver aObs){
		return false;
	}
	@Override
	public boolean hasObserver(IObserver aObs){
		return false;
	}	
	@Override	
	public boolean removeObserver(IObserver aObs){
		return false;
	}
	@Override
	public Networks getNetworks(){
		return null;
	}
	@Override
	public boolean hasAnyFeatures(){
		return false;
	}
	@Override
	public boolean hasFeature(int aFeature){
		return false;
	}
	@Override
	public int numAdvertisements(int aFeature){
		return 0;
	}
	@Override
	public IDeviceAdvertisement advertisementForFeature(int aFeature){
		return null;
	}
	/**
	 * A new model on every call, whatever the feature.
	 */
	@Override
	public IFeatureModel getModel(int aFeature){
		return new NullConmonModel(this);
	}
	@Override
	public IFeatureComms getComms(int aFeature){
		return null;
	}	
	@Override
	public IFeatureStats getStats(int aFeature){
		return null;
	}
	/**
	 * With this null name, MillauLockDialog.updateInfoLabel shows the text null, because
	 * StringBuilder appends a null String as "null".
	 */
	@Override
	public String getName(){
		return null;
	}
	@Override
	public String getDefaultName(){
		return null;
	}
	@Override
	public InstanceId getInstanceId(){
		return null;
	}
	@Override
	public IInferredInfo getInferredInfo(){
		return null;
	}
	@Override
	public void setInferredInfo(IInferredInfo aInferredInfo){
	}
	@Override
	public boolean isAdhoc(){
		return false;
	}
	@Override
	public boolean isVirtual(){
		return false;
	}		
	@Override
	public boolean isLegacyEnrolled(){
		return false;
	}

}
