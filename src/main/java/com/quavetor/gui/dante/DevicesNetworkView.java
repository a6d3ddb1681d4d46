/*
 * Shows a sortable table of networked devices, with columns for subscription health, primary and
 * secondary interface status, transmit and receive bandwidth, configured latency, latency status
 * and packet errors. It builds on the DevicesTablePane base. Cell values are worked out on demand
 * from each DeviceRow's router, conmon and device models, the shared field renderer and the
 * latency histograms. The same helpers feed the cell renderer, the column comparator and the
 * copy-to-text path, so all three agree. While the view is showing and has a device list, each
 * device is registered with three aggregate polls, and observer callbacks keep polls and rows
 * current. The icon arrays the renderer indexes are filled only in updateUI.
 */
package com.quavetor.gui.dante;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.dante.DevicesTableModel.DeviceRow;
import com.quavetor.gui.dante.DevicesTableModel.Row;
import com.quavetor.gui.dante.DevicesTableModel.SubnetRow;
import com.quavetor.gui.svg.ScalableIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.util.INotifiableTab;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.health.IIssues;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.stats.DeviceLatencyHistograms;
import com.quavetor.stats.DevicesHistograms;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.TimeUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

public class DevicesNetworkView extends DevicesTablePane implements IDanteConstants, IConmonConstants, IRouterConstants, INotifiableTab, IObserver
{
	private static final long serialVersionUID = 1L;

