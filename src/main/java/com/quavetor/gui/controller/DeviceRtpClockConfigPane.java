/*
 * Stacks a clock-mode pane in a rounded titled decorator, a clocking-parameters pane and a
 * DeviceResetPane vertically inside a scroll view, and passes device, lock and localisation calls
 * on to each of them. Its own DeviceObserver on feature 1 calls onDeviceChanged when component 2
 * or 14 updates or when the model is added or removed, which refreshes the two clocking panes. The
 * reset pane is left out of that refresh because it observes the device itself.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.ClockingModePane;
import com.quavetor.gui.conmon.ClockingParamsPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class DeviceRtpClockConfigPane extends JPanel implements ILocalisable, ThemeDesignUpdater {

	private static final long serialVersionUID = 1L;
	
	private ClockingModePane mClockingModePane;
	private ClockingParamsPane mClockingParamsPane; 
	private DeviceResetPane mResetPane;
	
	class DeviceObserver extends AbstractDeviceObserver {
		public DeviceObserver() {
			// conmon feature
			super(1);
		}

		@Override
		protected void onComponentUpdated(int feature, int component) {
			// Both component numbers lead to the same refresh of the two clocking panes.
			if(component == 2 ) {
				onDeviceChanged();
			} 
			if(component == 14 ) {
				onDeviceChanged();
			}
			
		}
	
		@Override
		protected void onFeatureModelAdded(int feature) {
			onDeviceChanged();
		}

		@Override
		protected void onFeatureModelRemoved(int feature) {
			onDeviceChanged();
		}
		
	}

	/**
	 * Initialised with the field, so the observer exists before the constructor body runs and
	 * before setDevice can be called.
	 */
	private DeviceObserver mDeviceObserver = new DeviceObserver();

	private ResourceBundle mBundle;

	private RoundedPanelDecorator mClockingMode;

	private DeviceTabScrollView mScrollView;
	
	public DeviceRtpClockConfigPane(ISwingApplication danteSwingApplication, IConmonController conmonController, IRouterController routerController, IDanteDomainHandler domainHandler) {
		mClockingParamsPane = new ClockingParamsPane(danteSwingApplication, conmonController);
		mClockingModePane = new ClockingModePane(danteSwingApplication, conmonController, routerController);
		mResetPane = new DeviceResetPane(danteSwingApplication, conmonController, domainHandler);
		
		mClockingMode = new RoundedPanelDecorator(mClockingModePane);
		JPanel innerPane = createInnerPane();
		mScrollView = new DeviceTabScrollView(innerPane);
		
				
		this.setLayout(new BorderLayout());
		this.add(mScrollView, BorderLayout.CENTER);
		// Only the width of 700 is fixed; the height comes from the layout's preferred size.
		if(danteSwingApplication.getPlatform().getPlatformType() == 1) {
			this.setPreferredSize(new Dimension(700, getPreferredSize().height));
		}
		
		ThemeObserver.attach(this);
	}

	private JPanel createInnerPane() {
		JPanel innerPane = new JPanel();
		GroupLayout layout = new GroupLayout(innerPane);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		innerPane.setLayout(layout);
		innerPane.setOpaque(false);
		
		
		// Each child sits between fixed 24-pixel margins and may stretch to any width, so all
		// three panes share the scroll view's width.
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addGap(24)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(mClockingMode,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				.addComponent(mClockingParamsPane,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				.addComponent(mResetPane,GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
			.addGap(24)
			);

		// Children keep their preferred heights, and the flexible gap before the last margin takes
		// any extra height, keeping the panes packed at the top.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGap(24)
				.addComponent(mClockingMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mClockingParamsPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(mResetPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE)
				.addGap(24)
				);
		return innerPane;
	}

	public void onDeviceChanged() {
		mClockingModePane.onDeviceChanged();
		mClockingParamsPane.onDeviceChanged();
	}

	/**
	 * Sets the device whose features this pane will display
	 */
	public void setDevice(IDevice device) {
		// The observer and every child get the device before onDeviceChanged runs, so the refresh
		// reads the new device.
		mDeviceObserver.setDevice(device);
		mClockingModePane.setDevice(device);
		mClockingParamsPane.setDevice(device);
		mResetPane.setDevice(device);
		onDeviceChanged();		
	}

	/**
	 * Sets flag for locking this pane
	 * 
	 * @param isLocked true if pane should be locked (disabled), false if the pane should be enabled
	 */
	public void setLockStatus(boolean isLocked) {
		mClockingModePane.setLockStatus(isLocked);
		mClockingParamsPane.setLockStatus(isLocked);
		// The reset pane recomputes its buttons on this call; a locked state disables both.
		mResetPane.setLockStatus(isLocked);
	}


	@Override
	public void localise(ResourceBundle bundle) {
		// A null bundle is ignored, leaving the previous title and child strings in place.
		if (bundle != null) {
			mBundle = bundle;
			mClockingMode.addTitle(ResourceBundleUtils.getString(mBundle, "devicePtpClockingConfigPane.wrappedPane.PtpClockingMode"));
			mClockingModePane.localise(mBundle);
			mClockingParamsPane.localise(mBundle);
			mResetPane.localise(mBundle);
		}
	}
	
	public void setDevices(IDevices devices) {
		// Only the clocking-parameters pane takes the device list.
		mClockingParamsPane.setDevices(devices);
	}

	@Override
	public void updateThemeDesign() {
		// The theme change is passed to the scroll view only; the children are not updated here.
		mScrollView.updateThemeDesign();
	}
}
