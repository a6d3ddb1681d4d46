/*
 * Keeps a device's identity and settings, plus four feature slots that each bundle the comms,
 * model, stats and advertisement for one feature index. Derived classes supply models and stats
 * through createModel and createStats, and a factory drives addFeature, setAdvertisement and
 * removeFeature. Each change to a slot, an advertisement or the inferred info notifies observers
 * through one reused Update object. That object carries a target, a change type, and the feature
 * index or -1.
 */
package com.quavetor.dante;

import com.quavetor.conmon.IConmonAdvertisement;
import com.quavetor.conmon.InstanceId;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;

public abstract class AbstractDevice extends DefaultObservable implements IDevice {
	
	// facilitate reusing update instances & firing them
	protected void fireChanges(String target, String type, int feature) {

		// The same Update instance is filled and sent on every call, so it holds only the latest
		// target, type and feature.
		mUpdate.set(target, type, feature);

		notifyObservers(mUpdate);

	}
	
	private Update mUpdate = new Update();
	
	
	// IDevice

	@Override
	public String getName() { return mName; }

	@Override
	public String getDefaultName() { return mDefaultName; }

	@Override
	public InstanceId getInstanceId() { return mInstanceId; }

	public void setInstanceId(InstanceId id) { mInstanceId = id; }
	
	@Override
	public Networks getNetworks() { return mNetworks; }

	@Override
	public int numAdvertisements(int feature) {
		// A slot holds at most one advertisement, so the result is 0 or 1.
		int numAds = 0;
		
		if(mFeatures[feature] != null && mFeatures[feature].mAdvertisement != null) {
			++numAds;
		}
		
		return numAds;
	}
	
	@Override
	public IDeviceAdvertisement advertisementForFeature(int feature) {
		if (mFeatures[feature] != null) {
			return mFeatures[feature].mAdvertisement;
		}
		return null;
	}

	@Override
	public IFeatureComms getComms(int feature) {
		if (mFeatures[feature] != null) {
			return mFeatures[feature].mComms;
		}
		return null;
	}

	@Override
	public IFeatureModel getModel(int feature) {
		if (mFeatures[feature] != null) {
			return mFeatures[feature].mModel;
		}
		return null;
	}

	@Override
	public IFeatureStats getStats(int feature) {
		if (mFeatures[feature] != null) {
			return mFeatures[feature].mStats;
		}
		return null;
	}

	@Override
	public IInferredInfo getInferredInfo() { return mInferredInfo; }

	@Override
	public boolean hasFeature(int feature) { return (mFeatures[feature] != null); }

