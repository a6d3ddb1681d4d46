/*
 * Shows a device's receive channels in a three-column Swing table (name, subscription, signal) and
 * lets the user rename channels, drop or paste subscriptions, unsubscribe, and copy cell contents.
 * The rows are ISubscriptionConnection objects kept in mRows. updateChannels rebuilds them when
 * the router model, hidden-format setting or domain capability changes, and per-connection
 * observers repaint single rows. RxChannelsTableModel turns each row into small value objects
 * (ColumnNameData, ColumnSubscriptionData, ColumnSignalData). CellRenderer turns those objects
 * into text, icons and tooltips, and cellToString turns them into copyable text. Renames, drops
 * and unsubscribes go out through IRouterController instead of changing mRows, and the new state
 * comes back through the observers. localise sets mBundle, which every tooltip and header lookup
 * reads.
 */
package com.quavetor.gui.router;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.dnd.ISubscriptionsSink;
import com.quavetor.gui.dnd.SubscriptionsTransferHandler;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.table.TableCopyPaste;
import com.quavetor.gui.table.TableEx;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.Emojis;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.MultiImageTableCellRenderer;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.gui.util.TableHoverTracker;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.EncryptionScheme;
import com.quavetor.router.ExternalStatus;
import com.quavetor.router.FlowDataStatus;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ISubscriptionConnection;
import com.quavetor.router.MediaId;
import com.quavetor.router.MediaProcessingStatus;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class RxChannelsTablePane extends JPanel implements ILocalisable {
	private static final long serialVersionUID = 1L;

	/**
	 * Model column indices. Header reordering is disabled in the constructor, so these also equal
	 * the view column indices that the renderer and actions receive.
	 */
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_SUBSCRIPTION = 1;
	private static final int COLUMN_SIGNAL = 2;

	/**
	 * Fixed header height in pixels, applied in localizeHeaders for every column so that headers
	 * split over several lines by '|' in their localised titles have room.
	 */
	private static final int TABLE_HEADER_HEIGHT = 40;

	/**
	 * Each inner array holds the lines of one header. localizeHeaders also derives the resource
	 * key from these words, e.g. {"Connected to"} becomes the key part 'connectedto'.
	 */
	private static final String COLUMN_BASE_NAMES[][] = { { "Channel" }, { "Connected to" }, { "Signal" }, };
	private static final String COLUMN_NAMES[] = TableUtils.createColumnNames(COLUMN_BASE_NAMES);

	private static final SubscriptionTooltipRenderer.GenerateTooltipOptions SUBSCRIPTION_TOOLTIP_OPTIONS = new SubscriptionTooltipRenderer.GenerateTooltipOptions(
			false, true, false);

	private static final boolean DEBUG = false;

	private Config mConfig;

	/**
	 * Icon sets that the renderer indexes by status code, so each array must reach the highest
	 * index used. mSignalExtTxIcons, mSignalExtRxIcons, mSignalStatusIcons, both data-status
	 * arrays and mMeteringIcons are read at 0 to 2, mAddressTypeImages at 0 and 1, mSignalIcons at
	 * 0 to 4, and mSubscriptionImages up to index 11.
	 */
	public static class Config {
		public final ThemedImage[] mSubscriptionImages;
		public final ThemedImage[] mAddressTypeImages;
		public final ThemedImage[] mMeteringIcons;
		/**
		 * Keyed by media type. A type with no entry gives a null ThemedImage, which is passed on
		 * to ImageLibrary.getSafeThemedIcon for the name cell and to the name editor's icon.
		 */
		public final Map<Integer, ThemedImage> mMediaIcons;

		private ThemedImage[] mSignalExtTxIcons;
		private ThemedImage[] mSignalStatusIcons;
		private ThemedImage[] mSignalExtRxIcons;
		private ThemedImage[] mDataStatusTxIcons;
		private ThemedImage[] mDataStatusRxIcons;
		private ThemedImage[] mSignalIcons;

		public Config(ThemedImage[] subImages, ThemedImage[] addrImages, ThemedImage[] metImages,
				ThemedImage[] signalExtTxIcons, ThemedImage[] signalStatusIcons, ThemedImage[] signalExtRxIcons,
				ThemedImage[] dataStatusTxIcons, ThemedImage[] dataStatusRxIcons, ThemedImage[] signalIcons,
				Map<Integer, ThemedImage> mediaIcons) {
			mSubscriptionImages = subImages;
			mAddressTypeImages = addrImages;
			mMeteringIcons = metImages;
			mSignalExtTxIcons = signalExtTxIcons;
			mSignalStatusIcons = signalStatusIcons;
			mSignalExtRxIcons = signalExtRxIcons;
			mDataStatusTxIcons = dataStatusTxIcons;
			mDataStatusRxIcons = dataStatusRxIcons;
			mSignalIcons = signalIcons;
			mMediaIcons = mediaIcons;
		}
	}

	private class SelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.select", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The client property must hold a Point whose x is used as the row and y as the column
			// for changeSelection. A missing property makes the dereference throw.
			Point clickedCellLocation = (Point) mTable.getClientProperty("popupTriggerLocation");
			mTable.changeSelection(clickedCellLocation.x, clickedCellLocation.y, false, false);
		}
	}

	private class SelectRowsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectRowsAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectRows", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Keeps the current rows but extends the selection across every column, so each
			// selected row ends up fully selected.
			mTable.setColumnSelectionInterval(0, mTable.getColumnCount() - 1);
		}
	}

	private class SelectColumnsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectColumnsAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectColumns", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Selects every row while keeping the chosen columns, so each selected column ends up
			// fully selected.
			mTable.setRowSelectionInterval(0, mTable.getRowCount() - 1);
		}
	}

	private class SelectAllAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAllAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.selectAll", this));
			// The same keystroke is also bound on the table's own input map in
			// setupKeyboardShortcuts, so the shortcut works without opening the popup menu.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			mTable.selectAll();
		}
	}

	private class CopyAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CopyAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.copy", this));
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The selected row and column indices are passed together with cellToString as the
			// converter. Signal cells are therefore copied as emoji text and subscription cells as
			// serialized subscriptions. The selection is cleared afterwards.
			int[] rows = mTable.getSelectedRows();
			int[] cols = mTable.getSelectedColumns();
			TableCopyPaste.copyTableContents(mTable, rows, cols, (cell) -> cellToString(cell));
			mTable.clearSelection();
		}
	}

	private class CopyAllAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CopyAllAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.copyAll", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Builds index arrays from 0 to n-1 for every row and column, e.g. 3 rows give {0, 1,
			// 2}, so the whole table is copied whatever is selected.
			int[] rows = IntStream.range(0, mTable.getRowCount()).toArray();
			int[] cols = IntStream.range(0, mTable.getColumnCount()).toArray();
			TableCopyPaste.copyTableContents(mTable, rows, cols, (cell) -> cellToString(cell));
			mTable.clearSelection();
		}
	}

	private class PasteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public PasteAction() {
			mLocalisedElements.add(new ActionLocalisation("popmenu.paste", this));
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Only the name column accepts pasted values, while both the name and subscription
			// columns are readable. The first lambda turns a cell value into text, and the second
			// parses pasted text back into a cell value.
			TableCopyPaste.pasteTableContents(mTable, Arrays.asList(new Integer[] { COLUMN_NAME }), // Acceptable columns
					Arrays.asList(new Integer[] { COLUMN_NAME, COLUMN_SUBSCRIPTION }), // All readable columns
					(JTable table, int row, int col) -> { // Convert to string
						Object value = table.getValueAt(row, col);
						// Name cells read back as the plain name. Subscription cells read back as
						// the ISubscription object itself, or as an empty string when the channel
						// has none.
						if (col == COLUMN_NAME) {
							ColumnNameData data = (ColumnNameData) value;
							return data.getName();
						} else if (col == COLUMN_SUBSCRIPTION) {
							ColumnSubscriptionData data = (ColumnSubscriptionData) value;
							if (data != null && data.getSecond() != null) {
								return data.getSecond();
							} else {
								return "";
							}

						} else {
							return value;
						}
					}, (String value, int row, int col) -> {
						// Convert from string
						if (col == COLUMN_NAME) {
							TableCopyPaste.CellDeserializerResult.Warning warning = null;
							// Names longer than 31 characters are cut to 31 and flagged TRUNCATED,
							// e.g. a 40-character name keeps its first 31. The cut name must still
							// match the channel name pattern, or the cell is rejected with err().
							if (value.length() > 31) {
								value = value.substring(0, 31);
								warning = TableCopyPaste.CellDeserializerResult.Warning.TRUNCATED;
							}
							if (!DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(value).matches()) {
								return TableCopyPaste.CellDeserializerResult.err();
							}
							if (warning != null) {
								return TableCopyPaste.CellDeserializerResult.okWarn(value, warning);
							}
						}

						// A valid name with no warning does not return above; it reaches the final
						// else and comes back unchanged through ok(value).
						if (col == COLUMN_SUBSCRIPTION) {
							// An empty pasted subscription is passed through as ok("") instead of
							// being parsed.
							if ("".equals(value)) {
								// Reset subscription attempt
								return TableCopyPaste.CellDeserializerResult.ok("");
							} else {
								ISubscription subscription = null;
								String valueString = String.valueOf(value);
								// Text starting with 'rtp:' is parsed as an RTP subscription and
								// anything else as a Dante one. On a ParseException the stack
								// trace is printed and subscription stays null, so ok(null) is
								// returned rather than err().
								if (valueString.startsWith("rtp:")) {
									try {
										subscription = RtpSubscriptionSerializer.deserialize(valueString);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								} else {
									try {
										subscription = DanteSubscriptionSerializer.deserialize(valueString);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								return TableCopyPaste.CellDeserializerResult.ok(subscription);
							}

						} else {
							return TableCopyPaste.CellDeserializerResult.ok(value);
						}
					}, mApp, mBundle);
		}
	}

	private class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DeleteAction() {
			mLocalisedElements
					.add(new ActionLocalisation("device.main.rxChannelTable.pane.action.unsubscribe", this));
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Unsubscribes by queuing a null subscription for each selected row and sending them
			// all in one subscribe call for the current device. Nothing is sent unless the
			// subscription column is part of the selection.
			List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();

			int column[] = mTable.getSelectedColumns();
			int selectedRows[] = mTable.getSelectedRows();

			if (selectedRows == null || selectedRows.length == 0) {
				return;
			}

			boolean containsSubscription = Arrays.stream(column).anyMatch(n -> n == COLUMN_SUBSCRIPTION);
			if (containsSubscription) {

				for (int i = 0; i < selectedRows.length; i++) {
					// Selected row indices are used directly as mRows indices. Rows that have no
					// subscription receive the same null request.
					ISubscriptionConnection connection = mRows.get(selectedRows[i]);
					IRxChannel rxChannel = connection.getRxChannel();
					requests.add(new Pair<IMediaId, ISubscription>(
							new MediaId(rxChannel.getMediaType(), rxChannel.getId()), null));
				}

				mRouterController.subscribe(mRouterModel.getDevice().getName(), requests);
			}
		}
	}

	private class NextRowAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Needed to intercept ENTER from going to the default action.
		}
	}

	/**
	 * Base for the cell values. The payload is a positional list, and equality compares the lists,
	 * so two cells built from the same items are equal whichever instance produced them. Each
	 * subclass fixes which index holds which item.
	 */
	private static class ColumnData {
		protected List<Object> mDataItems = Collections.emptyList();

		public ColumnData() {
		}

		protected void setData(Object... objects) {
			mDataItems = Arrays.asList(objects);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ColumnData) {
				ColumnData tableData = (ColumnData) obj;
				return this.mDataItems.equals(tableData.mDataItems);
			} else {
				return false;
			}
		}
	}

	/**
	 * Items: index 0 is the media type and index 1 the name. toString returns the name, which is
	 * what cellToString's fallback data.toString() copies for name cells.
	 */
	private static class ColumnNameData extends ColumnData {

		public ColumnNameData(int mediaType, String name) {
			setData(mediaType, name);
		}

		public int getMediaType() {
			return (int) mDataItems.get(0);
		}

		public String getName() {
			return (String) mDataItems.get(1);
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * Pairs the per-interface summary codes (first) with the channel's current subscription
	 * (second, possibly null). cellToString handles a null second itself and returns empty text
	 * instead of this toString result.
	 */
	static private class ColumnSubscriptionData extends Pair<List<Integer>, ISubscription> {

		public ColumnSubscriptionData(List<Integer> f, ISubscription s) {
			super(f, s);
		}

		@Override
		public String toString() {
			return String.valueOf(this.getSecond());
		}

	}

	/**
	 * Signal cell value whose list starts with one of the TYPE_ codes; the remaining items depend
	 * on that type. Each getter asserts the type before reading its index. A new instance is
	 * TYPE_NONE with no further items, so the renderer adds no icons for it.
	 */
	private static class ColumnSignalData extends ColumnData {
		public static final int TYPE_NONE = 0;
		public static final int TYPE_METERING = 1;
		public static final int TYPE_EXT_STATUS = 2;
		public static final int TYPE_DATA_STATUS = 3;

		public ColumnSignalData() {
			setData(TYPE_NONE);
		}

		public int getType() {
			return (int) mDataItems.get(0);
		}

		public void setMetering(int metering) {
			setData(TYPE_METERING, metering);
		}

		public int getMetering() {
			assert getType() == TYPE_METERING;
			return (int) mDataItems.get(1);
		}

		public void setExtStatus(int rxExtStatus, boolean rxPvtEncoding, int rxEncScheme, int rxSummary,
				int rxMediaProcessingStatus, Integer fwFlowEncScheme, Integer txExtStatus, Integer txEncScheme) {
			// The storage order differs from the parameter order. Indices 1 to 7 hold the rx ext
			// status, rx encryption scheme, rx summary, media processing status, flow scheme, tx
			// ext status and tx scheme. The boolean rxPvtEncoding is stored last at index 8, where
			// hasOnlyNonPcmAudioEncodings reads it.
			setData(TYPE_EXT_STATUS, rxExtStatus, rxEncScheme, rxSummary, rxMediaProcessingStatus, fwFlowEncScheme,
					txExtStatus, txEncScheme, rxPvtEncoding);
		}

		public int getRxExtStatus() {
			assert (getType() == TYPE_EXT_STATUS);
			return (int) mDataItems.get(1);
		}

		public int getRxEncScheme() {
			assert (getType() == TYPE_EXT_STATUS);
			return (int) mDataItems.get(2);
		}

		public int getRxSummary() {
			assert (getType() == TYPE_EXT_STATUS);
			return (int) mDataItems.get(3);
		}

		public int getRxMediaProcStatus() {
			assert (getType() == TYPE_EXT_STATUS);
			return (int) mDataItems.get(4);
		}

		public Integer getFlowEncScheme() {
			assert (getType() == TYPE_EXT_STATUS);
			return (Integer) mDataItems.get(5);
		}

		public Integer getTxExtStatus() {
			assert (getType() == TYPE_EXT_STATUS);
			return (Integer) mDataItems.get(6);
		}

		public Integer getTxEncScheme() {
			assert (getType() == TYPE_EXT_STATUS);
			return (Integer) mDataItems.get(7);
		}

		public boolean hasOnlyNonPcmAudioEncodings() {
			assert (getType() == TYPE_EXT_STATUS);
			return (boolean) mDataItems.get(8);
		}

		public void setDataStatus(int txDataStatus, int rxDataStatus, int signal) {
			// Stores rx at index 1 and tx at index 2, the reverse of the parameter order, which
			// matches the getters. The value at index 3 is the status code passed in by getValueAt
			// from getSignalStatus, not a raw metering value.
			setData(TYPE_DATA_STATUS, rxDataStatus, txDataStatus, signal);
		}

		public Integer getRxDataStatus() {
			assert (getType() == TYPE_DATA_STATUS);
			return (int) mDataItems.get(1);
		}

		public Integer getTxDataStatus() {
			assert (getType() == TYPE_DATA_STATUS);
			return (int) mDataItems.get(2);
		}

		public Integer getSignal() {
			assert (getType() == TYPE_DATA_STATUS);
			return (int) mDataItems.get(3);
		}
	}

	private class RxChannelsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private String[] mColumnNames;

		public RxChannelsTableModel(String[] columnNames) {
			this.mColumnNames = columnNames;
		}

		@Override
		public int getColumnCount() {
			return mColumnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			// When neither metering nor signal presence is supported, the signal header is greyed
			// out by inserting a font colour after the opening tag. This only takes effect if the
			// name contains the exact '<HTML>' and '</HTML>' strings.
			if (column == COLUMN_SIGNAL && !mSupportsMetering && !mSupportsSignalPresence) {
				return mColumnNames[column]
						.replace("<HTML>", "<HTML><font color=#A9A9A9>")
						.replace("</HTML>", "</font></HTML>");
			}

			return mColumnNames[column];
		}

		@Override
		public int getRowCount() {
			return mRows.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every call builds a fresh value object from live channel state. A row whose
			// connection has no rx channel yields null in every column.
			ISubscriptionConnection connection = mRows.get(rowIndex);
			IRxChannel rxChannel = connection.getRxChannel();

			if (rxChannel != null) {
				switch (columnIndex) {
				case COLUMN_NAME:
					return new ColumnNameData(rxChannel.getMediaType(), rxChannel.getName());
				case COLUMN_SUBSCRIPTION: {
					// Without SubscriptionConnections the summary defaults to 0 and the
					// per-interface list to [0], which the renderer reads as no receive status.
					int summary = mSubscriptionConnections != null
							? mSubscriptionConnections.getSummary(rxChannel, connection.getSubscriptionTarget(), false)
							: 0;
					List<Integer> summaryPerInterface = (mSubscriptionConnections != null)
							? mSubscriptionConnections.getSummaryPerInterface(summary, rxChannel.getAvailableConnections(),
									rxChannel.getActiveConnections())
							: Arrays.asList(0);

					return new ColumnSubscriptionData(summaryPerInterface, rxChannel.getSubscription());
				}
				case COLUMN_SIGNAL: {
					IRxFlow rxFlow = connection.getRxFlow();
					ISubscribable subscriptionTarget = connection.getSubscriptionTarget();
					ColumnSignalData signalData = new ColumnSignalData();

					// A channel counts as non-PCM only when its formats are AudioFormats with zero
					// PCM encodings. Any other format type leaves the flag false.
					boolean nonPcmAudio = false;
					IAvailableFormats af = rxChannel.getAvailableFormats();
					if (af instanceof AudioFormats) {
						nonPcmAudio = ((AudioFormats) af).numPcmEncodings() == 0;
					}

					int summary = mSubscriptionConnections != null
							? mSubscriptionConnections.getSummary(rxChannel, false)
							: 0;

					// Media type 3 with PCM support takes the metering path. If the rx flow is
					// reported as AES-CTR-256 encrypted, the cell shows data status for interface
					// 0 plus a signal status; otherwise it shows a plain metering value. Raw
					// metering is read only when the summary is non-zero and the array covers the
					// channel. Channel ids are 1-based, so id 1 reads index 0.
					if (rxChannel.getMediaType() == 3 && !nonPcmAudio) {
						boolean aesCTR256Present = mSubscriptionConnections.isRxFlowAesCtr256Encrypted(rxChannel);
						if (aesCTR256Present) {
							int txDataStatus = mSubscriptionConnections.getTxFlowDataStatusForInterface(rxChannel, 0);
							int rxDataStatus = mSubscriptionConnections.getRxFlowDataStatusForInterface(rxChannel, 0);
							int signal = 0;
							int channelIndex = rxChannel.getId() - 1;

							if (mRxMeteringStatus != null && summary != 0 && (mRxMeteringStatus.length > channelIndex)) {
								signal = mRxMeteringStatus[channelIndex];
							}

							// getSignalStatus reduces the raw value to a code from 0 to 4. For
							// example, both data statuses 1, no mute and a raw value of 200 give
							// 2. An unread signal stays 0 and, when active and not muted, gives 1.
							signalData.setDataStatus(txDataStatus, rxDataStatus, getSignalStatus(rowIndex, signal,
									txDataStatus, rxDataStatus));
						} else {
							int channelIndex = rxChannel.getId() - 1;
							if (mRxMeteringStatus != null && summary != 0 && (mRxMeteringStatus.length > channelIndex)) {
								signalData.setMetering(mRxMeteringStatus[channelIndex]);
							}
						}

					} else {
						// Other media types and non-PCM channels use external status. The cell
						// stays TYPE_NONE only when the summary, the non-PCM flag, the rx status
						// and scheme, and any flow or transmit status and scheme are all zero or
						// absent.
						int rxExtStatus = rxChannel.getExtStatus();
						int rxEncScheme = rxChannel.getEncryptionScheme();

						Integer flowEncScheme = (rxFlow != null) ? rxFlow.getEncryptionScheme() : null;
						Integer txExtStatus = null;
						Integer txEncScheme = null;
						// Transmit status and scheme are known only when the subscription target
						// is an ITxChannel. Otherwise they stay null, and both the renderer and
						// cellToString treat null as nothing to show.
						if (subscriptionTarget instanceof ITxChannel) {
							txExtStatus = ((ITxChannel) subscriptionTarget).getExtStatus();
							txEncScheme = ((ITxChannel) subscriptionTarget).getEncryptionScheme();
						}

						// Only respond if there is actually subscription status or a ext status e.g. encryption
						// mode.
						if (summary == 0 && nonPcmAudio == false && rxExtStatus == 0 && rxEncScheme == 0
								&& (flowEncScheme == null || flowEncScheme.equals(0))
								&& (txExtStatus == null || txExtStatus.equals(0))
								&& (txEncScheme == null || txEncScheme.equals(0))) {
						} else {
							signalData.setExtStatus(rxExtStatus, nonPcmAudio, rxEncScheme, summary,
													rxChannel.getMediaProcessingStatus(),
													flowEncScheme, txExtStatus, txEncScheme);
						}
					}

					return signalData;
				}
				}
			}

			return null;
		}

		/**
		 * Only name cells can be edited, and only when the device is not locked, the channel
		 * allows renaming and the active domain permits rx channel names. The lock check runs
		 * first.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == COLUMN_NAME) {
				if (DeviceUtils.isLocked(mRouterModel.getDevice())) {
					return false;
				}
				IRxChannel rxChannel = mRows.get(rowIndex).getRxChannel();
				return rxChannel.canRename() && mCanSetChannelNames;
			} else {
				return false;
			}
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Indices at or beyond the current row or column count are ignored without any request
			// being sent.
			if (rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
				return;
			}

			IRxChannel rxChannel = mRows.get(rowIndex).getRxChannel();

			if (columnIndex == COLUMN_NAME) {
				String newName = (String) value;

				// An empty name is sent to the controller as null, the same as a null value.
				if (newName != null && newName.length() == 0) {
					newName = null;
				}

				mRouterController.renameRxChannel(mRouterModel.getDevice().getName(), rxChannel.getMediaType(),
						rxChannel.getId(), newName);
			} else if (columnIndex == COLUMN_SUBSCRIPTION) {
				// Any value that is not an ISubscription, including null or an empty string, is
				// sent as an unsubscribe. Only real subscriptions are reported to analytics.
				if (value instanceof ISubscription) {
					mRouterController.subscribe(mRouterModel.getDevice().getName(), rxChannel.getMediaType(),
							rxChannel.getId(), (ISubscription) value);

					addReceivePaneSubscriptionAnalytics((ISubscription) value);
				} else {
					// Assume this was a request to unsubscribe
					mRouterController.subscribe(mRouterModel.getDevice().getName(), rxChannel.getMediaType(),
							rxChannel.getId(), null);
				}
			}
		}

		@Override
		public void fireTableStructureChanged() {
			// Overridden so that each structure change also reapplies the column minimum widths,
			// because JTable recreates its columns from the model at that point. mTable is checked
			// because the model is created before the table field is assigned.
			super.fireTableStructureChanged();

			if (mTable != null) {
				mTable.initializeTableColumnModel();
			}

		}

		public void setColumnNames(String[] columnHeadersNames) {
			mColumnNames = columnHeadersNames;
		}

	}

	/**
	 * Shared renderer component for subscription cells. Text copied from the base label fills the
	 * centre, and status icons sit to the east in a centred row with 22 pixels of padding on each
	 * side. One instance serves every row, so updateLayout must reset it fully on each call.
	 */
	private class SubscriptionLabel extends JPanel {
		private static final long serialVersionUID = 1L;

		private JPanel mLayoutPanel;
		private JPanel mIconSubpanel;
		private JLabel mTextLabelCopy;

		public SubscriptionLabel() {
			mLayoutPanel = new JPanel();
			mIconSubpanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			mTextLabelCopy = new JLabel();

			setLayout(new BorderLayout());
			mTextLabelCopy.setOpaque(false);
			mIconSubpanel.setOpaque(false);
			mIconSubpanel.setBorder(BorderFactory.createEmptyBorder(0, 22, 0, 22));
			mLayoutPanel.setMinimumSize(new Dimension(50, 0));
			mLayoutPanel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			mLayoutPanel.add(mIconSubpanel, constraints);

			add(mTextLabelCopy, BorderLayout.CENTER);
			add(mLayoutPanel, BorderLayout.EAST);
			setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 2));
		}

		public void updateLayout(JLabel textLabel, List<ThemedImage> icons) {
			// Old icon labels are removed first because the same panel is reused for every
			// subscription cell painted.
			mIconSubpanel.removeAll();

			setBackground(textLabel.getBackground());
			mLayoutPanel.setBackground(null);

			mTextLabelCopy.setMinimumSize(new Dimension(0, 0));

			mTextLabelCopy.setText(textLabel.getText());
			mTextLabelCopy.setForeground(textLabel.getForeground());

			for (ThemedImage icon : icons) {
				// Null entries, such as the result of getStatusIcon for an unknown summary code,
				// are skipped rather than shown as empty labels.
				if (icon == null) {
					continue;
				}
				Icon improvedIcon = SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(icon));
				JLabel iconLabel = new JLabel(improvedIcon);
				iconLabel.setOpaque(false);

				mIconSubpanel.add(iconLabel);
			}
		}
	}

	private class CellRenderer extends MultilineTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public CellRenderer() {
			super(COLUMN_NAMES.length, 0);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int colIndex) {

			// Hovered rows, as reported by TableHoverTracker, are painted like selected ones by
			// passing isSelected || isHovered to the base renderer.
			boolean isHovered = false;
			Integer hoverRow = TableHoverTracker.getHoverRow(table);
			if ((hoverRow != null) && (hoverRow == rowIndex)) {
				isHovered = true;
			}

			// The base renderer is given an empty value. The text, icon and tooltip are then set
			// on its label for each column type below, after clearing whatever the previous cell
			// left there.
			Component c = super.getTableCellRendererComponent(table, "", isSelected || isHovered, hasFocus, rowIndex,
					colIndex);
			ISubscriptionConnection connection = mRows.get(rowIndex);
			IRxChannel rxChannel = mRows.get(rowIndex).getRxChannel();
			ISubscribable subscriptionTarget = connection.getSubscriptionTarget();

			JLabel label = getLabel();
			label.setText(null);
			label.setIcon(null);
			label.setToolTipText(null);

			if (value instanceof ColumnNameData) {
				ColumnNameData data = (ColumnNameData) value;
				label.setText(data.getName());
				// Name cells show the media icon for the channel's type. When the domain forbids
				// renaming, they carry an access-denied tooltip.
				label.setIcon(ImageLibrary.getSafeThemedIcon(mConfig.mMediaIcons.get(data.getMediaType())));
				if (!mCanSetChannelNames) {
					label.setToolTipText(ResourceBundleUtils.getString(mBundle, "errors.accessDenied"));
				}
			} else if (value instanceof ColumnSignalData) {
				ColumnSignalData signalData = (ColumnSignalData) value;
				// Signal cells collect their icons in display order, together with tooltip lines,
				// and then render through the shared multi-image renderer instead of the label.
				ArrayList<ThemedImage> icons = new ArrayList<ThemedImage>(3);

				LinkedList<String> toolTipLines = new LinkedList<>();

				if (signalData.getType() == ColumnSignalData.TYPE_METERING) {
					icons.add(getMeteringIcon(signalData.getMetering()));
				} else if (signalData.getType() == ColumnSignalData.TYPE_EXT_STATUS) {
					// For external-status cells, the transmit and signal-status icons are added
					// only when the summary is non-zero. The receive icon is always added, so a
					// cell shows one icon or three.
					final int statusClass = signalData.getRxSummary();
					if (statusClass != 0) {
						int txExtStatusIcon = 0;

						if (subscriptionTarget instanceof ITxChannel) {
							ITxChannel txChannel = (ITxChannel) subscriptionTarget;

							Integer txExtStatusOpt = signalData.getTxExtStatus();
							if (txExtStatusOpt != null) {
								String briefString = ExternalStatus.getBriefString(txChannel);
								if (briefString != null) {
									toolTipLines
											.add(MessageFormat
													.format(ResourceBundleUtils.getString(mBundle,
															"device.main.channelTable.signal.title.txExternalStatus"),
															briefString));
								}

								// Icon index rule: 0 for status 0, 1 when ExternalStatus.isReady,
								// 2 otherwise. The receive side below uses the same rule.
								int txExtStatus = txExtStatusOpt.intValue();
								if (txExtStatus != 0) {
									if (ExternalStatus.isReady(txExtStatus)) {
										txExtStatusIcon = 1;
									} else {
										txExtStatusIcon = 2;
									}
								}
							}

							Integer txEncrycptionScheme = signalData.getTxEncScheme();
							if (txEncrycptionScheme != null && EncryptionScheme.isEncrypted(txEncrycptionScheme)) {
								toolTipLines.add(MessageFormat
										.format(ResourceBundleUtils.getString(mBundle,
												"device.main.channelTable.signal.title.txEncryption"),
												EncryptionScheme.getBriefString(mBundle, txChannel)));
							}
						}

						icons.add(mConfig.mSignalExtTxIcons[txExtStatusIcon]);

						// Defaults to index 1. Summary 1 gives 0, or 2 when the flow has a
						// non-zero encryption scheme, and a media processing failure later forces
						// it back to 1. Example: summary 1 with flow scheme 1 and no failure gives
						// index 2, with the '...encryption.hdcp' line at the top of the tooltip.
						Integer signalStatusIcon = 1;
						switch (statusClass) {
						case 1: {
							signalStatusIcon = 0;

							Integer flowEncryptionScheme = signalData.getFlowEncScheme();
							if (flowEncryptionScheme != null) {
								int flowEncryptionIntValue = flowEncryptionScheme.intValue();
								if (flowEncryptionIntValue != 0) {
									signalStatusIcon = 2;

									switch (flowEncryptionIntValue) {
									case 1:
										toolTipLines.add(0,
												ResourceBundleUtils.getString(mBundle,
														"device.main.channelTable.signal.encryption.hdcp"));
										break;
									default:
										toolTipLines.add(0,
												ResourceBundleUtils.getString(mBundle,
														"device.main.channelTable.signal.encryption.unknown"));
										break;
									}
								}
							}

							// This warning is also inserted at position 0, so it ends up above any
							// encryption line added just before it.
							if (signalData.hasOnlyNonPcmAudioEncodings()) {
								toolTipLines.add(0, ResourceBundleUtils.getString(mBundle,
										"device.main.channelTable.signal.error.notForCustomEncoding"));
							}

							break;
						}
						// Summaries 4 and 5 put the not-active message at the top of the tooltip
						// and leave the icon at index 1.
						case 4:
						case 5:
							toolTipLines.add(0, ResourceBundleUtils.getString(mBundle,
									"device.main.channelTable.signal.error.notActive"));
							break;
						default:
							break;
						}

						// Checked last so a media processing failure overrides the status above
						int rxMediaProcessingStatus = signalData.getRxMediaProcStatus();
						if (MediaProcessingStatus.isFailure(rxMediaProcessingStatus)) {
							signalStatusIcon = 1;
							toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(mBundle,
									"device.main.channelTable.signal.title.mediaProcessingStatus"),
									MediaProcessingStatus.getBriefString(rxChannel)));
						}

						icons.add(mConfig.mSignalStatusIcons[signalStatusIcon]);
					}

					int rxExtStatusIcon = 0;
					int rxExtStatus = signalData.getRxExtStatus();

					String briefString = ExternalStatus.getBriefString(rxChannel);
					if (briefString != null) {
						toolTipLines.add(
								MessageFormat.format(ResourceBundleUtils.getString(mBundle,
										"device.main.channelTable.signal.title.rxExternalStatus"), briefString));
					}

					if (rxExtStatus != 0) {
						if (ExternalStatus.isReady(rxExtStatus)) {
							rxExtStatusIcon = 1;
						} else {
							rxExtStatusIcon = 2;
						}
					}

					icons.add(mConfig.mSignalExtRxIcons[rxExtStatusIcon]);

					int rxEncryptionScheme = signalData.getRxEncScheme();
					if (EncryptionScheme.isEncrypted(rxEncryptionScheme)) {
						toolTipLines.add(MessageFormat
								.format(ResourceBundleUtils.getString(mBundle,
										"device.main.channelTable.signal.title.rxEncryption"),
										EncryptionScheme.getBriefString(mBundle, rxChannel)));
					}
				} else if (signalData.getType() == ColumnSignalData.TYPE_DATA_STATUS) {
					// Each data status maps to icon 0 for values 0 or 2, 1 for value 1 and 2 for
					// anything else. The middle icon comes from the signal status code stored by
					// getValueAt.
					int txDataStatus = signalData.getTxDataStatus();
					int rxDataStatus = signalData.getRxDataStatus();
					int signal = signalData.getSignal();

					int txDataStatusIcon = 0;
					int rxDataStatusIcon = 0;

					if (txDataStatus == 0 || txDataStatus == 2) {
						txDataStatusIcon = 0;
					} else if (txDataStatus == 1) {
						txDataStatusIcon = 1;
					} else {
						txDataStatusIcon = 2;
					}

					if (rxDataStatus == 0 || rxDataStatus == 2) {
						rxDataStatusIcon = 0;
					} else if (rxDataStatus == 1) {
						rxDataStatusIcon = 1;
					} else {
						rxDataStatusIcon = 2;
					}

					icons.add(mConfig.mDataStatusTxIcons[txDataStatusIcon]);
					icons.add(getSignalIcon(signal));
					icons.add(mConfig.mDataStatusRxIcons[rxDataStatusIcon]);

					String txDataStatusString = FlowDataStatus.getDataStatusString(mBundle, txDataStatus);
					if (txDataStatusString != null) {
						toolTipLines.add(ResourceBundleUtils.getString(mBundle,
								"controller.status.subscription.txDataStatus.desc.tooltip") + ": " + txDataStatusString);
					}

					String rxDataStatusString = FlowDataStatus.getDataStatusString(mBundle, rxDataStatus);
					if (rxDataStatusString != null) {
						toolTipLines.add(ResourceBundleUtils.getString(mBundle,
								"controller.status.subscription.rxDataStatus.desc.tooltip") + ": " + rxDataStatusString);
					}

					String signalString = getSignalDescription(signal);
					if (signalString != null) {
						toolTipLines.add(ResourceBundleUtils.getString(mBundle,
								"controller.status.subscription.signalStatus.desc.tooltip") + ": " + signalString);
					}
				}

				// Each themed image is resolved to an Icon and null results are filtered out, so
				// missing images shorten the icon row instead of leaving gaps.
				List<Icon> tableIcons = icons.stream().filter(image -> ImageLibrary.getSafeThemedIcon(image) != null)
						.map((ThemedImage image) -> ImageLibrary.getSafeThemedIcon(image)).toList();

				JComponent component = mMultiIconRenderer.getTableCellRendererComponent(table, tableIcons,
						(isSelected || isHovered), false, rowIndex, colIndex);

				// The lines are joined with <br> inside <html> so that Swing shows them on
				// separate tooltip lines.
				if (toolTipLines.size() > 0) {
					component.setToolTipText(
							"<html>" + toolTipLines.stream().collect(Collectors.joining("<br>")) + "</html>");
				} else {
					component.setToolTipText(null);
				}

				// The multi-icon component replaces the base component, so the colour step at the
				// end of the method applies to it.
				c = component;
			}

			switch (colIndex) {
			case COLUMN_SUBSCRIPTION: {
				// The list holds one summary per interface, and the second item is the channel's
				// subscription. A null subscription leaves the label text empty.
				Pair<List<Integer>, ISubscription> valuePair = (Pair<List<Integer>, ISubscription>) value;
				List<Integer> first = valuePair.getFirst();
				ISubscription second = valuePair.getSecond();
				String labelText = "";

				ArrayList<ThemedImage> icons = new ArrayList<ThemedImage>(first.size() + 1);
				LinkedList<String> toolTipLines = new LinkedList<>();

				// Example: [0] means no receive status and no icons, while [1] or [3, 3] mean
				// status icons are shown.
				boolean hasRxStatus = (first.size() > 1) || (first.get(0) != 0);

				ISubscription sub = valuePair.getSecond();
				DanteSubscription dsub = null;
				RtpSubscription rtpSub = null;

				if (sub instanceof DanteSubscription) {
					dsub = (DanteSubscription) second;
					// Dante subscriptions are shown through toFriendlyString, given the receiving
					// channel's device name.
					labelText = dsub.toFriendlyString(rxChannel.getDeviceName(), true);
				} else if (sub instanceof RtpSubscription) {
					rtpSub = (RtpSubscription) sub;
					int numberOfAddresses = rtpSub.getNumberDestAddresses();
					// RTP subscriptions get a tooltip with a heading, session id, source address
					// and primary destination, plus a secondary destination only when there is
					// more than one address. The label shows the subscription's toString.
					toolTipLines.add("<B>"
							+ ResourceBundleUtils.getString(mBundle, "device.main.channelTable.rtpFlow.label") + "</B>");
					// The session id is masked with 0x7FFFFFFFFFFFFFFF to clear the sign bit, so
					// for example -1 prints as 9223372036854775807 rather than as a negative
					// number.
					toolTipLines.add(MessageFormat
							.format(ResourceBundleUtils.getString(mBundle,
									"device.main.channelTable.rtpFlow.sessionId.label"),
									Long.toString(((RtpSubscription) sub).getFlowId().getSessionId()
											& 0x7FFFFFFFFFFFFFFFL)));
					toolTipLines.add(MessageFormat.format(
							ResourceBundleUtils.getString(mBundle,
									"device.main.channelTable.rtpFlow.sourceAddress.label"),
							((RtpSubscription) sub).getFlowId().getSrcIpAddress().toString()));
					toolTipLines.add(MessageFormat.format(
							ResourceBundleUtils.getString(mBundle,
									"device.main.channelTable.rtpFlow.primaryDestination.label"),
							rtpSub.getDestAddress(0).toString()));

					if (numberOfAddresses > 1) {
						toolTipLines.add(MessageFormat.format(
								ResourceBundleUtils.getString(mBundle,
										"device.main.channelTable.rtpFlow.secondaryDestination.label"),
								rtpSub.getDestAddress(1).toString()));
					}

					labelText = sub.toString();
				}

				if (hasRxStatus) {
					ThemedImage mc = null;

					// The multicast icon is looked up from the channel's subscription status until
					// one is found, and if found it is placed first. Each interface summary then
					// adds its own status icon, so two interfaces give up to three icons.
					for (Integer channelSummary : first) {
						if (mc == null) {
							mc = getMulticastIcon(rxChannel.getSubscriptionStatus(mSubscriptionConnections));
						}
						icons.add(getStatusIcon(channelSummary));
					}
					if (mc != null) {
						icons.add(0, mc);
					}
				}

				// The HTML wrapper keeps the text on one line. The label's preferred width is
				// still measured against the column width below to decide on trimming.
				label.setText("<html><div style='width:100%;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;'>"
						+ labelText + "</div></html>");
				mSubscriptionLabel.updateLayout(label, icons);

				// If string exceeds column width, cut it down and put ... at the end
				if (labelText.length() > 0
						&& mSubscriptionLabel.getLayout().preferredLayoutSize(mSubscriptionLabel)
								.getWidth() >= table.getColumnModel().getColumn(colIndex).getWidth()) {
					// The full text goes to the top of the tooltip before trimming so it stays
					// readable. The loop first drops one character and appends '...', then drops
					// four characters each round (the three dots plus one more). For example
					// 'ABCDEFG' becomes 'ABCDEF...' and then 'ABCDE...', until the layout fits or
					// the text runs out.
					toolTipLines.add(0, labelText);

					int stringCharsToCut = 1;

					while (labelText.length() >= stringCharsToCut
							&& mSubscriptionLabel.getLayout().preferredLayoutSize(mSubscriptionLabel)
									.getWidth() > table.getColumnModel().getColumn(colIndex).getWidth()) {
						labelText = labelText.substring(0, labelText.length() - stringCharsToCut) + "...";
						stringCharsToCut = 4;

						label.setText("<html><div style='width:100%;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;'>"
								+ labelText + "</div></html>");
						mSubscriptionLabel.updateLayout(label, icons);
					}
				}

				// Connection details from SubscriptionTooltipRenderer are appended after the RTP
				// lines and the untrimmed label text.
				toolTipLines.addAll(
						SubscriptionTooltipRenderer.generateTooltipLines(rxChannel, subscriptionTarget, mBundle,
								mSubscriptionConnections, SUBSCRIPTION_TOOLTIP_OPTIONS));

				if (toolTipLines.size() > 0) {
					mSubscriptionLabel.setToolTipText(
							"<html>" + toolTipLines.stream().collect(Collectors.joining("<br>")) + "</html>");
				} else {
					mSubscriptionLabel.setToolTipText(null);
				}

				// The shared SubscriptionLabel becomes the returned component, so the colours
				// chosen below are applied to it.
				c = mSubscriptionLabel;
				break;
			}
			default:
				break;
			}

			label.setHorizontalAlignment(SwingConstants.LEFT);

			Color foreground = null;
			Color background = null;

			// Colours follow a fixed priority: the drop target cell during a drag, then selection
			// (only when no drop is in progress), then hover, then the default field colours from
			// UIManager.
			JTable.DropLocation dropLocation = table.getDropLocation();
			if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn()
					&& dropLocation.getRow() == rowIndex && dropLocation.getColumn() == colIndex) {
				foreground = UIManager.getColor("Table.dropCellForeground");
				background = UIManager.getColor("Table.dropCellBackground");
			} else if (dropLocation == null && isSelected) {
				foreground = UIManager.getColor("FieldRenderer.default[selected]");
				background = UIManager.getColor("FieldRenderer.background[selected]");
			} else if (isHovered) {
				foreground = UIManager.getColor("FieldRenderer.default[hover]");
				background = UIManager.getColor("FieldRenderer.background[hover]");
			} else {
				foreground = UIManager.getColor("FieldRenderer.default");
				background = UIManager.getColor("FieldRenderer.background");
			}

			c.setForeground(foreground);
			c.setBackground(background);

			return c;
		}
	}

	private class RxChannelsTable extends EnterKeyTable implements ISubscriptionsSink {
		private static final long serialVersionUID = 1L;

		private IconCellEditor mCellEditor;

		public RxChannelsTable(TableModel model) {
			super(model);
			mCellEditor = new IconCellEditor(new ChannelLabelDocument(), 32);
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Returns true only while the table's minimum width is smaller than its parent's
			// width; otherwise the table keeps its own width.
			return hasExcessWidth();
		}

		protected boolean hasExcessWidth() {
			return getMinimumSize().width < getParent().getWidth();
		}

		@Override
		public TableCellEditor getCellEditor(int rowIndex, int columnIndex) {
			// The single editor is shared, so its icon is cleared on every call and set again only
			// for name cells that have a channel.
			mCellEditor.setIcon(null);
			if (columnIndex == COLUMN_NAME) {
				ISubscriptionConnection connection = mRows.get(rowIndex);
				IRxChannel rxChannel = connection.getRxChannel();
				if (rxChannel != null) {
					mCellEditor.setIcon(mConfig.mMediaIcons.get(rxChannel.getMediaType()));
				}

				return mCellEditor;
			} else {
				return super.getCellEditor(rowIndex, columnIndex);
			}
		}

		@Override
		public boolean putSubscriptions(Map<Integer, List<ISubscription>> s) {
			// Dropped subscriptions are placed starting at the first selected row. Without a
			// selection, or without a subscription in the first map entry, the drop is refused.
			int first = this.getSelectedRow();
			if (first < 0) {
				return false;
			}

			List<ISubscription> firstMedia = (s == null || s.isEmpty()) ? null : s.entrySet().iterator().next().getValue();
			ISubscription firstSub = firstMedia != null ? firstMedia.iterator().next() : null;
			if (firstSub == null) {
				return false;
			}

			// If the first subscription is a Dante one whose transmitting device is locked, the
			// user is asked through showTxOnlyUnlocked, and a refusal cancels the whole drop.
			if (firstSub instanceof DanteSubscription) {
				DanteSubscription danteSub = (DanteSubscription) firstSub;
				IDevice subsDevice = mDevices.deviceWithName(danteSub.getDevice());
				if (DeviceUtils.isLocked(subsDevice)) {
					Container ancestor = this.getTopLevelAncestor();
					JFrame parent = null;
					if (ancestor instanceof JFrame) {
						parent = (JFrame) ancestor;
					}
					if (!mSwingDevicesController.showTxOnlyUnlocked(parent)) {
						return false;
					}
				}
			}

			List<Pair<IMediaId, ISubscription>> requests = new LinkedList<>();

			// Media types are processed in the order 4, 3, 5, and each type is matched only
			// against rows of the same type, all starting from the same first row.
			Collection<Integer> mediaTypes = Arrays.asList(4, 3, 5);

			for (Integer mediaType : mediaTypes) {
				List<ISubscription> subscriptions = s.get(mediaType);
				if (subscriptions != null && subscriptions.size() > 0) {
					int rxCount = getRowCount();
					int subCount = subscriptions.size();

					// Keep track of which subscription we have placed into the channel list
					int currSub = 0;

					// Example: first row 2, with type-3 subscriptions [a, b]. Rows 2 and 4 are
					// type 3 and row 3 is not, so a goes to row 2, row 3 is skipped and b goes to
					// row 4. The loop stops at the table end or when the subscriptions run out.
					for (int currRx = first; currRx < rxCount && currSub < subCount; currRx++, currSub++) {
						ISubscriptionConnection connection = mRows.get(currRx);
						IRxChannel rxChannel = connection.getRxChannel();

						if (rxChannel != null && rxChannel.getMediaType() == mediaType) {
							ISubscription subscription = subscriptions.get(currSub);
							requests.add(new Pair<IMediaId, ISubscription>(
									new MediaId(rxChannel.getMediaType(), rxChannel.getId()), subscription));
						} else {
							// Decrementing here cancels the loop's increment, so the same
							// subscription waits for the next row of the right media type.
							--currSub;
						}
					}
				}
			}

			if (requests.isEmpty()) {
				return false;
			}

			// All requests go out in one subscribe call, and analytics is then reported once per
			// request.
			mRouterController.subscribe(mRouterModel.getDevice().getName(), requests);

			for (Pair<IMediaId, ISubscription> subscription : requests) {
				addReceivePaneSubscriptionAnalytics(subscription.getSecond());
			}

			return true;
		}

		/**
		 * Minimum widths are in pixels. When a column is set twice, the later setMinWidth call is
		 * the one that stays in effect.
		 */
		public void initializeTableColumnModel() {
			TableColumnModel columnModel = getColumnModel();
			columnModel.getColumn(COLUMN_SIGNAL).setMinWidth(60);
			columnModel.getColumn(COLUMN_SUBSCRIPTION).setMinWidth(170);
			columnModel.getColumn(COLUMN_NAME).setMinWidth(50);
			columnModel.getColumn(COLUMN_SUBSCRIPTION).setMinWidth(50);
		}
	}

	/**
	 * Each action registers its localisation here from its constructor, and localise updates every
	 * entry, so the actions must exist before localise runs.
	 */
	private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<>();

	private IRouterModel mRouterModel;
	private IRouterStats mRouterStats;
	private IRouterController mRouterController;
	private IDevices mDevices;
	private ISwingDevicesController mSwingDevicesController;
	private boolean mShowHidden;

	private RxChannelsTableModel mModel;
	private RxChannelsTable mTable;
	private CellRenderer mCellRenderer;

	/**
	 * Raw metering values indexed by channel id minus 1. The field is null until updateMetering
	 * runs and is reset when the model changes or the type-3 channel count no longer matches.
	 */
	private int mRxMeteringStatus[];
	private boolean mSupportsMetering;
	private boolean mSupportsSignalPresence;

	private IRtpFlows mRtpFlows;
	private boolean mIsLocked;
	private IDanteDomainHandler mDomainHandler;
	private boolean mCanSetChannelNames;

	/**
	 * Current rows in display order, read by the model, the renderer and the actions. Only
	 * updateChannels adds, replaces or removes rows, and it sends the matching row event for each
	 * change.
	 */
	private ArrayList<ISubscriptionConnection> mRows;
	private ListSelectionListener mListSelectionListener;
	private SubscriptionLabel mSubscriptionLabel;
	private MultiImageTableCellRenderer mMultiIconRenderer = new MultiImageTableCellRenderer();

	private boolean mShowMissingTransmitterWarnings = true;

	/**
	 * Rebuilds the rows on router model updates of type 'component' with component 1 and on
	 * 'reset' updates. For stats, only stat 3 is used: it is read back from mRouterStats as an int
	 * array and passed to updateSignalPresence.
	 */
	private IObserver mObserver = new IObserver() {
		@Override
		public void update(IObservable o, Object arg) {
			if (o instanceof IRouterModel) {
				IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;

				if (update.getType() == "component") {
					if (update.getComponent() == 1) {
						updateChannels();
					}
				} else if (update.getType() == "reset") {
					updateChannels();
				}

			} else if (o instanceof IRouterStats) {
				IFeatureStats.IUpdate update = (IFeatureStats.IUpdate) arg;
				if (update.getStat() != 3) {
					return;
				}

				if (mRouterStats == null) {
					return;
				}

				IFeatureStats.IIntArrayStat stat = (IFeatureStats.IIntArrayStat) mRouterStats
						.statAtIndex(3);

				if (stat == null) {
					return;
				}

				int values[] = stat.getValues();

				if (values != null) {
					updateSignalPresence(values);
				}
			}
		}
	};

	/**
	 * Each observed connection reports a ChangeEvent whose source is the connection itself, and
	 * only that connection's row is repainted.
	 */
	private IObserver mSubscriptionConnectionObserver = new IObserver() {
		@Override
		public void update(IObservable observable, Object arg) {
			if (arg instanceof ChangeEvent) {
				ChangeEvent change = (ChangeEvent) arg;

				ISubscriptionConnection connection = (ISubscriptionConnection) change.getSource();
				updateChannel(connection);
			}
		}
	};

	/**
	 * Holds the connections currently observed so updateChannels can detach all of them before
	 * rebuilding.
	 */
	private List<IObservable> mSubscriptionConnectionsObserved = new ArrayList<IObservable>();

	// Localisation
	private ResourceBundle mBundle;

	private SubscriptionConnections mSubscriptionConnections;
	// Actions
	private Action mSelectAction;
	private Action mSelectRowsAction;
	private Action mSelectColumnsAction;
	private Action mSelectAllAction;
	private Action mCopyAction;
	private Action mCopyAllAction;
	private Action mPasteAction;
	private Action mDeleteAction;
	private Action mNextRowAction;
	private ISwingApplication mApp;

	/**
	 * mCanSetChannelNames is false when no domain handler is given. The table, renderer and
	 * actions are all built here, but rows appear only once setRouterModelStats supplies a model.
	 */
	public RxChannelsTablePane(ISwingApplication app, Config config, IRouterController routerController,
			ISwingDevicesController devicesController, IDevices devices,
			SubscriptionConnections subscriptionConnections, boolean showHidden, IDanteDomainHandler domainHandler) {
		this.mApp = app;
		this.mConfig = config;
		this.mRouterController = routerController;
		this.mSwingDevicesController = devicesController;
		this.mDevices = devices;
		this.mSubscriptionConnections = subscriptionConnections;
		this.mShowHidden = showHidden;
		this.mDomainHandler = domainHandler;
		this.mCanSetChannelNames = (mDomainHandler != null)
				? mDomainHandler.getActiveDomainCapabilities().canSetRxChannelNames()
				: false;

		mListSelectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateUnsubscribeButtonState();
			}
		};

		mRows = new ArrayList<>();

		mModel = new RxChannelsTableModel(COLUMN_NAMES);

		mTable = new RxChannelsTable(mModel);
		mTable.setDragEnabled(true);
		mTable.setTransferHandler(new SubscriptionsTransferHandler());
		mTable.setIntercellSpacing(new Dimension(1, 1));
		mTable.setShowVerticalLines(false);
		mTable.setShowHorizontalLines(true);

		// Both row and column multi-interval selection are enabled, so cell ranges can be copied
		// and the subscription column can be part of a selection for unsubscribing.
		mTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mTable.setColumnSelectionAllowed(true);
		mTable.getTableHeader().setReorderingAllowed(false);

		// The look-and-feel row height is applied only when positive; UIManager.getInt returns 0
		// when the key is missing.
		int rowHeight = UIManager.getInt("Table.rowHeight");
		if (rowHeight > 0) {
			mTable.setRowHeight(rowHeight);
		}
		mTable.setCellSelectionEnabled(true);

		mSubscriptionLabel = new SubscriptionLabel();
		mCellRenderer = new CellRenderer();
		mTable.setDefaultRenderer(Object.class, mCellRenderer);
		// Registers row hover tracking, which the renderer reads through
		// TableHoverTracker.getHoverRow.
		TableHoverTracker.register(mTable, TableHoverTracker.HoverType.ROW);

		// Actions must exist before layoutComponents builds the unsubscribe button from
		// mDeleteAction and before updateUnsubscribeButtonState enables or disables it.
		initialiseActions();

		mTable.initializeTableColumnModel();

		mRxMeteringStatus = null;
		mSupportsMetering = false;

		mTable.getTableHeader().setDefaultRenderer(new DefaultTableHeaderCellRenderer());

		layoutComponents();
		updateUnsubscribeButtonState();

		createPopupMenu();
		setupKeyboardShortcuts();
	}

	private void initialiseActions() {
		mSelectAction = new SelectAction();
		mSelectRowsAction = new SelectRowsAction();
		mSelectColumnsAction = new SelectColumnsAction();
		mSelectAllAction = new SelectAllAction();
		mCopyAction = new CopyAction();
		mCopyAllAction = new CopyAllAction();
		mPasteAction = new PasteAction();
		mDeleteAction = new DeleteAction();
		mNextRowAction = new NextRowAction();
	}

	private void createPopupMenu() {
		final JPopupMenu popUpMenu = new JPopupMenu();
		popUpMenu.add(new JMenuItem(mSelectAction));
		popUpMenu.add(new JMenuItem(mSelectRowsAction));
		popUpMenu.add(new JMenuItem(mSelectColumnsAction));
		popUpMenu.add(new JMenuItem(mSelectAllAction));
		popUpMenu.addSeparator();
		popUpMenu.add(new JMenuItem(mCopyAction));
		popUpMenu.add(new JMenuItem(mCopyAllAction));
		popUpMenu.add(new JMenuItem(mPasteAction));
		TableEx.installPopupMenu(mTable, popUpMenu);
	}

	/**
	 * Backspace and Delete both map to the same action key. Enter is bound to the empty
	 * NextRowAction, so it does nothing in the table.
	 */
	private void setupKeyboardShortcuts() {
		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), SelectAllAction.class);
		mTable.getActionMap().put(SelectAllAction.class, mSelectAllAction);

		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), CopyAction.class);
		mTable.getActionMap().put(CopyAction.class, mCopyAction);

		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), PasteAction.class);
		mTable.getActionMap().put(PasteAction.class, mPasteAction);

		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DeleteAction.class);

		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DeleteAction.class);
		mTable.getActionMap().put(DeleteAction.class, mDeleteAction);

		mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), NextRowAction.class);
		mTable.getActionMap().put(NextRowAction.class, mNextRowAction);
	}

	private void layoutComponents() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// The header sits above the table in a panel inside the scroll pane, so it scrolls
		// together with the rows. A 35-pixel right matte border in the table background colour
		// pads the right edge.
		JPanel RxChannelsTablePanel = new JPanel(new BorderLayout());
		RxChannelsTablePanel.add(mTable.getTableHeader(), "North");
		RxChannelsTablePanel.add(mTable, "Center");
		RxChannelsTablePanel.setBorder(new MatteBorder(0, 0, 0, 35, UIManager.getColor("Table.Background")));
		RxChannelsTablePanel.setOpaque(true);

		JScrollPane tableScrollPane = new JScrollPane(RxChannelsTablePanel);
		tableScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		JScrollBar verticalScrollBar = tableScrollPane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));

		final JButton unsubscribeButton = new JButton(mDeleteAction);
		unsubscribeButton.setBackground(UIManager.getColor("Table.Background"));

		// The scroll pane takes the full width, and the unsubscribe button sits below it, indented
		// 15 pixels, with a 15-pixel gap above it and an 18-pixel gap below.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(tableScrollPane)
				.addGroup(layout.createSequentialGroup()
						.addGap(15)
						.addComponent(unsubscribeButton)));

		layout.setVerticalGroup(layout.createSequentialGroup()
				.addComponent(tableScrollPane)
				.addGap(15)
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(unsubscribeButton))
				.addGap(18));

		setPreferredSize(new Dimension(300, 100));
	}

	/**
	 * Swaps observers from the old model and stats to the new ones; passing the same pair again
	 * does nothing. Either argument may be null, in which case that source is simply not observed.
	 */
	public void setRouterModelStats(IRouterModel model, IRouterStats stats) {
		if (mRouterModel == model && mRouterStats == stats) {
			return;
		}
		if (mRouterModel != null) {
			mRouterModel.removeObserver(mObserver);
		}
		if (mRouterStats != null) {
			mRouterStats.removeObserver(mObserver);
		}
		mRouterModel = model;
		mRouterStats = stats;
		if (mRouterModel != null) {
			mRouterModel.addObserver(mObserver);
		}
		if (mRouterStats != null) {
			mRouterStats.addObserver(mObserver);
		}

		// Reset metering status and notify table of structure change.
		mRxMeteringStatus = null;
		// The structure change also reapplies column minimum widths through the model override,
		// and updateChannels then rebuilds the rows against the new model.
		mModel.fireTableStructureChanged();
		updateChannels();
	}

	/**
	 * Swaps the observer to the new flows object and rebuilds the rows; the same object again does
	 * nothing.
	 */
	public void setRtpFlows(IRtpFlows flows) {
		if (mRtpFlows == flows) {
			return;
		}

		if (mRtpFlows != null) {
			mRtpFlows.removeObserver(mObserver);
		}

		this.mRtpFlows = flows;

		if (mRtpFlows != null) {
			mRtpFlows.addObserver(mObserver);
		}

		updateChannels();
	}

	/**
	 * Summary codes 1 to 6 select mSubscriptionImages entries 0, 11, 1, 2, 3 and 4. Any other code
	 * gives null, which SubscriptionLabel skips.
	 */
	private ThemedImage getStatusIcon(int summary) {
		switch (summary) {
		case 1:
			return mConfig.mSubscriptionImages[0];
		case 2:
			return mConfig.mSubscriptionImages[11];
		case 3:
			return mConfig.mSubscriptionImages[1];
		case 4:
			return mConfig.mSubscriptionImages[2];
		case 5:
			return mConfig.mSubscriptionImages[3];
		case 6:
			return mConfig.mSubscriptionImages[4];
		default:
			return null;
		}
	}

	/**
	 * Only statuses 9 and 10 have an icon. Any other status gives null, so the renderer retries
	 * the lookup on the next interface and adds no icon if none is found.
	 */
	private ThemedImage getMulticastIcon(int status) {
		switch (status) {
		case 9:
			return mConfig.mAddressTypeImages[0];
		case 10:
			return mConfig.mAddressTypeImages[1];
		default:
			return null;
		}
	}

	private ThemedImage getMeteringIcon(int status) {
		return mConfig.mMeteringIcons[getMeteringIconIndex(status)];
	}

	/**
	 * Ranges: 122 to 254 give 2, 1 to 121 give 0, and anything else (0, negative, 255 or more)
	 * gives 1. Example: 200 gives 2, 50 gives 0 and 0 gives 1. cellToString reuses these indices
	 * to pick its copy text.
	 */
	private int getMeteringIconIndex(int status) {
		if (status <= 254 && status > 121) {
			return 2;
		} else if (status <= 121 && status > 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Returns 4 unless both data statuses equal 1. Otherwise it returns 3 when the transmitting
	 * device reports mute flags, and else applies the same ranges as getMeteringIconIndex.
	 * Example: tx 1 and rx 2 give 4 without the mute lookup.
	 */
	private int getSignalStatus(int rowIndex, int signal, int txDataStatus, int rxDataStatus) {
		boolean isActive = txDataStatus == 1
				&& rxDataStatus == 1;
		if (!isActive) {
			return 4;
		}

		boolean isMuted = isMuted(rowIndex);
		if (isMuted) {
			return 3;
		}

		if (signal <= 254 && signal > 121) {
			return 2;
		} else if (signal <= 121 && signal > 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Codes outside 0 to 3 fall to the last icon, so mSignalIcons needs five entries.
	 */
	private ThemedImage getSignalIcon(int signalStatus) {
		switch (signalStatus) {
		case 0:
			return mConfig.mSignalIcons[0];
		case 1:
			return mConfig.mSignalIcons[1];
		case 2:
			return mConfig.mSignalIcons[2];
		case 3:
			return mConfig.mSignalIcons[3];
		default:
			return mConfig.mSignalIcons[4];
		}
	}

	/**
	 * Tooltip text for the same codes as getSignalIcon; codes outside 0 to 3 get the error text.
	 */
	private String getSignalDescription(int signalStatus) {
		switch (signalStatus) {
		case 0:
			return ResourceBundleUtils.getString(mBundle,
					"controller.status.subscription.signalStatus.available.tooltip");
		case 1:
			return ResourceBundleUtils.getString(mBundle,
					"controller.status.subscription.signalStatus.notAvailable.tooltip");
		case 2:
			return ResourceBundleUtils.getString(mBundle,
					"controller.status.subscription.signalStatus.silence.tooltip");
		case 3:
			return ResourceBundleUtils.getString(mBundle,
					"controller.status.subscription.signalStatus.muted.tooltip");
		default:
			return ResourceBundleUtils.getString(mBundle,
					"controller.status.subscription.signalStatus.error.tooltip");
		}
	}

	/**
	 * Copy text for the same codes as getSignalIcon, used by cellToString for data-status cells.
	 * Codes outside 0 to 3 share the default string.
	 */
	private String getSignalEmoji(int signalStatus) {
		switch (signalStatus) {
		case 0:
			return "\uD83D\uDD0A";
		case 1:
			return "\u2796";
		case 2:
			return "\uD83D\uDD08";
		case 3:
			return "\uD83D\uDD07";
		default:
			return "\u274C";
		}
	}

	/**
	 * Looks up the transmitting device by the row's tx flow device name, then its conmon clock
	 * component, and reports muted when any mute flag is set. A device without a conmon model or
	 * clock counts as not muted.
	 */
	private boolean isMuted(int rowIndex) {
		ISubscriptionConnection connection = mRows.get(rowIndex);
		IDevice subsDevice = mDevices.deviceWithName(connection.getTxFlow().getDeviceName());

		IConmonModel conmonModel = (IConmonModel) subsDevice.getModel(IDanteConstants.FEATURE_CONMON);

		IConmonModel.IClock clock = (conmonModel != null)
				? (IConmonModel.IClock) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING)
				: null;

		boolean mutedStatus = false;

		if (clock != null) {
			if (clock.getMuteFlags() != 0) {
				mutedStatus = true;
			}
		}

		return mutedStatus;
	}

	private void updateChannels() {
		int nAudioChannels = 0;
		// The selection listeners are detached while rows change, so row events do not each
		// re-evaluate the unsubscribe state. They are re-attached and evaluated once at the end.
		mTable.getSelectionModel().removeListSelectionListener(mListSelectionListener);
		mTable.getColumnModel().getSelectionModel().removeListSelectionListener(mListSelectionListener);

		// Observers are removed from every previously observed connection, then re-added only to
		// connections that become rows, so no stale connection can repaint a row.
		for (IObservable observed : mSubscriptionConnectionsObserved) {
			observed.removeObserver(mSubscriptionConnectionObserver);
		}
		mSubscriptionConnectionsObserved.clear();

		List<ISubscriptionConnection> newRows = new ArrayList<>();

		if (mRouterModel != null) {
			IChannelList<IRxChannel> channels = mRouterModel.getRxChannels();
			for (IRxChannel rxc : channels) {
				boolean includeChannel = false;

				// Type-3 channels are always counted, but they are shown only when hidden formats
				// are on or their formats have a visible encoding. Other types are always shown.
				// Channels with no connection are skipped.
				if (rxc.getMediaType() == 3) {
					nAudioChannels++;
					IAvailableFormats af = rxc.getAvailableFormats();
					if (mShowHidden || af != null && af.hasVisibleEncoding()) {
						includeChannel = true;
					}
				} else {
					includeChannel = true;
				}

				if (includeChannel) {
					ISubscriptionConnection subscriptionConnection = mSubscriptionConnections.connectionFor(rxc);
					if (subscriptionConnection != null) {
						subscriptionConnection.addObserver(mSubscriptionConnectionObserver);
						mSubscriptionConnectionsObserved.add(subscriptionConnection);

						newRows.add(subscriptionConnection);
					}
				}
			}
		}

		// Rows are compared position by position. Example: old [A, B, C] and new [A, D] leave row
		// 0 alone, replace row 1 with D and fire an update for it, then delete row 2.
		int minSize = Math.min(mRows.size(), newRows.size());

		for (int i = 0; i < minSize; ++i) {
			ISubscriptionConnection oldConnection = mRows.get(i);
			ISubscriptionConnection newConnection = newRows.get(i);

			if (!oldConnection.equals(newConnection)) {
				mRows.set(i, newConnection);
				mModel.fireTableRowsUpdated(i, i);
			}
		}

		if (newRows.size() > mRows.size()) {
			for (int i = mRows.size(); i < newRows.size(); ++i) {
				mRows.add(newRows.get(i));
				mModel.fireTableRowsInserted(i, i);
			}
		}

		if (newRows.size() < mRows.size()) {
			// Rows are removed from the end backwards, so each removal index is still valid and
			// each delete event names the row as it was.
			for (int i = mRows.size() - 1; i >= newRows.size(); --i) {
				mRows.remove(i);
				mModel.fireTableRowsDeleted(i, i);
			}
		}

		// Stored metering is discarded when there are no type-3 channels or their count differs
		// from the array length, e.g. 8 stored values against 16 channels.
		if (mRxMeteringStatus != null) {
			if (nAudioChannels == 0 || nAudioChannels != mRxMeteringStatus.length) {
				mRxMeteringStatus = null;
			}
		}
		mTable.getSelectionModel().addListSelectionListener(mListSelectionListener);
		mTable.getColumnModel().getSelectionModel().addListSelectionListener(mListSelectionListener);

		updateUnsubscribeButtonState();
	}

	private void updateChannel(ISubscriptionConnection connection) {
		// indexOf matches with equals. A connection that is no longer a row is ignored.
		int rowIndex = mRows.indexOf(connection);
		if (rowIndex >= 0) {
			mModel.fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * The action is enabled only with a model, no lock, the subscription column and at least one
	 * row selected, a domain that allows subscriptions (or no domain handler), and at least one
	 * selected row that has a subscription.
	 */
	private void updateUnsubscribeButtonState() {
		if (mRouterModel == null) {
			mDeleteAction.setEnabled(false);
			return;
		}

		if (mIsLocked) {
			mDeleteAction.setEnabled(false);
			return;
		}

		int columns[] = mTable.getSelectedColumns();
		int rows[] = mTable.getSelectedRows();

		boolean containsSubscription = Arrays.stream(columns).anyMatch(n -> n == COLUMN_SUBSCRIPTION);
		if (!containsSubscription || rows == null || rows.length == 0) {
			mDeleteAction.setEnabled(false);
			return;
		}

		if (mDomainHandler != null
				&& !mDomainHandler.getActiveDomainCapabilities().canSetRxChannelSubscriptions()) {
			mDeleteAction.setEnabled(false);
			return;
		}

		for (int i = 0; i < rows.length; i++) {
			ISubscriptionConnection connection = mRows.get(rows[i]);
			IRxChannel channel = connection.getRxChannel();
			if (channel != null && channel.getSubscription() != null) {
				mDeleteAction.setEnabled(true);
				return;
			}
		}

		mDeleteAction.setEnabled(false);
		return;
	}

	/**
	 * Set whether hidden audio formats should be displayed.
	 */
	public void setShowHidden(boolean showHidden) {
		mShowHidden = showHidden;
		updateChannels();
	}

	/**
	 * Signal cells become a short emoji sequence and subscription cells become serialized text.
	 * Anything else falls back to toString, so name cells give their name.
	 */
	private String cellToString(Object data) {
		if (data instanceof ColumnSignalData) {
			ColumnSignalData signalData = (ColumnSignalData) data;
			StringBuilder result = new StringBuilder();

			if (signalData.getType() == ColumnSignalData.TYPE_METERING) {
				// One string per metering icon index from getMeteringIconIndex, so copied text
				// follows the same ranges as the icons.
				switch (getMeteringIconIndex(signalData.getMetering())) {
				case 0:
					result.append("\uD83D\uDD0A");
					break;
				case 1:
					result.append("\u274C");
					break;
				case 2:
					result.append("\uD83D\uDD08");
					break;
				}
			} else if (signalData.getType() == ColumnSignalData.TYPE_EXT_STATUS) {
				Integer txExtStatus = signalData.getTxExtStatus();
				// When either the tx or rx ext status is non-zero, the text is a tx mark, an
				// arrow, the summary, another arrow and an rx mark; otherwise only the summary
				// part. Example: tx null and rx ready give circle, arrow, summary, arrow, ready
				// mark.
				boolean showExtended = (txExtStatus != null && (0 != txExtStatus) || (0 != signalData.getRxExtStatus()));

				if (showExtended) {
					if (txExtStatus != null && (0 != txExtStatus)) {
						if (ExternalStatus.isReady(txExtStatus)) {
							result.append("\uD83D\uDD0C");
						} else {
							result.append("\u274C");
						}
					} else {
						result.append(Emojis.CIRCLE);
					}
					result.append(Emojis.ARROW_RIGHT);
				}

				// Only summaries 1, 4 and 5 have a mark, and a media processing failure replaces
				// it. The tx encryption mark is appended only after a summary mark.
				int statusClass = signalData.getRxSummary();
				if (statusClass != 0) {
					String channelSummary = null;
					switch (statusClass) {
					case 1:
						channelSummary = "\u2713";
						break;
					case 4:
						channelSummary = "\u26A0";
						break;
					case 5:
						channelSummary = "\u274C";
						break;
					default:
						break;
					}

					// Checked last so a media processing failure overrides the summary above
					int rxMediaProcessingStatus = signalData.getRxMediaProcStatus();
					if (MediaProcessingStatus.isFailure(rxMediaProcessingStatus)) {
						channelSummary = "\u274C";
					}

					if (channelSummary != null) {
						result.append(channelSummary);

						Integer txEncScheme = signalData.getTxEncScheme();
						if (txEncScheme != null && EncryptionScheme.isEncrypted(txEncScheme)) {
							result.append("\uD83D\uDD11");
						}
					}
				}

				if (showExtended) {
					result.append(Emojis.ARROW_RIGHT);

					if (0 != signalData.getRxExtStatus()) {
						if (ExternalStatus.isReady(signalData.getRxExtStatus())) {
							result.append("\uD83D\uDD0C");
						} else {
							result.append("\u274C");
						}
					} else {
						result.append(Emojis.CIRCLE);
					}
				}
			} else if (signalData.getType() == ColumnSignalData.TYPE_DATA_STATUS) {
				// Data-status cells copy as a tx mark (1, error status or other), the signal emoji
				// for the stored code, and an rx mark chosen by the same rule.
				int txDataStatus = signalData.getTxDataStatus();
				int rxDataStatus = signalData.getRxDataStatus();

				if (txDataStatus == 1) {
					result.append("\uD83D\uDFE2");
				} else if (FlowDataStatus.isErrorStatus(txDataStatus)) {
					result.append("\uD83D\uDD34");
				} else {
					result.append("\uD83D\uDFE0");
				}

				result.append(getSignalEmoji(signalData.getSignal()));

				if (rxDataStatus == 1) {
					result.append("\uD83D\uDFE2");
				} else if (FlowDataStatus.isErrorStatus(rxDataStatus)) {
					result.append("\uD83D\uDD34");
				} else {
					result.append("\uD83D\uDFE0");
				}
			}
			return result.toString();

		} else if (data instanceof ColumnSubscriptionData) {
			ColumnSubscriptionData subscriptionData = (ColumnSubscriptionData) data;
			ISubscription subscription = subscriptionData.getSecond();

			// Each subscription type uses the serializer that matches the parser PasteAction picks
			// for it.
			if (subscription != null) {
				if (subscription instanceof DanteSubscription) {
					return DanteSubscriptionSerializer.serialize((DanteSubscription) subscription);
				} else if (subscription instanceof RtpSubscription) {
					return RtpSubscriptionSerializer.serialize((RtpSubscription) subscription);
				}
				return subscription.toString();
			} else {
				return "";
			}
		} else {
			return data.toString();
		}
	}

	// Converts counts of 0-255 into the metering range.
	// Counts >= 254 map to 254. Counts > 0 are increased by 1.
	// 0 cannot be distinguished from metering error.
	private int convertSignalPresenceToMetering(int valueIn) {
		// Examples: 0 stays 0, 1 becomes 2, 100 becomes 101, 253 becomes 254, and 254 or above
		// becomes 254.
		int newValue = valueIn;

		if (newValue >= 254) {
			newValue = 254;
		} else if (newValue > 0) {
			newValue++;
		}

		return newValue;
	}

	// Converts signal presence to metering values.
	public void updateSignalPresence(int[] values) {
		// Converts in place, so the caller's array is changed, then hands it to updateMetering
		// with its own length. The call is ignored while no router model is set.
		if (mRouterModel != null && values != null) {
			for (int i = 0; i < values.length; i++) {
				values[i] = convertSignalPresenceToMetering(values[i]);
			}

			updateMetering(values.length, values);
		}
	}

	/*
	 * Stores the per-channel metering values and refreshes the signal cell of audio rows whose value changed.
	 * A size change resets all stored values to 254 first.
	 */
	public void updateMetering(int numReceiveChannels, int[] receiveChannels) {
		if (receiveChannels == null) {
			return;
		}

		// On a reset, every type-3 row within range is stored and considered for repainting even
		// when its value equals the fill value.
		boolean reset = (mRxMeteringStatus == null || mRxMeteringStatus.length != numReceiveChannels);

		if (reset) {
			mRxMeteringStatus = new int[numReceiveChannels];

			for (int i = 0; i < mRxMeteringStatus.length; i++) {
				mRxMeteringStatus[i] = 254;
			}
		}

		for (int rowIndex = 0; rowIndex < mRows.size(); rowIndex++) {
			ISubscriptionConnection connection = mRows.get(rowIndex);
			IRxChannel rxChannel = connection.getRxChannel();

			// Only type-3 rows are matched, by id minus 1, and ids beyond the array are skipped. A
			// changed value repaints only the signal cell, and only when the channel's rx status
			// is non-zero.
			if (rxChannel.getMediaType() == 3) {
				int rxChannelIndex = rxChannel.getId() - 1;
				if (rxChannelIndex < numReceiveChannels) {
					int newValue = receiveChannels[rxChannelIndex];

					if (mRxMeteringStatus[rxChannelIndex] != newValue || reset) {
						mRxMeteringStatus[rxChannelIndex] = newValue;

						if (rxChannel.getRxStatus() != 0) {
							mModel.fireTableCellUpdated(rowIndex, COLUMN_SIGNAL);
						}
					}
				}
			}
		}

	}

	/**
	 * Set whether metering or signal presence is supported. If neither is, the signal column header is shown
	 * greyed out.
	 */
	public void setSupportsMeteringSignalPresence(boolean supportsMetering, boolean supportsSignalPresence) {
		// Each flag change fires a structure change so the signal header is read again through
		// getColumnName and the column minimum widths are reapplied. Changing both flags fires
		// twice.
		if (this.mSupportsMetering != supportsMetering) {
			this.mSupportsMetering = supportsMetering;
			this.mModel.fireTableStructureChanged();
		}

		if (this.mSupportsSignalPresence != supportsSignalPresence) {
			this.mSupportsSignalPresence = supportsSignalPresence;
			this.mModel.fireTableStructureChanged();
		}
	}

	public void setLockStatus(boolean isLocked) {
		// While locked, updateUnsubscribeButtonState keeps the unsubscribe action disabled
		// whatever is selected.
		mIsLocked = isLocked;
		updateUnsubscribeButtonState();
	}

	public void onDomainUpdate() {
		// Rows are rebuilt only when the rename capability actually changed, so renderer tooltips
		// and editability pick up the new value.
		if (mCanSetChannelNames != mDomainHandler.getActiveDomainCapabilities().canSetRxChannelNames()) {
			mCanSetChannelNames = mDomainHandler.getActiveDomainCapabilities().canSetRxChannelNames();
			updateChannels();
		}
	}

	protected void localizeHeaders(String[][] columnHeaders, String localeProperyKeyPrefix) {
		String localizedColumnNamesBase[][] = new String[columnHeaders.length][];
		for (int i = 0; i < columnHeaders.length; i++) {
			// Example: {"Connected to"} becomes 'connected to', then 'connectedto', giving the key
			// '<prefix>.connectedto.title'.
			String localePropertyName = Arrays.asList(columnHeaders[i])
					.stream()
					.map(String::toLowerCase)
					.collect(Collectors.joining(" "))
					.replaceAll("[^a-z0-9]", "");
			String localePropertyKey = localeProperyKeyPrefix + "." + localePropertyName + ".title";
			String localePropertyValue = ResourceBundleUtils.getString(mBundle, localePropertyKey);
			// The localised title is split on '|' into header lines, which
			// TableUtils.createColumnNames then combines into one header name.
			localizedColumnNamesBase[i] = localePropertyValue.split("\\|");
		}

		final String columnHeadersNames[] = TableUtils.createColumnNames(localizedColumnNamesBase);

		mModel.setColumnNames(columnHeadersNames);

		if (mTable != null) {
			TableColumnModel model = mTable.getTableHeader().getColumnModel();

			// For each column, the header value is set, the minimum width becomes the rendered
			// header's preferred width, and a new DefaultTableHeaderCellRenderer is installed.
			// Each pass also sets the header's preferred size, so the values from the last column
			// remain.
			for (int columnIndex = 0; columnIndex < model.getColumnCount(); ++columnIndex) {
				TableColumn tableColumn = model.getColumn(columnIndex);
				TableCellRenderer renderer = tableColumn.getHeaderRenderer();

				if (renderer == null) {
					// Get the header renderer
					renderer = mTable.getTableHeader().getDefaultRenderer();
				}

				String columnHeaderValue = mModel.getColumnName(columnIndex);

				final Component component = renderer.getTableCellRendererComponent(mTable,
						columnHeaderValue,
						false, false, -1, columnIndex);

				mTable.getTableHeader().getColumnModel().getColumn(columnIndex)
						.setHeaderValue(columnHeaderValue);

				mTable.getTableHeader().getColumnModel().getColumn(columnIndex)
						.setMinWidth(
								component.getPreferredSize().width);

				mTable.getTableHeader()
						.getColumnModel()
						.getColumn(columnIndex)
						.setHeaderRenderer(new DefaultTableHeaderCellRenderer());

				mTable.getTableHeader().setPreferredSize(
						new Dimension(component.getPreferredSize().width, TABLE_HEADER_HEIGHT));
			}

			// The last column's minimum width is then set to 80, replacing the measured value.
			mTable.getColumnModel().getColumn(mTable.getColumnCount() - 1).setMinWidth(80);
			mTable.getTableHeader().setColumnModel(model);

		}
	}

	/**
	 * Order matters: the bundle is stored first, then actions and headers are localised, and the
	 * signal width is measured last because it needs the header renderer set by localizeHeaders.
	 * Example: a header 55 pixels wide gives a maximum and preferred width of 60.
	 */
	@Override
	public void localise(ResourceBundle bundle) {
		mBundle = bundle;

		for (ILocalisable localisable : mLocalisedElements) {
			localisable.localise(mBundle);
		}

		localizeHeaders(COLUMN_BASE_NAMES, "device.main.rxChannelTable.pane.table.header");

		// Fit the signal column to the width of its header.
		final TableColumn tc = mTable.getTableHeader().getColumnModel().getColumn(COLUMN_SIGNAL);

		tc.setMaxWidth(tc.getHeaderRenderer()
				.getTableCellRendererComponent(mTable, tc.getHeaderValue(), false, false, 0,
						COLUMN_SIGNAL)
				.getPreferredSize().width
				+ 5);

		tc.setPreferredWidth(tc.getMaxWidth());
	}

	public boolean isShowMissingTransmitterWarnings() {
		return mShowMissingTransmitterWarnings;
	}

	public void setShowMissingTransmitterWarnings(boolean showMissingTransmitterWarnings) {
		this.mShowMissingTransmitterWarnings = showMissingTransmitterWarnings;
	}

	/**
	 * Transport type 2 is reported as RTP and any other type as Dante. The event is sent only when
	 * the application is a ControllerApplication.
	 */
	private void addReceivePaneSubscriptionAnalytics(ISubscription sub) {
		String subsType = "Dante";

		if (sub.getTransportType() == 2) {
			subsType = "RTP";
		}

		if (mApp instanceof ControllerApplication) {
			ControllerApplication app = (ControllerApplication) mApp;
			app.getAnalyticsReporter()
					.submitEvent("RECEIVE_TAB_SUBSCRIPTION_CREATED",
							JsonUtil.toJson(Map.of("subscriptionType", JsonUtil.toJson(subsType))));
		}
	}

}
