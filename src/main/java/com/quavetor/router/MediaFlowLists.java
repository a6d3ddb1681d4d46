/*
 * Keeps two merged, sorted, observable lists of the active transmit and receive flows taken from
 * the router model of every matched device. DevicesList receives device add, update and remove
 * callbacks from its base class and passes matched devices to addMatching or removeMatching, which
 * create or drop a per-device Device record keyed by the lowercased device name. Each Device
 * remembers exactly which flows it put into the shared lists. That lets it withdraw them, rebuild
 * them after a capabilities or reset update, or diff them against the router model after a
 * component update. Nothing is tracked until setDevices has been called.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractFeatureModelList;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservableList;
import com.quavetor.util.ObservableSortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The implementation of the Flow Lists, built from the router models of all matching devices.
 * 
 */
public class MediaFlowLists implements IMediaFlowLists {

    private static final boolean DEBUG = false;
    private DevicesList mDeviceList = new DevicesList();
    /**
     * Keyed by the lowercased device name, so names differing only in case share one record;
     * addMatching, removeMatching and featureModelUpdated all derive the key the same way.
     */
    private HashMap<String, Device> mMeshDevices = new HashMap<String, Device>();
	/**
	 * Shared lists ordered by IDeviceMediaId.DEFAULT_COMPARATOR; each Device adds and removes only
	 * its own flows here.
	 */
	private ObservableSortedList<ITxFlow> mTxFlowList;
	private ObservableSortedList<IRxFlow> mRxFlowList;
	
	/**
	 * mTxFlows and mRxFlows start as empty lists, so calling removeFlows before addFlows removes
	 * nothing.
	 */
	private class Device {
		private IDevice mDevice;
		private List<ITxFlow> mTxFlows;
		private List<IRxFlow> mRxFlows;
		public Device(IDevice device) {
			mDevice = device;
			mTxFlows = Collections.emptyList();
			mRxFlows = Collections.emptyList();
		}

		/**
		 * Removing before adding takes the flows of the old capabilities out of the shared lists
		 * before the new set goes in, so no stale entry is left behind.
		 */
		public void updateCapabilities() {
			removeFlows();
			addFlows();
		}

		@SuppressWarnings("unchecked")
		public void addFlows() {
			IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
			List<ITxFlow> deviceTxFlows = new ObservableSortedList<ITxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
			List<IRxFlow> deviceRxFlows = new ObservableSortedList<IRxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
			// A device with no router model contributes nothing: both per-device lists stay empty,
			// and the addAll calls below add no flows.
			if (router != null) {
                for (IRouterMediaModel model : router.getMediaModels()) {
                    // Only indices 0 to numActiveTxFlows minus one are read, so only active flows
                    // are collected.
                    for (int f=0, n=model.numActiveTxFlows(); f<n; f++) {
                        ITxFlow flow = model.activeTxFlowAtIndex(f);
                        deviceTxFlows.add(flow);
                    }
                    for (int f=0, n=model.numActiveRxFlows(); f<n; f++) {
                        IRxFlow flow = model.activeRxFlowAtIndex(f);
                        deviceRxFlows.add(flow);
                    }
                }
			}
			mTxFlowList.addAll(deviceTxFlows);
			mRxFlowList.addAll(deviceRxFlows);
			// These records are what removeFlows and the update methods later diff against or
			// withdraw.
			mTxFlows = deviceTxFlows;
			mRxFlows = deviceRxFlows;
		}

		@SuppressWarnings("unchecked")
		public void updateTxFlows() {
			IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
			List<ITxFlow> deviceTxFlows = new ObservableSortedList<ITxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
			List<ITxFlow> addedTxFlows = new ArrayList<ITxFlow>();
			for (IRouterMediaModel model : router.getMediaModels()) {
                for (int f=0, n=model.numActiveTxFlows(); f<n; f++) {
                    ITxFlow flow = model.activeTxFlowAtIndex(f);
        			// A flow already in the shared list (found by equals) is replaced in place
        			// with the newer object; unseen flows are batched into a single addAll.
        			// Example: previous contribution {A, B}, model now {B, C}: B is set in place,
        			// C is added, and A ends up in removedTxFlows.
        			int index = mTxFlowList.indexOf(flow);
        			if (index>=0) {
        				mTxFlowList.set(index, flow);
        			} else {
        				addedTxFlows.add(flow);
        			}
        			deviceTxFlows.add(flow);
                }
            }
			// Removal set is the previous contribution minus the current flows.
			List<ITxFlow> removedTxFlows = new ArrayList<ITxFlow>(mTxFlows);
			removedTxFlows.removeAll(deviceTxFlows);
			if (addedTxFlows.size() > 0) {
				mTxFlowList.addAll(addedTxFlows);
			}
			mTxFlows = deviceTxFlows;
			
			// Runs after mTxFlows has been replaced, so the record already matches what will
			// remain in the shared list.
			for (ITxFlow flow : removedTxFlows) {
				mTxFlowList.remove(flow);
			}
		}