	@Override
	public boolean hasAnyFeatures() {
		// Scans feature indices 0 to 3, matching the size of mFeatures.
		for(int f=0; f<4; ++f) {
			if(hasFeature(f)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isAdhoc() { return mAdhoc; }

	@Override
	public boolean isLegacyEnrolled() { return mLegacyEnrolled; }

	public void setModelId(Id64 id) { mModelId = id; }
	
	@Override
	public boolean isVirtual() { 
		// False when no model id has been set.
		return (mModelId != null) && mModelId.equals(IDanteConstants.MODEL_ID_VIRTUAL); }


	@Override
	public boolean equals(Object o) {
		// A String argument is compared by lower-cased name, the same as another device, so "Amp"
		// equals "AMP".
		if(o == null) { return false; }

		String otherLowerCaseName;

		if( o instanceof String) {
			otherLowerCaseName = ((String) o).toLowerCase();
		}
		else {
			otherLowerCaseName = ((AbstractDevice) o).mLowerCaseName;
		}
		
		return(mLowerCaseName.equals(otherLowerCaseName));
	}
	
	@Override
	public String toString() {
		return getName();
	}
		
	
	// modifiers used by derived classes and factories
	
	public void setName(String name) { 
		mName = name; 
		// A null name leaves mLowerCaseName at its previous value.
		if(mName != null) {
			mLowerCaseName = getName().toLowerCase();
		}
	}
	
	public void setDefaultName(String name) { mDefaultName = name; }
	
	public void setAdhoc(boolean adhoc) { mAdhoc = adhoc; }
	
	public void setLegacyEnrolled(boolean legacyEnrolled) { 
		mLegacyEnrolled = legacyEnrolled; 
	}
	
	public void setNetworks(Networks networks) { mNetworks = networks; }
	
	@Override
	public void setInferredInfo(IInferredInfo info) {
		
		// Fires only on a real change. It reports "added" when info first arrives, "replaced" when
		// SafeEquals reports a difference, and "removed" when null clears a present value. Setting
		// the same value again, or null twice, fires nothing.
		if(info != null) {

			if(mInferredInfo != null) {
				
				if(!SafeEquals.safeEquals(mInferredInfo, info)) {
					
					mInferredInfo = info;
							
					fireChanges("Inferred", "replaced", -1);
					
				}
				
			}
			else { // mInferredInfo == null
			
				mInferredInfo = info;
			
				fireChanges("Inferred", "added", -1);
			}
		}
		else {
			if(mInferredInfo != null) {
				
				mInferredInfo = null;
				
				fireChanges("Inferred", "removed", -1);
			}
		}
		
	}
	
	protected abstract IFeatureModel createModel(int feature);
	protected abstract IFeatureStats createStats(int feature);
	
	/**
	 * Needs the slot created by addFeature first, because mFeatures[feature] is read without a
	 * null check.
	 */
	public void setAdvertisement(int feature, IDeviceAdvertisement advertisement) {
		
		if( mFeatures[feature].mAdvertisement != null) {
			
			if(advertisement != null) {

				if( ! mFeatures[feature].mAdvertisement.equals(advertisement)) {
					
					mFeatures[feature].mAdvertisement = advertisement;
					
					fireChanges("Advertisement", "replaced", feature);
				}

			}
			else { // advertisement == null
				
				mFeatures[feature].mAdvertisement = null;
				
				fireChanges("Advertisement", "removed", feature);
				
			}
		}
		else { // mFeatures[feature].mAdvertisement == null
			
			if(advertisement != null) {
				
				mFeatures[feature].mAdvertisement = advertisement;
			
				fireChanges("Advertisement", "added", feature);
			}

		}
		
		// conmon feature
		if(feature == 1) {
			// For feature 1 the advertisement is cast to IConmonAdvertisement and its instance id
			// is copied to the device, and a null advertisement clears the id. This step runs even
			// when no change event fired.
			if(advertisement != null) {
				setInstanceId(((IConmonAdvertisement) advertisement).getInstanceId());
			}
			else {
				setInstanceId(null);
			}
		}
	}
	
	public void addFeature(int feature, IFeatureComms comms) {
		
		// Checked only with assertions enabled; otherwise a second call replaces the slot and its
		// objects.
		assert(mFeatures[feature] == null);
				
		// The slot is fully filled before fireChanges, so observers reacting to "added" can read
		// model, comms and stats at once. The advertisement stays null until setAdvertisement.
		IFeatureModel model = createModel(feature);
		IFeatureStats stats = createStats(feature);
		
		mFeatures[feature] = new Feature();
		mFeatures[feature].mModel = model;
		mFeatures[feature].mComms = comms;
		mFeatures[feature].mStats = stats;
				
		fireChanges("Feature", "added", feature);
		
	}
	
	public void removeFeature(int feature) { 
		
		assert(mFeatures[feature] != null);
		
		// Drops all four objects together; AbstractDeviceFactory.removeFeature reads them
		// beforehand so it can dispose them.
		mFeatures[feature] = null;
		
		fireChanges("Feature", "removed", feature);
	}
	
	public void setRtpClockingMode(int mode) {
		
		mRtpClockingMode = mode;
	}
	
	public int getRtpClockingMode() {
		
		return mRtpClockingMode;
	}
	
	public void copyPropertiesFrom(IDevice device) {
		setName(device.getName());
		setDefaultName(device.getDefaultName());
		setNetworks(device.getNetworks());
		setAdhoc(device.isAdhoc());	
		setLegacyEnrolled(device.isLegacyEnrolled());
		// Instance id, model id, clocking mode and inferred info are copied only from another
		// AbstractDevice. The inferred info goes through setInferredInfo, so it may fire a change.
		if (device instanceof AbstractDevice)
		{
			AbstractDevice internalDevice = ((AbstractDevice)device);
			setInstanceId(internalDevice.getInstanceId());
			setModelId(internalDevice.mModelId);
			setRtpClockingMode(internalDevice.getRtpClockingMode());
			setInferredInfo(internalDevice.getInferredInfo());
		}
	}
	
	// data
	private String mName;
	private String mDefaultName;
	protected InstanceId mInstanceId;
	private Networks mNetworks;
	private boolean mAdhoc;
	private boolean mLegacyEnrolled;
	protected Id64 mModelId;
	private int mRtpClockingMode;
	protected IInferredInfo mInferredInfo;

	protected String mLowerCaseName;
	
	private class Feature {
		IFeatureComms mComms;
		IFeatureModel mModel;
		IDeviceAdvertisement mAdvertisement;
		IFeatureStats mStats;
	}
	/**
	 * Indexed by feature number 0 to 3, where a null entry means the feature is absent.
	 */
	protected Feature[] mFeatures = new Feature[4];
	
}
