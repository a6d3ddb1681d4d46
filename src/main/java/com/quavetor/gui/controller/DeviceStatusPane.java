/*
 * Shows status for one selected device in a vertically scrolling view of four titled rounded
 * panels: manufacturer, versions, clocking and network interfaces. setDevice gives the device to
 * an inner observer, refreshes every panel from the observer's feature-1 model, and moves this
 * pane's registration to two polls for that device. After that, the observer's callbacks refresh
 * only the panels affected by each component update. Interface panes sit in a grid sized by how
 * many interfaces the model reports, capped at two, with placeholders filling unused slots and a
 * reset-errors button below them. Texts come from a resource bundle in localise, and theme changes
 * re-render the interface panes, the clocking pane and the scroll view.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDantePolls;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.NetworkInterfacePane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.MatchingSizePane;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.timer.AggregatePoll;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>
 * Contains current status and statistics for the selected Dante device, such as clocking and networking information.
 * </p>
 *
 */
public class DeviceStatusPane extends JPanel implements IDanteConstants, IConmonConstants, ActionListener, ILocalisable, ThemeDesignUpdater {
	private static final long serialVersionUID = 1;

	//
	// Attributes
	//

	private IDantePolls mDantePolls;
	/**
	 * Holds the current device and its feature models. Every update method reads feature model 1
	 * through it, so it must exist before any of them runs.
	 */
	private DeviceObserver mDeviceObserver;
	private DeviceManufacturerPane mManufacturerPane;
	private DeviceVersionsPane mDantePane;
	private DeviceClockingPane mClockingPane;
	/**
	 * Two interface panes are always built, but only the first mVisible of them are placed in the
	 * grid.
	 */
	private DeviceInterfacePane[] mInterfacePanes;
	private RoundedPanelDecorator mManufacturerPanePanel;
	private RoundedPanelDecorator mDantePanePanel;
	private RoundedPanelDecorator mClockingPanePanel;
	private RoundedPanelDecorator mInterfacePanePanel;
	private JButton mResetRxErrorsButton;
	/**
	 * Placeholder panes fill the grid slots that unused interface panes would otherwise take.
	 */
	private MatchingSizePane[] mMatchingSizePanes;
	/**
	 * Number of interface panes currently in the grid: 1 or 2 once laid out, and 0 only before the
	 * first layout, so the first updateInterfacePanes call always builds the grid.
	 */
	private int mVisible;
	private JComponent mInnerInterfacesPane;
	/**
	 * Polls this pane is registered with for the current device; updatePolls replaces them on each
	 * setDevice.
	 */
	private AggregatePoll mClockPoll;
	private AggregatePoll mInterfacesStatisticsPoll;
	private IDanteDomainHandler mDomainHandler;
	private ResourceBundle mBundle;
	private DeviceTabScrollView mScrollView;


	//
	// Inner classes
	//

	class DeviceObserver extends AbstractDeviceObserver {

		public DeviceObserver() {
			super(new boolean[]{true, true, false, false}, null);
		}

		/**
		 * Only component updates of feature 1 matter, and each index triggers its own refresh: 0
		 * refreshes the manufacturer, versions and clocking visibility; 1 rebuilds the interface
		 * grid; 4 refreshes interface data; 2 refreshes the clocking pane; 8 refreshes the
		 * manufacturer panel. Any other index is ignored.
		 */
		@Override
		protected void onComponentUpdated(int feature, int component) {

			if (feature != 1) {
				return;
			}

			if (component == 0) {
				updateManufacturer();
				updateDante();
				updateClockingVisiblity();
			} else if (component == 1) {
				updateInterfacePanes();
			} else if (component == 4) {
				updateInterfaces();
			} else if (component == 2) {
				updateClocking();
			} else if (component == 8) {
				updateManufacturer();
			}
		}

		/**
		 * Hides the whole clocking panel when DeviceUtils.hasPtp reports no PTP. Only the observer
		 * callbacks call this; setDevice and the constructor do not.
		 */
		private void updateClockingVisiblity() {
			mClockingPanePanel.setVisible(DeviceUtils.hasPtp(mDeviceObserver.getDevice()));
		}

		/**
		 * Adding and removing the feature-1 model run the same full refresh, because each update
		 * method reads whatever model is now present, which may be null.
		 */
		@Override
		protected void onFeatureModelAdded(int feature) {

			if (feature == 1) {
				updateManufacturer();
				updateDante();
				updateClocking();
				updateInterfacePanes();
				updateClockingVisiblity();
			}
		}

