/*
 * Splits the flows of an observed IAES67Flows list into two collections. getNonDanteAes67Flows
 * returns mMatchingFlows, which holds the flows not attributed to a device. getDanteAes67Flows
 * returns mFilteredFlows, which holds flows that report themselves as Dante-sourced, or whose
 * source address equals a known device's primary IP while that device's router has a matching
 * multicast RTP transmit flow. Flow-list events arrive through update(). Device and feature-model
 * events arrive through the inner DevicesObserver and can move flows from the non-Dante side to
 * the Dante side. Asserts check that each flow sits in exactly one collection.
 */
package com.quavetor.aes67;

import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.ITransportTypeConstants;
import com.quavetor.net.IpAddress;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;

public class DanteFilteredAES67Flows implements IObserver
{
	/**
	 * Flows classified as not sourced from a device; filled by addFlow when its flag is true.
	 */
	private AES67FlowCollection mMatchingFlows;
	/**
	 * Flows classified as sourced from a device (Dante-marked or attributed by address and session
	 * id).
	 */
	private AES67FlowCollection mFilteredFlows;
	private DevicesObserver mDevicesObserver;
	private IAES67Flows mFlows;
	private IDevices mDevices;
	
	public DanteFilteredAES67Flows()
	{
		mMatchingFlows = new AES67FlowCollection();
		mFilteredFlows = new AES67FlowCollection();
		mDevicesObserver = new DevicesObserver();
		
		// Sets flags at fixed indices to choose which feature models and components the devices
		// observer reports; only the first two feature-model slots are enabled.
		boolean[] fm = new boolean[4];
		boolean[][] c = new boolean[4][];
		c[0] = new boolean[7];
		c[1] = new boolean[20];
		fm[0] = true;
		c[0][3] = true;
		fm[1] = true;
		c[1][1] = true;
		mDevicesObserver.observeFeatureModels(fm);
		mDevicesObserver.observeComponents(c);
	}

	public IAES67Flows getNonDanteAes67Flows()
	{
		return mMatchingFlows;
	}
	
	public IAES67Flows getDanteAes67Flows()
	{
		return mFilteredFlows;
	}


	/*-----------------------------------------------------------------------------
	 | Observe devices to also match flows that have blocked Dante as a source.
	 |  
	 |----------------------------------------------------------------------------*/
	
	public void setDevices(IDevices devices)
	{
		// Detaches the observer from the old device list first, so no callbacks for the old
		// devices run during the rebuild.
		if (mDevices != null)
			mDevicesObserver.setDevices(null);

		// Empties both collections so the assertions in onSettingModels hold.
		flowsRemoved();
		onSettingModels();
		
		mDevices = devices;
		
		if (mDevices != null)
			mDevicesObserver.setDevices(mDevices);
		// Reclassifies every current flow against the new device list, since attribution depends
		// on device addresses.
		flowsReset();
	}

	public void setFlows(IAES67Flows flows)
	{
		// When replacing a flow list, its flows are dropped and this object stops observing it
		// before the new list is attached.
		if (mFlows != null)
		{
			flowsRemoved();
			
			mFlows.removeObserver(this);
			mFlows = null;
		}

		onSettingModels();
		
		mFlows = flows;

		if (mFlows != null)
		{
			mFlows.addObserver(this);
			// flowAdded reads mDevices for flows not marked as Dante, so devices are expected to
			// be set before such flows arrive.
			flowsAdded();
		}
	}

	protected void onSettingModels()
	{
		assert(mMatchingFlows.numAES67Flows() == 0);
		assert(mFilteredFlows.numAES67Flows() == 0);
	}
	
	private void flowsRemoved()
	{
		mMatchingFlows.resetFlows();
		mFilteredFlows.resetFlows();
	}
	
