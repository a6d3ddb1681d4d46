/*
 * Splits the device transmit view horizontally, with a transmit channels table on the left and a
 * list of multicast flows on the right. addNamed places each one under a large title label. The
 * divider is set to 60 percent when the pane is created and again on every resize. Router model,
 * statistics, metering, lock status and domain updates pass straight through to the table or the
 * flow list. localise re-applies the label texts and localises both children, and theme changes
 * re-read the title pane background colour.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.TxChannelsTablePane;
import com.quavetor.gui.router.TxFlowsPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * The transmit pane consists of the channels transmit table which displays existing channels and results of their transmission.
 * Multicast flows are shown in a list with some details. There is also the ability to create multicast flows.
 * </p>
 *
 */
public class DeviceTransmitPane extends JSplitPane implements ILocalisable, ThemeDesignUpdater {

	//
	// Inner classes
	//

	public static class Config {
		/**
		 * Configuration given to the channels table when the pane is built.
		 */
		public final TxChannelsTablePane.Config mTxChannelsConfig;


		public Config(TxChannelsTablePane.Config txChannelsConfig) {
			mTxChannelsConfig = txChannelsConfig;
		}
	}

	//
	// Constants
	//

	private static final long serialVersionUID = 1;



	//
	// Attributes
	//

	private TxChannelsTablePane mTxChannelsTable;
	private TxFlowsPane mTxFlowsList;
	private JLabel mTransmitLabel;
	private JLabel mMulticastLabel;
	private ResourceBundle mBundle;
	/**
	 * mPane, mItem and mConstraints hold the values of the latest addNamed call. After the
	 * constructor they refer to the flows-list side, which updateThemeDesign relies on to recolour
	 * that side.
	 */
	private JPanel mPane;
	private Component mItem;
	private Object mConstraints;

	//
	// Constructors
	//

	public DeviceTransmitPane(ControllerApplication app, Config config, IRouterController routerController, Map<Integer, ThemedImage> mediaIcons, IFlowConnections flowConnections, IDanteDomainHandler domainHandler, Action multicastAction) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		ThemeObserver.attach(this);
		// The table is built with the controller config's private-encoding flag. It is then
		// localised at once with the config's strings bundle, the same bundle the title labels are
		// built from.
		mTxChannelsTable = new TxChannelsTablePane(app, config.mTxChannelsConfig, routerController, app.getControllerConfig().isShowPrivateEnc(), domainHandler);
		mBundle = app.getControllerConfig().getStringsBundle();
		mTxChannelsTable.setBorder(new EmptyBorder(0, 30, 30, 0));
		mTxChannelsTable.localise(mBundle);

		mTxFlowsList = new TxFlowsPane(app, routerController, mediaIcons, flowConnections, domainHandler, multicastAction);
		mTxFlowsList.setFocusable(true);

		mTransmitLabel = new JLabel("<HTML>" + ResourceBundleUtils.getString(mBundle, "deviceTransmitPane.transmit.table.label") + "</HTML>", JLabel.LEFT);
		addNamed(mTxChannelsTable, mTransmitLabel, JSplitPane.LEFT);

		mMulticastLabel = new JLabel("<HTML>" + ResourceBundleUtils.getString(mBundle, "deviceTransmitPane.multicast.list.label") + "</HTML>", JLabel.LEFT);
		mTxFlowsList.setBackground(UIManager.getColor("TitlePane.background"));
		mMulticastLabel.setBackground(UIManager.getColor("TitlePane.background"));

		addNamed(mTxFlowsList, mMulticastLabel, JSplitPane.RIGHT);
		setBackground(UIManager.getColor("TitlePane.background"));
		// A fractional divider location is computed from the current size, so the listener below
		// applies it again on every resize. A resize weight of 0.6 also gives the left side 60
		// percent of any extra space.
		setDividerLocation(0.6); // set the divider to 60/40
		setResizeWeight(0.6);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setDividerLocation(0.6); // set the divider to 60/40
			}
		});

	}

	/**
	 * Builds a panel with the label on top and the item in the centre, and adds it to the split
	 * side named by constraints. The side is compared by reference with JSplitPane.RIGHT, so
	 * callers must pass that constant itself. Only the right side gets the narrower left inset and
	 * the title pane background. Each call overwrites the stored item, panel and side.
	 */
	public void addNamed(Component item, JLabel label, Object constraints){
		mItem = item;
		mConstraints = constraints;

		mPane = new JPanel(new BorderLayout(5, 5));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFont(label.getFont().deriveFont(16f));

		if (mConstraints == JSplitPane.RIGHT) {
			label.setBorder(new EmptyBorder(30, 24, 35, 0));
		} else {
			label.setBorder(new EmptyBorder(30, 30, 35, 0));
		}

		// JSplitPane limits how far the divider moves by its children's minimum sizes, so this
		// minimum keeps each side from collapsing.
		mItem.setMinimumSize(new Dimension(100,100));

		mPane.add(label, BorderLayout.NORTH);
		mPane.add(mItem, BorderLayout.CENTER);

		if (mConstraints == JSplitPane.RIGHT) {
			mPane.setBackground(UIManager.getColor("TitlePane.background"));
			mItem.setBackground(UIManager.getColor("TitlePane.background"));
		}

		add(mPane, mConstraints);
		mItem.invalidate();
	}


	/**
	 * The table is localised again after receiving a new model, so its texts follow the current
	 * bundle.
	 */
	public void setRouterModelStats(final IRouterModel model, final IRouterStats stats) {
		mTxChannelsTable.setRouterModelStats(model, stats);
		mTxFlowsList.setRouterModel(model);

		mTxChannelsTable.localise(mBundle);
	}

	public void setShowHidden(boolean showHidden) {
		mTxChannelsTable.setShowHidden(showHidden);
	}

	public void updateMetering(int numTransmitChannels, int[] transmitChannels) {
		mTxChannelsTable.updateMetering(numTransmitChannels, transmitChannels);
	}

	public void setSupportsMeteringSignalPresence(boolean supportsMetering, boolean supportsSignalPresence) {
		mTxChannelsTable.setSupportsMeteringSignalPresence(supportsMetering, supportsSignalPresence);
	}

	public void setLockStatus(boolean isLocked) {
		mTxFlowsList.setLockStatus(isLocked);
	}

	public void onDomainUpdate() {
		mTxChannelsTable.onDomainUpdate();
		mTxFlowsList.onDomainUpdate();
	}

	private void update() {
		mTransmitLabel.setText("<HTML>" + ResourceBundleUtils.getString(mBundle, "deviceTransmitPane.transmit.table.label") + "</HTML>");
		mMulticastLabel.setText("<HTML>" + ResourceBundleUtils.getString(mBundle, "deviceTransmitPane.multicast.list.label") + "</HTML>");
		mTxFlowsList.localise(mBundle);
		mTxChannelsTable.localise(mBundle);
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// A null bundle changes nothing here, and the texts are not re-applied.
		if (bundle != null) {
			mBundle = bundle;
			update();
		}
	}

	@Override
	public void updateThemeDesign() {
		// Only the flows side, held in mPane and mItem after construction, is recoloured; the
		// split pane's own background is always set.
		if (mConstraints == JSplitPane.RIGHT) {
			mPane.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
			mItem.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
		}
		setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
	}

}
