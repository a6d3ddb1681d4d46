/*
 * Shows the live state of one device network interface, with index 0 labelled "P" and any other
 * index labelled "S". The constructor builds a two-column grid. The left half holds the link-state
 * icon and a right-aligned column of captions, and the right half holds the matching value rows.
 * updatePane reads the interface and its statistics from a conmon model and refreshes the icon and
 * values, falling back to "N/A" when data is missing. localise fills the caption texts, which stay
 * empty until it is first called.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.gui.dante.DanteFieldRenderer;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfacePane;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The DeviceInterfacePane displays information about the state of one device network interface.
 */
public class DeviceInterfacePane extends JComponent implements IConmonConstants, ILocalisable
{
   private static final long serialVersionUID = 1L;

   public static final String EMPTY = "                 ";

   public static final int IP_LENGTH = 15;

   public static final int MAC_LENGTH = 17;

   private NetworkInterfacePane.Config mConfig;
	private int mNetwork;

   private JLabel mLinkState;
	private JLabel mIpAddress;
	private JLabel mMacAddress;
	private JLabel mTxUtilisation;
	private JLabel mRxUtilisation;
	private JLabel mTxErrors;
	private JLabel mRxErrors;
	private JLabel mIpLabel;
	private JLabel mMacLabel;
	private JLabel mTxUtilisationLabel;
	private JLabel mTxErrorLabel;
	private JLabel mRxUtilisationLabel;
	private JLabel mRxErrorLabel;
	private ResourceBundle mBundle;

	private DanteFieldRenderer mFieldRenderer = new DanteFieldRenderer();

	public DeviceInterfacePane(NetworkInterfacePane.Config config, int network)
	{
		mConfig = config;
		mNetwork = network;

		mLinkState = new JLabel();
      mLinkState.setText(network == 0 ? "P" : "S");
		// Text sits to the left of the icon with a 25 px gap, so the letter precedes the link
		// icon.
		mLinkState.setIconTextGap(25);
		mLinkState.setHorizontalTextPosition(SwingConstants.LEFT);
   	mLinkState.setBorder(new EmptyBorder(1, 5, 1, 5));
		
		Box linkStateBox = Box.createHorizontalBox();
		linkStateBox.setOpaque(false);
		linkStateBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Equal 32 px struts on both sides pad the link-state label inside its box.
		linkStateBox.add( Box.createHorizontalStrut(32));
		linkStateBox.add(mLinkState);
		linkStateBox.add( Box.createHorizontalStrut(32));

		mIpAddress = new JLabel("", SwingConstants.LEADING);
		Box ipAddressPanel = Box.createHorizontalBox();
		ipAddressPanel.add(mIpAddress);
		ipAddressPanel.setOpaque(false);
		ipAddressPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		mMacAddress = new JLabel("", SwingConstants.LEADING);
		Box macAddressPanel = Box.createHorizontalBox();
		macAddressPanel.add(mMacAddress);
		macAddressPanel.setOpaque(false);
		macAddressPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// These placeholder texts are replaced by "N/A" when updatePane(null) runs at the end of
		// the constructor.
		mTxUtilisation = new JLabel("1000 Mbps");
		mTxErrors = new JLabel("999999999");

		mRxUtilisation = new JLabel("1000 Mbps");
		mRxErrors = new JLabel("999999999");

		mIpLabel = new JLabel("", SwingConstants.RIGHT);
		mMacLabel = new JLabel("", SwingConstants.RIGHT);
		mTxUtilisationLabel = new JLabel();
		mTxUtilisationLabel.setHorizontalAlignment(SwingConstants.LEADING);
		mTxErrorLabel = new JLabel();
		// The tx row reads value, error caption, error count; only the utilisation caption lives
		// in the captions column.
		Box txPanel = new Box(BoxLayout.X_AXIS);
		txPanel.add(mTxUtilisation);
		txPanel.add(mTxErrorLabel);
		txPanel.add(mTxErrors);
		txPanel.setOpaque(false);
		txPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		mRxUtilisationLabel = new JLabel();
		mRxUtilisationLabel.setHorizontalAlignment(SwingConstants.LEADING);
		mRxErrorLabel = new JLabel();
		Box rxPanel = new Box(BoxLayout.X_AXIS);
		rxPanel.add(mRxUtilisation);
		rxPanel.add(mRxErrorLabel);
		rxPanel.add(mRxErrors);
		rxPanel.setOpaque(false);
		rxPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel labels = new JPanel();
		labels.setLayout(new BoxLayout(labels, BoxLayout.PAGE_AXIS));
		labels.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Right-to-left orientation right-aligns the captions so they sit against the value
		// column.
		labels.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		labels.setOpaque(false);
		labels.add(mIpLabel);
		labels.add(mMacLabel);
		labels.add(mTxUtilisationLabel);
		labels.add(mRxUtilisationLabel);

		JPanel values = new JPanel();
		values.setLayout(new BoxLayout(values, BoxLayout.PAGE_AXIS));
		values.setAlignmentX(Component.LEFT_ALIGNMENT);
		values.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		values.setOpaque(false);
		values.add(ipAddressPanel);
		values.add(macAddressPanel);
		values.add(txPanel);
		values.add(rxPanel);

		JPanel leftContent = new JPanel();
		leftContent.setOpaque(false);
		leftContent.setLayout(new BoxLayout(leftContent, BoxLayout.LINE_AXIS));
		leftContent.setAlignmentX(Component.LEFT_ALIGNMENT);
		// With LINE_AXIS and right-to-left orientation the first child, the captions, goes on the
		// right next to the values and the link box on the far left.
		leftContent.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		leftContent.setOpaque(false);
		leftContent.add(labels);
		leftContent.add(linkStateBox);
		
		// GridLayout(1,2) gives the captions/icon half and the values half equal width.
		JPanel mainContainer = new JPanel( new GridLayout(1,2));
		mainContainer.setOpaque(false);
		mainContainer.add(leftContent);
		mainContainer.add(values);
		
		setLayout(new GridBagLayout());

		SwingUtils.add(this, mainContainer, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);

		// Called with null so every field starts as "N/A" and the icon starts at the no-interface
		// entry [6][0].
		updatePane(null);
	}