	/**
	 * Column indices run 0 to 10 in display order and COLUMN_COUNT is 11. The renderer,
	 * comparator, click handler and cellToString all switch on these values, and COLUMN_NAMES_BASE
	 * must list its headers in the same order.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_SUBSCRIPTION_STATUS = COLUMN_NAME+1;
	public static final int COLUMN_PRIMARY_STATUS = COLUMN_SUBSCRIPTION_STATUS+1;
	public static final int COLUMN_SECONDARY_STATUS = COLUMN_PRIMARY_STATUS+1;
	public static final int COLUMN_PRIMARY_TX_BANDWIDTH = COLUMN_SECONDARY_STATUS+1;
	public static final int COLUMN_SECONDARY_TX_BANDWIDTH = COLUMN_PRIMARY_TX_BANDWIDTH+1;
	public static final int COLUMN_PRIMARY_RX_BANDWIDTH = COLUMN_SECONDARY_TX_BANDWIDTH+1;
	public static final int COLUMN_SECONDARY_RX_BANDWIDTH = COLUMN_PRIMARY_RX_BANDWIDTH+1;
	public static final int COLUMN_LATENCY_CONFIG = COLUMN_SECONDARY_RX_BANDWIDTH+1;
	public static final int COLUMN_LATENCY_STATUS = COLUMN_LATENCY_CONFIG+1;
	public static final int COLUMN_PACKET_ERRORS = COLUMN_LATENCY_STATUS+1;
	public static final int COLUMN_COUNT = COLUMN_PACKET_ERRORS+1;

	/**
	 * Each entry is a two-part header for one column, indexed by the constants above; localise
	 * passes the array to localizeHeaders together with a resource key prefix.
	 */
	public static final String[][] COLUMN_NAMES_BASE = {
		{"Device", "Name"},
		{"Subscription", "Status"},
		{"Primary", "Status"},
		{"Secondary", "Status"},
		{"Primary", "Tx B/W"},
		{"Secondary", "Tx B/W"},
		{"Primary", "Rx B/W"},
		{"Secondary", "Rx B/W"},
		{"Latency", "Setting"},
		{"Latency", "Status"},
		{"Packet", "Errors"}
	};
	/**
	 * Flattened header names built from the two-part entries; their count is passed to the table
	 * model as its column count.
	 */
	public static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);

	/**
	 * Pixels kept free between a status icon and the row edge; icons taller than the row height
	 * minus this margin are scaled down.
	 */
	private static final int ROW_ICON_MARGIN = 2;

	/**
	 * Filled in updateUI with 12 slots, of which only 0 to 4 and 11 are set;
	 * getSubscriptionSummaryIconInner maps summary values onto these slots.
	 */
	private Icon[] mSubscriptionSummaryIcons;

	/**
	 * Renders device rows for the table, turning each column's computed value into padded HTML
	 * text or a centred status icon.
	 */
	public class CellRenderer extends DevicesTableModelCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public CellRenderer()
		{
			// Passes the column count and the name column to the base renderer.
			super(COLUMN_COUNT, COLUMN_NAME);
		}

		@Override
		public Component getDeviceTableCellRendererComponent(JTable table, DeviceRow _row, boolean isSelected, boolean hasFocus, int row, int col) 
		{
			// Collects tooltip text from the interface status and latency status helpers; if it
			// stays empty, the tooltip is cleared below.
			StringBuffer tooltip = new StringBuffer();

			String html = null;
			// The label is reused for every cell, so the icon and alignment are reset first;
			// otherwise an icon left from a previous cell would appear in a text column.
			getLabel().setIcon(null);
			getLabel().setHorizontalAlignment(SwingConstants.LEFT);

			switch (col)
			{
			case COLUMN_NAME:
				html = DeviceNameRenderer.getName(_row.getDevice(), mIssues);
				break;
			case COLUMN_SUBSCRIPTION_STATUS:
				// Null means the row has no router model and leaves the cell empty; 0 also shows
				// nothing, because getSubscriptionSummaryIconInner returns null for it.
				Integer subscriptionSummary = getSubscriptionSummary(_row);
				if (subscriptionSummary != null) {
					getLabel().setIcon(getSubscriptionSummaryIcon(subscriptionSummary));
					getLabel().setHorizontalAlignment(SwingConstants.CENTER);
				}
				break;
			case COLUMN_PRIMARY_STATUS:
				// The second argument selects the interface, 0 for primary and 1 for secondary, in
				// all the status and bandwidth columns.
				html = mFieldRenderer.renderInterfaceStatus(_row, 0, tooltip, isSelected);
				break;
			case COLUMN_SECONDARY_STATUS:
				html = mFieldRenderer.renderInterfaceStatus(_row, 1, tooltip, isSelected);
				break;
			case COLUMN_PRIMARY_TX_BANDWIDTH:
				// The boolean chooses transmit (true) or receive (false) utilisation.
				html = mFieldRenderer.renderLinkUtilisation(_row, 0, true, isSelected);
				break;
			case COLUMN_SECONDARY_TX_BANDWIDTH:
				html = mFieldRenderer.renderLinkUtilisation(_row, 1, true, isSelected);
				break;
			case COLUMN_PRIMARY_RX_BANDWIDTH:
				html = mFieldRenderer.renderLinkUtilisation(_row, 0, false, isSelected);
				break;
			case COLUMN_SECONDARY_RX_BANDWIDTH:
				html = mFieldRenderer.renderLinkUtilisation(_row, 1, false, isSelected);
				break;
			case COLUMN_LATENCY_CONFIG:
				// Zero means there is no router or no default receive latency, and the cell stays
				// blank.
				long latencyUs = getLatencyUs(_row);
				if (latencyUs > 0)
					html = DanteUtils.getLatencyString(latencyUs);
				break;
			case COLUMN_LATENCY_STATUS:
				// A negative value means there are no histograms for the device or the device is
				// transmit-only. Any value from 0 up, including 0, picks an LED icon by index.
				int latencySummary = getLatencyStatus(_row, mDevicesHistograms, tooltip);
				if (latencySummary >= 0) {
					getLabel().setIcon(getLedIcon(latencySummary));
					getLabel().setHorizontalAlignment(SwingConstants.CENTER);
				}
				break;
			case COLUMN_PACKET_ERRORS:
				// 0 means no status is available; 1 or 3 picks the green or red LED from
				// mLedIcons.
				int packetErrorsStatus = getPacketErrorsStatus(_row);
				if (packetErrorsStatus != 0) {
					getLabel().setIcon(getLedIcon(packetErrorsStatus));
					getLabel().setHorizontalAlignment(SwingConstants.CENTER);
				}
				break;
			}

			if (tooltip.length() > 0)
				getLabel().setToolTipText("<HTML>" + tooltip.toString() + "</HTML>");
			else
				getLabel().setToolTipText(null);

			// Text cells are wrapped in an HTML body with 6px side padding. Icon-only cells pass
			// an empty string, so they still go through the base renderer with the selection and
			// focus flags.
			if (html != null)
				return super.getTableCellRendererComponent(table, "<HTML><body style='padding-left: 6px; padding-right: 6px'>" + html + "</body></HTML>", isSelected, hasFocus, row, col);
			else
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		}

		/**
		 * Looks up an LED icon by status index, which must be 0 to 4, and shrinks scalable icons
		 * that would overflow the row. For example, a row height of 20 leaves 18, so a 24-pixel
		 * icon is scaled to 18 while a 16-pixel icon is returned as is.
		 */
		private Icon getLedIcon(int latencyStatus) {
			
			Icon icon = mLedIcons[latencyStatus];

			int rowHeight = mTable.getRowHeight() - ROW_ICON_MARGIN;
			if (icon instanceof ScalableIcon && icon.getIconHeight() > rowHeight)
				return ((ScalableIcon)icon).scaleTo(null, rowHeight);

			return icon;
		}

		/**
		 * Returns null for a null summary. Otherwise it applies the same row-height scaling as
		 * getLedIcon to the mapped icon, which may itself be null.
		 */
		private Icon getSubscriptionSummaryIcon(Integer subscriptionSummary) {
			if(subscriptionSummary != null) {
				Icon icon = getSubscriptionSummaryIconInner(subscriptionSummary);
				int rowHeight = mTable.getRowHeight() - ROW_ICON_MARGIN;
				if (icon instanceof ScalableIcon && icon.getIconHeight() > rowHeight) {
					return ((ScalableIcon)icon).scaleTo(null, rowHeight);
				} else {
					return icon;
				}
			}
			return null;
		}

		/**
		 * Maps summary 1 to slot 0, 2 to slot 11, and 3 to 6 to slots 1 to 4. These match the
		 * resources loaded in updateUI: ok, encrypted, pending, warning, error and initiating.
		 */
		protected Icon getSubscriptionSummaryIconInner(Integer subscriptionSummary) {
			// non exhaustive way to return icon based on subscription summary values
			// other than that no icon displayed
			switch(subscriptionSummary) {
				case 1:
					return mSubscriptionSummaryIcons[0];
				case 2:
					return mSubscriptionSummaryIcons[11];
				case 3:
					return mSubscriptionSummaryIcons[1];
				case 4:
					return mSubscriptionSummaryIcons[2];
				case 5:
					return mSubscriptionSummaryIcons[3];
				case 6:
					return mSubscriptionSummaryIcons[4];
				default:
					return null;
			}

		}

	}

	/**
	 * Shared with the comparator and cellToString, so sort keys and copied text match the rendered
	 * values; its texts are set in localise.
	 */
	public DanteFieldRenderer mFieldRenderer = new DanteFieldRenderer();

	/**
	 * Five LED icons indexed by status value, 0 grey through 4 black, loaded in updateUI.
	 */
	private Icon[] mLedIcons;

	private ISwingDevicesController mDevicesController;
	private IIssues mIssues;

	private IDevices mDevices;
	/**
	 * Devices for which addMonitor ran; checkMonitoringState walks this list to remove their polls
	 * when monitoring stops.
	 */
	private ArrayList mDeviceRegistrations;
	/**
	 * One map per poll type index, keyed by device name and holding the PollSource registered for
	 * that device. The array length of 5 covers the types 1 to 3 used by addMonitor.
	 */
	private HashMap[] mPollRegistrations;
	/**
	 * True while polls are registered; checkMonitoringState changes it only when canMonitor gives
	 * a different answer.
	 */
	private boolean mIsMonitoring;
	private IDantePolls mPolls;

	private DevicesHistograms mDevicesHistograms;
	/**
	 * Supplies a summary for each receive channel; when it is null, every channel counts as 0.
	 */
	private SubscriptionConnections mSubscriptionConnections;

	/**
	 * Localised texts for the subscription states and LED colours, returned by cellToString when
	 * cells are copied as text.
	 */
	private String mStatusConnected;
	private String mStatusInProgress;
	private String mStatusWarning;
	private String mStatusError;
	private String mStatusInitiating;
	private String mStatusEncryptedConnected;

	private String mStatusOk;
	private String mStatusEror;

	/**
	 * Takes the highest summary over all receive channels of the row's router. Nulls rank lowest
	 * and the reduction starts at 0, so a router with no channels, or with only null summaries,
	 * gives 0; for summaries 1, 5 and 3 the result is 5. Null is returned only when there is no
	 * router model, and callers treat that as no value.
	 */
	private Integer getSubscriptionSummary(DeviceRow row) {
		IRouterModel router = row.getRouter();
		if(router != null) {
			Stream<IRxChannel> strm = router.getRxChannels().stream(); 
			Integer max = strm.map(rx -> mSubscriptionConnections != null? mSubscriptionConnections.getSummary(rx, true): Integer.valueOf(0))
			.reduce(0, BinaryOperator.maxBy(Comparator.nullsFirst(Comparator.naturalOrder())));

			return max;
		} else {
			return null;
		}
	}
	/**
	 * Returns the router's default receive latency, or 0 when the router or that value is missing;
	 * a missing default gives 0 even for transmit-only devices.
	 */
	private static long getLatencyUs(DeviceRow row)
	{
		IRouterModel model = row.getRouter();
		if (model == null)
			return 0;
		Long latency = model.getDefaultRxLatency();
		if (latency == null)
			return 0;
		// Tx-only devices show their minimum Tx latency instead
		IDevice device = row.getDevice();
		if (device != null && DeviceUtils.isTransmitOnly(device)) {
			latency = model.getMinTxLatency();
		}
		return latency.longValue();
	}

	/**
	 * Returns the device's latency status summary, or -1 when the histograms hold nothing for the
	 * device or the device is transmit-only. When the summary is non-zero and a buffer is given,
	 * the peak latency and its time are appended for the tooltip. The comparator and cellToString
	 * pass null to skip this.
	 */
	private static int getLatencyStatus(DeviceRow row, DevicesHistograms histograms, StringBuffer tooltip)
	{
		IDeviceLatencyHistograms dlh = histograms.getDeviceLatencyHistograms(row.getDevice());
		if (dlh == null)
			// had no latency report
			return -1;

		//Tx only devices have no latency status
		IDevice device = row.getDevice();
		if (device != null && DeviceUtils.isTransmitOnly(device))
			return -1;

		int summary = dlh.getStatusSummary();
		if (summary != 0 && tooltip != null)
		{
			ConnectionLatencyHistogram.PeakValueTimestamp pvt = dlh.getPeakValueTimestamp();
			if (pvt != null)
			{
				String latency = DanteUtils.getLatencyString(pvt.getPeakValue());
				tooltip.append("Peak Latency " + latency + " @ " + TimeUtils.getTimeString(pvt.getPeakTimestamp()));
			}
		}

		return summary;
	}

	/**
	 * Returns 0 when there is no conmon model, no interface statistics component or a
	 * transmit-only device. It returns 3 as soon as any interface reports transmit or receive
	 * errors since reset, and 1 when every interface is clean, including when there are none.
	 * These values index mLedIcons and getLedStatusColor.
	 */
	private static int getPacketErrorsStatus(DeviceRow row) {
		IConmonModel conmon = row.getConmon();
		if (conmon == null) {
			return 0;
		}

		IConmonModel.IInterfacesStats statistics = (IConmonModel.IInterfacesStats) conmon.componentAtIndex(COMPONENT_INTERFACE_STATISTICS);
		if (statistics == null)
			return 0;

		//Tx only devices have no packet error status
		IDevice device = row.getDevice();
		if (device != null && DeviceUtils.isTransmitOnly(device))
			return 0;

		for (int i = 0; i < statistics.numInterfaceStats(); i++)
		{
			IConmonModel.IInterfacesStats.IInterfaceStats iface = statistics.interfaceStatsAtIndex(i);
			if (iface.getTxErrorsSinceReset() > 0 || iface.getRxErrorsSinceReset() > 0)
				return 3;
		}
		return 1;
	}

	/**
	 * Pairs an aggregate poll with the object registered as its poller, so removePoll can
	 * unregister with the same identity.
	 */
	private class PollSource
	{
		AggregatePoll mPoll;
		Object mPoller;

		public PollSource(AggregatePoll poll)
		{
			mPoll = poll;
			// The PollSource itself serves as the poller token passed to addPoller and
			// removePoller.
			mPoller = this;
		}
	}

	/**
	 * Stores the collaborators and creates the poll registration maps. It then tells the table
	 * model which per-device models, components and statistics to fetch before calling initialise.
	 */
	public DevicesNetworkView(IDanteDomainHandler domain, ISchedulableTimers timers, ISwingDevicesController devicesController, IIssues issues, IDantePolls polls, SubscriptionConnections subscriptionConnections)
	{
		super(domain);

		mDevicesController = devicesController;

		mPolls = polls;

		mIssues = issues;

		mSubscriptionConnections = subscriptionConnections;

		mDeviceRegistrations = new ArrayList();
		// Indexed by poll type, so the length must exceed every type passed to addPoll.
		mPollRegistrations = new HashMap[5];
		for (int i = 0; i < mPollRegistrations.length; i++)
			mPollRegistrations[i] = new HashMap();

		// models, components and statistics the table needs per device
		boolean[] featureModelsNeeded = new boolean[4];
		featureModelsNeeded[1] = true;
		featureModelsNeeded[0] = true;
		// Component flag arrays are allocated only for the two models marked as needed above; the
		// other entries stay null.
		boolean[][] featureModelComponentsNeeded = new boolean[4][];
		featureModelComponentsNeeded[0] = new boolean[7];
		featureModelComponentsNeeded[1] = new boolean[21];
		featureModelComponentsNeeded[1][4] = true;
		featureModelComponentsNeeded[1][2] = true;

		boolean[] featureStatsNeeded = new boolean[4];
		featureStatsNeeded[0] = true;
		boolean[][] featureStatsStatsNeeded = new boolean[4][];
		featureStatsStatsNeeded[0] = new boolean[4];
		featureStatsStatsNeeded[0][0] = true;
		featureStatsStatsNeeded[0][1] = true;

		// The model gets the view name and column headers, with the header count as its column
		// count.
		mModel = new DevicesTableModel(timers, "DeviceNetworkView", COLUMN_NAMES, COLUMN_NAMES.length);
		mModel.setFeatureModelsNeeded(featureModelsNeeded, featureModelComponentsNeeded);
		mModel.setFeatureStatsNeeded(featureStatsNeeded, featureStatsStatsNeeded);

		initialise();
	}

	/**
	 * Moves observer registrations from the old histograms to the new ones. The old collection and
	 * each of its per-device histograms stop notifying this view; then the new ones are observed
	 * and every device they hold is refreshed. Passing null only detaches.
	 */
	public void setDevicesHistograms(DevicesHistograms devicesHistograms)
	{
		if (mDevicesHistograms != null)
		{
			for (int i = 0; i < mDevicesHistograms.numDevices(); i++)
			{
				IDevice device = mDevicesHistograms.deviceAtIndex(i);
				IDeviceLatencyHistograms dlh = mDevicesHistograms.getDeviceLatencyHistograms(device);
				if (dlh != null)
					dlh.removeObserver(this);
			}
			mDevicesHistograms.removeObserver(this);
		}

		mDevicesHistograms = devicesHistograms;

		if (mDevicesHistograms != null)
		{
			mDevicesHistograms.addObserver(this);
			for (int i = 0; i < mDevicesHistograms.numDevices(); i++)
			{
				IDevice device = mDevicesHistograms.deviceAtIndex(i);
				IDeviceLatencyHistograms dlh = mDevicesHistograms.getDeviceLatencyHistograms(device);
				dlh.addObserver(this);
				// Fires a change for each device so rows show the new latency data without waiting
				// for an update callback.
				super.fireDeviceChanged(device);
			}
		}
	}
	
	/**
	 * Orders rows for one column. Each case puts rows without a value last and breaks ties by a
	 * case-sensitive name comparison.
	 */
	private class ColumnComparator implements Comparator<Row>
	{
		private int mColumn;
		
		public ColumnComparator(int column)
		{
			mColumn = column;
		}

		@Override
		public int compare(Row o1, Row o2)
		{
			// The casts mean only device rows may reach this comparator.
			DeviceRow row1 = (DeviceRow)o1;
			DeviceRow row2 = (DeviceRow)o2;
			
			switch (mColumn)
			{
			case COLUMN_NAME:
				// Only the name column compares while ignoring case.
				return row1.getName().compareToIgnoreCase(row2.getName());
			case COLUMN_SUBSCRIPTION_STATUS:
				{
					Integer s1 = getSubscriptionSummary(row1);
					Integer s2 = getSubscriptionSummary(row2);
					// A null summary counts as 0, which sorts after every real summary.
					int i1 = s1 != null ? s1.intValue() : 0;
					int i2 = s2 != null ? s2.intValue() : 0;
					if(i1 == i2) {
						return row1.getName().compareTo(row2.getName());
					}
					// sort zeros to the end
					if(i1 == 0) {
						return 1;
					} else if(i2 == 0) {
						return -1;
					} else {
						// Non-zero summaries sort ascending; for example, 1 comes before 5 because
						// 1 - 5 = -4.
						return i1 - i2;
					}
				}

			// Latency sorts ascending with 0, meaning no value, last; the long difference is cast
			// to int.
			case COLUMN_LATENCY_CONFIG:
				{
					long l1 = getLatencyUs(row1);
					long l2 = getLatencyUs(row2);
					if (l1 == l2)
						return row1.getName().compareTo(row2.getName());
					else if (l1 == 0)
						return 1;
					else if (l2 == 0)
						return -1;
					else
						return (int)(l1 - l2);
				}
			// Status -1 (no report, or a transmit-only device) sorts last; the others sort
			// ascending.
			case COLUMN_LATENCY_STATUS:
				{
					int i1 = getLatencyStatus(row1, mDevicesHistograms, null);
					int i2 = getLatencyStatus(row2, mDevicesHistograms, null);
					if (i1 == i2)
						return row1.getName().compareTo(row2.getName());
					else if (i1 < 0)
						return 1;
					else if (i2 < 0)
						return -1;
					else
						return i1 - i2;
				}
			// Link speed sorts fastest first by returning l2 - l1, and negative speeds go last.
			// For row speeds 100 and 1000, 1000 - 100 = 900 is positive, so the 1000 row comes
			// first.
			case COLUMN_PRIMARY_STATUS:
			case COLUMN_SECONDARY_STATUS:
				{
					long l1 = mFieldRenderer.getLinkSpeed(row1, (mColumn == COLUMN_PRIMARY_STATUS? 0: 1));
					long l2 = mFieldRenderer.getLinkSpeed(row2, (mColumn == COLUMN_PRIMARY_STATUS? 0: 1));

					if (l1 == l2)
						return row1.getName().compareTo(row2.getName());
					else if (l1 < 0)
						return 1;
					else if (l2 < 0)
						return -1;
					else
						return (int)(l2 - l1);
				}

			// Transmit utilisation sorts descending like link speed, with negative values last.
			case COLUMN_PRIMARY_TX_BANDWIDTH:
			case COLUMN_SECONDARY_TX_BANDWIDTH:
				{
					long l1 = mFieldRenderer.getLinkUtilisation(row1, (mColumn == COLUMN_PRIMARY_TX_BANDWIDTH? 0: 1), true);
					long l2 = mFieldRenderer.getLinkUtilisation(row2, (mColumn == COLUMN_PRIMARY_TX_BANDWIDTH? 0: 1), true);

					if (l1 == l2)
						return row1.getName().compareTo(row2.getName());
					else if (l1 < 0)
						return 1;
					else if (l2 < 0)
						return -1;
					else
						return (int)(l2 - l1);
				}

			// Receive utilisation uses the same descending order, with the receive flag set to
			// false.
			case COLUMN_PRIMARY_RX_BANDWIDTH:
			case COLUMN_SECONDARY_RX_BANDWIDTH:
				{
					long l1 = mFieldRenderer.getLinkUtilisation(row1, (mColumn == COLUMN_PRIMARY_RX_BANDWIDTH? 0: 1), false);
					long l2 = mFieldRenderer.getLinkUtilisation(row2, (mColumn == COLUMN_PRIMARY_RX_BANDWIDTH? 0: 1), false);

					if (l1 == l2)
						return row1.getName().compareTo(row2.getName());
					else if (l1 < 0)
						return 1;
					else if (l2 < 0)
						return -1;
					else
						return (int)(l2 - l1);
				}

			// Packet error status 0 (no data) goes last; 1 sorts before 3, so clean devices come
			// before ones with errors.
			case COLUMN_PACKET_ERRORS:
			{
				int i1 = getPacketErrorsStatus(row1);
				int i2 = getPacketErrorsStatus(row2);
				if (i1 == i2)
					return row1.getName().compareTo(row2.getName());
				else if (i1 == 0)
					return 1;
				else if (i2 == 0)
					return -1;
				else
					return i1 - i2;
			}
			}
			// Columns without a case compare as equal.
			return 0;
		}
	}

	/**
	 * A new comparator is built for each requested sort column.
	 */
	@Override
	protected Comparator getColumnComparator(int col)
	{
		return new ColumnComparator(col);
	}

	@Override
	protected TableCellRenderer getCellRenderer()
	{
		return new CellRenderer();
	}

	/**
	 * Clicks on device rows open the matching device page through the controller. The name column
	 * opens the device itself, and the other columns open a component or statistic chosen by the
	 * numeric arguments. Clicks on other row types do nothing.
	 */
	@Override
	protected void cellClicked(Row row, int col)
	{
		if (row instanceof DeviceRow)
		{
			DeviceRow deviceRow = (DeviceRow)row;
			String name = deviceRow.getName();
			switch (col)
			{
			case COLUMN_NAME:
				mDevicesController.showDevice(name);
				break;
			case COLUMN_SUBSCRIPTION_STATUS:
				mDevicesController.showDeviceComponent(name, 0, 1);
				break;
			case COLUMN_PRIMARY_STATUS:
			case COLUMN_SECONDARY_STATUS:
			case COLUMN_PRIMARY_TX_BANDWIDTH:
			case COLUMN_SECONDARY_TX_BANDWIDTH:
			case COLUMN_PRIMARY_RX_BANDWIDTH:
			case COLUMN_SECONDARY_RX_BANDWIDTH:
				// The interface status and bandwidth columns open the same component as the packet
				// errors column.
				mDevicesController.showDeviceComponent(name, 1, 4);
				break;
			case COLUMN_LATENCY_CONFIG:
				mDevicesController.showDeviceComponent(name, 0, 5, 0);
				break;
			case COLUMN_LATENCY_STATUS:
				mDevicesController.showDeviceStat(name, 0, 0);
				break;
			case COLUMN_PACKET_ERRORS:
				mDevicesController.showDeviceComponent(name, 1, 4);
				break;
			}
		}
	}

	/**
	 * Swaps the observed device list so update receives add and remove notices, then re-evaluates
	 * whether polling should run.
	 */
	@Override
	public void setDevices(IDevices devices)
	{
		super.setDevices(devices);

		if (mDevices != null)
			mDevices.removeObserver(this);

		mDevices = devices;

		if (mDevices != null)
			mDevices.addObserver(this);

		checkMonitoringState();
	}

	/**
	 * Polling needs a device list and a visible view.
	 */
	private boolean canMonitor()
	{
		return mDevices != null && isShowing();
	}

	/**
	 * Acts only on a change of state. Starting registers polls for every current device. Stopping
	 * removes polls for every registered device and empties the list, so the list does not collect
	 * duplicates on the next start.
	 */
	private void checkMonitoringState()
	{
		boolean canMonitor = canMonitor();
		if (canMonitor == mIsMonitoring)
			return;

		mIsMonitoring = canMonitor;
		if (mIsMonitoring)
		{
			for (int i = 0; i < mDevices.numDevices(); i++)
			{
				IDevice device = mDevices.deviceAtIndex(i);
				addMonitor(device);
			}
		}
		else
		{
			for (int d = 0; d < mDeviceRegistrations.size(); d++) {
				removeMonitor((IDevice)mDeviceRegistrations.get(d));
			}
			mDeviceRegistrations.clear();
		}
	}

	/**
	 * Registers this view's interest in the named device's poll of the given type, at 1000 in the
	 * poll's units, and records it for removal. If the poll registry has no such poll, nothing is
	 * stored.
	 */
	private void addPoll(String name, int ptype)
	{
		AggregatePoll aggregatePoll = mPolls.getPoll(name, ptype);
		if (aggregatePoll != null)
		{
			PollSource pollSource = new PollSource (aggregatePoll);
			mPollRegistrations[ptype].put(name, pollSource);

			aggregatePoll.addPoller(pollSource.mPoller, 1000);
		}
	}

	/**
	 * Unregisters using the stored PollSource; names never added, or whose poll was missing, are
	 * ignored.
	 */
	private void removePoll(String name, int ptype)
	{
		PollSource pollSource = (PollSource)mPollRegistrations[ptype].remove(name);
		if (pollSource != null)
		{
			pollSource.mPoll.removePoller(pollSource.mPoller);
		}
	}

	/**
	 * Records the device and subscribes to its poll types 1, 2 and 3.
	 */
	private void addMonitor(IDevice device)
	{
		mDeviceRegistrations.add(device);
		addPoll(device.getName(), 1);
		addPoll(device.getName(), 2);
		addPoll(device.getName(), 3);
	}

	/**
	 * Removes the three polls but leaves the device in mDeviceRegistrations; checkMonitoringState
	 * clears that list itself.
	 */
	private void removeMonitor(IDevice device)
	{
		removePoll(device.getName(), 1);
		removePoll(device.getName(), 2);
		removePoll(device.getName(), 3);
	}

	/**
	 * Called when the tab state changes, since visibility decides whether polls run.
	 */
	@Override
	public void onTabbedPaneStateChanged(Component c)
	{

		checkMonitoringState();
	}

	/**
	 * Dispatches on the type of the notifier. Histogram additions and removals attach or detach
	 * this view, and a status summary change refreshes that device's row. Device list changes add
	 * polls for new devices while monitoring and remove them for departed ones.
	 */
	@Override
	public void update(IObservable o, Object arg)
	{
		if (o instanceof DevicesHistograms)
		{
			DevicesHistograms.Update update = (DevicesHistograms.Update)arg;
			DeviceLatencyHistograms dlh = update.getDeviceLatencyHistograms();
			if (dlh != null)
			{
				if (update.getType() == "added")
				{
					dlh.addObserver(this);
					super.fireDeviceChanged(dlh.getDevice());
				}
				else if (update.getType() == "removed")
					dlh.removeObserver(this);
			}
		}
		else if (o instanceof DeviceLatencyHistograms)
		{
			IDeviceLatencyHistograms.IUpdate update = (IDeviceLatencyHistograms.IUpdate)arg;
			if (update.getType() == "statusSummary")
			{
				IDeviceLatencyHistograms dlh = (IDeviceLatencyHistograms)o;
				super.fireDeviceChanged(dlh.getDevice());
			}
		}
		else if (o instanceof IDevices)
		{
			IDevices.Update update = (IDevices.Update)arg;
			// New devices get polls only while monitoring; when idle, checkMonitoringState
			// registers them on the next start.
			if (update.getType() == "added" && mIsMonitoring)
				addMonitor(update.getNewDevice());
			else if (update.getType() == "removed")
				removeMonitor(update.getOldDevice());
		}
	}
	
    /**
     * Localise text
     */
    @Override
    public void localise(ResourceBundle resourceBundle)
    {
    	// Base and field renderer texts are localised first; headers are then looked up from
    	// COLUMN_NAMES_BASE under the given key prefix.
    	super.localise(resourceBundle);
    	mFieldRenderer.localise(resourceBundle);
    	super.localizeHeaders(COLUMN_NAMES_BASE, "controller.main.deviceNetwork.view.tab.table.header");
    	
    	// These strings are what cellToString returns for the status columns; mStatusError and
    	// mStatusEror read the same key.
    	mStatusConnected = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.connected");
    	mStatusInProgress = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.inProgress");
    	mStatusWarning = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.warning");
    	mStatusError = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.error");
    	mStatusInitiating = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.initiating");
    	mStatusEncryptedConnected = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.encryptedConnected");
    	mStatusOk = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.ok");
    	mStatusEror = ResourceBundleUtils.getString(resourceBundle, "deviceTablePane.copyMethod.error");
    }

    /**
     * Use UIManager to get design properties
     */
    @Override
    public void updateThemeDesign()
    {
    	// A one-pixel line is drawn on the top and bottom edges only, in the theme's tab separator
    	// colour.
    	mPane.setBorder(new MatteBorder(1, 0, 1, 0, UIManager.getColor("TabbedPane.tabSeparatorColor")));

    }

	/**
	 * Convert a cell to a string that can be copied
	 */
	@Override
	protected String cellToString(Row row, int col)
	{
		// Mirrors the renderer column by column but returns plain text: HTML is stripped, icons
		// become localised status words, and rendering is done as unselected.
		if (row instanceof DeviceRow)
		{
			DeviceRow deviceRow = (DeviceRow)row;
			Boolean isSelected = false;
			// A null buffer means no tooltip text is built while copying.
			StringBuffer tooltipBuffer = null;
			switch (col)
			{
			case COLUMN_NAME:
    			return removeHtmlTags(DeviceNameRenderer.getName(deviceRow.getDevice(), mIssues));
			case COLUMN_SUBSCRIPTION_STATUS:
				Integer subscriptionSummary = getSubscriptionSummary(deviceRow);
				if (subscriptionSummary != null) {
					// Uses the same value mapping as the subscription icons; 0 or unknown values
					// give an empty string.
					switch (subscriptionSummary) {
					case 1:
						return mStatusConnected;
					case 2:
						return mStatusEncryptedConnected;
					case 3:
						return mStatusInProgress;
					case 4:
						return mStatusWarning;
					case 5:
						return mStatusError;
					case 6:
						return mStatusInitiating;
					}
				}
				return "";
			case COLUMN_PRIMARY_STATUS:
			case COLUMN_SECONDARY_STATUS:
				return removeHtmlTags(mFieldRenderer.renderInterfaceStatus(deviceRow, (col == COLUMN_PRIMARY_STATUS? 0: 1), tooltipBuffer, isSelected));
			case COLUMN_PRIMARY_TX_BANDWIDTH:
			case COLUMN_SECONDARY_TX_BANDWIDTH:
				return removeHtmlTags(mFieldRenderer.renderLinkUtilisation(deviceRow, (col == COLUMN_PRIMARY_TX_BANDWIDTH? 0: 1), true, isSelected));
			case COLUMN_PRIMARY_RX_BANDWIDTH:
			case COLUMN_SECONDARY_RX_BANDWIDTH:
				return removeHtmlTags(mFieldRenderer.renderLinkUtilisation(deviceRow, (col == COLUMN_PRIMARY_RX_BANDWIDTH? 0: 1), false, isSelected));
			case COLUMN_LATENCY_CONFIG:
				long latencyUs = getLatencyUs(deviceRow);
				if (latencyUs > 0)
					return DanteUtils.getLatencyString(latencyUs);
				else
					return "";
			case COLUMN_LATENCY_STATUS:
				// A -1 status falls to the default case of getLedStatusColor and gives an empty
				// string.
				return getLedStatusColor(getLatencyStatus(deviceRow, mDevicesHistograms, tooltipBuffer));
			case COLUMN_PACKET_ERRORS:
				return getLedStatusColor(getPacketErrorsStatus(deviceRow));
			}
		}
		// Subnet rows yield text only in the name column, taken from the row's string form.
		if (row instanceof SubnetRow)
		{
			SubnetRow subnetRow = (SubnetRow)row;

			switch (col)
			{
			case COLUMN_NAME:
				return String.valueOf(subnetRow);
			}

		}

		return "";
	}
	/**
	 * Turns an LED status index into its localised word: 1 ok, 2 warning, 3 error. The values 0
	 * and 4 and negative values give an empty string.
	 */
	private String getLedStatusColor (int colorNumber) {
		
		switch (colorNumber) {
		case 1:
			return mStatusOk;
		case 2:
			return mStatusWarning;
		case 3:
			return mStatusEror;
		default:
			{
				return "";
			}
		}
	}

	/**
	 * Handle L&F change
	 */
    @Override
    public void updateUI()
    {
    	// Icons are reloaded after the base update, so a look-and-feel change picks up the new
    	// theme's images.
    	super.updateUI();
    	
    	// standard dante icons
    	mSubscriptionSummaryIcons = new Icon[12];
    	// non exhaustive assigning icons for particular summary status
    	// other than that not assigned (no icon displayed)
    	mSubscriptionSummaryIcons[0] = SvgUtils.getUiResourceAsIcon("icon.subscription.ok");
    	// Slot 11 holds the encrypted icon, so the array needs 12 slots; slots 5 to 10 stay null.
    	mSubscriptionSummaryIcons[1] = SvgUtils.getUiResourceAsIcon("icon.subscription.pending");
    	mSubscriptionSummaryIcons[2] = SvgUtils.getUiResourceAsIcon("icon.subscription.warning");
    	mSubscriptionSummaryIcons[3] = SvgUtils.getUiResourceAsIcon("icon.subscription.error");
    	mSubscriptionSummaryIcons[4] = SvgUtils.getUiResourceAsIcon("icon.subscription.initiating");
    	mSubscriptionSummaryIcons[11] = SvgUtils.getUiResourceAsIcon("icon.subscription.encrypted");
    	// LED status icons
    	mLedIcons = new Icon[5];
    	mLedIcons[0] = UIManager.getIcon("led.grey");
    	mLedIcons[1] = UIManager.getIcon("led.green");
    	mLedIcons[2] = UIManager.getIcon("led.amber");
    	mLedIcons[3] = UIManager.getIcon("led.red");
    	mLedIcons[4] = UIManager.getIcon("led.black");
    }
}
