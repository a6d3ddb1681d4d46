/*
 * Shows a Swing dialog that sends enrolment configuration (host, port and, optionally, a target
 * domain) to selected devices. When a domain is chosen, it also registers each device as a pending
 * enrolment through the GraphQL controller. The domain handler observer switches the dialog
 * between managed, disconnected and ad hoc layouts and copies host and port from the handler;
 * manual mode unlocks the fields instead. On OK, the action resolves the addresses to hand out and
 * rejects link-local devices. It then probes those addresses over UDP off the event thread, sends
 * per-device configs through the conmon controller, and chains pending-enrolment requests one
 * after another. Controllers, CMM client, devices, handler and GraphQL model are injected through
 * setters, and dispose detaches the handler and model listeners.
 */
package com.quavetor.gui.controller;

import com.quavetor.Counter;
import com.quavetor.Pair;
import com.quavetor.cmm.CmmConfig;
import com.quavetor.cmm.CmmInterface;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ValidationRegex;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.dante.filters.EnrolConfigurableFilter;
import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.graphql.IGraphQlController;
import com.quavetor.graphql.IGraphQlController.PendingEnrolmentRequest;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.DevicesListPane;
import com.quavetor.gui.dante.HostnameDocument;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.util.BasicComboboxModel;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.model.json.JsonUpdateEvent;
import com.quavetor.model.json.JsonUpdateListener;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.net.NetworkInterface;
import com.quavetor.net.Subnets;
import com.quavetor.router.IRouterController;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.IObserver;
import com.quavetor.util.Id64;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.StringUtils;
import com.quavetor.util.Version;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.PlainDocument;

/**
 * The dialog's actions hide it rather than close it, so the owner reuses one instance and reads
 * getExitAction after it hides. Each time setVisible(true) opens it, manual mode, the exit action
 * and the layout are reset.
 */
public class EnrolmentConfigDialog extends IconImageDialog implements ILocalisable
{
	/**
	 * Pixel width used by the HTML wrappers of the centred labels and the link, so long localised
	 * text wraps instead of widening the dialog.
	 */
	private static final int MAX_WIDTH = 230;

	/**
	 * The IP variant decides which devices appear in the list. The FQDN variant only tests whether
	 * a listed device can take a hostname: devices failing it are still shown, but they get the
	 * IP-only tooltip and the IP-based config.
	 */
	private static final IDeviceFilter IP_ENROLLABLE_FILTER = new EnrolConfigurableFilter(false);
	private static final IDeviceFilter FQDN_ENROLLABLE_FILTER = new EnrolConfigurableFilter(true);
	private static final long serialVersionUID = -3883622039028050012L;
	/**
	 * Layout modes chosen by the handler observer. setMode relayouts only when the value changes,
	 * and the dialog starts disconnected until a handler reports otherwise.
	 */
	private static final int MODE_CONNECTED_MANAGED = 1;
	private static final int MODE_DISCONNECTED = 2;
	private static final int MODE_CONNECTED_ADHOC = 3;
	/**
	 * Command-set values: the ping value is placed at byte 4 of the probe datagram in isReachable,
	 * and the pong value is expected at byte 4 of the reply.
	 */
	private static final int MILLAU_CRYPTO_PING = 0x0F;
	private static final int MILLAU_CRYPTO_PONG = 0x10;
	/**
	 * Read by the owner after the dialog hides. Only the login button sets the open-domain-handler
	 * value; every other way out leaves the none value that clearExitAction sets.
	 */
	public static final int EXIT_ACTION_NONE = 0;
	public static final int EXIT_ACTION_OPEN_DOMAIN_HANDLER = 1;

	/**
	 * Combo entry pairing a display name with a domain uuid. A null uuid marks the localised
	 * not-assigned placeholder, which OK treats as no domain and the comparator sorts last.
	 */
	private final class AssignableDomain extends Pair<String, DanteDomainUuid>
	{
		public AssignableDomain(String name, DanteDomainUuid uuid)
		{
			super(name, uuid);
		}

		/**
		 * The combo box renders entries through toString, so only the domain name is shown.
		 */
		@Override
		public String toString()
		{
			return getFirst();
		}
	}

	/**
	 * Draws each device by its name. When the host field holds a hostname, devices failing the
	 * FQDN filter get the IP-only tooltip. mFqdn is read at paint time, which is why setFqdn
	 * repaints the list.
	 */
	private final class ListCellRendererImpl implements ListCellRenderer<IDevice>, ILocalisable
	{
		private DefaultListCellRenderer mDelegate = new DefaultListCellRenderer();
		private String mIpOnlyTooltip;

		@Override
		public Component getListCellRendererComponent(JList<? extends IDevice> list, IDevice value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			// Passing the name rather than the device makes the delegate show the name as the
			// label text. The same delegate instance is returned, so the tooltip set next applies
			// to this cell.
			Component comp = mDelegate.getListCellRendererComponent(list,
					value.getName(), index, isSelected, cellHasFocus);

			if (mFqdn && !FQDN_ENROLLABLE_FILTER.matches(value))
			{
				mDelegate.setToolTipText(mIpOnlyTooltip);
			} else
			{
				// Cleared explicitly because the one delegate is reused for every row and would
				// otherwise keep the previous row's tooltip.
				mDelegate.setToolTipText(null);
			}

			return comp;
		}

		@Override
		public void localise(ResourceBundle bundle)
		{
			mIpOnlyTooltip = ResourceBundleUtils.getString(bundle, "domainEnrol.ipOnlyTooltip");
		}
	}

	/**
	 * Host and port are read by the OK action; both are only editable in manual mode, otherwise
	 * the handler observer fills them when ad hoc mode is entered.
	 */
	private JTextField mHost = new JTextField();

	private JTextField mPort = new JTextField();

	private IConmonController mConmonController;

	private IRouterController mRouterController;
	private ICmmClient mCmmClient;

	private int mMode = MODE_DISCONNECTED;

	private boolean isLinkLocal(IpAddress ipAddress)
	{
		IpAddress linkLocalSubnet = new IpAddress(new int[] { 169, 254, 0, 0 });
		IpAddress linkLocalSubnetMask = new IpAddress(new int[] { 255, 255, 0, 0 });
		if (ipAddress.inSubnet(linkLocalSubnet, linkLocalSubnetMask))
		{
			return true;
		}
		return false;
	}

	/**
	 * Uses the first interface in the CMM client's current config and looks it up by name in the
	 * application's interface manager. A null result makes isReachable log a warning and report
	 * failure.
	 */
	private NetworkInterface getPrimaryNetworkInterface()
	{
		CmmState state = mCmmClient.getSystemState();
		CmmConfig cmmConfig = state.getCurrentConfig();
		// A config with no interfaces gives null here, so the method returns null.
		CmmInterface cmmInterface = cmmConfig.numInterfaces() > 0 ? cmmConfig.interfaceAtIndex(0) : null;
		if (cmmInterface == null)
			return null;
		return mApp.getNetworkInterfaceManager().interfaceWithName(cmmInterface.getName());
	}

