package com.quavetor.ptp;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractFeatureModelList;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.util.DefaultObservable;

import java.util.ArrayList;

/**
 * List of all device that are known to be the PTP Master for any interface.  Generally there will
 * only be one or two devices in this list.  Notifies observers when devices become or cease to be
 * masters.
 */
public class MasterDevicesList extends DefaultObservable implements IDanteConstants, IConmonConstants
{
	public static class Update
	{
		private String mType;
		private IDevice mDevice;
		private int mNetwork;

		private void set(String type, IDevice device, int network)
		{
			mType = type;
			mDevice = device;
			mNetwork = network;
		}

		public String getType()
		{
			return mType;
		}

		public IDevice getDevice()
		{
			return mDevice;
		}

		public int getNetwork()
		{
			return mNetwork;
		}
	}

	/**
	 * A single Update is reused for every notification. Observers must read it during the
	 * callback, because the next change overwrites it.
	 */
	private Update mUpdate = new Update();
	private FeatureModelList mFeatureModels = new FeatureModelList();
	/**
	 * Holds one list per network index, fixed at two. Any network other than 0 or 1 throws
	 * ArrayIndexOutOfBoundsException in numMasters and masterAtIndex.
	 */
	private ArrayList mMasterDevices[] = new ArrayList[2];

	class FeatureModelList extends AbstractFeatureModelList
	{
		public FeatureModelList()
		{
			// Conmon model
			super(1);
		}

		protected void addDevice(IDevice device, boolean matches)
		{
			super.addDevice(device, matches);
			
			if (matches)
			{
				checkMaster(device);
			}
		}

		protected void updateDevice(IDevice device, boolean matches)
		{
			super.updateDevice(device, matches);
			// Checked even when the device no longer matches, so a device that drops out of the
			// match is still taken off the master lists.
			checkMaster(device);
		}

		protected void removeDevice(IDevice device, boolean matches)
		{
			if (matches)
			{
				checkMaster(device);
			}
			
			super.removeDevice(device, matches);
		}

		protected void featureModelUpdated(IFeatureModel model, IFeatureModel.IUpdate update)
		{
			if (update.getType() != "component")
			{
				return;
			}

			// Only the interfaces (1) and clock (2) components matter
			if (!(update.getComponent() == 1 || update.getComponent() == 2))
			{
				return;
			}

			checkMaster(model.getDevice());
		}

		public String toString()
		{
			return("MDL");
		}
	}

	public MasterDevicesList()
	{
		super();

		for (int n=0; n<2; n++)
		{
			mMasterDevices[n] = new ArrayList();
		}
	}

	/**
	 * Sets the devices property. This binds the list to the devices visible on the network.
	 *
	 * @param devices
	 */
	public void setDevices(IDevices devices)
	{
		mFeatureModels.setDevices(devices);
	}

	/**
	 * Called when a device becomes or ceases to be a master.  Fires a change event.
	 * @param type String with values of "added", or "removed"
	 * @param device the master Device
	 * @param network int index of the network on which the device is the Master.
	 */
	private void fireChanges(String type, IDevice device, int network)
	{
		mUpdate.set(type, device, network);
		notifyObservers(mUpdate);
	}

	/**
	 * Retrieves the number of Master Devices for the network.
	 * @param network int index of the network whose master count is being retrieved.
	 * @return The number of master devices for the given network.
	 */
	public int numMasters(int network)
	{
		return mMasterDevices[network].size();
	}

	/**
	 * Retrieves the master Device for the network.
	 * @param network int index of the network whose master is being retrieved.
	 * @param index The index of the master to retrieve
	 * @return The master Device.
	 */
	public IDevice masterAtIndex(int network, int index)
	{
		return (IDevice) mMasterDevices[network].get(index);
	}

	/**
	 * Check if the specified device is the master for any interfaces.
	 * 
	 * @param device
	 */
	private void checkMaster(IDevice device)
	{
		// Model index 1 is the Conmon model, as set by super(1). A null model makes the device
		// count as master on no network, which removes it from both lists.
		IConmonModel conmon = (IConmonModel) device.getModel(FEATURE_CONMON);

		int n;

		// Each network is judged on its own. One device can be master on both networks and fire
		// two events.
		for (n=0; n<2; n++)
		{
			if ((conmon != null) && isMaster(conmon, n))
			{
				// The contains check keeps each list free of duplicates and fires "added" only
				// when the device first becomes master.
				if (!mMasterDevices[n].contains(device))
				{
					mMasterDevices[n].add(device);

					fireChanges("added", device, n);
				}
			}
			else
			{
				if (mMasterDevices[n].contains(device))
				{
					mMasterDevices[n].remove(device);

					fireChanges("removed", device, n);
				}
			}
		}
	}

	/**
	 * Returns whether the specified Conmon device is the master device for the specified network
	 * interface.
	 * 
	 */
	protected boolean isMaster(IConmonModel conmon, int network)
	{
		// Component indexes 2 (clock) and 1 (interfaces) are the same ones featureModelUpdated
		// listens for.
		IConmonModel.IClock clock = (IConmonModel.IClock) conmon.componentAtIndex(COMPONENT_CLOCKING);
		IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmon.componentAtIndex(COMPONENT_INTERFACES);

		// If no clock present then can't be master.
		if (clock == null)
		{
			return false;
		}

		// If Conmon doesn't support this interface then can't be master.
		if (network >= clock.numPorts())
		{
			return false;
		}

		IConmonModel.IClock.IPort port = clock.portAtIndex(network);

		// If not in master mode (6) then can't be master.
		if (port.getState() != IPtpConstants.PORT_STATE_MASTER)
		{
			return false;
		}

		// If interface not up then can't be master.
		if ((interfaces != null) && (network < interfaces.numInterfaces()))
		{
			IConmonModel.IInterfaces.IInterface _interface = interfaces.interfaceAtIndex(network);

			if (!_interface.isUp())
			{
				return false;
			}
		}

		// This is also reached when interface data is absent or has fewer entries than the network
		// index. Only an interface known to be down rules the device out.
		return true;
	}
}
