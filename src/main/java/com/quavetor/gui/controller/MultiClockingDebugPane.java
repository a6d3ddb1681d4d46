/*
 * Shows PTP clocking diagnostics as a read-only text summary of each network clocking status held
 * by a MultiPtp, above a sortable table of devices with their local and grand leader clocks.
 * setMultiPtp swaps the observed MultiPtp, unsubscribing from the old one and its statuses before
 * subscribing to the new ones, and every notification then rebuilds the whole text. setDevices
 * feeds the table model, which listens for device additions, removals and component updates and
 * fires the matching table events. mKeys and mMap must stay in step: each listed key has a map
 * entry whose status this pane observes.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDevicesObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.ptp.NetworkClockingStatus;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.IUpdateConstants;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class MultiClockingDebugPane extends JComponent implements IObserver, IUpdateConstants {
	private static final long serialVersionUID = 1L;
	private MultiPtp         mMultiPtp;
	/**
	 * Keys are kept in arrival order, and update() walks this list, so the text follows that
	 * order; mMap holds the NetworkClockingStatus for each key.
	 */
	private ArrayList        mKeys    = new ArrayList();
	private HashMap          mMap     = new HashMap();
	private JTextArea        mTextArea = new JTextArea();
	private DevicesClockingTableModel mDevicesClockingTableModel;

	public MultiClockingDebugPane() {
		// Status area.
		mTextArea.setEditable(false);
		JScrollPane textScrollPane = new JScrollPane(mTextArea);

		// Devices clocking summary table.
		mDevicesClockingTableModel = new DevicesClockingTableModel();
		JTable devicesClockingTable = new JTable(mDevicesClockingTableModel);
		// Sorting changes only the view order; model row n is still mDevices.deviceAtIndex(n).
		devicesClockingTable.setAutoCreateRowSorter(true);
		JScrollPane devicesScrollPane = new JScrollPane(devicesClockingTable);

		// Split pane with status on top, devices table on bottom.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, textScrollPane, devicesScrollPane);
		// Gives each half of the split pane an equal share of any extra height when it is resized.
		splitPane.setResizeWeight(0.5);

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}

	public void setMultiPtp(MultiPtp multiPtp) {
		// Clears the old statuses before the field changes, so none stay observed after the
		// switch; passing null leaves the pane empty and showing "No Data".
		removeAllKeys();
		if (mMultiPtp != null)
			mMultiPtp.removeObserver(this);
		mMultiPtp = multiPtp;
		if (mMultiPtp != null)
			mMultiPtp.addObserver(this);
		addAllKeys();
		update();
	}

	public void setDevices(IDevices devices) {
		mDevicesClockingTableModel.setDevices(devices);
	}

	private void removeAllKeys() {
		// Removes keys from the front until the list is empty, unsubscribing each status so its
		// later changes no longer reach update().
		while (mKeys.size() > 0) {
			Object                key  = mKeys.remove(0);
			NetworkClockingStatus nets = (NetworkClockingStatus)mMap.remove(key);
			nets.removeObserver(this);
		}
	}

	private void addAllKeys() {
		if (mMultiPtp == null)
			return;
		// Each status is observed, so changes inside a status, not only key additions and removals
		// in MultiPtp, also trigger a refresh.
		for (int i = 0; i < mMultiPtp.numKeys(); i++) {
			Object                key  = mMultiPtp.keyAtIndex(i);
			NetworkClockingStatus nets = mMultiPtp.networkClockingStatusForKey(key);
			nets.addObserver(this);
			mKeys.add(key);
			mMap.put(key, nets);
		}
	}

	/**
	 * Rebuilds the full text on every call. Example: one key whose grandmaster belongs to device A
	 * and is supported by B gives the key, then "  Primary Leader:", then "    <uuid> (A): B",
	 * followed by the external and preferred headings.
	 */
	private void update() {
		if (mMultiPtp == null) {
			mTextArea.setText("No Data");
			return;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < mKeys.size(); i++) {
			Object                key  = mKeys.get(i);
			NetworkClockingStatus nets = (NetworkClockingStatus)mMap.get(key);
			buf.append(key + "\n");
			buf.append("  Primary Leader:\n");
			for (int g = 0; g < nets.numGrandmasters(); g++) {
				NetworkClockingStatus.Grandmaster grandmaster = nets.grandmasterAtIndex(g);
				buf.append("    " + grandmaster.getUuid());
				if (grandmaster.getDevice() != null)
					buf.append(" (" + grandmaster.getDevice().getName() + "):");
				for (int s = 0; s < grandmaster.numSupports(); s++) {
					IDevice support = grandmaster.supportAtIndex(s);
					buf.append(" " + support.getName());
				}
				buf.append("\n");
			}
			buf.append("  External Inputs:\n");
			// External names are written on a single line, each prefixed by four spaces, with one
			// newline after the loop; preferred names follow the same pattern.
			for (int d = 0; d < nets.numExternals(); d++) {
				IDevice device = nets.externalAtIndex(d);
				buf.append("    " + device.getName());
			}
			buf.append("\n");
			buf.append("  Preferreds:\n");
			for (int d = 0; d < nets.numPreferreds(); d++) {
				IDevice device = nets.preferredAtIndex(d);
				buf.append("    " + device.getName());
			}
			buf.append("\n");
		}
		mTextArea.setText(buf.toString());
	}

	@Override
	public void update(IObservable o, Object arg) {
		// Notifications from a NetworkClockingStatus skip this block and only refresh the text,
		// while MultiPtp notifications also keep mKeys and mMap in step with its map.
		if (o == mMultiPtp) {
			// IObservableMap.Update event
			IObservableMap.Update update = (IObservableMap.Update)arg;
			if (update.getType() == "added") {
				Object                key  = update.getKey();
				NetworkClockingStatus nets = mMultiPtp.networkClockingStatusForKey(key);
				nets.addObserver(this);
				mKeys.add(key);
				mMap.put(key, nets);
			} else if (update.getType() == "removed") {
				Object key = update.getKey();
				mKeys.remove(key);
				NetworkClockingStatus nets = (NetworkClockingStatus)mMap.remove(key);
				nets.removeObserver(this);
			}
		}
		update();
	}

	private class DevicesClockingTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private IDevices mDevices;
		/**
		 * Row indices come from mDevices.getDeviceIndex, so the observer must be bound to the same
		 * IDevices that setDevices stores.
		 */
		private AbstractDevicesObserver mDevicesObserver = new AbstractDevicesObserver() {
			@Override protected void onDeviceAdded(IDevice device) {
				super.onDeviceAdded(device);
				int row = mDevices.getDeviceIndex(device);
				fireTableRowsInserted(row, row);
			}
			@Override protected void onDeviceRemoved(IDevice device) {
				super.onDeviceRemoved(device);
				// The removed device's former row is not looked up, so the whole table is
				// refreshed instead.
				fireTableDataChanged();
			}
			@Override public void onComponentUpdated(IFeatureModel featureModel, int componentId) {
				super.onComponentUpdated(featureModel, componentId);
				int row = mDevices.getDeviceIndex(featureModel.getDevice());
				fireTableRowsUpdated(row, row);
			}
		};

		DevicesClockingTableModel() {
			mDevicesObserver.observeComponent(1, 2);
		}

		public void setDevices(IDevices devices) {
			mDevices = devices;
			// Rebinding the observer and firing a full data change makes the table reread the row
			// count; a null argument leaves zero rows.
			mDevicesObserver.setDevices(devices);
			fireTableDataChanged();
		}

		@Override
		public String getColumnName(int col) {
			return switch (col) {
				case 0 -> "Device";
				case 1 -> "Local Leader";
				case 2 -> "Grand Leader";
				default -> null;
			};
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getRowCount() {
			if (mDevices == null) {
				return 0;
			}

			return mDevices.numDevices();
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (mDevices == null) {
				return null;
			}
			// A cell is empty (null) when the index has no device or, in the leader columns, when
			// the device has no clock or the UUID is null.
			IDevice device = mDevices.deviceAtIndex(row);
			if (device == null) {
				return null;
			}
			return switch (col) {
				case 0 -> device.getName();
				case 1 -> {
					IConmonModel.IClock clock = DeviceUtils.getClock(device);
					if (clock == null) {
						yield null;
					}
					Uuid uuid = clock.getMasterUuid();
					yield formatClockingUuid(uuid);
				}
				case 2 -> {
					IConmonModel.IClock clock = DeviceUtils.getClock(device);
					if (clock == null) {
						yield null;
					}
					Uuid uuid = clock.getGrandmasterUuid();
					yield formatClockingUuid(uuid);
				}
				default -> null;
			};
		}

		/**
		 * Gets a string describing a clocking UUID. If the UUID belongs to a device then
		 * shows the UUID and the device name, otherwise shows the UUID alone.
		 *
		 * @param uuid The Uuid to format.
		 * @return The description.
		 */
		private String formatClockingUuid(Uuid uuid) {
			if (uuid == null) {
				return null;
			}
			// Example: if the leader UUID equals the clock UUID of device "Amp", the cell reads
			// "Amp (<uuid>)"; when no device matches, only the UUID text is shown.
			String deviceName = findDeviceNameByClockingUuid(uuid);
			return (deviceName != null) ? deviceName + " (" + uuid.toString() + ")" : uuid.toString();
		}

		/**
		 * Gets the device name whose clock has the given UUID.
		 *
		 * @param uuid The clock UUID.
		 * @return The name of the matching device, or null if no device matched.
		 */
		private String findDeviceNameByClockingUuid(Uuid uuid) {
			if (uuid == null || mDevices == null) {
				return null;
			}

			// Scans every device for each leader cell and returns the first one whose own clock
			// UUID equals the given one, skipping devices that have no clock.
			for (int deviceIdx = 0; deviceIdx < mDevices.numDevices(); deviceIdx++) {
				IDevice device = mDevices.deviceAtIndex(deviceIdx);
				if (device == null) {
					continue;
				}
				IConmonModel.IClock clock = DeviceUtils.getClock(device);
				if (clock == null) {
					continue;
				}
				Uuid clockUuid = clock.getUuid();
				if (uuid.equals(clockUuid)) {
					return device.getName();
				}
			}
			return null;
		}
	}
}
