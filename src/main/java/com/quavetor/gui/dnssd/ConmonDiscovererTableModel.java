/*
 * Table model for conmon advertisements that turns each row into seven text columns, in COLUMNS
 * order.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.conmon.IConmonAdvertisement;

public class ConmonDiscovererTableModel extends AbstractDiscovererTableModel
{
	private static final long serialVersionUID = 1L;

	public static final String[] COLUMNS =
	{ "Name", "Interface", "Host", "Port", "Address", "Device", "Process" };

	public ConmonDiscovererTableModel()
	{
		super(COLUMNS);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		IConmonAdvertisement conmon = (IConmonAdvertisement) mAdvertisements.get(rowIndex);

		// A null row shows as empty cells.
		if (conmon == null)
			return null;

		switch (columnIndex)
		{
		case 0:
			return conmon.getServiceName();
		case 1:
			// The interface bit mask is shown as a decimal number, so mask 5 appears as "5".
			return Integer.toString(conmon.getInterfaceBitMask());
		case 2:
			return conmon.getHost();
		case 3:
			return Integer.toString(conmon.getPort());
		case 4:
			return conmon.getAddress();
		case 5:
			// The device and process columns stay empty when the advertisement has no instance ID.
			return (conmon.getInstanceId() != null) ? conmon.getInstanceId().getDeviceId() : null;
		case 6:
			return (conmon.getInstanceId() != null) ? Integer.toString(conmon.getInstanceId().getProcessId())
					: null;
		default:
			return null;
		}
	}
}