	private void flowsAdded()
	{
		for (int i = 0; i < mFlows.numAES67Flows(); i++)
			flowAdded(mFlows.AES67FlowAtIndex(i));
	}

	
	/**
	 * The flag chooses the target collection: true puts the flow in mMatchingFlows (non-Dante),
	 * false puts it in mFilteredFlows.
	 */
	protected void addFlow(IAES67Flow flow, boolean matchingToOriginatingDevice)
	{
		assert !mMatchingFlows.contains(flow);
		assert !mFilteredFlows.contains(flow);
		
		if (matchingToOriginatingDevice)
			mMatchingFlows.addFlow(flow);
		else
			mFilteredFlows.addFlow(flow);
	}

	protected void removeFlow(IAES67Flow flow, boolean matchingToOriginatingDevice)
	{
		if (matchingToOriginatingDevice)
			mMatchingFlows.removeFlow(flow);
		else
			mFilteredFlows.removeFlow(flow);
	}
	

	/**
	 * Classifies one flow. For example, a flow from address A with session 42 goes to the Dante
	 * side when a device with primary address A has an active multicast RTP transmit flow with
	 * session 42. A device with address A but no such transmit flow leaves the search running, and
	 * the loop stops at the first device that claims the flow.
	 */
	private final void flowAdded(IAES67Flow flow)
	{
		assert !mMatchingFlows.contains(flow);
		assert !mFilteredFlows.contains(flow);

		boolean sourcedFromDevice = false;

		if (flow.isSourceDante())
		{
			sourcedFromDevice = true;
		}
		else
		{
			for (int d = 0; !sourcedFromDevice && d < mDevices.numDevices(); d++)
			{
				IDevice device = mDevices.deviceAtIndex(d);

				IpAddress addr = DeviceUtils.getPrimaryIpAddress(device);
				if (addr != null && addr.compareTo(flow.getSrcAddress()) == 0)
					sourcedFromDevice = flowAttributedToDevice(flow, device);
			}
		}

		// The flag is negated because addFlow's true means the flow was not sourced from a device.
		addFlow(flow, !sourcedFromDevice);
		
		assert mMatchingFlows.contains(flow) != mFilteredFlows.contains(flow);
	}

	private final void flowRemoved(IAES67Flow flow)
	{
		// Finds which collection holds the flow, so the caller does not need to know its
		// classification.
		if (mMatchingFlows.contains(flow))
		{
			assert !mFilteredFlows.contains(flow);
			removeFlow(flow, true);
		}
		else
		{
			assert mFilteredFlows.contains(flow);
			removeFlow(flow, false);
		}

		assert !mMatchingFlows.contains(flow);
		assert !mFilteredFlows.contains(flow);
	}

	/**
	 * Rebuilds both collections from scratch, used after a list-level "reset" and after a
	 * device-list change.
	 */
	private void flowsReset()
	{
		mMatchingFlows.resetFlows();
		mFilteredFlows.resetFlows();

		if (mFlows != null)
		{
			for (int f = 0; f < mFlows.numAES67Flows(); f++)
				flowAdded(mFlows.AES67FlowAtIndex(f));
		}
	}
	
	@Override
	public void update(IObservable observed, Object arg) 
	{
		if (observed instanceof IAES67Flows)
		{
			IAES67Flows.Update update = (IAES67Flows.Update) arg;
			// A "replaced" event is handled as remove-then-add, so the new flow is reclassified
			// rather than inheriting the old flow's side.
			if (update.getType() == "added")
				flowAdded(update.getNewFlow());
			else if (update.getType() == "replaced")
			{
				flowRemoved(update.getOldFlow());
				flowAdded(update.getNewFlow());
			}
			else if (update.getType() == "removed")
				flowRemoved(update.getOldFlow());
			else if (update.getType() == "reset")
				flowsReset();
		}
	}
	
	
	/**
	 * Each callback lets the superclass update its state first and then rechecks the affected
	 * device. onDeviceAdded instead checks before calling the superclass.
	 */
	private class DevicesObserver extends AbstractDevicesObserver
	{
		@Override	
		public void onComponentAdded(IFeatureModel fm, int index) 
		{ 
			super.onComponentAdded(fm, index);

			checkDeviceUpdated(fm.getDevice());
		}
		
