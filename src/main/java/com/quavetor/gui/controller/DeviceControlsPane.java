/*
 * Shows one titled codec control pane for each codec parameter of the selected device, stacked
 * vertically inside a scroll view. The inner observer and the setDevice and localise calls all
 * lead to updatePane, which clears the stack and rebuilds it from the device's conmon model.
 * Because panes are recreated on each rebuild, each new pane is localised and themed as it is
 * made.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.DeviceCodecControlPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class DeviceControlsPane extends JPanel implements HierarchyListener, IConmonConstants, IDanteConstants, ILocalisable, ThemeDesignUpdater
{
	private static final long serialVersionUID = 1L;

	/**
	 * Rebuilds the pane when component 0, 19 or 18 is updated, or when a feature model is added or
	 * removed.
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
				case 19:
				case 18:
				{
					updatePane();
					break;
				}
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
	private ResourceBundle mBundle;
	private JComponent mInnerPane;

	private ISwingApplication mApplication;
	private IConmonController mConmonController;
	private IDanteDomainHandler mDomainHandler;

	private DeviceTabScrollView mScrollView;

	public DeviceControlsPane(ISwingApplication swingApplication, IConmonController conmonController,
			IDanteDomainHandler domainHandler)
	{
		mApplication = swingApplication;
		mConmonController = conmonController;
		mDomainHandler = domainHandler;

		mDeviceObserver = new DeviceObserver();
		// Vertical box that updatePane empties and refills on each rebuild.
		mInnerPane = new Box(BoxLayout.Y_AXIS);
		// Builds the initial, empty stack because no device is set yet.
		updatePane();
		
		// Pads the stack on all four sides with the look and feel's container gaps.
		mInnerPane.setBorder(BorderFactory.createEmptyBorder(
				LayoutStyle.getInstance().getContainerGap(mInnerPane, SwingConstants.TOP, null),				// top
		        LayoutStyle.getInstance().getContainerGap(mInnerPane, SwingConstants.LEFT, null),			// left
		        LayoutStyle.getInstance().getContainerGap(mInnerPane, SwingConstants.BOTTOM, null),			// bottom
		        LayoutStyle.getInstance().getContainerGap(mInnerPane, SwingConstants.RIGHT, null))			// right
		);

		mScrollView = new DeviceTabScrollView(mInnerPane);
		setLayout(new BorderLayout());
		add(mScrollView, BorderLayout.CENTER);
		
		ThemeObserver.attach(this);
	}

	public void setDevice(IDevice device)
	{
		mDeviceObserver.setDevice(device);
		// The observer must hold the device before updatePane reads it back.
		updatePane();
	}

	private void updatePane()
	{
		// Old panes are discarded, so nothing survives from the previous device or bundle.
		mInnerPane.removeAll();

		IDevice device = mDeviceObserver.getDevice();
		IConmonModel conmonModel = device != null ? (IConmonModel) device.getModel(FEATURE_CONMON) : null;

		IConmonModel.IVersions versions = null;
		IConmonModel.ICodec codecStatus = null;

		if (conmonModel != null)
		{
			versions = (IConmonModel.IVersions) conmonModel.componentAtIndex(COMPONENT_VERSIONS);
			codecStatus = (IConmonModel.ICodec) conmonModel.componentAtIndex(COMPONENT_CODEC);
		}

		// Panes are built only when a codec component exists and either no versions component is
		// present or it reports codec capability.
		if (codecStatus != null && (versions == null || versions.isCodecCapable()))
		{
			for (int i = 0; i < codecStatus.getNumOfParams(); ++i)
			{
				CodecStatusParams param = codecStatus.getParamAtIndex(i);
				
				DeviceCodecControlPane controlPane = new DeviceCodecControlPane(mApplication, mConmonController, mDomainHandler);
				// New panes miss earlier localise and theme calls, so they are brought up to date
				// here.
				controlPane.localise(mBundle);
				controlPane.updateThemeDesign();				
				controlPane.setData(mDeviceObserver.getDevice(), param.getParamType());
				
				RoundedPanelDecorator titledPane = new RoundedPanelDecorator(controlPane);
				// title the pane according to the parameter type (input or output)
				int type = param.getParamType();
				// Type 1 gets the input title and type 2 the output title; any other type leaves
				// the pane untitled.
				if (type == 1)
				{
					titledPane.addTitle(com.quavetor.util.ResourceBundleUtils.getString(mBundle, "deviceControlPane.wrappedPane.input.title"));
				} else if(type == 2)
				{
					titledPane.addTitle(com.quavetor.util.ResourceBundleUtils.getString(mBundle, "deviceControlPane.wrappedPane.output.title"));
				}
				
				// Gaps go only between panes, e.g. three parameters give pane, gap, pane, gap,
				// pane.
				if (i != 0)
				{
					int preferredGap = LayoutStyle.getInstance().getPreferredGap(null, null,
					        LayoutStyle.ComponentPlacement.RELATED, SwingConstants.NORTH, null);
					mInnerPane.add(Box.createVerticalStrut(preferredGap));
				}

				mInnerPane.add(titledPane);
			}
		}

		// Relays out the stack after its children were replaced.
		mInnerPane.revalidate();
	}

	// HierarchyListener
	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{}

	// ILocalisable
	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle is ignored and no rebuild happens; otherwise the panes are rebuilt so
		// their titles use the new bundle.
		if (bundle != null)
		{
			mBundle = bundle;
			updatePane();
		}
	}

	@Override
	public void updateThemeDesign()
	{
		mScrollView.updateThemeDesign();
	}
}