	/**
	 * Probes each address in order with up to three UDP attempts. Each attempt uses a fresh socket
	 * bound to the given interface's address, with a one-second receive timeout. An address passes
	 * on the first reply that is at least five bytes long and has the pong value at byte 4; the
	 * first address where no attempt passes ends the check with false. An empty list returns true,
	 * because zero successes equals zero entries. Any exception outside the per-attempt handlers
	 * is logged and yields false.
	 */
	private boolean isReachable(List<IpAddress> ipAddressesObjects, int port, NetworkInterface ni)
	{
		// prerequisite check
		if (ni == null)
		{
			mApp.getDebugLog().log(Log.WARNING, null,
					"The primary network interface is null. Exiting device endpoint reachability check.");
			return false;
		}

		try
		{
			// Binding to the primary interface's address makes the probe leave from that
			// interface; port 0 lets the system pick a free local port.
			InetSocketAddress bindAddress = new InetSocketAddress(ni.getIpAddress().toString(), 0);
			int numRetries = 3;
			int socketTimeout = 1000;
			int numSuccess = 0;

			for (IpAddress ipAddressesObject : ipAddressesObjects)
			{
				// Snapshot of the count, so the code after the retry loop can tell whether this
				// address had any successful attempt; an unchanged count means all three attempts
				// failed.
				int numSuccessBeforeCurrentIp = numSuccess;
				mApp.getDebugLog().log(Log.INFO,
						null,
						"Device endpoint reachability check started: " + ipAddressesObject.toString() + ":" + port);

				for (int i = 1; i <= numRetries; ++i)
				{
					// Each attempt opens and closes its own socket through try-with-resources, so
					// the reply is only read on the socket that sent the current datagram.
					try (DatagramSocket socket = new DatagramSocket(bindAddress))
					{
						socket.setSoTimeout(socketTimeout);

						// Eight-byte probe: the ping command set sits at index 4 and every other
						// byte is zero.
						byte[] sendBuffer =
						{ 0, 0, 0, 0,
								MILLAU_CRYPTO_PING, // Command Set
								0, 0, 0 // Command Number + Payload
						};

						InetAddress address = InetAddress.getByName(ipAddressesObject.toString());
						DatagramPacket sendPacket = new DatagramPacket(sendBuffer,
								sendBuffer.length, address, port);

						socket.send(sendPacket);

						byte[] receiveBuffer = new byte[8];
						DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
						socket.receive(receivePacket);

						// Only the length and byte 4 are checked. A short or different reply
						// counts as a failed attempt and the loop retries, up to the third
						// attempt.
						if (receivePacket.getLength() >= 5 && receiveBuffer[4] == MILLAU_CRYPTO_PONG)
						{
							mApp.getDebugLog().log(Log.INFO, null,
									"Device endpoint reachability check successful on attempt " + i);
							++numSuccess;
							break;
						} else
						{
							mApp.getDebugLog().log(Log.WARNING, null,
									"Attempt " + i + ": Invalid response received");
						}

					} catch (SocketTimeoutException e)
					{
						// Reports an approximate total wait, for example 2000ms on the second
						// attempt, since every timed-out attempt waits the full 1000ms.
						mApp.getDebugLog().log(Log.ERROR,
								null,
								"Attempt " + i + " - Socket timeout after " + (socketTimeout * i) + "ms");
					} catch (IOException e)
					{
						mApp.getDebugLog().log(Log.ERROR,
								null,
								"Attempt " + i + " - Socket I/O Error: " + e.getMessage());
					} catch (Exception e)
					{
						mApp.getDebugLog().log(Log.ERROR,
								null, "Attempt " + i + " - Error: " + e.getMessage());
					}
				}

				// All three attempts failed for this address, so the remaining addresses are not
				// probed and the method returns false at once.
				if (numSuccessBeforeCurrentIp == numSuccess)
				{
					mApp.getDebugLog().log(Log.WARNING, null,
							"Device endpoint reachability check failed for: " + ipAddressesObject.toString());
					return false;
				}
			}

			// Each address that got past the check above added exactly one success. After a full
			// pass the count therefore equals the list size, including zero for an empty list.
			if (numSuccess == ipAddressesObjects.size())
			{
				mApp.getDebugLog().log(Log.INFO, null,
						"Device endpoint reachability check successful for: " + ipAddressesObjects.toString());
				return true;
			}
		} catch (Exception ex)
		{
			mApp.getDebugLog().log(Log.ERROR, null,
					"Error: " + ex.getMessage());
		}
		mApp.getDebugLog().log(Log.WARNING, null,
				"Device endpoint reachability check failed for either one or both: " + ipAddressesObjects.toString());
		return false;
	}

	/**
	 * OK handler. It parses the port, picks the addresses to hand to devices and blocks link-local
	 * devices. With no domain it only sends config; with a domain it runs the reachability check
	 * and then the pending enrolments. Every early return leaves the dialog open so the user can
	 * correct the input.
	 */
	private AbstractAction mOkAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// Convert the port field to an int
			int port = -1;
			try
			{
				// A value that does not parse as an int shows an error and aborts before any
				// device is touched.
				port = Integer.parseInt(mPort.getText().trim());
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
				showError("Invalid port");
				return;
			}

			// Get the selected devices
			IDevice[] selected = mDevicesListPane.getSelectedDevices();
			// Nothing selected means nothing to do; updateOkAction normally keeps the action
			// disabled in this case.
			if (selected == null || selected.length == 0)
			{
				return;
			}

			String hostText = mHost.getText();
			// A trailing dot is stripped from the host text and from each handler value. A name
			// typed as 'server.' is then matched and resolved as 'server'.
			if (hostText.endsWith("."))
			{
				hostText = hostText.substring(0, hostText.length() - 1);
			}

			// Three handler values can override the host field: an IP for non-FQDN devices, an
			// FQDN URL, and an IP for FQDN devices.
			String enrolmentFqdnUrlFromHandler = mHandler.getEnrolmentFqdnUrl();
			if (enrolmentFqdnUrlFromHandler != null && enrolmentFqdnUrlFromHandler.endsWith("."))
			{
				enrolmentFqdnUrlFromHandler = enrolmentFqdnUrlFromHandler.substring(0, enrolmentFqdnUrlFromHandler.length() - 1);
			}

			String enrolmentIpAddressFromHandler = mHandler.getEnrolmentIpAddress();
			if (enrolmentIpAddressFromHandler != null && enrolmentIpAddressFromHandler.endsWith("."))
			{
				enrolmentIpAddressFromHandler = enrolmentIpAddressFromHandler.substring(0, enrolmentIpAddressFromHandler.length() - 1);
			}

			String enrolmentFqdnIpAddressFromHandler = mHandler.getEnrolmentFqdnIpAddress();
			if (enrolmentFqdnIpAddressFromHandler != null && enrolmentFqdnIpAddressFromHandler.endsWith("."))
			{
				enrolmentFqdnIpAddressFromHandler = enrolmentFqdnIpAddressFromHandler.substring(0, enrolmentFqdnIpAddressFromHandler.length() - 1);
			}

			// Get the IP address that can be used to enrol non-FQDN enrolable devices (it is either user inputted ip address
			// or the one provided by the Director)
			IpAddress ipAddressForNonFqdnDevices = null;

			// If the Director provided an IP address, use it
			if (enrolmentIpAddressFromHandler != null && ValidationRegex.IP_V4_PATTERN.matcher(enrolmentIpAddressFromHandler).matches())
			{
				// The non-FQDN address is chosen in this order: the handler's IP, then the host
				// field when it is an IPv4 literal, then a DNS lookup of the host field. The first
				// that applies wins, and a parse failure aborts.
				mApp.getDebugLog().log(Log.INFO, null,
						"enrolmentIpAddressFromHandler: " + enrolmentIpAddressFromHandler
								+ "provided by Director for non-FQDN enrolment devices");
				try
				{
					ipAddressForNonFqdnDevices = IpAddress.parse(enrolmentIpAddressFromHandler);
				} catch (ParseException e)
				{
					e.printStackTrace();
					showError("Failed to parse IP Address");
					return;
				}
			}
			// DDM address given as an IP address
			else if (hostText != null && ValidationRegex.IP_V4_PATTERN.matcher(hostText).matches())
			{
				mApp.getDebugLog().log(Log.INFO, null,
						"DDM case: hostText: " + hostText + " provided by DDM as IP address for non-FQDN enrolment devices");
				try
				{
					ipAddressForNonFqdnDevices = IpAddress.parse(hostText);
				} catch (ParseException e)
				{
					e.printStackTrace();
					showError("Failed to parse IP Address");
					return;
				}
			}
			// At this point, hostText is either a hostname or an invalid IP address.
			// Attempt to resolve hostText as a hostname. If successful, use the resolved IP as the ipAddressForNonFqdnDevices
			// to be provided to enrolling devices.
			else
			{
				if (ValidationRegex.IP_V4_PATTERN.matcher(hostText).matches())
				{
					mApp.getDebugLog().log(Log.ERROR, null,
							"Both hostText: " + hostText + " and enrolmentIpAddressFromHandler: "
									+ enrolmentIpAddressFromHandler + " are not valid IP addresses for non-FQDN enrolment");
					mApp.getDialogs().showError(EnrolmentConfigDialog.this,
							ResourceBundleUtils.getString(mBundle, "domainEnrol.couldNotResolve"));
					return;
				}
				mApp.getDebugLog().log(Log.INFO, null,
						"DDM case: hostText " + hostText + " dns resolving for non-FQDN enrolment devices");
				try
				{
					// Any lookup or parse failure shows the could-not-resolve message and aborts
					// the action.
					InetAddress address = InetAddress.getByName(hostText);
					ipAddressForNonFqdnDevices = IpAddress.parse(address.getHostAddress());
				} catch (Exception e)
				{
					mApp.getDialogs().showError(EnrolmentConfigDialog.this,
							ResourceBundleUtils.getString(mBundle, "domainEnrol.couldNotResolve"));
					return;
				}
			}

