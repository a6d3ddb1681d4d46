package com.quavetor.aes67;

import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.net.IpAddress;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;

/**
 *
 * Filtered collection of AES67 RTP audio flows given a collection of IRtpFlows and list of IDevices.
 * 
 * <p>
 * Attempts to find _one_ matching device for RTP audio flow.
 *
 * The collection of IDevices arrives asynchronously therefore RTP flows are initially added to the non-Dante
 * set. When the matching (if at all) device is added the appropriate AES67 flows are re-positioned from the
 * non-Dante set to the Dante set.
 */
public class DanteFilteredRtpFlows implements IObserver
{

	/**
	 * Collection of RTP flows not attributed to a Dante device.
	 */
	private RtpFlowCollection mMatchingFlows;

	/**
	 * Collection of RTP flows attributed to a Dante device.
	 */
	private RtpFlowCollection mFilteredFlows;

	/**
	 * Collection of RTP flows (input).
	 */
	private IRtpFlows mFlows;

	/**
	 * Collection of Dante devices (input)
	 */
	private IDevices mDevices;

	/**
	 * Inner class used to observe list of devices and extract list of (pseudo) IP router models which are assumed to
	 * transmit AES67 audio flows.
	 */
	private class DevicesObserver extends AbstractDevicesObserver
	{

		@Override
		public void onComponentAdded(IFeatureModel featureModel, int index)
		{
			super.onComponentAdded(featureModel, index);
			checkDeviceUpdated(featureModel.getDevice());
		}

		@Override
		public void onComponentUpdated(IFeatureModel featureModel, int index)
		{
			super.onComponentUpdated(featureModel, index);
			checkDeviceUpdated(featureModel.getDevice());
		}
		
		@Override
		public void onRouterAddressChanged(IRouterModel model)
		{
			super.onRouterAddressChanged(model);
			checkDeviceUpdated(model.getDevice());
		}
		
		@Override
		public void onComponentRemoved(IFeatureModel featureModel, int index)
		{
			super.onComponentRemoved(featureModel, index);
			checkDeviceUpdated(featureModel.getDevice());
		}
		
        @Override
        protected void onFeatureModelAdded(IFeatureModel featureModel)
        {
            super.onFeatureModelAdded(featureModel);
            checkDeviceUpdated(featureModel.getDevice());
        }

        @Override
        protected void onFeatureModelRemoved(IDevice device, int featureId)
        {
            super.onFeatureModelRemoved(device, featureId);
            checkDeviceUpdated(device);
        }

        @Override
		protected void onDeviceAdded(IDevice device)
		{
			checkDeviceAdded(device);
			super.onDeviceAdded(device);
		}

		@Override
		protected void onDeviceRemoved(IDevice device)
		{
			super.onDeviceRemoved(device);
			checkDeviceRemoved(device);
		}

	}

	/**
	 * Single class member used to notify of device changes.
	 */
	private DevicesObserver mDevicesObserver = new DevicesObserver();
	
	/**
	 * Default instance. You must later supply a collection of RFs and Devices in order to get a meaningful list of
	 * AES67 RTP flows.
	 */
	public DanteFilteredRtpFlows()
	{
		// mMatchingFlows holds flows not attributed to a Dante device and mFilteredFlows holds
		// those that are. Every input flow sits in exactly one of the two.
		mMatchingFlows = new RtpFlowCollection();
		mFilteredFlows = new RtpFlowCollection();

        // Configure set of devices dependencies
        boolean fDependencies[] = {
            true, // Router
            true,
            false,
            false,
        };

        // Keep these in step with flowAttributedToDevice, which reads the router model via
        // getModel(0) and its getMediaModel(3). Changes there only trigger a recheck if they are
        // observed here.
        boolean cDependencies[][] = {
            // Router: MediaModel[3] (Rx Tx)
            new boolean[] { false, false, false, true, false, false, false },
            new boolean[] { false, true, false, false,  //  0-3
                            false, false, false, false, //  4-7
                            false, false, false, false, //  8-11
                            false, false, false, false, // 12-15
                            false, false, false, false, // 16-19
                            false },                    // 20
            null,
            null,
        };

        mDevicesObserver.observeFeatureModels(fDependencies);
        mDevicesObserver.observeComponents(cDependencies);
	}

	public IRtpFlows getNonDanteRtpFlows()
	{
		return mMatchingFlows;
	}

	public IRtpFlows getDanteRtpFlows()
	{
		return mFilteredFlows;
	}


	/**
	 * Assign new IDevices to this refresher.
	 * 
	 * @param devices
	 */
	public void setDevices(IDevices devices)
	{
		// remove self as Devices' observer.
		if (mDevices != null)
		{
		    mDevicesObserver.setDevices(null);
		}

		flowsRemoved();
		onSettingModels();
		mDevices = devices;
		
		// register self as new Devices object
		if (mDevices != null)
		{
		    mDevicesObserver.setDevices(mDevices);
		}
		flowsReset();
	}

