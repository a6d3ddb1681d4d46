package com.quavetor.router;

import com.quavetor.dante.AbstractFeatureModelList;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.IObservableList;
import com.quavetor.util.ObservableSortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The implementation of the Channel Lists, built from the router models of all matching devices.
 * 
 */
public class MediaChannelLists implements IMediaChannelLists {

    private static final boolean DEBUG = false;
    /**
     * Receives device add, update and remove callbacks and passes matched devices on to
     * addMatching and removeMatching.
     */
    private DevicesList mDeviceList = new DevicesList();
	/**
	 * Keyed by the lower-cased device name, so names that differ only in case share one entry.
	 */
	private HashMap<String, Device> mMeshDevices = new HashMap<String, Device>();
	/**
	 * Holds the TX channels of every matched device in one sorted list. Each Device records the
	 * entries it added so it can take back exactly those.
	 */
	private ObservableSortedList<ITxChannel> mTxChannelList;
	private ObservableSortedList<IRxChannel> mRxChannelList;
	 
	/**
	 * Per-device record of the channels this device has put into the shared TX and RX lists.
	 */
	private class Device {
		private IDevice mDevice;
		private List<ITxChannel> mTxChannels;
		private List<IRxChannel> mRxChannels;
		 
		public Device(IDevice device) {
			mDevice = device;
			// Starts empty, so calling removeChannels before addChannels removes nothing.
			mTxChannels = Collections.emptyList();
			mRxChannels = Collections.emptyList();
		}

        /**
         * React to update to the capabilities of the device
         */
		@SuppressWarnings("unchecked")
		public void updateCapabilities() {
			// Removing first keeps channels that survive a capability change from appearing twice
			// in the shared lists.
			removeChannels();
			addChannels();
		}

        /**
         * Add channels.
         * <P>
         * When initially constructed, or after the device capabilities have
         * changed the items in the mTxChannels and mRxChannels lists. The TX and
         * RX signals are added to the TX and RX lists.
         */
		@SuppressWarnings("unchecked")
		public void addChannels() {
            // Model 0 is read as the router model. When it is null the device adds no channels but
            // still records empty lists.
            IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
            List<ITxChannel> deviceTxChannels = new ObservableSortedList<ITxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
            List<IRxChannel> deviceRxChannels = new ObservableSortedList<IRxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
            if (router != null) {
                for (IRouterMediaModel model : router.getMediaModels()) {
                    deviceTxChannels.addAll(model.getTxChannels());
                    deviceRxChannels.addAll(model.getRxChannels());
                }
            }
            // The recorded lists hold exactly what was added here, so removeChannels can later
            // remove the same entries.
            mTxChannelList.addAll(deviceTxChannels);
            mRxChannelList.addAll(deviceRxChannels);
            mTxChannels = deviceTxChannels;
            mRxChannels = deviceRxChannels;
        }
		
        /**
         * Update the list of TX channels.
         * <P>
         * When a component has changed, go through the devices transmit signal
         * information and compare with the transmit signal list to see what has
         * been added or removed.
         */
		@SuppressWarnings("unchecked")
		public void updateTxChannels() {
		    IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
		    List<ITxChannel> deviceTxChannels = new ObservableSortedList<ITxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
		    List<ITxChannel> addedTxChannels = new ArrayList<ITxChannel>();
	        for (IRouterMediaModel model : router.getMediaModels()) {
	            IChannelList<ITxChannel> txChans = model.getTxChannels();
	            for (ITxChannel chan : txChans) {
	                // A channel already in the shared list is replaced in place by the current
	                // object instead of being added again.
	                int index = mTxChannelList.indexOf(chan);
	                if (index>=0) {
	                    mTxChannelList.set(index, chan);
	                } else {
	                    addedTxChannels.add(chan);
	                }
	                deviceTxChannels.add(chan);
	            }
	        }
	        // Removed means recorded before but not reported now. For example, with {a,b,c} before
	        // and {b,c,d} now, a is removed and d is added.
	        List<ITxChannel> removedTxChannels = new ArrayList<ITxChannel>(mTxChannels);
	        removedTxChannels.removeAll(deviceTxChannels);
	        if (addedTxChannels.size() > 0) {
	            mTxChannelList.addAll(addedTxChannels);
	        }
	        mTxChannels = deviceTxChannels;
	        
	        for (ITxChannel chan : removedTxChannels) {
	            mTxChannelList.remove(chan);
	        }
		}

