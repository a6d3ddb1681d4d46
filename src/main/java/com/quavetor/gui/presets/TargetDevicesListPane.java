/*
 * Shows a list of devices in a Swing panel. Each row shows the device name, preceded by the name
 * of its assigned preset and an arrow when one exists, plus an LED icon picked from the issues
 * raised against that assignment. The panel observes both the issues collection and the current
 * NetworkPresetMapping, and on any change it repaints and re-evaluates whether the Clear button is
 * enabled. Dropping presets on the list assigns them to rows starting at the selection. The Select
 * All, Select None and Clear buttons, and the Delete and Backspace keys, act on the selection.
 * setDevices fills the list and setNetworkPresetMapping supplies the assignments that rendering,
 * dropping and clearing read.
 */
package com.quavetor.gui.presets;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.dante.DevicesComboBoxModel;
import com.quavetor.gui.dnd.DevicePresetsTransferHandler;
import com.quavetor.gui.dnd.IDevicePresetsSink;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.CustomRoundedPanelDecorator;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.ResizeIcon;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.DevicePresetMapping;
import com.quavetor.presets.NetworkPresetMapping;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TargetDevicesListPane extends JPanel implements IObserver, IDanteConstants, ActionListener,
		ListSelectionListener, ILocalisable {

	private static final long serialVersionUID = 1L;

	private IIssues mIssues;
	private NetworkPresetMapping mNetworkPresetMapping;
	private DevicesComboBoxModel mModel;
	private SinkList mList;
	private CellRenderer mCellRenderer;
	private DevicePreset mHighlightDevicePreset;
	private ThemedImage mLedIcons[];
	private JButton mSelectAllButton;
	private JButton mSelectNoneButton;
	private JButton mClearButton;
	private JPanel mButtons;
	private JScrollPane mScrollPane;
	private CustomRoundedPanelDecorator mListCustomRoundedPanelDecorator;
	private GroupLayout mLayout;

	/**
	 * Turns a device's issues into an index into mLedIcons, keeping the most serious one. Severity
	 * 1 gives 4, 2 gives 3 and 3 gives 2; any other severity and an empty or null array give 1.
	 * For severities {3, 1} the status goes 1 → 2 → 4. Status 0 never comes from here: the
	 * renderer keeps 0 for devices with no preset.
	 */
	private static int getLedStatus(IIssue issues[]) {
		int status = 1;

		if ((issues != null) && (issues.length != 0)) {
			for (int i = 0; i < issues.length; i++) {
				if (issues[i].getSeverity() == 1)
					status = Math.max(status, 4);
				else if (issues[i].getSeverity() == 2)
					status = Math.max(status, 3);
				else if (issues[i].getSeverity() == 3)
					status = Math.max(status, 2);
			}
		} else {
			return 1;
		}

		return status;
	}

	/**
	 * One DefaultListCellRenderer is reused for every row, so each call must set both the text and
	 * the icon again.
	 */
	class CellRenderer implements ListCellRenderer<IDevice> {

		private DefaultListCellRenderer mListCellRenderer = new DefaultListCellRenderer();

		public CellRenderer() {
			// Text is placed left of the icon and the content is right-aligned, so the LED sits at
			// the right edge of the row.
			mListCellRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
			mListCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends IDevice> list, IDevice value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Stays 0, selecting mLedIcons[0], when the device has no mapping or its mapping has
			// no preset.
			int status = 0;
			String deviceName = null;
			String roleName = null;
			DevicePreset devicePreset = null;
			Color labelColor = UIManager.getColor("Label.foreground");
			// Role names that are not highlighted use the colour stored under the UIManager key
			// "SavePresetTitle".
			Color grayColor = UIManager.getColor("SavePresetTitle");

			IDevice device = value;
			deviceName = device.getName();

			DevicePresetMapping devicePresetMapping = mNetworkPresetMapping != null ? mNetworkPresetMapping
					.getDevicePresetMapping(device) : null;

			if (devicePresetMapping != null) {
				devicePreset = devicePresetMapping.getDevicePreset();
				if (devicePreset != null) {
					roleName = devicePreset.getName();
					// Issues are looked up per DevicePresetMapping, not per device.
					IIssue[] issues = mIssues.issuesForSource(devicePresetMapping);
					status = TargetDevicesListPane.getLedStatus(issues);
				}
			}

			String html = "<HTML>";
			if (roleName != null) {
				// Highlighting compares by identity, so only the exact DevicePreset object passed
				// to setHighlightDevicePreset is drawn in the label colour.
				if (devicePreset != null && devicePreset == mHighlightDevicePreset) {
					// The colour is written as #rrggbb; red 255, green 0, blue 16 gives "#ff0010".
					// Non-breaking spaces keep the arrow apart from the names.
					html += "<FONT color=\""
							+ String.format("#%02x%02x%02x", labelColor.getRed(), labelColor.getGreen(),
									labelColor.getBlue()) + "\">" + roleName + "&nbsp;&nbsp;\u2192&nbsp;&nbsp;" + "</FONT>";
				} else {
					html += "<FONT color=\""
							+ String.format("#%02x%02x%02x", grayColor.getRed(), grayColor.getGreen(),
									grayColor.getBlue()) + "\">" + roleName + "&nbsp;&nbsp;\u2192&nbsp;&nbsp;" + "</FONT>";
				}
			}
			html += deviceName + "</HTML>";

			// Lets the default renderer apply the selection and focus colours to the HTML text
			// before the LED icon is set on it.
			mListCellRenderer.getListCellRendererComponent(list, html, index, isSelected, cellHasFocus);
			Icon icon = ImageLibrary.getSafeThemedIcon(mLedIcons[status]);
			ImageIcon resizedIcon = ResizeIcon.resizeIcon(icon, 16, 16);
			mListCellRenderer.setIcon(resizedIcon);
			return mListCellRenderer;
		}
	}

	class SinkList extends JList<IDevice> implements IDevicePresetsSink {
		private static final long serialVersionUID = 1L;

		public SinkList(ListModel<IDevice> model) {
			super(model);
		}

		/**
		 * Assigns the dropped presets in order to consecutive rows, starting at the lowest
		 * selected index, whether or not later rows are selected. Presets beyond the end of the
		 * list are dropped. With 5 rows, selection at index 3 and 3 presets, num = min(3, 5 - 3) =
		 * 2, so rows 3 and 4 get presets 0 and 1. Returns false when nothing is selected.
		 */
		public boolean putDevicePresets(DevicePreset devicePresets[]) {
			int first = this.getSelectedIndex();
			if (first < 0) return false;

			int num = Math.min(devicePresets.length, this.getModel().getSize() - first);
			for (int i = 0; i < num; i++) {
				IDevice device = this.getModel().getElementAt(first + i);
				mNetworkPresetMapping.setDevicePreset(device, devicePresets[i]);
			}
			return true;
		}
	}

	// Handle space between buttons
	private final int BUTTON_GAP = 8;

	/**
	 * Registers with the issues collection at once. The model starts empty and is filled by
	 * setDevices.
	 */
	public TargetDevicesListPane(IApplication app, ThemedImage[] ledIcons, IIssues issues) {
		mLedIcons = ledIcons;
		mIssues = issues;
		mIssues.addObserver(this);
		mModel = new DevicesComboBoxModel(null, null);
		mList = new SinkList(mModel);
		mCellRenderer = new CellRenderer();
		mList.setCellRenderer(mCellRenderer);
		// Dragging and dropping go through DevicePresetsTransferHandler, which gets a null log
		// when no application is given.
		mList.setDragEnabled(true);
		Log log = app != null ? app.getDebugLog() : null;
		mList.setTransferHandler(new DevicePresetsTransferHandler(log));
		mList.addListSelectionListener(this);

		// Set component style
		mList.setBorder(new EmptyBorder(0, 12, 0, 12));
		mList.setFixedCellHeight(28);

		// Both keys are bound on the panel's map for focus anywhere inside it. DeleteAction.class
		// is the shared key linking the input map to the action map.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DeleteAction.class);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
				DeleteAction.class);
		getActionMap().put(DeleteAction.class, new DeleteAction());
		setLayout(new BorderLayout());
		mScrollPane = new JScrollPane(mList);
		mScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		mScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mScrollPane.getViewport().setOpaque(true);
		mScrollPane.setOpaque(true);
		mScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		JScrollBar verticalScrollBar = mScrollPane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));

		mButtons = new JPanel();
		mButtons.setBackground(UIManager.getColor("TitlePane.background"));
		mButtons.setBorder(new EmptyBorder(16, 12, 26, 12));
		mButtons.setOpaque(false);
		mSelectAllButton = new JButton();
		mSelectAllButton.setActionCommand("Select All");
		mSelectAllButton.addActionListener(this);
		mSelectAllButton.putClientProperty("JComponent.minimumWidth", 0);
		mSelectNoneButton = new JButton();
		mSelectNoneButton.setActionCommand("Select None");
		mSelectNoneButton.addActionListener(this);
		mSelectNoneButton.putClientProperty("JComponent.minimumWidth", 0);
		mClearButton = new JButton();
		mClearButton.setActionCommand("Clear");
		mClearButton.addActionListener(this);
		mClearButton.putClientProperty("JComponent.minimumWidth", 0);

		mLayout = new GroupLayout(mButtons);
		mButtons.setLayout(mLayout);
		mLayout.setAutoCreateGaps(true);
		mLayout.setAutoCreateContainerGaps(true);

		// Buttons are laid out in two rows: Select All and Select None, then Clear beneath them.
		mLayout.setHorizontalGroup(mLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						mLayout.createSequentialGroup().addComponent(mSelectAllButton).addGap(BUTTON_GAP)
								.addComponent(mSelectNoneButton))
				.addGroup(mLayout.createSequentialGroup().addComponent(mClearButton)));

		mLayout.setVerticalGroup(mLayout
				.createSequentialGroup()
				.addGroup(
						mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mSelectAllButton)
								.addComponent(mSelectNoneButton)).addGap(BUTTON_GAP)
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mClearButton)));

		// Forces the buttons to a common width.
		mLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] { mSelectAllButton, mSelectNoneButton,
				mClearButton });

		mListCustomRoundedPanelDecorator = new CustomRoundedPanelDecorator(mScrollPane);
		mListCustomRoundedPanelDecorator.addButtonsPanel(mButtons);
		add(mListCustomRoundedPanelDecorator, BorderLayout.CENTER);

		// The horizontal scroll bar stays hidden until setScrollBarInitialValue shows it.
		mScrollPane.getHorizontalScrollBar().setVisible(false);

		// Nothing is selected yet, so this disables Clear.
		updateClearButton();
	}

	/**
	 * Rebuilds both layout groups from scratch so the extra button sits beside Clear, then relinks
	 * all four widths. Calling it again adds another group rather than stacking buttons.
	 */
	public void addApplyButton(JButton applyButton) {
		applyButton.putClientProperty("JComponent.minimumWidth", 0);
		// Handle layout
		mLayout.setHorizontalGroup(mLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						mLayout.createSequentialGroup().addComponent(mSelectAllButton).addGap(BUTTON_GAP)
								.addComponent(mSelectNoneButton))
				.addGroup(
						mLayout.createSequentialGroup().addComponent(mClearButton).addGap(BUTTON_GAP)
								.addComponent(applyButton)));

		mLayout.setVerticalGroup(mLayout
				.createSequentialGroup()
				.addGroup(
						mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mSelectAllButton)
								.addComponent(mSelectNoneButton))
				.addGap(BUTTON_GAP)
				.addGroup(
						mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(mClearButton)
								.addComponent(applyButton)));

		mLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] { mSelectAllButton, mSelectNoneButton,
				mClearButton, applyButton });

		// Validate layout
		mButtons.revalidate();
		mButtons.repaint();
	}

	/**
	 * Shows the horizontal bar and scrolls it fully right. The scroll is deferred to the event
	 * queue so the maximum is read after the bar has been laid out.
	 */
	public void setScrollBarInitialValue() {
		mScrollPane.getHorizontalScrollBar().setVisible(true);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mScrollPane.getHorizontalScrollBar().setValue(mScrollPane.getHorizontalScrollBar().getMaximum());
			}
		});
	}

	public void setDevices(IDevices devices) {
		mModel.setDevices(devices);
		this.repaint();
	}

	/**
	 * Moves the observer registration from the old mapping to the new one, so only the current
	 * mapping triggers updates. A null mapping is accepted.
	 */
	public void setNetworkPresetMapping(NetworkPresetMapping networkPresetMapping) {
		if (mNetworkPresetMapping != null) mNetworkPresetMapping.removeObserver(this);
		mNetworkPresetMapping = networkPresetMapping;
		if (mNetworkPresetMapping != null) mNetworkPresetMapping.addObserver(this);
		this.repaint();
	}

	public void setHighlightDevicePreset(DevicePreset devicePreset) {
		mHighlightDevicePreset = devicePreset;
		this.repaint();
	}

	/**
	 * Returns null, not an empty array, when nothing is selected. Devices come in ascending row
	 * order.
	 */
	public IDevice[] getSelectedDevices() {
		int[] indexes = mList.getSelectedIndices();
		if (indexes == null || indexes.length == 0) return null;
		IDevice[] devices = new IDevice[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			devices[i] = mModel.getElementAt(indexes[i]);
		}
		return devices;
	}

	public ListModel<IDevice> getModel() {
		return mModel;
	}

	public JList<IDevice> getList() {
		return mList;
	}

	/**
	 * Called by both the issues collection and the mapping, since either can change a row's LED,
	 * role text or the Clear button state.
	 */
	public void update(IObservable source, Object tag) {
		this.repaint();
		updateClearButton();
	}

	/**
	 * Picks the action by comparing the event source with each button; action commands are not
	 * consulted.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == mSelectAllButton) {
			mList.setSelectionInterval(0, mList.getModel().getSize() - 1);
		} else if (ae.getSource() == mSelectNoneButton) {
			mList.clearSelection();
		} else if (ae.getSource() == mClearButton) {
			clearSelectedRoles();
		}
	}

	/**
	 * Bound to Delete and Backspace in the constructor; it does the same as the Clear button.
	 */
	private class DeleteAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public DeleteAction() {
		}

		public void actionPerformed(ActionEvent ae) {
			clearSelectedRoles();
		}
	}

	/**
	 * Removes the preset from every selected device by setting it to null in the current mapping.
	 * The devices themselves stay in the list.
	 */
	private void clearSelectedRoles() {
		int[] rows = mList.getSelectedIndices();
		if (rows == null || rows.length == 0) return;

		for (int i = 0; i < rows.length; i++) {
			IDevice device = mList.getModel().getElementAt(rows[i]);
			mNetworkPresetMapping.setDevicePreset(device, null);
		}
	}

	/**
	 * Enables Clear only when at least one selected device has a preset, and stops at the first
	 * one found. A null mapping leaves it disabled.
	 */
	private void updateClearButton() {
		boolean hasSelectedRole = false;

		int[] rows = mList.getSelectedIndices();

		if (rows != null && mNetworkPresetMapping != null) {
			for (int i = 0; i < rows.length; i++) {
				IDevice device = mList.getModel().getElementAt(rows[i]);

				DevicePresetMapping mapping = mNetworkPresetMapping.getDevicePresetMapping(device);
				if ((mapping != null) && (mapping.getDevicePreset() != null)) {
					hasSelectedRole = true;
					break;
				}
			}
		}
		mClearButton.setEnabled(hasSelectedRole);
	}

	/**
	 * Selection changes can change whether any selected device has a role.
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateClearButton();
	}

	/**
	 * Sets the button captions and the decorator's title from the bundle; until this runs the
	 * buttons have no text.
	 */
	@Override
	public void localise(ResourceBundle bundle) {
		mSelectAllButton.setText(ResourceBundleUtils.getString(bundle,
				"preset.main.targetDevice.pane.action.selectAll.label.title"));
		mSelectNoneButton.setText(ResourceBundleUtils.getString(bundle,
				"preset.main.targetDevice.pane.action.selectNone.label.title"));
		mClearButton.setText(ResourceBundleUtils.getString(bundle,
				"preset.main.targetDevice.pane.action.clear.label.title"));

		mListCustomRoundedPanelDecorator.addTitle(ResourceBundleUtils.getString(bundle,
				"preset.main.loadDialog.pane.targetDevice.table.label"));
	}
}