	/**
	 * Assign new RTP flows to this refresher
	 * 
	 * @param flows
	 */
	public void setFlows(IRtpFlows flows)
	{
		// remove self as Flows observer.
		if (mFlows != null)
		{
		    // Both sets are emptied before onSettingModels checks that they are empty.
		    flowsRemoved();
			mFlows.removeObserver(this);
			mFlows = null;
		}

		onSettingModels();
		mFlows = flows;
		
		// register self as new Router Audio Flows
		if (mFlows != null)
		{
			mFlows.addObserver(this);
			// This classifies the flows already present; later changes arrive through update.
			flowsAdded();
		}
	}

	/**
	 * Precondition for swapping either input: both internal sets are empty. This is checked only
	 * when assertions are enabled.
	 */
	protected void onSettingModels()
	{
		assert (mMatchingFlows.numRtpFlows() == 0);
		assert (mFilteredFlows.numRtpFlows() == 0);
	}
	
	private void flowsRemoved()
	{
		mMatchingFlows.resetFlows();
		mFilteredFlows.resetFlows();
	}
	
	/**
	 * Adds every flow of the input collection to the internal sets.
	 */
	private void flowsAdded()
	{
		for (int i = 0; i < mFlows.numRtpFlows(); ++i)
		{
			IRtpFlow flow = mFlows.rtpFlowAtIndex(i);
			flowAdded(flow);
		}
	}

	/**
	 * Add flow to correct internal set. Flow should not already be present in any set.
	 * 
     * @param flow
     * @param matches
     */
    protected void addFlow(IRtpFlow flow, boolean matches)
    {
        assert !mMatchingFlows.contains(flow);
        assert !mFilteredFlows.contains(flow);

        // matches is true for flows not attributed to a Dante device. Those go to mMatchingFlows,
        // which getNonDanteRtpFlows returns.
        if (matches)
        {
            mMatchingFlows.addFlow(flow);
        }
        else
        {
            mFilteredFlows.addFlow(flow);
        }
    }
    
    /**
     * Remove flow from correct internal set. 
     * 
     * @param flow
     * @param matches If true remove from matching set else remove from filtered set. 
     */
    protected void removeFlow(IRtpFlow flow, boolean matches)
    {
        if (matches)
        {
            mMatchingFlows.removeFlow(flow);
        }
        else
        {
            mFilteredFlows.removeFlow(flow);
        }
    }
    
	/**
	 * Add an AES67 flow to the internal sets. If the flow is attributed to a Dante device it is added to
	 * {@link #mFilteredFlows}, else it is added to {@link #mMatchingFlows}.
	 * 
	 * @param flow
	 */
	private final void flowAdded(IRtpFlow flow)
	{
		assert !mMatchingFlows.contains(flow);
		assert !mFilteredFlows.contains(flow);

		boolean foundMatching = false;

		//
		// if the source is a Dante device, the flow
		// is advertised as a Dante RTP flow, therefore must be
		// kept out of the non-Dante set
		//

		if (flow.isSourceDante())
		{
			foundMatching = true;
		}

		// The loop stops at the first device that claims the flow. With no devices set, the flow
		// goes to the non-Dante set and may move later via checkDeviceAdded or checkDeviceUpdated.
		for (int i = 0; !foundMatching && mDevices != null && i < mDevices.numDevices(); ++i)
		{
			IDevice device = mDevices.deviceAtIndex(i);
			IpAddress deviceAddr = DeviceUtils.getPrimaryIpAddress(device);
			
			// A matching primary address alone is not enough; the device must also transmit a Tx
			// flow with the same session id.
			if (deviceAddr != null && deviceAddr.compareTo(flow.getSrcIpAddress()) == 0)
			{
			    foundMatching = flowAttributedToDevice(flow, device);
			}
		}

		// The flag is negated because addFlow's matches flag means "not attributed to Dante".
		addFlow(flow, !foundMatching);

		assert (mMatchingFlows.contains(flow) == !mFilteredFlows.contains(flow));
	}

	/**
	 * When removing and flow, we do not know if it has been added to the filtered list or the matching list, therefore
	 * we need to check which list is contains flow first.
	 * 
	 * @param flow
	 */
	private final void flowRemoved(IRtpFlow flow)
	{
		if (mMatchingFlows.contains(flow))
		{
            assert !mFilteredFlows.contains(flow);
			removeFlow(flow, true);
		}
		else
		{
			assert (mFilteredFlows.contains(flow));
			removeFlow(flow, false);
		}

        assert !mMatchingFlows.contains(flow);
        assert !mFilteredFlows.contains(flow);
	}