         /**
         * Update the list of RX channels.
         * <P>
         * When a component has changed, go through the devices receive signal
         * information and compare with the receive signal list to see what has
         * been added or removed.
         */
		@SuppressWarnings("unchecked")
		public void updateRxChannels() {
            // Same reconciliation as updateTxChannels, applied to the RX list.
            IRouterModel router = (IRouterModel)mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
            List<IRxChannel> deviceRxChannels = new ObservableSortedList<IRxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
            List<IRxChannel> addedRxChannels = new ArrayList<IRxChannel>();
            for (IRouterMediaModel model : router.getMediaModels()) {
                IChannelList<IRxChannel> rxChans = model.getRxChannels();
                for (IRxChannel chan : rxChans) {
                    int index = mRxChannelList.indexOf(chan);
                    if (index>=0) {
                        mRxChannelList.set(index, chan);
                    } else {
                        addedRxChannels.add(chan);
                    }
                    deviceRxChannels.add(chan);
                }
            }
            List<IRxChannel> removedRxChannels = new ArrayList<IRxChannel>(mRxChannels);
            removedRxChannels.removeAll(deviceRxChannels);
            if (addedRxChannels.size() > 0) {
                mRxChannelList.addAll(addedRxChannels);
            }
            mRxChannels = deviceRxChannels;
            
            for (IRxChannel chan : removedRxChannels) {
                mRxChannelList.remove(chan);
            }
		}

		public void removeChannels() {
			// Afterwards both recorded lists are empty, so a second call changes nothing.
			mTxChannelList.removeAll(mTxChannels);
			mRxChannelList.removeAll(mRxChannels);
			mTxChannels = Collections.emptyList();
			mRxChannels = Collections.emptyList();
		}
	}

    @SuppressWarnings("restriction")
    private class DevicesList extends AbstractFeatureModelList {
        
        public DevicesList() {
            super(0);
        }
        
        @Override
        protected void addDevice(IDevice feature, boolean matched) {
            // The base class handles the device first. Its channels are added only when it
            // matches.
            super.addDevice(feature, matched);
            if (matched) {
                addMatching(feature);
            }
        }
        
        @Override
        protected void updateDevice(IDevice feature, boolean matched) {
            // A device that still matches after an update goes through addMatching. One that no
            // longer matches is removed.
            super.updateDevice(feature, matched);
            if (matched) {
                addMatching(feature);
            } else {
                removeMatching(feature);
            }
        }
        
        @Override
        protected void removeDevice(IDevice feature, boolean matched) {
            // Channels are removed before the base class drops the device, which is the reverse of
            // the order in addDevice.
            if (matched) {
                removeMatching(feature);
            }
            super.removeDevice(feature, matched);
        }
        
        @Override
        protected void featureModelUpdated(IFeatureModel model, IFeatureModel.IUpdate update) {
            // "capabilities" and "reset" rebuild all of the device's channels. A component update
            // refreshes only one list.
            if (update.getType() == "capabilities") {
            	IDevice d = model.getDevice();
                String name = d.getName().toLowerCase();
                
                // Looked up by the same lower-cased name that addMatching used as the key.
                Device _d = mMeshDevices.get(name);
                assert(_d!=null);
        		_d.updateCapabilities();
            } else if (update.getType() == "component") {
                // component 0 holds the TX channels, component 1 the RX channels
                if (update.getComponent() == 0 || update.getComponent() == 1) {
                	IDevice d = model.getDevice();
                    String name = d.getName().toLowerCase();
                    
                    Device _d = mMeshDevices.get(name);
                    assert(_d!=null);
            		if (update.getComponent() == 0) {
            			_d.updateTxChannels();
            		}
            		else {
            			_d.updateRxChannels();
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
    
	public MediaChannelLists() {
		// Both shared lists use the same comparator as the per-device lists.
		mTxChannelList = new ObservableSortedList<ITxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
		mRxChannelList = new ObservableSortedList<IRxChannel>(IDeviceMediaId.DEFAULT_COMPARATOR);
	}
    
	@Override
    public void setDevices(IDevices d) {
        mDeviceList.setDevices(d);
    }

    /**
     * Add a device to the system. It gets stored in the lookup hashmap, and the
     * media TX and RX channels added to the channel lists.
     */
	protected void addMatching(IDevice d) {
		String name = d.getName().toLowerCase();
    	
		// Precondition: no device with the same lower-cased name is registered. This is only
		// checked when assertions are enabled.
		assert(mMeshDevices.get(name)==null);
		
        Device _d = new Device(d);
        mMeshDevices.put(name, _d);
    	_d.addChannels();
	}
	
    /**
     * Remove a device from the system. It gets removed from the lookup hashmap,
     * and the media TX and RX channels removed from the channel lists.
     */
	protected void removeMatching(IDevice d) {
    	String name = d.getName().toLowerCase();

    	Device _d = mMeshDevices.get(name);
        assert(_d!=null);
        
        // Channels leave the shared lists before the entry is discarded, while the Device still
        // knows what it added.
        _d.removeChannels();
    	mMeshDevices.remove(name);
    }

	public IObservableList<ITxChannel> getTxChannelList() {
		// Returns the live shared list, so its contents change as devices are added, updated and
		// removed.
		return mTxChannelList;
	}

	public IObservableList<IRxChannel> getRxChannelList() {
		return mRxChannelList;
	}
}