			// Now process the FQDN URL which Millau will use for FQDN capable devices to connect to during enrolment
			String fqdnUrl = null;

			// Note: Enrolment config will be sent to all devices regardless FQDN support capability. FQDN capability check
			// will be applied later when sending device specific data (fqdnUrl, ip...) in the setDevicesEnrolConfig method.

			// If the Director provided an FQDN URL, use it
			if (enrolmentFqdnUrlFromHandler != null && !enrolmentFqdnUrlFromHandler.isEmpty()
					&& !ValidationRegex.IP_V4_PATTERN.matcher(enrolmentFqdnUrlFromHandler).matches())
			{
				// The handler's URL is used unless it looks like an IPv4 address. Otherwise the
				// host field is used when it is non-empty and not an IPv4 literal. If neither
				// applies, fqdnUrl stays null and every device later gets the non-FQDN IP config.
				mApp.getDebugLog().log(Log.INFO, null,
						"enrolmentFqdnUrlFromHandler: " + enrolmentFqdnUrlFromHandler
								+ "provided by Director for FQDN enrolment devices");
				fqdnUrl = enrolmentFqdnUrlFromHandler;
			}
			// DDM address given as a hostname
			else if (hostText != null && !hostText.isEmpty() && !ValidationRegex.IP_V4_PATTERN.matcher(hostText).matches())
			{
				mApp.getDebugLog().log(Log.INFO, null,
						"DDM case: hostText: " + hostText + "provided by DDM as url");
				fqdnUrl = hostText;
			} else
			{
				mApp.getDebugLog().log(Log.INFO, null,
						"DDM case: hostText: " + hostText + "provided by DDM as ip address, no FQDN enrolment possible");
			}

			// Find a suitable IP address of Millau which can be used to enrol FQDN capable devices
			IpAddress ipAddressForFqdnDevices = null;
			// The FQDN-device address is only needed when a URL was chosen. It comes from the
			// handler's FQDN IP when that is a valid IPv4, otherwise from resolving the URL; a
			// failure aborts the whole action.
			if (fqdnUrl != null)
			{
				// If the Director provided an IP, use it; otherwise resolve the FQDN URL
				if (enrolmentFqdnIpAddressFromHandler != null
						&& ValidationRegex.IP_V4_PATTERN.matcher(enrolmentFqdnIpAddressFromHandler).matches())
				{
					try
					{
						ipAddressForFqdnDevices = IpAddress.parse(enrolmentFqdnIpAddressFromHandler);
					} catch (ParseException e)
					{
						e.printStackTrace();
						showError("Failed to parse IP Address");
						return;
					}
				} else
				{
					try
					{
						InetAddress address = InetAddress.getByName(fqdnUrl);
						ipAddressForFqdnDevices = IpAddress.parse(address.getHostAddress());
						mApp.getDebugLog().log(Log.INFO, null,
								"ipAddressForFqdnDevices resolved to: " + ipAddressForFqdnDevices.toString()
										+ " for fqdnUrl: " + fqdnUrl);

					} catch (Exception e)
					{
						mApp.getDialogs().showError(EnrolmentConfigDialog.this,
								ResourceBundleUtils.getString(mBundle, "domainEnrol.couldNotResolve"));
						return;
					}
				}
			}

			// Check for any selected devices that have a link-local address.
			// Disallow enrolment if link-local devices were selected

			boolean linkLocalDeviceFound = false;

			// Devices with no valid address are skipped. A parse error ends the scan and counts as
			// a link-local device found.
			try
			{
				// Checks the address that getIpAddress picks for each device, the same address
				// later sent in the pending-enrolment request.
				List<IDevice> devicesList = Arrays.asList(selected);
				for (IDevice device : devicesList)
				{
					String ipAddressStr = getIpAddress(device);

					if (ipAddressStr != null)
					{
						IpAddress deviceIpAddress = IpAddress.parse(ipAddressStr);
						if (isLinkLocal(deviceIpAddress))
						{
							linkLocalDeviceFound = true;
							break;
						}
					}
				}
			} catch (Exception ex)
			{
				System.out.println("Error: " + ex.toString());
				linkLocalDeviceFound = true;
			}

			if (linkLocalDeviceFound)
			{
				// One link-local device blocks the whole batch, not just that device, and no
				// config is sent to any of them.
				String msg = ResourceBundleUtils.getString(mBundle, "domainEnrol.linkLocalDeviceWarning.message");
				showError(msg);
				return;
			}

			// Logic check
			if (mConmonController == null || mRouterController == null)
			{
				// Without both controllers no config can be sent and no device renamed, so the
				// action stops silently.
				return;
			}

			// Get the selected domain (if any)
			AssignableDomain domain = null;
			// The domain combo is visible only in ad hoc mode, so in every other mode the request
			// is config-only. The placeholder entry, which has a null uuid, also counts as no
			// domain.
			if (mAssignToField.isVisible() && mAssignToField.getSelectedItem() != null)
			{
				AssignableDomain possibleDomain = (AssignableDomain) mAssignToField.getSelectedItem();
				if (possibleDomain.getSecond() != null)
				{
					domain = possibleDomain;
				}
			}

