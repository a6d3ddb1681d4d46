/*
 * Table model for router advertisements; each case index matches the position of its header among
 * the ten entries of COLUMNS.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.router.IRouterAdvertisement;

public class RouterDiscovererTableModel extends AbstractDiscovererTableModel
{
	private static final long serialVersionUID = 1L;

	public static final String[] COLUMNS =
	{ "Name", "Domain", "Interface", "Host", "Port", "Address", "ARCP Version", "ARCP Min Version",
			"Router Version", "Router Info" };

	public RouterDiscovererTableModel()
	{
		super(COLUMNS);
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		IRouterAdvertisement advertisement = (IRouterAdvertisement) mAdvertisements.get(rowIndex);

		// Columns are matched by index only, so adding or reordering a COLUMNS entry needs the
		// same change in these cases.
		switch (columnIndex)
		{
		case 0:
			return advertisement.getServiceName();
		case 1:
			return advertisement.getDomain();
		case 2:
			// The bit mask is shown in decimal, so mask 3 becomes "3".
			return Integer.toString(advertisement.getInterfaceBitMask());
		case 3:
			return advertisement.getHost();
		case 4:
			// The port is turned into text like the other columns.
			return Integer.toString(advertisement.getPort());
		case 5:
			return advertisement.getAddress();
		case 6:
			return advertisement.getArcpVersion();
		case 7:
			return advertisement.getArcpMinVersion();
		case 8:
			return advertisement.getRouterVersion();
		case 9:
			return advertisement.getRouterInfo();
		default:
			return null;
		}
	}
}
