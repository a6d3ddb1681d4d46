/*
 * Shows one device's receive side as a horizontal split. On the left is its receive channels
 * table, and on the right is the tree of channels it could subscribe to, each under a large label.
 * setDevice hooks a device observer onto the device and attaches an observer to its router model.
 * Updates from either source, chosen by feature and component number, refresh the filters on the
 * available channels tree: router model, RTP, lock and PTPv2 clock domain. Localisation sets both
 * labels and passes the bundle to both views. A theme change recolours the split pane and its
 * right side.
 */
package com.quavetor.gui.controller;

import com.quavetor.aes67.IRtpFlows;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.AvailableChannelsTreeView;
import com.quavetor.gui.router.RxChannelsTablePane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.IAvailableChannelsTree;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class DeviceReceivePane extends JSplitPane implements IConmonConstants, ILocalisable, ThemeDesignUpdater {
    private static final long serialVersionUID = 1L;
    /**
     * The filter update methods and the observer read this field. It is null after
     * setDevice(null).
     */
    private IDevice mDevice;
    private DeviceObserver mDeviceObserver;
    private IRouterModel mRouterModel;

    private RxChannelsTablePane mRxChannelsTable;
    private AvailableChannelsTreeView mAvailableChannelsTreeView;
    /**
     * Attached to at most one router model at a time. setRouterModelStats moves it when the model
     * changes.
     */
    private IObserver mRouterModelObserver;

    private JLabel mRxChannelsLabel;
    private JLabel mAvailableChannelsLabel;
    private ResourceBundle mBundle;

    /**
     * These three fields hold the arguments of the latest addNamed call. After construction that
     * is the right-hand tree view panel, which updateThemeDesign recolours.
     */
    private JPanel mPane;
    private Component mItem;
    private Object mConstraints;

    /**
     * Groups the table configuration with the media icon map handed to the tree view.
     */
    public static class Config {
        public final RxChannelsTablePane.Config mRxChannelsConfig;
        public final Map<Integer, ThemedImage> mMediaIcons;

        public Config(RxChannelsTablePane.Config rxChannelsConfig,
                Map<Integer, ThemedImage> mediaIcons) {
            mRxChannelsConfig = rxChannelsConfig;
            mMediaIcons = mediaIcons;
        }
    }

    /**
     * The bundle is read from the application config so the labels have text before any localise
     * call. The left side is added before the right, which decides what mPane, mItem and
     * mConstraints end up holding.
     */
    public DeviceReceivePane(
            ControllerApplication app,
            Config config,
            IRouterController routerController,
            ISwingDevicesController devicesController,
            IDevices devices,
            ChannelConnections channelConnections,
            SubscriptionConnections subscriptionConnections,
            IDanteDomainHandler domainHandler) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        // Register for theme change events
        ThemeObserver.attach(this);

        mDeviceObserver = new DeviceObserver();

        mRxChannelsTable = new RxChannelsTablePane(
                app,
                config.mRxChannelsConfig,
                routerController,
                devicesController,
                devices,
                subscriptionConnections,
                app.getControllerConfig().isShowPrivateEnc(),
                domainHandler);
        mRxChannelsTable.setShowMissingTransmitterWarnings(true);
        // 30px padding left and bottom
        mRxChannelsTable.setBorder(new EmptyBorder(0, 30, 30, 0));

        mBundle = app.getControllerConfig().getStringsBundle();

        mRxChannelsLabel = new JLabel(
                ResourceBundleUtils.getString(mBundle,
                        "deviceReceivePane.rxchannels.table.label"));

        addNamed(mRxChannelsTable, mRxChannelsLabel, JSplitPane.LEFT);

        mRxChannelsTable.localise(mBundle);

        mAvailableChannelsTreeView = new AvailableChannelsTreeView(
                app,
                app.getControllerConfig().isShowPrivateEnc(),
                config.mMediaIcons,
                domainHandler);

        // Acts only when the source is a router model and the update type is "component".
        // Components 1 and 5 refilter the tree, and all others are ignored. It expects arg to be
        // an IFeatureModel.IUpdate, and any other type would throw ClassCastException at the cast.
        mRouterModelObserver = new IObserver()
        {
            @Override
            public void update(IObservable o, Object arg)
            {
                if (o instanceof IRouterModel)
                {
                    IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;
                    if (update.getType() == "component")
                    {
                        int component = update.getComponent();
                        switch (component)
                        {
                        case 1:
                        case 5:
                            // Refresh the available channels filter
                            updateFilter();
                            break;

                        default:
                            break;
                        }
                    }
                }
            }
        };

        // Padding left and right
        mAvailableChannelsTreeView.setBorder(new EmptyBorder(0, 24, 0, 30));

        mAvailableChannelsLabel = new JLabel(
                ResourceBundleUtils.getString(mBundle,
                        "deviceReceivePane.available.treeview.label"));

        addNamed(mAvailableChannelsTreeView, mAvailableChannelsLabel, JSplitPane.RIGHT);

        setBackground(UIManager.getColor("TitlePane.background"));
        // The table gets 60% of the width and 60% of any extra space on resize.
        setDividerLocation(0.6);
        setResizeWeight(0.6);

        // The 60% split is reapplied on every resize, so a divider the user has dragged snaps back
        // the next time the pane is resized.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                setDividerLocation(0.6);
            }
        });

        invalidate();
    }

    /**
     * Wraps the item in a BorderLayout panel with the label above it. The right side gets a 24
     * pixel left and 35 pixel bottom label border and the title pane background. The left side
     * gets 30 and 25 pixels and keeps the default background. Each call overwrites mItem,
     * mConstraints and mPane.
     */
    public void addNamed(Component item, final JLabel label, Object constraints) {
        mItem = item;
        mConstraints = constraints;

        mPane = new JPanel(new BorderLayout(5, 5));

        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFont(label.getFont().deriveFont(16f));

        if (mConstraints == JSplitPane.RIGHT) // Right margin is different
        {
            label.setBorder(new EmptyBorder(30, 24, 35, 0));
        } else {
            label.setBorder(new EmptyBorder(30, 30, 25, 0));
        }

        // Set a minimum size on the component
        mItem.setMinimumSize(new Dimension(100, 100));

        mPane.add(label, BorderLayout.NORTH);
        mPane.add(mItem, BorderLayout.CENTER);
        if (mConstraints == JSplitPane.RIGHT) {
            mPane.setBackground(UIManager.getColor("TitlePane.background"));
            mItem.setBackground(UIManager.getColor("TitlePane.background"));
        }

        add(mPane, mConstraints);

        mItem.invalidate();
    }

    public void setAvailableChannelsTree(IAvailableChannelsTree tree) {
        mAvailableChannelsTreeView.setAvailableChannelsTree(tree);
    }

    public void setRtpFlows(IRtpFlows flows) {
        mRxChannelsTable.setRtpFlows(flows);
    }

    /**
     * The observer moves only when a different model instance arrives. Passing the same model
     * again therefore does not register it twice, and null on either side is skipped. The stats
     * always go to the table, which is then re-localised, and the tree is refiltered against the
     * current model.
     */
    private void setRouterModelStats(IRouterModel model, IRouterStats stats) {
        if (mRouterModel != model) {
            if (mRouterModel != null) {
                mRouterModel.removeObserver(mRouterModelObserver);
            }
            mRouterModel = model;
            if (mRouterModel != null) {
                mRouterModel.addObserver(mRouterModelObserver);
            }
        }

        mRxChannelsTable.setRouterModelStats(model, stats);
        mRxChannelsTable.localise(mBundle);

        updateFilter();
    }

    /**
     * mDevice is set first because the update methods read it. A device supplies the router model
     * under FEATURE_ROUTER and stats at index 0, and all filters and the legacy flag then follow
     * it. With null, the legacy flag is cleared, the router model observer is detached and the
     * device observer is released.
     */
    public void setDevice(IDevice device) {
        mDevice = device;

        if (device != null) {
            mDeviceObserver.setDevice(device);

            setRouterModelStats(
                    (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER),
                    (IRouterStats) device.getStats(0));
            updateRtpFilter();
            updateLockFilter();
            updatePtpV2ClockDomain();
            mAvailableChannelsTreeView.setIsLegacyEnrolled(device.isLegacyEnrolled());
            onDomainUpdate();
        } else {
            mAvailableChannelsTreeView.setIsLegacyEnrolled(false);
            setRouterModelStats(null, null);
            mDeviceObserver.setDevice(null);
        }
    }

    // Update the RTP filter
    private void updateRtpFilter() {
        mAvailableChannelsTreeView.setRtpFilter(DeviceUtils.isInteropEnabled(mDevice));
    }

    // Update the PTPv2 Clock Domain
    private void updatePtpV2ClockDomain() {
        Integer domainNumber = DeviceUtils.getPtpV2ClockDomain(mDevice);
        mAvailableChannelsTreeView.setPtpV2ClockDomainFilter(domainNumber);
    }

    // Update the Lock
    private void updateLockFilter() {
        if (DeviceUtils.isLocked(mDevice)) {
            mAvailableChannelsTreeView.setLockFilter(true);
        } else {
            mAvailableChannelsTreeView.setLockFilter(false);
        }
    }

    /**
     * With a null model, the null is passed straight to the tree view.
     */
    private void updateFilter() {
        mAvailableChannelsTreeView.filterForRouterModel(mRouterModel);
    }

    /**
     * The flag reaches both the table and the tree, so the two views stay in step.
     */
    public void setShowHidden(boolean flag) {
        mRxChannelsTable.setShowHidden(flag);

        mAvailableChannelsTreeView.setShowHidden(flag);
    }

    public void updateMetering(int numReceiveChannels, int[] receiveChannels) {
        mRxChannelsTable.updateMetering(numReceiveChannels, receiveChannels);
    }

    public void setSupportsMeteringSignalPresence(boolean canMeter,
            boolean canSignalPresence) {
        mRxChannelsTable.setSupportsMeteringSignalPresence(canMeter, canSignalPresence);
    }

    public void setLockStatus(boolean lockedByThisController) {
        mRxChannelsTable.setLockStatus(lockedByThisController);
    }

    public void onDomainUpdate() {
        mRxChannelsTable.onDomainUpdate();
        mAvailableChannelsTreeView.onDomainUpdate();
    }

    /**
     * Both labels and both child views are refreshed from the stored bundle.
     */
    private void update() {
        mRxChannelsLabel.setText(
                ResourceBundleUtils.getString(mBundle,
                        "deviceReceivePane.rxchannels.table.label"));

        mAvailableChannelsLabel.setText(
                ResourceBundleUtils.getString(mBundle,
                        "deviceReceivePane.available.treeview.label"));

        mRxChannelsTable.localise(mBundle);
        mAvailableChannelsTreeView.localise(mBundle);
    }

    /**
     * Allows the user to localise the gui.
     */
    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored and the current texts remain.
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }

    /**
     * The boolean array and the null are passed unchanged to AbstractDeviceObserver.
     */
    class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(new boolean[] { true, true, false, false }, null);
        }

        @Override
        protected void onComponentUpdated(int feature, int component) {

            // Feature 1 component 14 refreshes RTP, 18 refreshes lock and 2 refreshes PTPv2. For
            // example, feature 0 component 5 refilters and then refreshes RTP, while component 1
            // only refilters.
            if (feature == 1) {
                if (component == 14) {
                    updateRtpFilter();
                } else if (component == 18) {
                    updateLockFilter();
                } else if (component == 2) {
                    updatePtpV2ClockDomain();
                }
            } else if (feature == 0) {
                if (component == 1) {
                    updateFilter();
                }

                if (component == 5) {
                    updateFilter();
                    updateRtpFilter();
                }
            }
        }

        @Override
        protected void featureModelUpdate(IFeatureModel featureModel, IFeatureModel.IUpdate update) {
            if ((featureModel instanceof IRouterModel)) {
                // A capabilities change reloads the model and stats. This may move the router
                // model observer to a new instance.
                if (update.getType() == "capabilities") {
                    // Capabilities updated so refresh the router model and stats
                    setRouterModelStats(
                            (IRouterModel) mDevice.getModel(FEATURE_ROUTER),
                            (IRouterStats) mDevice.getStats(0));
                }
            }
            // Runs after the local handling, so the base class still sees every update.
            super.featureModelUpdate(featureModel, update);
        }
    }

    @Override
    public void updateThemeDesign()
    {
        // new Color(int) gives an opaque plain Color rather than the UIManager's UIResource
        // instance, so reinstalled look-and-feel defaults do not replace it. Only the right-hand
        // panel is recoloured.
        if (mConstraints == JSplitPane.RIGHT)
        {
            mPane.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
            mItem.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
        }
        setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }
}