	/**
	 * Input set of flows has been reset.
	 */
	private void flowsReset()
	{
		mMatchingFlows.resetFlows();
		mFilteredFlows.resetFlows();

		if (mFlows != null)
		{
			for (int i = 0; i < mFlows.numRtpFlows(); ++i)
			{
				IRtpFlow flow = mFlows.rtpFlowAtIndex(i);
				flowAdded(flow);
			}
		}
	}

	@Override
	public void update(IObservable o, Object arg)
	{
		if (o instanceof IRtpFlows)
		{
			// This assumes every IRtpFlows source passes an IRtpFlows.Update; any other argument
			// throws ClassCastException.
			IRtpFlows.Update update = (IRtpFlows.Update) arg;

			// Types are compared by reference, so they must be the same string literals
			// AbstractRtpFlows passes. An equal string built at runtime matches no branch.
			if (update.getType() == "added")
			{
				flowAdded(update.getNewFlow());
			}
			else if (update.getType() == "replaced")
			{
				// A replacement is handled as remove then add, so the new flow is classified
				// afresh rather than inheriting the old flow's set.
				flowRemoved(update.getOldFlow());
				flowAdded(update.getNewFlow());
			}
			else if (update.getType() == "removed")
			{
				flowRemoved(update.getOldFlow());
			}
			else if (update.getType() == "reset")
			{
				flowsReset();
			}
		}
	}

	/**
	 * Called after a new device has been added. The new device may have become the transmitter of flows that previously
	 * were attributed to a generic network source address, hence the check.
	 */
	private void checkDeviceAdded(IDevice newDevice)
	{
	    IpAddress deviceAddr = DeviceUtils.getPrimaryIpAddress(newDevice);
		// Flows are collected first and moved afterwards, because moving them inside the loop
		// would modify mMatchingFlows while it is being iterated.
		ArrayList<IRtpFlow> matchingFlows = new ArrayList<IRtpFlow>();

		if (deviceAddr != null)
		{
			// Only the non-Dante set is scanned. Here flows move from the non-Dante set to the
			// Dante set, never back.
			for (IRtpFlow matchingFlow : mMatchingFlows)
			{
				if (deviceAddr.compareTo(matchingFlow.getSrcIpAddress()) == 0)
				{
					if (flowAttributedToDevice(matchingFlow, newDevice))
					{
						matchingFlows.add(matchingFlow);
					}
				}

			}

			if (!matchingFlows.isEmpty())
			{
				for (IRtpFlow flow : matchingFlows)
				{
					removeFlow(flow, true);
					addFlow(flow, false);
				}
			}
		}
	}

	private boolean flowAttributedToDevice(IRtpFlow aes67flow, IDevice device)
	{
		// A missing device or flow counts as not attributed.
		if (device == null || aes67flow == null) { return false; }

		// This throws ClassCastException if model 0 is not an IRouterModel. A null model means the
		// flow is not attributed.
		IRouterModel mRouterModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);

		if (mRouterModel == null) { return false; }

		IRouterMediaModel mediaModel = mRouterModel.getMediaModel(3);

		// The source address is matched by the caller. Here a Tx flow counts only if it is
		// multicast RTP audio on at least one network with the same session id.
		for (int i = 0; i < mediaModel.numActiveTxFlows(); ++i)
		{
			ITxFlow flow = mediaModel.activeTxFlowAtIndex(i);
			// check to see if the Tx flow has multicast data
			if (flow.numNetworks() > 0 && flow.isMulticast() && flow.isRtpAudio()
					&& flow.getSessionId() == aes67flow.getSessionId()) { return true; }
		}

		return false;
	}

	private void checkDeviceUpdated(IDevice device)
	{
	    // This is the same one-way move as checkDeviceAdded, run on each observed router or
	    // feature change. A device that starts transmitting a flow after it was added still claims
	    // it.
	    IpAddress deviceAddr = DeviceUtils.getPrimaryIpAddress(device);
		ArrayList<IRtpFlow> matchingFlows = new ArrayList<IRtpFlow>();

		if (deviceAddr != null)
		{
			for (IRtpFlow matchingFlow : mMatchingFlows)
			{
				if (deviceAddr.compareTo(matchingFlow.getSrcIpAddress()) == 0)
				{
				    if (flowAttributedToDevice(matchingFlow, device))
				    {
				        matchingFlows.add(matchingFlow);
				    }
				}
			}
						
			if (!matchingFlows.isEmpty())
			{
				for (IRtpFlow flow : matchingFlows)
				{
					removeFlow(flow, true);
					addFlow(flow, false);
				}
			}
		}
	}

	private void checkDeviceRemoved(IDevice oldDevice)
	{
	}
	
	@Override
	public String toString()
	{
	    return "DanteFilteredRtpFlows";
	}
}
