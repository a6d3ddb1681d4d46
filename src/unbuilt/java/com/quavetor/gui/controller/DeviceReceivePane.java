/*
 * Shows the receive channels of one device beside the channels that can be routed to it, and keeps
 * the available-channels tree filtered to suit that device. setDevice drives everything: it binds
 * a DeviceObserver to the device, attaches an observer to the device's router model, and pushes
 * the AES67, lock and PTP clock domain filters into the tree view. Later changes reach the same
 * update methods through component updates from the device observer and from the router model
 * observer, so the filters stay current without another setDevice call.
 */
package com.quavetor.gui.controller;

import com.quavetor.aes67.IAES67Flows;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.router.AvailableChannelsTreeView;
import com.quavetor.gui.router.RxChannelsTablePane;
import com.quavetor.router.IAvailableChannelsTree;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DeviceReceivePane extends JSplitPane
    implements IConmonConstants
{
    /**
     * Bundles the settings handed to the receive table with the media icon map given to the
     * available-channels tree.
     */
    public static class Config
    {
        public Config (RxChannelsTablePane.Config rxChannelsConfig,
                       Map<Integer, Icon> mediaIcons)
        {
            mRxChannelsConfig = rxChannelsConfig;
            mMediaIcons = mediaIcons;
        }

        public final RxChannelsTablePane.Config mRxChannelsConfig;
        public final Map<Integer, Icon> mMediaIcons;
    }

    private static final long serialVersionUID = 1L;

    public DeviceReceivePane (ControllerApplication controllerApplication,
                              Config config,
                              IRouterController routerController,
                              ISwingDevicesController swingDevicesController,
                              IDevices controllerDevices,
                              IDanteDomainHandler danteDomainHandler)
    {
        // Horizontal split, with the receive table on the left and the available channels on the
        // right.
        super (JSplitPane.HORIZONTAL_SPLIT);

        mDomainHandler = danteDomainHandler;

        mDeviceObserver = new DeviceObserver ();

        mRxChannelsTable = new RxChannelsTablePane (
            controllerApplication,
            config.mRxChannelsConfig,
            routerController,
            swingDevicesController,
            controllerDevices,
            controllerApplication.getConfig().isShowPrivateEnc(),
            danteDomainHandler);
        addNamed (mRxChannelsTable, "Receive Channels", JSplitPane.LEFT);

        mAvailableChannelsTreeView = new AvailableChannelsTreeView (
            controllerApplication,
            controllerApplication.getConfig().isShowPrivateEnc(),
            config.mMediaIcons,
            danteDomainHandler);

        // This observer is created here but registered with a router model only in
        // setRouterModelStats. On a "component" update from a router model it refilters the tree
        // for components 1 and 5, the same pair the device observer handles under feature 0.
        mRouterModelObserver = new IObserver ()
        {
            @Override
            public void update (IObservable observable, Object arg)
            {
                if (observable instanceof IRouterModel)
                {
                    IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;

                    if (update.getType () == "component")
                    {
                        switch (update.getComponent ())
                        {
                        case 1:
                        case 5:
                            updateFilter ();
                            break;
                        }
                    }
                }
            }
        };

        addNamed (mAvailableChannelsTreeView, "Available Channels", JSplitPane.RIGHT);

        setDividerLocation (0.5);
        // A resize weight of 0.5 hands any extra width to both sides equally when the pane grows.
        setResizeWeight (0.5);

        setBorder (new EmptyBorder (0, 0, 0, 0));

        invalidate ();
    }

    /**
     * Wraps the component in a panel under a centered title label two points larger than the
     * default font. The 100 by 100 minimum size keeps the divider from squeezing the component
     * away, and the constraints choose the split side.
     */
    public void addNamed (Component comp, String name, Object constraints)
    {
        JPanel panel = new JPanel (new BorderLayout (5, 5));

        JLabel label = new JLabel (name, JLabel.LEFT);
        label.setHorizontalAlignment (SwingConstants.CENTER);
        label.setFont (label.getFont ().deriveFont (label.getFont ().getSize2D () + 2));
        comp.setMinimumSize (new Dimension (100, 100));
        panel.add (label, BorderLayout.NORTH);

        panel.add (comp, BorderLayout.CENTER);

        add (panel, constraints);

        comp.invalidate ();
    }

    public void setAvailableChannelsTree (IAvailableChannelsTree availableChannelsTree)
    {
        mAvailableChannelsTreeView.setAvailableChannelsTree (availableChannelsTree);
    }

    public void setAES67Flows (IAES67Flows aes67Flows)
    {
        mRxChannelsTable.setAES67Flows (aes67Flows);
    }

    /**
     * Moves the observer from the old router model to the new one only when the model instance
     * changes, so repeated calls with the same model don't register it twice. The table and the
     * tree filter are refreshed on every call, including a call with null that clears them.
     */
    private void setRouterModelStats (IRouterModel routerModel,
                                      IRouterStats routerStats)
    {
        if (mRouterModel != routerModel)
        {
            if (mRouterModel != null)
            {
                mRouterModel.removeObserver (mRouterModelObserver);
            }

            mRouterModel = routerModel;

            if (mRouterModel != null)
            {
                mRouterModel.addObserver (mRouterModelObserver);
            }
        }

        mRxChannelsTable.setRouterModelStats (routerModel, routerStats);

        updateFilter ();
    }

    /**
     * For a device, the observer is bound and the router model set before the filters are
     * computed, and each filter reads the device through mDevice assigned here. A null device
     * clears the ad hoc flag, detaches the router model and unbinds the observer, but leaves the
     * AES67, lock and clock domain filters as they were.
     */
    public void setDevice (IDevice device)
    {
        mDevice = device;

        if (mDevice != null)
        {
            mDeviceObserver.setDevice (mDevice);

            // Model and stats at index 0 are cast to router types, and the capabilities handler
            // below refetches the same pair.
            setRouterModelStats ((IRouterModel) mDevice.getModel (0),
                                 (IRouterStats) mDevice.getStats (0));

            updateAES67Filter ();

            // lock status
            updateLockFilter ();

            // ptp clock domain
            updatePtpV2ClockDomain ();

            mAvailableChannelsTreeView.setIsAdhoc(mDevice.isAdhoc());
            onDomainUpdate();
        }
        else
        {
            mAvailableChannelsTreeView.setIsAdhoc(false);
            setRouterModelStats (null, null);
            mDeviceObserver.setDevice (null);

        }
    }

    /**
     * Outside a managed domain the filter follows the device's AES67 mode, and inside one it
     * follows whether RTP is enabled. In both cases it stays off unless the device reports that
     * setting.
     */
    private void updateAES67Filter ()
    {
        boolean enableAES67Filter = false;

        if (!mDomainHandler.getActiveUuid().isManagedDomain())
        {
			if (DeviceUtils.isAES67ModeEnabled (mDevice))
			{
			    enableAES67Filter = true;
			}
        }
        else
        {
        	if (DeviceUtils.isRtpEnabled(mDevice))
        	{
        		enableAES67Filter = true;
        	}
        }

        mAvailableChannelsTreeView.setAES67Filter (enableAES67Filter);
    }

    private void updatePtpV2ClockDomain ()
    {
        // The clock domain value is passed straight to the tree filter without any check.
        int ptpClockDomain = DeviceUtils.getPtpV2ClockDomain (mDevice);

        mAvailableChannelsTreeView.setPtpV2ClockDomainFilter (ptpClockDomain);
    }

    private void updateLockFilter()
    {
        if (DeviceUtils.isLocked(mDevice))
        {
            mAvailableChannelsTreeView.setLockFilter(true);
        }
        else
        {
            mAvailableChannelsTreeView.setLockFilter (false);
        }
    }

    /**
     * Filters the tree against the current router model, which is null after the device is
     * cleared.
     */
    private void updateFilter ()
    {
        mAvailableChannelsTreeView.filterForRouterModel (mRouterModel);
    }

    /**
     * Applies the same hidden-item setting to both panes so they show consistent content.
     */
    public void setShowHidden (boolean showHidden)
    {
        mRxChannelsTable.setShowHidden (showHidden);
        mAvailableChannelsTreeView.setShowHidden (showHidden);
    }

    /**
     * Metering, signal presence and lock status concern only the receive table, and the tree is
     * not touched.
     */
    public void updateMetering (int boardId, int[] meterValues)
    {
        mRxChannelsTable.updateMetering(boardId, meterValues);
    }

    public void setSupportsMeteringSignalPresence(boolean metering, boolean signalPresence)
    {
        mRxChannelsTable.setSupportsMeteringSignalPresence(metering, signalPresence);
    }

    public void setLockStatus(boolean locked)
    {
        mRxChannelsTable.setLockStatus(locked);
    }

    private IDevice mDevice;
    private DeviceObserver mDeviceObserver;
    private IRouterModel mRouterModel;

    private RxChannelsTablePane mRxChannelsTable;
    private AvailableChannelsTreeView mAvailableChannelsTreeView;
    private IObserver mRouterModelObserver;
    private IDanteDomainHandler mDomainHandler;

    /**
     * Tracks the device passed through setDevice and maps its component updates onto the pane's
     * filter methods, so each filter refreshes only when its own component changes.
     */
    class DeviceObserver extends AbstractDeviceObserver
    {
        public DeviceObserver ()
        {
            super (new boolean[] {
                true,
                true,
                false,
                false },
                   null);
        }

        @Override
        protected void onComponentUpdated (int feature,
                                           int componentId)
        {
            // Under feature 1, components 2, 14 and 18 refresh the PTP clock domain, AES67 and
            // lock filters. Under feature 0, components 1 and 5 rerun the router model filter, and
            // any other id is ignored.
            if (feature == 1)
            {
                switch (componentId)
                {
                case 2:
                {
                    updatePtpV2ClockDomain ();
                    break;
                }
                case 14:
                {
                    updateAES67Filter ();
                    break;
                }
                case 18:
                {
                    updateLockFilter();
                    break;
                }
                }
            }
            else if (feature == 0)
            {
                switch (componentId)
                {
                case 1:
                case 5:
                    updateFilter ();
                    break;
                }
            }
        }

        @Override
        protected void featureModelUpdate (IFeatureModel featureModel,
                                           IFeatureModel.IUpdate update)
        {
            if (featureModel instanceof IRouterModel)
            {
                // A capabilities change reloads the router model and stats from the device, which
                // rebinds the model observer if the device now returns a different model instance.
                // The update is then passed on to the base class either way.
                if (update.getType () == "capabilities")
                {
                    setRouterModelStats ((IRouterModel) mDevice.getModel (0),
                                         (IRouterStats) mDevice.getStats (0));
                }
            }

            super.featureModelUpdate (featureModel, update);
        }
    }

    /**
     * Forwards a domain change to both panes, and setDevice also calls it once the ad hoc flag is
     * set.
     */
    public void onDomainUpdate()
    {
        mRxChannelsTable.onDomainUpdate();
        mAvailableChannelsTreeView.onDomainUpdate();
    }
}
