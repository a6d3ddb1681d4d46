/*
 * Runs a modal Swing dialog that lists SDP documents held in an external ListModel, shows the raw
 * text of the selected one, and lets the user add, remove, import or export documents. The dialog
 * never changes the document list itself: it sends every change through an SdpDocumentOperations
 * callback and rebuilds its own row model from the ListDataEvents the document list fires. SdpRow
 * wraps each document and caches the session name and destination addresses taken from its audio
 * media lines. Callers should pass the list with setSdpDocuments, pass the callback with
 * setSdpDocumentOperations, and call localise before showing the dialog, because every label and
 * button starts with empty text.
 */
package com.quavetor.dante.controller;

import com.quavetor.analytics.IAnalyticsReporter;
import com.quavetor.gui.controller.SdpPersister;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.DefaultTableHeaderCellRenderer;
import com.quavetor.gui.util.BasicListModel;
import com.quavetor.gui.util.RoundedPanelUtil;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.property.PropertyTableModel;
import com.quavetor.sdp.SdpDocument;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The dialog's rows must stay in the same order as the external document list, because table row
 * indexes are passed straight back to removeSdpDocument as document indexes.
 */
public class SdpDocumentDialog extends JDialog implements ILocalisable {
	/**
	 * The filter takes the extension without a dot, and the file-name check and default name use
	 * the dotted form.
	 */
	private static final String ARCHIVE_EXTENSION = "sdpa";
	private static final String ARCHIVE_EXTENSION_DOT = ".sdpa";

	private static final long serialVersionUID = 1L;

	/**
	 * The table model reads cells from two list models: mRowModel supplies the rows and
	 * mColumnModel supplies the property names used as columns.
	 */
	private PropertyTableModel<SdpRow> mTableModel;
	private BasicListModel<SdpRow> mRowModel;
	private BasicListModel<String> mColumnModel;
	private JTable mSdpTable;
	private JTextArea mPreviewArea;
	private JButton mAddButton;
	private JButton mRemoveButton;
	private JButton mRemoveAllButton;
	private JButton mImportButton;
	private JButton mExportButton;
	private JButton mCloseButton;
	private JLabel mTableTitle;
	private JLabel mPreviewPaneTitle;

	/**
	 * This is the external source list, and mRowModel mirrors it index for index through
	 * mSdpDocumentListener; it stays null until setSdpDocuments is called.
	 */
	private ListModel<SdpDocument> mSdpDocuments;
	/**
	 * While this is null, add, remove, remove-all and import make no changes and return null or
	 * zero counts, so no analytics event is sent for them.
	 */
	private SdpDocumentOperations mOperations;

	/**
	 * This stays null until the first localise call, and it is also handed to SdpInputDialog and
	 * read whenever a message is built.
	 */
	private ResourceBundle mBundle;
	/**
	 * Only the Frame constructor sets this, and every listener checks it for null before
	 * reporting.
	 */
	private IAnalyticsReporter mAnalyticsReporter;

	/**
	 * The owner of the document list implements this callback; the dialog passes it indexes that
	 * match the current table rows.
	 */
	public interface SdpDocumentOperations {
		void addSdpDocument(SdpDocument document);
		void removeSdpDocument(int index);
		void clearAllSdpDocuments();
	}

	/**
	 * SdpRow is a non-static inner class so that calculateDestinationAddresses can read the
	 * dialog's current mBundle for the localised "more media" suffix.
	 */
	public class SdpRow {
		private final SdpDocument mSdpDocument;
		private String mSessionName;
		private String mPrimaryDestinationAddress;
		private String mSecondaryDestinationAddress;

		public SdpRow(SdpDocument sdpDocument) {
			if (sdpDocument == null) {
				throw new IllegalArgumentException("SdpDocument cannot be null");
			}
			this.mSdpDocument = sdpDocument;
			// The display strings are computed once here and cached, and they are recomputed only
			// when refreshStrings is called again, as localise does.
			refreshStrings();
		}

		public void refreshStrings() {
			this.mSessionName = mSdpDocument.getSessionName();

			// Calculate destination addresses
			String[] addresses = calculateDestinationAddresses();
			this.mPrimaryDestinationAddress = addresses[0];
			this.mSecondaryDestinationAddress = addresses[1];
		}

