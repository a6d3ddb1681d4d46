/*
 * Status bar element that shows the label and an LED icon for one numbered network interface of
 * the selected CMM client. It observes the network interface manager and the client collection,
 * and listens to the selected client's connection and state changes. After each of these it
 * recomputes text and icon in updateComponent. Switching the selected client moves the listener
 * registrations from the old client to the new one. A mouse click is passed to the devices
 * controller's chooseInterfaces.
 */
package com.quavetor.gui.controller;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.net.NetworkInterface;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.event.MouseEvent;

public class InterfaceStatusBarElement extends StatusBarElement implements
	IObserver, IAsyncClientListener, ICmmClientListener
{
	private static final long 		serialVersionUID = 1L;

	private INetworkInterfaceManager mNetworkInterfaceManager;
	private ISwingDevicesController mSwingDevicesController;
	private ICmmClients 			mCmmClients;
	private ICmmClient 				mCmmClient;
	/**
	 * Zero-based index into the interface lists of the client's options and current config.
	 */
	protected int 					mInterfaceIdentifier = 0;
	protected String 				mInterfaceIdentifierString = "";
	/**
	 * Must hold at least four entries. Index 0 marks an interface that is absent from the config
	 * or unconfigured; index 1 marks link up with an address; index 3 marks unknown, link down or
	 * unaddressed.
	 */
	private ThemedImage[] 			mLedIcons;
	
	public InterfaceStatusBarElement(int interfaceIdentifier, String interfaceIdentifierString, INetworkInterfaceManager networkInterfaceManager, ISwingDevicesController swingDevicesController,
		ICmmClients cmmClients, ThemedImage[] ledIcons)
	{
		mInterfaceIdentifier = interfaceIdentifier;
		mInterfaceIdentifierString = interfaceIdentifierString;
		mNetworkInterfaceManager = networkInterfaceManager;
		mSwingDevicesController = swingDevicesController;
		mLedIcons = ledIcons;
		
		// The manager is optional. Without it a configured interface keeps the index-0 icon.
		if (mNetworkInterfaceManager != null)
		{
			mNetworkInterfaceManager.addObserver(this);
		}
		
		mCmmClients = cmmClients;
		// cmmClients must be non-null; it is used without a check.
		mCmmClients.addObserver(this);
		
		setCmmClient(mCmmClients.getSelectedClient());
	}
	
	
	/**
	 * Shows "?" when there is no client, no connection, or no options or config. Otherwise it
	 * shows the label and picks an LED icon from the config and the live interface state.
	 */
	private void updateComponent()
	{
		CmmConfig config;
		CmmInterface iface;
		CmmOptions options;
		CmmState state;
		ThemedImage interfaceIcon = null;

		if (mCmmClient == null)
		{
			setText("?");
			return;
		}
		
		// 2 is the connected state
		if (mCmmClient.getConnectionState() != 2)
		{
			setText("?");
			return;
		}
		
		state = mCmmClient.getSystemState();
		config = (state != null) ? state.getCurrentConfig() : null;
		options = mCmmClient.getSystemOptions();
		if (options != null && config != null)
		{
			// An index the options do not cover clears text and icon entirely. For example, index
			// 1 with one interface gives 1 <= 1, so the element is blank.
			if (options.numInterfaces() <= mInterfaceIdentifier)
			{
				setText("");
				setIcon(null);
				return;
			}
			
			setText(mInterfaceIdentifierString + " ");
			
			interfaceIcon = mLedIcons[0];
			// The interface is supported by the options but missing from the current config, or
			// not configured, so it gets the label with icon 0.
			if (config.numInterfaces() <= mInterfaceIdentifier)
			{
				setIcon(ImageLibrary.getSafeThemedIcon(interfaceIcon));
				return;
			}
			
			iface = config.interfaceAtIndex(mInterfaceIdentifier);
			if (!iface.isConfigured())
			{
				setIcon(ImageLibrary.getSafeThemedIcon(interfaceIcon));
				return;
			}
			
			if (mNetworkInterfaceManager != null)
			{
				NetworkInterface danteInterface = mNetworkInterfaceManager.interfaceWithName(iface.getName());
				if (danteInterface != null)
				{				
					// A link that is down, or an all-zero IP address, shows icon 3; a link that is
					// up with an address shows icon 1.
					if (!danteInterface.isLinkUp() || !danteInterface.getIpAddress().isNonZero())
					{
						interfaceIcon = mLedIcons[3];
					}
					else
					{
						if (danteInterface.isLinkUp())
						{
							interfaceIcon = mLedIcons[1];
						}
					}
				}
				else
				{
					// The interface is named in the config but the manager does not know it.
					interfaceIcon = mLedIcons[3];
				}
			}
			
			if (interfaceIcon != null)
			{
				setIcon(ImageLibrary.getSafeThemedIcon(interfaceIcon));
			}
			
		}
		else
		{
			setText("?");
		}
	}
	
	public void update(IObservable o, Object arg)
	{
		if (o instanceof INetworkInterfaceManager)
		{
			updateComponent();
		}
		else if (o instanceof ICmmClients)
		{
			// The client collection changed, so rebind to whichever client is now selected;
			// rebinding also refreshes the display.
			this.setCmmClient(mCmmClients.getSelectedClient());
		}
	}
	
	public void connectionStateChanged(IAsyncClient asyncClient)
	{
		updateComponent();
	}
	
	/**
	 * Options changes trigger no refresh here; options are read again on the next state or
	 * connection change.
	 */
	public void cmmOptionsChanged(ICmmClient client)
	{
	}
	
	
	public void mouseClicked(MouseEvent me)
	{
		mSwingDevicesController.chooseInterfaces();
	}


	public void cmmStateChanged(ICmmClient client) 
	{
		updateComponent();
		
	}


	public void setCmmClient(ICmmClient cmmClient)
	{
		
		// Detaching first stops the previous client's events from updating this element after the
		// switch.
		if (mCmmClient != null)
		{
			mCmmClient.removeCmmClientListener(this);
			mCmmClient.removeAsyncClientListener(this);
			mCmmClient = null;
		}
		
		mCmmClient = cmmClient;
		
		if (mCmmClient != null)
		{
			mCmmClient.addAsyncClientListener(this);
			mCmmClient.addCmmClientListener(this);
		}
		
		// Refreshes even for a null client, so the text becomes "?".
		updateComponent();
		
	}
	
	/**
	 * Changes only the label; the interface index and the icon choice are unaffected.
	 */
	public void setInterfaceLabel(String interfaceIdentifierString)
	{
		mInterfaceIdentifierString = interfaceIdentifierString;		
		updateComponent();
	}
}
