/*
 * Shows the machine's network interfaces in a table and two HTML labels describing a local and a
 * global CMM client. The constructor fills the table from the interface manager and starts both
 * labels as "no client". Each setter moves this pane's listener registration from the old client
 * to the new one and redraws that client's label, and state or option callbacks redraw the label
 * of whichever client fired. Passing null to both setters detaches the pane from the clients.
 */
package com.quavetor.gui.controller;

import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInfo;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmProcess;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;
import com.quavetor.net.INetworkInterfaceManager;
import com.quavetor.net.NetworkInterface;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Displays information (interfaces, network settings) about the platform that is running the controller.
 */
public class SystemInfoPane extends JComponent implements ICmmClientListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Column headings for System Interfaces table.
	 */
	public static final Object[] INTERFACE_TABLE_COLUMN_HEADERS = { "Name", "Type", "Ip Address", "Mac Address",
			"Link State" };

	private ICmmClient mLocalCmmClient;
	private ICmmClient mGlobalCmmClient;
	private DefaultTableModel mInterfacesModel;
	private JTable mSystemInterfaces;
	private INetworkInterfaceManager mNetworkInterfaceManager;
	private JLabel mLocalCmmClientInfo;
	private JLabel mGlobalCmmClientInfo;

	private Box mMainPane;

	public SystemInfoPane(INetworkInterfaceManager networkInterfaceManager)
	{
		setLayout(new BorderLayout());

		mInterfacesModel = new DefaultTableModel();
		mNetworkInterfaceManager = networkInterfaceManager;
		// The model is filled before the JTable is built, so the table starts with the header
		// columns. If the manager or its interface list is null, the model stays empty with no
		// columns.
		updateInterfaces();
		mSystemInterfaces = new JTable(mInterfacesModel);
		mSystemInterfaces.setShowVerticalLines(false);
		mSystemInterfaces.setColumnSelectionAllowed(false);
		JPanel interfacesWrapper = new JPanel(new BorderLayout());
		interfacesWrapper.setBorder(new TitledBorder(new LineBorder(Color.BLACK), "System Interfaces"));
		interfacesWrapper.add(mSystemInterfaces, BorderLayout.CENTER);
		// The table sits in a plain panel, not a scroll pane, so its header has to be added to the
		// panel by hand.
		interfacesWrapper.add(mSystemInterfaces.getTableHeader(), BorderLayout.NORTH);

		mLocalCmmClientInfo = new JLabel("");
		mGlobalCmmClientInfo = new JLabel("");

		mMainPane = new Box(BoxLayout.Y_AXIS);
		mMainPane.add(interfacesWrapper);
		mMainPane.add(Box.createVerticalStrut(5));
		mMainPane.add(mLocalCmmClientInfo);
		mMainPane.add(mGlobalCmmClientInfo);

		add(mMainPane);

		// Queries the interfaces a second time. Both clients are still null here, so both labels
		// read "Unknown (no client)".
		updatePane();
	}

	/**
	 * Sets the controller's local CMM client, if any.
	 */
	public void setLocalCmmClient(ICmmClient client)
	{
		// Removing the listener from the old client first stops a replaced client from still
		// updating this pane. A null argument only detaches and resets the label.
		if (mLocalCmmClient != null)
		{
			mLocalCmmClient.removeCmmClientListener(this);
		}

		mLocalCmmClient = client;

		if (mLocalCmmClient != null)
		{
			mLocalCmmClient.addCmmClientListener(this);
		}

		updateCmmClientInfo(false);
	}

	/**
	 * Sets the controller's global CMM interface, if any.
	 */
	public void setGlobalCmmClient(ICmmClient client)
	{
		if (mGlobalCmmClient != null)
		{
			mGlobalCmmClient.removeCmmClientListener(this);
		}

		mGlobalCmmClient = client;

		if (mGlobalCmmClient != null)
		{
			mGlobalCmmClient.addCmmClientListener(this);
		}

		updateCmmClientInfo(true);
	}

	private void updatePane()
	{
		updateInterfaces();
		updateCmmClientInfo(false);
		updateCmmClientInfo(true);
	}

	@Override
	public void cmmStateChanged(ICmmClient client)
	{
		// Only a client identical to the global one updates the global label; any other client,
		// including the local one, redraws the local label.
		updateCmmClientInfo(client == mGlobalCmmClient);
	}

	@Override
	public void cmmOptionsChanged(ICmmClient client)
	{
		updateCmmClientInfo(client == mGlobalCmmClient);
	}

	private void updateInterfaces()
	{
		NetworkInterface[] interfaces = null;
		if (mNetworkInterfaceManager != null)
		{
			interfaces = mNetworkInterfaceManager.getNetworkInterfaces();
		}

		if (interfaces == null)
		{
			return;
		}

		Object[][] data = new Object[interfaces.length][INTERFACE_TABLE_COLUMN_HEADERS.length];
		for (int i = 0; i < interfaces.length; i++)
		{
			data[i][0] = interfaces[i].getName();
			data[i][1] = NetworkInterface.getInterfaceTypeString(interfaces[i].getType());
			data[i][2] = interfaces[i].getIpAddress() + "/" + interfaces[i].getNetmask();
			data[i][3] = interfaces[i].getMacAddress();
			data[i][4] = interfaces[i].isLinkUp() ? "Up" : "Down";
		}
		// Replaces every row and the column set in one call, so stale interfaces vanish.
		mInterfacesModel.setDataVector(data, INTERFACE_TABLE_COLUMN_HEADERS);
	}

	private void updateCmmClientInfo(boolean global)
	{
		ICmmClient client = global ? mGlobalCmmClient : mLocalCmmClient;
		JLabel label = global ? mGlobalCmmClientInfo : mLocalCmmClientInfo;

		String html = "<HTML>";

		if (global)
		{
			html += "<B>Dante System-wide Interface Configuration:</B><BR>";
		}
		else
		{
			html += "<B>Dante Controller Interface Configuration:</B><BR>";
		}

		if (client != null)
		{
			// 2 = connected
			if (client.getConnectionState() == 2)
			{
				// Version, processes and interfaces are read only in this connection state. Any
				// other state shows "Unknown (client not connected)" instead.
				CmmInfo info = client.getSystemInfo();
				CmmState state = client.getSystemState();
				html += "<B>Version</B>:" + info.getVersion() + "<BR>";

				html += "<B>Processes</B>:";

				// Processes are appended in index order on one line, so with none the heading is
				// followed straight by a line break.
				for (int i = 0; i < state.numProcesses(); i++)
				{
					CmmProcess process = state.processAtIndex(i);
					html += " '" + process.getName() + "' (" + process.getId() + ")haslockedConfig="
							+ (process.isLockingConfiguration() ? "true" : "false");
				}

				html += "<BR>";

				html += "<B>Interfaces (max " + info.getMaxDanteNetworks() + ")</B>:";

				CmmConfig config = state.getCurrentConfig();

				// Lists the names of the interfaces in the current configuration, next to the
				// maximum the info reports, so the two can be compared.
				for (int i = 0; i < config.numInterfaces(); i++)
				{
					CmmInterface cmmInterface = config.interfaceAtIndex(i);
					html += " '" + cmmInterface.getName() + "'";
				}

				html += "<BR>";
			}
			else
			{
				html += "Unknown (client not connected)";
			}
		}
		else
		{
			html += "Unknown (no client)";
		}

		html += "</HTML>";

		// Each call rebuilds the whole label text rather than appending to it.
		label.setText(html);
	}
}