		@Override
		protected void onFeatureModelRemoved(int feature) {
			if (feature == 1) {
				updateManufacturer();
				updateDante();
				updateClocking();
				updateInterfacePanes();
				updateClockingVisiblity();
			}
		}
	}

	public DeviceStatusPane(IDantePolls dantePolls, NetworkInterfacePane.Config config, ThemedImage refreshIcon, IDanteDomainHandler domainHandler) {

		mDantePolls = dantePolls;
		mDeviceObserver = new DeviceObserver();
		mDomainHandler = domainHandler;

		// Create panes
		mManufacturerPane = new DeviceManufacturerPane();
		mDantePane = new DeviceVersionsPane();
		mClockingPane = new DeviceClockingPane();
		mClockingPane.setHighlightProblems(false);

		// Create panels
		mManufacturerPanePanel = new RoundedPanelDecorator(mManufacturerPane);
		mDantePanePanel = new RoundedPanelDecorator(mDantePane);
		mClockingPanePanel = new RoundedPanelDecorator(mClockingPane);
		mInnerInterfacesPane = new JPanel(new GridBagLayout());
		mInnerInterfacesPane.setOpaque(false);
		mInterfacePanePanel = new RoundedPanelDecorator(mInnerInterfacesPane);

		// Fixed at two slots; updateInterfacePanes caps the visible count at this length.
		mInterfacePanes = new DeviceInterfacePane[2];
		mMatchingSizePanes = new MatchingSizePane[2];

		// Create buttons
		mResetRxErrorsButton = new JButton("");
		mResetRxErrorsButton.addActionListener(this);

		// Create interface panes and panels
		for (int i = 0; i < mInterfacePanes.length; ++i) {
			mInterfacePanes[i] = new DeviceInterfacePane(config, i);
			// Every placeholder is built from the first interface pane, not from pane i.
			mMatchingSizePanes[i] = new MatchingSizePane(mInterfacePanes[0]);
		}

		// Configure panels
		mManufacturerPanePanel.setInsets(new Insets(-7, 32, 20, 32));
		mDantePanePanel.setInsets(new Insets(-7, 32, 20, 32));
		mClockingPanePanel.setInsets(new Insets(-7, 32, 20, 32));
		mInterfacePanePanel.setInsets(new Insets(-8, 32, 16, 32));

		JComponent innerPane = createInnerPane();
		mScrollView = new DeviceTabScrollView(innerPane);

		setLayout(new BorderLayout());
		add(mScrollView, BorderLayout.CENTER);

		// Starting at 0 guarantees the first updateInterfacePanes call sees a change, since it
		// always computes at least 1. Clocking visibility is left to the observer callbacks.
		mVisible = 0;
		updateManufacturer();
		updateDante();
		updateInterfacePanes();
		updateClocking();

		ThemeObserver.attach(this);
	}



	/**
	 * Stacks the four panels with 24-pixel margins. Horizontally, each panel may stretch up to
	 * Short.MAX_VALUE, so all share the full width. Vertically, each is held at its preferred
	 * height, and the flexible gap before the bottom margin absorbs spare height, keeping the
	 * panels at the top.
	 */
	private JComponent createInnerPane() {

		JPanel innerPane = new JPanel();
		GroupLayout layout = new GroupLayout(innerPane);
		innerPane.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);

