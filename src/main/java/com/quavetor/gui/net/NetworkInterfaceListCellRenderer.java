/*
 * Renders each list or combo box entry as its interface name, handing that name to one shared
 * DefaultListCellRenderer, which supplies the usual selection and focus look.
 */
package com.quavetor.gui.net;

import com.quavetor.net.NetworkInterface;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class NetworkInterfaceListCellRenderer implements ListCellRenderer<NetworkInterface>
{
	private DefaultListCellRenderer mListCellRenderer = new DefaultListCellRenderer();

	@Override
	public Component getListCellRendererComponent(JList<? extends NetworkInterface> list, NetworkInterface value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		// A null value, such as an empty combo box selection, shows a placeholder text instead.
		return mListCellRenderer.getListCellRendererComponent(list, (value != null)? value.getName(): "<Unnamed Interface>", index, isSelected, cellHasFocus);
	}

}