			// Send the enrol config
			if (domain != null)
			{
				final List<IDevice> devicesList = Arrays.asList(selected);
				final String finalFqdnUrl = fqdnUrl;
				final IpAddress finalIpAddressForFqdnDevices = ipAddressForFqdnDevices;
				final IpAddress finalIpAddressForNonFqdnDevices = ipAddressForNonFqdnDevices;
				final int finalPort = port;
				final String domainName = domain.getFirst();
				// The uuid is lower-cased for the pending-enrolment call, matching the
				// case-insensitive comparison in setDialogSelectedDomain.
				final String domainId = domain.getSecond().toString().toLowerCase();
				// Request data is built now, on the event thread, from the current device models,
				// before the asynchronous check starts.
				final List<PendingEnrolmentRequest> deviceRequests = devicesList.stream()
						.map(t -> deviceToRequestData(t)).collect(Collectors.toList());

				// Millau addresses to check for reachability
				List<IpAddress> listIpsToCheck = new ArrayList<>();
				// The non-FQDN address is always probed; the FQDN address is added only when a URL
				// is in use, so one or two addresses are checked.
				listIpsToCheck.add(ipAddressForNonFqdnDevices);
				if (fqdnUrl != null && ipAddressForFqdnDevices != null)
				{
					listIpsToCheck.add(ipAddressForFqdnDevices);
				}

				NetworkInterface primaryNetworkInterface = getPrimaryNetworkInterface();

				// Disabled while the probe runs so OK cannot start a second enrolment; it is
				// re-enabled here only if the user declines the warning dialog.
				mOkAction.setEnabled(false);
				// The supplier returns true when a warning is needed. In manual mode it is never
				// needed, because short-circuiting skips the probe entirely; otherwise a warning
				// is needed when any address fails the probe. The probe targets the handler's
				// device port, not the port typed into the field.
				CompletableFuture.supplyAsync(() -> !mManualModel && !isReachable(listIpsToCheck, mHandler.getDevicePort(),
						primaryNetworkInterface))
						.thenAccept((Boolean result) ->
						{
							if (result)
							{
								SwingUtilities.invokeLater(() ->
								{
									// Shown modally on the event thread. A false getResult means
									// the user backed out, so nothing is sent and OK is enabled
									// again.
									EnrolmentConfigReachableDialog dialog = new EnrolmentConfigReachableDialog(
											EnrolmentConfigDialog.this,
											mApp, mHandler.getDevicePort());
									dialog.setModal(true);
									dialog.setLocationRelativeTo(getParent());
									dialog.setVisible(true);

									if (!dialog.getResult())
									{
										mOkAction.setEnabled(true);
										return;
									}
									setDevicesEnrolConfig(devicesList, finalFqdnUrl, finalIpAddressForFqdnDevices,
											finalIpAddressForNonFqdnDevices, finalPort);
									doPendingEnrolment(domainId, domainName, deviceRequests);
								});
							} else
							{
								// When no warning is needed, config and enrolment go ahead
								// directly on the thread that runs the completion callback.
								setDevicesEnrolConfig(devicesList, finalFqdnUrl, finalIpAddressForFqdnDevices,
										finalIpAddressForNonFqdnDevices, finalPort);
								doPendingEnrolment(domainId, domainName, deviceRequests);
							}
						});
			} else
			{
				// Selected domain was null; just send the enrol config to the devices
				final List<IDevice> devicesList = Arrays.asList(selected);
				// Config-only path: every selected device gets its config, the device count fills
				// the config-sent template, and the dialog hides.
				setDevicesEnrolConfig(devicesList, fqdnUrl, ipAddressForFqdnDevices,
						ipAddressForNonFqdnDevices, port);
				mApp.getDialogs().showMessage(EnrolmentConfigDialog.this,
						MessageFormat.format(mConfigSentTemplate, selected.length));
				EnrolmentConfigDialog.this.setVisible(false);
			}

		}

		// Sends one config per device through the conmon controller. A device passing the FQDN
		// filter gets the URL and the FQDN address when a URL exists; every other device gets a
		// null URL and the non-FQDN address. All devices get the same port from the field.
		private void setDevicesEnrolConfig(List<IDevice> devicesList, String fqdnUrl,
				IpAddress ipAddressForFqdnDevices, IpAddress ipAddressForNonFqdnDevices, int port)
		{
			for (IDevice device : devicesList)
			{
				// Only FQDN capable devices get the fqdnUrl; all others get the IP address for non-FQDN devices
				if (fqdnUrl != null && FQDN_ENROLLABLE_FILTER.matches(device))
				{
					mApp.getDebugLog().log(Log.INFO, null,
							"Sending FQDN enrolment to device: " + device.getName() + " with fqdnUrl: " + fqdnUrl
									+ ", ipAddressForFqdnDevices: " + ipAddressForFqdnDevices.toString() + ", port: " + port);
					mConmonController.setEnrolConfig(device.getName(), new EnrolConfigParams(fqdnUrl, ipAddressForFqdnDevices,
							port));
				} else
				{
					mApp.getDebugLog().log(Log.INFO, null,
							"Sending non-FQDN enrolment to device: " + device.getName() + " with ipAddressForNonFqdnDevices: "
									+ ipAddressForNonFqdnDevices.toString() + ", port: " + port);
					mConmonController.setEnrolConfig(device.getName(), new EnrolConfigParams(null, ipAddressForNonFqdnDevices, port));
				}
			}
		}

		// Runs the pending enrolments strictly one after another, each stage waiting for the
		// previous future, so a failure skips all later devices. numComplete counts successes and
		// doubles as the index of the request in flight, which is how the failing device's name is
		// found. The dialog hides immediately, before any request completes, and the results
		// arrive later as message dialogs.
		private void doPendingEnrolment(String domainId, final String domainName, List<PendingEnrolmentRequest> deviceRequests)
		{
			// An already-completed seed, so the first request is chained the same way as the rest.
			CompletableFuture<Void> enrolmentChain = CompletableFuture.completedFuture(null);

			Counter numComplete = new Counter(0);

			for (PendingEnrolmentRequest request : deviceRequests)
			{
				enrolmentChain = enrolmentChain.thenComposeAsync(v ->
				{
					CompletableFuture<Void> oneFuture = new CompletableFuture<Void>();

					// The stage's future completes only from this callback, so the next device
					// starts after this device's answer arrives, not merely after the call is
					// issued.
					mGraphQlController.addPendingEnrolment(mGraphQlModel.getSchema(), request, domainId, mBundle)
							.whenComplete((deviceId, exception) ->
							{
								if (exception != null)
								{
									oneFuture.completeExceptionally(exception);
								} else
								{
									if (deviceId != null)
									{
										// Read before numComplete is incremented, so it equals
										// this request's position, because the stages run in
										// order.
										String deviceName = deviceRequests.get(numComplete.getValue()).getName();
										// A returned device id renames the device through the
										// router controller on the event thread; a null id skips
										// the rename but still counts as a success.
										SwingUtilities.invokeLater(
												() -> mRouterController.renameDevice(deviceName, deviceId));
									}

									numComplete.inc();

									oneFuture.complete(null);
								}
							});

					return oneFuture;
				});
			}

			// Reports once, after the whole chain finishes, always through the event thread.
			enrolmentChain.whenComplete((v, exception) ->
			{
				if (exception == null)
				{
					SwingUtilities.invokeLater(() -> mApp.getDialogs().showMessage(EnrolmentConfigDialog.this,
							MessageFormat.format(mAssignedDomainTemplate, numComplete.getValue(), domainName)));
				} else
				{
					String message = getExceptionMessage(exception);
					// Example: with three requests where the second fails, numComplete is 1, so
					// the message reports 1 of 3 done and names deviceRequests.get(1).
					String failedOnName = deviceRequests.get(numComplete.getValue()).getName();
					SwingUtilities.invokeLater(() ->
					{
						mApp.getDialogs().showMessage(EnrolmentConfigDialog.this,
								MessageFormat.format(mAssignedDomainErrorTemplate, numComplete.getValue(),
										deviceRequests.size(), domainName, failedOnName, message));
					});
				}
			});

			EnrolmentConfigDialog.this.setVisible(false);
		}

		// Unwraps nested CompletionException layers to reach the underlying cause's message; if a
		// layer has no cause, the last message found is kept.
		private String getExceptionMessage(Throwable t)
		{
			Throwable exception = t;

			String message = exception.getMessage();
			while (exception instanceof CompletionException)
			{
				exception = exception.getCause();
				if (exception != null)
				{
					message = exception.getMessage();
				}
			}
			return message;
		}

		// Rejects null, the this-network, loopback, multicast and reserved ranges, and the limited
		// broadcast address, so that getIpAddress moves on to its next source.
		private boolean isIpAddressValid(IpAddress ipAddress)
		{
			if (ipAddress == null)
			{
				return false;
			}

			if (Subnets.THIS_NETWORK.contains(ipAddress))
			{
				// 0.0.0.0 - 0.255.255.255
				return false;
			}

			if (Subnets.LOCALHOST.contains(ipAddress))
			{
				// 127.0.0.0 - 127.255.255.255
				return false;
			}

			if (Subnets.MULTICAST.contains(ipAddress))
			{
				// 224.0.0.0 - 239.255.255.255
				return false;
			}

			if (Subnets.FUTURE_USE.contains(ipAddress))
			{
				// 240.0.0.0 - 255.255.255.254
				return false;
			}

			if (ipAddress.isLocalBroadcast())
			{
				// 255.255.255.255
				return false;
			}

			return ipAddress != null;
		}

		private String getIpAddress(IDevice device)
		{
			IpAddress ipAddress = null;

			IRouterModel ddp = DeviceUtils.getRouterModel(device);
			if (ddp != null)
			{
				IpSocketAddress[] resolvedSocketAddresses = ddp.getAddresses();

				if (resolvedSocketAddresses != null && resolvedSocketAddresses.length > 0)
				{
					// Picking up first IP address from list of resolved ones
					ipAddress = resolvedSocketAddresses[0].getHost();

					if (isIpAddressValid(ipAddress))
					{
						return ipAddress.toString();
					}
				}
			}
			IConmonModel conmon = DeviceUtils.getConmonModel(device);
			if (conmon != null)
			{
				// Interfaces component
				IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmon
						.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
				if (interfaces != null)
				{
					// Interfaces are scanned in index order; a null interface or a null address
					// set stops the scan instead of skipping to the next index.
					for (int i = 0; i < interfaces.numInterfaces(); i++)
					{
						IConmonModel.IInterfaces.IInterface interfaceObj = interfaces.interfaceAtIndex(i);
						if (interfaceObj == null)
						{
							break;
						}
						INetworkInterfaceAddresses addresses = interfaceObj.getAddresses();
						if (addresses == null)
						{
							break;
						}
						ipAddress = addresses.getIpAddress();

						if (isIpAddressValid(ipAddress))
						{
							// Picking up first valid one
							return ipAddress.toString();
						}
					}
				}
			}
			IInferredInfo inferred = device.getInferredInfo();
			if (inferred != null)
			{
				if (inferred.numNetworks() > 0)
				{
					ipAddress = inferred.networkAtIndex(0).getIpAddress();

					if (isIpAddressValid(ipAddress))
					{
						return ipAddress.toString();
					}
				}
			}
			return null;
		}

		// Builds the GraphQL request from the name, an id and the address from getIpAddress. The
		// id is the lower-cased hex of the device id bytes, a colon, then the process id. FQDN
		// support and any model, uuid, software and manufacturer details the conmon model offers
		// are set only when present, so absent values stay unset.
		private PendingEnrolmentRequest deviceToRequestData(IDevice t)
		{
			InstanceId id = t.getInstanceId();
			String deviceId = StringUtils.toHexString(id.getDeviceIdBytes(), null).toLowerCase()
					+ ":" + id.getProcessId();

			PendingEnrolmentRequest request = new PendingEnrolmentRequest(t.getName(),
					deviceId, getIpAddress(t));

			request.setFqdnSupported(FQDN_ENROLLABLE_FILTER.matches(t));

			IConmonModel conmon = DeviceUtils.getConmonModel(t);
			if (conmon != null)
			{
				IConmonModel.IVersions versions = conmon.getVersions();
				if (versions != null)
				{
					Id64 modelId = versions.getModelId();
					if (modelId != null)
					{
						request.setDanteModelId(modelId.toString());
					}

					String modelName = versions.getModelName();
					if (modelName != null)
					{
						request.setDanteModelName(modelName);
					}

					String uuid = versions.getUuid();
					if (uuid != null)
					{
						request.setDeviceUuid(uuid);
					}

					Version swVersion = versions.getSoftwareVersion();
					if (swVersion != null)
					{
						request.setSwVersion(swVersion.toString());
					}

					// Manufacturer details live in a separate component, which is fetched only
					// when the versions report that it exists.
					if (versions.hasManufacturerVersions())
					{
						// Manufacturer versions component
						IConmonModel.IManufacturerVersions manfVersions = (IConmonModel.IManufacturerVersions) conmon
								.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);

						if (manfVersions != null)
						{
							if (manfVersions.getManufacturerId() != null)
							{
								request.setManfId(manfVersions.getManufacturerId().toString());
							}

							if (manfVersions.getManufacturerName() != null)
							{
								request.setManfName(manfVersions.getManufacturerName());
							}

							if (manfVersions.getModelId() != null)
							{
								request.setModelId(manfVersions.getModelId().toString());
							}

							if (manfVersions.getModelName() != null)
							{
								request.setModelName(manfVersions.getModelName());
							}
						}
					}
				}
			}

			return request;
		}
	};

	/**
	 * Close and Cancel both just hide the dialog and leave the exit action at none; they differ
	 * only in which layouts show them.
	 */
	private AbstractAction mCloseAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			EnrolmentConfigDialog.this.setVisible(false);
		}
	};

	private AbstractAction mCancelAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			EnrolmentConfigDialog.this.setVisible(false);
		}
	};

	/**
	 * Hides with the open-domain-handler exit action, so the owner, reading getExitAction, can
	 * show the login interface.
	 */
	private AbstractAction mDomainLoginAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			mExitAction = EXIT_ACTION_OPEN_DOMAIN_HANDLER;
			EnrolmentConfigDialog.this.setVisible(false);
		}
	};

	/**
	 * Asks the handler to switch to the ad hoc domain; the resulting change reaches this dialog
	 * through the handler observer, which then changes mode and layout.
	 */
	private AbstractAction mToAdhocAction = new AbstractAction()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (mHandler != null)
			{
				mHandler.setActiveDomain(IDanteDomainConstants.DOMAIN_UUID_ADHOC);
			}
		}
	};

	/**
	 * Device source behind the list, filtered to IP-enrollable devices; setDevices replaces its
	 * input.
	 */
	private FilteredDevices mIpFilteredDevices;

	private JLabel mHostLabel;

	private JLabel mPortLabel;

	private JLabel mDevicesListLabel;

	private JLabel mAssignToLabel;

	private JComboBox<AssignableDomain> mAssignToField;

	private BasicComboboxModel<AssignableDomain> mAvailableDomainsModel = new BasicComboboxModel<>();

	private ISwingApplication mApp;
	private ResourceBundle mBundle;

	/**
	 * True when the host field holds a valid hostname that is not an IPv4 literal; the list
	 * renderer reads it to decide on the IP-only tooltip.
	 */
	private boolean mFqdn = false;
	private ListCellRendererImpl mListCellRenderer;
	private IDanteDomainHandler mHandler;
	/**
	 * Orders real domains by name, ignoring case, and puts entries with a null uuid (the
	 * placeholder) last. updateAssignableDomains both sorts and merges with this comparator, so
	 * two entries count as the same whenever their names match ignoring case.
	 */
	private Comparator<AssignableDomain> mDomainNameComparator = new Comparator<AssignableDomain>()
	{
		@Override
		public int compare(AssignableDomain obj1, AssignableDomain obj2)
		{
			if (obj2.getSecond() == null && obj1.getSecond() == null)
			{
				return 0;
			}
			if (obj1.getSecond() == null)
			{
				return 1;
			}
			if (obj2.getSecond() == null)
			{
				return -1;
			}
			return obj1.getFirst().compareToIgnoreCase(obj2.getFirst());
		}
	};
	/**
	 * Handler notifications carry bit flags: 1 for state, 2 for the active domain, 4 for available
	 * domains. For example, 5 means state and available domains changed but not the active domain.
	 * The mode comes from the handler state and from whether the active domain is managed. Host
	 * and port are copied only on entering ad hoc mode, so repeated notifications while already in
	 * it leave the fields alone.
	 */
	private IObserver mHandlerObserver = (o, arg) ->
	{
		Integer changeFlags = (Integer) arg;

		boolean stateChanged = (changeFlags & 1) != 0;
		boolean domainChanged = (changeFlags & 2) != 0;
		boolean availableDomainsChanged = (changeFlags & 4) != 0;

		if (domainChanged || stateChanged)
		{
			// 6: connected
			if (mHandler.getState() == 6)
			{
				if (!mHandler.getActiveUuid().isManagedDomain())
				{
					if (mMode != MODE_CONNECTED_ADHOC)
					{
						setHostname(mHandler.getDdmAddress().getHostname());
						setPort(mHandler.getDevicePort());
					}
					setMode(MODE_CONNECTED_ADHOC);
				} else
				{
					setMode(MODE_CONNECTED_MANAGED);
				}
			} else
			{
				setMode(MODE_DISCONNECTED);
			}
		}

		if (availableDomainsChanged)
		{
			updateAssignableDomains();
		}
	};

	private JButton mOkButton;
	private JButton mCancelButton;
	private JButton mCloseButton;

	/**
	 * Rebuilds the assignable list from the handler's domains, skipping the none and ad hoc uuids
	 * and any domain that cannot enrol devices. It adds the placeholder when nothing is left,
	 * sorts the list, then merges it into the combo model in place so unchanged entries stay put.
	 * With no handler the model is simply cleared.
	 */
	private void updateAssignableDomains()
	{
		ArrayList<AssignableDomain> newDomains = new ArrayList<>();

		if (mHandler != null)
		{
			for (int i = 0; i < mHandler.numDomains(); i++)
			{
				DanteDomainUuid domainID = mHandler.domainAtIndex(i).getUuid();

				if (domainID.equals(IDanteDomainConstants.DOMAIN_UUID_NONE)
						|| domainID.equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC))
				{
					continue;
				}

				DanteDomainInfo domainInfo = mHandler != null ? mHandler.domainWithUuid(domainID) : null;
				if (domainInfo == null || !domainInfo.getCapabilities().canEnrolDevices())
				{
					continue;
				}

				newDomains.add(new AssignableDomain(domainInfo.getName(), domainID));
			}

			// The placeholder keeps the combo non-empty, and its null uuid makes OK treat the
			// choice as no domain.
			if (newDomains.isEmpty())
			{
				newDomains.add(new AssignableDomain(ResourceBundleUtils.getString(mBundle, "domainEnrol.notAssignedOption"), null));
			}

			Collections.sort(newDomains, mDomainNameComparator);

			// Merge newDomains into mAvailableDomainsModel.

			List<AssignableDomain> mergeIntoList = mAvailableDomainsModel;
			List<AssignableDomain> mergeFromList = newDomains;

			int mergeIntoIndex = 0;
			int mergeFromIndex = 0;

			AssignableDomain mergeIntoItem = mergeIntoIndex < mergeIntoList.size() ? mergeIntoList.get(mergeIntoIndex) : null;
			AssignableDomain mergeFromItem = mergeFromIndex < mergeFromList.size() ? mergeFromList.get(mergeFromIndex) : null;

			while (mergeIntoIndex < mergeIntoList.size() && mergeFromIndex < mergeFromList.size())
			{
				int delta = mDomainNameComparator.compare(mergeIntoItem, mergeFromItem);
				int sign = Integer.signum(delta);

				switch (sign)
				{
					case -1:
					{
						// mergeInto is smaller; remove it from 'mergeInto' model

						mergeIntoList.remove(mergeIntoIndex);
						// Do not increment indices
						break;
					}

					case 0:
					{
						// Same; carry on

						++mergeIntoIndex;
						++mergeFromIndex;
						// Fetch next item from mergeFrom list
						mergeFromItem = mergeFromIndex < mergeFromList.size() ? mergeFromList.get(mergeFromIndex) : null;
						break;
					}

					case 1:
					{
						// mergeInto > mergeFrom

						// add mergeFrom to mergeInto
						mergeIntoList.add(mergeIntoIndex, mergeFromItem);
						++mergeIntoIndex;
						++mergeFromIndex;
						// Fetch next item from mergeFrom list
						mergeFromItem = mergeFromIndex < mergeFromList.size() ? mergeFromList.get(mergeFromIndex) : null;
						break;
					}
				}

				// Fetch current item from mergeInto list
				mergeIntoItem = mergeIntoIndex < mergeIntoList.size() ? mergeIntoList.get(mergeIntoIndex) : null;
			}

			// Any remaining mergeInto items must be removed
			while (mergeIntoIndex < mergeIntoList.size())
			{
				// remove it from 'mergeInto' model

				mergeIntoList.remove(mergeIntoIndex);
				// Do not increment index
			}

			// Any remaining mergeFrom items must be added
			while (mergeFromIndex < mergeFromList.size())
			{
				// add it to 'mergeInto' model

				mergeIntoList.add(mergeFromItem); // add at end
				++mergeFromIndex;
				// Fetch next item from mergeFrom list
				mergeFromItem = mergeFromIndex < mergeFromList.size() ? mergeFromList.get(mergeFromIndex) : null;
			}

			// Only a selection that has vanished is replaced here. A null selection is left as it
			// is and filled in by setVisible when the dialog opens.
			if (mAvailableDomainsModel.size() > 0)
			{
				// Select the first domain if the selected one is no longer available
				if (mAvailableDomainsModel.getSelectedItem() != null
						&& !mAvailableDomainsModel.contains(mAvailableDomainsModel.getSelectedItem()))
				{
					mAvailableDomainsModel.setSelectedItem(mAvailableDomainsModel.get(0));
				}
			} else
			{
				mAvailableDomainsModel.setSelectedItem(null);
			}
		} else
		{
			mAvailableDomainsModel.clear();
			mAvailableDomainsModel.setSelectedItem(null);
		}
	}

	private JLabel mPleaseLoginLabel = new JLabel("", SwingConstants.CENTER);

	/**
	 * Field initializers run in declaration order, so the actions these buttons wrap must be
	 * declared above them or the buttons would get null actions.
	 */
	private JButton mDomainLoginButton = new JButton(mDomainLoginAction);

	private JLabel mManualModeLink = new JLabel("", SwingConstants.CENTER);

	private JLabel mOnlyUnmanagedLabel = new JLabel("", SwingConstants.CENTER);

	private JButton mToAdhocButton = new JButton(mToAdhocAction);

	private JLabel mUsePortalLabel = new JLabel("", SwingConstants.CENTER);

	private int mExitAction = EXIT_ACTION_NONE;

	/**
	 * Manual mode unlocks the host and port fields, shows the device-selection layout even when
	 * disconnected, and makes OK skip the reachability probe.
	 */
	private boolean mManualModel = false;

	private String mConfigSentTemplate;

	private String mAssignedDomainTemplate;

	private String mAssignedDomainErrorTemplate;

	private IGraphQlController mGraphQlController;

	private IGraphQlModel mGraphQlModel;

	private JPanel mInnerPane;

	private JPanel mManagedGroup;

	private JPanel mDisconnectedGroup;

	private RoundedPanelDecorator mAssignationGroup;

	private JPanel mDevicesListPanel;

	private JPanel mButtonsPanel;

	private DevicesListPane mDevicesListPane;

	/**
	 * Constructs an EnrolmentConfigDialog.
	 *
	 * @param app
	 *            The GUI application.
	 * @param mainWindow
	 *            The main application window.
	 */
	public EnrolmentConfigDialog(ISwingApplication app, JFrame mainWindow)
	{
		super(mainWindow);

		mApp = app;

		// The application may be null, as in main, in which case no log is passed to the filtered
		// device set.
		mIpFilteredDevices = new FilteredDevices(app == null ? null : app.getDebugLog());
		mIpFilteredDevices.setFilter(IP_ENROLLABLE_FILTER);
		mListCellRenderer = new ListCellRendererImpl();
		mDevicesListPane = new DevicesListPane(mListCellRenderer);
		mDevicesListPane.setDevices(mIpFilteredDevices);
		mDevicesListPane.setEnabled(false);
		// Fixing the minimum, preferred and maximum sizes to 400 by 120 keeps the list from
		// changing the packed dialog's size.
		mDevicesListPane.mListScrollPane.setMinimumSize(new java.awt.Dimension(400, 120));
		mDevicesListPane.mListScrollPane.setPreferredSize(new java.awt.Dimension(400, 120));
		mDevicesListPane.mListScrollPane.setMaximumSize(new java.awt.Dimension(400, 120));

		mDevicesListPane.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				updateOkAction();
			}
		});

		// Leaving the host field re-derives the FQDN flag and the OK state; leaving the port field
		// only needs the OK state.
		mHost.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				validateHostname();
				updateOkAction();
			}
		});

		mPort.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				updateOkAction();
			}
		});

		// Default port until the handler observer or the user sets another one.
		mPort.setText("8000");

		mHostLabel = new JLabel();
		mPortLabel = new JLabel();
		mDevicesListLabel = new JLabel();
		mDevicesListLabel.setBorder(new EmptyBorder(12, 0, 12, 0));
		mAssignToLabel = new JLabel();
		mAssignToField = new JComboBox<>(mAvailableDomainsModel);
		mOkButton = new JButton(mOkAction);
		mCloseButton = new JButton(mCloseAction);
		mCancelButton = new JButton(mCancelAction);

		mManualModeLink.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				setManualMode(true);
			}
		});

		mManualModeLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		initializeLayout();
		// Forced, because with a null bundle the check against the still-null mBundle would
		// otherwise skip setting any text.
		localise(mApp != null ? mApp.getSwingConfig().getStringsBundle() : null, true);

		// Derives the initial FQDN flag and OK state from the default field contents.
		validateHostname();
		updateOkAction();
	}

	/**
	 * Opening resets manual mode and the exit action, forces a layout, and guarantees a combo
	 * selection whenever entries exist; hiding just delegates.
	 */
	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			// Return to the initial state
			setManualMode(false);
			clearExitAction();

			// Refresh in case the handler has changed mode while we were invisible
			layoutComponents(true);

			// Make sure one is selected
			if (mAvailableDomainsModel.size() > 0)
			{
				// Select the first domain if one is not selected
				if (mAvailableDomainsModel.getSelectedItem() == null
						|| !mAvailableDomainsModel.contains(mAvailableDomainsModel.getSelectedItem()))
				{
					mAvailableDomainsModel.setSelectedItem(mAvailableDomainsModel.get(0));
				}
			} else
			{
				mAvailableDomainsModel.setSelectedItem(null);
			}
		}
		super.setVisible(b);
	}

	@Override
	public void dispose()
	{
		// Detaching the handler and the model removes this dialog's observer and listener from
		// them before disposal.
		setDomainHandler(null);
		setGraphQlModel(null);

		super.dispose();
	}

	/**
	 * Selects the first combo entry whose uuid matches, ignoring case. A null argument or no match
	 * leaves the selection unchanged, and the placeholder can never match.
	 */
	public void setDialogSelectedDomain(String uuid)
	{
		if (uuid != null)
		{
			int foundItemIndex = -1;
			for (int i = 0; foundItemIndex == -1 && i < mAvailableDomainsModel.size(); i++)
			{
				AssignableDomain domain = mAvailableDomainsModel.get(i);
				if (domain.getSecond() != null
						&& SafeEquals.safeEquals(domain.getSecond().toString().toLowerCase(), uuid.toLowerCase()))
				{
					foundItemIndex = i;
				}
			}

			if (foundItemIndex != -1)
			{
				mAvailableDomainsModel.setSelectedItem(mAvailableDomainsModel.get(foundItemIndex));
			}
		}
	}

	private void setMode(int mode)
	{
		if (mMode != mode)
		{
			mMode = mode;
			layoutComponents(false);
		}
	}

	/* package */void setDomainHandler(IDanteDomainHandler domainHandler)
	{
		// Moves the observer registration from the old handler to the new one; a null argument
		// just detaches.
		if (mHandler != null)
		{
			mHandler.removeObserver(mHandlerObserver);
			mHandler = null;
		}

		if (domainHandler != null)
		{
			mHandler = domainHandler;
			// The immediate update with every flag set syncs the mode, the fields and the domain
			// list to the new handler without waiting for its next change.
			mHandler.addObserver(mHandlerObserver);

			// All change flags
			mHandlerObserver.update(mHandler, 7);
		}
	}

	/**
	 * Only text matching the hostname pattern updates the FQDN flag, and invalid text keeps the
	 * previous flag. An IPv4 literal gives false, any other hostname gives true.
	 */
	private void validateHostname()
	{
		if (ValidationRegex.HOSTNAME_PATTERN.matcher(mHost.getText()).matches())
		{
			setFqdn(!ValidationRegex.IP_V4_PATTERN.matcher(mHost.getText()).matches());
		}
	}

	private boolean isValidHostname()
	{
		return ValidationRegex.HOSTNAME_PATTERN.matcher(mHost.getText()).matches();
	}

	private boolean isValidPort()
	{
		return ValidationRegex.UINT16_PATTERN.matcher(mPort.getText()).matches();
	}

	/**
	 * OK needs a host matching the hostname pattern, a port matching the unsigned 16-bit pattern,
	 * and at least one selected device.
	 */
	private void updateOkAction()
	{
		boolean validDomainSelection = true;
		mOkAction.setEnabled(isValidHostname() && isValidPort() && !mDevicesListPane.isSelectionEmpty()
				&& validDomainSelection);
	}

	/**
	 * Without an application, as in main, errors are not shown.
	 */
	private void showError(String message)
	{
		if (mApp != null)
		{
			mApp.getDialogs().showError(this, message);
		}
	}

	/**
	 * Repaints the list only on a change, so the renderer's tooltips follow the new flag.
	 */
	private void setFqdn(boolean fqdn)
	{
		if (mFqdn != fqdn)
		{
			mFqdn = fqdn;

			mDevicesListPane.repaint();
		}
	}

	/**
	 * Builds four stacked sections inside one content pane: the managed message, the disconnected
	 * login prompt, the host/port/domain fields and the device list, followed by the button row.
	 * Every section except the button row starts hidden, and layoutComponents decides which to
	 * show.
	 */
	private void initializeLayout()
	{

		// Managed by Director layout
		//
		mManagedGroup = new JPanel(new GridBagLayout());

		SwingUtils.add(mManagedGroup, mOnlyUnmanagedLabel, 0, 1,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));
		SwingUtils.add(mManagedGroup, mToAdhocButton, 0, 2,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));
		SwingUtils.add(mManagedGroup, mUsePortalLabel, 0, 3,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));

		mManagedGroup.setVisible(false);

		// Disconnected layout
		//
		mDisconnectedGroup = new JPanel(new GridBagLayout());

		SwingUtils.add(mDisconnectedGroup, mPleaseLoginLabel, 0, 1,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));
		SwingUtils.add(mDisconnectedGroup, mDomainLoginButton, 0, 2,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));
		SwingUtils.add(mDisconnectedGroup, mManualModeLink, 0, 3,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 16, 0));

		mDisconnectedGroup.setVisible(false);

		// Assignation group
		//
		JPanel assignationGroup = new JPanel(new GridBagLayout());
		assignationGroup.setBackground(UIManager.getColor("TitlePane.background"));
		mAssignationGroup = new RoundedPanelDecorator(assignationGroup);
		mAssignationGroup.setInsets(new Insets(22, 48, 32, 48));

		SwingUtils.add(assignationGroup, mHostLabel, 0, 0,
				1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0));
		SwingUtils.add(assignationGroup, mHost, 0, 1,
				1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 20, 12));

		SwingUtils.add(assignationGroup, mPortLabel, 1, 0,
				1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0));
		SwingUtils.add(assignationGroup, mPort, 1, 1,
				1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);

		SwingUtils.add(assignationGroup, mAssignToLabel, 0, 2,
				2, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0));
		SwingUtils.add(assignationGroup, mAssignToField, 0, 3,
				2, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);

		mAssignationGroup.setVisible(false);

		// Devices list section
		//
		mDevicesListPanel = new JPanel(new GridBagLayout());

		SwingUtils.add(mDevicesListPanel, mDevicesListLabel, 0, 0,
				1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
		SwingUtils.add(mDevicesListPanel, mDevicesListPane, 0, 1,
				1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

		mDevicesListPanel.setVisible(false);

		// Bottom panel
		//
		mButtonsPanel = new JPanel();
		GroupLayout layout = new GroupLayout(mButtonsPanel);
		mButtonsPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGap(16, 16, Short.MAX_VALUE)
				.addComponent(mOkButton)
				.addComponent(mCloseButton)
				.addComponent(mCancelButton)
				.addGap(16, 16, Short.MAX_VALUE));
		layout
				.setVerticalGroup(layout.createSequentialGroup()
						.addGap(16, 16, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
								.addComponent(mOkButton)
								.addComponent(mCloseButton)
								.addComponent(mCancelButton))
						.addGap(16, 16, Short.MAX_VALUE));

		// Make the buttons all the same width
		layout.linkSize(SwingConstants.HORIZONTAL, mOkButton, mCloseButton, mCancelButton);

		mInnerPane = new JPanel(new GridBagLayout());

		SwingUtils.add(mInnerPane, mManagedGroup, 0, 0,
				1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		SwingUtils.add(mInnerPane, mDisconnectedGroup, 0, 1,
				1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		SwingUtils.add(mInnerPane, mAssignationGroup, 0, 2,
				1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
		SwingUtils.add(mInnerPane, mDevicesListPanel, 0, 3,
				1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		SwingUtils.add(mInnerPane, mButtonsPanel, 0, 4,
				1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);

		mInnerPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		setContentPane(mInnerPane);
	}

	/**
	 * Applies the current mode. Managed shows only the managed message; ad hoc or manual shows the
	 * fields and the device list; disconnected shows the login prompt. Managed is checked first,
	 * so it wins over manual mode. A hidden dialog skips the work unless forced, since
	 * setVisible(true) forces a layout on opening anyway.
	 */
	protected void layoutComponents(boolean force)
	{
		// Skip the layout while hidden unless forced
		if (!force && !isVisible())
		{
			return;
		}

		// Only show the "assign to" option for unmanaged domains.

		mAssignToField.setVisible(mMode == MODE_CONNECTED_ADHOC);
		mAssignToLabel.setVisible(mMode == MODE_CONNECTED_ADHOC);

		// Setup according to mode
		if (mMode == MODE_CONNECTED_MANAGED)
		{
			// Swap in plain documents while resizing, then restore the restricted documents and text
			mHost.setMinimumSize(null);
			mPort.setPreferredSize(null);

			// setDocument swaps in a document with none of the current text, so the text is saved
			// first and put back once the restricted documents are installed.
			String prevHost = mHost.getText();
			String prevPort = mPort.getText();
			mHost.setDocument(new PlainDocument());
			mPort.setDocument(new PlainDocument());

			setResizable(true);
			mHost.setMinimumSize(new Dimension(277, 32));
			mHost.setPreferredSize(new Dimension(277, 32));
			mHost.setMaximumSize(new Dimension(277, 32));
			mPort.setMinimumSize(new Dimension(64, 32));
			mPort.setPreferredSize(new Dimension(64, 32));
			mPort.setMaximumSize(new Dimension(64, 32));

			mHost.setDocument(new HostnameDocument());
			mPort.setDocument(new UnsignedShortDocument());
			mHost.setText(prevHost);
			mPort.setText(prevPort);
			layoutForManaged();
		} else if (mManualModel || mMode == MODE_CONNECTED_ADHOC)
		{
			layoutForDeviceSelection();
		} else if (mMode == MODE_DISCONNECTED)
		{
			layoutForDisconnected();
		}

		// Fields are editable only in manual mode; otherwise their values come from the handler.
		setFieldsEditable(mManualModel);
		// Packs and then recentres, because the set of visible sections changes the dialog's size.
		pack();
		setLocationRelativeTo(getParent());
	}

	private void layoutForManaged()
	{
		mDisconnectedGroup.setVisible(false);
		mAssignationGroup.setVisible(false);
		mDevicesListPanel.setVisible(false);
		mOkButton.setVisible(false);
		mCancelButton.setVisible(false);
		mCloseButton.setVisible(true);

		mManagedGroup.setVisible(true);
	}

	private void layoutForDisconnected()
	{
		mManagedGroup.setVisible(false);

		mAssignationGroup.setVisible(false);
		mDevicesListPanel.setVisible(false);
		mOkButton.setVisible(false);
		mCancelButton.setVisible(false);
		mCloseButton.setVisible(true);

		mDisconnectedGroup.setVisible(true);
	}

	private void layoutForDeviceSelection()
	{
		mManagedGroup.setVisible(false);

		mDisconnectedGroup.setVisible(false);
		mAssignationGroup.setVisible(true);
		mDevicesListPanel.setVisible(true);
		mOkButton.setVisible(true);
		mCancelButton.setVisible(true);
		mCloseButton.setVisible(false);
	}

	/**
	 * Standalone preview with no application. Manual ad hoc mode shows the fields and the device
	 * list, and the process exits once the modal dialog closes.
	 */
	public static void main(String[] args)
	{
		ThemeSelector.selectTheme("light");
		ThemeSelector.updateUI();

		EnrolmentConfigDialog dialog = new EnrolmentConfigDialog(null, null);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(null);
		dialog.setManualMode(true);
		dialog.setMode(MODE_CONNECTED_ADHOC);
		dialog.pack();
		dialog.setVisible(true);

		System.exit(0);
	}

	/**
	 * Both controllers are required by OK; when either is missing, OK does nothing after its
	 * checks.
	 */
	public void setConmonController(IConmonController conmonController)
	{
		mConmonController = conmonController;
	}

	public void setRouterController(IRouterController routerController)
	{
		mRouterController = routerController;
	}

	/**
	 * Replaces the devices that feed the IP-enrollable filter behind the list.
	 */
	public void setDevices(IDevices devices)
	{
		mIpFilteredDevices.setDevices(devices);
	}

	/**
	 * Needed by the reachability probe to find the primary network interface.
	 */
	public void setCmmClient(ICmmClient cmmClient)
	{
		mCmmClient = cmmClient;
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		localise(bundle, false);
	}

	/**
	 * Reapplies every string when forced or when the bundle object differs. It then refreshes the
	 * domain list so the placeholder text follows the language, and relayouts only if the dialog
	 * is visible.
	 */
	public void localise(ResourceBundle bundle, boolean force)
	{
		if (force || mBundle != bundle)
		{
			mBundle = bundle;

			setTitle(ResourceBundleUtils.getString(mBundle, "domainEnrol.title"));
			mOkAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "ok"));
			mCloseAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "close"));
			mCancelAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "cancel"));
			mHostLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.hostLabel"));
			mPortLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.portLabel"));

			mAssignToLabel.setText(ResourceBundleUtils.getString(mBundle, "domainEnrol.assignToLabel"));
			mDevicesListLabel.setText(ResourceBundleUtils.getString(mBundle, "domainEnrol.deviceListLabel"));
			mDevicesListPane.localise(mBundle);
			mListCellRenderer.localise(mBundle);

			mPleaseLoginLabel.setText(centeredWrappingText(ResourceBundleUtils.getString(mBundle, "domainEnrol.pleaseLogin")));
			mDomainLoginAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.title"));
			mManualModeLink
					.setText(centeredWrappingLink(ResourceBundleUtils.getString(mBundle, "domainEnrol.manualMode")));

			mOnlyUnmanagedLabel.setText(centeredWrappingText(ResourceBundleUtils.getString(mBundle, "domainEnrol.onlyUnmanaged")));
			mToAdhocAction.putValue(AbstractAction.NAME, ResourceBundleUtils.getString(mBundle, "domainEnrol.toUnmanaged"));
			mUsePortalLabel.setText(centeredWrappingText(ResourceBundleUtils.getString(mBundle, "domainEnrol.usePortal")));

			// Templates filled by MessageFormat. Config-sent takes the device count;
			// assigned-domain takes the count and domain name; the error template takes the count,
			// total, domain, failing device and message.
			mConfigSentTemplate = ResourceBundleUtils.getString(mBundle, "domainEnrol.configSent");
			mAssignedDomainTemplate = ResourceBundleUtils.getString(mBundle, "domainEnrol.assignedDomain");
			mAssignedDomainErrorTemplate = ResourceBundleUtils.getString(mBundle, "domainEnrol.assignedDomainErrorExt");

			updateAssignableDomains();

			layoutComponents(false);
		}
	}

	/**
	 * Wraps the text in HTML so the label centres it within MAX_WIDTH pixels and wraps long lines.
	 */
	private String centeredWrappingText(String string)
	{
		return "<html><center style=\"width:" + MAX_WIDTH + "px;\">" + string + "</center><html>";
	}

	/**
	 * Same wrapping styled as a link so the manual-mode label looks clickable; the mouse listener,
	 * not the href, does the work.
	 */
	private String centeredWrappingLink(String string)
	{
		return "<html><a style=\"text-align:center;width:" + MAX_WIDTH + "px;\" href=\"#\">" + string + "</a><html>";
	}

	/**
	 * Setting the host also re-derives the FQDN flag and the OK state, since setting text in code
	 * fires no focus-lost event.
	 */
	private void setHostname(String hostname)
	{
		mHost.setText(hostname);
		validateHostname();
		updateOkAction();
	}

	private void setPort(int devicePort)
	{
		mPort.setText(Integer.toString(devicePort));
		updateOkAction();
	}

	private void setFieldsEditable(boolean b)
	{
		mHost.setEditable(b);
		mPort.setEditable(b);
	}

	public int getExitAction()
	{
		return mExitAction;
	}

	public void clearExitAction()
	{
		mExitAction = EXIT_ACTION_NONE;
	}

	/**
	 * Relayouts only when the flag actually changes.
	 */
	private void setManualMode(boolean b)
	{
		if (mManualModel != b)
		{
			mManualModel = b;
			layoutComponents(false);
		}
	}

	/**
	 * Used by the OK action to add pending enrolments, so it must be set before a domain enrolment
	 * runs.
	 */
	public void setGraphQlController(IGraphQlController graphQlInterface)
	{
		mGraphQlController = graphQlInterface;
	}

	/**
	 * Moves the JSON listener from the previous model to the new one; null just detaches.
	 */
	public void setGraphQlModel(IGraphQlModel graphQlModel)
	{
		if (mGraphQlModel != graphQlModel)
		{
			// Unregister from previous model

			if (mGraphQlModel != null)
			{
				mGraphQlModel.asJson().removeJsonUpdateListener(mGraphQLModelListener);
			}

			mGraphQlModel = graphQlModel;

			if (mGraphQlModel != null)
			{
				mGraphQlModel.asJson().addJsonUpdateListener(mGraphQLModelListener);
			}
		}
	}

	/**
	 * An update whose path starts with the schema label forces a relayout, even while the dialog
	 * is hidden.
	 */
	private JsonUpdateListener mGraphQLModelListener = (JsonUpdateEvent event) ->
	{
		// We are interested in schema changes only

		if (!event.getPath().isEmpty())
		{
			String labelName = event.getPath().get(0);
			if ("schema".equals(labelName))
			{
				layoutComponents(true);
			}
		}
	};
}
