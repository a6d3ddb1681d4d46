/*
 * Keeps a combo box list of devices sorted case-insensitively by name, mirroring add, replace,
 * remove and reset notices from an observed IDevices collection. Besides the current selection it
 * keeps a preferred device name, so a selection lost when a device disappears, or asked for before
 * the device exists, is restored when a device with that name is added or replaced. setDevices
 * wires up the collection observer and the router and conmon controller listeners, then rebuilds
 * the list, and the factory-reset and rename callbacks move the selection to the device's new
 * name.
 */
package com.quavetor.gui.dante;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IConmonControllerListener;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceAdvertisement;
import com.quavetor.dante.IDevices;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterControllerListener;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A ComboBoxModel to use in lists of devices
 */
public class DevicesComboBoxModel extends AbstractListModel<IDevice>
	implements ComboBoxModel<IDevice>, IObserver, IDanteConstants,
	IRouterControllerListener, IConmonControllerListener
{
	private static final long serialVersionUID = 1L;

	private IRouterController mRouterController;

	private IConmonController mConmonController;

	private IDevices mDevices;

	/**
	 * Kept sorted by mComparator, because addDevice, replaceDevice and removeDevice locate entries
	 * by binary search.
	 */
	private ArrayList<IDevice> mList;

	private IDevice mSelection;

	/**
	 * Name to select once a device with it shows up; cleared when a non-null item is selected
	 * directly or the list is reset.
	 */
	private String mPreferredSelectionName;

	/**
	 * Names that differ only in case compare equal, so they land at the same search position.
	 */
	private Comparator<IDevice> mComparator = new Comparator<IDevice>()
	{
		@Override
		public int compare(IDevice o1, IDevice o2)
		{
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	public DevicesComboBoxModel()
	{
		this(null, null);
	}

	public DevicesComboBoxModel(IRouterController rc, IConmonController cc)
	{
		mList = new ArrayList<>();
		mRouterController = rc;
		mConmonController = cc;
	}

	/**
	 * Identity check avoids registering twice; the old collection and controllers are unhooked
	 * before the new ones are hooked, and the controller listeners are registered only while a
	 * collection is set.
	 */
	public void setDevices(IDevices devices)
	{
		if (mDevices == devices)
			return;

		if (mDevices != null)
		{
			mDevices.removeObserver(this);

			if (mRouterController != null)
				mRouterController.removeListener(this);
			if (mConmonController != null)
				mConmonController.removeListener(this);
		}

		mDevices = devices;

		if (mDevices != null)
		{
			if (mRouterController != null)
				mRouterController.addListener(this);
			if (mConmonController != null)
				mConmonController.addListener(this);

			mDevices.addObserver(this);
		}

		reset();
	}

	@Override
	public Object getSelectedItem()
	{
		return mSelection;
	}

	/**
	 * Selecting null keeps any pending preferred name, so clearing the box does not cancel a wait
	 * for a device.
	 */
	@Override
	public void setSelectedItem(Object anItem)
	{
		if (mSelection == anItem)
			return;

		if (anItem != null)
			mPreferredSelectionName = null;

		mSelection = (IDevice) anItem;

		fireContentsChanged(this, 0, mDevices.numDevices() - 1);
	}

	/**
	 * A device found by name is selected at once; otherwise the name is stored and the selection
	 * cleared until addDevice or replaceDevice sees it. A null name clears both. A device
	 * collection must already be set.
	 */
	public void setPreferredSelection(String deviceName)
	{
		IDevice newSelection = (deviceName != null)
			? mDevices.deviceWithName(deviceName)
			: null;

		if (mSelection == newSelection)
			return;

		if (newSelection != null)
			mSelection = newSelection;
		else
		{
			mPreferredSelectionName = deviceName;
			mSelection = null;
		}

		fireContentsChanged(this, 0, mDevices.numDevices() - 1);
	}

	@Override
	public IDevice getElementAt(int index)
	{
		return mList.get(index);
	}

	@Override
	public int getSize()
	{
		return mList.size();
	}

	@Override
	public void update(IObservable observable, Object arg)
	{
		if (observable instanceof IDevices)
		{
			IDevices.Update update = (IDevices.Update) arg;
			String type = update.getType();

			if (type == "added")
				addDevice(update.getNewDevice(), true);

			else if (type == "replaced")
				replaceDevice(update.getOldDevice(), update.getNewDevice());

			else if (type == "removed")
				removeDevice(update.getOldDevice());

			else if (type == "reset")
				reset();
		}
	}

	/**
	 * binarySearch returns -(insertion point)-1 for an absent key, e.g. -3 becomes index 2.
	 * fireEvent is false during reset, which fires one change event at the end instead.
	 */
	private void addDevice(IDevice device, boolean fireEvent)
	{
		int index = Collections.binarySearch(mList, device, mComparator);
		assert (index < 0); // Not already in the list!

		index = -index - 1;

		mList.add(index, device);

		if (fireEvent)
			fireIntervalAdded(this, index, index);

		if (mPreferredSelectionName != null
			&& device.getName().equals(mPreferredSelectionName))
			setSelectedItem(device);
	}

	/**
	 * The new device takes the old one's slot without re-sorting, and the selection follows it
	 * either because its name was pending or because the old device was selected.
	 */
	private void replaceDevice(IDevice oldDevice, IDevice newDevice)
	{
		int index = Collections.binarySearch(mList, oldDevice, mComparator);
		assert (index >= 0); // previous device must have been in the list!

		mList.set(index, newDevice);

		// If we were waiting to see this device, we can now flag it as selected
		if (mPreferredSelectionName != null
			&& newDevice.getName().equals(mPreferredSelectionName))
		{
			mPreferredSelectionName = null;
			mSelection = newDevice;
		}
		else if (mSelection == oldDevice)
			mSelection = newDevice;

		fireContentsChanged(this, index, index);
	}

	/**
	 * Removing the selected device keeps its name as the preferred one (unless a name is already
	 * pending), so it is reselected if it returns.
	 */
	private void removeDevice(IDevice device)
	{
		if (mSelection != null && mSelection == device)
		{
			if (mPreferredSelectionName == null)
				mPreferredSelectionName = mSelection.getName();
			mSelection = null;
		}

		int index = Collections.binarySearch(mList, device, mComparator);

		if (index >= 0)
		{
			mList.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}

	/**
	 * Clears the selection and pending name before re-adding every device, so a reset never keeps
	 * an earlier choice.
	 */
	private void reset()
	{
		mList.clear();
		mPreferredSelectionName = null;
		mSelection = null;

		if (mDevices != null)
		{
			for (int i = 0; i < mDevices.numDevices(); i++)
				addDevice(mDevices.deviceAtIndex(i), false);

			fireContentsChanged(this, 0, mList.size());
		}
	}

	/**
	 * If the selected device is factory reset and has the conmon feature, the selection moves to
	 * the host name from its advertisement, waiting until a device with that name appears.
	 */
	@Override
	public void onDeviceFactoryReset(IDevice device)
	{
		if (mSelection != null && mSelection.getName().equals(device.getName()))
		{
			if (device.hasFeature(FEATURE_CONMON))
			{
				IDeviceAdvertisement ad = device
					.advertisementForFeature(1);

				setPreferredSelection(ad.getHost());
			}
		}
	}

	/**
	 * The selection follows the new name, or is cleared and held as pending if no device carries
	 * that name yet.
	 */
	@Override
	public void onDeviceRenamed(IDevice device, String newName)
	{
		if (mSelection != null && mSelection.getName().equals(device.getName()))
			setPreferredSelection(newName);
	}
}
