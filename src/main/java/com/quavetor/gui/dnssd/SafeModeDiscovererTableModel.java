/*
 * Table model for safe-mode advertisements that shows name, host and port; the case indexes follow
 * COLUMNS order.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.safemode.ISafeModeAdvertisement;

public class SafeModeDiscovererTableModel extends AbstractDiscovererTableModel
{
	private static final long serialVersionUID = 1L;

	public static final String[] COLUMNS =
	{ "Name", "Host", "Port" };

	public SafeModeDiscovererTableModel()
	{
		super(COLUMNS);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		ISafeModeAdvertisement advertisement = (ISafeModeAdvertisement) mAdvertisements.get(rowIndex);

		// A null row shows as empty cells.
		if (advertisement == null)
			return null;

		switch (columnIndex)
		{
		case 0:
			return advertisement.getServiceName();
		case 1:
			return advertisement.getHost();
		case 2:
			// The port is shown as decimal text.
			return Integer.toString(advertisement.getPort());
		default:
			return null;
		}
	}
}