		@SuppressWarnings("unchecked")
		public void updateRxFlows() {
			IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
			List<IRxFlow> deviceRxFlows = new ObservableSortedList<IRxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
			List<IRxFlow> addedRxFlows = new ArrayList<IRxFlow>();
			for (IRouterMediaModel model : router.getMediaModels()) {
                for (int f=0, n=model.numActiveRxFlows(); f<n; f++) {
                    IRxFlow flow = model.activeRxFlowAtIndex(f);
        			// Same diff as updateTxFlows, applied to the active receive flows and the
        			// shared receive list.
        			int index = mRxFlowList.indexOf(flow);
        			if (index>=0) {
        				mRxFlowList.set(index, flow);
        			} else {
        				addedRxFlows.add(flow);
        			}
        			deviceRxFlows.add(flow);
                }
            }
			List<IRxFlow> removedRxFlows = new ArrayList<IRxFlow>(mRxFlows);
			removedRxFlows.removeAll(deviceRxFlows);
			if (addedRxFlows.size() > 0) {
				mRxFlowList.addAll(addedRxFlows);
			}
			mRxFlows = deviceRxFlows;
			
			for (IRxFlow flow : removedRxFlows) {
				mRxFlowList.remove(flow);
			}
		}

		/**
		 * Resets both records to empty lists, so a second call removes nothing more.
		 */
		public void removeFlows() {
			mTxFlowList.removeAll(mTxFlows);
			mRxFlowList.removeAll(mRxFlows);
			mTxFlows = Collections.emptyList();
			mRxFlows = Collections.emptyList();
		}
	}

    @SuppressWarnings("restriction")
    private class DevicesList extends AbstractFeatureModelList {
        
        public DevicesList() {
            super(0);
        }
        
        @Override
        protected void addDevice(IDevice feature, boolean matched) {
            // The base class handles the device first; only matched devices get a flow record.
            super.addDevice(feature, matched);
            if (matched) {
                addMatching(feature);
            }
        }
        
        @Override
        protected void updateDevice(IDevice feature, boolean matched) {
            super.updateDevice(feature, matched);
            // A device that still matches after an update goes through addMatching again, and one
            // that no longer matches is withdrawn.
            if (matched) {
                addMatching(feature);
            } else {
                removeMatching(feature);
            }
        }
        
        @Override
        protected void removeDevice(IDevice feature, boolean matched) {
            // Flows are withdrawn before the base class removes the device.
            if (matched) {
                removeMatching(feature);
            }
            super.removeDevice(feature, matched);
        }
        
        @Override
        protected void featureModelUpdated(IFeatureModel model, IFeatureModel.IUpdate update) {
            // Capabilities and reset updates rebuild all flows of the device; component updates
            // refresh only one direction.
            if (update.getType() == "capabilities") {
            	IDevice d = model.getDevice();
                String name = d.getName().toLowerCase();
                
                Device _d = mMeshDevices.get(name);
                assert(_d!=null);
        		_d.updateCapabilities();
            } else if (update.getType() == "component") {
                // component 3 holds the TX flows, component 4 the RX flows
                if (update.getComponent() == 3 || update.getComponent() == 4) {
                	// Record is looked up by the same lowercased name used in addMatching.
                	IDevice d = model.getDevice();
                    String name = d.getName().toLowerCase();
                    
                    Device _d = mMeshDevices.get(name);
                    assert(_d!=null);
            		if (update.getComponent() == 3) {
            			_d.updateTxFlows();
            		}
            		else {
            			_d.updateRxFlows();
            		}
                }
            } else if (update.getType() == "reset") {
                IDevice d = model.getDevice();
                String name = d.getName().toLowerCase();
                
                Device _d = mMeshDevices.get(name);
                assert(_d!=null);
                _d.updateCapabilities();
            }
        }
    }
	
	public MediaFlowLists() {
		mTxFlowList = new ObservableSortedList<ITxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
		mRxFlowList = new ObservableSortedList<IRxFlow>(IDeviceMediaId.DEFAULT_COMPARATOR);
	}
    
	/**
	 * Hands the device source to DevicesList, which then drives addMatching and removeMatching
	 * through its callbacks.
	 */
	public void setDevices(IDevices d) {
        mDeviceList.setDevices(d);
    }

    protected void addMatching(IDevice d) {
		String name = d.getName().toLowerCase();
    	
		// The assertion expects no record for this name yet.
		assert(mMeshDevices.get(name)==null);
		
        Device _d = new Device(d);
        // Record is stored before its flows are added.
        mMeshDevices.put(name, _d);
    	_d.addFlows();
	}

    protected void removeMatching(IDevice d) {
    	String name = d.getName().toLowerCase();

    	Device _d = mMeshDevices.get(name);
        assert(_d!=null);
        
        // Flows leave the shared lists before the record is dropped from the map.
        _d.removeFlows();
    	mMeshDevices.remove(name);
    }

	/**
	 * Returns the shared list itself, which keeps changing as devices and flows change.
	 */
	public IObservableList<ITxFlow> getTxFlowList() {
		return mTxFlowList;
	}

	public IObservableList<IRxFlow> getRxFlowList() {
		return mRxFlowList;
	}
}
