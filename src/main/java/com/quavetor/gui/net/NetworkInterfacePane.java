/*
 * Shows one network interface as a status icon plus its IP and MAC addresses. The interface is
 * chosen either through a combo box bound to a NetworkInterfaceComboBoxModel or, without a model,
 * shown by name in a label. Every change of interface, bundle or icons goes through update, which
 * rebuilds the texts and picks the icon from a Config table indexed by link type and link state.
 * Combo box selections arrive in actionPerformed and are passed to setNetworkInterface.
 */
package com.quavetor.gui.net;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.net.Eui48;
import com.quavetor.net.NetworkInterface;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NetworkInterfacePane extends JComponent
	implements ActionListener, ILocalisable, ThemeIconsChanger
{
	/**
	 * Text shown when the interface has no MAC address or no interface is set.
	 */
	private static final String DEFAULT_MAC_STRING = new Eui48(new byte[]{0, 0, 0, 0, 0, 0}).toString();

	private static final long serialVersionUID = 1L;


	/**
	 * update pads the IP text to IP_LENGTH characters and the MAC text to MAC_LENGTH characters
	 * with substrings of this, so it must hold at least MAC_LENGTH spaces.
	 */
	public static final String EMPTY = "                 ";
	public static final int IP_LENGTH = 15;
	public static final int MAC_LENGTH = 17;

	/**
	 * Row indices into Config.mIcons; LINK_TYPE_COUNT must equal the number of rows.
	 */
	public static final int LINK_TYPE_ETHER_100 = 0;
	public static final int LINK_TYPE_ETHER_1G = 1;
	public static final int LINK_TYPE_WIRELESS = 2;
	public static final int LINK_TYPE_VIRTUAL = 3;
	public static final int LINK_TYPE_ETHER_10G = 4;
	public static final int LINK_TYPE_ETHER_10 = 5;
	public static final int LINK_TYPE_ETHER_UNAVAIL = 6;
	public static final int LINK_TYPE_COUNT =7;

	/**
	 * Column indices into each Config.mIcons row; LINK_STATE_COUNT must equal the row length.
	 */
	public static final int LINK_STATE_DOWN = 0;
	public static final int LINK_STATE_ERROR = 1;
	public static final int LINK_STATE_OK = 2;
	public static final int LINK_STATE_COUNT = 3; 	

	/**
	 * Icon table indexed as mIcons[linkType][linkState], so it must be LINK_TYPE_COUNT by
	 * LINK_STATE_COUNT; the asserts check that shape only when assertions are enabled.
	 */
	public static class Config
	{
		public final ThemedImage[][] mIcons;
		public Config(ThemedImage[][] icons)
		{
			assert icons != null;
			assert icons.length == LINK_TYPE_COUNT;
			for (int i = 0; i < icons.length; i++)
			{
				assert icons[i] != null;
				assert icons[i].length == LINK_STATE_COUNT;
			}

			mIcons = icons;
		}
	}


	private Config mConfig;
	private NetworkInterfaceComboBoxModel mComboBoxModel;
	private JComboBox<NetworkInterface> mComboBox;
	private JLabel mName;
	private JLabel mLinkState;
	private JLabel mIpAddress;
	private JLabel mMacAddress;
	private NetworkInterface mNetworkInterface;
	private ResourceBundle mBundle;
	private JLabel mMacLabel;
	private JLabel mIpLabel;

	public NetworkInterfacePane(Config config, NetworkInterfaceComboBoxModel model)
	{
		mConfig = config;
		
		// Exactly one of mComboBox and mName is created and the other stays null; the layout below
		// and update test which one exists.
		if(model != null)
		{
			mComboBoxModel = model;
			mComboBox = new JComboBox<NetworkInterface>(model);
			mComboBox.setRenderer(new NetworkInterfaceListCellRenderer());
			mComboBox.addActionListener(this);
		}
		else
		{
			mName = new JLabel();
		}
		
		mLinkState = new JLabel();
		mIpAddress = new JLabel();
		mMacAddress = new JLabel();
		
		setLayout(new BorderLayout());
		add(mLinkState, BorderLayout.WEST);

		setLayout(new GridBagLayout());
		mIpLabel = new JLabel("IP: ", SwingConstants.RIGHT);
		mMacLabel = new JLabel("MAC: ", SwingConstants.RIGHT);
		
		// The grid has three rows and the icon spans all three; the first row holds the combo box
		// or, without one, the name label.
		if(mComboBox != null)
		{
			SwingUtils.add(this, mLinkState, 0, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 6, 1, 19));
			SwingUtils.add(this, mComboBox, 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 0, 9, 0));
			SwingUtils.add(this, mIpLabel, 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 18));
			SwingUtils.add(this, mIpAddress, 2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
			SwingUtils.add(this, mMacLabel, 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 18));
			SwingUtils.add(this, mMacAddress, 2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
		}
		else
		{
			SwingUtils.add(this, mLinkState, 0, 0, 1, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 6, 1, 19));
			SwingUtils.add(this, mName, 1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 0, 9, 0));
			SwingUtils.add(this, mIpLabel, 1, 1, 1, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(7, 6, 1, 19));
			SwingUtils.add(this, mIpAddress, 2, 1, 1, 1, 0, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
			SwingUtils.add(this, mMacLabel, 1, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 18));
			SwingUtils.add(this, mMacAddress, 2, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);
		}
		
		// With no interface set yet, this fills in the initial texts and the unavailable/down
		// icon.
		update();
	}
	
	public JComboBox<NetworkInterface> getComboBox()
	{
		return mComboBox;
	}
	
	public void setNetworkInterface(NetworkInterface networkInterface)
	{
		mNetworkInterface = networkInterface;
		update();
	}

	private void update()
	{
		mIpLabel.setText(ResourceBundleUtils.getString(mBundle, "ifaceCfg.ipLabel") + ": ");
		mMacLabel.setText(ResourceBundleUtils.getString(mBundle, "ifaceCfg.macLabel") + ": ");
	
		String ipString = "";
		String macString = "";

		if (mNetworkInterface != null)
		{
			int linkTypeIndex = LINK_TYPE_ETHER_UNAVAIL;
			int linkStateIndex = LINK_STATE_ERROR;

			// Type 3 selects the wireless row and type 4 the virtual row; any other type is
			// classed by link speed through getEthernetLinkType.
			if (mNetworkInterface.getType() == 3)
			{
				linkTypeIndex = LINK_TYPE_WIRELESS;
			}
			else if (mNetworkInterface.getType() == 4)
			{
				linkTypeIndex = LINK_TYPE_VIRTUAL;
			}
			else
			{
				linkTypeIndex = getEthernetLinkType(mNetworkInterface.getLinkSpeed());
			}

			// A down link gives the down column, an up link with an IP address gives OK, and an up
			// link without one gives error.
			if (!mNetworkInterface.isLinkUp())
			{
				linkStateIndex = LINK_STATE_DOWN;
			}
			else
			{
				if (mNetworkInterface.getIpAddress() != null)
				{
					linkStateIndex = LINK_STATE_OK;
				}
				else
				{
					linkStateIndex = LINK_STATE_ERROR;
				}
			}

			mLinkState.setIcon(ImageLibrary.getSafeThemedIcon(mConfig.mIcons[linkTypeIndex][linkStateIndex]));

			if(mName != null)
			{
				mName.setText(mNetworkInterface.getName());
			}
			
			// The IP is shown only while the link is up, so a down link that still reports an
			// address shows the no-address text.
			if (mNetworkInterface.isLinkUp() && mNetworkInterface.getIpAddress() != null)
			{
				ipString = mNetworkInterface.getIpAddress().toString();
			}
			else
			{
				ipString = ResourceBundleUtils.getString(mBundle, "ifaceCfg.noAddress");
			}

			if (mNetworkInterface.getMacAddress() != null)
			{
				macString = mNetworkInterface.getMacAddress().toString();
			}
			else
			{
				macString = DEFAULT_MAC_STRING;
			}
		}
		else
		{
			mLinkState.setIcon(ImageLibrary.getSafeThemedIcon(mConfig.mIcons[LINK_TYPE_ETHER_UNAVAIL][LINK_STATE_DOWN]));
			if(mName != null)
			{
				mName.setText("");
			}
			
			ipString = ResourceBundleUtils.getString(mBundle, "ifaceCfg.noAddress");
			macString = DEFAULT_MAC_STRING;
		}
		
		if(ipString.length() < IP_LENGTH) 
		{
			ipString = ipString.concat(EMPTY.substring(0, IP_LENGTH-ipString.length()));
		}
		
		if(macString.length() < MAC_LENGTH)
		{
			macString = macString.concat(EMPTY.substring(0, MAC_LENGTH-macString.length()));
		}
			
		mIpAddress.setText(ipString);
		mMacAddress.setText(macString);
	}

	/**
	 * Maps a nonzero speed to a band: 10000 and up is 10G, 101 to 9999 is 1G, 11 to 100 is 100,
	 * and anything else nonzero, negatives included, is 10. For example, 1000 gives
	 * LINK_TYPE_ETHER_1G and 100 gives LINK_TYPE_ETHER_100, while zero gives
	 * LINK_TYPE_ETHER_UNAVAIL.
	 */
	public static int getEthernetLinkType(long linkSpeed)
	{
		if (linkSpeed != 0)
		{
			if (linkSpeed >= 10000)
			{
				return LINK_TYPE_ETHER_10G;
			}
			
			if (linkSpeed > 100)
			{
				return LINK_TYPE_ETHER_1G;
			}

			if (linkSpeed > 10)
			{
				return LINK_TYPE_ETHER_100;
			}

			return LINK_TYPE_ETHER_10;
		}
		
		return LINK_TYPE_ETHER_UNAVAIL;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Only combo box events are handled; the model's selection, which may be null, becomes the
		// shown interface.
		if(ae.getSource() == mComboBox)
		{
			setNetworkInterface((NetworkInterface)mComboBoxModel.getSelectedItem());
		}
	}
	
	public void setComboBoxEnabled(boolean enable)
	{
		mComboBox.setEnabled(enable);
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

	@Override
	public void setIcons(ImageLibrary imageLibrary)
	{
		// Re-runs update so the link icon is fetched again from the Config table through
		// ImageLibrary.
		update();
	}
}
