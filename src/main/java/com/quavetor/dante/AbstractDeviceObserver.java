/*
 * Tracks one device, plus the per-feature models and stats chosen at construction, and turns their
 * notifications into overridable callbacks. setDevice detaches from the previous device and
 * attaches to the new one. After that, feature added and removed updates from the device keep the
 * model and stats subscriptions in step. update routes each notification by its source: the
 * device, a feature model or feature stats. Subclasses override only the hooks they need, and
 * every hook does nothing by default.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

public abstract class AbstractDeviceObserver implements IObserver, IDanteConstants {

	private IDevice mDevice;
	
	/**
	 * Indexed by feature 0 to 3; holds the objects currently observed, null where a feature is
	 * absent or not selected.
	 */
	private IFeatureModel[] mFeatureModels = new IFeatureModel[4];
	private final boolean[] mFeatureModelsToObserve = new boolean[4];
	
	private IFeatureStats[] mFeatureStats = new IFeatureStats[4];
	private final boolean[] mFeatureStatsToObserve = new boolean[4];

	private AbstractDeviceObserver() {
	}
	
	/** 
	 * Observe the model for one feature
	 */
	public AbstractDeviceObserver(int feature) {
		this();
		
		// Only the model of that one feature is observed, and no stats.
		mFeatureModelsToObserve[feature] = true;
		
	}
	
	/** 
	 * @param featureModelsToObserve per-feature flags of feature models to observe, null for none
	 * @param featureStatsToObserve per-feature flags of feature stats to observe, null for none
	 */
	public AbstractDeviceObserver(
			boolean[] featureModelsToObserve, 
			boolean[] featureStatsToObserve) {

		this();
		
		// Copied, so later changes to the caller's arrays have no effect; each array must hold
		// four entries.
		if(featureModelsToObserve != null) {
			assert(featureModelsToObserve.length == 4);
			System.arraycopy(featureModelsToObserve, 0, mFeatureModelsToObserve, 0, 4);
		}
		
		if(featureStatsToObserve != null) {
			assert(featureStatsToObserve.length == 4);
			System.arraycopy(featureStatsToObserve, 0, mFeatureStatsToObserve, 0, 4);
		}
	}
	
	protected void onInferredUpdated() {
	}

	protected void onFeatureModelAdded(int feature) {
	}
	
	protected void onFeatureModelRemoved(int feature) {
	}

	protected void onFeatureStatsAdded(int feature) {
	}

	protected void onFeatureStatsRemoved(int feature) {
	}

	// override if more detail desired
	protected void onComponentUpdated(int feature, int component) {
	}

	// override if more detail desired
	protected void onStatsUpdated(int feature, int stat) {
	}
	
	public IDevice getDevice() {
		
		return mDevice;
	}
	
	public IFeatureModel getFeatureModel(int feature) {
		
		return mFeatureModels[feature];
	}
	
	public IFeatureStats getFeatureStats(int feature) {
		
		return mFeatureStats[feature];
	}
	
	public void setDevice(IDevice device) {
		
		// Setting the same device again does nothing, so no callbacks repeat.
		if(mDevice == device) {
			return; // no change
		}
		
		if(mDevice != null) {
			int f;
			
			// Removed callbacks fire for all four features, even ones never added, with stats
			// handled before the model.
			for(f=0; f<4; ++f) {
				
				if(mFeatureStats[f] != null) {
					mFeatureStats[f].removeObserver(this);
					mFeatureStats[f] = null;
				}
				onFeatureStatsRemoved(f);
				
				if(mFeatureModels[f] != null) {
					mFeatureModels[f].removeObserver(this);
					mFeatureModels[f] = null;
				}
				onFeatureModelRemoved(f);

			}
			
			mDevice.removeObserver(this);
			
		}
		
		mDevice = device;

		if(mDevice != null) {
			
			// Features the device already has are reported through the added callbacks, the same
			// way as features added later.
			mDevice.addObserver(this);
			
			for(int f=0; f<4; ++f) {
				
				if(mDevice.hasFeature(f)) {
					
					if(mFeatureModelsToObserve[f]) {
						mFeatureModels[f] = mDevice.getModel(f);
						// The added callback fires even when the device returns a null model.
						if(mFeatureModels[f] != null) { mFeatureModels[f].addObserver(this); }
						
						onFeatureModelAdded(f);
					}
					
					if(mFeatureStatsToObserve[f]) {
						mFeatureStats[f] = mDevice.getStats(f);
						if(mFeatureStats[f] != null) { mFeatureStats[f].addObserver(this); }
						
						onFeatureStatsAdded(f);
					}
				}
			}
			
		}
		
	}
	
	protected void deviceUpdate(IDevice.Update update) {
		// Only Feature and Inferred updates are handled; Advertisement updates are ignored.
		if(update.getTarget() == "Feature") {
			if(update.getType() == "added") {
				int f = update.getFeature();
				
				if(mFeatureModelsToObserve[f]) {
					
					mFeatureModels[f] = mDevice.getModel(f);
					if(mFeatureModels[f] != null) { mFeatureModels[f].addObserver(this); }

					onFeatureModelAdded(f);
				}					
				
				if(mFeatureStatsToObserve[f]) {

					mFeatureStats[f] = mDevice.getStats(f);
					if(mFeatureStats[f] != null) { mFeatureStats[f].addObserver(this); }

					onFeatureStatsAdded(f);
				}									
				
			}
			else if(update.getType() == "removed") {
				int f = update.getFeature();
				
				// Mirrors setDevice teardown: stats first, then the model, and the removed
				// callbacks run even if nothing was observed.
				if(mFeatureStats[f] != null) {
					mFeatureStats[f].removeObserver(this);
					mFeatureStats[f] = null;
				}
				onFeatureStatsRemoved(f);
				
				if(mFeatureModels[f] != null) {
					mFeatureModels[f].removeObserver(this);
					mFeatureModels[f] = null;
				}
				onFeatureModelRemoved(f);

			}
		}
		else if(update.getTarget() == "Inferred") {
			onInferredUpdated();
		}
	}
	
	protected void featureModelUpdate(IFeatureModel featureModel, IFeatureModel.IUpdate update) {
		if(update.getType() == "component") {
			onComponentUpdated(featureModel.getFeature(), update.getComponent());
		}
	}

	protected void featureStatsUpdate(IFeatureStats featureStats, IFeatureStats.IUpdate update) {
		if(update.getType() == "stat") {
			onStatsUpdated(featureStats.getFeature(), update.getStat());
		}
	}

	@Override
	public void update(IObservable o, Object arg) {
		
		// The device is matched by identity first. Any other source is classed as a model or stats
		// by its type, and the argument is cast to the matching update type.
		if(o == mDevice) {
			
			deviceUpdate((IDevice.Update) arg);
			
		}
		else if(o instanceof IFeatureModel) {
			
			featureModelUpdate((IFeatureModel)o, (IFeatureModel.IUpdate) arg);
			
		}
		else if(o instanceof IFeatureStats) {
			
			featureStatsUpdate((IFeatureStats)o, (IFeatureStats.IUpdate) arg);
			
		}
	}

}
