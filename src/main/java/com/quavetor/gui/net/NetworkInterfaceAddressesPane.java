/*
 * Edits a network interface's address settings with a DHCP/static radio pair plus IP address,
 * netmask, DNS server and gateway fields, which are enabled only while static is selected and
 * enabled. setNetworkInterfaceAddresses loads a settings object into the controls, and
 * getNetworkInterfaceAddresses builds a new DefaultNetworkInterfaceAddresses from them. An empty
 * field and an all-zero address map to each other in both directions. Button actions and field
 * edits are both forwarded to registered ChangeListeners as events whose source is this pane. The
 * DHCP button's enabled state also acts as the pane's on/off switch: while it is disabled,
 * validation passes and getNetworkInterfaceAddresses returns null.
 */
package com.quavetor.gui.net;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NetworkInterfaceAddressesPane extends JComponent implements ActionListener, ChangeListener, ILocalisable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getFieldValue for an empty field, so an unset address reads back as zero rather
	 * than null.
	 */
	private static final IpAddress ZERO_IP_ADDRESS = new IpAddress(new byte[] {0, 0, 0, 0});

	private JRadioButton mDhcpButton;
	private JRadioButton mStaticButton;
	private IpAddressField mIpAddress;
	private IpAddressField mNetmask;
	private IpAddressField mDnsServer;
	private IpAddressField mGateway;
	private JLabel _ipAddress;
	private JLabel _netmask;
	private JLabel _dnsserver;
	private JLabel _gateway;
	/**
	 * Set around the pane's own updates of its controls; actionPerformed returns at once while it
	 * is set.
	 */
	private boolean mIgnoreChanges;
	/**
	 * Holds ChangeListener instances; a listener added twice is called twice per event, and remove
	 * drops only one occurrence.
	 */
	private ArrayList mChangeListeners = new ArrayList();
	private ResourceBundle mBundle;
	private ButtonGroup mGroup;

	public NetworkInterfaceAddressesPane()
	{
		mDhcpButton = new JRadioButton();
		mDhcpButton.setFocusPainted(false);
		mDhcpButton.addActionListener(this);
		
		mStaticButton = new JRadioButton();
		mStaticButton.setFocusPainted(false);
		mStaticButton.addActionListener(this);
		
		mGroup = new ButtonGroup();
		
		mGroup.add(mDhcpButton);
		mGroup.add(mStaticButton);
		
		mIpAddress = new IpAddressField();
		mIpAddress.addChangeListener(this);

		mNetmask = new IpAddressField();
		mNetmask.addChangeListener(this);

		mDnsServer = new IpAddressField();
		mDnsServer.addChangeListener(this);

		mGateway = new IpAddressField();
		mGateway.addChangeListener(this);
		
		_ipAddress = new JLabel();
		_netmask = new JLabel();
		_dnsserver = new JLabel();
		_gateway = new JLabel();
		
		layoutComponents();
	}
	
	private void layoutComponents()
	{
		GroupLayout layout = new GroupLayout(this);

		setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		
		// Horizontally the radio buttons stack in one column, and beneath them the labels and the
		// fields form two columns split by a gap that may grow to take spare width.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
					.addComponent(mDhcpButton)
					.addComponent(mStaticButton)
			    	.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
				    		.addComponent(_ipAddress)
					    	.addComponent(_netmask)
				    		.addComponent(_dnsserver)
					    	.addComponent(_gateway))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
				   			.addComponent(mIpAddress)
				    		.addComponent(mNetmask)
					    	.addComponent(mDnsServer)
				    		.addComponent(mGateway))
				    	)));
		
		// Vertically the two buttons come first, then one row per label and field pair, centred on
		// each other so each label lines up with its field.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(mDhcpButton)
				.addComponent(mStaticButton)
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
					.addComponent(_ipAddress)
					.addComponent(mIpAddress))
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(_netmask)
						.addComponent(mNetmask))
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(_dnsserver)
						.addComponent(mDnsServer))
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(_gateway)
						.addComponent(mGateway)));
	}
	
	public void addChangeListener(ChangeListener listener)
	{
		mChangeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		mChangeListeners.remove(listener);
	}

	/**
	 * When enabled is false, a radio button stays enabled only if it is the selected one, and all
	 * fields are disabled. For example, with static selected, setAddressesEnabled(false) disables
	 * the DHCP button, so isNetworkInterfaceAddressesValid returns true and
	 * getNetworkInterfaceAddresses returns null; with DHCP selected, the DHCP button stays enabled
	 * and both keep working.
	 */
	public void setAddressesEnabled(boolean enabled)
	{
		mIgnoreChanges = true;
		mDhcpButton.setEnabled(enabled || mDhcpButton.isSelected());
		mStaticButton.setEnabled(enabled || mStaticButton.isSelected());
		mIpAddress.setEnabled(enabled && mStaticButton.isSelected());
		mNetmask.setEnabled(enabled && mStaticButton.isSelected());
		mDnsServer.setEnabled(enabled && mStaticButton.isSelected());
		mGateway.setEnabled(enabled && mStaticButton.isSelected());
		mIgnoreChanges = false;
	}
	
	public void setNetworkInterfaceAddresses(INetworkInterfaceAddresses addresses)
	{
		mIgnoreChanges = true;
		
		// A null argument clears both radio buttons, so neither mode is selected and the fields
		// end up disabled.
		if(addresses != null)
		{
			mDhcpButton.setSelected(!addresses.isStatic());
			mStaticButton.setSelected(addresses.isStatic());
			
			if(addresses.isStatic())
			{
				IpAddress ipAddress = addresses.getIpAddress();
				// Null and all-zero addresses both show as an empty field, the reverse of
				// getFieldValue.
				mIpAddress.setIpAddress((ipAddress != null && ipAddress.isNonZero())? ipAddress: null);
				IpAddress netmask = addresses.getNetmask();
				mNetmask.setIpAddress((netmask != null && netmask.isNonZero())? netmask: null);
				IpAddress dnsServer = addresses.getDnsServer();
				mDnsServer.setIpAddress((dnsServer != null && dnsServer.isNonZero())? dnsServer: null);
				IpAddress defaultGateway = addresses.getGateway();
				mGateway.setIpAddress((defaultGateway != null && defaultGateway.isNonZero())? defaultGateway: null);
			}
			else
			{
				mIpAddress.setIpAddress(null);
				mNetmask.setIpAddress(null);
				mDnsServer.setIpAddress(null);
				mGateway.setIpAddress(null);
			}
		}
		else 
		{
			mGroup.clearSelection();
			mIpAddress.setIpAddress(null);
			mNetmask.setIpAddress(null);
			mDnsServer.setIpAddress(null);
			mGateway.setIpAddress(null);
		}
		
		// Uses the static button's current enabled state, so an earlier setAddressesEnabled(false)
		// keeps the fields disabled.
		mIpAddress.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mNetmask.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mDnsServer.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mGateway.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mIgnoreChanges = false;
	}

	/**
	 * In DHCP mode any field content is accepted; in static mode each field must be empty or hold
	 * a valid address, so only malformed or partly typed text makes this false.
	 */
	public boolean isNetworkInterfaceAddressesValid()
	{
		if(!mDhcpButton.isEnabled())
		{
			return true;
		}
		
		if(mStaticButton.isSelected())
		{
			if (!mIpAddress.hasValidValue() && !mIpAddress.isEmpty())
			{
				return false;
			}
			if (!mNetmask.hasValidValue() && !mNetmask.isEmpty())
			{
				return false;
			}
			if (!mDnsServer.hasValidValue() && !mDnsServer.isEmpty())
			{
				return false;
			}
			if (!mGateway.hasValidValue() && !mGateway.isEmpty())
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Each field goes through getFieldValue, so an invalid field is passed on as null;
	 * isNetworkInterfaceAddressesValid reports that case as false beforehand.
	 */
	public INetworkInterfaceAddresses getNetworkInterfaceAddresses()
	{
		if(!mDhcpButton.isEnabled())
		{
			return null;
		}
		
		IpAddress address = getFieldValue(mIpAddress);
		IpAddress netmask = getFieldValue(mNetmask);
		IpAddress dnsServer = getFieldValue(mDnsServer);
		IpAddress defaultGateway = getFieldValue(mGateway);
		return new DefaultNetworkInterfaceAddresses(mStaticButton.isSelected(), address, netmask, dnsServer, defaultGateway);
	}

	private IpAddress getFieldValue(IpAddressField ipAddress)
	{
		if (ipAddress.isEmpty())
		{
			return ZERO_IP_ADDRESS;
		}
		return (ipAddress.hasValidValue())? ipAddress.getIpAddress(): null;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		if (mIgnoreChanges)
		{
			return;
		}
		
		mIgnoreChanges = true;

		if (mDhcpButton.isSelected())
		{
			// Clear the static address fields when switching to DHCP.
			mIpAddress.setIpAddress(null);
			mNetmask.setIpAddress(null);
			mDnsServer.setIpAddress(null);
			mGateway.setIpAddress(null);
		}
		
		// Editing is possible only when static is both selected and enabled, so switching back to
		// static restores it.
		mIpAddress.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mNetmask.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mDnsServer.setEnabled(mStaticButton.isEnabled()	&& mStaticButton.isSelected());
		mGateway.setEnabled(mStaticButton.isEnabled() && mStaticButton.isSelected());
		mIgnoreChanges = false;
		
		fireChangeEvent();
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		// Field edits are forwarded directly and mIgnoreChanges is not consulted here, so every
		// change a field reports reaches the listeners, even while the flag is set.
		fireChangeEvent();
	}

	private void fireChangeEvent()
	{
		ChangeEvent event = new ChangeEvent(this);
		// Copying the listeners into an array first means a listener that adds or removes
		// listeners during dispatch does not disturb the loop.
		ChangeListener[] listeners = (ChangeListener[])mChangeListeners.toArray(new ChangeListener[mChangeListeners.size()]);
		for (int i = 0; i < listeners.length; ++i)
		{
			listeners[i].stateChanged(event);
		}
	}

	/**
	 * The button and label texts are set only here, and this runs only from localise, so they stay
	 * blank until a non-null bundle has been supplied.
	 */
	private void update()
	{
		mDhcpButton.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.dhcpbutton.title"));
		mStaticButton.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.staticbutton.title"));
		_ipAddress.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.ipAddress.label"));
		_netmask.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.netmask.label"));
		_dnsserver.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.dnsserver.label"));
		_gateway.setText(ResourceBundleUtils.getString(mBundle, "networkInterfaceAddressPane.gateway.label"));
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle leaves the current bundle and texts in place.
		if(bundle != null)
		{
			mBundle = bundle;
			update();
		}
	}
}