		/**
		 * Calculate destination addresses from SDP media descriptors
		 * @return String array with [primaryAddress, secondaryAddress]
		 */
		private String[] calculateDestinationAddresses() {
			// The session-level connection address is used for any media line that has no
			// connection of its own; it stays null if the session has no connection or the address
			// is not four parts.
			String sessionAddr = null;

			// Get session-level connection info as fallback
			SdpDocument.ConnectionInfo sessionConnection = mSdpDocument.getConnection();
			if (sessionConnection != null) {
				sessionAddr = formatIpAddress(sessionConnection.baseMulticastAddress);
			}

			List<SdpDocument.MediaDescriptor> allMediaDescriptors = mSdpDocument.getMediaDescriptors();
			// With no media descriptors at all, both address columns are left empty.
			if (allMediaDescriptors == null) {
				return new String[]{null, null};
			}

			// Only media lines whose media is exactly "audio" and whose protocol is exactly
			// "RTP/AVP" are counted; a video line or another profile is ignored entirely.
			List<SdpDocument.MediaDescriptor> audioMediaDescriptors = allMediaDescriptors.stream()
				.filter(md -> md.media != null &&
						   "audio".equals(md.media.media) &&
						   "RTP/AVP".equals(md.media.proto))
				.collect(Collectors.toList());

			if (audioMediaDescriptors.isEmpty()) {
				return new String[]{null, null};
			}

			List<SdpDocument.AttributeInfo> sessionAttributes = mSdpDocument.getAttributes();
			// Only session attributes named "group" whose string value starts with "DUP " are
			// kept; a null attribute list gives an empty list so the code falls back to the first
			// audio line.
			List<SdpDocument.AttributeInfo> groupAttrsList = sessionAttributes != null ?
				sessionAttributes.stream()
					.filter(attr -> "group".equals(attr.name) && attr.value instanceof String &&
								   ((String) attr.value).startsWith("DUP "))
					.collect(Collectors.toList()) :
				Collections.emptyList();

			String primaryAddr = null;
			String secondaryAddr = null;
			int usedMediaCount = 0;

			// Only the first matching DUP group is used, even if several are present.
			if (!groupAttrsList.isEmpty()) {
				String dupAttr = (String) groupAttrsList.get(0).value;
				String[] ids = dupAttr.split(" ");

				// For a group value such as "DUP 1 2", splitting on spaces gives ["DUP", "1",
				// "2"], so the two mids are "1" and "2". A group with any other number of ids,
				// such as "DUP 1 2 3", is skipped and the first-audio-line fallback is used.
				if (ids.length == 3) {
					String primaryMid = ids[1];
					String secondaryMid = ids[2];
					SdpDocument.MediaDescriptor primaryMedia = null;
					SdpDocument.MediaDescriptor secondaryMedia = null;

					// Find media descriptors with matching MIDs
					for (SdpDocument.MediaDescriptor md : audioMediaDescriptors) {
						if (md.attributes != null) {
							for (SdpDocument.AttributeInfo attr : md.attributes) {
								if ("mid".equals(attr.name) && attr.value instanceof String) {
									if (primaryMid.equals(attr.value)) {
										primaryMedia = md;
									}
									if (secondaryMid.equals(attr.value)) {
										secondaryMedia = md;
									}
								}
							}
						}
					}

					// Format addresses
					if (primaryMedia != null) {
						primaryAddr = formatMediaAddress(primaryMedia, sessionAddr);
						usedMediaCount++;
					}
					if (secondaryMedia != null) {
						secondaryAddr = formatMediaAddress(secondaryMedia, sessionAddr);
						usedMediaCount++;
					}
				}
			}

			// Fallback: Use first media descriptor if DUP group failed or doesn't exist
			if (primaryAddr == null) {
				SdpDocument.MediaDescriptor firstMedia = audioMediaDescriptors.get(0);
				primaryAddr = formatMediaAddress(firstMedia, sessionAddr);
				usedMediaCount = 1;
			}

			// Append the count of remaining media descriptors, if any
			int remainingMedia = audioMediaDescriptors.size() - usedMediaCount;
			if (remainingMedia > 0 && primaryAddr != null) {
				String moreText = " " + ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.table.moreMediaText");
				primaryAddr += MessageFormat.format(moreText, remainingMedia);
			}

			return new String[]{primaryAddr, secondaryAddr};
		}

		/**
		 * Format media descriptor address as IP:port
		 */
		private String formatMediaAddress(SdpDocument.MediaDescriptor media, String fallbackAddr) {
			// A media-level connection takes precedence even if its address is not four parts. In
			// that case the result is null and the session address is not used.
			String addr = null;

			// Try media-level connection first
			if (media.connection != null) {
				addr = formatIpAddress(media.connection.baseMulticastAddress);
			} else {
				addr = fallbackAddr;
			}

			// Add port
			if (addr != null && media.media != null) {
				addr += ":" + media.media.port;
			}

			return addr;
		}

		/**
		 * Format IPv4 address from int array to string (e.g., [192,168,1,1] -> "192.168.1.1")
		 */
		private String formatIpAddress(int[] addressParts) {
			// Anything other than exactly four parts gives null, so a non-IPv4 address leaves the
			// column blank. The parts are not range-checked, and each int is printed as it is.
			if (addressParts == null || addressParts.length != 4) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < addressParts.length; i++) {
				if (i > 0) sb.append(".");
				sb.append(addressParts[i]);
			}
			return sb.toString();
		}

		public SdpDocument getSdpDocument() {
			return mSdpDocument;
		}

		public String getSessionName() {
			return mSessionName;
		}

		public String getPrimaryDestinationAddress() {
			return mPrimaryDestinationAddress;
		}

		public String getSecondaryDestinationAddress() {
			return mSecondaryDestinationAddress;
		}

		public String getSdpText() {
			return mSdpDocument.getOriginalContent();
		}