		innerPane.setOpaque(false);

		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGap(24)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(mManufacturerPanePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mDantePanePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mClockingPanePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mInterfacePanePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						)
				.addGap(24)
				);

		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGap(24)
				.addComponent(mManufacturerPanePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mDantePanePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mClockingPanePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mInterfacePanePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE)
				.addGap(24)
				);

		return innerPane;
	}

	//
	// Methods
	//

	public void setDevice(IDevice device) {
		// The observer must get the device first, because every update below reads the device and
		// model through it. updatePolls then moves the poll registrations to the new device, or
		// only drops them when device is null.
		mDeviceObserver.setDevice(device);
		updateManufacturer();
		updateDante();
		updateClocking();
		updateInterfacePanes();
		updatePolls();
	}

	/**
	 * True only when there is a device, a feature-1 model and version data reporting manufacturer
	 * versions. Any missing link gives false, which hides the manufacturer panel.
	 */
	private boolean hasManufacturer(IDevice device) {

		if (device == null) {
			return false;
		}

		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);

		if (model == null) {
			return false;
		}

		IConmonModel.IVersions versions = model.getVersions();

		if (versions == null) {
			return false;
		}

		return versions.hasManufacturerVersions();
	}

	/**
	 * Takes the count from the first component present, in this order: interfaces, interface
	 * statistics, clocking ports. For example, a model with no interfaces component but statistics
	 * for 2 interfaces returns 2. Returns 0 with no device, no model, or none of the three.
	 */
	private int numInterfaces(IDevice device) {

		if (device == null) {
			return 0;
		}

		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);

		if (model == null) {
			return 0;
		}

		IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) model.componentAtIndex(COMPONENT_INTERFACES);

		if (interfaces != null) {
			return interfaces.numInterfaces();
		}

		IConmonModel.IInterfacesStats stats = (IConmonModel.IInterfacesStats) model.componentAtIndex(COMPONENT_INTERFACE_STATISTICS);

		if (stats != null) {
			return stats.numInterfaceStats();
		}

		IConmonModel.IClock clock = (IConmonModel.IClock) model.componentAtIndex(COMPONENT_CLOCKING);

		if (clock != null) {
			return clock.numPorts();
		}

		return 0;
	}

	/**
	 * Unregisters from both old polls before looking up new ones, so this pane never stays
	 * registered with a previous device's polls. Each new poll is registered with the value 1000L,
	 * and only if the lookup returns one.
	 */
	private void updatePolls() {

		IDevice device = mDeviceObserver.getDevice();

		if (mClockPoll != null) {
			mClockPoll.removePoller(this);
			mClockPoll = null;
		}

		if (mInterfacesStatisticsPoll != null) {
			mInterfacesStatisticsPoll.removePoller(this);
			mInterfacesStatisticsPoll = null;
		}

		if (device != null) {
			mClockPoll = mDantePolls.getPoll(device.getName(), 0);

			if (mClockPoll != null) {
				mClockPoll.addPoller(this, 1000L);
			}

			mInterfacesStatisticsPoll = mDantePolls.getPoll(device.getName(), 1);

			if (mInterfacesStatisticsPoll != null) {
				mInterfacesStatisticsPoll.addPoller(this, 1000L);
			}
		}
	}

	/**
	 * The panel is hidden rather than emptied when manufacturer data is missing. The model is
	 * passed on only after hasManufacturer has confirmed it is non-null.
	 */
	private void updateManufacturer() {

		boolean hasManufacturer = hasManufacturer(mDeviceObserver.getDevice());

		if (hasManufacturer) {
			IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);
			mManufacturerPanePanel.setVisible(true);
			mManufacturerPane.updatePane(model);
		} else {
			mManufacturerPanePanel.setVisible(false);
		}
	}

	// Update the device version data
	private void updateDante() {
		// The model may be null here, for example before any device is set; the versions pane
		// receives it as is.
		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);
		mDantePane.updatePane(model);
	}

	// Update the device clocking data
	private void updateClocking() {
		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);
		mClockingPane.setConmonModel(model);
	}

	private void updateInterfacePanes() {

		final int numInterfaces = numInterfaces(mDeviceObserver.getDevice());
		// Clamps the count to the range 1 to 2: with 0 interfaces one pane still shows, and with 3
		// or more two panes show.
		final int visible = Math.max(1, Math.min(numInterfaces, mInterfacePanes.length));

		mResetRxErrorsButton.setEnabled(shouldResetButtonBeEnabled());

		// The grid is rebuilt only when the visible count changes; otherwise the existing panes
		// stay in place.
		if (visible != mVisible) {

			// Populate inner interfaces pane
			mInnerInterfacesPane.removeAll();
			mVisible = visible;

			int i;
			for (i = 0; i < mVisible; ++i) {
				// The last visible pane goes one row below its index. With one interface, pane 0
				// lands in row 1 and placeholder 1 in row 2. With two interfaces, the panes land
				// in rows 0 and 2.
				SwingUtils.add(mInnerInterfacesPane, mInterfacePanes[i], 0, i == (mVisible - 1) ? i + 1 : i, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
			}

			// Continues from the first unused index, so placeholders only take slots beyond
			// mVisible. With two visible panes this loop adds nothing.
			for (; i < mMatchingSizePanes.length; ++i) {
				SwingUtils.add(mInnerInterfacesPane, mMatchingSizePanes[i], 0, i == (mMatchingSizePanes.length - 1) ? i + 1 : i, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0));
			}
		}

		// Always append the reset button
		SwingUtils.add(mInnerInterfacesPane, mResetRxErrorsButton, 0, numInterfaces + 2, 0, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(14, 0, 0, 0));

		// Ensure changes are reflected in the GUI
		mInnerInterfacesPane.revalidate();
		mInnerInterfacesPane.repaint();
		// Refreshing data after the layout change fills any newly added pane from the current
		// model straight away.
		updateInterfaces();
	}

	// Update the interface data
	private void updateInterfaces() {
		// Only the first mVisible panes get data. A hidden second pane keeps its old content until
		// a grid rebuild makes it visible and calls this method.
		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);

		for (int i = 0; i < mVisible; ++i) {
			mInterfacePanes[i].updatePane(model);
		}

		mResetRxErrorsButton.setEnabled(shouldResetButtonBeEnabled());
	}

	/**
	 * Enabled only when all of these hold: there is at least one interface and a model; the active
	 * domain allows clearing interface error counters or the device is legacy enrolled; and some
	 * interface has rx or tx errors since the last reset. A count above 0 implies a non-null
	 * device, which the isLegacyEnrolled call depends on.
	 */
	private boolean shouldResetButtonBeEnabled() {

		final int numInterfaces = numInterfaces(mDeviceObserver.getDevice());

		if (numInterfaces <= 0) {
			return false;
		}

		IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);

		if (model == null) {
			return false;
		}

		if (!((mDomainHandler.getActiveDomainCapabilities().canClearInterfaceErrorCounter()
			|| mDeviceObserver.getDevice().isLegacyEnrolled()))) {
			return false;
		}

		IConmonModel.IInterfacesStats stats = (IConmonModel.IInterfacesStats) model.componentAtIndex(COMPONENT_INTERFACE_STATISTICS);

		if (stats != null) {
			for (int i = 0; i < stats.numInterfaceStats(); ++i) {
				IConmonModel.IInterfacesStats.IInterfaceStats iface = stats.interfaceStatsAtIndex(i);


				// One interface with a nonzero rx or tx count is enough, and the loop stops there.
				if (iface.getRxErrorsSinceReset() > 0 || iface.getTxErrorsSinceReset() > 0) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Resets both the rx and tx counters of every interface statistics entry. Nothing happens
		// when there is no model or no statistics component.
		if (ae.getSource() == mResetRxErrorsButton) {
			IConmonModel model = (IConmonModel) mDeviceObserver.getFeatureModel(1);

			if (model == null) {
				return;
			}

			IConmonModel.IInterfacesStats stats = (IConmonModel.IInterfacesStats) model.componentAtIndex(COMPONENT_INTERFACE_STATISTICS);

			if (stats != null) {
				for (int i = 0; i < stats.numInterfaceStats(); ++i) {
					IConmonModel.IInterfacesStats.IInterfaceStats iface = stats.interfaceStatsAtIndex(i);
					iface.resetRxErrors();
					iface.resetTxErrors();
				}
			}
		}
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// A null bundle keeps the previous one but still re-applies all texts.
		if (bundle != null) {
			mBundle = bundle;
		}

		 update();
	}

	/**
	 * Titles, button text and tooltip come from the bundle first; then each sub-pane is localised
	 * with the same bundle.
	 */
	private void update() {

		// Text

		mManufacturerPanePanel.addTitle(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.manufacturer.title"));
		mDantePanePanel.addTitle(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.dante.title"));
		mClockingPanePanel.addTitle(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.clocking.title"));
		mInterfacePanePanel.addTitle(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.interfaces.title"));
		mResetRxErrorsButton.setText(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.resetRxErrButton.title"));
		mResetRxErrorsButton.setToolTipText(ResourceBundleUtils.getString(mBundle, "deviceStatusPane.resetRxErrButton.tooltip.title"));

		// Sub-panes

		mClockingPane.localise(mBundle);
		mDantePane.localise(mBundle);
		mManufacturerPane.localise(mBundle);

		for (DeviceInterfacePane pane : mInterfacePanes) {
			// The instanceof test is also false for a null entry, so such slots are skipped.
			if (pane instanceof ILocalisable) {
				pane.localise(mBundle);
			}
		}
	}

	@Override
	public void updateThemeDesign() {
		// Runs updateInterfaces so the interface panes are filled again under the new theme; this
		// also recomputes the reset button state.
		updateInterfaces();
		mClockingPane.updateThemeDesign();
		mScrollView.updateThemeDesign();
	}
}