	/**
	 * Formats the count as plain decimal, e.g. 42 becomes "42".
	 */
	public String getErrorString(long errors)
	{
		return Long.toString(errors);
	}

	/**
	 * A null model, or an interface index not below the model's count, leaves the interface or
	 * statistics null. The display then falls back to the defaults below.
	 */
	public void updatePane(IConmonModel model)
	{
		// get device interfaces
		IConmonModel.IInterfaces.IInterface networkInterface = null;
		IConmonModel.IInterfacesStats.IInterfaceStats stats = null;

		if (model != null)
		{
			IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces)model.componentAtIndex(COMPONENT_INTERFACES);
			if (interfaces != null && interfaces.numInterfaces() > mNetwork)
				networkInterface = interfaces.interfaceAtIndex(mNetwork);

			IConmonModel.IInterfacesStats statistics = (IConmonModel.IInterfacesStats)model.componentAtIndex(COMPONENT_INTERFACE_STATISTICS);
			if (statistics != null && statistics.numInterfaceStats() > mNetwork)
				stats = statistics.interfaceStatsAtIndex(mNetwork);
		}

		// derive values to display; these index the icon table in mConfig
		int linkSpeed = 6;

		int linkState = 0;

		String ip = "N/A";
		String mac = "N/A";
		String txUtilisation = "N/A";
		String rxUtilisation = "N/A";
		String txErrors = "N/A";
		String rxErrors = "N/A";

		if (networkInterface != null)
		{
			// The MAC address is shown even when the interface is down, while IP, speed and
			// statistics are only filled in when it is up.
			if (networkInterface.getMacAddress() != null)
				mac = networkInterface.getMacAddress().toString();

			if (networkInterface.isUp())
			{
				linkSpeed = NetworkInterfacePane.getEthernetLinkType(networkInterface.getLinkSpeed());

				if (networkInterface.getAddresses().getIpAddress() != null)
				{
					linkState = 2;
					ip = networkInterface.getAddresses().getIpAddress().toString();
				}
				else
					linkState = 1;

				// Statistics need both an up interface and a stats entry at the same index. For
				// example, an up interface with no IP but with stats gets icon [speed row][1], IP
				// "N/A" and real utilisation and error values.
				if (stats != null)
				{
					txUtilisation = mFieldRenderer.getLinkUtilisationString(stats.getTxUtilisation(), "");
					rxUtilisation = mFieldRenderer.getLinkUtilisationString(stats.getRxUtilisation(), "");
					txErrors = getErrorString(stats.getTxErrorsSinceReset());
					rxErrors = getErrorString(stats.getRxErrorsSinceReset());
				}
			}
		}

		mLinkState.setIcon(ImageLibrary.getSafeThemedIcon(mConfig.mIcons[linkSpeed][linkState]));
		mIpAddress.setText(ip);
		mMacAddress.setText(mac);
		mTxUtilisation.setText(txUtilisation);
		mRxUtilisation.setText(rxUtilisation);
		mTxErrors.setText(txErrors);
		mRxErrors.setText(rxErrors);
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		mBundle = bundle;
		mFieldRenderer.localise(bundle);
		
		// Row captions end in ": ", while the error captions below are wrapped as ", caption " so
		// a tx row reads e.g. "12 Mbps, errors 0".
		mIpLabel.setText( ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.ip.label.title") + ": ");
		mMacLabel.setText( ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.mac.label.title") + ": ");
		mTxUtilisationLabel.setText( ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.txUtil.label.title") + ": ");
		mTxErrorLabel.setText( ", " + ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.txError.label.title") + " ");
		mRxUtilisationLabel.setText( ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.rxUtil.label.title") + ": ");
		mRxErrorLabel.setText( ", " + ResourceBundleUtils.getString(mBundle, "device.main.deviceInterface.pane.interfaceStatus.rxError.label.title")+ " ");
	}		
}