		@Override
		public String toString() {
			return mSessionName != null ? mSessionName : "Unnamed Session";
		}
	}

	/**
	 * The setup calls run in this order because the layout, handlers and table setup all use
	 * components created in initializeComponents. The window title and texts stay empty until
	 * localise is called.
	 */
	public SdpDocumentDialog(Frame parent, IAnalyticsReporter analyticsReporter) {
		super(parent, "", true);
		mAnalyticsReporter = analyticsReporter;
		initializeComponents();
		setupLayout();
		setupEventHandlers();
		setupTable();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setLocationRelativeTo(parent);
	}

	/**
	 * This constructor leaves mAnalyticsReporter null, so no analytics are submitted from a dialog
	 * created this way.
	 */
	public SdpDocumentDialog(Dialog parent) {
		super(parent, "", true);
		initializeComponents();
		setupLayout();
		setupEventHandlers();
		setupTable();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(800, 600);
		setLocationRelativeTo(parent);
	}

	/**
	 * The JTable is bound to the property table model at creation, so the columns it shows come
	 * from whatever setupTable later adds to mColumnModel.
	 */
	private void initializeComponents() {
		mRowModel = new BasicListModel<>();
		mColumnModel = new BasicListModel<>();
		mTableModel = new PropertyTableModel<>(mRowModel, mColumnModel);
		mSdpTable = new JTable(mTableModel);
		mSdpTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mSdpTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		mSdpTable.getTableHeader().setReorderingAllowed(false);
		mSdpTable.setRowHeight(32);
		mSdpTable.setIntercellSpacing(new Dimension(1, 1));
		mSdpTable.setShowHorizontalLines(true);
		mSdpTable.setShowVerticalLines(false);
		// The table and header take the UI manager's "TitlePane.background" colour, which the cell
		// renderer also uses for unselected cells.
		mSdpTable.setBackground(UIManager.getColor("TitlePane.background"));
		mSdpTable.getTableHeader().setBackground(UIManager.getColor("TitlePane.background"));

		mPreviewArea = new JTextArea();
		mPreviewArea.setEditable(false);
		mPreviewArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		mPreviewArea.setBackground(getBackground());
		mPreviewArea.setLineWrap(true);
		mPreviewArea.setWrapStyleWord(false);

		mAddButton = new JButton("");
		mRemoveButton = new JButton("");
		mRemoveAllButton = new JButton("");
		mImportButton = new JButton("");
		mExportButton = new JButton("");
		mCloseButton = new JButton("");

		mTableTitle = new JLabel("");
		mPreviewPaneTitle = new JLabel("");

		// Both models are still empty at this point, so Remove, Remove All and Export start
		// disabled. Add and Import are never disabled.
		updateButtonStates();
	}

	private void setupLayout() {
		JPanel tablePanel = new JPanel(new BorderLayout());
		// The title label and table are wrapped together in a rounded scroll panel, so the title
		// text can change later through localise.
		JPanel tableScrollPaneRounded = RoundedPanelUtil.createRoundedScrollPanelWithTitle(mTableTitle, mSdpTable);
		tablePanel.add(tableScrollPaneRounded, BorderLayout.CENTER);

		JPanel tableButtonPanel = new JPanel();
		GroupLayout buttonLayout = new GroupLayout(tableButtonPanel);
		tableButtonPanel.setLayout(buttonLayout);

		buttonLayout.setAutoCreateGaps(true);
		buttonLayout.setAutoCreateContainerGaps(true);

		// The flexible gap between Remove All and Import pushes Import and Export to the right
		// edge.
		buttonLayout.setHorizontalGroup(
			buttonLayout.createSequentialGroup()
				.addComponent(mAddButton)
				.addComponent(mRemoveButton)
				.addComponent(mRemoveAllButton)
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(mImportButton)
				.addComponent(mExportButton)
		);

		buttonLayout.setVerticalGroup(
			buttonLayout.createParallelGroup(Alignment.CENTER)
				.addComponent(mAddButton)
				.addComponent(mRemoveButton)
				.addComponent(mRemoveAllButton)
				.addComponent(mImportButton)
				.addComponent(mExportButton)
		);

		tableButtonPanel.setOpaque(false);

		tablePanel.add(tableButtonPanel, BorderLayout.SOUTH);

		tablePanel.setOpaque(false);

		JPanel previewPanel = new JPanel(new BorderLayout());
		JPanel previewPanelDecorated = RoundedPanelUtil.createRoundedScrollPanelWithTitle(mPreviewPaneTitle, mPreviewArea);
		previewPanel.add(previewPanelDecorated, BorderLayout.CENTER);

		// The table takes 70% of the height both at start and when the dialog is resized. The
		// minimum sizes below keep the divider from collapsing either pane completely, except
		// through the one-touch arrows.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, previewPanel);
		splitPane.setResizeWeight(0.7);
		splitPane.setDividerLocation(0.7);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(8);
		splitPane.setOpaque(false);

		tablePanel.setMinimumSize(new Dimension(400, 200));
		previewPanel.setMinimumSize(new Dimension(400, 100));
		tablePanel.setPreferredSize(new Dimension(800, 350));
		previewPanel.setPreferredSize(new Dimension(800, 200));

		JPanel contentPanel = new JPanel();
		GroupLayout contentLayout = new GroupLayout(contentPanel);
		contentPanel.setLayout(contentLayout);

		JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButtonPanel.add(mCloseButton);
		closeButtonPanel.setOpaque(false);

		contentLayout.setAutoCreateGaps(false);
		contentLayout.setAutoCreateContainerGaps(true);

		contentLayout.setHorizontalGroup(
			contentLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(splitPane)
				.addComponent(closeButtonPanel)
		);

		// Only the split pane grows vertically, while the Close row stays at its preferred height.
		contentLayout.setVerticalGroup(
			contentLayout.createSequentialGroup()
				.addComponent(splitPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(closeButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		);

		setContentPane(contentPanel);
	}

	/**
	 * Build analytics JSON with counts of operations performed
	 * @param operationType Type of operation (add, import, etc.)
	 * @param counts [removed, replaced, added, imported, exported]
	 * @return JSON object with operation details
	 */
	private JsonObject buildAnalyticsJson(String operationType, int[] counts) {
		// Zero or negative counts and indexes past the array's end are left out. For example,
		// add's {0, 1, 0} gives only "type" and "replaced"=1, and export's five-element array
		// gives only "exported".
		Map<String, Object> props = new HashMap<>();
		props.put("type", JsonUtil.toJson(operationType));

		if (counts.length > 0 && counts[0] > 0) props.put("removed", JsonUtil.toJson(counts[0]));
		if (counts.length > 1 && counts[1] > 0) props.put("replaced", JsonUtil.toJson(counts[1]));
		if (counts.length > 2 && counts[2] > 0) props.put("added", JsonUtil.toJson(counts[2]));
		if (counts.length > 3 && counts[3] > 0) props.put("imported", JsonUtil.toJson(counts[3]));
		if (counts.length > 4 && counts[4] > 0) props.put("exported", JsonUtil.toJson(counts[4]));

		return JsonUtil.toJson(props);
	}

	/**
	 * Each action method returns null when nothing changed or the user cancelled, and analytics
	 * are only submitted for a non-null result.
	 */
	private void setupEventHandlers() {
		mAddButton.addActionListener(e -> {
			int[] counts = showAddSdpDialog();
			if (counts != null && mAnalyticsReporter != null) {
				mAnalyticsReporter.submitAction("MANAGE_EXTERNAL_SDPS", e.getSource(), buildAnalyticsJson("add_single", counts));
			}
		});

		mRemoveButton.addActionListener(e -> {
			int[] counts = removeSelectedSdp();
			if (counts != null && mAnalyticsReporter != null) {
				mAnalyticsReporter.submitAction("MANAGE_EXTERNAL_SDPS", e.getSource(), buildAnalyticsJson("remove_single", counts));
			}
		});

		mRemoveAllButton.addActionListener(e -> {
			int[] counts = removeAllSdp();
			if (counts != null && mAnalyticsReporter != null) {
				mAnalyticsReporter.submitAction("MANAGE_EXTERNAL_SDPS", e.getSource(), buildAnalyticsJson("remove_all", counts));
			}
		});

		mImportButton.addActionListener(e -> {
			int[] counts = importSdpDocuments();
			if (counts != null && mAnalyticsReporter != null) {
				mAnalyticsReporter.submitAction("MANAGE_EXTERNAL_SDPS", e.getSource(), buildAnalyticsJson("import", counts));
			}
		});

		mExportButton.addActionListener(e -> {
			int[] counts = exportSdpDocuments();
			if (counts != null && mAnalyticsReporter != null) {
				mAnalyticsReporter.submitAction("MANAGE_EXTERNAL_SDPS", e.getSource(), buildAnalyticsJson("export", counts));
			}
		});

		// DISPOSE_ON_CLOSE gives the window close box the same effect as the Close button.
		mCloseButton.addActionListener(event -> dispose());

		// Adjusting events are skipped so that the preview and button states update once, after
		// the selection settles.
		mSdpTable.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				updatePreview();
				updateButtonStates();
			}
		});
	}

	private void setupTable() {
		// These names are the properties the table model shows. They match SdpRow's getters and
		// also form the suffix of the column header keys looked up in localise.
		mColumnModel.add("sessionName");
		mColumnModel.add("primaryDestinationAddress");
		mColumnModel.add("secondaryDestinationAddress");

		// The column widths are set on a later event-queue pass and only if all three columns
		// exist.
		SwingUtilities.invokeLater(() -> {
			if(mSdpTable.getColumnCount() >= 3) {
				mSdpTable.getColumnModel().getColumn(0).setPreferredWidth(200);
				mSdpTable.getColumnModel().getColumn(1).setPreferredWidth(200);
				mSdpTable.getColumnModel().getColumn(2).setPreferredWidth(200);
			}
		});

		// The renderer is registered for Object.class, so it handles every cell type the model
		// reports.
		SdpTableCellRenderer cellRenderer = new SdpTableCellRenderer();
		mSdpTable.setDefaultRenderer(Object.class, cellRenderer);

		SdpTableHeaderCellRenderer headerCellRenderer = new SdpTableHeaderCellRenderer();
		mSdpTable.getTableHeader().setDefaultRenderer(headerCellRenderer);
	}

	/**
	 * Find document by session ID
	 * @param sessionId Session ID to search for
	 * @return Index of document, or -1 if not found
	 */
	private int findDocumentBySessionId(String sessionId) {
		// A linear scan by exact session ID; the first match wins, and a null ID never matches.
		if (mSdpDocuments == null || sessionId == null) {
			return -1;
		}

		for (int i = 0; i < mSdpDocuments.getSize(); i++) {
			SdpDocument doc = mSdpDocuments.getElementAt(i);
			if (sessionId.equals(doc.getSessionId())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Show dialog to input text and add it as an SDP document
	 * @return int[3] array with [removed=0, replaced, added] if added/replaced, null otherwise
	 */
	private int[] showAddSdpDialog() {
		// The input dialog is modal, so setVisible blocks until it is disposed. Its text is null
		// if the user cancelled or closed the window.
		SdpInputDialog dialog = new SdpInputDialog(this, mBundle);
		dialog.setVisible(true);

		String text = dialog.getSdpText();
		if (text != null && !text.trim().isEmpty()) {
			try {
				// Both parsing and validateForDapi report problems as SdpException, which the
				// catch below turns into an error dialog; nothing is added in that case.
				SdpDocument doc = new SdpDocument(text);
				doc.validateForDapi();

				// Check for duplicate sessionId
				int existingIndex = findDocumentBySessionId(doc.getSessionId());
				// Replacing removes the old document at its index and then adds the new one, so it
				// is counted as a replace rather than a remove plus an add.
				if (existingIndex >= 0) {
					// Ask user whether to replace
					String message = MessageFormat.format(
							ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.add.duplicateMessage"),
							doc.getSessionId()
					);
					String title = ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.add.duplicateTitle");

					int result = JOptionPane.showConfirmDialog(
							this,
							message,
							title,
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE
					);

					// Answering No, closing the prompt, or having no operations callback gives
					// null, so no analytics event is sent.
					if (result == JOptionPane.YES_OPTION && mOperations != null) {
						// Delete old document and add new one
						mOperations.removeSdpDocument(existingIndex);
						mOperations.addSdpDocument(doc);
						return new int[]{0, 1, 0}; // [removed=0, replaced=1, added=0]
					}
					return null;
				} else {
					// Normal add
					if (mOperations != null) {
						// Without a callback this branch falls through to the final return null.
						mOperations.addSdpDocument(doc);
						return new int[]{0, 0, 1}; // [removed=0, replaced=0, added=1]
					}
				}
			} catch (SdpDocument.SdpException e) {
				showErrorDialog(e.getMessage());
			}
		}

		return null;
	}

	/**
	 * The parser's message is added below a localised heading; this is used only for SDP parse and
	 * validation failures.
	 */
	private void showErrorDialog(String errorString) {
		String errorTitle = ResourceBundleUtils.getString(
				mBundle,
				"sdpDocumentDialog.error.parseFailedTitle"
		);
		String errorMessage = ResourceBundleUtils.getString(
				mBundle,
				"sdpDocumentDialog.error.parseFailedMessage"
		);
		String displayMessage = errorMessage + ":\n" + errorString;

		JOptionPane.showMessageDialog(
				this,
				displayMessage,
				errorTitle,
				JOptionPane.ERROR_MESSAGE
		);
	}

	/**
	 * Remove the selected SDP document
	 * @return int[3] array with [removed=1, replaced=0, added=0], or null if nothing to remove
	 */
	private int[] removeSelectedSdp() {
		// The selected row index is used directly as the document index, which depends on
		// mRowModel matching the document list's order.
		int selectedRow = mSdpTable.getSelectedRow();
		if (selectedRow >= 0 && selectedRow < mRowModel.size() && mOperations != null) {
			mOperations.removeSdpDocument(selectedRow);
			return new int[]{1, 0, 0}; // [removed=1, replaced=0, added=0]
		}
		return null;
	}

	/**
	 * Remove all SDP documents with confirmation dialog
	 * @return int[3] array with [removed=count, replaced=0, added=0], or null if cancelled/nothing to remove
	 */
	private int[] removeAllSdp() {
		// The count is read before clearing so the analytics can report how many documents were
		// removed.
		if (mRowModel.size() > 0) {
			int count = mRowModel.size();

			// Ask for confirmation
			String message = ResourceBundleUtils.getString(
					mBundle,
					"sdpDocumentDialog.confirm.removeAllMessage"
			);
			String title = ResourceBundleUtils.getString(
					mBundle,
					"sdpDocumentDialog.confirm.removeAllTitle"
			);

			int result = JOptionPane.showConfirmDialog(
					this,
					message,
					title,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE
			);

			// Answering No or closing the prompt removes nothing and returns null.
			if (result == JOptionPane.YES_OPTION && mOperations != null) {
				mOperations.clearAllSdpDocuments();
				return new int[]{count, 0, 0}; // [removed=count, replaced=0, added=0]
			}
		}
		return null;
	}

	/**
	 * Import SDP documents from a ZIP archive (.sdpa file)
	 * @return int[5] array with [removed, replaced, added, imported=count, exported=0], or null if cancelled/error
	 */
	private int[] importSdpDocuments() {
		// The filter only limits what the chooser lists, so the user can still pick a file with a
		// different extension.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.import.title"));

		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.import.fileFilter"),
				ARCHIVE_EXTENSION
		);
		fileChooser.setFileFilter(filter);

		int result = fileChooser.showOpenDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			try (FileInputStream fis = new FileInputStream(file)) {
				// The archive is read from the open stream; any IOException, whether from opening
				// the file or from the importer, goes to the error dialog below.
				java.util.List<SdpDocument> importedDocs = SdpPersister.importFromZip(fis);

				// An empty archive shows an information message and returns null, so no analytics
				// are sent and existing documents are kept.
				if (importedDocs.isEmpty()) {
					String message = ResourceBundleUtils.getString(
							mBundle,
							"sdpDocumentDialog.import.noDocumentsMessage"
					);
					String title = ResourceBundleUtils.getString(
							mBundle,
							"sdpDocumentDialog.import.noDocumentsTitle"
					);
					JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
					return null;
				}

				// Ask about replacing existing documents, if there are any
				int replaceChoice = JOptionPane.NO_OPTION;
				// When the list is empty the replace prompt is skipped and replaceChoice stays
				// NO_OPTION, which means merge.
				boolean hasExisting = mRowModel.size() > 0;

				if (hasExisting) {
					String message = ResourceBundleUtils.getString(
							mBundle,
							"sdpDocumentDialog.import.replaceMessage"
					);
					String title = ResourceBundleUtils.getString(
							mBundle,
							"sdpDocumentDialog.import.replaceTitle"
					);
					// Yes clears everything before importing, No merges and replaces only entries
					// with matching session IDs, and Cancel or closing the prompt aborts.
					replaceChoice = JOptionPane.showConfirmDialog(
							this,
							message,
							title,
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE
					);

					// If user cancels, return
					if (replaceChoice == JOptionPane.CANCEL_OPTION || replaceChoice == JOptionPane.CLOSED_OPTION) {
						return null;
					}
				}

				// Track statistics
				int removedCount = 0;
				int replacedCount = 0;
				int addedCount = 0;
				// importedCount is the archive size even when no callback is set and nothing is
				// actually added.
				int importedCount = importedDocs.size();

				// If replacing all existing documents
				if (replaceChoice == JOptionPane.YES_OPTION && hasExisting && mOperations != null) {
					removedCount = mRowModel.size();
					mOperations.clearAllSdpDocuments();
				}

				// Add or replace each imported document
				if (mOperations != null) {
					for (SdpDocument doc : importedDocs) {
						// Each lookup scans the external list as it is at that moment. Example:
						// with three existing documents, an archive of four of which one shares a
						// session ID, and No chosen, the result is replaced 1 and added 3. Whether
						// matches against earlier entries from the same archive are found depends
						// on the list being updated after each add.
						int existingIndex = findDocumentBySessionId(doc.getSessionId());
						if (existingIndex >= 0) {
							// Delete the old document with the same session ID
							mOperations.removeSdpDocument(existingIndex);
							replacedCount++;
						} else {
							addedCount++;
						}
						mOperations.addSdpDocument(doc);
					}
				}

				// Show success message with statistics
				String message;
				// The replace-count message is shown only when at least one session ID matched;
				// otherwise only the imported total is shown.
				if (replacedCount == 0) {
					message = MessageFormat.format(
							ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.import.successMessage"),
							importedDocs.size()
					);
				} else {
					// Show both imported and replaced counts
					message = MessageFormat.format(
							ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.import.replacedMessage"),
							importedDocs.size(),
							replacedCount
					);
				}

				String title = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.import.successTitle"
				);
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);

				return new int[]{removedCount, replacedCount, addedCount, importedCount, 0}; // [removed, replaced, added, imported=count, exported=0]

			} catch (IOException ex) {
				// Read errors show the exception message below a localised heading, and the method
				// then returns null.
				String errorMessage = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.import.errorMessage"
				);
				String title = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.import.errorTitle"
				);
				JOptionPane.showMessageDialog(
						this,
						errorMessage + ":\n" + ex.getMessage(),
						title,
						JOptionPane.ERROR_MESSAGE
				);
			}
		}

		return null;
	}

	/**
	 * Export all SDP documents to a ZIP archive (.sdpa file)
	 * @return int[5] array with [removed=0, replaced=0, added=0, imported=0, exported=count], or null if cancelled/error
	 */
	private int[] exportSdpDocuments() {
		// Don't export if nothing present
		if (mSdpDocuments == null || mSdpDocuments.getSize() == 0) {
			return null;
		}

		// Export is skipped when there is nothing to write; the Export button is also disabled in
		// that case.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.export.title"));

		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.export.fileFilter"),
				ARCHIVE_EXTENSION
		);
		fileChooser.setFileFilter(filter);
		// This is only the chooser's suggested name; the user may change it.
		fileChooser.setSelectedFile(new File("external_serssions" + ARCHIVE_EXTENSION_DOT));

		int result = fileChooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			// Ensure .sdpa extension
			if (!file.getName().toLowerCase().endsWith(ARCHIVE_EXTENSION_DOT)) {
				// The check ignores case, so "a.SDPA" is kept as it is, while "backup" becomes
				// "backup.sdpa" in the same directory.
				file = new File(file.getAbsolutePath() + ARCHIVE_EXTENSION_DOT);
			}

			// Check if file already exists
			if (file.exists()) {
				// The overwrite prompt checks the adjusted name, so it catches an existing file
				// that the added extension would otherwise replace without warning.
				String message = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.export.overwriteMessage"
				);
				String title = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.export.overwriteTitle"
				);
				int overwrite = JOptionPane.showConfirmDialog(
						this,
						message,
						title,
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE
				);
				if (overwrite != JOptionPane.YES_OPTION) {
					return null;
				}
			}

			// The FileOutputStream is opened only after the user confirms, so cancelling the
			// overwrite prompt leaves an existing file untouched.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// Collect all SdpDocuments from the document list
				java.util.List<SdpDocument> documents = new java.util.ArrayList<>();
				// The documents are copied into a plain list because the exporter takes a List
				// rather than a ListModel.
				for (int i = 0; i < mSdpDocuments.getSize(); i++) {
					documents.add(mSdpDocuments.getElementAt(i));
				}

				SdpPersister.exportToZip(documents, fos);

				String message = MessageFormat.format(
						ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.export.successMessage"),
						documents.size(),
						file.getName()
				);
				String title = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.export.successTitle"
				);
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);

				// The exported count is the number of documents written, and it also goes into the
				// success message together with the file name.
				return new int[]{0, 0, 0, 0, documents.size()}; // [removed=0, replaced=0, added=0, imported=0, exported=count]

			} catch (IOException ex) {
				String errorMessage = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.export.errorMessage"
				);
				String title = ResourceBundleUtils.getString(
						mBundle,
						"sdpDocumentDialog.export.errorTitle"
				);
				JOptionPane.showMessageDialog(
						this,
						errorMessage + ":\n" + ex.getMessage(),
						title,
						JOptionPane.ERROR_MESSAGE
				);
			}
		}

		return null;
	}

	private void updatePreview() {
		int selectedRow = mSdpTable.getSelectedRow();
		// The index is checked against the row model because the selection can briefly point past
		// the end while rows are being removed.
		if (selectedRow >= 0 && selectedRow < mRowModel.size()) {
			SdpRow sdpRow = mRowModel.getElementAt(selectedRow);
			mPreviewArea.setText(sdpRow.getSdpText());
			// The caret is moved to the start so the preview shows the top of the document rather
			// than scrolling to the end.
			mPreviewArea.setCaretPosition(0);
		} else {
			mPreviewArea.setText("");
		}
	}

	/**
	 * Remove needs a selected row, while Remove All and Export only need at least one row.
	 */
	private void updateButtonStates() {
		boolean hasItems = mRowModel.size() > 0;
		boolean hasSelection = mSdpTable.getSelectedRow() >= 0;

		mRemoveButton.setEnabled(hasSelection);
		mRemoveAllButton.setEnabled(hasItems);
		mExportButton.setEnabled(hasItems);
	}

	public void setSdpDocuments(ListModel<SdpDocument> documents) {
		// The listener is removed from the previous list so that its events no longer edit
		// mRowModel after the switch.
		if (mSdpDocuments != null) {
			mSdpDocuments.removeListDataListener(mSdpDocumentListener);
		}

		mSdpDocuments = documents;

		if (mSdpDocuments != null) {
			mSdpDocuments.addListDataListener(mSdpDocumentListener);
		}

		// The rows are rebuilt from the new list right away, so passing null empties the table.
		syncFromSdpDocuments();
	}

	public void setSdpDocumentOperations(SdpDocumentOperations operations) {
		this.mOperations = operations;
	}

	private void syncFromSdpDocuments() {
		// The rows are rebuilt from scratch, so any table selection is lost.
		mRowModel.clear();

		if (mSdpDocuments != null) {
			for (int i = 0; i < mSdpDocuments.getSize(); i++) {
				SdpDocument sdpDoc = mSdpDocuments.getElementAt(i);
				mRowModel.add(new SdpRow(sdpDoc));
			}
		}

		updateButtonStates();
		updatePreview();
	}

	/**
	 * This field initialiser runs before the constructor body, so the listener exists by the time
	 * setSdpDocuments can use it. Each handler keeps mRowModel's indexes equal to the document
	 * list's.
	 */
	private final ListDataListener mSdpDocumentListener = new ListDataListener() {
		@Override
		public void intervalAdded(ListDataEvent e) {
			// Rows are inserted at the same indexes as the new documents, which keeps row i
			// wrapping document i.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				SdpDocument sdpDoc = mSdpDocuments.getElementAt(i);
				mRowModel.add(i, new SdpRow(sdpDoc));
			}

			// After adding a single document the new row is selected, so the preview shows it.
			// This is deferred so the table has processed the row insert before the selection
			// changes.
			if (e.getIndex0() == e.getIndex1() && e.getIndex0() >= 0) {
				SwingUtilities.invokeLater(() -> {
					mSdpTable.getSelectionModel().setSelectionInterval(e.getIndex0(), e.getIndex0());
				});
			}

			updateButtonStates();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			// Rows are removed from the highest index down, so earlier removals do not shift the
			// indexes still to be removed. Example: indexes 2 to 4 are removed as 4, 3, 2.
			for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
				mRowModel.remove(i);
			}
			updateButtonStates();
			updatePreview();
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			// Changed documents get fresh SdpRow wrappers so their cached strings are recomputed.
			// Button states are not touched, because the row count does not change.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				SdpDocument sdpDoc = mSdpDocuments.getElementAt(i);
				mRowModel.set(i, new SdpRow(sdpDoc));
			}
			updatePreview();
		}
	};

	/**
	 * Vertical grid lines are turned off on the table, so this renderer draws its own 1-pixel left
	 * border on every column after the first, plus 8-pixel padding.
	 */
	private static class SdpTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int col) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			label.setHorizontalAlignment(JLabel.LEFT);
			label.setVerticalAlignment(JLabel.CENTER);

			// Cells use the selection colours when selected and the title-pane background
			// otherwise, matching the table background set in initializeComponents.
			if (isSelected) {
				label.setBackground(table.getSelectionBackground());
				label.setForeground(table.getSelectionForeground());
			} else {
				label.setBackground(UIManager.getColor("TitlePane.background"));
				label.setForeground(table.getForeground());
			}

			CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, (col == 0 ? 0 : 1), 0, 0, table.getGridColor()),
					BorderFactory.createEmptyBorder(8, 8, 8, 8));
			label.setBorder(compoundBorder);

			// The label must be opaque for the background colours set above to be painted.
			label.setOpaque(true);
			return label;
		}
	}

	/**
	 * Header cells get the same left separators as the body, plus a bottom line that divides the
	 * header from the rows.
	 */
	private static class SdpTableHeaderCellRenderer extends DefaultTableHeaderCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {

			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			label.setHorizontalAlignment(JLabel.LEFT);
			label.setVerticalAlignment(JLabel.TOP);
			label.setBackground(Color.RED);

			label.setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(0, (col == 0 ? 0 : 1), 1, 0, table.getGridColor()),
							BorderFactory.createEmptyBorder(8, 8, 8, 8))
			);

			return label;
		}
	}

	/**
	 * A modal text-entry dialog whose only result is mSdpText, read by showAddSdpDialog after
	 * setVisible returns.
	 */
	private static class SdpInputDialog extends JDialog {
		private static final long serialVersionUID = 1L;

		private JTextArea mTextArea;
		/**
		 * This stays null unless Add is pressed, so Cancel and the window close box both mean
		 * "nothing entered".
		 */
		private String mSdpText = null;
		private ResourceBundle mBundle;

		/**
		 * Title, instructions and button labels are read from the bundle given here at
		 * construction, not from later localise calls.
		 */
		public SdpInputDialog(Dialog parent, ResourceBundle bundle) {
			super(parent, "", true);
			this.mBundle = bundle;
			initializeComponents();
			setupLayout();
			setupEventHandlers();

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(600, 400);
			setLocationRelativeTo(parent);
		}

		private void initializeComponents() {
			mTextArea = new JTextArea();
			mTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
			mTextArea.setTabSize(4);
			// Line wrapping is off so each SDP line stays on one visual row, with horizontal
			// scrolling instead.
			mTextArea.setLineWrap(false);
			mTextArea.setWrapStyleWord(false);
		
			// Add sample SDP content
			mTextArea.setText(
				"v=0\n" +
				"o=- 123456 654321 IN IP4 192.168.1.100\n" +
				"s=Example Session\n" +
				"t=0 0\n" +
				"m=audio 5004 RTP/AVP 97\n" +
				"c=IN IP4 239.1.1.1/32\n" +
				"a=rtpmap:97 L24/48000/2\n"
			);
		
			// Select all text so user can easily type to replace
			mTextArea.selectAll();
		}

		private void setupLayout() {
			GroupLayout layout = new GroupLayout(getContentPane());
			getContentPane().setLayout(layout);

			String title = ResourceBundleUtils.getString(
					mBundle,
					"sdpDocumentDialog.inputDialog.title"
			);
			setTitle(title);

			String instructionsText = ResourceBundleUtils.getString(
					mBundle,
					"sdpDocumentDialog.inputDialog.instructions"
			);
			JLabel instructionsLabel = new JLabel(instructionsText);

			JScrollPane scrollPane = new JScrollPane(mTextArea);
			// The vertical scrollbar is always shown, and the horizontal one only appears when a
			// line is wider than the view.
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			String addText = ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.inputDialog.button.add");
			String cancelText = ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.inputDialog.button.cancel");

			JButton okButton = new JButton(addText);
			JButton cancelButton = new JButton(cancelText);

			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);

			layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
					.addComponent(instructionsLabel)
					.addComponent(scrollPane)
					.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(cancelButton)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(okButton)
					)
			);

			layout.setVerticalGroup(
				layout.createSequentialGroup()
					.addComponent(instructionsLabel)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(cancelButton)
						.addComponent(okButton)
					)
			);

			// The text is stored before dispose, so the caller reads it once the modal setVisible
			// call returns.
			okButton.addActionListener(event -> {
				mSdpText = mTextArea.getText();
				dispose();
			});

			cancelButton.addActionListener(event -> {
				mSdpText = null;
				dispose();
			});

			// Add is the root pane's default button.
			getRootPane().setDefaultButton(okButton);
		}

		/**
		 * Focus is requested once the window has opened, so the pre-selected sample text can be
		 * replaced by typing straight away.
		 */
		private void setupEventHandlers() {
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					mTextArea.requestFocusInWindow();
				}
			});
		}

		public String getSdpText() {
			return mSdpText;
		}
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// Passing the same bundle again skips all updates, and a first call with null also returns
		// early because mBundle starts as null.
		if (this.mBundle == bundle) {
			return;
		}

		this.mBundle = bundle;

		setTitle(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.title"));
		mAddButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.add"));
		mRemoveButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.remove"));
		mRemoveAllButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.removeAll"));
		mImportButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.import"));
		mExportButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.export"));
		mCloseButton.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.button.close"));

		mTableTitle.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.label.sessionsTitle"));
		mPreviewPaneTitle.setText(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.label.previewTitle"));

		// Header text is looked up per column by property name, for example
		// "sdpDocumentDialog.table.column.sessionName".
		for (int i=0; i < mColumnModel.size(); i++) {
			String columnProperty = mColumnModel.getElementAt(i);
			mSdpTable.getColumnModel().getColumn(i)
					.setHeaderValue(ResourceBundleUtils.getString(mBundle, "sdpDocumentDialog.table.column." + columnProperty));
		}

		// Cached row strings are rebuilt because the "more media" suffix in the address column
		// comes from the bundle.
		for(int u=0; u<mRowModel.size(); u++) {
			SdpRow element = mRowModel.getElementAt(u);
			element.refreshStrings();
		}

		// A repaint is needed because the header values and cached row strings changed without any
		// table model event.
		mSdpTable.repaint();
	}
}
