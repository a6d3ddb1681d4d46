/*
 * Combo box model over a replaceable list of NetworkInterface objects with one selected interface,
 * which setSelectedName can pick by interface name.
 */
package com.quavetor.gui.net;

import com.quavetor.net.NetworkInterface;
import com.quavetor.util.SafeEquals;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class NetworkInterfaceComboBoxModel extends AbstractListModel<NetworkInterface> implements ComboBoxModel<NetworkInterface>
{
	private static final long serialVersionUID = 1L;
	private List<NetworkInterface> mNetworkInterfaces;
	private NetworkInterface mSelection;
	
	public void setInterfaces(List<NetworkInterface> networkInterfaces)
	{
		mNetworkInterfaces = networkInterfaces;
		// Replacing the list drops the old selection, because the old selection may not be in the
		// new list.
		mSelection = null;
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public Object getSelectedItem()
	{
		return mSelection;
	}
	
	public void setSelectedName(String name)
	{
		if(mNetworkInterfaces != null)
		{
			for(NetworkInterface networkInterface: mNetworkInterfaces)
			{
				if(SafeEquals.safeEquals(networkInterface.getName(), name))
				{
					setSelectedItem(networkInterface);
					return;
				}
			}
			// No match leaves the current selection unchanged.
			return;
		}
		// Without a list, any name clears the selection.
		setSelectedItem(null);
	}

	@Override
	public void setSelectedItem(Object o)
	{
		// A non-null object that is not a NetworkInterface throws ClassCastException here; null
		// clears the selection.
		mSelection = (NetworkInterface)o;
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public NetworkInterface getElementAt(int index)
	{
		return mNetworkInterfaces.get(index);
	}

	@Override
	public int getSize()
	{
		return (mNetworkInterfaces != null)? mNetworkInterfaces.size(): 0;
	}
}