		@Override	
		public void onComponentUpdated(IFeatureModel fm, int index) 
		{ 
			super.onComponentUpdated(fm, index);

			checkDeviceUpdated(fm.getDevice());
		}

		@Override	
		public void onRouterAddressChanged(IRouterModel router)
		{
			super.onRouterAddressChanged(router);

			checkDeviceUpdated(router.getDevice());
		}
		
		@Override
		public void onComponentRemoved(IFeatureModel fm, int index) 
		{ 
			super.onComponentRemoved(fm, index);

			checkDeviceUpdated(fm.getDevice());
		}

		@Override	
		protected void onFeatureModelAdded(IFeatureModel fm)
		{
			super.onFeatureModelAdded(fm);	

			checkDeviceUpdated(fm.getDevice());
		}

		@Override	
		protected void onFeatureModelRemoved(IDevice device, int fmType)
		{
			super.onFeatureModelRemoved(device, fmType);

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
	 * Moves non-Dante flows that a newly seen device now claims to the Dante side.
	 */
	private void checkDeviceAdded(IDevice device)
	{
		IpAddress addr = DeviceUtils.getPrimaryIpAddress(device);

		ArrayList<IAES67Flow> flowsMatchingDevice = new ArrayList<IAES67Flow>();
		
		if (addr != null)
		{
			// Matches are collected first and moved afterwards, because moving them inside this
			// loop would change mMatchingFlows while it is being iterated.
			for (IAES67Flow f : mMatchingFlows)
			{
				if (addr.compareTo(f.getSrcAddress()) == 0)
				{
					if (flowAttributedToDevice(f, device))
						flowsMatchingDevice.add(f);
				}
			}

			if (flowsMatchingDevice.isEmpty() == false)
			{
				for (IAES67Flow f : flowsMatchingDevice)
				{
					removeFlow(f, true);
					addFlow(f, false);
				}
			}
		}
	}


	/**
	 * True only when the device's router has an active transmit flow with at least one network, an
	 * RTP/IP transport, multicast, and a session id equal to the flow's session id.
	 */
	private boolean flowAttributedToDevice(IAES67Flow flow, IDevice device)
	{
		if (device == null || flow == null || flow.getFlowId() == null)
			return false;

		IRouterModel router = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
		if (router == null)
			return false;

		IRouterMediaModel mediaModel = router.getMediaModel(3);
		
		for (int t = 0; t < mediaModel.numActiveTxFlows(); t++)
		{
			ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(t);
			if (txFlow.numNetworks() > 0 && txFlow.getTransport() != null && 
				txFlow.getTransport().getTransportType() == ITransportTypeConstants.TRANSPORT_RTP_IP && txFlow.isMulticast() && 
				txFlow.getSessionId() == flow.getFlowId().getSessionId())
				return true;
		}
		
		return false;
	}

	/**
	 * Flows only move toward the Dante collection here. A flow returns to the non-Dante side only
	 * when it is re-added or the list is reset.
	 */
	private void checkDeviceUpdated(IDevice device)
	{
		// if this device was source for any existing matching flows, move them to non-matching flows!

		IpAddress addr = DeviceUtils.getPrimaryIpAddress(device);

		ArrayList<IAES67Flow> flowsMatchingDevice = new ArrayList<IAES67Flow>();
		
		if (addr != null)
		{
			for (IAES67Flow f : mMatchingFlows)
			{
				if (addr.compareTo(f.getSrcAddress()) == 0)
				{
					if (flowAttributedToDevice(f, device))
						flowsMatchingDevice.add(f);
				}
			}

			if (flowsMatchingDevice.isEmpty() == false)
			{
				for (IAES67Flow f : flowsMatchingDevice)
				{
					removeFlow(f, true);
					addFlow(f, false);
				}
			}
		}
	}

	private void checkDeviceRemoved(IDevice device)
	{
	}
	
	@Override
	public String toString()
	{
		return "DanteFilteredAES67Flows";
	}
}
