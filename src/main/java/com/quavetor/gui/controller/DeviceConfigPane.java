/*
 * Builds the device configuration tab: a scrollable column of rename, sample rate with pull-up,
 * encoding beside unicast clocking, receive latency, audio sync and reset panes. setDevice,
 * setLockStatus and onDomainUpdate fan the same call out to all eight child panes, while localise
 * sends the bundle to the panes kept in mLocalisedElements and then to the reset and audio sync
 * panes through update. An inner observer watches the current device and re-runs updatePane, which
 * only toggles whether the audio sync pane is visible.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.EncodingPane;
import com.quavetor.gui.conmon.SampleRatePane;
import com.quavetor.gui.conmon.SampleRatePullupPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.AudioSyncPane;
import com.quavetor.gui.router.DeviceRenamePane;
import com.quavetor.gui.router.UnicastLatencyPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeviceConfigPane extends JPanel implements HierarchyListener, IConmonConstants, ILocalisable,
		ThemeDesignUpdater
{
	private static final long serialVersionUID = 1L;

	/**
	 * Watches the assigned device and refreshes audio sync visibility when component 0 changes or
	 * a feature model is added or removed; other component updates are ignored.
	 */
	class DeviceObserver extends AbstractDeviceObserver
	{
		public DeviceObserver()
		{
			super(1);
		}

		@Override
		protected void onComponentUpdated(int feature, int component)
		{
			switch (component)
			{
			case 0:
				updatePane();
				break;
			}
		}

		@Override
		protected void onFeatureModelAdded(int feature)
		{
			updatePane();
		}

		@Override
		protected void onFeatureModelRemoved(int feature)
		{
			updatePane();
		}
	}

	private DeviceObserver mDeviceObserver;

	private DeviceRenamePane mRenamePane;
	private SampleRatePane mSampleRatePane;
	private SampleRatePullupPane mSampleRatePullupPane;
	private EncodingPane mEncodingPane;
	private UnicastClockingPane mUnicastClockingPane;
	private UnicastLatencyPane mRxLatencyPane;
	private DeviceResetPane mResetPane;
	private AudioSyncPane mAudioSyncPane;
	private ResourceBundle mBundle;

	/**
	 * Panes that take the bundle directly in localise; the reset and audio sync panes are not
	 * listed here and are localised separately in update.
	 */
	private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<ILocalisable>();

	/**
	 * Rounded, titled wrappers that place the sample rate, encoding, latency and clocking panes in
	 * the layout instead of the raw panes.
	 */
	private RoundedPanelDecorator mEncoding, mSrate, mLatency, mClocking;
	private JPanel mSratePanel;
	private DeviceTabScrollView mScrollView;

	public DeviceConfigPane(ILatencyScheme latencyScheme, IPullupSubdomainScheme pullupSubdomainScheme,
	        ISwingApplication swingApplication, IRouterController routerController,
	        IConmonController conmonController, IDanteDomainHandler domainHandler)
	{
		mRenamePane = new DeviceRenamePane(swingApplication, routerController, domainHandler);
		mLocalisedElements.add(mRenamePane);

		mSampleRatePane = new SampleRatePane(swingApplication, conmonController, domainHandler);
		mLocalisedElements.add(mSampleRatePane);

		mSampleRatePullupPane = new SampleRatePullupPane(pullupSubdomainScheme, swingApplication, conmonController,
		        domainHandler);
		mLocalisedElements.add(mSampleRatePullupPane);

		mEncodingPane = new EncodingPane(swingApplication, conmonController, domainHandler);
		mEncodingPane.setBorder(new EmptyBorder(0, 0, 15, 0));
		mLocalisedElements.add(mEncodingPane);

		mUnicastClockingPane = new UnicastClockingPane(conmonController, domainHandler);
		mLocalisedElements.add(mUnicastClockingPane);

		mRxLatencyPane = new UnicastLatencyPane(latencyScheme, swingApplication, routerController, domainHandler);
		// mBundle is still unset here; the pane gets a real bundle when localise is called on this
		// pane.
		mRxLatencyPane.localise(mBundle);
		mLocalisedElements.add(mRxLatencyPane);

		mAudioSyncPane = new AudioSyncPane(routerController, domainHandler);
		mResetPane = new DeviceResetPane(swingApplication, conmonController, domainHandler);

		mDeviceObserver = new DeviceObserver();
		
		//Initially hide the Audio Sync pane
		mAudioSyncPane.setVisible(false);
		
		//Group the sample rate with the pullup selection
		mSratePanel = new JPanel();
		GroupLayout srateLayout = new GroupLayout(mSratePanel);
		srateLayout.setAutoCreateGaps(true);
		mSratePanel.setLayout(srateLayout);
		// Sample rate and pull-up are stacked vertically and both stretch to the panel's full
		// width.
		srateLayout.setHorizontalGroup( srateLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(mSampleRatePane,				GroupLayout.DEFAULT_SIZE, 					GroupLayout.DEFAULT_SIZE,	Short.MAX_VALUE)
				.addComponent(mSampleRatePullupPane,		GroupLayout.DEFAULT_SIZE, 					GroupLayout.DEFAULT_SIZE,	Short.MAX_VALUE)					
		);
		// Each keeps its preferred height so the pair does not grow vertically.
		srateLayout.setVerticalGroup( srateLayout.createSequentialGroup()
				.addComponent(mSampleRatePane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mSampleRatePullupPane,  GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 		
		);
		
		mSratePanel.setOpaque(false);
		mSratePanel.setBorder(new EmptyBorder(0, 0, 16, 0));
		
		mSrate = new RoundedPanelDecorator(mSratePanel);
		// The decorator title comes from the sample rate pane, so the grouped panel shows one
		// heading for both controls.
		mSrate.addTitle(mSampleRatePane.mTitleTwin);
		
		mEncoding = new RoundedPanelDecorator(mEncodingPane);
		mEncoding.addTitle(mEncodingPane.mTitleTwin);

		mLatency = new RoundedPanelDecorator(mRxLatencyPane);
		mLatency.addTitle(mRxLatencyPane.mTitle);
		
		mClocking = new RoundedPanelDecorator(mUnicastClockingPane);
		mClocking.addTitle(mUnicastClockingPane.mTitle);
		
		JPanel innerPane = createInnerPane();

		mScrollView = new DeviceTabScrollView(innerPane);
		setLayout(new BorderLayout());
		add(mScrollView, BorderLayout.CENTER);

		// Registers for theme changes, which arrive through updateThemeDesign.
		ThemeObserver.attach(this);
	}

	private JPanel createInnerPane()
	{
		JPanel innerPane = new JPanel();
		GroupLayout layout = new GroupLayout(innerPane);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		innerPane.setLayout(layout);
		innerPane.setOpaque(false);
		

		// Uses the look and feel's related-component gap as the horizontal spacing between
		// encoding and clocking.
		int preferredGap = LayoutStyle.getInstance().getPreferredGap(mEncoding, mClocking,
		        LayoutStyle.ComponentPlacement.RELATED, SwingConstants.EAST, null);
		// A 1x2 grid gives encoding and clocking equal widths side by side.
		JPanel encodingAndUnicastClocking = new JPanel(new GridLayout(1, 2, preferredGap, 0));
		encodingAndUnicastClocking.add(mEncoding);
		encodingAndUnicastClocking.add(mClocking);

		// 24-pixel margins on left and right; every row stretches to fill the width between them.
		layout.setHorizontalGroup(layout.createSequentialGroup()
		        .addGap(24)
		        .addGroup(
		                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				                .addComponent(mRenamePane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				                        Short.MAX_VALUE)
				                .addComponent(mSrate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				                        Short.MAX_VALUE)
				                .addComponent(encodingAndUnicastClocking, GroupLayout.DEFAULT_SIZE,
				                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				                .addComponent(mLatency, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				                        Short.MAX_VALUE)
				                .addComponent(mAudioSyncPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				                        Short.MAX_VALUE)
				                .addComponent(mResetPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
				                        Short.MAX_VALUE)).addGap(24));

		// Rows keep their preferred heights; the flexible gap before the bottom 24-pixel margin
		// takes any extra height so the rows stay packed at the top.
		layout.setVerticalGroup(layout.createSequentialGroup()
		        .addGap(24)
		        .addComponent(mRenamePane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                GroupLayout.PREFERRED_SIZE)
		        .addComponent(mSrate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                GroupLayout.PREFERRED_SIZE)
		        .addComponent(encodingAndUnicastClocking, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                GroupLayout.PREFERRED_SIZE)
		        .addComponent(mLatency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                GroupLayout.PREFERRED_SIZE).addComponent(mAudioSyncPane, GroupLayout.PREFERRED_SIZE,
		                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		        .addComponent(mResetPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE).addGap(24));

		return innerPane;
	}

	public void setDevice(IDevice device)
	{
		// The observer must hold the new device first because updatePane reads it back from the
		// observer.
		mDeviceObserver.setDevice(device);
		updatePane();
		mRenamePane.setDevice(device);
		mSampleRatePane.setDevice(device);
		mSampleRatePullupPane.setDevice(device);
		mEncodingPane.setDevice(device);
		mRxLatencyPane.setDevice(device);
		mUnicastClockingPane.setDevice(device);
		mResetPane.setDevice(device);
		mAudioSyncPane.setDevice(device);
	}

	/**
	 * Passes the lock state to all eight child panes.
	 */
	public void setLockStatus(boolean isLocked)
	{
		mRenamePane.setLockStatus(isLocked);
		mSampleRatePane.setLockStatus(isLocked);
		mSampleRatePullupPane.setLockStatus(isLocked);
		mEncodingPane.setLockStatus(isLocked);
		mRxLatencyPane.setLockStatus(isLocked);
		mUnicastClockingPane.setLockStatus(isLocked);
		mResetPane.setLockStatus(isLocked);
		mAudioSyncPane.setLockStatus(isLocked);
	}

	/**
	 * Visibility follows the device currently held by the observer, so it tracks device changes
	 * and the observer's update callbacks.
	 */
	private void updatePane()
	{
		//Display the Audio Sync option if the device supports Audio Delay controls
		if(DeviceUtils.canDelayAudio(mDeviceObserver.getDevice()))
		{
			mAudioSyncPane.setVisible(true);
		}
		else
		{
			mAudioSyncPane.setVisible(false);
		}
	}

	// HierarchyListener
	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{
	}

	/**
	 * Forwards the domain update to all eight child panes.
	 */
	public void onDomainUpdate()
	{
		mRenamePane.onDomainUpdate();
		mSampleRatePane.onDomainUpdate();
		mSampleRatePullupPane.onDomainUpdate();
		mEncodingPane.onDomainUpdate();
		mRxLatencyPane.onDomainUpdate();
		mUnicastClockingPane.onDomainUpdate();
		mResetPane.onDomainUpdate();
		mAudioSyncPane.onDomainUpdate();
	}

	/**
	 * Localises the two panes not in mLocalisedElements, with the audio sync title read from this
	 * pane's bundle.
	 */
	private void update()
	{
		mResetPane.localise(mBundle);
		mAudioSyncPane.setTitle(ResourceBundleUtils.getString(mBundle, "deviceConfigPane.audiosync.title"));
	}

	// ILocalisable
	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle keeps the previous one, yet every child is still re-localised with it.
		if (bundle != null)
			mBundle = bundle;
		for (ILocalisable item : mLocalisedElements)
			item.localise(mBundle);
		update();
	}

	// ThemeDesignUpdater
	@Override
	public void updateThemeDesign()
	{
		// Only the scroll view is refreshed; child panes are not told about the theme here.
		mScrollView.updateThemeDesign();
	}
}
