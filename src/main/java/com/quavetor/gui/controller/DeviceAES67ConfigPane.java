/*
 * Swing panel that stacks the AES67 mode, AES67 multicast address and device reset sub-panes and
 * passes device, lock and domain changes on to them. The constructor builds and lays out the
 * panes, while the visible text arrives later through localise. localise stores the bundle, sets
 * the titles on the decorated panes, then localises each child. setDevice and setLockStatus reach
 * all three sub-panes, but onDomainUpdate skips the prefix pane.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.AES67ModePane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.AES67MulticastAddressPane;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DeviceAES67ConfigPane extends JPanel implements HierarchyListener, ILocalisable
{
	private static final long serialVersionUID = 1L;
	private AES67ModePane mAES67ModePane;
	private AES67MulticastAddressPane mAES67PrefixPane;
	private DeviceResetPane mResetPane;
	private JComponent mInnerPane;
	/**
	 * Last non-null bundle given to localise; update reads it, and update runs only after that
	 * assignment, so it is never null there.
	 */
	private ResourceBundle mBundle;
	/**
	 * The decorators wrap the mode and prefix panes so they can carry titles; the reset pane is
	 * added unwrapped and gets no title.
	 */
	private RoundedPanelDecorator mAES67Mode;
	private RoundedPanelDecorator mAES67Prefix;

	public DeviceAES67ConfigPane(final ISwingApplication danteSwingApplication,
			final IConmonController conmonController, final IRouterController routerController,
			final IDanteDomainHandler domainHandler)
	{
		mAES67ModePane = new AES67ModePane(danteSwingApplication, conmonController, domainHandler);
		mAES67PrefixPane = new AES67MulticastAddressPane(danteSwingApplication, routerController, domainHandler);
		mResetPane = new DeviceResetPane(danteSwingApplication, conmonController, domainHandler);

		mAES67Mode = new RoundedPanelDecorator(mAES67ModePane);
		mAES67Prefix = new RoundedPanelDecorator(mAES67PrefixPane);

		// A vertical box with 8-pixel gaps between the three panes. It is placed at grid cell 0,0
		// with full weights, anchored north and filled only horizontally, so the stack stays at
		// the top when the panel is taller.
		mInnerPane = new Box(BoxLayout.Y_AXIS);
		mInnerPane.add(mAES67Mode);
		mInnerPane.add(Box.createVerticalStrut(8));
		mInnerPane.add(mAES67Prefix);
		mInnerPane.add(Box.createVerticalStrut(8));
		mInnerPane.add(mResetPane);

		setLayout(new GridBagLayout());
		SwingUtils.add(this, mInnerPane, 0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
				DeviceFrame.TAB_CONTENT_OUTER_INSETS);

		// Width is fixed at 700, and height is taken from the layout's preferred size at construction.
		if (danteSwingApplication.getPlatform().getPlatformType() == 1)
		{
			// Force a minimum preferred width on this platform type.
			setPreferredSize(new Dimension(700, getPreferredSize().height));
		}
	}

	public void setDevice(IDevice device)
	{
		mAES67ModePane.setDevice(device);
		mAES67PrefixPane.setDevice(device);
		mResetPane.setDevice(device);
	}

	public void setLockStatus(boolean isLocked)
	{
		mAES67ModePane.setLockStatus(isLocked);
		mAES67PrefixPane.setLockStatus(isLocked);
		mResetPane.setLockStatus(isLocked);
	}

	/**
	 * The multicast prefix pane is not told about domain changes; only the mode and reset panes
	 * are.
	 */
	public void onDomainUpdate()
	{
		mAES67ModePane.onDomainUpdate();
		mResetPane.onDomainUpdate();
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{

	}

	private void update()
	{
		// Titles are looked up by fixed keys in the stored bundle before each child pane localises
		// its own text.
		mAES67Mode.addTitle(ResourceBundleUtils.getString(mBundle, "deviceAES67ConfigPane.wrappedPane.AES67Mode"));
		mAES67Prefix.addTitle(ResourceBundleUtils.getString(mBundle, "deviceAES67ConfigPane.wrappedPane.AES67Prefix"));
		mResetPane.localise(mBundle);
		mAES67PrefixPane.localise(mBundle);
		mAES67ModePane.localise(mBundle);
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// A null bundle is ignored, which keeps the previous bundle and the texts already shown.
		if (bundle != null)
		{
			mBundle = bundle;
			update();
		}
	}
}
